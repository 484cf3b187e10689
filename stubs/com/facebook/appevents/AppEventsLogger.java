// Stand-in for Facebook's app events logger: not the real SDK; only keeps the activated application.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static Application application;

    /**
     * Only stores the app; the real call starts event logging.
     */
    public static void activateApp(Application app) {
        application = app;
    }
}
