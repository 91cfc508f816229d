/*
 * Shows the upload projects and their progress, reading the count and each row's status live from
 * the native bridge whenever the list redraws. The activity registers itself in the PageConfig
 * singleton so other code can reach notifyUploadingStatus, and it removes itself on destroy. A
 * long press offers delete on every row, plus reshare on rows whose status is failed. Each row
 * shows the project name, a destination label, percent or status text, and an icon chosen by
 * status.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;

/** 
 *       Description:
 *			the status of upload project list
 */

public class PublishStatus extends ExtendActivitys.ExtendListActivity
{
	private static final String TAG = "PublishStatus";
	
	/**
	 * Menu info of the current context menu, taken again from the item in onContextItemSelected.
	 */
	public AdapterView.AdapterContextMenuInfo mAcmi;
	public EfficientAdapter mAdapter = null;
	Handler mHandler = new Handler();
	int miCreateType;
	
	
	private int mCurIndex = 0;  
	
	/**
	 * Compared against miStatus reported by the bridge. Values 0 to 3 choose the row's text and
	 * icon.
	 */
	private static final int STATUS_WAITING_FOR_UPLOAD = 0;
	private static final int STATUS_UPLOADING = 1;
	private static final int STATUS_UPLOAD_SUC = 2;
	private static final int STATUS_UPLOAD_FAIL = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.empty_share_list);
		TextView	tvTile = ((TextView) findViewById(R.id.left_text));
		tvTile.setText(R.string.s_share_status);

		
		mAdapter = new EfficientAdapter(this);
		setListAdapter(mAdapter);
		registerForContextMenu(getListView());
		
		// Lets other code reach notifyUploadingStatus; onDestroy clears this after
		// super.onDestroy.
		PageConfig.Instance().mPublishStatus = this;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PageConfig.Instance().mPublishStatus = null;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		mAcmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AlbumConfig.UploadProjectStatus PrjStatus = new AlbumConfig.UploadProjectStatus();
		// Status is fetched fresh for the long-pressed position, so whether reshare appears
		// reflects the current state.
		PhotoJournalNativeBridge.Instance().PJSM_GetUploadProjectStatus(mAcmi.position, PrjStatus);
		
	    menu.setHeaderTitle(R.string.s_options);
	    // Ids 5 and 8 are the values matched in onContextItemSelected.
	    menu.add(0, 5, 0, R.string.s_delete);
	    // reshare is only offered for failed uploads
	    if(STATUS_UPLOAD_FAIL == PrjStatus.miStatus)
	    {
	    	menu.add(0, 8, 0, R.string.s_reshare);
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{

		// Menu info is read from the selected item rather than from the one stored when the menu
		// opened.
		mAcmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	
		item.getItemId();
		boolean bConsumed = true;
		switch (item.getItemId())
		{
		case 8:
			PhotoJournalNativeBridge.Instance().PJSM_ReUpload(mAcmi.position);
			// Redraws at once so the row shows its new status after the re-upload request.
			notifyUploadingStatus();
			break;
		case 5:
			Commandef.delUploadItem(this,mAcmi.position);
			break;
		default:
			bConsumed = super.onContextItemSelected(item);
			break;
		}

		return bConsumed;
	}

	/**
	 * A tap only records the position in mCurIndex; nothing is opened.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		mCurIndex = position;
		
	}

	public void notifyUploadingStatus()
	{
		mAdapter.notifyDataSetChanged();
	}
	private class EfficientAdapter extends BaseAdapter 
	{	
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Asked from the bridge on every call with no cached copy, so the list always follows
			// the bridge's current project count.
			int iCount =PhotoJournalNativeBridge.Instance().PJSM_GetUploadProjectCount();
			return iCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHolder holder;
			ArcLog.i("info", "getView " + position);
			// When convertView is not null, we can reuse it directly, there is
			// no need to re-inflate it. We only inflate a new View when the
			// convertView supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_share_status,
						null);

				// Creates a ViewHolder and store references to the
				// children views we want to bind data to.
				holder = new ViewHolder();
				holder.pjname = (TextView) convertView.findViewById(R.id.pjname);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.email = (TextView) convertView.findViewById(R.id.email);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_status);

				convertView.setTag(holder);
			} 
			else {	
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			

			AlbumConfig.UploadProjectStatus PrjStatus = new AlbumConfig.UploadProjectStatus();
			PhotoJournalNativeBridge.Instance().PJSM_GetUploadProjectStatus(position, PrjStatus);
			holder.pjname.setText(PrjStatus.mstrPrjName);
			// Request type 1 shows the print label. Otherwise the user name is shown when it is
			// non-empty, and the website name for miWebsiteID when it is not.
			if (1 == PrjStatus.miReqType)
			{
				holder.email.setText(R.string.s_print);
			}
			else if ( null != PrjStatus.mstrUserName && 0 != PrjStatus.mstrUserName.length() )
			{
			    holder.email.setText(PrjStatus.mstrUserName);
			}
			else
			{
				holder.email.setText(Commandef.getWebsiteNameByID(PrjStatus.miWebsiteID));
			}
			
			ArcLog.i(TAG, "" + PrjStatus.mstrPrjName + PrjStatus.mstrUserName 
						+ " reqtype = " + PrjStatus.miReqType);
			
			// The percent text is set only for values from 0 to 100; other values clear the text.
			if (PrjStatus.miPercent <= 100 && PrjStatus.miPercent >= 0)
			{
				// Example: miPercent 45 is formatted into s_upload_percent. A value of -1 or 101
				// clears the text instead.
				holder.status.setText(String.format(getString(R.string.s_upload_percent), PrjStatus.miPercent));
				holder.status.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.status.setText("");
				holder.status.setVisibility(View.GONE);
			}
			
		
			ArcLog.d(TAG, String.format("status =%d, pj name = %s, friend = %s, percent=%d", PrjStatus.miStatus, 
				 							PrjStatus.mstrPrjName, PrjStatus.mstrUserName, 
													PrjStatus.miPercent));
			
			// Shown again whatever the check above decided. Every known status except uploading
			// overwrites the text, so uploading rows keep the percent text, or none.
			holder.status.setVisibility(View.VISIBLE);
			// An unknown status changes neither text nor icon, so a recycled row keeps the icon it
			// last showed.
			switch (PrjStatus.miStatus)
			{
				case STATUS_WAITING_FOR_UPLOAD:
					ArcLog.d("publishstatus", "waiting for upload");
					holder.status.setText(R.string.s_waiting);
					holder.icon.setImageResource(R.drawable.stat_wait_for_publish);
					break;	
				case STATUS_UPLOADING:
					ArcLog.d("publishstatus", "uploading");
					holder.icon.setImageResource(R.drawable.stat_publishing);
					break;
				case STATUS_UPLOAD_SUC:
					ArcLog.d("publishstatus", "upload success");
					holder.status.setText(R.string.s_succeeded);
					holder.icon.setImageResource(R.drawable.stat_publish_finished);
					break;
				case STATUS_UPLOAD_FAIL:
					ArcLog.d("publishstatus", "upload fail");
					holder.status.setText(R.string.s_failed);
					holder.icon.setImageResource(R.drawable.stat_publish_failed);
					break;
				default:
					break;
						
			}		

			return convertView;
		}

		/**
		 * Cached child views of one row, kept as the row view's tag.
		 */
		class ViewHolder {
			TextView pjname;
			TextView status;
			TextView email;
			ImageView icon;
		}	
	   
	}

}
