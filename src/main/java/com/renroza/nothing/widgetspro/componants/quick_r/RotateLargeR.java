package com.renroza.nothing.widgetspro.componants.quick_r;

import app.widget.receiver.SettingsObserver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

/**
 * App widget provider that toggles system auto-rotate; it needs the WRITE_SETTINGS grant.
 */
public class RotateLargeR extends AppWidgetProvider {
    /**
     * This observer is shared by all instances; null means it is not registered in this process.
     */
    public static SettingsObserver rotationObserver;

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ("TOGGLE_ROTATE".equals(intent.getAction())) {
            // Without the grant, putInt would throw, so the user is sent to the permission screen
            // and nothing toggles.
            if (!Settings.System.canWrite(context)) {
                Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                writeIntent.setData(Uri.parse("package:" + context.getPackageName()));
                writeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(writeIntent);
                Toast.makeText(context,
                        "Please grant Write Settings permission.",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The new state is read before the write; an unreadable setting counts as off, so the
            // first toggle turns it on.
            boolean newState = !isAutoRotateEnabled(context);

            // Register observer on user interaction
            registerRotationObserver(context);

            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    newState ? 1 : 0
            );

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // These views carry no click intent, and updating through the ComponentName replaces
            // every instance's views.
            RemoteViews views = buildViews(context);
            applyRotationState(context, views);

            ComponentName provider =
                    new ComponentName(context, RotateLargeR.class);
            manager.updateAppWidget(provider, views);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Unlike the other providers, this does not call super.onDisabled.
        if (rotationObserver != null) {
            context.getContentResolver()
                    .unregisterContentObserver(rotationObserver);
            rotationObserver = null;
            Log.d("RotateLargeLog", "Rotation observer unregistered");
        }
    }

    @Override
    public final void onUpdate(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds
    ) {
        ServiceHelper.startServiceIfNotStarted(context, RotateLargeR.class, ThemeCheckerService.class);
        // Each instance gets a fresh view tree, because a RemoteViews is built per update.
        for (int id : appWidgetIds) {
            RemoteViews views = buildViews(context);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    WidgetIntents.createActionIntent(context, RotateLargeR.class, "TOGGLE_ROTATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.rotate_icon, pendingIntent);
            applyRotationState(context, views);

            appWidgetManager.updateAppWidget(id, views);
        }
        // Registration is idempotent through the null check, so calling it on every update is
        // harmless.
        registerRotationObserver(context);
    }

    @Override
    public final void onEnabled(Context context) {
        registerRotationObserver(context);
    }

    /**
     * This registers at most once per process, and it keeps the passed context for the observer.
     */
    public static void registerRotationObserver(Context context) {
        if (rotationObserver == null) {
            Log.d("AOKhakfnw", "awejghajhbdgg");
            rotationObserver = new SettingsObserver(new Handler(), context, 4);

            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(
                            Settings.System.ACCELEROMETER_ROTATION),
                    true,
                    rotationObserver
            );

            Log.d("RotateLargeLog", "Rotation observer registered");
        }
    }

    // ---------- UI ----------

    public static RemoteViews buildViews(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        // Until this preference key is true, a preview card that opens the store listing is
        // returned with no toggle wiring.
        if (!p.getBoolean("RotateLargeR", false)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.preview_layout);
            remoteViews.setOnClickPendingIntent(
                    R.id.main_card,
                    PendingIntent.getActivity(
                            context,
                            0,
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    )
            );
            return remoteViews;
        }


        int layout =
                p.getBoolean("material_you", false)
                        ? R.layout.rotate_large_material
                        : R.layout.rotate_large_default;

        return new RemoteViews(context.getPackageName(), layout);
    }

    // ---------- ROTATION STATE ----------

    public static boolean isAutoRotateEnabled(Context ctx) {
        try {
            // Any value other than 1 counts as disabled.
            return Settings.System.getInt(
                    ctx.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION
            ) == 1;
        }catch (Settings.SettingNotFoundException e) {
            Log.e("RotateLargeLog", "Error reading auto-rotate setting", e);
            return false;
        }
    }

    public static void applyRotationState(Context ctx, RemoteViews v) {
        // The setting is read twice here, so the icon and background could disagree if it changes
        // in between.
        v.setImageViewResource(
                R.id.rotate_icon,
                isAutoRotateEnabled(ctx)
                        ? R.drawable.auto_rotate_on
                        : R.drawable.auto_rotate_off
        );
        v.setInt(
                R.id.bg,
                "setBackgroundResource",
                isAutoRotateEnabled(ctx)
                        ? R.drawable.wifi_bg_enable
                        : R.drawable.wifi_bg_desable
        );
    }
}
