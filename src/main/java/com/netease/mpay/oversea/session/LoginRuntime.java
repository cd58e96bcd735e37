package com.netease.mpay.oversea.session;

import com.netease.mpay.oversea.config.remote.policy.PolicyConfig;
import com.netease.mpay.oversea.data.model.AccountType;

import java.util.HashMap;
import java.util.Map;

/** What the sign-in pages keep while the process runs: typed input, and per account type its config. */
public class LoginRuntime {
    private final Map<String, String> inputCache = new HashMap<>();
    private final Map<AccountType, LoginConfig> loginConfigs = new HashMap<>();

    /**
     * The live map, not a copy. What a page writes stays for the rest of the process.
     */
    public Map<String, String> getInputCache() {
        return inputCache;
    }

    /**
     * Never null: the first ask for a type creates its config, and later asks get that same
     * instance.
     */
    public synchronized LoginConfig getLoginConfig(AccountType type) {
        LoginConfig config = loginConfigs.get(type);
        if (config == null) {
            config = new LoginConfig();
            loginConfigs.put(type, config);
        }
        return config;
    }

    /** How an account type signs in; policyConfig = the policies its new accounts agree to. */
    public static class LoginConfig {
        public PolicyConfig policyConfig;
    }
}
