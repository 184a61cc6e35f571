/*
 * Shows a page inside the WebView of the lib_fcm_custom_push_dialog layout, even over the lock
 * screen. The page's URL comes from the intent's "dialogUrl" extra.
 */
package com.weltenia.fcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import custom.android.res.R;

/**
 * @FullName : <pre>com.weltenia.fcm.WelteniaCustomDialogActivity.java</pre>
 * @Description : Shows the page of a customDialog message over the lock screen
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class WelteniaCustomDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity opens only while the screen is off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.lib_fcm_custom_push_dialog);
        // findViewById can find the WebView only after setContentView has inflated the layout.
        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.loadUrl(getIntent().getStringExtra("dialogUrl"));
    }
}
