/*
 * One ad exposure record, keyed by app id and AdvId.
 */
package com.tencent.appwallsdk.logic.data;

/**
 * 广告曝光对象
 * 
 */
public class AdPVItem {

    public long AppId;
    public int AdvId;
    public int PV;

}
