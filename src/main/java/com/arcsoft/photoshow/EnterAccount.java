/*
 * Sign-in screen for a website: the button reads the typed name and password, records the website
 * id from the launching Intent in SocialMediaConfig, and passes all three to PJSM_LoginWebsite.
 */
package com.arcsoft.photoshow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.photoshow.data.SocialMediaConfig;

public class EnterAccount extends ExtendActivitys.ExtendActivity{

	private View.OnClickListener mBtnSignInListener = new View.OnClickListener() {

		// Reads both fields at click time and hands them to the native bridge. The activity then
		// closes at once without waiting for a login result.
		public void onClick(View v) {
			EditText etUsername = (EditText)findViewById(R.id.et_usrname);
			String strUsername = etUsername.getText().toString();
			EditText etPwd = (EditText)findViewById(R.id.et_password);
			String strPwd = etPwd.getText().toString();
			// The launching Intent must carry extras with websiteID; if it has no extras,
			// getExtras returns null and the click throws.
			int iWebsiteID = getIntent().getExtras().getInt("websiteID");
			SocialMediaConfig.Instance().mWebsiteID = iWebsiteID;
			PhotoJournalNativeBridge.Instance().PJSM_LoginWebsite(iWebsiteID, strUsername, strPwd);
			ArcLog.d("share", "out Send clicked");
			// RESULT_OK reports only that the request went to the bridge, not that the login
			// succeeded.
			setResult(RESULT_OK);
			finish();
		}
	};
    protected void onCreate(Bundle savedInstanceState) {
    	// The titled onCreate from ExtendActivity puts login_website under the custom title bar.
    	super.onCreate(savedInstanceState, R.layout.login_website);

		//conf signin button
		Button btnSignInButton = (Button)findViewById(R.id.btn_signin);
		btnSignInButton.setOnClickListener(mBtnSignInListener);
    }
}
