/*
 * Lets the user deselect and reorder the photos of an existing album before choosing its template.
 * onCreate loads the album info for the project in SelPhotosConfig and selects that project as the
 * source engine. Unless kept data is present, it fills mMapPics with one selected PicLink per
 * photo in order, then shows them in a grid whose thumbnails are requested as it scrolls. A tap
 * toggles a photo's selection. A long press starts a drag: a floating DragView follows the finger
 * through a touch listener installed on the grid, and release swaps the source and target
 * PicLinks. Next copies the selected link ids, in grid order, into SelPhotosConfig and opens
 * CreatePhotoshow2 in edit mode. When that returns RESULT_OK, this activity finishes with
 * RESULT_OK too.
 */
package com.arcsoft.photoshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class EditPhotos extends PhotoGrids implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "EditPhotos";
	public ImageAdapter mImageAdapter;
	ProgressBar mpgbLoading;
	/**
	 * mvSrc is the grid cell hidden while its photo is dragged; it is shown again on release.
	 */
	View mvSrc, mvDst, mvTmp;
	int miSrcPos, miDstPos, miTmpPos;
	TextView mtvTitleHint, mtvTitle;
	GridView mgvGrid;
	DragView mivDrag;
	/**
	 * org holds the dragged cell's left/top in grid coordinates at the long press, and anchor
	 * holds that cell's centre in screen coordinates; moves are measured from these.
	 */
	int[] org = new int[2];
	int[] anchor = new int[2];
	AlbumConfig.AlbumInfo mAif;
	int miCount = -1;
	/**
	 * Top of the button bar, used as the lowest edge the drag view may reach; -1 means not yet
	 * read, and onCreate resets it.
	 */
	static int miTopofLnLayout;

	/**
	 * Request code for CreatePhotoshow2; onActivityResult matches it.
	 */
	private int CHANG_TEMPLATE = 0;

	LinearLayout mlnLayout;
	View.OnTouchListener mivTouchListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ed_photos);
		TextView tvTitle = (TextView) findViewById(R.id.left_text);
		tvTitle.setText(R.string.s_edit_photoshow);
		mAif = new AlbumConfig.AlbumInfo();
		PhotoJournalNativeBridge.Instance().GetAlbumInfo(
				SelPhotosConfig.Instance().miEditPjType,
				SelPhotosConfig.Instance().miEditPjId, mAif);

		mtvTitle = (TextView) findViewById(R.id.left_text);

		mgvGrid = (GridView) findViewById(R.id.sel_grid);
		mgvGrid.setSelector(android.R.color.transparent);
		mgvGrid.setOnItemClickListener(this);
		mgvGrid.setOnItemLongClickListener(this);

		Button btnNextButton = (Button) findViewById(R.id.btn_next);
		btnNextButton.setOnClickListener(mBtnNextListener);
		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(mBtnBackListener);

		// The grid gets this listener only from a long press that starts a drag until ACTION_UP,
		// so normal taps and scrolling are unaffected otherwise.
		mivTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();

				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:

					break;

				case MotionEvent.ACTION_MOVE:
					// The drag view follows the finger by the raw distance moved since the long
					// press. For example, org (100,200), anchor (145,245) and finger (165,260) give
					// l=120, t=215.
					int l = org[0] + x - anchor[0];
					int r = org[0] + x + mivDrag.getWidth() - anchor[0];
					int t = org[1] + y - anchor[1];
					int b = org[1] + y - anchor[1] + mivDrag.getHeight();

					// keep the dragged view above the button bar
					if (b > miTopofLnLayout) {
						// For example, a bottom of 520 with the bar top at 500 moves both t and b
						// up by 20, keeping the height.
						t -= (b - miTopofLnLayout);
						b -= (b - miTopofLnLayout);
					}

					mivDrag.layout(l, t, r, b);
					mivDrag.invalidate();
					tryGetTransferRect((int) event.getX(), (int) event.getY());
					break;
				case MotionEvent.ACTION_UP:
					// The drag view is parked off-screen at (-90,-90)-(0,0) rather than removed,
					// so the next long press can reuse it.
					mivDrag.layout(-90, -90, 0, 0);
					mivDrag.invalidate();
					// The listener is removed before the drop, so later touches go back to the
					// grid; the drop uses grid-relative coordinates because the event comes from
					// the grid.
					mgvGrid.setOnTouchListener(null);
					dropTransferRect((int) event.getX(), (int) event.getY());
					mvSrc.setVisibility(View.VISIBLE);
					break;
				default:
					// Other actions are not consumed and fall through to the grid's own handling.
					return false;
				}
				return true;
			}
		};

		AbsoluteLayout absL = (AbsoluteLayout) findViewById(R.id.al_edphotos);
		mivDrag = new DragView(this);

		absL.addView(mivDrag);
		mivDrag.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// 90 by 90 matches the size given to each grid cell in getView.
		mivDrag.layout(0, 0, 90, 90);

		mivDrag.invalidate();

		mlnLayout = (LinearLayout) findViewById(R.id.ln_btn);
		// Reset here so the first long press reads the bar's top from this activity's layout.
		miTopofLnLayout = -1;

		initGridData();

		mivDrag.setBitmaps(
				null,
				BitmapFactory.decodeResource(getResources(),
						R.drawable.stat_selpic));

		mgvGrid.setAdapter(mImageAdapter = new ImageAdapter(this));
		setTitle(R.string.s_edit_photo);

		// Registers this activity for thumbnail callbacks; onDestroy clears it so the bridge stops
		// calling a finished activity.
		PhotoJournalNativeBridge.Instance().mThumbcallbak = this;

		mgvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Thumbnails are requested only for the visible range; an empty grid requests
				// nothing.
				if (visibleItemCount > 0) {
					mThumbManager.requestThumbs(firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});

		// Replaces the title set just above with one that includes the image count, which depends
		// on SelSrcEngine having run in initGridData.
		setTitle(String.format(getString(R.string.s_edit_pictures),
				PhotoJournalNativeBridge.Instance().GetImagesCount()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		PhotoJournalNativeBridge.Instance().mThumbcallbak = null;
		super.onDestroy();
	}

	private View.OnClickListener mBtnBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditPhotos.this.setResult(RESULT_CANCELED);
			EditPhotos.this.finish();
		}
	};

	private View.OnClickListener mBtnNextListener = new View.OnClickListener() {
		public void onClick(View v) {

			int iNum;
			// The array is sized for every photo, but only the first iNum slots are filled; for
			// example, 5 photos with positions 2 and 4 deselected give the link ids at positions
			// 0, 1 and 3, and a size of 3.
			SelPhotosConfig.Instance().miPhotos = new int[mMapPics.size()];
			iNum = 0;
			for (int i = 0; i < mMapPics.size(); i++) {
				PicLink pl = mMapPics.get(i);
				if (pl.mbSel) {
					SelPhotosConfig.Instance().miPhotos[iNum++] = pl.miLinkId;
				}
			}
			SelPhotosConfig.Instance().miPhotosize = iNum;

			// With no photo selected, the shared selection is cleared and an alert is shown; the
			// activity stays open.
			if (iNum <= 0) {

				SelPhotosConfig.Instance().miPhotos = null;
				SelPhotosConfig.Instance().miPhotosize = 0;

				new AlertDialog.Builder(EditPhotos.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.s_keep_photo_tips)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
				return;
			}

			Intent intent = new Intent(EditPhotos.this,
					CreatePhotoshow2.class);
			Bundle bundle = new Bundle();
			bundle.putInt("operation_type",
					CreatePhotoshowConfig.CREATETYPE.EDIT_PHOTOSHOW);
			// The album's current template id is passed so the next screen starts from it.
			bundle.putInt("template_id", mAif.miTemplateId);
			intent.putExtras(bundle);
			startActivityForResult(intent, CHANG_TEMPLATE);
		}
	};

	public void initGridData() {
		miCount = mAif.miPhotoNum;

		// The project must be selected as the source engine before thumbnails or the image count
		// are read.
		PhotoJournalNativeBridge.Instance().SelSrcEngine(
				SelPhotosConfig.Instance().miEditPjType,
				SelPhotosConfig.Instance().miEditPjId);

		// without kept data, start with every photo selected in its original order
		if (SelPhotosConfig.Instance().miKeepData <= 0) {
			SelPhotosConfig.Instance().miPhotos = null;
			SelPhotosConfig.Instance().miPhotosize = 0;

			for (int i = 0; i < mAif.miPhotoNum; i++) {
				mMapPics.put(i, new PicLink(true, i));
			}

			// A fresh start also clears any description left from an earlier pass and resets the
			// chosen template to the album's own.
			SelPhotosConfig.Instance().mstrDesc = null;
			SelPhotosConfig.Instance().miSelTemplateId = mAif.miTemplateId;
		}

		// Kept data applies to one opening only; it is cleared here, so a later onCreate rebuilds
		// the list unless a caller sets it again. When it was set, mMapPics is left as it was.
		SelPhotosConfig.Instance().miKeepData = 0;
		return;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped view's holder comes from the tag set in getView; a photo whose thumbnail is
		// not loaded yet cannot be toggled.
		Bitmap bp = null;
		ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) view.getTag();
		PicLink pl = mMapPics.get(position);

		if (null != pl) {
			bp = mThumbMap.get(pl.miLinkId);
		}

		if (bp != null) {
			pl.mbSel = !pl.mbSel;
			if (pl.mbSel) {
				holder.imCheck.setVisibility(View.VISIBLE);
			} else {
				holder.imCheck.setVisibility(View.INVISIBLE);
			}
			view.invalidate();
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		int[] xy = new int[2];

		// The bar's top is read once, on the first long press after onCreate, and then reused for
		// every drag.
		if (miTopofLnLayout < 0) {
			miTopofLnLayout = mlnLayout.getTop();
		}

		view.getLocationOnScreen(xy);
		float x, y;
		int t, b;

		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();

		// Centre of the cell on screen; for example, a cell at (100,200) that is 90 wide and high
		// gives (145,245).
		x = xy[0] + viewWidth / (float) 2.0;
		y = xy[1] + viewHeight / (float) 2.0;

		ArcLog.i(TAG, "onItemLongClick: ACTION_MOVE");
		PicLink pl = mMapPics.get(position);
		Bitmap bp = mThumbMap.get(pl.miLinkId);
		// The drag starts only when the thumbnail is loaded, but true is returned either way, so
		// the long press never also counts as a click.
		if (bp != null) {
			mgvGrid.setOnTouchListener(mivTouchListener);
			mivDrag.setDragBitmap(bp);
			// The drag view shows a check mark when the dragged photo is selected.
			if (pl.mbSel) {
				mivDrag.setUseCheck(true);
			} else {
				mivDrag.setUseCheck(false);
			}

			mivDrag.invalidate();
			// The drag view starts exactly over the cell, using the cell's position in its parent
			// and the same clamping as in ACTION_MOVE.
			int l = view.getLeft();
			int r = view.getRight();
			t = view.getTop();
			b = view.getBottom();

			if (b > miTopofLnLayout) {
				t -= (b - miTopofLnLayout);
				b -= (b - miTopofLnLayout);
			}

			mivDrag.layout(l, t, r, b);
			mivDrag.invalidate();

			org[0] = l;
			org[1] = t;
			anchor[0] = (int) x;
			anchor[1] = (int) y;

			mvSrc = view;
			mvSrc.setVisibility(View.INVISIBLE);
			miSrcPos = position;

			mvTmp = mvSrc;
			miTmpPos = miSrcPos;
		}

		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ed_photos, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_ch_template:
			// Changing the template runs the same steps as Next; that handler never reads its view
			// argument, so null is passed.
			mBtnNextListener.onClick(null);
			return true;
		case R.id.menu_desc: {
			Commandef.redescPrj(this,
					SelPhotosConfig.Instance().miEditPjType,
					SelPhotosConfig.Instance().miEditPjId);
		}
			return true;
		}

		// Items not handled above, other than submenus, only show their title as a toast.
		if (item.hasSubMenu()) {
			return false;
		} else {
			Toast toast = Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT);
			toast.show();
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result closes this screen; a cancel returns the user to the grid with
		// their changes kept.
		if (requestCode == CHANG_TEMPLATE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private int tryGetTransferRect(int x, int y) {
		int nRet = -1;
		int pos = -1;

		if (nRet != -1 && pos != miDstPos) {
		}

		return -1;
	}

	private int dropTransferRect(int x, int y) {
		// pointToPosition gives -1 when the finger is released off any cell; the null checks below
		// then skip the swap when either position has no PicLink.
		miDstPos = mgvGrid.pointToPosition(x, y);

		if (miDstPos != miSrcPos) {
			int iTmp;
			boolean bSel;

			PicLink plSrc = mMapPics.get(miSrcPos);
			PicLink plDst = mMapPics.get(miDstPos);

			// swap the two entries
			if (null != plSrc) {
				// The contents are swapped rather than the map entries, so both the link id and
				// the selection move; for example, dropping position 0 (id 0, selected) on
				// position 3 (id 3, not selected) leaves position 0 with id 3, not selected.
				if (null != plDst) {
					iTmp = plSrc.miLinkId;
					bSel = plSrc.mbSel;

					plSrc.miLinkId = plDst.miLinkId;
					plSrc.mbSel = plDst.mbSel;

					plDst.miLinkId = iTmp;
					plDst.mbSel = bSel;
				}
			}

			// The grid is redrawn whenever the positions differ, even if no swap happened.
			mImageAdapter.notifyDataSetChanged();
		}
		return -1;
	}

	private void setTitle(String str) {
		// Writes to the left title view, which is the same view as tvTitle in onCreate.
		mtvTitle.setText(str);
	}

	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		public int getCount() {
			// The count comes from the album info, so every photo has a cell whether or not its
			// PicLink exists.
			return mAif.miPhotoNum;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views keep their holder in the tag, so the child lookups happen only once
			// per view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sel_image, null);
				convertView.setLayoutParams(new GridView.LayoutParams(90, 90));
				holder = new ViewHolder();
				holder.imPic = (GridItem) convertView.findViewById(R.id.im_pic);
				holder.imPic.setAdjustViewBounds(false);
				holder.imPic.setScaleType(ImageView.ScaleType.FIT_XY);

				holder.imCheck = (ImageView) convertView
						.findViewById(R.id.im_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			PicLink pl = mMapPics.get(position);
			Bitmap bp = null;
			if (null != pl) {
				bp = mThumbMap.get(pl.miLinkId);
			}
			// Cells whose thumbnail is not loaded yet stay blank until a later redraw finds it in
			// mThumbMap.
			if (bp != null) {
				holder.imPic.setImageBitmap(bp);
				holder.imPic.setVisibility(View.VISIBLE);
				if (pl.mbSel) {
					holder.imCheck.setVisibility(View.VISIBLE);
				} else {
					holder.imCheck.setVisibility(View.INVISIBLE);
				}

			} else {
				holder.imPic.setVisibility(View.INVISIBLE);
				holder.imCheck.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			GridItem imPic;
			ImageView imCheck;
		}
	}

	@Override
	protected void notifyDataSetChanged() {
		mImageAdapter.notifyDataSetChanged();
	}

}
