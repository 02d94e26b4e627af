package com.renroza.nothing.widgetspro.activities;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Thumbnails of the photos picked on the photo screens; submit() replaces the whole list. */
public final class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.Holder> {

    /**
     * The adapter keeps its own copy, so later changes to the caller's list show only after the
     * next submit.
     */
    public final List<String> paths = new ArrayList<>();

    public void submit(List<String> newPaths) {
        paths.clear();
        paths.addAll(newPaths);
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 64 dp in pixels, e.g. 176 px at density 2.75.
        int size = (int) (parent.getResources().getDisplayMetrics().density * 64);
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull ImageView view) {
            super(view);
        }
    }
}
