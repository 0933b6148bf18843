/*
 * Collects the callback interfaces that SDK calls report back through; Xinyd's share, ping,
 * log-upload, package-info and permission methods each take one of them. Each interface is static,
 * so an implementation needs no XinydInterface instance.
 */
package com.bravalio.platform.android;

import java.util.HashMap;

import org.json.JSONArray;

public class XinydInterface {
	
	public static interface onGetGamePackageInfoListener {
       public void onSuccessed();
       public void onFailed();
   }
	

	public static interface onThirdPartyLoginListener {
		public void onSuccessed(HashMap<String, String> userInfo);
		public void onFailed(int status, String response);
		public void onCanceled();
	}

	public static interface onThirdPartyShareListener {
		public void onSuccessed();
		public void onFailed();
		public void onCanceled();
	}

	public static interface onTwitterShareListener {
		public void onSuccess();
		public void onFailure();
		public void onCancel();
	}

	public static interface onGetResultFromWeb {
		public void onResult(String response);
	}

	public static interface onReportPingResultListener {
		public void onComplete(JSONArray arr);
	}

	public static interface onUploadGameLogFileListener {
		public void onSuccess();
		public void onFailed(String error);
	}
	
	/**
	 * Xinyd.checkPermissions hands this to XinydPermission.checkPermission, which chooses which
	 * method to call.
	 */
	public static interface onCheckPermissionListener {
		public void onHasPermission();
		public void onRefusedOnce();
		public void onNoTips();
		public void onNotRequest();
	}
	
	public static interface onRequestPermissionListener {
		public void onSuccessed();
		public void onFailed(int notRequest);
	}

}
