/*
 * Starts crash reporting once per process when the application is created, before any activity or
 * service runs.
 */
package com.lanvovex.oximeter;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class OximeterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
