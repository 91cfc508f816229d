/*
 * Shows a small rename screen for one personal album (type 0) or friend album (type 1), identified
 * by the "iType" and "iPrjIndex" extras. onCreate fills the text field with the album's current
 * name and raises the shared PageConfig.mbExtraUi flag, which onDestroy lowers again. The OK
 * button passes the new name to the native bridge and, on a zero return, refreshes the matching
 * list held in PageConfig before closing.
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

public class ReNamePrj extends ExtendActivitys.ExtendActivity{
	private static final String TAG = "ReNamePrj";
	/**
	 * The -1 value marks "no album"; both onCreate and the OK handler skip lookup and rename while
	 * it holds.
	 */
	int miIndex = -1;
	int miType;
	EditText metText;
    TextView mtvTextAlert;
	private View.OnClickListener mBtnOkListener = new View.OnClickListener() {
		public void onClick(View v) {			
			String strName = metText.getText().toString(); 
			// An empty name keeps the screen open with a hint; any non-empty name closes it, even
			// when the type is neither 0 nor 1 or the rename returns non-zero.
			if(strName.length() > 0 )
			{
				if(miType ==0 && miIndex != -1)
				{
					int iRes = PhotoJournalNativeBridge.Instance().RenamePhotoJournal(miType,miIndex, strName);
					// The personal list is refreshed only when the native rename returns 0 and
					// that list exists.
					if(iRes ==0 && PageConfig.Instance().mMyList != null)
					{
						PageConfig.Instance().mMyList.updateAlbum(miIndex);
						PageConfig.Instance().mMyList.mAdapter.notifyDataSetChanged();
					}
					
				}
				else if(1 == miType && miIndex != -1)
				{
					int iRes = PhotoJournalNativeBridge.Instance().RenamePhotoJournal(miType,miIndex, strName);
					if(iRes ==0 && PageConfig.Instance().mFriendsList != null)
					{
						PageConfig.Instance().mFriendsList.updateAlbum(miIndex);
						PageConfig.Instance().mFriendsList.mAdapter.notifyDataSetChanged();
					}
				}
				// No result code is set on this path, unlike the cancel button.
				finish();
			}else
			{
				mtvTextAlert.setText(R.string.s_enter_one_char);
			}
			
		}
	};
	private View.OnClickListener mBtnCancleListener = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();

		}
	};


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
        Bundle bundle = this.getIntent().getExtras();  
        miType = bundle.getInt("iType");  
        miIndex = bundle.getInt("iPrjIndex");  
		  
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dlg_rename_pj);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_menu_generic);
		Button btnSendButton = (Button) findViewById(R.id.btn_ok);		
		btnSendButton.setOnClickListener(mBtnOkListener);
		Button btnRevertButton = (Button) findViewById(R.id.btn_cancel);		
        btnRevertButton.setOnClickListener(mBtnCancleListener);
        metText =  (EditText) findViewById(R.id.et_newpj_name);
        // Limits the name to 64 characters, so longer pasted text is cut off.
        metText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
        AlbumConfig.AlbumInfo aI  = null;
        if(miType ==0 && miIndex != -1)
        {
            aI = AlbumConfig.Instance().getPersonalAlbumInfo(miIndex);
        }
        else if(1 == miType && miIndex != -1)
        {
            aI = AlbumConfig.Instance().getFriendAlbumInfo(miIndex);
        }
        if(aI != null)
        {
        	metText.setText(aI.mName);
        	metText.selectAll();
        }	
        mtvTextAlert = (TextView) findViewById(R.id.et_newpj_hint);
        // Stays true for the whole life of the screen, because onDestroy is where it is reset.
        PageConfig.Instance().mbExtraUi = true;  
        
	}

	protected void onDestroy(){
		ArcLog.i(TAG, "onDestroy");
		PageConfig.Instance().mbExtraUi = false;    	
		super.onDestroy();		
	}
}
