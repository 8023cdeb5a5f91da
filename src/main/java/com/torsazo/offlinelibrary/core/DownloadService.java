/*
 * Runs as an Android service that takes commands from start intents, picks the first record in the
 * DOWNLOADING state from the download store, and hands it to DownloadManager as an m3u8 or mp4/flv
 * job, resolving page URLs through the Lua parser first. Broadcasts whose actions carry the client
 * prefix drive notification updates, moving on to the next waiting record on completion, and
 * delayed retries. Connectivity and storage broadcasts stop or resume the work. State is shared
 * through static fields of DownloadManager (pause and delete flags, thread pools) and this class's
 * static client, NOTIFICATION_ID and pauseFlagByUser, while a main-thread Handler serializes
 * retries and parse outcomes. Receivers are registered on the first start command that carries an
 * intent, and a Wi-Fi lock is held from then until onDestroy.
 */
package com.torsazo.offlinelibrary.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torsazo.offlinecachelibrary.R;
import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;
import com.torsazo.talktv2.dynamiccrack.LuaCrackCallback;
import com.torsazo.talktv2.dynamiccrack.LuaUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class DownloadService extends BaseService {

	/**
	 * Log tag for command and request tracing, kept separate from TAG.
	 */
	public static final String offlinecacheLog = "offlinecacheLog";
	
    /**
     * Values expected in the "from" extra that onStartCommand reads into the from field.
     */
    public static int fromCacheCenter = 1, fromOther = 0;

    /**
     * Prefix of every broadcast action this service sends or matches. registReceiver reads it
     * once, when it builds the filters, but onReceive and each send read it every time. A change
     * made by a later start command therefore affects sending and matching but not the registered
     * filter.
     */
    public static String client = "tvfan_dota";
    
    /**
     * This class only sets it, to true, on ACTION_PAUSE.
     */
    public static boolean pauseFlagByUser = false;
    
    /**
     * One ID serves the foreground notification and the progress and finished notices, so each
     * post replaces the previous one. setNotificationId changes it for the known client names.
     */
    public static int NOTIFICATION_ID = 1011;
    
    public static final String ACTION_KEY = "action";
    
    /**
     * Command codes carried under ACTION_KEY. Any code that onStartCommand doesn't match,
     * including ACTION_INVILIDATE and ACTION_DOWNLOAD_NEW_TASK, takes the new-task path.
     */
    public static final int ACTION_INVILIDATE = -1, ACTION_DELETE_DOWNLOADING = 2, ACTION_DOWNLOAD_NEW_TASK = 3, ACTION_PAUSE = 4 ,ACTION_CHANGE_TASK = 5
    		,ACTION_DELETE_DOWNLOADING_WHT = 6;
    
    /**
     * Last command and origin read from the start bundle. A start without a bundle resets action
     * to ACTION_INVILIDATE, which leads to the new-task path.
     */
    int action, from;

    public static final String TAG = "DownloadService";

    public boolean DEBUG = true;
    
    // parse fail
    public static final int PARSE_FAIL = 456;

    // retry to parse
    public static final int PARSE_RETURY = 786;
    
    //网络出错重试
    public static final int ERROR_RETURY = 788;
    
    protected static final int WIFI_AVALIABLE = 0;
    
    //wifi可用
    public static final int WIFI_AVAILABLE = 789;
    
    public static final int PARSE_COMPLETE = 123;

    private static final int interval = 2000;

    /**
     * Set by init, so that the receivers are registered once and onDestroy unregisters them only
     * if they were registered.
     */
    public boolean isInitialed;
    
    /** 第一次注册不作处理 **/
    public boolean firstRegist = true;
    
    /**
     * Record currently going through the Lua parser, read by parse, the callback and the
     * PARSE_FAIL handler. A second parse request overwrites it while the first callback is still
     * pending, and the callback compares initUrl to drop answers for any other URL.
     */
    private DownloadInfo serviceDownloadInfo;
    
    private AccessDownload accessDownload;
    
    /**
     * Assigned from DownloadManager.getInstance each time a request or download starts; close
     * relies on it being non-null.
     */
    private DownloadManager downloadManager;
    
    /**
     * Created lazily on the first start command with an intent, then kept for the life of the
     * service.
     */
    private WifiManager.WifiLock wifiLock = null;
    
    private static final String wifiLockString = "tvFanWifiLock";
    
    ArrayList<DownloadInfo> downloadingInfos = new ArrayList<DownloadInfo>();

    /** 网络连接广播 **/
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once.
            // Dropping that first delivery keeps registration itself from stopping or resuming
            // downloads.
            if(firstRegist){
            	firstRegist = false;
            	return;
            }
            String action = intent.getAction();
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) return;
            ConnectivityManager connMgr = (ConnectivityManager) DownloadService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // On Wi-Fi the resume waits 30 s, and any pending WIFI_AVAILABLE is removed first. A
            // flapping connection therefore produces one resume, 30 s after the last Wi-Fi event.
            if(networkInfo!=null && ConnectivityManager.TYPE_WIFI==networkInfo.getType()){
            	handler.removeMessages(WIFI_AVAILABLE);
				handler.sendEmptyMessageDelayed(WIFI_AVAILABLE, 30000L);
				Log.e(TAG, "wifi connect");
            }else{
            	DownloadManager.stop();
            	DownloadService.this.stopForeground(true);
            }
        }
    };

    /** sdcard unmounted **/
    private BroadcastReceiver sdcardReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only an unmount acts; mounted and eject are matched and ignored.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action));
            else if (Intent.ACTION_MEDIA_EJECT.equals(action));
            else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
            {
                DownloadManager.stop();
                DownloadService.this.stopForeground(true);
            }
        }
    };


    /**
     * Blocking HTTP GET to a fixed address with 30 s connect and read timeouts. It returns true
     * only on status 200 and false on any other code or on any exception. On the main thread
     * Android throws NetworkOnMainThreadException, which lands in the catch and gives false.
     */
    public static boolean checkNetWorkStatus()
    {
        HttpURLConnection connection;
        try
        {
            URL url = new URL("http://www.baidu.com");
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            int rspCode = connection.getResponseCode();
            if (rspCode == HttpURLConnection.HTTP_OK)
            {
                return true;
            } else
            {
                return false;
            }
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Reads the whole response one byte at a time into a growable buffer and decodes it as UTF-8.
     * It returns true only if the text contains the expected host name, so a reachable page from
     * another site still yields false.
     */
    public boolean openUrl()
    {
        URL url = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try
        {
            String urlStr = "HTTP://www.baidu.com/index.html";
            Log.d(offlinecacheLog, "openUrl:"+urlStr);

            url = new URL(urlStr);
            URLConnection urlCon = url.openConnection();
            urlCon.setConnectTimeout(1500);
            is = urlCon.getInputStream();
            bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            /* Convert the Bytes read to a String. */
            String myString = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
        
            bis.close();
            is.close();
            if(myString.indexOf("www.baidu.com") > -1) {
            	return true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try {
                if (bis != null) bis.close();
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent arrives when the system recreates this sticky service. The method returns
        // before init and the Wi-Fi lock, so that path registers and locks nothing.
        if (intent == null) {
        	return super.onStartCommand(intent, flags, startId);
        }
        
        // from and action come from the "bundle" extra. "client" is applied only when non-empty,
        // and it also selects the notification ID.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
        	//表示其他应用启动
          	from = bundle.getInt("from");
        	//表示动作
          	action = bundle.getInt(ACTION_KEY, ACTION_INVILIDATE);
          	if(!TextUtils.isEmpty(bundle.getString("client"))){
          		client = bundle.getString("client");
          		setNotificationId(client);
          	}
        }else {
        	action = ACTION_INVILIDATE;
        }
    	
		// Sets the delete flag before deleteDownloadingFile and drops the foreground notification,
		// but doesn't start another task here.
		if (action == ACTION_DELETE_DOWNLOADING) {
			Log.d(offlinecacheLog, "ACTION_DELETE_DOWNLOADING");
			DownloadManager.download_delete = true;
			DownloadManager.deleteDownloadingFile();
			stopForeground(true);
		}else if (action == ACTION_PAUSE) {
			Log.d(offlinecacheLog, "ACTION_PAUSE");
			handler.removeMessages(ERROR_RETURY);
			handler.removeMessages(WIFI_AVAILABLE);
			handler.removeMessages(PARSE_RETURY);
			// Snapshot of the pool's active thread count, taken before stop runs.
			DownloadManager.countOfActiveDownloadThreadPools = DownloadManager.downloadPools.getActiveCount();
			//主动暂停标记，用户不在线
			pauseFlagByUser = true;
			DownloadManager.stop();
		}else if (action == ACTION_DELETE_DOWNLOADING_WHT) {
			Log.d(offlinecacheLog, "ACTION_DELETE_DOWNLOADING_WHT");
			handler.removeMessages(ERROR_RETURY);
			handler.removeMessages(WIFI_AVAILABLE);
			handler.removeMessages(PARSE_RETURY);
			DownloadManager.countOfActiveDownloadThreadPools = DownloadManager.downloadPools.getActiveCount();
			DownloadManager.download_delete = true;
			DownloadManager.deleteDownloadingFile();
        }else if (action == ACTION_CHANGE_TASK) {
        	Log.d(offlinecacheLog, "ACTION_CHANGE_TASK");
        	handler.removeMessages(ERROR_RETURY);
			handler.removeMessages(WIFI_AVAILABLE);
			handler.removeMessages(PARSE_RETURY);
			DownloadManager.stop();
			DownloadManager.download_delete = false;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							onDowloadRequest();
						}
					});
				}
			}).start();
        } else {
        	// Default path for ACTION_DOWNLOAD_NEW_TASK and for any unknown or missing action: it
        	// cancels pending retries, resets both flags and starts the first DOWNLOADING record.
        	Log.d(offlinecacheLog, "ACTION_DOWNLOAD_NEW_TASK");
        	handler.removeMessages(ERROR_RETURY);
			handler.removeMessages(WIFI_AVAILABLE);
			handler.removeMessages(PARSE_RETURY);
        	DownloadManager.download_delete = false;
        	DownloadManager.download_pause = false;
        	onDowloadRequest();
        }
        
        // Receivers are registered after the command has been handled, and only once per service
        // instance.
        if (!isInitialed) {
            init();
        }
        //wifi 锁定
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The lock is created once and reacquired whenever it isn't held; only onDestroy releases
        // it.
        if (wifiLock == null) wifiLock =wifiManager.createWifiLock(wifiLockString);
        if (!wifiLock.isHeld()) wifiLock.acquire();
        
        // START_STICKY asks the system to recreate the service after it is killed, with the null
        // intent handled at the top.
        return START_STICKY;
    }
    
    
    /**根据不同clientName选择不同的NOTIFICATION_ID
     * @param clientName
     */
    private void setNotificationId(String clientName) {
    	// Any other name leaves NOTIFICATION_ID unchanged, so it keeps whatever the previous
    	// client set.
    	if(clientName.equals("tvfan_dota")){
			NOTIFICATION_ID = 1011;
    	}else if (clientName.equals("tvfan_lol")){
    		NOTIFICATION_ID = 1013;
    	}else if (clientName.equals("tvfan_dota2")){
    		NOTIFICATION_ID = 1012;
    	}
		
		Log.e("notification", clientName + "--" + NOTIFICATION_ID);
	}


	@Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering only after init has run avoids the IllegalArgumentException thrown for a
        // receiver that was never registered.
        if (isInitialed) {
            unregisterReceiver(downloadReceiver);
            unregisterReceiver(networkReceiver);
            unregisterReceiver(sdcardReceiver);
        }
        if(wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();
        }
    }

    @Override
    public void onCreate()
    {
    	// Thread pools and the Lua runtime are prepared once per service instance, before any
    	// start command arrives.
    	super.onCreate();
    	DownloadManager.creatThreadPools();
    	LuaUtil.getInstance().init(this);
    }

    /** 下载第一条下载中状态的任务 **/
	private synchronized void onDowloadRequest() {
		// If any record is PAUSE, the running download is stopped and the foreground notification
		// removed. Then the first DOWNLOADING record, and only index 0, is started. When external
		// storage isn't mounted, a toast is shown instead and nothing is kept for later.
		Log.e(offlinecacheLog, "onDownloadRequest");
		downloadManager = DownloadManager.getInstance(this);
		ArrayList<DownloadInfo> pauseInfos = getPauseInfos();
		if(pauseInfos != null && pauseInfos.size()>0){
			DownloadManager.stop();
			stopForeground(true);
		}
		ArrayList<DownloadInfo> downloadingInfos = getDownloadingInfos();
		if(downloadingInfos != null && downloadingInfos.size()>0){
			DownloadInfo downloadInfo = downloadingInfos.get(0);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				executeDownload(downloadInfo);
			else
				Toast.makeText(DownloadService.this, "SD卡不存在，无法缓存", Toast.LENGTH_SHORT).show();
		}
	}

    /** wifi connect **/
    public void downloadOnNetConnected() {
    	// Promotes a record to DOWNLOADING only when none is in that state: the first WAITTING
    	// record, or failing that the first PAUSE record. onDowloadRequest then starts the first
    	// DOWNLOADING record.
    	Log.e("DownloadService", "downloadOnNetConnected");
    	ArrayList<DownloadInfo> downloadIngs = getDownloadingInfos();
    	if (downloadIngs == null || downloadIngs.size() <= 0)
    	{
    		ArrayList<DownloadInfo> wattingInfos = getWattingInfos();
    		if(wattingInfos != null && wattingInfos.size()>0){
    			DownloadInfo wattingInfo = wattingInfos.get(0);
    			wattingInfo.state = DownloadInfoState.DOWNLOADING;
    			updateDownloadInfo(wattingInfo);
    		}else{
    			ArrayList<DownloadInfo> pauseInfos = getPauseInfos();
    			if(pauseInfos != null && pauseInfos.size()>0){
    				DownloadInfo pauseInfo = pauseInfos.get(0);
    				pauseInfo.state = DownloadInfoState.DOWNLOADING;
    				updateDownloadInfo(pauseInfo);
    			}
    		}
    	}
    	
    	onDowloadRequest();
    }

    /**
     * Each of these queries the store afresh, and callers treat the result as possibly null or
     * empty.
     */
    private ArrayList<DownloadInfo> getDownloadingInfos() {
		return getAccessDownload().queryDownloadInfo(DownloadInfoState.DOWNLOADING);
	}
	
	private ArrayList<DownloadInfo> getWattingInfos() {
		return getAccessDownload().queryDownloadInfo(DownloadInfoState.WAITTING);
	}
	
	private ArrayList<DownloadInfo> getPauseInfos() {
		return getAccessDownload().queryDownloadInfo(DownloadInfoState.PAUSE);
	}



	private void updateDownloadInfo(DownloadInfo downloadInfo) {
		getAccessDownload().updateDownloadInfo(downloadInfo);
		
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(client + "_"+"com.torsazo.offlinecache.progressrefresh"))
			{
				DownloadInfo info = new DownloadInfo();
				int progress = intent.getIntExtra("progress", 0);
				info.progress = progress;
				DownloadInfo loadInfo = (DownloadInfo) intent.getSerializableExtra("loadinfo");
				if (loadInfo != null ){
					// Reposts under NOTIFICATION_ID, which replaces the foreground notification's
					// content with the progress held in the serialized record.
					Notification mNotification = createNotification(loadInfo, false);
	    			NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    			mNM.notify(NOTIFICATION_ID, mNotification);
				}
			} else if (intent.getAction().equals(client + "_"+"com.torsazo.offlinecache.speedrefresh"))
			{
				DownloadInfo info = new DownloadInfo();
				int speed = intent.getIntExtra("speed", 0);
				info.speed = speed;
				DownloadInfo loadInfo = (DownloadInfo) intent.getSerializableExtra("loadinfo");
				if (loadInfo != null )
				{
					Notification mNotification = createNotification(loadInfo, false);
	    			NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    			mNM.notify(NOTIFICATION_ID, mNotification);
				}
			}else if(intent.getAction().equals(client + "_"+"com.torsazo.offlinecache.complete")){
				// Clears the progress notice. On Wi-Fi, downNext promotes the next WAITTING record
				// and starts it; when none is promoted, the service leaves the foreground and
				// stops itself. Off Wi-Fi nothing further starts until the network receiver
				// resumes.
				DownloadInfo loadInfo = (DownloadInfo) intent.getSerializableExtra("loadinfo");
				NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (loadInfo != null ){
		        	mNM.cancel(NOTIFICATION_ID);
				}
				if (getWifiAvailable()) {
					boolean isSucceed = downNext();
					if (isSucceed) onDowloadRequest();
					else {
						DownloadService.this.stopForeground(true);
						DownloadService.this.stopSelf();
					}
				}
				// The finished notice goes up after stopForeground(true), which would remove it, and
				// only with progress 100: a delete sends this action too, to remove the notification.
				if (loadInfo != null && intent.getIntExtra("progress", 0) == 100) {
		        	mNM.notify(NOTIFICATION_ID, createNotification(loadInfo, true));
				}
			}else if(intent.getAction().equals(client + "_"+"com.torsazo.offlinecache.error")){
				Log.e(TAG, "ACTION_DOWNLOAD_ERROR");
            	// Removing any pending ERROR_RETURY first means repeated errors push the single
            	// retry back to 30 s after the latest error instead of stacking several retries.
            	handler.removeMessages(ERROR_RETURY);
            	handler.sendEmptyMessageDelayed(ERROR_RETURY, 30000L);
			}else if(intent.getAction().equals(client + "_"+"com.torsazo.offlinecache.pause")){
				Log.e(TAG, "ACTION_DOWNLOAD_PAUSE");
            	// Pause and parse-error only drop the foreground state; this receiver leaves the
            	// stored record states as they are.
            	DownloadService.this.stopForeground(true);
			}else if(intent.getAction().equals(client + "_"+"com.torsazo.offlinecache.parseError")){
				Log.e(TAG, "ACTION_DOWNLOAD_PARSE_ERROR");
            	DownloadService.this.stopForeground(true);
			}
		}
	};


    /** 执行下载 **/
    public void executeDownload(DownloadInfo downloadInfo)
    {
        if (DEBUG)
            Log.e(TAG, "executeDownload");

        DownloadInfo.UrlType type;
        if ((downloadInfo.initUrl != null && downloadInfo.initUrl.endsWith("-webparse"))){
        	type = DownloadInfo.UrlType.TYPE_UNKNOW;
        	downloadInfo.initUrl = downloadInfo.initUrl.substring(0, downloadInfo.initUrl.indexOf("-webparse"));
        }else if((downloadInfo.initUrl != null && downloadInfo.initUrl.endsWith("html"))){
        	type = DownloadInfo.UrlType.TYPE_UNKNOW;
        }else{
        	type = DownloadUtils.getUrlType(downloadInfo.initUrl);
        }
        
        switch (type)
        {
        case TYPE_M3U8:
            downloadM3u8(downloadInfo);
            break;
        case TYPE_FLV:
        case TYPE_MP4:
            downloadMp4(downloadInfo);
            break;
        case TYPE_UNKNOW:
        {
            // Parsing is asynchronous, so the record is parked in serviceDownloadInfo for the
            // callback. If the Lua state isn't ready, the request is only logged, and the record
            // stays DOWNLOADING with no download running.
            serviceDownloadInfo = downloadInfo;
            boolean luaInited = LuaUtil.getInstance().getLuaState();
            if (luaInited)
                parse();
            else
                Log.e(TAG, "lua not ready");
            break;
        }
        // Deletes the program's records and shows a toast. When reached through onDowloadRequest,
        // accessDownload has already been set by getAccessDownload.
        default:
        	//删除
    		accessDownload.deleteProgram(downloadInfo.programId);
            Toast.makeText(getApplicationContext(), "无法缓存此段", Toast.LENGTH_SHORT).show();
            break;
        }
    }


	/**
	 * Returns true only when no record is DOWNLOADING and a WAITTING record was promoted, and it
	 * changes the store only: callers start the download with onDowloadRequest. It returns false
	 * both when something is already downloading and when nothing is waiting.
	 */
	public boolean downNext() {

		ArrayList<DownloadInfo> downloading = getAccessDownload()
				.queryDownloadInfo(DownloadInfoState.DOWNLOADING);

		if (downloading == null || downloading.size() == 0) {
			ArrayList<DownloadInfo> waittings = getAccessDownload()
					.queryDownloadInfo(DownloadInfoState.WAITTING);
			if (waittings != null && waittings.size() > 0) {
				DownloadInfo downloadInfo = waittings.get(0);
				downloadInfo.state = DownloadInfoState.DOWNLOADING;
				updateDownloadInfo(downloadInfo);
				
				return true;
			}
			Log.e(TAG, "downNext");
		}else{
			Log.e(TAG, "has downloading");
		}
		return false;
	}


    private void init() {

        registReceiver();
        isInitialed= true;

    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        // The six download actions are built from client as it stands at registration.
        filter.addAction(client+"_"+"com.torsazo.offlinecache.error");
        filter.addAction(client+"_"+"com.torsazo.offlinecache.complete");
        filter.addAction(client+"_"+"com.torsazo.offlinecache.progressrefresh");
        filter.addAction(client+"_"+"com.torsazo.offlinecache.pause");
        filter.addAction(client+"_"+"com.torsazo.offlinecache.speedrefresh");
        filter.addAction(client+"_"+"com.torsazo.offlinecache.parseError");
        registerReceiver(downloadReceiver, filter);
        
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering for this sticky action triggers the immediate delivery that firstRegist
        // discards.
        registerReceiver(networkReceiver, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // 存储卡广播只匹配带 file 数据的过滤器
        filter3.addDataScheme("file");
        registerReceiver(sdcardReceiver, filter3);
        Log.e(TAG, "registReceiver");

    }

    /** 解析 **/
    public void parse()
    {
        if (DEBUG)
            Log.e(TAG, "parse");
        // Requires serviceDownloadInfo to be set; the result arrives later in
        // luaCrackCallback.onComplete.
        LuaUtil.getInstance().luaCrackForCache(serviceDownloadInfo.initUrl, luaCrackCallback, 978449);
    }

    // 解析回调
    private LuaCrackCallback luaCrackCallback = new LuaCrackCallback(){

        @Override
        public void onComplete(HashMap urlsMap, int urlNum, String initUrl, String returnMsg)
        {
            // Answers for any URL other than the current record's are ignored. A success replaces
            // initUrl, so a late duplicate answer for the old URL is dropped as well.
            if (initUrl != null && initUrl.equals(serviceDownloadInfo.initUrl))
            {
                // A timeout retries through the handler, which parses again only on Wi-Fi. Any
                // returnMsg not listed here counts as a failure.
                if ("timeout".equals(returnMsg))
                {
                    /** 解析超时 ；重试**/
                    Log.e(TAG, "parse timeout PARSE_RETRY");
                    handler.removeMessages(PARSE_RETURY);
                    handler.sendEmptyMessage(PARSE_RETURY);
                } else if ("crackfailed".equals(returnMsg)){
                	handler.sendEmptyMessage(PARSE_FAIL);
                } else if ("cracksucceed".equals(returnMsg)){
                    String parseUrl = null;
                    if (urlsMap != null)
                    {
                        // Later assignments win, giving superDef over hightDef over standardDef.
                        // For example, standardDef "a.mp4" and hightDef "b.m3u8" with no superDef
                        // give "b.m3u8".
                        parseUrl = (String) urlsMap.get("standardDef");
                        String hightDefUrl = (String) urlsMap.get("hightDef");
                        String superDefUrl = (String) urlsMap.get("superDef");

                        if (hightDefUrl != null)
                            parseUrl = hightDefUrl;
                        if (superDefUrl != null)
                            parseUrl = superDefUrl;

                    }
                    
                    if (parseUrl == null)
                    {
                    	handler.sendEmptyMessage(PARSE_FAIL);
                    } else
                    {
                        // The resolved URL replaces initUrl on the record in memory, and it is
                        // classified as in executeDownload. An unresolved type here becomes
                        // PARSE_FAIL instead of another parse.
                        serviceDownloadInfo.initUrl = parseUrl;
                        DownloadInfo.UrlType type = DownloadUtils.getUrlType(serviceDownloadInfo.initUrl);
                        switch (type)
                        {
                        case TYPE_M3U8:
                            downloadM3u8(serviceDownloadInfo);
                            break;
                        case TYPE_FLV:
                        case TYPE_MP4:
                            downloadMp4(serviceDownloadInfo);
                            break;
                        default:
                            handler.sendEmptyMessage(PARSE_FAIL);
                            break;
                        }
                    }
                } else {
                	handler.sendEmptyMessage(PARSE_FAIL);
                }
            }

        }
    };
    
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the service, the main thread, and handles messages and posted runnables there one at a time.
     * removeMessages before a send keeps at most one message of a kind pending.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case PARSE_RETURY:
                {
                	// The retry runs at once, with no delay, and only on Wi-Fi; otherwise it turns
                	// into PARSE_FAIL.
                	boolean wifiAvailable = getWifiAvailable();
                	//wifi可用才重试解析
                	if(wifiAvailable){
                		parse();
                	}else{
                    	handler.sendEmptyMessage(PARSE_FAIL);
                    }
                }
                    break;
                case PARSE_FAIL:
                {
                    // Marks the parked record PARSE_ERROR in the store and broadcasts parseError,
                    // which the download receiver turns into leaving the foreground.
                    serviceDownloadInfo.state = DownloadInfoState.PARSE_ERROR;
                    accessDownload.updateDownloadInfo(serviceDownloadInfo);
                    Intent intent = new Intent(client + "_"
            				+ "com.torsazo.offlinecache.parseError");
        			sendBroadcast(intent);
                }
                    break;
                case ERROR_RETURY:
                {
                	// On Wi-Fi, while any record is still DOWNLOADING, downNext returns false and
                	// the service leaves the foreground and stops itself. The errorRetury
                	// broadcast goes out on Wi-Fi whichever branch runs.
                	boolean wifiAvailable = getWifiAvailable();
                	if(wifiAvailable){
                		boolean isSucceed = downNext();
						if (isSucceed)
							onDowloadRequest();
						else {
							DownloadService.this.stopForeground(true);
							DownloadService.this.stopSelf();
						}
				    	sendErrorRetryBroadcast();
                	}else{
						DownloadService.this
								.stopForeground(true);
                	}
                }
                break;
                case WIFI_AVAILABLE:
                {
                	// Arrives 30 s after the last Wi-Fi connectivity event.
                	downloadOnNetConnected();
                }
                break;
            }
        }
    };
    
	private AccessDownload getAccessDownload() {
		// Created lazily and reused by every store access in this class.
		if (accessDownload == null) {
			accessDownload = new AccessDownload(this);
		}

		return accessDownload;
	}


    public Notification createNotification(DownloadInfo downloadInfo, boolean isFinished)
    {
        Notification mNotification = new Notification();

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这两句是设定此Intent用新的Task来启动一个Activity
        intent.setAction(Intent.ACTION_VIEW);
        // A data Uri built from client makes each client's intent distinct. With request code 0
        // and FLAG_UPDATE_CURRENT, the PendingIntents of different clients therefore don't replace
        // one another.
        Uri uri = Uri.fromParts(client, client, null);
        intent.setData(uri);// 使之建立一个独特的Intent对象
        intent.putExtra("notification", "notification");// 标记由通知启动
        mNotification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.icon = android.R.drawable.stat_sys_download;// 必须设置,否则无法在通知中显示

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_cache_view);
        if(!TextUtils.isEmpty(downloadInfo.programName))
        	contentView.setTextViewText(R.id.name, downloadInfo.programName);
        // Progress is a percentage on a maximum of 100; for example, 37 shows "37%" and a bar
        // filled to 37 of 100.
        contentView.setTextViewText(R.id.err_text, downloadInfo.progress + "%");
        contentView.setProgressBar(R.id.progressBar, 100, downloadInfo.progress, false);
        mNotification.contentView = contentView;

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (isFinished)
        {
            // Finished notices add sound and vibration and switch to the done icon.
            mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            mNotification.icon = android.R.drawable.stat_sys_download_done;// 必须设置,否则无法在通知中显示
        }

        return mNotification;
    }

    private void downloadM3u8(DownloadInfo downloadInfo)
    {
        // The playlist is always saved under this fixed name, replacing the record's fileName. The
        // foreground notification is posted before the manager starts.
        downloadInfo.fileName = "game.m3u8";

        startForeground(NOTIFICATION_ID, createNotification(downloadInfo, false));

        DownloadManager.download_pause = false;
        DownloadManager.download_delete = false;
        downloadManager = DownloadManager.getInstance(DownloadService.this);
        DownloadManager.downloadM3u8File(downloadInfo);
    }

    private void downloadMp4(DownloadInfo downloadInfo)
    {
        // Unlike the m3u8 path, it leaves download_delete as it is and calls the instance method
        // rather than a static one.
        startForeground(NOTIFICATION_ID, createNotification(downloadInfo, false));

        DownloadManager.download_pause = false;
        downloadManager = DownloadManager.getInstance(DownloadService.this);

        downloadManager.downloadMp4File(downloadInfo);
    }

    public void close()
    {
        // Depends on downloadManager having been set by an earlier request or download.
        downloadManager.exit();
    }

    /**
     * 获取是否为wifi的连接状态
     * 
     * @return
     */
    private boolean getWifiAvailable()
    {
    	// True only when the active network is Wi-Fi, whether or not it reaches the internet.
    	Log.e(TAG, "getWifiState");
    	ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	if(networkInfo!=null && ConnectivityManager.TYPE_WIFI==networkInfo.getType()){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Returns true only when mobile data is neither connected nor connecting, the active network
     * is available and connected or connecting, and the blocking HTTP probe succeeds.
     * getNetworkInfo returns null for an unsupported type, and that case lands in the catch and
     * gives false.
     */
    public boolean getWifiAvailableOld()
    {
        boolean bFlag = false;

        try
        {
            ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            if (conManager != null)
            {
                NetworkInfo.State mobileState = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                boolean isMobileConn = mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING;
                // 移动网络未连接时，活动网络可用且能访问外网才算可用
                if (!isMobileConn)
                {
                    NetworkInfo info = conManager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable() && info.isConnectedOrConnecting()
                            && checkNetWorkStatus())
                    {
                        bFlag = true;
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return bFlag;
    }
    
    /** 发送网络错误重试广播 **/
	private void sendErrorRetryBroadcast(){
		// The action carries the current client prefix and isn't among the actions this service
		// registers for.
		Intent intent = new Intent(client + "_"
				+ "com.torsazo.offlinecache.errorRetury");
		sendBroadcast(intent);
	}


}
