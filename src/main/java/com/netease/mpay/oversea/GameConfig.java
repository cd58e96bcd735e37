/*
 * Holds the settings the game hands the account SDK: ids, server host, language and switches. The
 * constructor replaces null arguments with defaults, and the setters change single switches
 * afterwards.
 */
package com.netease.mpay.oversea;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * What the game hands the account SDK: its ids, the account server host, language and switches.
 */
public class GameConfig {
    /**
     * The host that genDefaultConfig uses, and the one the constructor uses when host is null.
     */
    public static final String DEFAULT_HOST = "https://api.service.example";

    public String gameId;
    public String appChannel;
    public String host;
    public String jfGameId;
    public GameLanguage language;
    public boolean debug;
    public boolean hiddenGuest;
    public boolean hiddenCloseBtn;
    public Set<Integer> forbidChannels = new HashSet<>();

    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        // Null gameId or appChannel becomes "", a null language becomes EN, and jfGameId has no
        // default, so it stays null until setJfGameId is called.
        this.gameId = gameId == null ? "" : gameId;
        this.appChannel = appChannel == null ? "" : appChannel;
        this.host = host == null ? DEFAULT_HOST : host;
        this.language = language == null ? GameLanguage.EN : language;
        this.debug = debug;
    }

    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        return new GameConfig(gameId, appChannel, DEFAULT_HOST, language, debug);
    }

    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }

    public boolean isHiddenCloseBtn() {
        return hiddenCloseBtn;
    }

    public void setHiddenCloseBtn(boolean hiddenCloseBtn) {
        this.hiddenCloseBtn = hiddenCloseBtn;
    }

    public void setForbidChannels(Integer[] channels) {
        // Replaces the whole set rather than adding to it. A null array leaves it empty, and
        // duplicate ids collapse into one.
        forbidChannels = new HashSet<>();
        if (channels != null) {
            forbidChannels.addAll(Arrays.asList(channels));
        }
    }
}
