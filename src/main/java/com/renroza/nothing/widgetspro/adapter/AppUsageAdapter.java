package com.renroza.nothing.widgetspro.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.AppUsageInfo;

import helpers.PrefsHelper;

import java.util.List;

/**
 * The list passed in is kept and later changed in place by updateData, so the caller's list
 * changes with it.
 */
public final class AppUsageAdapter extends RecyclerView.Adapter {
    public final List<AppUsageInfo> items;

    public AppUsageAdapter(List<AppUsageInfo> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = PrefsHelper.inflate(parent, R.layout.item_app_usage, parent, false);
        AppUsageViewHolder viewHolder = new AppUsageViewHolder(view);
        viewHolder.icon = view.findViewById(R.id.appIcon);
        viewHolder.appName = view.findViewById(R.id.appName);
        viewHolder.usageTime = view.findViewById(R.id.usageTime);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AppUsageViewHolder holder = (AppUsageViewHolder) viewHolder;
        AppUsageInfo item = items.get(position);
        holder.appName.setText(item.getAppName());
        holder.usageTime.setText(item.getFormattedTime());
        holder.icon.setImageDrawable(item.getAppIcon());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final void updateData(List<AppUsageInfo> newItems) {
        // Equal content skips the rebind and so avoids a full redraw.
        if (!newItems.equals(items)) {
            // If newItems is the same object as items, equals is true and this branch never runs;
            // clearing first would otherwise empty both lists.
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }
}
