package com.lanbenia.viceblocks;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravalio.platform.android.microend.MicroEnd;

import org.junit.Test;

/**
 * Not a test: the README's start command. Starts the app under Robolectric with the platform
 * server stand-in running and prints what it shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launchLoaded();
        FrameLayout content = activity.findViewById(R.id.content);
        System.out.println("== " + activity.getString(R.string.app_name) + " started ==");
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            System.out.println("view " + i + ": " + view.getClass().getSimpleName()
                    + (view.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)")
                    + (view instanceof TextView ? " text \"" + ((TextView) view).getText() + "\"" : ""));
        }
        System.out.println("loaded URL: " + shadowOf(MicroEnd.gameWebView).getLastLoadedUrl());
    }
}
