/*
 * Shows a full-screen white dialog holding a WebView and a round close button. Type 0 loads the
 * privacy page, type 1 the tempPageUrl page and type 2 a partner login page. For the login page, a
 * WebViewClient watches for the return address, stores its code query parameter in
 * SdkSettings.appVersionName, closes the dialog and starts TokenFetchTask. That task exchanges the
 * code for an access token on a background thread and saves the token. It then passes the token to
 * the TokenListener, or passes null when the reply lacks the expected JSON.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.HttpUtils;
import com.dalrolia.sdk.utils.SdkSettings;
import com.dalrolia.sdk.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private Context context;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Told the result of the token exchange. It may be null, in which case the token is only
     * saved.
     */
    private TokenListener listener;

    public WebLoginDialog(Context context, int type, TokenListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // buildViews ends with setContentView, so the window layout set below applies to the
        // finished content.
        this.buildViews(type);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Any type other than 0, 1 or 2 loads nothing. Only type 2 gets the client that drives the
     * progress bar and catches the return address.
     */
    public void buildViews(int type) {
        // close button
        Bitmap closeBt = null;

            // The close icon comes from a classpath resource, then an asset, then the packaged
            // drawable, each tried only after a null.
            closeBt = GosuSDKUtils.decodeAndClose(this.getClass().getResourceAsStream("/icons/gss_close_nofocus.png"));

            if (closeBt == null) {
                closeBt = GosuSDKUtils.decodeAsset(context, "gss_close_nofocus.png");
            }

            if (closeBt == null) {
                closeBt = BitmapFactory.decodeResource(context.getResources(), R.drawable.gss_close_nofocus);
            }


        int version = Build.VERSION.SDK_INT;

        GradientDrawable rootShape = new GradientDrawable();
        rootShape.setShape(GradientDrawable.RECTANGLE);
        rootShape.setCornerRadius(UiUtils.dpToPx(5, context));
        rootShape.setColor(0xFFFFFFFF);


        rootLayout = new RelativeLayout(context);

        ViewGroup.LayoutParams rootParams = new RelativeLayout.LayoutParams(SdkSettings.screenWidth, SdkSettings.screenHeight);
        rootLayout.setLayoutParams(rootParams);

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (version < 16) {
            rootLayout.setBackgroundDrawable(rootShape);
        } else {
            rootLayout.setBackground(rootShape);
        }

        //seting up progressbar
        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(View.GONE);

        webView = new WebView(context);
        ViewGroup.LayoutParams wParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wParams);
        webView.setBackgroundColor(0xFFFFFFFF);

        // The platform's http.agent property becomes the WebView's user agent.
        String userAgent = System.getProperty("http.agent");
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setJavaScriptEnabled(true);

        rootLayout.addView(webView);
        // Added after the WebView so the spinner is drawn above the page.
        rootLayout.addView(progressBar);

        if (type == 0) { // load privacy url
            webView.loadUrl(SdkSettings.policyPageUrl);
        } else if (type == 1) { // load term of service url
            webView.loadUrl(SdkSettings.tempPageUrl);
        } else if (type == 2) {
            // load google login page
            String googleURL =
                    APIGateway.webviewLoginModel +
                            "partner=google"+
                            "&client_id=" + SdkSettings.gameName+
                            "&returnurl=https://app-return.example/" +
                            "&state=gosusdk" +
                            "&oldaccount=" + GosuSDKUtils.getOrCreateDeviceId(context);

            SdkSettings.debugEnabled = false;
            // The login request names the partner, passes the game name as client_id and the
            // device id as oldaccount, and sets the return address this client watches for.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // The return address matches over http or https. Returning true keeps the
                    // WebView from loading it.
                    if(url.startsWith("http://app-return.example/") || url.startsWith("https://app-return.example/")) {
                        // A missing code parameter stores null, which is then sent in the
                        // exchange.
                        SdkSettings.appVersionName = Uri.parse(url).getQueryParameter("code");

                        // Dismissed before the task starts, since the task needs only context and
                        // listener, not the views.
                        dismiss();

                        // THREAD_POOL_EXECUTOR runs the exchange alongside other AsyncTasks
                        // instead of queueing it behind them on the serial executor.
                        new TokenFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

            });

            webView.loadUrl(googleURL);
        }

        // The close button is a 30dp circle with a 10dp margin. The 10dp padding and CENTER
        // scaling draw the icon unscaled in its middle.
        int closeBtSize = (int)UiUtils.dpToPx(30, context);
        int closeBtMargin = (int)UiUtils.dpToPx(10, context);

        GradientDrawable btnShape = new GradientDrawable();
        btnShape.setShape(GradientDrawable.RECTANGLE);
        btnShape.setCornerRadius(closeBtSize/2);
        btnShape.setColor(Color.parseColor(SdkSettings.colorDarkText));

        ImageView cb = new ImageView(context);
        cb.setId(1);
        RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(closeBtSize, closeBtSize);
        cbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cbParams.setMargins(closeBtMargin, closeBtMargin, closeBtMargin, closeBtMargin);
        cb.setLayoutParams(cbParams);
        cb.setPadding(closeBtMargin, closeBtMargin, closeBtMargin, closeBtMargin);
        cb.setImageBitmap(closeBt);
        cb.setScaleType(ImageView.ScaleType.CENTER);

        cb.setBackground(UiUtils.createDrawableSelector(btnShape, btnShape));

        // Added last so it stays above the WebView, which fills the layout.
        cb.setOnClickListener(this);

        rootLayout.addView(cb);

        setContentView(rootLayout);
    }

    @Override
    public void onClick(View v) {
        // Only the close button, id 1, has this listener.
        if (v.getId() == 1) {
            this.dismiss();
        }
    }

    public interface TokenListener {
        // token is null when the exchange gave no access token.
        void onTokenReceived(String token);
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on it, so the listener is
     * always called on the main thread.
     */
    public class TokenFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return  HttpUtils.sendRequest(APIGateway.requestToken, GosuSDKUtils.buildTokenExchangeParams(context, SdkSettings.appVersionName));
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A reply without access_token throws JSONException, so the listener receives null
                // and nothing is saved.
                String token = jsonObject.getString("access_token");

                // The token is saved before the listener is told, so code that reads the stored
                // token inside the callback sees the new one.
                GosuSDKUtils.saveAccessToken(context, token);

                if (listener != null) {
                    listener.onTokenReceived(token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onTokenReceived(null);
                }
            }

            super.onPostExecute(s);
        }
    }
}
