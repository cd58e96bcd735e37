package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Huawei ID sign-in entry (HMS Core account SDK, not served). The sign-in
 * screen's answer is an intent with the extras "id_token", "union_id" and "scopes" (String[]),
 * or "status_code"/"status_message" for a failure; no intent means the player backed out (a
 * cancelled task, which carries no exception).
 */
public class HuaweiIdAuthManager {
    private static AuthHuaweiId signedIn;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        // Ignores the activity and params, which the real HMS service is built from.
        return new HuaweiIdAuthService();
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, null, true);
        }
        if (data.hasExtra("status_code")) {
            return new Task<>(null, new ApiException(data.getIntExtra("status_code", -1), data.getStringExtra("status_message")), false);
        }
        Set<Scope> scopes = new HashSet<>();
        String[] uris = data.getStringArrayExtra("scopes");
        for (int i = 0; uris != null && i < uris.length; i++) {
            scopes.add(new Scope(uris[i]));
        }
        signedIn = new AuthHuaweiId(data.getStringExtra("id_token"), data.getStringExtra("union_id"), scopes);
        return new Task<>(signedIn, null, false);
    }

    /** The Huawei ID signed in during this run, or null. */
    public static AuthHuaweiId signedIn() {
        return signedIn;
    }
}
