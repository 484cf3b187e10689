/*
 * Stores the Application in sContext, the context the SDK's static utilities rely on, and
 * initialises the Facebook plugin with the manifest's facebook_app_id meta-data.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Application;
import android.content.Context;

import com.melretec.ossdk.agent.login.FacebookPlugin;
import com.melretec.ossdk.agent.util.ConfigReader;

public class OSApplication extends Application {
    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        FacebookPlugin.init(this, ConfigReader.getValue(this, "facebook_app_id"));
    }
}
