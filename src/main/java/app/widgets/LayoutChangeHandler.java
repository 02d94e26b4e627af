package app.widgets;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import app.badge.BadgeIndicator;
import app.navigation.NavigationItemLayout;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Layout change listener whose reaction is selected by {@code kind}: relayout of a carousel,
 * or badge and indicator resizing of a navigation item.
 */
public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int widthChanged;
        int needsUpdate;
        switch (this.kind) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.target;
                // Kind 0 reacts only to a size change, not a move. The relayout is posted rather
                // than run inline, so it is not requested in the middle of the current layout
                // pass.
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    view.post(new ContactLoadTask(0, carouselLayoutManager));
                    return;
                }
                return;
            default:
                NavigationItemLayout itemLayout = (NavigationItemLayout) this.target;
                View iconView = itemLayout.iconView;
                // 0 is View.VISIBLE. The badge bounds follow the icon's drawing rect only while
                // the icon is shown.
                if (iconView.getVisibility() == 0 && itemLayout.badge != null) {
                    BadgeIndicator badge = itemLayout.badge;
                    Rect rect = new Rect();
                    iconView.getDrawingRect(rect);
                    badge.setBounds(rect);
                    badge.updateAnchor(iconView, null);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemLayout.labelGroup.getLayoutParams();
                // This is the label size including its margins, the smallest area the indicator
                // must cover.
                int contentWidth = (right - left) + layoutParams.rightMargin + layoutParams.leftMargin;
                int contentHeight = (bottom - top) + layoutParams.topMargin + layoutParams.bottomMargin;
                if (itemLayout.indicatorMode == 1 && itemLayout.indicatorWidth == -2) {
                    View indicatorView = itemLayout.activeIndicator;
                    FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
                    if (itemLayout.indicatorWidth == -2 && indicatorView.getMeasuredWidth() != contentWidth) {
                        // The width is the item width less both margins, capped at
                        // maxIndicatorWidth and never below the content width. Example: content
                        // 80, max 120, item 150, margin 10 gives max(80, min(120, 130)) = 120.
                        indicatorParams.width = Math.max(contentWidth, Math.min(itemLayout.maxIndicatorWidth, itemLayout.getMeasuredWidth() - (itemLayout.indicatorMargin * 2)));
                        widthChanged = 1;
                    } else {
                        widthChanged = 0;
                    }
                    // Height only grows here; a taller indicator is never shrunk.
                    if (indicatorView.getMeasuredHeight() < contentHeight) {
                        indicatorParams.height = contentHeight;
                        needsUpdate = 1;
                    } else {
                        needsUpdate = widthChanged;
                    }
                    // Params are reapplied only on a change, since each setLayoutParams triggers
                    // another layout and this listener again.
                    if (needsUpdate != 0) {
                        indicatorView.setLayoutParams(indicatorParams);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
