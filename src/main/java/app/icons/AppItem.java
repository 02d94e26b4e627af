package app.icons;

import android.view.View;

/**
 * End action of the settings screen's social-link press (kind 2, SettingsFragment.openSocialLink):
 * after the 100 ms fade the link opens, the same way the no-view path opens it.
 */
public final class AppItem implements Runnable {
    public final SettingsFragment fragment;
    public final View view;
    public final int kind;

    public AppItem(SettingsFragment fragment, View view, int kind) {
        this.fragment = fragment;
        this.view = view;
        this.kind = kind;
    }

    /**
     * Passing null rather than the view takes openSocialLink's no-view path, because the press
     * fade has already played by the time this runs.
     */
    @Override
    public final void run() {
        // Kind 2 is the only one built (openSocialLink).
        this.fragment.openSocialLink(null);
    }
}
