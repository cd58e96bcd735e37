package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkNgpluginTest {
    @After
    public void tearDown() {
        PluginConstant.TEXT_SERVER_FLAG = "-1";
    }

    @Test
    public void initSetsTheTextServerFlagFromReleaseAreaAndUpdateConfigFromTheHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity, new JSONObject("{\"channels\":[\"com.netease.ntunisdk.SdkNgplugin\"],\"ReleaseArea\":\"2\"}"));
        SdkMgr.ntInit(c -> { });
        assertEquals("2", PluginConstant.TEXT_SERVER_FLAG);

        SdkMgr.ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"g85-os.example.com\"}");
        assertEquals("1", PluginConstant.TEXT_SERVER_FLAG);
        SdkMgr.ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"g85.example.com\"}");
        assertEquals("0", PluginConstant.TEXT_SERVER_FLAG);
    }
}
