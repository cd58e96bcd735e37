package com.netease.mpay.oversea.data.model;

/**
 * Kinds of account. The ids are the channel numbers the game passes in (guest 1, google 3,
 * facebook 4...); TOKEN and INHERIT are sign-in ways, not channels.
 */
public enum AccountType {
    /**
     * The ids are stored and sent to the server, so constants must keep their numbers. No type has
     * id 15.
     */
    UNKNOWN(0), GUEST(1), INHERIT(2), GOOGLE(3), FACEBOOK(4), TWITTER(5), DMM(6), STEAM(7), AMAZON(8),
    LINE(9), LINE_GAME(10), PSN(11), TOKEN(12), NINTENDO(13), WECHAT(14), APPLE(16), VK(17), HUAWEI(18),
    KAKAO(19), NAVER(20), HYDRA_EMAIL(21), NT_EMAIL(22), TIKTOK(23), DISCORD(24);

    private final int id;

    AccountType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return id;
    }

    /** An id no type has gives UNKNOWN. */
    public static AccountType fromId(int id) {
        // Linear search; values() copies the array on every call.
        for (AccountType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public boolean isEmail() {
        return this == HYDRA_EMAIL || this == NT_EMAIL;
    }

    /** Email accounts are verified on the user centre's own pages. */
    public boolean isVerifiable() {
        return isEmail();
    }

    /** A flow about this type checks its bind status first (UNKNOWN: no type given). */
    public boolean requiresVerify() {
        // True for every known type, GUEST and TOKEN included.
        return this != UNKNOWN;
    }

    /** A bind of this type opens its sign-in at once instead of the bind centre's lists. */
    public boolean isDirectLaunch() {
        // Every type except UNKNOWN and the two email types; email binds go through the lists.
        return this != UNKNOWN && !isEmail();
    }
}
