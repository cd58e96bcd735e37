package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the push client SDK's message (the SDK is not served anywhere): a notification's
 * title, text, extra data, request id and ngpush data, carried as extras of the broadcast that
 * delivers it and of the launch intent its tap sends.
 */
public class NotifyMessage {
    static final String EXTRA_TITLE = "ngpush_title";
    static final String EXTRA_MSG = "ngpush_msg";
    static final String EXTRA_EXT = "ngpush_ext";
    static final String EXTRA_REQID = "ngpush_reqid";
    static final String EXTRA_NGPUSH = "ngpush_json";

    private final String title;
    private final String msg;
    private final String ext;
    private final String reqid;
    private final String ngpush;

    public NotifyMessage(String title, String msg, String ext, String reqid, String ngpush) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
        this.reqid = reqid;
        this.ngpush = ngpush;
    }

    /** The message the activity was launched with, or null. */
    public static NotifyMessage getFrom(Activity activity) {
        return getFrom(activity.getIntent());
    }

    /** The message the intent carries, or null when it carries none. */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_MSG)) {
            return null;
        }
        return new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MSG),
                intent.getStringExtra(EXTRA_EXT), intent.getStringExtra(EXTRA_REQID), intent.getStringExtra(EXTRA_NGPUSH));
    }

    /** Puts this message into the intent, for getFrom. */
    public Intent putTo(Intent intent) {
        return intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MSG, msg).putExtra(EXTRA_EXT, ext)
                .putExtra(EXTRA_REQID, reqid).putExtra(EXTRA_NGPUSH, ngpush);
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getExt() {
        return ext;
    }

    public String getReqid() {
        return reqid;
    }

    /** The ngpush data as a JSONObject, or null when the message has none. */
    public Object getNgpushJson() {
        try {
            return ngpush == null || ngpush.isEmpty() ? null : new JSONObject(ngpush);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", ext=" + ext + ", reqid=" + reqid + ", ngpush=" + ngpush + "}";
    }
}
