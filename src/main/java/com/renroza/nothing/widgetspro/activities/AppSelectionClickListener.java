package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.componants.folder.FolderWidget;

import java.util.ArrayList;

import widgetids.WidgetUtils;

/**
 * Handles the folder widget setup buttons: mode 0 clears the selection, 1 saves and finishes,
 * anything else picks the first eight apps.
 */
public final class AppSelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final AppSelectionActivity activity;

    public AppSelectionClickListener(AppSelectionActivity appSelectionActivity, int mode) {
        this.mode = mode;
        this.activity = appSelectionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppSelectionActivity appSelectionActivity = this.activity;
                appSelectionActivity.selectedPackages.clear();
                appSelectionActivity.refreshCheckedItems();
                return;
            case 1:
                // More than eight picks skips only the app list save; the icon pack, widget
                // refresh and finish below still run.
                if (activity.selectedPackages.size() > 8) {
                    Toast.makeText(activity, "Only 8 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    FolderWidget folderWidget = new FolderWidget();
                    ArrayList<String> selectedPackages = activity.selectedPackages;
                    int widgetId = activity.widgetId;
                    SharedPreferences.Editor edit = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                    // Stored per widget as one comma-joined string, so package names must not
                    // contain commas; an empty selection saves an empty string.
                    edit.putString(WidgetUtils.concat(widgetId, "selected_apps_"), String.join(",", selectedPackages));
                    // apply writes in the background, and the widget refresh below reads the same
                    // prefs file.
                    edit.apply();
                }
                IconPackOption iconPackItem = (IconPackOption) activity.iconPackSpinner.getSelectedItem();
                if (iconPackItem != null) {
                    FolderWidget folderWidget2 = new FolderWidget();
                    int widgetId = activity.widgetId;
                    SharedPreferences.Editor edit2 = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                    edit2.putString(WidgetUtils.concat(widgetId, "icon_pack_"), iconPackItem.packageName);
                    edit2.apply();
                    Log.d("AppSelectionActivity", "Selected icon pack: " + iconPackItem.packageName);
                }
                // Refreshes the widget directly so the new settings show before the activity
                // closes.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(activity.widgetId);
                FolderWidget folderWidget3 = new FolderWidget();
                folderWidget3.onUpdate(activity, appWidgetManager, new int[]{activity.widgetId});
                // Options can be null for an unknown widget id, so the resize pass is skipped
                // then.
                if (appWidgetOptions != null) {
                    folderWidget3.onAppWidgetOptionsChanged(activity, appWidgetManager, activity.widgetId, appWidgetOptions);
                }
                Log.d("AppSelectionActivity", "Folder Widget updated: " + activity.widgetId);
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", activity.widgetId);
                // RESULT_OK with the widget id, which a widget configure
                // activity must return for the widget to be kept.
                activity.setResult(Activity.RESULT_OK, intent);
                Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            default:
                // Selects the first eight installed apps
                activity.selectedPackages.clear();
                // Fewer than eight installed apps selects them all; an empty list leaves the
                // selection empty.
                for (int i3 = 0; i3 < Math.min(8, activity.installedApps.size()); i3++) {
                    activity.selectedPackages.add(((AppInfo2) activity.installedApps.get(i3)).resolveInfo.activityInfo.packageName);
                }
                activity.refreshCheckedItems();
                return;
        }
    }
}
