/*
 * Starts MicroEnd once per process, before any activity, with the application context and a sender
 * ID.
 */
package com.lanbenia.viceblocks;

import android.app.Application;

import com.bravalio.platform.android.microend.MicroEnd;

public class MyApplication extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
        MicroEnd.initInApplication(getApplicationContext(), "YOUR_SENDER_ID");
    }
}
