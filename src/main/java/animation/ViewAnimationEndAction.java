package animation;

import android.view.View;

/**
 * End action of the press animation of the picker rows and buttons: each caller first shrinks the
 * view (to 0.9 or 0.95) for 100 ms, and this brings it back to full size the same way. kind names
 * the caller (3-7 the select screens' buttons, 5-20 ActionClickListener's rows); all act alike.
 */
public final class ViewAnimationEndAction implements Runnable {
    public final int kind;
    public final View view;

    public ViewAnimationEndAction(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        // This uses the same 100 ms as the shrink, so press and release take equally long, and
        // scale 1.0 undoes either the 0.9 or the 0.95 shrink.
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
    }
}
