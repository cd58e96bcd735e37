/*
 * Uploads a crash zip file and its cfg JSON as a multipart/form-data request. The caller sets the
 * zip path and cfg content through the setters before `call()`. `call()` checks the network state
 * and the wifi-only setting before passing the request to `NetProxy`. `onInterruptHandle` receives
 * the request's output stream and writes every cfg entry as a form field, with `zip_md5` and
 * `transid` added, then writes the zip file part and the closing boundary. `onResponseHandle`
 * deletes the zip and its ".cfg" file on HTTP 200, updates the zip's upload status in `ZipProxy`,
 * and notifies the callback with the code and the file path.
 */
package com.netease.androidcrashhandler.net;

import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.wifi4g.WifiCore;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetZipRequest extends NetRequest {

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
	
	/**
	 * Path of the zip to upload; it is also sent as the part's filename and used to find the files
	 * to delete after success.
	 */
	private String mZipFileName = null;
	/**
	 * Every key of this JSON becomes one form field; `handleParams` adds `zip_md5` and possibly
	 * `transid` to it in place.
	 */
	private JSONObject mCfgFileContent = null;
	
	public String getmZipFileName() {
        return mZipFileName;
    }

    public void setmZipFileName(String mZipFileName) {
        this.mZipFileName = mZipFileName;
    }

    public JSONObject getCfgFileContent() {
        return mCfgFileContent;
    }

    public void setCfgFileContent(JSONObject mCfgFileContent) {
        this.mCfgFileContent = mCfgFileContent;
    }

    public NetZipRequest() {
		super();
		
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		// The body writes "--" plus this same boundary text before each part, so the two must stay
		// identical or the server cannot split the parts.
		headerMap.put("Content-Type", CONTENT_TYPE + "; boundary=--------------------------THISISHUANGJIEFENG");
	    setmHeaderMap(headerMap);
	}

    /**
     * 
     * <pre>
     * 处理所有参数
     * 目前，crash相关所有信息都放在cfg文件中，所以只需要处理该cfg文件
     * </pre>
     * 
     * @param pOutputStream
     * @return
     */
    private boolean handleParams(DataOutputStream pOutputStream) {
    	// Without cfg content nothing is written and false is returned; `onInterruptHandle`
    	// ignores this result and still writes the file part.
    	if (null != mCfgFileContent && mCfgFileContent.length() > 0) {
    	    // The MD5 goes in first so that `zip_md5` is sent along with the other fields.
    	    setZipFileMd5ToParams();
    	    StringBuilder paramsSB = new StringBuilder();
        	
    	    if (!mCfgFileContent.has("transid")) {
    	        try {
                    // Fills `transid` only when the cfg lacks it; any exception while reading the
                    // current params is logged, and the fields are sent without it.
                    mCfgFileContent.put("transid", NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("transid"));
                } catch (Exception pE) {
                    LogUtils.i("trace","NetZipRequest [handleParams] Exception="+pE.toString());
                    pE.printStackTrace();
                }
    	    }
    	    
    	    try {
    	    	if (null != mCfgFileContent && mCfgFileContent.length() > 0) {
    	    		Iterator<String> iterator = mCfgFileContent.keys();
                	while (iterator.hasNext()) {
                		String key = iterator.next();
                		/** 构建文本格式头信息 **/
                		String value = mCfgFileContent.getString(key);
                		
                		/** crash处理时间 **/
                		if ("crash_time".equals(key)) {
                		    // `crash_time` is replaced by the milliseconds elapsed since the
                		    // crash; for example, a stored 1000000 with a clock of 1005000 sends
                		    // "5000". A non-numeric value throws, falls to the generic catch and
                		    // returns false.
                		    long crashTime = Long.parseLong(value);
                		    //距崩溃发生所经过的时间，单位ms
                            long time = System.currentTimeMillis() - crashTime;
                            value = time + "";
                		    LogUtils.i("trace","NetZipRequest [handleParams] crashTime=" + crashTime + ", time=" + time);
                		}
                		
                		// Each field part is "--" plus the boundary, CRLF, a Content-Disposition
                		// line naming the key, a blank line, the value, then CRLF.
                		paramsSB.append(PREFIX);
                		paramsSB.append("--------------------------THISISHUANGJIEFENG");
                		paramsSB.append(LINE_END);
                		paramsSB.append("Content-Disposition: form-data; name=\"");
                		paramsSB.append(key);
                		paramsSB.append("\"");
                		paramsSB.append(LINE_END+LINE_END);
                		paramsSB.append(value);
                		paramsSB.append(LINE_END);
                		
                		LogUtils.i("trace", key+" = " + value);
                	}
    	    	}
            	
            	LogUtils.i("trace","paramsSB="+paramsSB.toString());
            	// All fields are buffered and written in one UTF-8 write, so an exception inside
            	// the loop leaves no field bytes on the stream.
            	pOutputStream.write(paramsSB.toString().getBytes("UTF-8"));
                pOutputStream.flush();
                
			} catch (IOException pE) {
				pE.printStackTrace();
				return false;
				
			} catch (JSONException pE) {
				pE.printStackTrace();
				return false;
				
			} catch (Exception pE) {
                pE.printStackTrace();
                return false;
            }
			
    	} else {
    		LogUtils.i("trace", "NetZipRequest [handleParams] param error");
    		return false;
    	}
    	return true;
    }
    
    /**
     * 
     * <pre>
     * 文件内容上传
     * </pre>
     * 
     * @param pOutputStream
     * @return
     */
    private boolean handleFiles(DataOutputStream pOutputStream) {
    	LogUtils.i("trace",""+"NetZipRequest [handleFiles]");
    	boolean success = true;
    	InputStream is = null;

    	// With no path, false is returned before any bytes are written, so the body gets neither a
    	// file part nor a closing boundary.
    	if (TextUtils.isEmpty(mZipFileName)) {
    		return false;
    	}
    	LogUtils.i("trace","NetZipRequest [handleFiles] mZipFileName=" + mZipFileName);
	    // Form field name under which the zip bytes are sent.
	    String key = "zipfile";
	    File file = new File(mZipFileName);
	    if (file.exists()) {
    		StringBuilder fileSB = new StringBuilder();
    		fileSB.append(PREFIX);
    		fileSB.append("--------------------------THISISHUANGJIEFENG");
    		fileSB.append(LINE_END);
    		
    		/** 文本格式 **/
    		fileSB.append("Content-Disposition: form-data; name=\""
    				+ key
    				+ "\"; filename=\""
    				+ mZipFileName
    				+ "\""
    				+ LINE_END);
    		fileSB.append("Content-Type:application/octet-stream"
    				+ LINE_END);
    		// The blank line separates the part headers from the raw file bytes.
    		fileSB.append(LINE_END);
    		
    		LogUtils.i("trace","NetZipRequest [handleFiles] filesSB="+fileSB.toString());
    		try {
    			
    			/** 文件主头部，为固定格式 **/
                pOutputStream.write(fileSB.toString().getBytes("UTF-8"));
                
                is = new FileInputStream(file);
                // Copies the file in chunks of 1024 bytes.
                byte[] bytes = new byte[1024];
                int len = 0;
                while ((len = is.read(bytes)) != -1) {
                    pOutputStream.write(bytes, 0, len);
                }

                is.close();
                // CRLF ends the file data before the closing delimiter.
                pOutputStream.writeBytes(LINE_END);

                // 请求结束标志
                byte[] end_data = (PREFIX + "--------------------------THISISHUANGJIEFENG"
                		+ PREFIX + LINE_END).getBytes();

                // The closing delimiter "--" + boundary + "--" is written only here, so the body
                // is terminated only when the file part succeeds.
                pOutputStream.write(end_data);
                pOutputStream.flush();
                
			} catch (Exception pE) {
				pE.printStackTrace();
				success = false;
			} finally {
				try {
					if (null != is) {
						is.close();
						is = null;
					}
				} catch (Exception pE) {
					pE.printStackTrace();
					return false;
				}
			}
        } else {
            // A missing file writes nothing and returns false.
            success = false;
        }
    	
    	return success;
    }

	@Override
	public void onResponseHandle(NetResponse pResponse) {
		LogUtils.i("trace","NetZipRequest [onResponseHandle] mZipFileName = " + mZipFileName);
		// For a null response the zip status is left unchanged and no callback runs.
		if (null == pResponse) {
			LogUtils.i("trace","NetZipRequest [onResponseHandle] mZipFileName = " + mZipFileName + ", 上传失败");
			return;
		}
		int code = pResponse.getmStatusCode();
		LogUtils.i("trace","NetZipRequest [onResponseHandle] mZipFileName = " + mZipFileName + ", 上传成功 code=" + code);
		// Only a 200 response deletes the local zip and its cfg; other codes keep both files.
		if (200 == code) {
		    //删除上传完成的zip文件
		    File file = new File(mZipFileName);
		    if (file.exists()) {
		        LogUtils.i("trace","NetZipRequest [onResponseHandle] 已上传成功，本地删除zip包=" + mZipFileName);
		        file.delete();
		    }
		    
		    //删除zip包对应的cfg文件
		    File cfgFile = new File(mZipFileName + ".cfg");
		    if (cfgFile.exists()) {
		        LogUtils.i("trace","ZipCore [getCfgFileContent] delete cfg file");
		        cfgFile.delete();
		    }
		}
		
		LogUtils.i("trace","NetZipRequest [onResponseHandle] 修改zip包上传状态");
		// Runs for every non-null response, whether or not the code is 200.
		ZipProxy.getInstance().changeZipUploadStatus(mZipFileName);
		
		NetCallbackImpl pNetCallbackImpl = getmNetCallbackImpl();
		if (null != pNetCallbackImpl) {
			// The callback receives the zip path, not the response body.
			pNetCallbackImpl.onNetCallback(code, mZipFileName);
		}
		
		// The body is read only for 200, and only to be logged.
		if (200 == code) {
			InputStream pInputStream = pResponse.getmInputStream();
			
	    	if (null != pInputStream) {
	    		
	    		try {
					// 保存相应的内容
					InputStreamReader reader = new InputStreamReader(pInputStream, CHARSET);
					BufferedReader bufferedReader = new BufferedReader(reader);
					
					String line = null;
					StringBuilder buffer = new StringBuilder();
					while ((line = bufferedReader.readLine()) != null) {
						buffer.append(line);
					}
					String resp = buffer.toString();
					LogUtils.i("trace","NetZipRequest [onResponseHandle] 请求内容="+resp);
				} catch (UnsupportedEncodingException pE) {
					pE.printStackTrace();
				} catch (IOException pE) {
					pE.printStackTrace();
				}
			} else {
				LogUtils.i("trace","NetZipRequest [onResponseHandle] response InputStream is null");
			}
		}
	}
	
	/**
	 * 
	 * <pre>
	 * 计算zip包的MD5，作为上传字段之一
	 * </pre>
	 *
	 */
	private void setZipFileMd5ToParams() {
	    LogUtils.i("trace","NetZipRequest [setZipFileMd5ToParams] start");
	    // Does nothing without a path or cfg content; `zip_md5` is added only when the file exists
	    // and its MD5 is non-empty.
	    if (TextUtils.isEmpty(mZipFileName)) {
            LogUtils.i("trace","NetZipRequest [setZipFileMd5ToParams] mZipFileName error");
            return;
        }
	    
	    if (null != mCfgFileContent && mCfgFileContent.length() > 0) {
	        File file = new File(mZipFileName);
	        String zipFileMd5 = null;
	        if (file.exists()) {
                zipFileMd5 = CUtil.getFileMD5(file);
            }
	        LogUtils.i("trace","NetZipRequest [setZipFileMd5ToParams] zipFileMd5 = " + zipFileMd5);
	        
	        if (!TextUtils.isEmpty(zipFileMd5)) {
	            try {
                    mCfgFileContent.put("zip_md5", zipFileMd5);
                } catch (JSONException pE) {
                    LogUtils.i("trace","NetZipRequest [setZipFileMd5ToParams] JSONException = " + pE.toString());
                    pE.printStackTrace();
                }
	        }
	        
	    } else {
	        LogUtils.i("trace","NetZipRequest [setZipFileMd5ToParams] mCfgFileContent error");
	    }
	    
	}

	@Override
	public void onInterruptHandle(String pExtra, Object pStream) {
		LogUtils.i("trace","NetZipRequest [onInterruptHandle]");
		
		// The stream object must be an `OutputStream`, or the cast throws. Fields are written
		// before the file because `handleFiles` writes the closing delimiter. Neither return value
		// is checked.
		DataOutputStream pOutputStream = new DataOutputStream((OutputStream) pStream);
		//处理所有参数
    	handleParams(pOutputStream);
    	//文件内容上传
    	handleFiles(pOutputStream);
	}

	@Override
	public Integer call() throws Exception {
	    LogUtils.i("trace","NetZipRequest [call]");
	    //有网，且不是"仅wifi上传"配置下的手机网络，才发起请求
	    if (WifiCore.getInstance().isConnectNet()
	            && (!ConfigCore.getInstance().ismWifiOnly() || !WifiCore.getInstance().isConnectedMobile())) {
	        NetProxy.getInstance().sendRequest(this);
	    } else {
	        LogUtils.i("trace","NetZipRequest [call] 无需发起请求");
	    }
	    // Returns 1 whether the request was sent or skipped.
	    return 1;
	}
}
