/*
 * Displays a web page whose URL and title kind come from the launching intent, and keeps every
 * link the user follows inside the same WebView. onCreate reads "LoadUrlKey" and "LoadUrlType",
 * picks the action bar title, turns on JavaScript and zoom, installs both clients and loads the
 * URL. The WebViewClient shows a progress dialog when a page starts if none is showing, and
 * WebViewChromeClient dismisses it when progress reaches 100, so the two clients coordinate
 * through the shared progressDialog field.
 */
package com.alrodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrodex.R;

/**
 * 更多信息的Web页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class FeedbackActivity extends BaseActivity {
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * The anonymous WebViewClient uses this as the Context for the dialog, since "this" inside it
     * refers to the client.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setActionBarIcon(R.drawable.back);
        setActionBarTitle(R.string.label_more_feedback);
        mActivity = this;
        String url = "";
        //获取其它页面传过来的数据
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            url = bundle.getString("LoadUrlKey");
            String title = bundle.getString("LoadUrlType");
            // LoadUrlType only chooses the title. An unknown or missing type keeps the feedback
            // title set above.
            if (title != null) switch (title) {
                //设置Web页面的标题
                case "LoadAgreement":
                    setActionBarTitle(R.string.title_agreement);
                    break;
                case "LoadIntroduction":
                    setActionBarTitle(R.string.title_introduction);
                    break;
                case "LoadFeedback":
                    setActionBarTitle(R.string.label_more_feedback);
                    break;
                case "LoadBuyFlow":
                    setActionBarTitle(R.string.title_buy_flow);
                    break;
                case "LoadFollow":
                    setActionBarTitle(R.string.label_more_follow);
                    break;
                case "LoadVersion":
                    setActionBarTitle(R.string.label_more_version);
                    break;
                case "LoadContactUs":
                    setActionBarTitle(R.string.label_more_contact_us);
                    break;
            }
        }
        webView = (WebView)findViewById(R.id.web_feedback);
        // Pages loaded here can run JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebViewChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true means the WebView handles
                // navigation itself instead of passing the link to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check keeps redirects and fast successive page starts from opening a second
                // dialog over one that is still showing.
                if(progressDialog == null || !progressDialog.isShowing())
                    progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_feedback_loading));
            }
        });
        // Loading starts only after both clients are set, so the first page start already shows
        // the dialog.
        webView.loadUrl(url);
    }

    private class WebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The dialog closes only once the page reports full progress, and only if a page start
            // has shown one.
            if (newProgress == 100 && progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
