package app.icons;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for picker kind 1. The adapter sets icon after constructing it.
 */
public final class IconViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;

    public IconViewHolder(View itemView) {
        super(itemView);
    }
}
