/*
 * Shows a player's profile: name, birthday, two extra info lines, position, hobby, intro, small
 * and large pictures, and a row of heroes the player is good at. A Player holding the id and name
 * is built from the intent bundle or from saved state. getPlayerDetailInfo passes that Player to a
 * PlayerDetailTask and reads its fields back in updateUI. Results arrive through onNetEnd tagged
 * "matchPlayerDetail": code 2 reveals the scroll view and fills it, while codes 0, 1, 3 and 4 show
 * a retry text. Tapping the small picture shows the large one, and tapping the large one hides it
 * again.
 */
package com.torsazo.talktvgame.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.GoodAtHero;
import com.torsazo.talktvgame.entity.Player;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.PlayerDetailTask;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 球员信息
 * 
 */
public class PlayerInfoActivity extends BaseActivity implements
		NetConnectionListener, View.OnClickListener {
	private ImageLoaderHelper imageLoaderHelper;
	private LinearLayout progressBar;
	private TextView errTextView;
	private PlayerDetailTask playerDetailTask;
	private TextView nameView;
	private TextView ageView;
	private TextView gradeView;
	private ImageView picView;
	private ImageView bigPicView;
	private TextView hobbyView;
	private TextView positionView;
	private LinearLayout goodAtHeroLayout;
	/**
	 * Set only when the intent carries a bundle or state is restored. getPlayerDetailInfo and
	 * onSaveInstanceState both read player.id, so it must be non-null by then.
	 */
	private Player player;
	private TextView introView;
	private TextView zhuanyeView;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		if (savedInstanceState != null) {
			// Saved state replaces the Player built from the intent with a new one holding only id
			// and name.
			player = new Player();
			player.id = savedInstanceState.getInt("id");
			player.name = savedInstanceState.getString("name");
		}
		setTitle(getResources().getString(R.string.player_detail));
		setContentView(R.layout.playerinfo);
		initUtils();
		initView();
		getPlayerDetailInfo();
	}

	private void getExtra() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			player = new Player();
			player.id = bundle.getInt("id", 0);
			// The id defaults to 0 when absent; the name may be null.
			player.name = bundle.getString("name");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("id", player.id);
		outState.putString("name", player.name);
	}

	private void initUtils() {
		imageLoaderHelper = new ImageLoaderHelper();
	}

	private void initView() {
		errTextView = (TextView) findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance()
				.getResourceId(getApplicationContext(),
						"progress_loading", 2));
		scrollView = (ScrollView) findViewById(R.id.scollView);
		nameView = (TextView) findViewById(R.id.name);
		ageView = (TextView) findViewById(R.id.age);
		zhuanyeView = (TextView) findViewById(R.id.zhuanye);
		gradeView = (TextView) findViewById(R.id.grade);
		picView = (ImageView) findViewById(R.id.pic);
		bigPicView = (ImageView) findViewById(R.id.bigPic);
		picView.setOnClickListener(this);
		bigPicView.setOnClickListener(this);
		hobbyView = (TextView) findViewById(R.id.hobby);
		positionView = (TextView) findViewById(R.id.position);
		introView = (TextView) findViewById(R.id.intro);
		goodAtHeroLayout = (LinearLayout) findViewById(R.id.goodAtHero);
	}

	private void getPlayerDetailInfo() {
		if (playerDetailTask == null) {
			playerDetailTask = new PlayerDetailTask(this,
					"matchPlayerDetail");
			// The same Player goes in as the object to fill and as the source of its id; the last
			// argument is fixed at 1.
			playerDetailTask.executeParallel(this, player, player.id, 1);
		}
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if ("matchPlayerDetail".equals(method)) {
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// The profile stays hidden until a code 2 result arrives.
			scrollView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {

	}

	@Override
	public void onNetEnd(int resultCode, String msg, String method,
			boolean isLoadMore) {
		if ("matchPlayerDetail".equals(method)) {
			switch (resultCode) {
			case 0:
			case 1:
			case 3:
			case 4:
				errTextView.setText(R.string.loading_err_text);
				errTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			case 2:
				// The no_data text is set but the view is hidden, so on success only the scroll
				// view and the filled fields show.
				errTextView.setText(R.string.no_data);
				errTextView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				updateUI();
				break;
			default:
				break;
			}
			// Clearing the reference lets a tap on err_text retry; a new task starts only when
			// this is null.
			playerDetailTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.err_text:
			getPlayerDetailInfo();
			break;
		case R.id.pic:
			// bigPicView acts as an overlay that is toggled by these two taps.
			bigPicView.setVisibility(View.VISIBLE);
			break;
		case R.id.bigPic:
			bigPicView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void updateUI() {
		String tempString = player.name;
		// A null field leaves the layout's text in place. The intro uses isEmpty, so an empty
		// intro is skipped as well.
		if (tempString != null) {
			nameView.setText(tempString);
		}
		tempString = player.birthday;
		if (tempString != null) {
			// The birthday is shown after the localized label, for example label "生日:" with
			// "1990-01-01" gives "生日:1990-01-01".
			ageView.setText(getResources().getString(R.string.birthday)+tempString);
		}
		tempString = player.extraInfo1;
		if (tempString != null) {
			zhuanyeView.setText(tempString);
		}
		tempString = player.extraInfo2;
		if (tempString != null) {
			gradeView.setText(tempString);
		}
		
		tempString = player.goodAt;
		if (tempString != null) {
			positionView.setText(tempString);
		}
		tempString = player.hobby;
		if (tempString != null) {
			hobbyView.setText(tempString);
		}
		tempString = player.intro;
		if (!TextUtils.isEmpty(tempString)) {
			introView.setText(tempString);
		}
		if (!TextUtils.isEmpty(player.pic)) {
			// Loads only when a URL is present, with attribute_column_hero_defalut as the fallback
			// drawable.
			imageLoaderHelper.loadImage(picView, player.pic, R.drawable.attribute_column_hero_defalut);
		}
		if (!TextUtils.isEmpty(player.bigPic)) {
			imageLoaderHelper.loadImage(bigPicView, player.bigPic, R.drawable.attribute_column_hero_defalut);
		}
		addGoodAtHero();
	}

	private void addGoodAtHero() {
		ArrayList<GoodAtHero> tempList = player.goodAtHeros;
		if (tempList != null) {
			GoodAtHero goodAtHero;
			LayoutInflater inflater=LayoutInflater.from(this);
			View rowView;
			// Each hero gets one inflated row with its picture and name, added in list order; a
			// null list adds nothing.
			for (int i = 0; i < tempList.size(); i++) {
				goodAtHero = tempList.get(i);
				rowView=inflater.inflate(R.layout.goodat_hero_item, null);
				ImageView imageView=(ImageView)rowView.findViewById(R.id.pic);
				if (!TextUtils.isEmpty(goodAtHero.pic)) {
					imageLoaderHelper.loadImage(imageView, goodAtHero.pic, R.drawable.attribute_column_hero_defalut);
				}
				if (!TextUtils.isEmpty(goodAtHero.name)) {
					TextView textView=(TextView)rowView.findViewById(R.id.name);
					textView.setText(goodAtHero.name);
				}
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 40 is in pixels, not dp, so the spacing varies with screen density.
				params.leftMargin=40;
				goodAtHeroLayout.addView(rowView, params);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending detail request so it does not report back to a destroyed activity.
		if (playerDetailTask != null) {
			playerDetailTask.cancel(true);
		}
		super.onDestroy();
	}
}
