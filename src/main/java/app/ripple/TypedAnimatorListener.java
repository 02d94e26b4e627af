package app.ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.renroza.nothing.widgetspro.activities.AnimatorEndListener;
import com.renroza.nothing.widgetspro.activities.ImageAnimationListener;
import com.renroza.nothing.widgetspro.activities.ImageRevealAnimListener;
import com.renroza.nothing.widgetspro.activities.ImageRevealAnimatorListener;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleDuplicate;

/**
 * One listener class serves many unrelated animations. The type value picks the branch and decides
 * which class target must be cast to.
 */
public final class TypedAnimatorListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int type;

    /**
     * The type must match the runtime class of target, or the cast in that branch throws
     * ClassCastException when the animation fires.
     */
    public TypedAnimatorListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * The Animator framework calls end after a cancel too, so these branches also run for
     * cancelled animations.
     */
    @Override
    public final void onAnimationEnd(final Animator animator) {
        // Types 0 to 10 and 15 to 17 (and the second constructor, type 6) were library code that
        // R8 merged into this class (TapTargetView, ActionBarOverlayLayout, the Material scroll,
        // side and bottom sheet behaviours, progress indicators, transitions); the app builds only
        // types 11 to 14, and the libraries run their own listeners, so those types are not kept.
        switch (this.type) {
            // Types 11 to 14 each put their rotating view back to 0 degrees, so the next run
            // starts from rest.
            case 14: {
                ((ImageAnimationListener)this.target).activity.rotatingView.setRotation(0.0f);
                return;
            }
            case 13: {
                ((ImageRevealAnimListener)this.target).activity.rotatingIcon.setRotation(0.0f);
                return;
            }
            case 12: {
                ((PhotoActivityCircleDuplicate)((AnimatorEndListener)this.target).target).rotatingView.setRotation(0.0f);
                return;
            }
            case 11: {
                ((ImageRevealAnimatorListener)this.target).circle.rotatingIcon.setRotation(0.0f);
                return;
            }
            default: {
                super.onAnimationEnd(animator);
            }
        }
    }
}
