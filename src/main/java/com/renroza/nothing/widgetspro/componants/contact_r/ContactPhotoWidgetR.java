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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import intents.WidgetIntents;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.io.InputStream;

/**
 * Home-screen widget that shows a chosen contact's photo and an upper-cased name rendered as a
 * bitmap, with call and message buttons once a number is stored. Nothing but the buy layout is
 * shown until the "ContactPhotoWidgetR" flag in default preferences is true.
 */
public class ContactPhotoWidgetR extends AppWidgetProvider {
    public static final BitmapCache bitmapCache;


    static {
        // maxMemory is reduced to kilobytes before the int cast so a large heap cannot overflow
        // int. A quarter of it sizes the cache, so a 256 MB heap gives 262144 KB and a cache size
        // of 65536.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        bitmapCache = new BitmapCache(cacheSize, 1);
    }

    /**
     * Two-pass decode of a content URI, returning a bitmap of exactly reqWidth by reqHeight, or
     * null if a stream cannot be opened or anything throws. The URI is opened twice because the
     * first stream is used up by the bounds pass.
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
            // Sampling targets twice the requested size, so a 4000x3000 image requested at 200x150
            // checks against 400x300. The loop stops at 16, where 2000/16 < 400, and steps back to
            // 8, which gives 500x375. That is still at least twice the target before the final
            // scale.
            if (height > sampleHeight || width > sampleWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= sampleHeight && (halfWidth / inSampleSize) >= sampleWidth) {
                    inSampleSize *= 2;
                }
                // The loop always overshoots by one doubling. Halving once keeps the decoded image
                // no smaller than the sample target.
                if (inSampleSize > 1) {
                    inSampleSize /= 2;
                }

            }
            // Step 3: Decode actual bitmap
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A mutable ARGB_8888 result keeps alpha and lets callers draw onto the bitmap.
            options.inMutable = true;

            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return null;

            Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Scale to exact required dimensions if needed
            if (decodedBitmap != null && (decodedBitmap.getWidth() != reqWidth ||
                    decodedBitmap.getHeight() != reqHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, reqWidth, reqHeight, true);
                // createScaledBitmap can return its input when no change is needed. The source is
                // recycled only when a new bitmap was made, so the returned bitmap is never
                // recycled.
                if (decodedBitmap != scaledBitmap) {
                    decodedBitmap.recycle();
                }
                return scaledBitmap;
            }

            return decodedBitmap;
        } catch (Exception e) {
            Log.e("ContactPhotoWidgetR", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * Builds and pushes the RemoteViews for one widget. The photo loads on a separate thread, and
     * the name bitmap is drawn only when size options are present. The click targets are always
     * rebound.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int widgetId, Bundle newOptions) {

        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // Per-widget values are looked up by prefix plus widget id. The same prefixes are cleared
        // in onDeleted.
        String displayName = PrefsHelper.getWidgetString("contact_name_", widgetId, prefs, "Tap to select a contact");
        String contactNumber = PrefsHelper.getWidgetString("contact_phone_", widgetId, prefs, null);
        String photoUriString = PrefsHelper.getWidgetString("contact_photo_", widgetId, prefs, null);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isSubscribe = sharedPreferences.getBoolean("ContactPhotoWidgetR", false);
        int thresholdHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int scalingMaxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);


        RemoteViews views;

        if (!isSubscribe) {
            views = new RemoteViews(context.getPackageName(), R.layout.buy_layout);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Request code 0 is shared by every widget. With FLAG_UPDATE_CURRENT, all instances
            // reuse one market PendingIntent.
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, intentFlags);
            views.setOnClickPendingIntent(R.id.buy_btn, marketPendingIntent);
        } else {
            boolean fontChanged = sharedPreferences.getBoolean("material_you", false);
            if (fontChanged) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_contact_photo_r_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_contact_photo_r);
            }

        }


        if (photoUriString != null) {
            // The photo is fetched off the calling thread so decoding does not block the
            // broadcast. PhotoLoadTask presumably pushes its own widget update when it is done.
            // The final argument 1 matches the one passed to this class's cache.
            Thread photoLoadThread = new Thread(new PhotoLoadTask(appWidgetManager, widgetId, context, photoUriString, 1));
            photoLoadThread.start();
        }

        if (newOptions != null) {
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);


            int minSize;

// If height is less than user-defined threshold, use width instead of height
            if (height < thresholdHeight) {
                minSize = Math.min(width, scalingMaxWidth); // Use width, but cap it at MAX_WIDTH_FOR_SCALING
            } else {
                minSize = Math.min(width, height); // Use the smaller of width and height
            }

            // Create the display name with truncation if needed
            String truncatedName = displayName.length() > 13 ?
                    displayName.substring(0, 13) + ".." : displayName;
            truncatedName = truncatedName.toUpperCase();
            // Calculate text size based on available space and display metrics
            final float textSizePercentage = 0.08f; // 8% of the minimum dimension
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            int densityDpi = dm.densityDpi;
            int screenWidth = (int) (dm.widthPixels / density);

            // Scaling factors by screen density
            float densityFactor;
            if (densityDpi <= 120) { // ldpi
                densityFactor = 0.75f; // Reduced for low density
            } else if (densityDpi <= 160) { // mdpi
                densityFactor = 0.8f;
            } else if (densityDpi <= 240) { // hdpi
                densityFactor = 0.9f;
            } else if (densityDpi <= 320) { // xhdpi
                densityFactor = 1.1f;
            } else if (densityDpi <= 480) { // xxhdpi
                densityFactor = 1.1f;
            } else { // xxxhdpi and above
                densityFactor = 1.2f; // Increased for high density
            }

            // Adjust scaling based on screen width buckets
            float widthFactor;
            if (screenWidth <= 320) { // Small screens
                widthFactor = 0.85f;
            } else if (screenWidth <= 480) { // Medium screens
                widthFactor = 0.95f;
            } else if (screenWidth <= 720) { // Large screens
                widthFactor = 1f;
            } else { // Extra large screens
                widthFactor = 1.1f;
            }

            float avatarSize = minSize * textSizePercentage; // Calculate size based on available space
            // Worked example: a minSize of 200 gives an avatarSize of 16. At density 2.75 (440
            // dpi, factor 1.1) on a 392 dp screen (factor 0.95), the text size is about 46 px.
            float textSize = avatarSize * density * densityFactor * widthFactor;

            // Create paint for text measurement
            Paint textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setSubpixelText(true); // Improve text rendering quality
            textPaint.setLinearText(true);   // Better glyph rendering

            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean fontChanged = themePrefs.getBoolean("material_you", false);


            if (fontChanged) {
                // Set text color based on theme
                int textColor = currentNightMode == Configuration.UI_MODE_NIGHT_YES ?
                        context.getColor(R.color.widget_text_color_dark_dynamic) :
                        context.getColor(R.color.widget_text_color_light_dynamic);

                textPaint.setColor(textColor);
            } else {
                // Set text color based on theme
                int textColor = currentNightMode == Configuration.UI_MODE_NIGHT_YES ?
                        context.getColor(R.color.widget_text_color_dark) :
                        context.getColor(R.color.widget_text_color_light);

                textPaint.setColor(textColor);
            }


            // createFromAsset throws if the asset is missing, in which case the default typeface
            // is used instead.
            try {
                // Load from assets folder
                Typeface threeFonts = Typeface.createFromAsset(
                        context.getAssets(), // Access app's assets
                        "fonts/nothing_5_7.ttf"); // Path relative to assets directory
                textPaint.setTypeface(threeFonts);
            } catch (Exception e) {
                Log.e("ContactPhotoWidgetR", "Error loading font", e);
                textPaint.setTypeface(Typeface.DEFAULT);
            }

            // Get multi-line text bounds and create bitmap
            String[] lines = truncatedName.split("\n");

            int padding = (int) (8 * density);

            int maxLineWidth = 0;
            int totalHeight = 0;

            for (String line : lines) {
                int lineWidth = (int) textPaint.measureText(line);
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                totalHeight += (int) (textPaint.descent() - textPaint.ascent());
            }

            int bitmapWidth = maxLineWidth + padding * 2;
            int bitmapHeight = totalHeight + padding * 2;

            // Ensure the bitmap dimensions are at least 1x1
            bitmapWidth = bitmapWidth > 0 ? bitmapWidth : 1;
            bitmapHeight = bitmapHeight > 0 ? bitmapHeight : 1;

            Bitmap textBitmap;
            try {
                textBitmap = Bitmap.createBitmap(
                        bitmapWidth,
                        bitmapHeight,
                        Bitmap.Config.ARGB_8888
                );
            } catch (OutOfMemoryError e) {
                Log.e("ContactPhotoWidgetR", "OutOfMemoryError creating bitmap", e);
                // RGB_565 uses half the memory but has no alpha, so the text is drawn on an opaque
                // black background.
                textBitmap = Bitmap.createBitmap(
                        bitmapWidth,
                        bitmapHeight,
                        Bitmap.Config.RGB_565
                );
            }
            Canvas textCanvas = new Canvas(textBitmap);

            float startX = padding;
            // ascent is negative, so subtracting it puts the first baseline one ascent below the
            // top padding.
            float startY = padding - textPaint.ascent();

            // Draw each line
            for (String line : lines) {
                textCanvas.drawText(line, startX, startY, textPaint);
                startY += textPaint.descent() - textPaint.ascent();
            }

            // Render the name bitmap at the screen density
            textBitmap.setDensity(densityDpi);
            views.setImageViewBitmap(R.id.contact_name_bitmap, textBitmap);

        } else {

            PrefsHelper.logWidgetId(widgetId, "Options is null for ID: ", "ContactPhotoWidgetR");

        }
        // Intent for click event to open the contact selection activity
        Intent configIntent = new Intent(context, ContactPhotoActivity3R.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the widget id, which keeps each widget's PendingIntent separate
        // under FLAG_UPDATE_CURRENT.
        PendingIntent configPendingIntent = PendingIntent.getActivity(
                context, widgetId, configIntent,
                intentFlags);

        // Set click action for the widget background
        views.setOnClickPendingIntent(R.id.bg_holder, configPendingIntent);

        // Add click handlers for call and message buttons
        if (contactNumber != null) {
            // Call button click intent
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The call, message and config intents all share the request code widgetId. They stay
            // distinct because their actions or data differ, and PendingIntent matching compares
            // those.
            PendingIntent callPendingIntent = PendingIntent.getActivity(
                    context, widgetId, callIntent,
                    intentFlags);
            views.setOnClickPendingIntent(R.id.call_button, callPendingIntent);

            // Message button click intent
            Intent messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contactNumber));
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent messagePendingIntent = PendingIntent.getActivity(
                    context, widgetId, messageIntent,
                    intentFlags);
            views.setOnClickPendingIntent(R.id.msg_button, messagePendingIntent);
        }
        // The buy layout has no bg_holder, call_button or msg_button views. Click bindings on
        // those ids are still applied to it.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);


        // Debug log to check widget ID
        PrefsHelper.logWidgetId(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactPhotoWidgetR");


        // Update the widget immediately with new options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // Each deleted widget gets its own editor, committed with apply once all its keys are
        // removed.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences.Editor editor = prefs.edit();
            editor = WidgetIntents.clearWidgetKey("contact_name_", appWidgetId, editor, prefs);            // Clean up when widgets are deleted
            editor = WidgetIntents.clearWidgetKey("contact_phone_", appWidgetId, editor, prefs);
            editor = WidgetIntents.clearWidgetKey("contact_photo_", appWidgetId, editor, prefs);
            // Remove contact ID preference
            editor.remove("contact_id_" + appWidgetId).apply();
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The theme service is started before the widgets are updated.
        ServiceHelper.startServiceIfNotStarted(context, ContactPhotoWidgetR.class, ThemeCheckerService.class);

        // Update each widget
        for (int widgetId : appWidgetIds) {
            // Get widget dimensions for accurate bitmap loading
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }
}
