/*
 * Shows a help page loaded from a fixed web address in a WebView, with a progress bar shown until
 * a page finishes loading. Links the page follows are loaded in the same WebView and show the bar
 * again. A failed host lookup or connection replaces the page with a localized error message. The
 * back key steps back through the WebView's history before falling through to the base class's
 * handling.
 */
package com.arcsoft.photoshow;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Help extends ExtendActivitys.ExtendActivity{
	private final static String TAG= "Help";
	private static final String HELP_URL ="http://www.help.example/photoshow-w/help/help_mo.jsp";
	private static final String ENCODE = "UTF-8";
	private static final String MIME = "text/html";
	private static final String EMPTY = "";
	private WebView mWebHelp = null;
	private ProgressBar mpbLoading = null;
	@Override protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to the base class's onCreate, and the findViewById calls below rely
        // on that layout being the content view.
        super.onCreate(savedInstanceState, R.layout.help);
        mpbLoading = (ProgressBar)findViewById(R.id.pbar_loading);
        // The bar is visible from the start, and onPageFinished hides it again after each load.
        mpbLoading.setVisibility(View.VISIBLE);
        
        //Configure title bar...
        ((TextView)findViewById(R.id.left_text)).setText(R.string.s_help);
        mWebHelp = (WebView)findViewById(R.id.webView_Help);

	        //Configure web...
	        WebSettings webSettings = mWebHelp.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	        webSettings.setLoadsImagesAutomatically(true);
	        mWebHelp.setWebViewClient(new WebViewClient(){
	        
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
	        	//des:errorCode = -2 description = net::ERR_NAME_NOT_RESOLVED 
	        		//des:errorCode = -6 
	        		ArcLog.i(TAG, "errorCode = " + errorCode + " description = " + description);
	        		ArcLog.i(TAG, "failingUrl = " + failingUrl);
	        		// Only host lookup and connect failures swap in the error text, loaded as HTML
	        		// with empty base and history URLs. Other error codes leave the WebView's own
	        		// error handling in place.
	        		if(WebViewClient.ERROR_HOST_LOOKUP == errorCode || WebViewClient.ERROR_CONNECT == errorCode){
	        			view.loadDataWithBaseURL(EMPTY, getString(R.string.s_err_help_web_load_failed), MIME,  ENCODE, EMPTY);
	        		}
	        		
	        	}
	        	
	        	@Override
	        	public void onPageFinished(WebView view, String url) {
	        		super.onPageFinished(view, url);
	        		ArcLog.i(TAG, "onPageFinished + url = " + url);
	        		mpbLoading.setVisibility(View.GONE);
	        	}
	        }); 
	        mWebHelp.loadUrl(HELP_URL);
		} 

	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bHandle = false;
		// Back moves to the previous page only while the WebView has history. Otherwise, or for
		// any other key, the base class decides and its result is returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebHelp != null && mWebHelp.canGoBack()) {
			mWebHelp.goBack();
			bHandle = true;
		}
		else bHandle = super.onKeyDown(keyCode, event);
		return bHandle;
	}
	 @Override protected void onDestroy() {
	    	super.onDestroy();
	 }
}
