/*
 * Variant of the network callbacks that adds an ishasLoading flag and an int position.
 */
package com.torsazo.talktvgame.temp;

public interface NetConnectionListenerNew{
	void onNetBegin(String method,boolean ishasLoading);

	void onNetEnd(int position, String result, String method, boolean ishasLoading);

	void onNetEnd(String result, String method, int select);

	void onCancel(String method);

	void onNetEnd(String result,String method);
}
