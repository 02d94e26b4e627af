package app.search;

import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity2;
import com.renroza.nothing.widgetspro.activities.ContactPhotoActivity3R;
import com.renroza.nothing.widgetspro.activities.ContactSelectionActivity;

/**
 * Search-field listener of the contact picker screens, twin of QueryTextListener: each typed query
 * filters the screen's contact adapter. kind names the screen: 15 ContactPhotoActivity2, 16
 * ContactPhotoActivity3R, 17 ContactSelectionActivity (set by DeferredScrollRunnable 25/28 and
 * ActionRunnable 1 once the contacts are loaded).
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final int kind;
    public final Object target;

    public SearchQueryListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every kind other than 15 and 16 casts to ContactSelectionActivity, whose field is
        // adapter, not photoAdapter. target must match kind or the cast throws.
        switch (kind) {
            case 15:
                ((ContactPhotoActivity2) target).photoAdapter.getFilter().filter(query);
                break;
            case 16:
                ((ContactPhotoActivity3R) target).photoAdapter.getFilter().filter(query);
                break;
            default:
                ((ContactSelectionActivity) target).adapter.getFilter().filter(query);
                break;
        }
        // true marks the change as handled. Submit returns false, which leaves the SearchView its
        // default action.
        return true;
    }
}
