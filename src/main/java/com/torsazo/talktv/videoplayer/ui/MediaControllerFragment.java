/*
 * The control bar that sits over a PlayerActivity: it reads position, length and play state from
 * the activity and sends play, seek, previous/next and lock taps back to it. onCreateView wires
 * every control to this fragment as listener and calls openController. openController shows the
 * bar, starts a tick that refreshes the progress every second, and queues a hide after HIDE_DELAY.
 * Both runnables share one Handler; hide also stops the tick, and onDestroyView clears both. While
 * locked, only the big lock icon is shown and hidden.
 */
package com.torsazo.talktv.videoplayer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsazo.talktv.videoplayer.R;

import java.util.Locale;

/**
 * The player's control bar over the video: title, play/pause, previous/next episode, seek bar with
 * times, and a lock that keeps the controls away while locked. A tap on the screen opens the
 * controls, which hide again after a few seconds.
 */
public class MediaControllerFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Milliseconds from the last openController call until hide runs: 5000 ms, that is 5 s.
	 */
	private static final int HIDE_DELAY = 5000;

	/**
	 * Set in onCreateView by casting getActivity(), so this fragment works only inside a
	 * PlayerActivity; every play, seek and state query goes through it.
	 */
	protected PlayerActivity playerActivity;
	/** the program played; the play count is reported for it */
	protected int programId;
	protected ImageView lock;
	/**
	 * Shown on its own while isLocked is true; either lock icon flips the lock.
	 */
	protected ImageView lockBig;
	protected boolean isLocked;
	/**
	 * Holds the source URL text; openController hides it when getUrl() is empty after trimming.
	 */
	protected View sourcelayout;
	/** true when the last previous/next tap switched to another episode */
	protected boolean switchPlayPreNext;

	private View controlbar;
	private ImageView playBtn;
	private View preBtn;
	private View nextBtn;
	private View scaleBtn;
	private View shareBtn;
	private View shuaiBtn;
	private SeekBar progress;
	private TextView timeCurrent;
	private TextView timeTotal;
	private TextView sourceUrl;

	/**
	 * A single main-thread handler runs both hide and tick; removeCallbacks matches these exact
	 * Runnable instances, so they are kept as final fields.
	 */
	private final Handler handler = new Handler();

	/**
	 * Hides every part of the controls and also stops the tick, so progress is not polled while
	 * nothing shows it.
	 */
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			controlbar.setVisibility(View.GONE);
			sourcelayout.setVisibility(View.GONE);
			lockBig.setVisibility(View.GONE);
			handler.removeCallbacks(tick);
		}
	};

	/**
	 * Reposts itself after each refresh, so one post keeps it running every 1000 ms until hide,
	 * openController or onDestroyView removes it.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			showProgress();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		playerActivity = (PlayerActivity) getActivity();
		// programId is set only here, after the cast above, because it is copied from the
		// activity.
		programId = playerActivity.programId;
		View v = inflater.inflate(R.layout.fragment_controller, container, false);
		controlbar = v.findViewById(R.id.controlbar);
		sourcelayout = v.findViewById(R.id.sourcelayout);
		sourceUrl = (TextView) v.findViewById(R.id.sourceurl);
		((TextView) v.findViewById(R.id.title)).setText(playerActivity.getPlayTitle());
		playBtn = (ImageView) v.findViewById(R.id.play_btn);
		preBtn = v.findViewById(R.id.player_pre_btn);
		nextBtn = v.findViewById(R.id.player_next_btn);
		scaleBtn = v.findViewById(R.id.scale);
		shareBtn = v.findViewById(R.id.share);
		shuaiBtn = v.findViewById(R.id.shuai);
		lock = (ImageView) v.findViewById(R.id.lock);
		lockBig = (ImageView) v.findViewById(R.id.lock_big);
		progress = (SeekBar) v.findViewById(R.id.media_progress);
		timeCurrent = (TextView) v.findViewById(R.id.time_current);
		timeTotal = (TextView) v.findViewById(R.id.time_total);
		// A tap on the root view has no matching control id, so it falls to the show/hide branches
		// at the end of onClick.
		v.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		lock.setOnClickListener(this);
		lockBig.setOnClickListener(this);
		progress.setOnSeekBarChangeListener(this);
		// Shows the controls as soon as the view exists; they then hide after 5 s.
		openController();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops both pending hide and tick, so neither runs against views that are already
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Shows the controls (only the big lock while locked) and hides them again after a delay.
	 */
	protected void openController() {
		// Any earlier hide is removed so the 5 s countdown starts again from this call.
		cancelDelayHide();
		if (isLocked) {
			lockBig.setVisibility(View.VISIBLE);
		} else {
			controlbar.setVisibility(View.VISIBLE);
			sourceUrl.setText(getUrl());
			// A URL that is blank or only whitespace hides the source row; getUrl already trims
			// it.
			sourcelayout.setVisibility(TextUtils.isEmpty(getUrl()) ? View.GONE : View.VISIBLE);
			// Removing before posting keeps only one tick chain; a second chain would refresh
			// twice per second.
			handler.removeCallbacks(tick);
			handler.post(tick);
		}
		// This is posted in both branches, so the big lock on its own also disappears after 5 s.
		handler.postDelayed(hide, HIDE_DELAY);
	}

	protected void cancelDelayHide() {
		handler.removeCallbacks(hide);
	}

	/** The source page of the video. */
	public String getUrl() {
		return playerActivity.url.trim();
	}

	protected void hidePreNextBtn() {
		preBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
	}

	protected void hideScaleBtn() {
		scaleBtn.setVisibility(View.GONE);
	}

	protected void hideShareBtn() {
		shareBtn.setVisibility(View.GONE);
	}

	protected void hideShuaiBtn() {
		shuaiBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play_btn) {
			// The progress is refreshed at once so the play/pause icon changes without waiting for
			// the next tick.
			playerActivity.togglePause();
			showProgress();
			openController();
		} else if (id == R.id.player_pre_btn) {
			// True only when the activity started another player for a neighbouring episode; false
			// after it shows a hint.
			switchPlayPreNext = playerActivity.playPrevious();
		} else if (id == R.id.player_next_btn) {
			switchPlayPreNext = playerActivity.playNext();
		} else if (id == R.id.lock || id == R.id.lock_big) {
			// Either icon toggles the lock, and both images are set so the two icons always agree.
			isLocked = !isLocked;
			lock.setImageResource(isLocked ? R.drawable.liveplayer_locked : R.drawable.liveplayer_unlock);
			lockBig.setImageResource(isLocked ? R.drawable.liveplaye_bigr_locked : R.drawable.liveplaye_bigr_unlock);
			// On locking, the bar goes at once and openController shows only lockBig; on
			// unlocking, openController brings the bar back.
			if (isLocked) {
				controlbar.setVisibility(View.GONE);
				sourcelayout.setVisibility(View.GONE);
			}
			openController();
		} else if (controlbar.getVisibility() == View.VISIBLE || lockBig.getVisibility() == View.VISIBLE) {
			// a tap on the screen while the controls show hides them
			cancelDelayHide();
			// The hide is run directly on this thread, so the controls disappear now instead of
			// waiting for the handler.
			hide.run();
		} else {
			openController();
		}
	}

	/** Position, length and play state of the video on the bar. */
	private void showProgress() {
		int duration = playerActivity.getDuration();
		int position = playerActivity.getCurrentPosition();
		// A negative duration, for example while the length is still unknown, becomes a max of 0
		// instead of a negative range.
		progress.setMax(Math.max(duration, 0));
		progress.setProgress(position);
		timeCurrent.setText(time(position));
		timeTotal.setText(time(duration));
		playBtn.setImageResource(playerActivity.isPlaying() ? R.drawable.cp_play_toll_pause : R.drawable.cp_play_tool_play);
	}

	/**
	 * Minutes are not wrapped into hours: 125430 ms gives 125 s, shown as "02:05"; 3725000 ms
	 * gives "62:05"; a negative value gives "00:00".
	 */
	private static String time(int ms) {
		int s = Math.max(ms, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
		// Only drags update the label here; showProgress already sets it when it moves the bar
		// itself.
		if (fromUser) {
			timeCurrent.setText(time(position));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The pending hide is cancelled so the controls stay up for as long as the thumb is held.
		cancelDelayHide();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The video seeks only on release, not during the drag; openController then restarts the
		// hide that was cancelled when the drag began.
		playerActivity.seekTo(seekBar.getProgress());
		openController();
	}
}
