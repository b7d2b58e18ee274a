/*
 * Holds the application context and the key-value settings loaded from assets/app.properties.
 * setContext must run before any getter, since the settings start empty and getAppDirPath needs
 * the context.
 */
package com.jh.common.app.application;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's context and its settings (assets/app.properties): id, name and storage folder.
 */
public class AppSystem {

    private static final AppSystem INSTANCE = new AppSystem();

    private Context context;
    private final Properties settings = new Properties();

    public static AppSystem getInstance() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        this.context = context.getApplicationContext();
        // Clearing first means a repeated call keeps only the keys found in the file.
        settings.clear();
        try (InputStream in = this.context.getAssets().open("app.properties")) {
            // Read as UTF-8 through a reader, so non-ASCII values load as written and not as
            // ISO-8859-1.
            settings.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("assets/app.properties is missing", e);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getSetting(String key) {
        // Gives null for a key the file lacks.
        return settings.getProperty(key);
    }

    public String getAppId() {
        return getSetting("appId");
    }

    public String getAPPName() {
        return getSetting("appName");
    }

    /** The app's storage folder, ending in "/". */
    public String getAppDirPath() {
        // Resolved under the app's internal files folder; mkdirs creates any missing folders.
        File dir = new File(context.getFilesDir(), getSetting("appDir"));
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
