package app.ripple;

import viewcompat.ViewCompatHelper;

import android.app.Activity;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.WeakHashMap;

/** Watches for layout changes and positions the target view appropriately */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TapTargetView overlay;
    public final TapTarget targetHolder;
    public final ViewGroup parent;
    public final Activity activity;
    public final boolean clipToWindow;

    public LayoutListener(TapTargetView overlay, TapTarget targetHolder, ViewGroup parent,
        Activity activity, boolean clipToWindow) {
        this.overlay = overlay;
        this.targetHolder = targetHolder;
        this.parent = parent;
        this.activity = activity;
        this.clipToWindow = clipToWindow;
    }

    @Override public void onGlobalLayout() {
        TapTargetView overlay = this.overlay;
        // Nothing is done while overlay.i is set.
        if (overlay.i) {
            return;
        }

        // Example: width 1080, p 800 and n 40 give 800 - 80 = 720. If the result is 0 or less, the
        // previous text layouts are kept.
        int textMaxWidth = Math.min(overlay.getWidth(), overlay.p) - overlay.n * 2;
        if (textMaxWidth > 0) {
            overlay.G = new StaticLayout(overlay.F, overlay.z, textMaxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            if (overlay.H != null) {
                overlay.I = new StaticLayout(overlay.H, overlay.A, textMaxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            } else {
                overlay.I = null;
            }
        }

        LimitRefreshTask refreshTask = new LimitRefreshTask(0, this);
        TapTarget target = this.targetHolder;
        // readyTask wraps refreshTask, which runs kind 0 against this listener to position the
        // overlay.
        TargetReadyTask readyTask = new TargetReadyTask(0, target, refreshTask);
        // Ensures the helper class is initialized
        WeakHashMap weakViews = ViewCompatHelper.weakViews;
        View targetView = target.p;
        // The task runs at once only when the target is laid out with a non-zero size. Otherwise
        // the LimitRefreshTask bounds check could throw.
        if (targetView.isLaidOut() && targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            readyTask.run();
            return;
        }

        // Wait until the target view has been laid out
        ViewTreeObserver viewTreeObserver = targetView.getViewTreeObserver();
        // The same readyTask is handed on, so it runs after the target view's next layout.
        viewTreeObserver.addOnGlobalLayoutListener(new LayoutReadyListener(viewTreeObserver, targetView, readyTask));
    }
}
