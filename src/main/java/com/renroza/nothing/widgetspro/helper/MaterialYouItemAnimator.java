package com.renroza.nothing.widgetspro.helper;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Item animator of the catalogue and wallpaper lists: the default animations, a little slower. */
public class MaterialYouItemAnimator extends DefaultItemAnimator {
    public MaterialYouItemAnimator() {
        // All four durations are 300 ms and apply to every later animation of this animator.
        setAddDuration(300);
        setRemoveDuration(300);
        setChangeDuration(300);
        setMoveDuration(300);
    }
}
