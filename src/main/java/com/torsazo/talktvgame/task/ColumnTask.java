/*
 * Fetches one page of a column's videos. doInBackground unpacks the caller's arguments,
 * generateRequest turns them into a JSON request string, NetUtil.execute sends it, and parse fills
 * the caller's ColumnData with the returned programs. The outcome becomes an integer status: 0
 * request not built, 3 no response, 2 parsed, 1 malformed JSON, and 4 server message stored in
 * errMsg.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.ColumnData;
import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnTask extends BaseTask<ColumnData> {

	public ColumnTask(NetConnectionListener listener, String method, boolean isLoadMore) {
		super(listener, method, isLoadMore);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", Constants.SOURCE_ANDROID);
			jsonObject.put("method", method);
			jsonObject.put("version", "2.2");
			jsonObject.put("jsession", UserInfo.getCurretnUser().jsession);
			int columnId = (Integer) params[0];
			int offSet = (Integer) params[1];
			int count = (Integer) params[2];
			jsonObject.put("columnId", columnId);
			jsonObject.put("first", offSet);
			jsonObject.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	@Override
	public String parse(ColumnData data, String dataStr) {
		String msg = null;
		try {
			JSONObject json = new JSONObject(dataStr);
			int code = json.optInt("code", -1);
			if (code == 0) {
				JSONObject contentObject = json.optJSONObject("content");
				if (contentObject != null) {
					JSONArray columnContentArray = contentObject.optJSONArray("columnVideo");
					ArrayList<ProgramData> programList = new ArrayList<ProgramData>();
					if (columnContentArray != null) {
						for (int i = 0; i < columnContentArray.length(); i++) {
							ProgramData program = new ProgramData();
							JSONObject p = columnContentArray.optJSONObject(i);
							program.programId = p.optInt("id");
							program.name = p.optString("name");
							program.shortIntro = p.optString("shortIntro");
							program.pic = p.optString("pic");
							double doubanPoint = p.optDouble("doubanPoint");
							// optDouble yields NaN for a missing score, and NaN > 1 is false, so a
							// missing score or a value such as 0.5 leaves the field untouched
							// while 7.8 is stored.
							if(doubanPoint > 1){
								program.doubanPoint = doubanPoint;
							}
							program.updateName = p.optString("updateName");
							programList.add(program);
						}
					}
					// Replaces the list rather than appending, so a missing or empty columnVideo
					// array still leaves an empty list.
					data.program = programList;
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
		// params[0] is the Context and params[1] the ColumnData to fill; params[2] to [4] shift
		// down to positions 0 to 2 for generateRequest.
		Context context = (Context) params[0];
		int columnId = (Integer) params[2];
		int offSet = (Integer) params[3];
		int count = (Integer) params[4];
		String data = generateRequest(new Integer(columnId), new Integer(offSet), new Integer(count));
		int flag;
		if (data != null) {
			String res = NetUtil.execute(context, data, null);
			if (res != null) {
				String parseR = parse((ColumnData) params[1], res);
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
