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

import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetR;

import java.util.ArrayList;

import widgetids.WidgetUtils;

/**
 * The same flow as the folder widget screen, but with its own prefs file, FolderWidgetRPrefs, and
 * the R widget class.
 */
public final class AppSelectionRClickListener implements View.OnClickListener {
    public final int mode;
    public final AppSelectionActivityR activity;

    public AppSelectionRClickListener(AppSelectionActivityR appSelectionActivityR, int mode) {
        this.mode = mode;
        this.activity = appSelectionActivityR;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppSelectionActivityR appSelectionActivityR = this.activity;
                appSelectionActivityR.selectedPackages.clear();
                appSelectionActivityR.refreshCheckedItems();
                return;
            case 1:
                // More than eight picks skips only the app list save; the rest of the save flow
                // still runs.
                if (activity.selectedPackages.size() > 8) {
                    Toast.makeText(activity, "Only 8 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    FolderWidgetR folderWidgetR = new FolderWidgetR();
                    ArrayList<String> selectedPackages = activity.selectedPackages;
                    int widgetId = activity.appWidgetId;
                    SharedPreferences.Editor edit = activity.getSharedPreferences("FolderWidgetRPrefs", Context.MODE_PRIVATE).edit();
                    // The key is per widget id; the comma-joined form breaks on names containing
                    // commas.
                    edit.putString(WidgetUtils.concat(widgetId, "selected_apps_"), String.join(",", selectedPackages));
                    edit.apply();
                }
                IconPackOption selectedIconPack = (IconPackOption) activity.iconPackSpinner.getSelectedItem();
                if (selectedIconPack != null) {
                    FolderWidgetR folderWidgetR2 = new FolderWidgetR();
                    int widgetId = activity.appWidgetId;
                    SharedPreferences.Editor edit2 = activity.getSharedPreferences("FolderWidgetRPrefs", Context.MODE_PRIVATE).edit();
                    edit2.putString(WidgetUtils.concat(widgetId, "icon_pack_"), selectedIconPack.packageName);
                    edit2.apply();
                    Log.d("AppSelectionActivityR", "Selected icon pack: " + selectedIconPack.packageName);
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                // Null options skip the resize pass below.
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                FolderWidgetR folderWidgetR3 = new FolderWidgetR();
                folderWidgetR3.onUpdate(activity, appWidgetManager, new int[]{activity.appWidgetId});
                if (appWidgetOptions != null) {
                    folderWidgetR3.onAppWidgetOptionsChanged(activity, appWidgetManager, activity.appWidgetId, appWidgetOptions);
                }
                Log.d("AppSelectionActivityR", "Folder Widget R updated: " + activity.appWidgetId);
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", activity.appWidgetId);
                // RESULT_OK with the widget id confirms the widget placement.
                activity.setResult(Activity.RESULT_OK, intent);
                Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            default:
                // Selects the first eight listed apps
                activity.selectedPackages.clear();
                // Caps the selection at eight, matching the save limit.
                for (int i3 = 0; i3 < Math.min(8, activity.appItems.size()); i3++) {
                    activity.selectedPackages.add(((AppEntry3) activity.appItems.get(i3)).resolveInfo.activityInfo.packageName);
                }
                activity.refreshCheckedItems();
                return;
        }
    }
}
