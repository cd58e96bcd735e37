package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.task.handlers.MpayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stands in for the system starting the account SDK's screens: Robolectric records the
 * activities the app asks for but starts none. Other started intents (a sign-in app's) stay
 * for the test that acts for that app.
 */
public final class Screens {
    /** Starts each account screen asked for so far; the last one, or null. */
    public static Activity startRequested() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity last = null;
        for (Intent next = app.peekNextStartedActivity(); next != null && next.getComponent() != null
                && MpayActivity.class.getName().equals(next.getComponent().getClassName()); next = app.peekNextStartedActivity()) {
            app.getNextStartedActivity();
            last = Robolectric.buildActivity(MpayActivity.class, next).setup().get();
        }
        return last;
    }
}
