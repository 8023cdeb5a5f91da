package com.torsazo.talktvgame.temp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a reply that carries only a status: "" when the code ("code", else "errcode", else
 * "errorCode") is 0, else the server's msg; "error" when the reply is no JSON or has no msg. Subclasses read the
 * content of a successful reply in onSuccess.
 */
public class ResultParser extends JSONParser {

	@Override
	public String parse(String jsonData) {
		try {
			JSONObject jo = new JSONObject(jsonData);
			int code = -1;
			if (jo.has("code")) {
				code = jo.optInt("code");
			} else if (jo.has("errcode")) {
				code = jo.optInt("errcode");
			} else if (jo.has("errorCode")) {
				code = jo.optInt("errorCode");
			}
			if (code != 0) {
				return jo.optString("msg", "error");
			}
			JSONObject content = jo.optJSONObject("content");
			onSuccess(content == null ? new JSONObject() : content);
			return "";
		} catch (JSONException e) {
			e.printStackTrace();
			return "error";
		}
	}

	/**
	 * Reads the content of a successful reply; a plain status reply has nothing to read.
	 */
	protected void onSuccess(JSONObject content) throws JSONException {
	}
}
