package com.bravalio.platform.android.config;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.XinydDBManager;

/**
 * Runtime permissions. permission_status remembers which permissions were ever requested, which
 * tells a permission never asked for from one the user refused for good.
 */
public class XinydPermission {

	private static final int REQUEST_CODE = 10086;
	private static final String TABLE_NAME = "permission_status";

	private static XinydInterface.onRequestPermissionListener requestListener;

	public static boolean selfPermissionGranted(String permission) {
		return Constant.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void checkPermission(String[] permissions, XinydInterface.onCheckPermissionListener listener) {
		for (String permission : permissions) {
			if (selfPermissionGranted(permission)) {
				continue;
			}
			if (!isRequested(permission)) {
				listener.onNotRequest();
			} else if (Constant.activity.shouldShowRequestPermissionRationale(permission)) {
				listener.onRefusedOnce();
			} else {
				listener.onNoTips();
			}
			return;
		}
		listener.onHasPermission();
	}

	/**
	 * The answer reaches listener through xinydOnRequestPermissionResult.
	 */
	public static void requestPermission(String[] permissions, XinydInterface.onRequestPermissionListener listener) {
		requestListener = listener;
		XinydDBManager manager = XinydDBManager.getInstance(Constant.activity);
		for (String permission : permissions) {
			if (!isRequested(permission)) {
				ContentValues values = new ContentValues();
				values.put("permission_name", permission);
				values.put("is_requested", 1);
				manager.insert(Constant.activity, TABLE_NAME, values);
			}
		}
		Constant.activity.requestPermissions(permissions, REQUEST_CODE);
	}

	/**
	 * onSuccessed when every permission was granted, else onFailed with how many of the refused
	 * ones can no longer be asked for. An interrupted request answers with no results: a failure.
	 */
	public static void xinydOnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || requestListener == null) {
			return;
		}
		XinydInterface.onRequestPermissionListener listener = requestListener;
		requestListener = null;
		int refused = 0;
		int notRequest = 0;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				refused++;
				if (!Constant.activity.shouldShowRequestPermissionRationale(permissions[i])) {
					notRequest++;
				}
			}
		}
		if (refused == 0 && grantResults.length > 0) {
			listener.onSuccessed();
		} else {
			listener.onFailed(notRequest);
		}
	}

	private static boolean isRequested(String permission) {
		Cursor cursor = XinydDBManager.getInstance(Constant.activity).select(TABLE_NAME, new String[]{"is_requested"},
				"permission_name = ?", new String[]{permission}, null);
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}
}
