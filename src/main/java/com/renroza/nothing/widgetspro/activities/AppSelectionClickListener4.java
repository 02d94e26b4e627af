package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renroza.nothing.widgetspro.componants.folder.FolderTriangle;

/**
 * Click handler for AppSelectionActivityTriangle: 0 clears the selection, 1 saves and finishes,
 * any other action selects the first five apps.
 */
public final class AppSelectionClickListener4 implements View.OnClickListener {
    public final int action;
    public final AppSelectionActivityTriangle activity;

    public AppSelectionClickListener4(AppSelectionActivityTriangle activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            default:
                this.activity.selectedPackages.clear();
                // Picks at most five, or fewer when the list is shorter.
                for (int i = 0; i < Math.min(5, activity.appItems.size()); i++) {
                    activity.selectedPackages.add(activity.appItems.get(i).resolveInfo.activityInfo.packageName);
                }
                activity.refreshCheckedItems();
                break;
            case 0:
                activity.selectedPackages.clear();
                activity.refreshCheckedItems();
                break;
            case 1:
                // More than five selections is refused with a toast, but the icon pack save and
                // widget update below still run.
                if (activity.selectedPackages.size() > 5) {
                    android.widget.Toast.makeText(activity, "Only 5 apps can be saved!", android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    new FolderTriangle();
                    SharedPreferences.Editor editor = activity.getSharedPreferences("FolderTrianglePrefs", Context.MODE_PRIVATE).edit();
                    // Packages are stored comma-joined under a key per widget id, so each widget
                    // keeps its own selection.
                    editor.putString("selected_apps_" + activity.appWidgetId, String.join(",", activity.selectedPackages));
                    editor.apply();
                }

                // Save selected icon pack
                IconPackOption selected = (IconPackOption) activity.iconPackSpinner.getSelectedItem();
                if (selected != null) {
                    new FolderTriangle();
                    SharedPreferences.Editor editor = activity.getSharedPreferences("FolderTrianglePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("icon_pack_" + activity.appWidgetId, selected.packageName);
                    editor.apply();
                    Log.d("AppSelectionTriangle", "Selected icon pack: " + selected.packageName);
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                Bundle opts = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);

                FolderTriangle folderTriangle = new FolderTriangle();
                // Redraws only this widget, then reapplies its size options if the manager
                // returned any.
                folderTriangle.onUpdate(activity, appWidgetManager, new int[] {
                        activity.appWidgetId
                });

                if (opts != null) {
                    folderTriangle.onAppWidgetOptionsChanged(activity, appWidgetManager, activity.appWidgetId, opts);
                }

                Log.d("AppSelectionTriangle", "Folder Triangle updated: " + activity.appWidgetId);

                Intent resultValue = new Intent();
                // The widget id goes back in the result so the host accepts the configured widget.
                resultValue.putExtra("appWidgetId", activity.appWidgetId);
                activity.setResult(Activity.RESULT_OK, resultValue);

                android.widget.Toast.makeText(activity, "Settings saved!", android.widget.Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
        }
    }
}
