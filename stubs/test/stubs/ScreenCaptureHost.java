package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;

import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands in for the system's screen-capture side, which Robolectric lacks: the consent screen
 * (system UI) and the projection service behind MediaProjectionManager, plus the part of the
 * activity manager that starts and binds the app's capture service.
 */
public final class ScreenCaptureHost {
    private static final String GRANT = "stubs.screen_capture_grant";
    private static final String SERIAL = "stubs.screen_capture_serial";
    private static ServiceController<ScreenCaptureService> service;
    private static int grants, revoked;

    /** MediaProjectionManager: a grant from {@link #consent} gives a projection, anything else none; a revoked grant throws. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null || !data.getBooleanExtra(GRANT, false)) {
                return null;
            }
            if (data.getIntExtra(SERIAL, 0) <= revoked) {
                throw new SecurityException("the screen capture grant was revoked");
            }
            // Each call builds a new projection with its own token, even for the same data Intent.
            // Android's manager instead wraps the projection binder that the consent screen put in
            // the Intent.
            final Binder token = new Binder();
            final IMediaProjectionCallback[] started = new IMediaProjectionCallback[1];
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, m, args) -> {
                        switch (m.getName()) {
                            case "asBinder": return token;
                            case "start": started[0] = (IMediaProjectionCallback) args[0]; return null;
                            case "stop": if (started[0] != null) started[0].onStop(); return null;
                            case "applyVirtualDisplayFlags": return args[0];
                            case "getTaskId": return -1;
                            default: return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                        }
                    });
            return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
        }
    }

    /** The request code of the consent screen the activity opened, or -1 when it opened none. */
    public static int consentRequest(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? -1 : next.requestCode;
    }

    /** The consent screen's answer: the data Intent the user's choice returns. */
    public static Intent consent(boolean allow) {
        Intent data = new Intent();
        data.putExtra(GRANT, allow);
        data.putExtra(SERIAL, ++grants);
        return data;
    }

    /** The system no longer honours the grants given so far (as when the user revokes screen capture). */
    public static void revokeGrants() {
        revoked = grants;
    }

    /** Makes the capture service bindable (as the activity manager would create it on bindService). */
    public static void serveCaptureService(Application app) {
        service = Robolectric.buildService(ScreenCaptureService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCaptureService.class),
                service.get().onBind(null));
    }

    /** Delivers the startForegroundService the app asked for, then the pending service connection. */
    public static ScreenCaptureService runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }
}
