package com.vk.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the VK SDK's login: VK's authorization screen, started for result, answers with
 * the user's id and access token.
 */
public class VKSdk {

    public static Intent getLoginIntent(Context context) {
        return new Intent("com.vkontakte.android.action.SDK_AUTH").setPackage("com.vkontakte.android");
    }

    /** The token in the screen's answer, or null when it holds no user. */
    public static VKAccessToken getAccessToken(Intent data) {
        return data == null || data.getStringExtra("user_id") == null ? null : new VKAccessToken(data);
    }

    public static class VKAccessToken {
        public final String userId;
        public final String userName;
        public final String accessToken;

        VKAccessToken(Intent data) {
            userId = data.getStringExtra("user_id");
            userName = data.getStringExtra("user_name");
            accessToken = data.getStringExtra("access_token");
        }
    }
}
