package com.bravalio.platform.android.microend;

import android.os.Environment;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;

/**
 * The web view's download cache: files that GameWebView fetched, under external storage, which
 * MicroEndUtils.clearCacheFile empties.
 */
public class AppCacheManager {

	/**
	 * Makes the cache folder when external storage is mounted.
	 */
	public static void start() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File folder = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "webview/cache");
			if (!folder.exists() && !folder.mkdirs()) {
				XinydUtils.logE("AppCacheManager: cannot make " + folder);
			}
		}
	}
}
