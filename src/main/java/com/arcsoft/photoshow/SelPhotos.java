/*
 * Lets the user pick photos from a grid for a manual photoshow. initGridData loads the image count
 * from the native bridge and builds one PicLink per image. The scroll listener asks the inherited
 * thumbnail manager for the visible range, and getView draws each cell from mThumbMap. A tap
 * toggles a photo only once its thumbnail is loaded, and it is rejected if the selected total
 * would pass 20,000,000 bytes. The Next button checks count and size, then starts
 * CreatePhotoshow2. A RESULT_OK from it copies the selected link ids into SelPhotosConfig. The
 * mbStop flag gates thumbnail requests, and onDestroy clears the thumbnail cache and the callback
 * registration.
 */
package com.arcsoft.photoshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class SelPhotos extends PhotoGrids implements AdapterView.OnItemClickListener {
    private static final String TAG = "SelPhotos";
    private int SEL_TEMPLATES = 0;
    public ImageAdapter mImageAdapter;
    TextView mtvTitle;
    GridView mgvGrid;
    /**
     * Stays -1 until initGridData runs; the adapter reports this value as its item count.
     */
    int miCount = -1;

    /**
     * Sums the sizes of all selected images, asking the bridge for each image's info. The count is
     * checked first, so with nothing selected the user sees the select-a-photo tip. Example: three
     * selected images of 8,000,000 bytes each give 24,000,000, which shows the size alert instead
     * of continuing.
     */
    private View.OnClickListener mbtnNextListener = new View.OnClickListener() {
        public void onClick(View v) {
            int nSelCount = 0;
            int nImageSize = 0;
            for (int i = 0; i < mMapPics.size(); i++) {
                PicLink pl = mMapPics.get(i);
                if (pl.mbSel) {
                    nSelCount++;

                    // Calculate image size
                    AlbumConfig.ImageInfo imgInfo = new AlbumConfig.ImageInfo();
                    PhotoJournalNativeBridge.Instance().GetImageInfo(pl.miLinkId, imgInfo);
                    nImageSize += imgInfo.mSize;
                }
            }

            ArcLog.d(TAG, "Total image size = " + nImageSize);

            if (nSelCount <= 0) {
                new AlertDialog.Builder(SelPhotos.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.s_tips_select_photo)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create().show();
            } else if (nImageSize > 20000000) {
               // Total size of the selected photos is limited to 20 MB
               new AlertDialog.Builder(SelPhotos.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(
                            String.format(getString(R.string.s_format_max_photoshow_size), 20))
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                   }
               }).create().show();
            } else {
                    Intent intent = new Intent(SelPhotos.this, CreatePhotoshow2.class);
                    Bundle bundle = new Bundle();
                    // The same constant is both the extra and the request code, so
                    // onActivityResult can recognise the reply.
                    bundle.putInt("operation_type", CreatePhotoshowConfig.CREATETYPE.CREATE_MANUAL);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, CreatePhotoshowConfig.CREATETYPE.CREATE_MANUAL);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.sel_photos);
        ArcLog.i(TAG, "enter SelPhotos");

        mtvTitle = (TextView) findViewById(R.id.left_text);
        mgvGrid = (GridView) findViewById(R.id.sel_grid);
        mgvGrid.setSelector(android.R.color.transparent);

        // Clearing the flag lets the scroll listener request thumbnails.
        mbStop = false;
        mgvGrid.setOnItemClickListener(this);

        Button nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(mbtnNextListener);

        // Must run before the adapter is attached, because getCount returns miCount.
        initGridData();

        mImageAdapter = new ImageAdapter(this);
        mgvGrid.setAdapter(mImageAdapter);

        // This int overload sets the window title; the later String call goes to the private
        // setTitle and writes the header text view.
        setTitle(R.string.s_select_photos);

        // Registers this activity as the thumbnail callback target; onDestroy clears it.
        PhotoJournalNativeBridge.Instance().mThumbcallbak = this;

        // Request thumbnails for the visible items while scrolling
        mgvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once back or destroy has set mbStop, scrolling no longer triggers requests.
                if (!mbStop) {
                    if (visibleItemCount > 0) {
                        ArcLog.e(TAG, "request thumbs, firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = " + visibleItemCount
                                + ",totalItemCount = " + totalItemCount);
                        mThumbManager.requestThumbs(firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        setTitle(String.format(getString(R.string.s_format_select_photos), PhotoJournalNativeBridge.Instance().GetImagesCount()));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        return;
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        return;
    }

    protected void onDestroy() {
        ArcLog.i(TAG, "xxxxxxxxxxxxxxxxxxxxxxdestroy selphotos");

        // Set first so that any scroll event arriving during teardown requests no thumbnails.
        mbStop = true;

        // clean thumbs in cache.
        PhotoJournalNativeBridge.Instance().PrepareThumbs(0, 0);

        // Undoes the registration made in onCreate.
        PhotoJournalNativeBridge.Instance().mThumbcallbak = null;
        super.onDestroy();

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ArcLog.i(TAG, "onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen without setting a result and stops further thumbnail
                // requests.
                mbStop = true;
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same sum as the Next button; the test is strictly greater, so a total of exactly
     * 20,000,000 bytes is allowed.
     */
    private boolean isExceedMaxSize() {
        int nImageSize = 0;

        for (int i = 0; i < mMapPics.size(); i++) {
            PicLink pl = mMapPics.get(i);
            if (pl.mbSel) {
                // Calculate image size
                AlbumConfig.ImageInfo imgInfo = new AlbumConfig.ImageInfo();
                PhotoJournalNativeBridge.Instance().GetImageInfo(pl.miLinkId, imgInfo);
                nImageSize += imgInfo.mSize;
            }
        }

        return nImageSize > 20000000;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bitmap bp = null;
        ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) view.getTag();
        // Re-reads the check view from the tapped cell, so the holder matches the view actually
        // shown.
        holder.imCheck = (ImageView) view.findViewById(R.id.im_check);

        PicLink pl = mMapPics.get(position);
        if (pl != null) {
            bp = mThumbMap.get(pl.miLinkId);
        }
        // Only items whose thumbnail is loaded can be toggled
        if (bp != null) {
            // The flag is flipped before the size check so the new photo counts in the sum.
            // Example: with 15,000,000 bytes selected, tapping a 6,000,000-byte photo gives
            // 21,000,000, so the flag is flipped back and an error is shown.
            pl.mbSel = !pl.mbSel;
            if (pl.mbSel) {
                if (isExceedMaxSize()) {
                    pl.mbSel = !pl.mbSel;
                    Commandef.showErrorInfo(this, R.string.s_select_photos,
                            String.format(getString(R.string.s_format_max_photoshow_size), 20));
                } else {
                    holder.imCheck.setVisibility(View.VISIBLE);
                }
            } else {
                holder.imCheck.setVisibility(View.INVISIBLE);
            }
            // Forces the cell to redraw with the new check state.
            view.invalidate();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CreatePhotoshowConfig.CREATETYPE.CREATE_MANUAL) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                // The array is sized for every picture, but only the first j slots are filled;
                // miPhotosize records j for readers.
                SelPhotosConfig.Instance().miPhotos = new int[mMapPics.size()];
                int j = 0;
                for (int i = 0; i < mMapPics.size(); i++) {
                    PicLink pl = mMapPics.get(i);
                    if (pl.mbSel) {
                        SelPhotosConfig.Instance().miPhotos[j] = pl.miLinkId;
                        j++;
                    }
                }
                SelPhotosConfig.Instance().miPhotosize = j;
                finish();
            }
            // A cancel is passed on to the caller, but this screen stays open so the selection can
            // be changed.
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
            }
        }

    }

    /**
     * Selects the bridge's image source and reads the count. When miKeepData is 0 or less, it
     * clears the shared selection and template id and maps each index to an unselected PicLink
     * whose link id equals that index. Otherwise mMapPics is left untouched.
     */
    public void initGridData() {
        PhotoJournalNativeBridge.Instance().SelSrcEngine(-1, 0);
        miCount = PhotoJournalNativeBridge.Instance().GetImagesCount();
        ArcLog.i(TAG, "sel photos initGridData ");

        int i = 0;
        if (SelPhotosConfig.Instance().miKeepData <= 0) {
            SelPhotosConfig.Instance().miPhotos = null;
            SelPhotosConfig.Instance().miPhotosize = 0;

            for (i = 0; i < miCount; i++) {
                mMapPics.put(i, new PicLink(false, i));
            }
            
            ArcLog.i(TAG, "initGridData " + i);

            
            SelPhotosConfig.Instance().miSelTemplateId = -1;
        }
        // Reset on every call, so kept data survives only a single initialisation.
        SelPhotosConfig.Instance().miKeepData = 0;
    }

    /**
     * Writes the header text view, not the activity window title.
     */
    private void setTitle(String string) {
        mtvTitle.setText(string);
    }

    @Override
    protected void notifyDataSetChanged() {
        mImageAdapter.notifyDataSetChanged();
    }

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            // Based on the native image count, not the map size.
            return miCount;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.sel_image, null);
                // Fixes each cell at 90 by 90 pixels regardless of screen density.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(90, 90);
                convertView.setLayoutParams(param);
                holder = new ViewHolder();
                holder.imPic = (GridItem) convertView.findViewById(R.id.im_pic);
                holder.imPic.setAdjustViewBounds(false);
                holder.imPic.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imCheck = (ImageView) convertView.findViewById(R.id.im_check);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                PicLink pl = mMapPics.get(position);
                Bitmap bp = null;
                if (pl != null) {
                    bp = mThumbMap.get(pl.miLinkId);
                } else {
                    ArcLog.i(TAG, "pl is null" + position);
                }
                // With no thumbnail loaded, both the picture and the check are hidden, even for a
                // selected photo.
                if (bp != null) {
                    holder.imPic.setImageBitmap(bp);
                    holder.imPic.setVisibility(View.VISIBLE);

                    // The bitmap was found through pl, so pl is non-null here.
                    if (pl.mbSel) {
                        holder.imCheck.setVisibility(View.VISIBLE);
                    } else {
                        holder.imCheck.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    ArcLog.i(TAG, "bp is null" + position);
                    holder.imPic.setVisibility(View.INVISIBLE);
                    holder.imCheck.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        class ViewHolder {
            GridItem imPic;
             ImageView imCheck;
        }
    }

}
