package com.renroza.nothing.widgetspro.helper;

import widgetids.WidgetUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Donation purchases through Play Billing; every purchase that is not pending is consumed, so each
 * product can be bought again.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * This id never reaches Play Billing as a purchase: launchBillingFlow sends it to the store
     * listing instead.
     */
    private static final String PRODUCT_ID_CHOCOLATE = "rate_app";

    private static final String PRODUCT_ID_COFFEE = "d_coffee";
    private static final String PRODUCT_ID_PIZZA = "d_pizza";
    private static final String PRODUCT_ID_DINNER = "dd_dinner";

    private final BillingClient billingClient;
    private final Context context;
    private final ExecutorService executorService;
    private BillingCallback billingCallback;
    /**
     * Set only from the connection listener; launchBillingFlow reads it to decide whether to query
     * or reconnect.
     */
    private boolean isConnected = false;

    public interface BillingCallback {
        void onPurchaseComplete();

        void onPurchaseError(String errorMessage);
    }

    /**
     * Connecting starts here, so a callback set afterwards can miss an early setup failure.
     */
    public BillingManager(Context context) {
        this.context = context;
        this.executorService = Executors.newSingleThreadExecutor();

        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // Pending one-time purchases must be enabled or the client cannot be built; this class is
        // its own purchase listener.
        this.billingClient = builder.setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        connectToPlayBilling();
    }

    private void connectToPlayBilling() {
        Log.d(TAG, "Connecting to billing service...");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing client connected successfully");
                    isConnected = true;
                    queryProductDetails();
                } else {
                    Log.e(TAG, "Billing client connection failed: " + billingResult.getDebugMessage());
                    // Errors reach the callback only when the context is an Activity, since it is
                    // delivered through runOnUiThread.
                    if (billingCallback != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseError("Failed to connect to billing service: " + billingResult.getDebugMessage()));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected. Attempting to reconnect...");
                isConnected = false;
                // Reconnects immediately on every disconnect, with no delay or retry limit.
                connectToPlayBilling();
            }
        });
    }

    /**
     * Runs after each successful connection; the result is only logged, and launchBillingFlow
     * queries its single product again.
     */
    private void queryProductDetails() {
        Log.d(TAG, "Querying product details...");

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(List.of(
                        Product.newBuilder()
                                .setProductId(PRODUCT_ID_CHOCOLATE)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        Product.newBuilder()
                                .setProductId(PRODUCT_ID_COFFEE)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        Product.newBuilder()
                                .setProductId(PRODUCT_ID_PIZZA)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        Product.newBuilder()
                                .setProductId(PRODUCT_ID_DINNER)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                ))

                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Product details query successful. Found " + productDetailsList.size() + " products");
                } else {
                    Log.e(TAG, "Failed to query product details: " + billingResult.getDebugMessage());
                    if (billingCallback != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseError("Failed to get product details: " + billingResult.getDebugMessage()));
                    }
                }
            }
        });
    }

    /**
     * Ends the connection and stops the executor; the manager should not be used afterwards.
     */
    public void destroy() {
        Log.d(TAG, "Destroying billing manager");
        if (billingClient != null) {
            billingClient.endConnection();
        }
        executorService.shutdown();
    }

    /**
     * The rating id opens the store page; any other id goes through a fresh product query and then
     * the purchase sheet.
     */
    public void launchBillingFlow(Activity activity, String productId) {
        if (productId.equals(PRODUCT_ID_CHOCOLATE)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            StringBuilder url = new StringBuilder("market://details?id=");
            // The package id is appended to the url and set on the intent; the browser url is used
            // only if no store app handles the first.
            WidgetUtils.appendPackageId(context, url, intent);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If Play Store is not installed, open in browser
                url = new StringBuilder("https://play.google.com/store/apps/details?id=");
                WidgetUtils.appendPackageId(context, url, intent);
                context.startActivity(intent);
            }
            return;
        }

        // When not connected, a reconnect is started and the request is rejected, so the user has
        // to try again.
        if (!isConnected) {
            Log.e(TAG, "Billing client not connected. Attempting to reconnect...");
            connectToPlayBilling();
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseError("Billing service not connected. Please try again."));
            }
            return;
        }

        Log.d(TAG, "Launching billing flow for product: " + productId);

        Product product = Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(List.of(product))
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // An OK response with an empty list counts as product not found; only the first
                // result is used.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    ProductDetails productDetails = productDetailsList.get(0);

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(List.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            ))
                            .build();

                    // The purchase sheet is launched on the UI thread of the given activity.
                    activity.runOnUiThread(() -> launchFlow(activity, billingFlowParams));
                } else {
                    Log.e(TAG, "Product details not found for: " + productId);
                    if (billingCallback != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseError("Product not found: " + productId));
                    }
                }
            }
        });
    }

    /**
     * This error goes to the callback directly, without the Activity check, because this method
     * already runs on the UI thread.
     */
    private void launchFlow(Activity activity, BillingFlowParams billingFlowParams) {
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Failed to launch billing flow: " + result.getDebugMessage());
            if (billingCallback != null) {
                billingCallback.onPurchaseError("Failed to start purchase: " + result.getDebugMessage());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "Purchases updated. Response code: " + billingResult.getResponseCode());

        // An OK response with a null list does nothing and no callback is made.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "Purchase cancelled by user");
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseError("Purchase cancelled"));
            }
        } else {
            Log.e(TAG, "Purchase failed: " + billingResult.getDebugMessage());
            if (billingCallback != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseError("Error processing purchase: " + billingResult.getDebugMessage()));
            }
        }
    }

    /**
     * Pending purchases are left unconsumed and get no callback here.
     */
    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, "Handling purchase: " + purchase.getProducts());

        // Purchases are consumed unless they are still pending.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            // Success is reported only after consuming succeeds, so a consume failure is reported
            // as an error even though payment went through.
            billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Purchase consumed successfully");
                    if (billingCallback != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseComplete());
                    }
                } else {
                    // Handle error consuming the purchase
                    Log.e(TAG, "Error consuming purchase: " + billingResult.getDebugMessage());
                    if (billingCallback != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> billingCallback.onPurchaseError("Error processing purchase: " + billingResult.getDebugMessage()));
                    }
                }
            });
        }
    }

    public void setBillingCallback(BillingCallback callback) {
        this.billingCallback = callback;
    }
}
