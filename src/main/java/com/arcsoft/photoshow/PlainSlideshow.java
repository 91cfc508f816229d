/*
 * Plays the images of the album chosen in AlbumConfig as a looping fullscreen slideshow, with
 * share, publish, save and info in the options menu. onCreate selects the source engine in the
 * native bridge, reads the image count and starts a Runnable that reposts itself on mHandler every
 * SLIDESHOW_DURATION ms. Each run decodes one image path at a reduced sample size and fades it
 * into an ImageSwitcher whose views come from makeView. Saving runs setProjectSaveProeperty on an
 * AsyncTask behind a progress dialog, and mReceiver dismisses that dialog when the media scanner
 * reports it has finished. While alive the activity is published through PageConfig; onDestroy
 * clears that, stops the slideshow and unregisters the receiver.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.PageConfig;

public class PlainSlideshow extends ExtendActivitys.ExtendActivity implements ViewSwitcher.ViewFactory{
	
	
	private static final String TAG = "PlainSlideshow";
	
	/**
	 * Defaults only; onCreate overwrites both with the default display's size.
	 */
	public int mScreenWidth = 480;
	public int mScreenHeight= 320;
	

	/**
	 * Index of the next image to show; it advances after each run and wraps at mImageCount.
	 */
	private int mCurImageIndex = 0;
	/**
	 * Read from the native bridge once in onCreate, after SelSrcEngine has picked the album.
	 */
	private int mImageCount = 0;
	
	private MyImageSwitcher mImageSwitch = null;
	private static final int DIALOG_WAITING_SAVE = 1;
	
	private int mMenuId = -1;
	/**
	 * Kept so that onOptionsItemSelected can disable the save item once a save starts.
	 */
	private Menu mMymenu = null;
	
	/**
	 * Serves only as the queue the slideshow Runnable is posted to; messages get the default
	 * handling.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Checked at the top of each run, so a run that is already dequeued stops rescheduling once
	 * stopSlideshow sets this.
	 */
	private boolean mbStop = false;
	private SlideshowRunable mSlideshowR = new SlideshowRunable();
	/**
	 * Created in onCreateDialog, and dismissed either there when the dialog is re-created or by
	 * mReceiver once scanning finishes.
	 */
	private ProgressDialog mdlgSaving = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*set activity fullscreen*/
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.slideshow);
		
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();					
		mScreenWidth = display.getWidth();	
		mScreenHeight = display.getHeight();	
		
		
		// Registers this activity in the shared PageConfig; onDestroy sets the field back to null.
		PageConfig.Instance().mPlainSlideshow = this;
		
		mImageSwitch = new MyImageSwitcher(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Setting the factory makes the switcher call makeView for the two ImageViews it
		// alternates between.
		mImageSwitch.setFactory(this);
		mImageSwitch.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mImageSwitch.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		PlainSlideshow.this.addContentView(mImageSwitch, params);

	
		// Picks which album the native engine serves; GetImagesCount and every later GetImagePath
		// refer to this selection, so the call must come first.
		PhotoJournalNativeBridge.Instance().SelSrcEngine(
										AlbumConfig.Instance().miShowCategory, 
										AlbumConfig.Instance().miShowPrjIndex);
		
		mImageCount = PhotoJournalNativeBridge.Instance().GetImagesCount();
		// The first image appears after 100 ms, and the next ones follow every SLIDESHOW_DURATION
		// ms.
		startSlideshow();

		ArcLog.i(TAG, "setProgressDlg(true);");

        /*show*/
	    ArcLog.i(TAG, "onCreate photoshow");
	    
		// Setup the filter for intent from MediaScanner
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Scanner broadcasts carry a file: data URI, and without this scheme the filter would not
		// match them.
		intentFilter.addDataScheme("file");
		registerReceiver(mReceiver, intentFilter);
	}
	
		
	@Override
	protected void onDestroy() {
		// Removes the queued Runnable so the slideshow does not keep running once the activity is
		// gone.
		stopSlideshow();
		PageConfig.Instance().mPlainSlideshow = null;
		unregisterReceiver(mReceiver);
	    super.onDestroy();
	}

	
	/**************
	 * for option menu begin
	 */
    public boolean onCreateOptionsMenu(Menu menu) {
    	mMymenu = menu;
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu_landscape, mMymenu);
        ArcLog.i(TAG, "onCreateOptionsMenu");
        MenuItem itemSave = mMymenu.findItem(R.id.save);
        MenuItem itemPublish = mMymenu.findItem(R.id.publish);
        // Category 1 hides publish and shows save, enabled only while the project is unsaved;
        // category 0 shows publish and hides save; any other category keeps the inflated defaults.
        if(1 == AlbumConfig.Instance().miShowCategory){
        	itemPublish.setVisible(false);
        	itemSave.setVisible(true);
        	if (IsProjectSaved(AlbumConfig.Instance().miShowPrjIndex)){
        		ArcLog.i(TAG, "ProjectSaved");
            	itemSave.setEnabled(false);

			}else{
				ArcLog.i(TAG, "not ProjectSaved");
				itemSave.setEnabled(true);

			}
        }else if (0 == AlbumConfig.Instance().miShowCategory){
        	itemPublish.setVisible(true);
        	itemSave.setVisible(false);
        }
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mMenuId = item.getItemId();
		boolean retValue = true;

		switch (item.getItemId()) {
		case R.id.share:
			Commandef.sharePhotoJournal(this,1, 
					AlbumConfig.Instance().miShowCategory, 
					AlbumConfig.Instance().miShowPrjIndex);
			break;
		case R.id.publish:
			Commandef.sharePhotoJournal(this,2, 
					AlbumConfig.Instance().miShowCategory, 
					AlbumConfig.Instance().miShowPrjIndex);
			retValue = true;
			break;
		case R.id.save:
			// The save item is disabled at once, so a second tap cannot start another save while
			// the task runs.
			showDialog(DIALOG_WAITING_SAVE);
			MenuItem itemSave = mMymenu.findItem(R.id.save);
			itemSave.setEnabled(false);
			
			// The save and its media scan run off the UI thread; mReceiver, not this method,
			// closes the dialog shown above.
			SyncDatabaseTask syncTask = new SyncDatabaseTask();
			syncTask.execute(0);
			break;
		case R.id.info:
			Commandef.infoPrj(this,
					AlbumConfig.Instance().miShowCategory,
					AlbumConfig.Instance().miShowPrjIndex);
			break;

			// An unhandled item without a submenu toasts its title and counts as handled; one with
			// a submenu returns false so the framework opens it.
			default:
				if(!item.hasSubMenu()) {
					Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				}  else {
					retValue = false;
				}
		}
		
		return retValue;
	}	
		
	/*********************
	 * for option menu end
	 */
		
		
	//slide show begin
	static final int SLIDESHOW_DURATION = 2400; // time to display an image
	/**
	 * Clearing any queued Runnable first keeps a repeated start from running two chains of posts.
	 */
	public void startSlideshow() {
	      mbStop = false;
	      mHandler.removeCallbacks(mSlideshowR);
		  mHandler.postDelayed(mSlideshowR, 100);
	}
	
	public void stopSlideshow() {
	      mbStop = true;
	      mHandler.removeCallbacks(mSlideshowR);
	}   
	
	/**
	 * Each run reschedules itself before decoding, so a missing file or a failed decode still
	 * leaves the next tick queued.
	 */
	private final class SlideshowRunable implements Runnable {       
		
		public void run() {
			if (mbStop) {
				return;
			}
			mHandler.postDelayed(mSlideshowR, SLIDESHOW_DURATION);
			
			String path = PhotoJournalNativeBridge.Instance().GetImagePath(mCurImageIndex);
			ArcLog.d(TAG,String.format("path = %s",path));
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions, so the sample size can be chosen without
			// loading the full pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);				
			ArcLog.d(TAG,String.format("w=%d, h=%d",options.outWidth,options.outHeight));
			
			/*for resample*/
			options.inJustDecodeBounds = false;

			// outWidth and outHeight still hold the full size here, so the log below prints the
			// original dimensions and not the sampled ones.
			options.inSampleSize = getResampleSize(options.outWidth, options.outHeight);
			ArcLog.d(TAG,String.format("new w=%d, h=%d, inSampleSize = %d",
					options.outWidth,options.outHeight,options.inSampleSize));
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            
			// With a null bitmap the current image stays on screen, but the index still advances.
			if (null != bitmap) {
			    mImageSwitch.setImageBitmap(bitmap);	
			}else{
				ArcLog.d(TAG, "no image object");
			}

            // Wraps back to 0 after the last image, so the slideshow loops. An album with no
            // image stays at 0.
            mCurImageIndex = mImageCount > 0 ? ++mCurImageIndex % mImageCount : 0;

			ArcLog.d(TAG,String.format("image index = %d",mCurImageIndex));
		}
	}
	
	/**
	 * Loads a decoded bitmap into the hidden one of the switcher's two views and flips to it,
	 * which plays the fade animations set in onCreate.
	 */
	public class MyImageSwitcher  extends  ImageSwitcher{
		
		public MyImageSwitcher(Context context) {
			super(context);
		}
		
		public void setImageBitmap(Bitmap bitmap) {
			ImageView ivNext = (ImageView)getNextView();
			ivNext.setImageBitmap(bitmap);
			showNext();
		}
	}

	
	 /**
	  * Called by the switcher to build each of its views: a black background, with the image
	  * scaled to fit the centre and its aspect ratio kept.
	  */
	 public View makeView() {
	      ImageView i = new ImageView(this);
	      i.setBackgroundColor(Color.BLACK);
	      i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	      i.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	      return i;
	}
	 
	/**
	 * Returns a sample factor of 1, 2, 4 or 8 based on the full size; both sides must be under a
	 * bound to get the smaller factor. For example, 1000x600 fails the 960x640 test on width and
	 * gives 2, 2000x1000 exceeds 1920 and gives 4, and 4000x3000 gives 8.
	 */
	private int getResampleSize(int iWidth, int iHeight){
		int iSampleSize = 1;
		if(iWidth < 3840 && iHeight < 2560){
			if(iWidth < 1920 && iHeight < 1280){
				if(iWidth < 960 && iHeight < 640){
					iSampleSize = 1;
				}
				else{
					iSampleSize = 2;
				}
			}
			else{
				iSampleSize = 4;
			}
		}
		else{
			iSampleSize = 8;
		}
		return iSampleSize;
	}
	
	
    /**
     * Invoked through showDialog; any earlier saving dialog is dismissed before a new one replaces
     * it.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
	        case DIALOG_WAITING_SAVE:
			    if (null != mdlgSaving) {
					mdlgSaving.dismiss();
					mdlgSaving = null;
				}
			    mdlgSaving = new ProgressDialog(this);
			    mdlgSaving.setMessage(getString(R.string.s_saving));            
			    mdlgSaving.setIndeterminate(true);
			    mdlgSaving.setCancelable(true);
			    // Returning true consumes every key, back included, so no key press closes the
			    // dialog.
			    mdlgSaving.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						
						switch(keyCode){
						case  KeyEvent.KEYCODE_BACK:
							ArcLog.i(TAG, "PhotoAlbums.this.finish();");
							break;
						default:
							break;
						}
						
						return true;
					}
					
				});
			    
			    dialog = mdlgSaving;
			    break;

        	default:
        		dialog = null;
            	break;
        }
        
        return dialog;
    }
 
    /**
     * Runs on the AsyncTask thread. It returns early when the album is absent or already saved, so
     * a repeated save does nothing; otherwise it marks the album saved and not new, then saves it
     * through the bridge as category 1 and stores the updated info.
     */
    private void setProjectSaveProeperty(int iIndex){
    	ArcLog.d(TAG,String.format("set project save property, index =%d",iIndex));
    	AlbumConfig.AlbumInfo aIf = null;
		aIf = AlbumConfig.Instance().getFriendAlbumInfo(iIndex);
		if (aIf == null || aIf.mbSave == true) {
			return;
		} else {
			aIf.mbSave = true;
			aIf.mbNew = false;
		}
		
		PhotoJournalNativeBridge.Instance().SaveFriendProject(1, iIndex);
		PhotoJournalNativeBridge.Instance().SetProjectInfo(iIndex,1,aIf);	
		/*when save project, should media scan these photo*/
		PhotoJournalNativeBridge.Instance().SelSrcEngine(1, iIndex);
		int iCount = PhotoJournalNativeBridge.Instance().GetImagesCount();
		String[] arrPaths = new String[iCount];
		for (int i = 0;i<iCount;i++){
			String path = PhotoJournalNativeBridge.Instance().GetImagePath(i);
			ArcLog.d(TAG,String.format("path =%s",path));
			arrPaths[i] = path;
		}

		// The photos are scanned; the end of the scan, handed to mReceiver as the scanner's
		// ACTION_MEDIA_SCANNER_FINISHED broadcast, is what closes the saving dialog.
		Commandef.scanFiles(this, arrPaths, mReceiver);
		ArcLog.d(TAG, "extern=" + Environment.getExternalStorageDirectory());
    }
    
    //save data to database, should run in background thread
    private class SyncDatabaseTask extends AsyncTask { 

        protected Object doInBackground(Object... params) { 
        
        	setProjectSaveProeperty(AlbumConfig.Instance().miShowPrjIndex);

        	return null; 
        } 
        
        protected void onPostExecute(Object result) {
        	
        	super.onPostExecute(result); 
        	
        } 
    } 
    
    /**
     * Returns the saved flag of the friend album at the given index.
     */
    private boolean IsProjectSaved(int iIndex) {
    	boolean bRet = true;
    	ArcLog.d(TAG,String.format("IsProjectSaved, index =%d",iIndex));
    	AlbumConfig.AlbumInfo aIf = null;
		aIf = AlbumConfig.Instance().getFriendAlbumInfo(iIndex);
		bRet = aIf.mbSave;
    	return bRet;
    }

	/**
	 * Handles the scanner broadcasts registered in onCreate. Only the finished action acts: it
	 * refreshes the native media image list, flags CreatePhotoshowConfig for refresh, closes the
	 * saving dialog and clears PageConfig.mbExtraUi.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				// nothing to do when scanning starts
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				ArcLog.d(TAG,"Media Scanner finished scanning " + intent.getData().getPath());
				
				PhotoJournalNativeBridge.Instance().mMediaImage.Refresh();
				CreatePhotoshowConfig.Instance().mbNeedRefresh = true;
				//close progress dialog
				if (mdlgSaving != null) {
					mdlgSaving.dismiss();
					mdlgSaving = null;
				}
				
				PageConfig.Instance().mbExtraUi = false;
			}
		}
	};
}
