package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProviderRN;
import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProviderRN2;

/**
 * Buttons on the custom app widget config screen; mode 0 cancels, and any other mode saves and
 * applies the choice.
 */
public final class WidgetConfigClickListener
        implements View.OnClickListener {

    public final int mode;
    public final WidgetCustomAppConfigActivityRN activity;

    public WidgetConfigClickListener(
            WidgetCustomAppConfigActivityRN activity,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        WidgetCustomAppConfigActivityRN config =
                activity;

        switch (mode) {

            case 0: {

                config.finish();

                break;
            }

            default: {

                // Without a chosen app, the screen stays open and nothing is saved.
                if (config.savedApp.isEmpty()) {

                    return;
                }

                SharedPreferences prefs =
                        config.getSharedPreferences(
                                "AppLauncherWidgetR",
                                android.content.Context.MODE_PRIVATE
                        );

                // The keys carry the widget id, so each widget instance keeps its own app, icon
                // and type.
                prefs.edit()
                        .putString(
                                "appwidgetR_app_"
                                        + config.widgetId,
                                config.savedApp
                        )
                        .putString(
                                "appwidgetR_icon_"
                                        + config.widgetId,
                                config.savedIcon
                        )
                        .putString(
                                "appwidgetR_type_"
                                        + config.widgetId,
                                config.savedType
                        )
                        .apply();

                AppWidgetManager appWidgetManager =
                        AppWidgetManager.getInstance(config);

                Bundle opts =
                        appWidgetManager.getAppWidgetOptions(
                                config.widgetId
                        );

                // The widget is redrawn right away, using the values just written with apply(),
                // by its own provider (RN2 shares this screen and these keys).
                android.appwidget.AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(config.widgetId);
                if (info != null && AppLauncherWidgetProviderRN2.class.getName().equals(info.provider.getClassName())) {
                    AppLauncherWidgetProviderRN2.updateWidgetIcon(config, appWidgetManager, config.widgetId, opts);
                } else {
                AppLauncherWidgetProviderRN.updateWidget(
                        config,
                        appWidgetManager,
                        config.widgetId,
                        opts
                );
                }

                // The host needs EXTRA_APPWIDGET_ID with RESULT_OK to keep the widget; finishing
                // without them cancels placement.
                Intent result = new Intent();

                result.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        config.widgetId
                );

                config.setResult(
                        android.app.Activity.RESULT_OK,
                        result
                );

                config.finish();

                break;
            }
        }
    }
}
