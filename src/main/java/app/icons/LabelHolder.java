package app.icons;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelHolder extends RecyclerView.ViewHolder {
    
    public TextView label;
    
    /**
     * The label field is not set here; whoever binds this holder assigns it.
     */
    public LabelHolder(View view) {
        
        super(view);
    }
}
