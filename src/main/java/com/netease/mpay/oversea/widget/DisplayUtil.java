/*
 * Static helpers for the account screens: the device id, the soft keyboard, touch hit-testing,
 * state drawables built from icons the session has loaded, backgrounds tinted by account type, and
 * window flags. prepareWindow and restoreWindowFlags form a pair: the first adds
 * FLAG_NOT_FOCUSABLE and only the second clears it.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;

public class DisplayUtil {
    /** The device's own id, or null when there is none. */
    public static String getDeviceToken(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // A null activity or no focused view means there is no window token to hide from, so
        // nothing happens.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isTouchInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Normal, pressed and disabled states from the preloaded icons, scaled to height x width;
     * null when the normal icon is not loaded.
     */
    public static StateListDrawable createStateDrawable(Context context, String icon, String pressed, String disabled,
                                                        int height, int width) {
        Bitmap normal = SdkContext.getSession().getIcon(icon);
        if (normal == null) {
            return null;
        }
        StateListDrawable states = new StateListDrawable();
        Bitmap down = SdkContext.getSession().getIcon(pressed);
        Bitmap off = SdkContext.getSession().getIcon(disabled);
        // A pressed or disabled icon that is not loaded leaves that state out, so the normal icon
        // shows for it.
        if (down != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, scaled(context, down, height, width));
        }
        if (off != null) {
            states.addState(new int[]{-android.R.attr.state_enabled}, scaled(context, off, height, width));
        }
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so the normal icon must be added last or the other states would never show.
        states.addState(new int[]{}, scaled(context, normal, height, width));
        return states;
    }

    private static BitmapDrawable scaled(Context context, Bitmap bitmap, int height, int width) {
        // Scaling happens only when both sizes are positive. createScaledBitmap takes width before
        // height, the reverse of this method's arguments.
        if (height > 0 && width > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Gives the view its background (the skin's, when set) again. */
    public static void applyBackground(Drawable background, View view) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    /** The view's background in the account type's colour. */
    public static void tintBackground(AccountType type, Drawable background, View view) {
        if (background != null) {
            // Multiplies the type id by a fixed factor, keeps the low 24 bits as RGB and forces
            // full alpha; id 2 gives 0xFF74DD4A, and int overflow is harmless since only masked
            // bits are used. mutate() keeps the tint off other drawables sharing the same resource
            // state.
            background.mutate().setTint(0xFF000000 | (type.getId() * 0x3A6EA5 & 0xFFFFFF));
        }
        applyBackground(background, view);
    }

    /** A dialog window that does not take focus from the immersive activity until shown. */
    public static void prepareWindow(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void applyWindowFlags(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void restoreWindowFlags(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
