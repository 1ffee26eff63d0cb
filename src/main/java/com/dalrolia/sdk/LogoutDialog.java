/*
 * Shows a full-screen, transparent dialog with a hidden WebView that loads the logout URL built
 * from the stored token, so the user sees only a centred progress bar. showDialog builds the
 * views, assigns the dialog, webView and progressBar fields, shows the dialog and then calls
 * loadPage. loadPage uses those fields, so it must run only after showDialog has set them. When
 * the WebView starts navigating to the SDK callback address, the dialog is dismissed and the
 * listener receives onLogOut. Any other page start shows the spinner.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKUtils;

public class LogoutDialog {

    public static final String LOGOUT_INTERFACE_NAME = "LogoutInterface";
    Context context;
    Dialog dialog;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Called from onPageStarted once the callback address begins loading. It is the only signal
     * the caller gets that logout finished.
     */
    LoginDialog.LogOutCallback listener = null;

    public LogoutDialog(Context context, LoginDialog.LogOutCallback logoutListener) {
        this.context = context;
        this.listener = logoutListener;
        // Runs in the constructor, so it has happened before loadPage reads the token through the
        // same utility class.
        GosuSDKUtils.init();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        // onPageFinished and shouldOverrideUrlLoading only defer to the base class. All the real
        // handling is in onPageStarted.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The SDK callback address marks the end of the logout flow
                if (url.equals("http://sdk.vendor.example/") || url.startsWith("https://sdk.vendor.example/")) {
                    // The http address must match exactly, but https is a prefix match, so any
                    // https path on that host ends the flow. The stored token is cleared and the
                    // listener gets onLogOut.
                    GosuSDKUtils.setToken(context, "");
                    progressBar.setVisibility(View.GONE);
                    dialog.dismiss();
                    listener.onLogOut();
                } else {
                    // Nothing hides the spinner when a page finishes, so it stays visible across
                    // every intermediate page until the callback branch sets it to GONE.
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        String token = GosuSDKUtils.getToken(context);
        // The token is concatenated as is, with no encoding, so webviewLogoutUrl must end exactly
        // where the token value begins.
        String url = APIGateway.webviewLogoutUrl + token;
        webView.loadUrl(url);
        // The page stays invisible, so the user sees only the progress bar on the transparent
        // dialog until the callback address is reached.
        webView.setVisibility(View.INVISIBLE);
    }

    public void showDialog() {
        // The fullscreen theme plus the alpha-0 white background below make the dialog window
        // itself invisible. Only the progress bar shows.
        dialog = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        colorDrawable.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.TRANSPARENT);

        // The WebView and the progress bar share this RelativeLayout so the bar can be centred
        // over the page area.
        RelativeLayout webviewContainer = new RelativeLayout(context);
        webviewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webviewContainer.setBackgroundColor(Color.TRANSPARENT);
        webviewContainer.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(webviewContainer);

        webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webviewContainer.addView(webView);

        // Added after the WebView, so it is drawn on top of it.
        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        // Hidden until the first onPageStarted for a non-callback URL.
        progressBar.setVisibility(View.GONE);
        webviewContainer.addView(progressBar);

        dialog.setContentView(container);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Acting only on ACTION_UP moves back one page per press. Returning false when
                // there is no history, or for other keys, leaves the event to the dialog's default
                // handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        // The dialog is shown before loadPage starts the request, so the progress bar can appear
        // as soon as the first page starts.
        dialog.show();
        loadPage();
    }

}
