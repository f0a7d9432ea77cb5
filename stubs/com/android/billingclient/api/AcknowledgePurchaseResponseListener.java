package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing, which is not available here: only the members the app calls.
 * It answers as a store with no purchase on record, so the purchase flow ends unpaid.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
