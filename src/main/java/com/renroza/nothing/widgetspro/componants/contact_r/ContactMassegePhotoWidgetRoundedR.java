package com.renroza.nothing.widgetspro.componants.contact_r;

import widget.photo.BitmapCache;
import widget.photo.PhotoLoadTask;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactMassegePhotoWidgetRoundedRActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;

/**
 * Contact widget that opens an SMS conversation with a chosen contact. Contact details are stored
 * per instance in "widget_prefs" under keys suffixed with the widget id.
 */
public class ContactMassegePhotoWidgetRoundedR extends AppWidgetProvider {
    public static final BitmapCache bitmapCache;

    static {
        // maxMemory is in bytes, so this converts to KiB, and the cache gets a quarter of the
        // heap. For example, a 256 MiB heap gives 65536 KiB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        bitmapCache = new BitmapCache(cacheSize, 0);
    }

    /**
     * The file is read twice: once for the dimensions and once for the pixels, because the stream
     * is used up after the first pass. This returns null on any failure, including a stream that
     * cannot be opened.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) return null;
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Sample against twice the target size
            int reqWidth = targetWidth * 2;
            int reqHeight = targetHeight * 2;

            int inSampleSize = 1;
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;

                // This finds the largest power of two that keeps both halved sides at or above the
                // doubled target, then steps back one. For example, a 4000×3000 image with a
                // 200×200 target stops at 8 and uses a sample size of 4.
                while ((halfHeight / inSampleSize) >= reqHeight &&
                        (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }


                if (inSampleSize > 1) {
                    inSampleSize = inSampleSize / 2;
                }
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            input = context.getContentResolver().openInputStream(uri);
            if (input == null) return null;
            Bitmap sampledBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();

            if (sampledBitmap == null) return null;

            if (sampledBitmap.getWidth() != targetWidth || sampledBitmap.getHeight() != targetHeight) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, targetWidth, targetHeight, true);
                // createScaledBitmap can return the source itself, so recycling only happens when
                // a new bitmap was made.
                if (sampledBitmap != scaledBitmap) {
                    sampledBitmap.recycle();
                }
                return scaledBitmap;
            }

            return sampledBitmap;

        } catch (Exception e) {
            Log.e("ContactPhotoWidget", "Error decoding bitmap", e);
            return null;
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ServiceHelper.startServiceIfNotStarted(context, ContactMassegePhotoWidgetRoundedR.class , ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            // One edit per id. Keys are removed in "widget_prefs", matching where updateWidget
            // reads them.
            prefs.edit()
                    .remove("contact_name_" + appWidgetId)
                    .remove("contact_phone_" + appWidgetId)
                    .remove("contact_photo_" + appWidgetId)
                    .remove("contact_id_" + appWidgetId)
                    .apply();
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ContactPhotoWidget", "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String name = prefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        String phone = prefs.getString("contact_phone_" + appWidgetId, null);
        String photoPath = prefs.getString("contact_photo_" + appWidgetId, null);

        RemoteViews views;
        SharedPreferences w_Prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!w_Prefs.getBoolean("ContactMassegePhotoWidgetRoundedR",false)){
            views = new RemoteViews(context.getPackageName(), R.layout.trial);


            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, rateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.Download, pendingIntent);
        } else if (w_Prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.phototextwidget_m3_rm);
        }else {views = new RemoteViews(context.getPackageName(), R.layout.phototextwidget_rm);}

        // A placeholder is set first. The background task later replaces it with its own update
        // once the photo loads, so this update does not wait on disk reads.
        views.setImageViewResource(R.id.contactPhoto, R.drawable.select_contact);
        // Load the contact photo in the background
        if (photoPath != null) {
            Thread photoThread = new Thread(new PhotoLoadTask(appWidgetManager, appWidgetId, context, photoPath, 0));
            photoThread.start();
        }

        int WIDGET_MIN_HEIGHT_THRESHOLD = w_Prefs.getInt("widget_min_height_threshold", 145);
        int WIDGET_MAX_WIDTH_FOR_SCALING = w_Prefs.getInt("widget_max_width_for_scaling", 200); // Default to 200


        if (options != null ) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int layoutHeight = minHeight < WIDGET_MIN_HEIGHT_THRESHOLD
                    ? Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING)
                    : Math.min(minWidth, minHeight);

            // The spacer takes a quarter of the sizing side. For example, a 200 dp size gives 50
            // dp.
            views.setViewLayoutHeight(R.id.spacer, layoutHeight / 4f, TypedValue.COMPLEX_UNIT_DIP);

        } else {
            Log.d("ContactPhotoWidget", "Options is null for ID: " + appWidgetId);
        }




        // A missing phone number means the contact is not set up yet, so a tap opens the picker.
        // The widget id is the request code, so each instance keeps its own intent.
        if (phone == null) {
            Intent configIntent = new Intent(context, ContactMassegePhotoWidgetRoundedRActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.root_layout, configPendingIntent);
        } else {
            Uri messageUri = Uri.parse("sms:" + phone);
            Intent msgIntent = new Intent(Intent.ACTION_VIEW, messageUri);
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent msgPendingIntent = PendingIntent.getActivity(context, appWidgetId, msgIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.root_layout, msgPendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
