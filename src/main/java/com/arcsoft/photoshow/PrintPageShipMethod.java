/*
 * Lists the shipping methods available for a print order and lets the user pick one before going
 * on to order review. onCreate registers this activity as the ship/tax callback on the shared
 * PrintServiceConfig singleton. It then builds an address from the saved shipping-address data and
 * asks the native bridge for shipping and tax. When the callback later runs onGetShipTax, that
 * method reads the method count, caches every method's info, redraws the list and stores the tax.
 * The chosen row lives in PrintServiceConfig's mPageShipMethodData.miSelMethod, which both the
 * adapter and the Next button read.
 */
package com.arcsoft.photoshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig.ShippingMethodInfo;
import com.arcsoft.photoshow.data.PrintServiceConfig.TaxInfo;

import java.util.HashMap;

public class PrintPageShipMethod extends ExtendActivitys.ExtendListActivity
								 implements CommenInterfaces.PrintServiceShipTax
{
	private static final String TAG = "PrintPageShipMethod";
	/**
	 * Filled lazily by getShippingMethodInfo, which stores each index once it has fetched it. Each
	 * index therefore goes to the native bridge at most once per activity instance.
	 */
	protected HashMap<Integer, ShippingMethodInfo> mShippingMethodInfoMap = new HashMap<Integer, PrintServiceConfig.ShippingMethodInfo>();
	
	public EfficientAdapter mAdapter;
	public PaypalAction mAction;
	/**
	 * Number of real shipping methods, zero until onGetShipTax sets it. It bounds valid selections
	 * and decides how many rows are method rows.
	 */
	int miMethodCount;
	/**
	 * Set true only at the end of onGetShipTax; while false, onCreate requests shipping and tax
	 * instead of reading the count.
	 */
	private boolean mGetMethod;
	
	public PrintPageShipMethod()
	{
		mAdapter = null;
		miMethodCount = 0;
		mGetMethod = false;
	}
	
	private View.OnClickListener mbtnBackListener = new View.OnClickListener(){

		public void onClick(View v)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	private View.OnClickListener mbtnNextlListener = new View.OnClickListener(){

		public void onClick(View v)
		{
			// A selection is valid only in the range 0 to miMethodCount - 1. With a count of 0
			// every press shows the toast.
			if (PrintServiceConfig.Instance().mPageShipMethodData.miSelMethod >= 0 
				&& PrintServiceConfig.Instance().mPageShipMethodData.miSelMethod < miMethodCount)
			{
				ShippingMethodInfo	info = getShippingMethodInfo(PrintServiceConfig.Instance().mPageShipMethodData.miSelMethod);
				if (info != null)
				{
					// The fee is parsed from the price string, so a price that is not a float
					// literal throws NumberFormatException here.
					PrintServiceConfig.Instance().mfShipfee = Float.parseFloat(info.mstrPrice);
					PrintServiceConfig.Instance().minfoShipMethod = info;
				}

				// Request code 0; onActivityResult passes an OK result from the review screen back
				// up the chain.
				Intent intent = new Intent(PrintPageShipMethod.this, PrintPageOderreview.class);
				startActivityForResult(intent, 0);
			}else{
				Toast.makeText(PrintPageShipMethod.this, R.string.s_tips_select_shipmethod, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	class ViewHolder
	{
		LinearLayout	llContainer;
		RadioButton	rbMethod;
		TextView	tvMethodDesc;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState, R.layout.print_page_ship_method);
		TextView	tvTile = ((TextView) findViewById(R.id.left_text));
		tvTile.setText(R.string.s_tit_ship_method);
		
		// Lets the config reach onGetShipTax when shipping and tax arrive; onDestroy clears it
		// again.
		PrintServiceConfig.Instance().mInterfacePrintServiceShipTax = this;
		mAdapter = new EfficientAdapter(this);
		setListAdapter(mAdapter);

		Button btn = (Button) findViewById(R.id.btn_back);
		btn.setOnClickListener(mbtnBackListener);

		btn = (Button) findViewById(R.id.btn_next);
		btn.setOnClickListener(mbtnNextlListener);
		
		
		PrintServiceConfig.AddressInfo	info = new PrintServiceConfig.AddressInfo();
		info.mstrAddress = PrintServiceConfig.Instance().mPageShipAddrData.getAddress();
		info.mstrCity = PrintServiceConfig.Instance().mPageShipAddrData.mstrCity;
		info.mstrCountryCode = PrintServiceConfig.Instance().mPageShipAddrData.mstrCountryCode;
		info.mstrCountryName = PrintServiceConfig.Instance().mPageShipAddrData.mstrCountry;
	    info.mstrEmail = PrintServiceConfig.Instance().mPageShipAddrData.mstrEmail;
		info.mstrFirstName = PrintServiceConfig.Instance().mPageShipAddrData.mstrFirstName;
		info.mstrLastName = PrintServiceConfig.Instance().mPageShipAddrData.mstrLastName;
		// The phone number is always sent empty; every other field comes from the saved address
		// page data.
		info.mstrPhoneNumber = "";
		info.mstrPostalCode = PrintServiceConfig.Instance().mPageShipAddrData.mstrZipcode;
		// An empty state code falls back to the free-text state or province.
		info.mstrStateCode = (PrintServiceConfig.Instance().mPageShipAddrData.mstrStateCode.length() > 0) 
								? PrintServiceConfig.Instance().mPageShipAddrData.mstrStateCode
								: PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince;
		
		if (mGetMethod)
		{
			miMethodCount = PhotoJournalNativeBridge.Instance().PJPS_GetShippingMethodCount();
		}
		else
			PhotoJournalNativeBridge.Instance().PJPS_ShippingAndTax(info, PrintServiceConfig.Instance().minfoPrice);
	
	}
	
	@Override
	protected void onDestroy()
	{
		ArcLog.d(TAG, "onDestroy");

		PrintServiceConfig.Instance().mInterfacePrintServiceShipTax = null;

		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		ArcLog.d(TAG, "enter onActivityResult, request code =" + resultCode);
		
		// Only RESULT_OK closes this screen and reports OK upward; a cancel from review leaves the
		// method list showing.
		if( resultCode == RESULT_OK )
		{
			setResult(RESULT_OK);
			finish();
		}		
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The extra description row sits at index miMethodCount and cannot be selected. With 3
		// methods, tapping row 3 does nothing.
		if (position < miMethodCount)
		{
			PrintServiceConfig.Instance().mPageShipMethodData.miSelMethod = position;
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		// one extra row for the general shipping description
		public int getCount() {
			return miMethodCount + 1;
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
				// The row is built once per recycled view; the ViewHolder tag saves the
				// findViewById lookups on reuse.
				convertView = mInflater.inflate(R.layout.print_page_ship_method_item, null);
				holder = new ViewHolder();
				holder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
				holder.rbMethod		= (RadioButton) convertView.findViewById(R.id.rb_method);
				holder.tvMethodDesc	= (TextView)convertView.findViewById(R.id.tv_method_desc);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
 			
			if (position < miMethodCount)
			{
				holder.rbMethod.setVisibility(View.VISIBLE);
				ShippingMethodInfo	info = getShippingMethodInfo(position);
				if (info != null)
					holder.tvMethodDesc.setText(info.mstrName 
										+ "($" + info.mstrPrice 
										+ ")-" + info.mstrDesc);	
				
			}
			else
			{
				holder.rbMethod.setVisibility(View.INVISIBLE);
				holder.tvMethodDesc.setText(R.string.s_gernal_ship_method_desc);
			}
			
			// The checked state is set on every bind because rows are recycled and would otherwise
			// keep a previous row's check.
			if (PrintServiceConfig.Instance().mPageShipMethodData.miSelMethod == position)
			{
				holder.rbMethod.setChecked(true);
			}
			else
				holder.rbMethod.setChecked(false);
	
			return convertView;
		}
	}

	/**
	 * Returns the cached info for the index, or creates an empty object, has the native bridge
	 * fill it for that index, caches it and returns it. The result is never null.
	 */
	public ShippingMethodInfo getShippingMethodInfo(int index)
	{
		ShippingMethodInfo	minfo = mShippingMethodInfoMap.get(index);
		if (minfo == null)
		{
			minfo = new ShippingMethodInfo();
			PhotoJournalNativeBridge.Instance().PJPS_GetShippingMethodInfo(index, minfo);
			mShippingMethodInfoMap.put(index, minfo);
			ArcLog.i(TAG, minfo.mstrDesc + "===" + minfo.mstrType);
		}
		
		return minfo;
	}
	
	/**
	 * Callback run once shipping and tax are ready. It refreshes the count, caches every method
	 * and redraws the list. It also replaces the shared TaxInfo with one filled by the bridge.
	 */
	public void onGetShipTax()
	{	
		miMethodCount = PhotoJournalNativeBridge.Instance().PJPS_GetShippingMethodCount();
	
		for (int i = 0; i < miMethodCount; i++)
		{
			getShippingMethodInfo(i);
		}

		mAdapter.notifyDataSetChanged();
		PrintServiceConfig.Instance().mTaxInfo = new TaxInfo();
		PhotoJournalNativeBridge.Instance().PJPS_GetTax(PrintServiceConfig.Instance().mTaxInfo);
		
		ArcLog.i(TAG, "tax is: " + PrintServiceConfig.Instance().mTaxInfo.mstrTax);
		
		// A null or empty tax string is stored as "0.00" so later readers always get a number
		// string.
		if (PrintServiceConfig.Instance().mTaxInfo.mstrTax == null
			|| PrintServiceConfig.Instance().mTaxInfo.mstrTax.length() <= 0)
		{
			PrintServiceConfig.Instance().mTaxInfo.mstrTax = "0.00";
		}
		
		mGetMethod = true;
	}

}
