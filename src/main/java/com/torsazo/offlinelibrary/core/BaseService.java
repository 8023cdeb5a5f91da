/*
 * Base for cache services that are started and never bound.
 */
package com.torsazo.offlinelibrary.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 缓存服务基类：只通过 startService 使用，不绑定
 */
public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses every bind request.
		return null;
	}
}
