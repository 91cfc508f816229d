/*
 * Shows the photos of one year split into time groups (day, week, month or quarter), each as a
 * list row with up to four sample thumbnails, and opens CreatePhotoshow2 with the chosen group's
 * image indexes. A background task reads the year list and the first grouping from the native
 * bridge while a loading dialog is shown. A handler message then builds the spinners and the list
 * on the main thread. Spinner changes regroup through changeGroup, and scrolling hands
 * ThumbManager a window of rows. ThumbManager asks the native side to prepare thumbnails one row
 * at a time and advances row by row as updateThumb callbacks arrive.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;

import java.util.HashMap;

/**
 * Implements the native thumbnail callback; RefreshUI registers this activity with the bridge and
 * onDestroy clears that registration.
 */
public class CreatePhotoshow1 extends ExtendActivitys.ExtendListActivity  implements PhotoJournalNativeBridge.Thumbcallback{
	
	private static final String TAG = "CreatePhotoshow1";
	/**
	 * Static, so the chosen year and period positions survive when this activity is recreated in
	 * the same process; they index mYears and the two sort-way arrays.
	 */
	private static int miYearPos = 0;
	private static int miSortwaypos = 0;
	/**
	 * Parallel arrays indexed by the period spinner position: the label, and the group length in
	 * days passed to GroupPhotosByTime. For example, position 2 gives Month and 30.
	 */
	private static final String[] sSortway= {"Day","Week","Month","Quarter"};
	private static final int[] iarraySortway = {1,7,30,90};
	private String[] mStrYears;
	private TextView mtvGroupBy;

	private Spinner mspYears; 
	private Spinner mspSortway; 
	/**
	 * First and last list rows on screen, written by ThumbManager.requestThumbs; a thumbnail
	 * arrival refreshes the list only for a row inside this range.
	 */
	private int[] miEyeDisplay= new int[2];
	private int miItemCount = 0;
	/**
	 * Groups for the selected year and period. Each holds an inclusive range miFirst..miEnd of
	 * native image indexes, so its photo count is miEnd - miFirst + 1. The load task and
	 * changeGroup replace it; the adapter, item clicks and ThumbManager read it.
	 */
	CreatePhotoshowConfig.ManualCreateData[] marrData;
	EfficientAdapter meffAdapter = null;

	SyncDatabaseTask mSynDataTask = null;
	
	/**
	 * Both spinners act the same way: they regroup with the current positions of both, since
	 * either one alters the grouping.
	 */
	AdapterView.OnItemSelectedListener sellistenerYears =new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			changeGroup(mspYears.getSelectedItemPosition(),mspSortway.getSelectedItemPosition());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {	}};
		
	AdapterView.OnItemSelectedListener sellistenerSortway =new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			changeGroup(mspYears.getSelectedItemPosition(),mspSortway.getSelectedItemPosition());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {	}};
		
	ThumbManager mThumbManager = new ThumbManager();
	
	private class SyncDatabaseTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			
			// Years are re-read only when the config is flagged for refresh or has never been
			// loaded; otherwise the list cached in the config singleton is reused. The native call
			// fills the array and leaves the count in the first element of mYearsCount.
			if(CreatePhotoshowConfig.Instance().mbNeedRefresh|| CreatePhotoshowConfig.Instance().mYears==null) {
				CreatePhotoshowConfig.Instance().mYears = new int[64];
				PhotoJournalNativeBridge.Instance().GetYearsForPhotos(
						CreatePhotoshowConfig.Instance().mYears,
						CreatePhotoshowConfig.Instance().mYearsCount);
				CreatePhotoshowConfig.Instance().mbNeedRefresh = false;
			}
			ArcLog.i(TAG,"mYearsCount[0] = "+CreatePhotoshowConfig.Instance().mYearsCount[0]);
			// With no years, mStrYears stays unset and RefreshUI takes its empty-list branch
			// instead of building the spinners.
			if(CreatePhotoshowConfig.Instance().mYearsCount[0]>0) {
				mStrYears = new String[CreatePhotoshowConfig.Instance().mYearsCount[0]];
				for(int i = 0; i < CreatePhotoshowConfig.Instance().mYearsCount[0]; i++) {
					ArcLog.d(TAG, String.format("year = %d", CreatePhotoshowConfig.Instance().mYears[i]));
					mStrYears[i] = new String(Integer.toString(CreatePhotoshowConfig.Instance().mYears[i]));
				}
			}

			// A year position kept from a longer year list falls back to the newest year.
			if(miYearPos >= CreatePhotoshowConfig.Instance().mYearsCount[0]) {
				miYearPos = 0;
			}
			PhotoJournalNativeBridge.Instance().SelSrcEngine(-1, 0);
			// Runs on the worker thread; the UI reads the result only after onPostExecute queues
			// REFRESH_UI.
			marrData = PhotoJournalNativeBridge.Instance().GroupPhotosByTime(0,CreatePhotoshowConfig.Instance().mYears[miYearPos],
					iarraySortway[miSortwaypos]);
			if(marrData!=null) {
				miItemCount=marrData.length;
			} else {
				miItemCount = 0;
			}
		
			
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// The refresh is queued through the handler, then the loading dialog is dismissed.
			mGenernalHandler.sendEmptyMessage(REFRESH_UI);
			if(mdlgLoading!=null)
				mdlgLoading.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState,R.layout.empty_createphotoshow_1);
		((TextView) findViewById(R.id.left_text)).setText(R.string.s_tit_creat_photoshow);
		mspYears = (Spinner)findViewById(R.id.sp_year);
		mspSortway = (Spinner)findViewById(R.id.sp_sort_way);
		mtvGroupBy = (TextView)findViewById(R.id.tv_groupby);
		// The spinners, the group-by label and the empty view stay hidden until RefreshUI runs, so
		// a half-loaded list shows no controls.
		mspYears.setVisibility(View.GONE);
		mspSortway.setVisibility(View.GONE);
		mtvGroupBy.setVisibility(View.GONE);
		findViewById(R.id.rl_empty).setVisibility(View.GONE);

		// The dialog consumes key events (see onCreateDialog), so it stays up until the load task
		// dismisses it.
		showDialog(DIALOG_WAITING_LOADPHOTO);
		if (mSynDataTask != null && !mSynDataTask.isCancelled()) {
			mSynDataTask.cancel(true);
		}
		mSynDataTask = new SyncDatabaseTask();
		if (mSynDataTask != null) {
			ArcLog.i(TAG, "mSynDataTask.execute(0)");
			mSynDataTask.execute(0);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the loading task and the pending refresh and thumbnail requests, then native
		// thumbnail preparation, and detaches the callback so updateThumb is not called on a
		// destroyed activity.
		if (mSynDataTask != null) {
			mSynDataTask.cancel(true);
		}
		mGenernalHandler.removeMessages(REFRESH_UI);
		mThumbManager.mHandler.removeCallbacks(mThumbManager.updateThumbr);
		PhotoJournalNativeBridge.Instance().PrepareThumbs(0, 0);
		PhotoJournalNativeBridge.Instance().mThumbcallbak = null;
		super.onDestroy();
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Collects the clicked group's consecutive image indexes and their summed byte size,
		// stopping once the sum passes 20,000,000. Example: four images of 8,000,000 each reach
		// 24,000,000 at i = 2 with one image left, so the loop breaks and only the first two
		// indexes go on. The group's last image is always stored, because the cap is checked only
		// while i < size - 1.
		Intent intent = new Intent(this,CreatePhotoshow2.class);
		Bundle bundle = new Bundle();
		int iarr [] ;
		int size = marrData[position].miEnd - marrData[position].miFirst + 1; 
		iarr = new int[size];  
		int iOffset = marrData[position].miFirst;
		int nImageSize = 0;
		boolean bLarge = false;
		int i = 0;
		for (i = 0; i < size; i++) {
			AlbumConfig.ImageInfo imageInfo = new AlbumConfig.ImageInfo();
			PhotoJournalNativeBridge.Instance().GetImageInfo(iOffset, imageInfo);
			nImageSize += imageInfo.mSize;
			if (nImageSize > 20000000 && i < size - 1) {
				bLarge = true;
				break;
			} else {
				iarr[i] = iOffset;
			}
			iOffset += 1;
		}
		ArcLog.i("photo num", "nImageSize=" + nImageSize);
		// iarr was sized for the whole group; copying the first i entries drops the unfilled tail.
		if (bLarge) {
			int[] temp = iarr;
			iarr = new int[i];
			for (int j = 0; j < i; j++) {
				iarr[j] = temp[j];
			}
			ArcLog.d(TAG, "photo number = " + iarr.length + " i = " + i);
		}
		
		bundle.putIntArray("indexs", iarr);
		bundle.putString("name", marrData[position].mstrStartTime);
		bundle.putInt("size", nImageSize);
		intent.putExtras(bundle);
		startActivityForResult(intent, CreatePhotoshowConfig.CREATETYPE.CREATE_AUTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A photoshow created in the next step closes this picker as well; any other result leaves
		// the list in place.
		if(requestCode==CreatePhotoshowConfig.CREATETYPE.CREATE_AUTO && resultCode==RESULT_OK){			
			finish();	
		}
	}

	/**
	 * Regroups synchronously on the main thread. Positions equal to the saved ones return early,
	 * which also absorbs a spinner selection callback that reports the saved positions. -1 is the
	 * spinner's no-selection position.
	 */
	public void changeGroup(int iYearpos,int iWaypos) {
		if(iYearpos==miYearPos&&iWaypos==miSortwaypos)
			return;
		if(iYearpos==-1||iWaypos==-1)
			return;
		miYearPos = iYearpos;
		miSortwaypos = iWaypos;
		int iYear=CreatePhotoshowConfig.Instance().mYears[iYearpos];
		int iWay=iarraySortway[iWaypos];
		ArcLog.i(TAG, "groub by year " + iYear+"way "+iWay);
		marrData  = PhotoJournalNativeBridge.Instance().GroupPhotosByTime(0,iYear,iWay);
		if(marrData!=null) {
			miItemCount=marrData.length;
			ArcLog.i(TAG, "arr size " + marrData.length);
		} else {
			miItemCount = 0;
			ArcLog.i(TAG,"arr size null");
		}
		// Thumbnails are keyed by image index and the eye ranges by row, and neither fits the new
		// groups, so both are cleared before the list redraws from row 0.
		mThumbManager.resetEye();
		meffAdapter.notifyDataSetChanged();
		setSelection(0);
		
	}
	
	@Override
	public void updateThumb(int index) {	
		mThumbManager.updateThumb(index);
	}
	private final int REFRESH_UI =1;

	/**
	 * Created along with the activity, so it handles messages on the main looper, where RefreshUI
	 * has to run to touch views.
	 */
	private Handler mGenernalHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(REFRESH_UI == msg.what){
				RefreshUI();
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Builds both spinners with the saved positions, registers for thumbnail callbacks and
	 * installs the list adapter. Each scroll event passes the visible row range to
	 * ThumbManager.requestThumbs, which starts or retargets thumbnail loading.
	 */
	private void RefreshUI() {		
		
		mspYears.setVisibility(View.VISIBLE);
		mspSortway.setVisibility(View.VISIBLE);
		mtvGroupBy.setVisibility(View.VISIBLE);
		if(CreatePhotoshowConfig.Instance().mYearsCount[0]>0) {
			ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mStrYears);
			adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			mspYears.setAdapter(adapterYears);
			mspYears.setOnItemSelectedListener(sellistenerYears);
			mspYears.setSelection(miYearPos);
			ArrayAdapter<String> adapterSortway = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, sSortway);
			adapterSortway.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mspSortway.setAdapter(adapterSortway);
			mspSortway.setOnItemSelectedListener(sellistenerSortway);
			mspSortway.setSelection(miSortwaypos);
			PhotoJournalNativeBridge.Instance().mThumbcallbak = this;
			meffAdapter = new EfficientAdapter(this);
			setListAdapter(meffAdapter);
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {		
				}  
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					ArcLog.i(TAG, "firstVisibleItem " + firstVisibleItem+"visibleItemCount " + visibleItemCount);
					mThumbManager.requestThumbs(firstVisibleItem, visibleItemCount,
							totalItemCount);
				
				}
			 });
	 	} else {
	 		// There are no photos in any year: the controls show disabled and the list shows the
	 		// empty layout.
	 		mspYears.setEnabled(false);
			mspSortway.setEnabled(false);	
			mtvGroupBy.setEnabled(false);
			getListView().setEmptyView(findViewById(R.id.rl_empty));
	 	}	
	}
	
	
		
	// management Thumbs class
	private class ThumbManager {
		
		private static final String TAG = "CreatePhotoshow1.ThumbManager";
		/**
		 * Thumbnails per row, which is also the number of sample positions taken from each group.
		 */
		static final int ITEM_COUNT = 4;
		static final int INVALID_POS = -1;
		/**
		 * Rows kept in the request window around the screen.
		 */
		private static final int MAX_CACHE_LEN = 40;
		/**
		 * Upper bound on the image indexes prepared per row; sampling uses this capped size as
		 * well.
		 */
		private static final int MAX_PREPAIRE_LEN = 100;
		/**
		 * Tells which edge of the visible eye is being extended: stopped, toward earlier rows, or
		 * toward later rows.
		 */
		private static final int D_STOP = 0;
		private static final int D_BACK = -1;
		private static final int D_FORW = 1;
		private static final int THUMB_WIDTH = 60;
		private static final int THUMB_HEIGHT = 60;
		/**
		 * Inclusive row ranges. miEyeRequest is the window that requestThumbs wants loaded.
		 * miEyeVisible is the part already walked, and it grows one row at a time toward the
		 * request edges.
		 */
		int[] miEyeVisible = new int[2];
		int[] miEyeRequest = new int[2];
		private int miMoveDirect=D_STOP;
		/**
		 * Bitmaps keyed by native image index, not by row; the adapter finds them through
		 * getVisibleItempos.
		 */
		public HashMap<Integer, Bitmap> mThumbMap = new HashMap<Integer, Bitmap>();
		/**
		 * Arguments of the previous requestThumbs call, so repeated scroll events with the same
		 * range do nothing; -1 makes the first call always count as a change.
		 */
		int sFirst = -1, sTotalDisp = -1;
		private UpdateThumbRunnable updateThumbr = new UpdateThumbRunnable();
		private final class UpdateThumbRunnable implements Runnable {
			public void run() {
				doRequest();
			}

		}
		/**
		 * Runs doRequest on the thread that built the activity; removing callbacks before each
		 * post keeps at most one request pending.
		 */
		private Handler mHandler = new Handler();
		
		private void resetEye() {
			miEyeVisible[0]=0;
			miEyeVisible[1]=0;
			miEyeRequest[0]=0;
			miEyeRequest[1]=0;
			mThumbMap.clear();
			ArcLog.i(TAG, "map size " + mThumbMap.size());
			sFirst = -1;
			sTotalDisp = -1;
			miMoveDirect = D_STOP;
		}
		/**
		 * Prepares the row at the edge being extended: the start row when moving back, the end row
		 * when moving forward. When stopped, iCurEye stays invalid and nothing is requested.
		 */
		private void doRequest() {
			ArcLog.i(TAG, "doRequest");
			int iFrom =INVALID_POS;
			int iEnd = INVALID_POS;
			int iCurEye = INVALID_POS;
			if (miMoveDirect == D_BACK) {
				iCurEye = miEyeVisible[0];
			}else if (miMoveDirect == D_FORW) {
				iCurEye = miEyeVisible[1];
			}
			if(INVALID_POS != iCurEye) {
				iFrom = getPrepairFromindex(iCurEye);
				iEnd = getPrepairEndindex(iCurEye);
			}
			if(INVALID_POS != iFrom && INVALID_POS !=iEnd) {
				if(iEnd >=iFrom) {
					ArcLog.i(TAG, "PrepareThumbs from " + iFrom+"end "+iEnd);
					PhotoJournalNativeBridge.Instance().PrepareThumbs(iFrom, iEnd);
				} else {
					ArcLog.i(TAG, "PrepareThumbs bad range");
				}
			}else {
				ArcLog.i(TAG, "PrepareThumbs bad parameter");
			}
		}
		/**
		 * First image index of row pos, or -1 when there is no data or pos lies outside the
		 * groups.
		 */
		private int getPrepairFromindex(int pos) {
			int len = INVALID_POS;
			if (marrData == null) {
			} else if (pos >= marrData.length || pos < 0) {
			} else {
				len = marrData[pos].miFirst;

			}
			return len;
		}

		/**
		 * Last image index to prepare for row pos, capped at 100 images. For example, miFirst 200
		 * and miEnd 499 give 200 + 100 - 1 = 299. moveEye treats the arrival of this index as the
		 * end of the row.
		 */
		private int getPrepairEndindex(int pos) {
			int len = INVALID_POS;
			if (marrData == null) {
			} else if (pos >= marrData.length || pos < 0) {
			} else {
				int size = marrData[pos].miEnd - marrData[pos].miFirst + 1;
				if (size > MAX_PREPAIRE_LEN)
					size = MAX_PREPAIRE_LEN;
				len = marrData[pos].miFirst + size - 1;
			}

			return len;
		}
		/**
		 * True when index is one of the sampled thumbnails of a row inside the visible eye. Groups
		 * of four or fewer images use every image; larger ones use the same stride as
		 * getVisibleItempos.
		 */
		private boolean isVisibleItem(int pos,int index){
			boolean result = false;
			if (marrData == null) {
				result = false;
			} else if (pos < miEyeVisible[0] || pos > miEyeVisible[1]) {
				result = false;
			} else {
				int size = marrData[pos].miEnd - marrData[pos].miFirst + 1;
				if (size > MAX_PREPAIRE_LEN)
					size = MAX_PREPAIRE_LEN;
				if (size > ITEM_COUNT) {
					for (int i = 0; i < ITEM_COUNT; i++) {
						if (index == marrData[pos].miFirst + (size / ITEM_COUNT)
								* i) {
							result = true;
							break;
						}
					}
				} else {
					if ((index - marrData[pos].miFirst) < size)
						result = true;
				}
			}
			return result;
		}
		
		
		/**
		 * Image index shown in thumbnail slot index of row pos. Groups of up to four images fill
		 * the slots with consecutive images; larger groups take every size/4-th image of the
		 * capped size. Example: miFirst 200 and miEnd 209 give size 10 and stride 2, so the slots
		 * are 200, 202, 204 and 206. Returns -1 for an empty slot or a bad row.
		 */
		int getVisibleItempos(int pos,int index) {
			int iPos = INVALID_POS;
			if (marrData == null) {
				iPos = INVALID_POS;
			} else if (pos >= marrData.length || pos < 0 || index >= ITEM_COUNT) {
				iPos = INVALID_POS;
			}
			else {
				int size = marrData[pos].miEnd - marrData[pos].miFirst + 1;
				if (size > MAX_PREPAIRE_LEN)
					size = MAX_PREPAIRE_LEN;
				if (size <= ITEM_COUNT) {
					if (index < size)
						iPos = marrData[pos].miFirst + index;
					else
						iPos = INVALID_POS;
				} else {
					iPos = marrData[pos].miFirst + (size / ITEM_COUNT) * index;
				}

			}
			return iPos;
		}

			
		/**
		 * Runs after every thumbnail callback with the edge row, but acts only when index is that
		 * row's last prepared image, meaning the row is done. If the request edge on the same side
		 * is not reached, it widens the eye by one row there. Otherwise it switches sides when the
		 * other side still has rows, or it stops.
		 */
		private void moveEye(int pos,int index) {

			boolean bNeedRequest = false;
			if (miMoveDirect == D_BACK) {
				if (pos == miEyeVisible[0]) {
					if(index == getPrepairEndindex(pos)){
					if (miEyeVisible[0] > miEyeRequest[0]) {
						
						miEyeVisible[0]--;
						ArcLog.i(TAG, "move back pos");
						bNeedRequest = true;
					}else if(miEyeVisible[1] < miEyeRequest[1]){
						// A single-row eye is stretched by one row first, so the forward pass
						// prepares a new row instead of repeating the one just finished.
						if(miEyeVisible[1] == miEyeVisible[0])
							miEyeVisible[1]++;
						miMoveDirect = D_FORW ;
						ArcLog.i(TAG, "jump to forw");
						bNeedRequest = true;
						
					}else {
						ArcLog.i(TAG, "back to stop");
						miMoveDirect = D_STOP;
					}
				}
				} else {
					ArcLog.i(TAG, "move back pos error");
				}
			}else if(miMoveDirect == D_FORW){
				if (pos == miEyeVisible[1]) {
					if(index == getPrepairEndindex(pos)){
					if (miEyeVisible[1] < miEyeRequest[1]) {
						
						miEyeVisible[1]++;
						ArcLog.i(TAG, "move forw pos");
						bNeedRequest = true;
					}else if(miEyeVisible[0] > miEyeRequest[0]){
						if(miEyeVisible[0] == miEyeVisible[1])
							miEyeVisible[0]--;
						miMoveDirect = D_BACK ;
						ArcLog.i(TAG, "jump to back");
						bNeedRequest = true;
						
					}else{
						ArcLog.i(TAG, "from forw to stop");
						miMoveDirect = D_STOP;
					}
				}
				}
			}
			// The next row is requested through the handler, not from inside this callback; any
			// request already pending is dropped first.
			if(bNeedRequest){
				mHandler.removeCallbacks(updateThumbr);
				mHandler.postDelayed(updateThumbr, 1);
			}
			
		}

		// request some thumbnail
		@SuppressWarnings("unused")
		public void requestThumbs(int iFirst, int iTotalDisplay, int iTotalCount) {
			// Centers a window of up to 40 rows on the rows on screen. Example: with 100 rows and
			// 6 shown from row 50, iBack = (40 - 6) / 2 = 17 and the window is 33..72. From row 95
			// with 5 shown, 78..117 passes the last row 99, so the window shifts back by 18 to
			// 60..99.
			int iMaxCache = MAX_CACHE_LEN;
			miEyeDisplay[0] = iFirst;
			miEyeDisplay[1] = iFirst + iTotalDisplay - 1;
			// If the first row and row count match the last call, nothing happens. An empty list
			// also leaves everything unchanged, including sFirst.
			if (sFirst == iFirst && sTotalDisp == iTotalDisplay) {				
			} else if (iTotalCount > 0) {
				int iBack = 0;
				if (iTotalCount > iTotalDisplay && iTotalCount > iMaxCache) {
					iBack = (iMaxCache - iTotalDisplay) / 2;
				}
				miEyeRequest[0] = (iFirst - iBack) > 0 ? (iFirst - iBack) : 0;
				miEyeRequest[1] = miEyeRequest[0] + iMaxCache - 1;
				if (miEyeRequest[1] > iTotalCount - 1) {
					int iOffset = miEyeRequest[1] - (iTotalCount - 1);
					miEyeRequest[0] -= iOffset;
					miEyeRequest[1] -= iOffset;
					if (miEyeRequest[0] < 0)
						miEyeRequest[0] = 0;
				}

				// When more rows are on screen than the window holds, the window moves back by
				// half the rows beyond 40 and its end stretches to the last row shown.
				if (iTotalDisplay > iMaxCache) {
					int iOffset = (iTotalCount - iMaxCache) / 2;
					miEyeRequest[0] -= iOffset;
					miEyeRequest[1] -= iOffset;
					if (miEyeRequest[0] < 0)
						miEyeRequest[0] = 0;
					if (miEyeRequest[1] < miEyeDisplay[1])
						miEyeRequest[1] = miEyeDisplay[1];
				}

				if (sFirst != iFirst || sTotalDisp != iTotalDisplay) {
					boolean bNeedRequest = false;
					// A new load starts only when stopped; a load already under way picks up the
					// new window in moveEye. For a long list, an eye at row 0 or past the window
					// start goes back; otherwise it goes forward if the window reaches beyond the
					// eye end. A short list restarts backwards whenever the first row changes.
					if(iTotalCount > iMaxCache 
							&&miMoveDirect== D_STOP) {
						if(miEyeVisible[0] > miEyeRequest[0]|| miEyeVisible[0]==0) {
							miMoveDirect = D_BACK ;
							bNeedRequest = true;
						}else if(miEyeVisible[1] < miEyeRequest[1]){
							miMoveDirect = D_FORW;
							bNeedRequest = true;
						}
					} else if(iTotalCount <= iMaxCache 
							&& miMoveDirect == D_STOP 
							&&sFirst != iFirst) {
						miMoveDirect = D_BACK ;
						bNeedRequest = true;
					} 
					
					if(bNeedRequest) {
						 // Rows that leave the request window have their sampled thumbnails
						 // dropped from the map before the visible edge is clamped. If the window
						 // moved past entirely, both edges collapse onto its nearest edge row.
						 if(miEyeVisible[0]<miEyeRequest[0]) {
							 int iEdge;
							 if(miEyeVisible[1] < miEyeRequest[0])
								 iEdge = miEyeVisible[1];
							 else 
								 iEdge = miEyeRequest[0];
							 for (int i=  miEyeVisible[0]; i < iEdge+1; i++) {
								 ArcLog.i(TAG, "dipeye "
											+ miEyeDisplay[0]
											+ ":"
											+ miEyeDisplay[1] 
											+ "visblee "
											+ miEyeVisible[0]
											+ ":"
											+ miEyeVisible[1]
											+ "request "
											+ miEyeRequest[0]
											+ ":"
											+ miEyeRequest[1]);
								 for(int j=0;j<ITEM_COUNT;j++) {
									 int pos= getVisibleItempos(i,j);
									 mThumbMap.remove(pos);
								 }
							 }
							 miEyeVisible[0]=miEyeRequest[0];
							 if(miEyeVisible[1]<miEyeVisible[0]){
								 miEyeVisible[1]=miEyeVisible[0];
							 }
						 }
						 if(miEyeVisible[1]> miEyeRequest[1]) {
							 int iEdge;
							 if(miEyeVisible[0] > miEyeRequest[1])
								 iEdge = miEyeVisible[0];
							 else 
								 iEdge = miEyeRequest[1];					 
							 for (int i = miEyeVisible[1]; i > iEdge-1; i--) {
								 ArcLog.i(TAG, "dipeye "
											+ miEyeDisplay[0]
											+ ":"
											+ miEyeDisplay[1] 
											+ "visblee "
											+ miEyeVisible[0]
											+ ":"
											+ miEyeVisible[1]
											+ "request "
											+ miEyeRequest[0]
											+ ":"+ miEyeRequest[1]);
								 for(int j=0;j<ITEM_COUNT;j++) {
									 int pos= getVisibleItempos(i,j);
									 mThumbMap.remove(pos);
								 }
							 }
							 miEyeVisible[1]=miEyeRequest[1];
							 if(miEyeVisible[1]<miEyeVisible[0]){
								 miEyeVisible[0]=miEyeVisible[1];
							 }
						 }
						ArcLog.i(TAG, "mHandler.post(updateThumbr); ");
						mHandler.removeCallbacks(updateThumbr);
						mHandler.postDelayed(updateThumbr, 1);
					}
					
				}
				// Recorded for any non-empty list, even when no request was started.
				sFirst = iFirst;
				sTotalDisp = iTotalDisplay;
			}
		}

		
		/**
		 * Builds a width x height bitmap from the pixel ints the native side returns and stores it
		 * under the image index, replacing any earlier one. Returns 0 when stored and -1 when no
		 * pixels came back.
		 */
		public int addThumb(int index, int width, int height, Bitmap.Config format) {
			int[] data = PhotoJournalNativeBridge.Instance().GetImageColors(
					index, width, height);
			int ret = -1;
			Bitmap bp;
			if (data != null) {
				ArcLog.i(TAG, "index " + index + "w " + width+"h "+height);
				bp = Bitmap.createBitmap(data, width, height, format);
				if (mThumbMap.containsKey(index))
					mThumbMap.remove(index);
				mThumbMap.put(index, bp);
				ret = 0;
			}
			return ret;
		}
		/**
		 * Native callback for one prepared image index. While loading, only images sampled for the
		 * edge row become 60x60 RGB_565 bitmaps, and the list redraws only if that row is on
		 * screen. moveEye runs for every index, sampled or not, because the row's last prepared
		 * index marks it complete.
		 */
		public void updateThumb(int pos) {	
			if(miMoveDirect!= D_STOP) {
				int i = miEyeVisible[0];
				if(miMoveDirect== D_FORW)
					i=miEyeVisible[1];
				if(isVisibleItem(i,pos)) {
					addThumb(pos, THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565);
					if(i>=miEyeDisplay[0]&&i<=miEyeDisplay[1]) {
						meffAdapter.notifyDataSetChanged();
					}				
				}
				moveEye(i,pos);
			}
		}	
	}
	private final int DIALOG_WAITING_LOADPHOTO=2;
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case DIALOG_WAITING_LOADPHOTO:
			// Any earlier dialog is dismissed, so mdlgLoading always refers to the one showing.
			if(mdlgLoading!=null){
				mdlgLoading.dismiss();
				mdlgLoading = null;
			}
			mdlgLoading = new ProgressDialog(this);
			mdlgLoading.setMessage(getString(R.string.s_loading));
			mdlgLoading.setIndeterminate(true);
			mdlgLoading.setCancelable(true);
			// Consumes every key, so the back key cannot dismiss the loading dialog; onPostExecute
			// dismisses it.
			mdlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			
			return mdlgLoading;
		}
		return null;
	}

	private ProgressDialog mdlgLoading = null;
	
	/**
	 * Reads marrData and miItemCount directly, so any change to them must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
		
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Kept equal to marrData's length, or 0 when grouping returned null.
			return miItemCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row stores its ViewHolder in the view tag; a recycled row reads it back
			// instead of looking up its views again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_of_createphotoshow1, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_photoshowname);
				holder.llContent = (LinearLayout)convertView.findViewById(R.id.line_content);
				holder.ivImages[0] = (ImageView)convertView.findViewById(R.id.iv_host0);
				holder.ivImages[1] = (ImageView)convertView.findViewById(R.id.iv_host1);
				holder.ivImages[2] = (ImageView)convertView.findViewById(R.id.iv_host2);
				holder.ivImages[3] = (ImageView)convertView.findViewById(R.id.iv_host3);
				
				holder.tvIgnore = (TextView) convertView.findViewById(R.id.tv_ignore);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			int size = marrData[position].miEnd-marrData[position].miFirst+1; 
			// Titles under Day grouping show only the start time; longer periods show start--end.
			// Both end with the photo count in brackets.
			if(miSortwaypos!=0) {
				
				String strTitle = marrData[position].mstrStartTime+"--"+marrData[position].mstrEndTime+" (" +size+")";
				holder.tvTitle.setText(strTitle);
			} else {
				String strTitle = marrData[position].mstrStartTime+" (" +size+")";					
				holder.tvTitle.setText(strTitle);
			}
			holder.tvIgnore.setVisibility(View.GONE);
			ArcLog.i(TAG, "getview position "+position+"size  "+size);
			
			int iImages = 0;
			// Each slot shows its cached bitmap if there is one and is hidden otherwise, so slots
			// whose thumbnails have not loaded yet collapse.
			for(int i=0;i < ThumbManager.ITEM_COUNT;i++){
				int key = mThumbManager.getVisibleItempos(position, i);
				if(ThumbManager.INVALID_POS != key) {
					Bitmap bp = mThumbManager.mThumbMap.get(key);
					if (bp != null) {
						ArcLog.i(TAG, "getview bp pos "+position+"key  "+key);			
						holder.ivImages[i].setImageBitmap(bp);
						holder.ivImages[i].setVisibility(View.VISIBLE);
						iImages++;
					}else {
						ArcLog.i(TAG, "getview bp is null "+position+"key  "+key);
						holder.ivImages[i].setVisibility(View.GONE);
					}
				}else{
					ArcLog.i(TAG, "getview bp invalid key "+position+"key  "+key);
					holder.ivImages[i].setVisibility(View.GONE);
				}
			}
			// tv_ignore is shown only when the group has more photos than slots and all four slots
			// are filled.
			if(size>ThumbManager.ITEM_COUNT&&iImages>=ThumbManager.ITEM_COUNT) {
				holder.tvIgnore.setVisibility(View.VISIBLE);
			}
			return convertView;

		}

		class ViewHolder {
			TextView tvTitle;
			LinearLayout llContent;
			ImageView[] ivImages=new ImageView[ThumbManager.ITEM_COUNT];
			TextView tvIgnore;
		}
	}

}
