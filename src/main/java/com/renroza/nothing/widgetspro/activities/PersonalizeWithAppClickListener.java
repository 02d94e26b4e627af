package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import helpers.PrefsHelper;

import com.renroza.nothing.widgetspro.componants.custom.NameWidgetWithCustomAppLauncher;

/**
 * Handles the cancel (mode 0) and save (any other mode) buttons of the name-with-app widget
 * screen.
 */
public final class PersonalizeWithAppClickListener implements View.OnClickListener {
    public final int mode;
    public final PersonalizeNameWithAppActivity activity;

    public PersonalizeWithAppClickListener(PersonalizeNameWithAppActivity activity, int mode) {

        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final PersonalizeNameWithAppActivity personalizeNameWithAppActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Cancel finishes with the RESULT_CANCELED result set in onCreate, so the host
                // treats the configuration as abandoned.
                int defaultResult = PersonalizeNameWithAppActivity.DEFAULT_RESULT;
                personalizeNameWithAppActivity.finish();
                break;
            default:
                String personalizedText = PrefsHelper.readText(personalizeNameWithAppActivity.nameInput);
                if (personalizedText.isEmpty()) {
                    // Blank input falls back to the same default name the activity shows when
                    // nothing has been saved yet.
                    personalizedText = "Your Name";
                }

                // Save data
                SharedPreferences.Editor editor = personalizeNameWithAppActivity.getSharedPreferences("NameWithAppWidgetPrefs", Context.MODE_PRIVATE).edit();
                editor.putString("nametext_" + personalizeNameWithAppActivity.widgetId, personalizedText);
                // An empty package means no app was chosen; it is still written so an earlier
                // choice gets cleared.
                editor.putString("apppackage_" + personalizeNameWithAppActivity.widgetId, personalizeNameWithAppActivity.selectedPackage);
                editor.apply();

                // Update widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(personalizeNameWithAppActivity);
                Bundle options = appWidgetManager.getAppWidgetOptions(personalizeNameWithAppActivity.widgetId);
                // The widget is redrawn right away from the activity instead of waiting for a
                // provider broadcast.
                NameWidgetWithCustomAppLauncher.updateCustomAppWidget(personalizeNameWithAppActivity, appWidgetManager, personalizeNameWithAppActivity.widgetId, options);

                // Find app name
                String appName = "";
                // Looks up the label only for the toast; if the package is missing from the list,
                // the name stays empty.
                if (!personalizeNameWithAppActivity.selectedPackage.isEmpty()) {
                    for (LabelPair2 app : personalizeNameWithAppActivity.apps) {
                        if (app.packageName.equals(personalizeNameWithAppActivity.selectedPackage)) {
                            appName = app.label;
                            break;
                        }
                    }
                }

                // Simple toast
                String message = !personalizeNameWithAppActivity.selectedPackage.isEmpty() ?
                        "Widget updated! Tap to launch " + appName :
                        "Widget updated successfully!";

                Toast.makeText(personalizeNameWithAppActivity, message, Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                // A widget configuration result has to echo the widget id with RESULT_OK, or the
                // host may drop the widget.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, personalizeNameWithAppActivity.widgetId);
                personalizeNameWithAppActivity.setResult(Activity.RESULT_OK, intent);
                personalizeNameWithAppActivity.finish();
                break;
        }
    }
}
