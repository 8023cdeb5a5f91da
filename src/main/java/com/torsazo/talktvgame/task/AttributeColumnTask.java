/*
 * Gets the attribute columns under one column id, each with its list of programs. doInBackground
 * expects a context, a list to append to and the column id, in that order. It builds the request
 * with generateRequest, sends it with NetUtil.execute and parses the reply into the caller's list.
 * It then returns 0 when the request could not be built, 1 on a parse failure, 2 on success, 3
 * when the network returned nothing and 4 on a server error, whose message is stored in errMsg.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.AttributeColumnData;
import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据栏目id查询该栏目下所有属性栏目
 */

public class AttributeColumnTask extends BaseTask<ArrayList<AttributeColumnData>> {

	public AttributeColumnTask(NetConnectionListener listener, String method) {
		super(listener, method);
	}

	public AttributeColumnTask(NetConnectionListener listener, String method, boolean isLoading) {
		super(listener, method, isLoading);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject json = new JSONObject();
		try {
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("method", method);
			json.put("version", "2.2");
			json.put("jsession", UserInfo.getCurretnUser().jsession);
			// The id is unboxed from params[0], which doInBackground fills from its own params[2].
			int columnId = (Integer)params[0];
			json.put("columnId", columnId);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}

	@Override
	public String parse(ArrayList<AttributeColumnData> infos, String data) {
		String errMsg = null;
		try {
			JSONObject json = new JSONObject(data);
			// A missing code becomes -1 and is treated as a server error, with the "msg" text or
			// an empty string.
			int result = json.optInt("code", -1);
			
			if(result == 0) {
				JSONObject content = json.optJSONObject("content");
				// With code 0 but no "content" or no "column" array, errMsg stays null. So
				// {"code":0} counts as success with nothing added.
				if(content != null) {
					JSONArray jsonArray = content.optJSONArray("column");
					if(jsonArray != null){
						for(int i = 0; i < jsonArray.length(); i ++){
							JSONObject obj = jsonArray.optJSONObject(i);
							AttributeColumnData data1 = new AttributeColumnData();
							data1.attributeColumnId = obj.optInt("id");
							data1.name = obj.optString("name");
							data1.pic = obj.optString("pic");
							// When "program" is absent, data1.program keeps its default value
							// instead of getting an empty list.
							JSONArray jsonArray2 = obj.optJSONArray("program");
							if(jsonArray2 != null){
								ArrayList<ProgramData> list = new ArrayList<ProgramData>();
								for(int j = 0; j < jsonArray2.length(); j ++){
									JSONObject obj2 = jsonArray2.optJSONObject(j);
									ProgramData data2 = new ProgramData();
									data2.programId = obj2.optInt("id");
									// A program's name comes from "pname", while a column's name
									// comes from "name".
									data2.name = obj2.optString("pname");
									data2.shortIntro = obj2.optString("shortIntro");
									data2.pic = obj2.optString("pic");
									data2.updateName = obj2.optString("updateName");
									list.add(data2);
								}
								data1.program = list;
							}
							
							// With a null list the reply is still parsed and still counts as
							// success, but the columns are discarded.
							if(infos != null)
								infos.add(data1);
						}
					}
				}
			} else {
				errMsg = json.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			errMsg = "parseErr";
		}
		return errMsg;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context)params[0];
		int columnId = (Integer)params[2];
		String query = generateRequest(columnId);
		// 0:请求构造失败 1:解析失败 2:成功 3:网络错误 4:服务端错误
		int ret = 0;
		if(query != null) {
			String result = NetUtil.execute(context, query, null);
			if(result == null) {
				ret = 3;
			} else {
				// Parsed columns are appended to the caller's list without clearing it, so reusing
				// one list across runs keeps the entries from earlier runs.
				ArrayList<AttributeColumnData> info = (ArrayList<AttributeColumnData>)params[1];
				String errMsg = parse(info, result);
				if(errMsg == null)
					ret = 2;
				else if("parseErr".equals(errMsg))
					ret = 1;
				else {
					ret = 4;
					this.errMsg = errMsg;
				}
			}
		}
		return ret;
	}

}
