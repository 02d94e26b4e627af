package com.renroza.nothing.widgetspro.helper;

import java.util.ArrayList;

/**
 * Forwards billing callbacks to {@link BillingManager}.
 */
public final class BillingUpdateForwarder implements r1.i_2 {
    public final BillingManager manager;

    public BillingUpdateForwarder(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(r1.f_2 result, ArrayList productDetails) {
        BillingManager.onProductDetailsQueried(manager, result, productDetails);
    }

    /**
     * Despite the name, this routes to the purchase-consumed handler rather than to any error
     * path.
     */
    public void reportError(r1.f_2 result, String billingConfig) {
        BillingManager.onPurchaseConsumed(manager, result, billingConfig);
    }
}
