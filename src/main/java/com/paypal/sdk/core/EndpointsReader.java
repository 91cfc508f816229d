/*
 * Fills a map once, at construction, from sandbox, beta-sandbox and live environment names, with
 * and without the aa and threetoken parts, to their NVP URLs; several names share one URL, such as
 * sandbox-paypalapi and sandbox-paypalapiaa.
 */
package com.paypal.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the known NVP endpoint URLs, keyed by environment name.
 */

public class EndpointsReader {

	private Map endpoints = null;

	public EndpointsReader() {
		endpoints = new HashMap();
		endpoints.put("sandbox-paypalapiaa", "https://api.sandbox.paypal.com/nvp");
		endpoints.put("live-paypalapiaa", "https://api-aa.paypal.com/nvp");
		endpoints.put("live-paypalapi", "https://api.paypal.com/nvp");
		endpoints.put("beta-sandbox-paypalapiaa-threetoken", "https://api-aa-3t.beta-sandbox.paypal.com/nvp");
		endpoints.put("sandbox-paypalapiaa-threetoken", "https://api-aa-3t.sandbox.paypal.com/nvp");
		endpoints.put("sandbox-paypalapi-threetoken", "https://api-3t.sandbox.paypal.com/nvp");
		endpoints.put("sandbox-paypalapi", "https://api.sandbox.paypal.com/nvp");
		endpoints.put("live-paypalapi-threetoken", "https://api-3t.paypal.com/nvp");
		endpoints.put("live-paypalapiaa-threetoken", "https://api-aa-3t.paypal.com/nvp");
		endpoints.put("beta-sandbox-paypalapi-threetoken", "https://api-3t.beta-sandbox.paypal.com/nvp");
		endpoints.put("beta-sandbox-paypalapiaa", "https://api.beta-sandbox.paypal.com/nvp");
		endpoints.put("beta-sandbox-paypalapi", "https://api.beta-sandbox.paypal.com/nvp");
}

	/**
	 * Returns the reader's own map rather than a copy, so changes made through it affect every
	 * later lookup.
	 */
	public Map getEndpoints() {
		return endpoints;
	}

}
