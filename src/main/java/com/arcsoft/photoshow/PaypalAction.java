/*
 * Starts and completes a mobile checkout by sending URL-encoded name-value requests through one
 * caller object shared in PrintServiceConfig, and parses each reply into a map whose ACK value
 * decides success. SetMobileCheckout must succeed first: it fills the redirect address and stores
 * the token in the shared config. DoMobileCheckoutPayment reads that token back from the config,
 * so it may run on a different PaypalAction instance than the one that started the checkout.
 */
package com.arcsoft.photoshow;

import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.paypal.sdk.exceptions.PayPalException;
import com.paypal.sdk.services.NVPCallerServices;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * PayPal mobile checkout of a print order through the NVP API. SetMobileCheckout gets the token
 * and the checkout page address; after the buyer approved there, the page returns to RETURN_URL
 * (PrintConfirm), and DoMobileCheckoutPayment completes the payment of that token.
 * The token and the transaction id are kept in PrintServiceConfig for PrintConfirm.
 */
public class PaypalAction {
	private static final String TAG = "PaypalAction";

	public static final String RETURN_URL = "photoprint://confirm";
	private static final String CHECKOUT_URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout-mobile&token=";
	private static final String ENCODING = "UTF-8";

	/**
	 * Filled only by the four-argument constructor; with the one-argument constructor a checkout
	 * sends AMT=0.00 and empty CURRENCYCODE and DESC values.
	 */
	private String mstrDescription = null;
	private float mfAmount = 0.0f;
	private String mstrCurrency = null;
	private String mstrRedirectUrl = null;

	/**
	 * The payment method is only logged and never stored.
	 */
	public PaypalAction(int iPaymentMethod) {
		ArcLog.i(TAG, "payment method = " + iPaymentMethod);
	}

	public PaypalAction(int iPaymentMethod, String strDescription, float fAmount, String strCurrency) {
		this(iPaymentMethod);
		mstrDescription = strDescription;
		mfAmount = fAmount;
		mstrCurrency = strCurrency;
	}

	/**
	 * Starts a checkout of the amount. True when the service gave a token.
	 */
	public boolean SetMobileCheckout() {
		// The amount always has two decimals and a dot, whatever the device locale, because the
		// format uses Locale.US: 12.5f becomes "12.50" and never "12,50".
		String strRequest = "METHOD=SetMobileCheckout"
				+ "&AMT=" + String.format(Locale.US, "%.2f", mfAmount)
				+ "&CURRENCYCODE=" + encode(mstrCurrency)
				+ "&DESC=" + encode(mstrDescription)
				+ "&RETURNURL=" + encode(RETURN_URL);
		try {
			Map<String, String> response = call(strRequest);
			String strToken = response.get("TOKEN");
			// A success ACK without a TOKEN counts as failure, and in that case the stored token,
			// transaction id and redirect address stay unchanged.
			if (!isSuccess(response) || null == strToken) {
				return false;
			}
			// A new checkout replaces the previous order's token and transaction.
			PrintServiceConfig.Instance().mToken = strToken;
			PrintServiceConfig.Instance().mTransactionID = null;
			// The token is URL-encoded again here because it becomes part of a query string.
			mstrRedirectUrl = CHECKOUT_URL + encode(strToken);
			return true;
		} catch (PayPalException e) {
			ArcLog.e(TAG, "SetMobileCheckout error " + e.getMessage());
			return false;
		}
	}

	/**
	 * Completes the payment of the current token. False without a token or when the service did
	 * not take the payment.
	 */
	public boolean DoMobileCheckoutPayment() throws PayPalException {
		// The token comes from the shared config, not from this instance, so it is null until some
		// SetMobileCheckout call has succeeded.
		String strToken = PrintServiceConfig.Instance().mToken;
		if (null == strToken) {
			return false;
		}
		Map<String, String> response = call("METHOD=DoMobileCheckoutPayment&TOKEN=" + encode(strToken));
		if (!isSuccess(response)) {
			return false;
		}
		// If the reply carries no TRANSACTIONID, null is stored while true is still returned.
		PrintServiceConfig.Instance().mTransactionID = response.get("TRANSACTIONID");
		return true;
	}

	/**
	 * The checkout page of this action's checkout, null before SetMobileCheckout succeeded.
	 */
	public String GetRedirectUrl() {
		return mstrRedirectUrl;
	}

	private static Map<String, String> call(String strRequest) throws PayPalException {
		// The caller is made on first use and then reused by every later request until the config
		// is released.
		if (null == PrintServiceConfig.Instance().mCaller) {
			PrintServiceConfig.Instance().mCaller = new NVPCallerServices();
		}
		String strResponse = PrintServiceConfig.Instance().mCaller.call(strRequest);
		ArcLog.d(TAG, "request = " + strRequest + ", response = " + strResponse);
		Map<String, String> response = new HashMap<String, String>();
		// A reply such as "ACK=Success&TOKEN=EC%2D1" maps TOKEN to "EC-1". Only values are
		// URL-decoded, a pair without '=' or with '=' first is dropped, and a repeated key keeps
		// its last value.
		for (String strPair : strResponse.split("&")) {
			int i = strPair.indexOf('=');
			if (i > 0) {
				try {
					response.put(strPair.substring(0, i), URLDecoder.decode(strPair.substring(i + 1), ENCODING));
				} catch (UnsupportedEncodingException e) {
					ArcLog.e(TAG, e.getMessage());
				}
			}
		}
		return response;
	}

	private static boolean isSuccess(Map<String, String> response) {
		String strAck = response.get("ACK");
		// A missing ACK gives null, which equalsIgnoreCase treats as no match, so the result is
		// false.
		return "Success".equalsIgnoreCase(strAck) || "SuccessWithWarning".equalsIgnoreCase(strAck);
	}

	private static String encode(String strValue) {
		// A null value is sent as an empty parameter rather than the text "null".
		if (null == strValue) {
			return "";
		}
		try {
			return URLEncoder.encode(strValue, ENCODING);
		} catch (UnsupportedEncodingException e) {
			return strValue;
		}
	}
}
