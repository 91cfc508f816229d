/*
 * Runs the two-tab album screen, with personal albums in the first tab and friends' albums in the
 * second, and drives the app's startup. onCreate checks the SD card and loads settings. If the
 * stored version is not the latest, it rebuilds the project and template database in
 * SyncDatabaseTask; otherwise SyncLoadTask does a lighter load. Each task posts a code to mHandle
 * on the UI thread, which starts the native core and may open PhotoAlbums in landscape. State is
 * shared through the PageConfig, AlbumConfig, SettingConfig and PhotoJournalNativeBridge
 * singletons. mHandler runs two repeating runnables: one flashes the friends icon, the other shows
 * pending notices.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;
import com.arcsoft.photoshow.data.SettingConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class PhotoShow extends ExtendActivitys.ExtendTabActivity {

	private static final String TAG = "PhotoShow";
	private static final String TAB1 = "tab1";
	private static final String TAB2 = "tab2";

	private TextView mRightText = null;

	/**
	 * Last orientation seen; onConfigurationChanged acts only when the new orientation differs
	 * from this value.
	 */
	int mLastOrientation;

	TextView mtvPersonal;
	TextView mtvFriends;
	ImageView mivPersonal;
	ImageView mivFriends;

	/**
	 * Read by FlashIconRunable on each tick; once it is true, the runnable stops posting itself
	 * again.
	 */
	boolean mbStop = false;

	/**
	 * Folders scanned by enumProjects (only names ending in PROJECT_EXTEND) and by enumTemplates
	 * (only subfolders).
	 */
	private static final String PERSONAL_PROJECT_PATH = "/sdcard/photoshow/project/manual";
	private static final String FRIEND_PROJECT_PATH = "/sdcard/photoshow/download/project";	
	private static final String PROJECT_EXTEND = ".xml";
	private static final String TEMPLATE_PATH = "/sdcard/photoshow/template";
	private static final String SLASH = "/";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult checks SWITCH_PHOTOALBUM,
	 * MANUALCREATE and WELCOME.
	 */
	private static final int SWITCH_PHOTOALBUM = 10;
	private int AUTOCREATE = 0;
	private int MANUALCREATE = 1;
	private int WELCOME = 2;
	/**
	 * Set to true when the full database rebuild starts in onCreate; SyncLoadTask sets it back to
	 * false.
	 */
	private boolean mbIsFirstStartPhotoShow = false;
	/**
	 * Display size in pixels, taken in onCreate and passed to initAppcore when the startup tasks
	 * finish.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private FlashIconRunable mFlashFriendIconR = new FlashIconRunable();
	private Handler mHandler = new Handler();
	/**
	 * Toggled on every flash tick, so the friends icon alternates between its alert and gray
	 * images.
	 */
	private boolean mbNeedSwitch = false;
	/**
	 * Runs on the UI thread and dispatches on the PHOTOSHOW_* codes declared below, so background
	 * tasks can reach UI and native calls through it.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (PHOTOSHOW_CHANGETITLE == msg.what) {
				Commandef.setPhotoshowTitle(mRightText);
			} else if (PHOTOSHOW_NOSDCARD == msg.what) {
				// On first entry, the user sees a warning that ends the process on OK or Back. On
				// later entries the process is killed without a dialog.
				if(PageConfig.Instance().mIsFirstEnter == true){
					final MyAlertDialog dlg = new MyAlertDialog(PhotoShow.this);
					dlg.setIcon(android.R.drawable.ic_dialog_alert);
					dlg.setTitle(R.string.s_tips_warning);
					String str = PageConfig.Instance().mTopActivity.getString(R.string.s_tips_insert_card);
					dlg.setMessage(str);
					dlg.setButton(getString(R.string.alert_dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ArcLog.i(TAG, "button_ok pressed");
									Process.killProcess(Process.myPid());
								}
							});
					dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Returns true for every key, so all keys are consumed while the
							// dialog is up; only Back acts.
							switch( keyCode )
							{
							case KeyEvent.KEYCODE_BACK:
								dlg.dismiss();
								Process.killProcess(Process.myPid());
								break;
							}
							return true;
						}
					});
					dlg.show();
				}
				else{
					ArcLog.i(TAG, "killProcess");
					Process.killProcess(Process.myPid());
				}
			} else if (PHOTOSHOW_SHOWDIALOG == msg.what) {
				setProgressDlg(true, DIALOG_INITIALIZING);
			} else if (PHOTOSHOW_SHOWLOADING == msg.what){
				setProgressDlg(true, DIALOG_LOADING);
			} else if (PHOTOSHOW_INIT == msg.what
					|| PHOTOSHOW_LOADING == msg.what) {
				PhotoJournalNativeBridge.Instance().initAppcore(mScreenWidth, mScreenHeight);
				PhotoJournalNativeBridge.Instance().PJSM_GetLatestVersionFromServer(1,1);
				PhotoJournalNativeBridge.Instance().PJSM_GetNotice(SettingConfig.Instance().mAccount.mstrLastNoticeTime);
				Commandef.setPhotoshowTitle(mRightText);
				int nPersonAlbumCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(0);
				int nFriendAlbumCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(1);
				// The personal category needs at least one personal album; the friends category
				// accepts albums of either kind. Example: 0 personal and 3 friend albums passes
				// only when miShowCategory is 1.
				if((nPersonAlbumCount>0 && AlbumConfig.Instance().miShowCategory == 0) 
						|| ((nPersonAlbumCount+nFriendAlbumCount)>0 && 1 == AlbumConfig.Instance().miShowCategory))
				{
					// The album view opens only in landscape. If it returns RESULT_OK,
					// onActivityResult finishes this activity.
					if(mLastOrientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						ArcLog.i(TAG, "landscape");
						Intent intent = new Intent(PhotoShow.this, PhotoAlbums.class);
						startActivityForResult(intent, SWITCH_PHOTOALBUM);
					}
				}
				else
				{
					ArcLog.i(TAG, "portrait");
				}
				// Progress dialogs are closed here only when both album counts are zero.
				if((nPersonAlbumCount+nFriendAlbumCount) <= 0)
				{
					CloseDialog();
				}
			} else if (PHOTOSHOW_SHOWACQUIRE == msg.what) {
				setProgressBar();
			}			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Message codes for mHandle; each value is distinct, so one what value selects one branch.
	 */
	public final int PHOTOSHOW_CHANGETITLE = 1;
	public final int PHOTOSHOW_NOSDCARD = 2;
	public final int PHOTOSHOW_SHOWDIALOG = 3;
	public final int PHOTOSHOW_INIT = 4;
	public final int PHOTOSHOW_SHOWACQUIRE = 5;
	public final int PHOTOSHOW_LOADING = 6;
	public final int PHOTOSHOW_SHOWLOADING = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the parent class's overload that also takes the layout resource.
		super.onCreate(savedInstanceState,R.layout.photojournal);
		
		ArcLog.i(TAG, "onCreate");
		mRightText = (TextView) findViewById(R.id.right_text);
		Commandef.setPhotoshowTitle(mRightText);
		WindowManager windowManager = this.getWindowManager(); 
		Display display = windowManager.getDefaultDisplay();
		// Width and height of the default display in its current orientation.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		
		// Any NullPointerException in the tab setup is logged and swallowed, so onCreate goes on
		// with whatever views it captured.
		try
		{
			TabHost tabHost = getTabHost();
			final FrameLayout fl = tabHost.getTabContentView();
			final LayoutInflater factory = LayoutInflater.from(this);
			factory.inflate(R.layout.tabs, fl, true);
			tabHost.addTab(tabHost.newTabSpec(TAB1).setIndicator(getString(R.string.s_personal)).setContent(new Intent(this, MyList.class)));
			// The title and icon views inside each tab indicator are kept so setTabString and
			// setTabIcons can change them later; they are looked up by the platform ids title and
			// icon.
			mtvPersonal = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
			mivPersonal = (ImageView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon); 
			// Only the personal count is shown here; onResume fills in both counts.
			setTabString(0, PhotoJournalNativeBridge.Instance().GetAlbumCount(0) + "");
	        tabHost.addTab(tabHost.newTabSpec(TAB2).setIndicator(getString(R.string.s_friends)).setContent(new Intent(this, FriendsList.class)));
	        mtvFriends = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
			mivFriends = (ImageView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
			setTabIcons(tabHost.getCurrentTab());
			// The saved category picks the starting tab, and the icons are updated to match.
			if(AlbumConfig.Instance().miShowCategory == 0)
			{
				tabHost.setCurrentTab(0);
				setTabIcons(0);
			}
			else
			{
				tabHost.setCurrentTab(1);
				setTabIcons(1);
			}
			// Keeps AlbumConfig.miShowCategory equal to the selected tab, since the menu, the
			// handler and the orientation logic all read that field.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					if(tabId.compareTo(TAB1) == 0){
						setTabIcons(0);
						AlbumConfig.Instance().miShowCategory = 0;
					} else if(tabId.compareTo(TAB2) == 0){
						setTabIcons(1);
						AlbumConfig.Instance().miShowCategory = 1;
					}
				}
				
			});
		} catch(NullPointerException e){
			ArcLog.i("NullPointerException", "NullPointerException");
		}
		// Registered so that other code can compare PageConfig.mTopActivity against this tab host.
		PageConfig.Instance().mTabs = this;
		mLastOrientation = getResources().getConfiguration().orientation;
		// The database adapter must exist before either background task or
		// enumProjects/enumTemplates uses it.
		PhotoJournalNativeBridge.Instance().mDBAdapter = new DBAdapter(PhotoJournalNativeBridge.Instance().mSysConfig.mApplication);
		
		PhotoJournalNativeBridge.Instance().mSysConfig.checkSDCard();
		if(!PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable)
		{
			// Queued rather than handled directly, so the warning is shown after onCreate returns.
			mHandle.sendEmptyMessageDelayed(PHOTOSHOW_NOSDCARD, 0);
		}
		else
		{
			// Settings must be read before the version check, because the check uses
			// mAccount.mstrLastVersion.
			SettingConfig.Instance().mSetting = this.getSharedPreferences("arcsoft_photojournal_prefs", MODE_PRIVATE);
			SettingConfig.Instance().Read();	
			 ArcLog.i(TAG, "SettingConfig.Instance().mAccount.mbShowWelcome = "+SettingConfig.Instance().mAccount.mbShowWelcome);
			 // A stored version that is not the latest shows Welcome and triggers the full rebuild
			 // below. The stored version is rewritten only when that rebuild's template scan
			 // succeeds, so a failed scan repeats the rebuild on the next launch.
			 boolean bLatestVersion = Commandef.isLastestVersion(SettingConfig.Instance().mAccount.mstrLastVersion,getString(R.string.s_photoshow_version));
			if(!bLatestVersion)
			{
				Intent intentwelcom = new Intent(PhotoShow.this,Welcome.class);
				startActivityForResult(intentwelcom,WELCOME);
			}
			ArcLog.i(TAG, "SettingConfig.Instance().mAccount.mbWrite = "+SettingConfig.Instance().mAccount.mbWrite);
			
			if(!bLatestVersion)
			{
				Commandef.FolderDelete("/sdcard/photoshow/socialmedia/profiles");
				// The dialog message is queued before the task starts; the task's own completion
				// message is queued later still, so the dialog appears first.
				mHandle.sendEmptyMessage(PHOTOSHOW_SHOWDIALOG);
				new SyncDatabaseTask().execute(0);
				mbIsFirstStartPhotoShow = true;
			}
			else
			{
				mHandle.sendEmptyMessage(PHOTOSHOW_SHOWLOADING);
				new SyncLoadTask().execute(0);
			}
			
			// Same album-count check as the INIT/LOADING handler, but run at once, before the
			// background task has updated the database.
			int nPersonAlbumCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(0);
			int nFriendAlbumCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(1);
			if((nPersonAlbumCount>0 && AlbumConfig.Instance().miShowCategory == 0) 
					|| ((nPersonAlbumCount+nFriendAlbumCount)>0 && 1 == AlbumConfig.Instance().miShowCategory))
			{
				if(mLastOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					ArcLog.i(TAG, "landscape");
					Intent intent = new Intent(this, PhotoAlbums.class);
					startActivityForResult(intent, SWITCH_PHOTOALBUM);
				}
			}
			else
			{
				ArcLog.i(TAG, "portrait");
			}
			
			AlbumConfig.Instance().mbIsFirstOpened = true;
			// The instance is not kept; it is created only for what its constructor does.
			new Commandef.UserAccount();
			
			// Sets the spinner state and starts the notice loop, which then repeats every minute.
			setProgressBar();
			ShowMessage();
		}
	}
	
	@Override
	protected void onResume() {
		ArcLog.i(TAG, "PhotoShow onResume");
		// Tab counts are refreshed on each resume, because child screens can add or remove albums.
		if(PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable)
		{
			setTabString(0, PhotoJournalNativeBridge.Instance().GetAlbumCount(0) + "");
			setTabString(1, PhotoJournalNativeBridge.Instance().GetAlbumCount(1) + "");
		}
		else if(!PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable)
		{
			mHandle.sendEmptyMessage(PHOTOSHOW_NOSDCARD);
		}
		// The build state is rechecked only when this tab host or one of its two lists is the top
		// activity.
		if(PageConfig.Instance().mTopActivity == PageConfig.Instance().mTabs
				|| PageConfig.Instance().mTopActivity == PageConfig.Instance().mMyList
				|| PageConfig.Instance().mTopActivity == PageConfig.Instance().mFriendsList)
		{
			ArcLog.i(TAG, "in onResume, send message.");
			mHandle.sendEmptyMessage(PHOTOSHOW_SHOWACQUIRE);
		}
		Commandef.setPhotoshowTitle(mRightText);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		ArcLog.i(TAG, "PhotoShow onDestroy");
        // Cleared so the top-activity checks no longer match this destroyed instance.
        PageConfig.Instance().mTabs = null;
		// Usage counts are sent to the native side once, then reset and dropped, so they are not
		// reported twice.
		if(PhotoJournalNativeBridge.Instance().mCounter != null){
			PhotoJournalNativeBridge.Instance().PJSM_FunctionStatistic(PhotoJournalNativeBridge.Instance().mCounter.count(), 
				PhotoJournalNativeBridge.Instance().mCounter.countPlay());
			PhotoJournalNativeBridge.Instance().mCounter.reset();
			PhotoJournalNativeBridge.Instance().mCounter = null;
		}
		PhotoJournalNativeBridge.Instance().uninitAppcore(); 
		super.onDestroy();
		// The whole process ends after the activity is destroyed and the native core has been
		// released.
		Process.killProcess(Process.myPid());
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ArcLog.i(TAG, "onConfigurationChanged");
		// Applies the startup album check again on a real orientation change. mbExtraUi, set while
		// the acquire dialog is shown, stops the switch to PhotoAlbums.
		if(mLastOrientation!=newConfig.orientation)
		{
			mLastOrientation = newConfig.orientation;
			int nPersonAlbumCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(0);
			int nFriendAlbumCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(1);
			if((nPersonAlbumCount>0 && AlbumConfig.Instance().miShowCategory == 0) 
					|| ((nPersonAlbumCount+nFriendAlbumCount)>0 && 1 == AlbumConfig.Instance().miShowCategory))
			{
				if(mLastOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					ArcLog.i("ConfigurationChanged","PageConfig.Instance().mbExtraUi="+PageConfig.Instance().mbExtraUi);
					if(!PageConfig.Instance().mbExtraUi)
					{
						Intent intent = new Intent(this, PhotoAlbums.class);
						startActivityForResult(intent, SWITCH_PHOTOALBUM);
					}
				}
			}
			else
			{
				ArcLog.i(TAG, "have extra ui");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu_portrait, menu);
		// The friends category hides Add and shows Refresh; the personal category does the
		// opposite.
		if(1 == AlbumConfig.Instance().miShowCategory)
		{
			MenuItem item = menu.findItem(R.id.add);
			item.setVisible(false);
			
			MenuItem itemRefresh = menu.findItem(R.id.refresh);
			itemRefresh.setVisible(true);
		}
		else if(AlbumConfig.Instance().miShowCategory == 0)
		{
			MenuItem item = menu.findItem(R.id.add);
			item.setVisible(true);
			
			MenuItem itemRefresh = menu.findItem(R.id.refresh);
			itemRefresh.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.status:
		{		
				Intent intent = new Intent(this, PublishStatus.class);
				startActivity(intent);
			
		}
		break;
		case R.id.add:
			break;
		case R.id.autocreate: {
			if (!PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable) {
				Intent intent = new Intent(this, WarningPage.class);
				Bundle myBundle = new Bundle();
				myBundle.putString("WARNING_MSG",
						getString(R.string.s_tips_sdcard_unavailable));

				intent.putExtras(myBundle);
				startActivity(new Intent(intent));
			} else {
				ArcLog.i(TAG,"autocreate");
				// The reported free size is divided by 1024 and compared with 2. Example: 2047
				// gives 1, so the dialog shows and creation is blocked; 2048 gives 2 and creation
				// goes ahead.
				long lAvailSize = PhotoJournalNativeBridge.Instance().GetSDCardAvailableSize()/1024;
              	if(lAvailSize < 2)
              	{
              		final MyAlertDialog dlg = new MyAlertDialog(PhotoShow.this);
    				dlg.setIcon(android.R.drawable.ic_dialog_alert);
    				dlg.setTitle(R.string.s_sdcard_full);
    				dlg.setButton(getString(R.string.alert_dialog_ok),
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int whichButton) {
    								
    							}
    						});
    				dlg.show();
              		// Returning here consumes the item without starting the create screen.
              		return true;
              	}
				Intent intent = new Intent(this, CreatePhotoshow1.class);
				startActivity(intent);
			}
			
		}
			break;
		// Uses startActivityForResult with MANUALCREATE, so onActivityResult builds the album when
		// SelPhotos returns RESULT_OK.
		case R.id.manualcreate: {
			if (!PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable) {
				Intent intent = new Intent(this, WarningPage.class);
				Bundle myBundle = new Bundle();
				myBundle.putString("WARNING_MSG",
						getString(R.string.s_tips_sdcard_unavailable));
				intent.putExtras(myBundle);
				startActivity(new Intent(intent));
				} else {
					long lAvailSize = PhotoJournalNativeBridge.Instance().GetSDCardAvailableSize()/1024;
              	if(lAvailSize < 2)
              	{
              		final MyAlertDialog dlg = new MyAlertDialog(PhotoShow.this);
    				dlg.setIcon(android.R.drawable.ic_dialog_alert);
    				dlg.setTitle(R.string.s_sdcard_full);
    				dlg.setButton(getString(R.string.alert_dialog_ok),
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int whichButton) {
    								
    							}
    						});
    				dlg.show();
              		return true;
              	}
				Intent intent = new Intent(this, SelPhotos.class);
				startActivityForResult(intent, MANUALCREATE);
			}
		}
			break;
		case R.id.refresh: {
			// The return code is only logged; nothing in the UI reacts to it.
			int iRet = PhotoJournalNativeBridge.Instance().PJSM_ReceivePhotoshow();
			ArcLog.i(TAG, "iRet = " + iRet);
		}
		break;
		case R.id.setting:
			Intent intent = new Intent(this,Setting.class);
			startActivity(intent);
			break;
		// Items that have a submenu return false so the system can open the submenu; any other
		// unknown item just shows its title in a toast.
		default:
			if (item.hasSubMenu()) {
				return false;
			} else {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ArcLog.d(TAG, "enter onActivityResult, requestCode =" + requestCode+", resultcode = "+resultCode);
		// Manual creation needs the personal list to be registered. It creates an album and
		// updates the count, then edits album 0 with the chosen template, description and photos,
		// but only if at least one photo was selected.
		if (requestCode == MANUALCREATE) {
			if (resultCode == RESULT_OK) {
				if( PageConfig.Instance().mMyList == null ){
					return;
				}
				ArcLog.i(TAG, "requestCode == MANUALCREATE");
				PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge.Instance();
				PageConfig.Instance().mMyList.createAlbum();
				int iPersonal = bridge.GetAlbumCount(0);
	       		setTabString(0, iPersonal+"");
	       		if (SelPhotosConfig.Instance().miPhotos != null 
	       			&& SelPhotosConfig.Instance().miPhotos.length > 0) {
	       				bridge.EditAlbum(0,
	       						0,
	       						SelPhotosConfig.Instance().miSelTemplateId,
	       						SelPhotosConfig.Instance().mstrDesc,
	       						SelPhotosConfig.Instance().miPhotos,
	       						SelPhotosConfig.Instance().miPhotosize);
						ArcLog.i(TAG, "template id" + SelPhotosConfig.Instance().miSelTemplateId);
						PageConfig.Instance().mMyList.updateAlbum(0);
			}else {
					ArcLog.i(TAG, "refuse to new album for size is 0");
				}
			
				ArcLog.e(TAG,"Refresh list");
				// The list is refreshed whether or not photos were added.
				PageConfig.Instance().mMyList.RefreshList();
			}			
		}
		// A RESULT_OK from PhotoAlbums or Welcome finishes this activity, leaving that screen in
		// charge.
		if (requestCode == SWITCH_PHOTOALBUM) {
			if (resultCode == RESULT_OK)
			{
				finish();
			}			
		}
		
		if (requestCode == WELCOME) {
			if (resultCode == RESULT_OK)
			{
				finish();
			}		
		}
	}	
	
	
	/**
	 * Bit 0 of miBuild (value 1) marks the personal build done, and bit 1 (value 2) marks the
	 * friends build done; a set bit for the current tab hides the spinner. Example: with miBuild
	 * of 1, tab 0 hides the spinner and tab 1 shows it.
	 */
	void setProgressBar()
	{
		AlbumConfig.DownloadProjectInfo DPInfo = new AlbumConfig.DownloadProjectInfo();
		if(this.getTabHost().getCurrentTab() == 0)
		{
			if (1 == (AlbumConfig.Instance().mPjMan.miBuild&1)) {
				setProgressBarIndeterminateVisibility(false);
				// A pending friend photoshow id greater than 0 opens the acquire dialog once. The
				// id is then reset to 0, and mbExtraUi blocks the landscape switch while the
				// dialog is up.
				if(PhotoJournalNativeBridge.Instance().mbIsProgrammeStart && PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend>0)
				{
					ArcLog.i("testsocialmedia", "receive MSGID_NEW_PHOTOSHOW 1");
					PageConfig.Instance().mbExtraUi = true;
					PhotoJournalNativeBridge.Instance().PJSM_GetDownloadProjectInfo(PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend, DPInfo);
					Commandef.popAcquireDialog(PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend,DPInfo);					
					PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend =0;
				}				
				// Cleared once the build is done, whether or not a dialog was shown, so the dialog
				// path runs at most once per programme start.
				PhotoJournalNativeBridge.Instance().mbIsProgrammeStart = false;
			} else {
				setProgressBarIndeterminateVisibility(true);
			}
		}
		else
		{
			if (2 == (AlbumConfig.Instance().mPjMan.miBuild&2)) {
		    	setProgressBarIndeterminateVisibility(false);
		    	if(PhotoJournalNativeBridge.Instance().mbIsProgrammeStart && PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend>0)
				{
					ArcLog.i("testsocialmedia", "receive MSGID_NEW_PHOTOSHOW 1");
					PageConfig.Instance().mbExtraUi = true;
					PhotoJournalNativeBridge.Instance().PJSM_GetDownloadProjectInfo(PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend, DPInfo);
					Commandef.popAcquireDialog(PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend,DPInfo);					
					PhotoJournalNativeBridge.Instance().mPhotoshowFromFriend =0;
				}
		    	PhotoJournalNativeBridge.Instance().mbIsProgrammeStart = false;
    		} else {
    			setProgressBarIndeterminateVisibility(true);
    		}
		}
	}		
	
	/**
	 * Shows the tab label followed by the value in brackets; for example, a string of 3 gives the
	 * label followed by "(3)". Tab indexes other than 0 and 1 are ignored.
	 */
	public void setTabString(int iTab, String str) {
		if (iTab == 0) {
			mtvPersonal.setText(getString(R.string.s_personal) + "(" + str + ")");
		} else if (1 == iTab) {
			mtvFriends.setText(getString(R.string.s_friends) + "(" + str + ")");
		}
	}

	/**
	 * Selecting the friends tab also stops the flashing started by startFlashFriendIcon.
	 */
	public void setTabIcons(int iCurTab) {
		if (iCurTab == 0) {
			mivPersonal.setImageResource(R.drawable.personal_normal);
			mivFriends.setImageResource(R.drawable.friends_gray);
		} else if (1 == iCurTab) {
			stopFlashFriendIcon();
			mivPersonal.setImageResource(R.drawable.personal_gray);
			mivFriends.setImageResource(R.drawable.friends_normal);
		}
	}
	
	public void startFlashFriendIcon()
	{
		mbStop = false;
		
		// Pending posts are removed before the new one is posted, so repeated calls never run two
		// flash chains at once.
		this.mHandler.removeCallbacks(this.mFlashFriendIconR);
		this.mHandler.postDelayed(this.mFlashFriendIconR, 600);
	}
	
	public void stopFlashFriendIcon()
	{
		mbStop = true;
		this.mHandler.removeCallbacks(this.mFlashFriendIconR);
	}
	
	public void showTitleDelay(){
		// The title refresh is posted one second later through the PHOTOSHOW_CHANGETITLE message.
		mHandle.sendEmptyMessageDelayed(PHOTOSHOW_CHANGETITLE, 1000);
	}
	
	
	/**
	 * Swaps the friends icon every 600 ms by posting itself again, until mbStop is set.
	 */
	private final class FlashIconRunable implements Runnable {

		@Override
		public void run() {
			if(!mbStop)
			{
				if(mbNeedSwitch == true)
				{
					mivFriends.setImageResource(R.drawable.friends_gray_alert);
					mbNeedSwitch = false;
				}
				else
				{
					mivFriends.setImageResource(R.drawable.friends_gray);
					mbNeedSwitch = true;
				}
				
				PhotoShow.this.mHandler.postDelayed(PhotoShow.this.mFlashFriendIconR, 600);
			}
		}
		
	}
	
	
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dlg = null;
		
		switch ( id ) {
		case DIALOG_INITIALIZING: {
			mdlgInitializing = new ProgressDialog(this);
			mdlgInitializing.setMessage(getString(R.string.s_initializing));
			mdlgInitializing.setIndeterminate(true);
			mdlgInitializing.setCancelable(true);
			mdlgInitializing.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch( keyCode )
					{
					case KeyEvent.KEYCODE_BACK:						
						break;
					}
					return true;
				}
			});
			dlg = mdlgInitializing;			
		}
			break;
		case DIALOG_LOADING: {
			mdlgLoading = new ProgressDialog(this);
			mdlgLoading.setMessage(getString(R.string.s_loading));
			mdlgLoading.setIndeterminate(true);
			mdlgLoading.setCancelable(true);
			mdlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch( keyCode )
					{
					case KeyEvent.KEYCODE_BACK:						
						break;
					}
					return true;
				}
			});
			dlg = mdlgLoading;			
		}
		break;
		default:
			break;
		}
		return dlg;
	}
	
	
	ProgressDialog mdlgInitializing = null;
	ProgressDialog mdlgLoading = null;
	private static final int DIALOG_INITIALIZING = 1;
	private static final int DIALOG_LOADING = 2;
	/**
	 * Showing a dialog for the first time goes through showDialog, which runs onCreateDialog and
	 * sets the field; later calls show the stored dialog directly. Hiding a dialog that was never
	 * created does nothing.
	 */
	public void setProgressDlg(boolean bShow, int iDlgId)
	{		
		if(bShow)
		{
			if(DIALOG_INITIALIZING == iDlgId)
			{
				if (mdlgInitializing == null)
				{
					ArcLog.i(TAG, "showDialog(DIALOG_UPDATING);");
					showDialog(DIALOG_INITIALIZING);
				}
				else
				{
					mdlgInitializing.show();
					ArcLog.i(TAG, "mdlgUpdating.show();");
				}
			}
			else if(DIALOG_LOADING == iDlgId)
			{
				if(mdlgLoading == null)
				{
					showDialog(DIALOG_LOADING);
				}
				else
				{
					mdlgLoading.show();
				}
			}
		}
		else
		{
			if(DIALOG_INITIALIZING == iDlgId)
			{
				if(mdlgInitializing != null)
				{
					mdlgInitializing.dismiss();
					ArcLog.i(TAG, "mdlgDownload.dismiss();");
				}
			}
			else if(DIALOG_LOADING == iDlgId)
			{
				if(mdlgLoading != null)
				{
					mdlgLoading.dismiss();
					ArcLog.i(TAG, "mdlgLoading.dismiss();");
				}
			}
		}
	}
	/**
	 * Both dialogs are hidden; either call is skipped if that dialog was never created.
	 */
	public void CloseDialog()
	{
		setProgressDlg(false,DIALOG_INITIALIZING);
		setProgressDlg(false,DIALOG_LOADING);
	}

	/**
	 * The match is a case-sensitive suffix test, so "a.XML" is rejected while "a.xml" is accepted.
	 */
	private static FilenameFilter getFileExtensionFilter(String extension) {
		final String _extension = extension;
		return new FilenameFilter() {

			@Override
			public boolean accept(File file, String name) {
				return name.endsWith(_extension);
			}

		};
	}
	
	/**
	 * Accepts any entry that is not a regular file, which includes directories.
	 */
	private static FileFilter getDirFileFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File file) {
				if (file.isFile()) {
					return false;
				}
				
				return true;
			}

		};
	}
	
	/**
	 * Adds every non-empty project file to the database, passing true for personal and false for
	 * friend. A missing folder makes listFiles return null, which counts as zero files. The method
	 * returns -1 only on SecurityException; otherwise it returns 0.
	 */
	private static int enumProjects() {
		ArcLog.i(TAG, "enumProjectAndTemplate");
		
		try {
			File personalProjects = new File (PERSONAL_PROJECT_PATH);
			File[] personalProjectFiles = personalProjects.listFiles(getFileExtensionFilter(PROJECT_EXTEND));
			int iPersonalCount = 0;
			if (personalProjectFiles != null) {
				iPersonalCount = personalProjectFiles.length;
			}
			ArcLog.i(TAG, "personal project count = " + iPersonalCount);
			for (int i = 0; i < iPersonalCount; ++i) {
				// Zero-length files are skipped and never added.
				if (personalProjectFiles[i].length() <= 0) {
					
				}
				else 
				{
					PhotoJournalNativeBridge.Instance().mDBAdapter.AddOneProject(
							true, 
							personalProjectFiles[i].getPath());
				}
			}
			
			File friendProject = new File(FRIEND_PROJECT_PATH);
			File[] friendProjectFiles = friendProject.listFiles(getFileExtensionFilter(PROJECT_EXTEND));
			int iFriendCount = 0;
			if (friendProjectFiles != null) {
				iFriendCount = friendProjectFiles.length;
			}
			ArcLog.i(TAG, "friend project count = " + iFriendCount);
			
			for (int i = 0; i < iFriendCount; ++i) {
				if (friendProjectFiles[i].length() <= 0) {
					
				}
				else
				{
					PhotoJournalNativeBridge.Instance().mDBAdapter.AddOneProject(
							false, 
							friendProjectFiles[i].getPath());
				}
			}
			
			return 0;
		} catch (SecurityException e) {
			ArcLog.e(TAG, e.getMessage());
			
			return -1;
		}
			
	}
	
	/**
	 * Registers each subfolder path, with a trailing slash, as a template under id 0. A missing
	 * folder returns -1; an empty folder returns 0 with no templates added.
	 */
	private static int enumTemplates() {
		ArcLog.i(TAG, "enumTemplates");
		
		try {
			File template = new File(TEMPLATE_PATH);
			File[] templateFiles = template.listFiles(getDirFileFilter());
			
			if (templateFiles != null) {
				int iTemplateCount = templateFiles.length;
				ArcLog.i(TAG, "template count = " + iTemplateCount);
				
				for (int i = 0; i < iTemplateCount; ++i) {
					String templatePath = templateFiles[i].getPath() + SLASH;
					PhotoJournalNativeBridge.Instance().mDBAdapter.AddOneTemplate(0, templatePath);
				}
				
				return 0;
			} else {
				ArcLog.i(TAG, "cannot found template");
				
				return -1;
			}
			
		} catch (SecurityException e) {
			ArcLog.e(TAG, e.getMessage());
			
			return -1;
		}
	}
	
	/**
	 * Full rebuild: asset data for this screen type is unpacked first. Only if that returns 0 are
	 * projects cleared and rescanned, and the current version stored once the template scan
	 * succeeds. The receive interval is set in every case, and completion posts PHOTOSHOW_INIT on
	 * the UI thread.
	 */
	private class SyncDatabaseTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			ArcLog.i(TAG, "doInBackground");
			AssetManagerFile amf = new AssetManagerFile(PhotoJournalNativeBridge.Instance().mSysConfig.mApplication,Commandef.getScreenType(PhotoShow.this));
			int iRet = amf.GetDateFromAsset();
			ArcLog.i(TAG, "in doInBackground, ret = " + iRet);
			
			if (iRet == 0) {
				PhotoJournalNativeBridge.Instance().mDBAdapter.ClearProject();
				enumProjects();
				iRet = enumTemplates();
				if (iRet == 0) {
					SettingConfig.Instance().mAccount.mstrLastVersion = getString(R.string.s_photoshow_version);
					SettingConfig.Instance().mAccount.Write();
				}
			}
			// miTimeInterval indexes arrTime, so it must be between 0 and 3; for example, index 2
			// gives 300.
			PhotoJournalNativeBridge.Instance().PJSM_SetReceiveInterval(arrTime[SettingConfig.Instance().mNetWork.miTimeInterval]);
			ArcLog.i(TAG, "doInBackgorund end");
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			ArcLog.i(TAG, "onPoseExecute");	
			mHandle.sendEmptyMessage(PHOTOSHOW_INIT);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Light load: templates are rescanned only when the database has none, and projects only when
	 * mbUnmounted is set. Completion posts PHOTOSHOW_LOADING.
	 */
	private class SyncLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			ArcLog.i(TAG, "SyncLoadTask----doInBackground");
			if(PhotoJournalNativeBridge.Instance().mDBAdapter.GetTemplateCount() == 0){
				enumTemplates();
			}
			ArcLog.i(TAG, "SyncLoadTask----doInBackground111");
			if(SettingConfig.Instance().mAccount.mbUnmounted == true){
				PhotoJournalNativeBridge.Instance().mDBAdapter.ClearProject();
				enumProjects();
			}
			mbIsFirstStartPhotoShow = false;
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			mHandle.sendEmptyMessage(PHOTOSHOW_LOADING);
			ArcLog.i(TAG, "SyncLoadTask----onPostExecute");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Receive intervals selectable by index through miTimeInterval.
	 */
	private final int[] arrTime = {10, 60, 300, 600};
	
	/**
	 * The first check runs one second from now; after that, the runnable schedules itself every
	 * SHOW_DELAY_TIME.
	 */
	public void ShowMessage() {
	    this.mHandler.removeCallbacks(this.mShowNoticeMessageR);
		this.mHandler.postDelayed(this.mShowNoticeMessageR, 1000);
	}
	
	private ShowNoticMessage mShowNoticeMessageR = new ShowNoticMessage();
	/**
	 * One minute in milliseconds (60 × 1000).
	 */
	private final static long SHOW_DELAY_TIME = 1000*60;

	/**
	 * Shows at most one notice per tick, the one at index 0, and only while this tab host or one
	 * of its lists is on top. It stores that notice's update time for the next startup's request,
	 * then removes the notice. Example: three queued notices appear at about 1 s, 61 s and 121 s.
	 */
	private final class ShowNoticMessage implements Runnable {

		@Override
		public void run() {
			
			ArcLog.d(TAG, "in ShowNoticMessage runnable");
			ArcLog.d(TAG, "top = " + PageConfig.Instance().mTopActivity + ", my = " + PageConfig.Instance().mMyList + ", friend = " + PageConfig.Instance().mFriendsList);
			if(PageConfig.Instance().mTopActivity == PageConfig.Instance().mTabs
					|| PageConfig.Instance().mTopActivity == PageConfig.Instance().mMyList
					|| PageConfig.Instance().mTopActivity == PageConfig.Instance().mFriendsList) {
				if(!PhotoJournalNativeBridge.Instance().mArrayNoticeInfo.isEmpty()) {
					AlbumConfig.NoticeInfo noticeInfo = PhotoJournalNativeBridge.Instance().mArrayNoticeInfo.get(0);
					ArcLog.d(TAG, "in show runnable, time = " + noticeInfo.mstrUpdateTime);
					Commandef.showErrorInfo(PageConfig.Instance().mTopActivity, noticeInfo.mstrTitle, noticeInfo.mstrDescription);
					SettingConfig.Instance().mAccount.mstrLastNoticeTime = noticeInfo.mstrUpdateTime;
					SettingConfig.Instance().mAccount.Write();
					PhotoJournalNativeBridge.Instance().mArrayNoticeInfo.remove(0);
				} else {
					ArcLog.d(TAG, "list is null");
				}
			}
			// Reschedules in every case, so the loop keeps running until mHandler's callbacks are
			// removed.
			PhotoShow.this.mHandler.postDelayed(PhotoShow.this.mShowNoticeMessageR, SHOW_DELAY_TIME);
		}
	}
}
