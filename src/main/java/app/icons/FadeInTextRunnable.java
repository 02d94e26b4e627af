package app.icons;

import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.material.textview.MaterialTextView;

/**
 * Slides a text view back to its resting place while fading it in; both kinds run the same 500 ms
 * animation.
 */
public final class FadeInTextRunnable implements Runnable {
    public final int kind;
    public final MaterialTextView textView;

    public FadeInTextRunnable(MaterialTextView textView, int i) {
        this.kind = i;
        this.textView = textView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Assumes the view was first moved and made transparent, otherwise the animation
                // shows no change.
                this.textView.animate().translationY(0.0f).alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                break;
            default:
                this.textView.animate().translationY(0.0f).alpha(1.0f).setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                break;
        }
    }
}
