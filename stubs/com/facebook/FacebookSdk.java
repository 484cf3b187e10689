// Stand-in for the Facebook SDK entry point: not the real SDK; only keeps the application id.
package com.facebook;

public final class FacebookSdk {
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * Gives null until set here; the real SDK throws when it is not initialized.
     */
    public static String getApplicationId() {
        return applicationId;
    }
}
