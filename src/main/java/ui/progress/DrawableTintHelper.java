package ui.progress;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

import drawable.DrawableTintSource;

/**
 * The view's required type depends on kind. Kinds 0 and 1 need a ProgressIndicatorView, and any
 * other kind needs a MaterialCheckBox.
 */
public final class DrawableTintHelper {
    public final int kind;

    public final View view;
    public DrawableTintSource tintSource;

    public DrawableTintHelper(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    public final void applyToDrawable(Drawable drawable) {
        switch (kind) {
            case 0:
                ProgressIndicatorView progressIndicatorView = (ProgressIndicatorView) this.view;
                // Switches to determinate mode, then attaches the indicator's own drawable.
                progressIndicatorView.setIndeterminate(false);
                progressIndicatorView.attachIndicator(progressIndicatorView.indicatorDrawable);
                break;
            case 1:
                ProgressIndicatorView progressIndicatorView0 = (ProgressIndicatorView) this.view;
                // A pending hide request wins, and the deferred visibility is dropped.
                if(!progressIndicatorView0.hideRequested){
                    progressIndicatorView0.setVisibility(progressIndicatorView0.pendingVisibility);
                }
                break;
            default:
                ColorStateList colorStateList = ((MaterialCheckBox) this.view).v;
                // A null tint list leaves the drawable's tint unchanged.
                if (colorStateList != null) {
                    drawable.setTintList(colorStateList);
                }
                break;
        }
    }

    public void applyTint(Drawable drawable) {
        // Only kind 2 tints. Every other kind returns without touching the drawable.
        if (kind != 2) {
            return;
        }
        MaterialCheckBox checkBox = (MaterialCheckBox) this.view;
        ColorStateList colorStateList = checkBox.v;
        if (colorStateList != null) {
            // Uses the color for the check box's state, or the list's default color when no state
            // matches.
            drawable.setTint(colorStateList.getColorForState(checkBox.z, colorStateList.getDefaultColor()));
        }
    }

    public final void ignoreDrawable(Drawable drawable) {

    }

}
