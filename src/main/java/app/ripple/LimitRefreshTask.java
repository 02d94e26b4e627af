package app.ripple;

import viewcompat.ViewCompatHelper;

import apiclient.AppListAdapter;
import apiclient.ContactPhotoItem3R;
import apiclient.CalcInitTask;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;

import com.renroza.nothing.widgetspro.activities.RefreshHost;
import com.renroza.nothing.widgetspro.activities.TimePickerActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityR;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivity;
import com.renroza.nothing.widgetspro.activities.TimePickerFaceActivityR;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailActivity;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailAnimListener;
import com.renroza.nothing.widgetspro.helper.AppUsageHelper;
import com.renroza.nothing.widgetspro.helper.AppUsageInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.reflect.G_2;

import app.notification2.SearchQueryListenerRounded;

import actionbar.ToolbarActionHost;
import actionbar.CalcClickListener;

import apibase.ApiClient;

import autoscroll.ListScrollHelper;
import autoscroll.ScrollAnimator;

import billing.BillingConnection;
import billing.BillingOutcome;
import billing.BillingOutcomes;
import billing.BillingTask;

import bottomsheet.SettleTracker;

import dragging.DragHelper;

import licensing.CheckCallback;
import licensing.LicenseCheckRunner;

import panelmenu.ActionMenu;

import playservices.ServiceResult;
import playservices.ServicesUtil;

import refs.TrackedReference;

import tasks.CompletionCallback;

import wakelock.TimedWakeLock;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.WeakHashMap;

import widget.EditEventHolder;

/**
 * One Runnable type that does many deferred jobs, chosen by kind. The target must be the exact
 * type the chosen kind casts it to, or run() throws ClassCastException. Kinds 7 and 10 to 13 post
 * this same instance again, so they repeat.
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
        // Any kind outside 0 to 22 falls through to default, which treats target as a
        // SettleTracker.
        switch (kind) {
            case 0:
                LayoutListener listener = (LayoutListener) target;
                TapTargetView tapTargetView = listener.overlay;

                int[] loc = new int[2];

                Rect bounds = tapTargetView.y;
                Rect tempBounds = listener.targetHolder.d;
                // The target's bounds must be set before this runs. LayoutListener only queues
                // this once the target view has a non-zero size.
                if (tempBounds == null) {
                    throw new IllegalStateException("Requesting bounds that are not set! Make sure your target is ready");
                }
                bounds.set(tempBounds);
                // Subtracting the view's on-screen origin moves the copied rect into the view's
                // own coordinates. For example, a rect with top 300 and the view at screen y 80
                // ends with top 220.
                tapTargetView.getLocationOnScreen(loc);
                tapTargetView.y.offset(-loc[0], -loc[1]);

                ViewGroup parent = listener.parent;
                if (parent != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) listener.activity.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    Rect wirect = new Rect();
                    parent.getWindowVisibleDisplayFrame(wirect);
                    int[] loc1 = new int[2];
                    parent.getLocationInWindow(loc1);
                    // The frame's top and bottom are replaced by the parent's position in the
                    // window and its height, so only the horizontal edges come from the visible
                    // frame. For example, a parent at y 80 with height 1000 gives 80 and 1080.
                    wirect.top = loc1[1];
                    wirect.bottom = wirect.top + parent.getHeight();

                    // With clipToWindow the range is clamped to the display. For example, a bottom
                    // of 2500 on a 2400 px display becomes 2400.
                    if (listener.clipToWindow) {
                        tapTargetView.l0 = Math.max(0,wirect.top);
                        tapTargetView.m0 = Math.min(wirect.bottom,metrics.heightPixels);
                    } else {
                        tapTargetView.l0 = wirect.top;
                        tapTargetView.m0 = wirect.bottom;
                    }

                }

                Drawable targetImage = tapTargetView.x.e;
                if (tapTargetView.L && targetImage != null) {
                    // The tinted bitmap is built once and reused on later layout passes while n0
                    // stays non-null. It is dropped when L is false or there is no drawable.
                    if (tapTargetView.n0 == null) {
                        // Bitmap.createBitmap throws if the intrinsic width or height is 0 or
                        // less, as it is for drawables with no intrinsic size.
                        tapTargetView.n0 = Bitmap.createBitmap(targetImage.getIntrinsicWidth(),
                                targetImage.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(tapTargetView.n0);
                        // SRC_ATOP keeps the drawable's alpha shape but paints it in B's color.
                        // The filter is removed right after, so the drawable itself is left
                        // untinted.
                        targetImage.setColorFilter(new PorterDuffColorFilter(tapTargetView.B.getColor(), PorterDuff.Mode.SRC_ATOP));
                        targetImage.draw(c);
                        targetImage.setColorFilter(null);
                    }
                } else {
                    tapTargetView.n0 = null;
                }

                tapTargetView.requestFocus();
                // U and b0 must be computed here because the distance calculation below reads
                // both.
                tapTargetView.U = tapTargetView.getTextBounds();
                tapTargetView.b0 = tapTargetView.getOuterCircleCenterPoint();

                int cx1 = tapTargetView.b0[0];
                int cy1 = tapTargetView.b0[1];
                Rect textRect = tapTargetView.U;
                Rect bounds1 = tapTargetView.y;
                int cx2 = bounds1.centerX();
                int cy2 = bounds1.centerY();
                // The target region is padded by 10 percent. For example, l = 100 gives radius
                // 110, a 220 px square around the target center.
                int radius = (int) (tapTargetView.l * 1.1f);
                Rect intersectRect = new Rect(cx2, cy2, cx2, cy2);
                intersectRect.inset(-radius, -radius);

                int distTextRect = TapTargetView.e(textRect, cx1, cy1);
                int distIntersectRect = TapTargetView.e(intersectRect, cx1, cy1);
                tapTargetView.a0 = Math.max(distTextRect, distIntersectRect) + tapTargetView.s;

                // O makes the animation start only on the first run. Later layout passes recompute
                // the geometry without restarting it.
                if (!tapTargetView.O) {
                    tapTargetView.j = false;
                    tapTargetView.r0.start();
                    tapTargetView.O = true;
                }
                break;
            case 1:
                RefreshHost activity = (RefreshHost)this.target;
                // The flag is cleared before refresh(), so it is already false while refresh()
                // runs.
                activity.refreshScheduled = false;
                activity.refresh();
                break;
            case 2:
                IOException timeoutError = new IOException("TIMEOUT");
                // The warning is logged only when trySetError returns true.
                if (((CompletionCallback)this.target).trySetError(timeoutError)) {
                    Log.w("Rpc", "No response");
                }
                break;
            case 3:
                CalcInitTask initTask = (CalcInitTask) this.target;
                // getAndSet(true) lets only one run per process attempt the cancel, even with
                // concurrent callers. The flag stays set even if the cancel throws.
                if (!ServicesUtil.notificationsCancelled.getAndSet(true)) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) initTask.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                        }
                    } catch (SecurityException e) {
                        Log.d("GooglePlayServicesUtil", "Suppressing Security Exception %s in cancelAvailabilityErrorNotifications.", e);
                    }
                }

                break;
            case 4:
                ((AppListAdapter)this.target).process();
                break;
            case 5:
                Object owner = ((SearchQueryListenerRounded)this.target).source;
                ApiClient googleApiManager = ((AppListAdapter)owner).apiClient;
                googleApiManager.disconnect(googleApiManager.getClass().getName()
                                .concat(" disconnecting because it was signed out."));
                break;
            case 6:
                ((ContactPhotoItem3R)this.target).listener.onResult(new ServiceResult(4));
                break;
            case 7:
                ListScrollHelper androidBugRunnable = (ListScrollHelper)this.target;
                // Once animating is false the task stops posting itself, which ends the frame
                // loop.
                if (androidBugRunnable.animating) {
                    boolean newOperation = androidBugRunnable.needsReset;
                    ScrollAnimator scroller = androidBugRunnable.scroller;
                    // A reset restarts the ramp at the current time. A stopTime of -1 means no
                    // stop has been asked for, and lastTime = startTime makes the first delta near
                    // zero.
                    if (newOperation) {
                        androidBugRunnable.needsReset = false;
                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1;
                        scroller.lastTime = scroller.startTime;
                        scroller.stopValue = 0.5f;
                    }

                    // && binds tighter than ||. The loop stops either after a requested stop plus
                    // the ramp-down time, or whenever shouldAnimate() is false.
                    if (scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration ||
                            !androidBugRunnable.shouldAnimate()) {
                        androidBugRunnable.animating = false;
                        return;
                    }

                    // A single synthetic ACTION_CANCEL is sent so the target view drops its
                    // in-progress touch before the list scrolls. The event is recycled after use.
                    if (androidBugRunnable.needsCancel) {
                        androidBugRunnable.needsCancel = false;
                        long now = SystemClock.uptimeMillis();
                        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        androidBugRunnable.targetView.onTouchEvent(e);
                        e.recycle();
                    }

                    // A lastTime of 0 means no start time was recorded, so no delta can be
                    // measured.
                    if (scroller.lastTime == 0L) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }

                    long time = AnimationUtils.currentAnimationTimeMillis();
                    float easedf = scroller.getValueAt(time);
                    // This is 4x(1 - x). It is 0 at x = 0 and x = 1 and peaks at 1 when x = 0.5.
                    // For example, x = 0.25 gives 0.75.
                    float func = (-4 * easedf * easedf + 4 * easedf);
                    long timePassed = time - scroller.lastTime;
                    scroller.lastTime = time;
                    // Example: 16 ms × 0.75 × velocityY 2 = 24 px. The cast truncates toward zero,
                    // so very small products scroll nothing.
                    int delta = (int) (timePassed * func * scroller.velocityY);

                    androidBugRunnable.listView.scrollListBy(delta);

                    // Ensures the helper class is initialized
                    WeakHashMap weakHashMap = ViewCompatHelper.weakViews;
                    // Posting again on the next animation frame is what keeps the scroll going.
                    androidBugRunnable.targetView.postOnAnimation(this);
                }
                break;
            case 8:
                View checkableImageButton = ((TextInputLayout)this.target).j_2.n;
                // Jumping the drawables right after the click shows the new state without its
                // transition animation.
                checkableImageButton.performClick();
                checkableImageButton.jumpDrawablesToCurrentState();
                break;
            case 9:
                ((DragHelper)this.target).setDragState(0);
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
            case 15:
                com.bumptech.glide.m_2 manager = (com.bumptech.glide.m_2) this.target;
                manager.j.b(manager);
                break;
            case 16:
                G_2 queueWatcher = (G_2) this.target;
                // This case never returns. remove() blocks until a reference is enqueued, and
                // every enqueued entry must be a TrackedReference.
                while (true) {
                    try {
                        queueWatcher.f((TrackedReference) ((ReferenceQueue) queueWatcher.j_2).remove());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            case 17:
                ToolbarActionHost toolbarHost = (ToolbarActionHost) this.target;
                CalcClickListener callback = toolbarHost.windowCallback;
                Menu menu = toolbarHost.getMenu();
                // Updates are paused only for an ActionMenu. The finally block resumes them even
                // if a callback throws.
                ActionMenu actionMenu = menu instanceof ActionMenu ? (ActionMenu) menu : null;
                if (actionMenu != null) {
                    actionMenu.pauseUpdates();
                }
                try {
                    menu.clear();
                    // Short-circuit evaluation means onPreparePanel is skipped when
                    // onCreatePanelMenu returns false. Either refusal leaves the menu empty.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    if (actionMenu != null) {
                        actionMenu.resumeUpdates();
                    }
                }
                break;
            case 18:
                Log.i("LicenseChecker", "Check timed out.");
                CheckCallback checkCallback = (CheckCallback) this.target;
                LicenseCheckRunner checker = checkCallback.checker;
                // The error is handled first, then the check is finished for the same checker and
                // validator.
                checker.handleError(checkCallback.validator);
                CheckCallback timedOutCallback = (CheckCallback) this.target;
                LicenseCheckRunner.finish(timedOutCallback.checker, timedOutCallback.validator);
                break;
            case 19:
                EditEventHolder editEventHolder = (EditEventHolder) this.target;
                // The pending change is cleared first, so it is already null when
                // drawableStateChanged() runs.
                editEventHolder.pendingStateChange = null;
                editEventHolder.drawableStateChanged();
                break;
            case 20:
                ((Toolbar) this.target).u();
                break;
            case 21:
                TimedWakeLock wakeLock = (TimedWakeLock) this.target;
                // The held check and the release form one step against other code that locks on
                // wakeLock.lock.
                synchronized (wakeLock.lock) {
                    if (wakeLock.isHeld()) {
                        Log.e("WakeLock", String.valueOf(wakeLock.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLock.releaseAll();
                        // If the lock is still held after releaseAll(), holdCount is forced to 1
                        // so that one release() drops it.
                        if (wakeLock.isHeld()) {
                            wakeLock.holdCount = 1;
                            wakeLock.release();
                        }
                    }
                    // Returning inside synchronized still releases the monitor.
                    return;
                }
            case 22:
                BillingTask billingTask = (BillingTask) this.target;
                BillingConnection connection = billingTask.connection;
                // The connection state is reset before the timeout outcome is logged and
                // delivered.
                connection.setConnectionState(0);
                BillingOutcome outcome = BillingOutcomes.timeoutOutcome;

                connection.logEvent(24, 6, outcome);
                billingTask.deliver(outcome);
                break;
            default:
                SettleTracker settleTracker = (SettleTracker) this.target;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) settleTracker.behavior;
                // posted is cleared first, so continueSettling can post this again.
                settleTracker.posted = false;

                DragHelper dragHelper = bottomSheetBehavior.O;
                // Settling continues while the drag helper is still settling. Otherwise L is
                // applied to the target state only when N is 2.
                if (dragHelper != null && dragHelper.isSettling()) {
                    settleTracker.continueSettling(settleTracker.targetState);
                } else if (bottomSheetBehavior.N == 2) {
                    bottomSheetBehavior.L(settleTracker.targetState);
                }
        }
    }
}
