/*
 * Plugin named "crashhunter". In onCreate it configures the crash reporting kit from resources:
 * project, key, upload URL or host, engine version, and the native library to call on a native
 * crash. It also connects the kit's Java-crash, pre-post and event callbacks to native methods.
 * Game code then uses the public methods to set report parameters, read them back from the kit's
 * parameter JSON, and post files, raw data or error text. Hunting starts at the end of onCreate
 * unless the nxcrashhunter_delay_start resource is true.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.neox.crashhunter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class PluginCrashHunter extends PluginBase
{
    /**
     * Called from the kit's pre-post callback after native code has been told. It receives the
     * activity saved in onCreate, the kit's upload directory, and whether the previous run
     * crashed.
     */
    public interface IPrePostListener
    {
        void onPrePost(final Activity context, String uploadDir, boolean isLastTimeCrash);
    }

    private static native void NativeOnJavaCrash();
    private static native void NativeOnPrePost(String uploadDir, boolean isLastTimeCrash);
    private static native void NativeEventCallback(int eventCode, String params);

    /**
     * Optional. While it is null, only native code hears about the pre-post step. It is read when
     * the callback fires, so it can be set after onCreate.
     */
    private IPrePostListener m_prePost = null;
    private Activity m_activity = null;

    public IPrePostListener getPrePostListener()
    {
        return m_prePost;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PluginCrashHunter setPrePostListener(final IPrePostListener cb)
    {
        m_prePost = cb;
        return this;
    }

    @Override
    public String getName()
    {
        return "crashhunter";
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        m_activity = activity;

        NTCrashHunterKit.sharedKit().init(activity);
        String crashhunter_project = activity.getString(R.string.nxcrashhunter_project);
        String crashhunter_key = activity.getString(R.string.nxcrashhunter_appkey);
        // A missing project or key is only logged. Setup goes on and passes the empty values to
        // the kit.
        if (TextUtils.isEmpty(crashhunter_project) || TextUtils.isEmpty(crashhunter_key)) {
            Log.e("nxcrashhunter", "CrashHunter project or key not set!");
        }

        NTCrashHunterKit.sharedKit().setParam("project", crashhunter_project);
        NTCrashHunterKit.sharedKit().setParam("appkey", crashhunter_key);
        // Placeholder until setGameVersion replaces it.
        NTCrashHunterKit.sharedKit().setParam("res_version", "NULL"); // to be set later
        
        // setup upload url
        String url = activity.getString(R.string.nxcrashhunter_upload_url);
        if (url.length() > 0)
        {
            if (url.startsWith("http://") || url.startsWith("https://"))
                NTCrashHunterKit.sharedKit().setUrl(url);
            else // consider url as host
                NTCrashHunterKit.sharedKit().setHost(url);
        }
        
        // setup game engine version
        PackageInfo pi = null;
        try {
            // API 33 and later take the PackageInfoFlags overload, and older releases take the int
            // flags. Both ask for activities and meta-data, which the library lookup below needs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES|PackageManager.GET_META_DATA));
            } else {
                pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES|PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure pi stays null. The engine version then falls back to "NULL", and the
            // manifest lookup for the library is skipped.
            NXLog.logException(e);
        }
        String engine_ver = activity.getString(R.string.nxcrashhunter_engine_version);
        // An empty resource means the app's own versionName is reported as the engine version.
        if (engine_ver.length() == 0)
            engine_ver = pi != null ? pi.versionName : "NULL";
        NTCrashHunterKit.sharedKit().setParam("engine_version", engine_ver);
        
        // setup native crash callback
        String so = activity.getString(R.string.nxcrashhunter_so);
        // An empty resource means the library is taken from the manifest. The code finds this
        // activity's class among the declared activities and reads its android.app.lib_name
        // meta-data, the library NativeActivity loads. A bare name such as "main" becomes
        // "libmain.so", and a value already ending in ".so" is kept as is.
        if (so.length() == 0)
        {
            so = null;
            String activity_name = activity.getClass().getCanonicalName();
            if (pi != null)
            {
                for (ActivityInfo ai : pi.activities)
                {
                    if (ai.name.equals(activity_name))
                    {
                        so = ai.metaData != null ? ai.metaData.getString("android.app.lib_name", null) : null;
                        if (so != null && !so.endsWith(".so"))
                            so = "lib" + so + ".so";
                        break;
                    }
                }
            }
        }
        // When a library was found, the kit is told to call NativeOnNativeCrash in it. When none
        // was found, only an error is logged and no native crash callback is set.
        if (so != null)
        {
            NTCrashHunterKit.sharedKit().setSoParam("callback_so_path", so);
            NTCrashHunterKit.sharedKit().setSoParam("callback_method_name", "NativeOnNativeCrash");
            Log.i("nxcrashhunter", "Native so " + so);
        }
        else
        {
            Log.e("nxcrashhunter", "Failed to resolve CALLBACK_SO_PATH");
        }

        NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack()
            {
                @Override
                public void crashCallBack(Throwable ex)
                {
                    // Only signals native code. The Throwable is not passed on.
                    NativeOnJavaCrash();
                }
            });

        NTCrashHunterKit.sharedKit().setIPrePostCallBack(new IPrePostCallBack()
            {
                @Override
                public void prePostHandle()
                {
                    String uploadDir = NTCrashHunterKit.sharedKit().getUploadFileDir();
                    boolean last = NTCrashHunterKit.sharedKit().isLastTimeCrash();
                    // Native code is notified before the optional Java listener, and both get the
                    // same directory and flag.
                    NativeOnPrePost(uploadDir, last);
                    if (m_prePost != null)
                        m_prePost.onPrePost(m_activity, uploadDir, last);
                }
            });
        
        NTCrashHunterKit.sharedKit().setNTEventOccurCallBack(new NTEventOccurCallBack()
            {
                @Override
                public void onNTEventOccurCallBack(int event, String data)
                {
                    NativeEventCallback(event, data);
                }
            });

        // When this is true, startHuntingCrash is not called here.
        boolean delay = activity.getResources().getBoolean(R.bool.nxcrashhunter_delay_start);
        if (!delay)
        {
            NTCrashHunterKit.sharedKit().startHuntingCrash();
        }
    }

    public void setGameVersion(String version)
    {
        // A null version is reported as "unknown".
        if (null == version)
            version = "unknown";
        NTCrashHunterKit.sharedKit().setParam("res_version", version);
    }

    public String getEngineVersion()
    {
        try {
            // Reads the value back from the kit's current parameter JSON. A missing key throws
            // JSONException and gives null, as in getParam, getProject and getKey.
            return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("engine_version");
        }
        catch (JSONException e) {
            return null;
        }
    }
    
    public void setParam(String key, String val)
    {
        NTCrashHunterKit.sharedKit().setParam(key, val);
    }
    
    public String getParam(String key) {
        try {
            return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString(key);
        }
        catch (JSONException e) {
            return null;
        }
    }

    public String getUploadUrl()
    {
        return InitProxy.getInstance().getUploadUrl();
    }

    public void postOtherError(String error, String content)
    {
        // The content is posted with type OTHER under the name "<error>.other". For example, error
        // "net" gives "net.other". postScriptError does the same with ".script" and SCRIPT_ERROR.
        String filename = String.format("%s.other", error);
        NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(filename, content, null);
        NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
    }
    
    public void postScriptError(String error, String content)
    {
        String filename = String.format("%s.script", error);
        NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(filename, content, null);
        NTCrashHunterKit.sharedKit().postFile(file, null, "SCRIPT_ERROR");
    }

    public boolean isLastTimeCrash()
    {
        return NTCrashHunterKit.sharedKit().isLastTimeCrash();
    }
    
    public void postFiles(String[] files, String errorType)
    {
        postFilesWithFeature(files, errorType, null);
    }

    public void postFilesWithFeature(String[] files, String errorType, String[] features)
    {
        // Nothing is posted for a null or empty list. Nothing is posted either, only logged, when
        // features is given but its length differs from files.
        if (files == null || files.length == 0)
            return;
        if (features != null && files.length != features.length)
        {
            Log.i("nxcrashhunter", "files size and features size not match ");
            return;
        }
        // The first path becomes the main report file and is named by its last path segment.
        // Features, when given, pair with files by index.
        File f_main = new File(files[0]);
        NTAssociatedFile ntmain;
        if (features != null)
            ntmain = NTCrashHunterKit.sharedKit().initWithFile(f_main.getName(), null, files[0], features[0]);
        else
            ntmain = NTCrashHunterKit.sharedKit().initWithFile(f_main.getName(), null, files[0]);
        ArrayList<NTAssociatedFile> ntminor = null;
        // For example, three files give a main file plus a list of two minor files. With a single
        // file the minor list stays null.
        if (files.length > 1)
        {
            ntminor = new ArrayList<NTAssociatedFile>(files.length - 1);
            for (int i = 1; i < files.length; ++i)
            {
                File f_minor = new File(files[i]);
                NTAssociatedFile nf;
                if (features != null)
                    nf = NTCrashHunterKit.sharedKit().initWithFile(f_minor.getName(), null, files[i], features[i]);
                else
                    nf = NTCrashHunterKit.sharedKit().initWithFile(f_minor.getName(), null, files[i]);
                ntminor.add(nf);
            }
        }
        NTCrashHunterKit.sharedKit().postFile(ntmain, ntminor, errorType);
    }
    
    public void postData(String filename, byte[] data, String errorType)
    {
        if (null == data || data.length == 0)
            return;
        // The bytes are written to the activity's cache directory as "<filename>.data", replacing
        // any file of that name, and then posted by path. Empty data, or a write that fails and is
        // logged, posts nothing. This needs onCreate to have set m_activity.
        filename = String.format("%s.data", filename);
        File file = new File(m_activity.getCacheDir(), filename);
        boolean ok = true;
        try (FileOutputStream fs = new FileOutputStream(file)) {
            fs.write(data);
        }
        catch (Exception e) {
            NXLog.logException(e);
            ok = false;
        }
        if (ok) {
            NTAssociatedFile nfile = NTCrashHunterKit.sharedKit().initWithFile(filename, null, file.getAbsolutePath());
            NTCrashHunterKit.sharedKit().postFile(nfile, null, errorType);
        }
    }
    
    public void postUserInfo(String uid, String urs, String username, String server_name)
    {
        // Each null argument is stored as the literal string "NULL", so every one of the four keys
        // is always set.
        NTCrashHunterKit.sharedKit().setParam("uid", uid != null ? uid : "NULL");
        NTCrashHunterKit.sharedKit().setParam("urs", urs != null ? urs : "NULL");
        NTCrashHunterKit.sharedKit().setParam("username", username != null ? username : "NULL");
        NTCrashHunterKit.sharedKit().setParam("server_name", server_name != null ? server_name : "NULL");
    }

    public String getProject()
    {
        try {
            return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("project");
        }
        catch (JSONException e) {
            return null;
        }
    }
    
    public String getKey()
    {
        try {
            return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("appkey");
        }
        catch (JSONException e) {
            return null;
        }
    }
    
    public void setBranch(String branch)
    {
        // A null branch is ignored and leaves the kit's branch as it was.
        if (branch != null)
            NTCrashHunterKit.sharedKit().setBranch(branch);
    }

    public boolean safelyBindCondition(String feature, String desc)
    {
        // The kit's result is returned unchanged, and the same holds for safelyUnbindCondition.
        return NTCrashHunterKit.sharedKit().safelyBindCondition(feature, desc);
    }

    public boolean safelyUnbindCondition(String feature, String desc)
    {
        return NTCrashHunterKit.sharedKit().safelyUnbindCondition(feature, desc);
    }

    public void captureBacktrace()
    {
    }
}
