package app.icons;

import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.material.button.MaterialButton;

/**
 * Fades a button into its resting position for kinds 0 and 1; any other kind passes the button to
 * MaterialButton.a instead.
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
                MaterialButton.a(this.button);
                break;
        }
    }
}
