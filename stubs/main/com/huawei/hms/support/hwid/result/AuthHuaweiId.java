package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.Set;

/** Stand-in for a signed-in Huawei ID (not served). */
public class AuthHuaweiId {
    /**
     * Only the token, union id and scopes are kept here; the HMS class has more, such as the open
     * id and display name.
     */
    private final String idToken;
    private final String unionId;
    private final Set<Scope> scopes;

    public AuthHuaweiId(String idToken, String unionId, Set<Scope> scopes) {
        this.idToken = idToken;
        this.unionId = unionId;
        this.scopes = scopes;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getUnionId() {
        return unionId;
    }

    public Set<Scope> getAuthorizedScopes() {
        return scopes;
    }
}
