/*
 * Carries the inputs a login page needs: the target, parent key, tag and title handed to Entrance,
 * plus account type, verify result, third-party config, credentials, token and return key. The
 * constructors fix the identifying fields, and the setters fill credentials, token and verify
 * result afterwards, so these stay null until a builder or page sets them.
 */
package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.thirdapi.ThirdApiConfig;
import com.netease.mpay.oversea.ui.usercenter.Entrance;

public class LoginParams extends Entrance {

    /**
     * Without a verify result, the account type defaults to NT_EMAIL and the result is null.
     */
    public LoginParams(String target, String parentKey, String returnKey, int tag, String title, ThirdApiConfig config) {
        this(target, parentKey, returnKey, tag, title, null, AccountType.NT_EMAIL, config);
    }

    /**
     * With a verify result, the account type is HYDRA_EMAIL.
     */
    public LoginParams(String target, String parentKey, String returnKey, int tag, String title, VerifyResult result, ThirdApiConfig config) {
        this(target, parentKey, returnKey, tag, title, result, AccountType.HYDRA_EMAIL, config);
    }

    public LoginParams(String target, String parentKey, String returnKey, int tag, String title, VerifyResult result, AccountType accountType, ThirdApiConfig config) {
        // Entrance gets fixed values here; returnKey, the key of the page the flow goes back to, is
        // kept here instead of being passed up.
        super(target, parentKey, tag, title, 1, 2, "", "", "", "", "", true);
        this.returnKey = returnKey;
        this.verifyResult = result;
        this.accountType = accountType;
        this.thirdParty = config;
    }

    /**
     * Account and password are always replaced together; either may be null.
     */
    public void setCredentials(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Replaces the result given at construction.
     */
    public void setVerifyResult(VerifyResult verifyResult) {
        this.verifyResult = verifyResult;
    }

    public ThirdApiConfig getThirdParty() {
        return thirdParty;
    }

    public String getAccount() {
        return account;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The key of the page the flow returns to; createRegisterParams reuses it for the next page.
     */
    public String getReturnKey() {
        return returnKey;
    }

    public VerifyResult getVerifyResult() {
        return verifyResult;
    }

    public String getToken() {
        return token;
    }

    private ThirdApiConfig thirdParty;
    private AccountType accountType;
    private VerifyResult verifyResult;
    private String token;

    private String account;
    private String password;

    private String returnKey;
}
