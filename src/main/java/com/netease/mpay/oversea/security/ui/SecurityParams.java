package com.netease.mpay.oversea.security.ui;

import com.netease.mpay.oversea.ui.usercenter.Entrance;

/** A page of the security-email flow: the entry (mode) that started it, the email and the mailed code so far. */
public class SecurityParams extends Entrance {
    public final String mode;
    public final String email;
    public final String code;

    public SecurityParams(String key, String parent, String mode, String email, String code) {
        // Only key and parent vary. The other entry fields are fixed for every page of the flow.
        super(key, parent, 0, "", 0x1, 0x2, "", "", "", "", "", true);
        this.mode = mode;
        this.email = email;
        this.code = code;
    }
}
