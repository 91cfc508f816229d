/*
 * Dialog-style activity that renames a project and edits its description. The extras "iType" and
 * "iPrjIndex" choose the album: type 0 is looked up with getPersonalAlbumInfo and type 1 with
 * getFriendAlbumInfo, and the fields are prefilled from it. OK requires a non-empty name. It then
 * renames through the native bridge, refreshes the matching list screen in PageConfig when the
 * rename returns 0, writes the description and closes. Cancel closes with RESULT_CANCELED.
 */
package com.arcsoft.photoshow;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class ReDescPrj extends ExtendActivitys.ExtendActivity {
	private static final String TAG = "ReDescPrj";
	int miType;
	EditText metText;	
	EditText metNewPrjName;
	TextView mtvTextAlert;
	
	//project info
	AlbumConfig.AlbumInfo aIf = null;
	/**
	 * -1 means no project, which blocks every lookup, rename and description update for a type.
	 */
	int miIndex = -1;
	
	@Override
	protected void onCreate(Bundle icicle) {		
		super.onCreate(icicle);
		
		Bundle bundle= getIntent().getExtras();
		miType = bundle.getInt("iType");
		// Bundle.getInt yields 0 for an absent key, so a missing index selects project 0 rather
		// than -1.
		miIndex = bundle.getInt("iPrjIndex");
		
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dlg_redesc_pj);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
								R.drawable.ic_dialog_menu_generic);
		
		Button btn = (Button) findViewById(R.id.btn_ok);
		btn.setOnClickListener(mBtnOkListener);
		
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(mBtnCancleListener);
		
		metText = (EditText) findViewById(R.id.et_redesc);
		// Both fields accept at most 64 characters.
		metText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		
		metNewPrjName = (EditText) findViewById(R.id.et_newproj_name);
		metNewPrjName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		
		// Any other type, or an index of -1, leaves aIf null and both fields start empty.
		if ( 0 == miType && miIndex != -1 )
		{
			aIf = AlbumConfig.Instance().getPersonalAlbumInfo(miIndex);
		}
		else if ( 1 == miType && miIndex != -1 )
		{
			aIf = AlbumConfig.Instance().getFriendAlbumInfo(miIndex);
		}
		
	    if(aIf != null)
	    {
	    	metText.setText(aIf.mDesc);
	    	metText.selectAll();
	    	metNewPrjName.setText(aIf.mName);
	    	metNewPrjName.selectAll();
	    }
	    
	    mtvTextAlert = (TextView) findViewById(R.id.et_redesc_hint);
		
	}
	@Override
	protected void onDestroy()
	{
		ArcLog.i(TAG,"onDestroy");
		super.onDestroy();
	}
	
	//ok listener
	private View.OnClickListener mBtnOkListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			//set name
			String strName = metNewPrjName.getText().toString();
			// Only an empty name is refused; a name of just spaces has length above 0 and passes.
			if ( strName.length() > 0 )
			{
				
				if ( 0 == miType && miIndex != -1 )
				{
					int iRes = PhotoJournalNativeBridge.Instance().RenamePhotoJournal(miType, miIndex, strName);
					// The list is refreshed only when the rename returned 0 and that list screen
					// is currently registered.
					if ( 0 == iRes && null != PageConfig.Instance().mMyList )
					{
						PageConfig.Instance().mMyList.updateAlbum(miIndex);
						PageConfig.Instance().mMyList.mAdapter.notifyDataSetChanged();
					}
				}
				else if (1 == miType && miIndex != -1 )
				{
					int iRes = PhotoJournalNativeBridge.Instance().RenamePhotoJournal(miType, miIndex, strName);
					if ( 0 == iRes && null != PageConfig.Instance().mFriendsList )
					{
						PageConfig.Instance().mFriendsList.updateAlbum(miIndex);
						PageConfig.Instance().mFriendsList.mAdapter.notifyDataSetChanged();
					}
				}
				
				
				String strDesc = metText.getText().toString();
				if( strDesc.length() <= 0 )
				{
					strDesc = "";
				}
				
				// The album info is looked up again after the rename rather than reusing the copy
				// read in onCreate.
				if ( 0 == miType && miIndex != -1 )
				{
					aIf = AlbumConfig.Instance().getPersonalAlbumInfo(miIndex);
				}
				else if ( 1 == miType && miIndex != -1 )
				{
					aIf = AlbumConfig.Instance().getFriendAlbumInfo(miIndex);
				}
				
				// Index comes before type here, the reverse of RenamePhotoJournal's argument
				// order. An album no longer found gets no description.
				if ( null != aIf )
				{
					aIf.mDesc = strDesc;
					PhotoJournalNativeBridge.Instance().SetProjectInfo(miIndex, miType, aIf);
				}
				// Stored even when no album was found.
				SelPhotosConfig.Instance().mstrDesc = strDesc;
				
				// No result is set, so a caller waiting for a result receives RESULT_CANCELED, as
				// with Cancel.
				finish();
			}
			else
			{
				int mXOffset = 0;
				int mYOffset = 0;
				// The toast is centered with zero offsets, and the dialog stays open for another
				// try.
				Toast mToast = Toast.makeText( ReDescPrj.this, R.string.s_tips_enter_one_char, Toast.LENGTH_SHORT );
				mToast.setGravity(Gravity.CENTER, mXOffset, mYOffset);
				mToast.show();
			}

		}
	};

	//cancel listener
	private View.OnClickListener mBtnCancleListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();

		}
	};
}
