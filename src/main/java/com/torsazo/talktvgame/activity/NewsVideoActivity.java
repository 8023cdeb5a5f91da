/*
 * Shows a news article with a title, time, body text, a video thumbnail and a comment bar, and
 * opens a player for the article's video on tap. Ids come from the intent bundle, and zoneId also
 * from saved state. getData starts a NewsPicTask with the shared newsPic object, guarded by
 * newPicTask. onNetBegin hides the content and shows progress. onNetEnd with code 2 calls
 * updateUI, which reveals the content and fills it from newsPic, while codes 0, 1, 3 and 4 show a
 * retry text. firstPlay supplies the first play entry to both the thumbnail and the tap handler.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.NewsDetailPlayData;
import com.torsazo.talktvgame.entity.NewsPic;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.NewsPicTask;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

/**
 * 
 * 新闻视频详情
 * 
 */
public class NewsVideoActivity extends BaseActivity implements
		View.OnClickListener, NetConnectionListener {
	private ImageLoaderHelper imageLoader;
	private LinearLayout errprogressBar;
	private TextView errtext;
	private RelativeLayout rimBottomFrame;
	private TextView rimFrameTxt;
	private ImageView rimPicBtn;
	private TextView rimDetailTxt;
	private int zoneId;
	private int objectId;
	private ImageView rimPicIv;
	private TextView rimTitleTxt;
	private TextView rimTitleBelowTxt;
	private ScrollView outer;
	private int type;
	private int way;
	private NewsPicTask newPicTask;
	/**
	 * Handed to NewsPicTask and read by updateUI, firstPlay and openComment once code 2 has been
	 * reported.
	 */
	private NewsPic newsPic = new NewsPic();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		// Only zoneId survives recreation; the other ids are read again from the intent.
		if (savedInstanceState != null) {
			zoneId = savedInstanceState.getInt("zoneId");
		}
		setTitle(getResources().getString(R.string.competition_news));
		
		setContentView(R.layout.news_video_activity);
		// imageLoader must exist before initView uses it, and the views must exist before getData
		// triggers onNetBegin.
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
			zoneId = bundle.getInt("zoneId", 0);
			objectId = bundle.getInt("objectId", 0);
			type = bundle.getInt("type", 0);
			way = bundle.getInt("way", 0);
		}
	}

	private void initView() {
		//界面
		outer=(ScrollView)findViewById(R.id.outer);
		rimBottomFrame = (RelativeLayout) findViewById(R.id.emergency_rim_bottom_frame);
		rimBottomFrame.setOnClickListener(this);
		rimFrameTxt = (TextView) findViewById(R.id.emergency_rim_frame_txt); // 评论
		rimTitleTxt = (TextView) findViewById(R.id.emergency_rim_top_txt);
		rimTitleBelowTxt = (TextView) findViewById(R.id.emergency_rim_below_txt);
		rimDetailTxt = (TextView) findViewById(R.id.emergency_rim_detail_txt);
		// Adds 3.5 pixels plus a 1.5 multiplier to each line's spacing.
		rimDetailTxt.setLineSpacing((float) 3.5, (float) 1.5);
		rimPicBtn = (ImageView) findViewById(R.id.emergency_pic_btn);
		rimPicBtn.setOnClickListener(this);
		String text = "";

		// The body starts empty until updateUI sets it.
		rimDetailTxt.setText(text);// 设置数据到详情

		rimDetailTxt = (TextView) findViewById(R.id.emergency_rim_detail_txt);
		rimDetailTxt.setLineSpacing((float) 3.5, (float) 1.5);
		rimPicBtn = (ImageView) findViewById(R.id.emergency_pic_btn);
		rimPicBtn.setOnClickListener(this);
		// 初始化失败重新加载
		errprogressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		imageLoader.loadImage(loadingImg, null, ResData.getInstance()
				.getResourceId(getApplicationContext(),
						"progress_loading", 2));
		errtext = (TextView) findViewById(R.id.err_text);
		errtext.setOnClickListener(this);
		// The video thumbnail is set in updateUI when the first play entry has a picture URL.
		rimPicIv = (ImageView) findViewById(R.id.emergency_pic_iv);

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
		case R.id.emergency_rim_bottom_frame:
			openComment();
			break;
		case R.id.emergency_pic_btn:// 点击跳转视频
			// The first play entry is used. With no play entry the tap does nothing.
			NewsDetailPlayData temp = firstPlay();
			if (temp == null) {
				break;
			}
			// Only the entry's URL, video, name and picture vary; every other argument is fixed.
			Intent intent = CommonUtils.getPlayerIntent(this,temp.emPlayUrl,temp.emPlayVideo,"","",2,0,0,"",temp.emPlayName,temp.emPlayPic);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 获取数据
	 * */
	private void getData() {
		// Guards against starting a second request while one is pending.
		if (newPicTask == null) {
			newPicTask = new NewsPicTask(this, "newsDetail", false);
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
			// Only code 2 shows content. After codes 0, 1, 3 or 4 the content stays hidden from
			// showLoadingLayout and only the retry text is visible.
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
			// Lets a tap on err_text start a new request.
			newPicTask = null;
		}
	}

	/**
	 * 
	 * 显示数据正在加载中
	 */
	public void showLoadingLayout() {
		// The scroll content and comment bar become visible again only in updateUI.
		outer.setVisibility(View.GONE);
		rimBottomFrame.setVisibility(View.GONE);
		errtext.setVisibility(View.GONE);
		errprogressBar.setVisibility(View.VISIBLE);
	}

	/** The article's first play entry, or null when it has none. */
	private NewsDetailPlayData firstPlay() {
		// Null and empty are both folded into null, so callers need only a null check.
		return (newsPic.emDetaiPlayList == null || newsPic.emDetaiPlayList.isEmpty()) ? null
				: newsPic.emDetaiPlayList.get(0);
	}

	/**
	 * 更新详情内容
	 * */
	private void updateUI() {
		outer.setVisibility(View.VISIBLE); 
		rimBottomFrame.setVisibility(View.VISIBLE);
		errprogressBar.setVisibility(View.GONE);
		// Fake bold draws the title heavier without needing a bold font face.
		rimTitleTxt.getPaint().setFakeBoldText(true);
		rimTitleTxt.setText(newsPic.emDetailname);
		rimTitleBelowTxt.setText(newsPic.emDetailTime);
		// The body is the first picture entry's content passed through ToDBC; a null or empty list
		// gives "".
		String detaiTxt = (newsPic.emDetailPicList == null || newsPic.emDetailPicList.isEmpty()) ? ""
				: ToDBC(newsPic.emDetailPicList.get(0).emDetailPicContent);
		rimDetailTxt.setText(detaiTxt);
		rimFrameTxt.setText(getResources().getString(R.string.comment)+"   ( " + newsPic.emDetailTalkCount
				+ " )");
		//设置视频
		NewsDetailPlayData list = firstPlay();

		// Without a play entry or a non-empty picture URL, rimPicIv keeps whatever image the
		// layout gave it.
		String picUrl = list == null ? null : list.emPlayPic;
		if (!TextUtils.isEmpty(picUrl)) {
			imageLoader.loadImage(rimPicIv, picUrl, ResData.getInstance()
					.getResourceId(getApplicationContext(),
							"default_focus", 2));
		}

	}

	/**
	 * 全角转化为半角
	 * */
	public String ToDBC(String input) {
		// Full-width to half-width: 12288 becomes a space (32), and codes 65281 to 65374 lose
		// 65248, so 65297 (full-width '1') becomes 49 ('1').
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
		// Only topicId is taken from the article; the other extras are fixed values.
		intent.putExtra("programId", 0l);
		intent.putExtra("topicId", newsPic.emDetailTopicId);
		intent.putExtra("cpId", 0l);
		intent.putExtra("programName", "");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {

		// Cancels a request still in flight when the activity goes away.
		if (newPicTask != null) {
			newPicTask.cancel(true);
		}
		super.onDestroy();
	}

}
