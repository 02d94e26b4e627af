package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renroza.nothing.widgetspro.helper.Event;

import java.util.ArrayList;
import java.util.Date;

/**
 * The events the event list screens (EventListActivity, EventListActivityR) keep, in the
 * "events" table: one instance per process. The screens add and update through it and delete
 * rows by id through its writable database.
 */
public class EventRepository extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "events.db";
    /**
     * Raising this number makes SQLite call onUpgrade. onCreate runs only when the database file
     * is first created.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The single instance for the process, created and returned only through the synchronized
     * getInstance.
     */
    private static EventRepository instance;

    private EventRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized EventRepository getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the long-lived instance never keeps an Activity
            // alive.
            instance = new EventRepository(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date holds epoch milliseconds from Date.getTime, and recurring_yearly holds 0 or 1.
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, date INTEGER NOT NULL, recurring_yearly INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a new event and returns its id. */
    public long addEvent(String title, Date date, boolean recurringYearly) {
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, so -1 is never a
        // real id.
        return getWritableDatabase().insert("events", null, values(title, date, recurringYearly));
    }

    /** Writes the title, date and yearly flag of the row with the event's id. */
    public void updateEvent(Event event) {
        // Matches on id only. If no row has that id, nothing is written and no error is raised.
        getWritableDatabase().update("events", values(event.getTitle(), event.getDate(), event.isRecurringYearly()),
                "id=?", new String[]{String.valueOf(event.getId())});
    }

    /** Every stored event, earliest date first. */
    public ArrayList<Event> getAllEvents() {
        ArrayList<Event> events = new ArrayList<>();
        // try-with-resources closes the cursor. The indexes 0 to 3 below follow this projection
        // order.
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"id", "title", "date", "recurring_yearly"},
                null, null, null, null, "date ASC")) {
            while (cursor.moveToNext()) {
                // Any nonzero recurring_yearly value reads as true.
                events.add(new Event(cursor.getLong(0), cursor.getString(1), new Date(cursor.getLong(2)), cursor.getInt(3) != 0));
            }
        }
        return events;
    }

    private static ContentValues values(String title, Date date, boolean recurringYearly) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // date must not be null; it is stored as milliseconds since the epoch.
        values.put("date", date.getTime());
        values.put("recurring_yearly", recurringYearly ? 1 : 0);
        return values;
    }
}
