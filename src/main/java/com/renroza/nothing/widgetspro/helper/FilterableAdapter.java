/*
 * Adapts a mutable list of categories to a RecyclerView. The adapter keeps the list it was given
 * and changes it in place. updateData swaps the contents and redraws every row. Each bind attaches
 * an ItemClickListener for that row's category. onCategoryClicked and onWidgetClicked pass the
 * item to the registered listener and do nothing when none is set.
 */
package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue's category list: one row (icon and name) per category; a tap hands the category to
 * the item click listener. The shown list is replaced through updateData when the search changes.
 */
public class FilterableAdapter extends RecyclerView.Adapter<FilterableAdapter.CategoryViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    private final Context context;
    /**
     * This is the caller's own list, not a copy. updateData clears and refills it, so it must be
     * mutable, and the caller sees the changes.
     */
    private final List<WidgetCategory> items;
    private OnItemClickListener listener;

    public FilterableAdapter(Context context, List<WidgetCategory> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the given categories; the list given is copied, so the caller may reuse it. */
    public void updateData(List<WidgetCategory> newItems) {
        // The copy is needed because newItems may be this same list, and clearing items first
        // would then empty both.
        List<WidgetCategory> copy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(copy);
        // The whole list is redrawn because no per-row change is tracked.
        notifyDataSetChanged();
    }

    public static void onCategoryClicked(FilterableAdapter adapter, WidgetCategory category, View view) {
        // With no listener set, the tap is ignored.
        if (adapter.listener != null) {
            adapter.listener.onItemClick(category);
        }
    }

    public static void onWidgetClicked(FilterableAdapter adapter, WidgetItem item, View view) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(item);
        }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot set to false because the RecyclerView attaches it.
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_widget_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        WidgetCategory category = items.get(position);
        holder.name.setText(category.getName());
        holder.icon.setImageResource(category.getIcon());
        // A new listener is attached on each bind so that a recycled row reports the category it
        // currently shows.
        holder.itemView.setOnClickListener(new ItemClickListener(this, category, 0));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.category_icon);
            name = itemView.findViewById(R.id.category_name);
        }
    }
}
