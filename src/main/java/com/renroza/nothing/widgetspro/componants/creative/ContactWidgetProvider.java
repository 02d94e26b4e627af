/*
 * Builds a contact widget from data saved per widget id in the "widget_prefs" store: a display
 * name, a phone number and a photo URI. The global flags in the default preferences choose the
 * layout: the premium flag picks either the upsell layout or one of two contact layouts, and
 * material_you picks which contact layout. onUpdate and onAppWidgetOptionsChanged both funnel into
 * updateWidget, which sizes the views from the option bundle, draws the name into a bitmap and
 * wires the tap, dial and SMS intents. The photo is loaded on a separate thread through
 * PhotoLoadTask. onDeleted clears the per-id keys. loadScaledBitmap is a standalone helper that
 * decodes an image to an exact pixel size.
 */
package com.renroza.nothing.widgetspro.componants.creative;

import widget.photo.BitmapCache;
import widget.photo.PhotoLoadTask;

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
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity4;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;

/**
 * App widget showing a chosen contact's photo, name image, and call and SMS buttons, shown only
 * when this widget's premium flag is set.
 * Written after its twin ContactWidgetProviderR (catalogue "Contact 1").
 */
public class ContactWidgetProvider extends AppWidgetProvider {
    /**
     * Created once when the class loads and shared by every caller in the process, because the
     * field is static and final.
     */
    public static final BitmapCache bitmapCache;

    static {
        // maxMemory() is in bytes; dividing by 1024 gives KB, so the cache size below is in KB
        // too.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // Max memory in KB
        // Example: a 256 MB heap gives maxMemory 262144 KB, so cacheSize is 65536 KB.
        int cacheSize = maxMemory / 4; // Use 1/4th of the available memory
        // The second argument matches the value passed to PhotoLoadTask in updateWidget, so both
        // use the same number for this widget type.
        bitmapCache = new BitmapCache(cacheSize, 3);
    }
    /**
     * Decodes the image at photoUri to exactly targetWidth x targetHeight pixels, subsampling
     * first to limit memory. Returns null if the stream can't be opened, decoding fails or any
     * exception is thrown.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri photoUri, int targetWidth, int targetHeight) {
        // Any exception, such as FileNotFoundException from openInputStream or an IOException on
        // close, goes to the catch below and makes the method return null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // First pass: Just decode the bounds of the image
            InputStream input = context.getContentResolver().openInputStream(photoUri);
            // A null stream from the resolver ends the method before any decoding.
            if (input == null) {
                return null;
            }
            // With inJustDecodeBounds set this fills only outWidth and outHeight and returns no
            // bitmap, so the stream has to be opened again for the real decode.
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps the image dimensions as close to the target size as possible
            int inSampleSize = 1;
            // Worked example: a 4000x3000 photo with a 300x300 target gives halves 2000 and 1500;
            // the loop doubles to 4 and stops, stepping back gives inSampleSize 2, so about
            // 2000x1500 is decoded before the exact resize.
            int halfHeight = options.outHeight / 2;
            // If the bounds pass fails, outWidth and outHeight are -1, both halves become 0, the
            // size check below fails and inSampleSize stays 1.
            int halfWidth = options.outWidth / 2;

            // Check if the image is larger than we want
            if (halfHeight > targetHeight * 2 || halfWidth > targetWidth * 2) {
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width
                while ((halfHeight / inSampleSize) >= targetHeight * 2 &&
                        (halfWidth / inSampleSize) >= targetWidth * 2) {
                    // Both sides must stay at least twice the target, so the sampled image is
                    // never smaller than needed and the final step only scales down.
                    inSampleSize *= 2;
                }

                // Step back to the last sample size that passed the check
                if (inSampleSize > 1) {
                    // The loop exits one doubling past the last size that passed, so this halves
                    // it back.
                    inSampleSize = inSampleSize / 2;
                }
            }

            // Second pass: Decode & scale the bitmap sampled by calculated inSampleSize
            options.inSampleSize = inSampleSize;
            // Clearing inJustDecodeBounds on the same Options object makes the second pass return
            // real pixels, using the sample size just set.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; // High quality
            options.inMutable = true; // Allows reusing bitmap in memory

            // A fresh stream is needed because the first one was read through and closed by the
            // bounds pass.
            input = context.getContentResolver().openInputStream(photoUri);
            if (input == null) {
                return null;
            }
            // decodeStream returns null when the data can't be decoded; that null reaches the
            // final return unchanged.
            Bitmap intermediateBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Final scaling to get exact pixel dimensions
            if (intermediateBitmap != null) {
                // The resize forces both sides to the target without keeping the aspect ratio, so
                // a 2000x1500 intermediate scaled to 300x300 is squeezed horizontally.
                if (intermediateBitmap.getWidth() != targetWidth || intermediateBitmap.getHeight() != targetHeight) {
                    Bitmap finalBitmap = Bitmap.createScaledBitmap(
                            intermediateBitmap, targetWidth, targetHeight, true);
                    // createScaledBitmap can return the same object when no scaling happens;
                    // recycling it then would hand back a dead bitmap.
                    if (intermediateBitmap != finalBitmap) {
                        // Recycling frees the larger intermediate pixels at once, because only
                        // finalBitmap leaves the method.
                        intermediateBitmap.recycle();
                    }
                    return finalBitmap;
                }
            }
            // Reached either with a bitmap that already matches the target size or with null when
            // decoding failed.
            return intermediateBitmap;
        } catch (Exception e) {
            Log.e("ContactWidgetProvider", "Error decoding bitmap", e);
            return null;
        }

    }

    /**
     * Builds and pushes the RemoteViews for one widget. The photo loads on a background thread and
     * arrives in its own update; options may be null, and then the size-dependent layout and name
     * image are skipped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Each key carries appWidgetId as a suffix, so every widget keeps its own contact; until
        // one is chosen, the name falls back to the prompt text.
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = prefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        // A null phone number or photo URI means no contact has been saved for this id, and the
        // steps below check each one separately.
        String contactPhone = prefs.getString("contact_phone_" + appWidgetId, null);
        String photoUri = prefs.getString("contact_photo_" + appWidgetId, null);
        RemoteViews views = null;
        // Two stores are in play: widget_prefs holds the per-widget contact data, and the default
        // preferences hold the global flags and size thresholds.
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // Check if user has premium access

        boolean isPremium = sharedPreferences.getBoolean("ContactWidgetProvider", false);
        // Both thresholds are in dp and compared with the dp sizes in the option bundle.
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145); // Default to 145
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200); // Default to 200
        // Without premium, the layout is swapped for the upsell view and tapping it opens the
        // store page. Later calls still target ids from the contact layouts.
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_not_premium2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT means all non-premium widgets share one
            // PendingIntent for the store link.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.premium_widget_layout, pendingIntent);
        } else {
            // material_you only chooses between two variants of the contact layout.
            boolean useMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (useMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.contact_name_widget_my);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.contact_name_widget);
            }
        }
        // Runs for both layouts, so app_icon6 must exist in the premium-prompt layout as well.
        views.setImageViewResource(R.id.app_icon6, R.drawable.logo);

        // When no photo URI is saved, no loader thread starts and the photo view keeps whatever
        // the layout defines.
        if (photoUri != null) {
            // A raw thread per update; repeated resizes can start several concurrent loads for the
            // same widget.
            Thread thread = new Thread(new PhotoLoadTask(appWidgetManager, appWidgetId, context, photoUri, 3));
            // updateWidget doesn't wait for this thread; the views below are pushed while the
            // photo may still be loading.
            thread.start();
        }

        if (options != null) {

            // getInt returns 0 for a missing key, which would make size 0 and shrink every
            // dimension below to 0 dp.
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float size;

            // Short widgets are sized from width, capped by maxWidthForScaling; taller ones from
            // the smaller side. Example: 250x100 dp with defaults 145/200 gives size 200; 250x180
            // gives 180.
            if (height < heightThreshold) {
                size = (float) Math.min(width, maxWidthForScaling);
            } else {
                size = (float) Math.min(width, height);
            }

            // Set container height
            views.setViewLayoutHeight(R.id.widget_container, size / 4F, TypedValue.COMPLEX_UNIT_DIP);
            // The container is size/4 tall with a top margin of 4% of size; at size 200 that is 50
            // dp and 8 dp.
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP, 0.04f * size, TypedValue.COMPLEX_UNIT_DIP);
            // Every dimension below is a fixed fraction of size in dp, so the layout scales
            // evenly. At size 200 the buttons are 56 dp with 20 dp margins and the photo is 180
            // dp.
            float buttonSize = 0.28F * size;
            float buttonMargin = 0.1f * size;
            views.setViewLayoutHeight(R.id.call_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.call_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.call_button, RemoteViews.MARGIN_START, buttonMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.call_button, RemoteViews.MARGIN_BOTTOM, buttonMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sms_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sms_button, buttonSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sms_button, RemoteViews.MARGIN_END, buttonMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sms_button, RemoteViews.MARGIN_BOTTOM, buttonMargin, TypedValue.COMPLEX_UNIT_DIP);
            // The photo is a square at 90% of size, so it always fits inside the size-by-size box.
            views.setViewLayoutHeight(R.id.contact_photo, 0.9f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.contact_photo, 0.9f * size, TypedValue.COMPLEX_UNIT_DIP);

        // Keep the first 13 characters, upper-cased
            String truncatedName = (contactName.length() > 13 ? contactName.substring(0, 13) + ".." : contactName).toUpperCase();

       // Text size relative to the widget size
            float textSizeRatio = 0.08f; // 8% of the widget size
            // At size 200 this base is 16, still in dp before the scaling below.
            float textSize = size * textSizeRatio;

       // Get display metrics for density-aware sizing
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Paint works in pixels, so the dp-based size is multiplied by density below.
            float density = displayMetrics.density;

        // Calculate resolution scaling factor
            int densityDpi = displayMetrics.densityDpi;
            float densityScaleFactor;

            // Factors increase by density bucket; xhigh and xxhigh share 1.1, so those two render
            // text at the same relative size.
            if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
                densityScaleFactor = 0.75f;
            } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                densityScaleFactor = 0.8f;
            } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                densityScaleFactor = 0.9f;
            } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                densityScaleFactor = 1.1f;
            } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
                densityScaleFactor = 1.1f;
            } else {
                densityScaleFactor = 1.2f;
            }

        // Calculate screen size scaling factor
            int screenWidthDp = (int) (displayMetrics.widthPixels / density);
            float sizeScaleFactor;

            // The screen width in dp, not in pixels, picks the size factor, so two screens of the
            // same physical size but different density get the same factor.
            if (screenWidthDp <= 320) {
                sizeScaleFactor = 0.85f;
            } else if (screenWidthDp <= 480) {
                sizeScaleFactor = 0.95f;
            } else if (screenWidthDp <= 720) {
                sizeScaleFactor = 1.0f;
            } else {
                sizeScaleFactor = 1.1f;
            }

        // Apply density and size scaling factors
            textSize = textSize * density * densityScaleFactor * sizeScaleFactor;

        // Create paint object
            Paint textPaint = new Paint();
            // Worked example: size 200 on a 480 dpi screen (density 3.0, factor 1.1) that is 1080
            // px wide (360 dp, factor 0.95) gives 16 × 3 × 1.1 × 0.95 ≈ 50 px.
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setSubpixelText(true);
            textPaint.setLinearText(true);

        // Check for dark mode
            int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // This is the same default store and key read earlier, so isMaterialYou matches
            // useMaterialYou; the text color depends on both the theme variant and night mode.
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYou = defaultPrefs.getBoolean("material_you", false);
            if(isMaterialYou){
                if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                    textPaint.setColor(context.getColor(R.color.white_but));
                } else {
                    textPaint.setColor(context.getColor(R.color.black_but));
                }
            }else{
                if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                    textPaint.setColor(context.getColor(R.color.white));
                } else {
                    textPaint.setColor(context.getColor(R.color.black));
                }
            }




        // Load custom font if available
            try {
                // If the asset is missing, createFromAsset throws, and the catch falls back to the
                // default typeface.
                Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");
                // The font asset is loaded again on every update that has options, because nothing
                // here keeps the Typeface.
                textPaint.setTypeface(customTypeface);
            } catch (Exception e) {
                Log.e("ContactWidgetProvider", "Error loading font", e);
                // Fallback to default system font
                textPaint.setTypeface(Typeface.DEFAULT);
            }

        // Split text by newlines and calculate dimensions
            String[] lines = truncatedName.split("\n");
            // A name without newlines gives a single line; padding is 8 dp converted to whole
            // pixels, 24 at density 3.0.
            int padding = (int) (density * 8); // 8dp padding scaled by density
            int maxWidth = 0;
            int totalHeight = 0;

        // Tracking the max width of all lines
            for (String line : lines) {
                // measureText returns a float width in pixels, which is cut to an int, so the
                // widest line sets the bitmap width.
                int lineWidth = (int) textPaint.measureText(line);
                maxWidth = Math.max(maxWidth, lineWidth);
                // Each line adds its full height from ascent to descent, so the height grows by
                // the same step for every line.
                totalHeight += (int) (textPaint.descent() - textPaint.ascent());
            }

            // Example: a 300 px line with 24 px padding gives a bitmap 348 px wide.
            int bitmapWidth = maxWidth + (padding * 2);  // Add padding to the final width
            int bitmapHeight = totalHeight + (padding * 2);  // Add padding to the final height
            // A 0x0 size would make createBitmap throw, so each side is clamped to at least 1.
            bitmapWidth = bitmapWidth > 0 ? bitmapWidth : 1;  // Ensure non-zero width
            bitmapHeight = bitmapHeight > 0 ? bitmapHeight : 1;

            Bitmap bitmap;
            try {
                // New ARGB_8888 pixels start fully transparent, so only the glyphs are visible
                // over the widget background.
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // RGB_565 has no alpha channel, so this fallback bitmap has an opaque background
                // behind the text.
                Log.e("ContactWidgetProvider", "OutOfMemoryError creating bitmap", e);
                // Fall back to a lower-quality config
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            }

            // All drawing goes straight into the bitmap's pixels through this canvas.
            Canvas canvas = new Canvas(bitmap);

            // Each line starts at the left padding; the baseline moves down by one line height
            // after each line is drawn.
            float x = padding;
            // ascent() is negative, so subtracting it places the first baseline far enough down
            // that tall glyphs clear the top padding.
            float y = padding - textPaint.ascent();
            for (String line : lines) {
                canvas.drawText(line, x, y, textPaint);
                y += textPaint.descent() - textPaint.ascent();  // Move down for the next line
            }

        // Set the bitmap density based on device's density
            bitmap.setDensity(densityDpi);

        // Set the generated bitmap to the ImageView in your RemoteViews layout
            views.setImageViewBitmap(R.id.contact_name_image, bitmap);

        } else {
            // With no options, the name image and every size-based view setting are left as the
            // layout defines them.
            Log.d("ContactWidgetProvider", "Options is null for ID: " + appWidgetId);
        }

        // Tapping widget_container3 opens ContactPhotoActivity4 with this widget's id, so that
        // activity knows which widget's keys to fill.
        Intent configIntent = new Intent(context, ContactPhotoActivity4.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // appWidgetId as the request code keeps each widget's PendingIntent separate, so widgets
        // don't overwrite each other's extras.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container3, configPendingIntent);



        // Without a saved phone number the call and SMS buttons get no click action.
        if (contactPhone != null) {
            // ACTION_DIAL opens the dialer with the number filled in and doesn't place the call
            // itself.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));
            // The call and SMS intents share appWidgetId as the request code; they stay separate
            // only because their actions and data differ.
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.call_button, callPendingIntent);

            // An sms: URI with ACTION_VIEW opens a messaging app addressed to the saved number.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contactPhone));
            PendingIntent smsPendingIntent = PendingIntent.getActivity(context, appWidgetId, smsIntent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.sms_button, smsPendingIntent);
        }

        // updateAppWidget replaces this widget's whole view set with the views built in this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing the widget rebuilds the layout with the new size bundle.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ContactWidgetProvider", "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        // The new bundle is passed straight through, so the layout uses the resized dimensions
        // without asking the manager again.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Deletes this widget's contact keys so a later widget with a reused id starts empty.
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // One editor collects the removals for every deleted id, and they are saved together.
        SharedPreferences.Editor editor = prefs.edit();

        for (int widgetId : appWidgetIds) {
            editor.remove("contact_name_" + widgetId);
            editor.remove("contact_phone_" + widgetId);
            editor.remove("contact_photo_" + widgetId);
            // contact_id_ is cleared along with the three keys that updateWidget reads.
            editor.remove("contact_id_" + widgetId);
        }

        // apply saves asynchronously and reports no failure to this method.
        editor.apply();
    }



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update also makes sure the theme service is running so night-mode changes can
        // trigger a redraw.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider.class, ThemeCheckerService.class);

        // Each id is rendered with its own stored options; an empty array only starts the service.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

        }
    }

}
