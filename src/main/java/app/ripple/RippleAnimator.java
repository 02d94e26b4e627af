package app.ripple;

import android.graphics.Path;

import java.util.Objects;

public final class RippleAnimator implements ProgressCallback, Callback {
    public final l_2 rippleView;
    public final int type;

    public RippleAnimator(final l_2 rippleView, final int type) {
        this.type = type;
        this.rippleView = rippleView;
    }

    @Override
    public void onAnimationFinished() {
        this.rippleView.d(true);
    }

    /**
     * Type 0 grows the ripple with progress; other types pulse at the full radius a0.
     */
    @Override
    public void onProgress(final float progress) {
        switch (this.type) {
            case 0: {
                final l_2 rippleView = this.rippleView;
                final float radius = rippleView.a0 * progress;
                // Expanding means the new radius a0 × progress exceeds the current W. a() then
                // runs after the update; otherwise it runs before.
                final boolean expanding = radius > rippleView.W;
                if (!expanding) {
                    rippleView.a();
                }
                Objects.requireNonNull(rippleView.x);
                rippleView.W = radius;
                // Ramps 1.5 times faster than progress and caps at 244 (0.96 × 255 = 244.8,
                // truncated) from progress 2/3 onward.
                rippleView.c0 = (int)Math.min(255.0f * 0.96f, 1.5f * progress * (255.0f * 0.96f));
                rippleView.V.reset();
                rippleView.V.addCircle((float)rippleView.b0[0], (float)rippleView.b0[1], rippleView.W, Path.Direction.CW);
                rippleView.g0 = (int)Math.min(255.0f, 1.5f * progress * 255.0f);
                final int l = rippleView.l;
                if (expanding) {
                    rippleView.f0 = Math.min(1.0f, 1.5f * progress) * l;
                }
                else {
                    rippleView.f0 = l * progress;
                    rippleView.d0 *= progress;
                }
                float fade;
                // Stays 0 until progress 0.7, then rises linearly; for example, 0.85 gives fade
                // 0.5 and h0 127.
                if (progress < 0.7f) {
                    fade = 0.0f;
                }
                else {
                    fade = (progress - 0.7f) / 0.3f;
                }
                rippleView.h0 = (int)(255.0f * fade);
                if (expanding) {
                    rippleView.a();
                }
                rippleView.invalidate(rippleView.T);
                if (rippleView.p0 != null) {
                    rippleView.invalidateOutline();
                }
                return;
            }
            default: {
                final l_2 rippleView2 = this.rippleView;
                float pulse;
                // The pulse is 0 in the first half and rises from 0 to 1 in the second, so d0
                // grows from l to 2l while e0 fades from 255 to 0.
                if (progress < 0.5f) {
                    pulse = 0.0f;
                }
                else {
                    pulse = (progress - 0.5f) / 0.5f;
                }
                rippleView2.d0 = (1.0f + pulse) * rippleView2.l;
                rippleView2.e0 = (int)((1.0f - pulse) * 255.0f);
                float swell;
                // Swell rises from 0 to 1 and back, peaking at progress 0.5, so f0 goes l, then l
                // + m, then back to l.
                if (progress < 0.5f) {
                    swell = progress / 0.5f;
                }
                else {
                    swell = (1.0f - progress) / 0.5f;
                }
                rippleView2.f0 = rippleView2.l + swell * rippleView2.m;
                final float currentRadius = rippleView2.W;
                final float a0 = rippleView2.a0;
                if (currentRadius != a0) {
                    rippleView2.W = a0;
                }
                rippleView2.a();
                rippleView2.invalidate(rippleView2.T);
                if (rippleView2.p0 != null) {
                    rippleView2.invalidateOutline();
                }
            }
        }
    }
}
