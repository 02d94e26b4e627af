package app.icons;

import android.view.MotionEvent;
import android.view.View;

/**
 * The settings screen's shared press feedback (kind 0 the remove-ads card, 1 its buttons, 2 every
 * other button via SettingsFragment.applyTouchFeedback): the view shrinks to 95% over 100 ms
 * while pressed, as the app's other press animations do, and springs back on release. The touch
 * is never consumed, so the view's click listener still runs.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {
    public final int kind;

    public TouchFeedbackListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getActionMasked drops the pointer index, so a second finger arrives as
        // ACTION_POINTER_DOWN and falls to the default branch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled too. A finger sliding off or a parent taking over the gesture
            // sends CANCEL instead of UP, and without this the view would stay shrunk.
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            default:
                break;
        }
        return false;
    }
}
