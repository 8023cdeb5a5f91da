package com.torsazo.talktv.videoplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;
import android.widget.VideoView;

import com.torsazo.cachingwhileplaying.CachingWhilePlayingHelper;
import com.torsazo.lighthttpserver.service.LocalServerService;
import com.torsazo.talktv.videoplayer.R;
import com.torsazo.talktv.videoplayer.dao.AccessProgram;
import com.torsazo.talktv2.bean.JiShuData;
import com.torsazo.talktv2.bean.NetPlayData;
import com.torsazo.talktvgame.fragment.VideoControlFragment;

import java.util.ArrayList;

/**
 * Plays one video through the framework's VideoView. The intent carries what
 * talktvgame.utils.CommonUtils.getPlayerIntent puts (url = source page, videoPathN/H/S = addresses,
 * playType 1 live, 2 on demand, 3 cached, programId, subProgramId, programName, title, pic) and, for
 * an episode list, "subList" (ArrayList of JiShuData) with "mPosition". An on-demand HLS playlist is
 * played through the caching-while-playing server on this device. Leaving the player records the
 * position in the play history; the next play of the same episode starts there, unless the player
 * was opened by a previous/next switch (preference "autoPlay"/"auto").
 */
public class PlayerActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener {

	/** the source page of the video */
	public String url;
	int programId;
	private int subProgramId;
	private int playType;
	private String videoPath;
	private String programName;
	private String title;
	private String pic;
	private ArrayList<JiShuData> subList;
	private int mPosition;

	private VideoView videoView;
	private AccessProgram accessProgram;
	private CachingWhilePlayingHelper cachingHelper;
	/** false once the video played to its end: the history then starts it over */
	private boolean keepPosition = true;
	/** true once this player handed over to another episode, which plays through the same local server */
	private boolean switching;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		playType = intent.getIntExtra("playType", 2);
		programId = intent.getIntExtra("programId", 0);
		subProgramId = intent.getIntExtra("subProgramId", 0);
		programName = intent.getStringExtra("programName");
		title = intent.getStringExtra("title");
		pic = intent.getStringExtra("pic");
		subList = (ArrayList<JiShuData>) intent.getSerializableExtra("subList");
		mPosition = intent.getIntExtra("mPosition", 0);
		videoPath = firstOf(intent.getStringExtra("videoPathN"), intent.getStringExtra("videoPathH"),
				intent.getStringExtra("videoPathS"), url);
		// Read before the control bar is made: its creation resets the flag.
		boolean switched = getSharedPreferences("autoPlay", Activity.MODE_PRIVATE).getBoolean("auto", false);

		setContentView(R.layout.activity_mediaplayer);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setOnCompletionListener(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.controller_layout, new VideoControlFragment()).commit();
		}

		accessProgram = new AccessProgram(this);
		int start = switched ? 0 : accessProgram.find(record());
		videoView.setVideoURI(Uri.parse(playAddress()));
		if (start > 0) {
			videoView.seekTo(start);
		}
		videoView.start();
	}

	/**
	 * The address to open: an on-demand HLS playlist goes through the caching-while-playing server
	 * (a record is made for the episode the first time), a cached MP4/FLV copy through the local file
	 * server (started here), anything else is opened as it is.
	 */
	private String playAddress() {
		if (videoPath.startsWith("http://localhost:" + LocalServerService.SOCKET_PORT)) {
			Intent server = new Intent(this, LocalServerService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("command", LocalServerService.COMMAND_START);
			server.putExtra("bundle", bundle);
			startService(server);
		}
		if (playType != 2 || !videoPath.contains(".m3u8")) {
			return videoPath;
		}
		cachingHelper = new CachingWhilePlayingHelper(this);
		String pid = String.valueOf(programId);
		if (!cachingHelper.querryProgramExist(pid, subProgramId, videoPath)) {
			cachingHelper.createCachingWhilePlayingInfo(pid, subProgramId, videoPath);
		}
		return cachingHelper.getCachingWhilePlayingUrl(pid, subProgramId, videoPath);
	}

	private static String firstOf(String... addresses) {
		for (String a : addresses) {
			if (!TextUtils.isEmpty(a)) {
				return a;
			}
		}
		return "";
	}

	/** The play-history row of this video. */
	private NetPlayData record() {
		NetPlayData data = new NetPlayData();
		data.id = programId;
		data.subid = subProgramId;
		data.name = programName;
		data.intro = title;
		data.videoPath = videoPath;
		data.url = url;
		data.pic = pic;
		data.playType = playType;
		return data;
	}

	String getPlayTitle() {
		return TextUtils.isEmpty(programName) ? (title == null ? "" : title)
				: TextUtils.isEmpty(title) ? programName : programName + " " + title;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		keepPosition = false;
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Live programs have no position worth keeping.
		if (playType != 1) {
			NetPlayData data = record();
			data.dbposition = keepPosition ? videoView.getCurrentPosition() : 0;
			accessProgram.save(data);
		}
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		if (cachingHelper != null && !switching) {
			cachingHelper.stopCachingPools();
			cachingHelper.stopCachingLocalServerService();
		}
	}

	void togglePause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.start();
		}
	}

	void seekTo(int position) {
		videoView.seekTo(position);
		if (cachingHelper != null) {
			cachingHelper.seekService();
		}
	}

	int getDuration() {
		return videoView.getDuration();
	}

	int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	boolean isPlaying() {
		return videoView.isPlaying();
	}

	/** Switches to the episode before this one; false (with a hint) when there is none. */
	boolean playPrevious() {
		if (subList == null || mPosition <= 0) {
			Toast.makeText(this, R.string.try_live_first, Toast.LENGTH_SHORT).show();
			return false;
		}
		return playEpisode(mPosition - 1);
	}

	/** Switches to the episode after this one; false (with a hint) when there is none. */
	boolean playNext() {
		if (subList == null || mPosition >= subList.size() - 1) {
			Toast.makeText(this, R.string.try_live_last, Toast.LENGTH_SHORT).show();
			return false;
		}
		return playEpisode(mPosition + 1);
	}

	/**
	 * Opens the player again on episode i of the list, as the same program unless the episode names
	 * its own (a list of clips from several programs).
	 */
	private boolean playEpisode(int i) {
		JiShuData episode = subList.get(i);
		if (episode.netPlayDatas == null || episode.netPlayDatas.isEmpty()) {
			Toast.makeText(this, R.string.no_resource, Toast.LENGTH_SHORT).show();
			return false;
		}
		NetPlayData play = episode.netPlayDatas.get(0);
		Intent next = new Intent(getIntent());
		next.putExtra("url", play.url);
		next.putExtra("videoPathN", play.videoPath);
		next.putExtra("videoPathH", "");
		next.putExtra("videoPathS", "");
		next.putExtra("playType", 2);
		next.putExtra("programId", play.id != 0 ? play.id : programId);
		next.putExtra("programName", play.id != 0 && play.id != programId ? play.name : programName);
		next.putExtra("subProgramId", play.subid != 0 ? play.subid : episode.id);
		next.putExtra("title", TextUtils.isEmpty(play.title) ? episode.name : play.title);
		next.putExtra("pic", play.pic);
		next.putExtra("mPosition", i);
		// An HLS episode plays through the same server; its pools are stopped here, the rest in onDestroy.
		switching = firstOf(play.videoPath, play.url).contains(".m3u8");
		if (cachingHelper != null && switching) {
			cachingHelper.stopCachingPools();
		}
		startActivity(next);
		finish();
		return true;
	}
}
