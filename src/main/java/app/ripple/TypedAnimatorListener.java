package app.ripple;

import J0.r;

import S.S_2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.renroza.nothing.widgetspro.activities.AnimatorEndListener;
import com.renroza.nothing.widgetspro.activities.ImageAnimationListener;
import com.renroza.nothing.widgetspro.activities.ImageRevealAnimListener;
import com.renroza.nothing.widgetspro.activities.ImageRevealAnimatorListener;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleDuplicate;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Iterator;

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
    public TypedAnimatorListener(int n, Object target) {
        this.type = n;
        this.target = target;
    }

    public TypedAnimatorListener(final S_2 target, final View view) {
        this.type = 6;
        this.target = target;
    }

    /**
     * Only types 1, 6 and 15 react to cancel. Every other type falls through to the adapter's
     * empty default.
     */
    @Override
    public void onAnimationCancel(final Animator animator) {
        switch (this.type) {
            default: {
                super.onAnimationCancel(animator);
                break;
            }
            case 6: {
                ((S_2)this.target).b();
                break;
            }
            // Cancel and end both clear D and reset q, so the layout reaches the same state
            // whichever way the animation stops.
            case 15: {
                final ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout)this.target;
                actionBarOverlayLayout.D = null;
                actionBarOverlayLayout.q = false;
                break;
            }
            case 1: {
                ((I3.b_2)this.target).d();
                break;
            }
        }
    }

    /**
     * The Animator framework calls end after a cancel too, so these branches also run for
     * cancelled animations.
     */
    @Override
    public final void onAnimationEnd(final Animator animator) {
        switch (this.type) {
            case 17: {
                ((HideViewOnScrollBehavior)this.target).k = null;
                return;
            }
            case 16: {
                ((HideBottomViewOnScrollBehavior)this.target).k = null;
                return;
            }
            case 15: {
                final ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout)this.target;
                actionBarOverlayLayout.D = null;
                actionBarOverlayLayout.q = false;
                return;
            }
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
            case 10: {
                ((ExpandableTransformationBehavior)this.target).b = null;
                return;
            }
            case 9: {
                // q() always runs before r restarts, so r is chained to restart after this
                // animation ends.
                final Z3.k indicatorDrawable = (Z3.k)this.target;
                indicatorDrawable.q();
                indicatorDrawable.r.start();
                return;
            }
            // Every entry in s is removed from the overlay of the group that K3.n_2.f returns.
            case 8: {
                super.onAnimationEnd(animator);
                final V3.e_2 overlayHolder = (V3.e_2)this.target;
                final ViewGroup overlayGroup = K3.n_2.f(overlayHolder);
                ViewOverlay overlay;
                if (overlayGroup != null) {
                    overlay = overlayGroup.getOverlay();
                }
                else {
                    overlay = null;
                }
                final Iterator iterator = overlayHolder.s.iterator();
                while (iterator.hasNext()) {
                    overlay.remove((b4.b_2)iterator.next());
                }
                return;
            }
            case 7: {
                // Settles the sheet with x(5), then requests layout only while the referenced view
                // still exists. A cleared reference skips the layout pass.
                final SideSheetBehavior sideSheetBehavior = (SideSheetBehavior)this.target;
                sideSheetBehavior.x(5);
                final Reference viewReference = sideSheetBehavior.p;
                if (viewReference != null && viewReference.get() != null) {
                    ((View)sideSheetBehavior.p.get()).requestLayout();
                }
                return;
            }
            case 6: {
                ((S_2)this.target).a();
                return;
            }
            case 5: {
                final M3.h_2 viewTranslator = (M3.h_2)this.target;
                viewTranslator.b.setTranslationY(0.0f);
                viewTranslator.b(0.0f);
                return;
            }
            case 4: {
                final K0.e_2 listenerHolder = (K0.e_2)this.target;
                // Iterate over a copy so callbacks may change the list.
                for (final Object callback : new ArrayList(listenerHolder.l)) {
                    ((O3.c_2)callback).a(listenerHolder);
                }
                return;
            }
            // The listener detaches itself after m(), so later runs of the same animator do not
            // call m() again.
            case 3: {
                ((r)this.target).m();
                animator.removeListener(this);
                return;
            }
            case 2: {
                // Start sets r to 2 and stores the animator in m. End resets r to 0 and drops m,
                // so m holds the animator only from start until end.
                final I3.o_2 transitionState = (I3.o_2)this.target;
                transitionState.r = 0;
                transitionState.m = null;
                return;
            }
            case 0: {
                ((Callback)((Z0.c_2)this.target).i).onAnimationFinished();
                return;
            }
            case 1: {
                ((I3.b_2)this.target).e();
                return;
            }
            // Any type without its own branch lands here, so target must be a BottomSheetBehavior.
            // The steps mirror type 7, using L(5).
            default: {
                final BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior)this.target;
                bottomSheetBehavior.L(5);
                final Reference viewReference = bottomSheetBehavior.W;
                if (viewReference != null && viewReference.get() != null) {
                    ((View)bottomSheetBehavior.W.get()).requestLayout();
                    return;
                }
                break;
            }
        }
    }

    /**
     * Only types 1, 2, 4 and 6 act on start. The others use the adapter's empty default.
     */
    @Override
    public void onAnimationStart(final Animator animator) {
        switch (this.type) {
            default: {
                super.onAnimationStart(animator);
                break;
            }
            case 6: {
                ((S_2)this.target).c();
                break;
            }
            case 4: {
                final K0.e_2 listenerHolder = (K0.e_2)this.target;
                // Iterate over a copy so callbacks may change the list.
                final ArrayList callbacks = new ArrayList(listenerHolder.l);
                for (int n = callbacks.size(), i = 0; i < n; ++i) {
                    ((O3.c_2)callbacks.get(i)).b(listenerHolder);
                }
                break;
            }
            case 2: {
                final I3.o_2 transitionState = (I3.o_2)this.target;
                transitionState.s.a(0, false);
                transitionState.r = 2;
                transitionState.m = animator;
                break;
            }
            case 1: {
                ((I3.b_2)this.target).f(animator);
                break;
            }
        }
    }
}
