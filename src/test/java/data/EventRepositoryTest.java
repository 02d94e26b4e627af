package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renroza.nothing.widgetspro.helper.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/** The event store as the list screens use it: add, list by date, update and delete by id; past one-off events. */
@RunWith(RobolectricTestRunner.class)
public class EventRepositoryTest {
    /**
     * One day in milliseconds. The long literal matters: 30 * DAY is 2,592,000,000, past the int
     * maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void eventsAreListedByDateUpdatedAndDeletedById() {
        EventRepository repository = EventRepository.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        repository.addEvent("Trip", new Date(now + 10 * DAY), false);
        // addEvent returns the new row's id, kept to check that an update keeps it.
        long birthday = repository.addEvent("Birthday", new Date(now - 30 * DAY), true);
        repository.addEvent("Exam", new Date(now - 2 * DAY), false);

        // Events come back in ascending date order: -30 days, -2 days, +10 days.
        ArrayList<Event> events = repository.getAllEvents();
        assertEquals("Birthday", events.get(0).getTitle());
        assertEquals("Exam", events.get(1).getTitle());
        assertEquals("Trip", events.get(2).getTitle());
        assertFalse(events.get(0).isPastEvent()); // yearly: it comes again
        assertTrue(events.get(1).isPastEvent());
        assertFalse(events.get(2).isPastEvent());

        // Updating by id moves the birthday to +20 days, so it now sorts after the trip at +10.
        repository.updateEvent(new Event(birthday, "Mum's birthday", new Date(now + 20 * DAY), true));
        // The exam row is deleted straight from the "events" table through its id column.
        repository.getWritableDatabase().delete("events", "id=?", new String[] {String.valueOf(events.get(1).getId())});

        events = repository.getAllEvents();
        // Two rows remain, ordered by their new dates, and the birthday keeps its original id.
        assertEquals(2, events.size());
        assertEquals("Trip", events.get(0).getTitle());
        assertEquals("Mum's birthday", events.get(1).getTitle());
        assertEquals(birthday, events.get(1).getId());
    }
}
