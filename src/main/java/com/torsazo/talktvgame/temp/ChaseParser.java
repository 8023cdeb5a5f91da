/*
 * Reads a chase-list reply into the current UserInfo: the total count and a freshly built list of
 * ChaseData. A successful reply replaces chases with a new list, possibly empty; failures and
 * unparsable replies set it to null, so callers should test chases rather than rely on the
 * returned string.
 */
package com.torsazo.talktvgame.temp;

import android.content.Context;

import com.torsazo.talktvgame.entity.ChaseData;
import com.torsazo.talktvgame.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追剧列表请求结果解析
 * 
 */
public class ChaseParser extends JSONParser {

    private Context context;

    public ChaseParser(){

    }

    public ChaseParser(Context context){
        this.context = context;
    }

	@Override
	public String parse(String jsonString) {

		String result = "";
        int code = -1;

		try {
            JSONObject jAData = new JSONObject(jsonString);

            if(jAData.has("code")){
                code = jAData.optInt("code");
            }else if(jAData.has("errcode")){
                code = jAData.optInt("errcode");
            }else if(jAData.has("errorCode")){
                code = jAData.optInt("errorCode");
            }
			if (code == 0) {

				JSONObject contentObj = jAData.optJSONObject("content");

				//chase总数
				UserInfo.getCurretnUser().totalChaseCount = contentObj.optInt("chaseCount");


				List<ChaseData> chases = new ArrayList<ChaseData>();

				// Without a "chase" key the list stays empty but is still stored, which keeps an
				// empty page distinct from a failure.
				if(contentObj.has("chase")){
					//当前请求内容
					JSONArray jaChase = contentObj.optJSONArray("chase");
					for (int i = 0; i < jaChase.length(); i++) {

						JSONObject JOChase = jaChase.optJSONObject(i);
						ChaseData chase = new ChaseData();

						//chase的话题id
						chase.topicId = JOChase.optLong("topicId");
						//chase的id
						chase.id = JOChase.optLong("id");
						//chase的节目id
						chase.programId = JOChase.optLong("programId");
						//chase的节目图片
						chase.programPic = JOChase.optString("programPic");

						// A picture path lacking ".jpg" gets it appended, e.g. "p/17" becomes
						// "p/17.jpg"; "p/17.jpg?x" is left as is because contains matches
						// anywhere.
						if(!chase.programPic.contains(".jpg")){
							chase.programPic = chase.programPic+ ".jpg";
						}
						//chase的节目名字
						chase.programName = JOChase.optString("programName");
						
						// 追剧最后一期
						if (JOChase.has("lastSubName")) {
							chase.latestSubName = JOChase.optString("lastSubName");
						}
						
						chase.isOver = JOChase.optInt("isOver");
						chases.add(chase);
					}

				}
				
				UserInfo.getCurretnUser().chases = chases;

			} else {
				// optString yields "" when "msg" is missing, the same value that success returns.
				result = jAData.optString("msg");
                UserInfo.getCurretnUser().chases = null;

			}
		} catch (JSONException e) {
			e.printStackTrace();
            UserInfo.getCurretnUser().chases = null;
			// Parse errors return the literal "error".
			result = "error";
		}
		return result;

	}
}
