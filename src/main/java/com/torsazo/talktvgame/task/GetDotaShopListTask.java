/*
 * Fetches shop groups, each with its hero entries, for one column id and fills a list supplied by
 * the caller. doInBackground builds a JSON request with generateRequest and posts it through
 * NetUtil when the device is online. When offline, or when the reply is empty, it reads a disk
 * copy keyed by method and column id, then hands the text to parse. parse replaces the list's
 * contents only on a code-0 reply, and the string it returns selects the integer state the task
 * returns.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.HeroData;
import com.torsazo.talktvgame.entity.HerosAttributeData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DiskCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取DOTA商店列表
 */
public class GetDotaShopListTask extends BaseTask<ArrayList<HerosAttributeData>> {

	/**
	 * Set from the first task argument at the start of each doInBackground run.
	 */
	private Context context;

	public GetDotaShopListTask(NetConnectionListener listener,String method) {
		super(listener, method);
	}

	@Override
	public String generateRequest(Object... datas) {
		JSONObject jObject= new JSONObject();
		
		try {
			jObject.put("method", method);
			jObject.put("version", "2.6.0");
			jObject.put("client", Constants.SOURCE_ANDROID);
			// Only datas[0] is read; doInBackground passes the column id here.
			jObject.put("type", datas[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}

	@Override
	public String parse(ArrayList<HerosAttributeData> result, String json) {
		String err = null;
		Log.e("View", json);
		try {
			JSONObject object = new JSONObject(json);
			int code = object.optInt("code", -1);
			if (code == 0) {
				ArrayList<HerosAttributeData> datas = new ArrayList<HerosAttributeData>();
				// getJSONObject and getJSONArray throw JSONException when content or shop is
				// absent, which becomes parseError rather than a partial list.
				JSONArray array = object.getJSONObject("content").getJSONArray("shop");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.optJSONObject(i);
					HerosAttributeData data = new HerosAttributeData();
					data.id = jo.optInt("id");
					data.name = jo.optString("name");
					data.icon = jo.optString("icon");
					JSONArray ja = jo.optJSONArray("hero");
					// A group without a hero array keeps the program value that HerosAttributeData
					// starts with.
					if(ja!=null){
						ArrayList<HeroData> heros =new ArrayList<HeroData>();
						for (int j = 0; j < ja.length(); j++) {
							JSONObject jo2 = ja.optJSONObject(j);
							HeroData hero=new HeroData();
							hero.id=jo2.optInt("id");
							hero.name=jo2.optString("name");
							hero.picIcon=jo2.optString("picIcon");
							heros.add(hero);
						}
						data.program = heros;
					}
					datas.add(data);
				}
				
				// The list is cleared only after every entry has parsed, so a failure midway
				// leaves the caller's previous contents in place.
				result.clear();
				result.addAll(datas);
			} else {
				err = object.optString("msg");
			}
		} catch (JSONException e) {
			err = "parseError";
			e.printStackTrace();
		}
		return err;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// Expected arguments are a Context, an Integer column id and the list to fill, in that
		// order.
		context = (Context) params[0];
		int columId=(Integer) params[1];
		ArrayList<HerosAttributeData> atrributeColumnData = (ArrayList<HerosAttributeData>) params[2];
		String request = generateRequest(columId);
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
			// The cache key joins the method and the column id, so method "m" with column 3 gives
			// "m_3".
			result=DiskCacheUtil.load(context, method+"_"+String.valueOf(columId));
		}
		if (TextUtils.isEmpty(result)) {
			return 3;
		}
		String errorcode = parse(atrributeColumnData, result);
		// The raw text is saved on connected runs whose reply parsed without error. After a fallback
		// this writes the cached copy back unchanged.
		if(isConnected && errorcode == null){
			DiskCacheUtil.save(context, method+"_"+String.valueOf(columId), result);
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
