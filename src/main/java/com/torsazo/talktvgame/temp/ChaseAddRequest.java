/*
 * Makes the "chaseAdd" body for one program. The program id is fixed at construction, and the user
 * and session fields are read from the current user when make() runs.
 */
package com.torsazo.talktvgame.temp;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "chaseAdd" body: the program to add to the current user's favourites.
 */
public class ChaseAddRequest extends JSONRequest {

	/**
	 * Package-private and set only by the constructor. make() sends it as a JSON number.
	 */
	long programId;

	public ChaseAddRequest(long programId) {
		this.programId = programId;
	}

	@Override
	public String make() {
		JSONObject JAUser = new JSONObject();
		try {
			JAUser.put("method", "chaseAdd");
			JAUser.put("version", JSONMessageType.APP_VERSION);
			JAUser.put("client", Constants.SOURCE_ANDROID);
			JAUser.put("userId", UserInfo.getCurretnUser().userId);
			// The server learns which program to add from this id alone. No name or picture is
			// sent.
			JAUser.put("programId", programId);
			JAUser.put("sessionId", UserInfo.getCurretnUser().sessionId);
			JAUser.put("jsession", UserInfo.getCurretnUser().jsession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JAUser.toString();
	}
}
