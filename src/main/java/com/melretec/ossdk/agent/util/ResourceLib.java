/*
 * Resolves resource ids by name and type in the host application's package through
 * OSApplication.sContext. Layouts, views, strings and styles are therefore found at run time.
 */
package com.melretec.ossdk.agent.util;

import com.melretec.ossdk.agent.ui.OSApplication;

/**
 * Resource ids by name, so the SDK needs no R class of its own.
 */
public class ResourceLib {

    private static int getId(String name, String type) {
        // getIdentifier returns 0 when nothing matches, so a misspelt name fails only where the id
        // is used.
        return OSApplication.sContext.getResources().getIdentifier(name, type, OSApplication.sContext.getPackageName());
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getViewID(String name) {
        return getId(name, "id");
    }

    public static int getStyleId(String name) {
        return getId(name, "style");
    }

    public static String getStringFormResouse(String name) {
        // With an unknown name, the id is 0 and getString throws Resources.NotFoundException.
        return OSApplication.sContext.getString(getStringId(name));
    }
}
