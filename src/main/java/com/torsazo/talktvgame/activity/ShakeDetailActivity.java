/*
 * Runs a shake-to-win game. Accelerometer samples arrive in onSensorChanged, which sums movement;
 * once the total passes a threshold and the screen is resumed and idle, it vibrates and starts a
 * single ShakeAddTask. The task's callbacks drive the UI: onNetBegin shows the shaking layout with
 * a frame animation and a sound, and onNetEnd reads the shared shakeInfo to show the over, win or
 * fail state. The isShaking and isCanShake flags block further shakes until resetHanndler clears
 * them, which happens after a loss, a network error, a closed prize screen or a completed share. A
 * completed share is reported through ShakeShareAddTask with the channel picked by the share
 * buttons.
 */
package com.torsazo.talktvgame.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.Prize;
import com.torsazo.talktvgame.entity.Shake;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.ShakeAddTask;
import com.torsazo.talktvgame.task.ShakeShareAddTask;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.wxapi.ShareWeiBoActivity;
import com.torsazo.talktvgame.wxapi.WXEntryActivity;

/**
 * 摇一摇游戏界面
 */
public class ShakeDetailActivity extends BaseActivity implements SensorEventListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, NetConnectionListener {


    /**
     * Compared with the accumulated totalShake, not with a single sample, so several moderate
     * samples can add up to a trigger.
     */
    private final static int SHAKE_HOWLONG = 100; // 摇动阈值
    private MediaPlayer mediaPlayer;
    private String title;
    private int shakeId;

    private SensorManager sensorManager;

    private Sensor mSensor = null;
    /**
     * lastTime, curTime and last_x/y/z describe the previous accepted sample, and each new score
     * is measured against them.
     */
    private long lastTime = 0;
    private long curTime = 0;
    private long duration = 0;
    private float last_x = 0;
    private float last_y = 0;
    private float last_z = 0;
    /**
     * shake is the score of the latest sample; totalShake sums the scores since the last trigger.
     */
    private float shake = 0;
    private float totalShake = 0;
    private Vibrator vibrator;
    /**
     * Passed to both tasks and read back in onNetEnd (canShake, isWin, prize), so it carries the
     * result of the latest shake request.
     */
    Shake shakeInfo = new Shake();
    private RelativeLayout shakeView;
    private RelativeLayout overView;
    private RelativeLayout failView;

    /**
     * Set true in onCreate and again by resetHanndler; onSensorChanged also needs isShaking to be
     * false before it sends a request.
     */
    private boolean isCanShake;// 是否可以摇

    /**
     * Runs on the main thread, so AnimationR's worker thread can change the pic image by sending a
     * drawable resource id as msg.what.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) findViewById(R.id.pic);
            imageView.setImageResource(msg.what);
        }
    };

    ImageView share1, share2, share3;

    /**
     * The channel is recorded before the share screen opens because onActivityResult reports
     * shareChannel once the share returns RESULT_OK. share1 opens ShareWeiBoActivity, and share2
     * and share3 open WXEntryActivity, each with request code 22.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
            case R.id.share1:
                shareChannel = 1;
                openShareActivity(1);
                break;
            case R.id.share2:
                shareChannel = 2;
                openShareWeiXinActivity(2);
                break;
            case R.id.share3:
                shareChannel = 3;
                openShareWeiXinActivity(3);
                break;
            }
        }

    };

    private int shareChannel = 3;// 分享渠道 1新浪微博,2微信朋友圈,3微信朋友

    private static final int RESET_SHAKE = 11;

    /**
     * Besides a failed share report, this is the only path that clears the shake lock. Callers
     * post RESET_SHAKE with a 1000 ms delay, so a new shake cannot start right after a result.
     */
    private Handler resetHanndler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESET_SHAKE) {
                isShaking = false;
                isCanShake = true;
            }
        }
    };

    /**
     * True from the moment a shake triggers a request until RESET_SHAKE is handled; it blocks new
     * requests while a result is still on screen.
     */
    private boolean isShaking;// 是否正在摇动

    private boolean isShaked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtra();
        // Saved values are read after getExtra, so they override the intent's bundle when the
        // activity is recreated.
        if (savedInstanceState != null) {
            shakeId = savedInstanceState.getInt("shakeId");
            title = savedInstanceState.getString("shakeName");
        }
        // When no name arrives, the default string is stored in title but setTitle is not called.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.shake1);
        } else {
            setTitle(title);
        }
        setContentView(R.layout.shakedetail);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener stays registered until onDestroy; while the activity is paused,
        // isResumeState keeps samples from triggering a request.
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        initViews();

        isCanShake = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("shakeId", shakeId);
        outState.putString("shakeName", title);
    }

    /**
     * The intent carries a nested Bundle under "bundle"; without it, shakeId and title keep their
     * current values.
     */
    private void getExtra() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            shakeId = bundle.getInt("shakeId", 0);
            title = bundle.getString("shakeName");
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];

        float z = event.values[SensorManager.DATA_Z];
        curTime = System.currentTimeMillis();

        // Samples that come less than 150 ms after the last accepted one are dropped entirely,
        // including their x, y and z.
        if (curTime - lastTime > 150) {
            duration = (curTime - lastTime);
            // When all previous axes are zero, as on the first sample, shake is not recomputed and
            // keeps its last value, which is 0 at start. Example: axis changes summing to 3 over
            // 200 ms give 3 / 200 * 100 = 1.5.
            if (last_x != 0 || last_y != 0 || last_z != 0) {
                shake = (Math.abs((x - last_x)) + Math.abs((y - last_y)) + Math.abs((z - last_z))) / duration * 100;
            }

            totalShake += shake;

            // Example: if totalShake reaches 101 and 200 ms have passed since the last sample, 101
            // / 200 * 1000 = 505, which is above 20, so this sample triggers.
            if (totalShake > SHAKE_HOWLONG) {
                if ((totalShake / (curTime - lastTime) * 1000) > 20) {
                    totalShake = 0;
                    // With lastTime back at 0, the next sample's duration is the full epoch time,
                    // so its score is close to zero and accumulation effectively starts over.
                    lastTime = curTime = 0;
                    last_x = last_y = last_z = 0;
                    // The counters above reset even when these gates fail, so shaking while locked
                    // or paused never leaves a pending trigger. getData starts a task only if none
                    // is running.
                    if (isCanShake && isResumeState && !isShaked && !isShaking) {
                        isShaking = true;
                        vibrator.vibrate(200);
                        getData();
                    }
                }
            }
            last_x = x;
            last_y = y;
            last_z = z;
            lastTime = curTime;
        }
    }

    /**
     * Set in onResume and cleared in onPause, so shakes are ignored while another screen is in
     * front.
     */
    boolean isResumeState;

    @Override
    public void onResume() {
        super.onResume();
        isResumeState = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumeState = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onNetBegin(String method, boolean isLoadMore) {
        // Runs as the shake request starts: it shows the shaking layout, then plays the ten-frame
        // animation and the shake sound.
        if ("shakeAdd".equals(method)) {
            failView.setVisibility(View.GONE);
            overView.setVisibility(View.GONE);
            shakeView.setVisibility(View.VISIBLE);
            new AnimationR().start();
            playMusic();
        }
    }

    @Override
    public void onCancel(String method, boolean isLoadMore) {

    }

    @Override
    public void onNetEnd(int code, String message, String method, boolean isLoadMore) {
        // Code 2 is the only branch that reads shakeInfo, and each branch decides whether the
        // shake lock is released.
        if ("shakeAdd".equals(method)) {
            switch (code) {
            case 2:
                // Shows the over layout without scheduling RESET_SHAKE, so shaking stays locked
                // unless a share later completes with RESULT_OK.
                if (!shakeInfo.canShake) {
                    failView.setVisibility(View.GONE);
                    overView.setVisibility(View.VISIBLE);
                    shakeView.setVisibility(View.GONE);
                } else {
                    // 摇一摇游戏有中奖
                    if (shakeInfo.isWin) {
                        failView.setVisibility(View.GONE);
                        overView.setVisibility(View.GONE);
                        shakeView.setVisibility(View.VISIBLE);
                        // The lock is released when the prize screen returns with request code 33.
                        openPrizeDetail();
                    } else {
                        failView.setVisibility(View.VISIBLE);
                        overView.setVisibility(View.GONE);
                        shakeView.setVisibility(View.GONE);

                        resetHanndler.sendEmptyMessageDelayed(RESET_SHAKE, 1000);
                    }

                }
                break;
            // Code 3 falls through into the next cases, so it shows both toasts and also schedules
            // the reset.
            case 3:
                DialogUtil.alertToast(getApplicationContext(), "亲,网络异常");
            case 0:
            case 1:
            case 4:
                DialogUtil.alertToast(this, getResources().getString(R.string.net_err_tip1));
                resetHanndler.sendEmptyMessageDelayed(RESET_SHAKE, 1000);
                break;
            default:
                break;
            }
            // Clearing the field lets getData start a new task on the next trigger.
            shakeAddTask = null;
        } else if ("shakeShareAdd".equals(method)) {
            switch (code) {
            // A reported share only restores the shake layout; onActivityResult has already
            // scheduled the lock reset.
            case 2:
                failView.setVisibility(View.GONE);
                overView.setVisibility(View.GONE);
                shakeView.setVisibility(View.VISIBLE);
                break;
            case 3:
                DialogUtil.alertToast(getApplicationContext(), "亲,网络异常");
            case 0:
            case 1:
            case 4:
                isCanShake = true;
                isShaking = false;
                break;
            default:
                break;
            }
            // Clearing the field lets a later share be reported.
            shakeShareAddTask = null;
        }
    }

    ShakeAddTask shakeAddTask;

    /**
     * The guard allows at most one shake request at a time. The task receives this listener,
     * shakeInfo, shakeId and the current user's imei.
     */
    private void getData() {
        if (shakeAddTask == null) {
            shakeAddTask = new ShakeAddTask(this, "shakeAdd", false);
            shakeAddTask.executeParallel(this, shakeInfo, shakeId, UserInfo.getCurretnUser().imei);
        }
    }

    private void initViews() {
        shakeView = (RelativeLayout) findViewById(R.id.shakeLayout);
        overView = (RelativeLayout) findViewById(R.id.overlayout);
        failView = (RelativeLayout) findViewById(R.id.failLayout);

        share1 = (ImageView) findViewById(R.id.share1);
        share2 = (ImageView) findViewById(R.id.share2);
        share3 = (ImageView) findViewById(R.id.share3);

        share1.setOnClickListener(onClickListener);
        share2.setOnClickListener(onClickListener);
        share3.setOnClickListener(onClickListener);

    }

    private void openShareActivity(int type) {
        Intent intent = new Intent(this, ShareWeiBoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from", 1);
        startActivityForResult(intent, 22);
    }

    private void openShareWeiXinActivity(int type) {
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from", 1);
        startActivityForResult(intent, 22);
    }

    /**
     * Copies the won prize from shakeInfo into the bundle that starts PrizeDetailActivity; prize
     * must be non-null whenever isWin is true.
     */
    private void openPrizeDetail() {
        Prize prize = shakeInfo.prize;
        Bundle bundle = new Bundle();
        bundle.putInt("id", prize.winId);
        bundle.putString("name", prize.name);
        bundle.putString("pic", prize.pic);
        bundle.putBoolean("hasInputInfo", prize.hasInputInfo);
        openPrizeDetail(bundle);
    }

    private void openPrizeDetail(Bundle bundle) {
        Intent intent = new Intent(this, PrizeDetailActivity.class);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 33);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            // A cancelled share neither resets the shake lock nor reports the share.
            if (RESULT_OK == resultCode) {
                resetHanndler.sendEmptyMessageDelayed(RESET_SHAKE, 1000);
                shakeShareAdd(shakeId, shareChannel);
            }
        } else if (requestCode == 33) {
            // Returning from the prize screen releases the shake lock after 1000 ms, whatever the
            // result code.
            resetHanndler.sendEmptyMessageDelayed(RESET_SHAKE, 1000);
        }
    }

    /**
     * Uses the same guard as getData: a share report is skipped while another is still running.
     */
    private void shakeShareAdd(int shakeId, int shareChannel) {
        if (shakeShareAddTask == null) {
            shakeShareAddTask = new ShakeShareAddTask(this, "shakeShareAdd");
            shakeShareAddTask.executeParallel(this, shakeInfo, shakeId, UserInfo.getCurretnUser().imei, shareChannel);
        }
    }

    private ShakeShareAddTask shakeShareAddTask;

    @Override
    protected void onDestroy() {
        if (shakeShareAddTask != null) {
            shakeShareAddTask.cancel(true);
        }
        if (shakeAddTask != null) {
            shakeAddTask.cancel(true);
        }
        super.onDestroy();
        sensorManager.unregisterListener(this);
    }

    /**
     * Sends ten frames 100 ms apart from a worker thread, so the sleeps never block the main
     * thread; handler2 applies each frame there. An interrupt stops the remaining frames.
     */
    private class AnimationR extends Thread {
        @Override
        public void run() {
            try {
                handler2.sendEmptyMessage(R.drawable.shake_two);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_one);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_two);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_three);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_two);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_one);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_two);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_three);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_two);
                Thread.sleep(100);
                handler2.sendEmptyMessage(R.drawable.shake_one);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void playMusic() {
        // Releasing any earlier player first means overlapping shakes do not leave old players
        // alive.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // MediaPlayer.create returns a prepared player, so start is called directly instead of
        // waiting for onPrepared.
        mediaPlayer = MediaPlayer.create(this, R.raw.shake_sound_male);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mediaPlayer.release();
        mediaPlayer = null;
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

}
