package ui.progress;

import android.os.SystemClock;

/**
 * Mode 0 shows the indicator. Any other mode hides the current drawable.
 */
public final class ProgressVisibilityRunnable implements Runnable {
    public final int mode;

    public final ProgressIndicatorView indicator;

    public ProgressVisibilityRunnable(ProgressIndicatorView indicatorView, int mode) {
        this.mode = mode;
        this.indicator = indicatorView;
    }

    @Override
    public final void run() {
        ProgressIndicatorView progressIndicatorView = indicator;
        switch (mode) {
            case 0:
                if (progressIndicatorView.showDelay > 0) {
                    SystemClock.uptimeMillis();
                }

                // 0 is View.VISIBLE.
                progressIndicatorView.setVisibility(0);
                break;
            default:
                ((AnimatedVisibilityDrawable) progressIndicatorView.getCurrentDrawable()).changeVisibility(false, false, true);
                // Hide the view once neither drawable is visible any more
                if ((progressIndicatorView.getProgressDrawable() == null
                        || !progressIndicatorView.getProgressDrawable().isVisible())
                        && (progressIndicatorView.getIndeterminateDrawable() == null
                        || !progressIndicatorView.getIndeterminateDrawable().isVisible())) {
                    // 4 is View.INVISIBLE. The view keeps its layout space while hidden.
                    progressIndicatorView.setVisibility(4);
                }
                break;
        }
    }
}
