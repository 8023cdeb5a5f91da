/*
 * Callbacks an HTTP task raises on its listener: request start, download progress, errors with the
 * save path, and completion.
 */
package com.tencent.springsdk.net;

public interface UIEvent {

	/* 下载开始事件 */
	public void onDownloadStart(String url);

	/* 下载失败 */
	public void onDownloadError(String url, int errorCode, String savePath);

	/* 更新下载进度 */
	public void onProgressUpdate(String url, int downSize, int totalSize);

	/* 下载完成 */
	public void onDownloadFinish(String url, String savePath);

}
