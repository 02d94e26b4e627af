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
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivitySquare;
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
 * App widget showing four contact slots; each slot dials a saved number or, when none is saved,
 * opens the picker activity for that slot.
 */
public class ContactWidgetProvider2 extends AppWidgetProvider {

    public static final BitmapCache bitmapCache;

    static {
        // maxMemory is in bytes, so dividing by 1024 gives KiB and a quarter of that is the cache
        // budget; a 256 MiB heap gives 65536.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
        bitmapCache = new BitmapCache(cacheSize, 8);
    }

    /**
     * Returns a bitmap exactly targetWidth by targetHeight, or null when the stream cannot be
     * opened or any step throws.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size so the real decode can pick a sample size
            // before allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) return null;
            BitmapFactory.decodeStream(is, null, options);
            // The stream is consumed by the bounds pass, so a second stream is opened for the real
            // decode below.
            is.close();

            // Sampling aims for at least twice the target size so the final scale step shrinks
            // rather than enlarges.
            int oversampledWidth = targetWidth * 2;
            int oversampledHeight = targetHeight * 2;
            int sampleSize = 1;
            int height = options.outHeight, width = options.outWidth;
            if (height > oversampledHeight || width > oversampledWidth) {
                int halfHeight = height / 2, halfWidth = width / 2;
                // Doubles while half the image still covers twice the target; for 4000x3000 into
                // 100x100, halves are 2000x1500 and the loop stops at 8.
                while ((halfHeight / sampleSize) >= oversampledHeight && (halfWidth / sampleSize) >= oversampledWidth) {
                    sampleSize *= 2;
                }
                // The loop ends one step too far, so this backs off to the last power of two that
                // kept both sides above twice the target; in the 4000x3000 case that gives 4.
                if (sampleSize > 1) sampleSize /= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Mutable ARGB_8888 keeps full colour and lets callers draw on the result.
            options.inMutable = true;

            is = context.getContentResolver().openInputStream(uri);
            if (is == null) return null;
            Bitmap decoded = BitmapFactory.decodeStream(is, null, options);
            is.close();

            // Aspect ratio is not kept; the decoded image is stretched to the exact target size.
            if (decoded != null && (decoded.getWidth() != targetWidth || decoded.getHeight() != targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
                // createScaledBitmap can hand back the same object, so the source is recycled only
                // when a new bitmap was made.
                if (decoded != scaled) decoded.recycle();
                return scaled;
            }
            return decoded;
        } catch (Exception e) {
            // Any failure, including a missing or unreadable URI, is logged and turned into a null
            // result.
            Log.e("ThreeContactWidget", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * Each call starts its own thread so photo loading stays off the calling thread; the last
     * argument 0 is passed to AvatarLoader as given.
     */
    public static void loadAvatarAsync(int appWidgetId, int avatarViewId, AppWidgetManager appWidgetManager, Context context, String photoUri) {
        new Thread(new AvatarLoader(appWidgetManager, appWidgetId, context, photoUri, avatarViewId, 0)).start();
    }

    /**
     * Rebuilds the whole RemoteViews for one widget and pushes it; photos arrive later from
     * background threads.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // Keys are per widget and per slot 1 to 4; a missing name shows the prompt text, missing
        // phone or photo stays null.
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
        // Below this height the widget is sized from width, capped at maxWidthForScaling, rather
        // than from the smaller side.
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;


        // Without the unlock flag for this widget, show the layout that links to the store page
        boolean result = sharedPreferences.getBoolean(ContactWidgetProvider2.class.getSimpleName(), false);
        if (!result) {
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

        // Every slot gets the placeholder first, so a slot with no photo or a failed load still
        // shows an image.
        views.setImageViewResource(R.id.avatar_image1, R.drawable.ct_profile4);
        views.setImageViewResource(R.id.avatar_image2, R.drawable.ct_profile4);
        views.setImageViewResource(R.id.avatar_image3, R.drawable.ct_profile4);
        views.setImageViewResource(R.id.avatar_image4, R.drawable.ct_profile4);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // With a 180x110 dp widget and defaults 145 and 200, height is under the threshold and
            // size is min(180, 200) = 180.
            int subSize = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Width and height are set to the same value so the root view is square.
            views.setViewLayoutHeight(R.id.root_view, subSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_view, subSize, TypedValue.COMPLEX_UNIT_DIP);

            // Names over 11 characters become the first 11 plus two dots, 13 characters in all.
            if (name1.length() > 11) name1 = name1.substring(0, 11) + "..";
            if (name2.length() > 11) name2 = name2.substring(0, 11) + "..";
            if (name3.length() > 11) name3 = name3.substring(0, 11) + "..";
            if (name4.length() > 11) name4 = name4.substring(0, 11) + "..";

            // For size 180 this gives 180 * 0.2 * 0.057 = about 2.05.
            float textSize = subSize * 0.2f * 0.057f;

            views.setImageViewBitmap(R.id.name_textview1, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name1, textSize, 26, 3, false, 1));
            views.setImageViewBitmap(R.id.name_textview2, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name2, textSize, 26, 3, false, 1));
            views.setImageViewBitmap(R.id.name_textview3, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name3, textSize, 26, 3, false, 1));
            views.setImageViewBitmap(R.id.name_textview4, TextBitmapCreatorMultiWordLine.createTextBitmap(context, name4, textSize, 26, 3, false, 1));

        } else {
            // Without options no size or names are applied, so the layout keeps its defaults and
            // only avatars and clicks are set.
            PathHelper.logWidget(appWidgetId, "Options is null for ID: ", "ThreeContactWidget");
        }

        // Started before updateAppWidget below; each loader posts its photo to the main thread,
        // so the photo lands after that update even when the load is fast.
        if (photo1 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image1, appWidgetManager, context, photo1);
        if (photo2 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image2, appWidgetManager, context, photo2);
        if (photo3 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image3, appWidgetManager, context, photo3);
        if (photo4 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image4, appWidgetManager, context, photo4);

        Intent callIntent1, callIntent2, callIntent3, callIntent4;

        if (phone1 != null) callIntent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone1));
        else {
            // With no saved number, tapping opens the picker with this widget id and slot number
            // so the choice goes back to the right place.
            callIntent1 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquare.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent1.putExtra("slot", 1);
        }
        // setFlags replaces any flags the intent builder set, leaving only NEW_TASK, which is
        // needed to start an activity from a widget.
        callIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code appWidgetId * 10 + slot keeps the four PendingIntents of each widget
        // distinct, so FLAG_UPDATE_CURRENT does not merge them.
        views.setOnClickPendingIntent(R.id.avatar_image1, PendingIntent.getActivity(context, appWidgetId * 10 + 1, callIntent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (phone2 != null) callIntent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone2));
        else {
            callIntent2 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquare.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent2.putExtra("slot", 2);
        }
        callIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.avatar_image2, PendingIntent.getActivity(context, appWidgetId * 10 + 2, callIntent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (phone3 != null) callIntent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone3));
        else {
            callIntent3 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquare.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent3.putExtra("slot", 3);
        }
        callIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.avatar_image3, PendingIntent.getActivity(context, appWidgetId * 10 + 3, callIntent3, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (phone4 != null) callIntent4 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone4));
        else {
            callIntent4 = PrefsAccess.buildIntent(context, ContactPhotoActivitySquare.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            callIntent4.putExtra("slot", 4);
        }
        callIntent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.avatar_image4, PendingIntent.getActivity(context, appWidgetId * 10 + 4, callIntent4, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));


        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The new options carry the new size, so the widget is redrawn with them straight away.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        PathHelper.logWidget(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ThreeContactWidget");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Started on every update so the theme service is running whenever a widget of this type
        // is refreshed.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider2.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Options are read per widget because each instance can have its own size.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            // Clears all four slots per deleted widget, including contact_id keys that
            // updateWidget never reads.
            for (int i = 1; i <= 4; i++) {
                editor.remove("contact_name_" + appWidgetId + "_" + i);
                editor.remove("contact_phone_" + appWidgetId + "_" + i);
                editor.remove("contact_photo_" + appWidgetId + "_" + i);
                editor.remove("contact_id_" + appWidgetId + "_" + i);
            }
        }
        // apply writes in the background; one commit for all removals.
        editor.apply();
        // Clears the whole shared cache, including entries of widgets that still exist.
        bitmapCache.evictAll();
    }

}
