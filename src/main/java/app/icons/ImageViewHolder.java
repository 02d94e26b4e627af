package app.icons;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one image cell; imageView is assigned outside the constructor.
 */
public final class ImageViewHolder extends RecyclerView.ViewHolder{public ImageView imageView;
public ImageViewHolder(View view){super(view);}}
