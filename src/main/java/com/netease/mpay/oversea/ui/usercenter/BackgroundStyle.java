/*
 * Decides how a user-centre entry's background is drawn: either a bundled drawable found by name,
 * or a state drawable built at display time from the entrance's icon URLs. The constructor
 * resolves the choice once, filling resId or dynamic and recording the outcome in exists.
 * applyBackground later applies whichever form was chosen to a view.
 */
package com.netease.mpay.oversea.ui.usercenter;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceHelper;
import com.netease.mpay.oversea.widget.DisplayUtil;

public class BackgroundStyle {
    public final String name;
    public boolean exists;
    /**
     * Drawable id found by the name lookup; applyBackground uses it only when dynamic is false.
     */
    public int resId = -1;
    /**
     * True means the background is built from icon, iconPressed and iconDisabled each time
     * applyBackground runs.
     */
    boolean dynamic = false;
    String icon;
    String iconPressed;
    String iconDisabled;

    public BackgroundStyle(String name, Entrance entrance) {
        this.name = name;
        this.exists = resolveDrawable(entrance);
        this.icon = entrance.icon;
        this.iconPressed = entrance.iconPressed;
        this.iconDisabled = entrance.iconDisabled;
    }

    public void applyBackground(View view, int width, int height) {
        if (dynamic) {
            // Builds the normal, pressed and disabled states from the three icon strings, sized
            // from the given width and height.
            StateListDrawable drawable = DisplayUtil.createStateDrawable(view.getContext(), icon, iconPressed, iconDisabled, height, width);
            if (drawable != null) {
                // View.setBackground exists only from API 16; older devices go through
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            } else {
                // The state drawable could not be built, so the generic dynamic-tab drawable is
                // shown instead.
                view.setBackgroundResource(ResourceHelper.resolveDrawableRes(R.drawable.netease_mpay_oversea__usercenter_tab_dynamic));
            }
        } else {
            view.setBackgroundResource(resId);
        }
    }

    // Prefers a bundled drawable; otherwise falls back to the entrance's remote icons.
    private boolean resolveDrawable(Entrance entrance) {
        if (entrance == null || entrance.key == null) {
            return false;
        }

        // The resource name is the style prefix plus the entry key, for example
        // "netease_mpay_oversea__usercenter_tab_" + "switch"; findResource returns 0 when no
        // drawable has that name.
        String entranceBgKey = name + entrance.key;
        boolean debug = ResourceHelper.isDebug();
        int drawResId = ResourceHelper.findResource(entranceBgKey, "drawable");
        if (drawResId != 0) {
            resId = drawResId;
            dynamic = false;
            return true;
        } else {
            if (entrance.forceShow) {
                dynamic = true;
                return true;
            } else {
                // In debug builds a missing bundled drawable on an entry that is not forced is
                // reported as absent, while release builds still fall back to the remote icons.
                if (debug) {
                    return false;
                } else {
                    dynamic = true;
                    return true;
                }
            }
        }
    }
}
