/*
 * Wraps an existing FragmentActivity so that code holding this object gets the host activity for
 * windows, lifecycle, storage, services, input and navigation, but gets a plugin's skin for
 * resources, assets, theme, layout inflation and view lookup. The constructor fetches the
 * SkinManager for the given id and attaches the host's base context, and every later call reads
 * that fixed state. Skin lookups go through SkinManager, whose getApplySkin flag is read fresh on
 * each call, and through one lazily built SkinLayoutInflater that both getLayoutInflater and
 * getSystemService return. Most skin lookups sit inside a try that logs through PluginLogger and
 * then returns baseActivity's answer. getSystemService calls resolveLayoutInflater outside any
 * try.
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

import androidx.core.app.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStore;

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
 * Activity that forwards nearly every call to baseActivity and never runs the FragmentActivity
 * implementation it extends. Only findViewById, getAssets, getLayoutInflater, getResources,
 * getSystemService and getTheme change behaviour, and only while pluginId is non-empty. Each of
 * those falls back to baseActivity when the skin lookup yields nothing or throws.
 */
public class SkinProxyActivity2 extends FragmentActivity {
    /**
     * Set by the constructor. Every forwarding method but getLifecycle dereferences this without a
     * check.
     */
    private FragmentActivity baseActivity;
    /**
     * Consulted only when pluginId is non-empty, so it may stay null while no skin is set.
     */
    private SkinManager skinManager;
    /**
     * Turns the skin on or off for this proxy: null or empty keeps every override on the
     * baseActivity path. Only the constructor assigns it, so the plugin a proxy serves is fixed
     * for its whole lifetime, and serving another plugin needs another proxy.
     */
    private String pluginId;
    /**
     * Built lazily by resolveLayoutInflater and never cleared or replaced. It stays null until a
     * call sees a non-empty id while getApplySkin is true. If that never happens it stays null,
     * and callers keep getting baseActivity's inflater.
     */
    private SkinLayoutInflater skinInflater;

    /**
     * The base context is attached here because the proxy has no real Activity attach step.
     */
    public SkinProxyActivity2(String pluginId, FragmentActivity baseActivity) {
        // The FragmentActivity constructor has already run when these fields are assigned. Any
        // overridden method that superclass constructors call therefore sees baseActivity as null,
        // and getLifecycle is the only forward here that checks for that.
        this.baseActivity = baseActivity;
        this.pluginId = pluginId;
        // Fetched eagerly for any id, including an empty one. getApplySkin is asked on each lookup
        // and not stored here, so later changes inside this SkinManager take effect on the next
        // call.
        this.skinManager = PluginManager.getInstance(pluginId).getSkinManager();
        // ContextWrapper accepts a base context only once, and this proxy never went through
        // Activity attach, so this first call succeeds. Context methods that this class does not
        // override resolve through this base context rather than through baseActivity.
        attachBaseContext(baseActivity.getBaseContext());
    }

    /**
     * The inflater is created at most once. After that, the cached instance is returned even if
     * getApplySkin later becomes false or a different id is passed. The pluginId argument only
     * matters on the first successful creation.
     */
    private LayoutInflater resolveLayoutInflater(String pluginId) {
        // All three conditions must hold before anything is built. Both callers pass the pluginId
        // field, so the argument and the field never differ in the shown code. skinManager is read
        // last, after the empty-id check, so an empty id never touches it here.
        if (skinInflater == null && !TextUtils.isEmpty(pluginId) && skinManager.getApplySkin()) {
            // The skin inflater is built on top of baseActivity's own inflater, with this proxy
            // passed as the context argument.
            skinInflater = new SkinLayoutInflater(baseActivity.getLayoutInflater(), this, pluginId);
            // The factory is installed before the inflater is returned to any caller, so every
            // inflation through the cached instance uses a SkinFactory2 for the same id that built
            // the inflater.
            skinInflater.setFactory2(new SkinFactory2(pluginId));
        }

        // While no skin inflater exists, each call returns baseActivity's inflater again, so
        // skinning can still begin on a later call. Once one exists, the choice is final.
        return (skinInflater == null) ? baseActivity.getLayoutInflater() : skinInflater;
    }

    /**
     * The view joins baseActivity's window as it is. This call inflates nothing, so the inflater
     * that created the view decides whether the view was built with skin resources.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        baseActivity.addContentView(view, params);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        baseActivity.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Service bindings belong to baseActivity. unbindService further down forwards as well, so a
     * connection bound through the proxy can be released either through the proxy or through
     * baseActivity.
     */
    @Override
    public boolean bindIsolatedService(Intent service, int flags, String instanceName, Executor executor, ServiceConnection conn) {
        return baseActivity.bindIsolatedService(service, flags, instanceName, executor, conn);
    }

    @Override
    public boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection conn) {
        return baseActivity.bindService(intent, flags, executor, conn);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return baseActivity.bindService(intent, conn, flags);
    }

    @Override
    public boolean bindServiceAsUser(Intent service, ServiceConnection conn, int flags, UserHandle user) {
        return baseActivity.bindServiceAsUser(service, conn, flags, user);
    }

    /**
     * Permission and URI-permission checks run with baseActivity's identity. The skin takes no
     * part in any permission query in this block.
     */
    @Override
    public int checkCallingOrSelfPermission(String permission) {
        return baseActivity.checkCallingOrSelfPermission(permission);
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return baseActivity.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    @Override
    public int checkCallingPermission(String permission) {
        return baseActivity.checkCallingPermission(permission);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return baseActivity.checkCallingUriPermission(uri, modeFlags);
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return baseActivity.checkPermission(permission, pid, uid);
    }

    @Override
    public int checkSelfPermission(String permission) {
        return baseActivity.checkSelfPermission(permission);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return baseActivity.checkUriPermission(uri, pid, uid, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        return baseActivity.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    /**
     * Wallpaper calls act for the host's package, and their IOException passes straight to the
     * caller.
     */
    @Override
    public void clearWallpaper() throws IOException {
        baseActivity.clearWallpaper();
    }

    @Override
    public void closeContextMenu() {
        baseActivity.closeContextMenu();
    }

    @Override
    public void closeOptionsMenu() {
        baseActivity.closeOptionsMenu();
    }

    /**
     * Contexts derived here are built from baseActivity. They do not carry the skin Resources,
     * AssetManager or theme that this proxy returns, so code that needs the skin must keep using
     * the proxy itself rather than a derived context.
     */
    @Override
    public Context createAttributionContext(String attributionTag) {
        return baseActivity.createAttributionContext(attributionTag);
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return baseActivity.createConfigurationContext(overrideConfiguration);
    }

    @Override
    public Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
        return baseActivity.createContextForSplit(splitName);
    }

    @Override
    public Context createDeviceProtectedStorageContext() {
        return baseActivity.createDeviceProtectedStorageContext();
    }

    @Override
    public Context createDisplayContext(Display display) {
        return baseActivity.createDisplayContext(display);
    }

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return baseActivity.createPackageContext(packageName, flags);
    }

    /**
     * The PendingIntent result is delivered to baseActivity, because the host creates it.
     */
    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return baseActivity.createPendingResult(requestCode, data, flags);
    }

    @Override
    public Context createWindowContext(int type, Bundle options) {
        return baseActivity.createWindowContext(type, options);
    }

    /**
     * File, database and preference storage all resolve under baseActivity's directories, so the
     * proxy and the host read and write the same files.
     */
    @Override
    public String[] databaseList() {
        return baseActivity.databaseList();
    }

    @Override
    public boolean deleteDatabase(String name) {
        return baseActivity.deleteDatabase(name);
    }

    @Override
    public boolean deleteFile(String name) {
        return baseActivity.deleteFile(name);
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        return baseActivity.deleteSharedPreferences(name);
    }

    /**
     * Input dispatch runs baseActivity's implementation, which calls baseActivity's own handlers.
     * The proxy's onTouchEvent, onKeyDown and similar forwards are not on that path, so changing
     * them does not alter how the host handles live events.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return baseActivity.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return baseActivity.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return baseActivity.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return baseActivity.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return baseActivity.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return baseActivity.dispatchTrackballEvent(ev);
    }

    /**
     * Dump output describes baseActivity's state. The proxy adds no lines about its skin state.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        baseActivity.dump(prefix, fd, writer, args);
    }

    /**
     * When the permission is missing, baseActivity's check throws SecurityException. Nothing in
     * this class catches it, so it reaches the caller unchanged.
     */
    @Override
    public void enforceCallingOrSelfPermission(String permission, String message) {
        baseActivity.enforceCallingOrSelfPermission(permission, message);
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        baseActivity.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceCallingPermission(String permission, String message) {
        baseActivity.enforceCallingPermission(permission, message);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        baseActivity.enforceCallingUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforcePermission(String permission, int pid, int uid, String message) {
        baseActivity.enforcePermission(permission, pid, uid, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        baseActivity.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        baseActivity.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }

    /**
     * Picture-in-picture requests apply to the host's window and task.
     */
    @Override
    public void enterPictureInPictureMode() {
        baseActivity.enterPictureInPictureMode();
    }

    @Override
    public boolean enterPictureInPictureMode(PictureInPictureParams params) {
        return baseActivity.enterPictureInPictureMode(params);
    }

    /**
     * Equality is identity: baseActivity's equals does not know this proxy, so treating the two
     * as equal would not be symmetric.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public String[] fileList() {
        return baseActivity.fileList();
    }

    /**
     * Looks up the id as given first and maps it through skinManager.getId only when that finds
     * nothing, so a host view with the same id always wins over the skin mapping. Only views found
     * through the mapped id get their RelativeLayout parameters rewritten by SkinUtils. For
     * example, 0x7f0a0012 >> 24 is 0x7f and takes the skin path, while 0x01020002 >> 24 is 1 and
     * goes straight to baseActivity. The shift keeps the sign, so any id with its top bit set
     * becomes negative and also stays on the base path.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        // The cast to T is unchecked, so a view of the wrong type shows up as a ClassCastException
        // in the caller, outside this try and its fallback.
        try {
            // only app resource ids (package id 0x7f and above) are looked up in the skin
            if (TextUtils.isEmpty(pluginId) || (id >> 24) < PluginConstant.APPLICATION_TYPE || !skinManager.getApplySkin()) {
                return baseActivity.findViewById(id);
            }

            T view = baseActivity.findViewById(id);
            if (view != null) {
                return view;
            }

            // Reached only after the original id found nothing. If the mapped id also finds
            // nothing, view is null and the getLayoutParams call below throws
            // NullPointerException. The catch logs it, and the final line then returns
            // baseActivity's result for the original id, which is null again.
            int skinId = skinManager.getId(id);
            view = baseActivity.findViewById(skinId);

            // The rewrite happens only when the view sits in a RelativeLayout, as judged by the
            // class of its layout params. Views inside other parents are returned unchanged.
            if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                SkinUtils.updateRelativeLayoutLayoutParams(view, pluginId);
            }

            return view;

        } catch (Exception e) {
            PluginLogger.detail("using plugin findViewById failed");
            PluginLogger.logStackTrace(e);
        }

        // Reached only after an exception. It repeats the plain lookup with the original id, not
        // the mapped one, so a partial skin lookup never leaks out.
        return this.baseActivity.findViewById(id);
    }

    /**
     * Finishing through the proxy finishes the host. isFinishing and isDestroyed below then report
     * the host's state, so the proxy is never finished on its own.
     */
    @Override
    public void finish() {
        baseActivity.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        baseActivity.finishActivity(requestCode);
    }

    @Override
    public void finishActivityFromChild(Activity child, int requestCode) {
        baseActivity.finishActivityFromChild(child, requestCode);
    }

    @Override
    public void finishAffinity() {
        baseActivity.finishAffinity();
    }

    @Override
    public void finishAfterTransition() {
        baseActivity.finishAfterTransition();
    }

    @Override
    public void finishAndRemoveTask() {
        baseActivity.finishAndRemoveTask();
    }

    @Override
    public void finishFromChild(Activity activity) {
        baseActivity.finishFromChild(activity);
    }

    /**
     * The action bar belongs to baseActivity's window, so its decor is the host's.
     */
    @Override
    public ActionBar getActionBar() {
        return baseActivity.getActionBar();
    }

    /**
     * Returns the host's application context, which carries none of this proxy's skin overrides.
     * Code that needs skin resources must not switch to this context.
     */
    @Override
    public Context getApplicationContext() {
        return baseActivity.getApplicationContext();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return baseActivity.getApplicationInfo();
    }

    /**
     * Unlike getResources, this checks only pluginId and not getApplySkin. A non-empty id is
     * enough to hand out the skin AssetManager.
     */
    @Override
    public AssetManager getAssets() {
        try {
            if (!TextUtils.isEmpty(pluginId)) {
                // If skinManager is null, this dereference throws inside the try, and the host's
                // AssetManager is returned after the log lines.
                AssetManager assetManager = skinManager.getAssetManager();
                if (assetManager != null) {
                    return assetManager;
                }
            }

        } catch (Exception e) {
            PluginLogger.detail("failed to get AssetManager object in plugin");
            PluginLogger.logStackTrace(e);
        }

        return baseActivity.getAssets();
    }

    @Override
    public String getAttributionTag() {
        return baseActivity.getAttributionTag();
    }

    /**
     * Returns baseActivity's base context. The constructor attached that same object as this
     * proxy's own base, so ContextWrapper's stored base and this result agree.
     */
    @Override
    public Context getBaseContext() {
        return baseActivity.getBaseContext();
    }

    @Override
    public File getCacheDir() {
        return baseActivity.getCacheDir();
    }

    @Override
    public ComponentName getCallingActivity() {
        return baseActivity.getCallingActivity();
    }

    @Override
    public String getCallingPackage() {
        return baseActivity.getCallingPackage();
    }

    @Override
    public int getChangingConfigurations() {
        return baseActivity.getChangingConfigurations();
    }

    /**
     * Classes load through baseActivity's class loader. The skin changes resources, assets and
     * theme here, not which classes are found.
     */
    @Override
    public ClassLoader getClassLoader() {
        return baseActivity.getClassLoader();
    }

    @Override
    public File getCodeCacheDir() {
        return baseActivity.getCodeCacheDir();
    }

    @Override
    public ComponentName getComponentName() {
        return baseActivity.getComponentName();
    }

    @Override
    public ContentResolver getContentResolver() {
        return baseActivity.getContentResolver();
    }

    @Override
    public Scene getContentScene() {
        return baseActivity.getContentScene();
    }

    @Override
    public TransitionManager getContentTransitionManager() {
        return baseActivity.getContentTransitionManager();
    }

    @Override
    public View getCurrentFocus() {
        return baseActivity.getCurrentFocus();
    }

    @Override
    public File getDataDir() {
        return baseActivity.getDataDir();
    }

    @Override
    public File getDatabasePath(String name) {
        return baseActivity.getDatabasePath(name);
    }

    @Override
    public File getDir(String name, int mode) {
        return baseActivity.getDir(name, mode);
    }

    @Override
    public Display getDisplay() {
        return baseActivity.getDisplay();
    }

    @Override
    public File getExternalCacheDir() {
        return baseActivity.getExternalCacheDir();
    }

    @Override
    public File[] getExternalCacheDirs() {
        return baseActivity.getExternalCacheDirs();
    }

    @Override
    public File getExternalFilesDir(String type) {
        return baseActivity.getExternalFilesDir(type);
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        return baseActivity.getExternalFilesDirs(type);
    }

    @Override
    public File[] getExternalMediaDirs() {
        return baseActivity.getExternalMediaDirs();
    }

    /**
     * Extra data is stored on baseActivity, so put and get through the proxy or through the host
     * see the same entries.
     */
    @Override
    public <T extends ComponentActivity.ExtraData> T getExtraData(Class<T> extraDataClass) {
        return baseActivity.getExtraData(extraDataClass);
    }

    @Override
    public File getFileStreamPath(String name) {
        return baseActivity.getFileStreamPath(name);
    }

    @Override
    public File getFilesDir() {
        return baseActivity.getFilesDir();
    }

    /**
     * Fragments from either manager are hosted by baseActivity, so a fragment added through the
     * proxy reports the host as its activity, not the proxy.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return baseActivity.getFragmentManager();
    }

    /**
     * getIntent and setIntent both act on the host, so an intent set through either object is
     * visible through the other.
     */
    @Override
    public Intent getIntent() {
        return baseActivity.getIntent();
    }

    /**
     * Non-configuration instances are the ones baseActivity kept across its own recreation. The
     * proxy keeps none of its own.
     */
    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return baseActivity.getLastCustomNonConfigurationInstance();
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        return baseActivity.getLastNonConfigurationInstance();
    }

    /**
     * Catches Throwable, which is wider than the Exception caught by findViewById, getAssets,
     * getResources and getTheme. Errors thrown while building the skin inflater therefore also end
     * in baseActivity's inflater. A detail line is logged on every call, not only on the first.
     */
    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            PluginLogger.detail("get ProxyActivity getLayoutInflater");
            return resolveLayoutInflater(this.pluginId);
        } catch (Throwable ex) {
            PluginLogger.detail("get LayoutInflater object failed");
            PluginLogger.logStackTrace(ex);
        }

        return this.baseActivity.getLayoutInflater();
    }

    /**
     * Lifecycle observers registered through this proxy observe baseActivity's lifecycle; the
     * FragmentActivity constructor, which runs before baseActivity is set, gets the proxy's own.
     */
    @Override
    public Lifecycle getLifecycle() {
        return baseActivity != null ? baseActivity.getLifecycle() : super.getLifecycle();
    }

    @Override
    public LoaderManager getLoaderManager() {
        return baseActivity.getLoaderManager();
    }

    /**
     * Reports the host's class name. baseActivity's getPreferences keys its file on that name, so
     * preferences read through the proxy and through the host are the same file.
     */
    @Override
    public String getLocalClassName() {
        return baseActivity.getLocalClassName();
    }

    /**
     * The main executor and main looper are the host's, so work posted through either runs on the
     * same thread as baseActivity's callbacks.
     */
    @Override
    public Executor getMainExecutor() {
        return baseActivity.getMainExecutor();
    }

    @Override
    public Looper getMainLooper() {
        return baseActivity.getMainLooper();
    }

    @Override
    public int getMaxNumPictureInPictureActions() {
        return baseActivity.getMaxNumPictureInPictureActions();
    }

    /**
     * The MenuInflater is baseActivity's and is built on baseActivity's context rather than on
     * this proxy. Menu resources are therefore not taken from the skin, even while getResources
     * here returns skin Resources.
     */
    @Override
    public MenuInflater getMenuInflater() {
        return baseActivity.getMenuInflater();
    }

    @Override
    public File getNoBackupFilesDir() {
        return baseActivity.getNoBackupFilesDir();
    }

    @Override
    public File getObbDir() {
        return baseActivity.getObbDir();
    }

    @Override
    public File[] getObbDirs() {
        return baseActivity.getObbDirs();
    }

    @Override
    public String getOpPackageName() {
        return baseActivity.getOpPackageName();
    }

    @Override
    public String getPackageCodePath() {
        return baseActivity.getPackageCodePath();
    }

    /**
     * Package queries and package paths all describe the host's installed package, not the plugin.
     */
    @Override
    public PackageManager getPackageManager() {
        return baseActivity.getPackageManager();
    }

    @Override
    public String getPackageName() {
        return baseActivity.getPackageName();
    }

    @Override
    public String getPackageResourcePath() {
        return baseActivity.getPackageResourcePath();
    }

    @Override
    public Intent getParentActivityIntent() {
        return baseActivity.getParentActivityIntent();
    }

    @Override
    public SharedPreferences getPreferences(int mode) {
        return baseActivity.getPreferences(mode);
    }

    @Override
    public Uri getReferrer() {
        return baseActivity.getReferrer();
    }

    /**
     * The orientation is read from and written to the host. The proxy has no display settings of
     * its own.
     */
    @Override
    public int getRequestedOrientation() {
        return baseActivity.getRequestedOrientation();
    }

    /**
     * Requires both a non-empty pluginId and getApplySkin. When either is false, or skinManager
     * returns null, baseActivity's Resources are returned.
     */
    @Override
    public Resources getResources() {
        try {
            // getApplySkin is read on every call. Turning it off makes this method return the
            // host's Resources from the next call on, even though a cached skinInflater keeps
            // being returned by getLayoutInflater.
            if (!TextUtils.isEmpty(pluginId) && skinManager.getApplySkin()) {
                Resources resources = skinManager.getResources();
                if (resources != null) {
                    return resources;
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("failed to get the Resources object in the plugin");
            PluginLogger.logStackTrace(e);
        }

        return baseActivity.getResources();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return baseActivity.getSharedPreferences(name, mode);
    }

    /**
     * The androidx fragment and loader managers are baseActivity's as well, so transactions
     * committed through the proxy follow the host's lifecycle and state saving.
     */
    @Override
    public androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return baseActivity.getSupportFragmentManager();
    }

    @Override
    public androidx.loader.app.LoaderManager getSupportLoaderManager() {
        return baseActivity.getSupportLoaderManager();
    }

    /**
     * Always asks baseActivity first and replaces only a LayoutInflater result, so every other
     * service is the host's. LayoutInflater.from on the proxy asks for the inflater service and so
     * receives the skin inflater once one exists. There is no try here, so anything thrown by
     * resolveLayoutInflater reaches the caller, whereas getLayoutInflater catches it.
     */
    @Override
    public Object getSystemService(String name) {
        PluginLogger.detail("ProxyActivity getSystemService");
        Object systemService = baseActivity.getSystemService(name);

        if (systemService instanceof LayoutInflater) {
            return resolveLayoutInflater(pluginId);
        }
        return systemService;
    }

    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return baseActivity.getSystemServiceName(serviceClass);
    }

    @Override
    public int getTaskId() {
        return baseActivity.getTaskId();
    }

    /**
     * The skin theme is derived from baseActivity's current theme on every call, so a later
     * setTheme on baseActivity is reflected here. Like getAssets, this checks only pluginId and
     * not getApplySkin.
     */
    @Override
    public Resources.Theme getTheme() {
        try {
            if (!TextUtils.isEmpty(pluginId)) {
                // baseActivity.getTheme is evaluated as the argument before SkinManager runs. If
                // SkinManager throws or returns null, the final line asks the host for its theme a
                // second time.
                Resources.Theme theme = skinManager.getTheme(baseActivity.getTheme());
                if (theme != null) {
                    return theme;
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("failed to get Theme object in plugin");
            PluginLogger.logStackTrace(e);
        }

        return baseActivity.getTheme();
    }

    /**
     * ViewModels obtained through the proxy live in baseActivity's store under the same keys, so
     * the proxy and the host receive the same instances.
     */
    @Override
    public ViewModelStore getViewModelStore() {
        return baseActivity.getViewModelStore();
    }

    @Override
    public VoiceInteractor getVoiceInteractor() {
        return baseActivity.getVoiceInteractor();
    }

    @Override
    public Drawable getWallpaper() {
        return baseActivity.getWallpaper();
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return baseActivity.getWallpaperDesiredMinimumHeight();
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        return baseActivity.getWallpaperDesiredMinimumWidth();
    }

    /**
     * Window and WindowManager are the host's, so layout params, flags and added views set through
     * the proxy change baseActivity's window.
     */
    @Override
    public Window getWindow() {
        return baseActivity.getWindow();
    }

    @Override
    public WindowManager getWindowManager() {
        return this.baseActivity.getWindowManager();
    }

    /**
     * URI grants are issued by the host's package and cannot be told apart from grants made by
     * baseActivity directly.
     */
    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        baseActivity.grantUriPermission(toPackage, uri, modeFlags);
    }

    @Override
    public boolean hasWindowFocus() {
        return baseActivity.hasWindowFocus();
    }

    /**
     * Returns baseActivity's hash; this stays consistent with the identity equals above.
     */
    @Override
    public int hashCode() {
        // Delegating means the proxy's hash changes only if baseActivity's does. In a hash set the
        // proxy and the host share a bucket yet stay two entries, as long as baseActivity keeps
        // identity equals.
        return baseActivity.hashCode();
    }

    /**
     * The menu is rebuilt through baseActivity's callbacks. This path does not call the proxy's
     * onCreateOptionsMenu or onPrepareOptionsMenu forwards.
     */
    @Override
    public void invalidateOptionsMenu() {
        baseActivity.invalidateOptionsMenu();
    }

    @Override
    public boolean isActivityTransitionRunning() {
        return baseActivity.isActivityTransitionRunning();
    }

    @Override
    public boolean isChangingConfigurations() {
        return baseActivity.isChangingConfigurations();
    }

    /**
     * Reports the host's state. There is no separate destroyed or finishing state for the proxy to
     * track.
     */
    @Override
    public boolean isDestroyed() {
        return baseActivity.isDestroyed();
    }

    @Override
    public boolean isDeviceProtectedStorage() {
        return baseActivity.isDeviceProtectedStorage();
    }

    @Override
    public boolean isFinishing() {
        return baseActivity.isFinishing();
    }

    @Override
    public boolean isImmersive() {
        return baseActivity.isImmersive();
    }

    @Override
    public boolean isInMultiWindowMode() {
        return baseActivity.isInMultiWindowMode();
    }

    @Override
    public boolean isInPictureInPictureMode() {
        return baseActivity.isInPictureInPictureMode();
    }

    @Override
    public boolean isLocalVoiceInteractionSupported() {
        return baseActivity.isLocalVoiceInteractionSupported();
    }

    @Override
    public boolean isRestricted() {
        return baseActivity.isRestricted();
    }

    @Override
    public boolean isTaskRoot() {
        return baseActivity.isTaskRoot();
    }

    @Override
    public boolean isVoiceInteraction() {
        return baseActivity.isVoiceInteraction();
    }

    @Override
    public boolean isVoiceInteractionRoot() {
        return baseActivity.isVoiceInteractionRoot();
    }

    /**
     * Data is moved into baseActivity's storage, the same storage every other file method here
     * uses.
     */
    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return baseActivity.moveDatabaseFrom(sourceContext, name);
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return baseActivity.moveSharedPreferencesFrom(sourceContext, name);
    }

    /**
     * Moves baseActivity's task, so the proxy's getTaskId and isTaskRoot stay consistent with this
     * call.
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return baseActivity.moveTaskToBack(nonRoot);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        return baseActivity.navigateUpTo(upIntent);
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        return baseActivity.navigateUpToFromChild(child, upIntent);
    }

    /**
     * The callbacks from here on forward one to one with no work of their own. Calling one through
     * the proxy runs baseActivity's handler once, with the same arguments.
     */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        baseActivity.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        baseActivity.onActionModeStarted(mode);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        baseActivity.onActivityReenter(resultCode, data);
    }

    /**
     * The framework Fragment and androidx Fragment overloads each forward to the matching
     * baseActivity overload, which Java picks at compile time from the argument's static type.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        baseActivity.onAttachFragment(fragment);
    }

    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
        baseActivity.onAttachFragment(fragment);
    }

    @Override
    public void onAttachedToWindow() {
        baseActivity.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        baseActivity.onBackPressed();
    }

    /**
     * The proxy resets nothing here. The cached skinInflater stays, and getResources and getTheme
     * keep returning whatever SkinManager provides.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        baseActivity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        baseActivity.onContentChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return baseActivity.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        baseActivity.onContextMenuClosed(menu);
    }

    /**
     * Runs the host's persistable-state onCreate directly. The proxy adds no skin setup before or
     * after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        baseActivity.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        baseActivity.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public CharSequence onCreateDescription() {
        return baseActivity.onCreateDescription();
    }

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        baseActivity.onCreateNavigateUpTaskStack(builder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return baseActivity.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return baseActivity.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return baseActivity.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return baseActivity.onCreateThumbnail(outBitmap, canvas);
    }

    /**
     * Both onCreateView forms go to baseActivity's factory callbacks, which resolve views with the
     * host's settings. The skin factory is reached only through the inflater that
     * resolveLayoutInflater builds.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return baseActivity.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return baseActivity.onCreateView(name, context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        baseActivity.onDetachedFromWindow();
    }

    @Override
    public void onEnterAnimationComplete() {
        baseActivity.onEnterAnimationComplete();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return baseActivity.onGenericMotionEvent(event);
    }

    @Override
    public void onGetDirectActions(CancellationSignal cancellationSignal, Consumer<List<DirectAction>> callback) {
        baseActivity.onGetDirectActions(cancellationSignal, callback);
    }

    /**
     * Key callbacks return the host's answer unchanged, so a true from baseActivity means the
     * event counts as consumed for whoever called the proxy.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return baseActivity.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return baseActivity.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return baseActivity.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return baseActivity.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return baseActivity.onKeyUp(keyCode, event);
    }

    @Override
    public void onLocalVoiceInteractionStarted() {
        baseActivity.onLocalVoiceInteractionStarted();
    }

    @Override
    public void onLocalVoiceInteractionStopped() {
        baseActivity.onLocalVoiceInteractionStopped();
    }

    /**
     * Memory callbacks are passed on without releasing skinInflater or any other skin state held
     * by this proxy.
     */
    @Override
    public void onLowMemory() {
        baseActivity.onLowMemory();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return baseActivity.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return baseActivity.onMenuOpened(featureId, menu);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        baseActivity.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        baseActivity.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public boolean onNavigateUp() {
        return baseActivity.onNavigateUp();
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        return baseActivity.onNavigateUpFromChild(child);
    }

    /**
     * Menu item callbacks return baseActivity's result, so the host decides whether an item counts
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return baseActivity.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        baseActivity.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        baseActivity.onPanelClosed(featureId, menu);
    }

    @Override
    public void onPerformDirectAction(String actionId, Bundle arguments, CancellationSignal cancellationSignal, Consumer<Bundle> callback) {
        baseActivity.onPerformDirectAction(actionId, arguments, cancellationSignal, callback);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        baseActivity.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        baseActivity.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public boolean onPictureInPictureRequested() {
        return baseActivity.onPictureInPictureRequested();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        baseActivity.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        baseActivity.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
        baseActivity.onPrepareNavigateUpTaskStack(builder);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return baseActivity.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return baseActivity.onPreparePanel(featureId, v, menu);
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        baseActivity.onProvideAssistContent(outContent);
    }

    @Override
    public void onProvideAssistData(Bundle data) {
        baseActivity.onProvideAssistData(data);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        baseActivity.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public Uri onProvideReferrer() {
        return baseActivity.onProvideReferrer();
    }

    /**
     * The request code and both arrays go to baseActivity's handler unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        baseActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        baseActivity.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return baseActivity.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Only the host's state is saved. The proxy's fields and its inflater cache are never written
     * to any bundle, so a new proxy has to be built after restoration.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        baseActivity.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public boolean onSearchRequested() {
        return baseActivity.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return baseActivity.onSearchRequested(searchEvent);
    }

    @Override
    public void onStateNotSaved() {
        baseActivity.onStateNotSaved();
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        baseActivity.onTopResumedActivityChanged(isTopResumedActivity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return baseActivity.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return baseActivity.onTrackballEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        baseActivity.onTrimMemory(level);
    }

    @Override
    public void onUserInteraction() {
        baseActivity.onUserInteraction();
    }

    @Override
    public void onVisibleBehindCanceled() {
        baseActivity.onVisibleBehindCanceled();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        baseActivity.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        baseActivity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return baseActivity.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return baseActivity.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void openContextMenu(View view) {
        baseActivity.openContextMenu(view);
    }

    /**
     * Streams open files in baseActivity's private directory, and FileNotFoundException passes
     * straight to the caller.
     */
    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return baseActivity.openFileInput(name);
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return baseActivity.openFileOutput(name, mode);
    }

    @Override
    public void openOptionsMenu() {
        baseActivity.openOptionsMenu();
    }

    /**
     * Databases are created under the host's database directory with the factory and error handler
     * the caller supplies.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return baseActivity.openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return baseActivity.openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        baseActivity.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public Drawable peekWallpaper() {
        return baseActivity.peekWallpaper();
    }

    @Override
    public void postponeEnterTransition() {
        baseActivity.postponeEnterTransition();
    }

    @Override
    public void putExtraData(ComponentActivity.ExtraData extraData) {
        baseActivity.putExtraData(extraData);
    }

    /**
     * baseActivity is fixed at construction, so after this call the proxy still refers to the
     * instance that recreate replaces.
     */
    @Override
    public void recreate() {
        baseActivity.recreate();
    }

    /**
     * Callbacks are registered on baseActivity, so they report the host, not the proxy, as their
     * activity argument.
     */
    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        baseActivity.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        baseActivity.registerComponentCallbacks(callback);
    }

    @Override
    public void registerForContextMenu(View view) {
        baseActivity.registerForContextMenu(view);
    }

    /**
     * Receivers are registered on baseActivity. The unregisterReceiver forward lets the same code
     * unregister them through the proxy.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return baseActivity.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return baseActivity.registerReceiver(receiver, filter, flags);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return baseActivity.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return baseActivity.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }

    @Override
    public boolean releaseInstance() {
        return baseActivity.releaseInstance();
    }

    @Override
    public void removeStickyBroadcast(Intent intent) {
        baseActivity.removeStickyBroadcast(intent);
    }

    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        baseActivity.removeStickyBroadcastAsUser(intent, user);
    }

    @Override
    public void reportFullyDrawn() {
        baseActivity.reportFullyDrawn();
    }

    @Override
    public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
        return baseActivity.requestDragAndDropPermissions(event);
    }

    @Override
    public boolean requestVisibleBehind(boolean visible) {
        return baseActivity.requestVisibleBehind(visible);
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        baseActivity.revokeUriPermission(uri, modeFlags);
    }

    @Override
    public void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
        baseActivity.revokeUriPermission(toPackage, uri, modeFlags);
    }

    /**
     * Broadcasts are sent with the host's identity and permissions, so receivers cannot tell them
     * apart from broadcasts sent by baseActivity.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        baseActivity.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        baseActivity.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        baseActivity.sendBroadcastAsUser(intent, user);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        baseActivity.sendBroadcastAsUser(intent, user, receiverPermission);
    }

    @Override
    public void sendBroadcastWithMultiplePermissions(Intent intent, String[] receiverPermissions) {
        baseActivity.sendBroadcastWithMultiplePermissions(intent, receiverPermissions);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, int initialCode, String receiverPermission, String senderPermission, BroadcastReceiver resultReceiver, Handler scheduler, String initialData, Bundle initialExtras, Bundle options) {
        baseActivity.sendOrderedBroadcast(intent, initialCode, receiverPermission, senderPermission, resultReceiver, scheduler, initialData, initialExtras, options);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        baseActivity.sendOrderedBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        baseActivity.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, String receiverAppOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        baseActivity.sendOrderedBroadcast(intent, receiverPermission, receiverAppOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        baseActivity.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        baseActivity.sendStickyBroadcast(intent);
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        baseActivity.sendStickyBroadcastAsUser(intent, user);
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        baseActivity.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        baseActivity.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    /**
     * The toolbar becomes baseActivity's action bar, because the window the toolbar is attached to
     * is the host's.
     */
    @Override
    public void setActionBar(Toolbar toolbar) {
        baseActivity.setActionBar(toolbar);
    }

    @Override
    public void setContentTransitionManager(TransitionManager tm) {
        baseActivity.setContentTransitionManager(tm);
    }

    /**
     * The layout is inflated by baseActivity's window with the host's inflater, so this path does
     * not pass through resolveLayoutInflater. To get skin resources, inflate through the proxy's
     * getLayoutInflater and pass the resulting view to the View form below.
     */
    @Override
    public void setContentView(int layoutResID) {
        baseActivity.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        baseActivity.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        baseActivity.setContentView(view, params);
    }

    /**
     * Shared-element callbacks of both families go to baseActivity, whose transitions they then
     * drive.
     */
    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        baseActivity.setEnterSharedElementCallback(callback);
    }

    @Override
    public void setEnterSharedElementCallback(androidx.core.app.SharedElementCallback callback) {
        baseActivity.setEnterSharedElementCallback(callback);
    }

    @Override
    public void setExitSharedElementCallback(SharedElementCallback callback) {
        baseActivity.setExitSharedElementCallback(callback);
    }

    @Override
    public void setExitSharedElementCallback(androidx.core.app.SharedElementCallback callback) {
        baseActivity.setExitSharedElementCallback(callback);
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        baseActivity.setFinishOnTouchOutside(finish);
    }

    @Override
    public void setImmersive(boolean immersive) {
        baseActivity.setImmersive(immersive);
    }

    @Override
    public void setInheritShowWhenLocked(boolean inheritShowWhenLocked) {
        baseActivity.setInheritShowWhenLocked(inheritShowWhenLocked);
    }

    @Override
    public void setIntent(Intent newIntent) {
        baseActivity.setIntent(newIntent);
    }

    @Override
    public void setLocusContext(LocusId locusId, Bundle bundle) {
        baseActivity.setLocusContext(locusId, bundle);
    }

    @Override
    public void setPictureInPictureParams(PictureInPictureParams params) {
        baseActivity.setPictureInPictureParams(params);
    }

    /**
     * Screen and lock-screen flags set here apply to the host's window.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        baseActivity.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void setShowWhenLocked(boolean showWhenLocked) {
        baseActivity.setShowWhenLocked(showWhenLocked);
    }

    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        baseActivity.setTaskDescription(taskDescription);
    }

    /**
     * A theme resource id is resolved against baseActivity's resources, not the skin Resources
     * this proxy returns.
     */
    @Override
    public void setTheme(int resid) {
        baseActivity.setTheme(resid);
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        baseActivity.setTheme(theme);
    }

    /**
     * A title resource id is resolved through baseActivity, so the text comes from the host's
     * resources rather than from the skin.
     */
    @Override
    public void setTitle(int titleId) {
        baseActivity.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        baseActivity.setTitle(title);
    }

    @Override
    public void setTitleColor(int textColor) {
        baseActivity.setTitleColor(textColor);
    }

    @Override
    public boolean setTranslucent(boolean translucent) {
        return baseActivity.setTranslucent(translucent);
    }

    @Override
    public void setTurnScreenOn(boolean turnScreenOn) {
        baseActivity.setTurnScreenOn(turnScreenOn);
    }

    @Override
    public void setVisible(boolean visible) {
        baseActivity.setVisible(visible);
    }

    /**
     * The NameNotFoundException from the host's call passes straight to the caller.
     */
    @Override
    public void setVrModeEnabled(boolean enabled, ComponentName requestedComponent) throws PackageManager.NameNotFoundException {
        baseActivity.setVrModeEnabled(enabled, requestedComponent);
    }

    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        baseActivity.setWallpaper(bitmap);
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException {
        baseActivity.setWallpaper(data);
    }

    /**
     * The rationale answer is the host's, matching the identity used by the permission checks
     * above.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return baseActivity.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public boolean shouldUpRecreateTask(Intent targetIntent) {
        return baseActivity.shouldUpRecreateTask(targetIntent);
    }

    @Override
    public boolean showAssist(Bundle args) {
        return baseActivity.showAssist(args);
    }

    @Override
    public void showLockTaskEscapeMessage() {
        baseActivity.showLockTaskEscapeMessage();
    }

    /**
     * Action modes start on baseActivity's window, and their callbacks receive the host's menu.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return baseActivity.startActionMode(callback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return baseActivity.startActionMode(callback, type);
    }

    @Override
    public void startActivities(Intent[] intents) {
        baseActivity.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        baseActivity.startActivities(intents, options);
    }

    /**
     * Launches from baseActivity, so the intent runs in the host's task and needs no new-task
     * flag, as with any activity context.
     */
    @Override
    public void startActivity(Intent intent) {
        baseActivity.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        baseActivity.startActivity(intent, options);
    }

    /**
     * Results return to baseActivity's onActivityResult with the same request code.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        baseActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        baseActivity.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        baseActivity.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        baseActivity.startActivityFromChild(child, intent, requestCode, options);
    }

    /**
     * The framework Fragment and androidx Fragment overloads both forward. Java picks which one
     * applies at compile time from the argument's static type.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        baseActivity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        baseActivity.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode) {
        baseActivity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode, Bundle options) {
        baseActivity.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        return baseActivity.startActivityIfNeeded(intent, requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return baseActivity.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Services are started by the host, so stopService and the bind forwards above act on the same
     * component.
     */
    @Override
    public ComponentName startForegroundService(Intent service) {
        return baseActivity.startForegroundService(service);
    }

    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return baseActivity.startInstrumentation(className, profileFile, arguments);
    }

    /**
     * IntentSender starts are made by baseActivity, and SendIntentException passes to the caller
     * unchanged.
     */
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        baseActivity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        baseActivity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        baseActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        baseActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        baseActivity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        baseActivity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromFragment(androidx.fragment.app.Fragment fragment, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        baseActivity.startIntentSenderFromFragment(fragment, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startLocalVoiceInteraction(Bundle privateOptions) {
        baseActivity.startLocalVoiceInteraction(privateOptions);
    }

    /**
     * Lock-task mode applies to the host's task.
     */
    @Override
    public void startLockTask() {
        baseActivity.startLockTask();
    }

    /**
     * The cursor is tied to baseActivity's lifecycle. stopManagingCursor also forwards, so the
     * same cursor can be released through either object.
     */
    @Override
    public void startManagingCursor(Cursor c) {
        baseActivity.startManagingCursor(c);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        return baseActivity.startNextMatchingActivity(intent);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        return baseActivity.startNextMatchingActivity(intent, options);
    }

    @Override
    public void startPostponedEnterTransition() {
        baseActivity.startPostponedEnterTransition();
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        baseActivity.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
    }

    @Override
    public ComponentName startService(Intent service) {
        return baseActivity.startService(service);
    }

    @Override
    public void stopLocalVoiceInteraction() {
        baseActivity.stopLocalVoiceInteraction();
    }

    @Override
    public void stopLockTask() {
        baseActivity.stopLockTask();
    }

    @Override
    public void stopManagingCursor(Cursor c) {
        baseActivity.stopManagingCursor(c);
    }

    @Override
    public boolean stopService(Intent name) {
        return baseActivity.stopService(name);
    }

    /**
     * Key dispatch starts in baseActivity's implementation, so the proxy's key forwards are not
     * reached from here.
     */
    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return baseActivity.superDispatchKeyEvent(event);
    }

    /**
     * The support transition calls act on baseActivity's window and its pending shared-element
     * state.
     */
    @Override
    public void supportFinishAfterTransition() {
        baseActivity.supportFinishAfterTransition();
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        baseActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void supportPostponeEnterTransition() {
        baseActivity.supportPostponeEnterTransition();
    }

    @Override
    public void supportStartPostponedEnterTransition() {
        baseActivity.supportStartPostponedEnterTransition();
    }

    @Override
    public void takeKeyEvents(boolean get) {
        baseActivity.takeKeyEvents(get);
    }

    /**
     * Logs and debuggers that print the proxy show baseActivity's text, so the two look identical
     * there. equals still tells them apart.
     */
    @Override
    public String toString() {
        return baseActivity.toString();
    }

    @Override
    public void triggerSearch(String query, Bundle appSearchData) {
        baseActivity.triggerSearch(query, appSearchData);
    }

    /**
     * Releases a connection made through either object, since the bind methods above also forward
     * to baseActivity.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        baseActivity.unbindService(conn);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        baseActivity.unregisterActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        baseActivity.unregisterComponentCallbacks(callback);
    }

    @Override
    public void unregisterForContextMenu(View view) {
        baseActivity.unregisterForContextMenu(view);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        baseActivity.unregisterReceiver(receiver);
    }

    /**
     * Changes the group and importance of a binding that baseActivity holds. The proxy never keeps
     * connections of its own.
     */
    @Override
    public void updateServiceGroup(ServiceConnection conn, int group, int importance) {
        baseActivity.updateServiceGroup(conn, group, importance);
    }

}
