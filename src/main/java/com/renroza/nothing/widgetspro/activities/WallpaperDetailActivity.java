package com.renroza.nothing.widgetspro.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import anim.FadeOutListener;
import app.ripple.LimitRefreshTask;

import com.renroza.nothing.widgetspro.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Detail screen for one wallpaper, keyed by the "wallpaper_url" and "wallpaper_name" extras; it
 * loads the image, saves it and applies it as wallpaper, and exits with a circular reveal.
 */
public class WallpaperDetailActivity extends androidx.appcompat.app.AppCompatActivity {

    public PhotoView photoView;
    public ImageView previewImage;
    public MaterialButton downloadButton;
    public MaterialButton setWallpaperButton;
    public ProgressBar loadingIndicator;
    public MaterialToolbar toolbar;
    public View contentView;
    public WallpaperManager wallpaperManager;
    public String wallpaperUrl;
    public String wallpaperName;
    public ShimmerFrameLayout headerShimmer;
    public ShimmerFrameLayout bodyShimmer;
    public Bitmap cachedBitmap;
    public LimitRefreshTask delayedTask;
    /** Read by WallpaperApplyTask and DialogClickListener before they use this screen. */
    public static final int DEFAULT_MODE = 0;

    public WallpaperDetailActivity() {
        // The permission launcher must be registered in the constructor, since registering after
        // the activity is created throws; a grant saves the wallpaper, anything else including
        // null shows an error.
        registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (Boolean.TRUE.equals(isGranted)) {
                        saveWallpaper();
                    } else {
                        showError("Storage permission denied");
                    }
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shared element callback and transitions are set before super.onCreate so they are in
        // place when the enter transition starts.
        setEnterSharedElementCallback(new WallpaperBaseActivity());
        getWindow().setSharedElementEnterTransition(createSharedTransition(true));
        getWindow().setSharedElementReturnTransition(createSharedTransition(false));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_detail);


        // Lets the layout extend under the system bars; the shimmer offsets below assume
        // full-screen drawing.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );


        wallpaperUrl = getIntent().getStringExtra("wallpaper_url");
        wallpaperName = getIntent().getStringExtra("wallpaper_name");

        contentView = findViewById(android.R.id.content);
        photoView = findViewById(R.id.detailWallpaperImage);
        previewImage = findViewById(R.id.previewImage);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        toolbar = findViewById(R.id.toolbar);
        downloadButton = findViewById(R.id.downloadButton);
        setWallpaperButton = findViewById(R.id.setWallpaperBtn);
        bodyShimmer = findViewById(R.id.bodyShimmer);
        headerShimmer = findViewById(R.id.headerShimmer);


        wallpaperManager = WallpaperManager.getInstance(this);

        // Both shimmers slide up 200px over 500ms, with the body starting 100ms after the header
        // to give a staggered entrance.
        if (headerShimmer != null) {
            headerShimmer.setTranslationY(200f);
            headerShimmer.animate()
                    .translationY(0f)
                    .setDuration(500)
                    .setStartDelay(400)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }

        if (bodyShimmer != null) {
            bodyShimmer.setTranslationY(200f);
            bodyShimmer.animate()
                    .translationY(0f)
                    .setDuration(500)
                    .setStartDelay(500)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }

        toolbar.setNavigationOnClickListener(v -> finish());

        // The isFinishing guard keeps a second tap from starting another reveal on an activity
        // that is already closing.
        photoView.setOnClickListener(v -> {
            if (!isFinishing()) exitWithReveal();
        });

        // Applies to both home and lock screen at once.
        setWallpaperButton.setOnClickListener(v -> setWallpaper(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK));

        downloadButton.setOnClickListener(v -> {
            if (!isFinishing() && !isDestroyed()) {

                showSnackbar(WallpaperDetailActivity.this, "Downloading Wallpaper");
                bounce(v);
                saveWallpaper();
            }
        });
        previewImage.setOnClickListener(v -> {
            bounce(v);
        });


        // The load starts before the content is hidden, so the fetch overlaps the 300ms delay
        // before the delayed task runs.
        loadWallpaper();
        contentView.setVisibility(View.INVISIBLE);
        // The posted task is kept in a field so onPause and onDestroy can remove it and it never
        // runs against a torn-down view.
        delayedTask = new LimitRefreshTask(14, this);
        contentView.postDelayed(delayedTask, 300);
    }

    /**
     * Enter runs 450ms and return 300ms; all three transitions play together so bounds, image
     * matrix and transform stay in step.
     */
    public static TransitionSet createSharedTransition(boolean enter) {
        ChangeBounds bounds = new ChangeBounds();
        bounds.setDuration(enter ? 450 : 300);
        bounds.setInterpolator(new DecelerateInterpolator());

        TransitionSet set = new TransitionSet();
        set.addTransition(bounds);
        set.addTransition(new ChangeImageTransform());
        set.addTransition(new ChangeTransform());
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        return set;
    }

    /**
     * Fill-after keeps the view at full alpha after the animation ends; null views are ignored.
     */
    public static void fadeIn(View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * Visibility is left unchanged here; the listener handles the end of the fade.
     */
    public static void fadeOut(View view) {
        if (view == null) return;
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(new FadeOutListener(2, view));
        view.startAnimation(anim);
    }

    /**
     * Scales 1 to 0.9 to 1 as tap feedback; skipped on a finishing activity or a detached view so
     * the animator never targets a dead view.
     */
    public void bounce(View view) {
        if (isFinishing() || isDestroyed() || view == null || !view.isAttachedToWindow()) return;

        try {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
            anim.setDuration(300);
            anim.setInterpolator(new AnticipateOvershootInterpolator());
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clearing in onStop rather than onDestroy stops a request from delivering into the view once
     * the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Cancel any pending Glide requests for this context/view
        try {
            if (photoView != null && !isDestroyed()) {
                com.bumptech.glide.Glide.with(this).clear(photoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback mode 1 marks a display load; saveWallpaper uses mode 0 for the same URL so the
     * callback can tell the two apart.
     */
    public void loadWallpaper() {
        if (isFinishing() || isDestroyed()) return;
        // The catch hides the indicator again, so a failed request never leaves the spinner
        // showing.
        loadingIndicator.setVisibility(View.VISIBLE);

        try {
            com.bumptech.glide.RequestManager regGlide = com.bumptech.glide.Glide.with(this);

            com.bumptech.glide.RequestBuilder<Bitmap> target = regGlide.asBitmap()
                    .load(wallpaperUrl);

            target.into(new WallpaperTargetCallback(this, 1));

        } catch (Exception e) {
            e.printStackTrace();
            loadingIndicator.setVisibility(View.GONE);
            showError("Failed to load wallpaper");
        }
    }

    /**
     * The button stays disabled until a save finishes, which stops duplicate saves; the failure
     * path re-enables it.
     */
    public void saveWallpaper() {
        if (isFinishing() || isDestroyed()) return;

        loadingIndicator.setVisibility(View.VISIBLE);
        downloadButton.setEnabled(false);

        // A bitmap already decoded for display is reused so the image is not fetched twice.
        if (cachedBitmap != null) {
            new WallpaperSaveTask(this, cachedBitmap).execute(cachedBitmap);
            return;
        }

        try {
            com.bumptech.glide.RequestManager regGlide = com.bumptech.glide.Glide.with(this);
            com.bumptech.glide.RequestBuilder<Bitmap> target = regGlide.asBitmap()
                    .load(wallpaperUrl);

            target.into(new WallpaperTargetCallback(this, 0));

        } catch (Exception e) {
            e.printStackTrace();
            loadingIndicator.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            showError("Failed to download wallpaper");
        }
    }


    /**
     * The dialog cannot be cancelled, so every path must dismiss it, including the early return
     * and the catch below.
     */
    public void setWallpaper(int mode) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        progressDialog.setMessage("Setting wallpaper...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Animate PhotoView scale
        if (!isFinishing() && !isDestroyed() && photoView != null && photoView.isAttachedToWindow()) {
            try {
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f);
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(photoView, scaleX, scaleY);
                anim.setDuration(500);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If wallpaper is already cached, use WallpaperApplyTask
        if (cachedBitmap != null) {
            new WallpaperApplyTask(this, cachedBitmap, mode, progressDialog).execute();
        } else {
            // Check activity state before starting Glide
            if (isFinishing() || isDestroyed()) {
                progressDialog.dismiss();
                return;
            }

            try {
                com.bumptech.glide.RequestManager with = com.bumptech.glide.Glide.with(this);
                com.bumptech.glide.RequestBuilder<Bitmap> target = with.asBitmap()
                        .load(wallpaperUrl);

                target.into(new WallpaperDownloadCallback(this, mode, progressDialog));

            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                showError("Failed to download wallpaper");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so exitWithReveal usually takes its
        // early finish() path.
        super.onBackPressed();
        exitWithReveal();
    }

    /**
     * Falls back to a plain finish whenever a reveal cannot run: finishing, detached, or not laid
     * out yet.
     */
    public void exitWithReveal() {
        if (isFinishing() || isDestroyed() || contentView == null || !contentView.isAttachedToWindow()) {
            finish();
            return;
        }

        try {
            int width = contentView.getWidth();
            int height = contentView.getHeight();

            // A zero size means layout has not happened; createCircularReveal needs real
            // dimensions.
            if (width <= 0 || height <= 0) {
                finish();
                return;
            }

            int cx = width / 2;
            int cy = height / 2;
            // The radius reaches the corners from the centre, e.g. a 1080x2400 view gives
            // hypot(540,1200) ≈ 1316px.
            float finalRadius = (float) Math.hypot(cx, cy);

            Animator anim = ViewAnimationUtils.createCircularReveal(contentView, cx, cy, finalRadius, 0f);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            // The listener finishes the activity once the circle has closed.
            anim.addListener(new WallpaperDetailAnimListener(this, 1));
            anim.start();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Removed on pause as well as destroy so the delayed task never runs while the screen is
        // in the background.
        if (contentView != null && delayedTask != null) {
            contentView.removeCallbacks(delayedTask);
        }

    }

    @Override
    public void onDestroy() {
        if (contentView != null && delayedTask != null) {
            contentView.removeCallbacks(delayedTask);
        }
        super.onDestroy();

    }

    /**
     * Error snackbar with a Retry that always reloads for display, even when a save failed; it is
     * skipped when photoView is missing.
     */
    public void showError(String message) {
        if (photoView == null) return;
        com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(photoView, message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        snackbar.setAction("Retry", v -> loadWallpaper());

        View snackbarView = snackbar.getView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.snackbar_margin_bottom);
        snackbarView.setLayoutParams(params);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Masking uiMode isolates the night bits so other uiMode flags do not affect the check.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = nightMode == Configuration.UI_MODE_NIGHT_YES;

        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        // Choose error background based on theme & Material You
        if (!isMaterialYou) {
            if (isDarkMode) {
                snackbarView.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.snackbar_error_bg_dark)));
            } else {
                snackbarView.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.snackbar_error_bg_light)));
            }
        } else {
            snackbarView.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.bg_snackbar_mty_error)));
        }
        if (!isFinishing() && !isDestroyed() && snackbarView.isAttachedToWindow()) {
            try {
                // The shake decays from 10px to 5px and back to 0 over 700ms.
                ObjectAnimator shake = ObjectAnimator.ofFloat(snackbarView, "translationX",
                        0, 10, -10, 10, -10, 5, -5, 0);
                shake.setDuration(700);
                shake.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shown last so its margin, tint and animation are already set.
        snackbar.show();
    }

    /**
     * Static so it can be called with an explicit activity; plain informational styling, unlike
     * the error variant.
     */
    public static void showSnackbar(WallpaperDetailActivity activity, String message) {
        if (activity.photoView == null) return;

        com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(activity.photoView, message, com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);

        View snackbarView = snackbar.getView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
        params.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.snackbar_margin_bottom);
        snackbarView.setLayoutParams(params);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = nightMode == Configuration.UI_MODE_NIGHT_YES;
        boolean isMaterialYou = prefs.getBoolean("material_you", false);

        if (!isMaterialYou) {
            snackbarView.setBackgroundTintList(ColorStateList.valueOf(
                    activity.getColor(isDarkMode ? R.color.bg_snackbar_dark : R.color.bg_snackbar_light)
            ));
        } else {
            snackbarView.setBackgroundTintList(ColorStateList.valueOf(
                    activity.getColor(isDarkMode ? R.color.bg_snackbar_dark_mty : R.color.bg_snackbar_light_mty)
            ));
        }

        // A 100px slide-up entrance, skipped on a detached or finishing activity.
        if (!activity.isFinishing() && !activity.isDestroyed() && snackbarView.isAttachedToWindow()) {
            try {
                snackbarView.setTranslationY(100f);
                snackbarView.animate()
                        .translationY(0f)
                        .setDuration(250)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        snackbar.show();
    }

}
