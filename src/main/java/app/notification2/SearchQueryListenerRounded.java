package app.notification2;

import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.activities.ContactMassegePhotoWidgetRoundedRActivity;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2R;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity4;

/**
 * Search-field listener of the other contact picker screens, twin of QueryTextListener: each typed
 * query filters the screen's contact adapter. kind names the screen: 16
 * ContactMassegePhotoWidgetRoundedRActivity, 17 ContactPhotoActivity2R, 18 ContactPhotoActivity4
 * (set by DeferredScrollRunnable 23/26/29 once the contacts are loaded).
 */
public final class SearchQueryListenerRounded implements SearchView.OnQueryTextListener {
    public final int kind;
    public final Object target;

    public SearchQueryListenerRounded(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every kind other than 16 and 17 casts to ContactPhotoActivity4, so target must match
        // kind or the cast throws. Filtering runs off the main thread, and its results are
        // published back on it.
        switch (kind) {
            case 16:
                ((ContactMassegePhotoWidgetRoundedRActivity) target).photoAdapter.getFilter().filter(query);
                break;
            case 17:
                ((ContactPhotoActivity2R) target).photoAdapter.getFilter().filter(query);
                break;
            default:
                ((ContactPhotoActivity4) target).photoAdapter.getFilter().filter(query);
                break;
        }
        // true marks the change as handled. Submit returns false, which leaves the SearchView its
        // default action.
        return true;
    }
}
