/*
 * Wraps the Facebook SDK for login and link sharing, and reports each outcome to a listener
 * supplied by the caller. initFacebookSDK must run first: it creates the single CallbackManager,
 * registers the login and share callbacks on it once, and builds the ShareDialog. login and share
 * only store the caller's listener in a static field before starting the SDK flow, so the
 * registered callbacks report to whichever listener was stored last. The host activity must pass
 * its results to onActivityResult, which feeds them to the CallbackManager and so triggers those
 * callbacks. A successful login ends in handleProfile(Profile), which turns the user id, name and
 * token into parameters.
 */
package com.bravalio.platform.android.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Replaced on each login or share call and read by callbacks that are registered once, so an
     * earlier caller's listener stops receiving results.
     */
    private static XinydInterface.onThirdPartyLoginListener mOnThirdPartyLoginListener;
    private static XinydInterface.onThirdPartyShareListener mOnThirdPartyShareListener;

    /**
     * Null until initFacebookSDK succeeds on API 14 or later; the null check makes init run only
     * once and makes onActivityResult a no-op before then.
     */
    private static CallbackManager mCallbackManager;
    private static ShareDialog mShareDialog;

    public static void initFacebookSDK() {
        // Below API 14 the callback manager and the share dialog stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if (mCallbackManager == null) {
                FacebookSdk.sdkInitialize(Constant.activity);
                mCallbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().registerCallback(
                        mCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                handleLoginResult(loginResult);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                // The listener gets the fixed code -1 together with the exception
                                // message.
                                if (mOnThirdPartyLoginListener != null) {
                                    mOnThirdPartyLoginListener.onFailed(-1, exception.getMessage());
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (mOnThirdPartyLoginListener != null) {
                                    mOnThirdPartyLoginListener.onCanceled();
                                }
                            }
                        });

                mShareDialog = new ShareDialog(Constant.activity);
                mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (mOnThirdPartyShareListener != null) {
                            mOnThirdPartyShareListener.onSuccessed();
                        }
                    }

                    @Override
                    public void onCancel() {
                        XinydUtils.logE("fb share cancel");
                        if (mOnThirdPartyShareListener != null) {
                            mOnThirdPartyShareListener.onCanceled();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        XinydUtils.logE("fb share FacebookException: " + error.getMessage());
                        if (mOnThirdPartyShareListener != null) {
                            mOnThirdPartyShareListener.onFailed();
                        }
                    }
                });

            }
        } else {
            XinydUtils.logD("android api版本小于14，不支持facebook sdk");
        }
    }

    /**
     * LoginManager.logOut clears the SDK's current token and profile; the token check skips the
     * call when no session exists.
     */
    private static void logout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    public static void login(XinydInterface.onThirdPartyLoginListener fbLoginListener) {
        // Logging out first drops any earlier session, so the login dialog asks for public_profile
        // and email again instead of reusing an old account.
        logout();

        mOnThirdPartyLoginListener = fbLoginListener;

        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        if (currentToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "email"));
        } else {
            handleProfile(currentToken);
        }
    }

    private static void handleLoginResult(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        // Setting the token as current lets handleProfile(Profile) read it back through
        // AccessToken.getCurrentAccessToken.
        AccessToken.setCurrentAccessToken(accessToken);
        AccessToken.refreshCurrentAccessTokenAsync();
        // The SDK may not have loaded a profile yet right after login; in that case the token is
        // used to fetch one.
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            handleProfile(currentProfile);
        } else {
            handleProfile(accessToken);
        }
    }

    /**
     * Uses the cached profile and issues a Graph request only when none exists; a failed request
     * goes to the login listener with code -1.
     */
    private static void handleProfile(AccessToken accessToken) {
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            handleProfile(currentProfile);
        } else {
            getProfileFromAccessToken(accessToken, new onGetFacebookProfileListener() {
                @Override
                public void onSuccessed(Profile profile) {
                    handleProfile(profile);
                }

                @Override
                public void onFailed(String errorMsg) {
                    if (mOnThirdPartyLoginListener != null) {
                        mOnThirdPartyLoginListener.onFailed(-1, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Builds the third-party login parameters from the profile id, the profile name and the
     * current token.
     */
    private static void handleProfile(Profile profile) {
        String userId = profile.getId();
        String userName = profile.getName();
        String accessToken = AccessToken.getCurrentAccessToken().getToken();
        HashMap<String, String> params = XinydThirdPartyUtils.getParams(userId, userName, accessToken);
        if (mOnThirdPartyLoginListener != null) {
            mOnThirdPartyLoginListener.onSuccessed(params);
        }
    }

    /**
     * Internal callback that carries the result of the Graph request back to
     * handleProfile(AccessToken).
     */
    private interface onGetFacebookProfileListener {

        void onSuccessed(Profile profile);

        void onFailed(String errorMsg);
    }

    private static void getProfileFromAccessToken(AccessToken accessToken, final onGetFacebookProfileListener fbProfileListener) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // When the request fails the callback object can be null, and the call on
                        // it then throws into the catch below, which reports unknown_error.
                        try {
                            String userId = object.optString("id", "");
                            String userName = object.optString("name", "");
                            // An empty id, including a missing field that falls back to the ""
                            // default, counts as failure because the login parameters need it.
                            if (!TextUtils.isEmpty(userId)) {
                                // Only id and name are filled in; storing this as the current
                                // profile lets a later handleProfile(AccessToken) skip the Graph
                                // request.
                                Profile profile = new Profile(userId, "", "", "", userName, null);
                                Profile.setCurrentProfile(profile);
                                if (fbProfileListener != null) {
                                    fbProfileListener.onSuccessed(profile);
                                }
                            } else {
                                if (fbProfileListener != null) {
                                    fbProfileListener.onFailed(XinydUtils.getMessage("fb_user_id_is_null"));
                                }
                            }
                        } catch (Exception e) {
                            XinydUtils.logE("getProfileFromAccessToken: " + e.getMessage());
                            if (fbProfileListener != null) {
                                fbProfileListener.onFailed(XinydUtils.getMessage("unknown_error"));
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Restricting the fields to id and name keeps the response to the two values read above.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void share(boolean useAppLink, String serverUrl, String title, String redirectUrl,
                             String description, String imgUrl, String hashTag, String requestMsg,
                             XinydInterface.onThirdPartyShareListener shareListener) {
        mOnThirdPartyShareListener = shareListener;
        // When the dialog cannot show link content, the listener fails at once and nothing else
        // runs.
        if (ShareDialog.canShow(ShareLinkContent.class) == false) {
            if (shareListener != null) {
                shareListener.onFailed();
            }
            return;
        }

        try {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

            StringBuilder url = new StringBuilder();
            // serverUrl is appended as it is, so it must end with a slash for fb_share.php to form
            // its own path segment.
            url.append(serverUrl);
            url.append("fb_share.php?");
            url.append("use_app_link=");
            // Each value after this is URL-encoded as UTF-8; with useAppLink true and title "A B",
            // the query begins use_app_link=1&title=A+B.
            url.append(useAppLink ? 1 : 0);
            url.append("&title=");
            // A null title, description, imgUrl, redirectUrl or Constant.fbAppID makes encode
            // throw, and the catch reports that as onFailed.
            url.append(URLEncoder.encode(title, "utf-8"));
            url.append("&description=");
            url.append(URLEncoder.encode(description, "utf-8"));
            url.append("&image=");
            url.append(URLEncoder.encode(imgUrl, "utf-8"));
            url.append("&app_id=");
            url.append(URLEncoder.encode(Constant.fbAppID, "utf-8"));
            url.append("&redirect_url=");
            url.append(URLEncoder.encode(redirectUrl, "utf-8"));
            String contentUrl = url.toString();
            XinydUtils.logE("contentUrl: " + contentUrl);
            builder.setContentUrl(Uri.parse(contentUrl));

            // Hashtag and quote are optional, and empty or null values are left off the content.
            if (!TextUtils.isEmpty(hashTag)) {
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
            }
            if (!TextUtils.isEmpty(requestMsg)) {
                builder.setQuote(requestMsg);
            }
            ShareLinkContent content = builder.build();
            // The outcome arrives later through the callbacks registered in initFacebookSDK, not
            // from this call.
            mShareDialog.show(content);
        } catch (Exception e) {
            if (shareListener != null) {
                shareListener.onFailed();
            }
            e.printStackTrace();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; without it the login and share
     * callbacks never fire.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
