package search;

import android.widget.Filter;

import com.renroza.nothing.widgetspro.activities.AppEntry;
import com.renroza.nothing.widgetspro.activities.AppListEntry;
import com.renroza.nothing.widgetspro.activities.AppUsageInfo2;
import com.renroza.nothing.widgetspro.activities.CachedValue;
import com.renroza.nothing.widgetspro.activities.CityRecord;
import com.renroza.nothing.widgetspro.activities.ContactInfo;
import com.renroza.nothing.widgetspro.activities.ContactPhotoAdapter;
import com.renroza.nothing.widgetspro.activities.ContactPhotoItem3;
import com.renroza.nothing.widgetspro.activities.DownloadRecord;
import com.renroza.nothing.widgetspro.activities.SavedLocation;
import com.renroza.nothing.widgetspro.activities.WidgetRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search filter of ContactPhotoAdapter; kind is the adapter's mode + 1 and names the item class.
 * An item stays when its two shown texts (title and subtitle, as the adapter binds them) contain
 * the query, ignoring case; an empty query shows every source item.
 */
public final class ContactFilter extends Filter {
    public final ContactPhotoAdapter adapter;
    public final int kind;

    public ContactFilter(ContactPhotoAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Query and texts are both lowercased with Locale.ROOT, so matching does not depend on the
        // device language. A blank or null query counts as empty.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        List<Object> matches = new ArrayList<>();
        // android.widget.Filter runs this on a worker thread, so sourceItems must not be changed
        // while a filter is running.
        for (Object item : adapter.sourceItems) {
            if (query.isEmpty() || contains(texts(item), query)) {
                matches.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread. Only shownItems is replaced, and sourceItems stays whole, so
        // clearing the query brings back every item.
        adapter.shownItems = (List) results.values;
        adapter.notifyDataSetChanged();
    }

    private String[] texts(Object item) {
        // kind must match the class in sourceItems, or the cast throws ClassCastException. Kind 10
        // and any unlisted value are read as DownloadRecord.
        switch (kind) {
            case 1: return new String[]{((CachedValue) item).key, ((CachedValue) item).value};
            case 2: return new String[]{((SavedLocation) item).name, ((SavedLocation) item).region};
            case 3: return new String[]{((CityRecord) item).name, ((CityRecord) item).region};
            case 4: return new String[]{((ContactInfo) item).name, ((ContactInfo) item).phoneNumber};
            case 5: return new String[]{((ContactPhotoItem3) item).name, ((ContactPhotoItem3) item).phoneNumber};
            case 6: return new String[]{((WidgetRecord) item).title, ((WidgetRecord) item).packageName};
            case 7: return new String[]{((AppEntry) item).label, ((AppEntry) item).packageName};
            case 8: return new String[]{((AppUsageInfo2) item).packageName, ((AppUsageInfo2) item).appName};
            case 9: return new String[]{((AppListEntry) item).label, ((AppListEntry) item).packageName};
            default: return new String[]{((DownloadRecord) item).name, ((DownloadRecord) item).url};
        }
    }

    private static boolean contains(String[] texts, String query) {
        for (String text : texts) {
            // Null texts are skipped, so an item whose two texts are both null never matches a
            // non-empty query.
            if (text != null && text.toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        return false;
    }
}
