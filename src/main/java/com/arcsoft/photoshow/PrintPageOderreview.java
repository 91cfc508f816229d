/*
 * Shows an order review screen built from the shared PrintServiceConfig singleton: the print,
 * shipping and tax amounts, the payer total and the shipping address. The activity registers
 * itself in that config while it exists and clears the reference in onDestroy. On submit it builds
 * a PaypalAction for the total in USD, shows a waiting dialog and runs SetMobileCheckout on a
 * background thread. The result is posted to a handler as message 1 or 2, and on 1 the handler
 * opens the action's redirect URL in a viewer chosen by the system.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.arcsoft.photoshow.data.SettingConfig;

import java.text.DecimalFormat;

public class PrintPageOderreview extends ExtendActivitys.ExtendActivity
{
	private static final String TAG = "PrintPageOderreview";
	
	/**
	 * Dialog id that onClick passes to showDialog and onCreateDialog matches on.
	 */
	private static final int DIALOG_WAITING_LOAD = 1;
	private TextView 		mtvOriginalPrice;
	private TextView 		mtvDiscountsName;
	private TextView 		mtvDiscounts;
	private TextView 		mtvActualPrice;
	private TextView 		mtvShippingHandling;
	private TextView 		mtvTax;
	private TextView 		mtvYoupay;
	
	private TextView		mtvSinfoName;
	private TextView		mtvSinfoEmail;
	private TextView		mtvSinfoRode;
	private TextView		mtvSinfoCountry;
	private TextView		mtvSinfoPhone;
	private TextView		mtvSinfoDate;
	
	private ImageView		mivModifyShip;
	private ImageView		mivModifyBill;
	
	/**
	 * Built with only the payment method for the DoMobileCheckoutPayment call in onCreate; submit
	 * replaces it with one that carries the amount.
	 */
	private PaypalAction	mAction = new PaypalAction(SettingConfig.Instance().mNetWork.mPaymentMethod);
	/**
	 * Set to 1 when DoMobileCheckoutPayment returned true and 0 when it returned false; an
	 * exception leaves it at 0.
	 */
	private int				mPaymentStatus = 0;
	
	/**
	 * Null until onCreateDialog first runs; it is kept so onPostExecute and the key listener can
	 * dismiss it.
	 */
	private ProgressDialog	mdlgWaiting = null;
	
	// define post messages
	static final int DO_LAUNCHBROWSE		= 1;
	/**
	 * onPostExecute sends the literal values 1 and 2, which equal these constants; the handler
	 * acts only on DO_LAUNCHBROWSE.
	 */
	static final int DO_HANDLEFAIL		= 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.print_page_orderreview);
		TextView tvTitle = (TextView) findViewById(R.id.left_text);
		tvTitle.setText(R.string.s_tit_order_info);
		
		// Lets other code reach this screen through the shared config; onDestroy sets it back to
		// null.
		PrintServiceConfig.Instance().mOrderView = this;
		mtvOriginalPrice = (TextView) findViewById(R.id.tv_original_price);
		mtvDiscountsName = (TextView) findViewById(R.id.tv_discounts_name);
		mtvDiscounts = (TextView) findViewById(R.id.tv_discounts);
		mtvActualPrice = (TextView) findViewById(R.id.tv_actrual_price);
		mtvShippingHandling = (TextView) findViewById(R.id.tv_shipping_handling);
		mtvTax = (TextView) findViewById(R.id.tv_tax);
		mtvYoupay = (TextView) findViewById(R.id.tv_youpay);
		
		mtvSinfoName = (TextView) findViewById(R.id.tv_sinfo_name);
		mtvSinfoEmail = (TextView) findViewById(R.id.tv_sinfo_email);
		mtvSinfoRode = (TextView) findViewById(R.id.tv_sinfo_rode);
		mtvSinfoCountry = (TextView) findViewById(R.id.tv_sinfo_country);
		mtvSinfoPhone = (TextView) findViewById(R.id.tv_sinfo_phone);
		mtvSinfoDate = (TextView) findViewById(R.id.tv_sinfo_date);
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(mbtnSubmitListener);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mbtnBackListener);
		// Must come after every findViewById above, because updatePage writes to all of those
		// views.
		updatePage();
		
		// prepare DoMobileCheckout 
		try {
			// An exception here returns early and skips the log below.
			if (mAction.DoMobileCheckoutPayment())
			{
				mPaymentStatus = 1;
			} else
			{
				mPaymentStatus = 0;
			}
		} catch (Exception e)
		{
			ArcLog.e(TAG, "DoMobileCheckoutPayment error");
			return;
		}
		
		ArcLog.i(TAG, "onCreate PrintPage1");
	}
	@Override
	protected void onResume()
	{
		// Runs each time the screen returns to the foreground, so the totals and address follow
		// the current shared config.
		updatePage();
		super.onResume();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		PrintServiceConfig.Instance().mOrderView = null;
	}
	
	private View.OnClickListener mbtnBackListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Tells the calling activity that the review was left without submitting.
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	private View.OnClickListener mbtnSubmitListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			ArcLog.d(TAG, "in button next");
			PrintServiceConfig.ShippingMethodInfo printInfo = PrintServiceConfig.Instance().minfoShipMethod;
			if (printInfo != null)
			{
				// Float.parseFloat throws NumberFormatException for text that is not a number, so
				// the price string must be numeric.
				PrintServiceConfig.Instance().mfShipfee = Float.parseFloat(printInfo.mstrPrice);
				PrintServiceConfig.Instance().minfoShipMethod = printInfo;
			}
		
			float fTax = 0.0F;
			if(PrintServiceConfig.Instance().mTaxInfo != null)
			{	
				fTax = Float.parseFloat(PrintServiceConfig.Instance().mTaxInfo.mstrTax);
			}
		
			// The charged amount is print fee plus ship fee plus tax, for example 10.00 + 4.99 +
			// 0.90 = 15.89. The handler later reads the redirect URL from this new action, not
			// from the one used in onCreate.
			mAction = new PaypalAction(SettingConfig.Instance().mNetWork.mPaymentMethod,
									"Photo Print",
									PrintServiceConfig.Instance().mfPrintfee + PrintServiceConfig.Instance().mfShipfee + fTax,
									"USD");
			
			ArcLog.d(TAG, "before call SetMobileCheckout");

			// The dialog is shown before the task starts; onPostExecute dismisses it when the task
			// ends.
			showDialog(DIALOG_WAITING_LOAD);
			new SyncDatabaseTask().execute(0);
		}
	};
	
	/**
	 * Raw AsyncTask, so the boolean from doInBackground is boxed into a Boolean and cast back in
	 * onPostExecute.
	 */
	private class SyncDatabaseTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... arg0)
		{
			boolean bRet;
			// Runs off the UI thread and must not touch any view.
			bRet = mAction.SetMobileCheckout();
			return bRet;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			if (mdlgWaiting != null)
			{
				 mdlgWaiting.dismiss(); 
			}
			
			boolean bRet = ((Boolean)result).booleanValue();
			if (bRet)
			{
				// Posting the message defers the reaction to a later pass of the UI message loop
				// instead of running it inside onPostExecute.
				mHandler.sendEmptyMessage(1);
			} else
			{
				mHandler.sendEmptyMessage(2);
			}
			
			super.onPostExecute(result);
		}
	}
	
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (DO_LAUNCHBROWSE == msg.what)
			{
				ArcLog.d(TAG, "after call SetMobileCheckout");
				// A null URL opens nothing and leaves the screen as it is.
				String strRedirectUrl = mAction.GetRedirectUrl();
				if (null != strRedirectUrl)
				{
					ArcLog.d(TAG, "url = " + strRedirectUrl);
					Uri rdUrl = Uri.parse(strRedirectUrl);
					// An ACTION_VIEW intent with the parsed URI lets the system choose the app
					// that opens the link.
					Intent returnIt = new Intent();
					returnIt.setAction(android.content.Intent.ACTION_VIEW);
			        returnIt.setData(rdUrl);
			        returnIt.setFlags(0x40000000);
			        startActivity(returnIt);
					ArcLog.d(TAG, "after start browse");
				}
			} else
			{
				int n = msg.what;
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void updatePage()
	{
		// Groups thousands and shows at most two decimals without padding, so 1234.5 becomes
		// "1,234.5" and 15.0 becomes "15".
		DecimalFormat df = new DecimalFormat("###,###,###.##"); 
		
		mtvOriginalPrice.setText("$" + df.format(PrintServiceConfig.Instance().mfPrintfee));
		mtvDiscounts.setText("$0.00");
		mtvDiscountsName.setVisibility(View.GONE);
		mtvDiscounts.setVisibility(View.GONE);
		mtvActualPrice.setText("$" + df.format(PrintServiceConfig.Instance().mfPrintfee));
		mtvShippingHandling.setText("$" + df.format(PrintServiceConfig.Instance().mfShipfee));
		float fTax = 0.0F;
		if(PrintServiceConfig.Instance().mTaxInfo != null)
		{	
			fTax = Float.parseFloat(PrintServiceConfig.Instance().mTaxInfo.mstrTax);
		}
		// Tax is rounded to cents by arithmetic instead of df, so 0.899 becomes 90 / 100 and shows
		// as "$0.9".
		mtvTax.setText("$" + Math.round(fTax*100.0F)/100.0F);
		// Uses the same sum that submit charges, so the displayed total matches the amount sent.
		mtvYoupay.setText("$" + df.format(PrintServiceConfig.Instance().mfPrintfee + PrintServiceConfig.Instance().mfShipfee + fTax));
		// mPageShipAddrData must be non-null by the time this screen opens.
		mtvSinfoName.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrFirstName + " " + PrintServiceConfig.Instance().mPageShipAddrData.mstrLastName);
		mtvSinfoEmail.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrEmail);
		mtvSinfoRode.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrAddr1);
		mtvSinfoCountry.setText(PrintServiceConfig.Instance().mPageShipAddrData.mstrCountry);
		mtvSinfoPhone.setText("");
		mtvSinfoPhone.setVisibility(View.GONE);
		mtvSinfoDate.setVisibility(View.GONE);
		String strCard = "";
		String mstrCardNo = PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo;
		// For example, "4111111111111111" has 16 characters, so the loop adds twelve asterisks and
		// substring appends "1111".
		if (PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length() > 4)
		{
			// mask all but the last four digits
			for (int i=0; i<PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length()-4; i++)
			{
				strCard += "*";
			}
			strCard += PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.substring(PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length()-4, PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length());
		}
	}
	
	//Handle dialog creation
    @Override
    protected Dialog onCreateDialog(int id){
    	
        ProgressDialog dialog = null;
    	
    	switch(id){
    	case DIALOG_WAITING_LOAD:
 
    		// A new dialog is built on every call, and any earlier one is dismissed first.
    		if(null != mdlgWaiting){
    			mdlgWaiting.dismiss();
    			mdlgWaiting = null;
    		}
    		
    		mdlgWaiting = new ProgressDialog(this);
    		mdlgWaiting.setMessage(getString(R.string.s_loading));
    		mdlgWaiting.setIndeterminate(true);
    		mdlgWaiting.setCancelable(true);
    		
    		// Returns true for every key, so the dialog consumes all key presses; Back only
    		// dismisses it and the background task still runs to onPostExecute.
    		mdlgWaiting.setOnKeyListener(new DialogInterface.OnKeyListener(){
    			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
    				switch(keyCode){
      				case KeyEvent.KEYCODE_BACK:
      					ArcLog.i(TAG,"PhotoAlbums.this.finish();");
      					mdlgWaiting.dismiss();						
      					break;
    				}	
    				return true;
    			}
    			
    		});
    		dialog = mdlgWaiting;	
    		break;
        }
        // Unknown ids return null, so no dialog is shown for them.
        return dialog;
    }
}
