/*
 * Lists the device's JPEG images from the MediaStore and serves each one's path, size and date by
 * index. The constructor and Refresh open a cursor and start a background task that walks every
 * index through getMediaInfo. That walk fills a per-index array, so later lookups skip the cursor.
 * getFilePath, getMediaInfo and Refresh are synchronized on the instance, so the fill and other
 * callers take turns on the cursor and array. Dates come from the modified time, or from the added
 * time when that is missing.
 */
package com.arcsoft.photoshow;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.Calendar;

public class MediaImage {
	
	static  final String TAG = "MediaImage";
	/**
	 * Column order must match ColumnIndexInfo: _ID at 0, path at 1, modified at 2, size at 3,
	 * added at 4.
	 */
	public static String[] PROJECTION_IMAGE = {
		//index,               path,            dtModified,          size      dtAdded         
		    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED
		};
	
	public static final class ColumnIndexInfo{
		public static int COLUMN_PATH = 1;
		public static int COLUMN_DATE_MODIFIED = 2;
		public static int COLUMN_SIZE = 3;
		public static int COLUMN_DATE_ADDED = 4;
	}
	
	/**
	 * miMonth comes from Calendar and is zero-based; miSize is the SIZE column read as an int.
	 */
	public static class MediaImageInfo{
		String mstrFilePath;
		int miDay;
		int miMonth;
		int miYear;
		int miSize;
	}
	
	private Context mContext = null;
	private Cursor mCursor = null;
	/**
	 * One slot per cursor row, filled as rows are read; a null slot means that row has not been
	 * read yet. The array is left unset when the query returns no rows.
	 */
	private MediaImageInfo[] mpArrayMediaInfo = null;
	
	
	public MediaImage(Context context){
		mContext = context;
		mCursor = getImageDatabaseCursor();
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mpArrayMediaInfo = new MediaImageInfo[mCursor.getCount()];
		}

		startBackground();
	}
	
	public int getCount(){
		// Returns 0 when there is no cursor, through the caught NullPointerException.
		int iCursorNum = 0;
		try{
			ArcLog.d(TAG, "count = " + mCursor.getCount());
			iCursorNum = mCursor.getCount();
		}catch(NullPointerException e){
			ArcLog.i(TAG, "getCount is NullPoint");
		}
		return iCursorNum;
	}
	
	public synchronized String getFilePath(int nIndex){
		MediaImageInfo mInfo;
		String strPath = "";
		// An index at or past the row count yields "". A filled slot is returned without moving
		// the cursor.
		if(nIndex < mCursor.getCount()){
			if(nIndex < mpArrayMediaInfo.length){
				mInfo = mpArrayMediaInfo[nIndex];
				if(mInfo != null){
					return mInfo.mstrFilePath;
				}
			}

			if(mCursor.moveToPosition(nIndex))
			{
				strPath = mCursor.getString(ColumnIndexInfo.COLUMN_PATH);
			}
		}
		return strPath;
	}
	
	/**
	 * Returns 0 once oInfo is filled and 1 when the index is out of range or the row cannot be
	 * reached. Values are copied into oInfo, so a caller can reuse one object, as doInBackground
	 * does.
	 */
	public synchronized int getMediaInfo(int nIndex, MediaImageInfo oInfo){
		int iRet = 1;
		if(nIndex < mCursor.getCount()){
			if(nIndex < mpArrayMediaInfo.length){
				MediaImageInfo mInfo = mpArrayMediaInfo[nIndex];
				if(mInfo != null){
					oInfo.mstrFilePath = mInfo.mstrFilePath;
					oInfo.miDay = mInfo.miDay;
					oInfo.miMonth = mInfo.miMonth;
					oInfo.miYear = mInfo.miYear;
					oInfo.miSize = mInfo.miSize;
					return  0;
				}
			}
			
			if(mCursor.moveToPosition(nIndex))
			{
				String strPath = mCursor.getString(ColumnIndexInfo.COLUMN_PATH);
				oInfo.mstrFilePath = strPath;
				int nSize = mCursor.getInt(ColumnIndexInfo.COLUMN_SIZE);
				oInfo.miSize = nSize;
				String strTime = mCursor.getString(ColumnIndexInfo.COLUMN_DATE_MODIFIED);
				if(strTime == null)
				{
					strTime = mCursor.getString(ColumnIndexInfo.COLUMN_DATE_ADDED);
					if(strTime == null)
					{
						strTime = "0";
					}
				}

				// MediaStore times are in seconds, so appending "000" turns them into milliseconds
				// for Calendar, for example "1500" becomes 1500000.
				String strNew = strTime + "000";
				long ltime = 0;
				try{
					// If parsing fails, ltime stays 0 and the date becomes that of time zero in
					// the local time zone.
					ltime = Long.parseLong(strNew);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(ltime);
				oInfo.miYear = cal.get(Calendar.YEAR);
				oInfo.miMonth = cal.get(Calendar.MONTH);//the first month is 0! 
				oInfo.miDay = cal.get(Calendar.DAY_OF_MONTH);
				iRet = 0;
				
				// The slot gets its own copy, so later writes to the caller's oInfo do not change
				// it.
				MediaImageInfo mInfo = new MediaImageInfo();
				mInfo.mstrFilePath = oInfo.mstrFilePath;
				mInfo.miDay = oInfo.miDay;
				mInfo.miMonth = oInfo.miMonth;
				mInfo.miYear = oInfo.miYear;
				mInfo.miSize = oInfo.miSize;
				mpArrayMediaInfo[nIndex] = mInfo;
			}
		}

		return iRet;
	}
	

	
	// Synchronized like getMediaInfo, so a fill still running sees the old cursor and array or
	// the new ones, never a mix. The old cursor is closed here.
	public synchronized int Refresh(){
		if(mCursor != null)
		{
			mCursor.close();
		}
		mCursor = getImageDatabaseCursor();
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mpArrayMediaInfo = new MediaImageInfo[mCursor.getCount()];
		}
		
		startBackground();
		return 0;
	}
	
	/**
	 * Runs two JPEG queries: rows with a modified date, newest modified first, and rows without
	 * one, newest added first.
	 */
	private Cursor getImageDatabaseCursor(){
		Cursor cursor = null;
		ContentResolver mResolver = mContext.getContentResolver();
		Cursor cursorModify = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGE,  "mime_type='image/jpeg' AND date_modified IS NOT NULL", null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		Cursor cursorAdd = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGE, "mime_type='image/jpeg' AND date_modified IS NULL", null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if(cursorAdd != null && cursorAdd.getCount() > 0){
			// The non-short-circuit & makes both moves run; an empty modified cursor makes bRet
			// false, and the rows with only an added date are used alone.
			boolean bRet = true && cursorModify.moveToFirst();
			bRet = bRet & cursorAdd.moveToLast();
			if(bRet == true)
			{
				String strTimeAdded = cursorAdd.getString(ColumnIndexInfo.COLUMN_DATE_ADDED);
				String strTimeModified = cursorModify.getString(ColumnIndexInfo.COLUMN_DATE_MODIFIED);
				long lTimeAdded = Long.parseLong(strTimeAdded);
				long lTimeModified = Long.parseLong(strTimeModified);
				// Compares the oldest added-only row (last in its descending order) with the
				// newest modified row (first). For example, added 500 against modified 900 keeps
				// only the modified rows and closes the added-only cursor. Otherwise the
				// added-only rows come ahead of the modified rows in one MergeCursor.
				if(lTimeAdded < lTimeModified)
				{
					cursor = cursorModify;
					cursorAdd.close();
				}
				else
				{
					cursor = new MergeCursor(new Cursor[] {cursorAdd, cursorModify});
				}
			}
			else
			{
				// No row has a modified date: the rows with only an added date are the list.
				cursor = cursorAdd;
				cursorModify.close();
			}
		}else {
			// With no added-only rows, the modified query's cursor is used as it is.
			cursor = cursorModify;
			if(cursorAdd != null)
			{
				cursorAdd.close();
			}
		}
		
		return cursor;
	}
	
	
	
	// AsyncTasks
	private class SyncImageTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... arg0) {
			int nCount = getCount();
			MediaImageInfo mInfo = new MediaImageInfo();
			for(int i=  0; i < nCount && !isCancelled(); i++){
				getMediaInfo(i, mInfo);				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result){
			super.onPostExecute(result);
		}		
	}
	
	private SyncImageTask mSynDataTask = null;
	private void startBackground(){
		// Cancels a still-running earlier fill, so normally only the newest task walks the current
		// cursor.
		if(mSynDataTask != null && !mSynDataTask.isCancelled()){
			mSynDataTask.cancel(true);
		}
		
		mSynDataTask = new SyncImageTask();
		if(null != mSynDataTask){
			ArcLog.i(TAG, "mSynDataTask.execute(0)");
			mSynDataTask.execute(0);
		}
	}
}
