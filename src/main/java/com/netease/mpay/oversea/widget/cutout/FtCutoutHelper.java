/*
 * Detects and records display-cutout geometry through a platform feature query. isFeatureSupported
 * loads a platform class by name through the context's class loader and calls its isFeatureSupport
 * method by reflection. applyCutoutRects builds one CutoutInfo for the edge the cutout sits on in
 * the current orientation and stores it in the inherited cutoutInfos array. applyCutout passes the
 * edges on to the inherited applyCutoutToEdges.
 */
package com.netease.mpay.oversea.widget.cutout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Window;

import com.netease.mpay.oversea.widget.DisplayUtil;

import java.lang.reflect.Method;

public class FtCutoutHelper extends CutoutHelper {
    @Override
    protected boolean isFeatureSupported(Context activity) {
        // Any reflection failure, such as the class not existing on this device, is caught and the
        // method falls through to false.
        try {
            final ClassLoader cl = activity.getClassLoader();
            final Class<?> featureClz = cl.loadClass("android.util.FtFeature");
            final Method[] methods = featureClz.getMethods();

            if (methods != null) {
                for (final Method m : methods) {
                    if (m != null) {
                        // The name match ignores case, and the first matching method that returns
                        // true ends the search; a false result keeps scanning the remaining
                        // methods.
                        if (m.getName().equalsIgnoreCase("isFeatureSupport")) {
                            if ((boolean) m.invoke(featureClz, 0x00000020)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (final Throwable ignored) {
        }
        return false;
    }

    @Override
    protected int applyCutoutRects(Context activity, Window window) {
        final int height = DisplayUtil.getCutoutHeight(activity, 0);
        final int orientation = activity.getResources().getConfiguration().orientation;
        // Portrait places the cutout on the top edge, as a rect of zero width spanning height
        // pixels downward; every other orientation treats it as the left edge, with the height
        // used as its width.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            CutoutInfo cutoutInfo = new CutoutInfo();
            Rect r = new Rect(0, 0, 0, height);
            cutoutInfo.setScreenSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
            cutoutInfo.setCutout(height, CutoutInfo.FLAG_TOP, r);
            // Only the second slot is filled in portrait, and the other edges stay null.
            cutoutInfos = new CutoutInfo[] { null, cutoutInfo, null, null };
        } else {
            CutoutInfo cutoutInfo = new CutoutInfo();
            Rect r = new Rect(0, 0, height, 0);
            cutoutInfo.setScreenSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
            cutoutInfo.setCutout(height, CutoutInfo.FLAG_LEFT, r);
            // Slot 0 holds the left edge in landscape; the other edges stay null.
            cutoutInfos = new CutoutInfo[] { cutoutInfo, null, null, null };
        }
        // The same value from DisplayUtil sizes the rect and is returned in both branches.
        return height;
    }

    @Override
    public void applyCutout(Context activity, Window window, CutoutEdge[] edges) {
        applyCutoutToEdges(activity, window, edges);
    }

}
