package com.torsazo.talktvgame.net;

/**
 * 发送请求的监听
 * 
 * */
public interface NetConnectionListener {

	/**
	 * 当请求开始时
	 * 
	 * @param method
	 *            请求的方法名
	 * @param isLoadMore
	 *            是否是加载更多
	 * */
	void onNetBegin(String method, boolean isLoadMore);

	/**
	 * 当请求结束时
	 * 
	 * @param retCode
	 *            返回代码
	 * @param errMsg
	 *            错误信息
	 * @param method
	 *            请求的方法名
	 * @param isLoadMore
	 *            是否是加载更多
	 * 
	 * */
	void onNetEnd(int retCode, String errMsg, String method, boolean isLoadMore);

	/**
	 * 当请求取消时
	 * 
	 * @param method
	 *            请求的方法名
	 * @param isLoadMore
	 *            是否是加载更多
	 * 
	 * */
	void onCancel(String method, boolean isLoadMore);

}
