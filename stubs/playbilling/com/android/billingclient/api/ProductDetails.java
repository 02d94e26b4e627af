package com.android.billingclient.api;

/** Stand-in for Play Billing's ProductDetails (the stand-in store lists none). */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
