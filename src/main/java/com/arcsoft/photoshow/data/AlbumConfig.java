/*
 * Holds album and template state in one lazily created shared instance, together with the plain
 * data holders that pages pass around. Personal and friend albums are kept in separate lists,
 * chosen by each AlbumInfo's miProperty. Instance builds the object on first use. Release drops
 * it, so the next Instance call starts again with empty lists and the constructor's PjManData
 * defaults.
 */
package com.arcsoft.photoshow.data;

import com.arcsoft.photoshow.ArcLog;

import java.util.ArrayList;

public class AlbumConfig {
	public static class PhotoShowData{
		public int iShowType;
		public int iX;
		public int iY;
		public int iW;
		public int iH;
		public int iShowCategory;
		public int iShowPrjIndex;
	}
	
	public static class TemplateInfo{
		 public int miId; 
		 public String mstrCatogery; 
		 public String mstrTemplatePath; 
		 public String mstrName; 
		 public boolean mHasBKMusic; 
		 public String mstrDesc;
	}
	
	public static class ImageInfo{
		public int mSize;
		public String mstrFilePath;
	}
	
	public static class WebsiteInfo{
		public int miId;  
		public String mstrUserName;  
		public boolean mbIsLoginned;  
		public String mstrWebsiteName; 
	}
	
	public static class NoticeInfo{
		public String mstrTitle;  
		public String mstrUpdateTime; 
		public String mstrDescription;    
	}
	
	public static class FriendInfo{
		public String mstrName;
		public int miStatus;

	}
    public static class LoginParam{
    	public String mstrUserName;
    	public String mstrPassword;
    	public String mstrVersion;
    	public String mstrDeviceModel;
    	public String mstrScreenSize;
    }
    
    public static class UploadProjectStatus{
    	public int miReqType;
    	public int miPercent;
    	public int miStatus;
    	public int miIndex;
    	public int miWebsiteID;
    	public int miPrjID;
    	public String mstrPrjName;
    	public String mstrUserName;
    }
    
    public static class DownloadProjectInfo{
    	public String mstrUserName;
    	public String mstrPrjFilePath;
    }
    
    public static class AlbumInfo{
    	public String mstrStartTime;
    	public String mstrEndTime;
    	public String mLocation;
    	public String mDesc;
    	public String mName;
    	public String mFrom;
    	public String mCoverPhoto;
    	public int miPhotoNum;
    	public int miProperty;
    	public int miTemplateId;
    	public int miTotalSize;
    	public String mstrTemplatePath;
    	public boolean mbNew;
    	public boolean mbSave;
    }
    
    public static class DownloadTemplateInfo {

    	public int miTemplateID;
    	public String mstrTitle;
    	public String mstrPrice;
    	public String mstrDescription;
    	public String mstrPreviewUrl;
    	public String mstrThumbnailPath;
    	
    }
    
    public static class PjManData{
       public int miCreateType;
  	   public int miPersonalMax;
  	   public int miFriendsMax;
  	   public int miBuild;
  }

	public static final int TEMPLATE_FREE = 1;
	public static final int TEMPLATE_CHARGE = 2;
	public static final int SHOW_ALBUM_LIST = 0;
	public static final int SHOW_ONE_ALBUM = 1;
	/**
	 * Holds SHOW_ALBUM_LIST or SHOW_ONE_ALBUM and starts on the list view.
	 */
	public int miShowCategory = SHOW_ALBUM_LIST;
	
	public ArrayList<AlbumInfo>  mListPersonalAlbums = new ArrayList<AlbumInfo>();
	public ArrayList<AlbumInfo>  mListFriendAlbums = new ArrayList<AlbumInfo>();
	/**
	 * Starts null, unlike the two album lists, which always exist.
	 */
	public ArrayList<DownloadTemplateInfo>  mlistTemplate = null;
	
	public boolean mbIsFirstOpened = true;
	
	public int miShowPrjIndex;
	public PjManData mPjMan;
	
	
    /**
     * The constructor's only setup is the PjManData defaults, so every fresh instance starts from
     * these values.
     */
    private AlbumConfig(){
    	ArcLog.i("Info", "Construct AlbumConfig");
    	mPjMan = new PjManData();
    	mPjMan.miBuild = 0;
    	mPjMan.miCreateType = 7;
    	mPjMan.miPersonalMax = 0;
    	mPjMan.miFriendsMax = 0;
    }
    
    /**
     * miProperty 0 selects the personal list, 1 selects the friend list, and any other value adds
     * nothing. An index at or past the end appends, so with three albums and index 5 the album
     * lands at position 3. A smaller index replaces the album already there. The index must not be
     * negative, and the return is always -1.
     */
    public int addAlbumInfo(int index, AlbumInfo albuminfo){
    	
    	if(albuminfo.miProperty == 0){
    		if(index >= mListPersonalAlbums.size()){
    		  mListPersonalAlbums.add(albuminfo);
    		}else{
    		  mListPersonalAlbums.set(index, albuminfo);
    		}
    	}else if(1 == albuminfo.miProperty){
    		if(index >= mListFriendAlbums.size()){
        		mListFriendAlbums.add(albuminfo);
    		}else{
    			mListFriendAlbums.set(index, albuminfo);
    		}
    	}
    	return -1;
    }
    
    /**
     * Inserting at the front shifts every existing album up by one, so an index saved earlier now
     * points to a different album.
     */
    public int addNewPersonalAlbum(AlbumInfo albuminfo){
    	mListPersonalAlbums.add(0, albuminfo);
    	return -1;
    }
    
    public int addNewArriavalFriendAlbum(AlbumInfo albuminfo){
    	mListFriendAlbums.add(0, albuminfo);
    	return -1;
    }
    
    /**
     * Returns null for an index at or past the end. A negative index is passed on to get, which
     * throws.
     */
    public AlbumInfo  getPersonalAlbumInfo(int nIndex){
    	if (nIndex >= mListPersonalAlbums.size())
    		return null;
    	else
    		return mListPersonalAlbums.get(nIndex);
    }
    
    public AlbumInfo  getFriendAlbumInfo(int nIndex){
    	if(nIndex >= mListFriendAlbums.size())
    		return null;
    	else
    		return mListFriendAlbums.get(nIndex);
    }
    
	private static AlbumConfig mInstance;
	/**
	 * Creates the instance on first call, and again after Release.
	 */
	public static AlbumConfig Instance(){
		if(mInstance == null){
			mInstance = new AlbumConfig();
		}
		return mInstance;
	}
	public static void Release(){ 
		if(mInstance != null){
			 mInstance = null;
		}
	}  
	
	/**
	 * Finalization clears the static reference only while this object is still the current
	 * instance.
	 */
	protected void finalize(){
		ArcLog.w("Warning", "finalize AlbumConfig");
		if (mInstance == this)
			Release();
    }
}
