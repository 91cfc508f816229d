package com.arcsoft.photoshow;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * PhotoGrids, specified grids layout,this Class
 * mainly implement the thumbnails management
 *
 */
public abstract class PhotoGrids extends ExtendActivitys.ExtendActivity
		implements PhotoJournalNativeBridge.Thumbcallback{
		/**
		 * Inclusive range [first, last] of grid positions on screen. requestThumbs sets it even
		 * when it returns early.
		 */
		protected int[]				miEyeDisplay				= new int[2];

		protected boolean	mbStop = false;
		///thumbnail map
		protected SortedMap<Integer, Integer>	mThumbMapKeys	= new TreeMap<Integer, Integer>();
		/**
		 * Keyed by real photo index (the PicLink id), not by grid position. After each add it
		 * holds at most MAX_CACHE_LEN entries.
		 */
		protected HashMap<Integer, Bitmap>		mThumbMap = new HashMap<Integer, Bitmap>();
		protected HashMap<Integer, PicLink>		mMapPics = new HashMap<Integer, PicLink>();

		/**
		  *thumbnail Manager, mainly for PreThumb native function.
		  *After the thumbnails request, it will prepare the thumbnail with call CopyThumb
		  *in a asynchronous thread. when all thumbs are ready, native send updateThumb message.
		  *
		  */
		protected class PhotoGridsThumbManager{
			private static final String		TAG				= "PhotoGrids.ThumbManager";
			/// the thumbnails need to be prepared.
			int[]				miEyeVisible	= new int[2];///< The range of visible thumbnails
			int[]				miEyeRequest	= new int[2];///< The range of need to be prepared thumbnails

			/// if the thumbnail found just behind the visible area, set 1, else set -1
			/// to restrict the progress loop scope.
			private int							miMoveDirect	= D_BACK;
			/// flag for native PreparThumb. prevent the other request when PreparThumb
			/// have not completed. Must reset to false afer script call Update Function back.
			private boolean mbPreparing	= false;

			/// in the case, visible thumbs have greater precedence than the background thumbs,
			/// it is not nessesary to prepare thumbs as the order they are requested.
			private int							miCurEyePos		= INVALID_POS;

			static final int	INVALID_POS	  = -1;
			private static final int	D_FORW			  = 1;
			private static final int	D_BACK			 = -1;

			int			sFirst			= INVALID_POS;
			int sTotalDisp	 = INVALID_POS;

			private 	static final	int		MAX_CACHE_LEN			= 180;
			private 	static final int		THUMB_WIDTH				= 87;
			private 	static final int		THUMB_HEIGHT			= 87;

			public UpdateThumbRunnable updateThumbr;

			public Handler mHandler;
			public PhotoGridsThumbManager() {
				updateThumbr = new UpdateThumbRunnable();
				mHandler = new Handler();
			}
			  public final class UpdateThumbRunnable implements  Runnable {
				  public void run() {
					  doRequest();
					}
				}
		  /**
		   * requestThumbs, when the photo grids disted, it will ask the thumbnails
		   * asynchronously.
		   * @param iFirst the top index of the visible photos.
		   * @param iTotalDisplay the count of the visible photos
		   * @param iTotalCount the count of the total photos.
		   */
			  public void requestThumbs(int iFirst, int iTotalDisplay, int iTotalCount) {
				  ArcLog.i(TAG,"enter requestThumbs, first=  "+iFirst +",iTotalDisplay ="+iTotalDisplay +",iTotalCount ="+iTotalCount);
					// The display range is stored before the early returns, so fullDisplayRange
					// and updateThumb always see the current screen.
					miEyeDisplay[0] = iFirst;
					miEyeDisplay[1] = iFirst + iTotalDisplay - 1;

					// An unchanged first position and count needs no new work, and a chain already
					// running keeps going.
					if(sFirst == iFirst && sTotalDisp == iTotalDisplay){
						ArcLog.i(TAG,"out requestThumbs, 1");
						return;
					}
					if(iTotalCount <= 0){
						ArcLog.i(TAG,"out requestThumbs, 2");
						return;
					}
					/* calculating the range for preparing: [miEyeRequest[0], miEyeRequest[1]]
					 *    miEyeRequest[0] = [the first visible pos] - [cache length - width of the visible]/2
					 *    miEyeRequest[1] = miEyeRequest[0] + cache length - 1;
					 */
					int iBack = 0;
					// Example: 500 photos, 20 shown, first 100 gives iBack (180-20)/2 = 80, so the
					// request range is [20, 199], centred on the screen. With 180 photos or fewer,
					// iBack stays 0.
					if(iTotalCount > iTotalDisplay){
						if(iTotalCount > MAX_CACHE_LEN){
							iBack = (MAX_CACHE_LEN - iTotalDisplay) / 2;
						}
					}

					miEyeRequest[0] = iFirst - iBack > 0 ? iFirst - iBack : 0;
					miEyeRequest[1] = miEyeRequest[0] + MAX_CACHE_LEN - 1;
					int iOffset;
					// Slide the range back so it ends on the last photo. First 490 of 500 gives
					// [410, 589], shifted by 90 to [320, 499]. A list shorter than the cache is
					// clamped at 0, e.g. 50 photos from first 10 gives [0, 49].
					if(miEyeRequest[1] > iTotalCount -1){
						iOffset = miEyeRequest[1] - (iTotalCount - 1);
						miEyeRequest[0] -= iOffset;
						miEyeRequest[1] -= iOffset;
						if(miEyeRequest[0] < 0)
							miEyeRequest[0] = 0;
					}

					// When more is shown than the cache holds, shift back by half the surplus of
					// photos over the cache. The end is kept at least at the last displayed
					// position.
					if(iTotalDisplay > MAX_CACHE_LEN){
						iOffset = (iTotalCount - MAX_CACHE_LEN) / 2;
						miEyeRequest[0] -= iOffset;
						miEyeRequest[1] -= iOffset;
						if(miEyeRequest[0] < 0)
							miEyeRequest[0] = 0;
						if(miEyeRequest[1] < miEyeDisplay[1])
							miEyeRequest[1] = miEyeDisplay[1];
					}

					// On the first call sFirst is -1, so any first position counts as forward. An
					// equal first position leaves the direction as it was.
					int iDir = iFirst - sFirst;
					if(iDir < 0){
						miMoveDirect = D_BACK;
						// If any displayed thumb is missing, the window collapses to one edge of
						// the screen, so displayed items are fetched before the rest of the range.
						// Backward scans start at the bottom, forward ones at the top.
						if(!fullDisplayRange()){
							miEyeVisible[0] = miEyeVisible[1] = miEyeDisplay[1];
						}
					}else if(iDir > 0){
						miMoveDirect = D_FORW;
						if(!fullDisplayRange()){
							miEyeVisible[0] = miEyeVisible[1] = miEyeDisplay[0];
						}

					}
					// While a native prepare is in flight, its updateThumb callback continues the
					// chain, so a run only starts here when idle or on the first call.
					// removeCallbacks keeps at most one run queued.
					if(!mbPreparing || INVALID_POS == sFirst){
						ArcLog.i(TAG,"in requestThumbs, mbPreparing ="+ mbPreparing+",sFirst = " + sFirst);
						mHandler.removeCallbacks(updateThumbr);
						mHandler.post(updateThumbr);
					}
					sFirst = iFirst;
					sTotalDisp = iTotalDisplay;
					ArcLog.i(TAG,"out requestThumbs");
		}
			  /**
			   * True only if every displayed position has a cached bitmap. An empty display range
			   * gives true.
			   */
			  private boolean fullDisplayRange(){
				  boolean result = true;
				  for(int i = miEyeDisplay[0]; i <= miEyeDisplay[1]; i++){
					  if(!mThumbMap.containsKey(getItempos(i))){
						  result = false;
						  break;
					  }
				  }
				  return result;
			  }
			  /**
			   * after any photo thumbnail is prepared by native, it will inform the thumbnail and
			   * the index of a thumbnail by Update Thumbnail Callback Function, so this
			   * function  adds the index and the thumbnail into a map.
			   * @param index, the index of the photo in the arraylist which
			   * 	    data saved in PhotoGridsRowData.
			   * @param w, the width of the thumbnail
			   * @param h, the height of the thumbnail
			   * @param format, the format of the bitmap to be set
			   * @param iDir,  the scroll direction, when there are too many photo thumbnails.
			   * 	   the direction indicates to remove  the top or the bottom photo thumbnail.
			   */
			  public int addThumb(int index, int w, int h, Bitmap.Config format, int iDir){
					// Returns 0 when the index was not yet cached, even if the native side gave no
					// pixels. Returns -1 if it was already cached, and the cache is left
					// untouched.
					if (!mThumbMap.containsKey(index)) {
						int[] pixels = null;
						pixels = PhotoJournalNativeBridge.Instance().GetImageColors(index, w, h);
						if (pixels != null) {
							Bitmap bmp;
							bmp = Bitmap.createBitmap(pixels, w, h, format);
							mThumbMap.put(index, bmp);
							// Records grid position to real index, ordered by position, so
							// eviction can pick the lowest or highest position.
							mThumbMapKeys.remove(miCurEyePos);
							mThumbMapKeys.put(miCurEyePos, index);
						}
						// Evict the lowest cached position, but if it lies inside the request
						// range evict the highest one instead. This brings the size back to
						// MAX_CACHE_LEN.
						if (mThumbMap.size() > MAX_CACHE_LEN) {
							int key = mThumbMapKeys.firstKey();
							if (key >= miEyeRequest[0]) {
								key = mThumbMapKeys.lastKey();
							}
							mThumbMapKeys.remove(key);
							mThumbMap.remove(getItempos(key));
							ArcLog.i(TAG,"key " + key + " mThumbMap.remove " + getItempos(key) + "total len " + mThumbMap.size());
							// Only a thumb evicted at the window's start narrows the window, and
							// never past its end.
							if (key == miEyeVisible[0] && miEyeVisible[0] < miEyeVisible[1])
								miEyeVisible[0]++;
						}
						ArcLog.i(TAG,"index " + index + "w " + w + "h " + h + "total len " + mThumbMap.size());
						return 0;
					}
					return -1;
			  }

			  /**
			   * For the callback function updateThumb to deal with the resources inside, and if succeed,
			   *  it will call notify Grid to refresh the grids.
			   * @param pos the index of the photo thumbnail
			   */
			  public void updateThumb(int pos){
				  ArcLog.i(TAG,"enter updateThumb");
					// Cleared first so the next doRequest may start another native prepare.
					mbPreparing = false;
					// The window may have moved since the request. A result outside it is dropped
					// and the scan restarts from the new window.
					if(isVisibleItem(miCurEyePos)){
						addThumb(pos, THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565, miMoveDirect);
						// Only a thumb that is on screen triggers a grid refresh.
						if(miCurEyePos >= miEyeDisplay[0] && miCurEyePos <= miEyeDisplay[1])
							notifyDataSetChanged();
						ArcLog.i(TAG,"move eye");
						miCurEyePos = INVALID_POS;
						moveEye();
					}else{
						ArcLog.i(TAG,"not move eye");
						miCurEyePos = INVALID_POS;
						mHandler.removeCallbacks(updateThumbr);
						mHandler.post(updateThumbr);
					}
					ArcLog.i(TAG,"out updateThumb");
		  }

			  /**
			   * get the thumbnail and add it into the map.
			   */
			  private void doRequest(){
						ArcLog.i(TAG,"enter doRequest");
						int iCurEye = INVALID_POS;
						// Backward scans fetch at the low edge of the window, forward ones at the
						// high edge.
						if(miMoveDirect == D_BACK){
							iCurEye = miEyeVisible[0];
						}else if(miMoveDirect == D_FORW){
							iCurEye = miEyeVisible[1];
						}
						ArcLog.i(TAG,"in doRequest iCurEye = "+iCurEye);

						int iItem;
						if(iCurEye != INVALID_POS){
							iItem = getItempos(iCurEye);
							// An unmapped position ends the chain until the next requestThumbs.
							if(iItem != INVALID_POS)
							{
								ArcLog.i(TAG,"PrepareThumbs from "+ iItem + "end " +iItem);
								// mbPreparing is set before the native call and cleared by
								// updateThumb. miCurEyePos records which position the result
								// belongs to.
								mbPreparing = true;
								miCurEyePos = iCurEye;
								// One item per request. Completion comes back through the outer
								// updateThumb(int).
								PhotoJournalNativeBridge.Instance().PrepareThumbs(iItem, iItem);
							}else{
								ArcLog.i(TAG,"PrepareThumbs bad range");
							}
						}else{
							ArcLog.i(TAG,"PrepareThumbs bad parameter");
						}
						ArcLog.i(TAG,"out doRequest");
				}
			  private boolean isVisibleItem(int pos)
			  {
					 return  pos >= miEyeVisible[0] && pos <= miEyeVisible[1];
				  }

			  /**
			   * get the index parameter in the array which data saved in PhotoGridsRowData
			   * @param pos the vitual index value, may be not real.
			   * @return the real photo index
			   */
			  int getItempos(int pos){
				  int iPos = INVALID_POS;
				  // Grid positions are the keys 0 .. size-1 of mMapPics. Anything else, or a
				  // missing entry, gives -1.
				  if(pos >= 0 && pos < mMapPics.size()){
					  PicLink pl = mMapPics.get(pos);
					  if(null != pl)
					  {
				  		iPos = pl.miLinkId;
					  }else{
						  ArcLog.i(TAG,"getVisibleItempos not in map");
					  }
				  }else{
					  ArcLog.i(TAG,"getNextPreparingEye out index");
				  }
				  return iPos;
			  }

			  /**
			   * calculate the next visible index for preparing.
			   *
			   */
				private void moveEye(){
						ArcLog.i(TAG,"enter moveEye ");
						boolean bNeedRequest = false;
						// The leading edge steps past already cached positions but never beyond
						// the request range. When one side is exhausted the scan turns to the
						// other. When both are exhausted, no run is posted and the chain stops.
						if(miMoveDirect == D_BACK){
							if(miEyeVisible[0] > miEyeRequest[0]){
								do{
									miEyeVisible[0]--;
								}while (mThumbMap.containsKey(getItempos(miEyeVisible[0]))
										&& miEyeVisible[0] > miEyeRequest[0]);

								bNeedRequest = true;
								ArcLog.i(TAG,"move back pos");
							}else if(miEyeVisible[1]  < miEyeRequest[1]){
								// A one-position window is widened so the turn does not start on
								// the position just fetched.
								if(miEyeVisible[1] == miEyeVisible[0])
									miEyeVisible[1]++;
								miMoveDirect = D_FORW;
								ArcLog.i(TAG,"jump to forw");
								bNeedRequest = true;
							}
						}else if(miMoveDirect == D_FORW){
							if(miEyeVisible[1] < miEyeRequest[1]){
								do{
									miEyeVisible[1]++;
								}while (mThumbMap.containsKey(getItempos(miEyeVisible[1]))
										&& miEyeVisible[1] < miEyeRequest[1]);

								bNeedRequest = true;
								ArcLog.i(TAG,"in moveEye, move forw pos");
							}else if(miEyeVisible[0] > miEyeRequest[0]){
								if(miEyeVisible[0] == miEyeVisible[1])
									miEyeVisible[0]--;
								miMoveDirect = D_BACK;
								ArcLog.i(TAG,"jump to back");
								bNeedRequest = true;
							}
						}
						if(bNeedRequest){
							ArcLog.i(TAG,"in moveEye, mHandler.post(updateThumbr); ");
							mHandler.removeCallbacks(updateThumbr);
							mHandler.post(updateThumbr);
						}
						ArcLog.i(TAG,"out moveEye ");
				}
			}// end class ThumbManager

			///A data structure stored in the map for the photo thumbnail page.
		protected static class PicLink{
			public boolean mbSel;
			public int miLinkId;
			public PicLink(boolean bsel, int index){
				mbSel = bsel;
				miLinkId = index;
			}
		}
		private final static String	   TAG			= "PhotoGrids";

		private final	int	  UPDATE_THUMB = 1;
		private Handler								mUpdateThumbHandler;
		protected PhotoGridsThumbManager	mThumbManager	= new PhotoGridsThumbManager();

		/**
		 * The handler is bound to the thread that constructs the activity, so native callbacks
		 * from any thread are handled there.
		 */
		public PhotoGrids(){
			mUpdateThumbHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (UPDATE_THUMB == msg.what) {
						mThumbManager.updateThumb(msg.arg1);
					}
				}
			};
		}
		/**
		 * updateThumb, it is a callback function which will be called by native.
		 * It means a photo thumbnail has been prepared, by calling this function.
		 * @param index The index of the photo.
		 */
			public void updateThumb(int index){
				ArcLog.i(TAG,"enter updateThumb, mbStop = "+ mbStop);
							// After stop, results are dropped and the chain ends, because no
							// updateThumb runs to continue it.
							if(!mbStop)
							{
								Message msg = new Message();
								msg.what = UPDATE_THUMB;
								msg.arg1 = index;
								mUpdateThumbHandler.sendMessage(msg);
							}
					}
			protected abstract void notifyDataSetChanged();
}
