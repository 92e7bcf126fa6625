/*
 * The application class named in the manifest. On create it sets up AppPreferences, so that
 * getInstance() works without a context everywhere else, and it keeps itself for the helpers that
 * need a context without being given one. subCategoryId is the sub category whose featured images,
 * catalogs and promoted links the app asks for.
 */
package com.talvabex.cpbackgroundchanger.ui;

import android.app.Application;

import unnamed.AppPreferences;

public class BgChangerApplication extends Application {
    public static int subCategoryId = 154;

    private static BgChangerApplication instance;

    public static BgChangerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPreferences.init(this);
    }
}
