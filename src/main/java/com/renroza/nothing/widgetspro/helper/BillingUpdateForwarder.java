package com.renroza.nothing.widgetspro.helper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * Forwards billing callbacks to {@link BillingManager}.
 */
public final class BillingUpdateForwarder implements ProductDetailsResponseListener {
    public final BillingManager manager;

    public BillingUpdateForwarder(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
        BillingManager.onProductDetailsQueried(manager, result, productDetails);
    }

    /**
     * Despite the name, this routes to the purchase-consumed handler rather than to any error
     * path.
     */
    public void reportError(BillingResult result, String billingConfig) {
        BillingManager.onPurchaseConsumed(manager, result, billingConfig);
    }
}
