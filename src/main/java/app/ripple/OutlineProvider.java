package app.ripple;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class OutlineProvider extends ViewOutlineProvider {
    public final View view;
    public final int type;

    public OutlineProvider(final int n, final View view) {
        this.type = n;
        this.view = view;
    }

    @Override
    public final void getOutline(final View view, final Outline outline) {
        switch (this.type) {
            // Any type other than 0 must wrap a Chip. Without its drawable the outline gets alpha
            // 0, so it casts no shadow.
            default: {
                final C3.e_2 chipDrawable = ((Chip)this.view).l;
                if (chipDrawable != null) {
                    chipDrawable.getOutline(outline);
                    return;
                }
                outline.setAlpha(0.0f);
                break;
            }
            case 0: {
                final l_2 tapTargetView = (l_2)this.view;
                // While b0 is null, the outline is left unchanged.
                if (tapTargetView.b0 == null) {
                    return;
                }
                // Oval of radius W centred on b0. Alpha maps c0 from 0–255 to 0–1 (244 gives about
                // 0.96), and the oval is shifted down by u.
                outline.setOval((int)(tapTargetView.b0[0] - tapTargetView.W), (int)(tapTargetView.b0[1] - tapTargetView.W), (int)(tapTargetView.b0[0] + tapTargetView.W), (int)(tapTargetView.b0[1] + tapTargetView.W));
                outline.setAlpha(tapTargetView.c0 / 255.0f);
                outline.offset(0, tapTargetView.u);
            }
        }
    }
}
