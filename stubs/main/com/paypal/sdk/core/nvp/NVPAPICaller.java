/*
 * Answers each NVP request from static state shared by all instances, so every caller sees one
 * sequence of checkouts. SetMobileCheckout stores the amount, formatted to two decimals, and the
 * currency under a new numbered token. DoMobileCheckoutPayment completes that token once, and only
 * while setPaid(true) holds. Any other method, or any bad argument, gets an ACK=Failure reply with
 * an error code.
 */
package com.paypal.sdk.core.nvp;

import com.paypal.sdk.core.Constants;
import com.paypal.sdk.profiles.APIProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the PayPal SDK's NVP API caller (no registry serves it) and for the payment service
 * behind it: it answers each NVP request (name=value&...) here, without network. A mobile checkout
 * gets a token, but its payment is answered as not authorized by the buyer, unless a test has
 * called setPaid(true).
 */
public class NVPAPICaller {

	private static final String ENCODING = "UTF-8";

	private static boolean mbPaid = false;
	private static int miCheckoutCount = 0;
	// Checkouts by token: the amount and currency set, and whether the payment was completed.
	private static Map<String, String[]> mCheckouts = new HashMap<String, String[]>();
	private static Map<String, Boolean> mCompleted = new HashMap<String, Boolean>();

	private String version = Constants.DEFAULT_API_VERSION;

	/**
	 * For tests only: whether the buyer authorizes the payment of a checkout.
	 */
	public static synchronized void setPaid(boolean bPaid) {
		mbPaid = bPaid;
	}

	public String getAPIVersion() {
		return version;
	}

	public void setAPIVersion(String version) {
		this.version = version;
	}

	public void setupConnection(APIProfile profile) {
		// No connection to set up: every call is answered here.
	}

	public String call(String request) {
		Map<String, String> req = decode(request);
		String method = req.get("METHOD");
		if ("SetMobileCheckout".equals(method)) {
			return setMobileCheckout(req);
		} else if ("DoMobileCheckoutPayment".equals(method)) {
			return doMobileCheckoutPayment(req);
		}
		return failure("81002", "Unspecified Method", "Method Specified is not Supported");
	}

	private synchronized String setMobileCheckout(Map<String, String> req) {
		String amt = req.get("AMT");
		double amount;
		try {
			amount = Double.parseDouble(amt);
		} catch (Exception e) {
			amount = 0;
		}
		if (amount <= 0) {
			return failure("10401", "Transaction refused because of an invalid argument", "Order total is invalid.");
		}
		if (null == req.get("RETURNURL") || 0 == req.get("RETURNURL").length()) {
			return failure("10471", "Transaction refused because of an invalid argument", "ReturnURL is missing.");
		}
		String currency = null == req.get("CURRENCYCODE") ? "USD" : req.get("CURRENCYCODE");
		String token = String.format("EC-%017d", ++miCheckoutCount);
		mCheckouts.put(token, new String[] {String.format(Locale.US, "%.2f", amount), currency});
		mCompleted.put(token, false);
		return "ACK=Success&TOKEN=" + encode(token) + "&VERSION=" + encode(version);
	}

	private synchronized String doMobileCheckoutPayment(Map<String, String> req) {
		String token = req.get("TOKEN");
		String[] checkout = null == token ? null : mCheckouts.get(token);
		if (null == checkout) {
			return failure("10410", "Invalid token", "Invalid token.");
		}
		if (mCompleted.get(token)) {
			return failure("10415", "Transaction refused because of an invalid argument",
					"A successful transaction has already been completed for this token.");
		}
		if (!mbPaid) {
			return failure("10485", "Payment not authorized", "Payment has not been authorized by the user.");
		}
		mCompleted.put(token, true);
		String transactionId = String.format("%017d", Math.abs(token.hashCode()));
		return "ACK=Success&TOKEN=" + encode(token) + "&TRANSACTIONID=" + transactionId
				+ "&PAYMENTSTATUS=Completed&AMT=" + checkout[0] + "&CURRENCYCODE=" + encode(checkout[1])
				+ "&VERSION=" + encode(version);
	}

	private String failure(String code, String shortMessage, String longMessage) {
		return "ACK=Failure&L_ERRORCODE0=" + code + "&L_SHORTMESSAGE0=" + encode(shortMessage)
				+ "&L_LONGMESSAGE0=" + encode(longMessage) + "&VERSION=" + encode(version);
	}

	private static Map<String, String> decode(String nvp) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : nvp.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				try {
					map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), ENCODING));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return map;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, ENCODING);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
