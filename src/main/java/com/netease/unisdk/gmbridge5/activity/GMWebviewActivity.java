package com.netease.unisdk.gmbridge5.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.device.BatteryInfo;
import com.netease.unisdk.gmbridge5.device.DeviceInfo;
import com.netease.unisdk.gmbridge5.device.DeviceUtil;
import com.netease.unisdk.gmbridge5.imgupload.IUploadFinishListener;
import com.netease.unisdk.gmbridge5.imgupload.ImgManager;
import com.netease.unisdk.gmbridge5.imgupload.UploadInfo;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.provider.GmFileProvider;
import com.netease.unisdk.gmbridge5.receiver.BatteryReceiver;
import com.netease.unisdk.gmbridge5.receiver.IBatteryChangeListener;
import com.netease.unisdk.gmbridge5.utils.FileUtil;
import com.netease.unisdk.gmbridge5.utils.PermissionUtil;
import com.netease.unisdk.gmbridge5.utils.UriUtil;
import com.netease.unisdk.gmbridgelib.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * sInstance is set in onCreate and cleared in onDestroy, so getInstance returns the most recently
 * created activity only while it is alive. The subclass GMWebviewActivityEx keeps everything here
 * except the orientation changes, which are each guarded by an instanceof check.
 */
public class GMWebviewActivity extends Activity {

    // make GMWebviewActivity instance visible in anywhere
    private static GMWebviewActivity sInstance;
    /**
     * Intent extra key for the URL that initWebView loads once at creation.
     */
    public static final String GM_WEBVIEW_URL = "GM_WEBVIEW_URL";
    /**
     * Intent extra key for the cutout flag; when it is missing, the flag defaults to false and
     * fitCutout adds no margins.
     */
    public static final String GM_HASCUTOUT = "GM_HASCUTOUT";
    private WebView mWebView;
    /**
     * Updated only when a page reports 100% progress. It serves as the key under which the scroll
     * offsets of the page being left are saved.
     */
    private String mCurPageUrl;
    /**
     * Per-URL scroll offsets. Only positive values are stored, so a page left at offset 0 keeps
     * any older saved value. onPageFinished restores the offsets with scrollBy, and onDestroy
     * clears both maps.
     */
    private Map<String, Integer> mPagescrollXMap = new HashMap<>();
    private Map<String, Integer> mPagescrollYMap = new HashMap<>();
    /**
     * Non-null only until the first battery broadcast arrives, because the listener unregisters
     * the receiver after one reading.
     */
    private BatteryReceiver mBatteryReceiver;
    /**
     * Null until the first battery broadcast; after that it is never refreshed, so the info reply
     * always carries the level read at start.
     */
    private BatteryInfo mBatteryInfo;
    private RelativeLayout mTopNavigationBar, mRightNavigationBar, mContentView;
    private FrameLayout mFullscreenVideoView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * True while a fullscreen video is shown; onConfigurationChanged then skips its layout changes
     * so the bars stay hidden.
     */
    private boolean mFullscreenVideoViewShowing;
    /**
     * Non-null means a refresh is in progress. The field blocks repeated refresh clicks, keeps the
     * spin looping, and is cancelled and nulled when the page finishes.
     */
    private RotateAnimation mRefreshRotateAnimation;
    /**
     * Display size in pixels for the current orientation. It is re-read by getScreenSize (through
     * fitCutout) and by showWebView, and it drives the choice of bar, the cutout margins and
     * set_window_size.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * URL of the last csa/upload/image command; startUpload later reads it for the upload target
     * and callback, and does nothing while it is empty.
     */
    private String mRemoteUrl;
    /**
     * mOnPause makes onResume notify the page only after an onPause has been seen. mHascutout
     * comes from the GM_HASCUTOUT extra.
     */
    private boolean mOnPause, mHascutout;
    /**
     * The plain album and camera codes route their results to startUpload, the bridge upload path.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 323;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 324;
    /**
     * The _HTML codes route their results to uploadResultMessage, which answers the page's pending
     * file-input callback.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM_HTML = 325;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA_HTML = 326;
    /**
     * Used only for the camera permission request made from the pick dialog or the rationale
     * dialog.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 327;
    /**
     * Where the camera is asked to write the photo. Set by capture, read when the result returns,
     * and cleared after an upload finishes or a file-input result is delivered.
     */
    private String mCameraImgPath;
    private static final String TAG = "gm_bridge";
    /**
     * True from openImageChooser until uploadResultMessage runs. It picks the request codes and
     * decides whether a cancel or denial must answer the page with null.
     */
    private boolean mPickImgByHtml;
    /**
     * Pending file-input callbacks. The array form from onShowFileChooser takes precedence in
     * uploadResultMessage, and each is nulled once it has been answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * Tells apart a pick dialog dismissed by choosing an item from one dismissed by cancelling,
     * because the dismiss listener also fires after a click.
     */
    private boolean mImgPickDialogOnClick;
    /**
     * When null, dialog and toast texts fall back to the string resources.
     */
    private I18nInfo mI18n;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // Read before initWebView, because fitCutout inside it uses this flag.
        mHascutout = getIntent().getBooleanExtra(GM_HASCUTOUT, false);
        NgLog.d(TAG, "mHascutout = " + mHascutout);
        NgLog.d(TAG, "GmSettings.ORIENTATION = " + GmSettings.ORIENTATION);
        // The subclass keeps whatever orientation it was started with; only the base class applies
        // GmSettings.ORIENTATION.
        if (!(this instanceof GMWebviewActivityEx)) {
            setScreenOrientation();
        }
        // Loaded before any dialog can open, since the dialogs choose between these texts and the
        // resources.
        mI18n = I18nManager.getI18nInfo();
        setContentView(R.layout.uni_gm_web_act);
        mTopNavigationBar = findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = findViewById(R.id.right_navigation_bar);
        mContentView = findViewById(R.id.content_view);
        mFullscreenVideoView = findViewById(R.id.full_video);
        // initWebView runs fitCutout, which fills mScreenWidth and mScreenHeight; the comparison
        // below depends on that, and with both still zero it would always pick the top bar.
        initWebView();
        initNavigationView();
        if (mScreenWidth > mScreenHeight) {
            showRightNavigationBar();
        } else {
            showTopNavigationBar();
        }
        registerBatteryReceiver();

        // The listener only toggles the right-hand close icon: up hides it and down shows it
        // again. The top bar is left untouched.
        AndroidBug5497Workaround.assistActivity(this, new KeyboardListener() {
            @Override
            public void up() {
                ImageView closeRight = findViewById(R.id.r_close);
                closeRight.setVisibility(View.GONE);
            }

            @Override
            public void down() {
                ImageView closeRight = findViewById(R.id.r_close);
                closeRight.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * widthPixels and heightPixels follow the current orientation, so swapping width and height
     * after a rotation is enough to flip every landscape test in the class.
     */
    private void getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        NgLog.d(TAG, "Screen [%d,%d]", mScreenWidth, mScreenHeight);
    }

    // GmSettings.ORIENTATION uses its own values, mapped here to the platform orientations
    private void setScreenOrientation() {
        // A value outside 1 to 7 matches no branch and leaves the requested orientation as it was.
        // For example, 4 yields SCREEN_ORIENTATION_SENSOR, which lets the device rotate freely.
        if (1 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (7 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (2 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (4 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (5 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (3 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (6 == GmSettings.ORIENTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * Null before the first onCreate and again after onDestroy, so callers must check for null.
     */
    public static GMWebviewActivity getInstance(){
        return sInstance;
    }

    /**
     * Both bars get identical handlers, so whichever one showTopNavigationBar or
     * showRightNavigationBar makes visible behaves the same.
     */
    private void initNavigationView() {
        ImageView closeTop = findViewById(R.id.t_close);
        ImageView backTop = findViewById(R.id.t_back);
        ImageView forwardTop = findViewById(R.id.t_forward);
        ImageView refreshTop = findViewById(R.id.t_refresh);
        initNavigationItem(closeTop, backTop, forwardTop, refreshTop);

        ImageView closeRight = findViewById(R.id.r_close);
        ImageView backRight = findViewById(R.id.r_back);
        ImageView forwardRight = findViewById(R.id.r_forward);
        ImageView refreshRight = findViewById(R.id.r_refresh);
        initNavigationItem(closeRight, backRight, forwardRight, refreshRight);
    }

    /**
     * Each button first tells the page what happened through jsCallback with an empty payload,
     * then acts. A null view is skipped, so a layout without one of the buttons is tolerated.
     */
    private void initNavigationItem(ImageView close, ImageView back, ImageView forward, final ImageView refreshIv) {
        if (null != close) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish is deferred by 100 ms, after the gmbridge_close script has been
                    // dispatched to the page.
                    jsCallback("", "gmbridge_close");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
        }

        if (null != back) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsCallback("", "gmbridge_back");
                    // The page is notified even when there is no history; the WebView only moves
                    // when canGoBack allows it.
                    if (null != mWebView && mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }

        if (null != forward) {
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsCallback("", "gmbridge_forward");
                    if (null != mWebView && mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                }
            });
        }

        if (null != refreshIv) {
            refreshIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null animation means a reload is already spinning, so the click is
                    // ignored entirely and the page gets no second gmbridge_refresh.
                    if (mRefreshRotateAnimation != null) return;
                    jsCallback("", "gmbridge_refresh");
                    mRefreshRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Restarts the 1000 ms turn for as long as the field is set. The icon
                            // therefore spins in whole turns until onPageFinished cancels the
                            // animation and nulls the field.
                            if (mRefreshRotateAnimation != null) {
                                refreshIv.startAnimation(mRefreshRotateAnimation);
                            }
                        }
                    });
                    refreshIv.setAnimation(mRefreshRotateAnimation);
                    refreshIv.startAnimation(mRefreshRotateAnimation);
                    if (null != mWebView) {
                        mWebView.reload();
                    }
                }
            });
        }
    }

    private void showTopNavigationBar() {
        mTopNavigationBar.setVisibility(View.VISIBLE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used while a fullscreen video covers the screen; showWebView brings back the bar that
     * matches the orientation.
     */
    private void hideNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * Any earlier receiver is unregistered before a new one is made, so at most one is ever
     * registered. ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state usually
     * arrives right after registration, and the listener then unregisters after that single
     * reading.
     */
    private void registerBatteryReceiver() {
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
        mBatteryReceiver = new BatteryReceiver(new IBatteryChangeListener() {
            @Override
            public void onBatteryChanged(BatteryInfo info) {
                if (mBatteryReceiver != null) {
                    unregisterReceiver(mBatteryReceiver);
                    mBatteryReceiver = null;
                }
                NgLog.d(TAG, info.toString());
                mBatteryInfo = info;
            }
        });
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, iFilter);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @SuppressWarnings("deprecation")
    private void initWebView() {
        // fitCutout must run before any other code here reads the screen size, because it fills
        // mScreenWidth and mScreenHeight.
        mWebView = findViewById(R.id.web);
        fitCutout();
        // Downloads are not handled inside the WebView; the URL is handed to whichever external
        // app can view it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                NgLog.d(TAG, "onDownloadStart : " + url);
                NgLog.d(TAG, "userAgent : " + userAgent);
                NgLog.d(TAG, "contentDisposition : " + contentDisposition);
                NgLog.d(TAG, "mimetype : " + mimetype);
                NgLog.d(TAG, "contentLength : " + contentLength);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // Enables JavaScript, DOM storage and file access, which the pages rely on. From API 17,
        // media may also start without a user gesture.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setBuiltInZoomControls(false);
        settings.setLightTouchEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // an https page loads no http script or content (it could reach the bridge)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                NgLog.d(TAG, "onPageStarted : " + url);
                super.onPageStarted(view, url, favicon);
            }

            // Calls that arrive before progress reaches 100 return early, so the spinner stop, the
            // scroll restore and the button icons are handled once, when the page has fully
            // loaded.
            public void onPageFinished(WebView view, String url) {
                if (mWebView.getProgress() < 100) return;
                NgLog.d(TAG, "onPageFinished : " + url);
                if (mRefreshRotateAnimation != null) {
                    mRefreshRotateAnimation.cancel();
                    mRefreshRotateAnimation = null;
                }
                mCurPageUrl = url;
                // scrollBy adds to the current position, and a fresh load starts at 0. For
                // example, a saved Y of 800 scrolls the page back to 800.
                if (mPagescrollXMap.containsKey(url)) {
                    int scrollX = mPagescrollXMap.get(url);
                    if (scrollX > 0) {
                        NgLog.d(TAG, "scrollBy [%d,0]", scrollX);
                        mWebView.scrollBy(scrollX, 0);
                    }
                }
                if (mPagescrollYMap.containsKey(url)) {
                    int scrollY = mPagescrollYMap.get(url);
                    if (scrollY > 0) {
                        NgLog.d(TAG, "scrollBy [0,%d]", scrollY);
                        mWebView.scrollBy(0, scrollY);
                    }
                }
                refreshNavigationBar();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NgLog.d(TAG, "shouldOverrideUrlLoading url >> %s", url);
                // 通过CC客户端打开
                if (url.contains("action=cc://singlegame") || url.contains("action=cc://join-room")) {
                    if (!isApplicationAvailable("com.netease.cc")) {
                        return false;
                    }
                    try {
                        String ccUrl = UriUtil.getQueryParameter(url, "action");
                        NgLog.d(TAG, "cc action = " + ccUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ccUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "open cc Exception : " + e.getMessage());
                    }
                    return true;
                } else if (url.contains("neteasegl://applinks")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "open dashen Exception : " + e.getMessage());
                    }
                    return true;
                }
                // Saves the offsets only for navigation that is not a bridge command and goes to a
                // different URL. For example, leaving page A at scrollY 1200 stores A→1200, and
                // loading A again scrolls back to 1200.
                boolean intercept = interceptUrl(url);
                if (!intercept && !url.equals(mCurPageUrl)) {
                    int scrollX = mWebView.getScrollX();
                    if (scrollX > 0) {
                        mPagescrollXMap.put(mCurPageUrl, scrollX);
                    }
                    int scrollY = mWebView.getScrollY();
                    if (scrollY > 0) {
                        mPagescrollYMap.put(mCurPageUrl, scrollY);
                    }
                }
                return intercept;
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                NgLog.d(TAG, " onShowCustomView");
                // A video wants to be shown
                mWebView.setVisibility(View.GONE);
                mFullscreenVideoView.setVisibility(View.VISIBLE);
                mFullscreenVideoView.addView(view);
                mCustomViewCallback = callback;
                hideNavigationBar();
                mFullscreenVideoViewShowing = true;
                if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 500);
                }
            }

            @Override
            public void onHideCustomView() {
                NgLog.d(TAG, " onHideCustomView");
                // The video area goes away
                showWebView();
                if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setScreenOrientation();
                        }
                    }, 500);
                }
                mFullscreenVideoViewShowing = false;
            }

            // These three overloads carry no @Override because the platform finds them by
            // signature on older WebView versions; onShowFileChooser serves newer ones. All of
            // them store the callback and open the same pick dialog.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                NgLog.d(TAG,"openFileChooser");
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            @SuppressWarnings("rawtypes")
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                NgLog.d(TAG,"openFileChooser,acceptType : "+acceptType);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                NgLog.d(TAG,"openFileChooser,capture: "+capture);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            // Returning true means the WebView waits for the callback. uploadResultMessage answers
            // it exactly once, with a Uri or with null, and then clears it.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                NgLog.d(TAG,"onShowFileChooser");
                mUploadMessageAboveL = uploadMsg;
                openImageChooser();
                return true;
            }
        });

        // The starting URL is loaded last, after both clients are in place, so its navigations and
        // chrome events are already handled.
        String url = getIntent().getStringExtra(GM_WEBVIEW_URL);
        mWebView.loadUrl(url);
    }

    /**
     * Updates both bars at once, showing each button in its active or inactive drawable according
     * to the WebView history. It runs after every fully loaded page.
     */
    private void refreshNavigationBar() {
        ImageView backTop = findViewById(R.id.t_back);
        ImageView forwardTop = findViewById(R.id.t_forward);
        ImageView backRight = findViewById(R.id.r_back);
        ImageView forwardRight = findViewById(R.id.r_forward);

        if (mWebView.canGoBack()) {
            backTop.setImageResource(R.drawable.uni_gm_p_b_s);
            backRight.setImageResource(R.drawable.uni_gm_p_b_s);
        } else {
            backTop.setImageResource(R.drawable.uni_gm_p_b_d);
            backRight.setImageResource(R.drawable.uni_gm_p_b_d);
        }

        if (mWebView.canGoForward()) {
            forwardTop.setImageResource(R.drawable.uni_gm_p_q_s);
            forwardRight.setImageResource(R.drawable.uni_gm_p_q_s);
        } else {
            forwardTop.setImageResource(R.drawable.uni_gm_p_q_d);
            forwardRight.setImageResource(R.drawable.uni_gm_p_q_d);
        }
    }

    /**
     * Re-reads the screen size first, then adds 90-pixel margins to the ends of the long axis:
     * left and right in landscape, top and bottom in portrait. The margins are raw pixels, not
     * density-scaled.
     */
    private void fitCutout() {
        getScreenSize();
        // 适配刘海屏
        if (mHascutout) {
            RelativeLayout contentView = findViewById(R.id.content_view);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            if (mScreenWidth > mScreenHeight) {
                layoutParams.rightMargin = 90;
                layoutParams.leftMargin = 90;
            } else {
                layoutParams.topMargin = 90;
                layoutParams.bottomMargin = 90;
            }
        }
    }

    /**
     * Tells the WebView its custom view is gone, empties the video frame, and picks the bar from
     * freshly read metrics, since the video may have been watched in another orientation.
     */
    private void showWebView() {
        if (mCustomViewCallback != null){
            mCustomViewCallback.onCustomViewHidden();
        }
        mWebView.setVisibility(View.VISIBLE);
        mFullscreenVideoView.removeAllViews();
        mFullscreenVideoView.setVisibility(View.GONE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        if (mScreenWidth > mScreenHeight) {
            showRightNavigationBar();
        } else {
            showTopNavigationBar();
        }
    }

    /**
     * Commands are matched by substring, and the first match in this order wins. Each recognised
     * command returns true so the WebView does not load it; an empty URL or an unknown one returns
     * false.
     */
    private boolean interceptUrl(String urlstr) {
        if (TextUtils.isEmpty(urlstr)) return false;
        // Only the URL is kept here; the upload itself starts from onActivityResult once an image
        // has been picked or taken.
        if (urlstr.contains("csa/upload/image")) {
            mRemoteUrl = urlstr;
            showImgPickDialog();
            return true;
        } else if (urlstr.contains("csa/info")) {
            // The reply goes to the JavaScript function named by the callback query parameter,
            // with the battery fields filled in only once a battery reading exists.
            String callback = UriUtil.getQueryParameter(urlstr, "callback");
            NgLog.d(TAG, "info callback = " + callback);
            DeviceInfo info = DeviceUtil.getDeviceInfo(this);
            if (mBatteryInfo != null) {
                info.batteryLevel = mBatteryInfo.batteryLevel;
                info.batteryStatus = mBatteryInfo.batteryStatus;
            }
            jsCallback(info.toJson(), callback);
            return true;
        } else if (urlstr.contains("csa/start_record")) {
            return true;
        } else if (urlstr.contains("csa/stop_record")) {
            return true;
        } else if (urlstr.contains("csa/cancel_record")) {
            return true;
        } else if (urlstr.contains("csa/play_record")) {
            return true;
        } else if (urlstr.contains("csa/stop_play")) {
            return true;
        } else if (urlstr.contains("csa/set_window_size")) {
            // w and h are fractions of the screen and default to 1.0 when missing or not a number.
            // For example, on a 1920x1080 screen, w=0.5 and h=1 give a size of 960x1080.
            float w = 1.0f, h = 1.0f;
            try {
                w = Float.valueOf(UriUtil.getQueryParameter(urlstr, "w"));
            } catch (Exception e) {
            }
            try {
                h = Float.valueOf(UriUtil.getQueryParameter(urlstr, "h"));
            } catch (Exception e) {
            }
            String align = UriUtil.getQueryParameter(urlstr, "align");

            int screenWidth = (int) (mScreenWidth * w);
            int screenHeight = (int) (mScreenHeight * h);
            updateViewSizeAndPosition(screenWidth, screenHeight, align);
            return true;
        } else if (urlstr.contains("csa/play_video")) {
            // Asks an external player to open the link with type video/mp4.
            String videolink = UriUtil.getQueryParameter(urlstr, "link");
            Uri uri = Uri.parse(videolink);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
            return true;
        } else if (urlstr.contains("//extend")) {
            NgLog.d(TAG, "extend func");
            // only the help-desk page (GmSettings.HOST) calls the game's functions
            Uri page = Uri.parse(String.valueOf(mWebView.getUrl())), desk = Uri.parse(GmSettings.HOST);
            if (!TextUtils.equals(page.getScheme(), desk.getScheme())
                    || !TextUtils.equals(page.getEncodedAuthority(), desk.getEncodedAuthority())) {
                return true;
            }
            int end = urlstr.indexOf("?");
            String func = urlstr.substring(urlstr.indexOf("//extend") + 9, end < 0 ? urlstr.length() : end);
            NgLog.d(TAG, "func : " + func);
            Uri uri = Uri.parse(urlstr);
            String params = uri.getQueryParameter("params");
            NgLog.d(TAG, "params : " + params);
            // When params is missing or is not a JSON object, the constructor throws. The catch
            // block then builds the object from every query parameter as a string, with methodId
            // added first.
            try {
                JSONObject json = new JSONObject(params);
                json.put("methodId", "gm" + func);
                String jsonStr = json.toString();
                NgLog.d(TAG, "json : " + jsonStr);
                SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                if (sdkBase != null) {
                    sdkBase.extendFuncCall(jsonStr);
                }
            } catch (Exception e) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("methodId", "gm" + func);
                    Set<String> names = uri.getQueryParameterNames();
                    if (names != null && names.size() > 0) {
                        Iterator<String> iterator = names.iterator();
                        while (iterator.hasNext()) {
                            String name = iterator.next();
                            json.put(name, uri.getQueryParameter(name));
                        }
                    }
                    String jsonStr = json.toString();
                    NgLog.d(TAG, "json : " + jsonStr);
                    SdkBase sdkBase = (SdkBase) SdkMgr.getInst();
                    if (sdkBase != null) {
                        sdkBase.extendFuncCall(jsonStr);
                    }
                } catch (Exception e2) {
                    NgLog.e(TAG, "extend func Exception : " + e2.getMessage());
                }
            }
            return true;
        } else if (urlstr.contains("csa/market")) {
            // The target comes from the url query parameter and is opened as a browsable view
            // intent.
            String url = UriUtil.getQueryParameter(urlstr, "url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
            return true;
        } else if (urlstr.contains("csa/set_screen_orientation")) {
            // "1" switches to landscape only if the setting is currently portrait (1 or 7), and
            // records 2; "2" switches to portrait only if it is not, and records 1. The static
            // setting is updated so later calls to setScreenOrientation keep the choice. The
            // subclass consumes the command without acting on it.
            if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                String orientation = UriUtil.getQueryParameter(urlstr, "orientation");
                if ("1".equals(orientation)) { //横屏
                    if (1 == GmSettings.ORIENTATION || 7 == GmSettings.ORIENTATION) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        GmSettings.ORIENTATION = 2;
                    }
                } else if ("2".equals(orientation)) { //竖屏
                    if (1 != GmSettings.ORIENTATION && 7 != GmSettings.ORIENTATION) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        GmSettings.ORIENTATION = 1;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when at least one activity can handle ACTION_IMAGE_CAPTURE; this decides whether the
     * dialog offers a camera item.
     */
    private boolean hasCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * The album item is always at index 0, and the camera item is at index 1 only when hasCamera
     * is true, so which maps directly to pick or capture. Labels come from mI18n when it is
     * present.
     */
    private void showImgPickDialog() {
        mImgPickDialogOnClick = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = getResources().getStringArray(R.array.uni_gm_img_pick_dlg_items);
        CharSequence[] cs;
        if (hasCamera()) {
            cs = new CharSequence[2];
            if (mI18n != null) {
                cs[0] = mI18n.mASButtonTitleLibrary;
                cs[1] = mI18n.mASButtonTitleCamera;
            }else {
                cs[0] = items[0];
                cs[1] = items[1];
            }
        } else {
            cs = new CharSequence[1];
            if (mI18n != null) {
                cs[0] = mI18n.mASButtonTitleLibrary;
            }else {
                cs[0] = items[0];
            }
        }
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mImgPickDialogOnClick = true;
                        pick();
                        break;
                    case 1:
                        mImgPickDialogOnClick = true;
                        // Without the permission, the request either goes straight out or goes
                        // through the rationale dialog; either way the answer arrives in
                        // onRequestPermissionsResult.
                        if (PermissionUtil.checkPermissions(GMWebviewActivity.this, Manifest.permission.CAMERA)) {
                            capture();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(GMWebviewActivity.this, Manifest.permission.CAMERA)) {
                                showPermissionRationaleDialog();
                            } else {
                                ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CODE);
                            }
                        }
                        break;
                }
            }
        });
        // On the file-input path, dismissing without choosing answers the page with null so its
        // file input is not left waiting. The dismiss listener is only set from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mPickImgByHtml && !mImgPickDialogOnClick) {
                        uploadResultMessage(null);
                    }
                }
            });
        }
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * The positive button requests the permission again. The negative button shows a toast and,
     * when the file-input path is active, answers the page with null.
     */
    private void showPermissionRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.uni_gm_AppCompat_dialog);
        String msg = getResources().getString(R.string.need_camera_permission);
        String ok = getResources().getString(R.string.camera_permission_sure);
        String no = getResources().getString(R.string.camera_permission_cancel);
        if (null != mI18n){
            msg = mI18n.mNeedCameraPermission;
            ok = mI18n.mFloatAlertOk;
            no = mI18n.mFloatAlertCancel;
        }
        builder.setMessage(msg).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CODE);
            }
        }).setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String toast = getResources().getString(R.string.permission_tip);
                if (null != mI18n){
                    toast = mI18n.mPermissionNotAvailable;
                }
                Toast.makeText(GMWebviewActivity.this,toast, Toast.LENGTH_SHORT).show();
                if (mPickImgByHtml) {
                    uploadResultMessage(null);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * A new save path is created each time. When no Uri can be made for it, nothing is started.
     * The request code follows the path that opened the dialog.
     */
    private void capture() {
        Intent captureIntent = new Intent();
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraImgPath = FileUtil.getImgSavePath(this);
        NgLog.d(TAG, "mCameraImgPath = " + mCameraImgPath);
        Uri imgUri = getFileUri(mCameraImgPath);
        if (null != imgUri) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            startActivityForResult(captureIntent, mPickImgByHtml ? REQUEST_CODE_PICK_FROM_CAMERA_HTML : REQUEST_CODE_PICK_FROM_CAMERA);
        }
    }

    /**
     * The request code follows mPickImgByHtml, so the result goes to either startUpload or
     * uploadResultMessage.
     */
    private void pick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, mPickImgByHtml ? REQUEST_CODE_PICK_FROM_ALBUM_HTML : REQUEST_CODE_PICK_FROM_ALBUM);
    }

    /**
     * Marks the file-input path before the dialog opens, so every later branch routes its result
     * to uploadResultMessage.
     */
    private void openImageChooser() {
        mPickImgByHtml = true;
        showImgPickDialog();
    }

    /**
     * Returns null for an empty path. From API 24 it tries the provider authority built from the
     * package name, and falls back to a file Uri if that throws or returns null; older versions
     * always use a file Uri.
     */
    private Uri getFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        Uri uri = null;
        // 高版本SDK使用FileProvider获取provider方式获取Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = getPackageName() + ".gmbridge.fileprovider";
            NgLog.d(TAG, "authority = " + authority);
            try {
                uri = GmFileProvider.getUriForFile(GMWebviewActivity.this, authority, file);
            } catch (Exception e) {
                NgLog.e(TAG, "getUriForFile Exception : " + e.getMessage());
            }
            if (null == uri) {
                try {// 仍然尝试兼容旧的方式
                    uri = Uri.fromFile(file);
                } catch (Exception e2) {
                    NgLog.e(TAG, "fromFile Exception : " + e2.getMessage());
                }
            }
        } else {
            try {
                uri = Uri.fromFile(file);
            } catch (Exception e) {
                NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
            }
        }
        return uri;
    }

    /**
     * Builds new MATCH_PARENT params, so earlier cutout margins are replaced. The view is always
     * centered vertically, and align places it horizontally. For example, with a 1920-pixel width,
     * a width of 960 and "right" give leftMargin 960 and rightMargin 0.
     */
    private void updateViewSizeAndPosition(int width, int height, String align) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = layoutParams.topMargin = (mScreenHeight - height) / 2;
        if ("left".equals(align)) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = mScreenWidth - width;
        } else if ("right".equals(align)) {
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = mScreenWidth - width;
        } else {
            layoutParams.rightMargin = layoutParams.leftMargin = (mScreenWidth - width) / 2;
        }
        mContentView.setLayoutParams(layoutParams);
    }

    /**
     * Builds javascript:callback('json'). For example, ("2","gmbridge_screen_changed") produces
     * javascript:gmbridge_screen_changed('2'). From API 19 it uses evaluateJavascript, and older
     * versions run it through loadUrl. The call is skipped when no WebView exists.
     */
    public void jsCallback(final String json, String callback) {
        if (null == mWebView) return;
        final String scriptString = String.format("javascript:%s('%s')", callback, json);
        NgLog.d(TAG, "call js  :  %s", scriptString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(scriptString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String retVal) {
                    NgLog.d(TAG, "valuateJavascript  return  :  %s", retVal);
                }
            });
        } else {
            mWebView.loadUrl(scriptString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Only the camera is ever requested, so the first entry is the only one checked; an
            // empty result array counts as a denial.
            if (null != grantResults && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capture();
            } else {
                String toast = getResources().getString(R.string.permission_tip);
                if (null != mI18n){
                    toast = mI18n.mPermissionNotAvailable;
                }
                Toast.makeText(GMWebviewActivity.this,toast, Toast.LENGTH_SHORT).show();
                if (mPickImgByHtml) {
                    uploadResultMessage(null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgLog.d(TAG, "ntOnActivityResult requestCode = %d,resultCode = %d", requestCode, resultCode);
        if (REQUEST_CODE_PICK_FROM_ALBUM == requestCode) {
            if (null != data) {
                startUpload(data.getData());
            }
        } else if (REQUEST_CODE_PICK_FROM_CAMERA == requestCode) {
            startUpload(mCameraImgPath);
        } else if (REQUEST_CODE_PICK_FROM_ALBUM_HTML == requestCode) {
            uploadResultMessage(data);
        } else if (REQUEST_CODE_PICK_FROM_CAMERA_HTML == requestCode) {
            uploadResultMessage(null);
        }
    }

    /**
     * imgPath may be a Uri (album) or a String path (camera). The page first gets "uploading" on
     * the callback taken from mRemoteUrl, then either the upload's JSON or "cancel" when that JSON
     * is empty.
     */
    private void startUpload(Object imgPath) {
        if (TextUtils.isEmpty(mRemoteUrl)) return;
        final UploadInfo info = UploadInfo.obtain(mRemoteUrl);
        NgLog.d(TAG, info.toString());
        jsCallback("uploading", info.callback);
        ImgManager.uploadImg(this, info, imgPath, new IUploadFinishListener() {
            @Override
            public void onFinish(String json, String callback) {
                mCameraImgPath = null;
                if (TextUtils.isEmpty(json)) {
                    jsCallback("cancel", callback);
                } else {
                    jsCallback(json, callback);
                }
            }
        });
    }

    /**
     * The chosen image is rewritten to a file within ImgManager.UPLOAD_MAX_BYTES and turned into a
     * Uri. A null intent means the camera path, and a null or empty result delivers null to the
     * page. All three shared fields are then reset, which ends the file-input pick cycle.
     */
    private void uploadResultMessage(Intent intent) {
        NgLog.d(TAG, "uploadResultMessage >> ");
        String imgFileForWeb = null;
        if (null != intent) {// 相册
            Uri uri = intent.getData();
            if (null != uri) {
                imgFileForWeb = ImgManager.createSuitableImgFile(GMWebviewActivity.this, uri, ImgManager.UPLOAD_MAX_BYTES);
            }
        } else {// 摄像头
            if (!TextUtils.isEmpty(mCameraImgPath)) {
                imgFileForWeb = ImgManager.createSuitableImgFile(GMWebviewActivity.this, mCameraImgPath, ImgManager.UPLOAD_MAX_BYTES);
            }
        }
        NgLog.d(TAG, "okPath : " + imgFileForWeb);
        Uri imgUriForWeb = null;
        if (!TextUtils.isEmpty(imgFileForWeb)) {
            imgUriForWeb = getFileUri(imgFileForWeb);
        }
        // The array callback is checked first; only when it is absent is the single-Uri callback
        // answered.
        if (null != mUploadMessageAboveL) {
            if (null != imgUriForWeb) {
                mUploadMessageAboveL.onReceiveValue(new Uri[]{imgUriForWeb});
            } else {
                mUploadMessageAboveL.onReceiveValue(null);
            }
            mUploadMessageAboveL = null;
        } else {
            mUploadMessage.onReceiveValue(imgUriForWeb);
            mUploadMessage = null;
        }
        mCameraImgPath = null;
        mPickImgByHtml = false;
        mImgPickDialogOnClick = false;
    }

    @Override
    protected void onDestroy() {
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
        if (null != GmBridge.sWebCloseListener) {
            GmBridge.sWebCloseListener.onWebClose();
        }
        mPagescrollXMap.clear();
        mPagescrollYMap.clear();
        super.onDestroy();
        sInstance = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NgLog.d(TAG, "onConfigurationChanged : " + newConfig.orientation);
        if (mFullscreenVideoViewShowing) return;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            fitCutout();
            showTopNavigationBar();
            jsCallback("2","gmbridge_screen_changed");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            fitCutout();
            showRightNavigationBar();
            jsCallback("1","gmbridge_screen_changed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            NgLog.d(TAG, "mWebView.onPause()");
            jsCallback("", "gmbridge_enterbackground");
            mOnPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null && mOnPause) {
            mWebView.onResume(); // resume webView
            NgLog.d(TAG, "mWebView.onResume()");
            jsCallback("", "gmbridge_onresume");
            mOnPause = false;
        }
    }

    /**
     * Walks the full list of installed packages and returns true on the first exact package-name
     * match; a null list gives false.
     */
    private boolean isApplicationAvailable(String packagename) {
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packagename.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Implemented in onCreate and handed to AndroidBug5497Workaround; up hides the right close
     * icon and down shows it.
     */
    public interface KeyboardListener {
        void up();

        void down();
    }

}
