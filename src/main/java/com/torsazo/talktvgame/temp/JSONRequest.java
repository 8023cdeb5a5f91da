package com.torsazo.talktvgame.temp;

/**
 * Builds the JSON body of one request.
 */
public abstract class JSONRequest {
	public abstract String make();
}
