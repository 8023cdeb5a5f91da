/*
 * Shows one program's header and episode list, loads them once through a GetVideoListTask, and
 * passes a tapped episode to a ProgramActivity host for playback. newInstance stores programId,
 * first and count as arguments, and onCreate copies programId into a ProgramData that the task is
 * given and onNetEnd later reads. The view is inflated once and reused. onActivityCreated posts a
 * delayed message, and its handler starts the load. On success onNetEnd fills the header and list,
 * refreshes the host's menu and builds the JiShuData play list. Tapping the error text retries the
 * load.
 */
package com.torsazo.talktvgame.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.talktv2.bean.JiShuData;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.ProgramActivity;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ProgramEpisode;
import com.torsazo.talktvgame.entity.ProgramVideoData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.GetVideoListTask;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class JuJiListFragment extends Fragment implements
NetConnectionListener,AdapterView.OnItemClickListener,View.OnClickListener {

	 private final String TAG = "jujifragment";
	 /**
	  * Non-null while a load runs. getVideoList starts a task only when this is null, and onNetEnd
	  * clears it, so a second request during a load is dropped.
	  */
	 private GetVideoListTask getVideoListTask;// 获取节目详情
	 private ProgramData programData;
	 /**
	  * Set true on the first inflation, and again by onDestroy when it cancels a running task.
	  * onActivityCreated posts a load only while it is true, and the handler clears it.
	  */
	 boolean needLoadData;
	 private View rootView;
	 private TextView jishuErrText;
	 private RelativeLayout jiShuLayout;
	 private ListView jishuListView;
	 private LinearLayout jishuProgressBar;
	 
	 private TextView nameView;
	 private TextView directorView;
	 private ImageView programImageView;// 节目图片
	 private ImageLoaderHelper imageLoaderHelper;
	 private Activity mActivity;
	 
	 
	 private LinearLayout baseLayout;
	 private int pdVideoDefaultColor;
	 private int selectedColor;
	 /**
	  * Index of the last tapped row, drawn in selectedColor by the adapter; it starts at 0, so the
	  * first row is highlighted before any tap.
	  */
	 int currentEpisodePosition;
	 private int padding;
	 JishuGridViewAdapter jishuAdapter;
	 
	 /**
	  * Start offset and episode count passed to the task; both are 0 when the one-argument
	  * newInstance is used or arguments are missing.
	  */
	 private int  first;
	 private int  count;
	 /**
	  * Delegates with first and count of 0.
	  */
	 public static JuJiListFragment newInstance(long programId) {
			return newInstance(programId, 0, 0);
		}
	 
	 public static JuJiListFragment newInstance(long programId,
				int first, int count) {
			JuJiListFragment f = new JuJiListFragment();
			Bundle args = new Bundle();
			args.putLong("programId", programId);
			args.putInt("first", first);
			args.putInt("count", count);
			f.setArguments(args);
			return f;
		}
	 
	 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Held from attach to detach and null afterwards; the adapter, the task call and the
		// host-activity calls all go through it.
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	/**
	 * Needs mActivity for the dip conversion, so it must run after onAttach, which onCreate does.
	 */
	private void initUtils() {
		Resources res = getResources();
		selectedColor = res.getColor(R.color.c_common_text);
		pdVideoDefaultColor = res.getColor(R.color.black);
		padding = CommonUtils.dip2px(mActivity, 10.0F);
	}

	private void initOthers() {
		imageLoaderHelper = new ImageLoaderHelper();
	}
	
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments, programId, first and count all fall back to 0.
			long programId=  getArguments() != null ? getArguments().getLong("programId") : 0;
			 first = getArguments() != null ? getArguments().getInt("first") : 0;
			 count = getArguments() != null ? getArguments().getInt("count") : 0;
			// A ProgramData that already exists is kept, so a reused instance does not lose loaded
			// data.
			if (programData == null) {
				programData = new ProgramData();
				programData.programId = programId;
			}
			initUtils();
			initOthers();
		}
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.movie_fragment, null);
				initViews(rootView);
				needLoadData = true;
			} else {
				// On later calls the view kept from the first inflation is reused. It is detached
				// from its old parent first, if it still has one, because a view can have only one
				// parent. needLoadData is set only on the first inflation.
				ViewGroup p = (ViewGroup) rootView.getParent();
				if (p != null) {
					p.removeView(rootView);
				}
			}
			return rootView;
		}
	 
	 private void initViews(View view) {
			jiShuLayout = (RelativeLayout) view.findViewById(R.id.jishu_layout);
			jishuListView = (ListView) view.findViewById(R.id.jishu);
			jishuProgressBar = (LinearLayout) view.findViewById(R.id.progressBarLayout);
			ImageView loadingImg = (ImageView) view.findViewById(R.id.loading_img);
			imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance()
					.getResourceId(getActivity(),"progress_loading",2));
			jishuErrText = (TextView) view.findViewById(R.id.err_text);
			jishuErrText.setOnClickListener(this);
			jishuListView.setOnItemClickListener(this);
			initBaseViews(view);
		}
	 
	 private void initBaseViews(View view) {
			baseLayout = (LinearLayout) view.findViewById(R.id.base_layout);
			nameView = (TextView) view.findViewById(R.id.programName);
			directorView = (TextView) view.findViewById(R.id.director);
			programImageView = (ImageView) view.findViewById(R.id.pic);
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (needLoadData) {
			// The load is deferred 80 ms through a Handler on the calling thread's looper instead
			// of starting here; needLoadData stays true until the handler runs.
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}
	
	// 获取集数信息
			private void getVideoList(ProgramData programData) {
				if (getVideoListTask == null) {
					getVideoListTask = new GetVideoListTask(this, "programVideoList", false);
					// programData is passed in and onNetEnd reads the result back from it.
					// Progress is reported through onNetBegin and onNetEnd under the method name
					// programVideoList.
					getVideoListTask.executeParallel(mActivity, programData, programData.programId, 0l, first, count);
				}
			}
	 
	 @Override
		public void onNetBegin(String method, boolean isLoadMore) {
			if ("programVideoList".equals(method)) {
				jiShuLayout.setVisibility(View.VISIBLE);
				showJiShuLoadingLayout();
			}
		}

		@Override
		public void onNetEnd(int code, String msg, String method,
				boolean isLoadMore) {
			if ("programVideoList".equals(method)) {
				// Code 3 shows a toast and then falls through to the same error layout as 0, 1 and
				// 4; code 2 is success; any other code only resets the task.
				switch (code) {
				case 3:// 网络异常
					DialogUtil.alertToast(mActivity, "亲,网络异常");
				case 0:
				case 1:
				case 4:
					showJiShuErrorLayout();
					break;
				case 2:// 获取成功
					hideJiShuErrorLayout();
					updateProgramHeader();
					updateJiShuLayout();
					requestValidMenu();
					 // Built after the adapter is set; onItemClick passes this list to the player.
					 // It is null when videoData is null.
					 jishuListDatas = prepareJishu();
					break;
				}
				// Cleared for every code, so a tap on the error text can start a new task.
				getVideoListTask = null;
			}
		}
		
  private void hideJiShuErrorLayout() {
		    jishuProgressBar.setVisibility(View.GONE);
			jishuErrText.setVisibility(View.GONE);
		}
  private void showJiShuErrorLayout() {
        jishuProgressBar.setVisibility(View.GONE);
		jishuErrText.setVisibility(View.VISIBLE);
		jishuErrText.setText("加载失败，点此重试");
	}

	// 显示nav loading layout
		private void showJiShuLoadingLayout() {
			jishuProgressBar.setVisibility(View.VISIBLE);
			jishuErrText.setVisibility(View.GONE);
		}
		
		/**
		 * Each header field is overwritten only when the loaded value is present, so otherwise the
		 * layout's existing text or image stays.
		 */
		private void updateProgramHeader() {
			baseLayout.setVisibility(View.VISIBLE);
			String name = programData.name;
			if (null != name) {
				nameView.setText(name);
			}
			String intro = programData.shortIntro;
			if (!TextUtils.isEmpty(intro)) {
				directorView.setText(intro);
			}
			if (programData.pic != null) {
				imageLoaderHelper
						.loadImage(programImageView, programData.pic, ResData.getInstance()
										.getResourceId(getActivity(),"default_pd",2));
			}
		}
		
		
		public String getProgramName() {
			return programData.name;
		}
		
		private void updateJiShuLayout() {
			ArrayList<ProgramEpisode>  jiShuDatas = null;
			ProgramVideoData tempVideoData;
			// Expects videoData, when non-null, to hold at least one entry; only the first entry's
			// episodes are listed. With no episodes no adapter is set.
			if (null != programData.videoData) {
				tempVideoData = programData.videoData.get(0);
				if (null != tempVideoData.jishus
						&& tempVideoData.jishus.size() > 0) {
					jiShuLayout.setVisibility(View.VISIBLE);
					jiShuDatas = tempVideoData.jishus;
					 jishuAdapter = new JishuGridViewAdapter(jiShuDatas);
					jishuListView.setAdapter(jishuAdapter);
				}
			}
		}
		
		/**
		 * Each row shows the episode name, a cache flag and a highlight colour for
		 * currentEpisodePosition.
		 */
		private class JishuGridViewAdapter extends BaseAdapter {
			private ArrayList<ProgramEpisode> list;

			public JishuGridViewAdapter(ArrayList<ProgramEpisode> list) {
				this.list = list;
			}

			@Override
			public int getCount() {
				return null != list ? list.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			private class ViewHolder {
				public TextView textView;
				public ImageView cacheFlag;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (null == convertView) {
					LayoutInflater inflater = (LayoutInflater) mActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.pd_movie_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
					viewHolder.cacheFlag = (ImageView) convertView
							.findViewById(R.id.tv_cache_flag);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				String temp = list.get(position).name;
				if (temp != null) {
					viewHolder.textView.setText(temp);
				} else {
					viewHolder.textView.setText("");
				}

				// The flag shows only when cacheInfo.state equals 2. Both branches set visibility
				// because rows are recycled; the same applies to the text colour below.
				if (list.get(position).cacheInfo.state == 2) {
					viewHolder.cacheFlag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.cacheFlag.setVisibility(View.GONE);
				}

				if (position ==currentEpisodePosition) {
					viewHolder.textView.setTextColor(selectedColor);
				} else {
					viewHolder.textView.setTextColor(pdVideoDefaultColor);
				}
				viewHolder.textView.setPadding(padding, 0, 0, 0);
				return convertView;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(mActivity, "xqdianjibofang");
			ArrayList<ProgramEpisode>  jiShuDatas = null;
			ProgramVideoData tempVideoData;
			// Requires a successful load first, since videoData and jishuAdapter are set only
			// then. The position indexes jishus directly: tapping row 2 sets
			// currentEpisodePosition to 2, redraws that row highlighted, and plays episode 2 with
			// the full play list.
			tempVideoData = programData.videoData.get(0);
			if (null != tempVideoData.jishus) {
				jiShuLayout.setVisibility(View.VISIBLE);
				jiShuDatas = tempVideoData.jishus;
				ProgramEpisode jiShuData;
				currentEpisodePosition=position;
				jishuAdapter.notifyDataSetChanged();
				jiShuData = jiShuDatas.get(position);
				// Playback is requested only when the host is a ProgramActivity; any other host
				// just gets the highlight change.
				if (mActivity != null && mActivity instanceof ProgramActivity) {
					((ProgramActivity)mActivity).play(jiShuData,jishuListDatas,position,programData.pic, programData.name);
				}
			}
		}
		
		private ArrayList<JiShuData> jishuListDatas;
		// 准备要播放的剧集列表
		public ArrayList<JiShuData> prepareJishu() {
			if (null == programData.videoData) {
				return null;
			}
			ArrayList<JiShuData> list = null;
			ProgramVideoData tempVideoData;
			tempVideoData = programData.videoData.get(0);
			ArrayList<ProgramEpisode> jiShuDatas = new ArrayList<ProgramEpisode>();
			list = new ArrayList<JiShuData>();
			if (null != tempVideoData.jishus) {
				jiShuDatas = tempVideoData.jishus;

				int count = jiShuDatas.size();
				for (int i = 0; i < count; i++) {
					JiShuData temp = new JiShuData();
					ProgramEpisode pe = jiShuDatas.get(i);
					temp.id = pe.id;
					temp.name = pe.name;
					temp.netPlayDatas = exchangeEntity(pe.netPlayDatas);
					list.add(temp);
				}
			}

			return list;
		}
		
		// 将数据类型转换为talktv2的NetPlayData
				public ArrayList<com.torsazo.talktv2.bean.NetPlayData> exchangeEntity(
						ArrayList<NetPlayData> source) {
					ArrayList<com.torsazo.talktv2.bean.NetPlayData> result = new ArrayList<com.torsazo.talktv2.bean.NetPlayData>();
					NetPlayData temp;
					int count = null == source ? 0 : source.size();
					for (int i = 0; i < count; i++) {
						temp = source.get(i);
						com.torsazo.talktv2.bean.NetPlayData npd = new com.torsazo.talktv2.bean.NetPlayData();
						npd.channelName = temp.channelName;
						npd.name = temp.name;
						npd.id = (int) temp.programId;
						npd.subid = (int) temp.subProgramId;
						npd.url = temp.url;
						npd.videoPath = temp.videoPathN;
						npd.title = temp.title;
						npd.pic = temp.pic;
						npd.playType = temp.playType;
						result.add(npd);
					}
					return result;
				}
		
		@Override
		public void onCancel(String method, boolean isLoadMore) {
			
		}
		
		@Override
		public void onClick(View v) {
			// The error text doubles as a retry button; getVideoList ignores the tap if a task is
			// still running.
			switch (v.getId()) {
			case R.id.err_text:
				getVideoList(programData);
				break;
			}
		}
		
		
		/**
		 * Passes the loaded isChased flag and true to a ProgramActivity host; any other host is
		 * skipped.
		 */
		private void requestValidMenu() {
			if (null != mActivity && mActivity instanceof ProgramActivity) {
				((ProgramActivity) mActivity).requestValidMenu(programData.isChased, true);
			}
		}
		
		public long getTopicId() {
			return programData.topicId;
		}
		
		public String getProgramPic() {
			return programData.pic;
		}
  
		
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// A task still running is cancelled, and needLoadData is set so that a reused
			// instance, whose kept view will not reset the flag, loads again.
			if (getVideoListTask != null) {
				needLoadData = true;
				getVideoListTask.cancel(true);
				Log.e(TAG, "onDestroy cancel task");
			}
			Log.e(TAG, "onDestroy");
		}

		
		
		@Override
		public void onResume() {
			super.onResume();
			
		}

	
		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
		
		
		
		@Override
		public void onStop() {
			super.onStop();
			
		}

		/**
		 * Static handler holding a strong reference to the fragment. Its single message starts the
		 * load and clears needLoadData, even when getVideoList finds a task already running.
		 */
		private static final class LoadDataHandler extends Handler {
			JuJiListFragment fragment;

			public LoadDataHandler(JuJiListFragment fragment) {
				this.fragment = fragment;
			}

			@Override
			public void handleMessage(Message msg) {
				fragment.getVideoList(fragment.programData);
				fragment.needLoadData = false;
			}
		}
		
}
