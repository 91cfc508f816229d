/*
 * Lets the user pick a template for a photoshow being created or edited, then passes the choice on
 * to the name-and-description screen. The template list is read from the native bridge into
 * mTemplates, in onCreate and again on every resume or successful download, and the adapter
 * renders rows straight from that array and miCount. miTemplateIndex is the shared selection: list
 * clicks, keyboard selection and the initial template ID all set it, and goNextActivity reads it.
 * A successful result from the next screen finishes this one with RESULT_OK as well.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class CreatePhotoshow2 extends ExtendActivitys.ExtendListActivity {
	private static final String TAG = "CreatePhotoshow2";
	/**
	 * Size passed in by the caller; stays 0 in manual creation, where no photos are handed over.
	 */
	int miPhotosSize = 0;	
	int[] miPhotosindexs;
	String mPhotoshowName = null;	
	EditText metName;

	AlbumConfig.TemplateInfo[] mTemplates;
	int miCount;
	int mOperationType = 0;
	/**
	 * Position in mTemplates of the chosen template; -1 means none chosen yet, which the Next
	 * button checks.
	 */
	int miTemplateIndex = -1;
	/**
	 * Template ID from the launching intent; each list rebuild selects the row whose ID matches
	 * it.
	 */
	int miInitialID = 0;
	EfficientAdapter mAdapter;
	
	/**
	 * Request code for the download screen; goNextActivity uses 0, which onActivityResult treats
	 * as any other code.
	 */
	private int DOWNLOAD_TEMPLATE_REQUEST = 1;
	
	
	private View.OnClickListener mBtnTemplateDownload = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            
            int iSize = mTemplates.length;            
            
            // Collects the IDs of the templates already listed so the download screen receives
            // them under the key "arrTempalte" together with their count.
            int arrTemplate[] = new int[iSize];
            
            for(int iIndex = 0; iIndex < iSize; iIndex++){
                arrTemplate[iIndex] = mTemplates[iIndex].miId;
            }
            
            bundle.putIntArray("arrTempalte", arrTemplate);
            bundle.putInt("templateCount", iSize);
            
            Commandef.UserAccount userAccount = new Commandef.UserAccount();
            // An unregistered account is first sent to the account settings screen with
            // NextOperationID 9, started without awaiting a result; only a registered account
            // opens the download screen for a result.
            if(false == PhotoJournalNativeBridge.Instance().PJSM_IsRegistered(userAccount)){    
                Intent intent = new Intent(CreatePhotoshow2.this, SettingAccount.class);
                bundle.putInt("NextOperationID", 9);
                intent.putExtras(bundle);
                
                CreatePhotoshow2.this.startActivity(intent);
            } else {   
                Intent intent = new Intent(CreatePhotoshow2.this, DownloadTemplate.class); 
                intent.putExtras(bundle);
    
                startActivityForResult(intent, DOWNLOAD_TEMPLATE_REQUEST);
            }
        }
	};
	
	
	private View.OnClickListener mBtnNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strWarning = null;
			// Only a missing selection raises a warning; the dialog's OK button just closes it.
			if (miTemplateIndex < 0) {
				strWarning = "Please select a template!";
			}
			if (strWarning != null) {
				Context context = CreatePhotoshow2.this;
				MyAlertDialog dlg = new MyAlertDialog(CreatePhotoshow2.this);
				dlg.setIcon(android.R.drawable.ic_dialog_alert);
				dlg.setTitle(strWarning);
				dlg.setButton(context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				dlg.show();	
			} else {
				CreatePhotoshow2.this.goNextActivity();
			}
		}
	};
	private View.OnClickListener mBtnBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CreatePhotoshow2.this.setResult(RESULT_CANCELED);
			CreatePhotoshow2.this.finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.empty_createphotoshow_2);
		TextView mtvTitle = (TextView)findViewById(R.id.left_text);
		// getExtras() must be non-null here, as every extra is read from it without a check.
		miInitialID = getIntent().getExtras().getInt("template_id");
		mOperationType = getIntent().getExtras().getInt("operation_type");
		if(CreatePhotoshowConfig.CREATETYPE.EDIT_PHOTOSHOW == mOperationType){
			mtvTitle.setText(R.string.s_edit_photoshow);
		}else{
			mtvTitle.setText(R.string.s_tit_creat_photoshow);
		}
		// Photo indexes and size are read for every operation except manual creation.
		if(CreatePhotoshowConfig.CREATETYPE.CREATE_MANUAL != mOperationType){
			miPhotosindexs = getIntent().getExtras().getIntArray("indexs");	
			miPhotosSize = getIntent().getExtras().getInt("size");	
		}
        // A size above 20000000 only shows a long toast filled with 20; the screen still proceeds.
        if (miPhotosSize > 20000000) {
			Toast.makeText(this,
					String.format(getString(R.string.s_format_autocreate_max_photoshow_size), 
							Integer.valueOf(20)), 
							Toast.LENGTH_LONG).show();
        }
        String strName = getIntent().getExtras().getString("name");
        if (strName == null) {
        	strName = "";
        }
        mPhotoshowName = strName;
        // Builds the list once here, selecting the row whose ID equals miInitialID; if none
        // matches, miTemplateIndex stays -1.
        miCount = PhotoJournalNativeBridge.Instance().GetTemplateCount(2);
        mTemplates = new AlbumConfig.TemplateInfo[miCount];
        for(int i = 0; i < miCount; i++){        	
        	AlbumConfig.TemplateInfo info = new AlbumConfig.TemplateInfo();
        	PhotoJournalNativeBridge.Instance().GetTemplateByIndex(2, i, info);
        	mTemplates[i] = info;
        	if(info.miId == miInitialID){
        		miTemplateIndex = i;
        	}
        }
		getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ArcLog.i("CreatePhotoshow2", "setOnItemSelectedListener");
				// Keyboard selection only moves the highlight, unlike a click, which also
				// advances.
				miTemplateIndex = arg2;				
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		// The adapter is assigned to mAdapter inside the call, so updateTemplateList can refresh
		// it from now on.
		this.setListAdapter(mAdapter = new EfficientAdapter(this));
		Button btnSelTemplate = (Button) findViewById(R.id.btn_download_img);
		btnSelTemplate.setOnClickListener(mBtnTemplateDownload);

		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(mBtnBackListener);

		Button btnNextButton = (Button) findViewById(R.id.btn_next);
		btnNextButton.setOnClickListener(mBtnNextListener);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		miTemplateIndex = position;
		ArcLog.i("CreatePhotoshow2", "miTemplateIndex = " + miTemplateIndex);
		ArcLog.i("CreatePhotoshow2", "onListItemClick");
		// A click sets the selection and advances at once, skipping the Next button's check.
		goNextActivity();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    // A successful download reloads the list; a cancelled one leaves it as is.
	    if(requestCode == DOWNLOAD_TEMPLATE_REQUEST ){
	        if(resultCode == RESULT_OK){
	          
	            updateTemplateList();
	        }
	    } else {
	        // Any other request is the next screen; its RESULT_OK is passed back up and this
	        // screen closes, while other results keep it open.
	        if(resultCode == RESULT_OK){
	            setResult(RESULT_OK);
	            finish();
	        }
	    }
	}

    protected void onResume() {
        super.onResume();
        ArcLog.i("CreatePhotoshow2", "onResum in CreatePHotoshow2");
        // Rebuilds the list on each resume, so after onCreate it is read a second time.
        updateTemplateList();
    
    }

    public void updateTemplateList(){
        
        ArcLog.i("CreatePhotoshow2", "updateTemplateList");
        miCount = PhotoJournalNativeBridge.Instance().GetTemplateCount(2);
        ArcLog.i("CreatePhotoshow2", "miCount = " + miCount);
        // Replaces the array wholesale; miTemplateIndex is only changed when a template's ID
        // matches miInitialID, otherwise it keeps its old position.
        mTemplates = new AlbumConfig.TemplateInfo[miCount];
        for(int i = 0; i < miCount; i++){           
            AlbumConfig.TemplateInfo info = new AlbumConfig.TemplateInfo();
            PhotoJournalNativeBridge.Instance().GetTemplateByIndex(2, i, info);
            mTemplates[i] = info;
            if(info.miId == miInitialID){
                miTemplateIndex = i;
            }
        }
        
        // Guards against calls before the adapter exists.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
		
	/**
	 * Requires miTemplateIndex to be a valid position in mTemplates.
	 */
	private void goNextActivity() {
		Intent intent = new Intent(this, EditNameDesc.class);
		Bundle bundle = new Bundle();
		// Editing only records the chosen ID in SelPhotosConfig, so the bundle carries nothing but
		// operation_type.
		if(CreatePhotoshowConfig.CREATETYPE.EDIT_PHOTOSHOW == mOperationType){	
			SelPhotosConfig.Instance().miSelTemplateId = mTemplates[miTemplateIndex].miId;
		}
		else if(CreatePhotoshowConfig.CREATETYPE.CREATE_MANUAL == mOperationType){
			SelPhotosConfig.Instance().miSelTemplateId = mTemplates[miTemplateIndex].miId;
			bundle.putString("name", mTemplates[miTemplateIndex].mstrName);
		}else{
			// Any other operation leaves SelPhotosConfig untouched and hands everything on in the
			// bundle: photo indexes, size, template ID and the template name.
			bundle.putIntArray("indexs", miPhotosindexs);	
			bundle.putString("name", mTemplates[miTemplateIndex].mstrName);
			bundle.putInt("size", miPhotosSize);
			bundle.putInt("template_id", mTemplates[miTemplateIndex].miId);
		}
		bundle.putInt("operation_type", mOperationType);
		intent.putExtras(bundle);
		// Request code 0 routes its result to the non-download branch of onActivityResult.
		startActivityForResult(intent, 0);
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of templates.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// Row count follows miCount, which updateTemplateList keeps equal to
			// mTemplates.length.
			return miCount;
		}

		/**
		 * Returns the position itself as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
		    ArcLog.i("CreatePhotoshow2", "getView..........");
            
		    ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_of_createphotoshow2, null);

				// Creates a ViewHolder and store references to the children views
				holder = new ViewHolder();


				holder.llTitle = (LinearLayout) convertView.findViewById(R.id.line_title);
				holder.llContent = (LinearLayout) convertView.findViewById(R.id.line_content);
				holder.ivTemplate = (ImageView) convertView.findViewById(R.id.iv_template);
				holder.tvTemplatename = (TextView) convertView.findViewById(R.id.tv_templatename);
				holder.tvTemplateDescript = (TextView) convertView.findViewById(R.id.tv_templatedescript);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
            int iIndex = position;
			// Positions past the end of mTemplates return the recycled view without refreshing its
			// contents.
			if(iIndex < mTemplates.length){
				// A URI with only a path lets setImageURI load the template image from that file
				// path.
				Uri uri=
				    new Uri.Builder()
				    .path(mTemplates[iIndex].mstrTemplatePath)
				    .build();
				 holder.ivTemplate.setImageURI(uri);
				 holder.tvTemplatename.setText(mTemplates[iIndex].mstrName);
				 holder.tvTemplateDescript.setText(mTemplates[iIndex].mstrDesc);
                 ArcLog.i("CreatePhotoshow2", mTemplates[iIndex].mstrName);
				 // Resetting to transparent first clears the yellow a recycled view may carry from
				 // a previously selected row.
				 holder.llContent.setBackgroundResource(android.R.color.transparent);            	 
				 // Highlight the selected template
				 if (miTemplateIndex == position) {                    	 
					 holder.llContent.setBackgroundResource(R.drawable.yellow);
				 }
                
				
			}
			
			return convertView;
		}

		/**
		 * Keeps references to the row's views to avoid unneccessary
		 * calls to findViewById() on each row.
		 * 
		 */
		class ViewHolder {

			LinearLayout llTitle;
			LinearLayout llContent;
			ImageView	ivTemplate;
			TextView tvTemplatename;
			TextView	tvTemplateDescript;
		}
	}
}
