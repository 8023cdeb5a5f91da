/*
 * Fetches a hero's recommended equipment builds and fills the passed HeroData in place.
 * doInBackground builds the JSON request from the hero id and takes the reply from the network
 * when connected. When offline, or when that reply is empty, it reads a per-hero disk cache
 * instead, then hands the reply to parse. parse writes icon URLs and staged build lists onto the
 * HeroData and returns null on success, the server message on a nonzero code, or "parseErr" on any
 * exception; doInBackground maps those outcomes to result codes 2, 4 and 1.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.EquipData;
import com.torsazo.talktvgame.entity.HeroData;
import com.torsazo.talktvgame.entity.HeroRecommendData;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DiskCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得英雄推荐出装信息
 */
public class GetRecommendEquipTask extends BaseTask<HeroData>{

	/**
	 * Set from the first task parameter in doInBackground and used for the network, cache and
	 * connectivity calls.
	 */
	private Context context;
	public GetRecommendEquipTask(NetConnectionListener l, String method) {
		super(l, method);
	}
	
	@Override
	public String generateRequest(Object... paras) {
		JSONObject json = new JSONObject();
		try {
			json.put("method", method);
			json.put("version", "2.6.0");
			json.put("client", Constants.SOURCE_ANDROID);
			// paras[0] is the hero id that doInBackground passes in.
			json.put("heroId", paras[0]);// id
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public String parse(HeroData heroData, String result) {
		String ret = null;
		Log.e("View", result);
		try {
			JSONObject jo = new JSONObject(result);
			// A reply with no code field reads as -1 and goes to the msg branch.
			int code = jo.optInt("code", -1);
			if (code == 0) {
				JSONObject con = jo.optJSONObject("content");
				// If content is missing, con is null and this call throws; the catch below then
				// returns "parseErr".
				JSONArray ja = con.optJSONArray("icon");
				if (ja != null) {
					int len = ja.length();
					ArrayList<String> imgUrl = new ArrayList<String>();
					for (int i = 0; i < len; i++) {
						// Each icon entry is an object whose url string is collected in array
						// order.
						imgUrl.add(ja.optJSONObject(i).optString("url"));
					}
					heroData.pointIcons = imgUrl;
				}
				JSONArray jr = con.optJSONArray("stage");
				if (jr != null) {
					int len = jr.length();
					ArrayList<HeroRecommendData> recomds = new ArrayList<HeroRecommendData>();
					for (int i = 0; i < len; i++) {
						HeroRecommendData item = new HeroRecommendData();
						item.name = jr.optJSONObject(i).optString("name");
						item.description = jr.optJSONObject(i).optString("description");
						JSONArray e = jr.optJSONObject(i).optJSONArray("equip");
						if (e!=null) {
							ArrayList<EquipData> equips = new ArrayList<EquipData>();
							for (int j=0; j<e.length(); j++) {
								EquipData equip = new EquipData();
								equip.id = e.optJSONObject(j).optInt("id");
								equip.icon = e.optJSONObject(j).optString("icon");
								equips.add(equip);
							}
							item.equips = equips;
						}
						recomds.add(item);
					}
					heroData.recommendDatas = recomds;
				}
			} else {
				ret = jo.optString("msg");
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "parseErr";
		}
		return ret;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int ret;
		// Expected parameters are the Context first, then the HeroData whose id selects the hero
		// and which parse fills.
		this.context = (Context) params[0];
		HeroData data = (HeroData) params[1];
		
		String url = generateRequest(data.id);
		
		if (url != null) {
			boolean networkConn = CommonUtils.isNetworkConnected(context);
			String response = null;
			
			if(networkConn) {
				response = NetUtil.execute(context, url, null);
			}
			
			if(!networkConn || TextUtils.isEmpty(response)){
				// The cache key joins method and hero id, so hero 12 is stored under method +
				// "_12" and each hero has its own entry.
				response = DiskCacheUtil.loadHero(context, method+"_"+data.id);
			}
			
			if (TextUtils.isEmpty(response)) {
				// Returned when neither the network nor the cache gave a non-empty reply.
				ret = 3;
			} else {
				String msg = parse(data, response);
				// Saves when the device was online and the reply parsed without error. A cached
				// reply loaded after an empty network reply is written back unchanged.
				if(networkConn && msg == null){
					DiskCacheUtil.saveHero(context, method+"_"+data.id, response);
				}
				if (msg == null) {
					ret = 2;
				} else if ("parseErr".equals(msg)) {
					ret = 1;
				} else {
					errMsg = msg;
					ret = 4;
				}
			}
		} else {
			ret = 0;
		}
		return ret;
	}

}
