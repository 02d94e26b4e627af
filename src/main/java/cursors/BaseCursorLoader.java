package cursors;

import android.database.Cursor;

/** The cursor state that SettingsObserver's loader kind requeries: the cursor, whether it requeries itself, and whether its data is valid. */
public abstract class BaseCursorLoader {
    /**
     * Three plain public fields; nothing in this class keeps them consistent with one another.
     */
    public boolean autoRequery;
    public Cursor cursor;
    public boolean dataValid;
}
