/*
 * One object serves as the billing client's callback for three kinds of reply: purchase queries,
 * product-detail queries and purchase acknowledgements. Each reply is passed unchanged to a
 * matching static handler on PurchaseProDialogFragment, together with the fragment this listener
 * was built for.
 */
package com.cyritra.incorporated.superclipboard;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.List;

public final /* synthetic */ class PurchaseBillingListener implements PurchasesResponseListener, ProductDetailsResponseListener, AcknowledgePurchaseResponseListener {
    public final /* synthetic */ PurchaseProDialogFragment fragment;

    public /* synthetic */ PurchaseBillingListener(PurchaseProDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onAcknowledgePurchaseResponse(BillingResult purchaseDetailsList) {
        PurchaseProDialogFragment.onAcknowledgeResult(this.fragment, purchaseDetailsList);
    }

    /**
     * Whatever the parameter names say, the first argument is the BillingResult status and the
     * second holds the queried product details, and they are passed on in that order.
     */
    public final void onProductDetailsResponse(BillingResult purchaseDetailsList, QueryProductDetailsResult billingResult) {
        PurchaseProDialogFragment.onProductDetailsResult(this.fragment, purchaseDetailsList, billingResult);
    }

    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        PurchaseProDialogFragment.onPurchasesResult(this.fragment, billingResult, list);
    }
}
