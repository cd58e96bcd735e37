/*
 * Runs a native-code activity, passes the lifecycle callbacks it overrides on to a PluginManager,
 * and gives other code helpers for storage paths, device build fields, asset listing and package
 * version. Plugins are added in initPlugins, which onCreate calls before the manager's own
 * onCreate, so a subclass can add plugins before any of them get a callback. Most overrides call
 * the superclass first and then the manager; onResume also notifies native code before the
 * plugins. The plugin manager is created with the activity and is the one piece of state that all
 * the forwarding methods share.
 */
package com.netease.neox;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.netease.neox.nxandroid.R;

import java.io.File;
import java.io.IOException;

public abstract class NeoXClient extends NativeActivity
{
    /**
     * Selector codes for getBuildInfo: 0 through 15 with no gaps, each picking one
     * android.os.Build value.
     */
    public static final int BUILDINFO_BOARD = 0;
    public static final int BUILDINFO_BOOTLOADER = 1;
    public static final int BUILDINFO_BRAND = 2;
    public static final int BUILDINFO_DEVICE = 3;
    public static final int BUILDINFO_DISPLAY = 4;
    public static final int BUILDINFO_FINGERPRINT = 5;
    public static final int BUILDINFO_HARDWARE = 6;
    public static final int BUILDINFO_HOST = 7;
    public static final int BUILDINFO_ID = 8;
    public static final int BUILDINFO_MANUFACTURER = 9;
    public static final int BUILDINFO_MODEL = 10;
    public static final int BUILDINFO_PRODUCT = 11;
    public static final int BUILDINFO_RADIO = 12;
    public static final int BUILDINFO_TAGS = 13;
    public static final int BUILDINFO_TYPE = 14;
    public static final int BUILDINFO_USER = 15;

    /**
     * Created with the instance, so it already exists when onCreate registers plugins into it.
     */
    private PluginManager m_plugin_mgr = new PluginManager();

    /**
     * Called once from onCreate, before the manager's onCreate. The only plugin added here is the
     * view plugin, so a subclass that overrides this must call super to keep that plugin
     * registered.
     */
    protected void initPlugins(final PluginManager pluginMgr)
    {
        pluginMgr.register(new PluginNeoXView());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering first means every plugin added in initPlugins is already in the manager when
        // its onCreate runs.
        initPlugins(m_plugin_mgr);
        m_plugin_mgr.onCreate(this, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        m_plugin_mgr.onPause(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        m_plugin_mgr.onStop(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Native code learns of the resume before any plugin's onResume runs.
        NativeOnResume();
        m_plugin_mgr.onResume(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_plugin_mgr.onStart(this);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        m_plugin_mgr.onRestart(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        m_plugin_mgr.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        m_plugin_mgr.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(final Configuration config)
    {
        super.onConfigurationChanged(config);
        m_plugin_mgr.onConfigurationChanged(this, config);
    }

    @Override
    public void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        m_plugin_mgr.onNewIntent(this, intent);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        m_plugin_mgr.onSaveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        m_plugin_mgr.onBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        // Results go only to the manager, with no activity argument, unlike the other forwarding
        // methods.
        m_plugin_mgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_plugin_mgr.onDestroy(this);
    }

    public IPlugin getPlugin(final String name)
    {
        return m_plugin_mgr.getPlugin(name);
    }

    /**
     * Registers straight with the manager, so plugins can also be added outside initPlugins.
     */
    public void registerPlugin(final IPlugin plugin)
    {
        m_plugin_mgr.register(plugin);
    }

    /**
     * Joins the app's internal files directory and the neox_root string resource with '/'. For
     * example, files directory F and resource value R give "F/R". The directory is not created
     * here.
     */
    public String getDataDirectory()
    {
        StringBuilder builder = new StringBuilder(getApplicationContext().getFilesDir().getAbsolutePath());
        builder.append('/').append(getResources().getString(R.string.neox_root));
        return builder.toString();
    }

    /**
     * Same layout as getDataDirectory but on external app storage, which the platform may report
     * as unavailable: null then, as getObbDirectory does.
     */
    public String getExternalDataDirectory()
    {
        File ext_dir = getApplicationContext().getExternalFilesDir(null);
        // The platform reports external storage that is not available as null, and callers get
        // that null back.
        if (ext_dir == null)
            return null;
        StringBuilder builder = new StringBuilder(ext_dir.getAbsolutePath());
        builder.append('/').append(getResources().getString(R.string.neox_root));
        return builder.toString();
    }

    /**
     * A "Documents" subfolder of the external data directory, null when that is unavailable.
     */
    public String getDocumentsDirectory() {
        String ext_data_dir = getExternalDataDirectory();
        if (ext_data_dir == null)
            return null;
        StringBuilder builder = new StringBuilder(ext_data_dir);
        // For example, an external data directory D gives "D/Documents".
        builder.append("/Documents");
        return builder.toString();
    }

    public String getObbDirectory()
    {
        File obb_dir = getApplicationContext().getObbDir();
        // getObbDir can give null, and that null is passed through.
        return obb_dir != null ? obb_dir.getAbsolutePath() : null;
    }

    /**
     * Maps a BUILDINFO_ code to the matching Build value. For example, 10 returns Build.MODEL. The
     * radio entry calls getRadioVersion instead of reading a field, and any code outside 0 to 15
     * returns the literal "Unknown" rather than null.
     */
    public String getBuildInfo(int info)
    {
        switch (info)
        {
        case BUILDINFO_BOARD:
            return Build.BOARD;
        case BUILDINFO_BOOTLOADER:
            return Build.BOOTLOADER;
        case BUILDINFO_BRAND:
            return Build.BRAND;
        case BUILDINFO_DEVICE:
            return Build.DEVICE;
        case BUILDINFO_DISPLAY:
            return Build.DISPLAY;
        case BUILDINFO_FINGERPRINT:
            return Build.FINGERPRINT;
        case BUILDINFO_HARDWARE:
            return Build.HARDWARE;
        case BUILDINFO_HOST:
            return Build.HOST;
        case BUILDINFO_ID:
            return Build.ID;
        case BUILDINFO_MANUFACTURER:
            return Build.MANUFACTURER;
        case BUILDINFO_MODEL:
            return Build.MODEL;
        case BUILDINFO_PRODUCT:
            return Build.PRODUCT;
        case BUILDINFO_RADIO:
            return Build.getRadioVersion();
        case BUILDINFO_TAGS:
            return Build.TAGS;
        case BUILDINFO_TYPE:
            return Build.TYPE;
        case BUILDINFO_USER:
            return Build.USER;
        default:
            return "Unknown";
        }
    }

    /**
     * Only a non-empty listing is returned. A missing or empty path gives null, and so does an
     * IOException, which is logged, so callers cannot tell a failure from an empty result.
     */
    public String[] listAssetPaths(final String path)
    {
        try
        {
            final String[] list = getAssets().list(path);
            if (list.length > 0)
                return list;
        } catch (IOException ex)
        {
            NXLog.logException(ex);
        }
        return null;
    }

    /**
     * A path counts as a directory only if listing it gives at least one entry. Plain files, empty
     * directories and an IOException (not logged) all give false.
     */
    public boolean isAssetPathDirectory(final String path)
    {
        try
        {
            String[] list = getAssets().list(path);
            return list != null && list.length > 0;
        } catch (IOException e)
        {
        }
        return false;
    }

    public String getAppPackageName()
    {
        return getApplicationContext().getPackageName();
    }

    /**
     * Looks up this app's own package. If the lookup fails, the exception is logged and the fixed
     * string "UnknownVersion" is returned.
     */
    public String getAppVersionName()
    {
        try
        {
            final String pkgName = getAppPackageName();
            final PackageInfo pkgInfo = getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
            return pkgInfo.versionName;
        } catch (final PackageManager.NameNotFoundException ex)
        {
            NXLog.logException(ex);
        }
        return "UnknownVersion";
    }

    public int getAppVersionCode()
    {
        try
        {
            final String pkgName = getAppPackageName();
            final PackageInfo pkgInfo = getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
            // From API 28 the long version code is read and cast to int, which keeps only its low
            // 32 bits. Older releases read the int field. A failed lookup returns 0.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) pkgInfo.getLongVersionCode() : pkgInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException ex)
        {
            NXLog.logException(ex);
        }
        return 0;
    }

    public void terminate () {
        // finish is posted to the UI thread, so terminate can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Implemented in the native library and called from onResume.
     */
    private static native void NativeOnResume();
}
