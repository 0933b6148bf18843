/*
 * Hosts the game in a web view. onCreate builds a title-less window that keeps the screen on and
 * stacks the game web view, a welcome image and loading text in one FrameLayout. It then
 * initialises MicroEnd with the game's IDs and settings. Each other lifecycle, intent,
 * activity-result and permission callback calls super first and then passes its arguments
 * unchanged to the MicroEnd method of the same name.
 */
package com.lanbenia.viceblocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.microend.MicroEnd;
import com.bravalio.platform.android.microend.widget.GameWebView;
import com.bravalio.platform.android.microend.widget.LoadingTextView;
import com.bravalio.platform.android.microend.widget.WelcomeImageView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        FrameLayout contentView = findViewById(R.id.content);
        // Called before any web view is created so that cookies for file: URLs are kept; the
        // static setter applies to the whole app.
        CookieManager.setAcceptFileSchemeCookies(true);
        GameWebView gameWebView = new GameWebView(this);
        // The constructors' results are not kept here; the views added below are read back from
        // MicroEnd's welcomeImageView and loadingTextView fields.
        new WelcomeImageView(this);
        new LoadingTextView(this);
        contentView.addView(gameWebView);
        // The welcome image and the loading text lie over the web view until hideLoading.
        contentView.addView(MicroEnd.welcomeImageView);
        contentView.addView(MicroEnd.loadingTextView);
        // After the views and the activity come an empty string, game ID 125, the zh_TW language,
        // platform LANBENIA, the client ID and secret, debug on, anonymous-only mode and the same
        // package name twice.
        MicroEnd.initInActivity(contentView, gameWebView, this, "", 125, Xinyd.Language.LANG_ZH_TW, Xinyd.Platform.LANBENIA, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", true, Xinyd.Mode.MODE_ANONYMOUS_ONLY, "com.lanbenia.viceblocks", "com.lanbenia.viceblocks");
    }

    @Override
    protected void onStart() {
        super.onStart();
        MicroEnd.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicroEnd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicroEnd.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MicroEnd.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MicroEnd.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MicroEnd.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MicroEnd.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MicroEnd.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MicroEnd.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
