package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

public final class ClockWidgetVariantC extends AppWidgetProvider {
    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "WidgetPrefs" flag keyed by this class's simple name makes the theme service start
        // only once per install, not on every update.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(ClockWidgetVariantC.class.getSimpleName(), false)) {
            Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to", ClockWidgetVariantC.class.getSimpleName());
            intent.putExtra("class_toup", ClockWidgetVariantC.class.getCanonicalName());
            try {
                context.startService(intent);
                // Set only after startService returns, so if starting the service throws, the flag
                // stays false and the next update tries again.
                sharedPreferences.edit().putBoolean(ClockWidgetVariantC.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }

        for (int appWidgetId : appWidgetIds) {
            // This reads the default preferences, a different store from "WidgetPrefs", so the
            // same key here gates the licensed layout separately.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            RemoteViews views;

            // Without this flag every instance shows the licence layout, whose button opens the
            // store listing for this package.
            if (!prefs.getBoolean(ClockWidgetVariantC.class.getSimpleName(), false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.license_flip_widget);
                Intent openPlayStore = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openPlayStore);
                // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
                // PendingIntent; FLAG_IMMUTABLE keeps the launcher from changing it.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openPlayStore,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.findPlayStore, pendingIntent);
            } else {
                boolean isMaterialYou = prefs.getBoolean("material_you", false);

                views = isMaterialYou
                        ? new RemoteViews(context.getPackageName(), R.layout.widget_design_c_material)
                        : new RemoteViews(context.getPackageName(), R.layout.widget_design_c);

                ClockIntentHelper.setupClockIntent(context, views, R.id.hourImageView);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
