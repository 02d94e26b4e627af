package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.componants.folder.FolderRoundedWave;

import java.util.ArrayList;

/**
 * Button handler for the rounded-wave folder app picker: mode 0 clears, mode 1 saves and refreshes
 * the widget, and any other mode selects the first six apps.
 */
public final class AppSelectionClickListener3 implements View.OnClickListener {

    public final int mode;

    public final AppSelectionActivityRoundedWave activity;

    public AppSelectionClickListener3(final AppSelectionActivityRoundedWave activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppSelectionActivityRoundedWave activity = this.activity;

        switch (mode) {
            case 0:
                // Clear All button
                activity.selectedPackages.clear();
                activity.refreshCheckedItems();
                break;
            case 1:
                // Check if more than 6 apps are selected
                if (activity.selectedPackages.size() > 6) {
                    Toast.makeText(activity, "Only 6 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    // Save selected apps to the "FolderRoundedWavePrefs" preferences
                    new FolderRoundedWave();
                    int widgetId = activity.appWidgetId;
                    ArrayList<String> selectedPackages = activity.selectedPackages;

                    SharedPreferences prefs = activity.getSharedPreferences("FolderRoundedWavePrefs", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The list is stored as one comma-joined string under a key made per widget
                    // id, for example "a.b,c.d".
                    editor.putString(widgetids.WidgetUtils.prefKey(widgetId, "selected_apps_"), String.join(",", selectedPackages));
                    editor.apply();
                }

                // Save selected icon pack
                IconPackOption selectedIconPack = (IconPackOption) activity.iconPackSpinner.getSelectedItem();
                if (selectedIconPack != null) {
                    new FolderRoundedWave();
                    int widgetId = activity.appWidgetId;
                    SharedPreferences prefs = activity.getSharedPreferences("FolderRoundedWavePrefs", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(widgetids.WidgetUtils.prefKey(widgetId, "icon_pack_"), selectedIconPack.packageName);
                    editor.apply();

                    Log.d("AppSelectionRoundedWave", "Selected icon pack: " + selectedIconPack.packageName);
                }

                // Force widget update using AppWidgetManager
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                Bundle fullOptions = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);

                FolderRoundedWave newProvider = new FolderRoundedWave();

                // Call onUpdate to refresh widget
                newProvider.onUpdate(activity, appWidgetManager, new int[]{activity.appWidgetId});

                // Also call onAppWidgetOptionsChanged for size-specific updates
                if (fullOptions != null) {
                    newProvider.onAppWidgetOptionsChanged(
                            activity, appWidgetManager, activity.appWidgetId, fullOptions
                    );
                }

                Log.d("AppSelectionRoundedWave", "Folder Rounded Wave updated: " + activity.appWidgetId);

                // Return result
                Intent resultValue = new Intent();
                // The widget id is returned in the result so a configure launch completes with
                // RESULT_OK.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
                activity.setResult(Activity.RESULT_OK, resultValue);
                Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            default:
                // Select Top 6 button
                activity.selectedPackages.clear();
                // Math.min keeps the loop in range when fewer than six apps exist, so three apps
                // gives three selections.
                for (int i = 0; i < Math.min(6, activity.appItems.size()); i++) {
                    activity.selectedPackages.add(activity.appItems.get(i).info.activityInfo.packageName);
                }
                activity.refreshCheckedItems();
                break;
        }
    }
}
