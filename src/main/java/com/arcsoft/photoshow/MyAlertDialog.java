/*
 * An AlertDialog that sets the shared PageConfig flag mbExtraUi to true when shown and back to
 * false when dismissed. The flag is set before the base call in both cases.
 */
package com.arcsoft.photoshow;

import android.app.AlertDialog;
import android.content.Context;

import com.arcsoft.photoshow.data.PageConfig;

public class MyAlertDialog extends AlertDialog{

	private static final String TAG = "MyAlertDialog";
	protected MyAlertDialog(Context context) {
		super(context);
	}
	@Override
	public void dismiss() {
		ArcLog.i(TAG, "dismiss");
		PageConfig.Instance().mbExtraUi = false;
		super.dismiss();
	}
	@Override
	public void show() {
		ArcLog.i(TAG, "show");
		PageConfig.Instance().mbExtraUi = true;
		super.show();
	}
	

}
