package com.renroza.nothing.widgetspro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ChangelogItem;

import helpers.PrefsHelper;

import java.util.List;

/**
 * Shows one card per changelog entry, with that entry's individual changes listed inside the card.
 */
public class ChangelogAdapter extends RecyclerView.Adapter<ChangelogAdapter.ViewHolder> {
    private final List<ChangelogItem> items;

    public ChangelogAdapter(List<ChangelogItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = PrefsHelper.inflate(parent, R.layout.item_changelog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChangelogItem item = items.get(position);

        // Set initial alpha to 0
        holder.itemView.setAlpha(0f);
        
        // Animate each item's entry
        holder.itemView.animate()
                .alpha(1f)
                .setDuration(300)
                .setStartDelay(position * 100L) // Stagger the animations
                .start();

        holder.versionText.setText("Version " + item.getVersion());
        holder.dateText.setText(item.getDate());

        // Clears the rows left over from an earlier binding of this view; without it, changes from
        // several entries would build up.
        holder.changesList.removeAllViews();
        for (String change : item.getChanges()) {
            TextView changeView = (TextView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_changelog_details, holder.changesList, false);
            changeView.setText(change);
            holder.changesList.addView(changeView);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView versionText, dateText;
        LinearLayout changesList;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            versionText = itemView.findViewById(R.id.changelogVersion);
            dateText = itemView.findViewById(R.id.changelogDate);
            changesList = itemView.findViewById(R.id.changelogChangesList);
        }
    }
}
