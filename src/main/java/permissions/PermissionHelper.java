package permissions;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Runtime-permission checks for the widgets and screens: the PackageManager result
 * (PERMISSION_GRANTED or PERMISSION_DENIED) for this app holding the permission.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, not a boolean, so callers
     * must compare against those constants.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Same as {@link #checkPermission(Context, String)}. */
    public static int check(Context context, String permission) {
        return checkPermission(context, permission);
    }
}
