/*
 * One listener class serves every button of the horizontal folder's selection screen, with the
 * action picked by mode. Modes 1 and 2 rewrite the activity's selectedApps and then refresh the
 * list adapter and the selection summary. Mode 0 stores the selection and icon pack under the
 * widget id, redraws the widget and returns OK. Mode 3 and the cancel path return before that
 * refresh.
 */
package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetHorizontalR;

/**
 * Buttons of the horizontal folder's selection screen: 0 saves, 1 unchecks all, 2 checks the
 * first six apps, 3 clears the search, 4 (toolbar up) cancels.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final AppSelectionActivityHorizontal activity;
    public final int mode;

    public ButtonClickListener(AppSelectionActivityHorizontal activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // Stored per widget as one comma-joined string, as FolderWidgetHorizontalR reads it.
                SharedPreferences.Editor edit = activity.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE).edit();
                // For example, packages a and b selected for widget 7 give selected_apps_7 =
                // "a,b", and an empty selection stores an empty string.
                edit.putString("selected_apps_" + activity.widgetId, String.join(",", activity.selectedApps));
                IconPackOption iconPack = (IconPackOption) activity.iconPackSpinner.getSelectedItem();
                // With no spinner item selected, any icon pack already stored for this widget is
                // left as it was.
                if (iconPack != null) {
                    edit.putString("icon_pack_" + activity.widgetId, iconPack.packageName);
                }
                // commit blocks until the write is done, so the values are in place before
                // updateWidget redraws the widget.
                edit.commit();
                AppWidgetManager manager = AppWidgetManager.getInstance(activity);
                Bundle options = manager.getAppWidgetOptions(activity.widgetId);
                FolderWidgetHorizontalR.updateWidget(activity, manager, activity.widgetId, options);
                Intent result = new Intent();
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
                activity.setResult(AppSelectionActivityHorizontal.RESULT_OK, result);
                activity.finish();
                return;
            case 1:
                activity.selectedApps.clear();
                break;
            case 2:
                activity.selectedApps.clear();
                // Takes at most six apps in allApps order; with fewer than six apps, all of them
                // are selected.
                for (int i = 0; i < Math.min(6, activity.allApps.size()); i++) {
                    activity.selectedApps.add(activity.allApps.get(i).packageName);
                }
                break;
            case 3:
                // Returns before the refresh below; only the search text is cleared here.
                activity.searchField.setText("");
                return;
            default:
                // Mode 4 and any other unlisted mode end here.
                activity.setResult(AppSelectionActivityHorizontal.RESULT_CANCELED);
                activity.finish();
                return;
        }
        // Reached only by modes 1 and 2, after the selection changed.
        activity.listAdapter.notifyDataSetChanged();
        activity.updateSelectionInfo();
    }
}
