package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.ui.TransmissionData;

/** Opens the account screens: by launch type, by account type, or the user centre. */
public class Launcher {
    /** MpayActivity's launch type for the user centre. */
    public static final int LAUNCH_USER_CENTER = 31;
    /** MpayActivity's launch type for Huawei ID sign-in. */
    public static final int LAUNCH_HUAWEI = 32;

    public static void launch(Activity activity, int type, Intent intent) {
        MpayActivity.launchLogin(activity, type, intent);
    }

    /** Logs in with the account type's own screen. */
    public static void launch(Activity activity, int accountTypeValue, TransmissionData.LoginData data) {
        // An account type without its own screen maps to -1.
        launch(activity, toLaunchType(AccountType.fromId(accountTypeValue)), withData(data));
    }

    public static void launchUserCenter(Activity activity, TransmissionData.LoginData data) {
        launch(activity, LAUNCH_USER_CENTER, withData(data));
    }

    /** The user centre opened on one entry (key) of the server's list. */
    public static void launchUserCenter(Activity activity, TransmissionData.LoginData data, String key) {
        // The key is put under both NAV_CONTENT and NAV_TAB.
        launch(activity, LAUNCH_USER_CENTER, withData(data).putExtra("NAV_CONTENT", key).putExtra("NAV_TAB", key));
    }

    /** The account type's own screen, whose end comes back to activity under requestCode. */
    public static void launchForResult(Activity activity, AccountType type, TransmissionData.LoginData data, int requestCode) {
        // launch_type is set here directly, so the screen's end returns through onActivityResult
        // with requestCode.
        activity.startActivityForResult(withData(data).putExtra("launch_type", toLaunchType(type)).setClass(activity, MpayActivity.class), requestCode);
    }

    /**
     * The data sits in a bundle under "data", and the bundle sits in the intent's extra "data", so
     * readers must unwrap both.
     */
    private static Intent withData(TransmissionData.BaseData data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        return new Intent().putExtra("data", bundle);
    }

    /** MpayActivity's launch type for an account type; -1 (which fails with 1005) for none. */
    static int toLaunchType(AccountType type) {
        // A null type throws NullPointerException from the switch.
        switch (type) {
            case GUEST: return 12;
            case GOOGLE: return 11;
            case FACEBOOK: return 10;
            case TWITTER: return 13;
            case INHERIT: return 16;
            case STEAM: return 18;
            case AMAZON: return 19;
            case LINE: return 21;
            case LINE_GAME: return 22;
            case TOKEN: return 24;
            case PSN: return 25;
            case NINTENDO: return 29;
            case WECHAT: return 30;
            case HYDRA_EMAIL: return 40;
            case NT_EMAIL: return 41;
            // Kept equal to LAUNCH_HUAWEI through the constant.
            case HUAWEI: return LAUNCH_HUAWEI;
            default: return -1;
        }
    }
}
