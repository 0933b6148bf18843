/*
 * Glue between a host activity and the game page in a WebView, kept entirely in static fields.
 * initInActivity must run first. It stores the WebView and initialises Xinyd and Facebook. It
 * fetches game package info and, on either outcome, loads the page URL on the UI thread and
 * derives rootPath. The lifecycle and result methods forward to Xinyd, and some also pause or
 * resume MicroEndUtils or save cookies. A pending file-chooser callback is completed from
 * onActivityResult. A layout listener moves the root layout up while the soft keyboard covers a
 * large part of the window.
 */
package com.bravalio.platform.android.microend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.microend.widget.GameWebView;
import com.bravalio.platform.android.microend.widget.LoadingTextView;
import com.bravalio.platform.android.microend.widget.WelcomeImageView;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

import java.net.URLDecoder;

@SuppressLint("NewApi")
public class MicroEnd {
	/**
	 * Request code that onActivityResult treats as a file-chooser result; the picker must be
	 * started with this same value.
	 */
	public static final int RESULT_CODE_FILE_CHOOSER = 144257;

	/**
	 * input like <input file="">
	 */
	public static ValueCallback<Uri[]> uploadMessageAboveL = null;
	/**
	 * Number of pixels the root layout is currently moved up; 0 means the layout is not shifted.
	 */
	private static int keyboardHeight = 0;
	/**
	 * 刊登的loading
	 */
	public static LoadingTextView loadingTextView;
	public static WelcomeImageView welcomeImageView;
	/**
	 * 刊登的root path
	 */
	public static String rootPath;

	/**
	 * 刊登的weibview
	 */
	public static GameWebView gameWebView;
	public static void onStart() {
		Xinyd.xinydOnStart();
	}

	public static void onResume() {
		Xinyd.xinydOnResume();
		MicroEndUtils.MicroEndOnRestart();
	}

	public static void onPause() {
		Xinyd.xinydOnPause();
		MicroEndUtils.MicroEndOnPause();
		//存储cookie
		CookieUtils.saveCookies(Constant.activity, Constant.miroendURL);
	}

	public static void onStop() {
		Xinyd.xinydOnStop();
	}

	public static void onDestroy() {
	    
		Xinyd.xinydOnDestroy();
	}

	public static void onRestart() {
		Xinyd.xinydOnRestart();
	}


    public static void onNewIntent(Intent intent) {
        Xinyd.xinydOnNewIntent(intent);
        String message = intent.getStringExtra("frontend_params");
        // Wraps the frontend_params extra as {"errorCode":0,"errorMsg":...,"data":message} and
        // raises sdkNotifactionReceived in the page. Without the extra, only Xinyd sees the
        // intent.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errorCode",0);
                jsonObject.put("errorMsg","");
                jsonObject.put("data",message);
                MicroEndUtils.nativeCallJS("sdkNotifactionReceived",jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Xinyd.xinydOnActivityResult(requestCode, resultCode, data);

		// Xinyd receives every result first; only file-chooser results are handled further here.
		if (requestCode == RESULT_CODE_FILE_CHOOSER) {
			if (null == uploadMessageAboveL) {
				return;
			}
			// Stays null when the picker was cancelled or returned no data, and null is what the
			// callback then receives.
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK && data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				// A single data URI replaces any clip list built above. If the picker fills both,
				// three clipped files become a one-element array.
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}

			}
			uploadMessageAboveL.onReceiveValue(results);
			// Cleared so that a later result with no new callback stops at the null check above.
			uploadMessageAboveL = null;
		}

	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Xinyd.xinydOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void initInApplication(Context context, String senderID) {
	    XinydAFTracking.initTracking(context,senderID);

	}
	/**
	 * 刊登接入初始化
	 */
	public static void initInActivity(final FrameLayout rootLayout, final GameWebView webView, final Activity activity, final String testURL, int gameID, String language, int platformID, String clientID, String clientSecret, boolean debugMode, String displayMode, String packageName, String resPackageName) {
		// With a null webView nothing is initialised at all.
		if (null != webView) {
		    gameWebView = webView;
			Xinyd.init(activity, gameID, language, platformID, clientID, clientSecret, debugMode, displayMode, packageName, resPackageName);
			// Reports the click of a notification that started the app.
			Xinyd.xinydOnCreate(null);
			FacebookHelper.initFacebookSDK();

            //1st entrance count number
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoadingTextView.addCount();
                }
            }).start();

            AppCacheManager.start();

			// Both outcomes load the page, and testURL wins when set. Only the success path
			// URL-decodes the address first. rootPath keeps everything up to and including the
			// last slash, so a/b/index.html gives a/b/.
			Xinyd.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
				@Override
				public void onSuccessed() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(testURL)) {
								Constant.miroendURL = testURL;
							}
							if (!TextUtils.isEmpty(Constant.miroendURL) && null != webView) {
								Constant.miroendURL = URLDecoder.decode(Constant.miroendURL);
								XinydUtils.logE("Constant.miroendURL: " + Constant.miroendURL);
								//设置cookie
								CookieUtils.setCookies(activity, Constant.miroendURL);

								webView.loadUrl(Constant.miroendURL);
								rootPath = Constant.miroendURL.substring(0, Constant.miroendURL.lastIndexOf("/") + 1);
								XinydUtils.logE("rootPath: " + rootPath);
							} else {
								XinydToastUtil.showMessage(activity, MicroEndUtils.getMessage("get_game_url_failed"));
							}
						}
					});
				}

				@Override
				public void onFailed() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(testURL)) {
								Constant.miroendURL = testURL;
							}
							if (!TextUtils.isEmpty(Constant.miroendURL) && null != webView) {
								//设置cookie
								CookieUtils.setCookies(activity, Constant.miroendURL);
								webView.loadUrl(Constant.miroendURL);
								rootPath = Constant.miroendURL.substring(0, Constant.miroendURL.lastIndexOf("/") + 1);
								XinydUtils.logE("rootPath: " + rootPath);
							} else {
								XinydToastUtil.showMessage(activity, MicroEndUtils.getMessage("get_game_url_failed"));
							}
						}
					});
				}
			});
			// Fires on every layout pass. The covered height is the decor height minus the visible
			// frame. For example, a decor of 1800 with a frame from 0 to 1000 gives 800, which is
			// more than 600, so the layout moves up 800. When the covered height later drops back,
			// the layout moves down 800 and keyboardHeight resets. While the layout is shifted, a
			// change in covered height is not applied again.
			activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// 获取当前根视图在屏幕上显示的大小
					int decorViewHeight = activity.getWindow().getDecorView().getHeight();
					Rect r = new Rect();
					activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					// 软键盘可显示高度
					int coveredHeight = decorViewHeight - r.bottom + r.top;
					if (coveredHeight > decorViewHeight / 3 && keyboardHeight == 0) {
						keyboardHeight = coveredHeight;
						XinydUtils.logE("软键盘弹出");
						rootLayout.offsetTopAndBottom(-keyboardHeight);
					}
					else if (coveredHeight <= decorViewHeight / 3 && keyboardHeight > 0) {
						XinydUtils.logE("软键盘隐藏");
						// 恢复键盘弹出时上移的距离
						rootLayout.offsetTopAndBottom(keyboardHeight);
						keyboardHeight = 0;
					}
				}
			});
		}
	}

	public static void logE(String string) {
		// Logs at error level under the fixed tag CacheWebView.
		Log.e("CacheWebView", string);
	}

}
