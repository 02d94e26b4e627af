package sorting;

import com.renroza.nothing.widgetspro.activities.AppChoice;
import com.renroza.nothing.widgetspro.activities.LabelPair;
import com.renroza.nothing.widgetspro.activities.LabelPair2;
import com.renroza.nothing.widgetspro.activities.StringPair;

import java.util.Comparator;

/**
 * Orders the app lists of the config screens by the label the user sees, ignoring case; kind picks
 * the entry type: 1 LabelPair2 (PersonalizeNameWithAppActivity), 3 LabelPair
 * (WidgetCustomAppConfigActivityRN), 2 AppChoice (PersonalizeNameWithAppActivityR), 4 StringPair (WidgetCustomAppConfigActivityResp, label in key).
 */
public final class LabelComparator implements Comparator<Object> {
    public final int kind;

    public LabelComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        // Both items are cast to the type of the kind, so a list must hold only that type; a null
        // label or key throws NullPointerException.
        switch (kind) {
            case 1:
                return ((LabelPair2) a).label.compareToIgnoreCase(((LabelPair2) b).label);
            case 2:
                return ((AppChoice) a).label.compareToIgnoreCase(((AppChoice) b).label);
            case 3:
                return ((LabelPair) a).label.compareToIgnoreCase(((LabelPair) b).label);
            // Any kind other than 1, 2 or 3 sorts StringPair by key.
            default:
                return ((StringPair) a).key.compareToIgnoreCase(((StringPair) b).key);
        }
    }
}
