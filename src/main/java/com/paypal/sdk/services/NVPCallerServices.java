/*
 * Forwards each request, version query and profile setup to one NVPAPICaller that it creates and
 * owns, adding no logic, so a PayPalException from the caller reaches callers unchanged.
 */
package com.paypal.sdk.services;

import com.paypal.sdk.core.nvp.NVPAPICaller;
import com.paypal.sdk.exceptions.PayPalException;
import com.paypal.sdk.profiles.APIProfile;

/**
 * NVPCallerServices: entry point for making NVP API calls through an
 * NVPAPICaller.
 */
public class NVPCallerServices {

	private NVPAPICaller caller;

	public NVPCallerServices() {
		caller = new NVPAPICaller();
	}

	public final String getAPIVersion() throws PayPalException {
		return caller.getAPIVersion();
	}

	public final void setAPIVersion(String version) throws PayPalException {
		caller.setAPIVersion(version);
	}

	/**
	 * Applies the profile to the shared caller's connection for all later calls.
	 */
	public final void setAPIProfile(APIProfile profile) throws PayPalException {
		caller.setupConnection(profile);
	}

	public final String call(String request) throws PayPalException {
		return caller.call(request);
	}
}
