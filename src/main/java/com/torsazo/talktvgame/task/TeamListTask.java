/*
 * Fetches a page of teams for a match into a caller-supplied NewsAndTeam, together with the zone
 * id the server returns. doInBackground takes Context, the NewsAndTeam, then matchId, first and
 * count. generateRequest turns those three into JSON, NetUtil.execute sends it, and parse fills
 * teams and zoneId. Outcomes map to 0 (request not built), 3 (no reply), 2 (success), 1 (reply not
 * JSON) and 4 (server error, msg in errMsg).
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.NewsAndTeam;
import com.torsazo.talktvgame.entity.Team;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamListTask extends BaseTask<NewsAndTeam>{

	public TeamListTask(NetConnectionListener connectListener, String method,
			boolean multiResult) {
		super(connectListener, method, multiResult);
	}

	@Override
	public String generateRequest(Object... args) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("method", method);
			jsonObject.put("version", "1.0.6");
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);	
			
			// The order is matchId, then first, then count, matching how doInBackground shifts
			// args[2] to args[4].
			int matchId = (Integer) args[0];
			int first = (Integer) args[1];
			int count = (Integer) args[2];
			jsonObject.put("matchId", matchId);
			jsonObject.put("first", first);
			jsonObject.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(NewsAndTeam result, String returnValue) {
		String error = null;
		try {
			JSONObject jsonObject = new JSONObject(returnValue);
			int resultCode = jsonObject.optInt("code", -1);
			if (resultCode == 0) {		
				JSONArray jsonTeam;
				JSONObject jsonContent = jsonObject.optJSONObject("content");
				if(jsonContent != null){
					jsonTeam = jsonContent.optJSONArray("team");
					// teams is replaced only when a team array arrives; without one, the previous
					// list on the NewsAndTeam stays. Each call builds a fresh list here rather
					// than appending to an existing one.
					if(jsonTeam != null) {
						int size = jsonTeam.length();
						JSONObject teamObject;
						result.teams = new ArrayList<Team>();
						Team team;
						for(int i = 0; i < size; ++i){
							teamObject = jsonTeam.optJSONObject(i);
							team = new Team();
							team.id = teamObject.optInt("id");
							team.name = teamObject.optString("name");
							team.intro = teamObject.optString("introduction");
							// A list entry's picture comes from picList, whereas TeamDetailTask
							// reads picDetail and picIcon.
							team.pic = teamObject.optString("picList");
							team.followings = teamObject.optInt("supportCount");
							result.teams.add(team);
						}
					}
					// zoneId is read whenever content exists, even when there is no team array,
					// and reads 0 when the key is absent.
					result.zoneId=jsonContent.optInt("zoneId");
				}			
			} else {
				error = jsonObject.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = "parseError";
		}
		return error;
	}

	@Override
	protected Integer doInBackground(Object... args) {
		Context context = (Context) args[0];	
		int matchId = (Integer) args[2];
		int first = (Integer) args[3];
		int count = (Integer) args[4];
		
		Integer result;
		String requestData = generateRequest(matchId, first, count);
		if (requestData != null) {
			String returnValue = NetUtil.execute(context, requestData, null);
			if (returnValue == null) {
				result = 3;
			} else {
				@SuppressWarnings("unchecked")
				NewsAndTeam info = (NewsAndTeam) args[1];
				String msg = parse(info, returnValue);
				if (msg == null) {
					result = 2;
				} else if ("parseError".equals(msg)) {
					result = 1;
				} else {
					errMsg = msg;
					result = 4;
				}
			}
		} else {
			result = 0;
		}
		return result;
	}
}
