// Stand-in for Facebook's app events logger: not the real SDK; only keeps the activated application.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static volatile Application application;

    private AppEventsLogger() {
    }

    public static void activateApp(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
