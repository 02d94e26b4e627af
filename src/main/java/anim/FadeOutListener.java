package anim;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the wallpaper screen's 300 ms fade-out: once the alpha animation finishes, the faded view
 * is taken out of sight (kind 2, the only kind WallpaperDetailActivity.fadeOut passes).
 */
public final class FadeOutListener implements Animation.AnimationListener {
    public final int kind;
    public final View view;

    public FadeOutListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE, not INVISIBLE, so once the alpha reaches zero the view also gives up its layout
        // space and stops receiving touches.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
