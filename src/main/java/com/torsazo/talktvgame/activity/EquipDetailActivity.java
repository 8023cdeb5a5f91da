/*
 * Shows one equipment item. Its id comes from saved state or extras, and GetEquipInfoTask loads it
 * into the equip object. onNetEnd with code 2 hides the loading overlay and builds the views in
 * initEquip; codes 0, 1, 3 and 4 show a tappable retry text. Tapping a required or upgrade item
 * opens this activity again with mode "singleTop". From such a page, further taps add
 * FLAG_ACTIVITY_SINGLE_TOP, so the top instance is reused through onNewIntent, which resets equip
 * and reloads. A non-null getEquipInfoTask marks a load in progress.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.EquipData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.SkillData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.GetEquipInfoTask;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

/**
 * 装备详情
 */

public class EquipDetailActivity extends BaseActivity implements NetConnectionListener, View.OnClickListener{

	private ImageLoaderHelper imageLoaderHelper;
	private ImageView icon;//装备图标
	private TextView name;//装备名称与价格
	private TextView intro;//装备介绍
	private TextView remark;//特殊说明
	private LinearLayout layoutIntro;//技能
	private LinearLayout layoutNeed;
	private LinearLayout layoutUp;
	private LinearLayout layoutContent;
	private GetEquipInfoTask getEquipInfoTask;
	private TextView errTextView;
	private LinearLayout progressBar;
	private RelativeLayout layoutErr;
	/**
	 * The same instance is handed to the task in getEquipInfo and read by initEquip after a
	 * successful load.
	 */
	private EquipData equip = new EquipData();
	private boolean isSingleTop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoaderHelper = new ImageLoaderHelper();
		setContentView(R.layout.activity_equip_detail);
		setTitle(getResources().getString(R.string.equip_detail));
		if(savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();
		equip.id = savedInstanceState.getInt("id");
		// Any non-empty "mode" marks a page that was opened from another detail page.
		isSingleTop = !TextUtils.isEmpty(savedInstanceState.getString("mode"));
		icon = (ImageView) findViewById(R.id.equip_icon);
		name = (TextView) findViewById(R.id.equip_name);
		intro = (TextView) findViewById(R.id.equip_intro);
		remark = (TextView) findViewById(R.id.equip_remark);
		layoutIntro = (LinearLayout) findViewById(R.id.layout_equip_intro);
		layoutNeed = (LinearLayout) findViewById(R.id.layout_equip_need);
		layoutUp = (LinearLayout) findViewById(R.id.layout_equip_up);
		layoutContent = (LinearLayout) findViewById(R.id.content);
		errTextView = (TextView) findViewById(R.id.err_text);
		progressBar = (LinearLayout)findViewById(R.id.progressBarLayout);
		layoutErr = (RelativeLayout) findViewById(R.id.errLayout);
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg,null,ResData.getInstance().getResourceId(getApplicationContext(), "progress_loading", 2));
		errTextView.setOnClickListener(this);
		getEquipInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle savedInstanceState = intent.getExtras();
		// A fresh EquipData keeps fields of the previous item from showing. The running task is
		// cancelled and cleared so that the null guard in getEquipInfo lets the new load start.
		equip = new EquipData();
		equip.id = savedInstanceState.getInt("id");
		isSingleTop = !TextUtils.isEmpty(savedInstanceState.getString("mode"));
		if(getEquipInfoTask!=null){
			getEquipInfoTask.cancel(true);
			getEquipInfoTask = null;
		}
		getEquipInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("id", equip.id);
		// Null is stored when not single-top, so the isEmpty check yields false on restore.
		outState.putString("mode", isSingleTop ? "singleTop" : null);
	}

	private void initEquip() {
		// The containers are cleared first, because initEquip runs again after onNewIntent or a
		// retry.
		layoutIntro.removeAllViews();
		layoutNeed.removeAllViews();
		layoutUp.removeAllViews();
		layoutContent.setVisibility(View.VISIBLE);
		imageLoaderHelper.loadImage(icon, equip.icon, R.drawable.attribute_column_hero_defalut, true);
		String nameText = equip.name+"\n"+getResources().getString(R.string.money)+equip.money;
		// Only the name, from index 0 to its length, is colored black; the money line keeps the
		// default color.
		SpannableString sps = CommonUtils.getSpannableString(nameText, 0, equip.name.length(), new ForegroundColorSpan(getResources().getColor(R.color.black)));
		name.setText(sps);
		
		intro.setText(equip.introduction);

		if(equip.skills!=null&&equip.skills.size()>0){
			for(int i=0;i<equip.skills.size();i++){
				SkillData skill = equip.skills.get(i);
				View view = getLayoutInflater().inflate(R.layout.item_equip_skill_detail, null);
				TextView tv = (TextView) view.findViewById(R.id.equip_skill_detail);
				// useMode 1 gives the active label; any other value gives passive. The span covers
				// characters 0 to 3 of the text.
				String con = (skill.useMode==1?getResources().getString(R.string.active)+getResources().getString(R.string.maohao):getResources().getString(R.string.passive)+getResources().getString(R.string.maohao))+skill.name+"\n"+skill.introduction;
				sps = CommonUtils.getSpannableString(con, 0, 3, new ForegroundColorSpan(getResources().getColor(R.color.color_defalut_shine)));
				tv.setText(sps);
				// The levels follow the skill text after a blank line, one per line, each with its
				// first four characters highlighted.
				if(skill.levels!=null){
					tv.append("\n");
					for(int j=0;j<skill.levels.size();j++){
						tv.append("\n");
						String level = getResources().getString(R.string.grade)+skill.levels.get(j).level+getResources().getString(R.string.maohao)+skill.levels.get(j).introduction;
						SpannableString sps1 = CommonUtils.getSpannableString(level, 0, 4, new ForegroundColorSpan(getResources().getColor(R.color.color_defalut_shine)));
						tv.append(sps1);
					}
				}
				layoutIntro.addView(view);
			}
		}
		
		// The remark is hidden when it is empty, and that visibility then decides whether the text
		// is built.
		remark.setVisibility(TextUtils.isEmpty(equip.remark)?View.GONE:View.VISIBLE);
		if(remark.getVisibility()==View.VISIBLE){
			String content = getResources().getString(R.string.special_remark)+getResources().getString(R.string.maohao)+"\n"+equip.remark;
			SpannableString sps1 = CommonUtils.getSpannableString(content, 0,5, new ForegroundColorSpan(getResources().getColor(R.color.color_defalut_shine)));
			remark.setText(sps1);
		}
		((View)layoutNeed.getParent()).setVisibility((equip.needEquips==null||equip.needEquips.size()<=0)?View.GONE:View.VISIBLE);
		if(equip.needEquips!=null&&equip.needEquips.size()>0){
			for(int i=0;i<equip.needEquips.size();i++){
				EquipData data = equip.needEquips.get(i);
				layoutNeed.addView(generateEquipDetail(data));
			}
		}
		((View)layoutUp.getParent()).setVisibility((equip.upEquips==null||equip.upEquips.size()<=0)?View.GONE:View.VISIBLE);
		if(equip.upEquips!=null&&equip.upEquips.size()>0){
			for(int i=0;i<equip.upEquips.size();i++){
				EquipData data = equip.upEquips.get(i);
				layoutUp.addView(generateEquipDetail(data));
			}
		}
	}

	private void getEquipInfo() {
		// The guard keeps a second request from starting while one is running. The field goes back
		// to null in onNetEnd and onNewIntent.
		if(getEquipInfoTask == null){
			errTextView.setVisibility(View.GONE);
			layoutErr.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			getEquipInfoTask = new GetEquipInfoTask(this, "getEquipInfo");
			getEquipInfoTask.executeParallel(this, equip);
		}
	}

	private View generateEquipDetail(EquipData data) {
		View view = getLayoutInflater().inflate(R.layout.item_equip_detail, null);
		ImageView img = (ImageView) view.findViewById(R.id.equip_icon);
		TextView tv = (TextView) view.findViewById(R.id.equip_detail);
		imageLoaderHelper.loadImage(img, data.icon, R.drawable.attribute_column_hero_defalut, true);
		tv.setText(data.name+"\n"+getResources().getString(R.string.money)+data.money);
		img.setOnClickListener(this);
		// The tag holds the item id, which onClick reads back as an Integer.
		img.setTag(data.id);
		return view;
	}


	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
		
	}

	@Override
	public void onNetEnd(int code, String msg, String method, boolean isLoadMore) {
		// Only results of this page's own method are handled. A code outside 0 to 4 changes no
		// views but still clears the task field.
		if("getEquipInfo".equals(method)){
			switch(code){
			case 2:
				errTextView.setText(R.string.no_data);
				errTextView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				layoutErr.setVisibility(View.GONE);
				initEquip();
				break;
			case 0:
			case 1:
			case 3:
			case 4:
				errTextView.setText(R.string.loading_err_text);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			}
			// Clearing the field lets the retry text start a new load through getEquipInfo.
			getEquipInfoTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.err_text:
			getEquipInfo();
			break;
		case R.id.equip_icon:
			int equipId = (Integer) v.getTag();
			Intent _intent = new Intent(this, EquipDetailActivity.class);
			// The flag is added only from a page that is already single-top. The "singleTop" extra
			// is always set, so the new page is marked as one.
			if(isSingleTop){
				_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			_intent.putExtra("id", equipId);
			_intent.putExtra("mode", "singleTop");
			startActivity(_intent);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// A load still pending when the page closes is cancelled.
		if(getEquipInfoTask!=null){
			getEquipInfoTask.cancel(true);
		}
	}

}
