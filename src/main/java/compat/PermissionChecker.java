package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/** Permission checks and receiver registration for the widgets, through ContextCompat. */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this app holding the permission. */
    public static int checkSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the calling app only.
        // A permission absent from the manifest reads as denied.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Registers the receiver as given; callers use it below Android 13, where no export flag is needed. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // No flags are passed here. Callers rely on it only below Android 13, where
        // registerReceiver takes no export flag.
        context.registerReceiver(receiver, filter);
    }
}
