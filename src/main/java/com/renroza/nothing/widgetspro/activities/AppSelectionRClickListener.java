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
                AppSelectionActivityR appSelectionActivityR2 = this.activity;
                // More than eight picks skips only the app list save; the rest of the save flow
                // still runs.
                if (appSelectionActivityR2.selectedPackages.size() > 8) {
                    Toast.makeText(appSelectionActivityR2, "Only 8 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    FolderWidgetR folderWidgetR = new FolderWidgetR();
                    ArrayList<String> selectedPackages = appSelectionActivityR2.selectedPackages;
                    int widgetId = appSelectionActivityR2.appWidgetId;
                    SharedPreferences.Editor edit = appSelectionActivityR2.getSharedPreferences("FolderWidgetRPrefs", Context.MODE_PRIVATE).edit();
                    // The key is per widget id; the comma-joined form breaks on names containing
                    // commas.
                    edit.putString(WidgetUtils.concat(widgetId, "selected_apps_"), String.join(",", selectedPackages));
                    edit.apply();
                }
                IconPackOption selectedIconPack = (IconPackOption) appSelectionActivityR2.iconPackSpinner.getSelectedItem();
                if (selectedIconPack != null) {
                    FolderWidgetR folderWidgetR2 = new FolderWidgetR();
                    int widgetId = appSelectionActivityR2.appWidgetId;
                    SharedPreferences.Editor edit2 = appSelectionActivityR2.getSharedPreferences("FolderWidgetRPrefs", Context.MODE_PRIVATE).edit();
                    edit2.putString(WidgetUtils.concat(widgetId, "icon_pack_"), selectedIconPack.packageName);
                    edit2.apply();
                    Log.d("AppSelectionActivityR", "Selected icon pack: " + selectedIconPack.packageName);
                }
                AppWidgetManager instance = AppWidgetManager.getInstance(appSelectionActivityR2);
                // Null options skip the resize pass below.
                Bundle appWidgetOptions = instance.getAppWidgetOptions(appSelectionActivityR2.appWidgetId);
                FolderWidgetR folderWidgetR3 = new FolderWidgetR();
                folderWidgetR3.onUpdate(appSelectionActivityR2, instance, new int[]{appSelectionActivityR2.appWidgetId});
                if (appWidgetOptions != null) {
                    folderWidgetR3.onAppWidgetOptionsChanged(appSelectionActivityR2, instance, appSelectionActivityR2.appWidgetId, appWidgetOptions);
                }
                Log.d("AppSelectionActivityR", "Folder Widget R updated: " + appSelectionActivityR2.appWidgetId);
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", appSelectionActivityR2.appWidgetId);
                // RESULT_OK with the widget id confirms the widget placement.
                appSelectionActivityR2.setResult(Activity.RESULT_OK, intent);
                Toast.makeText(appSelectionActivityR2, "Settings saved!", Toast.LENGTH_SHORT).show();
                appSelectionActivityR2.finish();
                return;
            default:
                // Selects the first eight listed apps
                AppSelectionActivityR appSelectionActivityR3 = this.activity;
                appSelectionActivityR3.selectedPackages.clear();
                // Caps the selection at eight, matching the save limit.
                for (int i3 = 0; i3 < Math.min(8, appSelectionActivityR3.appItems.size()); i3++) {
                    appSelectionActivityR3.selectedPackages.add(((AppEntry3) appSelectionActivityR3.appItems.get(i3)).resolveInfo.activityInfo.packageName);
                }
                appSelectionActivityR3.refreshCheckedItems();
                return;
        }
    }
}
