/*
 * An ImageView that shows a thumbnail from either a local file path or an http URL. Http images
 * come from a shared bitmap cache or are fetched by one static background worker. setBpSource
 * shows a cached bitmap at once, or shows a default thumbnail and queues the view. The worker
 * takes queued views oldest first, downloads the image, caches it and hands it to the view's
 * IDispThumbnail. All instances share the queue, the cache and the worker. startThread must run
 * before the queue is drained, and stopThread ends the worker.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpThumbnailView extends ImageView{
	/**
	 * Set by setBpSource. The worker calls it from its own thread, not the main thread.
	 */
	private HttpThumbnailViewDispRunnable.IDispThumbnail mDisp = null;

	/**
	 * The worker compares this with the URL it just fetched, so a view given another source
	 * meanwhile does not get the old bitmap.
	 */
	private String mstrBpSource = "" + Commandef.generateUUID();

	static volatile Thread mThread = null;
	
	/**
	 * Guards mhmpViews and the read of a queued view's source; the bitmap map carries its own
	 * synchronization.
	 */
	private static Object mLock = new Object();
	static volatile boolean mbRunning = false;
	/**
	 * cacheView drops the oldest view only when more than 10 are queued, then adds one, so the
	 * queue tops out at 11.
	 */
	private static final int MAX_CACHE_VIEWS = 10;
	/**
	 * Same rule as the view cap: at 101 entries one is evicted and one put, so the cache holds at
	 * most 101 bitmaps.
	 */
	private static final int MAX_CACHE_BPS = 100;
	public static final String TAG = "HttpThumbnailView";
	// The worker caches bitmaps while the main thread looks them up, so each call takes the map's lock.
	static private Map<String, Bitmap> mhmpBitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>());
	/**
	 * Views waiting for a download, oldest first. This is a plain list, so every access must hold
	 * mLock.
	 */
	static private ArrayList<HttpThumbnailView> mhmpViews = new ArrayList<HttpThumbnailView>();
	private static final String HTTP_PERFIX = "http";
	public HttpThumbnailView(Context context) {
		super(context);
	}
	public HttpThumbnailView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	private static void createThread(){

		mThread = new Thread(){
			// Takes the oldest queued view under the lock and downloads outside it. It displays
			// the result only if the view still wants that URL, because setBpSource may have given
			// it another source meanwhile. Polls every 10 ms until mbRunning is cleared or a newer
			// worker has taken its place.
			public void run() {
				// The this == mThread test lets an old worker exit once stopThread has nulled
				// mThread and a later start has made a new worker.
				for (; mbRunning && this == mThread;) {
					String strSource = null;
					try {
						HttpThumbnailView v;
						synchronized(mLock){
							v = removeHeadView();
							if(null != v){
								strSource = v.mstrBpSource;
								if (null == strSource) {
									ArcLog.e(HttpThumbnailView.TAG, "src bp is null");
								}
							}
						}
						if (null != strSource
								&& strSource
										.startsWith(HTTP_PERFIX)) {
							Bitmap bp = Commandef.getImageBitmap(
									strSource);
							if (null != bp) {
								cacheBitmap(strSource, bp);
								if(strSource.compareTo(v.mstrBpSource) == 0){
									v.mDisp.dispThumbnail(v, bp);
								}else{
									ArcLog.d(TAG, "http key=" + strSource + "" +
											"bpsource=" + v.mstrBpSource);
								}
							}
						}
						// An interrupt from stopThread usually lands in this sleep. The catch
						// swallows it, and the loop test then sees mbRunning false and ends.
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				ArcLog.d(HttpThumbnailView.TAG, "exit http thumbnail tread");
			}
		};
	}
	static Thread getThread(){
		// Created lazily; after stopThread clears mThread, the next call builds a fresh Thread,
		// since a Thread can be started only once.
		if(null == mThread){
			createThread();
		}
		return mThread;
	}
	public static void startThread(){
		// The mbRunning check keeps a second startThread call from starting the same Thread twice.
		if(!mbRunning){
			mbRunning = true;
			getThread().start();
		}
	}
	public static void stopThread(){
		if(mbRunning){
			mbRunning = false;
			// Interrupting wakes the worker from its sleep; nulling mThread makes its this ==
			// mThread test fail even if it missed the flag.
			getThread().interrupt();
			mThread = null;
		}
	}

	static Map<String, Bitmap> getBitmaps(){
		return mhmpBitmaps;
	}
	
	static ArrayList<HttpThumbnailView> getViews(){
		return mhmpViews;
	}
	
	/**
	 * Callers must hold mLock. Returns null when nothing is queued.
	 */
	static HttpThumbnailView removeHeadView(){
		HttpThumbnailView v = null;
		if(getViews().size() > 0){
			v = getViews().remove(0);
		}
		return v;
	}
	
	private static void cacheView(String strSource, HttpThumbnailView v){
		synchronized(mLock){
			//refresh
			getViews().remove(v);
			if(getViews().size()
					> MAX_CACHE_VIEWS){
				getViews().remove(0);
			}
			getViews().add(v);
		}
	}
	
	private static void cacheBitmap(String strSource, Bitmap bp){
		// Removing and re-putting moves the key to the end of the LinkedHashMap's insertion order.
		// The first entry is then the least recently cached, and it is the one evicted.
		if (getBitmaps().containsKey(strSource)) {
			getBitmaps().remove(strSource);
		}
		if(getBitmaps().size() 
				> MAX_CACHE_BPS){
			Iterator<Map.Entry<String, Bitmap>> it = 
				getBitmaps().entrySet().iterator();
			if(it.hasNext()){
				Map.Entry<String, Bitmap> entry = it.next();
				getBitmaps().remove(entry.getKey());
			}
		}
		getBitmaps().put(strSource, bp);
	}
	
	public void setBpSource(String url, HttpThumbnailViewDispRunnable.IDispThumbnail iDisp, int nOperationType){
		// A null url leaves the earlier source, callback and image as they were.
		if(null == url){
			ArcLog.e(HttpThumbnailView.TAG, "null src");
		}else{
			mstrBpSource = url;
			mDisp = iDisp;
			// Any source starting with "http" goes through the cache and the worker; anything else
			// is treated as a local file path.
			if(mstrBpSource.startsWith(HTTP_PERFIX)){
				//http
				Bitmap bp = getBitmaps().get(mstrBpSource);
				if(null == bp){
					// Queued only on a cache miss; the default thumbnail for nOperationType stays
					// until the worker delivers.
					cacheView(mstrBpSource, this);
					setImageBitmap(Commandef.getDefaultThumbnailBitmap(nOperationType));
				}else{
					setImageBitmap(bp);
				}
			}else{
				// An empty path or a file that does not exist falls back to the default thumbnail.
				if(mstrBpSource.length() > 0){
					File file = new File(mstrBpSource);
					if(file.exists()){
						setImageURI(Uri.parse(mstrBpSource));
					}else{
						setImageBitmap(Commandef.getDefaultThumbnailBitmap(nOperationType));
					}
				}else{
					setImageBitmap(Commandef.getDefaultThumbnailBitmap(nOperationType));
				}
			}
		}
	}
}
