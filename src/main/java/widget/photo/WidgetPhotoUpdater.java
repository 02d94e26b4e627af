package widget.photo;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;

/**
 * Runs on the main looper and pushes one already-decoded bitmap into the photo view of one widget.
 * It uses a partial update, so the other views set by the provider stay as they are.
 */
public final class WidgetPhotoUpdater implements Runnable {
    public final int widgetVariant;
    public final Context context;
    public final Bitmap bitmap;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;

    /**
     * variant follows the numbering used by PhotoLoadTask. It selects which pair of layouts is
     * inflated here.
     */
    public WidgetPhotoUpdater(Context context, Bitmap bitmap, AppWidgetManager appWidgetManager, int appWidgetId, int variant) {
        this.widgetVariant = variant;
        this.context = context;
        this.bitmap = bitmap;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void run() {
        Context ctx = this.context;
        Bitmap bm = this.bitmap;
        AppWidgetManager widgetManager = this.appWidgetManager;
        int widgetId = this.appWidgetId;

        // Each variant has a layout pair, and the "material_you" preference chooses which one of
        // the pair is used. The layout must be the one the widget currently shows. A partial
        // update only applies the photo change; it does not swap the layout.
        switch (this.widgetVariant) {
            case 0:
                // ContactMassegePhotoWidgetRoundedR
                try {
                    android.content.SharedPreferences prefs0 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views0;
                    // If the preference has never been set, it reads as false and the non-material
                    // layout is chosen.
                    if (prefs0.getBoolean("material_you", false)) {
                        views0 = new RemoteViews(ctx.getPackageName(), R.layout.phototextwidget_m3_rm);
                    } else {
                        views0 = new RemoteViews(ctx.getPackageName(), R.layout.phototextwidget_rm);
                    }
                    views0.setImageViewBitmap(R.id.photo, bm);
                    // partiallyUpdateAppWidget merges this one action into the views the host
                    // already has. A full updateAppWidget would replace them with a layout holding
                    // only the photo.
                    widgetManager.partiallyUpdateAppWidget(widgetId, views0);
                } catch (Exception e0) {
                    Log.e("ContactPhotoWidget", "Error updating widget with photo", e0);
                }
                return;

            case 1:
                // ContactPhotoWidgetR
                try {
                    android.content.SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views1;
                    if (prefs1.getBoolean("material_you", false)) {
                        views1 = new RemoteViews(ctx.getPackageName(), R.layout.widget_contact_photo_r_material);
                    } else {
                        views1 = new RemoteViews(ctx.getPackageName(), R.layout.widget_contact_photo_r);
                    }
                    views1.setImageViewBitmap(R.id.photo, bm);
                    widgetManager.partiallyUpdateAppWidget(widgetId, views1);
                } catch (Exception e1) {
                    Log.e("ContactPhotoWidgetR", "Error updating widget with photo", e1);
                }
                return;

            case 2:
                // ContactPhotoWidgetRoundedR
                try {
                    // Variants 1 and 2 inflate the same two layouts.
                    android.content.SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views2;
                    if (prefs2.getBoolean("material_you", false)) {
                        views2 = new RemoteViews(ctx.getPackageName(), R.layout.widget_contact_photo_r_material);
                    } else {
                        views2 = new RemoteViews(ctx.getPackageName(), R.layout.widget_contact_photo_r);
                    }
                    views2.setImageViewBitmap(R.id.photo, bm);
                    widgetManager.partiallyUpdateAppWidget(widgetId, views2);
                } catch (Exception e2) {
                    Log.e("ContactPhotoWidget", "Error updating widget with photo", e2);
                }
                return;

            case 3:
                // ContactWidgetProviderR
                try {
                    android.content.SharedPreferences prefs3 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views3;
                    if (prefs3.getBoolean("material_you", false)) {
                        views3 = new RemoteViews(ctx.getPackageName(), R.layout.contact_name_widget_my_r);
                    } else {
                        views3 = new RemoteViews(ctx.getPackageName(), R.layout.contact_name_widget_r);
                    }
                    views3.setImageViewBitmap(R.id.photo, bm);
                    widgetManager.partiallyUpdateAppWidget(widgetId, views3);
                } catch (Exception e3) {
                    Log.e("ContactWidgetProviderR", "Error updating widget with photo", e3);
                }
                return;

            case 4:
                // ContactMassegePhotoWidgetRounded
                try {
                    android.content.SharedPreferences prefs4 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views4;
                    if (prefs4.getBoolean("material_you", false)) {
                        views4 = new RemoteViews(ctx.getPackageName(), R.layout.contact_msg_photo_widget_rounded_my);
                    } else {
                        views4 = new RemoteViews(ctx.getPackageName(), R.layout.contact_msg_photo_widget_rounded);
                    }
                    views4.setImageViewBitmap(R.id.photo, bm);
                    widgetManager.partiallyUpdateAppWidget(widgetId, views4);
                } catch (Exception e4) {
                    Log.e("ContactMassegePhotoWidgetRounded", "Error updating widget with photo", e4);
                }
                return;

            case 5:
                // ContactPhotoWidget
                try {
                    android.content.SharedPreferences prefs5 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views5;
                    if (prefs5.getBoolean("material_you", false)) {
                        views5 = new RemoteViews(ctx.getPackageName(), R.layout.contact_widget_container);
                    } else {
                        views5 = new RemoteViews(ctx.getPackageName(), R.layout.widget_container);
                    }
                    views5.setImageViewBitmap(R.id.photo, bm);
                    widgetManager.partiallyUpdateAppWidget(widgetId, views5);
                } catch (Exception e5) {
                    Log.e("ContactPhotoWidget", "Error updating widget with photo", e5);
                }
                return;

            case 6:
                // ContactPhotoWidgetRounded
                try {
                    android.content.SharedPreferences prefs6 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views6;
                    if (prefs6.getBoolean("material_you", false)) {
                        views6 = new RemoteViews(ctx.getPackageName(), R.layout.contact_widget_container_rounded);
                    } else {
                        views6 = new RemoteViews(ctx.getPackageName(), R.layout.widget_container_rounded);
                    }
                    views6.setImageViewBitmap(R.id.photo, bm);
                    widgetManager.partiallyUpdateAppWidget(widgetId, views6);
                } catch (Exception e6) {
                    Log.e("ContactPhotoWidgetRounded", "Error updating widget with photo", e6);
                }
                return;

            default:
                // ContactWidgetProvider
                try {
                    android.content.SharedPreferences prefs7 = PreferenceManager.getDefaultSharedPreferences(ctx);
                    RemoteViews views7;
                    if (prefs7.getBoolean("material_you", false)) {
                        views7 = new RemoteViews(ctx.getPackageName(), R.layout.contact_name_widget_my);
                    } else {
                        views7 = new RemoteViews(ctx.getPackageName(), R.layout.contact_name_widget);
                    }
                    views7.setImageViewBitmap(R.id.photo, bm);
                    widgetManager.partiallyUpdateAppWidget(widgetId, views7);
                } catch (Exception e7) {
                    Log.e("ContactWidgetProvider", "Error updating widget with photo", e7);
                }
                return;
        }
    }
}
