/*
 * Shows the order summary for a print job and, on submit, runs the checkout payment and places the
 * order. Prices come from the shared PrintServiceConfig and are redrawn in onCreate and in
 * onResume. The submit button shows a waiting dialog and starts an AsyncTask that runs the
 * checkout, records the outcome in mPaymentStatus and submits the order with that status through
 * the native bridge. The handler then opens the payment redirect URL with a VIEW intent. The
 * activity registers itself in PrintServiceConfig as the submit-info callback, and onGetSubmitInfo
 * fetches the order info, uploads the project and brings PhotoShow forward before finishing.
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

public class PrintConfirm extends ExtendActivitys.ExtendActivity implements CommenInterfaces.PrintServiceSubmitInfo{
	
	private static final String TAG = "PrintConfirm";
	
    private TextView mtvSinfoName;
	private TextView mtvSinfoRode;
	private TextView mtvSinfoEmail;
	private TextView mtvSinfoDate;
	private TextView mtvSinfoCountry;
	private TextView mtvSinfoPhone;
	private ImageView mivModifyShip;
	
	private TextView mtvOriginalPrice;
	private TextView mtvDiscountsName;
	private TextView mtvDiscounts;
	private TextView mtvActualPrice;
	private TextView mtvShippingHandling;
	private TextView mtvTax;
	private TextView mtvYoupay;
	/**
	 * Built once with the payment method from the network settings; the background task calls its
	 * checkout, and the handler reads its redirect URL.
	 */
	private PaypalAction mAction = new PaypalAction(SettingConfig.Instance().mNetWork.mPaymentMethod);
	/**
	 * Starts as an error and is set by the background task before sumitOrder reads it; both run on
	 * the task thread, in that order.
	 */
	private int mPaymentStatus = PS_PAY_ERROR;
	private static final int PS_PAY_OK = 1;
	private static final int PS_PAY_ERROR = 0;
	
	private static final int DIALOG_WAITING_LOAD = 1;
	
	/*handler message ids*/
	final static int DO_LAUNCHBROWSE = 1;
	final static int DO_HANDLEFAIL = 2;
	 Handler mHandler=new Handler()
	 {
		 public void handleMessage(Message msg)
		 {
			switch (msg.what) {
			case DO_LAUNCHBROWSE:
				ArcLog.d(TAG, "after call SetMobileCheckout");
				String strRedirectUrl = mAction.GetRedirectUrl();
				// When the redirect URL is null, nothing is opened.
				if (null != strRedirectUrl) {
					ArcLog.d(TAG, "url = " + strRedirectUrl);
					Uri rdUrl = Uri.parse(strRedirectUrl);
					Intent returnIt = new Intent();
					returnIt.setAction("android.intent.action.VIEW");
					returnIt.setData(rdUrl);
					returnIt.setFlags(0x40000000);
					startActivity(returnIt);		
					ArcLog.d(TAG, "after start browse");
				}
				break;
			case DO_HANDLEFAIL:
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		 }	
	 };
	 
	 
    /*submit order button*/
	 private View.OnClickListener mbtnSubmitListener = new View.OnClickListener() {
			public void onClick(View v) {
				ArcLog.d(TAG, "in button next");
				/*show the loading dialog*/
				showDialog(DIALOG_WAITING_LOAD);
				// Payment and submission run off the UI thread; the dialog closes in
				// onPostExecute.
				SyncDatabaseTask syncTask = new SyncDatabaseTask();
				syncTask.execute(0);
			}
		};
	

	private ProgressDialog mdlgWaiting = null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.print_confirm);	
		
		TextView tv = (TextView)findViewById(R.id.left_text);
		tv.setText(R.string.s_tit_order_info);
		
		// Makes this activity the callback that receives submit info; onDestroy clears the field
		// again.
		PrintServiceConfig.Instance().mInterfacePrintServiceSubmit = this;
		
		mtvOriginalPrice = (TextView)findViewById(R.id.tv_original_price);
		mtvDiscountsName = (TextView)findViewById(R.id.tv_discounts_name);
		mtvDiscounts = (TextView)findViewById(R.id.tv_discounts);
		mtvActualPrice = (TextView)findViewById(R.id.tv_actrual_price);
		mtvShippingHandling = (TextView)findViewById(R.id.tv_shipping_handling);
		mtvTax = (TextView)findViewById(R.id.tv_tax);
		mtvYoupay = (TextView)findViewById(R.id.tv_youpay);
		
		Button btnSubmit = (Button)findViewById(R.id.btn_ok);
		btnSubmit.setOnClickListener(mbtnSubmitListener);
		
		
		updatePage();
		
		// Finishes the activity held as mOrderView with RESULT_OK, so it does not remain behind
		// this page.
		if (PrintServiceConfig.Instance().mOrderView != null){
			PrintServiceConfig.Instance().mOrderView.setResult(RESULT_OK);
			PrintServiceConfig.Instance().mOrderView.finish();
		}
		
		ArcLog.i(TAG, "onCreate PrintPage1");
		
	}
	
	@Override
    protected void onResume() {
    	// Redraws the page from the shared config each time it comes back to the front.
    	updatePage();
    	super.onResume();
    }
	
	@Override
	protected void onDestroy() {
		PrintServiceConfig.Instance().mInterfacePrintServiceSubmit = null;
		super.onDestroy();
	}
	
	private void updatePage(){
		mtvOriginalPrice.setText("$" + PrintServiceConfig.Instance().mfPrintfee);
		// Discounts are fixed at zero and hidden.
		mtvDiscounts.setText("$" + "0.00");
		mtvDiscountsName.setVisibility(View.GONE);
		mtvDiscounts.setVisibility(View.GONE);
		mtvActualPrice.setText("$" + PrintServiceConfig.Instance().mfPrintfee);// actual price is equal to print fee
		mtvShippingHandling.setText("$" + PrintServiceConfig.Instance().mfShipfee);
		
        // Tax is parsed from its string form, or is 0 without tax info. The total adds print fee,
        // shipping and tax; for example, a fee of 10, shipping of 3.5 and a tax of "0.8" show as
        // $14.3.
        float fTax = 0;
        if(null != PrintServiceConfig.Instance().mTaxInfo) {
        	fTax = Float.parseFloat(PrintServiceConfig.Instance().mTaxInfo.mstrTax);
        }
		mtvTax.setText("$"+fTax);
		
		float fYoupay = PrintServiceConfig.Instance().mfPrintfee + PrintServiceConfig.Instance().mfShipfee + fTax;
		mtvYoupay.setText("$"+fYoupay);
		
		// Masks all but the last four characters of the card number with asterisks, so a 16-digit
		// number becomes 12 asterisks followed by its last four digits; a number of four
		// characters or fewer is kept as it is.
		String strCard = PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo;
		if(PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length() > 4) {
			strCard = "";
			for(int i = 0; i < (PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length()-4); ++i) {
				strCard += "*";
			}
			strCard += PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.substring(
					PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length()-4, PrintServiceConfig.Instance().mPagePaymentData.mstrCardNo.length());
		}

	}
	
	/**
	 * Builds paypalInfo from the shared token, the transaction ID (an empty string when there is
	 * none) and the payment status, counts a print, then submits the order with the prices,
	 * addresses and shipping method from PrintServiceConfig.
	 */
	private void sumitOrder(){
		PrintServiceConfig scIn = PrintServiceConfig.Instance();
		PrintServiceConfig.PaypalInfo paypalInfo = new PrintServiceConfig.PaypalInfo();
		paypalInfo.mstrToken = PrintServiceConfig.Instance().mToken;
		if (PrintServiceConfig.Instance().mTransactionID == null) {
			paypalInfo.mstrTransactionID = new String("");
		}else{			
			paypalInfo.mstrTransactionID = PrintServiceConfig.Instance().mTransactionID;
		}
				
		paypalInfo.miStatus = mPaymentStatus;
		ArcLog.e(TAG, "submit order, transaction id ="+ paypalInfo.mstrTransactionID);
		PhotoJournalNativeBridge.Instance().mCounter.increase(Counter.Type.PRINT_PHOTOSHOW);
		// With no tax info the tax sent is "0.00", the 0 that updatePage shows.
		PhotoJournalNativeBridge.Instance().PJPS_SubmitOrder(
				scIn.miPrjType,
				scIn.miPrjIndex,
				scIn.minfoPrice,
				paypalInfo,
				scIn.minfoShipAddr,
				scIn.minfoShipMethod,
				scIn.minfoBillAddr,
				scIn.mTaxInfo == null ? "0.00" : scIn.mTaxInfo.mstrTax);
		
	}
	
	/**
	 * Closes the waiting dialog, fetches the order info from the native bridge and uploads the
	 * project with it. It then brings PhotoShow forward, reordering an existing instance instead
	 * of stacking a new one, and finishes with RESULT_OK.
	 */
	public void onGetSubmitInfo() {
		
		ArcLog.d(TAG, "before call upload");
		if (mdlgWaiting != null) {
			mdlgWaiting.dismiss();
		}
		
		PrintServiceConfig scIn = PrintServiceConfig.Instance();
		PrintServiceConfig.OrderInfo oOrderInfo = new PrintServiceConfig.OrderInfo();
		PhotoJournalNativeBridge.Instance().PJPS_GetOrderInfo(oOrderInfo);
		PhotoJournalNativeBridge.Instance().PJPS_UploadProject(
				scIn.miPrjType,
				scIn.miPrjIndex,
				oOrderInfo);
		
		/*should switch to gallery album page now*/
		Intent intent = new Intent(this, PhotoShow.class);
		/*bring the main page to front*/
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		
		setResult(RESULT_OK);
		this.finish();
	}
	
    private class SyncDatabaseTask extends AsyncTask { 

        /**
         * Returns true on every path, so onPostExecute posts DO_LAUNCHBROWSE after each attempt,
         * paid or not.
         */
        protected Object doInBackground(Object... params) {
        	
        	boolean bRet = true;
        	
        	try{
				// If this throws, mPaymentStatus is PS_PAY_ERROR. The order is submitted either way
				// and carries that status.
				if (mAction.DoMobileCheckoutPayment()){
					mPaymentStatus = PS_PAY_OK;
				}else{
					mPaymentStatus = PS_PAY_ERROR;
				}	
				
			}catch(Exception e){
				ArcLog.e(TAG, "DoMobileCheckoutPayment error");
				mPaymentStatus = PS_PAY_ERROR;
			}

            /*begin sumitting the order*/
            sumitOrder();
            
        	return bRet; 
        } 
        
        /**
         * Runs on the UI thread; the browser launch goes through mHandler as a message.
         */
        protected void onPostExecute(Object result) {
        	if (mdlgWaiting != null) {
				mdlgWaiting.dismiss();
			}
        	boolean bRet = (Boolean)result;
        	if (bRet){
        		mHandler.sendEmptyMessage(DO_LAUNCHBROWSE);
        	}else{
        		mHandler.sendEmptyMessage(DO_HANDLEFAIL);
        	}
        	
        	super.onPostExecute(result); 
        	
        } 
    } 
    
    /**
     * Any earlier waiting dialog is dismissed and replaced; onKey returns true for every key, so
     * back does not close it.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
	        case DIALOG_WAITING_LOAD:
			    if (null != mdlgWaiting) {
					mdlgWaiting.dismiss();
					mdlgWaiting = null;
				}
			    mdlgWaiting = new ProgressDialog(this);
			    mdlgWaiting.setMessage(getString(R.string.s_loading));            
			    mdlgWaiting.setIndeterminate(true);
			    mdlgWaiting.setCancelable(true);
			    mdlgWaiting.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						
						switch(keyCode){
						case  KeyEvent.KEYCODE_BACK:
							ArcLog.i(TAG, "PhotoAlbums.this.finish();");
							break;
						default:
							break;
						}
						
						return true;
					}
					
				});
			    
			    dialog = mdlgWaiting;
			    break;

        	default:
        		dialog = null;
            	break;
        }
        
        return dialog;
    }

}
