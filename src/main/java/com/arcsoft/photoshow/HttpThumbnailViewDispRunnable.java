/*
 * Wraps one HttpThumbnailView and its bitmap so running this Runnable sets the bitmap. It also
 * declares the IDispThumbnail callback through which the worker hands over each fetched bitmap.
 */
package com.arcsoft.photoshow;

import android.graphics.Bitmap;

//the view display bitmap in the main thread
public final class HttpThumbnailViewDispRunnable implements Runnable{
	
	public interface IDispThumbnail{
    	void dispThumbnail(HttpThumbnailView v, Bitmap bp);
    }
	HttpThumbnailView mView;
	Bitmap mBp;
	HttpThumbnailViewDispRunnable(HttpThumbnailView v, Bitmap bp){
		mView = v;
		mBp = bp;
	}
	public void run() {
		mView.setImageBitmap(mBp);
	}
};
