package touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the note screens' title field (kind 1 NoteActivity, 2 NoteActivityR): while the
 * finger is down the field keeps the gesture from its scrolling parent so its own text can scroll,
 * and hands it back when the finger lifts; the touch is not consumed.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object host;

    public TouchListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A detached view has no parent; then nothing is requested.
        if (view.getParent() != null) {
            int action = event.getActionMasked();
            // True while the gesture goes on; UP or CANCEL sets it back to false so the parent may
            // scroll again.
            view.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        // False leaves the field's own touch handling running.
        return false;
    }
}
