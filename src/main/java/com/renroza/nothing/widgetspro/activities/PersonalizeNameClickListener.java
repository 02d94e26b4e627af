package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.componants.custom.NameWidgetRWithAppLauncher;

import helpers.PrefsHelper;

/**
 * Shared click handler for the name widget setup screen: mode 0 closes without saving, any other
 * mode saves and finishes.
 */
public final class PersonalizeNameClickListener implements View.OnClickListener {
    public final PersonalizeNameWithAppActivityR activity;
    public final int mode;

    public PersonalizeNameClickListener(PersonalizeNameWithAppActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        PersonalizeNameWithAppActivityR activity = this.activity;
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                String name = PrefsHelper.getText(activity.nameInput);
                // An empty entry falls back to the default name instead of storing a blank one.
                if (name.isEmpty()) name = "Your Name";

                SharedPreferences prefs = activity.getSharedPreferences("NameWidgetRWithAppPrefs", Context.MODE_PRIVATE);
                prefs.edit()
                        .putString("nametext_r_" + activity.widgetId, name)
                        .putString("apppackage_r_" + activity.widgetId, activity.selectedName)
                        .apply();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                Bundle options = appWidgetManager.getAppWidgetOptions(activity.widgetId);
                // The widget is redrawn right away with its current size options before the screen
                // closes.
                NameWidgetRWithAppLauncher.updateRWithAppWidget(activity, appWidgetManager, activity.widgetId, options);

                String msg = "Widget updated successfully!";
                if (!activity.selectedName.isEmpty()) {
                    // If the package is not among the choices the label stays empty, and the
                    // message ends after "launch ".
                    String appLabel = "";
                    for (AppChoice choice : activity.pairs) {
                        if (choice.packageName.equals(activity.selectedName)) {
                            appLabel = choice.label;
                            break;
                        }
                    }
                    msg = "Widget updated! Tap to launch " + appLabel;
                }
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();

                Intent result = new Intent();
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
                return;
        }
    }
}
