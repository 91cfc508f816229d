/*
 * Dialog-style activity for adding a friend by email address. OK checks the input in order: a
 * valid email (otherwise the error is shown inline), not already in friend list 2, and not the
 * registered user's own name. Only then does it add the friend natively and finish with RESULT_OK.
 * Cancel finishes with RESULT_CANCELED.
 */
package com.arcsoft.photoshow;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;

public class NewFriend extends ExtendActivitys.ExtendActivity {
	private static final String TAG = "NewFriend";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dlg_new_friend);
        
        getWindow().setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_menu_generic);
		Button btnSendButton = (Button) findViewById(R.id.btn_ok);
		btnSendButton.setOnClickListener(mBtnOkListener);
		Button btnRevertButton = (Button) findViewById(R.id.btn_cancel);
		btnRevertButton.setOnClickListener(mBtnCancleListener);
		metText = (EditText) findViewById(R.id.et_friend_name);
		// Input is limited to 64 characters.
		metText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
		mtvTextAlert = (TextView) findViewById(R.id.alert_input_friend);
    }
    
    @Override  
    protected void onDestroy() {
    	ArcLog.i(TAG, "onDestroy");
    	super.onDestroy();
    }
	private View.OnClickListener mBtnOkListener = new View.OnClickListener() {
		public void onClick(View v) {
			String strName = metText.getText().toString();
			
			// A non-zero validation code is turned into inline error text, and the dialog stays
			// open.
			int ret = Commandef.ValidEmail(strName);
			if (ret != 0) {
				String strErr = Commandef.getErrStr(v.getContext(), ret);
				mtvTextAlert.setText(strErr);
			} else if (isFriendExist(strName)) {
				Commandef.showErrorInfo(NewFriend.this, R.string.s_addfriend, R.string.s_err_userexist);
			} else if (isOwnself(strName)) {
				Commandef.showErrorInfo(NewFriend.this, R.string.s_addfriend, R.string.s_err_addself);
			} else {
				PhotoJournalNativeBridge.Instance().PJSM_AddFriend(strName);
				setResult(RESULT_OK);
				finish();
			}
			// The friends list is refreshed after every outcome, including rejected input.
			PageConfig.Instance().mSettingFrinds.RefreshList();
		}
    };
	private View.OnClickListener mBtnCancleListener = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
    };
    /**
     * True only when a user is registered and the name equals that account's username exactly; if
     * no one is registered this is always false.
     */
    private boolean isOwnself(String username) {
		Commandef.UserAccount userAccount = new Commandef.UserAccount();
    	boolean bRegister = PhotoJournalNativeBridge.Instance().PJSM_IsRegistered(userAccount);
    	if (bRegister && username.equals(userAccount.szUsername)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    /**
     * Linear scan of friend list 2 that stops at the first exact, case-sensitive name match.
     */
    private boolean isFriendExist(String username) {
    	int nCount = PhotoJournalNativeBridge.Instance().PJSM_GetFriendCount(2);
    	boolean ret = false;
    	for (int i=0; i<nCount; ++i) {
    		AlbumConfig.FriendInfo friendInfo = new AlbumConfig.FriendInfo();
    		PhotoJournalNativeBridge.Instance().PJSM_GetFriendInfo(2, i, friendInfo);
    		if (username.equals(friendInfo.mstrName)) {
    			ret = true;
    			break;
    		}
    	}
    	return ret;
    }
	EditText metText;
	TextView mtvTextAlert;
}
