package com.renroza.nothing.widgetspro.activities;

/**
 * An empty subclass; everything it does comes from H.N.
 */
public final class WallpaperBaseActivity extends com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback {
}
