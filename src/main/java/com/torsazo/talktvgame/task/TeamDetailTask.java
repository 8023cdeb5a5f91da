/*
 * Loads one team's detail into a caller-supplied Team: its own fields, its roster and the teams it
 * has played. doInBackground reads Context, the Team, teamId, client identifier and gameType from
 * args. generateRequest serializes the last three, NetUtil.execute posts them, and parse fills the
 * Team in place. The Integer result is 0 when building fails, 3 without a reply, 2 on success, 1
 * for malformed JSON and 4 for a server error, whose msg lands in errMsg.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.Player;
import com.torsazo.talktvgame.entity.Team;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetailTask extends BaseTask<Team>{

	public TeamDetailTask(NetConnectionListener connectListener, String method) {
		super(connectListener, method);
	}

	@Override
	public String generateRequest(Object... args) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("method", method);
			jsonObject.put("version", "1.0.6");
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);	
			
			int teamId = (Integer) args[0];
			String imme = (String) args[1];
			int gameType = (Integer) args[2];
			jsonObject.put("teamId", teamId);
			jsonObject.put("clientIdentify", imme);
			jsonObject.put("gameType", gameType);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(Team result, String returnValue) {
		String error = null;
		try {
			JSONObject jsonObject = new JSONObject(returnValue);
			int resultCode = jsonObject.optInt("code", -1);
			if (resultCode == 0) {
				JSONObject jsonTeam;
				JSONObject jsonContent = jsonObject.optJSONObject("content");				
				// If content or team is missing from a success reply, the Team is left as it was
				// and parse still returns null (result 2).
				if(jsonContent != null){
					jsonTeam = jsonContent.optJSONObject("team");
					if(jsonTeam != null) {
						result.id = jsonTeam.optInt("id");
						result.name = jsonTeam.optString("name");
						result.intro = jsonTeam.optString("introduction");
						// Both picture fields come from the team object: pic from picDetail and
						// picList from picIcon.
						result.pic = jsonTeam.optString("picDetail");
						result.picList = jsonTeam.optString("picIcon");
						result.followings = jsonTeam.optInt("supportCount");
						result.followed = jsonTeam.optBoolean("supported");						
						// players gets a fresh list only when the array is present, so an absent
						// roster keeps the Team's previous players value, while an empty array
						// yields an empty list.
						JSONArray jsonPlayer = jsonTeam.optJSONArray("player");
						if(jsonPlayer != null) {
							result.players = new ArrayList<Player>();
							JSONObject playerObject;
							Player player;
							for(int i = 0; i < jsonPlayer.length(); ++i){
								playerObject = jsonPlayer.optJSONObject(i);								
								player = new Player();
								player.id = playerObject.optInt("id");
								player.name = playerObject.optString("name");
								// The player picture is taken from the picList key.
								player.pic = playerObject.optString("picList");
								player.goodAt = playerObject.optString("goodAt");
								player.isCaptain = playerObject.optBoolean("isTeamLeader");
								result.players.add(player);
							}					
						}
						JSONArray jsonVersus = jsonTeam.optJSONArray("otherTeam");
						if(jsonVersus != null) {
							result.versusTeams = new ArrayList<Team>();
							JSONObject versusObject;
							Team versusTeam;
							for(int i = 0; i < jsonVersus.length(); ++i){
								versusObject = jsonVersus.optJSONObject(i);								
								versusTeam = new Team();
								versusTeam.id = versusObject.optInt("id");
								versusTeam.name = versusObject.optString("name");
								// win is true when the opponent entry's winTeamId equals its own
								// id; for example, id 7 with winTeamId 7 gives true and winTeamId
								// 9 gives false. A missing winTeamId reads as 0.
								versusTeam.win = versusObject.optInt("winTeamId") == versusTeam.id;
								// Opponents get only id, name, win and pic; their other Team
								// fields stay at their defaults.
								versusTeam.pic = versusObject.optString("picIcon");
								result.versusTeams.add(versusTeam);
							}					
						}
					}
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
		int teamId = (Integer) args[2];
		String imme = (String) args[3];
		int gameType = (Integer) args[4];
		
		Integer result;
		String requestData = generateRequest(teamId, imme, gameType);
		if (requestData != null) {
			String returnValue = NetUtil.execute(context, requestData, null);
			if (returnValue == null) {
				result = 3;
			} else {
				@SuppressWarnings("unchecked")
				Team team = (Team) args[1];
				String info = parse(team, returnValue);
				if (info == null) {
					result = 2;
				} else if ("parseError".equals(info)) {
					result = 1;
				} else {
					errMsg = info;
					result = 4;
				}
			}
		} else {
			result = 0;
		}
		return result;
	}
}
