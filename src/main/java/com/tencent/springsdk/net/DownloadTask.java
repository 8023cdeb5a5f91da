package com.tencent.springsdk.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Downloads to filePath and resumes from any existing file with a Range request. Network reads and
 * file writes run on separate threads that share mSaveQueue.
 */
public class DownloadTask extends HttpTask {
	private static final int RECEVIE_CACHE = 4096;
	private String filePath;

	private int savedLenth;
	private long receivedLen;
	private long totalLen;
	private ConcurrentLinkedQueue<byte[]> mSaveQueue = new ConcurrentLinkedQueue<byte[]>();
	private boolean stopFlag = false;
	private FileOutputStream mfileOS;
	private Object saveLock = new Object();
	
	private long mNotifyInteval = 500;
	
	private long mlastNofiyTime = 0;
	
	public DownloadTask(Context context,String savePath)
	{
		super(context);
		filePath = savePath;
	}
	
	@Override
	public void setData(String url,byte[] data)
	{
		super.setData(url, data);
	}
	
	/**
	 * 准备写入文件，判断文件大小，偏移请求包
	 */
	protected void prepareData() 
	{
		super.prepareData();
		// Runs only while no stream is open. The resume offset is the current file length, and
		// both counters start there so totals include bytes already on disk.
		if(mfileOS == null)
		{
			receivedLen =0;
			File file = new File(filePath);
			if(file.exists())
			{
				receivedLen = file.length();
				savedLenth = (int) receivedLen;
				// For example, a 1000-byte file sends "bytes=1000-", and the file is opened for
				// appending.
				addHeader("Range" ,"bytes=" + receivedLen + "-");
			}
			
			try {
				mfileOS = new FileOutputStream(file,true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected void onDataRecieve(HttpResponse response) throws IOException 
	{
		HttpEntity httpEntity = response.getEntity();
		byte[] cache = new byte[RECEVIE_CACHE];
		// A full response to a Range request carries the whole body, so the file is rewritten.
		if(receivedLen > 0 && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		{
			if(mfileOS != null)
			{
				mfileOS.close();
			}
			mfileOS = new FileOutputStream(filePath, false);
			receivedLen = 0;
			savedLenth = 0;
		}
		
		// The content length covers only the remaining range, so bytes already on disk are added:
		// 4000 remaining plus 1000 saved gives 5000. An unknown length (-1, e.g. a chunked reply)
		// leaves totalLen at -1 until the stream ends.
		long contentLength = httpEntity.getContentLength();
		totalLen = contentLength < 0 ? -1 : contentLength + receivedLen;
		//开始保存线程
		SaveThread saveT = new SaveThread();
		saveT.start();
		Thread.yield();
		InputStream is = httpEntity.getContent();
		// 循环读取数据
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		while(totalLen < 0 || receivedLen < totalLen)
		{
			int readLen = is.read(cache);
			if(readLen < 0 && totalLen < 0)
			{
				// the end of the stream is the end of the file: an empty chunk has the save thread
				// finish once the chunks before it are written, with no progress report after it
				synchronized (saveLock) {
					totalLen = receivedLen;
					mSaveQueue.add(new byte[0]);
					saveLock.notify();
				}
				break;
			}
			if(readLen < 0)
			{
				stopSaveThread();
				throw new IOException("stream ended before content length");
			}
			baos.write(cache, 0, readLen);
			receivedLen += readLen;
			// Each chunk is copied into a new array, so the reused cache can be refilled while the
			// save thread still holds the queued copy.
			onSaveData(baos.toByteArray());
			baos.reset();
			if(isCancel())
		    {
				stopSaveThread();
				return;
		    }
		}
		baos.close();
		is.close();
		return;
	}
	
	
	private volatile boolean bSaveThreadStarted = false;
	
	/*
	 *  跳转到保存数据线程
	 * */
	private void onSaveData(byte[] d)
	{
		long t = System.currentTimeMillis();
		// Progress is reported at most once per mNotifyInteval (500 ms), and only with a known
		// length.
		if(totalLen > 0 && t-mlastNofiyTime > mNotifyInteval)
		{
			notifyUpdateProgress((int)receivedLen,(int)totalLen);
			mlastNofiyTime = t;
		}
		
		// Waits until the save thread has entered wait() at least once, so the first notify cannot
		// be missed.
		while(true && !bSaveThreadStarted)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (saveLock) {
			mSaveQueue.add(d);
			saveLock.notify();  
		}
	}
	
	private void notifyUpdateProgress(int v,int total)
	{
		if(mUIEvent != null)
		{
			mUIEvent.onProgressUpdate(getUrl(), v, total);
		}
	}
	
	/**
	 * 数据保存部分，为了不影响数据接收，从接收线程分离出来
	 */
	private class SaveThread extends Thread
	{
		public SaveThread()
		{
			super("SaveThread");
		}
		
		public void run()
		{
			// Loops until stopFlag is set by a finished or failed write or by stopSaveThread. Each
			// wake-up drains the whole queue, or stops at the next chunk once stopFlag is set.
			while(!stopFlag)
			{
				synchronized (saveLock) {
					try {
						bSaveThreadStarted = true;
						// a chunk queued while the earlier ones were written has had its notify already
						if (mSaveQueue.isEmpty() && !stopFlag) {
							saveLock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				while(mSaveQueue.size() > 0)
				{
					byte[] data = null;
					synchronized (saveLock) {
					  	data = mSaveQueue.poll();
						if (data == null) {continue;}
					}

				    try {
				    	saveToFile(data);
				    } catch (IOException ex) {
				    	ex.printStackTrace();
				    	// A write error stops saving and is reported with error code 0.
				    	stopFlag = true;
				    	notifyError();
				    	break;
				    }

				    if(stopFlag)
				    {
				    	break;
				    }
				}
			}
			if(mfileOS != null)
			{
				try {
					mfileOS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mfileOS = null;
			}
		}
	}

	/**
	 * 写入文件
	 */
	protected void saveToFile(byte[] dataToSave) throws IOException 
	{
		savedLenth += dataToSave.length;
		if(mfileOS == null)
		{
			mfileOS = new FileOutputStream(new File(filePath),true);
		}
		mfileOS.write(dataToSave);
		mfileOS.flush();
		
		// Finish is signalled only when the bytes written, including the resumed part, equal
		// totalLen. The stream is then closed and the save loop stops.
		if(savedLenth == totalLen)
		{
			if(mfileOS != null)
			{
				mfileOS.close();
				mfileOS = null;
			}
			stopFlag = true;
			notifyFinish();
		}
	}
	
	private void stopSaveThread()
	{
		synchronized (saveLock) {
			stopFlag = true;
			saveLock.notify();
		}
	}
	
	private void notifyError()
	{
		if(mUIEvent != null)
		{
			mUIEvent.onDownloadError(getUrl(), 0, filePath);
		}
	}
	
	private void notifyFinish()
	{
		if(mUIEvent != null)
		{
			mUIEvent.onDownloadFinish(getUrl(), filePath);
		}
	}

	@Override
	protected void onDataReceiveFailed() 
	{
		if(mUIEvent != null)
		{
			mUIEvent.onDownloadError(getUrl(), 0, filePath);
		}
	}
	
	
	
	
}
