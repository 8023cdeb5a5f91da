/*
 * Callbacks for download state changes and size progress, keyed by download URL.
 */
package com.tencent.appwallsdk.ui.helper;

public interface DownloadEventListener
{
    public abstract void onDownloadStateChange(String url, int newStatus);
    public abstract void onDownloadProgressUpdate(String url, int totalSize, int currentSize);
}
