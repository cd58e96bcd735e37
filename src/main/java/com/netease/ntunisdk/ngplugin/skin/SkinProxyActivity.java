/*
 * Presents a live host Activity as an Activity bound to one plugin id, and adds skin lookups on
 * top of it. The constructor resolves the plugin's SkinManager once through PluginManager and
 * attaches the host's base context. Window, lifecycle, storage, permission, broadcast, service and
 * navigation calls are forwarded straight to the host. Resources, assets, theme, layout inflation
 * and view lookup first consult the SkinManager and fall back to the host's own objects when the
 * skin yields null or throws. The only mutable state is the lazily built skin inflater, which
 * getLayoutInflater and getSystemService share through getSkinInflater.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DirectAction;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.SharedElementCallback;
import android.app.TaskStackBuilder;
import android.app.VoiceInteractor;
import android.app.assist.AssistContent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.LocusId;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Extends Activity so that code expecting an Activity or a Context can be handed this object
 * instead of the host. It does not use its own window or lifecycle state: every such call is
 * passed on, so the host stays the one real activity and this object only changes what
 * skin-related lookups return.
 */
public class SkinProxyActivity extends Activity {

    /**
     * The activity that receives every forwarded call and supplies every fallback object; it is
     * final, so one proxy is tied to exactly one host for its whole life.
     */
    private final Activity hostActivity;
    /**
     * Resolved once in the constructor from PluginManager for pluginId and never replaced. Read by
     * getSkinInflater, findViewById, getAssets, getResources and getTheme, so a SkinManager
     * swapped later inside PluginManager is not seen by an existing proxy.
     */
    private final SkinManager skinManager;
    /**
     * Gate for every skin branch: each check goes through TextUtils.isEmpty, which treats null and
     * "" alike, so either value makes every lookup go to the host. Also passed on to
     * SkinLayoutInflater, SkinFactory2 and SkinUtils.
     */
    private final String pluginId;
    /**
     * Cache filled by getSkinInflater the first time skinning is active; it stays null, and is
     * checked again on the next call, for as long as the skin conditions fail.
     */
    private SkinLayoutInflater skinInflater;

    /**
     * Fields are assigned before attachBaseContext so that any lookup made while attaching already
     * sees the host and the skin manager. attachBaseContext comes from ContextWrapper, which
     * accepts a base context only once and throws IllegalStateException on a second call, so it
     * belongs here and nowhere else. Inherited Context methods that are not overridden below
     * resolve through that base, which is the host's base context.
     */
    public SkinProxyActivity(String pluginId, Activity hostActivity) {
        this.hostActivity = hostActivity;
        this.pluginId = pluginId;
        this.skinManager = PluginManager.getInstance(pluginId).getSkinManager();
        attachBaseContext(hostActivity.getBaseContext());
    }

    /**
     * The parameter shadows the field of the same name; all callers in this class pass the field.
     * Construction is lazy and remembered: once the inflater exists it is returned even if
     * getApplySkin later turns false. Before that, each call re-tests the id and getApplySkin, so
     * a skin applied after the first call still takes effect on the next one.
     */
    private LayoutInflater getSkinInflater(String pluginId) {
        if (skinInflater == null) {
            if (!TextUtils.isEmpty(pluginId) && skinManager.getApplySkin()) {
                // The skin inflater is built from the host's inflater with this proxy as its
                // context, so views it creates get the proxy and, through it, the skin resources
                // and theme.
                skinInflater = new SkinLayoutInflater(hostActivity.getLayoutInflater(), this, pluginId);
                // The factory is installed right after construction and before the inflater is
                // cached, so no layout is ever inflated through the cached object without
                // SkinFactory2.
                skinInflater.setFactory2(new SkinFactory2(pluginId));
            }
        }
        // When the skin is off, the host's inflater is fetched again on every call rather than
        // cached, so a later switch to skinning is not masked by a stored host inflater.
        return skinInflater != null ? skinInflater : hostActivity.getLayoutInflater();
    }

    /**
     * Views added here go into the host's window. Views from other activities are not involved,
     * because getWindow below also returns the host's window.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        hostActivity.addContentView(view, params);
    }

    /**
     * ContextThemeWrapper only takes an override before its resources are first used, and only
     * once, otherwise it throws IllegalStateException. Because the call reaches the host, that
     * rule applies to the host's state, not to this proxy.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        hostActivity.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Service bindings are made against the host, so the ServiceConnection belongs to the host's
     * context. It has to be released through unbindService on this proxy or on the host; both end
     * up in the same place.
     */
    @Override
    public boolean bindIsolatedService(Intent service, int flags, String instanceName, Executor executor, ServiceConnection conn) {
        return hostActivity.bindIsolatedService(service, flags, instanceName, executor, conn);
    }

    @Override
    public boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
        return hostActivity.bindService(service, flags, executor, conn);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return hostActivity.bindService(service, conn, flags);
    }

    @Override
    public boolean bindServiceAsUser(Intent service, ServiceConnection conn, int flags, UserHandle user) {
        return hostActivity.bindServiceAsUser(service, conn, flags, user);
    }

    /**
     * Every permission query answers for the host's package and uid, since the proxy holds no
     * identity of its own. The same holds for the URI checks and the enforce variants that follow.
     */
    @Override
    public int checkCallingOrSelfPermission(String permission) {
        return hostActivity.checkCallingOrSelfPermission(permission);
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return hostActivity.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    @Override
    public int checkCallingPermission(String permission) {
        return hostActivity.checkCallingPermission(permission);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return hostActivity.checkCallingUriPermission(uri, modeFlags);
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return hostActivity.checkPermission(permission, pid, uid);
    }

    @Override
    public int checkSelfPermission(String permission) {
        return hostActivity.checkSelfPermission(permission);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return hostActivity.checkUriPermission(uri, pid, uid, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        return hostActivity.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    @Override
    public void clearWallpaper() throws IOException {
        hostActivity.clearWallpaper();
    }

    /**
     * The context and options menus opened and closed here are the host's. The menu callbacks
     * further down, such as onCreateOptionsMenu and onPrepareOptionsMenu, also run the host's
     * code.
     */
    @Override
    public void closeContextMenu() {
        hostActivity.closeContextMenu();
    }

    @Override
    public void closeOptionsMenu() {
        hostActivity.closeOptionsMenu();
    }

    /**
     * Each derived context is created from the host, so it carries the host's resources and theme
     * and none of the skin overrides that getResources and getTheme return here.
     */
    @Override
    public Context createAttributionContext(String attributionTag) {
        return hostActivity.createAttributionContext(attributionTag);
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return hostActivity.createConfigurationContext(overrideConfiguration);
    }

    @Override
    public Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
        return hostActivity.createContextForSplit(splitName);
    }

    @Override
    public Context createDeviceProtectedStorageContext() {
        return hostActivity.createDeviceProtectedStorageContext();
    }

    @Override
    public Context createDisplayContext(Display display) {
        return hostActivity.createDisplayContext(display);
    }

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return hostActivity.createPackageContext(packageName, flags);
    }

    /**
     * The pending result is created on the host, so the reply arrives in the host's
     * onActivityResult.
     */
    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return hostActivity.createPendingResult(requestCode, data, flags);
    }

    @Override
    public Context createWindowContext(int type, Bundle options) {
        return hostActivity.createWindowContext(type, options);
    }

    /**
     * Database and file names resolve inside the host's data directory, so anything a plugin
     * writes through this proxy shares a namespace with the host's own files.
     */
    @Override
    public String[] databaseList() {
        return hostActivity.databaseList();
    }

    @Override
    public boolean deleteDatabase(String name) {
        return hostActivity.deleteDatabase(name);
    }

    @Override
    public boolean deleteFile(String name) {
        return hostActivity.deleteFile(name);
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        return hostActivity.deleteSharedPreferences(name);
    }

    /**
     * Input events are injected into the host's dispatch chain, which delivers them to the host's
     * window and views; this proxy does not see them again unless the host routes them back.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return hostActivity.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return hostActivity.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return hostActivity.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return hostActivity.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return hostActivity.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return hostActivity.dispatchTrackballEvent(ev);
    }

    /**
     * Dump output describes the host activity, not this proxy.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        hostActivity.dump(prefix, fd, writer, args);
    }

    /**
     * The enforce methods throw SecurityException when the host's matching check fails; the
     * message argument is passed through unchanged as the exception text.
     */
    @Override
    public void enforceCallingOrSelfPermission(String permission, String message) {
        hostActivity.enforceCallingOrSelfPermission(permission, message);
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        hostActivity.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceCallingPermission(String permission, String message) {
        hostActivity.enforceCallingPermission(permission, message);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        hostActivity.enforceCallingUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforcePermission(String permission, int pid, int uid, String message) {
        hostActivity.enforcePermission(permission, pid, uid, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        hostActivity.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        hostActivity.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }

    /**
     * Picture-in-picture requests and state act on the host's task and window.
     */
    @Override
    public void enterPictureInPictureMode() {
        hostActivity.enterPictureInPictureMode();
    }

    @Override
    public boolean enterPictureInPictureMode(PictureInPictureParams params) {
        return hostActivity.enterPictureInPictureMode(params);
    }

    /**
     * Equality is identity: the host's equals does not know this proxy, so treating the two as
     * equal would not be symmetric. The hash code follows the host, which stays consistent.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public String[] fileList() {
        return hostActivity.fileList();
    }

    /**
     * Resolves a view by id in the host's window, with a skin-aware second attempt. That attempt
     * runs only if the plugin id is set, the id's package byte passes the APPLICATION_TYPE test
     * and the skin is applied. Example: id 0x7f0a0012 >> 24 gives 0x7f (127), while a framework id
     * such as 0x01020002 gives 1. An id with a package byte of 0x80 or above shifts arithmetically
     * to a negative number, for example 0x80000001 >> 24 = -128. The (T) casts are unchecked, so a
     * view of the wrong type fails with ClassCastException in the caller, outside this try.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        try {
            if (!TextUtils.isEmpty(pluginId) && (id >> 24) >= PluginConstant.APPLICATION_TYPE && skinManager.getApplySkin()) {
                // Trying the raw id first keeps views that already exist in the host's hierarchy
                // under their own id. A view found this way is returned untouched, without any
                // layout-param adjustment.
                View view = hostActivity.findViewById(id);
                if (view != null) {
                    return (T) view;
                }
                // When the raw id finds nothing, SkinManager maps it to another id, which is
                // looked up in the same host window.
                int dynamicId = skinManager.getId(id);
                view = hostActivity.findViewById(dynamicId);
                // Only a view found through the mapped id, and only one whose layout params are
                // RelativeLayout.LayoutParams, is passed to
                // SkinUtils.updateRelativeLayoutLayoutParams for this plugin before being
                // returned.
                if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    SkinUtils.updateRelativeLayoutLayoutParams(view, pluginId);
                }
                return (T) view;
            } else {
                return hostActivity.findViewById(id);
            }
        } catch (Exception e) {
            PluginLogger.detail("using plugin findViewById failed");
            PluginLogger.logStackTrace(e);
            return hostActivity.findViewById(id);
        }
    }

    /**
     * The finish family ends the host activity and its task state, because this proxy has no
     * activity record of its own to close.
     */
    @Override
    public void finish() {
        hostActivity.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        hostActivity.finishActivity(requestCode);
    }

    @Override
    public void finishActivityFromChild(Activity child, int requestCode) {
        hostActivity.finishActivityFromChild(child, requestCode);
    }

    @Override
    public void finishAffinity() {
        hostActivity.finishAffinity();
    }

    @Override
    public void finishAfterTransition() {
        hostActivity.finishAfterTransition();
    }

    @Override
    public void finishAndRemoveTask() {
        hostActivity.finishAndRemoveTask();
    }

    @Override
    public void finishFromChild(Activity child) {
        hostActivity.finishFromChild(child);
    }

    /**
     * The action bar belongs to the host window, so setActionBar further down changes the same bar
     * that this returns.
     */
    @Override
    public ActionBar getActionBar() {
        return hostActivity.getActionBar();
    }

    /**
     * The application context is the host's, so resources read through it bypass the skin that
     * getResources on this proxy would supply.
     */
    @Override
    public Context getApplicationContext() {
        return hostActivity.getApplicationContext();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return hostActivity.getApplicationInfo();
    }

    /**
     * Unlike getResources, this does not ask getApplySkin. A non-empty plugin id alone is enough
     * to hand out the SkinManager's AssetManager whenever it is non-null. Only a null AssetManager
     * or an exception falls back to the host's assets.
     */
    @Override
    public AssetManager getAssets() {
        try {
            if (!TextUtils.isEmpty(pluginId)) {
                AssetManager assetManager = skinManager.getAssetManager();
                if (assetManager != null) {
                    return assetManager;
                }
            }
            return hostActivity.getAssets();
        } catch (Exception e) {
            PluginLogger.detail("failed to get AssetManager object in plugin");
            PluginLogger.logStackTrace(e);
            return hostActivity.getAssets();
        }
    }

    @Override
    public String getAttributionTag() {
        return hostActivity.getAttributionTag();
    }

    /**
     * Returns the host's base, the same object attached in the constructor, so callers unwrapping
     * this proxy reach the host's context chain.
     */
    @Override
    public Context getBaseContext() {
        return hostActivity.getBaseContext();
    }

    @Override
    public File getCacheDir() {
        return hostActivity.getCacheDir();
    }

    @Override
    public ComponentName getCallingActivity() {
        return hostActivity.getCallingActivity();
    }

    @Override
    public String getCallingPackage() {
        return hostActivity.getCallingPackage();
    }

    @Override
    public int getChangingConfigurations() {
        return hostActivity.getChangingConfigurations();
    }

    /**
     * Classes loaded through this proxy come from the host's class loader, not from a loader
     * specific to the plugin.
     */
    @Override
    public ClassLoader getClassLoader() {
        return hostActivity.getClassLoader();
    }

    @Override
    public File getCodeCacheDir() {
        return hostActivity.getCodeCacheDir();
    }

    @Override
    public ComponentName getComponentName() {
        return hostActivity.getComponentName();
    }

    @Override
    public ContentResolver getContentResolver() {
        return hostActivity.getContentResolver();
    }

    @Override
    public Scene getContentScene() {
        return hostActivity.getContentScene();
    }

    @Override
    public TransitionManager getContentTransitionManager() {
        return hostActivity.getContentTransitionManager();
    }

    @Override
    public View getCurrentFocus() {
        return hostActivity.getCurrentFocus();
    }

    @Override
    public File getDataDir() {
        return hostActivity.getDataDir();
    }

    @Override
    public File getDatabasePath(String name) {
        return hostActivity.getDatabasePath(name);
    }

    @Override
    public File getDir(String name, int mode) {
        return hostActivity.getDir(name, mode);
    }

    @Override
    public Display getDisplay() {
        return hostActivity.getDisplay();
    }

    @Override
    public File getExternalCacheDir() {
        return hostActivity.getExternalCacheDir();
    }

    @Override
    public File[] getExternalCacheDirs() {
        return hostActivity.getExternalCacheDirs();
    }

    @Override
    public File getExternalFilesDir(String type) {
        return hostActivity.getExternalFilesDir(type);
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        return hostActivity.getExternalFilesDirs(type);
    }

    @Override
    public File[] getExternalMediaDirs() {
        return hostActivity.getExternalMediaDirs();
    }

    @Override
    public File getFileStreamPath(String name) {
        return hostActivity.getFileStreamPath(name);
    }

    @Override
    public File getFilesDir() {
        return hostActivity.getFilesDir();
    }

    /**
     * Fragments are managed by the host, so a fragment added through this manager attaches to the
     * host activity and calls its onAttachFragment.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return hostActivity.getFragmentManager();
    }

    /**
     * The intent is the host's launch intent; setIntent below replaces it on the host, and both
     * sides see the change.
     */
    @Override
    public Intent getIntent() {
        return hostActivity.getIntent();
    }

    /**
     * Configuration-change data is kept only by the host, through the pair of
     * getLastNonConfigurationInstance and onRetainNonConfigurationInstance.
     */
    @Override
    public Object getLastNonConfigurationInstance() {
        return hostActivity.getLastNonConfigurationInstance();
    }

    /**
     * The public entry to the skin inflater. It catches Throwable rather than Exception, so
     * linkage errors from the skin classes also fall back to the host's inflater instead of
     * reaching the caller.
     */
    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            PluginLogger.detail("get ProxyActivity getLayoutInflater");
            return getSkinInflater(pluginId);
        } catch (Throwable e) {
            PluginLogger.detail("get LayoutInflater object failed");
            PluginLogger.logStackTrace(e);
            return hostActivity.getLayoutInflater();
        }
    }

    @Override
    public LoaderManager getLoaderManager() {
        return hostActivity.getLoaderManager();
    }

    @Override
    public String getLocalClassName() {
        return hostActivity.getLocalClassName();
    }

    @Override
    public Executor getMainExecutor() {
        return hostActivity.getMainExecutor();
    }

    @Override
    public Looper getMainLooper() {
        return hostActivity.getMainLooper();
    }

    @Override
    public int getMaxNumPictureInPictureActions() {
        return hostActivity.getMaxNumPictureInPictureActions();
    }

    /**
     * Menus are inflated with the host's menu inflater, which is not routed through the skin
     * resources used by getLayoutInflater.
     */
    @Override
    public MenuInflater getMenuInflater() {
        return hostActivity.getMenuInflater();
    }

    @Override
    public File getNoBackupFilesDir() {
        return hostActivity.getNoBackupFilesDir();
    }

    @Override
    public File getObbDir() {
        return hostActivity.getObbDir();
    }

    @Override
    public File[] getObbDirs() {
        return hostActivity.getObbDirs();
    }

    @Override
    public String getOpPackageName() {
        return hostActivity.getOpPackageName();
    }

    @Override
    public String getPackageCodePath() {
        return hostActivity.getPackageCodePath();
    }

    @Override
    public PackageManager getPackageManager() {
        return hostActivity.getPackageManager();
    }

    /**
     * The package name and paths are the host's, so anything that keys on package identity treats
     * calls made through the proxy as calls from the host app.
     */
    @Override
    public String getPackageName() {
        return hostActivity.getPackageName();
    }

    @Override
    public String getPackageResourcePath() {
        return hostActivity.getPackageResourcePath();
    }

    @Override
    public Intent getParentActivityIntent() {
        return hostActivity.getParentActivityIntent();
    }

    /**
     * Activity-scoped preferences are stored under the host's activity, so the plugin and the host
     * share one preferences file here.
     */
    @Override
    public SharedPreferences getPreferences(int mode) {
        return hostActivity.getPreferences(mode);
    }

    @Override
    public Uri getReferrer() {
        return hostActivity.getReferrer();
    }

    @Override
    public int getRequestedOrientation() {
        return hostActivity.getRequestedOrientation();
    }

    /**
     * Skin resources are used only when the plugin id is set and getApplySkin is true; a null
     * result or any exception yields the host's resources. Because the test runs on every call,
     * switching the skin on or off changes what the next caller gets.
     */
    @Override
    public Resources getResources() {
        try {
            if (!TextUtils.isEmpty(pluginId) && skinManager.getApplySkin()) {
                Resources skinResources = skinManager.getResources();
                if (skinResources != null) {
                    return skinResources;
                }
            }
            return hostActivity.getResources();
        } catch (Exception e) {
            PluginLogger.detail("failed to get the Resources object in the plugin");
            PluginLogger.logStackTrace(e);
            return hostActivity.getResources();
        }
    }

    /**
     * Named preferences resolve in the host app's storage; two plugins using the same name share a
     * file.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return hostActivity.getSharedPreferences(name, mode);
    }

    /**
     * Not wrapped in a try, so an exception from getSkinInflater propagates to the caller here,
     * whereas getLayoutInflater would fall back.
     */
    @Override
    public Object getSystemService(String name) {
        PluginLogger.detail("ProxyActivity getSystemService");
        // The host is always asked first, whatever the service name; only the type of the result
        // decides whether it is replaced.
        Object service = hostActivity.getSystemService(name);
        // Any LayoutInflater result is swapped for the skin-aware one.
        // LayoutInflater.from(context) reads the inflater through getSystemService, so passing
        // this proxy to it also gives the skinned inflater when the skin is on. Every other
        // service is returned as the host gave it.
        return (service instanceof LayoutInflater) ? getSkinInflater(pluginId) : service;
    }

    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return hostActivity.getSystemServiceName(serviceClass);
    }

    @Override
    public int getTaskId() {
        return hostActivity.getTaskId();
    }

    /**
     * Like getAssets, this only needs a non-empty plugin id and does not ask getApplySkin. The
     * host's current theme is passed to SkinManager on every call, so a change made with setTheme
     * on the host shows up in the next result. A null result or an exception yields the host theme
     * itself.
     */
    @Override
    public Resources.Theme getTheme() {
        try {
            if (!TextUtils.isEmpty(pluginId)) {
                Resources.Theme theme = skinManager.getTheme(hostActivity.getTheme());
                if (theme != null) {
                    return theme;
                }
            }
            return hostActivity.getTheme();
        } catch (Exception e) {
            PluginLogger.detail("failed to get Theme object in plugin");
            PluginLogger.logStackTrace(e);
            return hostActivity.getTheme();
        }
    }

    @Override
    public VoiceInteractor getVoiceInteractor() {
        return hostActivity.getVoiceInteractor();
    }

    @Override
    public Drawable getWallpaper() {
        return hostActivity.getWallpaper();
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return hostActivity.getWallpaperDesiredMinimumHeight();
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        return hostActivity.getWallpaperDesiredMinimumWidth();
    }

    /**
     * The window is the host's, so decor, flags and content set through it, or through
     * setContentView and addContentView, change what the host displays.
     */
    @Override
    public Window getWindow() {
        return hostActivity.getWindow();
    }

    @Override
    public WindowManager getWindowManager() {
        return hostActivity.getWindowManager();
    }

    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        hostActivity.grantUriPermission(toPackage, uri, modeFlags);
    }

    @Override
    public boolean hasWindowFocus() {
        return hostActivity.hasWindowFocus();
    }

    /**
     * Two proxies over the same host therefore share a hash code while still being unequal, which
     * hash-based collections allow.
     */
    @Override
    public int hashCode() {
        return hostActivity.hashCode();
    }

    @Override
    public void invalidateOptionsMenu() {
        hostActivity.invalidateOptionsMenu();
    }

    @Override
    public boolean isActivityTransitionRunning() {
        return hostActivity.isActivityTransitionRunning();
    }

    @Override
    public boolean isChangingConfigurations() {
        return hostActivity.isChangingConfigurations();
    }

    /**
     * Destroyed and finishing states are the host's, so a proxy reports itself finished as soon as
     * its host is.
     */
    @Override
    public boolean isDestroyed() {
        return hostActivity.isDestroyed();
    }

    @Override
    public boolean isDeviceProtectedStorage() {
        return hostActivity.isDeviceProtectedStorage();
    }

    @Override
    public boolean isFinishing() {
        return hostActivity.isFinishing();
    }

    @Override
    public boolean isImmersive() {
        return hostActivity.isImmersive();
    }

    @Override
    public boolean isInMultiWindowMode() {
        return hostActivity.isInMultiWindowMode();
    }

    @Override
    public boolean isInPictureInPictureMode() {
        return hostActivity.isInPictureInPictureMode();
    }

    @Override
    public boolean isLocalVoiceInteractionSupported() {
        return hostActivity.isLocalVoiceInteractionSupported();
    }

    @Override
    public boolean isRestricted() {
        return hostActivity.isRestricted();
    }

    @Override
    public boolean isTaskRoot() {
        return hostActivity.isTaskRoot();
    }

    @Override
    public boolean isVoiceInteraction() {
        return hostActivity.isVoiceInteraction();
    }

    @Override
    public boolean isVoiceInteractionRoot() {
        return hostActivity.isVoiceInteractionRoot();
    }

    /**
     * Moving databases or preferences places them in the host's storage, as do the other storage
     * calls.
     */
    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return hostActivity.moveDatabaseFrom(sourceContext, name);
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return hostActivity.moveSharedPreferencesFrom(sourceContext, name);
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return hostActivity.moveTaskToBack(nonRoot);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        return hostActivity.navigateUpTo(upIntent);
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        return hostActivity.navigateUpToFromChild(child, upIntent);
    }

    /**
     * The on-callbacks are called directly on the host and run synchronously on the calling
     * thread. The system is not involved, so these are plain method calls into the host's code,
     * not real lifecycle events.
     */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        hostActivity.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        hostActivity.onActionModeStarted(mode);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        hostActivity.onActivityReenter(resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        hostActivity.onAttachFragment(fragment);
    }

    @Override
    public void onAttachedToWindow() {
        hostActivity.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        hostActivity.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        hostActivity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        hostActivity.onContentChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return hostActivity.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        hostActivity.onContextMenuClosed(menu);
    }

    /**
     * Calls the host's persistable-state onCreate overload directly; nothing is recreated, it
     * simply runs that method of the host again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        hostActivity.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        hostActivity.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public CharSequence onCreateDescription() {
        return hostActivity.onCreateDescription();
    }

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        hostActivity.onCreateNavigateUpTaskStack(builder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return hostActivity.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return hostActivity.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return hostActivity.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return hostActivity.onCreateThumbnail(outBitmap, canvas);
    }

    /**
     * Both onCreateView overloads use the host's own factory implementation. SkinFactory2 is
     * reached only through the inflater returned by getSkinInflater, not through these.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return hostActivity.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return hostActivity.onCreateView(name, context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        hostActivity.onDetachedFromWindow();
    }

    @Override
    public void onEnterAnimationComplete() {
        hostActivity.onEnterAnimationComplete();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return hostActivity.onGenericMotionEvent(event);
    }

    @Override
    public void onGetDirectActions(CancellationSignal cancellationSignal, Consumer<List<DirectAction>> callback) {
        hostActivity.onGetDirectActions(cancellationSignal, callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return hostActivity.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return hostActivity.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return hostActivity.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return hostActivity.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return hostActivity.onKeyUp(keyCode, event);
    }

    @Override
    public void onLocalVoiceInteractionStarted() {
        hostActivity.onLocalVoiceInteractionStarted();
    }

    @Override
    public void onLocalVoiceInteractionStopped() {
        hostActivity.onLocalVoiceInteractionStopped();
    }

    @Override
    public void onLowMemory() {
        hostActivity.onLowMemory();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return hostActivity.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return hostActivity.onMenuOpened(featureId, menu);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        hostActivity.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        hostActivity.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public boolean onNavigateUp() {
        return hostActivity.onNavigateUp();
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        return hostActivity.onNavigateUpFromChild(child);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return hostActivity.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        hostActivity.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        hostActivity.onPanelClosed(featureId, menu);
    }

    @Override
    public void onPerformDirectAction(String actionId, Bundle arguments, CancellationSignal cancellationSignal, Consumer<Bundle> resultListener) {
        hostActivity.onPerformDirectAction(actionId, arguments, cancellationSignal, resultListener);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPictureMode) {
        hostActivity.onPictureInPictureModeChanged(inPictureInPictureMode);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPictureMode, Configuration newConfig) {
        hostActivity.onPictureInPictureModeChanged(inPictureInPictureMode, newConfig);
    }

    @Override
    public boolean onPictureInPictureRequested() {
        return hostActivity.onPictureInPictureRequested();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        hostActivity.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        hostActivity.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
        hostActivity.onPrepareNavigateUpTaskStack(builder);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return hostActivity.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return hostActivity.onPreparePanel(featureId, view, menu);
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        hostActivity.onProvideAssistContent(outContent);
    }

    @Override
    public void onProvideAssistData(Bundle data) {
        hostActivity.onProvideAssistData(data);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        hostActivity.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public Uri onProvideReferrer() {
        return hostActivity.onProvideReferrer();
    }

    /**
     * Permission results requested through the host also arrive at the host, which is why
     * forwarding here keeps both sides consistent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        hostActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        hostActivity.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return hostActivity.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        hostActivity.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public boolean onSearchRequested() {
        return hostActivity.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return hostActivity.onSearchRequested(searchEvent);
    }

    @Override
    public void onStateNotSaved() {
        hostActivity.onStateNotSaved();
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        hostActivity.onTopResumedActivityChanged(isTopResumedActivity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return hostActivity.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return hostActivity.onTrackballEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        hostActivity.onTrimMemory(level);
    }

    @Override
    public void onUserInteraction() {
        hostActivity.onUserInteraction();
    }

    @Override
    public void onVisibleBehindCanceled() {
        hostActivity.onVisibleBehindCanceled();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        hostActivity.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        hostActivity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return hostActivity.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return hostActivity.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void openContextMenu(View view) {
        hostActivity.openContextMenu(view);
    }

    /**
     * File streams open in the host's files directory, where the other storage calls point as
     * well.
     */
    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return hostActivity.openFileInput(name);
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return hostActivity.openFileOutput(name, mode);
    }

    @Override
    public void openOptionsMenu() {
        hostActivity.openOptionsMenu();
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return hostActivity.openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return hostActivity.openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        hostActivity.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public Drawable peekWallpaper() {
        return hostActivity.peekWallpaper();
    }

    @Override
    public void postponeEnterTransition() {
        hostActivity.postponeEnterTransition();
    }

    /**
     * Recreating restarts the host activity. A new host instance needs a new proxy, because this
     * one stays bound to the old host object.
     */
    @Override
    public void recreate() {
        hostActivity.recreate();
    }

    /**
     * Lifecycle and component callbacks registered here are attached to the host, so they fire on
     * the host's real lifecycle transitions.
     */
    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        hostActivity.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        hostActivity.registerComponentCallbacks(callback);
    }

    @Override
    public void registerForContextMenu(View view) {
        hostActivity.registerForContextMenu(view);
    }

    /**
     * Receivers are registered on the host's context, and the unregisterReceiver below also goes
     * to the host. A receiver can therefore be registered through the proxy and removed through
     * either object.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return hostActivity.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return hostActivity.registerReceiver(receiver, filter, flags);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return hostActivity.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return hostActivity.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }

    @Override
    public boolean releaseInstance() {
        return hostActivity.releaseInstance();
    }

    @Override
    public void removeStickyBroadcast(Intent intent) {
        hostActivity.removeStickyBroadcast(intent);
    }

    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        hostActivity.removeStickyBroadcastAsUser(intent, user);
    }

    @Override
    public void reportFullyDrawn() {
        hostActivity.reportFullyDrawn();
    }

    @Override
    public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
        return hostActivity.requestDragAndDropPermissions(event);
    }

    @Override
    public boolean requestVisibleBehind(boolean visible) {
        return hostActivity.requestVisibleBehind(visible);
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        hostActivity.revokeUriPermission(uri, modeFlags);
    }

    @Override
    public void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
        hostActivity.revokeUriPermission(toPackage, uri, modeFlags);
    }

    /**
     * Broadcasts are sent with the host's identity and permissions, as are the ordered, sticky and
     * per-user variants that follow.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        hostActivity.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        hostActivity.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        hostActivity.sendBroadcastAsUser(intent, user);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        hostActivity.sendBroadcastAsUser(intent, user, receiverPermission);
    }

    @Override
    public void sendBroadcastWithMultiplePermissions(Intent intent, String[] receiverPermissions) {
        hostActivity.sendBroadcastWithMultiplePermissions(intent, receiverPermissions);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, int initialCode, String receiverPermission, String appOp, BroadcastReceiver resultReceiver, Handler scheduler, String initialData, Bundle initialExtras, Bundle options) {
        hostActivity.sendOrderedBroadcast(intent, initialCode, receiverPermission, appOp, resultReceiver, scheduler, initialData, initialExtras, options);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        hostActivity.sendOrderedBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        hostActivity.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, String appOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        hostActivity.sendOrderedBroadcast(intent, receiverPermission, appOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        hostActivity.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        hostActivity.sendStickyBroadcast(intent);
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        hostActivity.sendStickyBroadcastAsUser(intent, user);
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        hostActivity.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        hostActivity.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void setActionBar(Toolbar toolbar) {
        hostActivity.setActionBar(toolbar);
    }

    @Override
    public void setContentTransitionManager(TransitionManager tm) {
        hostActivity.setContentTransitionManager(tm);
    }

    /**
     * The layout id is inflated by the host with its own inflater and resources. Unlike views
     * inflated through this proxy's getLayoutInflater, it does not pass through the skin inflater
     * or SkinFactory2.
     */
    @Override
    public void setContentView(int layoutResID) {
        hostActivity.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        hostActivity.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        hostActivity.setContentView(view, params);
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        hostActivity.setEnterSharedElementCallback(callback);
    }

    @Override
    public void setExitSharedElementCallback(SharedElementCallback callback) {
        hostActivity.setExitSharedElementCallback(callback);
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        hostActivity.setFinishOnTouchOutside(finish);
    }

    @Override
    public void setImmersive(boolean immersive) {
        hostActivity.setImmersive(immersive);
    }

    @Override
    public void setInheritShowWhenLocked(boolean inheritShowWhenLocked) {
        hostActivity.setInheritShowWhenLocked(inheritShowWhenLocked);
    }

    @Override
    public void setIntent(Intent newIntent) {
        hostActivity.setIntent(newIntent);
    }

    @Override
    public void setLocusContext(LocusId locusId, Bundle bundle) {
        hostActivity.setLocusContext(locusId, bundle);
    }

    @Override
    public void setPictureInPictureParams(PictureInPictureParams params) {
        hostActivity.setPictureInPictureParams(params);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        hostActivity.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void setShowWhenLocked(boolean showWhenLocked) {
        hostActivity.setShowWhenLocked(showWhenLocked);
    }

    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        hostActivity.setTaskDescription(taskDescription);
    }

    /**
     * Changing the theme changes the host's theme. getTheme on this proxy reads that theme again
     * on each call, so the next skinned theme is derived from the new one.
     */
    @Override
    public void setTheme(int resid) {
        hostActivity.setTheme(resid);
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        hostActivity.setTheme(theme);
    }

    /**
     * Title changes apply to the host's window and task.
     */
    @Override
    public void setTitle(CharSequence title) {
        hostActivity.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        hostActivity.setTitle(titleId);
    }

    @Override
    public void setTitleColor(int textColor) {
        hostActivity.setTitleColor(textColor);
    }

    @Override
    public boolean setTranslucent(boolean translucent) {
        return hostActivity.setTranslucent(translucent);
    }

    @Override
    public void setTurnScreenOn(boolean turnScreenOn) {
        hostActivity.setTurnScreenOn(turnScreenOn);
    }

    @Override
    public void setVisible(boolean visible) {
        hostActivity.setVisible(visible);
    }

    @Override
    public void setVrModeEnabled(boolean enabled, ComponentName requiredComponent) throws PackageManager.NameNotFoundException {
        hostActivity.setVrModeEnabled(enabled, requiredComponent);
    }

    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        hostActivity.setWallpaper(bitmap);
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException {
        hostActivity.setWallpaper(data);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return hostActivity.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public boolean shouldUpRecreateTask(Intent targetIntent) {
        return hostActivity.shouldUpRecreateTask(targetIntent);
    }

    @Override
    public boolean showAssist(Bundle args) {
        return hostActivity.showAssist(args);
    }

    @Override
    public void showLockTaskEscapeMessage() {
        hostActivity.showLockTaskEscapeMessage();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return hostActivity.startActionMode(callback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return hostActivity.startActionMode(callback, type);
    }

    @Override
    public void startActivities(Intent[] intents) {
        hostActivity.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        hostActivity.startActivities(intents, options);
    }

    /**
     * Activities are started from the host, so the system records the host as the caller.
     */
    @Override
    public void startActivity(Intent intent) {
        hostActivity.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        hostActivity.startActivity(intent, options);
    }

    /**
     * Results of activities started for a result come back to the host's onActivityResult, not to
     * this proxy.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        hostActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        hostActivity.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        hostActivity.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        hostActivity.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        hostActivity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        hostActivity.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        return hostActivity.startActivityIfNeeded(intent, requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return hostActivity.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return hostActivity.startForegroundService(service);
    }

    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return hostActivity.startInstrumentation(className, profileFile, arguments);
    }

    /**
     * Intent senders are launched from the host and, for the ForResult variants, report back to
     * the host.
     */
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        hostActivity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        hostActivity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        hostActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        hostActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        hostActivity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        hostActivity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startLocalVoiceInteraction(Bundle privateOptions) {
        hostActivity.startLocalVoiceInteraction(privateOptions);
    }

    /**
     * Lock-task mode is entered and left on the host's task.
     */
    @Override
    public void startLockTask() {
        hostActivity.startLockTask();
    }

    @Override
    public void startManagingCursor(Cursor c) {
        hostActivity.startManagingCursor(c);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        return hostActivity.startNextMatchingActivity(intent);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        return hostActivity.startNextMatchingActivity(intent, options);
    }

    @Override
    public void startPostponedEnterTransition() {
        hostActivity.startPostponedEnterTransition();
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        hostActivity.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
    }

    /**
     * Started and stopped services belong to the host app's process identity.
     */
    @Override
    public ComponentName startService(Intent service) {
        return hostActivity.startService(service);
    }

    @Override
    public void stopLocalVoiceInteraction() {
        hostActivity.stopLocalVoiceInteraction();
    }

    @Override
    public void stopLockTask() {
        hostActivity.stopLockTask();
    }

    @Override
    public void stopManagingCursor(Cursor c) {
        hostActivity.stopManagingCursor(c);
    }

    @Override
    public boolean stopService(Intent name) {
        return hostActivity.stopService(name);
    }

    @Override
    public void takeKeyEvents(boolean get) {
        hostActivity.takeKeyEvents(get);
    }

    /**
     * Log output shows the host's description, so this proxy cannot be told apart from its host in
     * logs.
     */
    @Override
    public String toString() {
        return hostActivity.toString();
    }

    @Override
    public void triggerSearch(String query, Bundle appSearchData) {
        hostActivity.triggerSearch(query, appSearchData);
    }

    /**
     * Unbinding goes to the host, matching bindService and the other binding calls, which also
     * went there.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        hostActivity.unbindService(conn);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        hostActivity.unregisterActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        hostActivity.unregisterComponentCallbacks(callback);
    }

    @Override
    public void unregisterForContextMenu(View view) {
        hostActivity.unregisterForContextMenu(view);
    }

    /**
     * Removes the receiver from the host, the same context on which registerReceiver placed it.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        hostActivity.unregisterReceiver(receiver);
    }

    /**
     * Changes the service group of a connection bound through the host; the connection must be one
     * the host holds.
     */
    @Override
    public void updateServiceGroup(ServiceConnection conn, int group, int importance) {
        hostActivity.updateServiceGroup(conn, group, importance);
    }

}
