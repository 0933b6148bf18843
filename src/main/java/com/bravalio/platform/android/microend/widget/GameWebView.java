/*
 * Sets up a full-screen WebView for a web game and serves its static files locally when it can.
 * The constructor casts the context to an Activity, passes the view to CookieUtils, then applies
 * settings, a request-intercepting client, and a chrome client that opens an image picker for file
 * inputs. Intercepted requests strip MicroEnd.rootPath from the URL to get a relative path. They
 * then try bundled assets under static/, then, for the listed suffixes, a file in the external
 * Downloads cache, and otherwise fall back to the normal load. A cache miss starts a background
 * download into that cache, so only later requests for the same file are read from disk.
 */
package com.bravalio.platform.android.microend.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.microend.CookieUtils;
import com.bravalio.platform.android.microend.JavaScriptCallNavite;
import com.bravalio.platform.android.microend.MicroEnd;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class GameWebView extends WebView{

	private Activity mActivity;

	/**
	 * Extensions that may be read from or saved to the disk cache. Each is compared
	 * case-sensitively with the text after the last dot of the URL's last path segment.
	 */
	private static ArrayList<String> SUFFIX = new ArrayList<String>();
	static {
		SUFFIX.add("png");
		SUFFIX.add("mp3");
		SUFFIX.add("otf");
		SUFFIX.add("pvr");
		SUFFIX.add("dbbin");
	}
	
	public GameWebView(Context context) {
		super(context);
		
		// The cast throws ClassCastException unless the context is an Activity. The activity is
		// needed later for assets and for startActivityForResult.
		mActivity = (Activity)context;
		
		CookieUtils.init(this);
		
		init();
	}
	
	private void init(){
		
		LinearLayout.LayoutParams webViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		setLayoutParams(webViewLp);
		
		setGameWebSettings();
		
		setGameWebViewClient();
		
		setGameWebChromeClient();
	}
	
	private void setGameWebSettings(){
		WebSettings mWebSettings = getSettings();
		
		mWebSettings.setSupportZoom(false);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setJavaScriptEnabled(true);
		
		mWebSettings.setSupportMultipleWindows(false);
		 //允许调用js打开新窗口
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setMediaPlaybackRequiresUserGesture(false);//设置音乐可以自动播放
		mWebSettings.setTextZoom(100);
		// File URLs may not read other file URLs. The universal-access counterpart is turned off
		// below by reflection, and any exception there, such as a missing method, is ignored.
		mWebSettings.setAllowFileAccessFromFileURLs(false);
		try {
	        Class<?> clazz = mWebSettings.getClass();
	        Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
	        if (method != null)
	        {
	            method.invoke(mWebSettings, false);
	        }
	    }catch (Exception ex){
	 
	    }
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// This affects every WebView in the process, and only on API 19 and up.
			WebView.setWebContentsDebuggingEnabled(true);
        }
	    
		// 添加js接口，网页通过androidApp访问
		addJavascriptInterface(new JavaScriptCallNavite(), "androidApp");
	}
	
	private void setGameWebViewClient(){
		setWebViewClient(new WebViewClient(){
			
			@Deprecated
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse response = null;
				String[] urlParts = url.split("/");
				String fileName = urlParts[urlParts.length -1];
				String[] nameParts = fileName.split("\\.");
				String suffix = nameParts[nameParts.length - 1];
				// replace removes every occurrence of rootPath, not just a prefix; a URL that does
				// not contain rootPath keeps its full text as the path.
				String filePath = url.replace(MicroEnd.rootPath, "");
				//是否包含符合缓存的文件
				if (SUFFIX.contains(suffix)) {
					try {
						MicroEnd.logE("from assets: " + url);
						response = loadFromAssets(filePath);
					} catch (Exception e) {
						// Assets.open throws when the file is not bundled, and that exception is
						// what routes the request to the cache.
						if (hasFileInCache(url, filePath, fileName)) {
							//从缓存加载
							MicroEnd.logE("from cache: " + url);
							try {
								response = loadFromCache(filePath);
							} catch (Exception e1) {
								XinydUtils.logE("cache error: " + url);
								// The base client returns null, which lets the WebView load the
								// URL itself.
								response = super.shouldInterceptRequest(view, url);
							}
						}else {
							MicroEnd.logE("from server: " + url);
							response = super.shouldInterceptRequest(view, url);
						}
					}
				}else {
					response = super.shouldInterceptRequest(view, url);
				}
				return response;
			}	
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Request-based overload: every URL tries assets first, whatever its suffix; the
				// suffix only decides whether the disk cache is checked after an assets miss.
				WebResourceResponse response = null;
				String url = request.getUrl().toString();
				String[] urlParts = url.split("/");
				String fileName = urlParts[urlParts.length -1];
				String[] nameParts = fileName.split("\\.");
				String suffix = nameParts[nameParts.length - 1];
				String filePath = url.replace(MicroEnd.rootPath, "");
				//首先读取assets
				try {
					response = loadFromAssets(filePath);
					MicroEnd.logE("from assets: " + url);
				} catch (Exception e) {
					//是否包含符合缓存的文件
					if (SUFFIX.contains(suffix)) {
						if (hasFileInCache(url, filePath, fileName)) {
							//从缓存加载
							MicroEnd.logE("from cache: " + url);
							try {
								response = loadFromCache(filePath);
							} catch (Exception e1) {
								
								XinydUtils.logE("cache error: " + url);
								response = super.shouldInterceptRequest(view, url);
							}
						}else {
							MicroEnd.logE("from server: " + url);
							response = super.shouldInterceptRequest(view, url);
						}
					}else {
						response = super.shouldInterceptRequest(view, url);
					}
				}
				return response;
			}
		});
	}
	
	private void setGameWebChromeClient(){
		setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// The callback is kept in a static MicroEnd field. Returning true commits this
				// client to invoking it later, and a second chooser before then overwrites the
				// field.
				MicroEnd.uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				return true;
			}

		});
	}
	
	// 启动图库
	private void openImageChooserActivity() {
		// Any app that returns openable image content is offered through a chooser, and the result
		// comes back to the activity under MicroEnd.RESULT_CODE_FILE_CHOOSER.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		mActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"),
				MicroEnd.RESULT_CODE_FILE_CHOOSER);
	}
	
	/**
	 * 从assets加载
	 * @param filePath
	 * @return
	 * @throws IOException 
	 */
	private WebResourceResponse loadFromAssets(String filePath) throws IOException {
		InputStream inputStream = mActivity.getBaseContext().getAssets().open("static/" +filePath);
		return new WebResourceResponse("*/*", "utf-8", inputStream);
	}
	
	/**
	 * 从缓存中加载
	 * @param filePath
	 * @return
	 * @throws IOException 
	 */
	private WebResourceResponse loadFromCache(String filePath) throws IOException {
		File cacheFile = getCacheFile(filePath);
		// getCacheFile throws for paths outside the cache, and FileInputStream throws if the file
		// is gone; either way the caller falls back to the default load.
		return new WebResourceResponse("*/*", "utf-8", new FileInputStream(cacheFile));
	}
	
	/**
	 * 获取缓存目录下的文件，路径必须位于缓存目录内
	 * @param filePath
	 * @return
	 * @throws IOException 
	 */
	private File getCacheFile(String filePath) throws IOException {
		// The cache root is webview/cache/ under the external Download files directory of
		// Constant.activity, not of this view's own activity.
		String baseDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/webview/cache/";
		File file = new File(baseDir + filePath);
		String basePath = new File(baseDir).getCanonicalPath() + File.separator;
		// Canonicalising resolves .. segments, so ../../x lands outside the base and is rejected,
		// while res/b.png stays inside. The trailing separator stops a sibling such as cache2 from
		// passing the prefix test.
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("invalid cache path: " + filePath);
		}
		return file;
	}
	
	/**
	 * 是否存在文件，如果不存在下载下来
	 * @param url
	 * @param filePath
	 * @param fileName
	 */
	private boolean hasFileInCache(final String url, final String filePath, final String fileName) {
		// Returns true only when a non-empty file already exists. On a miss it returns false at
		// once and starts a download thread, so the current request still goes to the network.
		boolean result = false;
		File localFile;
		try {
			localFile = getCacheFile(filePath);
		} catch (IOException e) {
			// A path outside the cache counts as missing and starts no download.
			return false;
		}
		if (localFile.exists() && localFile.length() > 0) {
			result = true;
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL imgUrl = new URL(url);
						// A separate plain GET with default connection settings, independent of
						// the WebView's own load of the same URL.
						HttpURLConnection connection= (HttpURLConnection)imgUrl.openConnection();
						InputStream inputStream= connection.getInputStream();
						saveFile(inputStream, filePath, fileName);
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		return result;
	}
	
	private void saveFile(InputStream is, String filePath, String fileName){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
		if (sdCardExist) {
			File saveFile;
			try {
				saveFile = getCacheFile(filePath);
			} catch (IOException e) {
				XinydUtils.logE("create image file failed:"+filePath);
				return;
			}
			File parentDir = saveFile.getParentFile();
			if (parentDir != null && !parentDir.exists()) {
				parentDir.mkdirs();
			}
			// An existing file, even an empty one, is left as it is, and the stream is not read.
			if (saveFile.exists()){
				return;
			}else{
				try {
					// A failure here is only logged; the FileOutputStream below then creates the
					// file or fails on its own.
					saveFile.createNewFile();
				} catch (IOException e) {
					XinydUtils.logE("create image file failed:"+filePath);
				}
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(saveFile);
				// Copies in 4 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A download cut off partway is not kept, or it would later be served as whole.
				saveFile.delete();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}  
	}
	
}
