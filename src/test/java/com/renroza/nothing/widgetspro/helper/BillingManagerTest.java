package com.renroza.nothing.widgetspro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Donations through Play Billing: no store here answers unpaid; only the test's own call buys. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private Activity activity;
    private BillingManager manager;
    /**
     * Callback messages in arrival order; each test reads the last one.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new BillingManager(activity);
        // The callback is set before any flow runs, so no reply is missed.
        manager.setBillingCallback(new BillingManager.BillingCallback() {
            @Override
            public void onPurchaseComplete() {
                results.add("complete");
            }

            @Override
            public void onPurchaseError(String errorMessage) {
                results.add(errorMessage);
            }
        });
    }

    @Test
    public void donationWithoutStoreIsRefused() {
        // With no store connection, the flow reports this error through the callback and never a
        // completed purchase.
        manager.launchBillingFlow(activity, "d_coffee");
        assertEquals("Billing service not connected. Please try again.", results.get(results.size() - 1));
        assertTrue(!results.contains("complete"));
    }

    @Test
    public void rateOpensStorePage() {
        // rate_app is not a product: it starts a view intent on this package's store page.
        manager.launchBillingFlow(activity, "rate_app");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().contains(activity.getPackageName()));
    }

    @Test
    public void purchaseIsConsumedThenReported() {
        // The purchase arrives with no launchBillingFlow call, and the callback must still report
        // it as complete.
        BillingClient.deliverPurchaseForTest("d_pizza", "token-1");
        assertEquals("complete", results.get(results.size() - 1));
    }
}
