package com.milerex.fluidguy.model;

import android.content.Context;

import java.util.Map;

/**
 * The app-settings reply: the settings of each app, keyed by its package name.
 */
public class AppConfig {

    private Map<String, App> apps;

    /**
     * The settings of the running app; an empty App when the reply has none for it, never null.
     */
    public App getConfig(Context context) {
        App app = apps == null ? null : apps.get(context.getPackageName());
        return app != null ? app : new App();
    }
}
