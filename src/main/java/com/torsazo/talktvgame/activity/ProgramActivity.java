package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.talktv2.bean.JiShuData;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.ProgramEpisode;
import com.torsazo.talktvgame.fragment.JuJiListFragment;
import com.torsazo.talktvgame.temp.ChaseAddRequest;
import com.torsazo.talktvgame.temp.ChaseProgramTask;
import com.torsazo.talktvgame.temp.NetConnectionListenerNew;
import com.torsazo.talktvgame.temp.ResultParser;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DialogUtil;

import java.util.ArrayList;

/**
 * A program: its episode list (JuJiListFragment), which plays a tapped episode through play(), and in
 * the action bar the favourite ("chaseAdd") and the entry to caching its episodes. The intent's
 * "bundle" carries programId (long) and programName.
 */
public class ProgramActivity extends BaseActivity implements NetConnectionListenerNew {

	private long programId;
	private String programName;
	/** the menu items act once the program has loaded */
	private boolean menuValid;
	private boolean isChased;
	private ChaseProgramTask chaseTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			programId = bundle.getLong("programId");
			programName = bundle.getString("programName");
		}
		setTitle(TextUtils.isEmpty(programName) ? getString(R.string.program_detail) : programName);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, JuJiListFragment.newInstance(programId)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.program_detail, menu);
		menu.findItem(R.id.action_favourate).setEnabled(menuValid && !isChased);
		menu.findItem(R.id.action_cache).setEnabled(menuValid);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called by the episode list once the program has loaded: whether the user follows it already,
	 * and whether the menu may act.
	 */
	public void requestValidMenu(boolean isChased, boolean valid) {
		this.isChased = isChased;
		this.menuValid = valid;
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_favourate:
			if (chaseTask == null) {
				chaseTask = new ChaseProgramTask(this);
				chaseTask.execute(this, new ChaseAddRequest(programId), new ResultParser());
			}
			return true;
		case R.id.action_cache:
			Intent intent = new Intent(this, ProgramCacheActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("programId", programId);
			bundle.putString("programName", programName);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Plays a tapped episode: its first address, the cached copy when the episode is cached, with the
	 * program's episode list so that the player can step to the previous and next one.
	 */
	public void play(ProgramEpisode episode, ArrayList<JiShuData> list, int position, String pic, String name) {
		if (episode.netPlayDatas == null || episode.netPlayDatas.isEmpty()) {
			DialogUtil.alertToast(this, getString(R.string.video_play_err));
			return;
		}
		NetPlayData play = episode.netPlayDatas.get(0);
		String path = play.videoPathN;
		int playType = 2;
		if (episode.cacheInfo.state == 2) {
			DownloadInfo cached = new DownloadInfo();
			cached.programId = (int) programId;
			cached.subProgramId = episode.id;
			cached = new AccessDownload(this).queryCacheProgram(cached);
			if (cached != null && !TextUtils.isEmpty(cached.fileLocation)) {
				path = cached.fileLocation;
				playType = 3;
			}
		}
		Intent intent = CommonUtils.getPlayerIntent(this, play.url, path, play.videoPathH, play.videoPathS, playType,
				(int) programId, episode.id, name, episode.name, pic);
		if (list != null && list.size() > 1) {
			intent.putExtra("subList", list);
			intent.putExtra("mPosition", position);
		}
		startActivity(intent);
	}

	@Override
	public void onNetBegin(String method, boolean ishasLoading) {
	}

	@Override
	public void onNetEnd(String result, String method) {
		if ("chaseAdd".equals(method)) {
			chaseTask = null;
			if ("".equals(result)) {
				DialogUtil.alertToast(this, getString(R.string.opt_success));
				requestValidMenu(true, menuValid);
			} else {
				DialogUtil.alertToast(this, TextUtils.isEmpty(result) ? getString(R.string.net_err_tip1) : result);
			}
		}
	}

	@Override
	public void onNetEnd(int position, String result, String method, boolean ishasLoading) {
	}

	@Override
	public void onNetEnd(String result, String method, int select) {
	}

	@Override
	public void onCancel(String method) {
		chaseTask = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (chaseTask != null) {
			chaseTask.cancel(true);
		}
	}
}
