package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's purchase listener. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
