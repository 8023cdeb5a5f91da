/*
 * Shows a program's episode list so the user can tick episodes to cache and choose the cache
 * quality. Once the activity exists, a delayed handler message starts a single GetVideoListTask
 * that works on programData. Its onNetBegin and onNetEnd callbacks switch between the loading,
 * error and list views, and a successful load builds an adapter over the first video entry's
 * episodes. Item clicks flip an episode's cacheInfo.state between 5 and 6, and the quality picked
 * in a dialog is stored in preferences, where makeTip reads it back.
 */
package com.torsazo.talktvgame.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.ProgramCacheActivity;
import com.torsazo.talktvgame.adapter.EpisodeCacheAdapter;
import com.torsazo.talktvgame.entity.CacheInfo;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ProgramEpisode;
import com.torsazo.talktvgame.entity.ProgramVideoData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.GetVideoListTask;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;
import com.torsazo.talktvgame.utils.PreferenceUtil;

import java.util.ArrayList;

/**
 * 剧集缓存Fragment
 *
 */
public class EpisodeCacheFragment extends BaseFragment implements NetConnectionListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	EpisodeCacheAdapter episodeAdapter;
	ListView episodeListView;
	private TextView errText;
	private ProgramData programData;
	private GetVideoListTask getVideoListTask;
	private LinearLayout progressLayout;
	private TextView qualityTextView;
	private String currentQuality;
	
	public static EpisodeCacheFragment newInstance(long programId) {
	    
	    EpisodeCacheFragment fragment = new EpisodeCacheFragment();

        Bundle bundle = new Bundle();
        // The layout id travels in the arguments next to the program id, which onCreate reads
        // back.
        bundle.putInt("resId", R.layout.cache_movie_fragment);
        bundle.putLong("programId", programId);
        fragment.setArguments(bundle);
        
        return fragment;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id = getArguments().getLong("programId");
        // Only a shell holding the id is built here; getVideoList hands this same object to the
        // task, and later code reads its videoData.
        if (programData == null) {
            programData = new ProgramData();
            programData.programId = id;
        }
    }
	
	@Override
	protected void initViews(View view) {

		episodeListView = (ListView) view.findViewById(R.id.list_episode);
		errText = (TextView)view.findViewById(R.id.err_text);
		episodeListView.setOnItemClickListener(this);
		
		errText = (TextView)view.findViewById(R.id.err_text);
		errText.setOnClickListener(this);
		progressLayout = (LinearLayout)view.findViewById(R.id.progressBarLayout);
		
		// 显示进度条提示
		ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper();
		ImageView loadingImg = (ImageView)view.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
		// The loading indicator is prepared here but stays hidden until onNetBegin shows it.
		progressLayout.setVisibility(View.GONE);
		
		qualityTextView = (TextView)view.findViewById(R.id.quality_txt);
		// The label shows the stored quality string; this local hides the currentQuality field,
		// which is only set once the dialog opens.
		String currentQuality = PreferenceUtil.getCacheQualityString(mActivity);
		qualityTextView.setText(currentQuality);
		qualityTextView.setOnClickListener(this);
	}
	
	/**
	 * 事件接口
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case 1:
        		getVideoList();
        		needLoadData = false;
        		break;
        	}
        }
	}; 
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (needLoadData) {
            // Loading is deferred 80 ms through the handler rather than started inline; the retry
            // click uses the same path.
            handler.sendEmptyMessageDelayed(1, 80);
        }
    }

    /**
     * 选择清晰度
     */
    private void showChoseQualityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String normalQuality = getString(R.string.normal_quality);
        String highQuality = getString(R.string.high_quality);
        String superQuality = getString(R.string.super_quality);
        int which;
        
        // Re-reading the preference makes the dialog preselect the stored choice; any value that
        // is neither normal nor high maps to index 2, super.
        currentQuality = PreferenceUtil.getCacheQualityString(mActivity);
        final String[] items = {normalQuality, highQuality, superQuality};
        if (currentQuality.equals(normalQuality)) {
            which = 0;
        } else if (currentQuality.equals(highQuality)) {
            which = 1;
        } else {
            which = 2;
        }
        
        // Tapping an item only updates the field; nothing is saved until OK. After Cancel the
        // field keeps the tentative choice, but the next opening re-reads it from preferences.
        builder.setSingleChoiceItems(items, which, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    currentQuality = getString(R.string.normal_quality);
                } else if (item == 1) {
                    currentQuality = getString(R.string.high_quality);
                } else {
                    currentQuality = getString(R.string.super_quality);
                }
            }
        });
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PreferenceUtil.saveCacheQualityString(mActivity, currentQuality);
                qualityTextView.setText(currentQuality);
                dialog.dismiss();
            }
        });
        
        builder.create().show();
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.err_text:
			// Retry goes through the same delayed message; getVideoList ignores it while a task is
			// still running.
			handler.sendEmptyMessageDelayed(1, 80);
			break;
		case R.id.quality_txt:
		    showChoseQualityDialog();
            break;
		}
	}
	/**
	 * 获取剧集数据
	 */
	private void getVideoList() {
		// At most one task is in flight; onNetEnd clears the reference so a later retry can start
		// a new one.
		if(null == getVideoListTask) {
			getVideoListTask = new GetVideoListTask(this, "programVideoList", false);
			getVideoListTask.executeParallel(mActivity, programData, programData.programId, 0L, 0, 0);
		}
	}
	
	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		if("programVideoList".equals(method)) {
			showLoadingLayout();
		}
	}
	
	@Override
	public void onNetEnd(int status, String errorMsg, String method, boolean isLoadMore) {
		if("programVideoList".equals(method)) {
			// Status 2 is success and shows the list; 3 adds a network toast before the retry
			// text; 0, 1 and 4 only show the retry text. Any other code changes no view but still
			// clears the task.
			switch(status) {
			case 0:
			case 1:
				showErrorLayout();
				break;
			case 2:
				hideErrorLayout();
				// 根据programData数据生成剧集表
				updateJiShuLayout();
				((ProgramCacheActivity)mActivity).requestValidMenu(true);
				break;
			case 3:
				DialogUtil.alertToast(mActivity, "亲,网络异常");
				showErrorLayout();
				break;
			case 4:
				showErrorLayout();
				break;
			}
			getVideoListTask = null;
		}
	}
	
	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}
	
	/**
	 * 隐藏错误布局
	 */
	private void hideErrorLayout() {
		progressLayout.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
	}
	
	/**
	 * 显示错误布局
	 */
	private void showErrorLayout() {
		progressLayout.setVisibility(View.GONE);
		errText.setVisibility(View.VISIBLE);
		errText.setText("加载失败，点此重试");
	}
	
	/**
	 * 显示加载进度条
	 */
	private void showLoadingLayout() {
		progressLayout.setVisibility(View.VISIBLE);
		errText.setVisibility(View.GONE);
	}
	
	/**
	 * 显示剧集
	 */
	private void updateJiShuLayout() {

		ArrayList<ProgramEpisode> jiShuDatas = new ArrayList<ProgramEpisode>();
		
		// Requires videoData to hold at least one entry after a successful load; only the first
		// entry's episodes are listed.
		ProgramVideoData data = programData.videoData.get(0);
		// A null or empty episode list leaves the list view with whatever adapter it had before.
		if(null != data.jishus && data.jishus.size() > 0) {
			jiShuDatas = data.jishus;
			episodeAdapter = new EpisodeCacheAdapter(mActivity, jiShuDatas);
			episodeListView.setAdapter(episodeAdapter);
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    
        ArrayList<ProgramEpisode> jiShuDatas = new ArrayList<ProgramEpisode>();
        
        // position indexes the first entry's jishus, the same list the adapter was built from, so
        // row and episode stay aligned.
        ProgramVideoData data = programData.videoData.get(0);
        if (null != data.jishus) {
            jiShuDatas = data.jishus;
            episodeAdapter.notifyDataSetChanged();
            ProgramEpisode jiShuData = jiShuDatas.get(position);
            CacheInfo cacheInfo = jiShuData.cacheInfo;
            
            // 选中状态取消选中，未选中状态选中
            if (cacheInfo.state == 5) {
                cacheInfo.state = 6;
                episodeAdapter.notifyDataSetChanged();
                makeTip(jiShuData);
            } else if (cacheInfo.state == 6) {
                cacheInfo.state = 5;
                episodeAdapter.notifyDataSetChanged();
            }
        }
    }
	
	/*
     * 判断是否切换到当前选择的画质
     */
    private void makeTip(ProgramEpisode data) {
        
        ArrayList<NetPlayData> netPlayDatas = data.netPlayDatas;

        if (netPlayDatas != null) {
            // Only the first NetPlayData is checked. Normal quality never shows a tip, and high
            // quality shows one when videoPathH is empty. Super quality with no videoPathS shows
            // no_super_source if videoPathH exists, otherwise no_super_source1 if videoPathN
            // exists, and no tip if neither exists.
            String currentQuality = PreferenceUtil.getCacheQualityString(getActivity());
            NetPlayData netPlayData = netPlayDatas.get(0);
            String videoPathN = netPlayData.videoPathN;
            String videoPathH = netPlayData.videoPathH;
            String videoPathS = netPlayData.videoPathS;
            
            if (currentQuality.equals(getString(R.string.high_quality))) {
                if (TextUtils.isEmpty(videoPathH)) {
                    autoChoiceTip(getString(R.string.no_hight_source));
                }
            } else if (currentQuality.equals(getString(R.string.super_quality))) {
                
                if (TextUtils.isEmpty(videoPathS)) {
                    if (!TextUtils.isEmpty(videoPathH)) {
                        autoChoiceTip(getString(R.string.no_super_source));
                    } else if (!TextUtils.isEmpty(videoPathN)) {
                        autoChoiceTip(getString(R.string.no_super_source1));
                    } 
                }
            }
        }
    }

    private void autoChoiceTip(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
    
	/**
     * 取得剧集选集数据
     */
    public ArrayList<ProgramEpisode> getJiShuDatas() {
        
        // Returns the first entry's list object itself, so states changed by item clicks are
        // visible to the caller; it is still null if jishus was never filled. Only a missing
        // programData or videoData yields a fresh empty list.
        if (programData != null && programData.videoData != null 
                && programData.videoData.get(0) != null) {
            return programData.videoData.get(0).jishus;
        }
        
        return new ArrayList<ProgramEpisode>();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Cancels a load still in flight so its callbacks do not touch the views of a destroyed
    	// fragment.
    	if (getVideoListTask != null) {
    		getVideoListTask.cancel(true);
    	}
    }

}
