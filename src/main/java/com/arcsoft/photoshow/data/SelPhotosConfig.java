/*
 * Holds, in one lazily created shared instance, the inputs of a photo show being edited: project
 * type and id, template id, name, description, and the chosen photo ids with a count kept beside
 * the array.
 */
package com.arcsoft.photoshow.data;

import com.arcsoft.photoshow.ArcLog;

public class SelPhotosConfig{
	private SelPhotosConfig()
	{
		ArcLog.i("Info", "Construct SelPhotosConfig");
	}
	
	public static SelPhotosConfig Instance()
	{
		if (mInstance == null)
			mInstance = new SelPhotosConfig(); 
		return mInstance;
	}

	public static void Release()
	{
		if (mInstance != null)
			mInstance = null;
	}
	
    protected void finalize()
    {
	    ArcLog.w("Warning", "finalize SelPhotosConfig");
		// Clears the static reference only when it still points to this object.
		if (mInstance == this)
			Release();
    }
	public int miEditPjType;
	public int miEditPjId;
	public int miSelTemplateId;
	public String mstrPhotoshowName = null;
	public String mstrDesc = null;
	public int[] miPhotos = null;
	public int miPhotosize = 0;
	public int miKeepData = 0;
	private static SelPhotosConfig mInstance = null;
}
