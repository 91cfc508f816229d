/*
 * Shared, lazily created settings for creating a photoshow. They include the extra keys and
 * create-type codes, a manual-create date range, a refresh flag that starts true, and year arrays.
 * Release drops the instance, so the next Instance call rebuilds it with these starting values.
 */
package com.arcsoft.photoshow.data;

import com.arcsoft.photoshow.ArcLog;

public class CreatePhotoshowConfig {
	
	/**
	 * These codes are static but not final, so any code can reassign them.
	 */
	public static class CREATETYPE{
	  public static int CREATE_AUTO = 0;
	  public static int CREATE_MANUAL = 1;
	  public static int EDIT_PHOTOSHOW =2 ;
	}
	
	public static final String OPERATION_TYPE = "operation_type";
	public static final String TEMPLATE_ID = "template_id";
	public static final String CREATE_INDEXS = "indexs";
	public static final String PHOTO_TOTAL_SIZE = "size";
	public static final String CREATE_NAME = "name";
	
	public static class ManualCreateData{
	  
	  public String mstrStartTime;
	  public String mstrEndTime;
	  
	  public int miFirst ;
	  public int miEnd ;
	  
	  public int miStartMonth;
	  public int miStartDay;
	  
	  public int miEndMonth ;
	  public int miEndYear ;
	  public int miStartYear;
	  public int miEndDay;
	}
	
		
	public boolean mbNeedRefresh = true;
	
	public int[] mYears = null;
	/**
	 * Always exists with one element, while mYears starts null.
	 */
	public int[] mYearsCount = new int[1];
		

	
    private CreatePhotoshowConfig(){
    	ArcLog.i("CreatePhotoshowConfig", "Construct CreatePhotoshowConfig");
    }
    
 
	private static CreatePhotoshowConfig mInstance;
	public static CreatePhotoshowConfig Instance(){
		if(mInstance == null){
			mInstance = new CreatePhotoshowConfig();
		}
		
		return mInstance;
	}
	
	public static void Release(){
		
		if(mInstance != null){
			 mInstance = null;
		}
	} 
	
	
	/**
	 * The static reference is cleared only while this object is still the current instance.
	 */
	protected void finalize(){
		ArcLog.w("Warning", "finalize SelPhotosConfig");
		if (mInstance == this)
			Release();
    }
	
	
	
}
