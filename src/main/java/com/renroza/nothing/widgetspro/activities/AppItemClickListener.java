package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * A tap on a row of the horizontal folder's app list picks or drops that app; at most six can be
 * picked, as the screen's info text says. {@code kind} names the screen.
 */
public final class AppItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final AppSelectionActivityHorizontal activity;

    public AppItemClickListener(int kind, AppSelectionActivityHorizontal activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String packageName = ((AppInfo) parent.getItemAtPosition(position)).packageName;
        // A picked app can always be dropped, even at the limit; only adding is capped.
        if (activity.selectedApps.contains(packageName)) {
            activity.selectedApps.remove(packageName);
        } else if (activity.selectedApps.size() < 6) {
            activity.selectedApps.add(packageName);
        } else {
            Toast.makeText(activity, "Maximum 6 apps can be selected!", Toast.LENGTH_SHORT).show();
        }
        // The refresh runs in every branch, so rows and the count text always match the set.
        activity.listAdapter.notifyDataSetChanged();
        activity.updateSelectionInfo();
    }
}
