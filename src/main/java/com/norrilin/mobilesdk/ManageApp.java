/*
 * Application subclass whose onCreate only calls the platform default.
 */
package com.norrilin.mobilesdk;

import android.app.Application;

public class ManageApp extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
    }
}
