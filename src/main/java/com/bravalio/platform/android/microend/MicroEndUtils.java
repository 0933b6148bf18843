/*
 * Bridges a game page in a WebView to native Android services. Requests from the page arrive as
 * JSON strings and are parsed here; replies go back through nativeCallJS, which wraps a method
 * name and params object and hands them to the page's onAppCallback. Login, purchase, translation,
 * fan-count and ping requests answer later, from listener callbacks, while others reply at once or
 * send nothing. Most methods rely on the static Constant.activity, and nothing reaches the page
 * while MicroEnd.gameWebView is null. Local alarms share a request-code counter kept in
 * "local_notice" preferences, and the user language is kept in a text file.
 */
package com.bravalio.platform.android.microend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydInterface.onGetResultFromWeb;
import com.bravalio.platform.android.XinydInterface.onReportPingResultListener;
import com.bravalio.platform.android.XinydInterface.onThirdPartyLoginListener;
import com.bravalio.platform.android.XinydInterface.onThirdPartyShareListener;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.database.H5ItemsDBManager;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.database.model.H5ItemDBModel;
import com.bravalio.platform.android.google.Purchase;
import com.bravalio.platform.android.google.utils.GooglePlayPayHelper.ConsumeGoogleOrderListener;
import com.bravalio.platform.android.google.utils.XinydGooglePay;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.microend.notification.PushBroadcastReceiver;
import com.bravalio.platform.android.microend.widget.LoadingTextView;
import com.bravalio.platform.android.pay.widget.WebPayView;
import com.bravalio.platform.android.pay.widget.WebPayView.onControlWebViewListener;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MicroEndUtils {


	/**
	 * The next alarm's index. A new process goes on after the last index stored in the
	 * "local_notice" preferences, so earlier alarms are neither replaced nor lost to clearing.
	 */
	private static int noticeCount = 0;
	/**
	 * File name used by setUserLanguage and checkUserLanguage, under both the app's internal files
	 * directory and the external "/downloads/<package>/device" directory.
	 */
	private static String userLanguageTXT = "user_language.txt";
	
	/**
	 * Delegates straight to XinydUtils.getMessage and adds no lookup of its own.
	 */
	public static String  getMessage(String key){
		return XinydUtils.getMessage(key);
	}

	/**
	 * @param method
	 *            调用JS中方法的method
	 * @param params
	 *            调用JS中方法的参数1
	 */

	public static void nativeCallJS(String method, JSONObject params) {
		try {
			// Every reply to the page has this shape: {"method": name, "params": object}, and the
			// page's callback tells replies apart by the method name.
			JSONObject result = new JSONObject();
			result.put("method", method);
			result.put("params", params);

			XinydUtils.logE("call js: " + result.toString());

			String callback = result.toString().replace("\\", "\\\\");
			if(callback.contains("'")){
				callback = callback.replace("'", "\\'");
			}
			// The payload is wrapped in a single-quoted JS string literal, so every backslash of
			// the JSON is escaped first and then every single quote; the literal then hands the
			// page exactly the JSON text, and a quote inside a value cannot end it early.
			final String jsMethod = "javascript:onAppCallback('"+ callback +"')";

			// With no game WebView the message is dropped without any error. Below API 19 loadUrl
			// with a javascript: URL runs on the calling thread; from 19 on, evaluateJavascript is
			// used instead.
			if (MicroEnd.gameWebView != null) {
				if (Build.VERSION.SDK_INT < 19) {
					MicroEnd.gameWebView.loadUrl(jsMethod);
				}
				// 4.4以上的运行在主线程
				else {
					Constant.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The script's return value is passed to an empty callback, so the
							// native side never learns whether the page handled the message.
							MicroEnd.gameWebView
									.evaluateJavascript(
											jsMethod,
											new ValueCallback<String>() {
												@Override
												public void onReceiveValue(
														String value) {
												}
											});
						}
					});
				}
			}
		} catch (Exception e) {
			// Any failure, including a null activity, is only printed, and the page receives
			// nothing.
			e.printStackTrace();
		}
	}

	/**
	 * 将设备信息回传给JS
	 */
	public static void getDeviceInfo() {
		try {
			// Replies under "getDeviceInfo" with the cached device id and the SDK version
			// constant.
			JSONObject data = new JSONObject();
			data.put("deviceId", Constant.deviceID);
			data.put("sdkVersion", Constant.XYD_SDK_VERSION);

			nativeCallJS("getDeviceInfo", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * send game package info to JS
	 */
	public static void getGamePackageInfo() {
		// The shared Constant.gamePackageInfoObject is sent as it is. If it is null, Android's
		// JSONObject.put leaves the params key out.
		nativeCallJS("getGamePackageInfo", Constant.gamePackageInfoObject);
	}
	
	/**
	 * do after login
	 */
	public static void doAfterLogin(){
		Xinyd.afterLogin();
	}
	
	/**
	 * hide loading page
	 */
	public static void hideLoading(){
		// Both views are touched on the UI thread, and each is null-checked on its own, so hiding
		// works even when only one of them exists.
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(MicroEnd.welcomeImageView != null){
					MicroEnd.welcomeImageView.setVisibility(View.GONE);
				}
				if(MicroEnd.loadingTextView != null){
					LoadingTextView.count = 100;
					MicroEnd.loadingTextView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * read H5 items
	 */
	public static void readItemAsync(String itemsKey) {
		// Each item returned for itemsKey becomes one key/value pair of the reply. Items sharing a
		// key keep only the last value, and an item that fails to go in is skipped without
		// stopping the loop.
		List<H5ItemDBModel> itemList = H5ItemsDBManager.readLikeItems(itemsKey);
		JSONObject result = new JSONObject();
		for (H5ItemDBModel item : itemList) {
			try {
				result.put(item.key, item.value);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		nativeCallJS("readItemAsync", result);
	}

	public static void facebookLogin(){
        // Every outcome reaches the page as a "tpLogin" message tagged "fb". Success sends
        // errorCode 0 with the map's id, name and access_token, failure forwards the listener's
        // code and message, and cancel sends -1 with "cancel".
        XinydThirdPartyUtils.login("fb", new onThirdPartyLoginListener() {
            @Override
            public void onSuccessed(HashMap<String, String> map) {
                try {
					JSONObject data = new JSONObject();
                    data.put("errorCode", 0);
                    data.put("errorMsg", "");
					// A key missing from the map gives null, which leaves that field out of the
					// reply.
					data.put("tpUserId", map.get("id"));
                    data.put("nickName", map.get("name"));
                    data.put("accessToken", map.get("access_token"));
                    data.put("tpCode", "fb");

                    nativeCallJS("tpLogin", data);
                } catch (Exception e) {
					e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                try {
					JSONObject data = new JSONObject();
                    data.put("errorCode", errorCode);
					data.put("errorMsg", errorMsg);
                    data.put("tpCode", "fb");
					
                    nativeCallJS("tpLogin", data);
				} catch (Exception e) {
					e.printStackTrace();
                }
            }

            @Override
            public void onCanceled() {
                try {
					JSONObject data = new JSONObject();
                    data.put("errorCode", -1);
                    data.put("errorMsg", "cancel");
                    data.put("tpCode", "fb");

                    nativeCallJS("tpLogin", data);
				} catch (Exception e) {
					e.printStackTrace();
                }
            }
        });
    }
	
	public static void googleLogin() {
        // Same "tpLogin" reply scheme as facebookLogin, tagged "google".
        XinydThirdPartyUtils.login("google", new onThirdPartyLoginListener() {
            @Override
            public void onSuccessed(HashMap<String, String> map) {
                try {
					JSONObject data = new JSONObject();
                    data.put("errorCode", 0);
					data.put("errorMsg", "");
					data.put("tpUserId", map.get("id"));
                    data.put("nickName", map.get("name"));
                    data.put("accessToken", map.get("access_token"));
                    data.put("tpCode", "google");
					
                    nativeCallJS("tpLogin", data);
                } catch (Exception e) {
					e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                try {
					JSONObject data = new JSONObject();
                    data.put("errorCode", errorCode);
                    data.put("errorMsg", errorMsg);
                    data.put("tpCode", "google");

                    nativeCallJS("tpLogin", data);
				} catch (Exception e) {
					e.printStackTrace();
                }
            }

            @Override
            public void onCanceled() {
                try {
					JSONObject data = new JSONObject();
                    data.put("errorCode", -1);
                    data.put("errorMsg", "cancel");
                    data.put("tpCode", "google");

                    nativeCallJS("tpLogin", data);
				} catch (Exception e) {
					e.printStackTrace();
                }
            }
        });
    }
	
	public static void lineLogin(){
		 // Same "tpLogin" reply scheme as facebookLogin, tagged "line".
		 XinydThirdPartyUtils.login("line", new onThirdPartyLoginListener() {
	            @Override
	            public void onSuccessed(HashMap<String, String> map) {
	                try {
						JSONObject data = new JSONObject();
	                    data.put("errorCode", 0);
	                    data.put("errorMsg", "");
		                data.put("tpUserId", map.get("id"));
	                    data.put("nickName", map.get("name"));
	                    data.put("accessToken", map.get("access_token"));
	                    data.put("tpCode", "line");
						
	                    nativeCallJS("tpLogin", data);
	                } catch (Exception e) {
						e.printStackTrace();
	                }
	            }

	            @Override
	            public void onFailed(int errorCode, String errorMsg) {
	                try {
						JSONObject data = new JSONObject();
	                    data.put("errorCode", errorCode);
	                    data.put("errorMsg", errorMsg);
	                    data.put("tpCode", "line");
						
	                    nativeCallJS("tpLogin", data);
					} catch (Exception e) {
						e.printStackTrace();
	                }
	            }

	            @Override
	            public void onCanceled() {
	                try {
						JSONObject data = new JSONObject();
	                    data.put("errorCode", -1);
	                    data.put("errorMsg", "cancel");
	                    data.put("tpCode", "line");
						
	                    nativeCallJS("tpLogin", data);
					} catch (Exception e) {
						e.printStackTrace();
	                }
	            }
	        });
	}
	
	public static void googlePayNative(String uid, String orderSn,	String thirdProductId) {
		// XinydGooglePay.pay takes the product id before the order number, the reverse of this
		// method's parameter order. Only a consumed purchase is reported back to the page.
		XinydGooglePay.pay(Constant.activity, uid, thirdProductId, orderSn,
				false, new ConsumeGoogleOrderListener() {
					@Override
					public void onConsumed(Purchase purchase) {
						try {
							
							// The outer object carries errorCode 0 and triggerMode "google_store",
							// and the purchase details sit under "data".
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("errorCode", 0);
							jsonObject.put("triggerMode", "google_store");
							
							
							JSONObject data = new JSONObject();
							data.put("sdkVersion", Constant.XYD_SDK_VERSION);
							// The store's original JSON is parsed so the page gets a nested object
							// rather than a string. The developer payload goes back as orderSn and
							// the store order id as tradeSeq.
							data.put("purchase", new JSONObject(purchase.getOriginalJson()));// JSON字符串
							data.put("orderSn", purchase.getDeveloperPayload());
							data.put("tradeSeq", purchase.getOrderId());
							
							jsonObject.put("data", data);
							
							nativeCallJS("doPurchase", jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	public static void pushLocalNotification(String jsonString){
		try {
			// timeStamp is read in seconds since the epoch. A missing one gives 0, which is in the
			// past, so the method returns without scheduling.
			JSONObject json 	   = new JSONObject(jsonString);
		
			String  contentTitle   = json.optString("title", "");
			String  contentText    = json.optString("text", "");
			String  subText        = json.optString("subText", "");
			String  ticker         = json.optString("ticker", "");
			String  soundName	   = json.optString("soundName", "");
			String  frontend_params	   = json.optString("frontendParams", "");
			long    timeStamp	   = json.optLong("timeStamp");
		
			// Logs the delay in seconds. For example, now = 1000 and timeStamp = 1060 logs a delay
			// of 60.
			XinydUtils.logE("当前时间为："+ System.currentTimeMillis()/1000 +"，延迟："+(timeStamp - System.currentTimeMillis()/1000));
			
			// A timeStamp equal to the current second passes this check, but the overload compares
			// again in milliseconds and may still reject it.
			if(timeStamp < System.currentTimeMillis()/1000){
				XinydUtils.logE("timeStamp小于当前时间，当前时间为："+ System.currentTimeMillis()/1000);
				return;
			}
		
			pushLocalNotification(contentTitle, contentText, subText, ticker, soundName, timeStamp, frontend_params);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 注册推送
	 */
	public static void pushLocalNotification(String contentTitle, String contentText, String subText, String ticker, String soundName, long timeStamp, String frontend_params){
		
		// Seconds become milliseconds for AlarmManager, so 1060 becomes 1060000. The alarm is set
		// only if this lies strictly after the current time.
		timeStamp = timeStamp * 1000;
		if(timeStamp  > System.currentTimeMillis()){
			// Resumes after the highest stored index. Stored 4 with the static at 0 gives max(0,
			// 5) = 5, and empty preferences give -1 + 1 = 0.
			noticeCount = Math.max(noticeCount, Constant.activity.getSharedPreferences("local_notice", Activity.MODE_PRIVATE).getInt("noticeCount", -1) + 1);
			Intent intent = new Intent(Constant.activity, PushBroadcastReceiver.class);  
			intent.putExtra("noticeId", noticeCount);  
			intent.putExtra("contentTitle", contentTitle);
			intent.putExtra("contentText", contentText);
			intent.putExtra("subText", subText);
			intent.putExtra("ticker", ticker);
			intent.putExtra("soundName", soundName);
			intent.putExtra("frontendParams", frontend_params);
			// The request code is the unique index. FLAG_UPDATE_CURRENT would overwrite the extras
			// of an alarm with the same code, so distinct codes keep earlier alarms intact.
			PendingIntent pi = PendingIntent.getBroadcast(Constant.activity, noticeCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
			AlarmManager am = (AlarmManager)Constant.activity.getSystemService(Activity.ALARM_SERVICE);  
			// RTC_WAKEUP takes wall-clock milliseconds and can wake the device. From API 19,
			// AlarmManager.set may fire later than requested.
			am.set(AlarmManager.RTC_WAKEUP, timeStamp, pi);
			
			
			// Per-index copies of the alarm's fields are stored. frontendParams travels only in
			// the intent, not in the preferences, and readers must use these exact key names,
			// including "tiemstamp_".
			SharedPreferences sharedPreferences = Constant.activity.getSharedPreferences("local_notice", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("tiemstamp_" + noticeCount, timeStamp);
			editor.putString("contentTitle" + noticeCount, contentTitle);
			editor.putString("contentText" + noticeCount, contentText);
			editor.putString("subText" + noticeCount, subText);
			editor.putString("ticker" + noticeCount, ticker);
			editor.putString("soundName" + noticeCount, soundName);
			// This stores the index just used, which is one less than the number of alarms set,
			// not a count.
			editor.putInt("noticeCount", noticeCount);
			// commit writes synchronously, so the index is saved before the next call reads it
			// back.
			editor.commit();
			
			
			// Leaves the static counter on the next free request code for later calls in this
			// process.
			noticeCount ++;
			
			XinydUtils.logE("推送成功");
		}
		else{
			XinydUtils.logE("timeStamp小于当前时间，当前时间为："+ System.currentTimeMillis()/1000);
		}
	}
	
	public static void clearLocalNotification(){
		
		AlarmManager am = (AlarmManager)Constant.activity.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(Constant.activity, PushBroadcastReceiver.class);  
		noticeCount = Math.max(noticeCount, Constant.activity.getSharedPreferences("local_notice", Activity.MODE_PRIVATE).getInt("noticeCount", -1) + 1);
		// Request codes 0 to noticeCount-1, of this process and earlier ones, are cancelled. The
		// match uses the component and request code, not the extras, so an intent without extras
		// finds them.
		// The counter and stored preferences are left as they are.
		for (int i = 0; i < noticeCount; i++) { 
			// Each PendingIntent is rebuilt with the same receiver and request code so
			// AlarmManager.cancel matches the alarm set earlier.
			PendingIntent pi = PendingIntent.getBroadcast(Constant.activity, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
			am.cancel(pi);
		} 
	}
	
	public static void getFacebookFanCount(){
		// The web result is parsed as JSON before forwarding. A result that is not JSON is only
		// printed, and the page gets no reply.
		XinydUtils.getFacebookFanCount(new onGetResultFromWeb(){

			@Override
			public void onResult(String result) {
				try {
					nativeCallJS("getFacebookFanCount", new JSONObject(result));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}
	
	public static void getTranslateFrontend(String jsonString){
		try {
			// Missing fields default to an empty string, and the game id comes from
			// Constant.gameID rather than from the page.
			JSONObject json 	   = new JSONObject(jsonString);
			final String  msgID   = json.optString("msgID", "");
			final String  time    = json.optString("time", "");
			final String  sid        = json.optString("sid", "");
			final String text = json.optString("text", "");
			final String  target	   = json.optString("target", "");
			final String  source	   = json.optString("source", "");
			final String  gameId  = String.valueOf(Constant.gameID);
		
			XinydUtils.getTranslateFrontend(msgID, time, sid, text, target, source, gameId, new onGetResultFromWeb(){

				@Override
				public void onResult(String result) {
					try {
						JSONObject resultJson = new JSONObject(result);
						// Forwarded under "translateFrontend" only when the service result parses
						// as a JSON object.
						nativeCallJS("translateFrontend", resultJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void setLanguage(String jsonString){
		try {
			
			JSONObject json = new JSONObject(jsonString);
			// A missing newLang passes an empty string to both the SDK and the stored language
			// file.
			String language = json.optString("newLang", "");
			
			Xinyd.setLanguage(language);
			
			setUserLanguage(language);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void fbShare(String params){
		try {
			JSONObject paramsJson = new JSONObject(params);
			
			// isApp defaults to true. The share outcome callbacks are empty, so the page never
			// hears how the share ended.
			boolean isApp = paramsJson.optBoolean("isApp", true);
			String title = paramsJson.optString("title", "");
			String link = paramsJson.optString("link", "");
			String des = paramsJson.optString("des", "");
			String imgLink = paramsJson.optString("imgLink", "");
			String tag = paramsJson.optString("tag", "");
			String quote = paramsJson.optString("quote", "");
			
			Xinyd.facebookShare(isApp, Constant.platformURL, title, link, des, imgLink, tag, quote, new onThirdPartyShareListener(){

				@Override
				public void onSuccessed() {
				}

				@Override
				public void onFailed() {
				}

				@Override
				public void onCanceled() {
				}});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 打日志
	public static void consoleLog(String params){
		// Writes the page's "message" to logcat at info level under tag JS_SDK. Input that is not
		// JSON only prints a stack trace.
		try {
			
			JSONObject paramJson = new JSONObject(params);
			
			final String message = paramJson.optString("message", "");
			
			Log.i("JS_SDK", message);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 打日志
	public static void consoleError(String params){
		// As consoleLog, but at error level.
		try {
			
			JSONObject paramJson = new JSONObject(params);
			
			final String message = paramJson.optString("message", "");
			
			Log.e("JS_SDK", message);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 打日志
	public static void consoleWarn(String params){
		// As consoleLog, but at warning level.
		try {
			
			JSONObject paramJson = new JSONObject(params);
			
			final String message = paramJson.optString("message", "");
			
			Log.w("JS_SDK", message);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 打开浏览器
	public static void openBrowser(String params){
		
		// Runs on the calling thread. The inner catch keeps a launch failure, such as no app able
		// to handle the URI, from escaping, and an empty url is still attempted.
		try {
			
			JSONObject paramsJson = new JSONObject(params);
			
			final String url = paramsJson.optString("url", "");
			
			XinydUtils.logE("url: "+ url );
			
			try {
				
				Uri uri = Uri.parse(url);
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				
				Constant.activity.startActivity(browserIntent);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getAppBasicInfo(){
		try {
			// version is the integer versionCode. lang comes from getUserLanguage, which may
			// create the language file on first use.
			PackageInfo pi = Constant.activity.getApplicationContext().getPackageManager().getPackageInfo(Constant.activity.getPackageName(), 0);
			JSONObject appInfo = new JSONObject();
			appInfo.put("osType", "android");
			appInfo.put("version", pi.versionCode);
			appInfo.put("lang", getUserLanguage());
			// The package name comes from Constant, not from the PackageInfo just read.
			appInfo.put("packageName", Constant.packageName);

			JSONObject data = new JSONObject();
			data.put("errorCode", 0);
			data.put("errorMsg", "");
			data.put("appInfo", appInfo);

			nativeCallJS("getAppBasicInfo", data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void openPayWindow(String dataString, String triggerMode){
		switch (triggerMode) {
		case "url":
		case "url_post":
			// 无pay_infos时直接打开url网页，否则把pay_infos以POST方式提交到post_url
			try {
				JSONObject data = new JSONObject(dataString);
				
				final String url = data.optString("url", "");
				// The presence of pay_infos decides the mode: without it the url opens directly,
				// and with it the fields are POSTed to post_url.
				final JSONObject payInfos = data.optJSONObject("pay_infos");
				
				Constant.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// This runs later on the UI thread, so url and payInfos are final captures
						// of the values parsed above.
						if(payInfos == null){
							
							XinydUtils.logE("open url pay window");
							
							new WebPayView(url, "", new onControlWebViewListener(){

								@Override
								public void onClosed() {
									
									JSONObject result = new JSONObject();
									try {
										result.put("errorCode", 0);
										result.put("triggerMode", "url");
										result.put("data", new JSONObject());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									// Closing the window always reports errorCode 0 with empty
									// data and triggerMode "url", so the page learns nothing about
									// the payment result from this message.
									nativeCallJS("doPurchase", result);
								}}).showWindow();
						}
						else{
							try {
								
								String postURL = payInfos.optString("post_url", "");
								String postData = "";
								
								// post_url is only the target, so it is kept out of the body along
								// with empty values.
								Iterator<String> keys = payInfos.keys();
								// 遍历JSONObject
								while (keys.hasNext()) {
									String key = keys.next();
									String value = payInfos.optString(key, "");
									if(!key.equals("post_url") && !TextUtils.isEmpty(value)){
										// Each pair is prefixed with "&" and its value
										// URL-encoded. For example, {"post_url":"u","a":"1
										// 2","b":""} gives "&a=1+2".
										postData += "&"+ key +"="+ URLEncoder.encode(value, "UTF-8");
									}
								}
								
								// Drops the leading "&", turning "&a=1+2" into "a=1+2". With no
								// fields, substring(1, 0) throws, and the catch below shows the
								// message as a toast.
								postData = postData.substring(1, postData.length());
								
								XinydUtils.logE("postData: "+ postData);
								XinydUtils.logE("open url_post pay window");
								
								new WebPayView(postURL, "", EncodingUtils.getBytes(postData, "UTF-8"), new onControlWebViewListener(){

									@Override
									public void onClosed() {
										
										JSONObject result = new JSONObject();
										try {
											result.put("errorCode", 0);
											// The POST path also reports triggerMode "url", so the
											// page cannot tell the two paths apart here.
											result.put("triggerMode", "url");
											result.put("data", new JSONObject());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										nativeCallJS("doPurchase", result);
									}}).showWindow();
							} catch (Exception e) {
								// Any failure building or opening the POST window is shown to the
								// user as a toast with the exception's message.
								XinydToastUtil.showMessage(Constant.activity, e.getMessage());
							}
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;

		case "google_pay":
			// google pay sdk
			try {
				JSONObject data = new JSONObject(dataString);
				
				// optString without a default returns an empty string when sdk_url is absent.
				String url = data.optString("sdk_url");

				Constant.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {

							// The payment page opens in an external app through ACTION_VIEW, and
							// no reply is sent to the page.
							Uri uri = Uri.parse(url);

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

							Constant.activity.startActivity(browserIntent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
            } catch (Exception e) {
                e.printStackTrace();
            }
			
			
			break;
			
		default:
			// Unknown modes only log, and the page receives no reply.
			XinydUtils.logE("openPayWindow failed.wrong triggerMode:"+triggerMode);
			break;
		}
	}

	
	// 游戏退出
	public static void exitGame(){
		// Ends the whole process with status 0 at once, without finishing the activity.
		System.exit(0);
	}
	
	/**
	 * AppsFlyer 打点
	 * @param params
	 */
	public static void afTracking(String params){
		XinydUtils.logE("af tracking: "+ params);

		try {
			
			JSONObject data = new JSONObject(params);
			
			String eventName = data.optString("eventName", "");
			// params is passed on as a string, exactly as the page sent it, without being parsed
			// here.
			String afParams = data.optString("params", "");
			
			XinydAFTracking.tracking(eventName, afParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 复制内容到剪切板
	public static void copyToClipboard(String params){
		
		try {
			JSONObject data = new JSONObject(params);
			
			String text = data.optString("text", "");
			
			ClipboardManager clip = (ClipboardManager)Constant.activity.getSystemService(Context.CLIPBOARD_SERVICE);    
			// Replaces the current clip with plain text through the android.content
			// ClipboardManager.
			clip.setText(text);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUserLanguage(){
		
		// Lookup order: the internal file, then the external file, then the device locale. The
		// first non-empty value wins.
		File externalStorageDirFile = Environment.getExternalStorageDirectory();
		// Null directories are replaced by an empty prefix, so the lookup still runs against a
		// relative path instead of throwing.
		String externalStorageDirPath = externalStorageDirFile != null ? externalStorageDirFile.getPath() : "";
		String externalLanguageDirPath = externalStorageDirPath + "/downloads/" + Constant.packageName + "/device";
		File internalStorageDirFile = Constant.activity.getFilesDir();
		String internalLanguageDirPath = internalStorageDirFile != null ? internalStorageDirFile.getAbsolutePath() : "";
		String language = "";
		
		
		
		
		XinydUtils.logE("externalLanguageDirPath: " + externalLanguageDirPath);
		XinydUtils.logE("internalLanguageDirPath: " + internalLanguageDirPath);
		
		language = checkUserLanguage(internalLanguageDirPath);
		// 老用户中从本地获取，如新用户，则新建缓存文件记录userlanguage
		if(TextUtils.isEmpty(language)){
			language = checkUserLanguage(externalLanguageDirPath);
			
			if(TextUtils.isEmpty(language)){
				// The locale's toString form, such as "zh_CN", is stored so later calls find the
				// same value in a file.
				language = Locale.getDefault().toString();
				
				setUserLanguage(language);
			}
		}
		return language;
	}
	
	public static void setUserLanguage(String userLang){
		XinydUtils.logE("setUserLanguage: "+userLang);
		
		// Unlike getUserLanguage, these paths are built without null checks, and any exception is
		// only printed.
		String externalLanguageDirPath = Environment.getExternalStorageDirectory().getPath() + "/downloads/" + Constant.packageName + "/device";
		String internalLanguageDirPath = Constant.activity.getFilesDir().getAbsolutePath();
		
		try {
			
			// With storage permission the value goes only to the external path, otherwise only to
			// the internal one. Both paths are read back in getUserLanguage, the internal first.
			if(XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				
				File externalLanguageFile = new File(externalLanguageDirPath+"/"+userLanguageTXT);

				if(externalLanguageFile.exists()){
					externalLanguageFile.delete();
				}
				// getUserLanguage reads the internal file first, so a stale one there is removed.
				new File(internalLanguageDirPath+"/"+userLanguageTXT).delete();

				XinydFileUtils.writeContentToFile(externalLanguageFile, userLang, false);
				
			}
			else{
				
				File internalLanguageFile = new File(internalLanguageDirPath+"/"+userLanguageTXT);

				// The old file is removed before the new value is written.
				if(internalLanguageFile.exists()){
					internalLanguageFile.delete();
				}

				XinydFileUtils.writeContentToFile(internalLanguageFile, userLang, false);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Returns the file's content, or an empty string when the file is absent, is a directory or
	 * cannot be read. Callers treat an empty string as not found.
	 */
	private static String checkUserLanguage(String path){
		String result = "";

		try {
			
			File attrLangFile = new File(path+"/"+userLanguageTXT);
			
			// 检测user_language.txt文件是否存在
			if(attrLangFile.exists() && !attrLangFile.isDirectory()){
				result = XinydFileUtils.readContentFromFile(attrLangFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static void MicroEndOnPause(){
		
		// Tells the page the app has paused, with empty params.
		nativeCallJS("onPause", new JSONObject());
	}
	
	public static void MicroEndOnRestart(){
		
		// Tells the page the app has restarted, with empty params.
		nativeCallJS("onRestart", new JSONObject());
	}


	public static void getCurrentVolume(){
		
		// Reports the music stream volume as a fraction of its maximum, plus a mute flag.
		AudioManager am = (AudioManager)Constant.activity.getSystemService(Context.AUDIO_SERVICE);
		
        float max,cur;
        boolean bMute;
        //最大音量值
        max=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //当前音量值
        cur=am.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        XinydUtils.logE("音量值："+max+"-"+cur);
        
        // Float division, so cur 6 and max 15 give 0.4. A max of 0 would give NaN or infinity,
        // which JSONObject rejects, and the empty catch then sends nothing.
        float rate = cur/max;
        XinydUtils.logE("音量值："+rate);
        int mode = am.getRingerMode();
        // Only RINGER_MODE_SILENT counts as mute, so vibrate mode reports isMute "0".
        if(mode == AudioManager.RINGER_MODE_SILENT) {    
            bMute = true;      
        } else {      
            bMute=false;     
        }    
        
        try {
            JSONObject data = new JSONObject();
            data.put("errorCode", 0);
            data.put("errorMsg", "");
            data.put("isMute", bMute ? "1" : "0");
            data.put("volume", rate);
            nativeCallJS("getCurrentVolume", data);

		} catch (Exception e) {

		}
	}
	
	/**
	 * 清除cache文件夹中的缓存
	 */
	public static void clearCacheFile(){
		
		// Runs only while external storage is mounted. It removes the webview/cache folder under
		// the app's external Downloads directory, the folder included.
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			String folderPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/webview/cache/";
			File folder = new File(folderPath);
			deleteFile(folder);
		}
	}
	
	private static void deleteFile(File file){
		// Children are deleted first because File.delete fails on a non-empty directory. A path
		// that does not exist just makes delete return false.
		if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files != null){
            	for (File f : files) {
            		deleteFile(f);
            	}
            }
            file.delete();
        } else {
            file.delete();
        }
	}
	

    public static void pingURLs(String param){
        try {
            JSONObject json = new JSONObject(param);
            XinydUtils.logE("pingURLs json: " + json.toString());
            // A missing "urls" array leaves jsonArray null, and the exception is only printed.
            JSONArray jsonArray = json.optJSONArray("urls");
            String[] urls = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                String url = jsonArray.getString(i);
                urls[i] = url;

            }
            PingUtils.reportMessageToBackupPlatformWithPingAddress("", urls, false, new onReportPingResultListener() {
                @Override
                public void onComplete(JSONArray jsonArray) {
                    try {

                        JSONObject data = new JSONObject();
                        // A null result gives errorCode -1 with an empty pingResults array,
                        // otherwise 0 with one parsed object per entry.
                        data.put("errorCode", jsonArray == null ? -1 : 0);
                        data.put("errorMsg", "");
                        if(jsonArray != null)
                        {
                            JSONArray results = new JSONArray();
                            for(int j = 0; j < jsonArray.length(); j++){
                                String jsonStr = jsonArray.getString(j);
                                // Each entry is a JSON string parsed into an object. One malformed
                                // entry makes the empty catch drop the whole reply.
                                JSONObject json = new JSONObject(jsonStr);
                                results.put(json);
                            }
                            data.put("pingResults",results);
                        }
                        else

                            data.put("pingResults", new JSONArray());

                        nativeCallJS("pingURLs", data);

                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public static void saveOrderSn(String orderSn){
		// Stores the order number through ThirdPartyOrderDBManager and sends no reply to the page.
		ThirdPartyOrderDBManager.insertOrder(orderSn);
	}
}
