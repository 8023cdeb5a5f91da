package com.torsazo.talktvgame.net;

/**
 * 发送请求的监听
 * 
 * */
public interface NetConnectionListener {

	/**
	 * 当请求开始时
	 * 
	 * @param obj
	 *            传入对象
	 * @param isLongLink
	 *            是否是长链接
	 * */
	void onNetBegin(String obj, boolean isLongLink);

	/**
	 * 当请求结束时
	 * 
	 * @param retCode
	 *            返回代码
	 * @param obj
	 *            传入对象
	 * @param errMsg
	 *            错误信息
	 * @param isLongLink
	 *            是否是长链接
	 * 
	 * */
	void onNetEnd(int retCode, String obj, String errMsg, boolean isLongLink);

	/**
	 * 当请求取消时
	 * 
	 * @param obj
	 *            传入对象
	 * @param isLongLink
	 *            是否是长链接
	 * 
	 * */
	void onCancel(String obj, boolean isLongLink);

}
