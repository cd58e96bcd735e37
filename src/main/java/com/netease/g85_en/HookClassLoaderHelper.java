/*
 * Decides at startup whether a downloaded native engine library should replace the bundled one.
 * installDownloadedSo must run first, since the path getters read the context and root it stores.
 * It prepares a patch folder under the app's files directory and checks the "lastMsg" preference,
 * which HookPackageManagerHelper writes during launch and clears only after a successful start. A
 * non-empty value wipes the folder. Otherwise the bundled libraries are extracted into the folder,
 * downloaded .so files are copied over them, and the static m_need_use_new_so flag is raised.
 * Every run ends by saving a status report to the same preference file.
 */
package com.netease.g85_en;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 此类用来检查是否有网络下载的新 libclient.so,
 如果有则使用之,若没有则继续使用本地base里的 libclient.so
 */
public class HookClassLoaderHelper {
    /**
     * Stores the context and engine root before anything else, because getNeoxPatchLibPath and
     * getNeoxDownloadedLibPath build their paths from these fields.
     */
    public void installDownloadedSo(Context context, String neox_root)
    {
        m_client_context = context;
        m_neox_root = neox_root;

        // The same preference file is written by HookPackageManagerHelper, so a crash there can be
        // seen here on the next start.
        SharedPreferences pref = context.getSharedPreferences("neox_native_lib_loader", Context.MODE_PRIVATE);
        try {
            //----------------------------------------------------------
            // 建立新的目录
            File newFilesDir = new File(getNeoxPatchLibPath());
            if (!newFilesDir.exists()) {
                newFilesDir.mkdirs();
            }

            // 上次加载失败留下了记录，清空目录
            String lastmsg = pref.getString("lastMsg", "");
            // A non-empty lastMsg means the last launch recorded a checkpoint but never reached
            // the success marker, the empty string. The patch folder is rebuilt empty and
            // m_need_use_new_so stays false.
            if (!lastmsg.isEmpty()) {
                Launcher.removeDirectory(newFilesDir.getPath());
                newFilesDir.mkdirs();

            }
            else {
                //-① 解压本地的库到目录
                NativeLibararyLoader.installNavitveLibraryABI(m_client_context, newFilesDir.getPath());
                //-② 复制拷贝到目标目录
                String neoxLibPath = getNeoxDownloadedLibPath();
                File neoxLibFolder = new File(neoxLibPath);
                // Same-named downloaded .so files replace the ones just extracted, so the folder
                // ends up holding bundled libraries patched by any downloads.
                copySoFolder(neoxLibFolder, newFilesDir);
                // Runs only if every copy succeeded. The download is then consumed and is not
                // applied again on later starts.
                Launcher.removeDirectory(neoxLibPath);
                File new_so = new File(newFilesDir, "libclient.so");
                // Both conditions are required. A present libclient.so is not used unless
                // NativeLibararyLoader reports its class loader change as done.
                if (NativeLibararyLoader.isClassLoaderHacked && new_so.exists()) {
                    m_need_use_new_so = true;
                }
            }
        } catch (Throwable e) {
            NativeLibararyLoader.onThrowable(e);
        } finally {
            // Runs on success and on any Throwable. It stores the hack flag and the collected
            // error lines under "msg", a key separate from "lastMsg", so the crash check above is
            // unaffected.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isClassLoaderHacked", NativeLibararyLoader.isClassLoaderHacked);
            StringBuilder msg = new StringBuilder();
            msg.append("neox_native_lib_loader_" + String.valueOf(NativeLibararyLoader.isClassLoaderHacked));
            for (String one : NativeLibararyLoader.errorMsg) {
                msg.append("\n").append(one);
            }
            editor.putString("msg", msg.toString());
            // commit writes synchronously, so the report is on disk before startup continues.
            editor.commit();

        }
    }

    /**
     * Returns silently when either folder is missing or not a directory, or when the source is
     * empty. Only top-level names ending in ".so" are copied, so "libclient.so" is taken and
     * "libclient.so.md5" is skipped.
     */
    private void copySoFolder(File fromFolder, File toFolder) throws IOException
    {
        if (!toFolder.exists() || !toFolder.isDirectory()) {
            return;
        }
        if (!fromFolder.exists() || !fromFolder.isDirectory()) {
            return;
        }
        File[] files = fromFolder.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            String soName = file.getName();
            if (!soName.endsWith(".so")) {
                continue;
            }
            File to = new File(toFolder, soName);
            if (to.exists()) {
                to.delete();
            }

            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(file).getChannel();
                outChannel = new FileOutputStream(to).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (IOException e) {
                Log.e("NeoXDevice","failed to copy so file " + soName);
                // a partial copy is not loaded, and the download stays for the next start
                to.delete();
                throw e;
            } finally {
                // Close failures are ignored so they cannot hide the copy result or the
                // IOException already being rethrown.
                try {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * Resolves to filesDir/neox_lib_new, the folder the patched libraries are loaded from.
     */
    public String getNeoxPatchLibPath() {
        File lib_file = new File(m_client_context.getFilesDir(), m_patched_engine_so_path);
        return lib_file.getPath();
    }

    /**
     * Resolves to the engine root/neox_lib_new, where new libraries arrive before being copied.
     */
    private String getNeoxDownloadedLibPath() {
        File lib_file = new File(m_neox_root, m_patched_engine_so_path);
        return lib_file.getPath();
    }

    // 要热更新的so所在相对于 files 目录的相对路径
    public static final String m_patched_engine_so_path = "neox_lib_new";

    // 是否需要加载新的so库
    public static boolean m_need_use_new_so = false;

    private Context m_client_context = null;

    private String m_neox_root = "";
}
