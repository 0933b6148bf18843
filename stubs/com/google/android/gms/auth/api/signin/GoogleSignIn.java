package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In in Play services: the sign-in screen is Play services' activity,
 * started for result, and its answer carries the signed-in account.
 */
public class GoogleSignIn {

    public static Intent getSignInIntent(Context context) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    /** The account in the sign-in screen's answer, or null when it holds none. */
    public static Account getSignedInAccountFromIntent(Intent data) {
        return data == null || data.getStringExtra("user_id") == null ? null : new Account(data);
    }

    public static class Account {
        public final String id;
        public final String displayName;
        public final String idToken;

        Account(Intent data) {
            id = data.getStringExtra("user_id");
            displayName = data.getStringExtra("user_name");
            idToken = data.getStringExtra("access_token");
        }
    }
}
