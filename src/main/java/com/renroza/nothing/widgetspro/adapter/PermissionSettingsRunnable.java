package com.renroza.nothing.widgetspro.adapter;

import android.content.Intent;
import android.net.Uri;

/**
 * kind 0 opens this app's details page, kind 1 the notification listener settings, and any other
 * value the usage access settings.
 */
public final class PermissionSettingsRunnable implements Runnable {
    public final int kind;
    public final WidgetListAdapter owner;

    public PermissionSettingsRunnable(WidgetListAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WidgetListAdapter owner = this.owner;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The "package" scheme with the package name points the settings screen at this
                // app.
                intent.setData(Uri.fromParts("package", owner.context.getPackageName(), null));
                owner.context.startActivity(intent);
                break;
            case 1:
                this.owner.context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                break;
            default:
                this.owner.context.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                break;
        }
    }

}
