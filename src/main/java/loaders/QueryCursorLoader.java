package loaders;

import cursors.BaseCursorLoader;

/** A cursor loader that SettingsObserver(QueryCursorLoader) watches. */
public class QueryCursorLoader extends BaseCursorLoader {
}
