/*
 * Wraps the caching-while-playing features behind one object. The constructor first sends a start
 * request to CachingWhilePlayingDownloadService, then builds a
 * CachingWhilePlayingInfoCreateHelper, then asks that helper to start its server. The other public
 * methods either forward to the helper or send another request to the service. Every service
 * request has one shape: an Intent aimed at the download service, carrying a Bundle under the
 * "bundle" extra whose ACTION_KEY int picks start, stop or seek. Program ids arrive as strings and
 * go through Integer.valueOf before reaching the helper, so a non-numeric id throws
 * NumberFormatException.
 */
package com.torsazo.cachingwhileplaying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torsazo.cachingwhileplaying.dao.CachingWhilePlayingInfoCreateHelper;
import com.torsazo.cachingwhileplaying.download.CachingWhilePlayingDownloadService;

public class CachingWhilePlayingHelper {
    private Context mContext;
    private CachingWhilePlayingInfoCreateHelper helper;

    public CachingWhilePlayingHelper(Context context) {
        this.mContext = context;
        // The start request goes out before helper exists. The server start comes after the
        // assignment because its null check would otherwise skip the call.
        creatCachingPools();
        helper = new CachingWhilePlayingInfoCreateHelper(context);
        startCachingWhilePlayingServer();
    }

    /**
     * 创建边播边存记录
     */
    public void createCachingWhilePlayingInfo(String programId, int subId, String mVideoSource){
        if(null != helper){
            helper.createInfo(Integer.valueOf(programId), subId, mVideoSource);
        }
    }

    /**
     * 启动服务
     */
    public void startCachingWhilePlayingServer(){
        if(null != helper){
            helper.startCachingWhilePlayingServer();
        }
    }

    /**
     * 停止本地服务
     */
    public void stopCachingLocalServerService(){
        if(null != helper){
            helper.stopCachingLocalServerService();
        }
    }

    /**
     * 获取视频缓存百分比
     */
    public float getCachedPercent(int position){
        // Stays 0 when helper is null; otherwise the result is whatever getBufferedPosition
        // reports for the given position.
        float cachedProgress = 0L;
        if(null != helper){
            cachedProgress = helper.getBufferedPosition(position);
        }
        return cachedProgress;
    }

    /**
     * 停止缓冲池
     */
    public void stopCachingPools(){
        if(null != helper){
            Intent service = new Intent(mContext, CachingWhilePlayingDownloadService.class);
            Bundle bundle = new Bundle();
            // The request type travels as the ACTION_KEY int inside the "bundle" extra.
            bundle.putInt(CachingWhilePlayingDownloadService.ACTION_KEY, CachingWhilePlayingDownloadService.ACTION_STOP);
            service.putExtra("bundle", bundle);
            mContext.startService(service);
        }
    }

    /**
     * 删除m3u8及本地缓存文件
     */
    public void deleteFile(){
        // Only deleteLocalFile is wrapped, so an exception from deleteM3u8 reaches the caller and
        // the local-file deletion is then not attempted.
        helper.deleteM3u8();
        try {
            helper.deleteLocalFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知下载服务进行seek
     */
    public void seekService(){
        if(null != helper){
            Intent service = new Intent(mContext, CachingWhilePlayingDownloadService.class);
            Bundle bundle = new Bundle();
            // The same Intent and Bundle shape as the stop request, differing only in the
            // ACTION_SEEK value.
            bundle.putInt(CachingWhilePlayingDownloadService.ACTION_KEY, CachingWhilePlayingDownloadService.ACTION_SEEK);
            service.putExtra("bundle", bundle);
            mContext.startService(service);
        }
    }


    /**
     * 创建缓冲池
     */
    private void creatCachingPools(){
        // Runs without looking at helper, since the constructor calls it before helper is
        // assigned.
        Intent service = new Intent(mContext, CachingWhilePlayingDownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CachingWhilePlayingDownloadService.ACTION_KEY, CachingWhilePlayingDownloadService.ACTION_START);
        service.putExtra("bundle", bundle);
        mContext.startService(service);
    }

    /**
     * 查询要播放的视频数据库中是否有记录
     */
    public boolean querryProgramExist(String programId, int subId, String mVideoSource){
        // For a programId such as "42", 42 is passed on; "abc" throws NumberFormatException before
        // the lookup.
        return helper.exists(Integer.valueOf(programId), subId, mVideoSource);
    }

    /**
     * 获取边播边存地址
     */
    public String getCachingWhilePlayingUrl( String programId, int subId, String mVideoSource){
        return helper.changeSourceToCachingWhilePlayingUrl(Integer.valueOf(programId), subId, mVideoSource);
    }

}
