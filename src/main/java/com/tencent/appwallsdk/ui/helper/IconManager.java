/*
 * Loads app icons for ImageViews by http URL, serving them from a static in-memory cache, else
 * decoding a local file on a decoder thread, and downloading that file on a second thread when
 * decoding yields nothing. getIcon records the waiting ImageView and optional Handler, then queues
 * the URL in mUrl2DecodeList with its file path in mUrl2PathMap. DecoderThread decodes, caches and
 * calls doCallback, or hands the URL to addDownloadIconQueue; DownloadThread passes queued URLs to
 * DownloadHelper, whose state messages reach mDownloadHandler and so onDownloadIconFinish, which
 * decodes the finished file. doCallback posts to RefreshImageViewHandler, which sets the bitmap on
 * views waiting for that URL and drops them from mImageView2UrlMap. Both worker threads wait on
 * lock objects until queuing code calls notify, and destory stops them and clears all state.
 */
package com.tencent.appwallsdk.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.tencent.appwallsdk.logic.QQAppWallController;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图标管理器
 */
public class IconManager {

    private static final String TAG = IconManager.class.getSimpleName();
    /**
     * Sent to a caller's icon Handler with obj = Object[]{url, bitmap}, and to mRefreshHandler
     * with obj = url only.
     */
    public static final int MSG_REFRESH_ICON = 1;
    public static final int MSG_REMOVE_PINDINGVIEW = 2;

    /**
     * When the icon directory holds more files than this at construction, every file in it is
     * deleted.
     */
    private static final int MAX_ICON_COUNT = 1000; // icon的最大个数

    /**
     * Reset to null by destory, so the next getInstance builds a new manager with fresh worker
     * threads.
     */
    private static IconManager mInstence = null;

    /**
     * Static, so it outlives an instance; created lazily by getCache under mCacheLock.
     */
    private static IconCache mCache = null; // 图标缓存
    private static Object mCacheLock = new Object();

	/**
	 * Built with a Callback and no Looper, so it runs on the looper of the thread that constructs
	 * IconManager; it only routes state-change messages with status 4 or 5 and returns false for
	 * all.
	 */
	private Handler mDownloadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DownloadHelper.MSG_DOWNLOAD_STATE_CHANGE: {
				String stringUrl = (String) msg.obj;
				int status = msg.arg1;
				switch (status) {
				case 4: { // 下载完成
					onDownloadIconFinish(stringUrl);
					break;
				}
				case 5: { // 下载出错
					int errorCode = msg.arg2;
					onDownloadIconException(stringUrl, errorCode);
					break;
				}
				default:
					break;
				}
			}
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * mDecodeLock wakes DecoderThread and mDownloadLock wakes DownloadThread; both are only
	 * monitors for wait/notify.
	 */
	private Object mDecodeLock = new Object();
	private Object mDownloadLock = new Object();

    private DecoderThread mDecoderThread = null;
    private DownloadThread mDownloadThread = null;

	/**
	 * One Handler per URL, so a later request for the same URL replaces the earlier Handler.
	 */
	private Map<String, Handler> mUrl2IconHandlerMap = new ConcurrentHashMap<String, Handler>(); // 这里已并发Map保持线程安全
    private Vector<String> mDownloadIconList = new Vector<String>(); // >>>>正在下载的图标列表，这个list保护图标只能下载一次
    /**
     * Queue consumed by DownloadThread; unlike mDownloadIconList, entries leave when the download
     * starts, not when it ends.
     */
    private Vector<String> mDownloadingList = new Vector<String>();
    
    private Vector<String> mUrl2DecodeList = new Vector<String>(); // 解码数据队列
    private Map<String, String> mUrl2PathMap = new ConcurrentHashMap<String, String>(); // 文件路径
	/**
	 * Each view waits for at most one URL, the last one requested for it.
	 */
	private final ConcurrentHashMap<ImageView, String> mImageView2UrlMap = new ConcurrentHashMap<ImageView, String>();

    private RefreshImageViewHandler mRefreshHandler = new RefreshImageViewHandler(); // UI线程Handler,通过消息处理控制CacheImageView的更新

	/**
	 * Both threads start here and then block until work is queued.
	 */
	private IconManager() {
        mDecoderThread = new DecoderThread();
        mDecoderThread.start();
        mDownloadThread = new DownloadThread();
        mDownloadThread.start();
        initCacheIcon(); // 限制缓存个数
    }
	
	private IconCache getCache() {
		if (mCache == null) {
			synchronized (mCacheLock) {
				if (mCache == null) {
					mCache = new IconCache();
				}
			}
		}
		return mCache;
	}
	
	public Handler getDownloadHandler() {
		return mDownloadHandler;
	}

    /**
     * 往队列中加入需要向iconDecoder添加的bitmap<p>
     *
     * @param url 网络图片路径
     * @param path 本地文件路径
     */

    private void addDecodeBitmapQueue(String url, String path) {
    	// Only a newly added URL wakes the decoder; a duplicate returns without notifying. notify
    	// must hold mDecodeLock's monitor, as wait/notify require.
    	boolean needNofity = false;
    	synchronized (mUrl2DecodeList) {
			if (!mUrl2DecodeList.contains(url)) {
				mUrl2DecodeList.add(url);
				mUrl2PathMap.put(url, path);
				needNofity = true;
			}
		}
     
    	if (needNofity) {
    		synchronized (mDecodeLock) {
				mDecodeLock.notify();
			}
    	}
    }
        
    private static String getIconStorePath() {
    	return QQAppWallController.getIconStorePath();
    }
    
    public static IconManager getInstance() {
    	if (mInstence == null) {
    		mInstence = new IconManager();
    	}
        return mInstence;
    }
    
    /**
     * 获取图标，若图标不存在，该函数始终返回null。
     * @param url 图标的url
     * @param iv
     *            图标所属ImageView，用于缓存等待加载的图片，有可能多次请求同一个图标，但全部为同一个ImageView，如 Butterfly
     * @param productid 产品id
     * @param iconHandler 图标加载完回调的handler，若该参数不为空，即使iv不为空也会回调
     * @param isListScorllStateIdle 为了解决listview滑动过程中，卡的情况
     * @return 图标，如果图标已存在，直接返回，若不存在，开启异步队列下载图标
     */

    public Bitmap getIcon(String url, ImageView iv, long productid, Handler iconHandler, boolean isListScorllStateIdle) {
        if (url != null) {
        	// Non-http schemes, https included, return null without queuing anything.
        	if (!url.startsWith("http://")) {
        		return null;
        	}

        	try {
				Bitmap bm = getCache().get(url); 
				if (bm != null) { // 缓存中存在，直接返回
					// On a hit the view is unregistered so an earlier pending request for it
					// cannot later overwrite this icon.
					if (iv != null)
						removePindingImageView(iv);
					return bm;
				}					
				// Registered before the scroll check so requestPindingIcon can load the icon once
				// scrolling stops.
				cachePindingImageView(url, iv, iconHandler);				
				// While scrolling, only the request is recorded; no decode or download is queued.
				if (!isListScorllStateIdle) {
					return null;
				}
				if (!mUrl2DecodeList.contains(url)
						&& !mDownloadIconList.contains(url)) { // 正在下载列表.图片不会很快就下载解码完成，不加下载列表，会导致重复下载，造成浪费)
					// The local file name is the flattened URL from convertUrlToLocalFile under
					// the icon store directory.
					String path = getIconStorePath() + convertUrlToLocalFile(url);
					if (path != null && path.length() > 0) {
						addDecodeBitmapQueue(url, path);
					}
				}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return null;
    }
    
    /**
     * 图标下载完毕或图标已经缓存时，由iconDecoder调用，该函数必须是线程安全的
	 * @param bm 已下载完成的图标
	 */
    private void doCallback(String url, Bitmap bm) {
        // The caller's Handler is removed as it is used, so it fires once and only for a non-null
        // bitmap.
        if (bm != null) {
	        Handler iconHandler = mUrl2IconHandlerMap.remove(url);
	        if (iconHandler != null) {
				Message msg = Message.obtain();
				Object[] obj = { url, bm };
				msg.what = MSG_REFRESH_ICON;
				msg.obj = obj;
				iconHandler.sendMessage(msg);
	        }
        }
        
        // Null after destory, so no refresh is posted then.
        if (mRefreshHandler != null) {
	        Message msg = Message.obtain();
	        msg.what = MSG_REFRESH_ICON;
	        msg.obj = url;
	        mRefreshHandler.sendMessage(msg);
        }
    }

    public void destory() {
        mUrl2DecodeList.clear();
        mUrl2PathMap.clear();
        mUrl2IconHandlerMap.clear();
		mDownloadIconList.clear();
		mDownloadingList.clear();
        mImageView2UrlMap.clear();
        if (mDecoderThread != null) {
        	mDecoderThread.destory();
        	mDecoderThread = null;
        }
        if (mDownloadThread != null) {
        	mDownloadThread.destory();
        	mDownloadThread = null;
        }
        getCache().destory();
        mRefreshHandler = null;
        mInstence = null;
    }

	/**
	 * mDownloadIconList marks the URL as pending until finish or error; mDownloadingList is the
	 * work queue, and only a new entry there wakes DownloadThread.
	 */
	private void addDownloadIconQueue(String url) {

		if (!mDownloadIconList.contains(url)) {
			mDownloadIconList.add(url);
		}

		if (!mDownloadingList.contains(url)) {
			mDownloadingList.add(url);
			synchronized (mDownloadLock) {
				mDownloadLock.notify();
			}
		}
	}
	
	/**
	 * 图标下载完毕后由downloaderhanlder回调
	 */
	public void onDownloadIconFinish(String url) {
		// A null path means the URL was never queued for decode, or destory cleared the map, so
		// the event is ignored.
		String path = mUrl2PathMap.get(url);
		if (path != null) {
			if (mDownloadIconList.contains(url)) { // 从下载列表删除
				mDownloadIconList.remove(url);
			}

			// 将图片从Sdcard取出来，加入缓存，然后回调
            Bitmap bm; 
			try {
				bm = BitmapFactory.decodeFile(path);
			} catch (Throwable e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = MSG_REMOVE_PINDINGVIEW;
				msg.obj = url;
				mRefreshHandler.sendMessage(msg);
				return;
			}
			getCache().put(url, bm);
			doCallback(url, bm);
		}
	}

	/**
	 * 图标下载出现异常后由downloaderhanlder回调
	 * 
	 * @param url 图标对应的url
	 * @param httpStatusCode
	 */
	public void onDownloadIconException(String url, int httpStatusCode) {
		// Only the pending mark is cleared, so a later getIcon for this URL can queue it again.
		if (mDownloadIconList.contains(url)) { // 从下载列表删除
			mDownloadIconList.remove(url);
		}
	}
    
	/**
	 * 清理最大数目不要超过MAX_ICON_COUNT，防止文件数量太大。
	 */
    public void initCacheIcon(){
		// Runs on its own thread so the constructor does not block on listing the directory.
		Thread thread = new Thread() {
			public void run() {
				handleIconFile(getIconStorePath(), MAX_ICON_COUNT);
			}

		};
    	thread.start();
	}
    
    private void handleIconFile(String pathIcon, int maxCount){
        	File dirIcon = new File(pathIcon);
        	if(dirIcon.exists()){
        		File[] iconFiles = dirIcon.listFiles();
        		// All files go, not only the excess: 1001 files removes all 1001, while 1000
        		// removes none.
        		if(iconFiles!=null&&iconFiles.length>maxCount){
					deleteFiles(iconFiles);
        		}
        	}
    }
	
    private static String convertUrlToLocalFile(String url) {
    	Uri uri = Uri.parse(url);
    	String path = uri.getPath() + "_" + uri.getQuery();
    	if (path != null) {
			path = path.replace("/", "_").replace("\\", "_").replace("*", "_")
					.replace("?", "_").replace("=", "_").replace(".", "_");
			path += ICON_EXT_NAME;
    	}
		
		return path;
    }
    //删除给定的所有文件
	private void deleteFiles(File[] files) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File icons = files[i];
				icons.delete();
			}
		}
	}

    private static final String ICON_EXT_NAME = ".qqmm";
    
    /**
     * Only the in-memory bitmaps are dropped; files on disk, queues and pending views stay.
     */
    public void clear() {
    	getCache().destory();
    }
    
    /**
     * 若url所指定的图标不存在，访问该接口记录等待图标下载完成的Handler，该接口线程安全
     *  
     * @param url
     *            App图片url
     * @param iv
     *            等待该图标的ImageView
     * @param iconHandler
     *            回调的Handler
     */
	private void cachePindingImageView(String url, ImageView iv, Handler iconHandler) {
    	if (iconHandler != null) {
    		mUrl2IconHandlerMap.put(url, iconHandler);
    	}
        
        if (iv != null) {
        	// When a reused view switches to another URL, the Handler waiting on its old URL is
        	// dropped.
        	String oldUrl = mImageView2UrlMap.get(iv);
        	if (oldUrl != null && !oldUrl.equals(url)) {
        		mUrl2IconHandlerMap.remove(oldUrl);
        	}
			mImageView2UrlMap.put(iv, url);
        }
	}

	/**
	 * 请求列表中等待图标的ImageView
	 * 将ImageView列表中的对应url图标加载到对应的ImageView上<p>
	 */
	public synchronized void requestPindingIcon() {
		// Views whose icon is already cached get it and leave the map; the others are queued for
		// decode unless already queued, without the download-list check getIcon makes.
		if (mImageView2UrlMap.size() != 0) {
			Iterator<ImageView> iterator = mImageView2UrlMap.keySet().iterator();
			ImageView view;
			if (iterator != null) {
				while (iterator.hasNext()) {
					view = iterator.next();
					if (view != null) {
						String iconUrl = mImageView2UrlMap.get(view);
						Bitmap bm = getCache().get(iconUrl);
						if (bm != null) {
							view.setImageBitmap(bm);
							iterator.remove();
						} else if (!mUrl2DecodeList.contains(iconUrl)) {
							String path = convertUrlToLocalFile(iconUrl);
							if (path != null && path.length() > 0) {
								addDecodeBitmapQueue(iconUrl, getIconStorePath() + path);
							}
						}
					} 
				}
			} 
		} 
	}

	/**
	 * 刷新mImageView列表中等待图标的ImageView对应当前url的icon<p>
	 * @param url 图标url
	 */
	
	private void refreshPindingImageView(String url) {
		// Every view waiting on url gets the bitmap; a view stays pending if the cache no longer
		// holds it, for example after the cache was emptied.
		if (mImageView2UrlMap.size() != 0) {
			Iterator<ImageView> iterator = mImageView2UrlMap.keySet().iterator();
			ImageView view;
			if (iterator != null) {
				while (iterator.hasNext()) {
					view = iterator.next();
					if (view != null) {
						String iconUrl = mImageView2UrlMap.get(view);
						if (iconUrl.equals(url)) {
							Bitmap bmp = getCache().get(iconUrl);
							if (bmp != null) {
								view.setImageBitmap(bmp);
								iterator.remove();
							}
						}
					}
				}
			} 
		} 
	}

	/**
	 * Removes only the first view found waiting on url, then returns.
	 */
	private void removePindingImageView(String url) {
		ImageView view;
		Iterator<ImageView> iterator = mImageView2UrlMap.keySet().iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				view = iterator.next();
				if (view != null) {
					String iconUrl = mImageView2UrlMap.get(view);
					if (url.equals(iconUrl)) {
						iterator.remove();
						return;
					}
				}
			}
		}

	}
	
	private void removePindingImageView(ImageView iv) {
		if (mImageView2UrlMap.size() > 0) {
			mImageView2UrlMap.remove(iv);
		}
	}
	
	/**
	 * Empties the whole memory cache before the decoder retries.
	 */
	private void onLowMemory() {
		clear();
	}
	
	class DecoderThread extends Thread {
		
		private boolean bRun = true;
		
		public void run() {
			while (bRun) {
				synchronized (mDecodeLock) {
					try {
						// Waits only when the queue is empty, and re-checks bRun so it does not
						// sleep after destory's notify; any wake falls through to the drain loop,
						// which does nothing on an empty queue.
						if (bRun && mUrl2DecodeList.isEmpty()) mDecodeLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				while (mUrl2DecodeList.size() > 0) {
					String url;
					String path;
					// The head is taken under the list's lock, the same lock addDecodeBitmapQueue
					// uses to add URLs and paths.
					synchronized (mUrl2DecodeList) {
						url = mUrl2DecodeList.get(0);
						path = mUrl2PathMap.get(url);
						mUrl2DecodeList.remove(url);
					}
					if (path != null && path.length() > 0) {
						Bitmap bitmap = null;
						try {
							bitmap = BitmapFactory.decodeFile(path);
						} catch (Throwable e) {
							// 内存不足时清空缓存后重试一次
							onLowMemory();
							try {
								bitmap = BitmapFactory.decodeFile(path);
							} catch (Throwable ee) {
								
							}
						}
						if (bitmap != null) {
							getCache().put(url, bitmap);
							doCallback(url, bitmap);
						} else {
							addDownloadIconQueue(url);
						}
					}
				}
			}
		}
		
		public void destory() {
			// Clearing the queue and notifying lets a waiting run loop wake and exit.
			bRun = false;
			synchronized (mUrl2DecodeList) {
				mUrl2DecodeList.clear();
			}
			synchronized (mDecodeLock) {
				mDecodeLock.notify();
			}
		}
	}

	/**
	 * 图标的内存缓存，超过MAX_ICON_NUMBER个时清空
	 */
	private class IconCache {
		/**
		 * At most 301 entries: once put sees more than 300, the whole map is cleared before the
		 * new bitmap is stored, so the 302nd put leaves one entry.
		 */
		public static final int MAX_ICON_NUMBER = 300;      
	    private Map<String, Bitmap> url2BitmapMap = new ConcurrentHashMap<String, Bitmap>();

	    public IconCache() {
	    }
	    
	    public void destory() {
	    	url2BitmapMap.clear();
	    }

	    public void put(String url, Bitmap bitmap) {
	        if (bitmap == null)
	            return;
	        if (url2BitmapMap.size() > MAX_ICON_NUMBER) {
	        	url2BitmapMap.clear();
	        }
	        url2BitmapMap.put(url, bitmap);
	    }

	    public Bitmap get(String url) {
	    	// A null or empty URL returns null without a lookup, as ConcurrentHashMap rejects null
	    	// keys.
	    	return (url != null && url.length() != 0) ? url2BitmapMap.get(url) : null;
	    }
	}
	
	class DownloadThread extends Thread {
		
		private boolean bRun = true;
		
		public void run() {
			try {
				while (bRun) {
					synchronized (mDownloadLock) {
						try {
							if (bRun && mDownloadingList.isEmpty()) mDownloadLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					while (mDownloadingList.size() > 0) {
						String url;
						String path;
						{
							// The path was stored in mUrl2PathMap when the URL was queued for
							// decode.
							url = mDownloadingList.remove(0);
							path = mUrl2PathMap.get(url);
						}
						
						// Download state changes come back through mDownloadHandler.
						DownloadHelper.download(url, 0, path, mDownloadHandler, null, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		public void destory() {
			bRun = false;
			mDownloadingList.clear();
			synchronized (mDownloadLock) {
				mDownloadLock.notify();
			}
		}
	}
	
	/**
	 * Handler(this) binds to the looper of the thread constructing IconManager, so pending views
	 * are changed only on that thread.
	 */
	class RefreshImageViewHandler implements Handler.Callback {
		private Handler h = new Handler(this);
		
		public void sendMessage(Message msg) {
			h.sendMessage(msg);
		}
		
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case IconManager.MSG_REFRESH_ICON: {
					refreshPindingImageView((String) msg.obj);
					break;
				}
				case IconManager.MSG_REMOVE_PINDINGVIEW: {
					removePindingImageView((String) msg.obj);
					break;
				}
				default:
					break;
			}
			return false;
		}
	}
}
