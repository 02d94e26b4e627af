package com.renroza.nothing.widgetspro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The given DAO on the real Room runtime: seeding, sort order, toggle, delete, per-widget lists. */
@RunWith(RobolectricTestRunner.class)
public class TodoItemDaoTest {
    private TodoDatabase db;
    private TodoItemDao dao;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Room refuses queries on the main thread unless allowed, and these tests call the DAO
        // there.
        db = Room.databaseBuilder(app, TodoDatabase.class, "todo_test").allowMainThreadQueries().build();
        dao = db.todoItemDao();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void seededItemThenCheckedItemsSortLastAndDeleteRemoves() {
        // The widget starts with no items, so the seeded item is the only one added by
        // createDefaultItemForWidget.
        assertEquals(0, dao.getItemCountForWidget(7));
        dao.createDefaultItemForWidget(7);
        long milk = dao.insert(new TodoItem("milk", false, 7));
        // This item belongs to widget 8 and must stay out of widget 7's list.
        dao.insert(new TodoItem("other widget", false, 8));

        List<TodoItem> items = dao.getTodoItemsForWidgetSync(7);
        assertEquals(2, items.size());
        // Among unchecked items, the seeded one lists before milk.
        assertEquals("Tap to edit this item", items.get(0).getText());

        TodoItem seeded = items.get(0);
        seeded.setChecked(true);
        dao.update(seeded);
        items = dao.getTodoItemsForWidgetSync(7);
        // Once checked, the seeded item sorts after the unchecked milk.
        assertEquals("milk", items.get(0).getText());
        assertTrue(items.get(1).isChecked());
        assertEquals(milk, items.get(0).getId());

        dao.delete(items.get(0));
        // insert returns a long row id, but getItemById takes an int.
        assertNull(dao.getItemById((int) milk));
        assertEquals(1, dao.getItemCountForWidget(7));
        // The unfiltered query spans widgets: the seeded item plus widget 8's item.
        assertEquals(2, dao.getAllTodoItemsSync().size());
        assertFalse(dao.getItemById(seeded.getId()) == null);
    }
}
