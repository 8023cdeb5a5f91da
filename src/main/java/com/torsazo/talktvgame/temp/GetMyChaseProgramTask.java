package com.torsazo.talktvgame.temp;

/**
 * The user's favourites: params Context, ChaseRequest, ChaseParser.
 */
public class GetMyChaseProgramTask extends JSONTask {

	public GetMyChaseProgramTask(NetConnectionListener listener) {
		super(listener, "chaseList");
	}
}
