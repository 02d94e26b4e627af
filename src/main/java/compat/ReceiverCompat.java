package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Registers a run-time receiver as not exported on releases before Android 13, where
 * Context.registerReceiver has no export flag: AndroidX guards it with the app's own
 * DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION (declared in the manifest), so only this app and the
 * system can deliver to it. The callers pass the flag themselves from Android 13 on.
 */
public final class ReceiverCompat {

    private ReceiverCompat() {
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 ContextCompat hands RECEIVER_NOT_EXPORTED to the platform. Below that it
        // adds the app's dynamic-receiver permission instead.
        return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Same behaviour as registerReceiver. The second name exists for callers that use it.
        return registerReceiver(context, receiver, filter);
    }
}
