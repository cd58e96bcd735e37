package com.huawei.hms.support.hwid.request;

/** Stand-in for the Huawei ID sign-in options builder (not served). */
public class HuaweiIdAuthParamsHelper {
    private boolean idToken;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        idToken = params.idToken;
    }

    /**
     * This is the only option setter here, unlike HMS, whose builder also has setEmail, setProfile
     * and others.
     */
    public HuaweiIdAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(idToken);
    }
}
