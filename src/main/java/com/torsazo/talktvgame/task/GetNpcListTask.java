/*
 * Loads the equipment-shop list, each shop with its equipment entries, and appends them to a list
 * supplied by the caller. The request holds only method, version and client, so the disk cache
 * entry is keyed by the method name alone. doInBackground uses the network when connected and
 * reads the cache when offline or when the reply is empty. It then parses the text and saves the
 * reply after a successful connected parse.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.EquipData;
import com.torsazo.talktvgame.entity.EquipShopData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DiskCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取装备商店列表
 */
public class GetNpcListTask extends BaseTask<ArrayList<EquipShopData>> {

	private Context context;

	public GetNpcListTask(NetConnectionListener listener,String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... datas) {
		JSONObject jObject= new JSONObject();
		
		try {
			jObject.put("method", method);
			jObject.put("version", "2.6.0");
			jObject.put("client", Constants.SOURCE_ANDROID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}

	@Override
	public String parse(ArrayList<EquipShopData> result, String json) {
		String err = null;
		Log.e("View", json);
		try {
			JSONObject object = new JSONObject(json);
			int code = object.optInt("code", -1);
			if (code == 0) {
				// A missing content or npc value causes a NullPointerException, which is caught
				// below as parseError.
				JSONArray array = object.optJSONObject("content").optJSONArray("npc");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.optJSONObject(i);
					EquipShopData data = new EquipShopData();
					data.name = jo.optString("name");
					data.icon = jo.optString("icon");
					JSONArray ja = jo.optJSONArray("equip");
					// A shop with no equip array keeps the equips value that EquipShopData starts
					// with.
					if(ja!=null){
						ArrayList<EquipData> equips =new ArrayList<EquipData>();
						for (int j = 0; j < ja.length(); j++) {
							JSONObject jo2 = ja.optJSONObject(j);
							EquipData equip=new EquipData();
							equip.id=jo2.optInt("id");
							equip.name=jo2.optString("name");
							equip.icon=jo2.optString("icon");
							equips.add(equip);
						}
						data.equips = equips;
					}
					// Entries are appended to whatever the list already holds, and entries added
					// before a parse failure remain in it.
					result.add(data);
				}
				
			} else {
				err = object.optString("msg");
			}
		} catch (JSONException e) {
			err = "parseError";
			e.printStackTrace();
		} catch (NullPointerException e) {
			err = "parseError";
			e.printStackTrace();
		}
		return err;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		context = (Context) params[0];
		// Expected arguments are a Context and the list that shops are appended to.
		ArrayList<EquipShopData> shops = (ArrayList<EquipShopData>) params[1];
		// No arguments are needed, because this generateRequest reads nothing from datas.
		String request = generateRequest();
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
			result=DiskCacheUtil.load(context, method);
		}
		if (TextUtils.isEmpty(result)) {
			return 3;
		}
		// On a code other than 0 the list is left unchanged, and the msg text becomes errMsg with
		// state 4.
		String errorcode = parse(shops, result);
		// The raw reply is saved on a connected run only when parse succeeded.
		if(isConnected && errorcode == null){
			DiskCacheUtil.save(context, method, result);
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
