package com.renroza.nothing.widgetspro.componants.creative;

import prefs.PrefsAccess;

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
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivitySquareR;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorMultiWordLine;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widget.photo.BitmapCache;

import graphics.PaintFactory;

import avatarloader.AvatarLoader;

import java.io.InputStream;

import widgetids.WidgetUtils;

/**
 * Same four-slot contact widget as ContactWidgetProvider2, but sized through top and bottom
 * margins instead of a fixed square root view, and using its own picker activity.
 */
public class ContactWidgetProvider2R extends AppWidgetProvider {

    public static final BitmapCache bitmapCache;

    static {
        // maxMemory bytes to KiB, then a quarter; a 256 MiB heap gives 65536. The second argument
        // differs from ContactWidgetProvider2's cache.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
        bitmapCache = new BitmapCache(cacheSize, 9);
    }

    /**
     * Returns an exactly targetWidth by targetHeight bitmap, or null if the URI cannot be opened
     * or decoding throws.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass so the sample size is known before pixels are allocated.
            options.inJustDecodeBounds = true;
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) return null;
            BitmapFactory.decodeStream(is, null, options);
            // This stream is used up; the real decode opens a fresh one.
            is.close();

            int oversampledWidth = targetWidth * 2;
            int oversampledHeight = targetHeight * 2;
            int sampleSize = 1;
            int height = options.outHeight, width = options.outWidth;
            // Only images larger than twice the target in some direction are subsampled.
            if (height > oversampledHeight || width > oversampledWidth) {
                int halfHeight = height / 2, halfWidth = width / 2;
                // For 4000x3000 into 100x100, halves 2000x1500 keep the loop going until
                // sampleSize is 8.
                while ((halfHeight / sampleSize) >= oversampledHeight && (halfWidth / sampleSize) >= oversampledWidth) {
                    sampleSize *= 2;
                }
                // Steps back one power of two, here to 4, so both sides stay at least twice the
                // target.
                if (sampleSize > 1) sampleSize /= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            is = context.getContentResolver().openInputStream(uri);
            if (is == null) return null;
            Bitmap decoded = BitmapFactory.decodeStream(is, null, options);
            is.close();

            // The result is stretched to the exact size; aspect ratio is not preserved.
            if (decoded != null && (decoded.getWidth() != targetWidth || decoded.getHeight() != targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
                // Recycled only when createScaledBitmap returned a new object.
                if (decoded != scaled) decoded.recycle();
                return scaled;
            }
            return decoded;
        } catch (Exception e) {
            Log.e("ThreeContactWidget", "Error decoding bitmap", e);
            return null;
        }
    }

    public static void loadAvatarAsync(int appWidgetId, int avatarViewId, AppWidgetManager appWidgetManager, Context context, String photoUri) {
        // One thread per avatar; the last argument 1 differs from ContactWidgetProvider2's 0 and
        // is passed to AvatarLoader as given.
        new Thread(new AvatarLoader(appWidgetManager, appWidgetId, context, photoUri, avatarViewId, 1)).start();
    }

    /**
     * Builds and pushes the full view set for one widget; avatars are filled in later from
     * background threads.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // Per widget and per slot keys; missing names show the prompt, missing phone or photo stay
        // null.
        String name1 = PaintFactory.readString("contact_name_", appWidgetId, "_1", prefs, "Tap to select");
        String phone1 = PaintFactory.readString("contact_phone_", appWidgetId, "_1", prefs, null);
        String photo1 = PaintFactory.readString("contact_photo_", appWidgetId, "_1", prefs, null);

        String name2 = PaintFactory.readString("contact_name_", appWidgetId, "_2", prefs, "Tap to select");
        String phone2 = PaintFactory.readString("contact_phone_", appWidgetId, "_2", prefs, null);
        String photo2 = PaintFactory.readString("contact_photo_", appWidgetId, "_2", prefs, null);

        String name3 = PaintFactory.readString("contact_name_", appWidgetId, "_3", prefs, "Tap to select");
        String phone3 = PaintFactory.readString("contact_phone_", appWidgetId, "_3", prefs, null);
        String photo3 = PaintFactory.readString("contact_photo_", appWidgetId, "_3", prefs, null);

        String name4 = PaintFactory.readString("contact_name_", appWidgetId, "_4", prefs, "Tap to select");
        String phone4 = PaintFactory.readString("contact_phone_", appWidgetId, "_4", prefs, null);
        String photo4 = PaintFactory.readString("contact_photo_", appWidgetId, "_4", prefs, null);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // Without the unlock flag for this widget, show the layout that links to the store page
        boolean result = sharedPreferences.getBoolean(ContactWidgetProvider2R.class.getSimpleName(), false);
        if (!result){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean material_you = sharedPreferences.getBoolean("material_you", false);
            if (material_you){
                views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider2_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider2_r);
            }
        }

        // Placeholder first so empty or failed slots still show an image.
        views.setImageViewResource(R.id.avatar_image1, R.drawable.ct_profile4);
        views.setImageViewResource(R.id.avatar_image2, R.drawable.ct_profile4);
        views.setImageViewResource(R.id.avatar_image3, R.drawable.ct_profile4);
        views.setImageViewResource(R.id.avatar_image4, R.drawable.ct_profile4);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // For 180x110 dp with defaults 145 and 200, the size is min(180, 200) = 180.
            int subSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            int marginScale = sharedPreferences.getInt("widget1_margin_scale", 0);
            // marginScale is a percent of the size; 10 with size 180 gives 18 dp on top and
            // bottom. The default 0 leaves no margin.
            float margins = (marginScale / 100f) * subSize;
            views.setViewLayoutMargin(R.id.root_view, RemoteViews.MARGIN_TOP, margins, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.root_view, RemoteViews.MARGIN_BOTTOM, margins, TypedValue.COMPLEX_UNIT_DIP);

            // Longer names are cut to 11 characters plus two dots.
            if (name1.length() > 11) name1 = name1.substring(0, 11) + "..";
            if (name2.length() > 11) name2 = name2.substring(0, 11) + "..";
            if (name3.length() > 11) name3 = name3.substring(0, 11) + "..";
            if (name4.length() > 11) name4 = name4.substring(0, 11) + "..";

            // Size 180 gives about 2.05.
            float textSize = subSize * 0.2f * 0.057f;

            views.setImageViewBitmap(R.id.name_textview1, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name1, textSize, 26, 3, false, 1));
            views.setImageViewBitmap(R.id.name_textview2, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name2, textSize, 26, 3, false, 1));
            views.setImageViewBitmap(R.id.name_textview3, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name3, textSize, 26, 3, false, 1));
            views.setImageViewBitmap(R.id.name_textview4, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name4, textSize, 26, 3, false, 1));

        } else {
            PathHelper.logWidget(appWidgetId, "Options is null for ID: ", "ThreeContactWidget");
        }

        // A loader that finishes before updateAppWidget below posts its photo to the main thread,
        // so the photo still lands after that update.
        if (photo1 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image1, appWidgetManager, context, photo1);
        if (photo2 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image2, appWidgetManager, context, photo2);
        if (photo3 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image3, appWidgetManager, context, photo3);
        if (photo4 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image4, appWidgetManager, context, photo4);

        Intent callIntent1, callIntent2, callIntent3, callIntent4;

        if (phone1 != null) callIntent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone1));
        else {
            // With no saved number the tap opens the picker with widget id and slot so the pick
            // lands in the right slot.
            callIntent1 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquareR.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent1.putExtra("slot", 1);
        }
        // Replaces any builder flags with NEW_TASK, needed to launch from a widget.
        callIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // appWidgetId * 10 + slot keeps each slot's PendingIntent separate across widgets.
        views.setOnClickPendingIntent(R.id.avatar_image1, PendingIntent.getActivity(context, appWidgetId * 10 + 1, callIntent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (phone2 != null) callIntent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone2));
        else {
            callIntent2 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquareR.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent2.putExtra("slot", 2);
        }
        callIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.avatar_image2, PendingIntent.getActivity(context, appWidgetId * 10 + 2, callIntent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (phone3 != null) callIntent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone3));
        else {
            callIntent3 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquareR.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent3.putExtra("slot", 3);
        }
        callIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.avatar_image3, PendingIntent.getActivity(context, appWidgetId * 10 + 3, callIntent3, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (phone4 != null) callIntent4 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone4));
        else {
            callIntent4 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquareR.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent4.putExtra("slot", 4);
        }
        callIntent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.avatar_image4, PendingIntent.getActivity(context, appWidgetId * 10 + 4, callIntent4, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));


        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws with the new size from newOptions.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        PathHelper.logWidget(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ThreeContactWidget");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures the theme service runs whenever these widgets update.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider2R.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Each widget uses its own current options.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            // Clears all four slots per deleted widget, contact_id included.
            for (int i = 1; i <= 4; i++) {
                editor.remove("contact_name_" + appWidgetId + "_" + i);
                editor.remove("contact_phone_" + appWidgetId + "_" + i);
                editor.remove("contact_photo_" + appWidgetId + "_" + i);
                editor.remove("contact_id_" + appWidgetId + "_" + i);
            }
        }
        editor.apply();
        // Empties the whole shared cache, not only the deleted widgets' entries.
        bitmapCache.evictAll();
    }

}
