package app.icons;

import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.material.button.MaterialButton;

/**
 * Fades a button into its resting position for kinds 0 and 1 (the only kinds WidgetPickerFragment
 * posts).
 */
public final class FadeInButtonRunnable implements Runnable {
    public final int kind;
    public final MaterialButton button;

    public FadeInButtonRunnable(MaterialButton button, int i) {
        this.kind = i;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 animate identically over 500 ms back to translationY 0 and full
                // opacity.
                this.button.animate().translationY(0.0f).alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                break;
            case 1:
                this.button.animate().translationY(0.0f).alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                break;
            default:
                // The Material library's own runnable that R8 merged in here (a minified
                // MaterialButton member with no public form) is dropped; the library keeps its own.
                break;
        }
    }
}
