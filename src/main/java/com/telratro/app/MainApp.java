package com.telratro.app;

import android.content.Context;
import android.content.res.Resources;

import org.telratro.sdk.WazzApplication;

/**
 * The application named in the manifest. Keeps its context in a static field so classes without a
 * context of their own (ServiceClosedApp) can reach the stored values and the resources.
 */
public class MainApp extends WazzApplication {

    /**
     * Set in onCreate, before any activity, service or receiver of the app is created.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Resources getResourcesSafe() {
        // Throws NullPointerException if called before onCreate has set mContext.
        return mContext.getResources();
    }
}
