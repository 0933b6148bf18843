package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the token the login screen issued for a user.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    /** The user's name as the login screen gave it; the Graph "me" stand-in answers with it. */
    final String userName;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Nothing to refresh: the stand-in's tokens do not expire. */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
