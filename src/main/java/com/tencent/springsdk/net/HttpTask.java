/*
 * Runs one HTTP request on each run() call. prepareData lets a subclass add headers, then a GET or
 * POST is built from the stored URL, optional body and headers. The request is executed, and a 200
 * or 206 reply goes to onDataRecieve, while other statuses or any exception go to
 * onDataReceiveFailed. The cancel flag is checked before preparing and again after the reply
 * arrives; either check ends run with no callback. The UIEvent listener gets a start notice before
 * the network call.
 */
package com.tencent.springsdk.net;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求队列任务
 */
public abstract class HttpTask implements Runnable 
{
	public static String TAG = "HttpTask";

	protected Context mContext;

	private String mUrl = "";
	protected UIEvent mUIEvent;
	private byte[] mPostData = null;
	private Map<String, String> httpHeader = new HashMap<String, String>();
	private boolean isCancel = false;

	public HttpTask(Context context) {
		mContext = context;
	}

	public void setData(String url, byte[] data) {
		mUrl = url;
		mPostData = data;
	}

	/**
	 * 添加请求的http header信息
	 */
	public void addHeader(String key, String value) {
		// Null or empty keys are dropped, and a repeated key replaces the earlier value, so each
		// header name is sent once.
		if (key != null && key.length() > 0) {
			httpHeader.put(key, value);
		}
	}

	/**
	 *  当准备请求前需要调用此方法处理header、子类有需要请重写
	 */
	protected void prepareData() {

	}

	/**
	 * 请求开始，获取http的response数据
	 * */
	public void run() {
		if(isCancel())
		{
			return;
		}
		// Runs before the header map is copied into the request, so headers a subclass adds here,
		// such as a Range header, are sent.
		prepareData();

		HttpResponse response = null;
		HttpClient httpclient = null;
		if (mUIEvent != null) {
			mUIEvent.onDownloadStart(mUrl);
		}

		String networkType = NetUtils.getNetStatus(mContext);

		try {
			// 设置参数
			httpclient = NetUtils.createHttpClient(networkType);
			HttpUriRequest httpRequest;
			URI url = new URI(mUrl);
			HttpContext httpContext = new BasicHttpContext();
			// A non-empty body selects POST; null or zero-length data gives a GET.
			if (mPostData != null && mPostData.length > 0) {
				httpRequest = new HttpPost();
				ByteArrayEntity postEntity = new ByteArrayEntity(mPostData);
				((HttpPost) httpRequest).setEntity(postEntity);
			} else {
				httpRequest = new HttpGet();
			}
			((HttpRequestBase) httpRequest).setURI(url);

			for (String key : httpHeader.keySet()) {
				String val = httpHeader.get(key);
				httpRequest.addHeader(key, val);
			}
			response = httpclient.execute(httpRequest, httpContext);
			if (isCancel())
			{
				return;
			}
			int status = response.getStatusLine().getStatusCode();

			// 206 is accepted for replies to ranged requests.
			if (status != HttpStatus.SC_OK
					&& status != HttpStatus.SC_PARTIAL_CONTENT) {
				onDataReceiveFailed();
				return;
			}

			// wifi下返回text类型的内容时不处理数据
			Header contentTypeHeader = null;
			Header[] headers = response.getHeaders("Content-Type");
			if (headers != null) {
				for (int i = 0; i < headers.length; i++) {
					if (headers[i].getName().equalsIgnoreCase("Content-Type")) {
						contentTypeHeader = headers[i];
						break;
					}
				}
			}
			// On wifi a reply whose content type starts with text ends run with neither the
			// success nor the failure callback.
			if (contentTypeHeader != null
					&& "wifi".equals(networkType)
					&& contentTypeHeader.getValue().startsWith(
							"text")) {
				return;
			}

			onDataRecieve(response);

		} catch (Exception e) {
			// Also catches exceptions thrown by onDataRecieve, so a failed subclass read is
			// reported as a failed request.
			e.printStackTrace();
			onDataReceiveFailed();
			return;
		} finally {
			// Runs on every return after the client is created, including the cancel and status
			// exits.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	public void setUIEvent(UIEvent param) {
		mUIEvent = param;
	}
	
	protected String getUrl()
	{
		return mUrl;
	}

	protected void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	
	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	
	/**
	 * @brief 请求失败回调
	 */
	protected abstract void onDataReceiveFailed();
	/**
	 * @brief 请求成功回调
	 */
	protected abstract void onDataRecieve(HttpResponse response) throws IOException;
	
	
}
