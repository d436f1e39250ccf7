package com.xiaomi.mgp.sdk.migamesdk.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app package, so the SDK code needs no R class.
 * An unknown name gives 0.
 */
public class ResourcesUtils {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }
}
