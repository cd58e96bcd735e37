/*
 * Builds a network request that sends a fixed set of client and device parameters and hands the
 * reply back as text. The constructor fills the inherited parameter map from the kit's current
 * params info, the engine and resource versions, the device-info JSON and the branch. `call()`
 * passes the request to `NetProxy` for sending. `onResponseHandle` reads the response body as
 * UTF-8 and gives the status code and body to the registered callback. `onInterruptHandle` only
 * logs.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiProxy;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONObject;

public class NetStringRequest extends NetRequest {

    /**
     * 参数编码
     */
    private static final String CHARSET = "utf-8";
    
    private String PREFIX = "--";
    /**
     * 换行
     */
    private String LINE_END = "\r\n";
    
    private String CONTENT_TYPE = "multipart/form-data"; // 内容类型
    
	private static final String TAG = "NetStringRequest";
	
	public NetStringRequest() {
		super();
		
		// Without current params info none of the fields below are set, and only the final log
		// runs.
		ParamsInfo paramsInfo = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo();
		if (null != paramsInfo) {
			JSONObject param = paramsInfo.getmParamsJson();
			if (null != param && param.length() > 0) {
				Iterator<String> iterator = param.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = param.optString(key);
					// Only these six keys are copied from the kit params; every other key is
					// ignored.
					if (key.equals("project") ||
							key.equals("appkey") ||
							key.equals("os_type") ||
							key.equals("client_v") ||
							key.equals("transid") ||
							key.equals("channel")) {
						getmParams().put(key, value);
					}
				}
			}
			// Overwrites any `client_v` copied above; for example, engine version "2.1" and
			// resource version "305" give "2.1(305)".
			getmParams().put("client_v", "" + InitProxy.getInstance().getEngineVersion() + "(" + InitProxy.getInstance().getResVersion() + ")");
			
			try {
				// Each device-info field is copied only when present, and "channel" here replaces
				// the value taken from the kit params. An exception from this lookup is logged,
				// and the constructor goes on to set the branch.
				JSONObject diInfoJson = DiProxy.getInstance().getDiInfoJson();
				if (null != diInfoJson) {
					if (diInfoJson.has("model")) {
						getmParams().put("model", diInfoJson.optString("model"));
					}
					if (diInfoJson.has("cpu")) {
						getmParams().put("cpu", diInfoJson.optString("cpu"));
					}
					if (diInfoJson.has("gpu")) {
						getmParams().put("gpu", diInfoJson.optString("gpu"));
					}
					if (diInfoJson.has("bundle_version")) {
						getmParams().put("bundle_version", diInfoJson.optString("bundle_version"));
					}
					if (diInfoJson.has("version_code")) {
						getmParams().put("version_code", diInfoJson.optString("version_code"));
					}
					if (diInfoJson.has("channel")) {
						getmParams().put("channel", diInfoJson.optString("channel"));
					}
					if (diInfoJson.has("crashhunter_version")) {
						getmParams().put("crashhunter_version", diInfoJson.optString("crashhunter_version"));
					}
					if (diInfoJson.has("system_version")) {
						getmParams().put("system_version", diInfoJson.optString("system_version"));
					}
					if (diInfoJson.has("base_version")) {
						getmParams().put("base_version", diInfoJson.optString("base_version"));
					}
				}
				
			} catch (Exception e) {
				LogUtils.i("trace","NetStringRequest [NetStringRequest] [mCurrentParamsInfo] Exception ="+e.toString());
				e.toString();
			}
			
			getmParams().put("branch", InitProxy.getInstance().getmBranch());
		}
		LogUtils.i("trace","NetStringRequest [NetStringRequest] [mCurrentParamsInfo] mParamsMap = "
		          +getmParams().toString());
	}
	
	@Override
	public void onResponseHandle(NetResponse response) {
		LogUtils.i("trace",""+TAG + " [onResponseHandle]");
		NetCallbackImpl callback = getmNetCallbackImpl();
		if (null != response) {
			int code = response.getmStatusCode();
			LogUtils.i("trace",""+TAG + " [onResponseHandle] code=" + code);
			InputStream pInputStream = response.getmInputStream();
			// Stays empty when there is no stream or reading fails, so the callback still receives
			// the status code with "".
			String result = "";
			if (null != pInputStream) {
				try {
					// 保存相应的内容
					InputStreamReader reader = new InputStreamReader(pInputStream, "utf-8");
					BufferedReader bufferedReader = new BufferedReader(reader);
					String line = null;

					StringBuilder buffer = new StringBuilder();
					// `readLine` drops line breaks, so a multi-line body is joined with no
					// separators.
					while ((line = bufferedReader.readLine()) != null) {
						buffer.append(line);
					}
					result = buffer.toString();
					LogUtils.i("trace",""+TAG + " [onResponseHandle] 请求结果="+result);
					
				} catch (UnsupportedEncodingException pE) {
					pE.printStackTrace();
				} catch (IOException pE) {
					pE.printStackTrace();
				}
				
			} else {
				LogUtils.i("trace",""+TAG + " [onResponseHandle] param error");
			}
			if (null != callback) {
				callback.onNetCallback(code, result);
			}
		} else {
			if (null != callback) {
				// A null response is reported as code -2 with the text "EXCEPTION_ERROR".
				callback.onNetCallback(-2, "EXCEPTION_ERROR");
			}
		}
		
	}

	@Override
	public void onInterruptHandle(String extra, Object obj) {
		LogUtils.i("trace","" + TAG + " [onInterruptHandle]");
	}

	@Override
	public Integer call() throws Exception {
		LogUtils.i("trace",""+TAG + " [call]");
		NetProxy.getInstance().sendRequest(this);
		// Returns 1 whatever the outcome of sending.
		return 1;
	}

}
