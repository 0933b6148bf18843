/*
 * Creates a full-screen image view whose background is the drawable named app_welcome_logo in the
 * app package, and registers itself as MicroEnd.welcomeImageView.
 */
package com.bravalio.platform.android.microend.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravalio.platform.android.microend.MicroEnd;

public class WelcomeImageView extends ImageView{
	
	private Activity mActivity;
	
	public WelcomeImageView(Context context) {
		super(context);
		
		mActivity = (Activity)context;
		
		MicroEnd.welcomeImageView = this;
		
		init();
	}
	
	private void init() {
		FrameLayout.LayoutParams welcomeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(welcomeLp);
		// getIdentifier returns 0 when no such drawable exists, and getDrawable then throws
		// Resources.NotFoundException.
		setBackgroundDrawable(mActivity.getResources().getDrawable(getResources().getIdentifier("app_welcome_logo","drawable", mActivity.getPackageName())));
	}
}
