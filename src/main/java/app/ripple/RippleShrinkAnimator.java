package app.ripple;

import android.graphics.Path;

public final class RippleShrinkAnimator implements Callback, ProgressCallback {
    public final l_2 rippleView;
    public final int type;

    public RippleShrinkAnimator(l_2 view, final int type) {
        this.type = type;
        this.rippleView = view;
    }

    /**
     * Expansion reaches 1 at value 0.5. By then W has grown to 1.2 × a0 and c0 and h0 have reached
     * 0, while f0 and g0 fall across the whole run.
     */
    @Override
    public void onProgress(float value) {
        final float expansion = Math.min(1.0f, 2.0f * value);
        final l_2 rippleView = this.rippleView;
        rippleView.W = (1.0f + 0.2f * expansion) * rippleView.a0;
        final float fade = 1.0f - expansion;
        rippleView.x.getClass();
        rippleView.c0 = (int)(fade * 0.96f * 255.0f);
        rippleView.V.reset();
        rippleView.V.addCircle((float)rippleView.b0[0], (float)rippleView.b0[1], rippleView.W, Path.Direction.CW);
        final float remaining = 1.0f - value;
        rippleView.f0 = remaining * rippleView.l;
        rippleView.g0 = (int)(remaining * 255.0f);
        rippleView.d0 = (value + 1.0f) * rippleView.l;
        // e0 is scaled from its own previous value each frame, so the decay compounds rather than
        // tracking remaining directly.
        rippleView.e0 = (int)(remaining * rippleView.e0);
        rippleView.h0 = (int)(fade * 255.0f);
        rippleView.a();
        rippleView.invalidate(rippleView.T);
        if (rippleView.p0 != null) {
            rippleView.invalidateOutline();
        }
    }

    @Override
    public void onAnimationFinished() {
        switch (this.type) {
            case 0: {
                final l_2 rippleView = this.rippleView;
                // Restarts s0 and sets j, so type 0 of IndexedClickListener accepts clicks again.
                rippleView.s0.start();
                rippleView.j = true;
                break;
            }
            default: {
                this.rippleView.d(true);
                break;
            }
        }
    }
}
