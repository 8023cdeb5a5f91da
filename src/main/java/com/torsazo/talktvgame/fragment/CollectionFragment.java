/*
 * Shows the user's followed programs in a pull-to-refresh list, loads them page by page, and lets
 * the user check entries and delete them in an edit mode. Loads run through GetMyChaseProgramTask,
 * whose paging is set in the static TempData.offset and TempData.pageCount before each run.
 * Results come back through onNetEnd and are read from UserInfo.getCurretnUser().chases in
 * updateUI. A delete collects the checked ids into progremIds and their positions into indexes,
 * sends them with ChaseDeleteTask, and on success removes those positions from list. The first
 * load is posted by LoadDataHandler once the activity is created, and changeEditState switches
 * edit mode from outside.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.ProgramActivity;
import com.torsazo.talktvgame.entity.ChaseData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.temp.ChaseDeleteRequest;
import com.torsazo.talktvgame.temp.ChaseDeleteTask;
import com.torsazo.talktvgame.temp.ChaseParser;
import com.torsazo.talktvgame.temp.ChaseRequest;
import com.torsazo.talktvgame.temp.GetMyChaseProgramTask;
import com.torsazo.talktvgame.temp.NetConnectionListener;
import com.torsazo.talktvgame.temp.ResultParser;
import com.torsazo.talktvgame.temp.TempData;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener, 
						View.OnClickListener, NetConnectionListener, PullToRefreshBase.OnRefreshListener2<ListView>
{
	private static final String TAG = "CollectionActivity";

	private CollectionAdapter adapter;
	//数据列表
	private ArrayList<ChaseData> list = new ArrayList<ChaseData>();

	private TextView errText;
	/**
	 * When true, item taps toggle check marks instead of opening details, check marks are drawn,
	 * and the bottom menu is visible.
	 */
	private boolean inDeleteState = false;
	public static class ViewHolder  
	{
		
		public ImageView programPic;
		public TextView nameTxt;
		public TextView introTxt;
		public ImageView programStatus;
	}
	public ImageLoaderHelper imageLoader;
	private RelativeLayout connectBg;
	private LinearLayout progressBar;

	/**
	 * Holds the ids of checked programs, each followed by a comma, and is rebuilt on each delete
	 * tap; for example, ids 5 and 9 give "5,9,".
	 */
	StringBuilder progremIds = new StringBuilder();

	private GetMyChaseProgramTask getMyChaseTask;
	private ChaseDeleteTask chaseDeleTask;
	/**
	 * Positions of the checked rows in ascending order, matching progremIds; used to drop those
	 * rows after a successful delete.
	 */
	List<Integer> indexes = new ArrayList<Integer>();
	private PullToRefreshListView refreshView;

	//编辑模式底操作菜单
	private View bottomLayout;//全选、删除按钮布局
	private Button btnDel;//删除按钮
	private Button btnAll;//全选按钮
	
	/** 工厂方法 **/
	public static CollectionFragment newInstance()
	{
		CollectionFragment collectionFragment = new CollectionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.fragment_collection);
		collectionFragment.setArguments(bundle);
		return collectionFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoaderHelper();
		// Resets the shared paging values to a first page of 10 before any load.
		TempData.offset = 0;
		TempData.pageCount = 10;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// needLoadData comes from BaseFragment; clearing it stops a second delayed load if
		// onActivityCreated runs again.
		if(needLoadData)
		{
			needLoadData = false;
			// The message value is ignored; after 80 ms LoadDataHandler calls getMyChaseData.
			new LoadDataHandler(this).sendEmptyMessageDelayed(1, 80);
		}
	}
	/** 初始化views **/
	@Override
	protected void initViews(View root)
	{
		refreshView = (PullToRefreshListView)root.findViewById(R.id.listView);
		
		bottomLayout = root.findViewById(R.id.bottom_layout);
		//全选按钮
		btnAll = (Button)root.findViewById(R.id.viewPager_bottom_menu_all);
		//删除按钮
		btnDel = (Button)root.findViewById(R.id.viewPager_bottom_menu_delete);
		
		errText = (TextView)root.findViewById(R.id.err_text);
		progressBar = (LinearLayout)root.findViewById(R.id.progressBarLayout);
		ImageView loadingImg = (ImageView)root.findViewById(R.id.loading_img);
		imageLoader.loadImage(loadingImg, null, 
				ResData.getInstance().getResourceId(getActivity(), "progress_loading", 2));
		connectBg = (RelativeLayout)root.findViewById(R.id.communication_bg);
		
		// Pulling down reloads from the start, and pulling up appends the next page.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnItemClickListener(this);
		refreshView.setOnRefreshListener(this);
		
		btnAll.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		
	}
	/** item点击事件监听**/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if(inDeleteState)
		{
			// Positions are shifted by one because the pull-to-refresh list puts a header at
			// position 0; for example, a tap at position 3 toggles list index 2.
			list.get(position-1).isChecked = !list.get(position-1).isChecked;
			//更新全选按钮的状态
			boolean all = true;
			for (int i = 0; i < list.size(); i++)
			{
				ChaseData program = list.get(i);
				if(!program.isChecked)
				{
					all = false;
				}
			}
			btnAll.setSelected(all);
			if(all)
				btnAll.setText(R.string.cancel_all1);
			else
				btnAll.setText(R.string.selected_all);
			adapter.notifyDataSetChanged();
		}
		else
		{
			// Ignores the header at position 0 and a footer just past the last row, at position
			// list.size()+1.
			if(position-1!=list.size()&&position!=0)
			{
				long tvId = list.get(position-1).programId;
				String name = list.get(position-1).programName;
				openProgramDetailActivity(tvId, name);
			}
		}

	}
	
	/**修改编辑状态**/
	public void changeEditState()
	{
		inDeleteState = !inDeleteState;
		// Only pull-up stays on while editing, so a pull-down reload, which replaces every row,
		// cannot run; leaving edit mode restores both directions.
		refreshView.setMode(inDeleteState?PullToRefreshBase.Mode.PULL_FROM_END:PullToRefreshBase.Mode.BOTH);
		bottomLayout.setVisibility(inDeleteState?View.VISIBLE:View.GONE);
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
	/**
	 * 做数据操作的按钮点击事件监听
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			//全选按钮事件
		case R.id.viewPager_bottom_menu_all:
			
			// A selected button means all rows are checked, so a press while selected unchecks
			// every row and any other press checks every row; the state is flipped afterwards.
			if(v.isSelected())
			{
				((Button)v).setText(R.string.selected_all);
				for (int i = 0; i < list.size(); i++)
				{
					ChaseData program = list.get(i);
					program.isChecked = false;
				}
			}
			else
			{
				((Button)v).setText(R.string.cancel_all1);
				for (int i = 0; i < list.size(); i++)
				{
					ChaseData program = list.get(i);
					program.isChecked = true;
				}
			}
			v.setSelected(!v.isSelected());
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			break;
		case R.id.viewPager_bottom_menu_delete:

			boolean has = false; 
			indexes.clear();
			progremIds = new StringBuilder();
			// Walks the rows in order, so indexes stays ascending, which onRemindDeleteOver relies
			// on. For example, checked rows 0 and 2 with ids 5 and 9 give indexes [0, 2] and
			// progremIds "5,9,".
			for (int i = 0; i < list.size(); i++)
			{
				ChaseData program = list.get(i);
				if(program.isChecked)
				{
					has = true;
					progremIds.append(program.programId+",");
					indexes.add(i);
				}
			}
			// With nothing checked, a hint toast is shown and no request is sent.
			if(!has)
			{
				Toast.makeText(getActivity(), R.string.history_delete_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The rows stay in list until the server confirms; they are removed later in onNetEnd
			// through onRemindDeleteOver.
			cancelChase();	
			adapter.notifyDataSetChanged();
			break;
		}

	}
	/**获取数据的回调*/
	@Override
	public void onNetBegin(String method) 
	{
		// Only deletes show the connectBg overlay; list loads use progressBar.
		if("chaseDelete".equals(method))
			showpb();
	}
	@Override
	public void onNetEnd(String msg, String method) 
	{
		// Ends the pull gesture for either request before the result is handled.
		refreshView.onRefreshComplete();
		if("chaseList".equals(method))
		{
			// A non-null empty msg signals success; any other value, null included, takes the
			// failure path.
			if(msg!=null&&"".equals(msg))
				updateUI();
			else
			{
				progressBar.setVisibility(View.GONE);
				// On failure, the error text appears only when no rows are shown.
				if(list.size()==0)
					errText.setVisibility(View.VISIBLE);
			}
			// Clearing the task lets the next load start, since getMyChaseData and cancelChase
			// both check it.
			getMyChaseTask = null;
		}
		else if("chaseDelete".equals(method))
		{
			hidepb();
			if(msg!=null&&"".equals(msg))
			{
				DialogUtil.alertToast(getActivity().getApplicationContext(), getResources().getString(R.string.opt_success));
				onRemindDeleteOver();
			}
			else
			{
				DialogUtil.alertToast(getActivity().getApplicationContext(), getResources().getString(R.string.cancel_failed));
			}
			chaseDeleTask = null;
		}
		
	}
	/**
	 * Does nothing; results for both requests are handled in the two-argument onNetEnd.
	 */
	@Override
	public void onNetEnd(String msg, String method, int type) 
	{

	}

	@Override
	public void onCancel(String method) 
	{
		// Clears the load task so a cancelled load does not block later loads.
		getMyChaseTask = null;
		Log.e(TAG, "onCancel callback");
	}
	
	/**删除收藏的请求***/
	private void cancelChase()
	{
		// The delete is skipped while a list load is in progress.
		if(getMyChaseTask==null)
		{
			chaseDeleTask = new ChaseDeleteTask(this);
			// substring drops the trailing comma, so "5,9," is sent as "5,9". progremIds holds at
			// least one id here, because onClick returns early when nothing is checked.
			chaseDeleTask.execute(getActivity(),
					new ChaseDeleteRequest(progremIds.substring(0, progremIds.length()-1).toString()),
					new ResultParser());
		}
	}
	/**删除数据后的回调**/
	private void onRemindDeleteOver()
	{
		if(indexes.size()>0)
		{
			// Removes from the highest index down so earlier removals do not shift later
			// positions; with indexes [0, 2], row 2 is removed first, then row 0.
			for(int i = indexes.size()-1;i>=0;i--)
			{
				// The int cast selects remove(int index); passing the Integer would call
				// remove(Object), which matches no ChaseData element.
				list.remove((int)(indexes.get(i)));
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**获取数据***/
	private void getMyChaseData()
	{
		if(getMyChaseTask == null)
		{
			// A pull-down refresh reloads as many rows as are shown, starting at the beginning, so
			// rows paged in earlier are kept. For example, 30 loaded rows give offset 0 and
			// pageCount 30, while an empty list asks for 10.
			TempData.offset = 0;
			TempData.pageCount = list.size()==0?10:list.size();
			getMyChaseTask = new GetMyChaseProgramTask(this);
			getMyChaseTask.execute(getActivity(),
					new ChaseRequest(),
					new ChaseParser(getActivity()));
			// The spinner and error text are switched only while no rows are shown.
			if(list.size()==0)
			{
				errText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	/**获取数据***/
	private void getMyChaseData(int offset,int count)
	{
		if(getMyChaseTask == null)
		{
			// A non-zero offset makes updateUI append the page instead of replacing rows.
			TempData.offset = offset;
			TempData.pageCount = count;
			getMyChaseTask = new GetMyChaseProgramTask(this);
			getMyChaseTask.execute(getActivity(),
					new ChaseRequest(),
					new ChaseParser(getActivity()));
			if(list.size()==0)
			{
				errText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	private void updateUI()
	{
		// The fetched page is read from the current user's chases rather than passed in.
		ArrayList<ChaseData> temp = (ArrayList<ChaseData>) UserInfo.getCurretnUser().chases;
		if(temp!=null)
		{
			// Offset 0 means a full reload, so the rows are replaced; any other offset appends a
			// page.
			if(TempData.offset==0)
			{
				list.clear();
				list.addAll(temp);
			}
			else
			{
				list.addAll(temp);
				// While editing, a non-empty appended page resets the select-all button to
				// unselected.
				if(inDeleteState)
				{
					if(temp.size()>0)
					{
						btnAll.setText(getString(R.string.selected_all));
						btnAll.setSelected(false);
						
					}
				}
				// Once every row is loaded, pull-up is turned off: only pull-down remains in
				// normal mode, and no pulling at all while editing, because edit mode already
				// disables pull-down.
				if(list.size()==UserInfo.getCurretnUser().totalChaseCount)
				{
					refreshView.setMode(inDeleteState?PullToRefreshBase.Mode.DISABLED:PullToRefreshBase.Mode.PULL_FROM_START);
					DialogUtil.alertToast(getActivity(), getString(R.string.data_load_over));
				}
				
			}
			
			if(list.size()==0)
			{
				errText.setText(R.string.no_backup);
				errText.setVisibility(View.VISIBLE);
			}
			else
			{
				errText.setVisibility(View.GONE);
				// The adapter is created on the first non-empty load and shares list, so later
				// loads only notify it.
				if(adapter==null)
				{
					adapter = new CollectionAdapter(getActivity(), list);
					refreshView.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		else
		{
			// With no data object, the error text is shown and the rows are left unchanged.
			errText.setVisibility(View.VISIBLE);
		}
		progressBar.setVisibility(View.GONE);
	}
	/** 隐藏进度条 **/
	private void hidepb()
	{
		connectBg.setVisibility(View.GONE);
	}
	/** 显示进度条 **/
	private void showpb()
	{
		connectBg.setVisibility(View.VISIBLE);
	}

	/**
	* 打开节目详细页面<br>
	*/
	private void openProgramDetailActivity(long programid, String programName)
	{
		Intent intent = new Intent(getActivity(), ProgramActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("programId", programid);
		bundle.putString("programName", programName);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		getMyChaseData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The next page starts after the loaded rows; for example, 20 rows give offset 20 and
		// count 10.
		int offset = list.size();
		int count = 10;
		getMyChaseData(offset,count);
	}
	
	/** 数据适配器 **/
	private class CollectionAdapter extends BaseAdapter
	{
		private Context context;
		/**
		 * This is the fragment's own list object, so removals and appends made there show here
		 * after notifyDataSetChanged.
		 */
		private ArrayList<ChaseData> list;

		public CollectionAdapter(Context context, ArrayList<ChaseData> list)
		{
			this.list = list;
			this.context = context;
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
			// Rows are recycled: a new row inflates the layout and caches its views in a
			// ViewHolder tag, and a reused row reads the tag back.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.collection_list_item, null);
				viewHolder.programPic = (ImageView)convertView.findViewById(R.id.imageView);
				viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.name);
				viewHolder.introTxt = (TextView) convertView.findViewById(R.id.intro);
				viewHolder.programStatus = (ImageView)convertView.findViewById(R.id.check_state);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
				
			ChaseData temp = list.get(position);
			
			//名称
			String name = temp.programName;
			if (name != null)
				viewHolder.nameTxt.setText(name);
			//简介
			String intro = temp.latestSubName;
			if (intro != null)
				viewHolder.introTxt.setText(intro);
			//图片
			imageLoader.loadImage(viewHolder.programPic, temp.programPic, 
					ResData.getInstance().getResourceId(getActivity(), "list_item_default", 2));
			
			// The check mark mirrors isChecked and is hidden outside edit mode, which is why
			// changeEditState notifies the adapter.
			viewHolder.programStatus.setSelected(temp.isChecked);
			viewHolder.programStatus.setVisibility(inDeleteState?View.VISIBLE:View.GONE);
					
			return convertView;
		}
		
	}

//推后执行
	private static final class LoadDataHandler extends Handler
	{
		CollectionFragment fragment;
		public LoadDataHandler(CollectionFragment fragment) 
		{
			this.fragment = fragment;
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			fragment.getMyChaseData();
		}
	};
	@Override
	public void onDestroy()
	{
		// Cancels any load or delete that is still running before the fragment is destroyed.
		if (getMyChaseTask != null)
		{
			getMyChaseTask.cancel(true);
		}
		if(chaseDeleTask!=null)
		{
			chaseDeleTask.cancel(true);
		}
		super.onDestroy();
	}


}
