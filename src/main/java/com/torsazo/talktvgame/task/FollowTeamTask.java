/*
 * Sends a team request under the given method name. doInBackground unpacks the team id and client
 * identifier, generateRequest builds the JSON request, NetUtil.execute sends it, and parse writes
 * the server's support flag into the caller's Team.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Team;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowTeamTask extends BaseTask<Team> {

	public FollowTeamTask(NetConnectionListener listener, String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("method", method);
			jsonObject.put("version", "1.0.6");
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);
			int teamId = (Integer) params[0];
			String imme = (String) params[1];
			jsonObject.put("teamId", teamId);
			jsonObject.put("clientIdentify", imme);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(Team team, String dataStr) {
		String msg = null;
		try {
			JSONObject json = new JSONObject(dataStr);
			int code = json.optInt("code", -1);
			if (code == 0) {
				JSONObject content = json.optJSONObject("content");
				if (content != null) {
					// followed mirrors content.support. If content is absent, the Team is left
					// unchanged, yet the call still counts as success.
					team.followed = content.optBoolean("support");
				}
			} else {
				msg = json.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "parseErr";
		}
		return msg;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context) params[0];
		// The team id and identifier sit at params[2] and [3], after the Context and the Team, and
		// are autoboxed into generateRequest.
		int teamId = (Integer) params[2];
		String immeNum = (String) params[3];
		String data = generateRequest(teamId, immeNum);
		int flag;
		if (data != null) {
			String res = NetUtil.execute(context, data, null);
			if (res != null) {
				String parseR = parse((Team) params[1], res);
				if (parseR == null) {
					flag = 2;
				} else {
					if ("parseErr".equals(parseR)) {
						flag = 1;
					} else {
						errMsg = parseR;
						flag = 4;
					}
				}
			} else {
				flag = 3;
			}
		} else {
			flag = 0;
		}
		return flag;
	}

}
