package app.ripple;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renroza.nothing.widgetspro.activities.TimePickerActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityMini;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityOval;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityOval2;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityR;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityRounded;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivityR;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailActivity;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailAnimListener;
import com.renroza.nothing.widgetspro.helper.AppUsageHelper;
import com.renroza.nothing.widgetspro.helper.AppUsageInfo;

import java.util.List;

/**
 * One Runnable type that does many deferred jobs, chosen by kind. The target must be the exact
 * type the chosen kind casts it to, or run() throws ClassCastException. Kinds 10 to 13 and 23
 * to 26 post this same instance again, so they repeat.
 */
public final class LimitRefreshTask implements Runnable {
    public final int kind;

    public final Object target;

    public LimitRefreshTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0-9, 15-22 and the default were library runnables R8 had merged in here (TapTargetView
        // layout, Play services, Volley/RPC timeout, auto-scroll, TextInputLayout, ViewDragHelper, Glide,
        // Guava references, Toolbar menu, licence check, wake lock, billing timeout, BottomSheet settle);
        // nothing in the app builds those kinds and the real libraries keep their own.
        switch (kind) {
            default:
                break;
            case 10:
                TimePickerActivity FunActivity = (TimePickerActivity) this.target;
                List<AppUsageInfo> usageList = AppUsageHelper.getAppUsageStats(FunActivity);
                FunActivity.usageAdapter.updateData(usageList);
                // Each run schedules the next one, so the usage list refreshes every 1000 ms until
                // this runnable is removed from the handler.
                FunActivity.handler.postDelayed(this, 1000);
                break;
            case 11:
                TimePickerActivityR FunActivityR = (TimePickerActivityR) this.target;
                List<AppUsageInfo> usageList2 = AppUsageHelper.getAppUsageStats(FunActivityR);
                FunActivityR.usageAdapter.updateData(usageList2);
                FunActivityR.handler.postDelayed(this, 1000);
                break;
            case 12:
                TimePickerFaceActivity FaceActivity = (TimePickerFaceActivity) this.target;
                List<AppUsageInfo> usageList3 = AppUsageHelper.getAppUsageStats(FaceActivity);
                FaceActivity.usageAdapter.updateData(usageList3);
                FaceActivity.handler.postDelayed(this, 1000);
                break;
            case 13:
                TimePickerFaceActivityR FaceActivityR = (TimePickerFaceActivityR) this.target;
                List<AppUsageInfo> usageList4 = AppUsageHelper.getAppUsageStats(FaceActivityR);
                FaceActivityR.usageAdapter.updateData(usageList4);
                FaceActivityR.handler.postDelayed(this, 1000);
                break;
            case 14:
                WallpaperDetailActivity wallpaperDetailActivity = (WallpaperDetailActivity) this.target;
                // If the activity is finishing or destroyed, or the content view is missing or
                // detached, the view is just made visible with no reveal.
                if (!wallpaperDetailActivity.isFinishing() &&
                    !wallpaperDetailActivity.isDestroyed() &&
                    wallpaperDetailActivity.contentView != null &&
                    wallpaperDetailActivity.contentView.isAttachedToWindow()) {

                    if (wallpaperDetailActivity.isFinishing() || wallpaperDetailActivity.isDestroyed() ||
                        wallpaperDetailActivity.contentView == null || !wallpaperDetailActivity.contentView.isAttachedToWindow()) {
                        return;
                    }

                    // A reveal needs a measured size. With zero width or height the view is shown
                    // directly.
                    if (wallpaperDetailActivity.contentView.getWidth() <= 0 ||
                        wallpaperDetailActivity.contentView.getHeight() <= 0) {
                        wallpaperDetailActivity.contentView.setVisibility(View.VISIBLE);
                        return;
                    }

                    try {
                        int centerX = wallpaperDetailActivity.contentView.getWidth() / 2;
                        int centerY = wallpaperDetailActivity.contentView.getHeight() / 2;

                        // Half the diagonal reaches the corners from the center. For example,
                        // 1080×1920 gives centers 540 and 960 and a radius of about 1101.4.
                        float finalRadius = (float) Math.hypot(centerX, centerY);

                        Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                                wallpaperDetailActivity.contentView,
                                centerX, centerY, 0, finalRadius);

                        // Visibility is set after the animator is created but before it starts, so
                        // the reveal is what first shows the content.
                        wallpaperDetailActivity.contentView.setVisibility(View.VISIBLE);

                        circularReveal.setDuration(700);
                        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());

                        circularReveal.addListener(new WallpaperDetailAnimListener(wallpaperDetailActivity, 0));
                        circularReveal.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (wallpaperDetailActivity.contentView != null) {
                            wallpaperDetailActivity.contentView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (wallpaperDetailActivity.contentView != null) {
                    wallpaperDetailActivity.contentView.setVisibility(View.VISIBLE);
                }
                break;
            case 23:
                TimePickerActivityMini MiniActivity = (TimePickerActivityMini) this.target;
                List<AppUsageInfo> usageList5 = AppUsageHelper.getAppUsageStats(MiniActivity);
                MiniActivity.usageAdapter.updateData(usageList5);
                MiniActivity.handler.postDelayed(this, 1000);
                break;
            case 24:
                TimePickerActivityOval OvalActivity = (TimePickerActivityOval) this.target;
                List<AppUsageInfo> usageList6 = AppUsageHelper.getAppUsageStats(OvalActivity);
                OvalActivity.usageAdapter.updateData(usageList6);
                OvalActivity.handler.postDelayed(this, 1000);
                break;
            case 25:
                TimePickerActivityOval2 Oval2Activity = (TimePickerActivityOval2) this.target;
                List<AppUsageInfo> usageList7 = AppUsageHelper.getAppUsageStats(Oval2Activity);
                Oval2Activity.usageAdapter.updateData(usageList7);
                Oval2Activity.handler.postDelayed(this, 1000);
                break;
            case 26:
                TimePickerActivityRounded RoundedActivity = (TimePickerActivityRounded) this.target;
                List<AppUsageInfo> usageList8 = AppUsageHelper.getAppUsageStats(RoundedActivity);
                RoundedActivity.usageAdapter.updateData(usageList8);
                RoundedActivity.handler.postDelayed(this, 1000);
                break;
        }
    }
}
