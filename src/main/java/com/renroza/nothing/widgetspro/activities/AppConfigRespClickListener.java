/*
 * Handles the buttons of the Resp launcher-widget config screen, with one listener per button
 * chosen by mode. The confirm path takes the app, icon and type the activity has gathered and
 * writes them to the "AppLauncherWidget" preferences under the widget id. It then has the widget's
 * own provider redraw it with its current options, and returns the id as an OK result before
 * closing. The listener keeps no state between clicks; everything it reads lives on the activity.
 */
package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProviderResp;
import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProvider2Resp;

/**
 * Mode 0 cancels by closing the activity; any other mode saves the chosen app and confirms the
 * widget.
 */
public final class AppConfigRespClickListener implements View.OnClickListener {

    /**
     * The screen whose chosen app, icon, type and widget id are read on confirm.
     */
    public final WidgetCustomAppConfigActivityResp activity;
    /**
     * Fixed at construction: 0 is the cancel button, and every other value confirms.
     */
    public final int mode;

    public AppConfigRespClickListener(WidgetCustomAppConfigActivityResp widgetCustomAppConfigActivityResp, int mode) {
        this.mode = mode;
        this.activity = widgetCustomAppConfigActivityResp;
    }

    @Override
    public final void onClick(View view) {
        WidgetCustomAppConfigActivityResp widgetCustomAppConfigActivityResp = this.activity;
        switch (this.mode) {
            case 0:
                int i = WidgetCustomAppConfigActivityResp.DEFAULT_RESULT;
                // Cancel path: nothing is written and no widget is redrawn.
                widgetCustomAppConfigActivityResp.finish();
                return;
            default:
                // With no app chosen, the click does nothing and the activity stays open.
                if (!widgetCustomAppConfigActivityResp.savedApp.isEmpty()) {
                    // All three keys end in the widget id, so several launcher widgets keep
                    // separate settings.
                    SharedPreferences.Editor editor = widgetCustomAppConfigActivityResp.getSharedPreferences("AppLauncherWidget", Context.MODE_PRIVATE).edit();
                    editor.putString("appwidget_app_" + widgetCustomAppConfigActivityResp.widgetId, widgetCustomAppConfigActivityResp.savedApp);
                    editor.putString("appwidget_icon_" + widgetCustomAppConfigActivityResp.widgetId, widgetCustomAppConfigActivityResp.savedIcon);
                    editor.putString("appwidget_type_" + widgetCustomAppConfigActivityResp.widgetId, widgetCustomAppConfigActivityResp.savedType);
                    // Saving comes before updateWidget, which presumably reads these preferences;
                    // apply writes to the in-memory preferences at once, so the update sees the
                    // new values.
                    editor.apply();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetCustomAppConfigActivityResp);
                    // The widget's current options, passed to the provider's update call along
                    // with the id.
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(widgetCustomAppConfigActivityResp.widgetId);
                    // Redrawn by the widget's own provider (2Resp shares this screen and these keys).
                    android.appwidget.AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetCustomAppConfigActivityResp.widgetId);
                    // A null info, when the id is bound to no provider, falls through to the plain
                    // Resp provider. For example, a widget placed from
                    // AppLauncherWidgetProvider2Resp matches the class name and gets
                    // updateWidgetIcon, and any other widget gets updateWidget.
                    if (info != null && AppLauncherWidgetProvider2Resp.class.getName().equals(info.provider.getClassName())) {
                        AppLauncherWidgetProvider2Resp.updateWidgetIcon(widgetCustomAppConfigActivityResp, appWidgetManager, widgetCustomAppConfigActivityResp.widgetId, appWidgetOptions);
                    } else {
                    AppLauncherWidgetProviderResp.updateWidget(widgetCustomAppConfigActivityResp, appWidgetManager, widgetCustomAppConfigActivityResp.widgetId, appWidgetOptions);
                    }
                    Intent intent = new Intent();
                    // "appWidgetId" is the same string as AppWidgetManager.EXTRA_APPWIDGET_ID.
                    intent.putExtra("appWidgetId", widgetCustomAppConfigActivityResp.widgetId);
                    // RESULT_OK with the widget id tells the host to add the widget; finishing
                    // without it cancels placement.
                    widgetCustomAppConfigActivityResp.setResult(Activity.RESULT_OK, intent);
                    widgetCustomAppConfigActivityResp.finish();
                    return;
                }
                return;
        }
    }
}
