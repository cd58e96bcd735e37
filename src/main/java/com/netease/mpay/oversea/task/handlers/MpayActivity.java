/*
 * Runs the SDK's login flows in one full-screen activity whose behaviour comes from a pluggable
 * AbstractHandler. Static launchers put a parcelable TransmissionData in a "data" bundle, add a
 * "launch_type" int and start the activity for result. handleLaunchIntent, called from onCreate or
 * onNewIntent, reads these extras and shows a loading dialog. Only after TaskDispatcher.dispatch
 * succeeds does it build the handler through createHandler, which for some types chooses a handler
 * from the locally saved account. From then on the handler field receives every lifecycle, input,
 * permission, activity-result and view-model event, each forward guarded by a null check, and a
 * saved-state flag makes a rebuilt instance close itself unless the SDK settings allow restoring.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import androidx.lifecycle.ViewModelProvider;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.TaskDispatcher;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.Launcher;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.widget.log.DebugLog;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.UserCenterHandler;
import com.netease.mpay.oversea.viewmodel.EventViewModel;
import com.netease.mpay.oversea.widget.ImmersiveHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.dialog.ConfirmDialog;
import com.netease.mpay.oversea.widget.dialog.ConfirmListener;

import static com.netease.mpay.oversea.data.model.AccountType.AMAZON;
import static com.netease.mpay.oversea.data.model.AccountType.DMM;
import static com.netease.mpay.oversea.data.model.AccountType.FACEBOOK;
import static com.netease.mpay.oversea.data.model.AccountType.GOOGLE;
import static com.netease.mpay.oversea.data.model.AccountType.GUEST;
import static com.netease.mpay.oversea.data.model.AccountType.INHERIT;
import static com.netease.mpay.oversea.data.model.AccountType.LINE;
import static com.netease.mpay.oversea.data.model.AccountType.LINE_GAME;
import static com.netease.mpay.oversea.data.model.AccountType.NINTENDO;
import static com.netease.mpay.oversea.data.model.AccountType.PSN;
import static com.netease.mpay.oversea.data.model.AccountType.STEAM;
import static com.netease.mpay.oversea.data.model.AccountType.TWITTER;
import static com.netease.mpay.oversea.data.model.AccountType.WECHAT;

public class MpayActivity extends FragmentActivity
{
    /**
     * Null until the dispatch success runnable in handleLaunchIntent assigns it, and stays null
     * when createLoginHandler returns null for DMM or an unlisted platform; every forward below
     * checks for null first.
     */
    protected AbstractHandler handler;

    /**
     * onSaveInstanceState writes "consts0" as true, so this is true for any instance rebuilt from
     * saved state and false on a fresh launch.
     */
    private boolean recreated = false;

    private String pageName;

    /** The user-centre page now shown. */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }


    /**
     * A null Bundle, as on a fresh launch, leaves recreated false.
     */
    private void restoreState( Bundle savedInstanceState ) {
        if( savedInstanceState == null ) {
            return;
        }
        recreated = savedInstanceState.getBoolean( "consts0" );
    }


    /**
     * Maps a launch type to the handler that drives the activity. The TransmissionDataWrapper from
     * handleLaunchIntent is unwrapped first, so handlers get the caller's LoginData, or null when
     * the parcel held another BaseData type. Types 0 and 28 consult the saved account and may
     * recurse back here with a new type: for example, with channel login off, no stored account,
     * no last uid and Google enabled, type 0 becomes type 11 with a QUERY action.
     */
    protected AbstractHandler createHandler( int launchType, TransmissionData.LoginData data ) {
        if( data instanceof TransmissionDataWrapper ) {
            data = ( (TransmissionDataWrapper) data ).getLoginData();
        }
        switch( launchType ) {
            case 0:
                return chooseHandler( data );
            case 16:
                return new InheritLoginHandler( this, data );
            case 12:
                return new GuestLoginHandler( this, data );
            case 24:
                return new SavedAccountLoginHandler( this, data );
            case 15:
            case 17:
                return new WebPageHandler( this, ( TransmissionData.WebData ) data );
            case 11:
                if( TaskDispatcher.getInstance().isGoogleSignInEnabled() ) {
                    return new GoogleSignInHandler( this, data );
                }
                return new GoogleLoginHandler( this, data );
            case 18:
                return new SteamLoginHandler( this, data );
            case 29:
                return new NintendoLoginHandler( this, data );
            case 13:
                return new TwitterLoginHandler( this, data );
            case 10:
                return new FacebookLoginHandler( this, data );
            case 19:
                return new AmazonLoginHandler( this, data );
            case 25:
                return new PsnLoginHandler( this, data );
            case 30:
                return new WechatLoginHandler(this, data);
            case 21:
                return new LineLoginHandler(this, data);
            case 22:
                return new LineGameLoginHandler(this, data);
            case 26:
                return new StandaloneHandler( this );
            case 27:
                return new ChannelLoginHandler( this );
            case Launcher.LAUNCH_USER_CENTER:
                return new UserCenterHandler( this );
            case Launcher.LAUNCH_HUAWEI:
                return new HuaweiLoginHandler( this, data );

            case 40:
            case 41:
                // the email pages (data is already the wrapper's payload, unwrapped above)
                return new EmailLoginHandler( this, data, launchType == 40 ? AccountType.HYDRA_EMAIL : AccountType.NT_EMAIL, launchType );
            case 28:
                return autoLogin( data );
            // Any other value, including the -1 that handleLaunchIntent reads when "launch_type"
            // is absent, reports ERR_NOT_AVAILABLE to the caller's callback and finishes. It still
            // returns a non-null FailureHandler, so the lifecycle forwards run until the activity
            // is gone.
            default:
                if( data != null ) {
                    try {
                        // report the unsupported launch type to the caller as an unknown error.
                        MpayLoginCallback cb = data.getCallback();
                        if( cb != null ) {
                            cb.onFailure( MpayOverseaApi.ERR_NOT_AVAILABLE, null, 0 );
                        }
                    }
                    catch (Exception e){
                        // nothing to do.
                    }
                }
                close();
                return new FailureHandler( this );
        }
    }

    /**
     * Launch type 0 goes to the channel handler (27) when channel login is enabled, and otherwise
     * to the saved-account decision in createDefaultHandler.
     */
    private AbstractHandler chooseHandler( TransmissionData.LoginData data ) {
        if( TaskDispatcher.getInstance().isChannelLoginEnabled() ) {
            return createChannelLoginHandler( data );
        }
        else {
            return createDefaultHandler( data );
        }
    }

    /**
     * Decides how a plain login starts from what AccountInfoLoader finds on disk for the current
     * game id. With no stored account, a non-empty lastUid means guest login (12); otherwise
     * Google with QUERY (11) if that platform is enabled, else guest (12). A stored account
     * without a token logs in again through its own platform with LOGIN, and a stored token
     * resumes through the saved-account handler (24) with the original data.
     */
    private AbstractHandler createDefaultHandler( TransmissionData.LoginData data ) {
        AccountInfo loginInfo = new AccountInfoLoader( this, SdkContext.getInstance().getGameId() ).fromLocal().load();
        MpayLoginCallback callback = data.getCallback();
        if( loginInfo == null ) {
            DebugLog.log("====new account login=====");
            // Each branch here builds a new LoginData from only the userId, an action and the
            // callback, rather than passing data on.
            if( !TextUtils.isEmpty( new AccountInfoLoader( this, SdkContext.getInstance().getGameId() ).initInfo().read().lastUid ) ) {
                return createHandler(
                        12,
                        new TransmissionData.LoginData( data.userId, AccountAction.LOGIN, callback)
                );
            }
            if( TaskDispatcher.getInstance().isPlatformEnabled( AccountType.GOOGLE ) ) {
                return createHandler(
                        11,
                        new TransmissionData.LoginData( data.userId, AccountAction.QUERY, callback )
                );
            }
            else {
                return createHandler(
                        12,
                        new TransmissionData.LoginData( data.userId, AccountAction.LOGIN, callback )
                );
            }
        }
        else if( TextUtils.isEmpty( loginInfo.token ) ) {
            loginInfo = new AccountInfoLoader( this, SdkContext.getInstance().getGameId() ).fromLocal().load();
            DebugLog.log( "new LoginInfo:\nuid:" + loginInfo.userId + "\ntype:" + loginInfo.accountType.name() +"\naccount:"+loginInfo.accountName );
            return createLoginHandler( data.userId, loginInfo.accountType, AccountAction.LOGIN, callback );
        }
        else {
            return createHandler( 24, data );
        }
    }

    private AbstractHandler createChannelLoginHandler( TransmissionData.LoginData data ) {
        return createHandler( 27, data );
    }

    /**
     * Turns a stored account platform into its launch type and re-enters createHandler with a new
     * LoginData carrying the given action. DMM is handed to DmmLoginHandler.launch and this
     * activity closes, while a platform not listed shows a login-expired dialog. Both of these
     * return null, which leaves handler unset.
     */
    private AbstractHandler createLoginHandler(String userId, AccountType platform, AccountAction action, final MpayLoginCallback callback) {
        TransmissionData.LoginData data;
        int launchType;
        if( GUEST == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 12;
        }
        else if( FACEBOOK == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 10;
        }
        else if( GOOGLE == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 11;
        }
        else if( TWITTER == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 13;
        }
        else if( LINE == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 21;
        }
        else if( LINE_GAME == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 22;
        }
        else if(STEAM == platform){
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 18;
        }
        else if(PSN == platform){
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 25;
        }
        else if( NINTENDO == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 29;
        }
        else if( WECHAT == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 30;
        }
        else if (DMM == platform){
            DmmLoginHandler.launch(this, new TransmissionData.LoginData(userId, action, callback));
            close();
            return null;
        }
        else if(AMAZON == platform){
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 19;
        }
        else if( INHERIT == platform ) {
            data = new TransmissionData.LoginData( userId, action, callback );
            launchType = 16;
        }
        else{
            // unsupported platform: report the login as expired.
            final ApiError error = new ApiError( 1002, Utils.getString( this, SdkContext.getInstance().getLanguage(), R.string.netease_mpay_oversea__login_expired ) );
            ConfirmDialog.create( this, error, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    // For AUTO_LOGIN, auto login is switched off in the session, the caller gets
                    // 1006 with the dialog's message, and the activity finishes. Any other action
                    // opens the user centre with a USER_CENTER LoginDataWithUI and leaves this
                    // activity open.
                    if( AccountAction.AUTO_LOGIN == action ) {
                        SdkContext.getSession().autoLoginEnabled.set(false);
                        if( callback != null ) {
                            callback.onFailure(1006, error.message, 0);
                        }
                        finish();
                    }
                    else {
                        Launcher.launchUserCenter(
                                MpayActivity.this,
                                new TransmissionData.LoginDataWithUI(userId, AccountAction.USER_CENTER, false, callback));
                    }
                }
            } ).show();
            return null;
        }
        return createHandler( launchType, data );
    }

    /**
     * Handles launch type 28; this is the instance method, not the static launcher of the same
     * name. With no token in the stored account it logs in again through the stored platform using
     * AUTO_LOGIN, so an unlisted platform ends in the dialog branch that reports 1006. With a
     * token it goes straight to SavedAccountLoginHandler with the caller's data.
     */
    public AbstractHandler autoLogin(TransmissionData.LoginData data) {
        AccountInfo loginInfo = new AccountInfoLoader( this, SdkContext.getInstance().getGameId() ).fromLocal().load();
        if( TextUtils.isEmpty( loginInfo.token ) ) {
            loginInfo = new AccountInfoLoader( this, SdkContext.getInstance().getGameId() ).fromLocal().load();
            DebugLog.log( "new LoginInfo:\nuid:" + loginInfo.userId + "\ntype:" + loginInfo.accountType.name() +"\naccount:"+loginInfo.accountName );
            return createLoginHandler( data.userId, loginInfo.accountType, AccountAction.AUTO_LOGIN, data.getCallback() );
        }
        else {
            DebugLog.log( "LoginInfo:\nuid:" + loginInfo.userId + "\ntype:" + loginInfo.accountType.name() +"\naccount:"+loginInfo.accountName );
            return new SavedAccountLoginHandler( this, data );
        }
    }

    /**
     * The shared LoadingDialog is dismissed when dispatch succeeds, or in onDestroy.
     */
    protected void showLoading() {
        LoadingDialog.getInstance().show( this );
    }

    /**
     * Only finishes the activity, so any result or callback has to be sent before calling it.
     */
    public void close() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.changeLanguage(this, SdkContext.getInstance().getLanguage());
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
        if (7 == requestCode) {
            finish();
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
        // After a process or activity recreation the original callbacks cannot be restored, so
        // unless SdkContext.getSettings().restorable is set the activity just closes.
        if(recreated && !SdkContext.getSettings().restorable) {
            finish();
            return;
        }

        Utils.changeLanguage(this, SdkContext.getInstance().getLanguage());
        // The events the pages post reach the handler.
        new ViewModelProvider(this).get(EventViewModel.class).event.observe(this, event -> {
            // Events delivered before dispatch has created the handler are ignored, not queued.
            if (handler != null) {
                handler.onEvent(event);
            }
        });
        Intent intent = this.getIntent();
        if(intent == null){
            finish();
            return;
        }
        handleLaunchIntent( savedInstanceState, intent );
    }

    /**
     * Lets any BaseData travel through createHandler's LoginData parameter and can fail whichever
     * callback type the payload has. Its own callback is null and its action LOGIN, and
     * createHandler unwraps it straight away.
     */
    private static class TransmissionDataWrapper extends TransmissionData.LoginData{
        TransmissionData.BaseData payload;
        public TransmissionDataWrapper( TransmissionData.BaseData payload ) {
            super( payload.userId, AccountAction.LOGIN, null );
            this.payload = payload;
        }

        /**
         * Returns the payload only when it is LoginData; FeedbackData and other payloads yield
         * null.
         */
        TransmissionData.LoginData getLoginData() {
            if( payload == null ) {
                return null;
            }
            else if( payload instanceof TransmissionData.LoginData ) {
                return ( TransmissionData.LoginData )payload;
            }
            else {
                return null;
            }
        }

        /**
         * LoginData callbacks get the code with -1 turned into 1005, so -1 becomes 1005 while 1002
         * passes through unchanged. FeedbackData callbacks get a bare onFailure, and other payload
         * types are ignored.
         */
        public void notifyFailure( int errorCode, String reason ) {
            if( payload == null ) {
                return;
            }

            if( payload instanceof TransmissionData.LoginData ) {
                MpayLoginCallback callback = ((TransmissionData.LoginData) payload).getCallback();
                if (callback != null) {
                    callback.onFailure( -1 == errorCode ? 1005 : errorCode, reason, 0 );
                }
            }
            else if( payload instanceof  TransmissionData.FeedbackData ) {
                FeedbackCallback callback = ((TransmissionData.FeedbackData) payload).getCallback();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Parses the launch extras and defers handler creation until TaskDispatcher.dispatch has run
     * for the user id. A missing data bundle, or a parcel that is not BaseData, throws inside the
     * try and ends in finish(). A null parcel, empty userId or empty game id finishes without
     * notifying any callback.
     */
    private void handleLaunchIntent(final Bundle savedInstanceState,  @NonNull Intent intent) {
        try{
            final int launchType = intent.getIntExtra( "launch_type", -1);
            Bundle dataBundle = intent.getBundleExtra("data");
            final TransmissionData.BaseData data = dataBundle.getParcelable("data");
            if(data == null || TextUtils.isEmpty( data.userId )
                    || TextUtils.isEmpty( SdkContext.getInstance().getGameId() )) {
                finish();
                return;
            }
            showLoading();
            TaskDispatcher.getInstance().dispatch(this, data.userId, new SdkContext.FailureCallback() {
                @Override
                public void onFailure(int errorCode, String reason) {
                    new TransmissionDataWrapper(data).notifyFailure( errorCode, reason);
                    finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance().dismiss();
                    // The handler is built only once per instance: when onNewIntent re-enters here
                    // with a handler already present, that handler gets onCreate again with the
                    // new empty Bundle.
                    if (handler == null) {
                        handler = createHandler(launchType, new TransmissionDataWrapper(data));
                    }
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The handler only observes each touch; the return value always comes from the default
        // dispatch, so the handler cannot consume it here (key events below work the same way).
        if (handler != null) {
            handler.dispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (handler != null) {
            handler.dispatchKey(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is a shared instance, so it is dismissed here too in case the
        // activity ends, for example on dispatch failure, while it is still showing.
        super.onDestroy();
        if (handler != null){
            handler.onDestroy();
        }

        LoadingDialog.getInstance().dismiss();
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
        // setIntent makes later getIntent calls return this intent; handleLaunchIntent then runs
        // again with a fresh empty Bundle, so the handler's onCreate sees no saved state.
        this.setIntent(intent);
        if(intent != null){
            handleLaunchIntent( new Bundle(), intent );
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ImmersiveHelper.applyImmersive( getWindow() );

        // A locale-only Configuration is pushed through onConfigurationChanged, so both this
        // activity and the handler reapply the SDK language on restart. API levels above
        // JELLY_BEAN_MR1 use setLocale, and older ones assign the locale field.
        Configuration config = new Configuration();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLocale(Utils.changeLocale(SdkContext.getInstance().getLanguage()));
        else
            config.locale = Utils.changeLocale(SdkContext.getInstance().getLanguage());
        onConfigurationChanged(config);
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
        super.onRestoreInstanceState(savedInstanceState);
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
        super.onSaveInstanceState(outState);
        // Marks the Bundle so that a rebuilt instance finds recreated true in onCreate; the
        // handler adds its own state after.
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

        // Immersive mode is reapplied on every focus gain and any Throwable from it is only
        // logged; only handlers implementing WindowFocusAware hear about the change.
        if( handler != null && handler instanceof WindowFocusAware ) {
            ( (WindowFocusAware) handler ).setWindowFocus( hasFocus );
        }
    }

    /**
     * Records the caller's requested orientation under "activity_orientation" and starts for
     * result, so the outcome reaches the caller's onActivityResult with this request code.
     */
    protected static void launchWithOrientation(Activity activity, Intent intent, int requestCode){
        intent.putExtra( "activity_orientation",activity.getRequestedOrientation());
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Extra key and values for the channel login mode; channelLoginWithUI sets
     * CHANNEL_LOGIN_TYPE_CHANNEL.
     */
    public static final String CHANNEL_LOGIN_TYPE = "login_type";
    public static final int CHANNEL_LOGIN_TYPE_AUTO = 0;
    public static final int CHANNEL_LOGIN_TYPE_CHANNEL = 1;

    /**
     * Launch type 0 routes through chooseHandler, and the request code is 0.
     */
    public static void login( Activity activity,@NonNull TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle dataExtras = new Bundle();
        dataExtras.putParcelable("data", data);
        intent.putExtra( "data", dataExtras );
        intent.putExtra( "launch_type", 0);
        intent.setClass( activity, MpayActivity.class );
        MpayActivity.launchWithOrientation( activity, intent, 0);
    }

    /**
     * Starts type 27 directly with the channel mode extra, using 27 as the request code as well.
     */
    public static void channelLoginWithUI( Activity activity,@NonNull TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle dataExtras = new Bundle();
        dataExtras.putParcelable("data", data);
        intent.putExtra( "data", dataExtras );
        intent.putExtra( "launch_type", 27);
        intent.putExtra( CHANNEL_LOGIN_TYPE, CHANNEL_LOGIN_TYPE_CHANNEL);
        intent.setClass( activity, MpayActivity.class );
        MpayActivity.launchWithOrientation( activity, intent, 27);
    }

    /**
     * Launch type 28 reaches the instance autoLogin(data), which resumes or logs in again with the
     * stored account without the first-login choices.
     */
    public static void autoLogin( Activity activity, @NonNull TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle dataExtras = new Bundle();
        dataExtras.putParcelable("data", data);
        intent.putExtra( "data", dataExtras );
        intent.putExtra( "launch_type", 28);
        intent.setClass( activity, MpayActivity.class );
        MpayActivity.launchWithOrientation( activity, intent, 28);
    }

    /**
     * The caller's intent must already hold the "data" bundle, since handleLaunchIntent finishes
     * without it; this only adds type 16 and the target class.
     */
    public static void launchInheritLogin( Activity activity, Intent intent ) {
        intent.putExtra( "launch_type", 16);
        intent.setClass(activity, MpayActivity.class);
        launchWithOrientation( activity, intent, 16);
    }

    /**
     * The given type is both the "launch_type" extra and the request code; a type createHandler
     * does not list ends the flow with ERR_NOT_AVAILABLE.
     */
    public static void launchLogin( Activity activity, int type, Intent intent ) {
        intent.putExtra( "launch_type", type);
        intent.setClass( activity, MpayActivity.class );
        launchWithOrientation( activity, intent, type);
    }
}
