package com.netease.mpay.oversea;

/**
 * Languages the account screens can show, in index order. The font path is kept per language.
 */
public enum GameLanguage {
    /**
     * index() is the ordinal, so a new language must go at the end, or else existing indexes point
     * to other languages.
     */
    EN("en", ""), ZH_CN("zh", "CN"), ZH_HK("zh", "HK"), ZH_TW("zh", "TW"), PT("pt", ""), RU("ru", ""),
    DE("de", ""), ES("es", ""), FR("fr", ""), HI("hi", ""), IN("in", ""), JA("ja", ""), KO("ko", ""),
    TH("th", ""), VI("vi", ""), TR("tr", "");

    private final String language;
    private final String region;
    /**
     * Mutable state on a shared enum constant: setting it changes the path for every user of that
     * language in the process.
     */
    private String fontPath;

    GameLanguage(String language, String region) {
        this.language = language;
        this.region = region;
    }

    public int index() {
        return ordinal();
    }

    /** An index out of range gives EN. */
    public static GameLanguage getInstance(int index) {
        GameLanguage[] all = values();
        // For example, -1 and 16 both give EN, since there are 16 languages (indexes 0 to 15).
        return index >= 0 && index < all.length ? all[index] : EN;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }
}
