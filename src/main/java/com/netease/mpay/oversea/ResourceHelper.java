package com.netease.mpay.oversea;

import com.netease.mpay.oversea.session.SdkContext;

/** Finds the account screens' resources by name. */
public class ResourceHelper {
    public static boolean isDebug() {
        return SdkContext.getInstance().isDebug();
    }

    /** The id of the resource of that name and type ("drawable", "string"...), 0 when there is none. */
    public static int findResource(String name, String type) {
        try {
            // Reads the static field R$type.name by reflection, e.g. ("icon", "drawable") reads
            // R.drawable.icon.
            return Class.forName(R.class.getName() + "$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            // Any failure, including an unknown type or name or a null, yields 0, which no
            // resource id uses.
            return 0;
        }
    }

    /** The drawable to show for resId; there is no skin that replaces drawables, so resId itself. */
    public static int resolveDrawableRes(int resId) {
        return resId;
    }
}
