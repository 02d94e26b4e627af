package com.renroza.nothing.widgetspro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.Wallpaper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import helpers.PrefsHelper;

import app.widget.click.ActionClickListener;


import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public final class WallpaperAdapter extends RecyclerView.Adapter {
    /**
     * Only positions above this mark fade in, so each item animates once as scrolling moves
     * downward.
     */
    public int lastAnimatedPosition;
    public List<Wallpaper> wallpapers;

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = PrefsHelper.inflate(parent, R.layout.item_wallpaper, parent, false);
        WallpaperViewHolder viewHolder = new WallpaperViewHolder(view);
        viewHolder.image = view.findViewById(R.id.wallpaperImage);
        viewHolder.title = view.findViewById(R.id.wallpaperTitle);
        viewHolder.loadingAnimation = view.findViewById(R.id.loadingAnimationView);
        viewHolder.overlayAnimation = view.findViewById(R.id.overlayAnimationView);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;

        Wallpaper wallpaper = wallpapers.get(position);
        holder.title.setText(wallpaper.getName());

        View view = holder.itemView;
        if(position > lastAnimatedPosition) {
            // Reset and animate
            view.setAlpha(0f);
            view.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .setStartDelay(position * 50) // Stagger the animations
                .start();

            lastAnimatedPosition = position;
        }
        else {
            // Resets alpha fully, so a recycled view halfway through a fade does not stay dim.
            view.setAlpha(1f);
        }

        // Shown on every bind, because a recycled view may have had the spinner hidden by an
        // earlier load.
        holder.loadingAnimation.setVisibility(View.VISIBLE);

        Context context = holder.itemView.getContext();
        String thumbnailUrl = wallpaper.getThumbnailUrl();
        RequestManager requestManager = Glide.with(context);
        RequestBuilder requestBuilder = requestManager.asDrawable().load(thumbnailUrl);
        DrawableTransitionOptions transition = new DrawableTransitionOptions();
        transition.crossFade();
        // The holder is passed so the load result can refer to the item it belongs to.
        requestBuilder.transition(transition).listener(new ThumbnailRequestListener(holder)).into(holder.image);

        holder.itemView.setOnClickListener(new ActionClickListener(26, holder, wallpaper));
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the adapter works before the wallpapers are set.
        return wallpapers != null ? wallpapers.size() : 0;
    }
}
