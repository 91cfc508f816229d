/*
 * Builds the network settings screen as a list of rows backed by the mNetWork object of the
 * SettingConfig singleton: roaming, Wi-Fi only, receive interval, photo size and background
 * transfer. Tapping a checkbox row flips its flag and swaps that row's icon at once, while the
 * interval and size rows open single-choice dialogs. Each change is persisted with
 * mNetWork.Write(), and the dialogs then call notifyDataSetChanged so getView redraws the value
 * text from the stored indices.
 */
package com.arcsoft.photoshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.SettingConfig;

public class SettingNetwork extends ExtendActivitys.ExtendListActivity 
{
	private static final String TAG= "SettingNetwork";
	
	private EfficientAdapter mAdapter;
	
	/**
	 * Labels for the interval row, indexed by miTimeInterval; their order has to match the
	 * dialog's array_time_interval resource and the seconds sent in PopUpTimeSelDlg.
	 */
	private final String[] arrTime = 
	{
			"Every 10 seconds", "Every 60 seconds", "Every 5  minutes", "Every 10 minutes"
	};
	
	
	/**
	 * Labels for the photo-size row, indexed by miPhotoSize, which the dialog sets to 0 or 1.
	 */
	private final String[] arrSize = 
	{
			"Optimal", "Full Size"
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState,R.layout.list_item_of_blank);
        ArcLog.i(TAG, "onCreate");
        
        ((TextView)findViewById(R.id.left_text)).setText(R.string.s_setting_network);
        
        setListAdapter(mAdapter = new EfficientAdapter(this));        
    }
	
	
	@Override
    protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{	
		// Holder of the tapped row as set up in getView; its icon is changed directly instead of
		// redrawing the whole list.
		EfficientAdapter.ViewHolder holder = (EfficientAdapter.ViewHolder)v.getTag();
		holder.ivStat = (ImageView)v.findViewById(R.id.net_stat);
		
		switch(position)
		{
			case 0:
			{
				// Flip the flag first, then choose the icon from the new value: a flag that was
				// off becomes on and shows btn_check_on.
				SettingConfig.Instance().mNetWork.mbAllowRoaming = !SettingConfig.Instance().mNetWork.mbAllowRoaming;
				if(SettingConfig.Instance().mNetWork.mbAllowRoaming)
					holder.ivStat.setImageResource(R.drawable.btn_check_on);
				else
					holder.ivStat.setImageResource(R.drawable.btn_check_off);
				break;
			}
			
			case 1: 
			{
				SettingConfig.Instance().mNetWork.mbOnlyWifi = !SettingConfig.Instance().mNetWork.mbOnlyWifi;
				if(SettingConfig.Instance().mNetWork.mbOnlyWifi)
					holder.ivStat.setImageResource(R.drawable.btn_check_on);
				else
					holder.ivStat.setImageResource(R.drawable.btn_check_off);
				break;
			}		
		
			case 2:
			{
				ArcLog.i(TAG,"click time");
				// Dialog rows change no setting here; the chosen value is stored inside the dialog
				// listener.
				PopUpTimeSelDlg();
				break;
			}
			
			case 3:
			{
				ArcLog.i(TAG,"photo size");
				PopUpPhotoSizeDlg();
				break;
			}
			
			case 4: 
			{
				SettingConfig.Instance().mNetWork.mbBackgroundTransfer = !SettingConfig.Instance().mNetWork.mbBackgroundTransfer;
				if(SettingConfig.Instance().mNetWork.mbBackgroundTransfer)
					holder.ivStat.setImageResource(R.drawable.btn_check_on);
				else
					holder.ivStat.setImageResource(R.drawable.btn_check_off);
				break;
			}			
		}
		
		// Runs after every tap, including taps on the dialog rows, where nothing has changed yet.
		SettingConfig.Instance().mNetWork.Write();
	}
	
	
	private void PopUpTimeSelDlg()
	{
		// The stored miTimeInterval preselects the current choice, so it has to be a valid index
		// into array_time_interval.
		AlertDialog.Builder ad = new AlertDialog.Builder(this).setTitle(getString(R.string.s_setting_time_sel)).setSingleChoiceItems(R.array.array_time_interval, 
				SettingConfig.Instance().mNetWork.miTimeInterval, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which) 
				{
				
				// Each choice sends a period in seconds to native code but stores only the index:
				// the third entry sends 5*60 = 300 and stores 2, which getView shows as
				// arrTime[2].
				case 0:
					PhotoJournalNativeBridge.Instance().PJSM_SetReceiveInterval(10);
					SettingConfig.Instance().mNetWork.miTimeInterval = 0;
					break;
				case 1:
					PhotoJournalNativeBridge.Instance().PJSM_SetReceiveInterval(60);
					SettingConfig.Instance().mNetWork.miTimeInterval = 1;
					break;
				
				case 2:
					PhotoJournalNativeBridge.Instance().PJSM_SetReceiveInterval(5*60);
					SettingConfig.Instance().mNetWork.miTimeInterval = 2;
					break;	
				
				case 3:
					PhotoJournalNativeBridge.Instance().PJSM_SetReceiveInterval(10*60);
					SettingConfig.Instance().mNetWork.miTimeInterval = 3;
					break;
				default:
					break;
				}
				// Persist and close first, then redraw so the row shows the new label.
				SettingConfig.Instance().mNetWork.Write();
				dialog.dismiss();			
				
				mAdapter.notifyDataSetChanged();
				return;
			}
		});
		
		ad.show();
	}
	
	
	private void PopUpPhotoSizeDlg()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this).setTitle(getString(R.string.s_setting_size)).setSingleChoiceItems(R.array.array_photo_size, 
				SettingConfig.Instance().mNetWork.miPhotoSize, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Stores the chosen index; any other index leaves miPhotoSize as it was.
				switch (which) 
				{
				
				case 0:
					SettingConfig.Instance().mNetWork.miPhotoSize = 0;
					break;
				case 1:
					SettingConfig.Instance().mNetWork.miPhotoSize = 1;
					break;
							
				default:
					break;
				}
				SettingConfig.Instance().mNetWork.Write();
				dialog.dismiss();			
				
				mAdapter.notifyDataSetChanged();
				return;
			}
		});
		
		ad.show();
	}
	
	
	private class EfficientAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		   
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
	   	     
		@Override
		public int getCount() 
		{
			// Row count the list shows, so positions 0 to 3 are displayed.
			return 4;
		}
		
		@Override
		public Object getItem(int position) 
		{
			return position;
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ArcLog.i(TAG, "getView");
			 ViewHolder holder;
			 // Inflate once for each new view and cache all five child views in its tag.
			 if (convertView == null)
			 {
				 convertView = mInflater.inflate(R.layout.setting_network, null);
				 holder = new ViewHolder();
	       
				 holder.tvSettingDesc = (TextView)convertView.findViewById(R.id.net_desc);
				 holder.ivStat = (ImageView)convertView.findViewById(R.id.net_stat);
				 holder.ivStat1 = (ImageView)convertView.findViewById(R.id.net_stat_btn);
				 holder.ivStat2 = (ImageView)convertView.findViewById(R.id.net_stat_btn1);
				 holder.tvTimeValue = (TextView)convertView.findViewById(R.id.tv_time_value);
				 convertView.setTag(holder);
	            }
	            else
	            {
	            	holder = (ViewHolder)convertView.getTag();
	            }
	            
			    // A recycled view can come from any row, so cases 0 to 3 set the visibility of
			    // every optional child: checkbox rows show only ivStat, value rows hide it and
			    // show the two button images and the value text.
			    switch(position)
			    {
			    	case 0:
			    	{
			    		holder.tvSettingDesc.setText(R.string.s_setting_net_roam);
			    		if(SettingConfig.Instance().mNetWork.mbAllowRoaming)
			    			holder.ivStat.setImageResource(R.drawable.btn_check_on);
			    		else
			    			holder.ivStat.setImageResource(R.drawable.btn_check_off);
			    		
			    		holder.ivStat.setVisibility(View.VISIBLE);
			    		holder.ivStat1.setVisibility(View.GONE);
			    		holder.ivStat2.setVisibility(View.GONE);
			    		holder.tvTimeValue.setVisibility(View.GONE);			    		
			    		break;
			    	}			    	
			    		    	
			    	case 1:
			    	{
			    		holder.tvSettingDesc.setText(R.string.s_setting_net_wifi);
			    		if(SettingConfig.Instance().mNetWork.mbOnlyWifi)
			    			holder.ivStat.setImageResource(R.drawable.btn_check_on);
			    		else
			    			holder.ivStat.setImageResource(R.drawable.btn_check_off);
			    		
			    		holder.ivStat.setVisibility(View.VISIBLE);
			    		holder.ivStat1.setVisibility(View.GONE);
			    		holder.ivStat2.setVisibility(View.GONE);
			    		holder.tvTimeValue.setVisibility(View.GONE);		
			    		break;
			    	}
			    	
			    	case 2:
			    	{
			    		ArcLog.i("info","prepare enter Time");
				    	holder.tvSettingDesc.setText(R.string.s_setting_time);
				    	holder.ivStat.setVisibility(View.GONE);
				    	holder.ivStat1.setVisibility(View.VISIBLE);
				    	holder.ivStat2.setVisibility(View.VISIBLE);
				    	holder.tvTimeValue.setVisibility(View.VISIBLE);   
				    	// Indexes arrTime by the stored interval, so miTimeInterval 1 shows "Every
				    	// 60 seconds".
				    	holder.tvTimeValue.setText(arrTime[SettingConfig.Instance().mNetWork.miTimeInterval]);				    	
				    	break;			    		
			    	}
			    		 			   		
			    	case 3:
			    	{
			    		ArcLog.i("info","prepare photo size");
				    	holder.tvSettingDesc.setText(R.string.s_setting_size);
				    	holder.ivStat.setVisibility(View.GONE);
				    	holder.ivStat1.setVisibility(View.VISIBLE);
				    	holder.ivStat2.setVisibility(View.VISIBLE);
				    	holder.tvTimeValue.setVisibility(View.VISIBLE);   
				    	// Same pattern for photo size: 0 shows "Optimal" and 1 shows "Full Size".
				    	holder.tvTimeValue.setText(arrSize[SettingConfig.Instance().mNetWork.miPhotoSize]);				    	
				    	break;			    		
			    	}
			    	
			    	case 4: 
			    	{
			    		holder.tvSettingDesc.setText(R.string.s_setting_net_tran);
			    		if(SettingConfig.Instance().mNetWork.mbBackgroundTransfer)
			    			holder.ivStat.setImageResource(R.drawable.btn_check_on);
			    		else
			    			holder.ivStat.setImageResource(R.drawable.btn_check_off);
			    		break;			    		
			    	}
			    }			
				 
				 return convertView;
		}
		
		/**
		 * Cached child views: ivStat is the checkbox icon, while ivStat1, ivStat2 and tvTimeValue
		 * belong to the value rows.
		 */
		class ViewHolder  
		{
			TextView  tvSettingDesc;
			ImageView ivStat;
			ImageView ivStat1;
			ImageView ivStat2;
			TextView tvTimeValue;
		}	
	}
}
