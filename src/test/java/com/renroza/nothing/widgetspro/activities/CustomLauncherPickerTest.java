package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom launcher screens' picker pages: a tap on a cell is what the screen will save. */
@RunWith(RobolectricTestRunner.class)
public class CustomLauncherPickerTest {
    private static <T extends android.app.Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // visible() attaches the window so the pager and its pages lay out.
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Shows page `page` of the screen's pager and taps cell `cell` of its grid (id `grid`). */
    private static void tap(android.app.Activity activity, int page, int grid, int cell) {
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(R.id.tabPager);
        // false switches pages without a smooth-scroll animation, so one idle is enough to settle
        // it.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        // The pager keeps neighbouring pages alive too; the resumed fragment holding the grid id
        // is the shown page.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getView().findViewById(grid) != null) {
                list = f.getView().findViewById(grid);
            }
        }
        // If no shown page held the grid, list is still null here and the test fails.
        list.measure(0, 0);
        // A phone-sized layout creates holders for the first cells, so the tapped position exists.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(cell).itemView.performClick();
    }

    @Test
    public void respIconsPageSavesTheIconName() {
        WidgetCustomAppConfigActivityResp activity = open(WidgetCustomAppConfigActivityResp.class);
        tap(activity, 1, R.id.icon_list, 0);
        // The picked cell is read back from the screen's fields, before anything is saved.
        assertEquals("custom", activity.savedType);
        assertEquals("browser_1_ic", activity.savedIcon);
    }

    @Test
    public void rnEmojiPageSavesTheEmoji() {
        WidgetCustomAppConfigActivityRN activity = open(WidgetCustomAppConfigActivityRN.class);
        tap(activity, 0, R.id.recyclerView, 1);
        assertEquals("emoji", activity.savedType);
        // The second cell of page 0 is saved as its emoji text itself.
        assertEquals("\uD83D\uDE03", activity.savedIcon);
    }
}
