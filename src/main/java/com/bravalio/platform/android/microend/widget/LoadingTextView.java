/*
 * Shows a "loading... N%" label near the bottom centre, fed by a static counter. The latest
 * constructed view is the target of updates, through a private static field and
 * MicroEnd.loadingTextView. addCount blocks its caller and posts one message per step, so the
 * Handler updates the text on its own thread.
 */
package com.bravalio.platform.android.microend.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravalio.platform.android.microend.MicroEnd;

public class LoadingTextView extends TextView{
	
	/**
	 * Public and static; a new view's first text shows whatever value it holds.
	 */
	public static int count = 0;
	
	private static LoadingTextView mLoadingTextView;
	 
	public LoadingTextView(Context context) {
		super(context);
		
		mLoadingTextView = this;
		MicroEnd.loadingTextView = this;
		
		init();
	}
	
	private void init(){
		FrameLayout.LayoutParams loadingLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		loadingLp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		loadingLp.setMargins(0, 0, 0, 50);
		setLayoutParams(loadingLp);
		setTextSize(20);
		setTextColor(Color.WHITE);
		setText("loading... "+count+"%");
	}
	
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mLoadingTextView != null) {
					mLoadingTextView.setText("loading... "+count+"%");
				}
			}
		}
	};
	
	public static void addCount() {
		// Starting from 0, the 100 steps of 500 ms take about 50 seconds, so calling this on the
		// UI thread would freeze that thread.
		while (count < 100) {
			try{
				Thread.sleep(500);
				count++;
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}catch(Exception e){
				
			}
		}
	}
	
}
