/*
 * Fetches one page of a program's episode list and fills the ProgramData passed in with program
 * details, the chase flag and a single ProgramVideoData holding the episodes and their play
 * sources. After parsing, each episode is matched against locally stored download records for the
 * same program, so downloaded episodes get a CacheInfo state. doInBackground must store context
 * and temp before parse runs, because process reads both fields. Result codes are 0 for no
 * request, 3 for no reply, 1 for a parse error, 4 for a server message and 2 for success.
 */
package com.torsazo.talktvgame.task;

import android.content.Context;

import com.torsazo.offlinecachelibrary.dao.AccessDownload;
import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.talktvgame.entity.CacheInfo;
import com.torsazo.talktvgame.entity.Constants;
import com.torsazo.talktvgame.entity.NetPlayData;
import com.torsazo.talktvgame.entity.ProgramData;
import com.torsazo.talktvgame.entity.ProgramEpisode;
import com.torsazo.talktvgame.entity.ProgramVideoData;
import com.torsazo.talktvgame.entity.UserInfo;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.net.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频列表任务
 *
 */
public class GetVideoListTask extends BaseTask<ProgramData> {

	/**
	 * Set in doInBackground and used by process to open the download store.
	 */
	private Context context;
	/**
	 * The same object parse receives as its argument; process reads its programId.
	 */
	private ProgramData temp;
	public GetVideoListTask(NetConnectionListener l, String method, boolean isLoad) {
		super(l, method, isLoad);
	}

	@Override
	public String generateRequest(Object... params) {
		JSONObject json = new JSONObject();

		try {
			json.put("method", method);
			json.put("version", "2.3.0");
			json.put("client", Constants.SOURCE_ANDROID);
			json.put("jsession", UserInfo.getCurretnUser().jsession);
			// 参数
			long programId = (Long)(params[0]);
			long labelId = (Long)(params[1]);
			int first = (Integer)(params[2]);
			int count = (Integer)(params[3]);
			json.put("programId", programId);
			// A labelId of 0 leaves the field out of the request.
			if (labelId != 0)
				json.put("labelId", labelId);
			json.put("first", first);
			json.put("count", count);
			// userId is sent only when nonzero.
			if (UserInfo.getCurretnUser().userId != 0)
				json.put("userId", UserInfo.getCurretnUser().userId);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}

	@Override
	public String parse(ProgramData temp, String result) {
		String ret = "parseErr";
		try {
			// Starts at 1 so a reply with none of the three code keys counts as a failure; the
			// keys are checked in order and the first one present wins.
			int code = 1;
			JSONObject jo = new JSONObject(result);
			if(jo.has("code")){
				code = jo.optInt("code");
			}else if(jo.has("errcode")){
				code = jo.optInt("errcode");
			}else if(jo.has("errorCode")){
				code = jo.optInt("errorCode");
			}
			
			if (jo.has("jsession")) {
				// A session token in the reply replaces the current user's token before the code
				// is checked.
				UserInfo.getCurretnUser().jsession=jo.optString("jsession");
			}
			if (code == 0) {		
				JSONObject content = jo.optJSONObject("content");
				temp.isChased = content.optInt("isChased") == 1;
				JSONObject program = content.optJSONObject("program");
				JSONArray videoList = null;
				if(program!=null){
					//节目信息
					temp.name = program.optString("pname");
					temp.topicId= program.optLong("topicId");
					temp.pic = program.optString("picV");
					temp.picH = program.optString("picH");
					temp.shortIntro = program.optString("intro");
				}
				if (content.has("videoList")) {
					//集数列表				
					videoList = content.optJSONArray("videoList");		
					int videoListSize = videoList.length();
										
					ArrayList<ProgramEpisode> jishuDatas = new ArrayList<ProgramEpisode>();
					for(int i=0;i<videoListSize;i++){
						JSONObject jishuJSON = videoList.optJSONObject(i);
						ProgramEpisode jishuData = new ProgramEpisode();	
						jishuData.id = jishuJSON.optInt("id");
						jishuData.name = jishuJSON.optString("name");
						if(jishuJSON.has("play")){
							//节目播放地址数据
							JSONArray playListJSON = jishuJSON.optJSONArray("play");
							int size = playListJSON.length();
							// An empty play array leaves netPlayDatas unset rather than an empty
							// list.
							if(size!=0){
								ArrayList<NetPlayData> netPlayDatas = new ArrayList<NetPlayData>();
								for (int j = 0; j < size; j++) {
									NetPlayData netPlayData = new NetPlayData();								
									JSONObject playItem = playListJSON.optJSONObject(j);								
									netPlayData.name = playItem.optString("name");
									netPlayData.pic = playItem.optString("pic");
									netPlayData.url = playItem.optString("url");							//原画
									netPlayData.videoPathN = playItem.optString("video");	//普清，流畅
									netPlayData.videoPathH = playItem.optString("videoPathHigh");
									netPlayData.videoPathS = playItem.optString("videoPathSuper");							
									// Every parsed play source gets play type 2 and takes its
									// episode's name as title.
									netPlayData.playType = 2;
									netPlayData.title = jishuData.name;
									netPlayDatas.add(netPlayData);								
								}
								jishuData.netPlayDatas = netPlayDatas;
							}
						}			
						jishuDatas.add(jishuData);
					}
					
					process(jishuDatas);
					
					// The episode list is wrapped in a fresh single-element videoData list,
					// replacing any earlier one.
					temp.videoData = new ArrayList<ProgramVideoData>();
					ProgramVideoData videoData = new ProgramVideoData();
					videoData.jishus=jishuDatas;
					temp.videoData.add(videoData);
				}
				// Success is reported even when content has no videoList; only the fields present
				// are updated.
				ret = null;
			} else {
				ret = jo.optString("msg");
			}
		} catch (JSONException e) {
		}
		// A malformed reply leaves ret at its initial "parseErr".
		return ret;
	}
	
	/**
	 * Download records in state 0, 1 or 3 give the matching episode a CacheInfo with state 0, and
	 * state 2 gives state 2; any other state leaves the episode untouched. Each record gets its
	 * own CacheInfo, so a later record for the same episode overwrites an earlier one.
	 */
	private void process(ArrayList<ProgramEpisode> jishuDatas) {
		AccessDownload accessDownload = new AccessDownload(context);
		// Download records are looked up by temp's programId, not by ids in the reply.
		List<DownloadInfo> downloadInfos = accessDownload.queryProgramSubByProgramId(temp.programId);

		if (jishuDatas.size() > 0) {
			for (DownloadInfo info : downloadInfos) {
				int low = 0;
				int high = jishuDatas.size() - 1;
				int index;
				CacheInfo cacheInfo = new CacheInfo();
				switch (info.state) {
				case 0:
				case 1:
				case 3:
					index = indexOfEpisode(jishuDatas, info.subProgramId, low, high);
					cacheInfo.state = 0;
					if (index >= 0) {
						jishuDatas.get(index).cacheInfo = cacheInfo;
					}
					break;
				case 2:
					index = indexOfEpisode(jishuDatas, info.subProgramId, low, high);
					cacheInfo.state = 2;
					if (index >= 0) {
						jishuDatas.get(index).cacheInfo = cacheInfo;
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 按编号查找剧集在列表中的下标，未找到返回-1
	 */
	private int indexOfEpisode(ArrayList<ProgramEpisode> list, int desSubId, int startIndex, int endIndex) {
		// Scans from the start and returns the first index whose episode id equals desSubId; for
		// ids [5, 7, 9], searching 7 gives 1 and searching 8 gives -1.
		int desIndex = -1;
		int sid;
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			sid = list.get(i).id;
			if (sid == desSubId) {
				desIndex = i;
				break;
			}
		}
		return desIndex;
	}

	@Override
	protected Integer doInBackground(Object... params) {

		int ret;
		
		context = (Context) params[0];
		// Parameters arrive as Context, ProgramData, programId, labelId, first, count and are
		// reordered for generateRequest.
		long programId = (Long)params[2];
		temp = (ProgramData)params[1];
		long labelId = (Long)params[3];
		int first = (Integer)params[4];
		int count = (Integer)params[5];
		
		String url = generateRequest(programId, labelId, first, count);
		
		if (url != null) {
			// No disk cache is used here; a null reply gives 3 directly.
			String response = NetUtil.execute(context, url, null);
			if (response == null) {
				ret = 3;
			} else {
				String msg = parse(temp, response);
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
