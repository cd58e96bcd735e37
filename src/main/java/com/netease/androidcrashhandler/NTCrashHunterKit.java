package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.entity.di.DiProxy;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.net.NetCallbackImpl;
import com.netease.androidcrashhandler.net.NetZipRequest;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The crash kit: keeps the report parameters, writes uncaught Java exceptions to the upload
 * directory, packs each report as a zip with a ".cfg" file of its fields there, and uploads the
 * zips in the background through NetZipRequest. Reports left from a crash or a failed upload are
 * posted at the next start.
 */
public class NTCrashHunterKit {
    public static final String VERSION = "1.0";
    private static final String TAG = "NTCrashHunterKit";
    /** Left in the files directory by a crash, holding its time; removed once hunting starts again. */
    private static final String CRASH_MARK = "crashhunter.mark";
    private static NTCrashHunterKit sKit = null;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "crashhunter-upload");
        t.setDaemon(true);
        return t;
    });
    private Context mContext = null;
    private ParamsInfo mCurrentParamsInfo = new ParamsInfo();
    private final JSONObject mSoParams = new JSONObject();
    private final JSONObject mConditions = new JSONObject();
    private JavaCrashCallBack mJavaCrashCallBack = null;
    private IPrePostCallBack mIPrePostCallBack = null;
    private NTEventOccurCallBack mNTEventOccurCallBack = null;
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;
    private boolean mHandlerFound = false;
    private final Thread.UncaughtExceptionHandler mCrashHandler = (thread, ex) -> onJavaCrash(thread, ex);
    private String mLastCrashTime = null;
    private int mZipCount = 0;

    public static synchronized NTCrashHunterKit sharedKit() {
        if (null == sKit) {
            sKit = new NTCrashHunterKit();
        }
        return sKit;
    }

    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        mCurrentParamsInfo = new ParamsInfo();
        setParam("transid", UUID.randomUUID().toString());
        setParam("os_type", "android");
        InitProxy.sUploadFilePath = new File(mContext.getFilesDir(), "crashhunter").getAbsolutePath();
        new File(InitProxy.sUploadFilePath).mkdirs();
        File mark = new File(mContext.getFilesDir(), CRASH_MARK);
        mLastCrashTime = mark.exists() ? CUtil.file2Str(mark) : null;
    }

    public Context getContext() {
        return mContext;
    }

    public ParamsInfo getmCurrentParamsInfo() {
        return mCurrentParamsInfo;
    }

    public void setParam(String key, String value) {
        try {
            mCurrentParamsInfo.getmParamsJson().put(key, value);
        } catch (JSONException e) {
            LogUtils.i(TAG, "setParam JSONException=" + e);
        }
    }

    /** Settings of the native crash handler (the library and function it calls back). */
    public void setSoParam(String key, String value) {
        try {
            mSoParams.put(key, value);
        } catch (JSONException e) {
            LogUtils.i(TAG, "setSoParam JSONException=" + e);
        }
    }

    public void setBranch(String branch) {
        setParam("branch", branch);
    }

    public void setUrl(String url) {
        InitProxy.getInstance().setUrl(url);
    }

    public void setHost(String host) {
        InitProxy.getInstance().setHost(host);
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        mJavaCrashCallBack = callBack;
    }

    public void setIPrePostCallBack(IPrePostCallBack callBack) {
        mIPrePostCallBack = callBack;
    }

    public void setNTEventOccurCallBack(NTEventOccurCallBack callBack) {
        mNTEventOccurCallBack = callBack;
    }

    public String getUploadFileDir() {
        return InitProxy.sUploadFilePath;
    }

    /** True when the previous run ended in a crash. */
    public boolean isLastTimeCrash() {
        return null != mLastCrashTime;
    }

    /**
     * Catches uncaught Java exceptions from now on, then posts the reports left in the upload
     * directory, after the pre-post callback.
     */
    public synchronized void startHuntingCrash() {
        if (Thread.getDefaultUncaughtExceptionHandler() != mCrashHandler) {
            // the handler found first is the one crashes go on to, so a handler that took over in
            // between (and may hand on to this one) is never called in a loop
            if (!mHandlerFound) {
                mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                mHandlerFound = true;
            }
            Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
        }
        new File(mContext.getFilesDir(), CRASH_MARK).delete();

        File dir = new File(getUploadFileDir());
        String[] names = dir.list();
        if (null == names || names.length == 0) {
            return;
        }
        if (null != mIPrePostCallBack) {
            mIPrePostCallBack.prePostHandle();
        }
        // Loose files are the crash reports and what the pre-post callback added: one report.
        NTAssociatedFile main = null;
        ArrayList<NTAssociatedFile> minors = new ArrayList<NTAssociatedFile>();
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".zip") || f.getName().endsWith(".cfg")) {
                continue;
            }
            NTAssociatedFile file = initWithFile(f.getName(), null, f.getAbsolutePath());
            if (null == main && f.getName().endsWith(".crash")) {
                main = file;
            } else {
                minors.add(file);
            }
        }
        if (null == main && !minors.isEmpty()) {
            main = minors.remove(0);
        }
        if (null != main && null != pack(main, minors, "JAVA_CRASH", mLastCrashTime)) {
            new File(main.getPath()).delete();
            for (NTAssociatedFile f : minors) {
                new File(f.getPath()).delete();
            }
        }
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".zip")) {
                send(f.getAbsolutePath());
            }
        }
    }

    private void onJavaCrash(Thread thread, Throwable ex) {
        long now = System.currentTimeMillis();
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        CUtil.str2File(trace.toString(), getUploadFileDir(), "java_" + now + ".crash", false);
        CUtil.str2File("" + now, mContext.getFilesDir().getAbsolutePath(), CRASH_MARK, false);
        if (null != mJavaCrashCallBack) {
            mJavaCrashCallBack.crashCallBack(ex);
        }
        if (null != mDefaultHandler) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    public NTAssociatedFile initWithFile(String name, String content, String path) {
        return new NTAssociatedFile(name, content, path, null);
    }

    public NTAssociatedFile initWithFile(String name, String content, String path, String feature) {
        return new NTAssociatedFile(name, content, path, feature);
    }

    /** Packs the main file and the others into one report and uploads it. */
    public synchronized void postFile(NTAssociatedFile main, ArrayList<NTAssociatedFile> others, String errorType) {
        String zip = pack(main, others, errorType, "" + System.currentTimeMillis());
        if (null != zip) {
            send(zip);
        }
    }

    /** Tags the reports from now on with feature = desc; false for an empty feature or desc. */
    public synchronized boolean safelyBindCondition(String feature, String desc) {
        if (null == feature || feature.isEmpty() || null == desc || desc.isEmpty()) {
            return false;
        }
        try {
            mConditions.put(feature, desc);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Removes the tag feature = desc; false when it was not bound. */
    public synchronized boolean safelyUnbindCondition(String feature, String desc) {
        if (null == feature || null == desc || !desc.equals(mConditions.optString(feature, null))) {
            return false;
        }
        mConditions.remove(feature);
        return true;
    }

    /**
     * Writes the report's fields to "<zip>.cfg" and its files to the zip; returns the zip's path,
     * or null when it could not be written.
     */
    private String pack(NTAssociatedFile main, List<NTAssociatedFile> others, String errorType, String crashTime) {
        List<NTAssociatedFile> files = new ArrayList<NTAssociatedFile>();
        files.add(main);
        if (null != others) {
            files.addAll(others);
        }
        JSONObject cfg = new JSONObject();
        try {
            for (JSONObject fields : new JSONObject[] {mCurrentParamsInfo.getmParamsJson(), DiProxy.getInstance().getDiInfoJson()}) {
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    cfg.put(key, fields.get(key));
                }
            }
            cfg.put("error_type", errorType);
            cfg.put("crash_time", crashTime);
            if (mConditions.length() > 0) {
                cfg.put("conditions", mConditions.toString());
            }
            JSONObject features = new JSONObject();
            for (NTAssociatedFile f : files) {
                if (null != f.getFeature()) {
                    features.put(f.getName(), f.getFeature());
                }
            }
            if (features.length() > 0) {
                cfg.put("features", features.toString());
            }
        } catch (JSONException e) {
            LogUtils.i(TAG, "pack JSONException=" + e);
        }
        String zip = getUploadFileDir() + "/" + errorType + "_" + System.currentTimeMillis() + "_" + (++mZipCount) + ".zip";
        if (!CUtil.str2File(cfg.toString(), getUploadFileDir(), new File(zip).getName() + ".cfg", false)) {
            return null;
        }
        if (!ZipProxy.getInstance().zip(zip, files)) {
            new File(zip + ".cfg").delete();
            return null;
        }
        return zip;
    }

    /** Uploads the zip with the fields of its cfg in the background, unless it is on its way. */
    private void send(String zip) {
        if (!ZipProxy.getInstance().startUpload(zip)) {
            return;
        }
        JSONObject cfg;
        try {
            cfg = new JSONObject(CUtil.file2Str(new File(zip + ".cfg")));
        } catch (Exception e) {
            cfg = new JSONObject();
        }
        NetZipRequest request = new NetZipRequest();
        request.setmUrl(InitProxy.getInstance().getUploadUrl());
        request.setmZipFileName(zip);
        request.setCfgFileContent(cfg);
        request.setmNetCallbackImpl(new NetCallbackImpl() {
            @Override
            public void onNetCallback(int code, String zipFileName) {
                if (null != mNTEventOccurCallBack) {
                    mNTEventOccurCallBack.onNTEventOccurCallBack(code, zipFileName);
                }
            }
        });
        mExecutor.submit(request);
    }
}
