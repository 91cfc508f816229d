/*
 * Lazily created shared holder for the chosen website and publish type, plus the upload progress
 * of each publish type, kept in a map that updatePublishStatus maintains.
 */
package com.arcsoft.photoshow.data;

import com.arcsoft.photoshow.ArcLog;

import java.util.HashMap;

public class SocialMediaConfig {
	private SocialMediaConfig() {
		ArcLog.i("Info", "Construct SelPhotosConfig");
	}

	public static SocialMediaConfig Instance() {
		if (mInstance == null)
			mInstance = new SocialMediaConfig();
		return mInstance;
	}

	public static void Release() {
		if (mInstance != null)
			mInstance = null;
	}

	protected void finalize() {
		ArcLog.w("Warning", "finalize SelPhotosConfig");
		if (mInstance == this)
			Release();
	}

	private static SocialMediaConfig mInstance = null;
	public int mWebsiteID;
	public int mPublishType;
	public HashMap<Integer, PublishStatusData> mMapPublishUploadingStatus = new HashMap<Integer, PublishStatusData>();

	/**
	 * Creates the entry the first time a type reports and overwrites its percent afterwards, so
	 * updates (1, 40) then (1, 75) leave one entry holding 75.
	 */
	public void updatePublishStatus(int nPublishType, int nPercent) {
		PublishStatusData statusData = mMapPublishUploadingStatus.get(nPublishType);
		if (statusData == null) {
			statusData = new PublishStatusData();
			statusData.miPercent = nPercent;
			mMapPublishUploadingStatus.put(nPublishType, statusData);
		} else {
			statusData.miPercent = nPercent;
		}
	}
	
	public static class PublishStatusData
	{
		PublishStatusData()
		{
		}		
		public int miPercent = 0;
	}
}
