/*
 * Android service that runs the local HTTP cache server on localhost port 38347, driven by an int
 * 'command' in the 'bundle' extra of start intents. Start builds the server on the external
 * storage root and runs its blocking start() on a background thread; a repeated start only resets
 * the shared segment state in CachingWhilePlayingNanoHTTPD. Stop calls the server's stop and drops
 * both references.
 */
package com.torsazo.cachingwhileplaying.server;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class CachingLocalServerService extends Service {
	private static final String TAG = "LocalServerService";
	
	public static final int SOCKET_PORT = 38347;
	
	public static final int COMMAND_INVALIDATE = 0;
	public static final int COMMAND_START = 1;
	public static final int COMMAND_STOP = 2;
	
	
	private LocalServerThread localServerThread;
	private CachingWhilePlayingServer server;
	
	private int mCommand;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent reruns the command kept in mCommand from the previous call.
		if (null != intent) {
			Bundle bundle = intent.getBundleExtra("bundle");
			mCommand = bundle.getInt("command", COMMAND_INVALIDATE);
		}

		switch (mCommand) {
		case COMMAND_START:
			this.startLocalHttpServerService();
			break;
		case COMMAND_STOP:
			this.stopLocalHttpServerService();
			break;
		default:
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startLocalHttpServerService() {
		if (null != this.server) {
			// The server already runs, so only its segment state is cleared and the next playlist
			// counts from index 0.
			CachingWhilePlayingNanoHTTPD.segsInfo.clear();
			CachingWhilePlayingNanoHTTPD.curReqSegIndex = 0;
			CachingWhilePlayingNanoHTTPD.totalSegCount = 0;
		} else {
			String appDir = Environment.getExternalStorageDirectory() + "/";
			File file = new File(appDir);
			this.server = new CachingWhilePlayingServer("localhost", SOCKET_PORT, file, false, this);
			if(null == this.localServerThread) {
				this.localServerThread = new LocalServerThread();
				this.localServerThread.start();
				Log.e(TAG, "start local server");
			}
		}
	}

	private void stopLocalHttpServerService() {
		// Stop acts only when both a server and a thread exist.
		if (null != this.server && null != this.localServerThread) {
			this.localServerThread = null;
			this.server.stop();
			this.server = null;
			Log.e(TAG, "stop local server");
		}
	}

	private class LocalServerThread extends Thread {
		@Override
		public void run() {
			try {
				server.start();
			} catch (Exception e) {
				e.printStackTrace();
				// Clear the state so that a later start command builds a fresh server.
				if (localServerThread == this) {
					localServerThread = null;
					server = null;
				}
			}
		}
	}
}
