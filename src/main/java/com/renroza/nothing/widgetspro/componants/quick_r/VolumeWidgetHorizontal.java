package com.renroza.nothing.widgetspro.componants.quick_r;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.VolumeMonitor;

import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;

/**
 * Home-screen widget that shows the media volume as a percentage and a progress bar, with up and
 * down buttons and a tap area that opens sound settings.
 */
public class VolumeWidgetHorizontal extends AppWidgetProvider {

    private static final ConcurrentHashMap<Integer, Integer> sCustomBackgroundColors = new ConcurrentHashMap<>();
    private static final int TEXT_COLOR = Color.parseColor("#4385ff");

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, VolumeWidgetHorizontal.class, ThemeCheckerService.class);

        // Start monitoring when widget is added
        VolumeMonitor.getInstance(context).startMonitoring();
        Log.d("VolumeWidgetTAG", "Volume monitoring started");

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Start monitoring when first widget is added
        VolumeMonitor.getInstance(context).startMonitoring();
        Log.d("VolumeWidgetTAG", "First widget enabled - monitoring started");
    }


    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Stop monitoring when last widget is removed
        VolumeMonitor.getInstance(context).stopMonitoring();
        Log.d("VolumeWidgetTAG", "Last widget disabled - monitoring stopped");
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        if (!prefs.getBoolean("VolumeWidgetHorizontal", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);

            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), storeIntent);
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);

        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_horizontal_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_horizontal);
        }


        // All sizing, text, progress and click setup happens only when options are present; with
        // null options the layout is pushed with no volume data and no click handlers.
        if (options != null) {
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int iconSize = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(iconSize));


            // Determine icon size to use

            float finalIconSize = (maxHeight > iconSize) ? iconSize : maxHeight;


             views.setViewLayoutHeight(R.id.volume_layout, finalIconSize, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutHeight(R.id.btn_volume_up, finalIconSize, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutWidth(R.id.btn_volume_up, finalIconSize, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutHeight(R.id.btn_volume_down, finalIconSize, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutWidth(R.id.btn_volume_down, finalIconSize, TypedValue.COMPLEX_UNIT_DIP);

             // The text margins scale with the icon size: 60 dp gives 13.8 dp.
             views.setViewLayoutMargin(R.id.volume_text, RemoteViews.MARGIN_BOTTOM, finalIconSize*0.23f, TypedValue.COMPLEX_UNIT_DIP);
             views.setViewLayoutMargin(R.id.volumePercentage, RemoteViews.MARGIN_TOP,finalIconSize*0.23f, TypedValue.COMPLEX_UNIT_DIP);




            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Guarded against a zero max; for example, 7 of 15 gives 46, because the cast
            // truncates.
            int percent = (max > 0) ? (int) (100f * current / max) : 0;

            Bitmap bmp = TextBitmapCreator.createTextBitmap(context, "Volume", finalIconSize*0.16f, 26, 3, false);
            Bitmap percentBitmap = TextBitmapCreator.createTextBitmap(context, percent + "%", finalIconSize*0.17f, 26, 3, false);

            views.setImageViewBitmap(R.id.volume_text, bmp);
            views.setImageViewBitmap(R.id.volumePercentage, percentBitmap);
            views.setProgressBar(R.id.progress_bar, 100, percent, false);


            // Adding the offset to the widget id keeps request codes distinct per widget and per
            // button: id 5 gives 1005 for up and 2005 for down. The two ranges overlap once ids
            // differ by 1000.
            PendingIntent volumeUpIntent = PendingIntent.getBroadcast(context, appWidgetId + 1000,
                    WidgetUtils.createActionIntent(context, VolumeWidgetHorizontal.class, "com.renroza.darkglass.ACTION_VOLUME_UP"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            PendingIntent volumeDownIntent = PendingIntent.getBroadcast(context, appWidgetId + 2000,
                    WidgetUtils.createActionIntent(context, VolumeWidgetHorizontal.class, "com.renroza.darkglass.ACTION_VOLUME_DOWN"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.btn_volume_up, volumeUpIntent);
            views.setOnClickPendingIntent(R.id.btn_volume_down, volumeDownIntent);

            PendingIntent mainTextIntent = PrefsAccess.activityPendingIntent(Settings.ACTION_SOUND_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK, context, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.volume_layout, mainTextIntent);

        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        // The action strings must match the ones built in updateWidget, otherwise taps are
        // ignored.
        if (ACTION_VOLUME_UP.equals(action) || ACTION_VOLUME_DOWN.equals(action)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (ACTION_VOLUME_UP.equals(action)) {
                    // FLAG_SHOW_UI shows the system volume panel, giving feedback that the widget
                    // itself does not provide.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,  AudioManager.FLAG_SHOW_UI);
                } else if (ACTION_VOLUME_DOWN.equals(action)) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidgetHorizontal.class);
            // Every instance is redrawn, so all widgets show the new percentage and not only the
            // one that was tapped.
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    private static final String ACTION_VOLUME_UP = "com.renroza.darkglass.ACTION_VOLUME_UP";
    private static final String ACTION_VOLUME_DOWN = "com.renroza.darkglass.ACTION_VOLUME_DOWN";


}
