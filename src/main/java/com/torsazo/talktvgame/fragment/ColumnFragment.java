/*
 * Shows the programs of one column, chosen by the columnId argument, in a pull-to-refresh list
 * loaded in pages of 20. ColumnTask fills the shared columnData and then reports through onNetEnd,
 * which hands the batch to updateProgramList to replace or append rows in columnList. Only one
 * request runs at a time, because getData starts a task only while columnTask is null, and results
 * for that task clear it again. Tapping a row opens ProgramActivity, and tapping the error text
 * reloads the first page.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.ProgramActivity;
import com.torsazo.talktvgame.entity.ColumnData;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.task.ColumnTask;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 分类栏目Fragment,
 * 分类中的Fragment呈现的是栏目(推荐分类)或者类型.
 */
public class ColumnFragment extends BaseNetConnectionFragment 
				implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AdapterView.OnItemClickListener
{

	private final String TAG = "columnFragment";//日志标签

//View
	private TextView errTextView;//列表为空时，提示用户点击重新刷新的文字按钮
	private PullToRefreshListView ptrListView;//栏目详情列表控件
	
	VodProgramListViewAdapter adapter;
	
	private LinearLayout progressBar;
	private ImageView loadingImg;
	
//Model
	private ColumnData columnData = new ColumnData();//栏目数据源
	/**
	 * These are the rows the adapter shows; the adapter holds this same list.
	 */
	private ArrayList<ProgramData> columnList = new ArrayList<ProgramData>();
	
//Task
	private ColumnTask columnTask;//栏目请求的异步线程

//Utils
	private ImageLoaderHelper imageLoaderHelper;//图片加载工具

//Vars
	private int columnId;//栏目Id
	

	public static ColumnFragment newInstance(int columnId)
	{
		ColumnFragment columnFragment = new ColumnFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.column_fragment);
		bundle.putInt("columnId", columnId);
		columnFragment.setArguments(bundle);
		return columnFragment;
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// Without arguments, the id falls back to 0.
		columnId = getArguments()!=null?getArguments().getInt("columnId"):0;
		
		initUtils();
	}
	
	private void initUtils()
	{
		imageLoaderHelper = new ImageLoaderHelper();//图片加载工具
	}
	



	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// onNetEnd (when the fragment is detached) and onDestroy (when a task is cancelled) set
		// needLoadData back to true, so a later onActivityCreated posts the load again.
		if(needLoadData)
		{
			needLoadData = false;
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}

	@Override
	public void onNetBegin(final String method, final boolean isLoadMore)
	{
		// Only the empty view's widgets are switched, and they are visible only while the list has
		// no rows.
		if("columnVideoList".equals(method))
		{
			errTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String method, final boolean isLoadMore)
	{
		
	}

	@Override
	public void onNetEnd(final int code, String msg, String method, final boolean isLoadMore)
	{
		// If the fragment has left its activity, the result is dropped, the task is cleared, and
		// needLoadData is set so the next onActivityCreated reloads.
		if(isDetached())
		{
			Log.e(TAG, "detached");
			needLoadData = true;
			columnTask = null;
			return;
		}
		if("columnVideoList".equals(method))
		{
			ptrListView.onRefreshComplete();
			// Code 2 is the only case that reads the fetched rows; codes 0, 1, 3 and 4 show a load
			// error, and any other code only clears the task.
			switch (code)
			{
				case 0:
				case 1:
				case 3:
				case 4:
					errTextView.setText(R.string.loading_err_text);
					errTextView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					break;
				case 2:
					// The no-data text is set first, but it is visible only if columnList stays
					// empty, because errTextView lives in the list's empty view.
					errTextView.setText(R.string.no_data);
					errTextView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					updateProgramList(isLoadMore);
					break;
				default:
					break;
			}
			columnTask = null;
		}
	}

	@Override
	protected void initViews(View root)
	{
		ptrListView = (PullToRefreshListView) root.findViewById(R.id.ptrListView);
		
		// The loading and error widgets come from a separate layout used as the list's empty view,
		// so the list hides them once it has rows.
		View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.loading_layout,null);
		errTextView = (TextView)emptyView.findViewById(R.id.err_text);
		errTextView.setOnClickListener(this);
		progressBar = (LinearLayout)emptyView.findViewById(R.id.progressBarLayout);
		loadingImg = (ImageView)emptyView.findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
		ptrListView.setEmptyView(emptyView);
		
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnItemClickListener(this);
	}

	
	private void getDefaultData()
	{
		getData(columnId,0,20,false);
	}
	
	private void getData(int id,int first,int count,final boolean isLoadMore)
	{
		if (columnTask == null)
		{
			columnTask = new ColumnTask(this,"columnVideoList",isLoadMore);
			// columnData is where updateProgramList later reads columnData.program once the task
			// ends.
			columnTask.executeParallel(mActivity, columnData,id,first,count);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		getDefaultData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The next page starts after the loaded rows; for example, 40 rows request first 40 and
		// count 20.
		int first = columnList.size();
		getData(columnId,first,20,true);
	}
	
	private void updateProgramList(final boolean isLoadMore)
	{
		ArrayList<ProgramData> temp = columnData.program;
		// A later call without a new batch then sees null and takes the empty branch.
		columnData.program = null;
		if(temp!=null&&temp.size()>0)
		{
			ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
			// Load-more appends through the adapter that an earlier first-page load built.
			if(isLoadMore)
			{
				columnList.addAll(temp);
				adapter.notifyDataSetChanged();
			}
			else
			{
				columnList.clear();
				columnList.addAll(temp);
				// A first-page or refresh load replaces the rows and builds a new adapter.
				adapter = new VodProgramListViewAdapter(columnList);
				ptrListView.setAdapter(adapter);
				// A first page shorter than the 20 requested means there is nothing more, so
				// pull-up is turned off; for example, 15 rows leave only pull-down.
				if(columnList.size()<20)
				{
					ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			// The rows were already copied into columnList, so clearing the batch does not affect
			// the list.
			temp.clear();
		}
		else
		{
			// An empty batch ends paging; the toast appears only if rows are already shown.
			ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(columnList.size()>0)
			{
				DialogUtil.alertToast(getActivity(), getString(R.string.data_load_over));
			}
		}
		
	}
	
	/**点击列表为空时重新加载数据**/
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.err_text: 
			getDefaultData();
			break;
		default:
			break;
		}
	}

	public static class ViewHolder
	{
		public ImageView programPic;
		public TextView nameTxt;
		public TextView introTxt;
		public TextView viewerCount;
		public TextView updateTxt;
		public TextView scoreView;
		
	}
	
	/**
	 * Binds only the name, update text and picture; the ViewHolder's other fields stay unset here.
	 */
	private class VodProgramListViewAdapter extends BaseAdapter
	{
		private ArrayList<ProgramData> list;

		public VodProgramListViewAdapter(ArrayList<ProgramData> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.rcmd_list_item, null);
				viewHolder.nameTxt = (TextView)convertView.findViewById(R.id.name);
				viewHolder.updateTxt = (TextView)convertView.findViewById(R.id.update);
				viewHolder.programPic = (ImageView)convertView.findViewById(R.id.pic);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ProgramData temp = list.get(position);

			String name = temp.name;
			if (name != null)
			{
				viewHolder.nameTxt.setText(name);
			}
			
			String updateText = temp.updateName;
			if (!TextUtils.isEmpty(updateText))
			{
				viewHolder.updateTxt.setText(updateText);
			}

			String url = temp.pic;
			viewHolder.programPic.setTag(url);
			imageLoaderHelper.loadImage(viewHolder.programPic, url, 
							ResData.getInstance().getResourceId(getActivity(), "list_item_default", 2));
			return convertView;
		}
	}
	
	/**点击列表项**/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// The position is shifted by one for the pull-to-refresh header at position 0.
		long programId = columnList.get(position - 1).programId;
		String programName = columnList.get(position - 1).name;
		Bundle bundle = new Bundle();
		bundle.putLong("programId", programId);
		bundle.putString("programName", programName);
		openProgramActivitiy(bundle);
	}
	/**打开节目详情页**/
	private void openProgramActivitiy(Bundle bundle)
	{
		Intent intent = new Intent(mActivity, ProgramActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A task still running at destroy is cancelled and needLoadData is set, so this instance
		// loads again the next time its activity is created.
		if (columnTask != null)
		{
			needLoadData = true;
			columnTask.cancel(true);
			Log.e(TAG, "onDestroy cancel task");
		}
		
		Log.e(TAG, "onDestroy");
	}
	
	
	private static final class LoadDataHandler extends Handler
	{
		ColumnFragment fragment;
		public LoadDataHandler(ColumnFragment fragment) 
		{
			this.fragment = fragment;
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			fragment.getDefaultData();
		}
	};

	
	
}
