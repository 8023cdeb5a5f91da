package com.torsazo.talktv2.dynamiccrack;

import java.util.HashMap;

/**
 * 网页地址解析结果回调
 */
public interface LuaCrackCallback {
	/**
	 * @param urlsMap   "standardDef"/"hightDef"/"superDef" 到视频地址，失败时为 null
	 * @param urlNum    地址个数
	 * @param initUrl   被解析的网页地址
	 * @param returnMsg "cracksucceed"、"crackfailed" 或 "timeout"
	 */
	void onComplete(HashMap urlsMap, int urlNum, String initUrl, String returnMsg);
}
