/*
 * Static helpers that restyle plugin views: they swap typefaces, colors, drawables and sizes,
 * remap application resource ids in view ids and RelativeLayout rules through the plugin's skin
 * manager, and replace inflated strings with cached ones. For dynamic text, getUseStringId records
 * one AttributeSet's @-referenced string attributes in the shared attrResIdMap. The apply methods
 * then resolve each id to an entry name and look it up in TextCache, and dynamicText clears the
 * map before the next view. hookLayoutInflater installs a SkinFactory2 by reflection, and the
 * text-select-handle methods fill TextView handle drawables by API level. shouldTrimMemory and the
 * hex and MD5 helpers stand alone.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toolbar;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.core.LanguageConfig;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinUtils {
    /**
     * Scratch map from attribute name to referenced resource id, filled by getUseStringId for one
     * AttributeSet and cleared at the end of dynamicText; being static, it is shared by every
     * caller.
     */
    private static final Map<String, Integer> attrResIdMap = new HashMap<>();
    /**
     * The only attribute names whose @-references getUseStringId records; any other attribute is
     * ignored.
     */
    private static final List<String> stringAttributeNames = new ArrayList<>();

    static {
        stringAttributeNames.add("text");
        stringAttributeNames.add("hint");
        stringAttributeNames.add("title");
        stringAttributeNames.add("textOn");
        stringAttributeNames.add("textOff");
        stringAttributeNames.add("subtitle");
        stringAttributeNames.add("queryHint");
        stringAttributeNames.add("completionHint");
    }

    /**
     * Flag values for shouldTrimMemory, which compares type with ==, so a combined value such as
     * 0x03 matches no branch and returns false.
     */
    public static final int TRIM_MEMORY_SKIN = 0x01;
    public static final int TRIM_MEMORY_ASSIST_BACKGROUND_ACTIVITY = 0x02;
    public static final int TRIM_MEMORY_ASSIST_BACKGROUND_VIEW = 0x04;
    public static final int TRIM_MEMORY_SHADOW = 0x08;

    /**
     * Judges from current heap headroom whether the given level should trim; it is false on
     * unknown types, on any Throwable and on API 26 and later.
     */
    public static boolean shouldTrimMemory(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {    // no trimming on Android 8.0 and above
            return false;
        }
        try {
            Runtime runTime = Runtime.getRuntime();
            // Headroom is maxMemory minus the used part of the current heap (totalMemory -
            // freeMemory); with max 128MB, total 64MB and free 8MB it is 128 - 56 = 72MB.
            long availability = runTime.maxMemory() + runTime.freeMemory() - runTime.totalMemory();

            new StringBuilder("TrimLevel @").append(type).append(", availableMemory = ").append(availability).append(", maxMemory = ")
                    .append(runTime.maxMemory());
            if (TRIM_MEMORY_SKIN == type) {
                // The skin level also trims when the heap limit itself is under 90MB, whatever the
                // headroom, so a 64MB limit returns true even with 50MB free.
                return runTime.maxMemory() < 90 * 1024 * 1024 || availability < 40 * 1024 * 1024;    // 90MB || 40MB
            } else if (TRIM_MEMORY_ASSIST_BACKGROUND_ACTIVITY == type) {
                return availability < 20 * 1024 * 1024;    // 20MB
            } else if (TRIM_MEMORY_ASSIST_BACKGROUND_VIEW == type) {
                return availability < 15 * 1024 * 1024;    // 15MB left
            } else if (TRIM_MEMORY_SHADOW == type) {
                return availability < 10 * 1024 * 1024;    // 10MB
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Prefixing with "" turns null into "null", so two nulls compare equal and null also equals
     * the string "null".
     */
    public static boolean equal(String a, String b) {
        return ("" + a).equals("" + b);

    }

    /**
     * Masks each byte to 0..255 and pads single digits, so -1 becomes "ff" and 5 becomes "05";
     * output is lowercase, two characters per byte, and null gives "".
     */
    public static String hexBytesToString(byte[] src) {
        if (src == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < src.length; i++) {
            int unsignedByte = src[i] & 0xFF;
            String hex = Integer.toHexString(unsignedByte);
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    /**
     * Expects an even length: with odd length the last pair reads charAt(length) and throws
     * StringIndexOutOfBoundsException. For "3f" the byte is (3 << 4) + 15 = 63.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Returns the 16-byte MD5 digest, or null only when the platform has no MD5 provider.
     */
    public static byte[] md5(byte[] plainText) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        messageDigest.update(plainText);
        return messageDigest.digest();
    }

    /**
     * Takes the font path from languageConfig.getSkinName(); an empty path falls back to
     * fonts/font.ttf in the given assets.
     */
    public static Typeface getTypeface(AssetManager assetManager, String pluginKey,LanguageConfig languageConfig) {
        String localFontPath = "";
        if (languageConfig != null) {
            localFontPath = (languageConfig.getSkinName());
        }
        Typeface resultTypeFace = null;
        // The check comes after the path is read, so a null assetManager returns null even when a
        // plain file path is configured.
        if(assetManager == null){
            return resultTypeFace;
        }
        try {
            Typeface localSpecifiedFont = null;
            if (!TextUtils.isEmpty(localFontPath)) {
                // A path containing "assets" loads from the asset manager using the text after the
                // first "assets/", so "/data/x/assets/fonts/a.ttf" becomes "fonts/a.ttf". A path
                // with "assets" but no "assets/" fails the [1] index and ends in the catch with
                // null.
                if (localFontPath.contains("assets")) {
                    localSpecifiedFont = Typeface.createFromAsset(assetManager, localFontPath.split("assets/", 2)[1]);
                } else {
                    localSpecifiedFont = Typeface.createFromFile(localFontPath);
                }
            }
            // The create calls throw rather than return null when a font cannot be loaded, so this
            // branch is reached only for an empty path, and a failing configured font yields null
            // through the catch.
            if (localSpecifiedFont == null) {// fall back to the bundled default font
                resultTypeFace = Typeface.createFromAsset(assetManager, "fonts" + File.separator + "font.ttf");
            } else {
                resultTypeFace = localSpecifiedFont;
            }
        } catch (Exception e) {
        }
        return resultTypeFace;
    }

    /**
     * Walks the tree depth-first and sets the typeface on every TextView, including subclasses
     * such as Button and EditText, leaving other leaves alone; a null root or typeface does
     * nothing.
     */
    public static void replaceFont(View rootView, Typeface typeface) {
        if(rootView == null || typeface == null){
            return;
        }
        if (rootView instanceof TextView) {
            ((TextView) rootView).setTypeface(typeface);
        } else if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                replaceFont(child, typeface);
            }
        }
    }

    /**
     * For each view it first remaps RelativeLayout rule targets, then its own id, then recurses
     * into the children, so rules and ids end up in the same id space.
     */
    public static void replaceId(View rootView, String pluginId) {
        if (rootView == null) {
            return;
        }
        // Read before any change, so the name lookup and antiGetIdentifier both see the inflated
        // id.
        int oldId = rootView.getId();
        updateRelativeLayoutLayoutParams(rootView, pluginId);

        {
            if (oldId >> 24 >= PluginConstant.APPLICATION_TYPE) {    // app resource id, not a framework one
                // The entry name only feeds the log line; a failed lookup leaves "null" and does
                // not stop the remap.
                String name = "null";
                try {
                    name = PluginManager.getInstance(pluginId).getSkinManager().getSkinResources().getResourceEntryName(oldId);
                } catch (Exception e) {
                }
                try {
                    // The check above compares the id's package byte, e.g. 0x7f0a0012 >> 24 =
                    // 0x7f; a failure in either call leaves the view's id as inflated.
                    int newId = PluginManager.getInstance(pluginId).getSkinManager().antiGetIdentifier(oldId);
                    PluginLogger.detail("oldId and newId findViewById: " + oldId + " " + newId + " " + name);
                    rootView.setId(newId);
                } catch (Exception e) {
                    PluginLogger.detail("replaceId Exception");
                    e.printStackTrace();
                }
            }
        }

        // Children are visited after their parent's id is replaced, so the walk is top-down.
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                replaceId(child, pluginId);
            }
        }

    }

    /**
     * Before API 16 setBackground does not exist, so the older setter is used there.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setLinkTextColor(View view, ColorStateList colorStateList) {
        if ((view instanceof TextView) && (colorStateList != null)) {
            ((TextView) view).setLinkTextColor(colorStateList);
        }
    }

    public static void setLinkTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setLinkTextColor(color);
        }
    }

    public static void setImageViewSrc(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    /**
     * Height is set after the drawable because setDivider resets the height to the drawable's
     * intrinsic height; the 1 is in pixels.
     */
    public static void setDivider(View view, Drawable drawable) {
        if (view instanceof ListView) {
            ListView lv = (ListView) view;
            lv.setDivider(drawable);
            lv.setDividerHeight(1);
        }
    }

    public static void setTextColor(View view, ColorStateList colorStateList) {
        if ((view instanceof TextView) && (colorStateList != null)) {
            ((TextView) view).setTextColor(colorStateList);
        }
    }

    public static void setTextColor(View view, int textColor) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
    }

    /**
     * Only EditText gets the hint color; other TextViews are skipped even though the cast is to
     * TextView.
     */
    public static void setHintTextColor(View view, int color) {
        if (view instanceof EditText) {
            ((TextView) view).setHintTextColor(color);
        }
    }

    /**
     * Index 2 of getCompoundDrawables is the right slot (0 left, 1 top, 3 bottom). The new
     * drawable copies the old one's bounds, so a right drawable must already be set or getBounds
     * throws, and the nulls clear the other three slots.
     */
    public static void setRightDrawable(View view, Drawable drawable) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            drawable.setBounds(textView.getCompoundDrawables()[2].getBounds());
            textView.setCompoundDrawables(null, null,
                    drawable, null);
        }
    }

    /**
     * Slot 0 counterpart of setRightDrawable: it needs an existing left drawable and clears top,
     * right and bottom.
     */
    public static void setLeftDrawable(View view, Drawable drawable) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            drawable.setBounds(textView.getCompoundDrawables()[0].getBounds());
            textView.setCompoundDrawables(drawable, null,
                    null, null);
        }
    }

    /**
     * Slot 1 counterpart: it needs an existing top drawable and clears the other three.
     */
    public static void setTopDrawable(View view, Drawable drawable) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            drawable.setBounds(textView.getCompoundDrawables()[1].getBounds());
            textView.setCompoundDrawables(null, drawable,
                    null, null);
        }
    }

    public static void setPopupBackground(View view, Drawable drawable) {
        if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view).setDropDownBackgroundDrawable(drawable);
        }
    }

    /**
     * Slot 3 counterpart: it needs an existing bottom drawable and clears the other three.
     */
    public static void setBottomDrawable(View view, Drawable drawable) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            drawable.setBounds(textView.getCompoundDrawables()[3].getBounds());
            textView.setCompoundDrawables(null, null,
                    null, drawable);
        }
    }

    /**
     * The size is taken as raw pixels, so the user's font scale does not change it.
     */
    public static void setTextSize(View view, int textSizeInPixels) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixels);
        }
    }

    /**
     * ToggleButton off-label variant of applyText; the caller must pass a ToggleButton or the cast
     * throws.
     */
    private static void applyToggleTextOff(int value, View view, String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String dynamicContent = TextCache.getInstance().textHashMap.get(resourceName);
                ((ToggleButton) view).setTextOff(dynamicContent);
                PluginLogger.detail("setTextOffForToggleButton" + " key: " + resourceName + " value: " + dynamicContent);
            }
        }
    }
    /**
     * ToggleButton on-label variant of applyText, with the same cast requirement.
     */
    private static void applyToggleTextOn(int value, View view, String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String dynamicContent = TextCache.getInstance().textHashMap.get(resourceName);
                ((ToggleButton) view).setTextOn(dynamicContent);
                PluginLogger.detail("setTextOnForToggleButton" + " key: " + resourceName + " value: " + dynamicContent);
            }
        }
    }

    /**
     * The pattern all apply methods share: only ids in an application package qualify, the id is
     * turned into its entry name, and when TextCache holds that name its string replaces the
     * view's value. With no entry, the inflated value stays.
     */
    private static void applyText(int value, View view,String pluginId) {
        String resourceName = "";
        // The shift keeps the package byte, e.g. 0x7f0f0001 gives 0x7f and the framework id
        // 0x01040000 gives 1.
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((TextView) view).setText(text);
                PluginLogger.detail("setText" + " key: " + resourceName + " value: " + text);
            }
        }
    }

    /**
     * Hint variant of applyText for any TextView.
     */
    private static void applyHint(int value, View view,String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((TextView) view).setHint(text);
                PluginLogger.detail("setHint" + "  key: " + resourceName + " value: " + text);
            }
        }
    }

    /**
     * Toolbar subtitle variant; dynamicText calls it only on API 21+, where android.widget.Toolbar
     * exists.
     */
    private static void applySubtitle(int value, View view, String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((Toolbar) view).setSubtitle(text);
                PluginLogger.detail("setSubTitle" + " key: " + resourceName + " value: " + text);
            }
        }
    }

    /**
     * Toolbar title variant, called only under the same API 21 guard.
     */
    private static void applyTitle(int value, View view, String pluginId ) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((Toolbar) view).setTitle(text);
                PluginLogger.detail("setTitle" + " key: " + resourceName + " value: " + text);
            }
        }
    }

    /**
     * Completion-hint variant; the view must be an AutoCompleteTextView.
     */
    private static void applyCompletionHint(int value, View view , String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((AutoCompleteTextView) view).setCompletionHint(text);
                PluginLogger.detail("setCompletionHint" + " key: " + resourceName + " value: " + text);
            }
        }
    }

    /**
     * Query-hint variant; the view must be a SearchView.
     */
    private static void applyQueryHint(int value, View view , String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((SearchView) view).setQueryHint(text);
                PluginLogger.detail("setQueryHint" + " key: " + resourceName + " value: " + text);
            }
        }
    }

    /**
     * Switch on-label variant; the view must be a Switch.
     */
    private static void applySwitchTextOn(int value, View view , String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((Switch) view).setTextOn(text);
                PluginLogger.detail("setTextOnForSwitch" + " key: " + resourceName + " value: " + text);
            }
        }
    }

    /**
     * Switch off-label variant; the view must be a Switch.
     */
    private static void applySwitchTextOff(int value, View view , String pluginId) {
        String resourceName = "";
        if ((value >> 24) >= PluginConstant.APPLICATION_TYPE) {
            resourceName = getResourceName(value,pluginId);
            if ((TextCache.getInstance().textHashMap != null)
                    && TextCache.getInstance().textHashMap.containsKey(resourceName)) {
                String text = TextCache.getInstance().textHashMap.get(resourceName);
                ((Switch) view).setTextOff(text);
                PluginLogger.detail("setTextOffForSwitch" + " key: " + resourceName + " value: " + text);
            }
        }
    }

    public static void getUseStringId(AttributeSet attributeSet){
        for (int index = 0; index < attributeSet.getAttributeCount(); index++) {
            String attrName = attributeSet.getAttributeName(index);
            if(stringAttributeNames.contains(attrName)){
                String attrValue = attributeSet.getAttributeValue(index);
                if (attrValue.startsWith("@")) {
                    attrResIdMap.put(attrName,Integer.parseInt(attrValue.substring(1)));
                }
            }
        }
    }

    private static String getResourceName(int value,String pluginId){
        String resourceName = "";
        try {
            resourceName = PluginManager.getInstance(pluginId).getSkinManager().getResources().getResourceEntryName(value);
        }catch (Exception e) {

        }
        return resourceName;
    }


    /**
     * Rewrites the string attributes of one view from TextCache when the plugin's dynamic-text
     * switch is on: it collects the references, applies those that fit the view's types, then
     * clears the shared map.
     */
    public static void dynamicText(View view,AttributeSet attributeSet, String pluginId) {
        // TextUtils.isEmpty already covers null; on this return the map is neither filled nor
        // cleared.
        if(pluginId == null || TextUtils.isEmpty(pluginId) || !PluginManager.getInstance(pluginId).getDynamicTextSwitch()){
            return;
        }
        getUseStringId(attributeSet);
        // The type checks are independent rather than else-if, so a Switch, ToggleButton or
        // AutoCompleteTextView, each also a TextView, gets text and hint and then its own
        // attributes.
        if (view instanceof TextView) {
            if(attrResIdMap.containsKey("text")){
                applyText(attrResIdMap.get("text"), view, pluginId);
            }
            if(attrResIdMap.containsKey("hint")){
                applyHint(attrResIdMap.get("hint"), view, pluginId);
            }
        }
        if (view instanceof SearchView) {
            if(attrResIdMap.containsKey("queryHint")){
                applyQueryHint(attrResIdMap.get("queryHint"), view, pluginId);
            }
        }
        if (view instanceof Switch) {
            if(attrResIdMap.containsKey("textOn")){
                applySwitchTextOn(attrResIdMap.get("textOn"), view, pluginId);
            }
            if(attrResIdMap.containsKey("textOff")){
                applySwitchTextOff(attrResIdMap.get("textOff"), view, pluginId);
            }
        }
        if (view instanceof ToggleButton) {
            if(attrResIdMap.containsKey("textOn")){
                applyToggleTextOn(attrResIdMap.get("textOn"), view, pluginId);
            }
            if(attrResIdMap.containsKey("textOff")){
                applyToggleTextOff(attrResIdMap.get("textOff"), view, pluginId);
            }
        }
        if (view instanceof AutoCompleteTextView) {
            if(attrResIdMap.containsKey("completionHint")){
                applyCompletionHint(attrResIdMap.get("completionHint"), view, pluginId);
            }
        }
        // android.widget.Toolbar exists only from API 21, so even the instanceof test stays behind
        // this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(view instanceof Toolbar){
                if(attrResIdMap.containsKey("title")){
                    applyTitle(attrResIdMap.get("title"), view, pluginId);
                }
                if(attrResIdMap.containsKey("subtitle")){
                    applySubtitle(attrResIdMap.get("subtitle"), view,  pluginId);
                }
            }
        }
        // The map is static, so clearing it keeps one view's references out of the next call.
        attrResIdMap.clear();
    }

    /**
     * Returns input from index on, or the whole input when index is negative or past the end:
     * ("abc", 1) gives "bc", ("abc", 3) gives "", ("abc", 5) gives "abc".
     */
    public static String getSubstring(String input, int index) {
        String output = input;
        try {
            output = input.substring(index);
        } catch (StringIndexOutOfBoundsException ignore) {
        }
        return output;
    }
    /**
     * Sends every rule target that carries an application package id through antiGetIdentifier and
     * writes the params back to the view.
     */
    public static void updateRelativeLayoutLayoutParams(View view,String pluginId) {
        if(view.getLayoutParams() instanceof  RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int[] rules = layoutParams.getRules();

            // rules is indexed by verb (RIGHT_OF, BELOW and so on); boolean rules hold
            // RelativeLayout.TRUE (-1) and unset ones 0, whose shifts give -1 and 0.
            for (int i = 0; i < rules.length; i++) {
                if ((rules[i] >> 24) >= PluginConstant.APPLICATION_TYPE) {    // app resource id, not a framework one
                    layoutParams.addRule(i, PluginManager.getInstance(pluginId).getSkinManager().antiGetIdentifier(rules[i]));
                }
            }
            // From API 23 the remapped RIGHT_OF and LEFT_OF targets are also copied into END_OF
            // and START_OF, so the relative slots carry the same new id.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(layoutParams.getRule(RelativeLayout.RIGHT_OF) >> 24 >= PluginConstant.APPLICATION_TYPE){
                    layoutParams.addRule(RelativeLayout.END_OF,layoutParams.getRule(RelativeLayout.RIGHT_OF));
                }
                if(layoutParams.getRule(RelativeLayout.LEFT_OF) >> 24 >= PluginConstant.APPLICATION_TYPE){
                    layoutParams.addRule(RelativeLayout.START_OF,layoutParams.getRule(RelativeLayout.LEFT_OF));
                }
            }
            // Setting the params again makes the view request a layout with the changed rules.
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Acts only when Build.BRAND equals the checked string exactly (case-sensitive) and the plugin
     * applies skins. It points all three TextView selection handles at the framework's middle
     * handle drawable, overwriting handles already set.
     */
    public static void fixHuaweiTextViewBug(View view,String pluginId){
        if (!Build.BRAND.equals("HUAWEI") ){
            return;
        }
        if(pluginId == null || TextUtils.isEmpty(pluginId) || !PluginManager.getInstance(pluginId).getApplySkin() ){
            return;
        }
        if (view instanceof TextView) {

            TextView textView = ((TextView) view);
            try {
                int identifier  = textView.getContext().getApplicationContext().getResources().getIdentifier("text_select_handle_middle_material", "drawable", "android");
                // Below API 21 nothing changes; from API 29 the public setters are used, and from
                // 21 to 28 the private resource-id fields are written by reflection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  ) {
                    // An identifier of 0 (name not found) makes getDrawable throw, and the catch
                    // leaves the handles as they were.
                    Drawable drawable = textView.getContext().getApplicationContext().getDrawable(identifier);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        textView.setTextSelectHandle(drawable);
                        textView.setTextSelectHandleRight(drawable);
                        textView.setTextSelectHandleLeft(drawable);
                    }else {
                        // If a build lacks one of these private fields, NoSuchFieldException stops
                        // the writes that follow it.
                        Field handleResField = TextView.class.getDeclaredField("mTextSelectHandleRes");
                        handleResField.setAccessible(true);
                        handleResField.set(textView, identifier);
                        Field leftHandleResField = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                        leftHandleResField.setAccessible(true);
                        leftHandleResField.set(textView, identifier);
                        Field rightHandleResField = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                        rightHandleResField.setAccessible(true);
                        rightHandleResField.set(textView, identifier);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Acts only below API 21 on devices whose brand matches exactly, and replaces only the middle
     * handle resource field, leaving left and right as they are.
     */
    public static void fixSamsungTextViewBug(View view,String pluginId){
        if (!Build.BRAND.equals("samsung") ){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if(pluginId == null || TextUtils.isEmpty(pluginId) || !PluginManager.getInstance(pluginId).getApplySkin() ){
            return;
        }
        if (view instanceof TextView) {
            TextView textView = ((TextView) view);
            try {
                Field handleResField = TextView.class.getDeclaredField("mTextSelectHandleRes");
                int identifier  = textView.getContext().getApplicationContext().getResources().getIdentifier("text_select_handle_middle", "drawable", "android");
                handleResField.setAccessible(true);
                handleResField.set(textView, identifier);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //编辑框drawable = 0 兼容性BUG
    public static void fixTextSelectHandleBug(View view,String pluginId){
        // Runs on any device and fills only handles still unset (a null drawable on API 29+,
        // resource id 0 on 21 to 28), so handles a theme already supplies are kept.
        if(pluginId == null || TextUtils.isEmpty(pluginId) ||  !PluginManager.getInstance(pluginId).getApplySkin()){
            return;
        }
        if (view instanceof TextView) {
            TextView textView = ((TextView) view);
            try {
                int identifier = 0;
                try {
                    // getIdentifier returns 0 rather than throwing for an unknown name, so a 0
                    // here sends the lookup on to the older drawable name.
                    identifier = textView.getContext().getApplicationContext().getResources().getIdentifier("text_select_handle_middle_material", "drawable", "android");
                } catch (Exception e) {
                    PluginLogger.detail("drawable text_select_handle_middle_material is 0");
                }
                if(identifier == 0){
                    try {
                        identifier = textView.getContext().getApplicationContext().getResources().getIdentifier("text_select_handle_middle", "drawable", "android");
                    } catch (Exception e) {
                        PluginLogger.detail("drawable text_select_handle_middle is 0");
                    }
                }
                // If neither name resolves, the view is left untouched.
                if (identifier != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  ) {
                        Drawable drawable = textView.getContext().getApplicationContext().getDrawable(identifier);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if(textView.getTextSelectHandle() == null ){
                                textView.setTextSelectHandle(drawable);
                            }
                            if(textView.getTextSelectHandleRight() == null ){
                                textView.setTextSelectHandleRight(drawable);
                            }
                            if(textView.getTextSelectHandleLeft() == null ){
                                textView.setTextSelectHandleLeft(drawable);
                            }

                        }else{
                            Field handleResField = TextView.class.getDeclaredField("mTextSelectHandleRes");
                            handleResField.setAccessible(true);
                            if(handleResField.getInt(textView) == 0 ){
                                handleResField.set(textView, identifier);
                            }

                            Field leftHandleResField = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                            leftHandleResField.setAccessible(true);
                            if(leftHandleResField.getInt(textView) == 0 ){
                                leftHandleResField.set(textView, identifier);
                            }


                            Field rightHandleResField = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                            rightHandleResField.setAccessible(true);
                            if(rightHandleResField.getInt(textView) == 0 ){
                                rightHandleResField.set(textView, identifier);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs one new SkinFactory2 as both mFactory and mFactory2 of the context's inflater by
     * writing the private fields, replacing any earlier factory; the public setFactory2 throws
     * once a factory is set. On a reflection failure the inflater keeps its factories.
     */
    public static void hookLayoutInflater(Context context,String pluginId) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        try {
            SkinFactory2 factory2 = new SkinFactory2(pluginId);
            // Both fields are looked up before either is written, so a missing field leaves both
            // unchanged.
            Field mFactory = LayoutInflater.class.getDeclaredField("mFactory");
            Field mFactory2 = LayoutInflater.class.getDeclaredField("mFactory2");
            mFactory.setAccessible(true);
            mFactory2.setAccessible(true);
            mFactory.set(layoutInflater, factory2);
            mFactory2.set(layoutInflater, factory2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the Context overload, but for an inflater the caller already holds.
     */
    public static void hookLayoutInflater(LayoutInflater layoutInflater, String pluginId) {

        try {
            SkinFactory2 factory2 = new SkinFactory2(pluginId);
            Field mFactory = LayoutInflater.class.getDeclaredField("mFactory");
            Field mFactory2 = LayoutInflater.class.getDeclaredField("mFactory2");
            mFactory.setAccessible(true);
            mFactory2.setAccessible(true);
            mFactory.set(layoutInflater, factory2);
            mFactory2.set(layoutInflater, factory2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
