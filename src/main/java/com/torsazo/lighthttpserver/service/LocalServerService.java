/*
 * Runs a local SimpleWebServer on the host "localhost" at a fixed port, with the external storage
 * root as its home directory. Each start request carries a command in its "bundle" extra that
 * starts or stops the server. Starting builds the server and hands its blocking start to a
 * background thread. Stopping, or a failed start, clears both fields so that a later start can
 * build a new server.
 */
package com.torsazo.lighthttpserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.torsazo.offline.lighthttpserver.SimpleWebServer;

import java.io.File;

public class LocalServerService extends Service {

	public static final int SOCKET_PORT = 38348;
	private static final String TAG = "LocalServerService";
	private SimpleWebServer server;
	public static final int COMMAND_INVALIDATE = 0;
	public static final int COMMAND_START = 1;
	public static final int COMMAND_STOP = 2;
	private int mCommand;
	private LocalServerThread localServerThread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent keeps the last command
		if (intent != null) {
			// A bundle without a "command" key yields COMMAND_INVALIDATE, which reaches the
			// default branch and does nothing.
			mCommand = intent.getBundleExtra("bundle").getInt("command", COMMAND_INVALIDATE);
		}
		switch (mCommand) {
		case COMMAND_START:
			startLocalHttpServerService();
			break;
		case COMMAND_STOP:
			stopLocalHttpServerService();
			break;
		default:
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startLocalHttpServerService() {
		// Repeated start commands do nothing while a server exists.
		if (server == null) {
			String filePath = Environment.getExternalStorageDirectory() + "/";
			File file = new File(filePath);
			server = new SimpleWebServer("localhost", SOCKET_PORT,
					file, false);
			if (localServerThread == null) {
				localServerThread = new LocalServerThread();
				localServerThread.start();
				Log.e(TAG, "start local server");
			}
		}

	}

	private void stopLocalHttpServerService() {
		if (server != null && localServerThread != null) {
			// The thread is cleared before stop() so that, if the stop makes start() throw, the
			// thread's catch block no longer sees itself as current.
			localServerThread = null;
			server.stop();
			server = null;
			Log.e(TAG, "stop local server");
		}
	}

	/**
	 * Calls server.start() off the main thread.
	 */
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
