/*
 * Shows the stored list of unfinished downloads and lets the user start, pause, switch, select and
 * delete them by sending intents to DownloadService. getData reloads the static downloadInfos list
 * from AccessDownload and builds a new CachingAdapter. refreshData skips the reload while a
 * progress dialog is up or edit mode is on. A delete runs on a plain thread: a downloading item is
 * handed to the service, the other items are deleted on DownloadManager.sqlThreadPool, and the
 * dialog closes only after both halves report back through CachingHandler. The static fields
 * currentPosition, action and lastEditTime are shared by onItemClick, getView and
 * ChangeDownloadTaskHandler.
 */
package com.torsazo.offlinecache.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.offlinecachelibrary.R;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;
import com.torsazo.offlinelibrary.core.DownloadManager;
import com.torsazo.offlinelibrary.core.DownloadService;

import java.util.ArrayList;

/**
 * Clicking a row in normal mode starts, pauses or switches a download. In edit mode it toggles the
 * row's selection for deletion instead.
 */
public class CachingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * what codes handled by CachingHandler. DELETE_START and DELETE_END drive the delete dialog,
     * PAUSE_START and PAUSE_END the pause dialog, and DELETE_NO_DATA shows a toast.
     */
    public static final int DELETE_START = 12;
    public static final int DELETE_END = 13;

    public static final int PAUSE_START = 14;
    public static final int PAUSE_END = 15;

    public final static int DELETE_NO_DATA = 16;
    /**
     * Downloading half of a delete. It is static because the static DeleteDownloadingHandler's
     * runnable sets it. It is also set directly when no selected item was downloading.
     */
    protected static boolean deleteDownloadingOver = false;

    /**
     * Shared with the adapter by reference, so getData's clear() also empties what the current
     * adapter holds until a new adapter is set.
     */
    public static ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    /**
     * Replaced on every non-empty reload; left as the old adapter when the reload finds no rows.
     */
    private static CachingAdapter cacheAdapter;

    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * True from showDeleteDialog or showPauseDialog until the matching dismiss; while true,
     * refreshData does nothing.
     */
    private boolean deleting = false;
    private RelativeLayout tips;
    public int subProgramId;

    /**
     * Items whose pendingState is 1. Filled by selectAllItem, edit-mode clicks and the row's
     * select image, and emptied when the delete dialog is dismissed.
     */
    private ArrayList<DownloadInfo> downloadInfosWaitDelete = new ArrayList<DownloadInfo>();

    /**
     * Database half of a delete. It is set by the sqlThreadPool runnable, or directly when the
     * only selected item is the downloading one.
     */
    protected boolean deleteNotDownloadingOver = false;

    /**
     * Toggled by setState and forced off by getData when the list is empty. While it is true,
     * refreshData does nothing.
     */
    public boolean editState = false;//true: 编辑状态; false 非编辑状态
    /**
     * Created lazily by the first getData and reused by the static DeleteDownloadingHandler
     * runnable.
     */
    static AccessDownload accessDownload;
    /**
     * Public static handlers reachable without a fragment instance. onCreate and onActivityCreated
     * replace them with handlers tied to the newest fragment.
     */
    public static CachingHandler cachingHandler;
    public static DeleteDownloadingHandler deleteDownloadHandler;
	public static PauseDownloadingHandler pauseDownloadHandler;
	/**
	 * The only what values that DeleteDownloadingHandler and PauseDownloadingHandler act on; other
	 * values are ignored.
	 */
	public static final int deleteFlag = 123123;
    public static final int pauseFlag = 123124;
    /**
     * The only what value ChangeDownloadTaskHandler reacts to.
     */
    private final static int changeTaskFlag = 0x2c5;
    /**
     * Position for which ChangeDownloadTaskHandler last started the service. The flag below means
     * no position has been recorded yet since onCreate.
     */
    private static int changeDownloadPosition;
    private static boolean changeDownloadPositionFlag;
    /**
     * Time of the last click, in milliseconds. ChangeDownloadTaskHandler waits until it is more
     * than "internal" ms old.
     */
    private static long lastEditTime = 0;
    /**
     * Set after ChangeDownloadTaskHandler starts the service, which ends its wait loop.
     */
    private static boolean editFlag = false;
    /**
     * The action value is sent to DownloadService in the DownloadService.ACTION_KEY extra. It is
     * also compared with DownloadService.ACTION_CHANGE_TASK in ChangeDownloadTaskHandler.
     */
    private static int action = DownloadService.ACTION_CHANGE_TASK;//点击广播的类型。初始为下载item。
    /**
     * Background thread whose looper runs ChangeDownloadTaskHandler. Its 100 ms sleep loop
     * therefore never blocks the UI thread.
     */
    private static HandlerThread handlerThread;
    private static ChangeDownloadTaskHandler changeTaskHandler;
    /**
     * Idle time in milliseconds; with 1000 the service is started once more than one second has
     * passed since the last click.
     */
    public static int internal = 1000;
    public static final String offlinecacheLog = "offlinecacheLog";

    /**
     * A fragment needs a public no-argument constructor so the framework can recreate it.
     */
    public CachingFragment() {

    }

    /**
     * Stores the list layout id in the arguments under the "resId" key.
     */
    public static CachingFragment newInstance() {
        CachingFragment fragment = new CachingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resId", R.layout.offline_caching_content);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs on the main thread when CachingHandler gets DELETE_START. Setting deleting first keeps
     * refreshData from reloading the list while items are being removed.
     */
    private void showDeleteDialog() {
        deleting = true;
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle("删除缓存");
        progressDialog.setMessage("请稍后");
        progressDialog.show();
        // Runs however the dialog closes, including through dismissDeleteDialog. It empties the
        // selection, reloads the list and clears both completion flags so the next delete starts
        // fresh.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                downloadInfosWaitDelete.clear();//clear the pending delete list
                getData();
                deleteNotDownloadingOver = false;
                deleteDownloadingOver = false;
            }
        });

    }

    /**
     * Called on every DELETE_END and acts only once both halves are done. Example: with one paused
     * and one downloading item, the SQL runnable's DELETE_END finds only deleteNotDownloadingOver
     * true and does nothing; the later DELETE_END from DeleteDownloadingHandler finds both true
     * and closes the dialog.
     */
    private void dismissDeleteDialog() {
        if (deleteNotDownloadingOver && deleteDownloadingOver) {
            deleting = false;
            getData();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            
            deleteNotDownloadingOver = false;
            deleteDownloadingOver = false;
        }
    }
    
    /**
     * Opened on PAUSE_START. It reuses the deleting flag to block refreshData and has no dismiss
     * listener, so only dismissPauseDialog closes it.
     */
    private void showPauseDialog() {
    	deleting = true;
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle("正在暂停");
        progressDialog.setMessage("请稍后");
        progressDialog.show();
    }
    
    /**
     * Runs on PAUSE_END, after PauseDownloadingHandler has received pauseFlag.
     */
    private void dismissPauseDialog() {
    	deleting = false;
        getData();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Handlers are rebuilt here so the static fields point at this fragment instance.
        deleteDownloadHandler = new DeleteDownloadingHandler(this);
        pauseDownloadHandler = new PauseDownloadingHandler(this);

        lastEditTime = System.currentTimeMillis();

        //runNewTask async
        if (handlerThread != null) {
            // Quits the previous instance's background looper so only one
            // ChangeDownloadTaskHandler loop thread stays alive.
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("runNewTask Handler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        changeTaskHandler = new ChangeDownloadTaskHandler(handlerThread.getLooper());
        DownloadManager.creatThreadPools();
        // The next change-task message only records the current position instead of comparing it.
        changeDownloadPositionFlag = true;
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    protected void initViews(View view) {
        // listView and tips must be bound before getData, which toggles their visibility.
        listView = (ListView) view.findViewById(R.id.offline_listView);
        listView.setOnItemClickListener(this);
        tips = (RelativeLayout) view.findViewById(R.id.offline_no_content_tips);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, before refreshData, because the delete path and the other handlers post to
        // cachingHandler.
        cachingHandler = new CachingHandler(this);
        refreshData();
    }

    /**
     * Entry point for outside reloads and the onComplete, onError and onRefresh callbacks; ignored
     * while deleting, pausing or editing.
     */
    public void refreshData() {
        if (deleting || editState) {
            return;
        }
        getData();
    }

    /**
     * Index of the row treated as the downloading one. It is set by onItemClick and by getView for
     * every DOWNLOADING row it draws.
     */
    private static int currentPosition;

    /**
     * Rebuilds the whole list from the database each time instead of updating rows in place.
     */
    private void getData() {
        downloadInfos.clear();
        if (accessDownload == null) {
            accessDownload = new AccessDownload(mActivity);
        }

        ArrayList<DownloadInfo> allDownloadingInfos = accessDownload.queryDownloadInfo();
        downloadInfos.addAll(allDownloadingInfos);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            tips.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter over the same list is set on every reload, which resets the list's
            // scroll state.
            cacheAdapter = new CachingAdapter(downloadInfos);
            listView.setAdapter(cacheAdapter);
        } else {
            tips.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // An empty list leaves edit mode, since there is nothing left to select.
            editState = false;
        }
    }

    /**
     * Marks every row selected and replaces the pending list with all rows. Clearing first keeps
     * items from being added twice.
     */
    public void selectAllItem() {
        if (downloadInfos == null || downloadInfos.size() <= 0) {
            return;
        } else {
            for (int i = 0; i < downloadInfos.size(); i++) {
                downloadInfos.get(i).pendingState = 1;
            }
            downloadInfosWaitDelete.clear();
            downloadInfosWaitDelete.addAll(downloadInfos);
            cacheAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unmarks every row and empties the pending list.
     */
    public void disSelectAllItem() {
        if (downloadInfos == null || downloadInfos.size() <= 0) {
            return;
        } else {
            for (int i = 0; i < downloadInfos.size(); i++) {
                downloadInfos.get(i).pendingState = 0;
            }
            downloadInfosWaitDelete.clear();
            cacheAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty selection only shows a toast through DELETE_NO_DATA.
     */
    public void deleteSelectedItem() {
        if (downloadInfosWaitDelete.size() <= 0) {
            cachingHandler.sendEmptyMessage(DELETE_NO_DATA);
            return;
        } else {
            // Worker thread; DELETE_START is posted so the dialog is created on the main thread.
            new Thread() {

                // 删除正在下在的
                @Override
                public void run() {
                    cachingHandler.sendEmptyMessage(DELETE_START);
                    // this deleted package contains running package
                    int j = 0;
                    // Stops at the first DOWNLOADING item, so at most one item goes to the
                    // service. j ends at that item's index, or at size when none is downloading.
                    for (; j < downloadInfosWaitDelete.size(); ++j) {
                        DownloadInfo downloadInfo = downloadInfosWaitDelete.get(j);
                        if (downloadInfo.state == DownloadInfoState.DOWNLOADING) {
                            Log.d("offlinecacheLog", "deleteSelectedItem  DownloadInfoState.DOWNLOADING");
                            // The item is set to PAUSE before it is handed to the service, so the
                            // checks below and the SQL loop in this thread identify it by index j.
                            downloadInfo.state = DownloadInfoState.PAUSE;
                            Intent intent = new Intent(mActivity, DownloadService.class);
                            Bundle bundle = new Bundle();
                            // ACTION_DELETE_DOWNLOADING_WHT goes to DownloadService with the "client" meta-data of the
                            // CacheActivity component. The downloading half then completes when
                            // DeleteDownloadingHandler receives deleteFlag.
                            bundle.putInt(DownloadService.ACTION_KEY, DownloadService.ACTION_DELETE_DOWNLOADING_WHT);
                            ActivityInfo actInfo = null;
                            try {
                                actInfo = mActivity.getPackageManager()
                                        .getActivityInfo(new ComponentName(mActivity, "com.torsazo.talktvgame.activity.CacheActivity"), PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                            }

                            // The service receives the "client" value from the CacheActivity
                            // component's meta-data.
                            String clientString = actInfo.metaData.getString("client");
                            bundle.putString("client", clientString);
                            intent.putExtra("bundle", bundle);

                            mActivity.startService(intent);
                            break;// 调用下载服务的删除删除下载包后直接跳出循环，然后开始删除其它下载包
                        }
                    }

                    // With nothing downloading, the downloading half counts as finished at once.
                    if (j == downloadInfosWaitDelete.size()) {// 刚好下载列表中没有正在下载的下载包
                        deleteDownloadingOver = true;
                    }
                    // Final copy for the runnable. When j equals size, no index i in the loop
                    // matches it, so every selected row is deleted.
                    final int downloadingIndex = j;

                    // 待删除包中只有正在下载的下载包
                    if (downloadInfosWaitDelete.size() == 1 && j == 0) {
                        deleteNotDownloadingOver = true;
                    }

                    // Any selected item other than a lone downloading one sends the database
                    // delete to sqlThreadPool. The row handed to the service is skipped there.
                    if (downloadInfosWaitDelete.size() > 1 || (downloadInfosWaitDelete.size() == 1 && j != 0)) {
                        DownloadManager.sqlThreadPool.submit(new Runnable() {

                            @Override
                            public void run() {

                                for (int i = 0; i < downloadInfosWaitDelete.size(); ++i) {
                                    DownloadInfo downloadInfo = downloadInfosWaitDelete.get(i);
                                    if (i != downloadingIndex) {
                                        accessDownload.deleteProgramSub(downloadInfo, true);
                                    }
                                }
                                // Set before DELETE_END so dismissDeleteDialog sees this half as
                                // finished.
                                deleteNotDownloadingOver = true;
                                cachingHandler.sendEmptyMessage(DELETE_END);
                            }
                        });
                    }
                }
            }.start();

        }
    }

    /**
     * Removes every entry with the given programId. The i-- makes the element shifted into slot i
     * get checked too, so duplicates are all removed.
     */
    public void removeFromSlected(int programId) {
        for (int i = 0; i < downloadInfosWaitDelete.size(); ++i) {
            DownloadInfo info = downloadInfosWaitDelete.get(i);
            if (info.programId == programId) {
                downloadInfosWaitDelete.remove(i--);
            }
        }
    }

    //运行新任务
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each click restarts the idle timer that ChangeDownloadTaskHandler waits on.
        lastEditTime = System.currentTimeMillis();
        // Guards against a click on a stale row after the list shrank.
        if (position >= downloadInfos.size()) {
            return;
        }
        DownloadInfo downloadInfo = downloadInfos.get(position);

        // In edit mode a click only toggles selection and redraws; nothing is sent to the service.
        if (editState) {
            if (downloadInfo.pendingState == 0) {
                downloadInfo.pendingState = 1;
                downloadInfosWaitDelete.add(downloadInfo);
            } else {
                downloadInfo.pendingState = 0;
                removeFromSlected(downloadInfo.programId);
            }
            cacheAdapter.notifyDataSetChanged();
        } else {
            // Normal mode: the new state is written to the database, then the chosen action is
            // sent to DownloadService.
            Bundle bundle = new Bundle();
            AccessDownload accessDownload = new AccessDownload(mActivity);

            // Clicking the current row toggles between DOWNLOADING, sent as ACTION_PAUSE, and
            // PAUSE, sent as ACTION_DOWNLOAD_NEW_TASK.
            if (currentPosition == position) {
                // toggle between downloading and paused
                if (downloadInfo.state == DownloadInfoState.DOWNLOADING) {
                    downloadInfo.state = DownloadInfoState.PAUSE;
                    action = DownloadService.ACTION_PAUSE;
                } else {
                    downloadInfo.state = DownloadInfoState.DOWNLOADING;
                    action = DownloadService.ACTION_DOWNLOAD_NEW_TASK;
                }
            } else {
                // Switching rows moves the downloading row in the database back to WAITTING and
                // sends ACTION_CHANGE_TASK. If nothing is downloading, ACTION_DOWNLOAD_NEW_TASK is sent.
                ArrayList<DownloadInfo> downloadingInfos = accessDownload.queryDownloadInfo(DownloadInfoState.DOWNLOADING);
                // Only the first downloading row returned is moved back to WAITTING.
                if (downloadingInfos != null && downloadingInfos.size() > 0) {
                    DownloadInfo downloadingInfo = downloadingInfos.get(0);
                    Log.d("offlinecacheLog", "downloadingInfo");

                    downloadingInfo.state = DownloadInfoState.WAITTING;
                    accessDownload.updateDownloadInfo(downloadingInfo);
                    action = DownloadService.ACTION_CHANGE_TASK;
                } else {
                	action = DownloadService.ACTION_DOWNLOAD_NEW_TASK;
                }

                // The clicked row becomes DOWNLOADING. The in-memory row at the old
                // currentPosition is demoted too when it still shows DOWNLOADING; the bound check
                // covers a list that has shrunk.
                downloadInfo.state = DownloadInfoState.DOWNLOADING;
                if(currentPosition < downloadInfos.size()){
	                DownloadInfo downloadInfo_test = downloadInfos.get(currentPosition);
	                if (downloadInfo_test.state == DownloadInfoState.DOWNLOADING) {
	                    downloadInfo_test.state = DownloadInfoState.WAITTING;
	                    accessDownload.updateDownloadInfo(downloadInfo_test);
	                }
                }
            }
            // Persists the clicked row's new state after any demotions, so the database holds a
            // single DOWNLOADING row from this click.
            accessDownload.updateDownloadInfo(downloadInfo);
            // currentPosition is also rewritten by getView whenever it draws a DOWNLOADING row.
            currentPosition = position;
            if (mActivity != null) {
                // Unlike the delete path and ChangeDownloadTaskHandler, this intent carries no
                // "client" value.
                Intent intent = new Intent(mActivity, DownloadService.class);
                bundle.putInt(DownloadService.ACTION_KEY, action);
                intent.putExtra("bundle", bundle);
                mActivity.startService(intent);
                cacheAdapter.notifyDataSetChanged();
            }
            // When the service reports a user pause, the pause dialog opens; it closes when
            // PauseDownloadingHandler gets pauseFlag.
            if (DownloadService.pauseFlagByUser) {
                cachingHandler.sendEmptyMessage(PAUSE_START);            	
            }
        }
    }

    // Waits until the user stops editing for longer than "internal" ms, then tells the download service to switch tasks
    class ChangeDownloadTaskHandler extends Handler {

        /**
         * Without a looper argument the handler binds to the calling thread's looper.
         */
        public ChangeDownloadTaskHandler() {
        }

        /**
         * Used by onCreate with the background HandlerThread's looper.
         */
        public ChangeDownloadTaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Polls every 100 ms until the idle time has passed. Example: with internal = 1000 and
            // no further clicks, the first check that passes comes about 1100 ms after the last
            // click.
            switch (msg.what) {
                case changeTaskFlag:
                    Bundle bundle = new Bundle();
                    Log.d(offlinecacheLog, "ChangeDownloadTaskHandler");
                    while (!editFlag) {
                        if (System.currentTimeMillis() - lastEditTime > internal) {

                            Log.d(offlinecacheLog, "start service");
                            if (changeDownloadPositionFlag) {// the start state
                                // First run after onCreate: records the position and always goes
                                // on to start the service.
                                changeDownloadPosition = currentPosition;
                                changeDownloadPositionFlag = false;
                            } else {
                                // If the position has not changed and action is ACTION_CHANGE_TASK, the service is
                                // not started. This break leaves editFlag false.
                                if (changeDownloadPosition == currentPosition && action == DownloadService.ACTION_CHANGE_TASK) {
                                    Log.d(offlinecacheLog, "do nothing");
                                    break;
                                } else {
                                    changeDownloadPosition = currentPosition;
                                }
                            }

                            // If mActivity is null, the loop exits without starting the service
                            // and editFlag stays false.
                            if (mActivity != null) {
                                Intent intent = new Intent(mActivity, DownloadService.class);
                                bundle.putInt(DownloadService.ACTION_KEY, action);
                                intent.putExtra("bundle", bundle);
                                ActivityInfo actInfo = null;
                                try {
                                    actInfo = mActivity.getPackageManager().getActivityInfo(new ComponentName(mActivity, "com.torsazo.talktvgame.activity.CacheActivity"),
                                            PackageManager.GET_META_DATA);
                                } catch (PackageManager.NameNotFoundException e1) {
                                    e1.printStackTrace();
                                }
                                String mete_data = actInfo.metaData.getString("client");
                                bundle.putString("client", mete_data);
                                mActivity.startService(intent);
                                // Ends the outer while loop; this message is then done.
                                editFlag = true;
                            }
                            break;
                        }
                        try {
                            // Sleeping here blocks only the background HandlerThread.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Toggles edit mode and redraws so each row swaps its status image for the select image.
     */
    public void setState() {
        editState = !editState;
        if (cacheAdapter != null) {
            cacheAdapter.notifyDataSetChanged();
        }
    }

    public boolean getEditState() {
        return editState;
    }

    /**
     * Draws rows from the list given to it, which getData passes as the shared static
     * downloadInfos.
     */
    private class CachingAdapter extends BaseAdapter {

        private ArrayList<DownloadInfo> downloadInfos;

        public CachingAdapter(ArrayList<DownloadInfo> downloadInfos) {
            this.downloadInfos = downloadInfos;
        }

        @Override
        public int getCount() {
            return downloadInfos != null ? downloadInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return downloadInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position; no stable ids are used.
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag, so findViewById
         * runs only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                convertView = inflater.inflate(R.layout.offline_caching_item, null);

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.progressView = (TextView) convertView.findViewById(R.id.progress_txt);
                viewHolder.leftView = (ImageView) convertView.findViewById(R.id.cache_center_caching_select_status_img1);
                viewHolder.rightView = (ImageView) convertView.findViewById(R.id.cache_center_caching_download_status_img1);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final DownloadInfo info = this.downloadInfos.get(position);
            String name = info.programName;
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameView.setText(name);
            }
            int progress = info.progress;
            // Progress is an integer percentage; 42 shows as "42%" and sets the bar to 42.
            String stringProgress = String.valueOf(progress);
            if (!TextUtils.isEmpty(stringProgress)) {
                viewHolder.progressView.setText(stringProgress + "%");
            }
            viewHolder.progressBar.setProgress(progress);
            // Drawing a DOWNLOADING row also moves the static currentPosition to it, which
            // onItemClick compares against to decide between toggling and switching.
            if (info.state == DownloadInfoState.DOWNLOADING) {
                currentPosition = position;
                viewHolder.rightView.setImageResource(R.drawable.cache_status_begin);
            } else if (info.state == DownloadInfoState.WAITTING) {
                viewHolder.rightView.setImageResource(R.drawable.cache_status_wait);
            } else if (info.state == DownloadInfoState.PAUSE) {
                viewHolder.rightView.setImageResource(R.drawable.cache_status_stop);
            } else if (info.state == DownloadInfoState.ERROR) {
                viewHolder.rightView.setImageResource(R.drawable.cache_status_error);
                viewHolder.progressView.setText("下载失败");
            } else if (info.state == DownloadInfoState.PARSE_ERROR) {
                viewHolder.rightView.setImageResource(R.drawable.cache_status_error);
                viewHolder.progressView.setText("解析失败");
            }

            // Final copy so the click listener can change this row's image.
            final ViewHolder holder = viewHolder;
            // The select image toggles selection directly and swaps its own picture without a full
            // redraw, in step with the edit-mode branch of onItemClick.
            viewHolder.leftView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (info.pendingState) {
                        case 0:
                            holder.leftView.setImageResource(R.drawable.cache_center_cached_subitem_list_select);
                            info.pendingState = 1;
                            downloadInfosWaitDelete.add(info);
                            break;
                        case 1:
                            holder.leftView.setImageResource(R.drawable.cache_center_cached_subitem_list_unselect);
                            info.pendingState = 0;
                            removeFromSlected(info.programId);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Edit mode shows only the select image, normal mode only the status image; the select
            // image reflects pendingState.
            if (editState) {// 编辑状态
                viewHolder.leftView.setVisibility(View.VISIBLE);
                viewHolder.rightView.setVisibility(View.GONE);
                if (info.pendingState == 1) {
                    viewHolder.leftView.setImageResource(R.drawable.cache_center_cached_subitem_list_select);
                } else {
                    viewHolder.leftView.setImageResource(R.drawable.cache_center_cached_subitem_list_unselect);
                }
            } else {
                viewHolder.leftView.setVisibility(View.GONE);
                viewHolder.rightView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip lookups.
     */
    static class ViewHolder {
        public TextView nameView;
        public TextView progressView;
        public ImageView leftView;
        public ImageView rightView;
        public ProgressBar progressBar;
    }

    /**
     * Created on the main thread in onActivityCreated, so every dialog and toast change runs there
     * whichever thread posted the message.
     */
    static final class CachingHandler extends Handler {

        private CachingFragment fragment;

        public CachingHandler(CachingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_START:
                    fragment.showDeleteDialog();
                    break;
                case DELETE_END:
                    fragment.dismissDeleteDialog();
                    break;
                case PAUSE_START:
                	fragment.showPauseDialog();
                	break;
                case PAUSE_END:
                	DownloadManager.downloadPools.isShutdown();
                	fragment.dismissPauseDialog();
                    break;
                case DELETE_NO_DATA:
                    // Shows the toast for a delete request with nothing selected.
                    Toast.makeText(fragment.getActivity(), R.string.no_item_selected, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Finishes the downloading half of a delete. The DownloadInfo in msg.obj has its row deleted
     * on sqlThreadPool, then the flag is set and DELETE_END posted.
     */
    public static class DeleteDownloadingHandler extends Handler {
        private CachingFragment fragment;

        /**
         * This constructor leaves fragment null; handleMessage uses only static state, so either
         * constructor works with it.
         */
        public DeleteDownloadingHandler(Looper looper) {
            super(looper);
        }

        public DeleteDownloadingHandler(CachingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case deleteFlag:
                	final DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                    DownloadManager.sqlThreadPool.submit(new Runnable() {

                        @Override
                        public void run() {
                            accessDownload.deleteProgramSub(downloadInfo, true);
                            deleteDownloadingOver = true;
                            cachingHandler.sendEmptyMessage(DELETE_END);
                        }
                    });
                    break;

                default:
                    break;
            }
        }

    }
    
    /**
     * Turns pauseFlag into PAUSE_END on cachingHandler so the pause dialog closes on the main
     * thread.
     */
    public static class PauseDownloadingHandler extends Handler {
        private CachingFragment fragment;

        public PauseDownloadingHandler(Looper looper) {
            super(looper);
        }

        public PauseDownloadingHandler(CachingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case pauseFlag:
                    Log.d("offlinecacheLog", "pause finished!");
                    cachingHandler.sendEmptyMessage(PAUSE_END);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Download callbacks reload the list; the reload is skipped while a dialog is up or edit mode
     * is on.
     */
    public void onComplete(DownloadInfo downloadInfo) {
        refreshData();
    }

    public void onError(DownloadInfo downloadInfo) {
        refreshData();
    }

    public void onRefresh(DownloadInfo downloadInfo) {
        refreshData();
    }
}
