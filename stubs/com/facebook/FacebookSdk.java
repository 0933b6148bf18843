package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start; the stand-in needs no set-up.
 */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
