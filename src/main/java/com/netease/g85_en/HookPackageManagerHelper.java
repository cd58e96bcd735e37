/*
 * Wraps NativeActivity creation with crash breadcrumbs when the launching intent asks for the new
 * native library. The constructor reads the "new_so" extra. hookNativeActivityPackage then writes
 * a checkpoint to "lastMsg" before and around the base onCreate, and clears it to an empty string
 * on success. Any failure stores a stack trace and calls the client's restart_and_cleanup. On the
 * next start, HookClassLoaderHelper discards the patch folder if that value is left non-empty.
 */
package com.netease.g85_en;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.netease.neox.NativeInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HookPackageManagerHelper {
    public void hookNativeActivityPackage(Bundle savedInstanceState)
    {
        logLastPatchSoStatus("onCreate");

        boolean success = true;
        NativeInterface.Dummy(); // load client

        // android > 23 时 hookPMSForNativeActivity 总是返回 true
        if (m_need_load_new_so) {
            // If hooking fails, the method restarts without calling the base onCreate. The
            // failure's stack trace is already saved as lastMsg.
            success = hookPMSForNativeActivity();
            if(!success) {
                m_client.restart_and_cleanup();
                return;
            }
        }

        logLastPatchSoStatus("before NativeActivity onCreate");
        try {
            NativeInterface.Dummy(); // load client
            m_client.CallBaseOnCreate(savedInstanceState);
        }
        catch (Throwable e) {
            Log.e("NativeLibararyLoader", "Fail to create NativeActivity");
            logLastPatchSoThrowable(e);
            m_client.restart_and_cleanup();
            return;
        }

        onPatchSoSuccess();
    }

    private void logLastPatchSoStatus(String msg) {
        // Without the new_so request nothing is written, so lastMsg keeps whatever value it
        // already had.
        if (!m_need_load_new_so)
            return;

        SharedPreferences pref = m_client.getSharedPreferences("neox_native_lib_loader", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("lastMsg", msg);
        editor.commit();
        Log.i("NativeLibararyLoader", msg);
    }

    private void logLastPatchSoThrowable(Throwable e) {
        StringWriter buf = new StringWriter();
        e.printStackTrace(new PrintWriter(buf));
        logLastPatchSoStatus(buf.toString());
    }

    /**
     * 设置为启动成功,表示 so 加载成功
     */
    private void onPatchSoSuccess() {
        // The empty string is the value that HookClassLoaderHelper's isEmpty check treats as a
        // clean previous start.
        logLastPatchSoStatus("");
    }

    private boolean hookPMSForNativeActivity()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return true;
        }

        try {
            FakePackageManagerForNative.hookPMS(m_client);
        }
        catch (Throwable e) {
            Log.e("NativeLibararyLoader", "Fail to modify packageManager");
            logLastPatchSoThrowable(e);
            return false;
        }
        return true;
    }

    HookPackageManagerHelper(Client client)
    {
        m_client = client;
        // Extras can be null when the activity is started without them, and the flag then stays
        // false.
        Bundle args = m_client.getIntent().getExtras();
        if (args != null)
            m_need_load_new_so = args.getBoolean("new_so", false);
    }

    private Client m_client = null;

    public boolean m_need_load_new_so = false;
}
