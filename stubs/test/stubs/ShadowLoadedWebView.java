package stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the web engine behind WebView having loaded its page fully: Robolectric's WebView
 * loads nothing and reports progress 0, this one reports 100 (what the engine reports when it calls
 * onPageFinished for a loaded page).
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    @Implementation
    protected int getProgress() {
        return 100;
    }
}
