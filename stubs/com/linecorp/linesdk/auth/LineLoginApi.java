package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the LINE SDK's login: the LINE app's login screen, started for result, answers
 * with the user's profile and access token.
 */
public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent("jp.line.android.LOGIN").setPackage("jp.naver.line.android").putExtra("channel_id", channelId);
    }

    /** The login in the screen's answer, or null when it holds no user. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        return data == null || data.getStringExtra("user_id") == null ? null : new LineLoginResult(data);
    }

    public static class LineLoginResult {
        public final String userId;
        public final String displayName;
        public final String accessToken;

        LineLoginResult(Intent data) {
            userId = data.getStringExtra("user_id");
            displayName = data.getStringExtra("user_name");
            accessToken = data.getStringExtra("access_token");
        }
    }
}
