package app.icons;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Posted tasks of SettingsFragment, chosen by kind: 0 plays the entry animation of the views that
 * start hidden, 4 shows the delayed info-button tutorial, 5 hides the remove-ads card after a
 * purchase.
 */
public final class CalendarClickListener implements Runnable {
  public final int kind;
  public final SettingsFragment fragment;

  public CalendarClickListener(SettingsFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        // Brings each view back from its hidden start (alpha 0, 100 px low, 85% scale), one
        // after another.
        int index = 0;
        // index also counts null entries, so a missing view keeps its 80 ms slot in the stagger.
        // The fifth view always starts after 4 × 80 = 320 ms.
        for (Object o : fragment.animatedViews) {
          View view = (View) o;
          if (view != null) {
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(400)
                .setStartDelay(index * 80L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
          }
          index++;
        }
        return;
      }
      case 4:
        // The fragment may have paused or detached during the post delay.
        if (fragment.isAdded() && fragment.resumed) {
          fragment.showInfoButtonTutorial();
        }
        return;
      default:
        // Kind 5 and any unlisted kind land here. The card may be null, so it is checked before
        // being hidden.
        if (fragment.cardView != null) {
          fragment.cardView.setVisibility(View.GONE);
        }
        return;
    }
  }
}
