/*
 * A print-order step that shows the chosen product, takes a quantity, and has the native bridge
 * compute a price before the user may continue to the shipping address screen. onCreate registers
 * this activity in PageConfig and as PrintServiceConfig's price callback. It then fills the
 * quantity with the product's minimum, starts PJPS_CalculatePrice and shows a progress dialog.
 * onGetPriceInfo closes the dialog, fetches the result with PJPS_GetPriceInfo, stores the rounded
 * fee and enables Next. Next checks the quantity and page limits, copies the price into
 * PrintServiceConfig.minfoPrice and opens PrintPageShipAddr; an OK result from there finishes this
 * screen with OK too.
 */
package com.arcsoft.photoshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig;

public class CardInfo extends ExtendActivitys.ExtendActivity implements CommenInterfaces.PrintServiceCalcPrice, HttpThumbnailViewDispRunnable.IDispThumbnail
{
    private static final String TAG = "CardInfo";
    /**
     * SHOWDIALOG and DISMISSDIALOG are message codes for mHandler. DIALOG_WAITING_CALCPRICE is the
     * showDialog id; it shares the value 1 with SHOWDIALOG, but the two are used in separate
     * places.
     */
    private static final int SHOWDIALOG = 1;
    private static final int DISMISSDIALOG = 0;
    private static final int DIALOG_WAITING_CALCPRICE = 1;
    
    TextView mtvName, mtvStyle, mtvPrice, mtvPage;
    HttpThumbnailView mivFace;
    private Button mbtnNext;

    protected EditText metQuantity;
    /**
     * Holds the quantity last priced or warned about, and -1 after the field was emptied, so that
     * any value typed next counts as a change.
     */
    private int mCopyNumber = 0;
    /**
     * Null until the first successful price result. Until then, key-triggered recalculation is
     * skipped and Next stays disabled.
     */
    PrintServiceConfig.PriceInfo mPriceInfo = null;
    private ProgressDialog mdlgWaitingCalcPrice = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The registration in PageConfig happens before super.onCreate.
    	PageConfig.Instance().mCardInfo = this;
    	
        super.onCreate(savedInstanceState, R.layout.card_info);
        ((TextView)findViewById(R.id.left_text)).setText(R.string.s_tit_print_template_info);
        PrintServiceConfig.Instance().mInterfacePrintServiceCalcPrice = this;
        
        mtvName = (TextView) findViewById(R.id.tv_name);
        mtvStyle = (TextView) findViewById(R.id.tv_style);
        mtvStyle.setText("");
        mtvPrice = (TextView) findViewById(R.id.tv_price);
        mtvPrice.setText("");
        mtvPage = (TextView) findViewById(R.id.tv_page);
        mtvPage.setText("");
        
        mivFace = (HttpThumbnailView)findViewById(R.id.iv_face);
        
        metQuantity = (EditText)this.findViewById(R.id.et_quantity);
        
        metQuantity.setText(String.valueOf(PrintServiceConfig.Instance().mProductInfo.miMinQuantity));
        // The field was just filled from an int, so this parse yields miMinQuantity.
        mCopyNumber = Integer.parseInt(metQuantity.getText().toString().trim());
        metQuantity.selectAll();
        
        // A length limit of 3 caps the quantity at 999.
        metQuantity.setFilters(new InputFilter[]{
            new InputFilter.LengthFilter(3)
            });   
        
        // recalculate the price whenever the quantity changes
        metQuantity.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                ArcLog.i(TAG, "key listen");
                ArcLog.i(TAG, "keycode = " + keyCode);
                
                String str = metQuantity.getText().toString().trim();
                int copy;
                
                if(str.length() > 0)
                {
                    copy = Integer.parseInt(str.toString());
                    // Example with a minimum of 10: typing 5 shows the error and stores 5, so a
                    // later key event still reading 5 does not repeat the error. Typing 12 stores
                    // 12, starts a new calculation and shows the waiting dialog.
                    if(copy != mCopyNumber && mPriceInfo != null)
                    {
                    	ArcLog.i(TAG, "copy = " + copy);
                    	if(copy < PrintServiceConfig.Instance().mProductInfo.miMinQuantity) 
                    	{
                    		Commandef.showErrorInfo(CardInfo.this, R.string.s_print_error, String.format(getString(R.string.s_err_less_quantity_number), 
                    				PrintServiceConfig.Instance().mProductInfo.miMinQuantity));
                    		mCopyNumber = copy;
                    	} else{
                    		mCopyNumber = copy;
                    		PhotoJournalNativeBridge.Instance().PJPS_CalculatePrice(PrintServiceConfig.Instance().miPrjType, PrintServiceConfig.Instance().miPrjIndex, copy, 
                    				PrintServiceConfig.Instance().mProductInfo.miProductID, PrintServiceConfig.Instance().mProductInfo.miPageProductID);
                    		mHandler.sendEmptyMessage(SHOWDIALOG);
                    	}
                     }
                }
                else
                {
                     mCopyNumber = -1;
                }
                // Returning false lets the EditText handle the key as usual.
                return false;
            }
        });

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mbtnBackListener);

        mbtnNext = (Button)findViewById(R.id.btn_next);
        mbtnNext.setOnClickListener(mbtnNextlListener);
        mbtnNext.setEnabled(false);
        
        // The first calculation uses the product's minimum quantity.
        PhotoJournalNativeBridge.Instance().PJPS_CalculatePrice(PrintServiceConfig.Instance().miPrjType, PrintServiceConfig.Instance().miPrjIndex, 
        		mCopyNumber, PrintServiceConfig.Instance().mProductInfo.miProductID, PrintServiceConfig.Instance().mProductInfo.miPageProductID);
        setWaitingCalcPriceDlg(true);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Style name and thumbnail are refreshed on every resume. The thumbnail arrives later
    	// through dispThumbnail.
    	if(PrintServiceConfig.Instance().mProductInfo != null) {
	    	mtvStyle.setText(PrintServiceConfig.Instance().mProductInfo.mstrName);
	    	mivFace.setBpSource(PrintServiceConfig.Instance().mProductInfo.mstrResourcePath, CardInfo.this, 1);
    	}
    }
    
    @Override
    protected void onDestroy()
    {
    	PrintServiceConfig.Instance().mInterfacePrintServiceCalcPrice = null;
        super.onDestroy();
    }

    private View.OnClickListener mbtnBackListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    
    /**
     * Created when the activity object is built, so posted runnables run on that thread's looper.
     */
    Handler mDispThumbnail = new Handler();
    
    /**
     * The bitmap is applied by an HttpThumbnailViewDispRunnable posted to mDispThumbnail, not set
     * directly in the caller's thread.
     */
    public void dispThumbnail(HttpThumbnailView v, Bitmap bp) {
        HttpThumbnailViewDispRunnable r = new HttpThumbnailViewDispRunnable(v, bp);
        mDispThumbnail.post(r);
    }  
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dlg = null;
        
        switch(id)
        {
        // Any earlier dialog is dismissed before a new one is built. The new dialog is also
        // published in PageConfig.mdlgWaitingCalcPrice.
        case DIALOG_WAITING_CALCPRICE:
            if(mdlgWaitingCalcPrice != null)
            {
                mdlgWaitingCalcPrice.dismiss();
                mdlgWaitingCalcPrice = null;
            }
            mdlgWaitingCalcPrice = new ProgressDialog(this);
            PageConfig.Instance().mdlgWaitingCalcPrice = mdlgWaitingCalcPrice;
            mdlgWaitingCalcPrice.setMessage(getString(R.string.s_wait_calculate_price));
            mdlgWaitingCalcPrice.setIndeterminate(true);
            mdlgWaitingCalcPrice.setCancelable(true);
            mdlgWaitingCalcPrice.setOnKeyListener(new DialogInterface.OnKeyListener() {//设置按键的监听事件
                // Back dismisses the dialog. Every key is consumed, because the listener returns
                // true for all codes.
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        ArcLog.i(TAG, "Key back");
                        mdlgWaitingCalcPrice.dismiss();
                        break;
                    }
                    return true;
                }
            });
            dlg = mdlgWaitingCalcPrice;
            break;
        default:
            break;
        }
        
        return dlg;
    }
    
    Handler mHandler = new Handler()
    {
        // Messages other than the two codes fall through to the base handler only.
        public void handleMessage(Message msg)
        {
            if(DISMISSDIALOG == msg.what) 
            	setWaitingCalcPriceDlg(false);
            else if(SHOWDIALOG == msg.what) 
            	setWaitingCalcPriceDlg(true);
            super.handleMessage(msg);
        }
    };
    
    /**
     * Showing goes through showDialog, which builds the dialog with onCreateDialog. Hiding only
     * dismisses the dialog if one exists.
     */
    private void setWaitingCalcPriceDlg(boolean bShow)
    {
        ArcLog.d(TAG, "show calc price = " + bShow);
        if(bShow)
            showDialog(DIALOG_WAITING_CALCPRICE);
        else
        	if(mdlgWaitingCalcPrice != null) 
        		mdlgWaitingCalcPrice.dismiss();
    }
    
    private View.OnClickListener mbtnNextlListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            int copy = 0;
            
            // An empty field leaves copy at 0, which hits the first error branch.
            if(metQuantity.getText().toString().trim().length() > 0)
                copy = Integer.parseInt(metQuantity.getText().toString().trim());
            
            if(copy <= 0)
            {
                Toast.makeText(CardInfo.this, R.string.s_err_print_quantity, Toast.LENGTH_SHORT).show();
            } 
            else if( copy < PrintServiceConfig.Instance().mProductInfo.miMinQuantity)
            {
                Commandef.showErrorInfo(CardInfo.this, R.string.s_print_error, String.format(getString(R.string.s_err_less_quantity_number), 
                		PrintServiceConfig.Instance().mProductInfo.miMinQuantity));
            } 
            else if(mPriceInfo.miPageNumber < PrintServiceConfig.Instance().mProductInfo.miMinPages)
            {
                Commandef.showErrorInfo(CardInfo.this, R.string.s_print_error, String.format(getString(R.string.s_err_min_page_number), 
                		PrintServiceConfig.Instance().mProductInfo.miMinPages));                
            }
            else if(mPriceInfo.miPageNumber > PrintServiceConfig.Instance().mProductInfo.miMaxPages)
            {
                Commandef.showErrorInfo(CardInfo.this, R.string.s_print_error, String.format(getString(R.string.s_err_max_page_number), 
                		PrintServiceConfig.Instance().mProductInfo.miMaxPages));               
            }
            else
            {
            	// The checked price result is copied into the shared minfoPrice; the price string
            	// comes from the rounded mfPrintfee, not from mPriceInfo.mstrPrice.
            	PrintServiceConfig.Instance().minfoPrice.miProductID = mPriceInfo.miProductID;
            	PrintServiceConfig.Instance().minfoPrice.miPageNumber = mPriceInfo.miPageNumber;
            	PrintServiceConfig.Instance().minfoPrice.miQuantity = mPriceInfo.miQuantity;
            	PrintServiceConfig.Instance().minfoPrice.miPageProductID = mPriceInfo.miPageProductID;
            	PrintServiceConfig.Instance().minfoPrice.mstrPrice = "" + PrintServiceConfig.Instance().mfPrintfee;
            			
            	Intent intent = new Intent(CardInfo.this, PrintPageShipAddr.class);
                startActivityForResult(intent,0);
            }
        }
    };
    
    @Override
    
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
            // Request code 0 is the PrintPageShipAddr launch. Only an OK result closes this
            // screen; cancelling there returns to the quantity entry.
            if (requestCode==0 && resultCode==RESULT_OK) { 
                    setResult(RESULT_OK);
                    finish();        
            }
    }

	@Override
	public void onGetPriceInfo(int res) {
        setWaitingCalcPriceDlg(false);
        if(res != 0) {
            HandleCalculatePriceError();
        } else {
            mbtnNext.setEnabled(true);
            mPriceInfo = new PrintServiceConfig.PriceInfo();
            PhotoJournalNativeBridge.Instance().PJPS_GetPriceInfo(mPriceInfo);
            ArcLog.d(TAG, "price res= " + res + " value = " + mPriceInfo.mstrPrice
            		+ "pagenumber = " + mPriceInfo.miPageNumber);
            try
            {
            	// Rounds to cents, for example "12.345" becomes 1234.5, then 1235, then 12.35. If
            	// the string does not parse, mfPrintfee keeps its previous value and that value is
            	// what gets shown.
            	PrintServiceConfig.Instance().mfPrintfee = Math.round(Float.parseFloat(mPriceInfo.mstrPrice) * 100.0f) / 100.0f;
            }
            catch(NumberFormatException ex)
            {
            	ArcLog.d(TAG, "price value = " + mPriceInfo.mstrPrice);
            }
            mtvPrice.setText("$" + PrintServiceConfig.Instance().mfPrintfee);
            mtvPage.setText("" + mPriceInfo.miPageNumber);
        }
	}
	/**
	 * Shows the price error and disables Next until a later calculation succeeds.
	 */
	private void HandleCalculatePriceError()
	{
        Commandef.showErrorInfo(this, R.string.s_print_page, R.string.s_err_calc_price);
        mbtnNext.setEnabled(false);
	}
}
