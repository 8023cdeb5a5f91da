/*
 * Shows the tasks stored as finished downloads and lets the host activity switch the list into an
 * edit mode, where taps select rows for deletion instead of playing them. getData reloads the rows
 * from AccessDownload and swaps between the list and the empty-tips view. The host calls setState,
 * selectAllItem, disSelectAllItem, deleteSelectedItem and onComplete. Deletion runs on a
 * background thread and then reloads on the UI thread. Outside edit mode, a tap starts the player
 * activity whose class name was passed to newInstance.
 */
package com.torsazo.offlinecache.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.lighthttpserver.service.LocalServerService;
import com.torsazo.offlinecachelibrary.R;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;
import com.torsazo.offlinelibrary.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 已缓存列表：编辑、全选、删除，点击用播放器播放本地文件
 */
public class CachedFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /** 缓存播放类型 */
    public static final int PLAY_TYPE_CACHED = 3;

    /**
     * getView reads this to pick between the select and status icons, and onItemClick reads it to
     * choose between selecting and playing; getData resets it to false when no rows remain, so an
     * empty screen never stays in edit mode.
     */
    public boolean editState = false;//true: 编辑状态; false 非编辑状态

    /**
     * Backs the adapter and is indexed by list position in onItemClick, so it is changed in place
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    /**
     * Rows chosen for deletion; each entry's pendingState is 1 while it is here, which is what
     * getView draws as selected.
     */
    private ArrayList<DownloadInfo> downloadInfosWaitDelete = new ArrayList<DownloadInfo>();
    private ListView listView;
    private RelativeLayout tips;
    private CachedAdapter adapter;
    private AccessDownload accessDownload;
    private ImageLoaderHelper imageLoaderHelper;

    /**
     * Both arguments are read without checks, so the fragment must be built through this factory:
     * BaseFragment.onCreateView inflates "resId" and play uses "player" as the activity class
     * name.
     */
    public static CachedFragment newInstance(String playerActivityClassName) {
        CachedFragment fragment = new CachedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resId", R.layout.offline_caching_content);
        bundle.putString("player", playerActivityClassName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.offline_listView);
        listView.setOnItemClickListener(this);
        tips = (RelativeLayout) view.findViewById(R.id.offline_no_content_tips);
    }

    /**
     * By now onAttach has set mActivity and onCreateView has run initViews, so the database helper
     * and adapter can be created and the list filled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        accessDownload = new AccessDownload(mActivity);
        imageLoaderHelper = new ImageLoaderHelper();
        adapter = new CachedAdapter();
        listView.setAdapter(adapter);
        getData();
    }

    /**
     * Runs the database query on the calling thread, which is the UI thread for every caller here.
     */
    private void getData() {
        downloadInfos.clear();
        downloadInfos.addAll(accessDownload.queryDownloadInfo(DownloadInfoState.DOWNLOADED));
        if (downloadInfos.size() > 0) {
            tips.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            editState = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the adapter because the host can toggle edit mode before onActivityCreated has
     * created it.
     */
    public void setState() {
        editState = !editState;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The waiting list is cleared before the copy so rows already picked one by one are not added
     * twice.
     */
    public void selectAllItem() {
        for (DownloadInfo info : downloadInfos) {
            info.pendingState = 1;
        }
        downloadInfosWaitDelete.clear();
        downloadInfosWaitDelete.addAll(downloadInfos);
        adapter.notifyDataSetChanged();
    }

    public void disSelectAllItem() {
        for (DownloadInfo info : downloadInfos) {
            info.pendingState = 0;
        }
        downloadInfosWaitDelete.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * With nothing selected, only a toast is shown; otherwise a copy of the selection is deleted
     * so later taps cannot change the list being looped over.
     */
    public void deleteSelectedItem() {
        if (downloadInfosWaitDelete.isEmpty()) {
            Toast.makeText(mActivity, R.string.no_item_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        final ArrayList<DownloadInfo> toDelete = new ArrayList<DownloadInfo>(downloadInfosWaitDelete);
        // Cleared at once, so pressing delete again while the thread runs shows the toast instead
        // of deleting the same rows twice.
        downloadInfosWaitDelete.clear();
        new Thread() {
            @Override
            public void run() {
                for (DownloadInfo info : toDelete) {
                    // true also removes the task's folder and its files from external storage.
                    accessDownload.deleteProgramSub(info, true);
                }
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reload runs only once the views exist.
                            if (listView != null) {
                                getData();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /** 有任务缓存完成 */
    public void onComplete(DownloadInfo downloadInfo) {
        // Skipped in edit mode, because getData replaces the row objects and would drop the
        // current selection from the screen.
        if (listView != null && adapter != null && !editState) {
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemId returns the position and the list has no headers, so position indexes
        // downloadInfos directly.
        DownloadInfo info = downloadInfos.get(position);
        if (editState) {
            // A first tap sets pendingState to 1 and adds the row; a second tap sets it back to 0
            // and removes it, matched by identity because DownloadInfo does not override equals.
            if (info.pendingState == 0) {
                info.pendingState = 1;
                downloadInfosWaitDelete.add(info);
            } else {
                info.pendingState = 0;
                downloadInfosWaitDelete.remove(info);
            }
            adapter.notifyDataSetChanged();
        } else {
            play(info);
        }
    }

    /**
     * Addresses on the local server's port need LocalServerService running, so it is started with
     * COMMAND_START wrapped in a Bundle under "bundle" before the player opens.
     */
    private void play(DownloadInfo info) {
        // mp4/flv 由本地 http 服务提供
        if (info.fileLocation.startsWith("http://localhost:" + LocalServerService.SOCKET_PORT)) {
            Intent server = new Intent(mActivity, LocalServerService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("command", LocalServerService.COMMAND_START);
            server.putExtra("bundle", bundle);
            mActivity.startService(server);
        }
        // The player gets the address, play type 3 (cached), both ids, the picture, and the
        // program name under both "programName" and "title".
        Intent intent = new Intent();
        intent.setClassName(mActivity, getArguments().getString("player"));
        intent.putExtra("url", info.fileLocation);
        intent.putExtra("playType", PLAY_TYPE_CACHED);
        intent.putExtra("programId", info.programId);
        intent.putExtra("subProgramId", info.subProgramId);
        intent.putExtra("programName", info.programName);
        intent.putExtra("title", info.programName);
        intent.putExtra("pic", info.programPic);
        startActivity(intent);
    }

    /**
     * Reads the outer fields directly, so it always shows the current contents of downloadInfos.
     */
    private class CachedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return downloadInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return downloadInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the previous row's icons and visibility, so every view below is
            // set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.cache_center_cached_grid_item, parent, false);
            }
            DownloadInfo info = downloadInfos.get(position);
            ImageView pic = (ImageView) convertView.findViewById(R.id.imageView);
            TextView name = (TextView) convertView.findViewById(R.id.textView);
            ImageView select = (ImageView) convertView.findViewById(R.id.cache_center_caching_select_status_img);
            ImageView status = (ImageView) convertView.findViewById(R.id.cache_center_caching_download_status_img);
            // A null or empty picture address shows the default image without starting a load.
            if (!TextUtils.isEmpty(info.programPic)) {
                imageLoaderHelper.loadImage(pic, info.programPic, R.drawable.pd_pic_default);
            } else {
                pic.setImageResource(R.drawable.pd_pic_default);
            }
            name.setText(info.programName);
            status.setImageResource(R.drawable.cache_status_ok);
            // In edit mode the select icon takes the status icon's place; pendingState 1 draws it
            // as selected.
            if (editState) {
                select.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                select.setImageResource(info.pendingState == 1 ? R.drawable.cache_center_cached_subitem_list_select
                        : R.drawable.cache_center_cached_subitem_list_unselect);
            } else {
                select.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
