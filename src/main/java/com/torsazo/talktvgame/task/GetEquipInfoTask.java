/*
 * Loads full detail for one piece of equipment into the EquipData passed in, using its id as the
 * request key. doInBackground asks the server when online, and reads the per-equipment disk cache
 * when offline or when the reply is empty. parse fills the base fields through
 * JsonParserUtil.parseEquip and adds the skill, required-equipment and upgrade lists. The raw
 * reply is written back to the cache after a successful connected parse, and the string parse
 * returns picks the task's state code.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.EquipData;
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
 * 获取装备信息
 */
public class GetEquipInfoTask extends BaseTask<EquipData> {

	private Context context;

	public GetEquipInfoTask(NetConnectionListener listener,String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... datas) {
		JSONObject jObject= new JSONObject();
		
		try {
			jObject.put("method", method);
			jObject.put("version", "2.6.0");
			jObject.put("client", Constants.SOURCE_ANDROID);
			// If put throws JSONException, null is returned and doInBackground stops with state 0.
			int equipId=(Integer) datas[0];
			jObject.put("equipId",equipId );
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jObject.toString();
	}

	@Override
	public String parse(EquipData result, String json) {
		String err = null;
		Log.e("View", "EquipData: "+json);
		try {
			JSONObject object = new JSONObject(json);
			int code = object.optInt("code", -1);
			if (code == 0) {
				JSONObject content = object.optJSONObject("content");
				JSONObject equip = content.optJSONObject("equip");
				// Fields are written into the caller's EquipData in place. A missing content
				// object throws NullPointerException, which the broad catch below turns into
				// parseError.
				JsonParserUtil.parseEquip(result,equip);
                
				JSONArray array = equip.optJSONArray("skill");
				// Each list is assigned only when its array is present, so an absent key leaves
				// the earlier field value untouched, including one set by a previous parse.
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
				
				// Required and upgrade entries are filled by parseEquip alone, without the skill
				// and nested-list handling done here for the main item.
				JSONArray array2 = equip.optJSONArray("needEquip");
				if(array2!=null){
					ArrayList<EquipData> equips=new ArrayList<EquipData>();
					for (int i = 0; i < array2.length(); i++) {
						EquipData equipData=new EquipData();
						JSONObject equip2 = array2.optJSONObject(i);
						JsonParserUtil.parseEquip(equipData, equip2);
						equips.add(equipData);
					}
					result.needEquips=equips;
				}
				
				JSONArray array3 = equip.optJSONArray("upEquip");
				if(array3!=null){
					ArrayList<EquipData> equips=new ArrayList<EquipData>();
					for (int i = 0; i < array3.length(); i++) {
						EquipData equipData=new EquipData();
						JSONObject equip3 = array3.optJSONObject(i);
						JsonParserUtil.parseEquip(equipData, equip3);
						equips.add(equipData);
					}
					result.upEquips=equips;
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
		// Expected arguments are a Context and the EquipData whose id selects both the request and
		// the cache entry.
		EquipData data = (EquipData) params[1];
		String request = generateRequest(data.id);
		// 0: no request, 1: parse error, 2: success, 3: no data, 4: server message
		int state = 3;
		if (request == null)
			return 0;
		boolean isConnected = CommonUtils.isNetworkConnected(context);
		String result = null;
		if(isConnected){
			result=NetUtil.execute(context, request, null);
		}
		if(!isConnected||TextUtils.isEmpty(result)){
			result=DiskCacheUtil.loadEquip(context, String.valueOf(data.id));
			
		}
		if (TextUtils.isEmpty(result)) {
			return 3;
		}
		String errorcode = parse(data, result);
		// The reply is saved when connected and it parsed successfully.
		if(isConnected && errorcode == null){
			DiskCacheUtil.saveEquip(context, String.valueOf(data.id), result);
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
