package com.torsazo.talktvgame.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinelibrary.core.DownloadService;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.ProgramEpisode;
import com.torsazo.talktvgame.fragment.EpisodeCacheFragment;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.PreferenceUtil;

import java.util.ArrayList;

/**
 * Chooses episodes of a program to cache (EpisodeCacheFragment). The action bar's cache item saves
 * the chosen ones (cacheInfo.state 6) as download rows in the quality the user picked and starts
 * DownloadService with action 3. The intent's "bundle" carries programId (long) and programName.
 */
public class ProgramCacheActivity extends BaseActivity {

	private long programId;
	private String programName;
	/** the cache item acts once the episodes have loaded */
	private boolean menuValid;
	private EpisodeCacheFragment episodeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			programId = bundle.getLong("programId");
			programName = bundle.getString("programName");
		}
		setTitle(TextUtils.isEmpty(programName) ? getString(R.string.action_cache) : programName);
		if (savedInstanceState == null) {
			episodeFragment = EpisodeCacheFragment.newInstance(programId);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, episodeFragment).commit();
		} else {
			episodeFragment = (EpisodeCacheFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.program_cache, menu);
		menu.findItem(R.id.action_cache).setEnabled(menuValid);
		return super.onCreateOptionsMenu(menu);
	}

	/** Called by the episode list once it has loaded. */
	public void requestValidMenu(boolean valid) {
		this.menuValid = valid;
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cache) {
			cacheSelected();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves every chosen episode as a waiting row (an episode that has a row already keeps it); when
	 * nothing is downloading the first new row is the one to download. Then tells the download
	 * service to start.
	 */
	private void cacheSelected() {
		AccessDownload accessDownload = new AccessDownload(this);
		boolean downloading = !accessDownload.queryDownloadInfo(1).isEmpty();
		int count = 0;
		ArrayList<ProgramEpisode> episodes = episodeFragment.getJiShuDatas();
		for (int i = 0; episodes != null && i < episodes.size(); i++) {
			ProgramEpisode episode = episodes.get(i);
			if (episode.cacheInfo.state != 6 || episode.netPlayDatas == null || episode.netPlayDatas.isEmpty()) {
				continue;
			}
			NetPlayData play = episode.netPlayDatas.get(0);
			DownloadInfo info = new DownloadInfo();
			info.programId = (int) programId;
			info.subProgramId = episode.id;
			info.programName = TextUtils.isEmpty(programName) ? episode.name : programName + " " + episode.name;
			info.programPic = play.pic;
			info.initUrl = getCacheUrl(play);
			info.state = downloading || count > 0 ? 0 : 1;
			if (accessDownload.save(info)) {
				count++;
			}
			episode.cacheInfo.state = 0;
		}
		if (count == 0) {
			DialogUtil.alertToast(this, getString(R.string.cache_episode_tips));
			return;
		}
		Intent intent = new Intent(this, DownloadService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("action", 3);
		try {
			ActivityInfo actInfo = getPackageManager().getActivityInfo(
					new ComponentName(this, "com.torsazo.talktvgame.activity.CacheActivity"), PackageManager.GET_META_DATA);
			bundle.putString("client", actInfo.metaData.getString("client"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		intent.putExtra("bundle", bundle);
		startService(intent);
		DialogUtil.alertToast(this, getString(R.string.cache_tips));
	}

	/**
	 * The address in the quality chosen for caching (PreferenceUtil): super, else high, else normal;
	 * high, else normal; normal. With no video address the page is handed to the service to parse.
	 */
	private String getCacheUrl(NetPlayData play) {
		String quality = PreferenceUtil.getCacheQualityString(this);
		if (quality.equals(getString(R.string.super_quality)) && !TextUtils.isEmpty(play.videoPathS)) {
			return play.videoPathS;
		}
		if (!quality.equals(getString(R.string.normal_quality)) && !TextUtils.isEmpty(play.videoPathH)) {
			return play.videoPathH;
		}
		if (TextUtils.isEmpty(play.videoPathN) && !TextUtils.isEmpty(play.url)) {
			return play.url + "-webparse";
		}
		return play.videoPathN;
	}
}
