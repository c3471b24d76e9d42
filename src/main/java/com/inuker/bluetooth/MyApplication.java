package com.inuker.bluetooth;

import android.app.Application;

/**
 * Keeps the application's context for the helpers that take none (CommonUtils, ClientManager).
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
