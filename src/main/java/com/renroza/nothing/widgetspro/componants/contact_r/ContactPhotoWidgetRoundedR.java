package com.renroza.nothing.widgetspro.componants.contact_r;

import widget.photo.BitmapCache;

import widget.photo.PhotoLoadTask;

import helpers.PrefsHelper;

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

import intents.WidgetIntents;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.io.InputStream;

/**
 * Round variant: a circle-shaped photo widget. When a number is stored, tapping the whole widget
 * opens the dialer; otherwise it opens contact selection. The name is read but not rendered.
 */
public class ContactPhotoWidgetRoundedR extends AppWidgetProvider {
    public static final BitmapCache bitmapCache;


    static {
        // Same sizing as ContactPhotoWidgetR. A 256 MB heap gives a cache size of 65536 KB. The
        // second argument 2 matches the one passed to PhotoLoadTask below.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        bitmapCache = new BitmapCache(cacheSize, 2);
    }

    /**
     * Same two-pass sampled decode as ContactPhotoWidgetR.decodeSampledBitmap. It returns exactly
     * reqWidth by reqHeight, or null on failure.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            // Step 1: Decode only bounds (to calculate inSampleSize)
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return null;

            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Step 2: Calculate inSampleSize against twice the requested size
            int sampleWidth = reqWidth * 2;
            int sampleHeight = reqHeight * 2;

            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            // Sampling targets double the requested size. The final doubling is undone so the
            // decoded image never drops below that target.
            if (height > sampleHeight || width > sampleWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= sampleHeight && (halfWidth / inSampleSize) >= sampleWidth) {
                    inSampleSize *= 2;
                }
                if (inSampleSize > 1) {
                    inSampleSize /= 2;
                }
            }
            // Step 3: Decode actual bitmap
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return null;

            Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Scale to exact required dimensions if needed
            if (decodedBitmap != null && (decodedBitmap.getWidth() != reqWidth ||
                    decodedBitmap.getHeight() != reqHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, reqWidth, reqHeight, true);
                // The source is recycled only if createScaledBitmap produced a new object.
                if (decodedBitmap != scaledBitmap) {
                    decodedBitmap.recycle();
                }
                return scaledBitmap;
            }

            return decodedBitmap;
        } catch (Exception e) {
            Log.e("ContactPhotoWidget", "Error decoding bitmap", e);
            return null;
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int widgetId, Bundle newOptions) {

        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        prefs.getString("contact_name_" + widgetId, "Tap to select a contact");
        String contactNumber = PrefsHelper.getWidgetStringFromBuilder(new StringBuilder("contact_phone_"), widgetId, prefs, null);
        String photoUriString = PrefsHelper.getWidgetString("contact_photo_", widgetId, prefs, null);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isSubscribe = sharedPreferences.getBoolean("ContactPhotoWidgetRoundedR", false);
        int thresholdHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int scalingMaxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);


        RemoteViews views;


        if (!isSubscribe) {
            views = new RemoteViews(context.getPackageName(), R.layout.buy_layout);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, intentFlags);
            views.setOnClickPendingIntent(R.id.buy_btn, marketPendingIntent);
        } else {
            boolean fontChanged = sharedPreferences.getBoolean("material_you", false);
            if (fontChanged) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_contact_photo_r_rounded_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_contact_photo_r_rounded);
            }
        }

        // The circle drawable is set on every update, whichever layout was chosen.
        views.setImageViewResource(R.id.img_shape, R.drawable.bg_shape_circle_r);


        if (photoUriString != null) {
            Thread photoLoadThread = new Thread(new PhotoLoadTask(appWidgetManager, widgetId, context, photoUriString, 2));
            photoLoadThread.start();
        }

        if (newOptions != null) {
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


            int minSize;

// If height is less than user-defined threshold, use width instead of height
            if (height < thresholdHeight) {
                minSize = Math.min(width, scalingMaxWidth); // Use width, but cap it at MAX_WIDTH_FOR_SCALING
            } else {
                minSize = Math.min(width, height); // Use the smaller of width and height
            }

            // A minSize of 200 gives a radius of 50, applied as a height in dp.
            float dynamicRadius = minSize / 4f; // Dynamic radius calculation
            // setViewLayoutHeight is only available from API 31.
            views.setViewLayoutHeight(R.id.spacer, dynamicRadius, TypedValue.COMPLEX_UNIT_DIP);
        } else {

            PrefsHelper.logWidgetId(widgetId, "Options is null for ID: ", "ContactPhotoWidget");

        }

        // The background has only one click target. Once a number is saved, contact re-selection
        // is no longer reachable from this widget.
        if (contactNumber == null) {
            // Intent for click event to open the contact selection activity
            Intent configIntent = new Intent(context, ContactPhotoActivity2R.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent configPendingIntent = PendingIntent.getActivity(
                    context, widgetId, configIntent,
                    intentFlags);

            // Set click action for the widget background
            views.setOnClickPendingIntent(R.id.bg_holder, configPendingIntent);
        } else {
            // Intent for click event to open the call dialer
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent callPendingIntent = PendingIntent.getActivity(
                    context, widgetId, callIntent,
                    intentFlags);

            // Set click action for the widget background (open dialer)
            views.setOnClickPendingIntent(R.id.bg_holder, callPendingIntent);
        }


        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);


        // Debug log to check widget ID
        PrefsHelper.logWidgetId(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactPhotoWidget");


        // Update the widget immediately with new options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The same per-widget key prefixes read in updateWidget are removed here, along with
        // contact_id_.
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences.Editor editor = prefs.edit();
            editor = WidgetIntents.clearWidgetKey("contact_name_", appWidgetId, editor, prefs);
            editor = WidgetIntents.clearWidgetKey("contact_phone_", appWidgetId, editor, prefs);
            editor = WidgetIntents.clearWidgetKey("contact_photo_", appWidgetId, editor, prefs);
            // Remove contact ID preference
            editor.remove("contact_id_" + appWidgetId).apply();
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        ServiceHelper.startServiceIfNotStarted(context, ContactPhotoWidgetRoundedR.class, ThemeCheckerService.class);

        // Update each widget
        for (int widgetId : appWidgetIds) {
            // Get widget dimensions for accurate bitmap loading
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // getAppWidgetOptions supplies the current size, so the radius can be set on the first
            // update.
            updateWidget(context, appWidgetManager, widgetId, options);
        }


    }
}
