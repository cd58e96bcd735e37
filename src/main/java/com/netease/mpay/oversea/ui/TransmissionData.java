package com.netease.mpay.oversea.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;

import java.util.HashMap;
import java.util.Map;

/**
 * What a caller hands the account screens through the launch intent. The callbacks cannot be
 * parcelled: a parcel carries only the key of the object, which stays in this process.
 */
public class TransmissionData {
    /**
     * Holds each object from writeToParcel until createFromParcel takes it out. A parcel that is
     * written but never read keeps its object here.
     */
    private static final Map<Integer, BaseData> LIVE = new HashMap<>();
    /**
     * Starts at 0, so the first key is 1. After Integer.MAX_VALUE writes the int wraps to negative
     * keys.
     */
    private static int nextKey;

    public static class BaseData implements Parcelable {
        public String userId;

        public BaseData(String userId) {
            this.userId = userId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One lock covers the key increment and the put, so concurrent writes never share a
            // key.
            synchronized (LIVE) {
                // Only the key is written. Each write makes a new entry, so writing one object
                // twice gives two keys.
                LIVE.put(++nextKey, this);
                dest.writeInt(nextKey);
            }
        }

        public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
            @Override
            public BaseData createFromParcel(Parcel source) {
                synchronized (LIVE) {
                    // Returns the same instance, subclass and callback included. A key can be read
                    // only once; a second read, or a parcel from another process, gives null.
                    return LIVE.remove(source.readInt());
                }
            }

            @Override
            public BaseData[] newArray(int size) {
                return new BaseData[size];
            }
        };
    }

    public static class LoginData extends BaseData {
        public AccountAction action;
        public String accountId;
        /** This flow's email is verified (set by the email result page). */
        public boolean verified;
        private final MpayLoginCallback callback;

        public LoginData(String userId, AccountAction action, MpayLoginCallback callback) {
            super(userId);
            this.action = action;
            this.callback = callback;
        }

        /** A flow of the user centre for the account accountId (none: the signed-in one), on this device. */
        public LoginData(AccountAction action, String accountId, MpayLoginCallback callback) {
            // userId is this device's udid.
            this(SdkContext.getInstance().getUdid(), action, callback);
            this.accountId = accountId;
        }

        public LoginData(AccountAction action, MpayLoginCallback callback) {
            this(action, null, callback);
        }

        public MpayLoginCallback getCallback() {
            return callback;
        }

        /**
         * Returns the same callback as getCallback().
         */
        public MpayLoginCallback getLoginInfo() {
            return callback;
        }

        /** The user centre opened from a login screen's entry (the form then asks for the policy). */
        public boolean entrance;
        /** The pages show their back button. */
        public boolean showBack;
        /** Back from a flow the user centre started (no new verification). */
        public boolean returnToCenter;
        /** The account type the flow is about (bind(channel)); UNKNOWN for none. */
        public AccountType accountType = AccountType.UNKNOWN;

        public AccountType getAccountType() {
            return accountType;
        }

        /**
         * Also returns the same callback as getCallback().
         */
        public MpayLoginCallback toResultData() {
            return callback;
        }
    }

    /** A login that may show the account screens (withUI). */
    public static class LoginDataWithUI extends LoginData {
        public boolean withUI;

        public LoginDataWithUI(String userId, AccountAction action, boolean withUI, MpayLoginCallback callback) {
            super(userId, action, callback);
            this.withUI = withUI;
        }
    }

    /** A login through a web page at url. */
    public static class WebData extends LoginData {
        public String url;

        public WebData(String userId, AccountAction action, String url, MpayLoginCallback callback) {
            super(userId, action, callback);
            this.url = url;
        }
    }

    /** A page (url): a web verification handing back its code to verifyCallback, or (null) a page to read, as the policy links are. */
    public static class VerifyWebData extends WebData {
        public final WebVerifyWaiter.VerifyWebCallback verifyCallback;

        public VerifyWebData(String url, WebVerifyWaiter.VerifyWebCallback callback) {
            // No user, action or login callback. A null callback means a page opened in the
            // browser.
            super(null, null, url, null);
            this.verifyCallback = callback;
        }
    }

    public static class FeedbackData extends BaseData {
        private final FeedbackCallback callback;

        public FeedbackData(String userId, FeedbackCallback callback) {
            super(userId);
            this.callback = callback;
        }

        public FeedbackCallback getCallback() {
            return callback;
        }
    }
}
