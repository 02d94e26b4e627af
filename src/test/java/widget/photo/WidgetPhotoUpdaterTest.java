package widget.photo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The photo's partial update names the layout its contact widget shows (plain and Material You). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetPhotoUpdaterTest.PartialUpdates.class)
public class WidgetPhotoUpdaterTest {

    /** Records the partial updates (the host gives them no views of its own). */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowWidgetHost {
        /**
         * Static because Robolectric creates the shadow itself; each run clears it first, so the
         * list holds only that run's updates.
         */
        static final List<RemoteViews> sent = new ArrayList<>();

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            sent.add(views);
        }
    }

    /** The views of an inflated layout, in order: class and id. */
    private static String tree(View view) {
        // Two layouts with the same views and ids in the same order give the same string, so the
        // check passes for any layout with a matching tree, not only the same resource id.
        StringBuilder out = new StringBuilder(view.getClass().getSimpleName() + ":" + view.getId());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(" (").append(tree(((ViewGroup) view).getChildAt(i))).append(')');
            }
        }
        return out.toString();
    }

    @Test
    public void eachVariantUpdatesItsWidgetsOwnLayout() {
        Application app = RuntimeEnvironment.getApplication();
        // variant (PhotoLoadTask's numbering) -> the widget's layouts: plain, material_you
        int[][] layouts = {
                {0, R.layout.phototextwidget_rm, R.layout.phototextwidget_m3_rm},            // ContactMassegePhotoWidgetRoundedR
                {1, R.layout.widget_contact_photo_r, R.layout.widget_contact_photo_r_material}, // ContactPhotoWidgetR
                {3, R.layout.contact_name_widget, R.layout.contact_name_widget_my},          // ContactWidgetProviderR
                {4, R.layout.contact_msg_photo_widget_rounded, R.layout.contact_msg_photo_widget_rounded_my},
                {5, R.layout.widget_container, R.layout.contact_widget_container},           // ContactPhotoWidget
                {6, R.layout.widget_container_rounded, R.layout.contact_widget_container_rounded},
                {7, R.layout.contact_name_widget, R.layout.contact_name_widget_my},          // ContactWidgetProvider
        };
        // Only the layout is compared, so a 4x4 bitmap is enough.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        LayoutInflater inflater = LayoutInflater.from(app);
        // Variant 2 has no row, so its layouts are not checked.
        for (int[] variant : layouts) {
            // With you 0, Material You is off and column 1 is expected; with you 1, it is on and
            // column 2 is expected.
            for (int you = 0; you < 2; you++) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("material_you", you == 1).commit();
                PartialUpdates.sent.clear();
                new WidgetPhotoUpdater(app, photo, AppWidgetManager.getInstance(app), 5, variant[0]).run();
                assertEquals(1, PartialUpdates.sent.size());
                // Used only to name the expected layout in the failure message.
                String expected = app.getResources().getResourceEntryName(variant[1 + you]);
                assertEquals("variant " + variant[0] + " " + expected, tree(inflater.inflate(variant[1 + you], null)),
                        tree(inflater.inflate(PartialUpdates.sent.get(0).getLayoutId(), null)));
            }
        }
    }
}
