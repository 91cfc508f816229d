/*
 * Shows the user's personal photo albums in a list, starts playback or editing from it, and
 * handles the context menu actions for each album. Row count and row content come from
 * PhotoJournalNativeBridge and the AlbumConfig cache, and the selected row index is shared with
 * other screens through AlbumConfig.miShowPrjIndex and SelPhotosConfig. While the activity lives
 * it is reachable through PageConfig.mMyList and receives app-wide messages on a handler
 * registered under "mylist". Some replies arrive later: the edit result, server registration and
 * list refresh. These reuse mAcmi and mMenuId, which onContextItemSelected sets.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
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
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class MyList extends ExtendActivitys.ExtendListActivity {
    private static final String TAG = "MyList";
	public EfficientAdapter mAdapter = null;
	/**
	 * Id of the last chosen context menu item; notifyRegistServer reads it later to pick the share
	 * or publish screen.
	 */
	private int mMenuId = 0;
	private final int EDIT_PHOTOS = 0;
	private final int DOWNLOAD_TEMPLATE = 1;
	private final int START_PHOTOSHOW = 2;
	private final int REFRESH_LIST = 3;
	/**
	 * Receives app-wide messages through the "mylist" registration. Message 257 reads the album at
	 * miShowPrjIndex, writes it back with SetProjectInfo, and then plays it only if its template
	 * is present: template 1007 opens PlainSlideshow, and any other template is passed to
	 * mGeneralHandler.
	 */
	private Handler mGlobalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 257:
				ArcLog.e(TAG, "In my list handle");
				AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
				PhotoJournalNativeBridge.Instance().GetAlbumInfo(0, AlbumConfig.Instance().miShowPrjIndex, aIf);
				PhotoJournalNativeBridge.Instance().SetProjectInfo(AlbumConfig.Instance().miShowPrjIndex, 0, aIf);
				if (Commandef.isTemplateExist(aIf.miTemplateId)) {
					if (1007 == aIf.miTemplateId) {
            	        Intent intent = new Intent(MyList.this, PlainSlideshow.class);
            	        MyList.this.startActivity(intent);
					} else {
						mGeneralHandler.sendEmptyMessage(START_PHOTOSHOW);
					}
					ArcLog.d(TAG, "template exist, id =" + aIf.miTemplateId);
				} else {
					ArcLog.d(TAG, "template don't exit");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs deferred UI work on this activity's thread: START_PHOTOSHOW plays the album at
	 * miShowPrjIndex, and REFRESH_LIST redraws rows and scrolls to the top.
	 */
	private Handler mGeneralHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (START_PHOTOSHOW == msg.what) {
				ArcLog.e(TAG ,"show index = " + AlbumConfig.Instance().miShowPrjIndex);
				Commandef.showOneAlbum(MyList.this, 0, AlbumConfig.Instance().miShowPrjIndex);
			} else if (REFRESH_LIST == msg.what) {
				// Selection is set both before and after the data change so the list ends up on
				// the first row.
				MyList.this.setSelection(0);
				mAdapter.notifyDataSetChanged();
				MyList.this.setSelection(0);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Saved by onContextItemSelected; editAlbum and notifyRegistServer later read its position, so
	 * they assume a context menu choice came first.
	 */
	public AdapterView.AdapterContextMenuInfo mAcmi;
	/**
	 * Sentinel for updateAlbum that reloads every album instead of one index.
	 */
	public static final int UPDATE_ALL_ALBUM = -1;
	static final int APP_EXIT = 1;
	/**
	 * Finishes the activity when APP_EXIT arrives; the back key posts it with a one-second delay.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case APP_EXIT:
				ArcLog.i(TAG, "msg APP_EXIT");
				finish();
				break;
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ArcLog.i(TAG, "onCreate");
		setContentView(R.layout.empty_list);
		getListView().setEmptyView(findViewById(R.id.rl_empty));
    	setListAdapter(mAdapter = new EfficientAdapter(this));
    	registerForContextMenu(getListView());
    	
    	// Publishes this instance for other code until onDestroy clears it, and registers for
    	// messages such as 257.
    	PageConfig.Instance().mMyList = this;
    	PhotoJournalApp.registerHandler(mGlobalHandler, "mylist");
    }

    @Override  
    protected void onDestroy() {
    	ArcLog.i(TAG, "onDestroy");
    	PhotoJournalApp.unregisterHandler("mylist");
    	PageConfig.Instance().mMyList = null;
    	super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	ArcLog.i(TAG, "onKeyDown");
    	boolean ret;
    	switch (keyCode) {
		// Back sends usage statistics, resets the counters and exits one second later rather than
		// through the default back handling.
		case KeyEvent.KEYCODE_BACK:
			ArcLog.i(TAG, "KEYCODE_BACK");
			PhotoJournalNativeBridge.Instance().PJSM_FunctionStatistic(PhotoJournalNativeBridge.Instance().mCounter.count(), PhotoJournalNativeBridge.Instance().mCounter.countPlay());
			PhotoJournalNativeBridge.Instance().mCounter.reset();
			mHandler.sendEmptyMessageDelayed(APP_EXIT, 1000);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
        return ret;
    }
    
	/**
	 * Item ids 1 to 5 and 7 must match the cases in onContextItemSelected; id 6 is not used.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.s_options);
		int groupId = 0;
		menu.add(groupId, 1, groupId, R.string.s_share);
		menu.add(groupId, 2, groupId, R.string.s_publish);
		menu.add(groupId, 3, groupId, R.string.s_print);
		menu.add(groupId, 4, groupId, R.string.s_edit);
		menu.add(groupId, 5, groupId, R.string.s_delete);
		menu.add(groupId, 7, groupId, R.string.s_information);
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean ret;
		// Record the row and action first, because async callbacks such as notifyRegistServer rely
		// on them after this method returns.
		mAcmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mMenuId = item.getItemId();
		AlbumConfig.Instance().miShowPrjIndex = mAcmi.position;
		switch (item.getItemId()) {
		case 1:
			Commandef.sharePhotoJournal(this, 1, 0, mAcmi.position);
			ret = true;
			break;
		case 2:
			Commandef.sharePhotoJournal(this, 2, 0, mAcmi.position);
			ret = true;
			break;
		case 3:
			Commandef.printPrj(this, 3, 0, mAcmi.position);
			ret = true;
			break;
		case 4:
			// Editing needs the SD card; with no card the choice does nothing but is still
			// reported as handled.
			if (PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable) {
				// A project that is still in progress cannot be edited or deleted; the user gets
				// an uploading error instead.
				if (Commandef.isProjectInProgressing(0, mAcmi.position)) {
					Commandef.showErrorInfo(this, R.string.s_photoshow, R.string.s_err_project_uploading);
				} else {
					SelPhotosConfig.Instance().miEditPjType = 0;
					SelPhotosConfig.Instance().miEditPjId = mAcmi.position;
					Intent intent = new Intent(this, EditPhotos.class);
					startActivityForResult(intent, EDIT_PHOTOS);
				}
			}
			ret = true;
			break;
		case 5:
			if (Commandef.isProjectInProgressing(0, mAcmi.position)) {
				Commandef.showErrorInfo(this, R.string.s_photoshow, R.string.s_err_project_uploading);
			} else {
				Commandef.delPrj(this, 0, mAcmi.position);
			}
			ret = true;
			break;
		case 7:
			Commandef.infoPrj(this, 0, mAcmi.position);
			ret = true;
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable) {
			AlbumConfig.Instance().miShowPrjIndex = position;
			AlbumConfig.AlbumInfo aIf = AlbumConfig.Instance().getPersonalAlbumInfo(position);
			if (!Commandef.isTemplateExist(aIf.miTemplateId)) {
				if (aIf.miTemplateId == 0) {
					PageConfig.Instance().mbExtraUi = true;
					Commandef.acquireDeleteDamagedPhotoshow(this, 0, position);
				} else if (aIf.miTemplateId == 1008 || aIf.miTemplateId == 1001) {
					Commandef.showErrorInfo(this, R.string.s_photoshow, R.string.s_err_resource_lost);
				} else {
					PageConfig.Instance().mbExtraUi = true;
					Commandef.acquireDownloadTemplate(this, 0, aIf.miTemplateId, DOWNLOAD_TEMPLATE);
				}
			} else {
				if (1007 == aIf.miTemplateId) {
					PhotoJournalNativeBridge.Instance().mCounter.increasePlay(aIf.miTemplateId);
					Intent intent = new Intent(MyList.this, PlainSlideshow.class);
					startActivity(intent);
				} else {
					PhotoJournalNativeBridge.Instance().mCounter.increasePlay(aIf.miTemplateId);
					Commandef.showOneAlbum(this, 0, position);
				}
			}
		}
	}
	
	/**
	 * Raises the visible row limit used by EfficientAdapter.getCount and redraws the list.
	 */
	public void notifyNewJournal(int iValue)
	{
		AlbumConfig.Instance().mPjMan.miPersonalMax = iValue;
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArcLog.d(TAG, "enter onActivityResult, requestCode =" + requestCode + ", resultcode = " + resultCode);
		if (requestCode == EDIT_PHOTOS) {
			// Only a successful EditPhotos result applies the edit; a cancel leaves the album
			// unchanged.
			if (resultCode == RESULT_OK) {
				editAlbum();
			}
		} else if (requestCode != DOWNLOAD_TEMPLATE && requestCode == DOWNLOAD_TEMPLATE && resultCode == RESULT_OK) {
			showDialog(DIALOG_WAITING_REGISTSERVER);
		}
	}
    
	/**
	 * Creates the album natively from the SelPhotosConfig selection and reads back index 0 as the
	 * new personal album. An empty or null photo array only logs and creates nothing.
	 */
	public void createAlbum() {
		if (SelPhotosConfig.Instance().miPhotos != null && SelPhotosConfig.Instance().miPhotos.length > 0) {
			ArcLog.i(TAG, "SelPhotosConfig.Instance().mstrPhotoshowName = " + SelPhotosConfig.Instance().mstrPhotoshowName);
			PhotoJournalNativeBridge.Instance().NewAlbum(0, SelPhotosConfig.Instance().mstrPhotoshowName, SelPhotosConfig.Instance().miSelTemplateId, SelPhotosConfig.Instance().miPhotos, SelPhotosConfig.Instance().miPhotosize);
			addAlbum(0);
			setSelection(0);
			mAdapter.notifyDataSetChanged();
			setSelection(0);
		} else {
			ArcLog.i(TAG, "refuse to new album for size is 0");
		}
    }

	/**
	 * Applies the SelPhotosConfig selection to album miEditPjId and then refreshes the cached
	 * entry at mAcmi.position, which case 4 set to the same row.
	 */
	public void editAlbum() {
		if (SelPhotosConfig.Instance().miPhotos != null && SelPhotosConfig.Instance().miPhotos.length > 0) {
			PhotoJournalNativeBridge.Instance().EditAlbum(0, SelPhotosConfig.Instance().miEditPjId, SelPhotosConfig.Instance().miSelTemplateId, SelPhotosConfig.Instance().mstrDesc, SelPhotosConfig.Instance().miPhotos, SelPhotosConfig.Instance().miPhotosize);
			ArcLog.i(TAG, "template id" + SelPhotosConfig.Instance().miSelTemplateId);
			updateAlbum(mAcmi.position);
			mAdapter.notifyDataSetChanged();
		} else {
			ArcLog.i(TAG, "refuse to new album for size is 0");
		}
	}
	
	/**
	 * UPDATE_ALL_ALBUM clears the cache and reloads indices 0 to count-1. Any other index outside
	 * 0 to count-1 is ignored, so with 3 albums an index of 3 does nothing.
	 */
	public void updateAlbum(int index) {
		ArcLog.i(TAG, "update album @ index = " + index);
		PhotoJournalNativeBridge nat = PhotoJournalNativeBridge.Instance();
        if (index == MyList.UPDATE_ALL_ALBUM) {
        	AlbumConfig.Instance().mListPersonalAlbums.clear();
    		for (int i=0; i<nat.GetAlbumCount(0); ++i) {
    			AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
    			PhotoJournalNativeBridge.Instance().GetAlbumInfo(0, i, aIf);
    			AlbumConfig.Instance().addAlbumInfo(i, aIf);
    		}
        } else if (index >=0 && index < nat.GetAlbumCount(0)) {
    		ArcLog.i(TAG, "update album while getalbuminfo " + index);
			AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
			PhotoJournalNativeBridge.Instance().GetAlbumInfo(0, index, aIf);
			AlbumConfig.Instance().addAlbumInfo(index, aIf);
        }
	}
	
	public void addAlbum(int index) {
		ArcLog.i(TAG, "addAlbum while getalbuminfo " + index);
		AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
		PhotoJournalNativeBridge.Instance().GetAlbumInfo(0, index, aIf);
		AlbumConfig.Instance().addNewPersonalAlbum(aIf);
	}

	private static final int DIALOG_WAITING_REGISTSERVER = 1;
	private ProgressDialog mdlgWaitingRegistServer = null;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
    	switch (id) {
    	case DIALOG_WAITING_REGISTSERVER:
    		if (mdlgWaitingRegistServer != null) {
    			mdlgWaitingRegistServer.dismiss();
    			mdlgWaitingRegistServer = null;
        	}
    		mdlgWaitingRegistServer = new ProgressDialog(this);
    		mdlgWaitingRegistServer.setMessage(getString(R.string.s_wait_register));
    		mdlgWaitingRegistServer.setIndeterminate(true);
    		mdlgWaitingRegistServer.setCancelable(true);
    		dlg = mdlgWaitingRegistServer;
    		break;
    	default:
    		dlg = null;
    		break;
    	}
    	return dlg;
	}
	/**
	 * Hiding only dismisses the dialog; it does nothing if the dialog was never created.
	 */
	public void setWaitingRegisterProgressDlg(boolean bShow) {
		if (bShow == true) {
			showDialog(DIALOG_WAITING_REGISTSERVER);
		} else {
			if (mdlgWaitingRegistServer != null) {
				mdlgWaitingRegistServer.dismiss();
			}
		}
	}
	
	/**
	 * Closes the waiting dialog. A result of 0 opens SelWebsite when the last menu choice was
	 * publish (2), otherwise SharePhotoShow, for the row in mAcmi. Any other result shows an
	 * account error alert.
	 */
	public void notifyRegistServer(int res) {
		ArcLog.d(TAG, "Register to server notification");
		setWaitingRegisterProgressDlg(false);
		if (res == 0) {
			Intent intentPhotoJournal;
			if (mMenuId == 2) {
				intentPhotoJournal = new Intent(this, SelWebsite.class);
			} else {
				intentPhotoJournal = new Intent(this, SharePhotoShow.class);
			} 
			Bundle bundle = new Bundle();
			bundle.putInt("index", mAcmi.position);
			bundle.putInt("property", 0);
			intentPhotoJournal.putExtras(bundle);
			startActivity(intentPhotoJournal);
		} else {
			MyAlertDialog dlg = new MyAlertDialog(this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setTitle(getString(R.string.s_err_checkaccount));
			dlg.setButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dlg.show();
		}
	}
	
	/**
	 * Posts the refresh so it runs on the UI thread through mGeneralHandler, even when called from
	 * another thread.
	 */
	public void RefreshList() {
		mGeneralHandler.sendEmptyMessage(REFRESH_LIST);
	}
	
    public class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
		public int getCount() {
            // Rows shown are miPersonalMax+1 capped at the native count, e.g. count 5 and max 2
            // give 3. If bit 0 of miBuild is set, every album is shown (5).
            int iCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(0);
            int iMax = AlbumConfig.Instance().mPjMan.miPersonalMax + 1;
            if (iMax >= iCount) {
            	iMax = iCount;
            }
        	if (1 == (AlbumConfig.Instance().mPjMan.miBuild & 1)) {
        		iMax = iCount;
        	}
        	ArcLog.i(TAG, "getCount @ mylist EfficientAdapter is " + iMax);
            return iMax;
		}

        @Override
		public Object getItem(int position) {
            // The row position itself is used as both the item and its id.
            return position;
        }

        @Override
		public long getItemId(int position) {
            return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	ArcLog.i(TAG, "getView " + position);
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_album, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.pjname = (TextView) convertView.findViewById(R.id.pjname);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.iconTemplate = (ImageView) convertView.findViewById(R.id.icon_template);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            AlbumConfig.AlbumInfo aIf = AlbumConfig.Instance().getPersonalAlbumInfo(position);
            if (aIf != null) {
            	ArcLog.i(TAG ,aIf.mName + "(" + aIf.miPhotoNum + ")" + aIf.mCoverPhoto);
                holder.pjname.setText(aIf.mName + "(" + aIf.miPhotoNum + ")");
                holder.date.setText(aIf.mstrStartTime);
                if (aIf.mCoverPhoto != null && aIf.mCoverPhoto.length() > 0) {
                    // Clearing first makes ImageView reload even when a recycled row gets the same
                    // Uri, which it would otherwise skip.
                    holder.icon.setImageURI(null);
                	holder.icon.setImageURI(new Uri.Builder().path(aIf.mCoverPhoto).build());
                } else {
                    holder.icon.setImageURI(null);
                }
                // The small template icon comes from the template id, through
                // Commandef.getTemplateResId.
                holder.iconTemplate.setImageResource(Commandef.getTemplateResId(aIf.miTemplateId));
            }
            return convertView;
        }

    	class ViewHolder
    	{
    		TextView pjname;
    		TextView date;
    		TextView location;
    		ImageView icon;
    		ImageView iconTemplate;
    	}
    }
}
