package com.tencent.appwallsdk.ui.data;

import com.tencent.springsdk.utils.FileUtils;

/**
 * One download, kept by DownloadHelper per URL. State codes: 0/1 waiting, 2/3 downloading,
 * 4 downloaded, 5 failed, 6 installed, 999 removed. The task writes to mFullPathTemp, which is
 * renamed to mFullPath when it finishes, so a file at mFullPath is always complete.
 */
public class DownloadInfo
{
    public int mFileType;
    public int mState;
    public String mFullPath;
    public String mFullPathTemp;
    public String mAppName;
    /** null for icons */
    public ReportInfo mReportInfo;
    public int downloadSize;
    public int totalSize;

    public DownloadInfo(String url, String saveDir, String fileName, ReportInfo reportInfo)
    {
        mFullPath = FileUtils.joinPath(saveDir, fileName);
        mFullPathTemp = mFullPath + ".tmp";
        mReportInfo = reportInfo;
    }

    public void setAppName(String appName)
    {
        mAppName = appName;
    }

    public void setDownloadSize(int downloadSize)
    {
        this.downloadSize = downloadSize;
    }

    public void setTotalSize(int totalSize)
    {
        this.totalSize = totalSize;
    }
}
