/*
 * Plays one album's photo show through the native bridge onto a full-screen SurfaceView, with
 * optional looping background music, and provides share, publish, save and info menu actions for
 * that album. Surface callbacks drive the show: an accepted surfaceChanged stores the Surface and
 * calls preparePhotoShow, which on success has the registered page post ShowOneAlbum; that
 * runnable starts the native show and music, then hides the loading dialog. endPhotoShow undoes
 * this from back key, pause, destroy and surface loss, guarded by mbRunningPhotoShow. Saving runs
 * SyncDatabaseTask off the UI thread, and the media-scanner broadcast it triggers closes the
 * saving dialog.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.PageConfig;

/**
 * Implements SurfaceHolder.Callback so the surface lifecycle, not only the activity lifecycle,
 * decides when the native show is prepared and ended.
 */
public class PhotoShowEffect extends ExtendActivitys.ExtendActivity implements SurfaceHolder.Callback 
{
	private static final String TAG = "PhotoShowEffect";
	public SurfaceView iv = null; 
	/**
	 * Defaults only; onCreate overwrites them from the default display, and they then serve as the
	 * native show bounds, the touch clamp limits and the width test in surfaceChanged.
	 */
	public int mScreenWidth = 480, mScreenHeight = 320;
	boolean mFinishbyConfigChg = false;
	/**
	 * Non-null only after surfaceChanged accepted a full-width surface; onResume and onPause use
	 * it to decide whether to re-prepare or end the show.
	 */
	Surface mSurface = null;
	/**
	 * mbRunningPhotoShow is set by preparePhotoShow and cleared by endPhotoShow, so the native end
	 * runs once per prepare. mbShowPictures becomes true when ShowOneAlbum has run, and its
	 * negation decides whether the loading dialog is shown.
	 */
	boolean mbRunningPhotoShow, mbShowPictures = false;
	
	private MediaPlayer mMediaPlayer = null;
	private String mMusicPath = null;
	/**
	 * Last selected menu item id, read later by notifyRegistServer to choose the activity to open.
	 */
	private int mMenuId = -1;
	private Menu mMymenu = null;
	
	private final static int DIALOG_WAITING_REGISTSERVER = 1;
	private final static int DIALOG_LOADING = 2;
	private final static int DIALOG_SAVING = 3;
	
	/**
	 * A single runnable instance, so removeCallbacks in startPhotoShow can cancel a post that is
	 * still pending.
	 */
	private ShowOneAlbum showOneAlbum = new ShowOneAlbum();
	
	/**
	 * Created on the UI thread in field initialisation, so posted runnables run on the UI thread.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Direct references let the dialogs be dismissed from notifyRegistServer, the receiver and
	 * setProgressDlg without going through dismissDialog.
	 */
	private ProgressDialog mdlgLoading = null;
	private ProgressDialog mdlgWaitingRegistServer = null;
	private ProgressDialog mdlgSaving = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    	setContentView(R.layout.photoshow);
    	WindowManager manager = getWindowManager();
    	Display display = manager.getDefaultDisplay();
    	// Read once at creation; onConfigurationChanged does not refresh these values.
    	this.mScreenWidth = display.getWidth();
    	this.mScreenHeight = display.getHeight();
		SurfaceHolder sh = null;
		this.iv = (SurfaceView) findViewById(R.id.ImageView); 
    	if (this.iv != null)
    	{
    		this.iv.setVisibility(View.VISIBLE);
    		sh = this.iv.getHolder();
    	}
    	if (sh != null)
	    {
	    	sh.addCallback(this);
	    	sh.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	   	  	sh.setFormat(PixelFormat.RGB_565);
	    }
    	mbShowPictures = false;
		mbRunningPhotoShow = false;		
		// Registers this activity as the global photoshow page; preparePhotoShow reaches
		// startPhotoShow through this reference, and onDestroy clears it.
		PageConfig.Instance().mPhotoshowPage = PhotoShowEffect.this;
		
		// mbShowPictures is false here, so the loading dialog is shown until ShowOneAlbum
		// finishes.
		setProgressDlg(!mbShowPictures);
		ArcLog.i(TAG, "setProgressDlg(true);");
		ArcLog.i(TAG, "onCreate photoshow");
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media scanner broadcasts carry a file URI, and an IntentFilter with no data scheme does
		// not match intents that have data, so the scheme is needed for the receiver to fire.
		intentfilter.addDataScheme("file");
		registerReceiver(mReceiver, intentfilter);
	}

	@Override
	protected void onResume()
	{
		ArcLog.i(TAG, "onResume photoshow");
		// Re-shows the loading dialog if onPause ended the show; a surface that survived the pause
		// is re-prepared, because onPause ended the native show on it.
		setProgressDlg(!mbShowPictures);

		if (mSurface != null)
		{
			preparePhotoShow();
		}
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ArcLog.i(TAG, "onConfigurationChanged photoshow");
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The waiting dialog opened here is closed by notifyRegistServer.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			showDialog(DIALOG_WAITING_REGISTSERVER);
		}
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{ 
	   PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge.Instance();
	   boolean ret = true; 
	   // Coordinates are clamped to the range from 1 to dimension minus 1 before going to the
	   // bridge. For example, with width 480, x -5 becomes 1 and x 600 becomes 479. Down, up and
	   // move each pass a different code and return true, so the rest of the gesture keeps
	   // arriving.
	   switch (event.getAction()) 
	   { 
	   case MotionEvent.ACTION_DOWN: 
	        ArcLog.i(TAG, "ACTION_DOWN");
	        bridge.PhotoAlbumsMsgProc(3, 
	        							(int)(Math.min(Math.max(event.getX(), 1), mScreenWidth -1 )),   
	        							(int)(Math.min(Math.max(event.getY(), 1), mScreenHeight -1 )));
	        break;
	   case MotionEvent.ACTION_UP: 
		    ArcLog.i(TAG, "ACTION_UP");
	        bridge.PhotoAlbumsMsgProc(2,  								
	        							(int)(Math.min(Math.max(event.getX(), 1), mScreenWidth -1 )),   
	        							(int)(Math.min(Math.max(event.getY(), 1), mScreenHeight -1 )));
	        break;
	   case MotionEvent.ACTION_MOVE: 
	        ArcLog.i(TAG, "ACTION_MOVE");
	        bridge.PhotoAlbumsMsgProc(1,  
	        							(int)(Math.min(Math.max(event.getX(), 1), mScreenWidth -1 )), 
	        							(int)(Math.min(Math.max(event.getY(), 1), mScreenHeight -1 )));
	        break;
	   default: 
	        ret = super.onTouchEvent(event);
	        break;
	   } 
	   return ret; 
	}
	
	@Override
	protected void onDestroy()
	{
		ArcLog.i(TAG, "onDestroy photoshow");
		PageConfig.Instance().mPhotoshowPage = null;
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		// endPhotoShow calls the native end only while mbRunningPhotoShow is set, so back, pause
		// and destroy together reach it once.
		endPhotoShow();
		super.onDestroy();
	}
	
	@Override
    protected void onPause()
	{
		ArcLog.i(TAG, "onPause photoshow");
		// Ends the show only when a surface is held, matching the condition onResume uses to
		// prepare it again.
		if (mSurface != null)
		{
			endPhotoShow();
		}
	  	super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				ArcLog.i(TAG, "back key down");
				endPhotoShow();
				ArcLog.i(TAG, "finish by key down");
				break;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
	  
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
		// The menu is kept so the save handler can disable the save item later.
		mMymenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu_landscape, mMymenu);
        ArcLog.i(TAG, "onCreateOptionsMenu");
        	
		MenuItem itemSave	  = mMymenu.findItem(R.id.save);
		MenuItem itemPublish  = mMymenu.findItem(R.id.publish);
		
		// Category 1 shows save, enabled only while the album is unsaved. Category 0 shows
		// publish. Any other category leaves both items as inflated.
		if(1 == AlbumConfig.Instance().miShowCategory)
		{
			itemPublish.setVisible(false);
			itemSave.setVisible(true);
			if(IsProjectSaved(AlbumConfig.Instance().miShowPrjIndex))
			{
				ArcLog.i(TAG, "ProjectSaved");
				itemSave.setEnabled(false);
			}
			else
			{
				ArcLog.i(TAG, "not ProjectSaved");
				itemSave.setEnabled(true);
			}
		}
		else if(0 == AlbumConfig.Instance().miShowCategory)
		{
			itemPublish.setVisible(true);
			itemSave.setVisible(false);
		}
		return true;
	}
	                     
	  @Override 
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
		  boolean ret = true;
		  // Stored before dispatch so notifyRegistServer can tell a share from a publish.
		  mMenuId = item.getItemId();
		  switch (item.getItemId())
		  { 
		  case R.id.share:
			Commandef.sharePhotoJournal(this, 1, 
								AlbumConfig.Instance().miShowCategory, 
									AlbumConfig.Instance().miShowPrjIndex);
			break;
		  case R.id.publish:
			Commandef.sharePhotoJournal(this, 2, 
								AlbumConfig.Instance().miShowCategory, 
									AlbumConfig.Instance().miShowPrjIndex);
			break;
		  case R.id.save:
			  // The save item is disabled at once so a second tap cannot start another save. The
			  // saving dialog stays open until the scan-finished broadcast or notifyRegistServer
			  // dismisses it.
			  showDialog(DIALOG_SAVING);
			  mMymenu.findItem(R.id.save).setEnabled(false);
				
				new SyncDatabaseTask().execute(0);
			  break;

		  case R.id.info:
		    Commandef.infoPrj(this, 
				    AlbumConfig.Instance().miShowCategory, 
				    	AlbumConfig.Instance().miShowPrjIndex);
		    break;
		  default:
			// Unhandled leaf items only toast their title; items with a submenu return false so
			// the default handling opens the submenu.
			if(!item.hasSubMenu())
			{
					Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
			}
			else
			{
				ret = false;
			}
			break;
		  }
		  return ret;
	  } 
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Rejects surfaces more than 1 pixel narrower than the screen and clears mSurface. For
		// example, with screen width 480, width 320 gives 160 > 1 and is ignored, while 479 is
		// accepted. Only the first accepted change prepares the show; later ones only log.
		if (mScreenWidth - width > 1)
		{
			ArcLog.i(TAG, "photoshow surfaceChangedformat " + format + "width " + width + "but return for doing nothing");
			this.mSurface = null;
			return;
		}
		ArcLog.i(TAG, "photoshow surfaceChangedformat " + format + "width " + width);
		if (mSurface == null)
		{
			this.mSurface = this.iv.getHolder().getSurface();
			preparePhotoShow();
		}
		else
		{
			ArcLog.i(TAG, "else photoshow surfaceChangedformat " + format + "width " + width);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		ArcLog.i(TAG, "photoshow surfaceCreated");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		ArcLog.i(TAG, "photoshow surfaceDestroyed");
		// mSurface is cleared after ending the show, so onResume will not prepare onto a released
		// surface.
		this.endPhotoShow();
		mSurface = null;
	}
	
	public void preparePhotoShow()
	{
		ArcLog.i(TAG, "preparePhotoShow");
		PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge.Instance();
		AlbumConfig.PhotoShowData photodata = new AlbumConfig.PhotoShowData();
		// The show covers the whole screen from origin 0,0 at the size read in onCreate.
		photodata.iShowType = AlbumConfig.SHOW_ONE_ALBUM;		// show in java surface
		photodata.iShowCategory = AlbumConfig.Instance().miShowCategory;
		photodata.iShowPrjIndex = AlbumConfig.Instance().miShowPrjIndex;
		photodata.iX = 0;
		photodata.iY = 0;
		photodata.iW = this.mScreenWidth;
		photodata.iH = this.mScreenHeight;
		// A nonzero result opens an error dialog whose OK button ends the show and finishes the
		// activity. A zero result starts the show through the page registered in onCreate.
		if (bridge.PreparePhotoShow(mSurface, photodata) != 0)
		{
			MyAlertDialog dlg = new MyAlertDialog(PhotoShowEffect.this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setTitle(R.string.s_photoshow);
			dlg.setMessage(PhotoShowEffect.this.getString(R.string.s_err_resource_lost));
			dlg.setButton(PhotoShowEffect.this.getString(R.string.alert_dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							endPhotoShow();
							finish();
						}
					});
			dlg.show();
		}
		else
		{
			ArcLog.i("startPhotoshow","startphotoshow");
			if (PageConfig.Instance().mPhotoshowPage != null)
			{
				PageConfig.Instance().mPhotoshowPage.startPhotoShow();
			}
		}
		// Set whatever the prepare result, so endPhotoShow still calls the native end after a
		// failed prepare.
		mbRunningPhotoShow = true;
	}
	
	public void endPhotoShow()
	{
		if (mbRunningPhotoShow)
		{
			ArcLog.i(TAG, "endPhotoShow");
			PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge.Instance();
			bridge.EndPhotoShow();
			mbRunningPhotoShow = false;
			mbShowPictures = false;
		}
		
		// The music player is released even when no show is running.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	public void startPhotoShow()
    {
		ArcLog.i(TAG, "start photosshow by handler");
		mHandler.removeCallbacks(showOneAlbum);
		// Removing the pending post first means several prepares in quick succession run
		// ShowOneAlbum only once, 2 ms after the last one.
		mHandler.postDelayed(showOneAlbum, 2);
		ArcLog.i(TAG, "post photosshow by handler");
    }
	
	
	/**
	 * showDialog calls this only the first time an id is used; the Activity caches the returned
	 * Dialog and reuses it afterwards.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
		switch (id)
		{
			case DIALOG_WAITING_REGISTSERVER:
				if (null != mdlgWaitingRegistServer)
				{
					mdlgWaitingRegistServer.dismiss();
					mdlgWaitingRegistServer = null;
				}
				mdlgWaitingRegistServer = new ProgressDialog(this);
				mdlgWaitingRegistServer.setMessage(this.getString(R.string.s_wait_register));
				mdlgWaitingRegistServer.setIndeterminate(true);
				mdlgWaitingRegistServer.setCancelable(true);
				dlg = mdlgWaitingRegistServer;
				break;
			case DIALOG_LOADING:
				mdlgLoading = new ProgressDialog(this);
				mdlgLoading.setMessage(this.getString(R.string.s_loading));
				mdlgLoading.setIndeterminate(true);
				mdlgLoading.setCancelable(true);
				// Returning true consumes every key, so Back does not simply cancel the dialog.
				// Instead, Back on key down finishes the activity.
				mdlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
		    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		    		{
		    			switch (keyCode)
		    			{
		    				case KeyEvent.KEYCODE_BACK:
		    					ArcLog.i(TAG, "PhotoShow.this.finish();" + event.getAction());
		    					if (event.getAction() == KeyEvent.ACTION_DOWN)
		    					{
		    						ArcLog.i(TAG, "PhotoShow.this.finish();");
		    						finish();
		    					}
		    					break;
		    				default:
		    					break;
		    			}
		    			return true;
		    		}
		    	});
				dlg = mdlgLoading;
				break;
			case DIALOG_SAVING:
				if (null != mdlgSaving)
				{
					mdlgSaving.dismiss();
					mdlgSaving = null;
				}
				mdlgSaving = new ProgressDialog(this);
				mdlgSaving.setMessage(this.getString(R.string.s_saving));
				mdlgSaving.setIndeterminate(true);
				mdlgSaving.setCancelable(true);
				// Consumes every key including Back, so the saving dialog cannot be closed from
				// the keyboard while the save is running.
				mdlgSaving.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
		    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		    		{
		    			switch (keyCode)
		    			{
		    				case KeyEvent.KEYCODE_BACK:
		    					ArcLog.i(TAG, "PhotoAlbums.this.finish();");
		    					break;
		    				default:
		    					break;
		    			}
		    			return true;
		    		}
		    	});
				dlg = mdlgSaving;
				break;
		}
		return dlg;
	}
	
	/**
	 * When showing, it reuses the held loading dialog or creates one through showDialog. When
	 * hiding, it dismisses and drops the held reference, or falls back to dismissDialog if none is
	 * held.
	 */
	public void setProgressDlg(boolean bShow)
	{
		if (bShow)
		{
			if(mdlgLoading == null)
			{
				ArcLog.i(TAG, "showDialog(DIALOG_LOADING);");
				showDialog(DIALOG_LOADING);	
			}
			else
			{
				mdlgLoading.show();
				ArcLog.i(TAG, "mdlgLoading.show();");
			}
		}
		else if (mdlgLoading != null){
				this.mdlgLoading.dismiss();
				mdlgLoading = null;
				ArcLog.i(TAG, "mdlgLoading.dismiss();");
		}
		else{
				dismissDialog(DIALOG_LOADING);
		}
	}
	
	private boolean shouldPlayMusic()
	{
		AlbumConfig.AlbumInfo albumInfo = new AlbumConfig.AlbumInfo();
		PhotoJournalNativeBridge.Instance().GetAlbumInfo(AlbumConfig.Instance().miShowCategory, AlbumConfig.Instance().miShowPrjIndex, albumInfo);
		// Template count and lookups both use argument 2 with the bridge, so the loop walks that
		// same list by index.
		int nCount = PhotoJournalNativeBridge.Instance().GetTemplateCount(2);
		AlbumConfig.TemplateInfo templateInfo = new AlbumConfig.TemplateInfo();
				
		// Stops at the template whose id matches the album's template; with none matching there
		// is no music.
		boolean bMusic = false;
		for (int i = 0; i < nCount; i++)
		{
			PhotoJournalNativeBridge.Instance().GetTemplateByIndex(2, i, templateInfo);
			if (templateInfo.miId == albumInfo.miTemplateId)
			{
				bMusic = templateInfo.mHasBKMusic;
				break;
			}
		}
				
		// The file name is music.mp3 inside the template directory, with a slash added only if
		// missing. For example, both "/t/a" and "/t/a/" give "/t/a/music.mp3".
		if (bMusic)
		{
			if(albumInfo.mstrTemplatePath.endsWith("/"))
				mMusicPath = albumInfo.mstrTemplatePath + "music.mp3";
			else
				mMusicPath = albumInfo.mstrTemplatePath + "/music.mp3";
		}
		return bMusic;
	}

	private void playAudio(String path) 
	{
		try{
			if (path == "")
			{
				Toast.makeText(this, "Please edit MediaPlayer_Audio Activity, " +
						"and set the path variable to your audio file path." +
						" Your audio file must be stored on sdcard.", Toast.LENGTH_LONG).show();
			}

			// A player left from an earlier start is released before a new one is created.
			if (mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			// prepare blocks the calling thread, here the UI thread via ShowOneAlbum, until the
			// file is ready; any exception is only logged.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(true);
		} catch (Exception e) { ArcLog.e(TAG, "error: " + e.getMessage());}
	}
	
	public void notifyRegistServer(int res)
	{
		ArcLog.d(TAG, "Register to server notification");

		// Both progress dialogs are closed whatever the result.
		if (mdlgSaving != null)
		{
			mdlgSaving.dismiss();
			mdlgSaving = null;
		}
		
		if (null != mdlgWaitingRegistServer)
		{
			mdlgWaitingRegistServer.dismiss();
			mdlgWaitingRegistServer = null;
		}
		
		if (0 == res)
		{
			Intent intentPhotoJournal = null;
			// The destination depends on the menu item stored in onOptionsItemSelected. Album
			// index and category are passed as the "index" and "property" extras.
			if (mMenuId == R.id.publish)
			{
				intentPhotoJournal = new Intent(this, SelWebsite.class);
			}
			else if (mMenuId == R.id.share)
			{
				intentPhotoJournal = new Intent(this, SharePhotoShow.class);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("index", AlbumConfig.Instance().miShowPrjIndex); 
		    bundle.putInt("property", AlbumConfig.Instance().miShowCategory); 
		    intentPhotoJournal.putExtras(bundle);
		    startActivity(intentPhotoJournal);
		}
		else
		{
			MyAlertDialog dlg = new MyAlertDialog(PhotoShowEffect.this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setTitle(R.string.s_err_checkaccount);
			dlg.setButton(PhotoShowEffect.this.getString(R.string.alert_dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			dlg.show();
		}
	}
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Scan-started broadcasts are received but ignored.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
			{
			}
			else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
			{
				ArcLog.d(TAG, "Media Scanner finished scanning " + intent.getData().getPath());
				// When the scan finishes, the bridge's image list is refreshed,
				// CreatePhotoshowConfig is flagged for refresh, the saving dialog is closed and
				// mbExtraUi is cleared.
				PhotoJournalNativeBridge.Instance().mMediaImage.Refresh();
				CreatePhotoshowConfig.Instance().mbNeedRefresh = true;
				if (mdlgSaving != null)
				{
					mdlgSaving.dismiss();
					mdlgSaving = null;
				}
				PageConfig.Instance().mbExtraUi = false;
			}
		}
	};
	
	private final class ShowOneAlbum implements Runnable
	{
		public void run()
		{
			// Runs on the UI thread through mHandler, so dialog and player changes happen on the
			// thread that owns them.
			ArcLog.i(TAG, " ShowOneAlbum surface is null " + (mSurface == null));
			PhotoJournalNativeBridge.Instance().StartPhotoShow();
			if (shouldPlayMusic())
			{
				playAudio(mMusicPath);
			}
			// Marking the pictures shown first makes setProgressDlg receive false and dismiss the
			// loading dialog.
			mbShowPictures = true;
			setProgressDlg(!mbShowPictures);
		}
	}
	
	//如果设置为已保存，更新数据库至风格父对象对象中
			private class SyncDatabaseTask extends AsyncTask<Object, Object, Object>
			{
			
				@Override
				protected Object doInBackground(Object... params)
				{
					// Runs on a worker thread. onPostExecute adds nothing, so the saving dialog is
					// closed by the scan-finished broadcast instead.
					setProjectSaveProeperty(AlbumConfig.Instance().miShowPrjIndex);
					return null;
				}

				@Override
				protected void onPostExecute(Object result)
				{
					super.onPostExecute(result);
				}
			}
			
		/**
		 * 刷新数据库，设置相册已保存至本地属性
		 * @param iIndex  相册索引
		 */
		private void setProjectSaveProeperty(int iIndex)
		{
			// Acts only on a known, unsaved album. It marks the album saved and no longer new,
			// saves it through the bridge, then selects this album as the image source so the
			// count and paths read next belong to it.
			ArcLog.d(TAG, String.format("set project save property, index =%d", iIndex));
			AlbumConfig.AlbumInfo albumInfo = AlbumConfig.Instance().getFriendAlbumInfo(iIndex);
			if(albumInfo != null && !albumInfo.mbSave)
			{
				albumInfo.mbSave = true;
				albumInfo.mbNew = false;
				PhotoJournalNativeBridge.Instance().SaveFriendProject(1, iIndex);
				PhotoJournalNativeBridge.Instance().SetProjectInfo(iIndex, 1, albumInfo);
				
				// 扫描文件并更新数据库
				PhotoJournalNativeBridge.Instance().SelSrcEngine(1, iIndex);
				// Must follow SelSrcEngine; one path is collected per reported image and then
				// passed to the scan.
				int nCount = PhotoJournalNativeBridge.Instance().GetImagesCount();
				String[] arrPaths = new String[nCount];
				for (int i = 0; i < nCount; i++)
				{
					String path = PhotoJournalNativeBridge.Instance().GetImagePath(i);
					ArcLog.d(TAG, String.format("path =%s", path));
					arrPaths[i] = path;
				}
				// After saving, the photos are scanned; the scan-finished broadcast handed to
				// mReceiver at the scan's end then closes the saving dialog.
				Commandef.scanFiles(this, arrPaths, mReceiver);
				ArcLog.d(TAG, "extern=" +Environment.getExternalStorageDirectory());
			}
		}
		
		/***
		 * 判断此相册是否已保存至本地
		 * @param iIndex  相册索引
		 * @return boolean
		 */
		private boolean IsProjectSaved(int iIndex)
		{
			ArcLog.d(TAG, String.format("IsProjectSaved, index =%d", iIndex));
			AlbumConfig.AlbumInfo albumInfo = AlbumConfig.Instance().getFriendAlbumInfo(iIndex);
			// Read by onCreateOptionsMenu to decide whether save stays enabled; it returns the
			// flag that setProjectSaveProeperty sets.
			return albumInfo.mbSave;
		}

}
