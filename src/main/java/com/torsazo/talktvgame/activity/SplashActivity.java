package com.torsazo.talktvgame.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torsazo.talktvdota2.R;

/**
 * The launcher. After a short pause it opens the guide on the first run (HelpActivity writes
 * "otherInfo"/isShowHelp=false at its end and then opens the main screen), else the main screen.
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_TIME = 1500;

    private Handler handler = new Handler();

    private Runnable openNext = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            if (getSharedPreferences("otherInfo", Context.MODE_PRIVATE).getBoolean("isShowHelp", true)) {
                intent = new Intent(SplashActivity.this, HelpActivity.class);
                intent.putExtra("fromSplash", true);
            } else {
                intent = new Intent(SplashActivity.this, SlidingMainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getSupportActionBar().hide();
        handler.postDelayed(openNext, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openNext);
        super.onDestroy();
    }
}
