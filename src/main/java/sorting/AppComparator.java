package sorting;

import com.renroza.nothing.widgetspro.activities.AppEntry2;
import com.renroza.nothing.widgetspro.activities.AppInfo;
import com.renroza.nothing.widgetspro.activities.CalcAppEntry;
import com.renroza.nothing.widgetspro.activities.GalleryAppItem;
import com.renroza.nothing.widgetspro.activities.WidgetItem2;

import java.util.Comparator;

/**
 * Orders the installed apps of the picker screens by the name shown, ignoring case; kind picks the
 * entry type: 3 AppEntry2 (AppSelectLoadRunnable), 4 CalcAppEntry (CalcSelectUpdater), 5 WidgetItem2 (CalendarTaskRunnable), 6
 * GalleryAppItem (DelayedTask), 7 AppInfo (TikTokLoadRunnable).
 */
public final class AppComparator implements Comparator<Object> {
    public final int kind;

    public AppComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 3:
                return ((AppEntry2) a).label.compareToIgnoreCase(((AppEntry2) b).label);
            case 4:
                return ((CalcAppEntry) a).name.compareToIgnoreCase(((CalcAppEntry) b).name);
            case 5:
                return ((WidgetItem2) a).title.compareToIgnoreCase(((WidgetItem2) b).title);
            case 7:
                return ((AppInfo) a).label.compareToIgnoreCase(((AppInfo) b).label);
            default:
                return ((GalleryAppItem) a).label.compareToIgnoreCase(((GalleryAppItem) b).label);
        }
    }
}
