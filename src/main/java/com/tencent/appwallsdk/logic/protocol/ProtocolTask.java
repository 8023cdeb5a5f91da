/*
 * Builds, sends and parses the JSON envelopes for one HTTP request. prepareData fills a fresh
 * protocolBuffer through MakePackage with plain routing fields plus an encoded "param" that holds
 * the header, the subclass body (TEA-encrypted unless the action is reqhandshake) and ext, then
 * hands the UTF-8 bytes to setData with SERVER_URL. Response bytes go through onHandleData to
 * ParsePackage, which decodes result and body and calls onReceiverHeader, then onReceiverBody. A
 * bad header or any parse error leads to onDataReceiveFailed. seq is shared state: it feeds param
 * coding and the body key, and is overwritten from the response before decoding.
 */
package com.tencent.appwallsdk.logic.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.tencent.appwallsdk.logic.ProtocolLog;
import com.tencent.appwallsdk.logic.QQAppWallController;
import com.tencent.springsdk.net.HttpTask;
import com.tencent.springsdk.utils.DeviceInfo;
import com.tencent.springsdk.utils.ParamEncodeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有请求的任务类都要继承它<br>
 * 子类需要重写 makeBody()，将请求的消息包放到方法返回的JSONObject中。
 * 
 */
public abstract class ProtocolTask extends HttpTask
{

	 // the ad server's address is a setting (README): the "qqappwall" preference "serverurl",
	 // else the manifest's meta-data "appwall_server"
	 private final String SERVER_URL =
	 getServerUrl();

	protected Handler handlerMsg;

	/**协议请求包公共头部类*/
	public class Header
	{
		String msg;
		/**
		 * The -1 defaults remain only when onReceiverHeader stops partway, because it fills the
		 * fields in order.
		 */
		int svrcode = -1;
		int busicode = -1;
		int stime = -1;

		Header()
		{
		}
	}




	/**
	 * Rebuilt on every prepareData call; MakePackage writes into this field directly.
	 */
	protected JSONObject protocolBuffer;
	protected long seq;
	public Header mServerMsgHeader;


	/**
	 * 请求包的body层做tea加密时需要用到的key
	 * 
	 * @return
	 */
	protected String getBodyEncryptKey()
	{
		// The key depends on seq, so a response is decrypted with the seq the server echoes back,
		// not necessarily the one sent.
		return ParamEncodeUtil.getKey(QQAppWallController.getInstance()
				.getCK())
				+ QQAppWallController.getInstance().getToken()
				+ seq
				+ QQAppWallController.getInstance().getGuid();
	}

	public ProtocolTask(Handler handler) 
	{
		super(QQAppWallController.getInstance().getAppContext());
		// Millisecond time scaled by one million plus the low six decimal digits of nanoTime; for
		// example, millis 5 and nanoTime 123456789 give 5,000,000 + 456,789 = 5,456,789.
		seq = System.currentTimeMillis() * 1000000
				+ System.nanoTime() % 1000000;
		handlerMsg = handler;
	}

	@Override
	protected void prepareData() 
	{
		super.prepareData();

		// This must be assigned before makeProtocolPackage runs, since that method puts fields
		// into it.
		protocolBuffer = new JSONObject();
		MakePackage mp = new MakePackage();
		mp.makeProtocolPackage();
		String data = protocolBuffer.toString();
		try
		{
			// If UTF-8 encoding fails, setData is never called for this request.
			setData(SERVER_URL, data.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private static String getServerUrl()
	{
		Context c = QQAppWallController.getInstance().getAppContext();
		// A stored value wins even if empty; meta-data is consulted only when the key is absent.
		String url = c.getSharedPreferences("qqappwall", Context.MODE_PRIVATE).getString("serverurl", null);
		if (url == null)
		{
			try
			{
				// A missing meta-data bundle throws here; the exception is printed and null is
				// returned.
				url = c.getPackageManager().getApplicationInfo(c.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("appwall_server");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return url;
	}

	protected String getAction()
	{
		// A subclass named ReqHandShake yields "reqhandshake", the one action whose body is sent
		// and read unencrypted.
		return getClass().getSimpleName().toLowerCase();
	}

	/**
	 * 获取请求包ext字段的JSONObject对象。<br>
	 * 子类应根据具体的功能需要补充相应的JSONObject成员。
	 * 
	 * @return
	 */
	protected Object makeExt()
	{
		// Subclasses override this to add fields; by default ext is an empty object.
		return new JSONObject();
	}

	/**
	 * 子类继承该类后，在这里构造请求包的body消息
	 * 
	 * @return
	 */
	protected abstract JSONObject makeBody();

	protected String paramEncrypt(String strParam) throws Exception
	{
		return ParamEncodeUtil.encodeParam(seq, strParam);
	}

	private String paramDecrypt(String strParam)
	{
		// Returns "" on failure, which makes the JSONObject parse in parsePackage throw and report
		// failure.
		String strDecode = "";
		try
		{
			strDecode = ParamEncodeUtil.decodeParam(seq, strParam);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return strDecode;
	}

	protected String bodyEncrypt(String strParam)
	{
		// Returns "" on failure, and that empty string is then sent as the body.
		String strEncrypt = "";
		try
		{
			// 使用getBodyEncryptKey()作为key
			strEncrypt = ParamEncodeUtil.teaEncrypt(strParam,
					getBodyEncryptKey());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return strEncrypt;
	}

	
	protected String bodyDecrypt(String strParam)
	{
		String strDecrypt = "";
		try
		{
			String strKey = getBodyEncryptKey();
			// 使用getBodyEncryptKey()作为key
			strDecrypt = ParamEncodeUtil.teaDecrypt(strParam,
					strKey);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return strDecrypt;
	}

	@Override
	protected final void onDataRecieve(HttpResponse resp) throws IOException
	{
		// The whole entity is buffered in memory before parsing.
		byte[] response = EntityUtils.toByteArray(resp.getEntity());

		onHandleData(response);
	}

	protected void onHandleData(byte[] response)
	{
		try
		{
			// UTF-8 matches the "encodename" declared in the request.
			String strRet = new String(response, "utf-8");
			ParsePackage pp = new ParsePackage();
			pp.parsePackage(strRet);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDataReceiveFailed()
	{

	}

	/**
	 * 接包解析
	 * 
	 * @param jsonObj
	 *            公共头部
	 * @return 是否成功解析公共头部
	 */
	protected boolean onReceiverHeader(JSONObject jsonObj)
	{
		// A new Header replaces the previous one on every response.
		mServerMsgHeader = new Header();
		try
		{
			mServerMsgHeader.svrcode = jsonObj.getInt("svrcode");
			mServerMsgHeader.busicode = jsonObj.getInt("busicode");
			mServerMsgHeader.stime = jsonObj.getInt("stime");
			mServerMsgHeader.msg = jsonObj.getString("msg");
			return true;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Any missing or mistyped key among the four yields false.
		return false;
	}

	/**
	 * 行为包具体解析
	 * 
	 * @param jsonObj
	 */
	protected void onReceiverBody(JSONObject jsonObj)
	{

	}

	private final class MakePackage
	{
		private JSONObject makeHeader()
		{
			JSONObject header = new JSONObject();
			try
			{
				header.put("version", "1.0");
				header.put("guid", QQAppWallController.getInstance().getGuid());
				header.put("mac", QQAppWallController.getInstance().getMac());
				header.put("imei", QQAppWallController.getInstance().getImei());
				header.put("networktype", DeviceInfo
						.getNetStatus(QQAppWallController.getInstance()
								.getAppContext()));
				header.put("resolutionx", 
						QQAppWallController.getInstance().getScreenWidth());
				header.put("resolutiony", 
						QQAppWallController.getInstance().getScreenHeight());
				header.put("densitydpi", 
						QQAppWallController.getInstance().getDpi());
				//业务id
				header.put("bizid", 0);
				header.put("wallid", QQAppWallController.getInstance().getWallId());
				header.put("q_imei", QQAppWallController.getInstance().getQImei());
				header.put("wall_channel", QQAppWallController.getInstance().getChannel());

				PackageInfo localPackageInfo = 
						QQAppWallController.getInstance().getPackageInfo();
				// Without package info the three app fields are sent as empty strings.
				if (localPackageInfo == null)
				{
					header.put("packagename", "");
					header.put("versioncode", "");
					header.put("versionname", "");
				} else
				{
					header.put("packagename", localPackageInfo.packageName);
					header.put("versioncode", localPackageInfo.versionCode);
					header.put("versionname", localPackageInfo.versionName);

				}
				ProtocolLog.Show("BusiHeader:\r\n" + header.toString(4));
			} catch (JSONException e)
			{

				e.printStackTrace();
			}
			return header;
		}

		private JSONObject makeParam()
		{
			JSONObject param = new JSONObject();
			try
			{
				param.put("header", makeHeader());

				// makeBody is called once here, and the same object is logged and then placed or
				// encrypted below.
				JSONObject body = makeBody();
				if (body != null)
				{
					ProtocolLog.Show("Body:\r\n" + body.toString(4));
				}
				
				//reqhandshake这个协议是不需要加密的
				if("reqhandshake".equalsIgnoreCase(getAction())){
					param.put("body", body);
				}else{
					// All other actions get the body as a TEA-encrypted string keyed by
					// getBodyEncryptKey.
					param.put("body", bodyEncrypt(body.toString()));
				}
				param.put("ext", makeExt());
			
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			try {
				ProtocolLog.Show("Param:\r\n" + param.toString(4));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return param;
		}

		public void makeProtocolPackage()
		{

			ProtocolLog.Show("-------------------makeProtocolPackage: "
					+ getAction() + "--------------------");

			try
			{
				// These routing fields stay plain; only "param" below is encoded with seq.
				protocolBuffer.put("protocal", "wajp");
				protocolBuffer.put("version", "2.0");
				protocolBuffer.put("encodename", "utf-8");
				protocolBuffer.put("invoketype", 0);
				protocolBuffer.put("context", new JSONObject());
				protocolBuffer.put("seq", seq);
				protocolBuffer.put("servicename", "wawall");
				protocolBuffer.put("encrypt", 1);
				protocolBuffer.put("action", getAction());

				ProtocolLog.Show("General Header:\r\n"
						+ protocolBuffer.toString(4));

				String strParam = makeParam().toString();

				// 将参数按规则加密后填入protocolBuffer
				protocolBuffer.put("param", paramEncrypt(strParam));

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	private final class ParsePackage
	{
		public void parsePackage(String strRet)
		{
			try
			{
				JSONObject serverPack = new JSONObject(strRet);
				ProtocolLog.Show("==================Received JSON protocol data unit=================\r\n"
								+ serverPack.toString(4));
				
				// The encrypt flag decides whether result arrives as a JSON object (0) or an
				// encoded string.
				int encrypt = serverPack.getInt("encrypt");
				
				// seq is overwritten before any decoding, so both paramDecrypt and the body key
				// use the server's value.
				seq = serverPack.getLong("seq");
				String strAction = serverPack.getString("action");

				
				JSONObject result = null;
				if (encrypt == 0) // result是json格式
				{
					result = serverPack.getJSONObject("result");
				} else
				{
					String strResult = serverPack.getString("result");
					String strDecrypt = paramDecrypt(strResult);
					result = new JSONObject(strDecrypt);
				}
				ProtocolLog.Show("Server result:\r\n" + result.toString(4));
				
				JSONObject header = result.getJSONObject("header");
				if (!onReceiverHeader(header))
				{
					onDataReceiveFailed();
				} else
				{
					// 如果解析包头部成功则解析包体
					if("reqhandshake".equalsIgnoreCase(strAction)){
						onReceiverBody(result.getJSONObject("body"));
					}else{
						JSONObject body = new JSONObject(bodyDecrypt(result.getString("body")));
						ProtocolLog.Show("Decrypt body:\r\n" + body.toString(4));

						onReceiverBody(body);
					}
					
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				onDataReceiveFailed();
			}
		}

	}

}
