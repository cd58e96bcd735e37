package com.huawei.hms.support.hwid.request;

/** Stand-in for the Huawei ID sign-in options (HMS Core account SDK, not served). */
public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(false);

    /**
     * Only the id-token option is kept here; the HMS class also holds scopes and other sign-in
     * options.
     */
    public final boolean idToken;

    public HuaweiIdAuthParams(boolean idToken) {
        this.idToken = idToken;
    }
}
