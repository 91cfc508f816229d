/*
 * A shared registry of references to live pages, dialogs, one text view and the top context, so
 * that one screen can reach another without holding it directly. Every reference starts null and
 * both flags start at fixed values. Nothing here fills them in. Release drops the registry, and
 * the next Instance call returns a fresh one with all references null and mIsFirstEnter true
 * again.
 */
package com.arcsoft.photoshow.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.arcsoft.photoshow.ArcLog;
import com.arcsoft.photoshow.CardInfo;
import com.arcsoft.photoshow.DownloadTemplate;
import com.arcsoft.photoshow.FriendsList;
import com.arcsoft.photoshow.MyList;
import com.arcsoft.photoshow.PhotoAlbums;
import com.arcsoft.photoshow.PhotoShow;
import com.arcsoft.photoshow.PhotoShowEffect;
import com.arcsoft.photoshow.PlainSlideshow;
import com.arcsoft.photoshow.PublishStatus;
import com.arcsoft.photoshow.SelPrintTemplate;
import com.arcsoft.photoshow.SelWebsite;
import com.arcsoft.photoshow.SettingAccount;
import com.arcsoft.photoshow.SettingFriends;

public class PageConfig {
	public  boolean mbExtraUi = false;
	
    public  SettingAccount mSettingAccount = null;
    public  PhotoShow mTabs = null;
    public  MyList mMyList = null;
    public  FriendsList mFriendsList = null;
    public  PhotoAlbums mPhotoAlbumsPage = null;
    public  PhotoShowEffect mPhotoshowPage = null;
    
    public  PublishStatus mPublishStatus = null;
    
    public  SelWebsite mSelWebsite = null;
    public  SettingFriends mSettingFrinds = null;
    public  CardInfo mCardInfo = null;
    public  ProgressDialog mdlgWaitingCalcPrice = null;
    public  TextView mtvRight = null;
    
    public  ProgressDialog mdlgWaitingDownloading = null;
    public  SelPrintTemplate mSelPrintTemplate = null;
    public  ProgressDialog mdlgWaitingRegistServer = null;
    public  ProgressDialog mProgressDialog = null;
    public  PlainSlideshow mPlainSlideshow = null;
    /**
     * Welcome uses this context for its skip toast, so it must point to a live context before that
     * toast is shown.
     */
    public  Context mTopActivity = null;
    public  boolean mIsFirstEnter = true;
    public  DownloadTemplate mDownloadTemplate = null;
    
    private PageConfig(){
    	ArcLog.i("Info", "Construct PageConfig");
    }
    
	private static PageConfig mInstance;
	/**
	 * Builds the registry lazily on first call.
	 */
	public static PageConfig Instance(){
		if(mInstance == null){
			mInstance = new PageConfig();
		}
		return mInstance;
	}
	public static void Release(){ 
		if(mInstance != null){
			 mInstance = null;
		}
	} 
	
	
	/**
	 * Finalization clears the static reference only while this object is still the current instance.
	 */
	protected void finalize(){
		ArcLog.w("Warning", "finalize PageConfig");
		if (mInstance == this)
			Release();
    }
	
}
