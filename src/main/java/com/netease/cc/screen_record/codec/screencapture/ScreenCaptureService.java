/*
 * Foreground service that turns a screen-capture permission result, passed as "code" and "data"
 * extras, into a MediaProjection a bound client can fetch. A client binds through LocalBinder and
 * sets a ServiceCallback before starting the service with the extras. onStartCommand goes
 * foreground, requests the projection and then calls the callback, so the client can read
 * getMediaProjection. The notification is built here and can be finished by a static hook shared
 * by all instances. The service stops itself when the projection it currently holds ends.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.netease.cc.screen_record.codec.log.CCLog;

/**
 * Foreground service (type mediaProjection) that turns the screen-capture grant ("code"/"data"
 * extras) into a MediaProjection, as Android 10+ requires for apps targeting API 29 and up.
 */
public class ScreenCaptureService extends Service {
    private static final String TAG = "[SCS]";
    private static final String CHANNEL_ID = "cc_screen_capture";
    private static final int NOTIFICATION_ID = 10666;
    /**
     * Static so it can be set before the service exists; it applies to every notification built
     * afterwards, and null keeps the default notification.
     */
    private static NotificationBuilder sNotificationBuilder;

    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Must be set before the start command arrives, otherwise the client gets no call and has to
     * poll getMediaProjection.
     */
    private ServiceCallback mCallback;
    /**
     * Replaced on every start command that carries an intent, with null when the intent has no
     * "data" extra.
     */
    private MediaProjection mMediaProjection;

    public interface ServiceCallback {
        void onStartCommand();
    }

    public interface NotificationBuilder {
        Notification Build(Context context, Notification.Builder builder);
    }

    public class LocalBinder extends Binder {
        public ScreenCaptureService getService() {
            return ScreenCaptureService.this;
        }
    }

    public static void SetNotificationBuilder(NotificationBuilder builder) {
        sNotificationBuilder = builder;
    }

    public void setCallback(ServiceCallback callback) {
        mCallback = callback;
    }

    /**
     * Null until a start command carried a grant the system accepted.
     */
    public MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The service must already be in the foreground before the projection is requested; on
        // Android 10+ the overload also declares the mediaProjection service type.
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // With a null intent the held projection is left unchanged and only the callback runs.
        if (intent != null) {
            // A missing "code" defaults to RESULT_CANCELED; a missing "data" gives a null
            // projection without asking the system.
            int code = intent.getIntExtra("code", Activity.RESULT_CANCELED);
            Intent data = intent.getParcelableExtra("data");
            MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            final MediaProjection projection = data == null ? null : mpm.getMediaProjection(code, data);
            mMediaProjection = projection;
            CCLog.d(TAG, "projection " + projection);
            if (projection != null) {
                // the notification goes with the capture: when this projection ends, so does the service
                projection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        // Only the projection still held stops the service, so an older projection
                        // ending after a newer grant replaced it is ignored; stopSelf(startId)
                        // also has no effect once a later start has arrived.
                        if (mMediaProjection == projection) {
                            stopForeground(true);
                            stopSelf(startId);
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            }
        }
        // Runs whether or not a projection was obtained, so the callback has to check
        // getMediaProjection for null.
        if (mCallback != null) {
            mCallback.onStartCommand();
        }
        // The system does not restart the service after killing it, since the grant in the intent
        // would be needed again.
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on every start; registering the same channel id again keeps the one that
            // exists.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A notification needs a small icon, so a system icon is used when the app has none, that
        // is when the icon id is 0.
        builder.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.presence_video_online)
                .setContentTitle("Screen recording")
                .setOngoing(true);
        // The hook gets the preconfigured builder and must return the finished notification
        // itself.
        if (sNotificationBuilder != null) {
            return sNotificationBuilder.Build(this, builder);
        }
        return builder.build();
    }
}
