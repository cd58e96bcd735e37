/*
 * Signs in with a HUAWEI ID through the HMS account library, asking for an ID token, and reports
 * the union id, ID token and authorised scope URIs to the inherited callback. startLogin launches
 * the sign-in intent with request code 8888, and onActivityResult turns its data into a task.
 * silentLogin runs silentSignIn and passes the finished task on. Both paths meet in
 * handleAuthTask, which maps success, cancellation and failure onto the callback.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.net.params.StringAuthParam;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.widget.log.DebugLog;

public class HuaweiLogin extends ThirdLoginBase {
    @Override
    public AccountType getChannelType() {
        return AccountType.HUAWEI;
    }

    @Override
    public void startLogin(Activity activity, boolean isRealNameFilled) {
        // Each call builds a new service from the default request plus an ID token, so nothing is
        // kept between attempts.
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .createParams();
        HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(activity, authParams);
        activity.startActivityForResult(authService.getSignInIntent(), 8888);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored by this class.
        if (requestCode == 8888) {
            handleAuthTask(HuaweiIdAuthManager.parseAuthResultFromIntent(data));
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .createParams();
        HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(activity, authParams);
        Task<AuthHuaweiId> task = authService.silentSignIn();
        task.addOnCompleteListener(new OnCompleteListener<AuthHuaweiId>() {
            @Override
            public void onComplete(Task<AuthHuaweiId> task) {
                handleAuthTask(task);
            }
        });
    }

    private void handleAuthTask(Task<AuthHuaweiId> authHuaweiIdTask) {
        if (authHuaweiIdTask.isSuccessful()) {
            AuthHuaweiId huaweiIdInfo = authHuaweiIdTask.getResult();
            // The union id serves as the account id; an empty ID token fails with -3 before any
            // scopes are read.
            String idToken = huaweiIdInfo.getIdToken();
            String uid = huaweiIdInfo.getUnionId();
            if (TextUtils.isEmpty(idToken)) {
                callback.onFailed(-3, "Token is null");
            } else {
                // Collects the URI string of each authorised scope, and the set drops duplicates.
                HashSet<String> scopeUris = new HashSet<String>();
                Set<Scope> authorizedScopes = huaweiIdInfo.getAuthorizedScopes();
                for (Scope scope : authorizedScopes) {
                    scopeUris.add(scope.getScopeUri());
                }
                // The token is masked in the log, and only the union id is printed.
                DebugLog.log(String.format("HUAWEI Login Success: \nidtoken:%s, \nuid:%s", "***", uid));
                callback.onSuccess(uid, idToken, scopeUris);
            }
        } else if (authHuaweiIdTask.isCanceled()) {
            // A cancelled task normally carries no exception.
            DebugLog.log(String.format("HUAWEI Login cancelled: %s", authHuaweiIdTask.getException()));
            callback.onCancel();
        } else {
            // The task's exception is cast to ApiException to read the status code and message
            // passed to onFailed.
            int errCode = ((ApiException) authHuaweiIdTask.getException()).getStatusCode();
            String msg = ((ApiException) authHuaweiIdTask.getException()).getStatusMessage();
            DebugLog.log(String.format("HUAWEI Login failed: %d, message:%s", errCode, msg));
            callback.onFailed(errCode, msg);
        }
    }

    @Override
    public ArrayList<AuthParam> buildAuthParams(String uniqueId, String token) {
        ArrayList<AuthParam> authParamList = new ArrayList<AuthParam>();
        if (token != null) {
            // Stored under id_token, unlike the auth_code key used by the Google login classes; a
            // null token gives an empty list.
            authParamList.add(new StringAuthParam("id_token", token));
        }
        return authParamList;
    }
}
