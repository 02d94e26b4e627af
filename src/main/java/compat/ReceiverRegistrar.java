package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The location tiles' name for ReceiverCompat: registers a run-time receiver as not exported on
 * releases before Android 13.
 */
public final class ReceiverRegistrar {

    private ReceiverRegistrar() {
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Delegates to ReceiverCompat, so the receiver is registered as not exported.
        return ReceiverCompat.registerReceiver(context, receiver, filter);
    }

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The same registration under a shorter name. Both entry points must stay identical.
        return ReceiverCompat.registerReceiver(context, receiver, filter);
    }
}
