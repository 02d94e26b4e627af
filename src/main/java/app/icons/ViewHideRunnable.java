package app.icons;

import android.view.View;

/**
 * End actions for fade-outs: kinds 0 and 1 hide the loading view, any other kind clears the
 * animating flag.
 */
public final class ViewHideRunnable implements Runnable {
    public final int kind;
    public final WallpapersFragment fragment;

    public ViewHideRunnable(WallpapersFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.loadingView.setVisibility(View.GONE);
                return;
            case 1:
                this.fragment.loadingView.setVisibility(View.GONE);
                return;
            default:
                this.fragment.animating = false;
                return;
        }
    }
}
