/*
 * Shows the albums received from friends as a list and lets the user open, edit, share, print,
 * delete, save or inspect each one. Album data is read from the native bridge (album type 1
 * throughout) into the AlbumConfig cache by updateAlbum, and the adapter draws rows from that
 * cache. Clicks and context-menu choices store the chosen row in AlbumConfig.miShowPrjIndex and
 * mAcmi, which later callbacks read back: editAlbum, the media receiver, SyncDatabaseTask,
 * mGlobalHandler and notifyRegistServer. Saving runs on an AsyncTask that writes the project and
 * starts a media scan, and the scan-finished broadcast then refreshes the cache and closes the
 * progress dialog. onCreate publishes the activity in PageConfig and as the "friendlist" global
 * handler, and onDestroy removes both.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;

public class FriendsList extends ExtendActivitys.ExtendListActivity {
    /**
     * Sentinel for updateAlbum: this value rebuilds the whole friend-album cache instead of a
     * single index.
     */
    public static final int UPDATE_ALL_ALBUM = -1;

    private static final String TAG = "FriendsList";
    /**
     * Sent with a one-second delay by the back key; mHandler then calls finish().
     */
    static final int             APP_EXIT         = 2;
    /**
     * Makes mHandler call notifyDataSetChanged on the adapter.
     */
    final static int DO_REFRESH = 1;
    static final String DOWNLOAD_FILEDIR = "/sdcard/photoshow/download/photo";

    /**
     * Registered in onCreate and also handed to Commandef.scanFiles during a save. When a scan
     * finishes, it reloads the media image list, flags the create-photoshow config for refresh,
     * reloads the row last picked from the context menu, closes the waiting dialog, clears
     * mbExtraUi and posts DO_REFRESH.
     */
    private final BroadcastReceiver     mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the end of a media scan triggers a refresh.
            if (!intent.getAction().equals("android.intent.action.MEDIA_SCANNER_STARTED")
                    && intent.getAction().equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
                ArcLog.d(TAG, "Media Scanner finished scanning " + intent.getData().getPath());
                PhotoJournalNativeBridge.Instance().mMediaImage.Refresh();
                CreatePhotoshowConfig.Instance().mbNeedRefresh = true;
                if (mAcmi != null) {
                    // mAcmi is null until a context menu has been opened, so a scan before then
                    // reloads no row.
                    updateAlbum(mAcmi.position);
                }
                if (mdlgWaitingRegistServer != null) {
                    mdlgWaitingRegistServer.dismiss();
                }
                PageConfig.Instance().mbExtraUi = false;
                // The redraw goes through mHandler's DO_REFRESH branch, after the cache row has
                // been replaced above.
                mHandler.sendEmptyMessage(DO_REFRESH);
            }
        }
    };

    /**
     * View 容器, 注意高效率显示的代码技巧, 对于存在大量的数据显示到用户界面上, 显示效率是关键.
     */
    public static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is the number of friend albums,
         * limited to miFriendsMax + 1 unless the build flag 2 is set.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            // The count comes from the bridge, not from the cache, so getView can be asked for a
            // position with no cached info; it handles that by returning the row unchanged.
            int iCount = PhotoJournalNativeBridge.Instance().GetAlbumCount(1);
            ArcLog.d(TAG, String.format("count = %d", iCount));
    		// Caps the rows at miFriendsMax + 1. For example, miFriendsMax 4 with 10 albums gives
    		// 5 rows, and with 3 albums gives 3 rows.
    		int iMax = AlbumConfig.Instance().mPjMan.miFriendsMax+1;
    		if (iMax >= iCount)
    		{
    			iMax = iCount;
    		}
    		// When bit value 2 of miBuild is set, the cap is lifted and all 10 albums in the
    		// example above are shown.
    		if (2 == (AlbumConfig.Instance().mPjMan.miBuild & 2))
    		{
    			iMax = iCount;
    		}
    		ArcLog.i(TAG,"getCount @ friendlist EfficientAdapter is "+ iMax);
    		return iMax;
        }

        /**
         * Returns the position itself as the item.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            // Rows carry no separate object; the position indexes the cache directly.
            return position;
        }

        /**
         * Use the position as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no need
            // to re-inflate it. We only inflate a new View when the
            // convertView supplied
            // by ListView is null.
            if (convertView == null) {
                // Inflated with no parent; ListView attaches the row itself.
                convertView = mInflater.inflate(R.layout.list_item_friends, null);
                holder = new ViewHolder();
                holder.pjname = (TextView) convertView.findViewById(R.id.pjname);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.from = (TextView) convertView.findViewById(R.id.from);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.iconNew = (ImageView) convertView.findViewById(R.id.icon_new);
                holder.iconTemplate = (ImageView) convertView.findViewById(R.id.icon_template);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            AlbumConfig.AlbumInfo aIf = AlbumConfig.Instance().getFriendAlbumInfo(position);
            // A null info leaves the row's views as they were, whether just inflated or recycled.
            if (aIf != null)
            {
            	ArcLog.i(TAG,aIf.mName+"("+aIf.miPhotoNum+")"+aIf.mCoverPhoto);
                if (aIf.mbNew) {
                    ArcLog.d(TAG, String.format("index = %d, is new", position));
                }
                else {
                    ArcLog.d(TAG, String.format("index = %d, not new", position));
                }
                holder.pjname.setText(aIf.mName+"("+aIf.miPhotoNum+")");
                holder.date.setText(aIf.mstrStartTime);
                holder.from.setText(aIf.mFrom);
                // An empty cover path clears the image. Otherwise the path is wrapped in a
                // path-only Uri for setImageURI.
                if (aIf.mCoverPhoto.length() != 0) {
                	holder.icon.setImageURI(new Uri.Builder().path(aIf.mCoverPhoto).build());
                } else {
                	holder.icon.setImageURI(null);
                }

                if (aIf.mbNew) {
                    // 调整相册名与New图标显示.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.pjname.getLayoutParams();
                    // A 45-pixel right margin leaves room for the New icon. Both branches set the
                    // margin because rows are recycled: a row reused from a new album would
                    // otherwise keep 45.
                    params.rightMargin = 45;
                    holder.pjname.setLayoutParams(params);

                    holder.iconNew.setImageResource(R.drawable.stat_new);
                    holder.iconNew.setVisibility(View.VISIBLE);
                }
                else {
                    // 调整相册名与New图标显示.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.pjname.getLayoutParams();
                    params.rightMargin = 8;
                    holder.pjname.setLayoutParams(params);

                    // INVISIBLE keeps the icon's layout space, so the layout does not shift; only
                    // the title margin changes.
                    holder.iconNew.setVisibility(View.INVISIBLE);
                }
                // Every row shows a template badge chosen from the album's template id.
                holder.iconTemplate.setImageResource(Commandef.getTemplateResId(aIf.miTemplateId));
            }

            return convertView;
        }

        /**
         * Stored as the row's tag so a recycled row skips the findViewById lookups.
         */
        static class ViewHolder {
            TextView date;
            TextView from;
            TextView pjname;
            ImageView icon;
            ImageView iconNew;
            ImageView iconTemplate;
        }
    }

    /**
     * Called when the activity is first created. This function is responsible
     * for doing all of the UI setup for the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArcLog.i(TAG, "onCreate");
        setContentView(R.layout.empty_friend_list);

        // The rl_empty view is shown in place of the list whenever getCount returns 0.
        getListView().setEmptyView(findViewById(R.id.rl_empty));

        mAdapter = new EfficientAdapter(this);
        setListAdapter(mAdapter);
        registerForContextMenu(getListView());
        // Lets other code reach this activity through PageConfig; onDestroy clears it before
        // unregistering.
        PageConfig.Instance().mFriendsList = this;

        IntentFilter iFilter = new IntentFilter(
                "android.intent.action.MEDIA_SCANNER_STARTED");
        iFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        // Scanner broadcasts carry a file: Uri. A filter that declares no data scheme would not
        // match intents that carry data.
        iFilter.addDataScheme("file");

        registerReceiver(mReceiver, iFilter);
        
        // Registered under the name "friendlist", and onDestroy unregisters it by the same name.
        // Message 257 is handled in mGlobalHandler.
        PhotoJournalApp.registerHandler(mGlobalHandler, "friendlist");
    }

    @Override
    protected void onDestroy() {
        ArcLog.i(TAG, "onDestroy");
        PageConfig.Instance().mFriendsList = null;
        // Pairs with registerReceiver in onCreate; the receiver is also the one passed to
        // scanFiles.
        unregisterReceiver(mReceiver);
        PhotoJournalApp.unregisterHandler("friendlist");
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bHandled = true;
        ArcLog.i(TAG, "onKeyDown");
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                ArcLog.i(TAG, "KEYCODE_BACK");
                // Back reports the usage counters (count and play count) to native code and then
                // resets them. Finishing is deferred one second through APP_EXIT, and bHandled
                // stays true, so the default back handling does not close the activity at once.
                PhotoJournalNativeBridge.Instance().PJSM_FunctionStatistic(
					PhotoJournalNativeBridge.Instance().mCounter.count(),
					PhotoJournalNativeBridge.Instance().mCounter.countPlay());
                PhotoJournalNativeBridge.Instance().mCounter.reset(); //清零
                mHandler.sendEmptyMessageDelayed(APP_EXIT, 1000);
                break;
            default:
                bHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return bHandled;
    }
    
    /**
     * Request code passed to Commandef.acquireDownloadTemplate.
     */
    final private int DOWNLOAD_TEMPLATE = 1;
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Without an SD card, a warning page opens instead of the album. setProjectNewProeperty at
    	// the end still runs in this case.
    	if (false == PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable) 
        {
            Intent intent = new Intent(FriendsList.this, WarningPage.class);
        	Bundle bundle = new  Bundle();
        	bundle.putString("WARNING_MSG", 	getString(R.string.s_tips_sdcard_unavailable));
        	intent.putExtras(bundle);
            startActivity(new Intent(intent));
        }
    	else {
            // Records the row so that mGlobalHandler's message 257 can reload and open this album
            // later.
            AlbumConfig.Instance().miShowPrjIndex = position;
            AlbumConfig.AlbumInfo aIf = AlbumConfig.Instance().getFriendAlbumInfo(position);
            // Missing template: id 0 is treated as a damaged album and deletion is offered; a
            // hidden template opens the album; ids 1008 and 1001 show a resource-lost error; any
            // other id offers a download. Present template: id 1007 opens PlainSlideshow and other
            // ids call showOneAlbum, with a play counted either way.
            if (!Commandef.isTemplateExist(aIf.miTemplateId)) {
	            if (aIf.miTemplateId == 0) {
	            	// Set before the delete prompt; the media receiver clears it again.
	            	PageConfig.Instance().mbExtraUi = true;
	            	Commandef.acquireDeleteDamagedPhotoshow(this, 1, position);            		
	            }
	            else if (Commandef.isHideTemplateExist(aIf.miTemplateId)) {
	            	ArcLog.e(TAG,"Is hide template");
	            	// Template 1007 plays in PlainSlideshow instead of the template player.
	            	if (1007 == aIf.miTemplateId)
	            	{
	            		PhotoJournalNativeBridge.Instance().mCounter.increasePlay(aIf.miTemplateId);
	            		Intent intent = new Intent(FriendsList.this, PlainSlideshow.class);
						startActivity(intent);
	            	}
	            	else
	            	{
	            		Commandef.showOneAlbum(this, 1, position);
	            	}
	            }
	            else {
	            	// These two ids are not offered for download; only an error is shown.
	            	if (aIf.miTemplateId == 1008 || aIf.miTemplateId == 1001)
	                    Commandef.showErrorInfo(this, R.string.s_photoshow, R.string.s_err_resource_lost);
	                else
	                    Commandef.acquireDownloadTemplate(this, 1, aIf.miTemplateId, DOWNLOAD_TEMPLATE);
	            }
            }
            else {
            	if (1007 == aIf.miTemplateId)
            	{
            		PhotoJournalNativeBridge.Instance().mCounter.increasePlay(aIf.miTemplateId);
            		Intent intent = new Intent(FriendsList.this, PlainSlideshow.class);
            		startActivity(intent);
            	}
            	else
            	{
            		PhotoJournalNativeBridge.Instance().mCounter.increasePlay(aIf.miTemplateId);
            		Commandef.showOneAlbum(this, 1, position);
            	}
            }    		
    	}
        
        // Opening a row clears its New flag whatever branch ran above.
        setProjectNewProeperty(position);
    }  

    // 捕获上下文菜单事件.
    public AdapterView.AdapterContextMenuInfo mAcmi;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Saved so that later callbacks (receiver, editAlbum, save task, notifyRegistServer) know
        // which row the menu was opened on.
        mAcmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        ArcLog.d(TAG, String.format("onCreateContextMenu, id = %d",mAcmi.position));
        menu.setHeaderTitle(R.string.s_options);
        // Item ids: 1 share, 3 print, 4 edit, 5 delete, 6 save, 7 information.
        // onContextItemSelected switches on these numbers.
        menu.add(0, 1, 0, R.string.s_share);
        menu.add(0, 3, 0, R.string.s_print);
        menu.add(0, 4, 0, R.string.s_edit);
        menu.add(0, 5, 0, R.string.s_delete);
        // Save is offered only for albums whose cached mbSave is false.
        if (!IsProjectSaved(mAcmi.position)) {
        	menu.add(0, 6, 0, R.string.s_save_photos);
        }
        menu.add(0, 7, 0,
                R.string.s_information);
    }

    /**
     * Holds the id of the last context item chosen.
     */
    int mMenuId = 0;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ArcLog.d(TAG, "onContextItemSelected");
        boolean bHandled = true;
        // Taken again from the item, so the position used below belongs to the row this menu was
        // opened for.
        mAcmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        mMenuId = item.getItemId();
        AlbumConfig.Instance().miShowPrjIndex = mAcmi.position;
        switch (item.getItemId()) {
            // Edit is refused without an SD card or while the project is in progress. Otherwise
            // EditPhotos opens for a result, which onActivityResult passes to editAlbum.
            case 4:
            	if (false == PhotoJournalNativeBridge.Instance().mSysConfig.mbSdcardAvailable) 
                {
                    Intent intent = new Intent(FriendsList.this, WarningPage.class);
                	Bundle bundle = new  Bundle();
                	bundle.putString("WARNING_MSG", 	getString(R.string.s_tips_sdcard_unavailable));
                	intent.putExtras(bundle);
                    startActivity(new Intent(intent));
                }
                else if (Commandef.isProjectInProgressing(1, mAcmi.position)) {
                    Commandef.showErrorInfo(this, R.string.s_photoshow, R.string.s_err_project_uploading);
                }
                else {
                    // Type 1 and the row position tell EditPhotos which album to edit.
                    SelPhotosConfig.Instance().miEditPjType = 1;
                    SelPhotosConfig.Instance().miEditPjId = mAcmi.position;
                    Intent intent = new Intent (this, EditPhotos.class);
                    startActivityForResult(intent, EDIT_PHOTOS);

                }
                // Like a click, edit and share clear the row's New flag, while print, delete and
                // info leave it set.
                setProjectNewProeperty(mAcmi.position);
                break;
            case 1:
                Commandef.sharePhotoJournal(this, 1, 1, mAcmi.position);
                setProjectNewProeperty(mAcmi.position);
                break;
            case 3:
                Commandef.printPrj(this, 3, 1, mAcmi.position);
                break;
            case 5:
                if (Commandef.isProjectInProgressing(1, mAcmi.position)) {
                    Commandef.showErrorInfo(this, R.string.s_photoshow, R.string.s_err_project_uploading);
                }
                else {
                    Commandef.delPrj(this, 1, mAcmi.position);
                }
                break;
            // Save sets mbExtraUi and shows the saving dialog, then runs the native work off the
            // UI thread. Both are cleared by mReceiver when the scan of the saved photos finishes.
            case 6:
            	PageConfig.Instance().mbExtraUi = true;
            	showDialog(DIALOG_WAITING_SAVE);
            	new SyncDatabaseTask().execute(0);
            	break;
            case 7:
                Commandef.infoPrj(this, 1, mAcmi.position);
                break;
            default:
                bHandled = super.onContextItemSelected(item);
                break;
        }

        return bHandled;
    }
    
    Handler mHandler = new Handler() {
        @Override
        
        public void handleMessage(Message msg) {
            // DO_REFRESH redraws the rows from the cache; APP_EXIT closes the activity.
            if (DO_REFRESH == msg.what)
            {
                mAdapter.notifyDataSetChanged();
            }
            else if (APP_EXIT == msg.what)
            {
                ArcLog.i(TAG, "msg APP_EXIT");
                finish();
            }

            super.handleMessage(msg);
        }
    };
    
    private Handler mGlobalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                // Message 257 reloads the album at miShowPrjIndex from the bridge and writes it
                // back with SetProjectInfo. It opens the album only if its template now exists,
                // using PlainSlideshow for 1007 and showOneAlbum otherwise.
                case 257:
                {
                    AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
                    PhotoJournalNativeBridge.Instance().GetAlbumInfo(1,
                            AlbumConfig.Instance().miShowPrjIndex, aIf);
                    PhotoJournalNativeBridge.Instance().SetProjectInfo(AlbumConfig.Instance().miShowPrjIndex,
                            1, aIf);
                    if (Commandef.isTemplateExist(aIf.miTemplateId))
                    {
	                    if (1007 == aIf.miTemplateId)
		            	{
		            		Intent intent = new Intent(FriendsList.this, PlainSlideshow.class);
		            		startActivity(intent);
		            	}	
		            	else
		            	{
		                    Commandef.showOneAlbum(FriendsList.this, 1,
		                    		AlbumConfig.Instance().miShowPrjIndex);  
		            	}
                    }
                }
                	break;
                default:
                    break;
            }
            
            super.handleMessage(msg);
        }
    };

    /**
     * Raising miFriendsMax raises the row cap in getCount. The redraw then shows the extra rows.
     */
    public void notifyNewJournal(int iValue) {
    	ArcLog.d(TAG, "new project arrived");
        AlbumConfig.Instance().mPjMan.miFriendsMax = iValue;
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * With UPDATE_ALL_ALBUM, the cache is cleared and refilled for every bridge album. An index
     * from 0 to count-1 replaces only that entry. Any other index is ignored; for example, with 3
     * albums, index 3 changes nothing. Callers redraw the list afterwards themselves.
     */
    public void updateAlbum(int index)
    {
    	ArcLog.i(TAG,"update friend album @ index = " + index);
    	PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge.Instance();
        if (UPDATE_ALL_ALBUM == index)
    	{
        	AlbumConfig.Instance().mListFriendAlbums.clear();
            // The count is re-read from the bridge on every pass of the loop.
            for (int i = 0; i < bridge.GetAlbumCount(1); i++) {
                AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
                PhotoJournalNativeBridge.Instance().GetAlbumInfo(1, i, aIf);
                AlbumConfig.Instance().addAlbumInfo(i, aIf);
            }
            return;	
    	}
    	
    	if ((index >= 0) && (index < bridge.GetAlbumCount(1)))
    	{
    		ArcLog.i(TAG,"update album while getalbuminfo " + index);
            AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
            PhotoJournalNativeBridge.Instance().GetAlbumInfo(1, index, aIf);
            AlbumConfig.Instance().addAlbumInfo(index, aIf);
    	}
    }
    
    public EfficientAdapter mAdapter = null;
    
    /**
     * Request code for EditPhotos, checked in onActivityResult.
     */
    private int EDIT_PHOTOS = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK applies the edit; any other result leaves the album untouched.
        if (requestCode == EDIT_PHOTOS && resultCode == RESULT_OK)
        {
            editAlbum();  
        }
    }
    
    public void editAlbum()
    {
        // EditPhotos leaves its selection in SelPhotosConfig. A null or empty photo array applies
        // nothing.
        if (SelPhotosConfig.Instance().miPhotos != null && SelPhotosConfig.Instance().miPhotos.length > 0)
        {
            PhotoJournalNativeBridge.Instance().EditAlbum(1,
                    SelPhotosConfig.Instance().miEditPjId,
                    SelPhotosConfig.Instance().miSelTemplateId,
                    SelPhotosConfig.Instance().mstrDesc,
                    SelPhotosConfig.Instance().miPhotos,
                    SelPhotosConfig.Instance().miPhotosize);
            ArcLog.i(TAG, "template id"+SelPhotosConfig.Instance().miSelTemplateId);

            // Reloads the row the edit menu was opened on (the same position as miEditPjId), then
            // redraws.
            updateAlbum(mAcmi.position);
            mAdapter.notifyDataSetChanged();
        } else
        {
            ArcLog.i(TAG, "refuse to new album for size is 0");
        }
    }
    
    /**
     * Clears the cached New flag and writes it through SetProjectInfo. The row is reloaded and
     * redrawn only when the write returns 0. An album that is already not new triggers no native
     * call.
     */
    private void setProjectNewProeperty(int iIndex)
    {
        ArcLog.d(TAG, String.format("set project new property, index =%d", iIndex));
        AlbumConfig.AlbumInfo aIf = AlbumConfig.Instance().getFriendAlbumInfo(iIndex);
        if (null != aIf) {
            if (aIf.mbNew) {
                aIf.mbNew = false;
                int res = PhotoJournalNativeBridge.Instance().SetProjectInfo(iIndex, 1, aIf);

                if(res == 0) {
                    updateAlbum(iIndex);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs once per album: only while mbSave is false. It marks the album saved and not new, saves
     * it natively, stores the info, selects the album as the image source, then collects the path
     * of each of its images for scanFiles.
     */
    private void setProjectSaveProeperty(int iIndex)
    {
        ArcLog.d(TAG, String.format("set project save property, index =%d", iIndex));
        AlbumConfig.AlbumInfo aIf = AlbumConfig.Instance().getFriendAlbumInfo(iIndex);
        if (null != aIf) {
            if (false == aIf.mbSave) {
                aIf.mbSave = true;
                aIf.mbNew = false;
                PhotoJournalNativeBridge.Instance().SaveFriendProject(1, iIndex);
                PhotoJournalNativeBridge.Instance().SetProjectInfo(iIndex, 1, aIf);
                PhotoJournalNativeBridge.Instance().SelSrcEngine(1, iIndex);
                int nCount = PhotoJournalNativeBridge.Instance().GetImagesCount();
                // With an image count of 0, the array is empty and the scan gets no paths.
                String[] arrPaths = new String[nCount];
                for (int i = 0; i < nCount; i++) {
                    String path = PhotoJournalNativeBridge.Instance().GetImagePath(i);
                    ArcLog.d(TAG, String.format("path =%s", path));
                    arrPaths[i] = path;
                }
           
                // The scan of the photos is the only step that ends the save. The saving dialog is
                // dismissed and mbExtraUi cleared in mReceiver when it gets MEDIA_SCANNER_FINISHED
                // at the scan's end, not in onPostExecute. This call runs on the AsyncTask worker
                // thread.
                Commandef.scanFiles(this, arrPaths, mReceiver);
                ArcLog.d(TAG, "extern="+ Environment.getExternalStorageDirectory());
            }
        }
    }
    
    /**
     * Answers from the cached mbSave flag, not from the bridge.
     */
    private boolean IsProjectSaved(int iIndex)
    {
    	 ArcLog.d(TAG, String.format("IsProjectSaved, index =%d", iIndex));
    	 AlbumConfig.AlbumInfo aIf = AlbumConfig.Instance().getFriendAlbumInfo(iIndex);
    	 return aIf.mbSave;
    }
    
    /**
     * Reads mAcmi when it runs, so the row is whichever one the context menu last targeted.
     * onPostExecute only calls super.
     */
    private class SyncDatabaseTask extends AsyncTask<Object, Object, Object> 
	{
		@Override
		protected Object doInBackground(Object ... arg0) 
		{
			setProjectSaveProeperty(mAcmi.position);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
		}
	}
    
    /**
     * Both ids build their dialog into the single field mdlgWaitingRegistServer.
     */
    private static final int DIALOG_WAITING_REGISTSERVER = 1;
    private static final int DIALOG_WAITING_SAVE = 2;
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_WAITING_REGISTSERVER:
                if (mdlgWaitingRegistServer != null) {
                    mdlgWaitingRegistServer.dismiss();
                    mdlgWaitingRegistServer = null;
                }
                mdlgWaitingRegistServer = new ProgressDialog(this);
                mdlgWaitingRegistServer.setMessage(getString(R.string.s_wait_register));

                mdlgWaitingRegistServer.setIndeterminate(true);
                mdlgWaitingRegistServer.setCancelable(true);
                dialog = mdlgWaitingRegistServer;
                break;
            case DIALOG_WAITING_SAVE:
                if (mdlgWaitingRegistServer != null) {
                    mdlgWaitingRegistServer.dismiss();
                    mdlgWaitingRegistServer = null;
                }
                mdlgWaitingRegistServer = new ProgressDialog(this);
                mdlgWaitingRegistServer.setMessage(getString(R.string.s_saving));
                mdlgWaitingRegistServer.setIndeterminate(true);
                mdlgWaitingRegistServer.setCancelable(true);
                // Swallow all keys while saving.
                mdlgWaitingRegistServer.setOnKeyListener(new DialogInterface.OnKeyListener() {  
            		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
                		switch (keyCode)   
                		{  
                    		case KeyEvent.KEYCODE_BACK:   
                    			ArcLog.i(TAG,"PhotoAlbums.this.finish();");
                        		break;
                    		default:
                        		break;   
                		}  
                		// Returning true consumes every key, back included, so keys cannot cancel
                		// the saving dialog; back only writes a log line.
                		return true;   
            		}  
        		 }); 
                dialog = mdlgWaitingRegistServer;
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Each id's dialog is built once and shown again after that, so the field follows the one
        // shown, which the receiver and setWaitingRegisterProgressDlg then dismiss.
        mdlgWaitingRegistServer = (ProgressDialog) dialog;
        super.onPrepareDialog(id, dialog);
    }

    private ProgressDialog  mdlgWaitingRegistServer = null;

    /**
     * true shows the register dialog; false closes whatever dialog the shared field holds, which
     * may be the saving dialog.
     */
    public void setWaitingRegisterProgressDlg(boolean bShow)
    {
        if (bShow)
        {
             showDialog(DIALOG_WAITING_REGISTSERVER);
        }
        else
        {
            if ( null != mdlgWaitingRegistServer)
            {
                mdlgWaitingRegistServer.dismiss();
            }
        }
    }

    /**
     * Closes the waiting dialog first. On result 0 it opens SelWebsite when mAcmi.id is 2,
     * otherwise SharePhotoShow, passing the row index and property 1. Because getItemId returns
     * the position, id 2 is the third row. Any other result shows an alert.
     */
    public void notifyRegistServer(int res){
        ArcLog.d(TAG, "Register to server notification");
        setWaitingRegisterProgressDlg(false);
        if (res == 0) {
            Intent intentPhotoJournal;
            if (mAcmi.id == 2L) {
                intentPhotoJournal = new Intent(this, SelWebsite.class);
            }
            else {
                intentPhotoJournal = new Intent(this, SharePhotoShow.class);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", mAcmi.position);
            bundle.putInt("property", 1);
            intentPhotoJournal.putExtras(bundle);
            startActivity(intentPhotoJournal);
        }
        else {
            MyAlertDialog dlg = new MyAlertDialog(this);
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
            dlg.setTitle(R.string.s_err_checkaccount);
            // The listener is empty: OK only closes the alert.
            dlg.setButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dlg.show();
        }
    }
}
