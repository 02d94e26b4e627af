package app.icons;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleHolder extends RecyclerView.ViewHolder {
    
    public TextView label;
    
    /**
     * The label field stays null until the binding code assigns it.
     */
    public TitleHolder(View view) {
        super(view);
    }
}
