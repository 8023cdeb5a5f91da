/*
 * Loads and shows one news item with a picture, identified by zone, object, type and way values
 * from the intent's "bundle" extra. getData starts a NewsPicTask and hands it the newsPic
 * instance, whose fields updateUI reads after the callback reports success. onNetBegin swaps the
 * body for a loading layout, and onNetEnd shows either the content or error text that retries when
 * tapped. The bottom frame opens the comment screen for the item's topic.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.NewsPic;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.NewsPicTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

public class NewsPicActivity extends BaseActivity implements View.OnClickListener,NetConnectionListener{

	
	private int zoneId;
	private int objectId;
	private int type;
	private int way;
	

	private TextView rimDetailTxt;
	private TextView rimTitleTxt;
	private TextView rimTitleBelowTxt;
	private TextView rimFrameTxt;
	private ScrollView outer;
	private RelativeLayout rimBottomFrame;
	private ImageView rimPic;
	private ImageLoaderHelper imageLoader;
	
	private LinearLayout errprogressBar;
	private TextView  errtext;
	private NewsPicTask newPicTask;
	private NewsPic newsPic  = new NewsPic();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		// Only zoneId is restored from saved state; the other values are read from the intent
		// again on every creation.
		if(savedInstanceState!=null){
			zoneId = savedInstanceState.getInt("zoneId");
		}
		setTitle(getResources().getString(R.string.competition_news));
		setContentView(R.layout.news_pic_activity);
		// initUtils must run before initView, because initView already uses imageLoader for the
		// spinner image.
		initUtils();
		initView();
		getData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("zoneId", zoneId);
	}
	
	private void getExtra(){
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle!=null){
			zoneId = bundle.getInt("zoneId", 0);
			objectId = bundle.getInt("objectId", 0);
			type = bundle.getInt("type", 0);
			way = bundle.getInt("way", 0);
		}
	}
	
	
	private void initView(){
		outer = (ScrollView)findViewById(R.id.outer);
		rimBottomFrame = (RelativeLayout)findViewById(R.id.emergency_rim_bottom_frame);
		rimBottomFrame.setOnClickListener(this);
		rimFrameTxt = (TextView)findViewById(R.id.emergency_rim_frame_txt);
		rimTitleTxt = (TextView)findViewById(R.id.emergency_rim_top_txt);
		rimTitleBelowTxt = (TextView)findViewById(R.id.emergency_rim_below_txt);
		rimDetailTxt = (TextView)findViewById(R.id.emergency_rim_detail_txt);
        // Adds 3.5 pixels to each line and multiplies line height by 1.5.
        rimDetailTxt.setLineSpacing(3.5f, 1.5f);
        String text = "";
        rimDetailTxt.setText(text);
		rimPic = (ImageView)findViewById(R.id.rim_pic_iv);
		//加载中的进度
		errprogressBar = (LinearLayout)findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView)findViewById(R.id.loading_img);
		imageLoader.loadImage(loadingImg, null,ResData.getInstance().getResourceId(getApplicationContext(),"progress_loading", 2));
		errtext = (TextView)findViewById(R.id.err_text);
		errtext.setOnClickListener(this);
	}
	
	private void initUtils(){
		imageLoader = new ImageLoaderHelper();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.err_text:
			getData();
			break;
		case R.id.emergency_rim_bottom_frame:
			openComment();
			break;
		}
		
	}
	private void getData(){
		// Repeated taps on the error text cannot start a second request while one is held.
		if (newPicTask == null) {
			newPicTask = new NewsPicTask(this,"newsDetail", false);
			// updateUI reads newsPic's fields after a success.
			newPicTask.executeParallel(this, newsPic,zoneId,objectId,type,way);
		}
		
		
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		// Only the "newsDetail" tag given in getData is handled.
		if ("newsDetail".equals(method)) {
			showLoadingLayout();
			}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
		
	}

	@Override
	public void onNetEnd(int result, String resultString, String method, boolean isLoadMore) {
		if ("newsDetail".equals(method)) {
			switch (result) {
			case 0:
			case 1:
			case 3:
			case 4:
				// The error text also acts as the retry control, through onClick.
				errtext.setText(R.string.loading_err_text);
				errtext.setVisibility(View.VISIBLE);
				 errprogressBar.setVisibility(View.GONE);
				break;
			case 2:
				errprogressBar.setVisibility(View.GONE);
				updateUI();
				break;
			default:
				break;
			}
			// Clearing the task lets a retry start a new request.
			newPicTask = null;
		}
		
	}
	
	/**
	 * 显示主体部分的loading布局
	 */
	public void showLoadingLayout(){
		outer.setVisibility(View.GONE);
		rimBottomFrame.setVisibility(View.GONE);
		errtext.setVisibility(View.GONE);
		errprogressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新UI
	 */
	private void updateUI() {
		outer.setVisibility(View.VISIBLE);
		rimBottomFrame.setVisibility(View.VISIBLE);
		rimTitleTxt.getPaint().setFakeBoldText(true);
		rimTitleTxt.setText(newsPic.emDetailname);
		rimTitleBelowTxt.setText(newsPic.emDetailTime);
		// Only the first entry of emDetailPicList is shown, and get(0) requires the list to hold
		// at least one entry.
		String detaiTxt = ToDBC(newsPic.emDetailPicList.get(0).emDetailPicContent); 
		rimDetailTxt.setText(detaiTxt);
		// For a talk count of 12 this gives the comment label followed by "  ( 12 )".
		rimFrameTxt.setText(new StringBuilder(getResources().getString(R.string.comment))
		.append("  ( ")
		.append(newsPic.emDetailTalkCount)
		.append(" )").toString());
		// The picture is only loaded when the first entry has one.
		if(newsPic.emDetailPicList.get(0).emDetailPicPic!=null){
			String picUrl;
			 if (!newsPic.emDetailPicList.get(0).emDetailPicPic.contains(".jpg")) {
	                   picUrl = newsPic.emDetailPicList.get(0).emDetailPicPic ;
			 }else{
				  picUrl = newsPic.emDetailPicList.get(0).emDetailPicPic ;
			 }
		      imageLoader.loadImage(rimPic, picUrl,ResData.getInstance().getResourceId(getApplicationContext(),"default_focus", 2));
		}

	}
	/**
	 * 全角转换为半角
	 */
	public String ToDBC(String input) {
		// Per Unicode, U+3000 becomes an ASCII space and full-width forms U+FF01–U+FF5E shift down
		// by 65248, e.g. 'Ａ' (65313) becomes 'A' (65); all other characters are kept.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
	
	private void openComment() {
		Intent intent = new Intent(this,CommentActivity.class);
		// Only the topic id identifies the thread; the program and cp ids are 0 and the name is
		// empty.
		intent.putExtra("programId", 0L);
		intent.putExtra("topicId", newsPic.emDetailTopicId);
		intent.putExtra("cpId", 0L);
		intent.putExtra("programName", "");
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending load when the screen is destroyed.
		if (newPicTask != null) {
			newPicTask.cancel(true);
		}
		super.onDestroy();
	}
}
