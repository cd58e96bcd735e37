/*
 * Hosts handlers that run in a plain Activity rather than in MpayActivity: launch type 14 builds a
 * DmmLoginHandler, 20 a PermissionHandler, and any other type a FailureHandler. The permission
 * type is created at once with no data or dispatch. Every other type needs a LoginData with a
 * userId in the "data" bundle, and its handler is created only after TaskDispatcher.dispatch
 * succeeds. As in MpayActivity, the handler receives each lifecycle, permission, result and focus
 * callback behind a null check, and a saved-state flag closes rebuilt instances unless restoring
 * is allowed. No loading dialog, event view model or game id check is used here.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;

import com.netease.mpay.oversea.TaskDispatcher;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.widget.log.DebugLog;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.ImmersiveHelper;

public class MpayInterimActivity extends Activity
{
    /**
     * Null until handleLaunchIntent creates it; for types other than 20 that happens only inside
     * the dispatch success runnable.
     */
    private AbstractHandler handler;
    private boolean recreated = false;


    private void restoreState( Bundle savedInstanceState ) {
        if( savedInstanceState == null ) {
            return;
        }
        recreated = savedInstanceState.getBoolean( "consts0" );
    }

    /**
     * Only type 14 passes data on; the permission and failure handlers are built without it.
     */
    protected AbstractHandler createHandler(int launchType, TransmissionData.LoginData data) {
        switch (launchType){
            case 14:
                return new DmmLoginHandler( this, data );
            case 20:
                return new PermissionHandler(this);
            default:
                return new FailureHandler( this );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (handler == null){
            super.onBackPressed();
            return;
        }

        if (!handler.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersiveHelper.applyImmersive( getWindow() );

        this.restoreState(savedInstanceState);
        if(recreated && !SdkContext.getSettings().restorable) {
            finish();
            return;
        }

        Utils.changeLanguage(this, SdkContext.getInstance().getLanguage());
        Intent intent = this.getIntent();
        if(intent == null){
            finish();
            return;
        }
        handleLaunchIntent( savedInstanceState, intent );
    }

    private void handleLaunchIntent(final Bundle savedInstanceState, @NonNull Intent intent) {
        try{
            final int launchType = intent.getIntExtra( "launch_type", -1);
            // Permission requests skip the data bundle and dispatch entirely, so they work with an
            // intent holding only "launch_type".
            if( 20 == launchType) {
                handler = createHandler( launchType, null);
                if (handler != null) {
                    handler.onCreate(savedInstanceState);
                }
                return;
            }
            Bundle dataBundle = intent.getBundleExtra("data");
            final TransmissionData.LoginData data = dataBundle.getParcelable("data");
            // The instanceof test never fails here: a wrong type already throws on the assignment above,
            // and the catch turns that into finish().
            if(data == null || !( data instanceof TransmissionData.LoginData)
                || TextUtils.isEmpty( data.userId )) {
                finish();
                return;
            }
            TaskDispatcher.getInstance().dispatch(this, data.userId, new SdkContext.FailureCallback() {
                @Override
                public void onFailure(int errorCode, String reason) {
                    // As in MpayActivity, the activity finishes on dispatch failure.
                    if (data.getCallback() != null) {
                        // A -1 code is reported as 1005 and others pass through unchanged, so 1002
                        // stays 1002.
                        data.getCallback().onFailure( -1 == errorCode ? 1005 : errorCode, reason, 0 );
                    }
                    finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // There is no null check here: each successful dispatch, including one started
                    // from onNewIntent, assigns a new handler in place of any earlier one.
                    handler = createHandler( launchType, data);
                    if (handler != null) {
                        handler.onCreate(savedInstanceState);
                    }
                }
            });
        } catch (Exception e){
            DebugLog.logStackTrace(e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null){
            handler.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (handler != null){
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.changeLanguage( this,SdkContext.getInstance().getLanguage() );
        if (handler != null){
            handler.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        if(intent != null){
            handleLaunchIntent( new Bundle(), intent );
        }
    }

    @Override
    protected void onRestart() {
        // The SDK locale is pushed through onConfigurationChanged before super.onRestart, so the
        // handler gets the language update before its own onRestart.
        Configuration config = new Configuration();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLocale(Utils.changeLocale(SdkContext.getInstance().getLanguage()));
        else
            config.locale = Utils.changeLocale(SdkContext.getInstance().getLanguage());
        onConfigurationChanged(config);
        super.onRestart();
        if (handler != null){
            handler.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null){
            handler.onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same "consts0" flag as onCreate before the handler restores its state.
        this.restoreState(savedInstanceState);
        if (handler != null){
            handler.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null){
            handler.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the Bundle so a rebuilt instance sees recreated true and, unless restorable,
        // finishes in onCreate.
        outState.putBoolean("consts0", true);
        if (handler != null){
            handler.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null){
            handler.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null){
            handler.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            try{
                ImmersiveHelper.applyImmersive( getWindow() );
                ImmersiveHelper.applyImmersive(this);
            }catch (Throwable e) {
                DebugLog.logStackTrace( e );
            }
        }

        if( handler != null && handler instanceof WindowFocusAware ) {
            ( (WindowFocusAware) handler ).setWindowFocus( hasFocus );
        }
    }


    /**
     * Same orientation hand-off as MpayActivity.launchWithOrientation; the result returns to the
     * caller under this request code.
     */
    protected static void launchWithOrientation(Activity activity, Intent intent, int requestCode){
        intent.putExtra( "activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Both launchers use the launch type as the request code. launchLogin's intent must carry a
     * "data" bundle holding a LoginData, while type 20 through launchPermission needs no data.
     */
    public static void launchLogin( Activity activity, int launchType, Intent intent ) {
        intent.putExtra( "launch_type", launchType);
        intent.setClass( activity, MpayInterimActivity.class );
        launchWithOrientation( activity, intent, launchType);
    }

    public static void launchPermission( Activity activity, int launchType, Intent intent ) {
        intent.putExtra( "launch_type", launchType);
        intent.setClass( activity, MpayInterimActivity.class );
        launchWithOrientation( activity, intent, launchType);
    }
}
