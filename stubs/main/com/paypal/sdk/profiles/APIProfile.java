package com.paypal.sdk.profiles;

/**
 * Stand-in for the PayPal SDK's API profile (no registry serves it). The app only passes it on to
 * the NVPAPICaller stand-in, which needs no credentials, so it holds nothing.
 */
public class APIProfile {
}
