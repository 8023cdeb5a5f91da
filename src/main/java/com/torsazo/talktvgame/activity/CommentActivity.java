/*
 * Lists a topic's comments and lets the user post one. GetCommentListTask fills tempComments, and
 * onNetEnd moves them into comments, which CommentAdapter shows. Pulling down reloads from offset
 * 0; pulling up asks for the page after comments.size(). The listTask and sendTask fields each
 * allow one request at a time and are cleared when it ends. A comment that is sent clears the box
 * and reloads the list from the start.
 */
package com.torsazo.talktvgame.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.CommentData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.GetCommentListTask;
import com.torsazo.talktvgame.temp.ResultParser;
import com.torsazo.talktvgame.temp.SendCommentTask;
import com.torsazo.talktvgame.temp.TalkAddRequest;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * The comments of a topic (extras topicId, programId; optional cpId), 20 a page from "talkList",
 * and a box that sends one ("talkAdd", for a logged-in user); a sent comment reloads the list.
 */
public class CommentActivity extends BaseActivity implements NetConnectionListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * Page size, and the test for the last page: a reply with fewer rows than this ends pulling
	 * up.
	 */
	private static final int PAGE = 20;

	private long topicId;
	private long cpId;
	private PullToRefreshListView ptrListView;
	private TextView errTextView;
	private LinearLayout progressBar;
	private EditText input;
	private ImageLoaderHelper imageLoaderHelper;
	/**
	 * comments backs the adapter; tempComments is only the task's output buffer and is emptied
	 * after each reply.
	 */
	private ArrayList<CommentData> comments = new ArrayList<CommentData>();
	private ArrayList<CommentData> tempComments = new ArrayList<CommentData>();
	private CommentAdapter adapter;
	private GetCommentListTask listTask;
	private SendCommentTask sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topicId = getIntent().getLongExtra("topicId", 0);
		cpId = getIntent().getLongExtra("cpId", 0);
		setTitle(R.string.comment);
		setContentView(R.layout.program_comment);
		imageLoaderHelper = new ImageLoaderHelper();

		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
		// Shown while the list is empty: a spinner during loading, then a text that reloads when
		// tapped.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
		errTextView = (TextView) emptyView.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout) emptyView.findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView) emptyView.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getApplicationContext(), "progress_loading", 2));
		ptrListView.setEmptyView(emptyView);
		ptrListView.setOnRefreshListener(this);
		adapter = new CommentAdapter();
		ptrListView.setAdapter(adapter);

		input = (EditText) findViewById(R.id.content_text);
		findViewById(R.id.pdn_c_send_btn).setOnClickListener(this);
		getData(0, false);
	}

	/**
	 * Ignored while a load is running. first is an offset: with 40 comments shown, a pull up asks
	 * for rows 40 to 59.
	 */
	private void getData(int first, boolean isLoadMore) {
		if (listTask == null) {
			// "talkList" is the method name that onNetBegin and onNetEnd check before acting.
			listTask = new GetCommentListTask(this, "talkList", isLoadMore);
			listTask.executeParallel(this, tempComments, topicId, cpId, first, PAGE);
		}
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if ("talkList".equals(method)) {
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		if ("talkList".equals(method)) {
			ptrListView.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
			// The text stays visible but shows only through the empty view, that is, when no
			// comments are listed.
			errTextView.setVisibility(View.VISIBLE);
			// Only code 2 is handled as a good reply; any other code shows the loading error and
			// leaves the list as it was.
			if (code == 2) {
				errTextView.setText(R.string.no_comment_tip);
				// A fresh load replaces the list, while loading more appends to it.
				if (!isLoadMore) {
					comments.clear();
				}
				comments.addAll(tempComments);
				adapter.notifyDataSetChanged();
				// A short page is the last one.
				ptrListView.setMode(tempComments.size() < PAGE ? PullToRefreshBase.Mode.PULL_FROM_START
						: PullToRefreshBase.Mode.BOTH);
			} else {
				errTextView.setText(R.string.loading_err_text);
			}
			// Cleared after copying so the next request starts empty; clearing listTask lets
			// getData run again.
			tempComments.clear();
			listTask = null;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(0, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page starts right after the comments already shown.
		getData(comments.size(), true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.err_text:
			getData(0, false);
			break;
		case R.id.pdn_c_send_btn:
			send();
			break;
		}
	}

	private void send() {
		// Trimmed first, so a comment of only spaces gets the hint and is not sent.
		String content = input.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			DialogUtil.alertToast(getApplicationContext(), getString(R.string.send_comment_hint));
		} else if (sendTask == null) {
			sendTask = new SendCommentTask(sendListener);
			sendTask.execute(this, new TalkAddRequest(topicId, content), new ResultParser());
		}
	}

	/**
	 * Implements the listener from the temp package, which has different callbacks from the list
	 * listener this class implements.
	 */
	private com.torsazo.talktvgame.temp.NetConnectionListener sendListener = new com.torsazo.talktvgame.temp.NetConnectionListener() {

		@Override
		public void onNetBegin(String method) {
		}

		@Override
		public void onNetEnd(String result, String method) {
			// Cleared first so any reply, good or not, allows the next send.
			sendTask = null;
			// "" is sent; null no reply; any other text the server's message (e.g. log in first).
			if ("".equals(result)) {
				DialogUtil.alertToast(getApplicationContext(), getString(R.string.send_comment_successed));
				input.setText("");
				// Reloads from offset 0 so the new comment appears.
				getData(0, false);
			} else {
				DialogUtil.alertToast(getApplicationContext(), result == null ? getString(R.string.net_err_tip1) : result);
			}
		}

		@Override
		public void onNetEnd(String result, String method, int select) {
			// The extra select argument is ignored and the reply is handled as above.
			onNetEnd(result, method);
		}

		@Override
		public void onCancel(String method) {
			sendTask = null;
		}
	};

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated only when there is no row to reuse; the fields are looked up by id on every
			// call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_list_item_new, parent, false);
			}
			CommentData comment = comments.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(comment.userName);
			((TextView) convertView.findViewById(R.id.time)).setText(comment.commentTime);
			((TextView) convertView.findViewById(R.id.content)).setText(comment.content);
			imageLoaderHelper.loadImage((ImageView) convertView.findViewById(R.id.headpic), comment.userURL,
					ResData.getInstance().getResourceId(getApplicationContext(), "list_headpic_default", 2));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Any load or send still running is cancelled before the activity goes.
		if (listTask != null) {
			listTask.cancel(true);
		}
		if (sendTask != null) {
			sendTask.cancel(true);
		}
		super.onDestroy();
	}
}
