/*
 * Shows a checkable list of templates not yet owned locally, downloads the checked ones as zip
 * archives and unpacks them into the template folder. onCreate reads the owned template IDs from
 * the intent. On the first opening it asks the native bridge for the remote list; otherwise it
 * reuses the list cached in AlbumConfig. prepareTemplateList filters out owned IDs into mTemplates
 * and builds the parallel mArrayChecked flags that the adapter and the click handlers read.
 * NotifyTemplateStatus then drives the progress dialogs, unpacks each finished download, and once
 * every started download has reported, signals the calling page and closes.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadTemplate extends ExtendActivitys.ExtendListActivity
		implements HttpThumbnailViewDispRunnable.IDispThumbnail 
{
	private static final String TAG                = "DownloadTemplate";
	
	//variable for module global use
 	int miCount           = 0;
 	/**
 	 * Number of downloads started by the last Download click; the finish check in
 	 * NotifyTemplateStatus compares miDownloadRef against it.
 	 */
 	int miSelectedCount   = 0;
 	/**
 	 * Row in mTemplates whose ID equals miInitialID, pre-checked when the list is built; stays -1
 	 * when nothing matches, and is overwritten by each row click.
 	 */
 	int miTemplateIndex   = -1;
 	/**
 	 * Results received since the last Download click, counting failures as well as successes.
 	 */
 	int miDownloadRef     = 0;
 	/**
 	 * How many leading entries of mExistTemplates are compared; the filter indexes that array up
 	 * to this count, so it must not exceed the array length.
 	 */
 	int miExistCount      = 0;
 	int miInitialID       = -1;
 	EditText metName      = null;
 	private TextView mtvTitle = null;

 	private Button mbtnDownloadButton = null;
 	private RelativeLayout mEmptyRelativeLayout = null;
 	/**
 	 * One checked flag per row, index-aligned with mTemplates; filled only in
 	 * prepareTemplateList's non-empty branch.
 	 */
 	private ArrayList<Boolean> mArrayChecked = new ArrayList<Boolean>();
 	
 	/**
 	 * Templates not present locally, kept in source-list order; its length equals miCount.
 	 */
 	AlbumConfig.DownloadTemplateInfo[] mTemplates = null;
 	EfficientAdapter mAdapter = null;
 	
 	int[] mExistTemplates = null;
 	
 	private int mnFromPage = 0; //Where the UI comes from .
 	private int miAcquireFromPage = 0;

	//service ui, handler use.
	Handler mDispThumbnail = new Handler();
	
	public void dispThumbnail(HttpThumbnailView v, Bitmap bp)
	{
		HttpThumbnailViewDispRunnable r = new HttpThumbnailViewDispRunnable(v, bp);
		mDispThumbnail.post(r);	
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.download_template);
        mtvTitle = (TextView) findViewById(R.id.left_text);
        mtvTitle.setText(R.string.s_download_template_title);
        //accept the template list from album list activity.
        mExistTemplates = this.getIntent().getExtras().getIntArray("arrTempalte");
        miExistCount = this.getIntent().getExtras().getInt("templateCount");
        miInitialID = this.getIntent().getExtras().getInt("currentTemplateId");
        mnFromPage    =  this.getIntent().getExtras().getInt("fromPage");
        miAcquireFromPage = this.getIntent().getExtras().getInt("AcquireFromPage");
        ArcLog.i(TAG,"iAcquireFromPage="+miAcquireFromPage);

        // Registers this instance in the shared PageConfig for its lifetime; onDestroy clears it
        // again.
        PageConfig.Instance().mDownloadTemplate = this; 
        miDownloadRef = 0;
        mEmptyRelativeLayout = (RelativeLayout) findViewById(R.id.template_empty);
        mEmptyRelativeLayout.setVisibility(View.GONE);
        ArcLog.i(TAG, "onCreate");
		/* Data show */
        setListAdapter(mAdapter = new EfficientAdapter(this));
        
        /* Button event */
        mbtnDownloadButton = (Button)findViewById(R.id.btn_download);
        mbtnDownloadButton.setOnClickListener(mBtnDownloadListener);
        
		Button btnCancelButton = (Button)findViewById(R.id.btn_cancel);
		btnCancelButton.setOnClickListener(mBtnCancelListener);
		/*there are two catergories: 1.Get the template list on the web 2. Download the template on local business*/ 
		if(AlbumConfig.Instance().mbIsFirstOpened)
    	{
    		setProgressDlg(true, DIALOG_UPDATING);
    		PhotoJournalNativeBridge.Instance().PJSM_GetTemplateList(3, 1);
    	}
    	else
    	{
    		ArcLog.i(TAG, "mbIsFirstOpened = false");
    		prepareTemplateList();
    	}
        
        // Raised while this screen is alive and lowered in onDestroy.
        PageConfig.Instance().mbExtraUi = true;
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	PageConfig.Instance().mbExtraUi = false;
    	PageConfig.Instance().mDownloadTemplate = null;
    	ArcLog.e(TAG, "onDestroy");
    }
    
	/**
	 * Builds mTemplates as the source list minus owned IDs, then pre-checks the row matching
	 * miInitialID. Example: source IDs {10,11,12}, owned {11}, miInitialID 12 gives mTemplates
	 * {10,12}, miCount 2, miTemplateIndex 1 and flags [false,true].
	 */
	private void prepareTemplateList()
	{
		int iCount = 0;
    	//get the templatelist from the exported handler
    	//store all the template in AlbumConfig.Instance().mlistTemplate
    	if(AlbumConfig.Instance().mbIsFirstOpened)
    	{
    		// Only while mbIsFirstOpened is set does it read from native and rebuild the
    		// AlbumConfig cache, so later openings can skip the network.
    		iCount = PhotoJournalNativeBridge.Instance().PJSM_GetTemplateCount();
    		if(AlbumConfig.Instance().mlistTemplate != null)
    			AlbumConfig.Instance().mlistTemplate.clear();
    		AlbumConfig.Instance().mlistTemplate = new ArrayList<AlbumConfig.DownloadTemplateInfo>();
    	}
    	else
    	{
    		iCount = AlbumConfig.Instance().mlistTemplate.size();
    	}
    	//get the difference between geted and the templates in the local business
    	ArrayList<AlbumConfig.DownloadTemplateInfo> listTemplate = new ArrayList<AlbumConfig.DownloadTemplateInfo>();
    	for(int i=0;i<iCount;i++)
    	{
    		AlbumConfig.DownloadTemplateInfo info =new AlbumConfig.DownloadTemplateInfo();
    		if(AlbumConfig.Instance().mbIsFirstOpened)
    		{
    			PhotoJournalNativeBridge.Instance().PJSM_GetTemplateInfoByIndex(i, info);
    			AlbumConfig.Instance().mlistTemplate.add(info);
    		}
    		else
    		{
    			info = AlbumConfig.Instance().mlistTemplate.get(i);
    		}
    		boolean bEqual = false;
    		// Linear scan per template, so the cost grows with source count times owned count.
    		for(int j=0;j<miExistCount;j++)
    		{
    			if(info.miTemplateID == mExistTemplates[j])
    			{
    				bEqual = true;
    				break;
    			}
    		}
    		if(bEqual == false)
    			listTemplate.add(info);
    		
    	}
    	miCount = listTemplate.size();
    	ArcLog.i(TAG, "miCoutn =   = "+miCount);
    	mTemplates = new AlbumConfig.DownloadTemplateInfo[miCount];
    	for(int iIndex = 0;iIndex < miCount;iIndex ++)
    	{
    		mTemplates[iIndex] = listTemplate.get(iIndex);
    		if(mTemplates[iIndex].miTemplateID == miInitialID)
    			miTemplateIndex = iIndex;
    	}
		 	
		ArcLog.i(TAG, "template count = "+miCount);
		
		// With nothing left to offer, the empty view replaces the list and Download is disabled.
		if(miCount == 0)
		{
			mEmptyRelativeLayout.setVisibility(View.VISIBLE);
			getListView().setEmptyView(mEmptyRelativeLayout);
			mbtnDownloadButton.setEnabled(false);
			ArcLog.e(TAG, "iinn ");
		}
		else
		{
			for(int i=0;i<miCount;i++)
			{
				// add appends, so the flags line up with mTemplates only when the list starts out
				// empty.
				if(i==miTemplateIndex)
					mArrayChecked.add(i, true);
				else
					mArrayChecked.add(i, false);
			}
		}
	
		// getCount reads miCount, so the list must be refreshed after it changes.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
	 * stops a sibling such as "/sdcard/photoshow/templateX" from matching, and the base directory
	 * itself does not count as inside. For example, a title of "../x" resolves to
	 * "/sdcard/photoshow/x.zip" and is rejected. Any IOException yields false, so callers skip
	 * that path.
	 */
	private static boolean isInsideDir(String strPath, String strBaseDir)
	{
		try
		{
			String strBase = new File(strBaseDir).getCanonicalPath();
			String strTarget = new File(strPath).getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	//processing the downloaded template
		
	private void processDownloadedTemplate(int iTemplateID)
	{
		//find out the matching unzip path using template iTemplateID.
		for(int iIndex = 0;iIndex < miCount;iIndex ++)
		{
			//find the matching template ID
			if(iTemplateID == mTemplates[iIndex].miTemplateID)
			{
				//the zip file is downloaded to the strZipPath , so we will unzip it to strUnzipPath.
				String strZipPath = "/sdcard/photoshow/template/" + mTemplates[iIndex].mstrTitle + ".zip";
				String strUnzipPath = "/sdcard/photoshow/template";
				// The zip name comes from the template title, so a title that resolves outside the
				// folder is logged and skipped.
				if(!isInsideDir(strZipPath, strUnzipPath))
				{
					ArcLog.e(TAG, "invalid template path: " + strZipPath);
					continue;
				}
				ArcLog.d(TAG, "zip = " + strZipPath + ", unzip = " + strUnzipPath);
				// The returned top-level directory name may be null; it is used only for the
				// registration step below.
				String topDir = Commandef.UnzipFile(strZipPath,strUnzipPath);
				ArcLog.i(TAG,"strUnzipPath"+strUnzipPath);
				//delete the zip file
				File file = new File(strZipPath);
				// The archive is removed whatever the unzip returned.
				file.delete();
				ArcLog.i(TAG,"strZipPath"+strZipPath);
				//upate the current client status to local business
				if(topDir != null && isInsideDir(strUnzipPath + "/" + topDir, strUnzipPath))
				{
					// Registers the unpacked folder only when a top directory was reported and it
					// stays within the template folder. The loop keeps going, so each entry
					// sharing the ID is processed.
					PhotoJournalNativeBridge.Instance().mDBAdapter.AddOneTemplate(0, "/sdcard/photoshow/template/"+topDir);
				}
			}
		}
		return;
	}
	
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	// Toggles the row's flag; downloading reads only mArrayChecked.
    	miTemplateIndex = position;
    	// Reference comparison works because autoboxed booleans are the cached Boolean.TRUE and
    	// Boolean.FALSE; a flag boxed any other way would always fall to the else branch.
    	if(Boolean.FALSE == mArrayChecked.get(position))
    		mArrayChecked.set(position, true);
    	else
    		mArrayChecked.set(position, false);
    	ArcLog.i(TAG, "=========onListItemClick=============");
    	mAdapter.notifyDataSetChanged();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {	
        super.onConfigurationChanged(newConfig);
    } 
    
    /**
     * Starts one native download per checked row with a path inside the template folder, counting
     * each in mCounter and miSelectedCount after resetting both tallies. Example: rows 0 and 2
     * checked give two downloads and the text "1 of 2".
     */
    private View.OnClickListener mBtnDownloadListener = new View.OnClickListener() {
		public void onClick(View v) {
			//judge the ready list to be empty or not
				miSelectedCount = 0;
				miDownloadRef = 0;
				for(int iIndex = 0; iIndex < miCount; iIndex++)
				{
					if(mArrayChecked != null && Boolean.TRUE == mArrayChecked.get(iIndex))
					{
						ArcLog.i(TAG, "Downloading iIndex = " + iIndex);
						String strDownloadPath = "/sdcard/photoshow/template/" + mTemplates[iIndex].mstrTitle + ".zip";
						if(!isInsideDir(strDownloadPath, "/sdcard/photoshow/template"))
						{
							ArcLog.e(TAG, "invalid template path: " + strDownloadPath);
							continue;
						}
						miSelectedCount ++;
						//Add the count of download thread to the task counter
						PhotoJournalNativeBridge.Instance().mCounter.increase(Counter.Type.DOWNLOAD_TEMPLATE);
						PhotoJournalNativeBridge.Instance().PJSM_DownloadTemplate(mTemplates[iIndex].miTemplateID, strDownloadPath,1);
						ArcLog.i(TAG, "iIndex="+iIndex+"   strDownloadPath"+strDownloadPath);
					}
				}
				// The download dialog is reused after its first creation, so its text must be
				// refreshed here. On first creation, onCreateDialog builds the text from the
				// already-updated miSelectedCount.
				if(mdlgDownload != null)
					mdlgDownload.setMessage(String.format(getString(R.string.s_template_download_percent),miDownloadRef+1,miSelectedCount));
				setProgressDlg(true, DIALOG_DOWNLOAD);
				// With no valid selection, the just-shown dialog is hidden again and an alert asks
				// for a choice.
				if(0 == miSelectedCount)
				{
					setProgressDlg(false, DIALOG_DOWNLOAD);
					final Context context = DownloadTemplate.this;
					MyAlertDialog dlg = new MyAlertDialog(DownloadTemplate.this);
					dlg.setIcon(android.R.drawable.ic_dialog_alert);
					dlg.setTitle(R.string.s_template_select_alarm);
					dlg.setButton(context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					});
					dlg.show();
				}
			}
    }; 
    
    private View.OnClickListener mBtnCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
    };
    
    private static final int DIALOG_UPDATING = 1;
    private static final int DIALOG_DOWNLOAD = 2;
    
    ProgressDialog mdlgUpdating = null;
    ProgressDialog mdlgDownload = null;
   
    /**
     * showDialog calls this only once per id; later shows and hides go through the cached fields
     * in setProgressDlg.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
	{
    	ProgressDialog dlg = null;
		switch (id) 
		{
			case DIALOG_UPDATING:
				mdlgUpdating = new ProgressDialog(this);
				mdlgUpdating.setMessage(getString(R.string.s_template_update));
				mdlgUpdating.setIndeterminate(true);
				mdlgUpdating.setCancelable(true);
				// Consumes every key; back also dismisses the dialog.
				mdlgUpdating.setOnKeyListener(new DialogInterface.OnKeyListener() 
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						switch(keyCode)
						{
							case KeyEvent.KEYCODE_BACK:
								mdlgUpdating.dismiss();
								break;
						}
						return true;
					}
				});
				dlg = mdlgUpdating;
				break;
			case DIALOG_DOWNLOAD:
				mdlgDownload = new ProgressDialog(this);
				mdlgDownload.setMessage(String.format(getString(R.string.s_template_download_percent),1,miSelectedCount));
				mdlgDownload.setIndeterminate(true);
				mdlgDownload.setCancelable(true);
				// swallow every key, including back, while downloading
				mdlgDownload.setOnKeyListener(new DialogInterface.OnKeyListener() 
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						return true;
					}
				});
				dlg = mdlgDownload;
				break;
		}
		return dlg;
	}
    /**
     * The first show of each dialog goes through showDialog so the activity creates it; later
     * shows reuse the cached instance. When hiding, any id other than DIALOG_UPDATING targets the
     * download dialog.
     */
    public void setProgressDlg(boolean bShow, int iDlgId)
    {
    	if(bShow)
    	{
    		if(DIALOG_UPDATING == iDlgId)
    		{
    			if(mdlgUpdating == null)
    			{
    				ArcLog.i(TAG, "showDialog(DIALOG_UPDATING);");
    				showDialog(DIALOG_UPDATING);
    			}
    			else
    			{
    				mdlgUpdating.show();
    				ArcLog.i(TAG, "mdlgUpdating.show();");
    			}
    		}
    		else if(DIALOG_DOWNLOAD == iDlgId)
			{
    			if(mdlgDownload == null)
    			{
    				ArcLog.i(TAG, "showDialog(DIALOG_DOWNLOAD);");
    				showDialog(DIALOG_DOWNLOAD);
    			}
    			else
    			{
    				mdlgDownload.show();
    				ArcLog.i(TAG, "mdlgDownload.show();");
    			}
			}
    	}
    	else
    	{
    		if(DIALOG_UPDATING == iDlgId)
    		{
    			if(mdlgUpdating != null)
    			{
    				mdlgUpdating.dismiss();
    				ArcLog.i(TAG, "mdlgDownload.dismiss();");
    			}
    		}
    		else
    		{
    			if(mdlgDownload != null)
    			{
    				mdlgDownload.dismiss();
    				ArcLog.i(TAG, "mdlgDownload.dismiss();");
    			}
    		}
    	}
    }
        
    /**
     * For type 8, iValue is the template ID that processDownloadedTemplate looks up in mTemplates.
     */
    public void NotifyTemplateStatus(int iType, int iRes, int iValue)
    {
    	// 7: template list fetched
    	if(7 == iType)
    	{
    		setProgressDlg(false, DIALOG_UPDATING);
    		if(0 != iRes)
			{
    			ArcLog.i(TAG, "NotifyTemplateStatus--------0 != iRes");
    			// no network
    			if(67108865 == iRes)
    			{
					Commandef.showErrorInfo(this, R.string.s_download_template, R.string.s_err_checknetwork);
				}
    			mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    			getListView().setEmptyView(mEmptyRelativeLayout);
    			mbtnDownloadButton.setEnabled(false);
    			// Leaving the flag set makes the next opening fetch the list again.
    			AlbumConfig.Instance().mbIsFirstOpened = true;
			}
			else
			{
				// prepareTemplateList must run before the flag is cleared, because the flag tells
				// it to read from native and rebuild the cache.
				prepareTemplateList();
				AlbumConfig.Instance().mbIsFirstOpened = false;
			}
    	}
		// 8: one template download finished
		else if(8 == iType)
		{
			// Failures count too, so the finish check still fires when some downloads fail.
			miDownloadRef ++;
			if(0 != iRes )
			{
				// Errors surface only when the last result is a failure; the dialog closes and the
				// screen stays open. A failure that is not last is silent.
				if(miDownloadRef == miSelectedCount)
				{
					setProgressDlg(false, DIALOG_DOWNLOAD);
					if(67108865 == iRes)
	    			{
						Commandef.showErrorInfo(this, R.string.s_download_template, R.string.s_err_checknetwork);
					}
					else
					{
						Commandef.showErrorInfo(this, R.string.s_download_template, R.string.s_err_download_template_fail);
					}
				}
			}
			else
			{
				processDownloadedTemplate(iValue);
				//refresh the template list
				PhotoJournalNativeBridge.Instance().RefreshTemplate();
				ArcLog.d(TAG, "ref =" + miDownloadRef + ", count = " + miSelectedCount);
				// When the last result is a success, the screen finishes with RESULT_OK even if
				// earlier downloads failed.
				if(miDownloadRef == miSelectedCount)
				{
					setProgressDlg(false, DIALOG_DOWNLOAD);
					ArcLog.e(TAG, "from page ="+mnFromPage);
					// Tells the calling page, chosen by miAcquireFromPage and mnFromPage, to
					// refresh by sending event 257 to its named handler.
					if(miAcquireFromPage==1)
					{
						if(4==mnFromPage)
						{
							ArcLog.i(TAG, "send message to my list");
							PhotoJournalApp.sendHandlerEvent("mylist", 257);
						}
						else if(5==mnFromPage)
						{
							ArcLog.i(TAG, "send message to friend list");
							PhotoJournalApp.sendHandlerEvent("friendlist", 257);
						}
					}
					else if(miAcquireFromPage==2)
					{
						ArcLog.i(TAG, "send message to albums");
						PhotoJournalApp.sendHandlerEvent("albums", 257);
					}
					setResult(RESULT_OK);
					finish();
				}
				else 
				{
					// Shows the next download's number; after one of three results the text reads
					// "2 of 3".
					if(mdlgDownload != null)
						mdlgDownload.setMessage(String.format(getString(R.string.s_template_download_percent),miDownloadRef+1,miSelectedCount));
				}
			}
		}
    }
    
    /**
     * Rows come from mTemplates, the row count from miCount, and each checkbox state from
     * mArrayChecked.
     */
    private class EfficientAdapter extends BaseAdapter 
    {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) 
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of templates
		 * not yet available locally.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() 
		{
			return miCount;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) 
		{
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls to findViewById() on each row.
			ViewHolder holder;
			ArcLog.i(TAG, "getView=======================");
			// When convertView is not null, we can reuse it directly, there is no
			// need to reinflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.list_item_downloaded_template, null); 
				// Creates a ViewHolder and store references to the children
				// views we want to bind data to.
				holder = new ViewHolder();
				holder.ivTemplate = (HttpThumbnailView) convertView.findViewById(R.id.iv_template);
				holder.ivFree = (ImageView) convertView.findViewById(R.id.iv_free);
				holder.tvTemplatename = (TextView) convertView.findViewById(R.id.tv_templatename);
				holder.cbCheckbox = (CheckBox)convertView.findViewById(R.id.cbSelect);
				holder.tvTemplateDescript = (TextView) convertView.findViewById(R.id.tv_templatedescript);

				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			int iIndex = position;
			// Guards against a row requested past the array end.
			if(iIndex < mTemplates.length)
			{
				// Passes this activity as the IDispThumbnail receiver, so loaded bitmaps come back
				// through dispThumbnail.
				holder.ivTemplate.setBpSource(mTemplates[iIndex].mstrThumbnailPath,
						DownloadTemplate.this,0);
				holder.tvTemplatename.setText(mTemplates[iIndex].mstrTitle);
				holder.tvTemplateDescript.setText(mTemplates[iIndex].mstrDescription);
				ArcLog.i(TAG, "123miTemplateIndex = " + miTemplateIndex);
				ArcLog.i(TAG, "position = " + position);
				if(Boolean.FALSE == mArrayChecked.get(position))
				{
					holder.cbCheckbox.setChecked(false);
				}
				else
					holder.cbCheckbox.setChecked(true);
			}
			else
				ArcLog.e(TAG, "postion exceed index");
			return convertView;
		}

		class ViewHolder 
		{
			HttpThumbnailView ivTemplate;
			ImageView ivFree;
			TextView tvTemplatename;
			TextView tvTemplateDescript;
			CheckBox cbCheckbox;
		}
	}
}
