package com.arcsoft.photoshow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class LoginWebsite extends ExtendActivitys.ExtendActivity{

	private View.OnClickListener mBtnSignInListener = new View.OnClickListener() {

		// Reads both fields at click time and hands them to the native bridge. The activity then
		// closes at once without waiting for a login result.
		public void onClick(View v) {
			EditText etUsername = (EditText)findViewById(R.id.et_usrname);
			String strUsername = etUsername.getText().toString();
			EditText etPwd = (EditText)findViewById(R.id.et_password);
			String strPwd = etPwd.getText().toString();
			PhotoJournalNativeBridge.Instance().PJSM_LoginWebsite(0, strUsername, strPwd);
			ArcLog.d("share", "out Send clicked");
			finish();
		}
	};
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.login_website);

		//conf signin button
		Button btnSignInButton = (Button)findViewById(R.id.btn_signin);
		btnSignInButton.setOnClickListener(mBtnSignInListener);
    }
}
