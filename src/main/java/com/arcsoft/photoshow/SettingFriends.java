/*
 * Shows one of two native friend lists, picked by the "index" extra (0 white, otherwise black),
 * and lets the user move a friend to the other list, remove a friend, or, on the white list only,
 * open the add-friend screen. The adapter keeps no copy of the data: every count and row name is
 * read from PhotoJournalNativeBridge when asked for, so each change is made natively and then
 * shown by calling notifyDataSetChanged. While alive, the activity registers itself in PageConfig
 * so outside code can call RefreshList.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;

public class SettingFriends extends ExtendActivitys.ExtendListActivity{
    private static final String TAG= "Friends";
    /**
     * List selector from the launching intent; 0 means white list and 1 black list, and it steers
     * the title, both menus and which native list the adapter reads.
     */
    int iReceiveValue;
	AlbumConfig.TemplateInfo[] mTemplates;	
	/**
	 * Row last tapped; -1 until the first tap.
	 */
	int miFriendIndex = -1;
	int miCount; 
	EfficientAdapter mAdapter = null;
	int []miPhotosindexs;
	
    /**
     * Menu info of the row whose context menu was last used; its position is the index handed to
     * the native calls.
     */
    public AdapterView.AdapterContextMenuInfo mAcmi;
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	ArcLog.i("setting friend", "onCreate");
        super.onCreate(savedInstanceState,R.layout.setting_friends);
        
        TextView mtvTitle;
        mtvTitle = ((TextView)findViewById(R.id.left_text));
    	
        
        Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launcher has to supply extras with an
		// "index" value.
		iReceiveValue = intent.getExtras().getInt("index");        	       		
		
		// Any value other than 0 gets the black-list title, but only 1 also gets rows and
		// context-menu entries.
		if(iReceiveValue == 0)
		{
			setTitle(R.string.s_white_list);
			 mtvTitle.setText(R.string.s_white_list); 
		}
		else
		{
			setTitle(R.string.s_black_list);
			 mtvTitle.setText(R.string.s_black_list); 
		}
		
				
		ArcLog.i("info","enter SettingFriends   1111111");
		
		// When the native count is 0 the list hides and the friend_empty view shows in its place.
		getListView().setEmptyView(findViewById(R.id.friend_empty));
		
		
		setListAdapter(mAdapter = new EfficientAdapter(this));  
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		
	
		
		// Publishes this instance on the PageConfig singleton; onDestroy clears it so the
		// singleton does not hold a destroyed activity.
		PageConfig.Instance().mSettingFrinds = this;
		ArcLog.i("info","enter SettingFriends    22222");
	}
	
	
	@Override
    protected void onDestroy() {
        PageConfig.Instance().mSettingFrinds = null;
        super.onDestroy();
    }


	
	
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		// Only records the tapped row and redraws; no native state changes here.
		miFriendIndex = position;	
		mAdapter.notifyDataSetChanged();	
		return;
	}	


	private int mMenuId = 0;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		ArcLog.i("setting friend", "enter menu");
		
		super.onCreateContextMenu(menu, v, menuInfo);	
		menu.setHeaderTitle(R.string.s_options);
		
		// Both lists use id 1 to move a friend to the other list and id 2 to remove one;
		// onContextItemSelected tells the lists apart by iReceiveValue.
		if(iReceiveValue == 0)
        {		
	        	menu.add(0, 1, 0, R.string.s_whitetoblack);		
	        	menu.add(0, 2, 0, R.string.s_removefriend);						
        }
        else if(iReceiveValue == 1)
        {							
	        	menu.add(0, 1, 0, R.string.s_blacktowhite);	
	        	menu.add(0, 2, 0, R.string.s_removefriend);             	
        }
	}
	
	
	public boolean onContextItemSelected(MenuItem item) {
		boolean rtn = true;
		// The row position doubles as the friend's index in the native list, because getView reads
		// row n as native entry n.
		mAcmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mMenuId = item.getItemId();
		

		switch (iReceiveValue) {	
			case 0:
			{
					switch (item.getItemId()) {
					case 1:
						ArcLog.i("info","white onContextItemSelected getItemId()=" + item.getItemId());
						// White to black: passes white-list code 2 with the row position and
						// black-list code 1.
						PhotoJournalNativeBridge.Instance().PJSM_SetFriendPermission(2, mAcmi.position, 1);			
						mAdapter.notifyDataSetChanged();	
						break;
					case 2:	
						PhotoJournalNativeBridge.Instance().PJSM_RemoveFriend(2, mAcmi.position);			
						mAdapter.notifyDataSetChanged();	
						break;
					default:
						rtn = super.onContextItemSelected(item);
						break;
				}				
				break;
			}
				
				
			case 1:	
			{
				switch (item.getItemId()) {
				case 1:
					ArcLog.d(TAG,"blatck list , add to white, positin = " + mAcmi.position);
					// The mirror case: black-list code 1 with the row position and white-list code
					// 2 moves a friend to the white list.
					PhotoJournalNativeBridge.Instance().PJSM_SetFriendPermission(1, mAcmi.position, 2);			
					mAdapter.notifyDataSetChanged();	
					break;
				
				case 2:	
					PhotoJournalNativeBridge.Instance().PJSM_RemoveFriend(1, mAcmi.position);			
					mAdapter.notifyDataSetChanged();	
					break;
				default:
					rtn = super.onContextItemSelected(item);
					break;
				}				
				break;
			}
			
			default:
				rtn = super.onContextItemSelected(item);
				break;
		}
		return rtn;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
				
		boolean rtn = true;
		// Only the white list gets an options menu; for the black list nothing is added and true
		// is returned.
		switch (iReceiveValue) {	
			case 0:		
				menu.add(0, 1, 0, R.string.s_addfriend);
				rtn = super.onCreateOptionsMenu(menu);
				break;		
		
		}
		return rtn;	
	}
	 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
		
		switch (iReceiveValue) {	
		case 0:
			switch (item.getItemId()) {
				case 1:
				    // Opens the NewFriend screen with request code 1.
				    Intent intent=new Intent(this,NewFriend.class);  
					startActivityForResult(intent, 1);
					break;
				default:
					break;
			}
			
			// The base class is consulted for every item, including the one handled above, and its
			// answer becomes the return value.
			rtn = super.onOptionsItemSelected(item);
			break;
		
		}
		return rtn;
	}
	
	
	/**
	 * Public hook for holders of the PageConfig reference: the redraw makes the adapter re-read
	 * count and names from native code.
	 */
	public void RefreshList() {
		mAdapter.notifyDataSetChanged();
	}
	
	
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        
		/**
		 * Called by the list again after each notifyDataSetChanged, so the row count follows the
		 * current native state.
		 */
		public int getCount() {
			
			ArcLog.i("setting friend", "getCount");
			int iCount = 0;
			// native friend list 2 is the white list, 1 the black list
	        switch (iReceiveValue) {	
			case 0:
				iCount = PhotoJournalNativeBridge.Instance().PJSM_GetFriendCount(2);
				ArcLog.i("info","white getcount=" + iCount);
				break;
			case 1:
				iCount =  PhotoJournalNativeBridge.Instance().PJSM_GetFriendCount(1);
				ArcLog.i("info","black getcount=" + iCount);
				break;
			 default:	
				 break;
	        }
	        return iCount; 				
		}

		
		/**
		 * Rows carry no object; the position itself serves as the item and the id.
		 */
		public Object getItem(int position) {
			return position;
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ArcLog.i("setting friend", "enter Getview");
			// A fresh FriendInfo is filled on each call, so no friend data is kept between
			// redraws.
			AlbumConfig.FriendInfo friendinfos = new AlbumConfig.FriendInfo();
			 ViewsHolder holder;
			 // View recycling: inflate and look up the name TextView once per new view, then reuse
			 // it through the tag.
			 if (convertView == null)
	            {
	                convertView = mInflater.inflate(R.layout.list_item_white_black, null);
	                holder = new ViewsHolder();
	       
	                holder.tvSettingDesc = (TextView)convertView.findViewById(R.id.list_friend);
	                
	                
	                convertView.setTag(holder);
	            }
	            else
	            {
	            	holder = (ViewsHolder)convertView.getTag();
	            }

			ArcLog.i("info","iReceiveValue" + iReceiveValue);
			switch (iReceiveValue) {	
			case 0:
		        
				ArcLog.i("info","white getView position=" + position);
		
				PhotoJournalNativeBridge.Instance().PJSM_GetFriendInfo(2, position, friendinfos);

				holder.tvSettingDesc.setText(friendinfos.mstrName);
				ArcLog.i("info","white getView str=" + friendinfos.mstrName);
				break;
			case 1:	
			
				PhotoJournalNativeBridge.Instance().PJSM_GetFriendInfo(1, position, friendinfos);

				holder.tvSettingDesc.setText(friendinfos.mstrName);
				ArcLog.i("info","black getView str=" + friendinfos.mstrName);

				break;
			 default:					 
			
			}
			
			return convertView;
		}
		
		
	
		class ViewsHolder  
		{		
			TextView tvSettingDesc;		
		}
	}
	
}
