/*
 * Fetches one hero's detail by id and writes it into the HeroData supplied by the caller.
 * doInBackground tries the network when connected, and reads the per-hero disk cache when there is
 * no connection or the reply is empty. It then parses whatever text it got, and a successful
 * connected parse stores the reply for offline use. parse copies stats and text fields directly,
 * builds the skill list with JsonParserUtil.parseSkill, and returns a value that picks the state
 * code.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.HeroData;
import com.torsazo.talktvgame.entity.SkillData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DiskCacheUtil;
import com.torsazo.talktvgame.utils.JsonParserUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取英雄详情
 */
public class GetHeroInfoTask extends BaseTask<HeroData> {

	private Context context;

	public GetHeroInfoTask(NetConnectionListener listener,String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... datas) {
		JSONObject jObject= new JSONObject();
		
		try {
			jObject.put("method", method);
			jObject.put("version", "2.6.0");
			jObject.put("client", Constants.SOURCE_ANDROID);
			// The id is put as given, with no cast, so any value that put accepts goes into the
			// request.
			jObject.put("heroId",datas[0] );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}

	@Override
	public String parse(HeroData result, String json) {
		String err = null;
		Log.e("View", json);
		try {
			JSONObject object = new JSONObject(json);
			int code = object.optInt("code", -1);
			if (code == 0) {
				JSONObject content = object.optJSONObject("content");
				JSONObject hero = content.optJSONObject("hero");

				// A missing content object makes content.optJSONObject throw NullPointerException,
				// caught below as parseError. A missing hero object fails the same way on this
				// line.
				result.id=hero.optInt("id");
				result.name=hero.optString("name","");
				result.picIcon=hero.optString("picIcon","");
				// optInt and optLong give 0 when the key is missing or not a number, so a 0 here
				// cannot be told apart from an absent value.
				result.mainType=hero.optInt("mainType");
				
				result.strength=hero.optString("strength","");
				result.agility=hero.optString("agility","");
				result.intelligence=hero.optString("intelligence","");
				result.hp=hero.optString("hp","");
				result.mp=hero.optString("mp","");
				result.armor=hero.optString("armor","");
				result.attackValue=hero.optString("attackValue","");
				result.attackSpeed=hero.optString("attackSpeed","");
				result.attackArea=hero.optString("attackArea","");
				result.moveSpeed=hero.optString("moveSpeed","");
				
				result.topicId=hero.optLong("topicId");
				result.introduction=hero.optString("introduction","");
				
				JSONArray array = hero.optJSONArray("skill");
				// Without a skill array, the skills value already on the object is kept.
				if(array!=null){
					ArrayList<SkillData> skills=new ArrayList<SkillData>();
					for (int i = 0; i < array.length(); i++) {
						SkillData skillData=new SkillData();
						JSONObject skill = array.optJSONObject(i);
						JsonParserUtil.parseSkill( skillData, skill);
						skills.add(skillData);
					}
					result.skills=skills;
				}
				
			} else {
				err = object.optString("msg");
			}
		} catch (Exception e) {
			err = "parseError";
			e.printStackTrace();
		}
		return err;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		context = (Context) params[0];
		// Expected arguments are a Context and the HeroData whose id keys the request and the
		// cache; the same object receives the parsed fields.
		HeroData data = (HeroData) params[1];
		String request = generateRequest(data.id);
		// 0: no request, 1: parse error, 2: success, 3: no data, 4: server message
		int state = 3;
		if (request == null)
			return 0;
		String result = null;
		boolean isConnected = CommonUtils.isNetworkConnected(context);
		if(isConnected){
			result=NetUtil.execute(context, request, null);
		}
		if(!isConnected||TextUtils.isEmpty(result)){
			result=DiskCacheUtil.loadHero(context, String.valueOf(data.id));
			
		}
		if (TextUtils.isEmpty(result)) {
			return 3;
		}
		String errorcode = parse(data, result);
		// The cache is refreshed with the raw reply on a connected run when parse
		// succeeded.
		if(isConnected&&errorcode==null){
			DiskCacheUtil.saveHero(context, String.valueOf(data.id), result);
		}
		if (errorcode == null) {
			state = 2;
		} else if ("parseError".equals(errorcode)) {
			state = 1;
		} else {
			errMsg = errorcode;
			state = 4;
		}
		return state;
	}

}
