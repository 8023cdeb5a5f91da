/*
 * Shows the stored play history as a list in reverse of the stored order. The user can open or
 * play an entry, or switch into a delete mode to check and remove entries. initViews loads every
 * record through AccessProgram into historyPrograms, and the adapter reverses that same list in
 * place, so row positions and historyPrograms indices match. inDeleteState, flipped from outside
 * by changeEditState, decides whether a row tap toggles the row's isChecked flag or opens the
 * entry. The bottom bar's select-all and delete buttons then act on those flags, and a deletion
 * removes the record from storage and from the shared list.
 */
package com.torsazo.talktvgame.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.talktv.videoplayer.dao.AccessProgram;
import com.torsazo.talktv2.bean.NetPlayData;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.activity.ProgramActivity;
import com.torsazo.talktvgame.entity.ResData;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.ImageLoaderHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class PlayHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	private ArrayList<NetPlayData> historyPrograms;
	private PlayHistoryAdapter adapter;
	private TextView nohistoryView;
	private View bottomLayout;
	private ListView listView;
	private Button btnDel, btnAll;
	
	/**
	 * When true, row taps toggle selection, check marks are shown and play buttons are hidden.
	 */
	private boolean inDeleteState = false;
	AccessProgram accessProgram;

	public ImageLoaderHelper imageLoader;
	
	/**
	 * Set to the entry being started each time onPlayBtnClick runs.
	 */
	private NetPlayData currentHistoryProgram;
	
	public static PlayHistoryFragment newInstance() {
		PlayHistoryFragment fragment = new PlayHistoryFragment();
		Bundle bundle = new Bundle();
		// The content layout id is handed over under the "resId" argument key.
		bundle.putInt("resId", R.layout.playhistory_content);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoaderHelper();
	}

	@Override
	protected void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		nohistoryView = (TextView) view.findViewById(R.id.nohistorytext);
		bottomLayout = view.findViewById(R.id.bottom_layout);
		
		accessProgram = new AccessProgram(mActivity);
		// findAll may give null or an empty list; the empty-history text is shown in both cases.
		historyPrograms = accessProgram.findAll();
		
		btnAll = (Button) view.findViewById(R.id.viewPager_bottom_menu_all);
		btnDel = (Button) view.findViewById(R.id.viewPager_bottom_menu_delete);

		if (historyPrograms == null || historyPrograms.size() == 0) {
			nohistoryView.setVisibility(View.VISIBLE);
		}
		// The adapter reverses historyPrograms in place, so every later index into historyPrograms
		// refers to the reversed order that the rows show.
		adapter = new PlayHistoryAdapter(mActivity, historyPrograms);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		btnAll.setOnClickListener(this);
		btnDel.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (inDeleteState) {
			// In delete mode a tap only flips this row's flag and then rechecks whether every row
			// is checked. For example, with 3 rows of which 2 are checked, tapping the third gives
			// all=true and the button switches to the cancel-all text.
			historyPrograms.get(position).isChecked = !historyPrograms.get(position).isChecked;
			boolean all = true;
			for (int i = 0; i < historyPrograms.size(); i++) {
				NetPlayData program = historyPrograms.get(i);
				if (!program.isChecked) {
					all = false;
				}
			}
			btnAll.setSelected(all);
			if (all) {
				btnAll.setText(R.string.cancel_all1);
			} else {
				btnAll.setText(R.string.selected_all);
			}
			adapter.notifyDataSetChanged();
			return;
		}
		
		MobclickAgent.onEvent(mActivity, "lsjiemudianji");
		NetPlayData program = historyPrograms.get(position);
		// Entries without a name are played at once. Named ones open the program detail screen
		// with the id parsed as a long, so a non-numeric id throws NumberFormatException.
		if (TextUtils.isEmpty(program.name)) {
			onPlayBtnClick(position);
		} else {
			Bundle bundle = new Bundle();
			long programId = Long.valueOf(program.id);
			bundle.putLong("programId", programId);
			bundle.putString("programName", program.name);
			openProgramDetailActivity(bundle);
		}
	}
	private void openProgramDetailActivity(Bundle bundle) {
		Intent intent = new Intent(mActivity, ProgramActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
    /**
     * 点击播放按钮，会启动播放器播放视频
     * @param mPosition
     */
    private void onPlayBtnClick(int mPosition) {
    	MobclickAgent.onEvent(mActivity, "lsbofang");
        currentHistoryProgram = historyPrograms.get(mPosition);
        
        // The id string is parsed as an int here, while onItemClick parses it as a long.
        int programId = Integer.valueOf(currentHistoryProgram.id);
        String myUrl = currentHistoryProgram.videoPath;
        int playType = 2;
        // 判断节目是否已经缓存,获取本地播放地址
        DownloadInfo temp = new DownloadInfo();
        temp.programId = programId;
        temp.subProgramId = currentHistoryProgram.subid;
        // Looks for a cached download matching both program and sub-program ids; a null result
        // keeps the stored videoPath and playType 2.
        temp = new AccessDownload(getActivity()).queryCacheProgram(temp);
        if (temp != null) {
            // A cached file location replaces the stored path and sets playType 3. A cache record
            // without a file keeps the stored path only if it begins with "http:"; otherwise the
            // address is blanked.
            if (!TextUtils.isEmpty(temp.fileLocation)) {
                myUrl = temp.fileLocation;
                playType = 3;
            }else{
                if(!myUrl.trim().startsWith("http:"))
                    myUrl ="";
            }
        }
		// The player intent gets the entry's url, the chosen play address and type, the ids, and
		// the name, intro and picture.
		Intent intent = CommonUtils.getPlayerIntent(getActivity(), currentHistoryProgram.url, myUrl, "", "", playType, programId, currentHistoryProgram.subid, currentHistoryProgram.name, currentHistoryProgram.intro, currentHistoryProgram.pic);
		startActivity(intent);
    }
    /**
     * Flips delete mode, shows or hides the bottom bar, and redraws so check marks and play
     * buttons swap visibility. Check flags are left as they are, and bottomLayout must already be
     * set by initViews.
     */
    public void changeEditState(){
        inDeleteState = !inDeleteState;
        bottomLayout.setVisibility(inDeleteState?View.VISIBLE:View.GONE);
        if(this.adapter!=null){
            this.adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Removes the record from storage first, then from the list shared with the adapter, and shows
     * the empty text once no rows remain.
     */
    private void deleteProgram(int position){
        accessProgram.delete(historyPrograms.get(position));
    	if(adapter!=null){
    		historyPrograms.remove(position);
            adapter.notifyDataSetChanged();
            if(historyPrograms.size()==0){
                nohistoryView.setVisibility(View.VISIBLE);
            }
    	}
    }
    
    public static class ViewHolder {
		public ImageView programPic;
		public TextView nameTxt;
		public TextView introTxt;
		public ImageView playbtn;
		public ImageView programStatus;
	}
    /**
     * Holds the same list object as historyPrograms, so the reverse in its constructor reorders
     * the fragment's list too.
     */
    private class PlayHistoryAdapter extends BaseAdapter {
        private ArrayList<NetPlayData> list;
        private Context context;

        public PlayHistoryAdapter(Context context, ArrayList<NetPlayData> list) {
            this.context = context;
            this.list = list;
            Collections.reverse(this.list);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.playhistory_list_item, null);
				viewHolder.programPic = (ImageView) convertView.findViewById(R.id.imageView);
				viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.name);
				viewHolder.introTxt = (TextView) convertView.findViewById(R.id.intro);
				viewHolder.playbtn = (ImageView) convertView.findViewById(R.id.play);
				viewHolder.programStatus = (ImageView) convertView.findViewById(R.id.check_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			NetPlayData temp = list.get(position);
			// 设置节目名称
			String name = temp.name;
			// Rows without a name hide both name and picture. Named rows load pic with the
			// "default_pd" resource as fallback; when pic is empty, only the fallback is used.
			if (!TextUtils.isEmpty(name)) {
				viewHolder.nameTxt.setText(name);
				viewHolder.nameTxt.setVisibility(View.VISIBLE);
				viewHolder.programPic.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(temp.pic)){
                    imageLoader.loadImage(viewHolder.programPic, null, ResData
                            .getInstance().getResourceId(getActivity(),"default_pd",2));
                }else{
                    imageLoader.loadImage(viewHolder.programPic, temp.pic, ResData
                            .getInstance().getResourceId(getActivity(),"default_pd",2));
                }
			} else {
				viewHolder.nameTxt.setText(" ");
				viewHolder.nameTxt.setVisibility(View.GONE);
				viewHolder.programPic.setVisibility(View.GONE);
			}

			// 设置节目简介
			String intro = temp.intro;
			if (!TextUtils.isEmpty(intro)) {
				viewHolder.introTxt.setText(intro);
			} else {
				viewHolder.introTxt.setText("");
			}
			
			final int mPosition = position;
			// The listener is set on every bind because a recycled row view would otherwise keep
			// the position it was first bound to.
			viewHolder.playbtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onPlayBtnClick(mPosition);
				}
			});
			viewHolder.playbtn.setVisibility(inDeleteState?View.GONE:View.VISIBLE);
			viewHolder.programStatus.setSelected(temp.isChecked);
			viewHolder.programStatus.setVisibility(inDeleteState?View.VISIBLE:View.GONE);
			return convertView;
        }
    }
    
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewPager_bottom_menu_all:
			// The button's selected state marks whether all rows are checked: selected clears
			// every flag and unselected sets every flag, then the state is flipped to match.
			if (v.isSelected()) {
				((Button) v).setText(R.string.selected_all);
				for (int i = 0; i < historyPrograms.size(); i++) {
					NetPlayData program = historyPrograms.get(i);
					program.isChecked = false;
				}
			} else {
				((Button) v).setText(R.string.cancel_all1);
				for (int i = 0; i < historyPrograms.size(); i++) {
					NetPlayData program = historyPrograms.get(i);
					program.isChecked = true;
				}
			}
			v.setSelected(!v.isSelected());
			adapter.notifyDataSetChanged();
			break;
		case R.id.viewPager_bottom_menu_delete:
			boolean has = false;
			// Worked case with rows [A,B,C] and A, B checked: i=0 deletes A and resets i to -1,
			// the loop steps to 0, B now sits there and is deleted the same way, then C at 0 stays
			// because it is unchecked.
			for (int i = 0; i < historyPrograms.size(); i++) {
				NetPlayData program = historyPrograms.get(i);
				if (program.isChecked) {
					has = true;
					deleteProgram(i);
					// 删除后列表前移，重新检查当前位置
					if(i>0) i--;
					else i=-1;
				}
			}
			// The hint appears only when no row was checked at all.
			if (!has) {
				Toast.makeText(getActivity(), R.string.history_delete_hint, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until initViews has run, so an early resume skips the redraw.
		if(this.adapter!=null){
			this.adapter.notifyDataSetChanged();
		}
	}

}
