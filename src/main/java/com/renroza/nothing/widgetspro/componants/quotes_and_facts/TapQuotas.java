package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.Random;

import widgetids.WidgetUtils;

import receivers.TimeChangeReceiver;

/**
 * App widget that shows one of the quote drawables and moves to the next quote each time the user
 * taps it. Widgets that are not unlocked show a store link instead.
 */
public class TapQuotas extends AppWidgetProvider {
    /**
     * Shared by every instance of this provider. Null means no receiver is registered, and
     * registerTimeReceiver relies on that to avoid registering twice.
     */
    public static TimeChangeReceiver timeReceiver;


    /**
     * The tap handler wraps the stored index modulo this length, so adding or removing entries
     * changes how far the cycle runs before it starts over.
     */
    public static final int[] quoteDrawables = {
            R.drawable.quotes1, R.drawable.quotes2, R.drawable.quotes3,
            R.drawable.quotes4, R.drawable.quotes5, R.drawable.quotes6,
            R.drawable.quotes7, R.drawable.quotes8, R.drawable.quotes9,
            R.drawable.quotes10, R.drawable.quotes11, R.drawable.quotes12,
            R.drawable.quotes13, R.drawable.quotes14, R.drawable.quotes15,
            R.drawable.quotes16, R.drawable.quotes17, R.drawable.quotes18,
            R.drawable.quotes19, R.drawable.quotes20, R.drawable.quotes21,
            R.drawable.quotes22, R.drawable.quotes23, R.drawable.quotes24,
            R.drawable.quotes25, R.drawable.quotes26, R.drawable.quotes27,
            R.drawable.quotes28, R.drawable.quotes29, R.drawable.quotes30,
            R.drawable.quotes31, R.drawable.quotes32, R.drawable.quotes33,
            R.drawable.quotes34, R.drawable.quotes35, R.drawable.quotes36,
            R.drawable.quotes37, R.drawable.quotes38, R.drawable.quotes39,
            R.drawable.quotes40, R.drawable.quotes41, R.drawable.quotes42,
            R.drawable.quotes43, R.drawable.quotes44, R.drawable.quotes45,
            R.drawable.quotes46, R.drawable.quotes47, R.drawable.quotes48,
            R.drawable.quotes49, R.drawable.quotes50
    };

    static {
        new Random();
    }

    /**
     * Registers one time-change receiver on the application context, so it is not bound to the
     * short-lived receiver context. Does nothing if a receiver already exists.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeChangeReceiver(24);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From SDK 33 on, registration passes an export flag. Older releases only accept the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= 33)
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Called when the first instance of this provider is placed.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs after the last instance is removed. The field is cleared only when unregistering
        // succeeds. If the receiver was never registered, the IllegalArgumentException is
        // swallowed and the field stays set.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The static field is lost when the process is restarted, so each update registers the
        // receiver again if it is missing.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        ServiceHelper.startServiceIfNotStarted(context, TapQuotas.class, ThemeCheckerService.class);
        // Each id is redrawn with its own current size options.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Called on resize. The new options drive the square size computed in updateWidget.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts (update, options, enable, disable)
        // before the custom actions below.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Tap broadcast built in updateWidget. It carries the id of the widget that was tapped.
        if ("com.renroza.materialyou.widgetspro.ACTION_TAP".equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Without a valid id there is no per-widget index to advance, so the broadcast is
            // ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                // Get the current index for this widget and increment it
                int currentIndex = prefs.getInt("quotes_index_" + appWidgetId, 0);
                // Wraps after the last drawable. For example, 49 becomes (49 + 1) % 50 = 0.
                int nextIndex = (currentIndex + 1) % quoteDrawables.length;
                // apply() writes asynchronously, but the in-memory preferences already hold the
                // new value when updateWidget reads it next.
                prefs.edit().putInt("quotes_index_" + appWidgetId, nextIndex).apply();

                // Update the widget with the new quote
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {
            // Handle time change events
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Time broadcasts redraw every instance of this provider. The quote index does not
            // change here.
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotas.class);
            for (int id : ids) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, options);
            }
        }
    }

    /**
     * Builds and pushes the RemoteViews for one widget. A locked widget gets the store-link
     * layout. An unlocked widget gets the quote image in either the Material You or the plain
     * layout, plus a tap intent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Retrieve stored thresholds
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Below this height in dp, the widget is treated as short and sized from its width alone.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views = null;

        // This provider's unlock flag is stored under its class name.
        boolean hasPurchased = prefs.getBoolean("TapQuotas", false);
        if (!hasPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyStoreLink(context, new StringBuilder("market://details?id="), playStoreIntent);
            // Request code 0 is shared by all locked widgets, which is fine because they all open
            // the same store page.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas_r_you);

                int currentIndex = WidgetPrefs.getWidgetInt("quotes_index_", appWidgetId, prefs, 0);
                // The stored index is used directly as an array position.
                int currentQuote = quoteDrawables[currentIndex];
                Intent intent = WidgetUtils.setImageAndCreateIntent(context, views, R.id.quotes, currentQuote, TapQuotas.class);

                intent.setAction("com.renroza.materialyou.widgetspro.ACTION_TAP");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The request code is the widget id, so each instance keeps its own PendingIntent.
                // With FLAG_UPDATE_CURRENT, the extras are refreshed on every redraw.
                PendingIntent intentPending = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.main_layout, intentPending);

            } else {

                views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas_r);

                int currentIndex = WidgetPrefs.getWidgetInt("quotes_index_", appWidgetId, prefs, 0);

                int currentQuote = quoteDrawables[currentIndex];
                Intent intent = WidgetUtils.setImageAndCreateIntent(context, views, R.id.quotes, currentQuote, TapQuotas.class);

                intent.setAction("com.renroza.materialyou.widgetspro.ACTION_TAP");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                PendingIntent intentPending = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.main_layout, intentPending);
            }
        }

        // Options can be null, in which case the layout keeps its XML size.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float dimension;
            // For example, with the defaults and minHeight 100 and minWidth 250, the size is
            // min(250, 200) = 200 dp. With minHeight 180 and minWidth 150, it is min(150, 180) =
            // 150 dp.
            if (minHeight < minHeightThreshold) {
                dimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                dimension = Math.min(minWidth, minHeight);
            }

            // Set the quotes ImageView size and main layout size
            views.setViewLayoutHeight(R.id.main_layout, dimension, TypedValue.COMPLEX_UNIT_DIP);
            // The root and the image get the same size so the quote stays square.
            views.setViewLayoutWidth(R.id.main_layout, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.quotes, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.quotes, dimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        // This replaces the whole view for the id, so every branch above must fully set up the
        // layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
