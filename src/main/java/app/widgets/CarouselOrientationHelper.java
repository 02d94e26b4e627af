package app.widgets;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Supplies edge and padding values for a CarouselLayoutManager. Every getter branches on
 * orientation: 0 takes the first case, and any other value takes the default.
 */
public final class CarouselOrientationHelper extends AppListAdapter2 {
    // 0 and 1 select the two layouts; the super class gets the opposite value
    public final int orientation;
    public final CarouselLayoutManager layoutManager;

    public CarouselOrientationHelper(CarouselLayoutManager carouselLayoutManager, int i) {
        // The super class gets 0 when i is 1 and gets 1 for every other value, so an out-of-range
        // i behaves like 0 there.
        super(i == 1 ? 0 : 1);
        this.orientation = i;
        this.layoutManager = carouselLayoutManager;
    }

    @Override
    public final int getEnd() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.getHeight();
            default:
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
        }
    }

    @Override
    public final int getEndAfterPadding() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
            default:
                return this.layoutManager.getWidth();
        }
    }

    @Override
    public final int getStart() {
        switch (this.orientation) {
            case 0:
                return 0;
            default:
                return this.layoutManager.f() ? this.layoutManager.getWidth() : 0;
        }
    }

    @Override
    public final int getTopPadding() {
        switch (this.orientation) {
            case 0:
                return 0;
            default:
                return this.layoutManager.getPaddingTop();
        }
    }

    @Override
    public final int getStartPadding() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.getPaddingLeft();
            default:
                return 0;
        }
    }
}
