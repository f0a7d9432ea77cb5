package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing, which is not available here: only the members the app calls.
 * It answers as a store with no purchase on record, so the purchase flow ends unpaid.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
