package listeners;

import android.view.View;

import com.renroza.nothing.widgetspro.activities.ClipBoardActivity;

/**
 * The add button of a list screen; the kind names the screen. 4 (ClipBoardActivity) adds the
 * typed entry.
 */
public final class SelectTimeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SelectTimeClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 4) {
            ((ClipBoardActivity) this.target).addItem();
        }
    }
}
