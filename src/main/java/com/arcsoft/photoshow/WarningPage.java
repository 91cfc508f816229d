/*
 * Shows a warning message taken from the intent extra "WARNING_MSG", falling back to the tag text
 * when that extra is absent. While alive, the page registers itself in the native bridge's system
 * config, and onDestroy clears that reference.
 */
package com.arcsoft.photoshow;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class WarningPage extends ExtendActivitys.ExtendActivity {
    private static final String TAG = "WarningPage";
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.warningpage);

        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_alert);
        TextView tvMsg = (TextView)findViewById(R.id.tv_msg);

        String strMsg = getIntent().getExtras().getString("WARNING_MSG");
        if ( strMsg == null )
            strMsg = TAG;
        ArcLog.i(TAG,"bundle string is " + strMsg);
        tvMsg.setText(strMsg);

        PhotoJournalNativeBridge.Instance().mSysConfig.mWarnPage = this;
    }

    @Override
    protected void onDestroy() {
        ArcLog.i(TAG,"onDestroy");

        PhotoJournalNativeBridge.Instance().mSysConfig.mWarnPage = null;
        super.onDestroy();
    }
}
