/*
 * Loads a zone page into a caller-supplied Zone: a list of focus items and a list of column
 * entries, each column carrying its own picture list. doInBackground takes Context, the Zone and a
 * zoneId Integer. It builds the request, which declares version 2.3.8 where the other tasks send
 * 1.0.6, posts it through NetUtil.execute and has parse fill the Zone. The result is 0, 3, 2, 1 or
 * 4 for build failure, no reply, success, malformed reply and server error, with the server's msg
 * stored in errMsg for 4.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.entity.Zone;
import com.torsazo.talktvgame.entity.ZoneColumnData;
import com.torsazo.talktvgame.entity.ZoneFocusData;
import com.torsazo.talktvgame.entity.ZonePic;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneDetailTask extends BaseTask<Zone> {

	public ZoneDetailTask(NetConnectionListener connectListener, String method,
			boolean multiResult) {
		super(connectListener, method, multiResult);
	}

	@Override
	public String generateRequest(Object... args) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("method", method);
			jsonObject.put("version", "2.3.8");
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);

			int zoneId =  (Integer)args[0];

			jsonObject.put("zoneId", zoneId);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(Zone result, String returnValue) {
		String error = null;
		try {
			JSONObject jsonObject = new JSONObject(returnValue);
			int resultCode = jsonObject.optInt("code", -1);
			if (resultCode == 0) {
				JSONObject jsonContent=jsonObject.optJSONObject("content");
				// content may be absent; this guard then skips the focus part, and the object
				// check below skips the column part, so the call succeeds with nothing filled.
				JSONArray jsonFocus=jsonContent==null?null:jsonContent.optJSONArray("focus");
				if (jsonFocus!=null) {
					ZoneFocusData zoneFocus;					
					// zoneFocusData is rebuilt only when a focus array exists; otherwise the Zone
					// keeps its earlier value.
					result.zoneFocusData=new ArrayList<ZoneFocusData>();
					for (int i = 0; i < jsonFocus.length(); i++) {

						zoneFocus=new ZoneFocusData();
						JSONObject jsonOne=jsonFocus.optJSONObject(i);
						// objectId is read as a long, so ids beyond int range are kept; a missing
						// key gives 0.
						zoneFocus.focusObjectId=jsonOne.optLong("objectId");
						zoneFocus.focustype=jsonOne.optInt("type");
						zoneFocus.focusName=jsonOne.optString("name");
						zoneFocus.focuspic=jsonOne.optString("pic");

						result.zoneFocusData.add(zoneFocus);
					}
				}
				// Checking has before optJSONArray means that an object key holding a non-array
				// still resets zoneColumnData to an empty list, while a missing key leaves it
				// untouched.
				if (jsonContent!=null && jsonContent.has("object")) {
					JSONArray jsonObjects=jsonContent.optJSONArray("object");
					
					result.zoneColumnData=new ArrayList<ZoneColumnData>();
					if (jsonObjects!=null) {
						ZoneColumnData zoneColumn;					
						for (int i = 0; i < jsonObjects.length(); i++) {
							zoneColumn=new ZoneColumnData();
							JSONObject jsonColum=jsonObjects.optJSONObject(i);

							zoneColumn.objectId=jsonColum.optLong("id");
							zoneColumn.objectIntro=jsonColum.optString("intro");
							zoneColumn.objectTalkcount=jsonColum.optInt("talkCount");
							zoneColumn.objectPiccount=jsonColum.optInt("picCount");
							zoneColumn.objectTitle=jsonColum.optString("title");
							zoneColumn.objectType=jsonColum.optInt("type");
							// objectPic is set only when the column has a pic key; a pic value
							// that is not an array gives an empty list, because the loop condition
							// tests pic for null.
							if (jsonColum.has("pic")) {

								JSONArray pic =jsonColum.optJSONArray("pic");								
								ArrayList<ZonePic> pis=new ArrayList<ZonePic>();
								for (int  ipic= 0; pic!=null && ipic < pic.length(); ipic++) {
									ZonePic zonePicclass=new ZonePic();
									JSONObject  iZonePic=pic.optJSONObject(ipic);
									// Picture ids are read as strings, unlike the numeric ids
									// elsewhere in the reply.
									zonePicclass.objectpicid=iZonePic.optString("id");
									zonePicclass.objectpicpic=iZonePic.optString("pic");
									pis.add(zonePicclass);
								}
								zoneColumn.objectPic=pis;							
							}
							result.zoneColumnData.add(zoneColumn);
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
		// Only args[2] feeds the request; the request carries no other caller value.
		int zoneId =  (Integer)args[2];
		Integer result;
		String requestData = generateRequest(zoneId);
		if (requestData != null) {

			String returnValue = NetUtil.execute(context, requestData, null);
			if (returnValue == null) {
				result = 3;
			} else {
				@SuppressWarnings("unchecked")
				Zone info = (Zone)args[1];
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
