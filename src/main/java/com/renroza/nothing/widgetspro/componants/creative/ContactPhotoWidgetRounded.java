package com.renroza.nothing.widgetspro.componants.creative;

import widget.photo.BitmapCache;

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
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widget.photo.PhotoLoadTask;

import java.io.InputStream;

/**
 * Rounded contact widget: only sizes the root square and sends a tap either to the dialer or,
 * without a number, to contact selection.
 */
public class ContactPhotoWidgetRounded extends AppWidgetProvider {

    public static final BitmapCache bitmapCache;

    static {
        // Same quarter-of-heap size in KiB as the square widget; the second argument is 6 here and
        // 5 there.
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 4; // 使用1/4的可用内存
        bitmapCache = new BitmapCache(cacheSize, 6);
    }

    /**
     * Unlike the square widget, the name is neither truncated nor drawn, and options only set the
     * root size.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = widgetPrefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");

        String contactPhone = widgetPrefs.getString("contact_phone_" + appWidgetId, null);
        String photoUriString = widgetPrefs.getString("contact_photo_" + appWidgetId, null);

        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);

        // Premium state is keyed by this class's simple name, separate from the square widget's
        // flag.
        boolean isPremium = sharedPreferences.getBoolean("ContactPhotoWidgetRounded", false);


        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);

        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isPremium){
            views = new RemoteViews(context.getPackageName(), R.layout.widget_locked);
            Intent secondaryIntent = new Intent(Intent.ACTION_VIEW);
            secondaryIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent secondaryPendingIntent = PendingIntent.getActivity
                    (context, 0, secondaryIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_image, secondaryPendingIntent);
        } else if (sharedPreferences.getBoolean("material_you",false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_container_rounded);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_container_rounded);
        }
        // The round placeholder shows until the background load replaces it.
        views.setImageViewResource(R.id.default_photo, R.drawable.default_profile_pic_round);

        if (photoUriString != null) {
            // The 6 passed here matches the cache's second argument, as 5 does in the square
            // widget.
            PhotoLoadTask task = new PhotoLoadTask(appWidgetManager,appWidgetId, context, photoUriString,6);
            Thread thread = new Thread(task);
            thread.start();
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // 正方形区域控制
            float squareSize;
            // Same sizing rule as the square widget: short hosts cap at maxWidthForScaling, tall
            // ones take the smaller side.
            if (minHeight < minHeightThreshold) {
                // 高度小于阈值时，限制最大边长
                squareSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // 高度大于阈值时，直接取最小边作为边长
                squareSize = Math.min(minWidth, minHeight);
            }

            // 将值作为dp大小传递
            views.setViewLayoutHeight(R.id.root_layout, squareSize,  TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_layout, squareSize,  TypedValue.COMPLEX_UNIT_DIP);
        } else {
            Log.d("ContactPhotoWidgetRounded", "Options is null for ID: " + appWidgetId);
        }

        // A stored number turns the whole card into a dial button, so the contact-selection
        // activity is reachable only before a number is saved.
        if (contactPhone == null) {
            Intent appIntent = new Intent(context, ContactPhotoActivity2.class);
            appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id as request code keeps each widget's selection intent and its extra
            // distinct.
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.root_layout, appPendingIntent);
        } else {

            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                    callIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.root_layout, callPendingIntent);

        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("ContactPhotoWidgetRounded", "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // These keys share the same preference file and naming as the square widget, so both
        // providers clear the same per-id entries.
        SharedPreferences widgetPrefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = widgetPrefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
            editor.remove("contact_photo_" + appWidgetId);
            editor.remove("contact_id_" + appWidgetId);
        }
        editor.apply();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ContactPhotoWidgetRounded.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Same two-pass sampled decode and exact final resize as the square widget's version.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri photoUri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream is = context.getContentResolver().openInputStream(photoUri);
            if (is == null) return null;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int scaleFactor = 1;
            // Sample size is a power of two that keeps the decoded image at least twice the
            // target, then halved once.
            if (options.outHeight > targetHeight * 2 || options.outWidth > targetWidth * 2) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;
                while ((halfHeight / scaleFactor) >= targetHeight * 2 
                       && (halfWidth / scaleFactor) >= targetWidth * 2) {
                    scaleFactor *= 2;
                }
                if (scaleFactor > 1) {
                    scaleFactor = scaleFactor / 2;
                }
            }

            options.inSampleSize = scaleFactor;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            is = context.getContentResolver().openInputStream(photoUri);
            if (is == null) return null;
            
            Bitmap originalBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            if (originalBitmap != null && 
                (originalBitmap.getWidth() != targetWidth || originalBitmap.getHeight() != targetHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
                // Recycling only a distinct original avoids freeing the bitmap being returned.
                if (originalBitmap != scaledBitmap) {
                    originalBitmap.recycle();
                }
                return scaledBitmap;
            }

            return originalBitmap;
        } catch (Exception e) {
            Log.e("ContactPhotoWidgetRounded", "Error decoding bitmap", e);
            return null;
        }
    }
}
