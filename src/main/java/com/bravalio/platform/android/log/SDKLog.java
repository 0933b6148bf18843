package com.bravalio.platform.android.log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;

public class SDKLog {

	/**
	 * Appends content as one line to the log file fileName in the app's files folder.
	 */
	public static void writeTOFile(String content, String fileName) {
		try {
			XinydFileUtils.writeContentToFile(new File(Constant.activity.getFilesDir(), fileName), content + "\n", true);
		} catch (Exception e) {
			XinydUtils.logE("SDKLog.writeTOFile failed: " + e);
		}
	}
}
