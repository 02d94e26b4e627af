package com.renroza.nothing.widgetspro.helper;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The to-do database, one per process; Room builds TodoDatabase_Impl.
 */
@Database(entities = {TodoItem.class}, version = 1, exportSchema = false)
public abstract class TodoDatabase extends RoomDatabase {

    private static volatile TodoDatabase instance;

    public abstract TodoItemDao todoItemDao();

    public static TodoDatabase getInstance(Context context) {
        // volatile makes the instance visible, fully built, to threads that skip the lock.
        if (instance == null) {
            synchronized (TodoDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            TodoDatabase.class, "todo_database").build();
                }
            }
        }
        return instance;
    }
}
