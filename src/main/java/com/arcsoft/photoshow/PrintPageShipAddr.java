/*
 * Collects a shipping address for a print order on one screen. On creation it refills the text
 * fields from the shared PrintServiceConfig page data, loads the country list from the native
 * bridge, and reselects the stored country and state. Picking a country either rebuilds the state
 * spinner or swaps in a free-text state field when that country has no states. submitPage checks
 * the fields in order and copies them into both the page data and the print service's address
 * record. The "viewtype" extra chooses between Back/Next navigation to the shipping-method page
 * and a single OK that returns to order review.
 */
package com.arcsoft.photoshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig.CountryInfo;
import com.arcsoft.photoshow.data.PrintServiceConfig.StateInfo;

import java.util.HashMap;

public class PrintPageShipAddr extends ExtendActivitys.ExtendActivity
{
	private static final String TAG = "PrintPageShipAddr";
	Spinner mspShipto;
	Spinner mspStateProvince;
	EditText metFirstName;
	EditText metLastName;
	EditText metAddrLine1;
	EditText metAddrLine2;
	EditText metStateProvince;
	EditText metCity;
	EditText metZipCode;
	EditText metEmail;
	
	/**
	 * Number of countries the native bridge reported; it also sizes the country name array.
	 */
	int miCountryCount	= 0;
	
	/**
	 * True until the country listener first runs, so the stored state is preselected only once;
	 * later country changes start with the adapter's default state.
	 */
	boolean mFirstInitStateProvince = true;
	
	/**
	 * Country records keyed by spinner position, fetched lazily by getCountryInfo.
	 */
	protected HashMap<Integer, CountryInfo> mCountryInfoMap = new HashMap<Integer, CountryInfo>();
	/**
	 * State records keyed by index within the currently selected country only; callers clear it
	 * before loading another country, because getStateInfo's cache ignores the country id.
	 */
	protected HashMap<Integer, StateInfo> mStateInfoMap		= new HashMap<Integer, StateInfo>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.print_page_ship_addr);
		TextView mtvTitle = (TextView) findViewById(R.id.left_text);
		mtvTitle.setText(R.string.s_tit_ship_address);
		mspShipto = (Spinner) findViewById(R.id.sp_shipto);
		mspStateProvince = (Spinner) findViewById(R.id.sp_state_province);
		metFirstName = (EditText) findViewById(R.id.et_first_name);
		metLastName = (EditText) findViewById(R.id.et_last_name);
		metAddrLine1 = (EditText) findViewById(R.id.et_addr_line1);
		metAddrLine2 = (EditText) findViewById(R.id.et_addr_line2);
		metStateProvince = (EditText) findViewById(R.id.et_state_province);
		metCity = (EditText) findViewById(R.id.et_city);
		metZipCode = (EditText) findViewById(R.id.et_zipcode);
		metEmail = (EditText) findViewById(R.id.et_email);
		// Starts hidden; it is shown only when the selected country has no state list. INVISIBLE
		// keeps its layout space, unlike the GONE used for the spinner.
		metStateProvince.setVisibility(View.INVISIBLE);
		if (PrintServiceConfig.Instance().mPageShipAddrData != null)
		{
			metFirstName.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrFirstName);
			metLastName.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrLastName);
			metAddrLine1.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrAddr1);
			metAddrLine2.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrAddr2);
			metCity.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrCity);
			metZipCode.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrZipcode);
			metEmail.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrEmail);
		}
		// With a count of zero no adapter is set, the country spinner stays empty and nothing is
		// preselected.
		miCountryCount = PhotoJournalNativeBridge.Instance().PJPS_GetCountryCount();
		String strCountry[] = new String[miCountryCount];
		// -1 means the stored country or state matched no list entry.
		int iCountrySelect = -1;
		int iStateSelect = -1;
		if (miCountryCount > 0)
		{
			for (int i = 0; i < miCountryCount; i++)
			{
				getCountryInfo(i);
				strCountry[i] = mCountryInfoMap.get(i).mstrName;
				// Matching is by exact name. If names repeat, the last match wins because the loop
				// does not stop.
				if (PrintServiceConfig.Instance().mPageShipAddrData != null
						&& PrintServiceConfig.Instance().mPageShipAddrData.mstrCountry.compareTo(strCountry[i]) == 0)
				{
					iCountrySelect = i;
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strCountry);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mspShipto.setAdapter(adapter);
		}
		mspShipto.setOnItemSelectedListener(onShiptoSelectlistener);
		if (iCountrySelect != -1)
		{
			mspShipto.setSelection(iCountrySelect);
			// A country with no states shows the free-text field holding the stored state and
			// removes the spinner.
			if (mCountryInfoMap.get(iCountrySelect).miStateCount <= 0)
			{
				metStateProvince.setVisibility(View.VISIBLE);
				metStateProvince.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince);
				mspStateProvince.setVisibility(View.GONE);
			}
			CountryInfo info = mCountryInfoMap.get(iCountrySelect);
			// Builds the state list the same way the country listener does. For example, with
			// three states and a stored state equal to the name at index 1, getStateInfo loads
			// indexes 0 to 2 and the spinner is set to 1.
			if (info != null && info.miStateCount > 0)
			{
				// Clears the map so entries loaded for another country are not reused under the
				// same indexes.
				mStateInfoMap.clear();
				String strState[] = new String[info.miStateCount];
				for(int i = 0; i< info.miStateCount; i++)
				{
					// The region id from the country record is passed as the country argument.
					getStateInfo(info.miRegionID, i);
					strState[i] = mStateInfoMap.get(i).mstrName;
					if (PrintServiceConfig.Instance().mPageShipAddrData != null
							&& PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince.compareTo(strState[i]) == 0)
					{
						iStateSelect = i;
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strState);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mspStateProvince.setVisibility(View.VISIBLE);
				metStateProvince.setVisibility(View.INVISIBLE);
				mspStateProvince.setAdapter(adapter);
				if (iStateSelect != -1)
				{
					mspStateProvince.setSelection(iStateSelect);
				}
			} else
			{
				metStateProvince.setVisibility(View.VISIBLE);
				mspStateProvince.setVisibility(View.GONE);
				if (iStateSelect != -1)
				{
					metStateProvince.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince);
				}
			}
		}
		
		Button btnBack   = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mbtnBackListener);
		Button btnNext   = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(mbtnNextlListener);
		// A true "viewtype" extra shows only the OK button; a missing extra or bundle leaves the
		// Back/Next layout.
		Bundle bundle   = getIntent().getExtras();
		boolean bView   = false;
		if(bundle!=null){
			bView = bundle.getBoolean("viewtype");
		}
		Button btnOK   = (Button) findViewById(R.id.btn_ok);
		ArcLog.e(TAG,"view type = "+bView);
		if(bView){
			btnOK.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btnBack.setVisibility(View.INVISIBLE);
			btnOK.setOnClickListener(mbtnOkListener);
		}else{
			btnOK.setVisibility(View.INVISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
		
		ArcLog.i(TAG, "onCreate PrintPage1");
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		ArcLog.d(TAG, "onResume");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 is the shipping-method page started by Next. When it returns OK, this
		// page also finishes with OK, so the chain of pages closes back to its caller.
		if(requestCode == 0){
			if(resultCode ==RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	private View.OnClickListener mbtnBackListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Cancelling leaves the stored page data untouched, since submitPage is not called.
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	private View.OnClickListener mbtnNextlListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Moves on only when every field passed validation and was saved.
			if(submitPage()){
				Intent intent = new Intent(PrintPageShipAddr.this, PrintPageShipMethod.class);
				PrintPageShipAddr.this.startActivityForResult(intent, 0);
			}
		}
	};
	private View.OnClickListener mbtnOkListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(submitPage()){
				// Closes this page and brings an existing review activity in the task to the front
				// instead of creating another one.
				finish();
				Intent intent = new Intent(PrintPageShipAddr.this, PrintPageOderreview.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	};
	AdapterView.OnItemSelectedListener onShiptoSelectlistener = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			// Positions match the keys onCreate used when it filled the map, so the record fits
			// the selected row.
			CountryInfo info = mCountryInfoMap.get(position);
			int iStateSelect = -1;
			if (info != null && info.miStateCount > 0)
			{
				mStateInfoMap.clear();
				String strState[] = new String[info.miStateCount];
				for (int i = 0; i < info.miStateCount; i++)
				{
					getStateInfo(info.miRegionID, i);
					strState[i] = mStateInfoMap.get(i).mstrName;
					// The stored state is matched only on the first call, through
					// mFirstInitStateProvince.
					if (PrintServiceConfig.Instance().mPageShipAddrData != null
							&& mFirstInitStateProvince
							&& PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince.compareTo(strState[i]) == 0)
					{
						iStateSelect = i;
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(PrintPageShipAddr.this,
						android.R.layout.simple_spinner_item, strState);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mspStateProvince.setVisibility(View.VISIBLE);
				metStateProvince.setVisibility(View.INVISIBLE);
				mspStateProvince.setAdapter(adapter);
				if (iStateSelect != -1)
				{
					mspStateProvince.setSelection(iStateSelect);
				}
			} else
			{
				metStateProvince.setVisibility(View.VISIBLE);
				mspStateProvince.setVisibility(View.GONE);
				if (iStateSelect != -1)
				{
					metStateProvince.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince);
				}
			}
			// Cleared after the first selection, so later picks do not restore the saved state.
			mFirstInitStateProvince = false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * Returns the cached record for a country index. On a miss it creates an empty CountryInfo,
	 * lets the native bridge fill it, and caches it, so repeated calls return the same object.
	 */
	public CountryInfo getCountryInfo(int index)
	{
		CountryInfo countryInfo = mCountryInfoMap.get(index);
		if (countryInfo == null)
		{
			countryInfo = new CountryInfo();
			PhotoJournalNativeBridge.Instance().PJPS_GetCountryInfo(index, countryInfo);
			mCountryInfoMap.put(index, countryInfo);
		}
		return countryInfo;
	}

	/**
	 * Returns the state record at an index, filling it from the native bridge on a miss. The cache
	 * is keyed by index alone, so the map must be cleared when the country changes.
	 */
	public StateInfo getStateInfo(int iCountryId, int index)
	{
		StateInfo stateInfo = mStateInfoMap.get(index);
		if (stateInfo == null)
		{
			stateInfo = new StateInfo();
			PhotoJournalNativeBridge.Instance().PJPS_GetStateInfo(iCountryId, index, stateInfo);
			mStateInfoMap.put(index, stateInfo);
		}
		return stateInfo;
	}
	
	/**
	 * Checks the fields in a fixed order and shows a toast for the first one that fails, so only
	 * one message appears per press. The state text is required only while it is visible, which
	 * means for countries without a state list. The email must be non-empty and accepted by
	 * Commandef.ValidEmail, which signals acceptance with 0. Returns true only after all values
	 * are stored.
	 */
	private boolean submitPage()
	{
		boolean bReturn = false;
		if(metFirstName.getText().toString().length()<=0){
			Toast.makeText(this, R.string.s_tips_enter_first_name, Toast.LENGTH_SHORT).show();
		}else if(metLastName.getText().toString().length() <=0){
			Toast.makeText(this, R.string.s_tips_enter_last_name, Toast.LENGTH_SHORT).show();
		}else if(metAddrLine1.getText().toString().length() <=0){
			Toast.makeText(this, R.string.s_tips_enter_address, Toast.LENGTH_SHORT).show();
		}else if(metCity.getText().toString().length() <=0){
			Toast.makeText(this, R.string.s_tips_enter_city, Toast.LENGTH_SHORT).show();
		}else if((metStateProvince.getVisibility()==View.VISIBLE) && metStateProvince.getText().toString().length() <=0){
			Toast.makeText(this, R.string.s_enter_state, Toast.LENGTH_SHORT).show();
		}else if(metZipCode.getText().toString().length() <=0){
			Toast.makeText(this, R.string.s_enter_zip_code, Toast.LENGTH_SHORT).show();
		}else if(metEmail.getText().toString().length() <=0){
			Toast.makeText(this, R.string.s_tips_enter_email, Toast.LENGTH_SHORT).show();
		}else if(Commandef.ValidEmail(metEmail.getText().toString())!=0){
			Toast.makeText(this, R.string.s_tips_enter_valid_email, Toast.LENGTH_SHORT).show();
		}else{
			PrintServiceConfig.Instance().mPageShipAddrData.mstrFirstName =
				metFirstName.getText().toString();
			
			PrintServiceConfig.Instance().mPageShipAddrData.mstrLastName =
				metLastName.getText().toString();
			
			PrintServiceConfig.Instance().mPageShipAddrData.mstrAddr1 =
				metAddrLine1.getText().toString();
			
			PrintServiceConfig.Instance().mPageShipAddrData.mstrAddr2 =
				metAddrLine2.getText().toString();
			
			PrintServiceConfig.Instance().mPageShipAddrData.mstrCity =
				metCity.getText().toString();
			
			PrintServiceConfig.Instance().mPageShipAddrData.mstrZipcode =
				metZipCode.getText().toString();
			
			PrintServiceConfig.Instance().mPageShipAddrData.mstrEmail =
				metEmail.getText().toString();
			
			// getSelectedItemPosition gives -1 when nothing is selected, for example with an empty
			// country list. In that case the stored country and state keep their earlier values.
			int iShipto = mspShipto.getSelectedItemPosition();
			if (iShipto != -1)
			{
				PrintServiceConfig.Instance().mPageShipAddrData.mstrCountry = new String(mCountryInfoMap.get(iShipto).mstrName);
				PrintServiceConfig.Instance().mPageShipAddrData.mstrCountryCode = mCountryInfoMap.get(iShipto).mstrcode;
				// Without a state list, the typed text serves as both the state name and the state
				// code.
				if (mCountryInfoMap.get(iShipto).miStateCount <= 0)
				{
					PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince = metStateProvince.getText()
							.toString();
					PrintServiceConfig.Instance().mPageShipAddrData.mstrStateCode = metStateProvince.getText()
							.toString();
				} 
				else
				{
					// The name and code come from the state map, whose indexes follow the spinner
					// rows built for the current country.
					int iStateProvince = mspStateProvince.getSelectedItemPosition();
					if (iStateProvince != -1)
					{
						PrintServiceConfig.Instance().mPageShipAddrData.mstrStateProvince = new String(mStateInfoMap.get(iStateProvince).mstrName);
						PrintServiceConfig.Instance().mPageShipAddrData.mstrStateCode = mStateInfoMap.get(iStateProvince).mstrCode;
					}
				}
			}
			// Copies the page data into the address record used by the print service; its one
			// address holds both lines, joined by a comma. The phone number is always set to empty.
			PrintServiceConfig.Instance().minfoShipAddr.mstrFirstName = PrintServiceConfig.Instance().mPageShipAddrData.mstrFirstName;
			PrintServiceConfig.Instance().minfoShipAddr.mstrLastName = PrintServiceConfig.Instance().mPageShipAddrData.mstrLastName;
			PrintServiceConfig.Instance().minfoShipAddr.mstrAddress = PrintServiceConfig.Instance().mPageShipAddrData.getAddress();
			PrintServiceConfig.Instance().minfoShipAddr.mstrCountryName = PrintServiceConfig.Instance().mPageShipAddrData.mstrCountry;
			PrintServiceConfig.Instance().minfoShipAddr.mstrCountryCode = PrintServiceConfig.Instance().mPageShipAddrData.mstrCountryCode;
			PrintServiceConfig.Instance().minfoShipAddr.mstrCity = PrintServiceConfig.Instance().mPageShipAddrData.mstrCity;
			PrintServiceConfig.Instance().minfoShipAddr.mstrEmail = PrintServiceConfig.Instance().mPageShipAddrData.mstrEmail;
			PrintServiceConfig.Instance().minfoShipAddr.mstrStateCode = PrintServiceConfig.Instance().mPageShipAddrData.mstrStateCode;
			PrintServiceConfig.Instance().minfoShipAddr.mstrPostalCode = PrintServiceConfig.Instance().mPageShipAddrData.mstrZipcode;
			PrintServiceConfig.Instance().minfoShipAddr.mstrPhoneNumber = "";
			bReturn = true;
		}
		return bReturn;
	}
}
