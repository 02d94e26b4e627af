package app.db;

import storage.SqlDatabaseHandle;

/**
 * Marker base type joining the database handle contract with a Room interface; it adds no members.
 */
public abstract class AbstractRoomBaseOne implements SqlDatabaseHandle, androidx.room.b_2 {
}
