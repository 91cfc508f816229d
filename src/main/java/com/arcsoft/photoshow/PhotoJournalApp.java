/*
 * Sets up app-wide state when the process starts: it registers a telephony listener, passes the
 * current roaming state to the native bridge's system config, and loads settings from a private
 * preferences file. It also keeps a static, insertion-ordered registry of Handlers keyed by
 * string, so code can message one named handler or, with a null or empty key, every registered
 * handler. Photos are resized for upload on an AsyncTask, with one native call per file, and the
 * native side is told when an uncancelled batch completes.
 */
package com.arcsoft.photoshow;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.arcsoft.photoshow.data.SettingConfig;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PhotoJournalApp extends  Application{

    private static final String TAG = "PhotoJournalApp";
    /**
     * Forwards every service-state change to checkRoaming, so the native config follows roaming
     * changes that happen after startup.
     */
    public class TeleListener extends PhoneStateListener{
        private static final String TAG = "PhotoJournalApp.TeleListener";
        @Override
        public void onServiceStateChanged(ServiceState serviceState){
            super.onServiceStateChanged(serviceState);
            ArcLog.i(TAG, "onServiceStateChanged");
            checkRoaming(serviceState);
        }
    }
    TeleListener mTeleListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is registered first, and initRoaming then sets the starting value. Later
        // changes reach the config only through onServiceStateChanged.
        registerTeleLister(mTeleListener = new TeleListener());
        PhotoJournalNativeBridge.Instance().mSysConfig.mApplication = this;
        initRoaming();
        {
                    ArcLog.e(TAG,"get preferent from account");
                    // Read is called only after mSetting has been assigned the preferences object,
                    // so the order of these two statements matters.
                    SettingConfig.Instance().mSetting = getSharedPreferences
                            ("arcsoft_photojournal_prefs", MODE_PRIVATE);
                    SettingConfig.Instance().Read();
      }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mTeleListener = null;

    }
    public void registerTeleLister(TeleListener telListener){
        ArcLog.i(TAG, "registerTeleLister");
        TelephonyManager mTelephonyMgr =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(telListener,
                PhoneStateListener.LISTEN_SERVICE_STATE);

    }
    public void initRoaming(){
        TelephonyManager mTelephonyMgr =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // This is a one-off read of the current state at startup. It is not a subscription.
        boolean bRoaming = mTelephonyMgr.isNetworkRoaming();
        PhotoJournalNativeBridge.Instance().mSysConfig.checkRoaming(bRoaming);
        ArcLog.i(TAG,"initRoaming mSysConfig.mbRoaming is " + bRoaming);
    }
    public void checkRoaming(ServiceState serviceState){
        boolean bRoaming = serviceState.getRoaming();
        PhotoJournalNativeBridge.Instance().mSysConfig.checkRoaming(bRoaming);
        ArcLog.i(TAG,"checkRoaming mSysConfig.mbRoaming is " + bRoaming);
    }

    /**
     * LinkedHashMap keeps insertion order, so broadcasts reach handlers in registration order.
     * Registering again under an existing key replaces the handler but keeps the key's original
     * position.
     */
    private static LinkedHashMap<String, Handler> mInterestHandlerList =
    		new LinkedHashMap<String, Handler>();

    /**
     * A duplicate key overwrites the earlier handler, so each key maps to exactly one handler.
     */
    public static void registerHandler(Handler handler,
    		String strHandlerExp) {
    	mInterestHandlerList.put(strHandlerExp, handler);
    }
    public static void unregisterHandler(String strHandlerExp) {
    	mInterestHandlerList.remove(strHandlerExp);
    }
    /**
     * Returns false only when nothing is registered (broadcast) or the named key is absent. It
     * returns true otherwise, because the result of sendEmptyMessage is ignored. Example: with
     * keys "a" then "b", ("", 5) sends what=5 to a then b and returns true, while ("c", 5) returns
     * false.
     */
    public static boolean sendHandlerEvent(String strHandlerExp, int nWhat) {
    	if (strHandlerExp == null || strHandlerExp.length() <= 0) {
    		Collection<Handler> values = mInterestHandlerList.values();
    		if (values == null || values.isEmpty()) {
    			ArcLog.e("app","Value is null");
    			return false;
    		}
    		Iterator<Handler> iterator = values.iterator();
    		while (iterator.hasNext()) {
    			Handler handler = iterator.next();
    			handler.sendEmptyMessage(nWhat);
    		}
    		return true;
    	}else {
	    	Handler handler = mInterestHandlerList.get(strHandlerExp);
	    	if (handler == null) {
	    		ArcLog.e("app","handle is null");
	    		return false;
	    	}
	    	ArcLog.e("app","Send emptye");
	    	handler.sendEmptyMessage(nWhat);
	    	return true;
    	}
    }
    /**
     * Same routing as the empty-message form. The message carries arg1 = nUser1 and arg2 = 0.
     */
    public static boolean sendHandlerEvent(String strHandlerExp, int nWhat,
    		int nUser1) {
    	if (strHandlerExp == null || strHandlerExp.length() <= 0) {
    		Collection<Handler> values = mInterestHandlerList.values();
    		if (values == null || values.isEmpty()) return false;
    		Iterator<Handler> iterator = values.iterator();
    		while (iterator.hasNext()) {
    			Handler handler = iterator.next();
    			Message msg = handler.obtainMessage(nWhat, nUser1, 0);
    			handler.sendMessage(msg);
    		}
    		return true;
    	}else {
	    	Handler handler = mInterestHandlerList.get(strHandlerExp);
	    	if (handler == null) return false;
	    	Message msg = handler.obtainMessage(nWhat, nUser1, 0);
	    	handler.sendMessage(msg);
	    	return true;
    	}
    }
    /**
     * The value is carried in Message.obj, and a broadcast hands the same obj instance to every
     * handler.
     */
    public static boolean sendHandlerEvent(String strHandlerExp, int nWhat,
    		Object obj) {
    	if (strHandlerExp == null || strHandlerExp.length() <= 0) {
    		Collection<Handler> values = mInterestHandlerList.values();
    		if (values == null || values.isEmpty()) return false;
    		Iterator<Handler> iterator = values.iterator();
    		while (iterator.hasNext()) {
    			Handler handler = iterator.next();
    			Message msg = handler.obtainMessage(nWhat, obj);
    			handler.sendMessage(msg);
    		}
    		return true;
    	}else {
    		Handler handler = mInterestHandlerList.get(strHandlerExp);
    		if (handler == null) return false;
    		Message msg = handler.obtainMessage(nWhat, obj);
    		handler.sendMessage(msg);
    		return true;
    	}
    }
    /**
     * Same routing, with nUser1 and nUser2 as arg1 and arg2.
     */
    public static boolean sendHandlerEvent(String strHandlerExp, int nWhat,
    		int nUser1, int nUser2) {
    	if (strHandlerExp == null || strHandlerExp.length() <= 0) {
    		Collection<Handler> values = mInterestHandlerList.values();
    		if (values == null || values.isEmpty()) return false;
    		Iterator<Handler> iterator = values.iterator();
    		while (iterator.hasNext()) {
    			Handler handler = iterator.next();
    			Message msg = handler.obtainMessage(nWhat, nUser1, nUser2);
    			handler.sendMessage(msg);
    		}
    		return true;
    	}else {
    		Handler handler = mInterestHandlerList.get(strHandlerExp);
    		if (handler == null) return false;
    		Message msg = handler.obtainMessage(nWhat, nUser1, nUser2);
    		handler.sendMessage(msg);
    		return true;
    	}
    }
    /**
     * Holds the task most recently started, replaced on each StartResizePhoto call.
     * CancelResizeTask and onPostExecute both null it.
     */
    AsyncResizeTask m_ResizeTask ;
    private static final String RESIZE_PHOTO_SUFFIX = ".resmp";
    /**
     * iCount is only logged; the whole array is passed as the task's single parameter. It always
     * returns 0. As with any AsyncTask, execute must be called from the main thread.
     */
    public int StartResizePhoto( String[] szFilePath,int iCount)
    {
    	ArcLog.i(TAG,"StartResize count  " + iCount);
    	m_ResizeTask = new AsyncResizeTask();
    	m_ResizeTask.execute(new String[][]{szFilePath});
    	return 0;
    }
    public int CancelResizeTask()
    {
    	ArcLog.i(TAG,"CancelResizeTask  ");
    	if(null != m_ResizeTask)
    	{
    	// cancel(true) sets the cancelled flag and may interrupt the worker. The loop sees the
    	// flag at its next check before a file, and a cancelled task gets no onPostExecute, so
    	// PJSM_EndResize is not sent.
    	boolean res = 	m_ResizeTask.cancel(true);
    	m_ResizeTask = null;
    	ArcLog.i(TAG,"CancelResizeTask  res = " + res);
    	}
    	return 0;
    }
    private class AsyncResizeTask extends AsyncTask< String[], Object, Object >{

    	@Override
    	protected Object doInBackground(String[] ...params) {
    		// params[0] is the array given to execute. If it is null, no files are processed and
    		// the task still completes normally.
    		String szSrcFile[] = params[0];
    		String szSrcFileItem;
    		String szDestFileItem;
    		if(null != szSrcFile )
    		{
	    		for(int i= 0,iLen = szSrcFile.length;i<iLen;i++)
	    		{
	    			if(isCancelled ())
	    			{
	    				ArcLog.i(TAG,"resize isCancelled");
	    				return null;
	    			}
	    			szSrcFileItem = szSrcFile[i];
	    			// Each output path is the source path plus the suffix. Example: "/a.jpg" and
	    			// "/b.jpg" produce "/a.jpg.resmp" and "/b.jpg.resmp", one after the other.
	    			szDestFileItem  = szSrcFileItem + RESIZE_PHOTO_SUFFIX;
	    			ArcLog.i(TAG, "srcFile = " + szSrcFileItem + " DestFile = " + szDestFileItem);
	    			PhotoJournalNativeBridge.Instance().PJSM_ResizePhotoForUpload(szSrcFileItem, szDestFileItem);
	    		}
    		}
    		return null;
    	}
		  @Override
		  protected void onPostExecute(Object result) {
			  ArcLog.i(TAG," resize end");
				// Runs on the main thread after all files and always passes 0, whatever each
				// resize did. Clearing the field, unless a newer task is in it, makes a later
				// CancelResizeTask do nothing.
				PhotoJournalNativeBridge.Instance().PJSM_EndResize(0);
			    if (m_ResizeTask == this) {
			    	m_ResizeTask = null;
			    }
			    super.onPostExecute(result);
		 }
    }

}
