/*
 * Settings screen with two fixed rows, white list and black list. Tapping a row opens
 * SettingFriends with the bundle int "index" set to 0 or 1. EfficientAdapter holds no data: it
 * reports two rows and picks each row's text from its position in getView. Selection and click
 * both record the row in miListIndex, and a selection change also refreshes the adapter.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;

public class Blackwhitefriend extends ExtendActivitys.ExtendListActivity
{	
	AlbumConfig.TemplateInfo[] mTemplates;
	int				[]miPhotosindexs;
	int				miCount;
	int				miListIndex = -1;
	EditText	metName;
	EfficientAdapter mAdapter;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		ArcLog.i("info","enter blackwhitefriend");
		super.onCreate(savedInstanceState, R.layout.list_item_of_blank);
		((TextView)findViewById(R.id.left_text)).setText(R.string.s_setting_friends);
		// Selection by key or trackball, as opposed to a tap, stores the row and redraws the list.
		this.getListView().setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener()
			    {
			      public void onItemSelected(AdapterView<?> arg0, View arg1,
			        int arg2, long arg3) {
			    	miListIndex	= arg2;
			    	mAdapter.notifyDataSetChanged();
			      }
			      
			      public void onNothingSelected(AdapterView<?> arg0)
			      {

			      }
			    }
			  );
		mAdapter =new EfficientAdapter(this);
        setListAdapter(mAdapter);
	}

	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
	}

		@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
	    	miListIndex	= position;
		Bundle bundle = new Bundle();
		ArcLog.i("info", " position = " +position);
		// Row 0 opens the white list and row 1 the black list, both in SettingFriends, told apart
		// only by "index". Other positions start nothing.
		switch(position){
		case 0:
			ArcLog.i("info","prepare enter white");
			Intent intent = new Intent(this,SettingFriends.class);
			bundle.putInt("index", 0);
            intent.putExtras(bundle);
        		startActivity(intent);
			break;
		case 1:
			ArcLog.i("info","prepare enter black");
			intent = new Intent(this,SettingFriends.class);
			bundle.putInt("index", 1);
            intent.putExtras(bundle);
		startActivity(intent);
			break;
			}
		}
	
	private class EfficientAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;

	    public EfficientAdapter(Context context) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(context);
	    }

	    public int getCount() {
	    	ArcLog.i("info","getCount");
	        // The fixed count of 2 must match the cases handled in getView and onListItemClick.
	        return 2;
	    }
	    
	    /**
	     * getItem and getItemId both return the position itself, since the rows have no backing
	     * objects.
	     */
	    public Object getItem(int position) {
	    	ArcLog.i("info","getItem");
	        return position;
	    }

	    public long getItemId(int position) {
	    	ArcLog.i("info","getItemId");
	        return position;
	    }

	    
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	    	ArcLog.i("info","getview");
	    	View view;
	    	   ViewsHolder holder;
			// A fresh row is inflated from R.layout.setting and its holder is stored as the view's
			// tag. A recycled convertView reuses that tag's holder.
			if(convertView==null){
	 		   view=mInflater.inflate(R.layout.setting, null);
	 		   holder= new ViewsHolder();
	 		   holder.tvSettingDesc=(TextView) view.findViewById(R.id.setting_desc);
	 		   view.setTag(holder);
 	    	}else{
 	    		view=convertView;
		  		holder=(ViewsHolder)view.getTag();
		  	}
			// Text is set on every call, because a recycled row may still show the other row's
			// label.
			switch(position){
			case 0:
		   		holder.tvSettingDesc.setText(R.string.s_white_list);
		   		break;
			case 1:
		   		holder.tvSettingDesc.setText(R.string.s_black_list);
		   		break;
			default:
				break;
			}
	        return view;
	    }

	    class ViewsHolder {
	    	TextView tvSettingDesc;
	    	
	    }
	}
}
