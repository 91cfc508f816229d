/*
 * Full-screen, landscape-only activity that shows an album list drawn by a native renderer on a
 * SurfaceView and opens whichever album the user taps. The native show is started by
 * preparePhotoAlbum once a surface exists and the build flags allow it, and stopped by
 * endPhotoAlbum on pause, surface loss or destroy, with mbRunningPhotoAlbums pairing the two.
 * Touches are clamped and passed to the native bridge. A release returns a project index, which is
 * checked against SD card and template availability before being routed to PlainSlideshow for
 * template 1007 or to Commandef.showOneAlbum otherwise. mGlobalHandler, registered with the app
 * under "albums", and the local mHandler carry deferred steps such as starting the show,
 * requesting a template download and exiting.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;

public class PhotoAlbums extends ExtendActivitys.ExtendActivity implements SurfaceHolder.Callback
{
	private static final String TAG = "PhotoAlbums";
	/**
	 * Set by preparePhotoAlbum, even when PreparePhotoShow fails, and cleared by endPhotoAlbum, so
	 * EndPhotoShow runs once per start and surfaceChanged or setProgressBar do not start a second
	 * show.
	 */
	boolean mbRunningPhotoAlbums;
	public SurfaceView iv = null;
	/**
	 * Defaults are replaced by the display size in onCreate; the size bounds touch coordinates and
	 * sets the native drawing area.
	 */
	public int mScreenWidth = 480;
	public int mScreenHeight = 320;
	/**
	 * Project index from the last touch release, or -1 when the release hit no album; message 257
	 * reopens this project.
	 */
	private int miPrjIndex = -1;
	/**
	 * Non-null only from the first surfaceChanged until surfaceDestroyed; onPause and onResume use
	 * it to tell whether the native show can be stopped or restarted.
	 */
	Surface mSurface = null;
	/**
	 * Album info of the last tapped project, set only in onTouchEvent and read later by message
	 * 257 and SHOW_DOWNLOADTEMPLATE.
	 */
	private AlbumConfig.AlbumInfo maIf;
	
	private Handler mGlobalHandler = new Handler() {
		
    	@Override
    	public void handleMessage(Message msg) {
    	    	    	
    	    switch (msg.what) {
    	    // request to show the selected album
    	    case 257:
                // Message 257 reopens miPrjIndex by the same template rule as a tap: template 1007
                // stores the index in AlbumConfig and opens PlainSlideshow.
                if(maIf.miTemplateId != 1007){
                	Commandef.showOneAlbum(PhotoAlbums.this, AlbumConfig.Instance().miShowCategory, miPrjIndex);
                }else{
    	    		AlbumConfig.Instance().miShowPrjIndex = miPrjIndex;
    	    		Intent intent = new Intent(PhotoAlbums.this, PlainSlideshow.class);
    	    		PhotoAlbums.this.startActivity(intent);	
                }
    	    	break;
            default:
                break;
    	    }
    	    super.handleMessage(msg);
    	}
	};
	
	int mLastOrientation;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        ArcLog.i(TAG, "PhotoAlbums onCreate");
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.photoalbums);
        
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        mScreenWidth = d.getWidth();
        mScreenHeight = d.getHeight();
        
        SurfaceHolder sh = null;
        iv = (SurfaceView) findViewById(R.id.ImageView);
		
        if (iv != null)
        {
        	iv.setVisibility(View.VISIBLE);
        	sh = iv.getHolder();
        }
    
		if (sh != null)
		{
	        sh.addCallback(this);
			sh.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			sh.setFormat(PixelFormat.RGB_565);			
		}

		// Publishes this activity through PageConfig; onDestroy clears the reference.
		PageConfig.Instance().mPhotoAlbumsPage = this;

        // Starting in portrait finishes at once with RESULT_CANCELED; landscape and any other
        // orientation value continue.
        mLastOrientation = getResources().getConfiguration().orientation;
        if (mLastOrientation == Configuration.ORIENTATION_LANDSCAPE){
            ArcLog.i("PhotoAlbums", "landscape");
        } else if (mLastOrientation == Configuration.ORIENTATION_PORTRAIT){
            ArcLog.i("PhotoAlbums", "portrait");
            setResult(RESULT_CANCELED);
            finish();
        }

        // The loading dialog stays up until DO_PHOTOALBUM or setProgressBar hides it.
        this.setProgressDlg(true);
		mbRunningPhotoAlbums = false;

		// Paired with unregisterHandler under the same key in onDestroy.
		PhotoJournalApp.registerHandler(mGlobalHandler, "albums");
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean bHandled = true;
		PhotoJournalNativeBridge swig = PhotoJournalNativeBridge.Instance();
        int iPrjIndex = 0;
        
		switch (event.getAction()) 
		{			
		case MotionEvent.ACTION_DOWN:            
			ArcLog.i("PhotoAlbums", "ACTION_DOWN");
			// Coordinates are clamped to 1..width-1 and 1..height-1; on a 480-wide screen x=-5
			// becomes 1 and x=500 becomes 479. Codes 3, 1 and 2 mark down, move and up.
			swig.PhotoAlbumsMsgProc(3, (int)Math.min(Math.max(event.getX(), 1.f), mScreenWidth-1), (int)Math.min(Math.max(event.getY(), 1.f), mScreenHeight-1));
			break;
		case MotionEvent.ACTION_MOVE:			
			ArcLog.i("PhotoAlbums", "ACTION_MOVE");
			swig.PhotoAlbumsMsgProc(1, (int)Math.min(Math.max(event.getX(), 1.f), mScreenWidth-1), (int)Math.min(Math.max(event.getY(), 1.f), mScreenHeight-1));
			
			break;
		case MotionEvent.ACTION_UP:
			ArcLog.i("PhotoAlbums", "ACTION_UP");
			// Only the release result is used; -1 means no album was hit.
			iPrjIndex = swig.PhotoAlbumsMsgProc(2, (int)Math.min(Math.max(event.getX(), 1.f), mScreenWidth-1), (int)Math.min(Math.max(event.getY(), 1.f), mScreenHeight-1));
			miPrjIndex = iPrjIndex;
			
			if(-1 != iPrjIndex){
				//judge sdcard available
				if(!PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable){
					Intent intent = new Intent(this, WarningPage.class);
            		Bundle bundle = new Bundle();
            		bundle.putString("WARNING_MSG", getString(R.string.s_tips_sdcard_unavailable));
            		intent.putExtras(bundle);
                	startActivity(new Intent(intent));
					break;
				}
				// Category 0 reads the personal album list; any other value reads the friend list.
				if(0 == AlbumConfig.Instance().miShowCategory){
					maIf  = AlbumConfig.Instance().getPersonalAlbumInfo(iPrjIndex);	
				}else{
					maIf  = AlbumConfig.Instance().getFriendAlbumInfo(iPrjIndex);
				}
		        // When the template is not installed, the break below skips endPhotoAlbum, so the
		        // list keeps running behind the error, the download request or the hidden-template
		        // album.
		        if(!Commandef.isTemplateExist(maIf.miTemplateId)){
					if(1 == AlbumConfig.Instance().miShowCategory && Commandef.isHideTemplateExist(maIf.miTemplateId)){//好友安装了收藏的隐藏模板,直接显示照片
						ArcLog.e(TAG, "Is hide template");
						Commandef.showOneAlbum(PhotoAlbums.this, AlbumConfig.Instance().miShowCategory, iPrjIndex);
					}
					else if(maIf.miTemplateId == 1008 || maIf.miTemplateId == 1001){
						Commandef.showErrorInfo(this, R.string.s_photoshow, R.string.s_err_resource_lost);
					}else{
						mHandler.sendEmptyMessage(SHOW_DOWNLOADTEMPLATE);
					}
					break;
		        }
		        
				// Stops the native list before another activity opens; the later onPause call then
				// does nothing because the flag is cleared.
				endPhotoAlbum();
				
				// Friend albums are marked as no longer new and written back through
				// SetProjectInfo; personal albums are left unchanged.
				if(1007 == maIf.miTemplateId){
		            if (AlbumConfig.Instance().miShowCategory != 0){
		                maIf.mbNew = false;
		                PhotoJournalNativeBridge.Instance().SetProjectInfo(iPrjIndex, 1, maIf);
		            }
		            AlbumConfig.Instance().miShowPrjIndex = iPrjIndex;
		            Intent intent = new Intent(this, PlainSlideshow.class);
		            startActivity(intent);
		            
				}
				//去看单张的Album
				else{
					ArcLog.i(TAG, "go to showonealbum");
					//用户相册
					if(0 == AlbumConfig.Instance().miShowCategory){//个人相册
						Commandef.showOneAlbum(PhotoAlbums.this, 0, iPrjIndex);	
					}else{//好友相册
						Commandef.showOneAlbum(PhotoAlbums.this, 1, iPrjIndex);	
		                maIf.mbNew = false;
		                PhotoJournalNativeBridge.Instance().SetProjectInfo(iPrjIndex, 1, maIf);					
					}
				}
			}
			

			break;
		default:
			bHandled = super.onTouchEvent(event);
		}
		return bHandled;
	} 

	@Override
	protected void onPause() 
	{
		ArcLog.d(TAG, "PhotoAlbums onPause");	
		// Only when a surface exists; endPhotoAlbum also checks mbRunningPhotoAlbums, so a show
		// that never started is not ended.
		if (null != mSurface){
			endPhotoAlbum();
		}

		super.onPause();
	}


	@Override
	protected void onResume() {
		ArcLog.i(TAG, "PhotoAlbums onResume");

		// Restarts the show if the surface survived the pause; if it did not, surfaceChanged
		// starts it on the new surface. This path checks neither mbRunningPhotoAlbums nor the
		// build flags.
		if (null != mSurface){
			preparePhotoAlbum();
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ArcLog.i(TAG, "PhotoAlbums onDestroy");
		PageConfig.Instance().mPhotoAlbumsPage = null;
		PhotoJournalNativeBridge.Instance();
		
		endPhotoAlbum();
		PhotoJournalApp.unregisterHandler("albums");
		super.onDestroy();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   	
        boolean bHandled = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:	
        	// Back first switches a cover status of 1 to 0 and stays. Otherwise it reports the
        	// usage counters, resets them and exits 1000 ms later through APP_EXIT with RESULT_OK.
        	if(1 == PhotoJournalNativeBridge.Instance().GetPhotoCoverStatus()){
				PhotoJournalNativeBridge.Instance().SwitchPhotoCoverStatus(0);
			}else{
				ArcLog.i(TAG, "KEYCODE_BACK");
				PhotoJournalNativeBridge.Instance().PJSM_FunctionStatistic(PhotoJournalNativeBridge.Instance().mCounter.count(), PhotoJournalNativeBridge.Instance().mCounter.countPlay());
				PhotoJournalNativeBridge.Instance().mCounter.reset();
				mHandler.sendEmptyMessageDelayed(APP_EXIT, 1000);
			}
            break;
        default:
            bHandled = super.onKeyDown(keyCode, event);
        }
        return bHandled;
    }
	
    private Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted from surfaceChanged once the surface and build flags are ready.
            case DO_PHOTOALBUM: {
	        	setProgressDlg(false);
            	preparePhotoAlbum();
                break;
            }
            case SHOW_DOWNLOADTEMPLATE: {
            	int DOWNLOAD_TEMPLATE = 1;
            	Commandef.acquireDownloadTemplate(PhotoAlbums.this, AlbumConfig.Instance().miShowCategory, maIf.miTemplateId, DOWNLOAD_TEMPLATE, 2);
            	break;
            }
            case APP_EXIT:
            {
            	ArcLog.i(TAG, "msg APP_EXIT");
    		    setResult(RESULT_OK);
        	    finish();
        	    break;
            }
            }
            super.handleMessage(msg);
        }
    };
  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    
	    // Acts only on a real orientation change while the SD card is available; a switch to
	    // portrait finishes with RESULT_CANCELED.
	    if (PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable && mLastOrientation != newConfig.orientation)
	    {
            mLastOrientation = newConfig.orientation;
    
            if (mLastOrientation == Configuration.ORIENTATION_PORTRAIT){
                setResult(RESULT_CANCELED);
                finish(); 
            }
	    } 
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	   
		ArcLog.i(TAG, "surfaceChanged");
		// Only the first surfaceChanged after surface creation acts; later size or format changes
		// are ignored while mSurface is set.
		if (null == mSurface)
		{
			mSurface = iv.getHolder().getSurface();
	
			if (!mbRunningPhotoAlbums)
			{
				// Both bits 0x01 and 0x02 of miBuild must be set: miBuild 3 starts the show and
				// miBuild 1 waits for setProgressBar. The zero-delay post runs the start after
				// this callback returns.
				if(1 == (AlbumConfig.Instance().mPjMan.miBuild & 0x01) && 2 == (AlbumConfig.Instance().mPjMan.miBuild & 0x02)){
					mHandler.sendEmptyMessageDelayed(DO_PHOTOALBUM, 0);
				}
				

			}
		
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ArcLog.i(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		ArcLog.i(TAG, "surfaceDestroyed");
		// Ends native drawing before the surface goes away; clearing mSurface lets the next
		// surfaceChanged start the show again.
		endPhotoAlbum();
		mSurface = null;		
	}
	
	 /**
	  * Applies the same miBuild check as surfaceChanged: it hides the loading dialog and starts
	  * the show if a surface exists and no show is running; otherwise it only logs.
	  */
	 void setProgressBar() {
		
		if((AlbumConfig.Instance().mPjMan.miBuild & 0x01) ==1 && (AlbumConfig.Instance().mPjMan.miBuild & 0x02) == 2)
		{
			setProgressDlg(false);
			ArcLog.i("PhotoAlbums", "setProgressBarIndeterminateVisibility(false)");
			if (!mbRunningPhotoAlbums && mSurface != null){
				preparePhotoAlbum();				
			}
		} else {
			ArcLog.i("PhotoAlbums", "setProgressBarIndeterminateVisibility(true)");
		}
	}

		
	public void preparePhotoAlbum(){
		ArcLog.i("PhotoAlbums", "startPhotoAlbum");
		PhotoJournalNativeBridge photojournal = PhotoJournalNativeBridge.Instance();
		
		AlbumConfig.PhotoShowData photodata = new AlbumConfig.PhotoShowData();
		photodata.iShowType = AlbumConfig.SHOW_ALBUM_LIST;			
		photodata.iX = 0;
		photodata.iY = 0;
		photodata.iW = mScreenWidth;
		photodata.iH = mScreenHeight;
		
		// A friend category with no friend albums in the native count falls back to personal and
		// is saved to AlbumConfig; an empty mListFriendAlbums changes only this request's
		// category.
		if (AlbumConfig.Instance().miShowCategory == 1 
            && PhotoJournalNativeBridge.Instance().GetAlbumCount(1) <= 0)
        {
            AlbumConfig.Instance().miShowCategory = 0;
        }
		
		photodata.iShowCategory = AlbumConfig.Instance().miShowCategory;
		if (AlbumConfig.Instance().mListFriendAlbums.size() == 0)
			photodata.iShowCategory = 0;
		
		// A nonzero result means the show could not be prepared; the dialog's OK ends the show and
		// finishes the activity.
		if (photojournal.PreparePhotoShow(mSurface, photodata) != 0){
			
    		MyAlertDialog dlg = new MyAlertDialog(PhotoAlbums.this);
    		dlg.setIcon(android.R.drawable.ic_dialog_alert);
    		dlg.setTitle(R.string.s_photoshow);
    		dlg.setMessage(getString(R.string.s_err_resource_lost));
    		dlg.setButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				endPhotoAlbum();
    				finish();
    			}
    		});
    		
    		dlg.show();
    	}

		mbRunningPhotoAlbums = true;

	}
	
	public void endPhotoAlbum(){
		// Makes repeated calls harmless; EndPhotoShow runs only while a show is marked as running.
		if(mbRunningPhotoAlbums){
			PhotoJournalNativeBridge photojournal = PhotoJournalNativeBridge.Instance();
			photojournal.EndPhotoShow();
			mbRunningPhotoAlbums = false; 
	    }
	}
	
	private final static int DIALOG_LOADING    = 1;

	ProgressDialog    mdlgLoading = null;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_LOADING:
			mdlgLoading = new ProgressDialog(this);
	        mdlgLoading.setMessage(getString(R.string.s_loading));
	        mdlgLoading.setIndeterminate(true);
	        mdlgLoading.setCancelable(true);

	        // The listener returns true for every key, so Back only logs and does not dismiss the
	        // dialog, even though it is cancelable.
	        mdlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:	
						ArcLog.i(TAG, "PhotoAlbums.this.finish();");
						break;
					default:
						break;
					}
					return true;
				}
			});
			dialog = mdlgLoading;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
    /**
     * The first show goes through showDialog so onCreateDialog builds mdlgLoading, and later shows
     * reuse it; hiding before the first show does nothing.
     */
    public void setProgressDlg(boolean bShow) {
    	if (bShow) {
    		if (mdlgLoading == null) {
    			ArcLog.i(TAG, "showDialog(DIALOG_LOADING);");
    			showDialog(DIALOG_LOADING);
    		}
    		else {
        		mdlgLoading.show();	
        		ArcLog.i(TAG, "mdlgLoading.show();");
    		}
    	}
    	else {
	    	if (mdlgLoading != null) {
	    		mdlgLoading.dismiss();
	    		ArcLog.i(TAG, "mdlgLoading.dismiss();");
	    	}
    	}
    }
    
    /**
     * Message codes for mHandler only; mGlobalHandler uses its own code 257.
     */
    private static final int DO_PHOTOALBUM = 1;
    private static final int SHOW_DOWNLOADTEMPLATE = 2;
    private static final int APP_EXIT = 3;
}
