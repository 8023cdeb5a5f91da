/*
 * Shows a news item's pictures in a swipeable pager, with a caption bar and a way into the
 * comments. onCreate reads the ids from the intent bundle, builds the views, and starts a
 * NewsPicTask that is handed the shared newsPic object. The task reports back through onNetBegin
 * and onNetEnd, tagged "newsDetail". Result code 2 builds one pager page per picture and fills the
 * caption; codes 0, 1, 3 and 4 show a tappable retry text. newPicTask is the in-flight guard:
 * getData starts a task only while it is null, and onNetEnd clears it.
 */
package com.torsazo.talktvgame.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.adapter.AwesomeAdapter;
import com.torsazo.talktvgame.entity.NewsPic;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.NewsPicTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 
 * 新闻图片浏览
 * 
 */
public class NewsShowPicActivity extends BaseActivity implements
		View.OnClickListener, NetConnectionListener, ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ImageLoaderHelper imageLoader;
	public RelativeLayout imageBottomFrame;
	private LinearLayout errprogressBar;
	private TextView errtext;
	public TextView showCommentTxt;
	public TextView showCommentcount;
	public LinearLayout showBottomRel;
	private RelativeLayout rimBottomFrame;
	private int zoneId;
	private int objectId;
	private int type;
	private int way;
	private NewsPicTask newPicTask;
	/**
	 * Handed to NewsPicTask in getData; updateUI, onPageSelected and openComment read its fields
	 * only after the task reports result code 2.
	 */
	private NewsPic newsPic = new NewsPic();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtra runs first, so a restored zoneId overrides the one from the intent, while
		// objectId, type and way always come from the intent.
		getExtra();
		if (savedInstanceState != null) {
			zoneId = savedInstanceState.getInt("zoneId");
		}
		setTitle(getResources().getString(R.string.pic_show));

		setContentView(R.layout.news_showpic);
		// initUtils must come before initView, which uses imageLoader. Both must come before
		// getData, because onNetBegin touches errtext and errprogressBar.
		initUtils();
		initView();
		getData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("zoneId", zoneId);
	}

	private void getExtra() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// A missing key defaults to 0, and without a bundle all four ids stay 0.
			zoneId = bundle.getInt("zoneId", 0);
			objectId = bundle.getInt("objectId", 0);
			type = bundle.getInt("type", 0);
			way = bundle.getInt("way", 0);
		}
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pic_pager);

		// 底部评论框
		rimBottomFrame = (RelativeLayout) findViewById(R.id.emergency_image_bottom_frame);
		rimBottomFrame.setOnClickListener(this);
		showCommentTxt = (TextView) findViewById(R.id.emergency_image_comment_detail);
		showCommentcount = (TextView) findViewById(R.id.emergency_image_frame_txt);

		// 初始化失败重新加载
		errprogressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		// No URL is given, only a drawable resource id looked up by the name "progress_loading".
		imageLoader.loadImage(loadingImg, null, ResData.getInstance()
				.getResourceId(getApplicationContext(),
						"progress_loading", 2));
		errtext = (TextView) findViewById(R.id.err_text);
		errtext.setOnClickListener(this);
	}

	private void initUtils() {
		imageLoader = new ImageLoaderHelper();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.err_text:
			getData();
			break;
		case R.id.emergency_image_bottom_frame:
			openComment();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取数据
	 * */
	private void getData() {
		// While a request is in flight, further retry taps do nothing.
		if (newPicTask == null) {
			newPicTask = new NewsPicTask(this, "newsDetail",
					false);
			newPicTask.executeParallel(this, newsPic, zoneId, objectId, type, way);
		}

	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if ("newsDetail".equals(method)) {
			showLoadingLayout();
		}

	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {

	}

	@Override
	public void onNetEnd(int resultCode, String msg, String method,
			boolean isLoadMore) {
		if ("newsDetail".equals(method)) {
			switch (resultCode) {
			// Codes outside 0 to 4 leave the screen as it is, but the task reference is still
			// cleared below.
			case 2:
				updateUI();
				break;
			case 0:
			case 1:
			case 3:
			case 4:
				errtext.setText(R.string.loading_err_text);
				errtext.setVisibility(View.VISIBLE);
				errprogressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Clearing the reference lets a tap on err_text start a fresh request; onCancel does
			// not clear it.
			newPicTask = null;
		}
	}

	/**
	 * 
	 * 显示数据正在加载中
	 */
	public void showLoadingLayout() {
		errtext.setVisibility(View.GONE);
		errprogressBar.setVisibility(View.VISIBLE);
	}

	private void updateUI() {
		errprogressBar.setVisibility(View.GONE);
		// With a null or empty list only the progress bar is hidden, and the pager gets no
		// adapter.
		if (newsPic.emDetailPicList != null
				&& newsPic.emDetailPicList.size() > 0) {
			ArrayList<View> views = new ArrayList<View>();
			// Each picture becomes one inflated page whose image loads from emDetailPicPic, with
			// the "default_pd" drawable as the fallback resource.
			for (int i = 0; i < newsPic.emDetailPicList.size(); i++) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(
						R.layout.emergencyshowpic_gallery_item, null);

				ImageView imageView = (ImageView) view
						.findViewById(R.id.showpic_imageView);
				String picUrl = newsPic.emDetailPicList.get(i).emDetailPicPic;
				imageLoader.loadImage(imageView, picUrl, ResData.getInstance()
						.getResourceId(getApplicationContext(),
								"default_pd", 2));
				views.add(view);
			}
			pager.setAdapter(new AwesomeAdapter(views));
			pager.setOnPageChangeListener(this);
			// ViewPager does not report its initial page through onPageSelected, so the caption
			// for page 0 is filled by hand.
			onPageSelected(0);
			showCommentTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 全角转化为半角
	 * */
	public String ToDBC(String input) {
		// Full-width to half-width: the ideographic space 12288 becomes 32, and codes 65281 to
		// 65374 drop by 65248, so 65313 becomes 65 ('A'). A null input throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 跳转评论
	 */
	private void openComment() {
		Intent intent = new Intent(this, CommentActivity.class);
		// Only topicId comes from the loaded news. The program id and cp id are fixed at 0L and
		// the program name is empty.
		intent.putExtra("programId", 0l);
		intent.putExtra("topicId", newsPic.emDetailTopicId);
		intent.putExtra("cpId", 0l);
		intent.putExtra("programName", "");
		startActivity(intent);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// For position 1 of three pictures this yields "(2 / 3)" followed by that picture's text.
		// It is reached only after updateUI has seen a non-empty list.
		showCommentTxt.setText("(" + (position + 1) + " / "
				+ newsPic.emDetailPicList.size() + ")"
				+ newsPic.emDetailPicList.get(position).emDetailPicContent);
		showCommentcount.setText(getResources().getString(R.string.comment)
				+ " ( " + newsPic.emDetailTalkCount + " )");

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onDestroy() {

		// cancel(true) also interrupts a task that is already running; onCancel here does nothing.
		if (newPicTask != null) {
			newPicTask.cancel(true);
		}
		super.onDestroy();
	}

}
