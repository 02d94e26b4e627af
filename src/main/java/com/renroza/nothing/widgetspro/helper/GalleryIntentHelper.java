package com.renroza.nothing.widgetspro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

/**
 * Builds the intent for a widget's gallery tap from the app saved by GallerySelectActivity
 * ("selected_gallery_app"), or auto detection when nothing is saved.
 */
public class GalleryIntentHelper {
    private static final String PREF_SELECTED_GALLERY_APP = "selected_gallery_app";

    /**
     * Order of attempts: known gallery packages, then the gallery category, then the bare category
     * even if nothing handles it.
     */
    private static Intent getAutoDetectedGalleryIntent(Context context) {
        String[] galleryPackages = {
                "com.google.android.apps.photos",
                "com.sec.android.gallery3d",
                "com.miui.gallery",
                "com.android.gallery3d",
                "com.oneplus.gallery",
                "com.coloros.gallery3d",
                "com.vivo.gallery",
                "com.nothing.gallery"
        };
        PackageManager pm = context.getPackageManager();
        for (String pkg : galleryPackages) {
            // Null when the package is not installed or has no launcher activity. The first
            // package found wins, so list order is the priority.
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        }
        // Returned even when no app has the gallery category, so this method never returns null,
        // though the tap may then start nothing.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_GALLERY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getGalleryIntent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedApp = preferences.getString(PREF_SELECTED_GALLERY_APP, "auto");
        Intent intent = null;
        // "auto" is also the value when nothing was ever saved.
        if (!"auto".equals(selectedApp)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);
        }
        // A saved package that is no longer installed falls back to auto detection.
        if (intent == null) {
            return getAutoDetectedGalleryIntent(context);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void setupGalleryIntent(Context context, RemoteViews views, int viewId) {
        // Every gallery tap shares request code 0. The saved choice is global, so
        // FLAG_UPDATE_CURRENT keeps the newest intent for all widgets.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getGalleryIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
