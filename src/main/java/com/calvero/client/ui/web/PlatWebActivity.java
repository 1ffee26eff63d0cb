/*
 * A full-screen WebView activity that loads the URL passed in its intent, with JavaScript turned
 * on.
 */
package com.calvero.client.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvero.common.utils.UrlUtils;

/**
 * Shows a platform page: "hrefUrl" (which already holds a query), given "customParams".
 */
public class PlatWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String customParams = getIntent().getStringExtra("customParams");
        // customParams is form-encoded before it is appended, so a space in it becomes "+".
        webView.loadUrl(getIntent().getStringExtra("hrefUrl")
                + (customParams == null ? "" : "&customParams=" + UrlUtils.encode(customParams)));
    }
}
