/*
 * Callbacks through which a network task reports its start, result and cancellation.
 */
package com.torsazo.talktvgame.temp;

public interface NetConnectionListener {
	void onNetBegin(String method);

	void onNetEnd(String result, String method);

	void onNetEnd(String result, String method, int select);

	void onCancel(String method);
}
