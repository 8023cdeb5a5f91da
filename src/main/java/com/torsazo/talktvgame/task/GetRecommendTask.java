/*
 * Loads the recommend page, a list of featured items plus columns of programs, into the
 * RecommendPageData passed as the second task parameter. doInBackground builds a session-bearing
 * request and prefers the network reply. It falls back to a disk cache keyed by the method name
 * when offline or when the reply is empty. parse returns null on success, the server msg for a
 * nonzero code, or "parseErr" on malformed JSON. doInBackground turns those into result codes 2, 4
 * and 1, with 3 for no reply at all and 0 when no request could be built.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;
import android.text.TextUtils;

import com.torsazo.talktvgame.entity.ColumnData;
import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.RecommendData;
import com.torsazo.talktvgame.entity.RecommendPageData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;
import com.torsazo.talktvgame.utils.CommonUtils;
import com.torsazo.talktvgame.utils.DiskCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendTask extends BaseTask<RecommendPageData> {

	public GetRecommendTask(NetConnectionListener l, String method) {
		super(l, method);
	}
	
	@Override
	public String generateRequest(Object... params) {
		JSONObject json = new JSONObject();
		try {
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("method", method);
			json.put("version", "2.3.2");
			// Reads the current user's session token; the request carries no page-specific
			// parameters.
			json.put("jsession", UserInfo.getCurretnUser().jsession);
		} catch (JSONException e) {
			e.printStackTrace();
			// A null request makes doInBackground return 0 without touching the network or cache.
			return null;
		}
		return json.toString();
	}

	@Override
	public String parse(RecommendPageData recommendPageData, String result) {
		String ret = null;
		try {
			JSONObject jo = new JSONObject(result);
			int code = jo.optInt("code", -1);
			if (code == 0) {
				JSONObject content = jo.optJSONObject("content");
				// With code 0 but no content object, nothing is written and parse still reports
				// success.
				if (content != null) {		
					JSONArray recom = content.optJSONArray("recommend");
					if(recom!=null){
						ArrayList<RecommendData> lr = new ArrayList<RecommendData>();
						for(int i=0; i<recom.length(); i++){
							RecommendData r = new RecommendData();
							JSONObject data = recom.optJSONObject(i);
							r.id = data.optLong("objectId");
							r.name = data.optString("name");
							r.pic = data.optString("pic");
							r.type = data.optInt("type");
							r.url = data.optString("url");
							lr.add(r);
						}
						// recommendDatas is replaced only when the recommend array exists, so an
						// earlier list survives a reply without it.
						recommendPageData.recommendDatas = lr;
					}
					//模块
					JSONArray columnsJsonArray = content.optJSONArray("columns");	
					// Unlike the recommend list, columnDatas is always replaced once content
					// exists, by an empty list when columns is absent.
					ArrayList<ColumnData> lcd = new ArrayList<ColumnData>();
					if(columnsJsonArray!=null){
						for(int iColumn=0;iColumn<columnsJsonArray.length();iColumn++){
							//模块
							JSONObject columnDataJson = columnsJsonArray.optJSONObject(iColumn);
							ColumnData columnData = new ColumnData();
							columnData.id = columnDataJson.optInt("id");
							columnData.name = columnDataJson.optString("name");
							columnData.picType = columnDataJson.optInt("picType");
							columnData.type = columnDataJson.optInt("type");
							columnData.identifyName = columnDataJson.optString("identifyName");
							columnData.downloadUrl = columnDataJson.optString("downloadUrl");
							columnData.appName = columnDataJson.optString("appName");
							//模块下的节目
							if(columnDataJson.optJSONArray("program")!=null){
								JSONArray programArray = columnDataJson.optJSONArray("program");
								ArrayList<ProgramData> lp = new ArrayList<ProgramData>();
								for(int iProgram=0;iProgram<programArray.length();iProgram++){
									ProgramData vpd = new ProgramData();
									JSONObject data = programArray.optJSONObject(iProgram);
									vpd.programId = data.optLong("id");
									vpd.pType = data.optInt("ptype");;
									vpd.pcount = data.optInt("pcount");
									vpd.topicId = data.optLong("topicId");
									vpd.name = data.optString("name");
									vpd.shortIntro = data.optString("shortIntro");
									vpd.updateName = data.optString("updateName");
									double tempPoint = data.optDouble("doubanPoint");
									// optDouble yields NaN for a missing key and NaN > 1 is false,
									// so doubanPoint keeps its prior value; a point of 0.8 is
									// likewise dropped while 7.5 is stored.
									if(tempPoint>1){
										vpd.doubanPoint = tempPoint;
									}	
									vpd.pic = data.optString("pic");
									vpd.picV = data.optString("picv");
									vpd.picH = data.optString("pich");	
									lp.add(vpd);
								}
								columnData.program = lp;
							}		
							lcd.add(columnData);
						}
					}
					recommendPageData.columnDatas = lcd;					
				}
			} else {
				ret = jo.optString("msg");
				return ret;
			}
		} catch (JSONException e) {
			// Only JSONException is caught here, so other runtime errors during parsing propagate
			// out of parse.
			e.printStackTrace();
			ret = "parseErr";
		}
		return ret;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int ret;
		Context context = (Context)(params[0]);
		
		String url = generateRequest();
		
		if (url != null) {
			String response = null;
			boolean networkConn = CommonUtils.isNetworkConnected(context);
			if (networkConn) {
				response = NetUtil.execute(context, url, null);
			}
			
			if(!networkConn || TextUtils.isEmpty(response)){
				// The cache is keyed by method alone, so the last saved reply is reused whatever
				// the current session.
				response = DiskCacheUtil.load(context, method);
			}

			if (TextUtils.isEmpty(response)) {
				ret = 3;
			} else {
				// The target object is read only once a reply exists, so params[1] is untouched on
				// the no-reply path.
				RecommendPageData data = (RecommendPageData)(params[1]);
				
				String msg = parse(data, response);
				// Saved when the device was online and the reply parsed without error, so a cached
				// reply loaded after an empty network reply is written back.
				if(networkConn && msg == null){
					DiskCacheUtil.save(context, method, response);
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
		}else {
			ret = 0;
		}
		return ret;
	}
}
