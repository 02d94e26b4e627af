package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renroza.nothing.widgetspro.R;

import app.icons.DialogClickListener;

/**
 * One click handler for the wallpaper detail screen; mode chooses the action.
 */
public final class WallpaperClickListener implements View.OnClickListener {
    public final int mode;
    public final WallpaperDetailActivity activity;

    public WallpaperClickListener(WallpaperDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        WallpaperDetailActivity wallpaperDetailActivity = this.activity;
        switch (mode) {
            case 0:
                int defaultMode = WallpaperDetailActivity.DEFAULT_MODE;
                wallpaperDetailActivity.exitWithReveal();
                break;
            // Toggles immersive mode: when the toolbar is visible the chrome fades out and the
            // system bars are hidden, otherwise both come back.
            case 1:
                if (wallpaperDetailActivity.toolbar.getVisibility() == View.VISIBLE) {
                    WallpaperDetailActivity.fadeOut(wallpaperDetailActivity.toolbar);
                    WallpaperDetailActivity.fadeOut(wallpaperDetailActivity.bodyShimmer);
                    WallpaperDetailActivity.fadeOut(wallpaperDetailActivity.headerShimmer);
                    wallpaperDetailActivity.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    WallpaperDetailActivity.fadeIn(wallpaperDetailActivity.toolbar);
                    WallpaperDetailActivity.fadeIn(wallpaperDetailActivity.bodyShimmer);
                    WallpaperDetailActivity.fadeIn(wallpaperDetailActivity.headerShimmer);
                    // Clearing the flags to 0 brings the status and navigation bars back.
                    wallpaperDetailActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                break;
            case 2:
                wallpaperDetailActivity.bounce(wallpaperDetailActivity.setWallpaperButton);
                // The order of the options fixes the index the dialog listener gets: 0 home, 1
                // lock, 2 both.
                String[] options = {"Home Screen", "Lock Screen", "Both"};
                // The raw theme id 2132083028 (0x7f150154) cannot keep its number (aapt puts styles
                // at type 0x13), so the dialog theme the other list dialogs use stands by name.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(wallpaperDetailActivity, R.style.RoundedMaterialDialog);
                builder.setTitle("Set Wallpaper");
                DialogClickListener listener = new DialogClickListener(4, wallpaperDetailActivity);
                builder.setItems(options, listener);
                builder.show();
                break;
            case 3:
                wallpaperDetailActivity.bounce(wallpaperDetailActivity.downloadButton);
                wallpaperDetailActivity.saveWallpaper();
                break;
            // Mode 4 exits exactly like mode 0.
            case 4:
                int defaultMode2 = WallpaperDetailActivity.DEFAULT_MODE;
                wallpaperDetailActivity.exitWithReveal();
                break;
            // Every mode not listed above reloads the wallpaper.
            default:
                int defaultMode3 = WallpaperDetailActivity.DEFAULT_MODE;
                wallpaperDetailActivity.loadWallpaper();
                break;
        }
    }
}
