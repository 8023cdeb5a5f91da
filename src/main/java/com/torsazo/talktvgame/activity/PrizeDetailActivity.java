package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.Prize;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

/**
 * A won prize ("bundle": id = winId, name, pic, hasInputInfo). While the winner's contact is not given,
 * submit opens InfoUploadActivity for it; once it is, the result is RESULT_OK.
 */
public class PrizeDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final int INFO_UPLOAD = 1;
	private Prize prize = new Prize();
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			prize.winId = bundle.getInt("id");
			prize.name = bundle.getString("name");
			prize.pic = bundle.getString("pic");
			prize.hasInputInfo = bundle.getBoolean("hasInputInfo");
		}
		setTitle(prize.name);
		setContentView(R.layout.prizedetail);
		((TextView) findViewById(R.id.name)).setText(prize.name);
		new ImageLoaderHelper().loadImage((ImageView) findViewById(R.id.prize_pic), prize.pic,
				ResData.getInstance().getResourceId(this, "list_item_default", 2));
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		showSubmit();
	}

	private void showSubmit() {
		submit.setEnabled(!prize.hasInputInfo);
		submit.setText(prize.hasInputInfo ? R.string.yiduihuan : R.string.duihuan);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", prize.winId);
		Intent intent = new Intent(this, InfoUploadActivity.class);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, INFO_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INFO_UPLOAD && resultCode == RESULT_OK) {
			prize.hasInputInfo = true;
			showSubmit();
			setResult(RESULT_OK);
		}
	}
}
