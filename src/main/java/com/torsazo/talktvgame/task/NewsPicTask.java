/*
 * Fetches the detail of one news item into a NewsPic the caller supplies: its name, topic, talk
 * count, time and ids, plus its video entries and picture entries. doInBackground unpacks the
 * Context, the target NewsPic and zoneId/objectId/type/way, and generateRequest turns the last
 * four into the request. NetUtil.execute sends the request. parse fills the NewsPic and returns
 * null for success, "parseError" for malformed JSON or the server's msg for a failure, and
 * doInBackground turns that into the status integer.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.NewsDetailPicData;
import com.torsazo.talktvgame.entity.NewsDetailPlayData;
import com.torsazo.talktvgame.entity.NewsPic;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻图片异步任务
 * 
 *
 */
public class NewsPicTask extends BaseTask<NewsPic>{

	public NewsPicTask(NetConnectionListener listener, String method,
			boolean isLoadMore) {
		super(listener, method, isLoadMore);
	}
	@Override
	public String generateRequest(Object... params) {
		JSONObject object = new JSONObject();
		try {
			object.put("client", Constants.SOURCE_ANDROID);
			object.put("method", method);
			object.put("version", "2.3.8");
			object.put("jsession", UserInfo.getCurretnUser().jsession);
			// Requires four Integers in the order zoneId, objectId, type, way.
			int zoneId = (Integer) params[0];
			int objectId = (Integer) params[1];
			int type = (Integer) params[2];
			int way = (Integer) params[3];
			object.put("zoneId", zoneId);
			object.put("objectId", objectId);
			object.put("type", type);
			object.put("way", way);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return object.toString();
	}

	@Override
	public String parse(NewsPic news, String jsonStr) {
		
		String error = null;
		try {
			JSONObject object=new JSONObject(jsonStr);
			
			int code = object.optInt("code", -1);
			if (code != 0) { // 失败
				error = object.optString("msg");
			}else{
				
				JSONObject content = object.optJSONObject("content");
				news.emDetailname = content.optString("name");
				// Ids are read with optLong, so a missing value becomes 0.
				news.emDetailTopicId = content.optLong("topicId");
				news.emDetailTalkCount = content.optInt("talkCount");
				news.emDetailTime = content.optString("time");
				news.emDetailObjectId = content.optLong("objectId");
				news.emDetailProgramId = content.optLong("programId");
				
				JSONArray play = content.optJSONArray("play");
                // The play list is always replaced with a fresh list, which stays empty when the
                // reply has no play array.
                news.emDetaiPlayList = new ArrayList<NewsDetailPlayData>();
                for(int i=0;play!=null && i<play.length();i++){
                        NewsDetailPlayData dp = new NewsDetailPlayData();
                        JSONObject arrayPlay = play.optJSONObject(i);
                        dp.emPlayName=arrayPlay.optString("name");
                        dp.emPlayPic=arrayPlay.optString("pic");
                        dp.emPlayUrl=arrayPlay.optString("url");
                        dp.emPlayVideo=arrayPlay.optString("video");
                        news.emDetaiPlayList.add(dp);
                }
                // The picture list is replaced only when the reply has a pic key; otherwise the
                // earlier emDetailPicList is left as it was.
                if(content.has("pic")){
                	JSONArray objectList = content.optJSONArray("pic");
                    news.emDetailPicList = new ArrayList<NewsDetailPicData>();
                    for(int i=0;i<objectList.length();i++){
                    	NewsDetailPicData dp = new NewsDetailPicData();
                    	JSONObject arrayObject = objectList.optJSONObject(i);
                    	dp.emDetailPicContent=arrayObject.optString("content");
                    	dp.emDetailPicPic = arrayObject.optString("pic");
                    	news.emDetailPicList.add(dp);
                    }
                    // Both success paths return null directly, and doInBackground reads null as
                    // success.
                    return null;
                }
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error="parseError";
		}
		return error;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context) params[0];
		// Argument layout: 0 Context, 1 target NewsPic, 2 zoneId, 3 objectId, 4 type, 5 way.
		int zoneId = (Integer) params[2];
		int objectId = (Integer) params[3];
		int type = (Integer) params[4];
		int way = (Integer) params[5];
		String requestStr = generateRequest(zoneId, objectId, type, way);
		
		int result;
		String error;
		if (requestStr == null) { // 参数获取失败
			result = 0;
		} else {
			String jsonStr = NetUtil.execute(context, requestStr, null);
			if (jsonStr == null) { // 连接失败
				result = 3;
			} else {
				NewsPic object = (NewsPic) params[1];
				error = parse(object, jsonStr);
				// 2 means success, 1 an unparsable reply, 4 a server failure with errMsg set, 3 no
				// response and 0 a request that could not be built.
				if (error == null) { // 解析成功
					result = 2;
				} else {
					if ("parseError".equals(error)) { // 解析错误
						result = 1;
					} else { // 失败，error返回错误信息
						errMsg = error;
						result = 4;
					}
				}
			}
		}
		return result;
		
	}

}
