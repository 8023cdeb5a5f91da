package com.torsazo.talktvgame.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.CommentData;
import com.torsazo.talktvgame.entity.MailData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.task.GetMyPrivateMsgTask;
import com.torsazo.talktvgame.task.GetUserTalkListTask;
import com.torsazo.talktvgame.temp.MailBoxParser;
import com.torsazo.talktvgame.temp.MailBoxRequest;
import com.torsazo.talktvgame.temp.NetConnectionListener;
import com.torsazo.talktvgame.temp.TempData;
import com.torsazo.talktvgame.temp.UserTalkListParser;
import com.torsazo.talktvgame.temp.UserTalkListRequest;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.List;

/**
 * The logged-in user's messages: the private-mail list ("mailUserList", UserInfo.mails) and, on its tab, the
 * user's own talks ("userTalkList", UserInfo.ownComments). What was read clears its unread flag in the
 * "pushMessage" preferences, which hides the user panel's badge.
 */
public class MessageCenterActivity extends BaseActivity implements NetConnectionListener, View.OnClickListener {

	private static final int PAGE = 20;
	private ListView listView;
	private TextView errText;
	private AsyncTask<Object, Void, String> task;
	private ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_msg);
		setContentView(R.layout.messagecenter);
		listView = (ListView) findViewById(R.id.listView);
		errText = (TextView) findViewById(R.id.err_text);
		listView.setEmptyView(errText);
		findViewById(R.id.message).setOnClickListener(this);
		findViewById(R.id.my_comment_layout).setOnClickListener(this);
		load(false);
	}

	@Override
	public void onClick(View v) {
		load(v.getId() == R.id.my_comment_layout);
	}

	/** The first page of the mails, or of the own talks; a list still loading is dropped. */
	private void load(boolean talks) {
		if (task != null) {
			task.cancel(true);
		}
		findViewById(R.id.message).setSelected(!talks);
		findViewById(R.id.my_comment_layout).setSelected(talks);
		listView.setAdapter(null);
		errText.setText("");
		TempData.offset = 0;
		TempData.pageCount = PAGE;
		if (talks) {
			task = new GetUserTalkListTask(this).execute(this, new UserTalkListRequest(), new UserTalkListParser());
		} else {
			task = new GetMyPrivateMsgTask(this).execute(this, new MailBoxRequest(), new MailBoxParser());
		}
	}

	@Override
	public void onNetBegin(String method) {
	}

	@Override
	public void onNetEnd(String result, String method) {
		task = null;
		if (!"".equals(result)) {
			errText.setText(R.string.loading_err_text);
			return;
		}
		boolean talks = "userTalkList".equals(method);
		errText.setText(talks ? R.string.no_comment_tip : R.string.no_msg_private);
		listView.setAdapter(new RowAdapter(talks ? UserInfo.getCurretnUser().ownComments : UserInfo.getCurretnUser().mails));
		getSharedPreferences("pushMessage", MODE_PRIVATE).edit().putBoolean(talks ? "reply" : "privateMsg", false).commit();
	}

	@Override
	public void onNetEnd(String result, String method, int select) {
	}

	@Override
	public void onCancel(String method) {
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	/** Rows of MailData (my_privatemsg_list_item) or of CommentData (msg_content_view). */
	private class RowAdapter extends BaseAdapter {
		private final List<?> rows;

		RowAdapter(List<?> rows) {
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows == null ? 0 : rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof MailData) {
				MailData mail = (MailData) row;
				View v = getLayoutInflater().inflate(R.layout.my_privatemsg_list_item, parent, false);
				((TextView) v.findViewById(R.id.name)).setText(mail.userName);
				((TextView) v.findViewById(R.id.lastmsg)).setText(mail.lastMsg);
				((TextView) v.findViewById(R.id.time)).setText(mail.time);
				imageLoaderHelper.loadImage((ImageView) v.findViewById(R.id.headpic), mail.pic,
						ResData.getInstance().getResourceId(MessageCenterActivity.this, "list_headpic_default", 2));
				return v;
			}
			CommentData talk = (CommentData) row;
			View v = getLayoutInflater().inflate(R.layout.msg_content_view, parent, false);
			((TextView) v.findViewById(R.id.content)).setText(talk.content);
			((TextView) v.findViewById(R.id.time)).setText(talk.commentTime);
			return v;
		}
	}
}
