/*
 * Exercises the "envsdk" plugin against a local RulesServer that serves RULES to game "g1" with
 * secret "secret", with ShadowPluginEnvSDK installed. Reviews return JSON, reduced by summary to
 * code, message and regexIds; async reviews return an id and report results through Engine.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.netease.environment.action.ReplaceAction;
import com.netease.g85_en.Client;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.Engine;
import stubs.RulesServer;
import stubs.ShadowPluginEnvSDK;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginEnvSDK.class)
public class PluginEnvSDKTest
{
    /**
     * Normalization makes full-width letters and any case match, a hit becomes one "*", w2 applies
     * up to level 10 only, and w3 only in the "world" channel.
     */
    private static final String RULES = "{\"normalize\":true,\"replace\":\"*\","
            + "\"nickname\":[{\"id\":\"n1\",\"regex\":\"admin\"}],"
            + "\"words\":[{\"id\":\"w1\",\"regex\":\"bad\"},{\"id\":\"w2\",\"regex\":\"buy gold\",\"maxLevel\":10},"
            + "{\"id\":\"w3\",\"regex\":\"guild\",\"channels\":[\"world\"]}]}";

    private RulesServer server;
    private Client client;
    private PluginEnvSDK env;

    @Before
    public void start() throws Exception
    {
        server = new RulesServer().addGame("g1", "secret", RULES);
        client = Robolectric.buildActivity(Client.class).setup().get();
        Engine.clear();
        env = (PluginEnvSDK) client.getPlugin("envsdk");
    }

    @After
    public void stop()
    {
        server.stop();
    }

    private static String summary(String json) throws Exception
    {
        JSONObject o = new JSONObject(json);
        return o.getInt("code") + " " + o.getString("message") + " " + o.get("regexIds");
    }

    @Test
    public void initSdkThenReviewsPassCleanTextAndMaskWhatTheRulesHit() throws Exception
    {
        assertTrue(env.initSdk("g1", "secret", server.url()));
        assertEquals("200 pass -1", summary(env.reviewNickname("Player")));
        // "ADMIN1" hits n1 despite its case, so only "admin" becomes "*".
        assertEquals("206 *1 [\"n1\"]", summary(env.reviewNickname("ADMIN1")));
        // At level 5 in "world", the full-width "bad" hits w1 and "guild" hits w3.
        assertEquals("206 * * [\"w1\",\"w3\"]", summary(env.reviewWords("5", "world", "ｂａｄ guild")));
        assertEquals("206 * guild [\"w2\"]", summary(env.reviewWords("10", "guild", "buy gold guild")));
        // Level 11 is above w2's maxLevel 10, and w3 does not apply in channel "guild", so nothing
        // hits.
        assertEquals("200 pass -1", summary(env.reviewWords("11", "guild", "buy gold guild")));
    }

    @Test
    public void reviewsWithoutRulesOrWithBadInputGiveTheErrorResult() throws Exception
    {
        // A wrong secret loads no rules, so reviews give "not init".
        env.initSdk("g1", "wrong", server.url());
        assertEquals("100 not init -1", summary(env.reviewNickname("Player")));
        env.initSdk("g1", "secret", server.url());
        // A level that is not a number, or null text, gives "param illegal".
        assertEquals("100 param illegal -1", summary(env.reviewWords("five", "world", "hi")));
        assertEquals("100 param illegal -1", summary(env.reviewWords("5", "world", null)));
        assertEquals("100 param illegal -1", summary(env.reviewNickname(null)));
    }

    @Test
    public void asyncReviewsHandEachResultToTheEngineWithItsId() throws Exception
    {
        env.initSdk("g1", "secret", server.url());
        int nick = env.reviewNicknameAsync("admin");
        int words = env.reviewWordsAsync("1", "world", "fine");
        assertNotEquals(nick, words);
        // Waits up to about 5 s for both results.
        for (int i = 0; i < 500 && Engine.calls().size() < 2; i++)
            Thread.sleep(10);
        assertEquals(2, Engine.calls().size());
        // Each result names the id its call returned, with code 206 for the nickname hit and 200
        // for the clean words.
        assertTrue(Engine.calls().get(0).startsWith("NativeOnReviewNickName[" + nick + ", {\"code\":206"));
        assertTrue(Engine.calls().get(1).startsWith("NativeOnReviewWords[" + words + ", {\"code\":200"));
    }

    @Test
    public void enableLogSwitchesTheSdksLogging()
    {
        env.initSdk("g1", "secret", server.url());
        env.enableLog(true);
        env.reviewNickname("admin");
        assertFalse(ShadowLog.getLogsForTag("ReplaceAction").isEmpty());
        env.enableLog(false);
        // Clearing the log after disabling makes sure the check sees only the second review.
        ShadowLog.clear();
        env.reviewNickname("admin");
        assertTrue(ShadowLog.getLogsForTag("ReplaceAction").isEmpty());
    }

    @Test
    public void replaceWordsFastMasksEachHitRunOnceAndRejectsAFormatOfAnotherLength() throws Exception
    {
        env.initSdk("g1", "secret", server.url());
        env.reviewWords("1", "world", "");
        // Adjacent hits "BadBAD" become a single "*", and each separate hit its own.
        assertEquals("206 * ok * [\"w1\"]", summary(ReplaceAction.ReplaceWordsFast(client, "BadBAD ok bad", "badbad ok bad")));
        // A format longer than the text by one character gives "param illegal".
        assertEquals("100 param illegal -1", summary(ReplaceAction.ReplaceWordsFast(client, "bad", "bad ")));
    }
}
