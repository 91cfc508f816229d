/*
 * Holds the state of one print order in a lazily created shared instance. This covers product,
 * price and tax, the ship and bill addresses as typed on each page and as sent to the service, the
 * shipping and payment choices, the service callback interfaces and the PayPal caller with its
 * token. The nested classes are plain holders. The page-data and info objects stay null until
 * resetConfig runs, and resetConfig then gives them fresh empty instances. resetConfig leaves the
 * submit and template interfaces, mOrderView, mCaller, mToken and mTransactionID unchanged.
 */
package com.arcsoft.photoshow.data;

import com.arcsoft.photoshow.ArcLog;
import com.arcsoft.photoshow.CommenInterfaces;
import com.arcsoft.photoshow.PrintPageOderreview;
import com.paypal.sdk.services.NVPCallerServices;

public class PrintServiceConfig {
	private static final String TAG = "PrintServiceConfig";
	
	/**
	 * Mode codes: 0 prepares printing, while 1001 and 1003 mark editing the shipping page and the
	 * billing page.
	 */
	public static final int PREPARE_PRINT = 0;
	public static final int MODIFY_SHIP_PAGE = 1001;
	public static final int MODIFY_BILL_PAGE = 1003;
  
    public static class CountryInfo{
    	public  String mstrName;
    	public  String mstrcode;
    	public  int miRegionID;
    	public  int miStateCount;
    }
    
    public static class OrderInfo{
    	public  String mstrOrderID;  
    	public  String mstrRandomNum;   
    }
    
    public static class StateInfo{
    	public  String mstrName;
    	public  String mstrCode;
    	public  int miCountryID;
    }
    
    public static class ProductInfo{
    	public  int miProductID;  
    	public  int miPageProductID;
    	public  String mstrName;  
    	public  String mstrPrice; 
    	public  String mstrWidth; 
    	public  String mstrHeight; 
    	public  int miMinPages;   
    	public  int miMaxPages;   
    	public  String mstrColor; 
    	public  String mstrMaterial; 
    	public  String mstrResourcePath;
    	public  int miMinQuantity;   
    }
    
    public static class TaxInfo{
    	public  String mstrTax;    
    }
    
    public static class PriceInfo{
    	public  String mstrPrice;   
    	public  int miProductID;
    	public  int miPageProductID;
    	public  int miPageNumber;   
    	public  int miQuantity;
    }
    
    public static class AddressInfo{
    	public  String mstrFirstName;
    	public  String mstrLastName;
    	public  String mstrAddress;  
    	public  String mstrPostalCode;
    	public  String mstrCity;        
    	public  String mstrEmail;  
    	public  String mstrPhoneNumber;
    	public  String mstrCountryCode; 
    	public  String mstrCountryName;
    	public  String mstrStateCode;
    }
    
    public static class ShippingMethodInfo{
    	public  String mstrName;  
    	public  String mstrDesc;  
    	public  String mstrPrice; 
    	public  String mstrType;  
    	public  int miMinDays;    
    	public  int miMaxDays;    
    }
    
    public static class PaypalAccountInfo{
    	public  String mstrUserName;  
    	public  String mstrPassword;  
    	public  String mstrSignature;  
    	public  String mstrEnvirment;  
    	public  String mstrCertificateFile;
    	public  String mstrPrivateKeyPwd;
    }
    
    public static class PaypalInfo{
    	public  int miStatus;  
    	public  String mstrToken;  
    	public  String mstrTransactionID;  

    }
    
    /**
     * Every field starts as "", so concatenation and length checks work as long as nothing assigns
     * null.
     */
    public static class PageShipAddrData{
    	public  String mstrCountry = "";
    	public  String mstrFirstName = "";
    	public  String mstrLastName = ""; 
    	public  String mstrAddr1 = "";    
    	public  String mstrAddr2 = "";  
    	public  String mstrCity = "";      
    	public  String mstrStateProvince = "";    
    	public  String mstrZipcode = "";  
    	public  String mstrEmail = "";    
    	public  String mstrCountryCode = "";
    	public  String mstrStateCode = "";

    	/** The print service's one address field: both lines, the second after a comma. */
    	public String getAddress() {
    		// "12 Main St" and "Apt 4" give "12 Main St, Apt 4". An empty second line returns the
    		// first line unchanged.
    		return mstrAddr1 + (mstrAddr2.length() > 0 ? ", " + mstrAddr2 : "");
    	}
    }
    public static class PageShipMethodData{
    	/**
    	 * Starts at -1 and stays there until a choice is stored. resetConfig puts it back by
    	 * creating a new holder.
    	 */
    	public  int miSelMethod = -1;  
    }
    public static class PagePaymentData{
    	/**
    	 * Like miSelMethod, -1 is the starting value before any payment method is picked.
    	 */
    	public int miPayMethod = -1;  
    	public String mstrHolderName = "";
    	public String mstrCardNo = "";
    	public String mstrSecurityCode = "";
    }
    public static class PageBillAddrData{
    	/**
    	 * Starts false, so the billing page's own address fields apply unless this is set.
    	 */
    	public boolean mbSamewithShip = false;
    	public String mstrAddr1 = "";  
    	public String mstrAddr2 = "";  
    	public String mstrCity = ""; 
    	public String mstrStateProvince = "";
    	public String mstrCountry = "";
    	public String mstrZipcode = "";
    	public String mstrCountryCode = ""; 
        public String mstrStateCode = "";
     	
    }
    
    public CommenInterfaces.PrintServiceCalcPrice mInterfacePrintServiceCalcPrice = null;
    public CommenInterfaces.PrintServiceShipTax mInterfacePrintServiceShipTax = null;
    public CommenInterfaces.PrintServiceSubmitInfo mInterfacePrintServiceSubmit = null;
    public CommenInterfaces.PrintServiceGetTemplate mInterfacePrintServiceTemplate = null;
    
    public PrintPageOderreview mOrderView = null;
	
    private PrintServiceConfig(){
    	ArcLog.i(TAG, "Construct PrintServiceConfig");
    }
    
    /**
     * Clears the price interface, the tax interface and every per-order value, and replaces each
     * page and info holder with a new empty object. References held elsewhere to the old holders
     * therefore stop reflecting the current order.
     */
    public void resetConfig(){
      mInterfacePrintServiceCalcPrice = null;
      mInterfacePrintServiceShipTax = null;
      mProductInfo = null;
      mTaxInfo = null;
      miPrjIndex = -1;
      miPrjType = -1;
      mfPrintfee = 0.0f;
      mfShipfee = 0.0f;
      mPageShipAddrData = new PageShipAddrData();
      mPageShipMethodData = new PageShipMethodData();
      mPagePaymentData = new PagePaymentData();
      mPageBillAddrData = new PageBillAddrData();
      minfoPrice = new PriceInfo();
      minfoShipAddr = new AddressInfo();
      minfoShipMethod = new ShippingMethodInfo();
      minfoBillAddr = new AddressInfo();
    }
    
    /**
     * These are the same -1 values that resetConfig restores.
     */
    public int miPrjIndex = -1;
    public int miPrjType = -1;
    
    public float mfPrintfee = 0.0f;
    public float mfShipfee = 0.0f;
    
    public ProductInfo mProductInfo;
    public TaxInfo mTaxInfo;
    /**
     * These stay null until the first resetConfig, so reading them before that gives null.
     */
    public PriceInfo minfoPrice = null;
    public AddressInfo minfoShipAddr = null;
    public ShippingMethodInfo  minfoShipMethod  = null;
    public AddressInfo minfoBillAddr = null;
   
    /**
     * This PayPal SDK caller, the token and the transaction ID are not touched by resetConfig and
     * carry over from one order to the next.
     */
    public NVPCallerServices mCaller = null;
    public String mToken = null;
    public String mTransactionID = null;
    
    public PageShipAddrData mPageShipAddrData = null;
    public PageShipMethodData mPageShipMethodData = null;
    public PagePaymentData mPagePaymentData = null;
    public PageBillAddrData mPageBillAddrData = null;
    
	private static PrintServiceConfig mInstance;
	
	/**
	 * Lazily creates the instance. After Release, the next call returns a new object with no reset
	 * state.
	 */
	public static PrintServiceConfig Instance(){
		if(mInstance == null){
			mInstance = new PrintServiceConfig();
		}
		
		return mInstance;
	}
	
	public static void Release(){
		
		if(mInstance != null){
			 mInstance = null;
		}
	} 

	@Override
	protected void finalize(){
		ArcLog.w("Warning", "finalize SelPhotosConfig");
		if (mInstance == this)
			Release();
    }
}
