package com.renroza.nothing.widgetspro.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths list is a private copy, so changes made by the caller only show after updatePaths.
 */
public final class LocalImageAdapter extends RecyclerView.Adapter implements ImageDragMarker {

    public final AppCompatActivity context;
    public ArrayList paths;
    public final AppCompatActivity listener;

    /**
     * Stays null until it is assigned; while null, long presses do nothing.
     */
    public ItemTouchHelper touchHelper; // used for drag

    public LocalImageAdapter(AppCompatActivity context, List paths, ImageActionListener listener) {
        this.context = context;
        this.paths = new ArrayList(paths);
        this.listener = (AppCompatActivity) listener;
    }

    public final void updatePaths(List newPaths) {
        this.paths = new ArrayList(newPaths);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.paths.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalImageViewHolder holderVH = (LocalImageViewHolder) holder;
        String path = (String) this.paths.get(position);

        // Decodes at full size on the main thread on every bind. If decoding fails, the image view
        // keeps whatever bitmap it showed before.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            holderVH.image.setImageBitmap(bitmap);
        }
        // The position is fixed when the listener is created; a move without rebinding leaves it
        // stale.
        ClickHandler clickHandler1 = new ClickHandler(position, 0, this);
        holderVH.card.setOnClickListener(clickHandler1);
        ClickHandler clickHandler2 = new ClickHandler(position, 1, this);
        holderVH.removeButton.setOnClickListener(clickHandler2);

        DragStartListener dragListener = new DragStartListener(this, holderVH);
        holderVH.image.setOnLongClickListener(dragListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.item_local_image, parent, false);
        LocalImageViewHolder holder = new LocalImageViewHolder(view);
        holder.card = view.findViewById(R.id.card);
        holder.image = view.findViewById(R.id.imageView);
        holder.removeButton = view.findViewById(R.id.removeButton);
        
        return holder;
    }
}
