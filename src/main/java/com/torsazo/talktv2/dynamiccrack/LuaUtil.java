/*
 * Runs a Lua script from the app's raw resources to pull video addresses out of a web page. There
 * is one shared instance. init stores the application context, and getLuaState loads the script
 * once into a shared Globals. luaCrackForCache then starts a thread for each request, downloads
 * the page, and calls the script's crack function while holding the instance lock. It turns the
 * returned table into a map and posts the callback to the main thread. If the script has not been
 * loaded, globals is null and the resulting exception is reported as "crackfailed".
 */
package com.torsazo.talktv2.dynamiccrack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torsazo.talktvdota2.R;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * 运行 Lua 解析脚本 R.raw.urlcrack：取网页内容，由脚本的 crack(pageUrl, html) 找出视频地址
 */
public class LuaUtil {
	private static final String TAG = "LuaUtil";
	/**
	 * Used for both the connect and the read timeout, each 15 s.
	 */
	private static final int TIMEOUT = 15000;
	private static LuaUtil instance;

	/** 脚本已加载 */
	public boolean luaReady = false;

	private Context context;
	private Globals globals;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so two first calls cannot create two instances.
	 */
	public static synchronized LuaUtil getInstance() {
		if (instance == null) {
			instance = new LuaUtil();
		}
		return instance;
	}

	/** 记下读取脚本资源用的 Context */
	public void init(Context ctx) {
		// The application context is kept so this singleton does not hold on to an activity.
		context = ctx.getApplicationContext();
	}

	/** 脚本是否可用，首次调用时加载脚本 */
	public synchronized boolean getLuaState() {
		// A failed load leaves luaReady false, so the next call tries again; without init, context
		// is null and nothing is attempted.
		if (!luaReady && context != null) {
			InputStream in = null;
			try {
				in = context.getResources().openRawResource(R.raw.urlcrack);
				Globals g = JsePlatform.standardGlobals();
				// call() runs the script's top level, which is what defines crack in these globals
				// before they are stored.
				g.load(in, "urlcrack", "t", g).call();
				globals = g;
				luaReady = true;
			} catch (Exception e) {
				Log.e(TAG, "load urlcrack", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return luaReady;
	}

	/**
	 * 异步解析网页 pageUrl，在主线程回调
	 */
	public void luaCrackForCache(final String pageUrl, final LuaCrackCallback callback, final int requestCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> urlsMap = null;
				String returnMsg;
				try {
					String html = readPage(pageUrl);
					Varargs result;
					// Uses the same lock as getLuaState, so the shared Globals runs one script
					// call at a time even with several request threads.
					synchronized (LuaUtil.this) {
						result = globals.get("crack").invoke(LuaValue.valueOf(pageUrl), LuaValue.valueOf(html));
					}
					// The map exists only once crack returns; an exception before this leaves it
					// null, and the callback then gets null with a count of 0.
					urlsMap = new HashMap<String, String>();
					LuaValue table = result.arg1();
					// A result that is not a table leaves the map empty, which is reported as
					// "crackfailed".
					if (table.istable()) {
						LuaValue key = LuaValue.NIL;
						while (true) {
							// next(NIL) returns the first pair and a nil key after the last; keys
							// and values are both turned into Java strings.
							Varargs next = ((LuaTable) table).next(key);
							key = next.arg1();
							if (key.isnil()) {
								break;
							}
							urlsMap.put(key.tojstring(), next.arg(2).tojstring());
						}
					}
					returnMsg = urlsMap.isEmpty() ? "crackfailed" : "cracksucceed";
				} catch (SocketTimeoutException e) {
					returnMsg = "timeout";
				} catch (Exception e) {
					Log.e(TAG, "crack " + pageUrl + ": " + e);
					returnMsg = "crackfailed";
				}
				final HashMap<String, String> map = urlsMap;
				final String msg = returnMsg;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// urlNum is the map's size, or 0 when the map is null.
						callback.onComplete(map, map == null ? 0 : map.size(), pageUrl, msg);
					}
				});
			}
		}).start();
	}

	private static String readPage(String pageUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		InputStream in = null;
		try {
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The page is always decoded as UTF-8, whatever charset it declares.
			return out.toString("UTF-8");
		} finally {
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
