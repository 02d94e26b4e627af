package com.renroza.nothing.widgetspro.componants.creative;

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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.InputStream;

/**
 * Square widget showing the contact photo; tapping opens SMS to the saved number, or contact
 * selection until a number is saved.
 */
public class ContactMassegePhotoWidgetRounded extends AppWidgetProvider {
    public static final BitmapCache bitmapCache;

    static {
        // Cache size in KB, a quarter of the heap limit; the cache is separate from the one in the
        // other photo widget.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // Max memory in KB
        int cacheSize = maxMemory / 4; // Use 1/4th of the available memory
        // The 4 here matches the PhotoLoadTask argument in updateWidget for this widget type.
        bitmapCache = new BitmapCache(cacheSize, 4);
    }

    /**
     * Same two-pass decode as in the other photo widget: bounds first, a power-of-two sample
     * keeping both sides at least twice the target, then an exact resize. Returns null on any
     * failure.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri photoUri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // First pass: Just decode the bounds of the image
            InputStream input = context.getContentResolver().openInputStream(photoUri);
            if (input == null) {
                return null;
            }
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps the image dimensions as close to the target size as possible
            int inSampleSize = 1;
            // Example: 3000x3000 and a 200x200 target give halves 1500; the loop reaches 4, the
            // step back gives 2, decoding 1500x1500 before the resize to 200.
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;

            // Check if the image is larger than we want
            if (halfHeight > targetHeight * 2 || halfWidth > targetWidth * 2) {
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width
                while ((halfHeight / inSampleSize) >= targetHeight * 2 && 
                       (halfWidth / inSampleSize) >= targetWidth * 2) {
                    inSampleSize *= 2;
                }

                // Step back to the last sample size that passed the check
                if (inSampleSize > 1) {
                    inSampleSize = inSampleSize / 2;
                }
            }

            // Second pass: Decode & scale the bitmap sampled by calculated inSampleSize
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; // High quality
            options.inMutable = true; // Allows reusing bitmap in memory

            input = context.getContentResolver().openInputStream(photoUri);
            if (input == null) {
                return null;
            }
            Bitmap intermediateBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Final scaling to get exact pixel dimensions
            if (intermediateBitmap != null) {
                if (intermediateBitmap.getWidth() != targetWidth || intermediateBitmap.getHeight() != targetHeight) {
                    Bitmap finalBitmap = Bitmap.createScaledBitmap(
                            intermediateBitmap, targetWidth, targetHeight, true);
                    // Only recycle when createScaledBitmap returned a new object.
                    if (intermediateBitmap != finalBitmap) {
                        intermediateBitmap.recycle();
                    }
                    return finalBitmap;
                }
            }
            return intermediateBitmap;
        } catch (Exception e) {
            Log.e("ContactMassegePhotoWidgetRounded", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * Builds this widget's views; the photo is filled in separately by the background
     * PhotoLoadTask.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = prefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        String contactPhone = prefs.getString("contact_phone_" + appWidgetId, null);
        String photoUri = prefs.getString("contact_photo_" + appWidgetId, null);
        RemoteViews views = null;
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // Check if user has premium access
        boolean isPremium = sharedPreferences.getBoolean("ContactMassegePhotoWidgetRounded", false);
        int heightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145); // Default to 145
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200); // Default to 200
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_not_premium2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.premium_widget_layout, pendingIntent);
        } else {
            boolean useMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (useMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.contact_msg_photo_widget_rounded_my);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.contact_msg_photo_widget_rounded);
            }
        }
        // Set on either layout, so app_icon6 has to exist in the premium-prompt layout too.
        views.setImageViewResource(R.id.app_icon6, R.drawable.logo7);

        if (photoUri != null) {
            Thread thread = new Thread(new PhotoLoadTask(appWidgetManager, appWidgetId, context, photoUri, 4));
            thread.start();
        }

        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float size;

            // Same size rule as the other photo widget; the container is then forced square at
            // that size in dp.
            if (height < heightThreshold) {
                size = (float) Math.min(width, maxWidthForScaling);
            } else {
                size = (float) Math.min(width, height);
            }

            views.setViewLayoutHeight(R.id.widget_container3, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container3, size, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            Log.d("ContactMassegePhotoWidgetRounded", "Options is null for ID: " + appWidgetId);
        }

        // The whole container carries one action: configuration until a phone number exists, then
        // SMS only.
        if (contactPhone == null) {
            Intent configIntent = new Intent(context, ContactPhotoActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT together with appWidgetId as the request code lets the stored
            // extras change per widget without colliding.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_container3, configPendingIntent);
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contactPhone));
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent smsPendingIntent = PendingIntent.getActivity(context, appWidgetId, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_container3, smsPendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ContactMassegePhotoWidgetRounded", "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes every key this widget may hold, including contact_id_ written elsewhere.
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        for (int widgetId : appWidgetIds) {
            editor.remove("contact_name_" + widgetId);
            editor.remove("contact_phone_" + widgetId);
            editor.remove("contact_photo_" + widgetId);
            editor.remove("contact_id_" + widgetId);
        }

        editor.apply();
    }


  
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ContactMassegePhotoWidgetRounded.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
