/*
 * Runs a search screen: on creation it starts a HotSearchTask that fills `keywords`, and shows the
 * results in a two-column grid. Typing a keyword, pressing the menu action or tapping a grid entry
 * calls search(), which starts a SearchTask for the first LIST_COUNT results. The activity is the
 * task's NetConnectionListener, so onNetBegin and onNetEnd switch on the method tag
 * ("programSearch" or "hotSearch"). On success it copies the program and sub result lists from
 * UserInfo.getCurretnUser() into a sticky-header list, with a program section followed by a sub
 * section. Header taps open MoreResultActivity, and row taps open ProgramActivity or a player
 * intent.
 */
package com.torsazo.talktvgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torsazo.talktv.widget.StickyListHeadersAdapter;
import com.torsazo.talktv.widget.StickyListHeadersListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.entity.KeyWordData;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.entity.SearchSubData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.task.HotSearchTask;
import com.torsazo.talktvgame.task.SearchTask;
import com.torsazo.talktvgame.temp.SearchResultParser;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DialogUtil;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements NetConnectionListener, View.OnClickListener,AdapterView.OnItemClickListener{
	ImageLoaderHelper imageLoaderHelper;
	
	private GridView gridSearchHotKey;
	private StickyListHeadersListView searchResultListView;
	private LinearLayout layoutSearchHistory;
	private LinearLayout layoutSearchHotKey;
	private EditText input;
	private LinearLayout myProgressBar;
	private TextView myErrText;
	/**
	 * Snapshots of the two result list sizes, taken in the SearchResultAdapter constructor; the
	 * header click listener and the adapter read them, so they stay 0 until the first successful
	 * search.
	 */
	private int sizeOfProgram;
	private int sizeOfSub;
	
	/**
	 * Filled by HotSearchTask, which receives this list in execute(); it is read once the
	 * "hotSearch" callback reports success.
	 */
	private ArrayList<KeyWordData> keywords = new ArrayList<KeyWordData>();
	/**
	 * Replaced in getResultData by the lists held on the current user object; they start empty, so
	 * row clicks before any result do nothing.
	 */
	private List<ProgramData> programDatas = new ArrayList<ProgramData>();
	private List<SearchSubData> subDatas = new ArrayList<SearchSubData>();
	private HotSearchTask hotSearchTask;
	/**
	 * Non-null while a search request is outstanding; search(int, ...) refuses to start another,
	 * and onNetEnd and close reset it.
	 */
	SearchTask searchTask = null;
	
	private ArrayList<ProgramData> searchList = new ArrayList<ProgramData>();
	private ArrayList<ProgramData> tempList = new ArrayList<ProgramData>();
	private String mKeyWord;
	
	/**
	 * Page size for the first request; a section holding exactly this many results is treated as
	 * possibly having more, which enables its "more" header.
	 */
	private static final int LIST_COUNT = 10;

	private SearchResultAdapter searchListAdapter;
	/**
	 * Passed as the "type" extra to MoreResultActivity to pick which section to page through.
	 */
	public static final int TYPE_PROGRAM = 1;
	public static final int TYPE_SUB = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_new);
		setTitle(getResources().getString(R.string.search));

		// initOthers must run before initViews because initViews already uses imageLoaderHelper
		// for the loading image, and setListeners needs the views that initViews looks up.
		initOthers();
		initViews();
		setListeners();
		getHotSearchData();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.search_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The commit action runs the same search as the keyboard action; the event is still passed
		// on to the superclass.
		if(item.getItemId()==R.id.action_commit){
			search();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initOthers() {
		imageLoaderHelper=new ImageLoaderHelper();
	}

	private void initViews() {
		input = (EditText) findViewById(R.id.ps_search_edit);
		input.clearFocus();
		gridSearchHotKey = (GridView) findViewById(R.id.ps_hot_key_grid);
		gridSearchHotKey.setOnItemClickListener(this);
		gridSearchHotKey.setVisibility(View.GONE);
		layoutSearchHistory = (LinearLayout) findViewById(R.id.ps_search_history);
		
		layoutSearchHotKey = (LinearLayout) findViewById(R.id.ps_hot_key);
		searchResultListView = (StickyListHeadersListView) findViewById(R.id.listView);
		myProgressBar=(LinearLayout) findViewById(R.id.progressBarLayout);
		ImageView loadingImg=(ImageView) findViewById(R.id.loading_img);
		imageLoaderHelper.loadImage(loadingImg, null, ResData.getInstance().getResourceId(
				getApplicationContext(),
				"progress_loading", 2));
		myErrText=(TextView) findViewById(R.id.err_text);
		myProgressBar.setVisibility(View.GONE);
	}

	private void setListeners() {
		findViewById(R.id.ps_search_delete).setOnClickListener(this);
		searchResultListView.setOnItemClickListener(onItemClickListener);
		searchResultListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				
				// Header id 0 marks the program section when programs exist, and the sub section
				// carries id sizeOfProgram (e.g. 10 programs and 3 subs give ids 0 and 10). When
				// there are no programs, the sub header gets id 0, so the last branch sends it to
				// the sub results.
				if(headerId == 0 && sizeOfProgram == LIST_COUNT) {
					getMoreResult(TYPE_PROGRAM);
				} else if (sizeOfSub == LIST_COUNT && headerId > 0) {
					getMoreResult(TYPE_SUB);
				} else if (headerId == 0 && sizeOfProgram == 0) {//此时直播节目列表为空
					getMoreResult(TYPE_SUB);
				}
			}
			
		});
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
            @Override   
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
                // DONE and SEARCH IME actions start a search; a hardware Enter key event is also
                // handled and consumed, while other actions return false so default handling
                // continues.
                if(actionId==EditorInfo.IME_ACTION_DONE
                		|| actionId==EditorInfo.IME_ACTION_SEARCH){
                	search();
                }
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search();
                    return true;
                }
                return false;
            }
        });   
	}
	
	private void hidMErrorLayout(){
		myProgressBar.setVisibility(View.GONE);
		myErrText.setVisibility(View.GONE);
	}
	
	private void showLoadingLayout(){
		myProgressBar.setVisibility(View.VISIBLE);
		myErrText.setVisibility(View.GONE);
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
		// Only a first-page search shows the loading layout and switches to the result list;
		// load-more requests leave the screen as it is.
		if ("programSearch".equals(method) && !isLoadMore) {
			showLoadingLayout();
			showSearchResultLayout();
		}
	}

	@Override
	public void onNetEnd(int returnCode, String msg, String method, boolean isLoadMore) {
		if ("programSearch".equals(method)) {
			switch (returnCode) {
			// Code 2 is handled as success: the shared result lists are read, and a new adapter is
			// built so that the size snapshots are taken again. Codes 0, 1, 3 and 4 show a failure
			// toast, and other codes only reset the task.
			case 2:
				getResultData();
				showSearchResultLayout();
				searchListAdapter = new SearchResultAdapter();
				searchResultListView.setAdapter(searchListAdapter);
				hidMErrorLayout();
				break;
			case 0:
			case 1:
			case 3:
			case 4:
				hidMErrorLayout();
				DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.search_failed));
				break;
			default:
				break;
			}
			// Clearing the reference lets the next search() call start a new task, whatever the
			// outcome.
			searchTask = null;
		} else if ("hotSearch".equals(method)) {
			switch (returnCode) {
			case 2:
				updateHotPlayGrid();
				break;
			default:
				break;
			}
			// Reset so getHotSearchData could start another request; in this class it is called
			// only from onCreate.
			hotSearchTask = null;
		}
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ps_search_delete:
			input.setText("");
			break;
		}
	}

	/**
	 * Validates the text, hides the keyboard, and stores the keyword in mKeyWord so "more" pages
	 * reuse it. It then requests results from offset 0 with a count of LIST_COUNT.
	 */
	private void search() {
		String s = input.getText().toString();
		boolean isValid=isKeyWordValid(s);
		if(isValid){
			hideSoftPad();
			mKeyWord = s;
			searchList.clear();
			search(0, LIST_COUNT, s, tempList, false);
		}else{
			DialogUtil.alertToast(getApplicationContext(), getResources().getString(R.string.input_keyword));
		}
		
	}

	/**
	 * Rejects only null or empty text; a string of spaces passes.
	 */
	private boolean isKeyWordValid(String s) {
		return s!=null && !s.equals("");
	}
	
	
	private void getHotSearchData(){
		if (hotSearchTask == null) {
			hotSearchTask = new HotSearchTask(this, "hotSearch", false);
			hotSearchTask.execute(this, keywords);
		}
	}
	
	private void updateHotPlayGrid(){
		if(keywords!=null){
			
			gridSearchHotKey.setAdapter(new HotGridAdapter(keywords));
			gridSearchHotKey.setVisibility(View.VISIBLE);
			// Height is rows times 30dp, with rows = size/2 + 1, so 5 keywords give 3 rows (90dp)
			// and 4 keywords also give 3 rows, leaving one spare row.
			int height = (keywords.size()/2+1)*CommonUtils.dip2px(this, 30);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
			gridSearchHotKey.setLayoutParams(params);
			gridSearchHotKey.setNumColumns(2);
			gridSearchHotKey.setColumnWidth(CommonUtils.dip2px(this, 80));
		}
		
	}
	
	private class HotGridAdapter extends BaseAdapter {
		private ArrayList<KeyWordData> list;
		public HotGridAdapter(ArrayList<KeyWordData> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.playhistory_hot_list_item, null);
				viewHolder.text = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				
			}
			KeyWordData temp = list.get(position);
			String name = temp.name;
			// A null name leaves whatever text a recycled row last showed.
			if (name != null) {
				viewHolder.text.setText(name);
				}
				return convertView;

		}
		class ViewHolder {
			TextView text;
		}


	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid adapter wraps this same list, so the grid position indexes keywords directly;
		// the chosen keyword is put in the box and searched.
		input.setText(keywords.get(position).name);
		search();

	}
	
	private void openProgramDetailActivity(long id, String name) {
		Intent  intent = new Intent(this,ProgramActivity.class);
		Bundle newBundle = new Bundle();
		newBundle.putLong("programId", id);
		newBundle.putString("programName", name);
		intent.putExtra("bundle", newBundle);
		
		startActivity(intent);
	}
	
	private void openVideoPlayActivity(SearchSubData data) {
		Intent intent = CommonUtils.getPlayerIntent(this, data.url, data.video, "", "", 2, (int)data.programId,(int)data.id, data.programName, data.name, "");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// List positions are flat: the first programDatas.size() rows are programs and the
			// rest are subs at position minus that size (3 programs and 2 subs: position 4 maps to
			// sub index 1).
			if(programDatas.size() > 0 && position < programDatas.size()) {
				ProgramData programData = programDatas.get(position);
				openProgramDetailActivity(programData.programId, programData.name);
			} 
			if(subDatas.size() > 0 && position >= programDatas.size()) {
				openVideoPlayActivity(subDatas.get(position - programDatas.size()));
			}
		}
	};
	private class SearchResultAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		
		public SearchResultAdapter(){	
			// The sizes are frozen here and shared with the activity, so the header logic always
			// matches the adapter currently in use.
			sizeOfProgram = programDatas.size();
			sizeOfSub = subDatas.size();
		}

		@Override
		public int getCount() {
			// Count is the program count plus the sub count; either can be 0.
			int count = 0;
			if(sizeOfProgram > 0) {
				count = sizeOfProgram;
			}
			if(sizeOfSub > 0) {
				count += sizeOfSub;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderSearch contentHolder;
			if(convertView==null){
				contentHolder=new ViewHolderSearch();
				LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
				convertView=inflater.inflate(R.layout.search_result_list_item, parent,false);
				contentHolder.nameTxt=(TextView) convertView.findViewById(R.id.name);
				contentHolder.programPic=(ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(contentHolder);
			}else{
				contentHolder=(ViewHolderSearch) convertView.getTag();
			}
			String nameP;
			// Rows are recycled, so each branch resets both the name and the picture. Program rows
			// tag the image view with the picture URL before loading it.
			if(sizeOfProgram > 0) {
				if(position < sizeOfProgram) {
					ProgramData pdTemp = programDatas.get(position);
					nameP = pdTemp.name;
					if(nameP!=null){
						contentHolder.nameTxt.setText(nameP);
					}
					String url=pdTemp.pic;
					contentHolder.programPic.setTag(url);
					imageLoaderHelper.loadImage(contentHolder.programPic, url, ResData.getInstance().getResourceId(
							getApplicationContext(),
							"list_item_default", 2));
				}
			}
			if(sizeOfSub > 0) {
				if(position >= sizeOfProgram) {
					position = position - sizeOfProgram;
					SearchSubData ssdTemp = subDatas.get(position);
					nameP = ssdTemp.name;
					if(nameP!=null){
						contentHolder.nameTxt.setText(nameP);
					}
					// Sub rows always show the fixed play drawable instead of a remote picture.
					imageLoaderHelper.loadImage(contentHolder.programPic, null, R.drawable.search_play);
				}
			}
			return convertView;
		}
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// A new header view is inflated on every call, so convertView is not reused and each
			// header gets its own click listener.
			View view = getLayoutInflater().inflate(R.layout.search_column_title_layout, parent, false);
			TextView nameTV = (TextView) view.findViewById(R.id.search_row_title_type);
			TextView moreTV = (TextView) view.findViewById(R.id.search_row_title_more);
			// The program header offers "more" only when exactly LIST_COUNT programs came back.
			// The sub header is matched either by a non-zero id after programs or by id 0 when
			// there are no programs.
			if(sizeOfProgram > 0 
					&& getHeaderId(position) == 0) {
				nameTV.setText(getString(R.string.search_type_program));
				if(sizeOfProgram == LIST_COUNT) {
					moreTV.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getMoreResult(TYPE_PROGRAM);
						}
					});
				} else {
					moreTV.setVisibility(View.GONE);
				}
				
			} else if(sizeOfSub>0 
					&& ((sizeOfProgram > 0 && getHeaderId(position) > 0) 
							|| (sizeOfProgram == 0 && getHeaderId(position) == 0))) {
				nameTV.setText(getString(R.string.search_type_sub));
				if(sizeOfSub == LIST_COUNT) {
					moreTV.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getMoreResult(TYPE_SUB);
						}
					});
				} else {
					moreTV.setVisibility(View.GONE);
				}
			}
			return view;
		}
		@Override
		public long getHeaderId(int position) {
			// Program rows get 0. Other rows get sizeOfProgram when subs exist (4 programs and 2
			// subs: rows 0–3 get 0, rows 4–5 get 4), and the value 22 only when there are no subs.
			return sizeOfProgram > 0 && position < sizeOfProgram ? 0 : (sizeOfSub > 0 ? sizeOfProgram : 22);
		}

	}
	
	static class ViewHolderSearch{
		public TextView nameTxt;
		public ImageView programPic;
	}
	
	private void getMoreResult(int type) {
		// MoreResultActivity receives the last searched keyword and the section type.
		Intent intent = new Intent(this, MoreResultActivity.class);
		intent.putExtra("key", mKeyWord);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	private void getResultData() {
		// Each list is replaced only when the user object holds a non-null one, so otherwise the
		// previous results stay in place.
		if(UserInfo.getCurretnUser().searchProgramList != null) {
			programDatas = UserInfo.getCurretnUser().searchProgramList;
		}
		if(UserInfo.getCurretnUser().searchSubList != null) {
			subDatas = UserInfo.getCurretnUser().searchSubList;
		}
	}
	
	private void search(int first, int count, String keyWord,
		ArrayList<ProgramData> tempList, boolean isLoadMore) {
	
	// A request already in flight makes this call do nothing, so repeated triggers never run two
	// searches at once.
	if (searchTask == null) {
	
		searchTask = new SearchTask(this, isLoadMore);
	searchTask.execute(this, first, count,
			keyWord, new SearchResultParser());
	}
	
}
	
	private void hideSearchResltLayout() {
		layoutSearchHistory.setVisibility(View.GONE);
		layoutSearchHotKey.setVisibility(View.VISIBLE);
		searchResultListView.setVisibility(View.GONE);
	}

	private void showSearchResultLayout() {
		layoutSearchHistory.setVisibility(View.GONE);
		layoutSearchHotKey.setVisibility(View.GONE);
		searchResultListView.setVisibility(View.VISIBLE);
	}

	private void hideSoftPad() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard using the window token of the view that currently has focus.
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard and cancels any pending search before finishing. Returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideSoftPad();
					close();
					return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close() {
		// cancel(true) also asks the running task to be interrupted; clearing the field keeps
		// onNetEnd state consistent.
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		this.finish();

	}
	
}
