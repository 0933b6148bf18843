package com.twitter.sdk.android;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Twitter Kit's login and tweet composer: both are Twitter's screens, started for
 * result; the login screen answers with the user's session.
 */
public class Twitter {

    public static Intent getLoginIntent(Context context, String consumerKey, String consumerSecret) {
        return new Intent("com.twitter.android.LOGIN").setPackage("com.twitter.android").putExtra("consumer_key", consumerKey);
    }

    public static Intent getComposerIntent(Context context, String text, String url, String imageUrl) {
        return new Intent("com.twitter.android.COMPOSE").setPackage("com.twitter.android")
                .putExtra("text", text).putExtra("url", url).putExtra("image_url", imageUrl);
    }

    /** The session in the login screen's answer, or null when it holds no user. */
    public static Session getSession(Intent data) {
        return data == null || data.getStringExtra("user_id") == null ? null : new Session(data);
    }

    public static class Session {
        public final String userId;
        public final String userName;
        public final String authToken;

        Session(Intent data) {
            userId = data.getStringExtra("user_id");
            userName = data.getStringExtra("user_name");
            authToken = data.getStringExtra("access_token");
        }
    }
}
