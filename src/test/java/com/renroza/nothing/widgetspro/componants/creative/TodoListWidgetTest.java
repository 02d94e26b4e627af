package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.TodoListActivity;
import com.renroza.nothing.widgetspro.helper.TodoDatabase;
import com.renroza.nothing.widgetspro.helper.TodoItem;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.TodoListWidgetService;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** To-do: items added, ticked and deleted in TodoListActivity are the widget's rows; a row tap toggles its item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class TodoListWidgetTest {
    /**
     * The Robolectric application the helpers share; each test builds its own WidgetHost on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main thread until the background work (executors, Room) has come back. */
    private static void await(BooleanSupplier done) throws Exception {
        // Polls at most 300 times, 10 ms apart, so a wait is bounded near three seconds. Idling
        // after each sleep runs callbacks that background threads posted to the main thread, which
        // the condition may depend on.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with a plain assertion when the condition never became true, instead of hanging
        // the test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Binds the service the way a launcher would, with the widget id under EXTRA_APPWIDGET_ID, so
     * the factory serves only that widget's rows.
     */
    private RemoteViewsService.RemoteViewsFactory rows(int id) {
        Intent bind = new Intent(app, TodoListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService service = Robolectric.buildService(TodoListWidgetService.class, bind).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bind);
        // Called before the factory is returned, in the order a host uses, so getCount and
        // getViewAt read afterwards reflect the rows as they are now.
        factory.onDataSetChanged();
        return factory;
    }

    /** The stored rows, read off the main thread (on the provider's executor, after its queued work). */
    private List<TodoItem> stored(int id) {
        // get() blocks the test thread until the query finishes. Any failure, including
        // interruption or an exception thrown by the query, is rethrown as an AssertionError, so
        // callers fail the test without declaring checked exceptions.
        try {
            return TodoListWidgetProvider.executor.submit(() -> TodoDatabase.getInstance(app).todoItemDao().getTodoItemsForWidgetSync(id)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addTickDeleteInTheScreenAndTheWidgetListsAndToggles() throws Exception {
        // Sets the boolean preference named after the provider before the widget is placed, the
        // first step every test here takes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TodoListWidgetProvider", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(TodoListWidgetProvider.class);
        // Placing the widget seeds one row for it in the background, so the wait polls the
        // database until that row appears.
        await(() -> stored(id).size() == 1);
        shadowOf(Looper.getMainLooper()).idle(); // the views the seeding task posted

        // The add button starts an activity; getNextStartedActivity takes that intent off the
        // shadow application's queue, and it must carry the widget id under "widget_id".
        host.view(id).findViewById(R.id.addtask).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(id, open.getIntExtra("widget_id", -1));
        // setup runs create, start and resume with the captured intent, so the screen works on the
        // same widget id.
        TodoListActivity screen = Robolectric.buildActivity(TodoListActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.todoList);
        // The adapter fills asynchronously, so the seeded row shows as a count of 1 only after the
        // wait.
        await(() -> list.getAdapter().getItemCount() == 1);

        screen.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The padded input checks trimming: the widget row must read "Buy milk" without the
        // surrounding spaces. findEdit walks the dialog's decor view to reach its first EditText.
        findEdit(dialog.getWindow().getDecorView()).setText("  Buy milk ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two items means the seeded row plus the new one.
        await(() -> list.getAdapter().getItemCount() == 2);
        // A fresh factory is built after the write so its rows come from the current database
        // state; position 1 is the new item, placed after the seeded one.
        RemoteViewsService.RemoteViewsFactory factory = rows(id);
        assertEquals(2, factory.getCount());
        View row = factory.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals("Buy milk", ((TextView) row.findViewById(R.id.todo_item_text)).getText().toString());

        // tick the new item in the screen: it sorts after the open one and the widget shows it ticked
        list.measure(0, 0);
        // Measuring and laying out gives the RecyclerView a size so it binds view holders; without
        // this, findViewHolderForAdapterPosition would return null.
        list.layout(0, 0, 1000, 2000);
        ((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(2131362085)).performClick();
        // Both conditions at index 1 are checked because the flag alone could belong to another
        // row if the list had not yet re-sorted.
        await(() -> stored(id).get(1).isChecked() && "Buy milk".equals(stored(id).get(1).getText()));
        // Rebuilt rather than reused, so the ticked state is read from the database again.
        row = rows(id).getViewAt(1).apply(app, new FrameLayout(app));
        assertTrue(((CheckBox) row.findViewById(R.id.todo_item_checkbox)).isChecked());

        // a tap on the widget row (the template filled in with the row's item id) toggles it back
        int milk = stored(id).get(1).getId();
        // Builds the intent a row tap would deliver, with the provider's toggle action and the
        // widget and item ids, and hands it straight to onReceive on a new provider instance.
        Intent toggle = new Intent(app, TodoListWidgetProvider.class).setAction("com.example.todowidget.ACTION_TOGGLE_ITEM")
                .putExtra("widget_id", id).putExtra("item_id", milk);
        new TodoListWidgetProvider().onReceive(app, toggle);
        // Both rows unchecked shows the toggle cleared the milk item and left the seeded row as it
        // was.
        await(() -> !stored(id).get(0).isChecked() && !stored(id).get(1).isChecked());

        // delete it in the screen
        await(() -> list.getAdapter().getItemCount() == 2);
        // Laid out again so the view holders match the adapter's current order after the toggle.
        list.layout(0, 0, 1000, 2000);
        // Reads the milk row's position from the adapter's items instead of assuming it, since
        // unticking may move it ahead of the seeded row. For example, if items.get(0) reads "Buy
        // milk", the position is 0; otherwise it is 1.
        int position = "Buy milk".equals(((TodoItem) ((com.renroza.nothing.widgetspro.activities.TodoAdapter) list.getAdapter()).items.get(0)).getText()) ? 0 : 1;
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(2131362215).performClick();
        // One stored row left, and the widget's factory must agree with it.
        await(() -> stored(id).size() == 1);
        assertEquals(1, rows(id).getCount());
    }

    /** The screen of a widget removed while it was open still adds a task: the provider skips the id it no longer has. */
    @Test
    public void aTaskAddedForARemovedWidgetIsSavedWithoutACrash() throws Exception {
        // The activity is built directly with this id; no host or placed widget exists for it.
        int gone = 4242; // no widget has this id any more
        Intent open = new Intent(app, TodoListActivity.class).putExtra("widget_id", gone);
        TodoListActivity screen = Robolectric.buildActivity(TodoListActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.todoList);

        screen.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("Buy milk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        // stored queries by widget id, so this shows the row was saved under the id of the removed
        // widget.
        assertEquals("Buy milk", stored(gone).get(0).getText());
    }

    /** At the provider's minimum and at 250x250 the add button and the list (or its empty message) each show apart. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone's screen, as the launcher's
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void theAddButtonAndTheListShowApartAtALaunchersSizes() throws Exception {
        // Pairs each provider class with its own executor, so the loop waits on that provider's
        // background work.
        Object[][] widgets = {{TodoListWidgetProvider.class, TodoListWidgetProvider.executor},
                {TodoListWidgetProviderR.class, TodoListWidgetProviderR.executor}};
        for (Object[] widget : widgets) {
            Class<?> cls = (Class<?>) widget[0];
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(cls.getSimpleName(), true).commit();
            // Each pair is {width, height}, so the first size is 110 wide by 57 high.
            for (int[] size : new int[][] {{110, 57}, {250, 250}}) { // the provider's minimum, and 250x250
                WidgetHost host = new WidgetHost(app);
                int id = host.place(cls, size);
                int w = size[0], h = size[1];
                ((ExecutorService) widget[1]).submit(() -> { }).get(); // the seeding task and the views it posts
                // Idling applies, on the main thread, whatever the finished background work
                // posted, before the layout is inspected.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(cls.getSimpleName() + " " + w + "x" + h, Collections.emptyList(), Layouts.faults(host.view(id), w, h));
            }
        }
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none; a null here would make the caller's setText throw.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
