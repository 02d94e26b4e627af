package com.renroza.nothing.widgetspro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The catalogue's category list: rows show the categories, a search result replaces them, a tap hands the category on. */
@RunWith(RobolectricTestRunner.class)
public class FilterableAdapterTest {

    @Test
    public void showsFiltersAndOpensCategory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WidgetCategory apps = new WidgetCategory("Apps", R.drawable.nav_item_icon);
        WidgetCategory clock = new WidgetCategory("Clock", R.drawable.nav_item_icon);
        List<WidgetCategory> visible = new ArrayList<>(Arrays.asList(apps, clock));
        FilterableAdapter adapter = new FilterableAdapter(activity, visible);
        List<Object> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(clicked::add);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new MaterialYouLayoutManager(activity, 1));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out by hand binds the rows now, without waiting for a frame;
        // 1080x1920 holds both rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("Clock", ((TextView) list.getChildAt(1).findViewById(R.id.category_name)).getText().toString());

        List<WidgetCategory> found = new ArrayList<>(Arrays.asList(clock));
        adapter.updateData(found);
        // The list is cleared after updateData, so the adapter must keep its own copy, or the
        // count below would be 0.
        found.clear();
        // Measured and laid out again so the rows are bound to the new data.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, adapter.getItemCount());
        list.getChildAt(0).performClick();
        // The click hands on the same WidgetCategory object, not a copy of it.
        assertSame(clock, clicked.get(0));
    }
}
