package com.renroza.nothing.widgetspro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The adapter assigns the views after inflating them.
 */
public final class WallpaperViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title;
    public LottieAnimationView loadingAnimation, overlayAnimation;

    public WallpaperViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
