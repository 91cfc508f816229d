/*
 * Fixed defaults for the NVP client: the API source tag and version, the endpoint resource path,
 * retry count, delay, timeout and the trust-all switch.
 */
package com.paypal.sdk.core;

public class Constants {

	public static final String API_SOURCE = "PAYPAL_JAVA_SDK_60";
	public static final String NVP_ENDPOINTS = "wsdl/paypal-endpoints-nvp.xml";
	public static final String DEFAULT_API_VERSION = "60.0";

	// Default value of connection retries
	public static final int MAXIMUM_RETRIES = 0;
	public static final int DELAY_TIME = 2000;
	public static final int TIMEOUT = 360000;

	public static final boolean TRUST_ALL = false;

}
