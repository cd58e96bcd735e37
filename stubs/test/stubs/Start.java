/*
 * Plays the launcher's part in starting the app: it resolves the launcher activity, takes it
 * through create, start, resume and visible in one setup() call, and prints what it finds. The
 * exit status is 0 only when the test passes.
 */
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import com.netease.neox.IPlugin;
import com.netease.neox.NeoXClient;
import com.netease.neox.PluginManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Start driver: does the host's (Android's) part of starting the app under Robolectric. It resolves
 * the MAIN/LAUNCHER activity from the manifest, creates it, takes it to resumed and prints what
 * started. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    public static void main(String[] args)
    {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        CrashServer crashServer = null;
        try
        {
            crashServer = new CrashServer(18081); // where R.string.nxcrashhunter_upload_url points
        } catch (IOException e)
        {
            System.out.println("crash server not started: " + e);
        }
        Result result = JUnitCore.runClasses(Start.class);
        if (crashServer != null)
        {
            System.out.println("crash uploads received: " + crashServer.uploads().size());
            crashServer.stop();
        }
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // A launcher offers a choice when several activities match, but this takes the first match
        // and throws when none matches.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(context, name)).setup().get();
        System.out.println("started:  " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
        if (activity instanceof NeoXClient)
        {
            NeoXClient client = (NeoXClient) activity;
            Field mgr = NeoXClient.class.getDeclaredField("m_plugin_mgr");
            mgr.setAccessible(true);
            Field plugins = PluginManager.class.getDeclaredField("m_plugins");
            plugins.setAccessible(true);
            for (Object plugin : (List<?>) plugins.get(mgr.get(client)))
                System.out.println("plugin:   " + ((IPlugin) plugin).getName() + " (" + plugin.getClass().getName() + ")");
            System.out.println("data dir: " + client.getDataDirectory());
        }
        System.out.println("engine:   " + Engine.calls());
    }
}
