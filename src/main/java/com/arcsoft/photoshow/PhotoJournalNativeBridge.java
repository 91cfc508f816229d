/*
 * Connects the Java app to the native library PhotoJournalNativeBridge. It also carries the device
 * state, callbacks and helpers that the native side relies on. A single shared instance holds
 * everything: the static block loads the library, initAppcore sets up the native bridge and
 * project manager once, and uninitAppcore undoes that. SystemConfig records SD card, Wi-Fi and
 * roaming state, and every one of its network check methods ends by re-running
 * updateSocialMediaFunction. That method decides whether the social media service should run, and
 * enableSocialMedia passes the decision to native code only when it changes. The Notify* methods
 * take message and index codes and push the results into AlbumConfig, PageConfig,
 * PrintServiceConfig and SocialMediaConfig listeners, checking each listener for null first.
 */
package com.arcsoft.photoshow;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.arcsoft.photoshow.data.SettingConfig;
import com.arcsoft.photoshow.data.SocialMediaConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class PhotoJournalNativeBridge 
{
	private static final String TAG = "PhotoJournalNativeBridge";

	// Result code reported by the social media service when the account is not activated
	private static final int SMERR_NOTACTIVATED = 67108875;

	/**
	 * An inner, non-static class, so each check method can reach the outer bridge; the constructor
	 * creates it. Its fields are public and are read directly by updateSocialMediaFunction and the
	 * outer class.
	 */
	public class SystemConfig
	{
		private static final String TAG = "SystemConfig";
		
		/**
		 * Set only by checkSDCard; a read-only mount also counts as available.
		 */
		public boolean mbSdcardAvailable = false;
		public boolean mbWifiOn = false;
		/**
		 * Written from caller arguments by checkWifi and from a live system query by checkIsWifi;
		 * in only-Wi-Fi mode it must be true together with mbWifiOn to enable social media.
		 */
		public boolean mbWifiConnected = false;
		/**
		 * Passed to enableSocialMedia as the host address, but only in the only-Wi-Fi branch of
		 * updateSocialMediaFunction.
		 */
		public String  mstrWifiAddr = null;
		public boolean mbRoaming = false;
		/**
		 * Overwritten only when a mobile address is found, so a value seen earlier survives a
		 * later call made while no mobile link exists.
		 */
		public String  mstrApnAddr = null;
		
		// True if PhotoJournal is running in background;
		public boolean mbBackground = false;
		public WarningPage mWarnPage = null;

		public boolean mbStartigActivity = false;

		/**
		 * IsNetworkConnected and the no-roaming branch of updateSocialMediaFunction dereference
		 * this without a null check, and StartResize and CancelResizing cast it to
		 * PhotoJournalApp, so it has to be set before any of them run.
		 */
		public Application mApplication = null;		
		
		public void checkSDCard()
		{
			// Reset first, so any storage state other than the two mounted ones leaves the flag
			// false.
			mbSdcardAvailable = false;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mbSdcardAvailable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				mbSdcardAvailable = true;
			}
		}
		/**
		 * Stores the Wi-Fi state exactly as the caller reports it; the stored address comes from
		 * strIp.
		 */
		public void checkWifi(boolean bEnable, boolean bConnected, int iIpaddr, String strIp)
		{
			mbWifiOn = bEnable;
			mbWifiConnected = bConnected;
			mstrWifiAddr = strIp;
			ArcLog.i(TAG, "wifi enable " + bEnable + " connected " + bConnected + " ipstr " + strIp);
			// The Wi-Fi IP lookup here only feeds the log, and none of the stored state depends on
			// it.
			if(null!= mApplication && null != Commandef.GetLocalIpViaWiFi(mApplication))
			{
				ArcLog.i(TAG, "GetLocalIpViaWiFi " + Commandef.GetLocalIpViaWiFi(mApplication));
			}

			// The mobile address is fetched once for the null test and again for the copy.
			if( null != Commandef.GetLocalIpViaMobile() )
			{
				mstrApnAddr = new String (Commandef.GetLocalIpViaMobile());
				ArcLog.i(TAG, "checkWifi == GetLocalIpViaMobile ip is " + mstrApnAddr);
			}
			
			// Runs last, so the social media decision sees the flags written just above.
			PhotoJournalNativeBridge.this.updateSocialMediaFunction();
		}
		
		/**
		 * Records the roaming flag reported by the caller. It also refreshes the mobile address in
		 * the same way as checkWifi before re-evaluating social media, because roaming decides the
		 * outcome when roaming is not allowed.
		 */
		public void checkRoaming(boolean bRoaming)
		{
			ArcLog.i(TAG, "checkRoaming " + bRoaming);
			mbRoaming = bRoaming;
			if( null != Commandef.GetLocalIpViaMobile() )
			{
				mstrApnAddr = new String (Commandef.GetLocalIpViaMobile());
				ArcLog.i(TAG, "checkRoaming == GetLocalIpViaMobile ip is " + mstrApnAddr);
			}
			PhotoJournalNativeBridge.this.updateSocialMediaFunction();
		}
		
		/**
		 * Stores the background flag and re-runs the social media decision.
		 */
		public void checkBackgroud(boolean bBackground)
		{
			ArcLog.i(TAG, "checkBackgroud " + bBackground);
			mbBackground = bBackground;
			PhotoJournalNativeBridge.this.updateSocialMediaFunction();
		}
		
		 /**
		  * Queries ConnectivityManager directly instead of trusting earlier arguments. It returns
		  * false when mApplication is null, there is no active network, the active network is not
		  * Wi-Fi, or no Wi-Fi IP is found. On success it also sets mbWifiOn, but it never clears
		  * that flag. It does not re-run updateSocialMediaFunction itself.
		  */
		 public boolean checkIsWifi()
		    {
		    	mbWifiConnected = false;
		    	if(null!= mApplication)
		    	{
		    	    ArcLog.i(TAG, "null != mApplication");
		    		ConnectivityManager connManager = (ConnectivityManager)mApplication.getSystemService(Application.CONNECTIVITY_SERVICE);
		    		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
					// The Wi-Fi type, the same one checked in updateSocialMediaFunction. A Wi-Fi
					// local IP must also be found.
					if ( null != networkInfo && ConnectivityManager.TYPE_WIFI == networkInfo.getType() && null != Commandef.GetLocalIpViaWiFi(mApplication))
					{
					    ArcLog.i(TAG, "mbWifiConnected = true");
	    				mbWifiConnected = true;
	    				mbWifiOn = true;
					}
		    	}
		    	return mbWifiConnected;
		    }
	}
	
    /**
     * Created lazily by Instance; Release clears only this reference.
     */
    private static PhotoJournalNativeBridge mInstance = null;
    /**
     * Written once by the static initializer. When it is false, calling any native method in this
     * class throws UnsatisfiedLinkError, so callers can check isAvailable first.
     */
    private static boolean      mLoadModule = false;
    
    static {        
        // Catching the link error keeps the class loadable, so the failure shows up through
        // isAvailable instead of aborting class initialisation.
        try{
        	ArcLog.i("JNI", "Trying to load libPhotoJournalNativeBridge.so");
        	System.loadLibrary("PhotoJournalNativeBridge");
        	mLoadModule = true;
        }
        catch (UnsatisfiedLinkError ule) {
        	ArcLog.e("JNI", "WARNING: Could not load libPhotoJournalNativeBridge.so");
        	mLoadModule = false;
        }
    }

    /**
     * Guards initAppcore and uninitAppcore against running twice, and makes enableSocialMedia a
     * no-op while it is false.
     */
    boolean miInited = false;
    /**
     * Holds the friend photoshow index that NotifySocialMedia parks during startup instead of
     * opening the acquire dialog.
     */
    public int		mPhotoshowFromFriend = 0;
    /**
     * Starts true; initAppcore clears it when both album types are empty. NotifySocialMedia
     * message 5 reads it to choose between parking the index and showing the dialog.
     */
    public boolean	mbIsProgrammeStart = true; 

    public SystemConfig 	mSysConfig;
    /**
     * NotifySocialMedia message 16 appends to this list and never clears it, so a repeated notice
     * message adds its entries again.
     */
    public ArrayList<AlbumConfig.NoticeInfo> mArrayNoticeInfo = new ArrayList<AlbumConfig.NoticeInfo>();
    
    private PhotoJournalNativeBridge()
    {
    	ArcLog.i("Info", "Construct PhotoJournalNativeBridge");

    	mSysConfig = new SystemConfig();
    }
    
    /**
     * Builds the instance on the first call and marks it uninitialised; later calls return the
     * same object until Release drops it.
     */
    public static PhotoJournalNativeBridge Instance()
    {
    	if (null == mInstance)
    	{
    		try
    		{
    			mInstance = new PhotoJournalNativeBridge();
    		}
    		catch(NoClassDefFoundError e)
    		{
    			ArcLog.i("PhotoJournalNativeBridge", "new PhotoJournalNativeBridge");
    		}
    		// Reached only when a new instance was made, so an existing instance keeps its
    		// miInited value.
    		mInstance.miInited = false;	

    	}
    		
    	return mInstance;
    }
    
    public boolean isAvailable()
    {
    	return mLoadModule;
    }
    
    public boolean isInit()
    {
    	return miInited;
    }
    
    /**
     * Drops only the static reference, without any native teardown (uninitAppcore does that). The
     * next Instance call builds a fresh bridge with a new SystemConfig whose mApplication is null
     * again.
     */
    public static void Release()
    {
    	if (null != mInstance)
    	{
    		mInstance = null;
    	}
    }
    
    /**
     * Releases only when this object is still the current singleton, so collecting an old instance
     * cannot drop a newer one.
     */
    @Override
    protected void finalize()
    {
    	ArcLog.w("Warning", "finalize PhotoJournalNativeBridge");
    	if (mInstance == this)
    		Release();
    }

    /**
     * Works in two phases: the native count comes first, then an array of that size is filled. The
     * iInterval argument is passed as the native month parameter. A count of zero or less returns
     * null instead of an empty array. For example, a count of 3 gives three new ManualCreateData
     * objects that GroupPhotosByTimeArray then fills.
     */
    public CreatePhotoshowConfig.ManualCreateData[] GroupPhotosByTime(int iSrcType, int iYear, int iInterval)
    {
    	CreatePhotoshowConfig.ManualCreateData[] data = null;
    	int iCount = GroupPhotosByTimeCount(iSrcType, iYear, iInterval);
    	if (iCount > 0)
    	{
    		// Each slot needs its own object because the native side writes into existing entries
    		// rather than creating them.
    		data = new CreatePhotoshowConfig.ManualCreateData[iCount];
    		for (int i = 0; i < iCount; i++)
    		{
    			data[i] = new CreatePhotoshowConfig.ManualCreateData();
    		}
    		// native side fills the preallocated entries
    		GroupPhotosByTimeArray(iSrcType, iYear, iInterval, data);
    	}
    	return data;
    }
    
    // JNI Wrapper
    public native int InitPrjMan(Object pjMan, int width, int height);
    public native int UninitPrjMan();
    public native void InitBridge(int width, int height);
    public native void UninitBridge();
    public native void SyncAmmo();
    public native int GetImageInfo(int iIndex, Object oInfo);
    public native String GetImagePath(int iIndex);
    public native int[] GetImageData(int iIndex, int width, int height);
    public native int[] GetImageColors(int iItem, int iWidth, int iHeight);
    public native int GetImagesCount();
    public native int GetAlbumCount(int iType);
    public native int PrepareThumbs(int iItem, int iCount);
    public native int GetAlbumInfo(int type, int item, Object albumInfo);
    public native int PreparePhotoShow(Object mediainfo, Object rect);
    public native int StartPhotoShow();
    public native int EndPhotoShow();
	public native int RefreshProject(int nProjectType, int iIndex);
	public native int RefreshTemplate();
    public native int GetTemplateCount(int nFlag);
    public native int GetTemplateByIndex(int nFlag, int NIndex, Object oTemplet);
    public native String GetProjectTemplatePath(int nProjectType, int NIndex);
	public native int SetProjectInfo(int iProjectType, int iIndex, Object oProjectInfo);
	public native int SelSrcEngine(int iPrjType, int iIndex);
    public native int PhotoAlbumsMsgProc(int iObjectID, int iMsg, int param);
    public native int GetPhotoCoverStatus();
    public native int SwitchPhotoCoverStatus(int index);
    /**
     * This private count and array pair is used only through GroupPhotosByTime, which keeps the
     * array size and the count in step.
     */
    private native int GroupPhotosByTimeCount(int type, int year, int month);
    private native int GroupPhotosByTimeArray(int type, int year, int month,
            Object[] data);
    public native int NewAlbum(int medisFormat, String mediaName, int albumType,
            int[] coverList, int coverCount);
    public native int CreateAlbums(Object oInfo);
    public native int DeletePhotoJournal(int type, int album); 
    public native int RenamePhotoJournal(int type, int album, String name);

    public native int GetYearsForPhotos(int[] data, int[] status);
    
    public native int EditAlbum(int mediaFormat, int iType, int albumType, String coverString, int[] coverNumbers, int coverCount);
    
    // SocialMedia JNI
    public native boolean PJSM_IsRegistered(Object oInfo);
    public native int PJSM_RegisterToServer(Object oInfo);
    public native int PJSM_LoginToServer(Object oInfo);
    public native int PJSM_LogoutServer();
    public native int PJSM_GetWebsiteCount();
    public native int PJSM_GetWebsiteInfo(int iIndex, Object oInfo);
    public native int PJSM_FunctionStatistic(int[] nFuctionId, int[] value);
    public native int PJSM_LoginWebsite(int nIndex, String name, String password);
    public native boolean PJSM_IsRunning();
    public native boolean PJSM_IsPublishing(int iIndex);
    public native boolean PJSM_IsUploading(int iType, int iIndex);
    public native int PJSM_ResizePhotoForUpload(String strSrcPath, String strDstPath);
    public native int PJSM_EndResize(int iFlag);
    public native int PJSM_ReUpload(int nIndex);
    public native int PJSM_CancelUpload(int nIndex);
    public native int PJSM_Publish(int iType, int iIndex, int iTransationID, boolean bPublic);
    public native int PJSM_Share(int iType, int iIndex, String message, boolean bPublic);
    public native int PJSM_ReceivePhotoshow();
    public native int PJSM_GetLatestVersionFromServer(int type, int iFlag);
    public native int PJSM_GetNotice(String Lang);
    public native int PJSM_GetNoticeCount();
    public native int PJSM_GetNoticeInfo(int iIndex, Object oNoticeInfo);
    public native int PJSM_GetUploadProjectCount();
    public native int PJSM_GetTemplateInfoByIndex(int iIndex, Object oTemplateinfo);
    public native int PJSM_GetUploadProjectStatus(int iIndex, Object oProjectStatus);
    public native int PJSM_GetFriendCount(int friendType);
    public native int PJSM_EnableService(boolean bEnable);
    public native int PJSM_GetFriendInfo(int iIndex, int nFriendType, Object oInfo);
    public native int PJSM_AddFriend(String friendPhoneNumber);
    public native int PJSM_RemoveFriend(int friendType, int iIndex);
    public native int PJSM_SetReceiveInterval(int uiSecond);
    public native int PJSM_SyncFriendList();
    public native int PJSM_SetFriendPermission(int friendType, int iIndex, int iPermission);
    public native int PJSM_GetDownloadProjectInfo(int iIndex, Object oInfo);
    public native int PJSM_DownloadProject(int iIndex, int iSelectPhotoProjectID);
    public native int PJSM_GetTemplateCount();
    public native int PJSM_GetTemplateList(int iStart, int iMaxCount);
    public native int PJSM_DownloadTemplate(int iTemplateType, String strTag, int iPackageID);
    public native String PJSM_GetLatestVersion();
    
    public native int  SaveFriendProject(int iIndex, int nFriendType);
    //Print Service
    public native int PJPS_GetProductCount();
    public native int PJPS_SyncProduct();
    public native int PJPS_GetCountryCount();
    public native int PJPS_GetPaypalAccountInfo(Object oInfo);
    public native int PJPS_GetLastShippingAddressInfo(Object oInfo);
    public native int PJPS_GetLastBillingAddressInfo(Object oInfo);
    public native int PJPS_ShippingAndTax(Object oIn, Object oOut);
    public native int PJPS_GetOrderInfo(Object oInfo);
    public native int PJPS_GetTax(Object oInfo);
    public native int PJPS_GetPriceInfo(Object oInfo);
    public native int PJPS_GetShippingMethodCount();
    public native int PJPS_GetShippingMethodInfo(int iIndex, Object oInfo);
    public native int PJPS_GetStateInfo(int nCountryIndex, int State, Object oInfo);
    public native int PJPS_SubmitOrder(int nOrderRef, int iShippingAddressType, Object order, Object shippingInfo,
            Object shipItemList, Object shipMethodList, Object phoneInfo, String shipComments);
    public native int PJPS_CalculatePrice(int photoshowID, int productID, int qty, int bOption, int bFlatPack);
    public native int PJPS_GetProductInfo(int iProductID, Object oInfo);
    public native int PJPS_GetCountryInfo(int iIndex, Object oInfo);
    public native int PJPS_UploadProject(int nUploadType, int iProjectID, Object oInfo);

    //native bridge from appcore
    public native void ARCTimerCallback(int pfnTimerProc, int pUserData);
	
    //Thumb
    Thumbcallback mThumbcallbak;

    /**
     * Created in initAppcore; the GetMediaImage* wrappers dereference it, so they need initAppcore
     * to have run.
     */
    public MediaImage mMediaImage;
    /**
     * Created in initAppcore and incremented by NotifyNewFriendPrj for each received friend
     * project.
     */
    public Counter mCounter;
    /**
     * Makes the first enableSocialMedia call after startup always reach the native service.
     */
    private boolean mbFirstInitSm = true;
    /**
     * The last enable state forwarded to native code; enableSocialMedia compares against it to
     * send only changes.
     */
    private boolean mbLastEnableSm = false;
    
    /**
     * uninitAppcore closes and clears it. The DB wrappers and NotifyNewFriendPrj dereference it
     * without a null check.
     */
    public DBAdapter mDBAdapter;

    /**
     * Adapts MPTimer to native timers: when the timer fires, it passes the same function and
     * user-data integers back to native ARCTimerCallback.
     */
    public class ARCTimer extends MPTimer
    {
		@Override
		public void TimerCallback(int pfnTimerProc, int pUserData)
		{
			ARCTimerCallback(pfnTimerProc, pUserData);			
		}
    }

	/**
	 * The order matters. MediaImage needs mApplication, and InitBridge runs before InitPrjMan,
	 * which is handed the AlbumConfig project manager. miBuild is rebuilt from zero: bit 1 is set
	 * when there are no type 0 albums, and bit 2 is always set. So 0 albums gives 3 and 5 albums
	 * gives 2; NotifyNewPrj later sets bit 1 once the last type 0 album arrives.
	 * mbIsProgrammeStart is cleared only when both album types are empty.
	 */
	public void initAppcore(int nScreenWidth, int nScreenHeight)
    {
		ArcLog.d(TAG, "enter initAppcore, miInited = " + miInited);
		if( !miInited )
    	{
	    	HttpThumbnailView.startThread();
    	
	    	PhotoJournalNativeBridge core = PhotoJournalNativeBridge.Instance();
	    	core.mSysConfig.checkSDCard();
	    	mMediaImage= new MediaImage(mSysConfig.mApplication);
	    	mCounter = new Counter();
	    	core.InitBridge(nScreenWidth, nScreenHeight);
	    	AlbumConfig.Instance().mPjMan.miBuild = 0;
	    	core.InitPrjMan(AlbumConfig.Instance().mPjMan, nScreenWidth, nScreenHeight);
	    	if (core.GetAlbumCount(0) == 0)
	    	{
	    		AlbumConfig.Instance().mPjMan.miBuild |= 1;
	    	}
	    	AlbumConfig.Instance().mPjMan.miBuild |= 2;
	    	if (core.GetAlbumCount(0) + core.GetAlbumCount(1) == 0)
	    	{
	    		mbIsProgrammeStart = false;
	    	}
	    	
	    	// Refreshes the Wi-Fi flags from the active network, because no checkWifi call may
	    	// have arrived yet.
	    	core.mSysConfig.checkIsWifi();
	    	this.updateSocialMediaFunction();
    	}
		
    	// Set even when the instance was already initialised, so a second call changes nothing
    	// else.
    	miInited = true;
    }
    
    /**
     * Tears down in reverse order: the database is closed, then the project manager before the
     * bridge, with the thumbnail thread stopped last. Clearing miInited lets initAppcore run
     * again. mbFirstInitSm is not reset, so after re-initialising, enableSocialMedia forwards only
     * changes.
     */
    public void uninitAppcore()
    {
    	if( miInited )
    	{
	    	if( null != mDBAdapter)
	    	{
	    		mDBAdapter.Close();
	    		mDBAdapter = null;
	    	}
	    	PhotoJournalNativeBridge core = PhotoJournalNativeBridge.Instance();
		    core.UninitPrjMan();
		    core.UninitBridge();
		    HttpThumbnailView.stopThread();
		    
    	}
    	
    	miInited = false;    	
    	
    }
        
    /**
     * These timer helpers are thin wrappers: creation returns a new ARCTimer, and set,
     * set-with-repeat and cancel return whatever the MPTimer call returns.
     */
    public ARCTimer ARCTimerCreate()
    {
    	return new ARCTimer();
    }

    public int ARCTimerDestroy(ARCTimer hTimer)
    {
    	return 0;
    }
    
    public int ARCTimerCancel(ARCTimer hTimer)
    {
    	return hTimer.TimerCancel();
    }

    public int ARCTimerSet(ARCTimer hTimer, int dwTimeElapsed, int pfnTimerProc, int pUserData)
    {
    	return hTimer.TimerSet(dwTimeElapsed, pfnTimerProc, pUserData);
    }

    public int ARCTimerSetEx(ARCTimer hTimer, int dwTimeElapsed, boolean bRepeat, int pfnTimerProc, int pUserData)
    {
    	return hTimer.TimerSetEx(dwTimeElapsed, bRepeat, pfnTimerProc, pUserData);
    }
   

    /**
     * Reports a connection of any network type and returns false when there is no active network.
     * It reads the singleton's configuration rather than this object's.
     */
    public boolean IsNetworkConnected()
    {
    	ConnectivityManager conMan = (ConnectivityManager)Instance().mSysConfig.mApplication.getSystemService(Application.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
    	return networkInfo != null ? networkInfo.isConnected() : false;
    }
    
    /**
     * The three media wrappers delegate to mMediaImage without checks.
     */
    public int GetMediaImageCount()
    {
    	
        return mMediaImage.getCount();    	
    }
    
    public String GetMediaImagePath(int iIndex)
    {
    	return mMediaImage.getFilePath(iIndex);
    }
    
    public int GetMediaImageInfo(int iIndex, MediaImage.MediaImageInfo oInfo)
    {
    	return mMediaImage.getMediaInfo(iIndex, oInfo);
    }
    
    /**
     * The project and template methods below pass their arguments straight to mDBAdapter and
     * return its results.
     */
    public int AddOneDBProject(boolean bIsPersonal,String strPath)
    {
    	return mDBAdapter.AddOneProject(bIsPersonal,strPath);
    }
    
    public int DeleteOneDBProject(boolean bIsPersonal,String strPath)
    {
    	return mDBAdapter.DeleteOneProject(bIsPersonal,strPath);
    }
    
    public int GetDBProjectCount(boolean bIsPersonal)
    {
    	return mDBAdapter.GetProjectCount(bIsPersonal);
    }
    
    public String GetDBProjectPath(boolean bIsPersonal ,int iIndex)
    {
    	return mDBAdapter.GetProjectPath(bIsPersonal,iIndex);
    }
    
    public int GetDBProjectTransactionID(boolean bIsPersonal,String strPath, int iTransactionType)
    {
    	return mDBAdapter.GetProjectTransactionID(bIsPersonal,strPath, iTransactionType);
    }
    
    public void SetDBProjectTransactionID(boolean bisPersonal,String strPath, int iTransactionType, int nTransactionID)
    {
    	mDBAdapter.SetProjectTransactionID(bisPersonal,strPath, iTransactionType, nTransactionID);
    }
    
    public int AddOneDBTemplate(int iHide,String strPath)
    {
    	return mDBAdapter.AddOneTemplate(iHide,strPath);
    }
    
    public int DeleteOneDBTemplate(int iIndex)
    {
    	return mDBAdapter.DeleteOneTemplate(iIndex);
    }
    
    public int GetDBTemplateCount()
    {
    	return mDBAdapter.GetTemplateCount();
    }
    
    public int GetDBTemplateInfo(int iIndex ,DBAdapter.DBTemplateInfo oInfo)
    {
    	return mDBAdapter.GetTemplateInfo(iIndex,oInfo);
    }
    
    
    /**
     * The listener that NotifyThumbReady calls with a thumbnail index; the call is skipped while
     * mThumbcallbak is null.
     */
    public interface Thumbcallback
	{
    	public abstract void updateThumb(int iIndex);
	}
    
    /**
     * Casts mApplication to PhotoJournalApp, so any other Application type fails with
     * ClassCastException.
     */
    public int StartResize(String szFilePath[], int iCount)
    {
    	return ((PhotoJournalApp)mSysConfig.mApplication).StartResizePhoto(szFilePath, iCount);
    }
    
    public int CancelResizing()
    {
    	return ((PhotoJournalApp)mSysConfig.mApplication).CancelResizeTask();
    }
    
    public String ResolveHostname(String hostName)
    {
    	if (null == hostName)
    	{
    		return "";
    	}
		ArcLog.e(TAG, "hostname =" + hostName);

    	InetAddress myServer = null;    	
    	try
    	{
    		myServer = InetAddress.getByName(hostName);
    	} catch(UnknownHostException e)
    	{
    		ArcLog.e(TAG, e.getMessage());
    	}
	    if (null != myServer)
	    {
	    	ArcLog.e(TAG, "ip =" + myServer.getHostAddress());
	    	return myServer.getHostAddress();
	    }
	    else
	    {
	    	return "127.0.0.1";
	    }
    }
    
    /**
     * Decision table. With only-Wi-Fi set, the service is enabled with the Wi-Fi address only if
     * both Wi-Fi flags are true. Otherwise, allowing roaming always enables it. With roaming
     * disallowed, an active Wi-Fi network enables it; on any other network it is disabled only
     * while mbRoaming is true. Example: not only-Wi-Fi, roaming disallowed, active network mobile,
     * mbRoaming true gives disabled.
     */
    public void updateSocialMediaFunction()
    {
    	ArcLog.d("java JNI", String.format("in updateSocialMediaFunction"));

    	if (SettingConfig.Instance().mNetWork.mbOnlyWifi)
    	{
    		ArcLog.d("java JNI", String.format("mbOnlyWifi"));
    		if (mSysConfig.mbWifiConnected && mSysConfig.mbWifiOn)
    		{
    			ArcLog.d("java JNI", String.format("mbOnlyWifi, connected"));
				enableSocialMedia(true, mSysConfig.mstrWifiAddr);
				
    		}
    		else
    		{
    			ArcLog.d("java JNI", String.format("mbOnlyWifi, not connected"));
    			enableSocialMedia(false, null);
    		}
    	}
    	else
    	{
    		if (SettingConfig.Instance().mNetWork.mbAllowRoaming)
    		{
    			ArcLog.d("java JNI", String.format("mbAllowRoaming"));
    			enableSocialMedia(true, null);
    			
    		}
    		else
    		{
    			ArcLog.d("java JNI", String.format("mbAllowRoaming = false"));
    			// This branch dereferences mApplication, so it needs the application set.
    			ConnectivityManager connManager = (ConnectivityManager)mSysConfig.mApplication.getSystemService(Application.CONNECTIVITY_SERVICE);
    			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
				if (null != networkInfo && ConnectivityManager.TYPE_WIFI == networkInfo.getType())
				{
					ArcLog.d("java JNI", "wifi network");
					enableSocialMedia(true, null);
				}
				else
				{
		    		if (mSysConfig.mbRoaming)
		    		{
		    			ArcLog.d("java JNI", String.format("mbRoaming"));
						enableSocialMedia(false, null);
		    		}
		    		else
		    		{
		    			ArcLog.d("java JNI", String.format("mbRoaming = false"));
						enableSocialMedia(true, null);
		    		}
				}
    			
    		}
    	}

    	ArcLog.d("java JNI", String.format("out updateSocialMediaFunction"));
    }

    /**
     * Does nothing until initAppcore has completed. The first call afterwards is always forwarded,
     * and later calls only when the value differs from the last one. For example, the sequence
     * true, true, false reaches PJSM_EnableService as true, then false.
     */
    private void enableSocialMedia(boolean bEnable, String strHostIp)
    {
    	if (miInited)
    	{
			ArcLog.i(TAG, "in enableSocialMedia " + bEnable);
			
			ArcLog.i(TAG, "first = " + mbFirstInitSm 
					+ ", last = " + mbLastEnableSm);
			
			boolean bDo = false;
			
			if ( mbFirstInitSm )
			{
				bDo = true;
				mbFirstInitSm = false;
				mbLastEnableSm = bEnable;
			}
			
			// After the first-call block has stored bEnable, this comparison is false, so the
			// first call is not counted twice.
			if ( mbLastEnableSm != bEnable )
			{
				bDo = true;
				mbLastEnableSm = bEnable;
			}
			
			if (bDo)
			{
				ArcLog.i(TAG, "bef enableSocialMedia " + bEnable);
				PJSM_EnableService(bEnable);
				ArcLog.i(TAG, "aft enableSocialMedia " + bEnable);
			}
			
			ArcLog.i(TAG, "out enableSocialMedia " + bEnable);
			
		}
    }
    
    /**
     * Counts the received project first. When its template is hidden, it installs that template
     * before refreshing the project. For type 1 it adds the album at entry 0 as a new arrival,
     * then updates the friend tab label and list and, on the first tab, flashes the friend icon.
     * Both the template path and the album info are read at entry 0, and iIndex is only logged. It
     * always returns 0.
     */
    public int NotifyNewFriendPrj(int iType, int iIndex, boolean bTemplateHide)
    {
    	ArcLog.d("java JNI", String.format("in NotifyNewFriendPrj, type = %d, index = %d", iType, iIndex));
    	ArcLog.d("java JNI", "Is template hide = " + bTemplateHide);
		Instance().mCounter.increase(Counter.Type.RECEIVE_PHOTOSHOW);
    	
    	if (bTemplateHide)
    	{
    		String strTemplate = Instance().GetProjectTemplatePath(iType, 0);
    		ArcLog.e("java JNI", "Template path =" + strTemplate);
    		String strUnzipPath = "/sdcard/photoshow/template";
    		
    		String topDir = Commandef.UnzipFile(strTemplate, strUnzipPath);
    		File zipFile = new File(strTemplate);
    		// The archive is deleted before topDir is checked, so it is removed even when
    		// unzipping returned null.
    		zipFile.delete();
    		if (topDir != null)
    		{
    			Commandef.ModifyTemplateXML("/sdcard/photoshow/template/" + topDir + "/template.xml", true);
    			// The unpacked directory is registered with hide value 0 before RefreshTemplate,
    			// so the refresh sees the new entry.
    			Instance().mDBAdapter.AddOneTemplate(0, "/sdcard/photoshow/template/" + topDir);
    			Instance().RefreshTemplate();
    		}
    		
    		Instance().RefreshProject(iType, 0);
    		ArcLog.d(TAG, "after refresh template");
    	}

    	if (iType == 1)
	    {
	        AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
	        if (Instance().GetAlbumInfo(1, 0, aIf) == 0)
	        {
	        	AlbumConfig.Instance().addNewArriavalFriendAlbum(aIf);
	        }
	    }
	    
    	if (PageConfig.Instance().mTabs != null)
    	{
    		// The label is the friend album count after any addition above, and the list is told
    		// about the last entry, index size minus one.
    		PageConfig.Instance().mTabs.setTabString(1, "" + AlbumConfig.Instance().mListFriendAlbums.size());
    		if (iType == 1 && PageConfig.Instance().mFriendsList != null)
    		{
    			PageConfig.Instance().mFriendsList.notifyNewJournal(AlbumConfig.Instance().mListFriendAlbums.size() - 1);
    		}			
    	}

    	// These nested ifs act as one AND; testing mTabs before getTabHost keeps the tab lookup
    	// from running on null.
    	if (PageConfig.Instance().mMyList != null)
    	if (PageConfig.Instance().mTabs != null)
		if (PageConfig.Instance().mTabs.getTabHost().getCurrentTab() == 0)
    	{
    		PageConfig.Instance().mTabs.startFlashFriendIcon();
    	}
    	
        return 0;
    }
    
    
    /**
     * Fetches the album at iIndex for type 0 or 1 and stores it at that index. The tab labels use
     * iIndex + 1 as the count, so index 4 shows "5". Reaching the last type 0 album sets miBuild
     * bit 1 and updates both progress bars. Reaching the last type 1 album closes the tabs dialog.
     */
    public int NotifyNewPrj(int iType, int iIndex)
    {
    	ArcLog.d("java JNI", String.format("in NotifyNewPrj, type = %d, index = %d", iType, iIndex));

    	if (iType == 0)
	    {
            AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
            if (Instance().GetAlbumInfo(0, iIndex, aIf) == 0)
            {
            	AlbumConfig.Instance().addAlbumInfo(iIndex, aIf);
            }
	    }
	    else if (iType == 1)
	    {
            AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
            if (Instance().GetAlbumInfo(1, iIndex, aIf) == 0)
            {
            	AlbumConfig.Instance().addAlbumInfo(iIndex, aIf);
            }
            // GetAlbumCount is queried again here, so a count of 0 makes the threshold -1 and any
            // index closes the dialog.
            if (iIndex >= GetAlbumCount(1) - 1 && PageConfig.Instance().mTabs != null)
            {
            	PageConfig.Instance().mTabs.CloseDialog();
            }
	    }
	    
    	if (iType == 0)
    	{
			if (iIndex >= GetAlbumCount(0) - 1)
			{
				AlbumConfig.Instance().mPjMan.miBuild |= 1;
        		if (PageConfig.Instance().mTabs != null)
        		{
        			PageConfig.Instance().mTabs.setProgressBar(); 
        		}
        		if (PageConfig.Instance().mPhotoAlbumsPage != null)
        		{
        			PageConfig.Instance().mPhotoAlbumsPage.setProgressBar(); 
        		}
    		}
    	}
    	
    	if (PageConfig.Instance().mTabs != null)
    	{   
    		if (iType == 0)
    		{
    			if (PageConfig.Instance().mMyList != null)
    			{
    				PageConfig.Instance().mMyList.notifyNewJournal(iIndex);	
    				PageConfig.Instance().mTabs.setTabString(0, "" + (iIndex + 1));
    			}
    		}
    		
    		if (iType == 1)
    	    {
    			PageConfig.Instance().mTabs.setTabString(1, "" + (iIndex + 1));
    		}
    		
    		if (iType == 1 && PageConfig.Instance().mFriendsList != null)
    		{
    			PageConfig.Instance().mFriendsList.notifyNewJournal(iIndex);
    		}
    	}
    	
    	// Checked for both types: with 3 personal albums, no friend albums and iIndex 2, the
    	// dialog closes.
    	if (iIndex >= GetAlbumCount(0) - 1 && GetAlbumCount(1) <= 0 && PageConfig.Instance().mTabs != null)
    	{
    		PageConfig.Instance().mTabs.CloseDialog();    		
    	}

		return 0;
    }
    
    /**
     * Always returns 0, whether or not a listener is registered.
     */
    public int NotifyThumbReady(int iIndex)
    {
    	int res = 0;
    	
    	if (null != mThumbcallbak)
    	{
    		mThumbcallbak.updateThumb(iIndex);
    	}
    	
    	return res;
    }
    
    /**
     * Starts the photoshow page if one exists and always returns 0.
     */
    public int NotifyPhotoShowReady(int iType, int iIndex)
    {

    	int res = 0;
    	ArcLog.i("info" , "photoshowready");
    	if (null != PageConfig.Instance().mPhotoshowPage)
    	{
    		PageConfig.Instance().mPhotoshowPage.startPhotoShow();
    	}
    	
    	return res;
    }
    
    /**
     * Dispatches on nMsg and always returns 0; unlisted codes such as 4 and 11 are ignored. In
     * most cases an nRes equal to SMERR_NOTACTIVATED logs out, deactivates the account and breaks
     * before any listener is told. Cases 5, 9, 15, 16 and 17 skip that check.
     */
    public int NotifySocialMedia(int nMsg, int iIndex, int nRes, int value)
    {
    	ArcLog.d("socialmedia", String.format("NotifySocialMedia, nMsg = %d, value = %d, nRes=%d", nMsg, value, nRes));
    	
    	
    	switch (nMsg)
    	{
    	// Messages 0 and 1 share one handler; nMsg is forwarded so the account page can tell them
    	// apart.
    	case 0:
    	case 1:
    	    if (nRes == SMERR_NOTACTIVATED)
			{
    	    	Instance().PJSM_LogoutServer();
				Commandef.AccountDeactive();
				break;
			}
    		if (PageConfig.Instance().mSettingAccount != null)
    		{
    			PageConfig.Instance().mSettingAccount.notifyRegistServer(nMsg, nRes);
    		}
    		
    		if (PageConfig.Instance().mTabs != null)
    		{
    			PageConfig.Instance().mTabs.showTitleDelay();
    		}
    	    break;
    	case 2:
    		if (nRes == SMERR_NOTACTIVATED)
			{
    	    	Instance().PJSM_LogoutServer();
				Commandef.AccountDeactive();
				break;
			}
    		if (null != PageConfig.Instance().mSelWebsite)
    		{
    			PageConfig.Instance().mSelWebsite.notifyRegistServer(nRes);
    		}
    		break;
    	case 3: // uploading status
    	{
    		ArcLog.i("PhotoJournalNativeBridge", "notifyUploadingStatus " + iIndex + "   " + value + "%");
    		if (nRes == SMERR_NOTACTIVATED)
			{
    			Instance().PJSM_LogoutServer();
    	    	Commandef.AccountDeactive();
				break;
			}
    		SocialMediaConfig.Instance().updatePublishStatus(iIndex, value);
    		if (PageConfig.Instance().mPublishStatus != null)
    		{
    			PageConfig.Instance().mPublishStatus.notifyUploadingStatus();
    		}
    		break;
    	}
    	// During startup the index is parked in mPhotoshowFromFriend, replacing any earlier one.
    	// Otherwise extra UI is flagged, and the download info is fetched and shown in the acquire
    	// dialog.
    	case 5: // new photoshow from a friend
    	{
    		ArcLog.i("testsocialmedia", "receive MSGID_NEW_PHOTOSHOW");
    		AlbumConfig.DownloadProjectInfo DPInfo = new AlbumConfig.DownloadProjectInfo();
    		if (Instance().mbIsProgrammeStart)
    		{
    			ArcLog.i("testsocialmedia", "receive MSGID_NEW_PHOTOSHOW 3");
    			Instance().mPhotoshowFromFriend = iIndex;
    		}
    		else
    		{
    			PageConfig.Instance().mbExtraUi = true;
    			ArcLog.i("testsocialmedia", "receive MSGID_NEW_PHOTOSHOW 4");
    			Instance().PJSM_GetDownloadProjectInfo(iIndex, DPInfo);
    			Commandef.popAcquireDialog(iIndex, DPInfo);
    		}
    		break;
    	}
    	case 6: // friend list synchronized
    	{
    	    ArcLog.d("social media callback", String.format("res=%d, SMERR_NOTACTIVATED=%d", nRes, SMERR_NOTACTIVATED));
    	    if (nRes == SMERR_NOTACTIVATED)
    	    {
    	    	Instance().PJSM_LogoutServer();
    	    	ArcLog.d("social media callback", "enter SocialMediaEvent.MSGID_SYNC_FRIENDS");
    	    	Commandef.AccountDeactive();
    	    }
    		break;
    	}
    	
    	case 7: // template list received
    	{
    		if (nRes == SMERR_NOTACTIVATED)
			{
    			Instance().PJSM_LogoutServer();
    	    	Commandef.AccountDeactive();
				break;
			}
    		ArcLog.d(TAG, "callback MSGID_GET_TEMPLATE_LIST, res = " + nRes);
    		if (null != PageConfig.Instance().mDownloadTemplate)
    		{
    			PageConfig.Instance().mDownloadTemplate.NotifyTemplateStatus(nMsg, nRes, value);
    		}
    		break;
    	}
    	
    	case 8: // template downloaded
    	{
    		ArcLog.d(TAG, "callback MSGID_DOWNLOAD_TEMPLATE, res = " + nRes);
    		if (nRes == SMERR_NOTACTIVATED)
			{
    			Instance().PJSM_LogoutServer();
    	    	Commandef.AccountDeactive();
				break;
			}
    		if (null != PageConfig.Instance().mDownloadTemplate)
    		{
    			PageConfig.Instance().mDownloadTemplate.NotifyTemplateStatus(nMsg, nRes, value);
    		}
    		break;
    	}
    	
    	// Like cases 15 and 17, this uses PageConfig's mTopActivity without a null check.
    	case 9: // not enough storage space
    	{
    		Commandef.showErrorInfo(PageConfig.Instance().mTopActivity, R.string.s_photoshow, R.string.s_err_no_space);
    		break;
    	}
    	
    	case 10:
    	{
    		if (nRes == SMERR_NOTACTIVATED)
			{
    			Instance().PJSM_LogoutServer();
    	    	Commandef.AccountDeactive();
				break;
			}
    		if (PrintServiceConfig.Instance().mInterfacePrintServiceTemplate != null)
    		{
    			PrintServiceConfig.Instance().mInterfacePrintServiceTemplate.onGetTemplateInfo(nRes);
    		}
    		break;
    	}
    	
    	case 12:
    	{
    		if (nRes == SMERR_NOTACTIVATED)
			{
    			Instance().PJSM_LogoutServer();
    	    	Commandef.AccountDeactive();
				break;
			}
    		if (PrintServiceConfig.Instance().mInterfacePrintServiceCalcPrice != null)
    		{
    			PrintServiceConfig.Instance().mInterfacePrintServiceCalcPrice.onGetPriceInfo(nRes);
    		}
    		break;
    	}
    	
    	case 13:
    	{
    		if (nRes == SMERR_NOTACTIVATED)
			{
    			Instance().PJSM_LogoutServer();
    	    	Commandef.AccountDeactive();
				break;
			}
    		if (PrintServiceConfig.Instance().mInterfacePrintServiceShipTax != null)
    		{
    			PrintServiceConfig.Instance().mInterfacePrintServiceShipTax.onGetShipTax();
    		}
    		break;
    	}
    	
    	// Only a result of 0 reaches onGetSubmitInfo; other results are logged when a listener
    	// exists but are not passed on.
    	case 14: // order submitted
    	{
    		if (nRes == SMERR_NOTACTIVATED)
			{
    			Instance().PJSM_LogoutServer();
    	    	Commandef.AccountDeactive();
				break;
			}
    		if (PrintServiceConfig.Instance().mInterfacePrintServiceSubmit != null)
    		{
    			ArcLog.d(TAG, "callback MSGID_SUBMIT_ORDER, res = " + nRes);
    			if (nRes == 0)
    			{
    				PrintServiceConfig.Instance().mInterfacePrintServiceSubmit.onGetSubmitInfo();
    			}
    		}
    		break;
    	}
    	
    	// Shows the update notice only when a version string arrives and
    	// Commandef.isLastestVersion rejects the current version resource against it.
    	case 15: // latest version received
			{
				String lastVersion = Instance().PJSM_GetLatestVersion();
				ArcLog.d(TAG, "new version =" + lastVersion);
				if (lastVersion != null)
				{
					String curVersion = PageConfig.Instance().mTopActivity.getString(R.string.s_photoshow_version);
					if (!Commandef.isLastestVersion(curVersion, lastVersion))
					{
						Commandef.showNewVersionInfo(PageConfig.Instance().mTopActivity, R.string.s_photoshow, R.string.s_tips_new_version);
					}
				}
				break;
			}
    	
    	// Appends one new NoticeInfo per index: a count of 3 fetches indices 0, 1 and 2.
    	case 16: // notices received
    			{
    				int nCount = Instance().PJSM_GetNoticeCount();
    				ArcLog.d(TAG, "reveive notice, count = " + nCount);
    				for(int i=0; i < nCount; i++)
        			{
        				AlbumConfig.NoticeInfo info = new AlbumConfig.NoticeInfo();
        				Instance().PJSM_GetNoticeInfo(i, info);
        				mArrayNoticeInfo.add(info);
        			}
    				break;
    			}
    			
    	case 17: // user space on the server exceeded
			{
    			Commandef.showErrorInfo(PageConfig.Instance().mTopActivity, R.string.s_photoshow, R.string.s_err_over_user_space);
    			break;
			}
    	
    	default:
    		break;

    	}

    	return 0;
    	
    }

    /**
     * Returns 0 unless storage is mounted read-write, so a read-only mount gives 0 here even
     * though checkSDCard counts it as available. The block count and size are longs before
     * multiplying, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, or 4,000,000 KB,
     * without int overflow.
     */
    public long GetSDCardAvailableSize()
    {
        long sdCardSize = 0;
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(pathFile.getPath());
            long blockSize = statFs.getBlockSize();
            long blockNums = statFs.getAvailableBlocks();
            // size in KB
            sdCardSize = (blockNums * blockSize)/1024;
    
        }
        
        return sdCardSize;
    }
    
    /**
     * Delegates directly to WeekItem for the given year.
     */
    public WeekItem.WeekRange[] GetWeekRangeFromYear(int nYear)
    {
    	return WeekItem.GetWeekRangeFromYear(nYear);
    }
}
