package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;

import java.util.List;

/**
 * Rows of the horizontal folder's app list: icon, label, and a check that shows whether the app
 * is among the screen's selected apps.
 */
public final class AppListAdapter extends ArrayAdapter<AppInfo> {
    public final AppSelectionActivityHorizontal activity;

    public AppListAdapter(Context context, AppSelectionActivityHorizontal activity, List<AppInfo> apps) {
        super(context, R.layout.apps_select_row, apps);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.apps_select_row, parent, false);
        AppInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_row_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_row_label)).setText(app.label);
        ((CheckBox) row.findViewById(R.id.app_row_check)).setChecked(activity.selectedApps.contains(app.packageName));
        return row;
    }
}
