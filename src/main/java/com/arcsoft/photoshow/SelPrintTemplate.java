/*
 * Lets the user pick a print product from a native product catalogue, filtered by page size. On
 * create it asks the native bridge for the product count; if it is zero, it shows a waiting dialog
 * and starts a sync, and the result comes back through onGetTemplateInfo, which posts to mHandler
 * so that the dialog is dismissed and updateTemplate runs on the activity's thread. updateTemplate
 * builds the sorted list of distinct sizes for the spinner. getTemplateBySize then fills
 * mListTemplateIndex with the product indices of the chosen size, which the adapter and the list
 * clicks use to map rows to products. Product details are fetched lazily through getProductInfo
 * and cached, and choosing one stores it in PrintServiceConfig and opens CardInfo.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class SelPrintTemplate extends ExtendActivitys.ExtendListActivity implements CommenInterfaces.PrintServiceGetTemplate,
		HttpThumbnailViewDispRunnable.IDispThumbnail {
	
	private static final String TAG = "SelPrintTemplate";
	
	private static final int DIALOG_WAITING_DOWNLOAD_TEMPLATE = 1;
	
	private static final int REFRESH_TEMPLATE = 0;
	private static final int DOWNLOAD_TEMPLATE_FAIL = 1;

	/**
	 * Static, so the chosen size index carries over into the next instance of this screen;
	 * updateTemplate restores the spinner to it and changeSize compares against it.
	 */
	private static int miSizePos = 0;

	public static class PrintTemplateInfo {
		public int miWidth;
		public int miHeight;
	}

	private static final int GRID_WIDTH = 140;
	private static final int GRID_HEIGHT = 115;

	GridView mgvGrid;
	ProgressBar mpgbLoading;
	TextView mtvTitle;
	TextView mtvTitleHint;
	int miCount = 0;

	/**
	 * Catalogue indices of the products matching the selected size, in catalogue order; list row n
	 * shows product mListTemplateIndex.get(n).
	 */
	public ArrayList<Integer> mListTemplateIndex = new ArrayList<Integer>();
	/**
	 * Distinct width/height pairs across all products, ascending by width; its positions match the
	 * spinner entries one to one.
	 */
	public ArrayList<PrintTemplateInfo> mListTemplateInfo = new ArrayList<PrintTemplateInfo>();
	/**
	 * Cache from product index to its details, filled on first request by getProductInfo.
	 */
	protected HashMap<Integer, PrintServiceConfig.ProductInfo> mProductInfoMap = new HashMap<Integer, PrintServiceConfig.ProductInfo>();
	
	protected HashMap<Integer, Integer> mTemplateSize = new HashMap<Integer, Integer>();

	private String[] mStrSizes;
	private Spinner mspSize;

	private EfficientAdapter meffAdapter;
	/**
	 * Row count reported by the adapter; it must be set to mListTemplateIndex.size() before the
	 * adapter is notified.
	 */
	private int miItemCount = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.sel_print_template);
		PageConfig.Instance().mSelPrintTemplate = this;
		((TextView) findViewById(R.id.left_text))
				.setText(R.string.s_tit_sel_print_template);

		PrintServiceConfig.Instance().mInterfacePrintServiceTemplate = this;
		miCount = PhotoJournalNativeBridge.Instance().PJPS_GetProductCount();

		// With no products loaded yet, the spinner and the empty view stay hidden until the sync
		// reports; the list is built later from mHandler on REFRESH_TEMPLATE.
		if (miCount == 0) {
			mspSize = (Spinner) findViewById(R.id.sp_size);
			mEmptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
			mEmptyLayout.setVisibility(View.GONE);
			mspSize.setVisibility(View.GONE);
			showDialog(DIALOG_WAITING_DOWNLOAD_TEMPLATE);
			PhotoJournalNativeBridge.Instance().PJPS_SyncProduct();
		} else {
			updateTemplate();
		}
		
		ArcLog.i(TAG, "onCreate SelPrintTemplate");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the config singleton so that it stops holding a reference to this
		// activity.
		PrintServiceConfig.Instance().mInterfacePrintServiceTemplate = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the raw adapter position as the product index, unlike onListItemClick, which maps
		// the row through mListTemplateIndex.
		PrintServiceConfig.Instance().mProductInfo = getProductInfo(position);
		ArcLog.i(TAG, "onItemClick");
		Intent intent = new Intent(this, CardInfo.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both click paths start CardInfo with request code 0; a RESULT_OK result finishes this
		// picker as well, while any other result leaves it open.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	/**
	 * Returns the cached details for a product index, or else creates an empty ProductInfo, lets
	 * the native bridge fill it and caches it, so each index is queried natively at most once per
	 * activity; as written it never returns null.
	 */
	public PrintServiceConfig.ProductInfo getProductInfo(int position) {
		PrintServiceConfig.ProductInfo productInfo = mProductInfoMap
				.get(position);
		if (productInfo == null) {
			productInfo = new PrintServiceConfig.ProductInfo();
			PhotoJournalNativeBridge.Instance().PJPS_GetProductInfo(position,
					productInfo);
			mProductInfoMap.put(position, productInfo);
		}
		return productInfo;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Translates the visible row into the catalogue index: if only products 2 and 5 match the
		// size, row 1 selects product 5.
		PrintServiceConfig.Instance().mProductInfo = getProductInfo(mListTemplateIndex
				.get(position));
		ArcLog.i(TAG, "onListItemClick");
		Intent intent = new Intent(this, CardInfo.class);
		startActivityForResult(intent, 0);
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return miItemCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			ArcLog.d(TAG, "enter getView");
			ViewHolder holder;
			// View-holder reuse: child views are looked up once at inflation and kept in the tag,
			// so recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_print_template, null);
				holder = new ViewHolder();
				holder.tvPrintName = (TextView) convertView
						.findViewById(R.id.tv_templatename);
				holder.tvPrintMinPage = (TextView) convertView
						.findViewById(R.id.tv_min_page);
				holder.tvPrintMaxPage = (TextView) convertView
						.findViewById(R.id.tv_max_page);
				holder.tvPrintMterialName = (TextView) convertView
						.findViewById(R.id.tv_material_name);
				holder.tvPrintMterial = (TextView) convertView
						.findViewById(R.id.tv_material);
				holder.ivImage = (HttpThumbnailView) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PrintServiceConfig.ProductInfo productInfo = getProductInfo(mListTemplateIndex
					.get(position));
			if (productInfo != null) {
				ArcLog.d(TAG, String.format("min page = %d",
						productInfo.miMinPages));
				holder.tvPrintName.setText(productInfo.mstrName);
				holder.tvPrintMinPage.setText(Integer
						.toString(productInfo.miMinPages));
				holder.tvPrintMaxPage.setText(Integer
						.toString(productInfo.miMaxPages));
				// An empty material string hides both the material label and its value; the else
				// branch sets them VISIBLE again because a recycled row may have had them hidden.
				if (0 == productInfo.mstrMaterial.length()) {
					ArcLog.d(TAG, "material is 0");
					holder.tvPrintMterialName.setVisibility(View.GONE);
					holder.tvPrintMterial.setVisibility(View.GONE);
				} else {
					ArcLog.d(TAG, "material not 0");
					holder.tvPrintMterialName.setVisibility(View.VISIBLE);
					holder.tvPrintMterial.setVisibility(View.VISIBLE);
					holder.tvPrintMterial.setText(productInfo.mstrMaterial);
				}
				// The thumbnail loads from the product's resource path, and this activity receives
				// the bitmap through dispThumbnail.
				holder.ivImage.setBpSource(productInfo.mstrResourcePath,
						SelPrintTemplate.this, 1);
				
				holder.ivImage.setVisibility(View.VISIBLE);
			} else {
				holder.ivImage.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvPrintName;
			TextView tvPrintMinPage;
			TextView tvPrintMaxPage;
			TextView tvPrintMterialName;
			TextView tvPrintMterial;
			HttpThumbnailView ivImage;
		}
	}
	
	public void dispThumbnail(HttpThumbnailView v, Bitmap bp) {
		// Wraps the view and bitmap in a runnable and posts it to a handler created with the
		// activity, so the view is updated on that handler's thread whatever thread delivered the
		// bitmap.
		HttpThumbnailViewDispRunnable r = new HttpThumbnailViewDispRunnable(v, bp);
		mDispThumbnail.post(r);
	}
	
	Handler mDispThumbnail = new Handler();

	AdapterView.OnItemSelectedListener sellistenerSizes = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			int nPos = mspSize.getSelectedItemPosition();
			changeSize(nPos);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	public void changeSize(int iSizepos) {
		// Ignores a reselection of the current size and -1 (no selection); because updateTemplate
		// calls setSelection with miSizePos, the first callback after setup matches and does
		// nothing.
		if (iSizepos != miSizePos && iSizepos != -1) {
			miSizePos = iSizepos;
			ArcLog.d(TAG, "change size , pos = " + miSizePos);
			getTemplateBySize(mListTemplateInfo.get(iSizepos));
			ArcLog.i(TAG, "groub by size, width = " + mListTemplateInfo.get(iSizepos).miWidth + "height: " 
					+ mListTemplateInfo.get(iSizepos).miHeight);
			if (mListTemplateIndex != null) {
				miItemCount = mListTemplateIndex.size();
				ArcLog.i(TAG, "arr size " + miItemCount);
			} else {
				miItemCount = 0;
				ArcLog.i(TAG, "arr size null");
			}
			meffAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Linear scan that compares by width and height values, because PrintTemplateInfo defines no
	 * equals.
	 */
	private boolean isExistInList(PrintTemplateInfo templateInfo) {
		boolean bIsExist = false;
		for (int j = 0; j < mListTemplateInfo.size(); j++) {
			PrintTemplateInfo tempInfo = mListTemplateInfo.get(j);
			if (templateInfo.miWidth == tempInfo.miWidth 
					&& templateInfo.miHeight == tempInfo.miHeight) {
				bIsExist = true;
				break;
			}
		}
		return bIsExist;
	}
	
	/**
	 * Rebuilds mListTemplateIndex from scratch by scanning every product and keeping the indices
	 * whose parsed width and height equal the given size; Integer.parseInt throws
	 * NumberFormatException if either string is not a plain integer.
	 */
	private void getTemplateBySize(PrintTemplateInfo templateInfo) {
		
		mListTemplateIndex.clear();
		int nCount = PhotoJournalNativeBridge.Instance().PJPS_GetProductCount();
		for (int i = 0; i < nCount; i++) {
			PrintServiceConfig.ProductInfo productInfo = getProductInfo(i);
			ArcLog.d(TAG, "w = " + productInfo.mstrWidth + ",h =" + productInfo.mstrHeight);
			int nWidth = Integer.parseInt(productInfo.mstrWidth);
			int nHeight = Integer.parseInt(productInfo.mstrHeight);
			if (nWidth == templateInfo.miWidth && nHeight == templateInfo.miHeight) {
				mListTemplateIndex.add(i);
			}
		}
		
	}
	
	/**
	 * Only appends sizes that are not already present, and never clears the list, so entries from
	 * earlier calls are kept.
	 */
	private void getPrintTemplateSize() {
		int nCount = PhotoJournalNativeBridge.Instance().PJPS_GetProductCount();
		for (int i = 0; i < nCount; i++) {
			PrintServiceConfig.ProductInfo productInfo = getProductInfo(i);
			ArcLog.d(TAG, "w = " + productInfo.mstrWidth + "h =" + productInfo.mstrHeight);
			int nWidth = Integer.parseInt(productInfo.mstrWidth);
			int nHeight = Integer.parseInt(productInfo.mstrHeight);
			
			PrintTemplateInfo templateInfo = new PrintTemplateInfo();
			templateInfo.miWidth = nWidth;
			templateInfo.miHeight = nHeight;
			if (!isExistInList(templateInfo)) {
				// keep the size list ordered by width
				int j = 0;
				for (j = 0; j < mListTemplateInfo.size(); j++) {
					PrintTemplateInfo tempInfo = mListTemplateInfo.get(j);
					// Inserts before the first entry with a strictly larger width, so equal widths
					// keep arrival order: with [8x8, 12x12], 10x10 goes at index 1, and a later
					// 8x11 also lands at index 1, after 8x8.
					if (templateInfo.miWidth < tempInfo.miWidth) {
						break;
					}
				}
				mListTemplateInfo.add(j, templateInfo);
			}
		}
		
		for (int k = 0; k < mListTemplateInfo.size(); k++) {
			PrintTemplateInfo listInfo = mListTemplateInfo.get(k);
			ArcLog.d(TAG, "list w = " + listInfo.miWidth + "h =" + listInfo.miHeight);
		}
	}

	private void updateTemplate() {
		getPrintTemplateSize();
		// When no sizes exist nothing is built: the spinner, adapter and empty view stay as they
		// were.
		if (mListTemplateInfo.size() > 0) {
			mStrSizes = new String[mListTemplateInfo.size()];
			for (int i = 0; i < mListTemplateInfo.size(); i++) {
				PrintTemplateInfo info = mListTemplateInfo.get(i);
				// Labels use inch marks, so width 8 and height 11 give 8"x11".
				mStrSizes[i] = new String(info.miWidth + "\"" + "x" +info.miHeight
						+ "\"");
			}
			
			mspSize = (Spinner) findViewById(R.id.sp_size);
			mspSize.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapterSizes = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mStrSizes);
			adapterSizes
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mspSize.setAdapter(adapterSizes);
			mspSize.setOnItemSelectedListener(sellistenerSizes);
			ArcLog.d(TAG, "befre set sele , pos = " + miSizePos);
			// Restores the previous choice; the resulting selection callback passes the same
			// position, which changeSize ignores, so the list is filled directly below instead.
			mspSize.setSelection(miSizePos);
			
			getTemplateBySize(mListTemplateInfo.get(miSizePos));
			miItemCount = mListTemplateIndex.size();
			
			getListView().setEmptyView(findViewById(R.id.rl_empty));
			// meffAdapter is assigned here, so any later changeSize call has an adapter to notify.
			setListAdapter(meffAdapter = new EfficientAdapter(this));

			int nPhotoCount = 0;
			
			// A miPrjType of 0 reads the photo count from the personal album and any other value
			// from the friend album, both at miPrjIndex; fewer than 20 photos only shows a toast
			// and does not block the choice.
			if (PrintServiceConfig.Instance().miPrjType == 0) {
				nPhotoCount = AlbumConfig.Instance().getPersonalAlbumInfo(
						PrintServiceConfig.Instance().miPrjIndex).miPhotoNum;
			} else {
				nPhotoCount = AlbumConfig.Instance().getFriendAlbumInfo(
						PrintServiceConfig.Instance().miPrjIndex).miPhotoNum;
			}
			
			if (nPhotoCount < 20) {
				Toast.makeText(
						this,
						String.format(
								getString(R.string.s_tips_less_than_20),
								nPhotoCount), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created with the activity, so its messages run on that thread and may touch views:
	 * REFRESH_TEMPLATE dismisses the dialog and builds the list, while DOWNLOAD_TEMPLATE_FAIL
	 * dismisses it and shows the empty view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_TEMPLATE) {
				if (mdlgWaitingDownloading != null) {
					mdlgWaitingDownloading.dismiss();
				}
				updateTemplate();
			} else {
				if (DOWNLOAD_TEMPLATE_FAIL == msg.what) {
					if (mdlgWaitingDownloading != null) {
						mdlgWaitingDownloading.dismiss();
					}
					getListView().setEmptyView(findViewById(R.id.rl_empty));
				}
			}
			super.handleMessage(msg);
		}
	};

	private ProgressDialog mdlgWaitingDownloading = null;
	private RelativeLayout mEmptyLayout = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = null;
		switch (id) {
		// Android builds the dialog for an id once and reuses it on later showDialog calls; any
		// earlier instance is dismissed first, and the new one is also published to PageConfig.
		case DIALOG_WAITING_DOWNLOAD_TEMPLATE: {
			if (mdlgWaitingDownloading != null) {
				mdlgWaitingDownloading.dismiss();
				mdlgWaitingDownloading = null;
			}

			mdlgWaitingDownloading = new ProgressDialog(this);
			PageConfig.Instance().mdlgWaitingDownloading = mdlgWaitingDownloading;
			mdlgWaitingDownloading
					.setMessage(getString(R.string.s_waiting_download_template));
			mdlgWaitingDownloading.setIndeterminate(true);
			// Cancelable, so the user can dismiss the wait before the sync reports.
			mdlgWaitingDownloading.setCancelable(true);
			dlg = mdlgWaitingDownloading;
			break;
		}
		}
		return dlg;
	}

	public void onGetTemplateInfo(int res) {
		ArcLog.d(TAG,
				String.format(
						"download print template notification,  res = %d", res));
		// Any non-zero result counts as a failed download.
		if (res != 0) {
			mHandler.sendEmptyMessage(DOWNLOAD_TEMPLATE_FAIL);
		} else {
			mHandler.sendEmptyMessage(REFRESH_TEMPLATE);
		}
	}
}
