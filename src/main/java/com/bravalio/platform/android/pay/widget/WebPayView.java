/*
 * Builds the pay window in code, anew on each showWindow call. A full-screen dialog holds a
 * vertical layout: a bar with the close button and then the title, and under it the web view
 * taking the remaining height. Every way of closing, by the button, the back key or any other
 * dismiss, passes through the one dismiss listener, so onClosed fires once per close. The page
 * starts loading before the dialog is shown: a POST of postBytes when they are set, otherwise a
 * GET.
 */
package com.bravalio.platform.android.pay.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * A pay page in a window over the game: a bar with the title and a close button above a web view
 * that loads the url, or posts postBytes to it. The listener hears when the window closes.
 */
public class WebPayView {

	public interface onControlWebViewListener {
		void onClosed();
	}

	private final String url;
	private final String title;
	private final byte[] postBytes;
	private final onControlWebViewListener listener;

	public WebPayView(String url, String title, onControlWebViewListener listener) {
		// Leaves postBytes null, so showWindow loads the url with a GET.
		this(url, title, null, listener);
	}

	public WebPayView(String url, String title, byte[] postBytes, onControlWebViewListener listener) {
		this.url = url;
		this.title = title;
		this.postBytes = postBytes;
		this.listener = listener;
	}

	public void showWindow() {
		final Dialog dialog = new Dialog(Constant.activity, android.R.style.Theme_NoTitleBar_Fullscreen);

		Button close = new Button(Constant.activity);
		close.setText(XinydUtils.getMessage("close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView titleView = new TextView(Constant.activity);
		titleView.setText(title);
		LinearLayout bar = new LinearLayout(Constant.activity);
		bar.addView(close);
		bar.addView(titleView);

		WebView webView = new WebView(Constant.activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps links and redirects inside this view rather than
		// handing them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		LinearLayout window = new LinearLayout(Constant.activity);
		window.setOrientation(LinearLayout.VERTICAL);
		window.addView(bar);
		// A height of 0 with weight 1 makes the web view fill whatever height the bar leaves.
		window.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		dialog.setContentView(window);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// With no listener, closing only dismisses the window.
				if (listener != null) {
					listener.onClosed();
				}
			}
		});
		if (postBytes == null) {
			webView.loadUrl(url);
		} else {
			webView.postUrl(url, postBytes);
		}
		dialog.show();
	}
}
