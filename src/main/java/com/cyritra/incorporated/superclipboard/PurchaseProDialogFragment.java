/*
 * The dialog creates a billing client in onCreateView and starts connecting; once connected, the
 * Pro product is queried and its details are stored and bound to the purchase button. A click
 * launches the billing flow, whose result arrives in onPurchasesUpdated, while owned purchases
 * from queryPurchases go to onPurchasesResult. Both paths pass through handlePurchase. Billing
 * callbacks reach the UI through mainHandler, and onDestroy ends the connection.
 */
package com.cyritra.incorporated.superclipboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import app.tasks.ClipboardEntryToastRunnable;
import billing.BillingStateHandler;

/**
 * Buys Pro through the billing library: connects, shows the price on the purchase button,
 * launches the purchase, and acknowledges a bought Pro, which makes the user premium.
 */
public class PurchaseProDialogFragment extends DialogFragment implements PurchasesUpdatedListener {
    /**
     * Must match the one-time product id configured in the store. handlePurchase also ignores
     * purchases that don't list it.
     */
    static final String PRODUCT_ID = "super_clipboard_pro";

    public ProgressBar progressBar;
    private Button purchaseButton;
    private BillingClient billingClient;
    /**
     * Null until a product details query succeeds, and onPurchaseClicked refuses to launch the
     * flow while it is null.
     */
    private ProductDetails productDetails;
    /**
     * Billing callbacks can arrive off the main thread, so UI steps are posted through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purchase_pro, container, false);
        progressBar = view.findViewById(R.id.purchase_progress);
        purchaseButton = view.findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(new PurchaseProClickListener(this, 0));
        view.findViewById(R.id.purchase_close_button).setOnClickListener(new PurchaseProClickListener(this, 1));
        // The fragment is the purchases-updated listener. Pending purchases for one-time products
        // must be enabled before build, as the billing library requires.
        billingClient = BillingClient.newBuilder(requireContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingStateHandler(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created. Ending the connection releases the billing
        // service.
        if (billingClient != null) billingClient.endConnection();
    }

    /**
     * Called once the billing service is connected.
     */
    public void queryProductDetails() {
        // INAPP marks a one-time product, matching the one-time offer that onProductDetailsResult
        // reads.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new PurchaseBillingListener(this));
    }

    public void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseBillingListener(this));
    }

    public static void runBindOffer(Button button, ProductDetails.OneTimePurchaseOfferDetails offer) {
        button.setText("Buy Pro for " + offer.getFormattedPrice());
        button.setEnabled(true);
    }

    public static void onPurchaseClicked(PurchaseProDialogFragment fragment, View view) {
        // Before details load, or after a failed load, a click only shows a toast.
        if (fragment.productDetails == null) {
            Toast.makeText(fragment.getContext(), "Pro is not available yet.", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(fragment.productDetails)
                        .build()))
                .build();
        // The outcome of this flow comes back through onPurchasesUpdated, not as a return value.
        fragment.billingClient.launchBillingFlow(fragment.requireActivity(), params);
    }

    public static void onCloseClicked(PurchaseProDialogFragment fragment, View view) {
        fragment.dismiss();
    }

    public static void onProductDetailsResult(PurchaseProDialogFragment fragment, BillingResult billingResult, QueryProductDetailsResult result) {
        fragment.mainHandler.post(new BillingRunnable(new BillingStateHandler(fragment), 0));
        List<ProductDetails> details = result.getProductDetailsList();
        // An OK code with an empty list, as when the store knows no such product, still takes the
        // failure branch with the debug message. Only the first entry is used, since one product
        // was asked for.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
            fragment.productDetails = details.get(0);
            fragment.mainHandler.post(new ClipboardEntryToastRunnable(17, fragment.purchaseButton, fragment.productDetails.getOneTimePurchaseOfferDetails()));
        } else {
            fragment.mainHandler.post(() -> fragment.showFailure("Could not load Pro: " + billingResult.getDebugMessage()));
        }
    }

    public static void onPurchasesResult(PurchaseProDialogFragment fragment, BillingResult billingResult, List<Purchase> purchases) {
        // Non-OK results are dropped without a message. On OK each owned purchase is checked, so a
        // Pro bought earlier is restored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) fragment.handlePurchase(purchase);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a null list falls through to the last branch: it fails the first test and the
        // cancel test, and shows "Purchase failed:" with the debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showFailure("Purchase cancelled.");
        } else {
            showFailure("Purchase failed: " + billingResult.getDebugMessage());
        }
    }

    /**
     * A bought Pro is acknowledged first; the user becomes premium once it is acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        // Pending purchases and purchases of other products return here without changing the
        // premium state.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.getProducts().contains(PRODUCT_ID)) return;
        if (purchase.isAcknowledged()) {
            // Already acknowledged, as on a restore, so premium is set at once with no further
            // call.
            PremiumStatusUtil.setPremiumUser(requireContext(), true);
        } else {
            // Premium is not set here; onAcknowledgeResult sets it only on an OK response.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new PurchaseBillingListener(this));
        }
    }

    public static void onAcknowledgeResult(PurchaseProDialogFragment fragment, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Writing the flag also notifies the premium info dialog's preference listener, which
            // closes that dialog.
            PremiumStatusUtil.setPremiumUser(fragment.requireContext(), true);
            fragment.mainHandler.post(() -> {
                Toast.makeText(fragment.getContext(), "Thank you! Pro is unlocked.", Toast.LENGTH_LONG).show();
                // dismissAllowingStateLoss, since this post may run after the dialog's state was
                // saved.
                fragment.dismissAllowingStateLoss();
            });
        } else {
            fragment.mainHandler.post(() -> fragment.showFailure("Purchase not confirmed: " + billingResult.getDebugMessage()));
        }
    }

    private void showFailure(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
