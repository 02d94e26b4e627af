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

import com.renroza.nothing.widgetspro.componants.folder.FolderWidgetRounded;

/**
 * Click handler for the rounded folder widget setup: clear all, save, or select the first six.
 */
public final class AppSelectionClickListener2 implements View.OnClickListener {
    public final int mode;
    public final AppSelectionActivityRounded activity;

    public AppSelectionClickListener2(AppSelectionActivityRounded activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppSelectionActivityRounded activity = this.activity;
        switch (mode) {
            case 0:
                activity.selectedPackages.clear();
                activity.refreshCheckedItems();
                break;
            case 1:
                // More than 6 skips only the saving of the app list; the icon pack is still saved
                // and the screen still closes.
                if (activity.selectedPackages.size() > 6) {
                    Toast.makeText(activity, "Only 6 apps can be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    new FolderWidgetRounded();
                    SharedPreferences.Editor editor = activity.getSharedPreferences("FolderWidgetRoundedPrefs", Context.MODE_PRIVATE).edit();
                    // The key is built from the widget id, so each widget instance keeps its own
                    // list of packages.
                    editor.putString(widgetids.WidgetUtils.prefKey(activity.appWidgetId, "selected_apps_"), String.join(",", activity.selectedPackages));
                    editor.apply();
                }

                IconPackOption selectedPack = (IconPackOption) activity.iconPackSpinner.getSelectedItem();

                if (selectedPack != null) {
                    new FolderWidgetRounded();
                    SharedPreferences.Editor editor = activity.getSharedPreferences("FolderWidgetRoundedPrefs", Context.MODE_PRIVATE).edit();
                    editor.putString(widgetids.WidgetUtils.prefKey(activity.appWidgetId, "icon_pack_"), selectedPack.packageName);
                    editor.apply();
                    Log.d("AppSelectionActivityRounded", "Selected icon pack: " + selectedPack.packageName);
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);

                FolderWidgetRounded folderWidgetRounded = new FolderWidgetRounded();

                // The widget is redrawn at once so it shows the new choice without waiting for the
                // next update.
                folderWidgetRounded.onUpdate(activity, appWidgetManager, new int[] { activity.appWidgetId });
                // Options can be null for an unknown id, so the resize callback is skipped then.
                if (appWidgetOptions != null) {
                    folderWidgetRounded.onAppWidgetOptionsChanged(activity, appWidgetManager, activity.appWidgetId, appWidgetOptions);
                }

                Log.d("AppSelectionActivityRounded", "Folder Widget Rounded updated: " + activity.appWidgetId);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
                // RESULT_OK with the widget id tells the launcher the setup is finished.
                activity.setResult(Activity.RESULT_OK, resultValue);
                Toast.makeText(activity, "Settings saved!", Toast.LENGTH_SHORT).show();

                activity.finish();
                break;
            default:
                activity.selectedPackages.clear();
                // Never selects more than 6; a shorter list is taken in full.
                for (int i = 0; i < Math.min(6, activity.appItems.size()); i++) {
                    activity.selectedPackages.add(((AppInfoEntry) activity.appItems.get(i)).info.activityInfo.packageName);
                }
                activity.refreshCheckedItems();
                break;
        }
    }
}
