package com.renroza.nothing.widgetspro.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receiver.ClockReceiver;
import widgetparts.SpeedTestTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One-tap speed test widget; taps broadcast START_SPEED_TEST, and the test runs on a shared
 * background executor.
 */
public class SpeedTestWidget extends AppWidgetProvider {

    /**
     * A single-thread executor runs tests one at a time, so tapping several widgets queues their
     * tests in order.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static ClockReceiver receiver;

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The receiver is held in a static field, so it is registered again only after the process
        // restarts or onDisabled clears it.
        if (receiver == null) {
            registerReceiver2(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, SpeedTestWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(appWidgetId, appWidgetManager, context, options, "Speed Test");
        }
    }

    public static void startSpeedTest(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // onDisabled shuts the executor down, so a new one is created when a widget is later used
        // again.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new SpeedTestTask(context, appWidgetManager, appWidgetId, options, 0));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        renderWidget(appWidgetId, appWidgetManager, context, newOptions, "Speed Test");
    }

    @Override
    public void onEnabled(Context context) {
        if (receiver == null) {
            registerReceiver2(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        if (receiver != null) {
            try {
                // It is registered on the application context, so it has to be unregistered there
                // too.
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("SpeedTestWidgetTAG", "Receiver was not registered");
            }
        }
        // shutdown lets an already queued test finish but refuses new ones until startSpeedTest
        // replaces the executor.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Every instance is set to "Checking..." and gets its own test, whichever widget was
        // tapped.
        if ("com.renroza.darkglass.widgets.START_SPEED_TEST".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SpeedTestWidget.class));
            for (int appWidgetId : allWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                renderWidget(appWidgetId, appWidgetManager, context, options, "Checking...");
                startSpeedTest(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void registerReceiver2(Context context) {
        if (receiver == null) {
            receiver = new ClockReceiver(0);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.renroza.darkglass.widgets.START_SPEED_TEST");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later a runtime receiver has to declare whether it is exported;
                // this one is not.
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Draws text as a bitmap at a height derived from the widget size; when options is null, only
     * the layout and the tap action are set.
     */
    public static void renderWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options, String text) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!preferences.getBoolean("SpeedTestWidget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (preferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.speed_test_widget_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.speed_test_widget);
            }

        }

        if(options != null){
            int MAX_H = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int MAX_H_PRE = preferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(MAX_H_PRE));
            // The height is capped by a preference defaulting to 72 dp; for example a 100 dp max
            // height gives 72 and text of about 17.3.
            int sizeNum = MAX_H > MAX_H_PRE ? MAX_H_PRE : MAX_H;
            float size = sizeNum;

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    text,
                    size * 0.24f,
                    4,
                    3,
                    false
            );

            views.setImageViewBitmap(R.id.speed_text, textBitmap);
            views.setViewLayoutHeight(R.id.widget_layout, size, TypedValue.COMPLEX_UNIT_DIP);
        }

        // An explicit intent to this provider, so the broadcast reaches onReceive even where the
        // dynamic receiver is not exported.
        Intent intent = new Intent(context, SpeedTestWidget.class).setAction("com.renroza.darkglass.widgets.START_SPEED_TEST");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
