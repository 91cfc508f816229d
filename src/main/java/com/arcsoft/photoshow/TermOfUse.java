/*
 * Shows a terms-of-use web page in a WebView and records the user's choice in the account
 * settings. The progress bar shows during page loads and is hidden by onPageFinished. Connection
 * and host lookup failures replace the page with a local error message. Agree and Reject close the
 * screen and set the terms-checked flag to true or false. Back first steps back through the
 * WebView history.
 */
package com.arcsoft.photoshow;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.photoshow.data.PageConfig;

public class TermOfUse extends ExtendActivitys.ExtendActivity {

    /**
     * Serves as both the base URL and the history URL of the inline error page.
     */
    private static final String EMPTY = "";
    private static final String ENCODE = "UTF-8";
    private static final String TAG = "TermOfUse";
    private static final String MIME = "text/html";
    private static final String TERMS_OF_USE = "http://www.terms-site.example/corp/terms_mo.jsp";
    private WebView mWebTermofUse =  null;
    private ProgressBar mpbLoading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.termofuse);

        mpbLoading = (ProgressBar)findViewById(R.id.pbar_loading);
        mpbLoading.setVisibility(View.VISIBLE);

        TextView mtvTitle = (TextView) findViewById(R.id.left_text);
        mtvTitle.setText(R.string.s_terms_of_use);

        Button btnAgree = (Button)findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(mAgreeListener);

        Button btnReject = (Button)findViewById(R.id.btn_reject);
        btnReject.setOnClickListener(mRejectListener);

        mWebTermofUse = (WebView)findViewById(R.id.webView_TermofUse);
        WebSettings webSettings=mWebTermofUse.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        mWebTermofUse.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ArcLog.i(TAG, "url = " + url);
                mpbLoading.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                ArcLog.i(TAG, "shouldOverrideUrlLoading");
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ArcLog.i(TAG, "errorCode = " + errorCode + " description = " + description);
                ArcLog.i(TAG, "failingUrl = " + failingUrl);
                // Only connect and host lookup errors replace the content, with a localized
                // message rendered as UTF-8 HTML. Every other error code is only logged.
                switch (errorCode)
                {
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_HOST_LOOKUP:
                    view.loadDataWithBaseURL(EMPTY, getString(R.string.s_err_web_load_failed), MIME, ENCODE, EMPTY);
                    break;
                default:
                    break;
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ArcLog.i(TAG, "onPageFinished + url = " + url);
                // Hides the bar shown in onCreate and on each link followed in
                // shouldOverrideUrlLoading.
                mpbLoading.setVisibility(View.GONE);
            }
        });
        mWebTermofUse.loadUrl(TERMS_OF_USE);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener mAgreeListener = new View.OnClickListener() {
        public void onClick(View v) {
            // finish only schedules the close, so the flag is still written after it.
            finish();
            PageConfig.Instance().mSettingAccount.setTermChecked(true);
        }
    };

    private View.OnClickListener mRejectListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
            PageConfig.Instance().mSettingAccount.setTermChecked(false);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While WebView history remains, Back goes back one page and consumes the key. Any other
        // key, and Back with no history, goes to the base class.
        boolean bKeyDown = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && mWebTermofUse != null
                && mWebTermofUse.canGoBack()) {
            mWebTermofUse.goBack();
        }
        else {
            bKeyDown = super.onKeyDown(keyCode, event);
        }
        return bKeyDown;
    }

}
