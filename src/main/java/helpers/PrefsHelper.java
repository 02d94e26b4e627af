package helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;

/**
 * Small shared helpers: per-widget preference keys ({@code prefix + widgetId}), one-flag writes,
 * log lines built from fixed parts and values, simple intents, view inflation and text reads.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    // ---- boolean flags ------------------------------------------------------------------------

    /** Stores {@code value} under {@code key} and applies asynchronously. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        // A new editor is made per call, so setting several flags this way means several separate
        // writes. apply() updates memory at once and writes to disk later.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * This and the next four methods behave exactly like putBoolean.
     */
    public static void saveBoolean(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void setBooleanPref(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void putBooleanPref(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void setBoolean(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void putBooleanAndApply(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    // ---- per-widget reads: key is prefix + widget id --------------------------------------------

    /** Reads the string stored under {@code prefix + id}, or {@code def}. */
    public static String getStringForId(String prefix, int id, SharedPreferences prefs, String def) {
        // A null prefix reads the key "null" + id. A prefix ending in a digit can collide, for
        // example ("a1", 2) and ("a", 12) both read "a12".
        return prefs.getString(prefix + id, def);
    }

    public static String getPrefString(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    /** Appends the id to the given key builder and reads that string key, or {@code def}. */
    public static String getPrefString(StringBuilder prefix, int id, SharedPreferences prefs, String def) {
        // This changes the caller's builder. Reusing a builder holding "key" with id 12 reads
        // "key12" first and then "key1212".
        prefix.append(id);
        return prefs.getString(prefix.toString(), def);
    }

    public static String getWidgetString(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    public static String getString(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    public static String getIndexedString(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    public static String loadNoteText(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    public static String loadPrefString(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    public static String getPrefixedString(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    public static String readWidgetString(String prefix, int id, SharedPreferences prefs, String def) {
        return getStringForId(prefix, id, prefs, def);
    }

    /**
     * Like the four methods below, this delegates to the builder variant, so it also appends the
     * id to the caller's builder.
     */
    public static String loadPrefKey(StringBuilder prefix, int id, SharedPreferences prefs, String def) {
        return getPrefString(prefix, id, prefs, def);
    }

    public static String getStringPref(StringBuilder prefix, int id, SharedPreferences prefs, String def) {
        return getPrefString(prefix, id, prefs, def);
    }

    public static String readPref(StringBuilder prefix, int id, SharedPreferences prefs, String def) {
        return getPrefString(prefix, id, prefs, def);
    }

    public static String getWidgetStringFromBuilder(StringBuilder prefix, int id, SharedPreferences prefs,
            String def) {
        return getPrefString(prefix, id, prefs, def);
    }

    public static String getKeyedString(StringBuilder prefix, int id, SharedPreferences prefs, String def) {
        return getPrefString(prefix, id, prefs, def);
    }

    /** Reads the int stored under {@code prefix + id}, or {@code def}. */
    public static int getPrefInt(String prefix, int id, SharedPreferences prefs, int def) {
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int.
        return prefs.getInt(prefix + id, def);
    }

    public static int readInt(String prefix, int id, SharedPreferences prefs, int def) {
        return getPrefInt(prefix, id, prefs, def);
    }

    public static int getWidgetInt(String prefix, int id, SharedPreferences prefs, int def) {
        return getPrefInt(prefix, id, prefs, def);
    }

    public static int getIntForWidget(String prefix, int id, SharedPreferences prefs, int def) {
        return getPrefInt(prefix, id, prefs, def);
    }

    public static int getIntPref(String prefix, int id, SharedPreferences prefs, int def) {
        return getPrefInt(prefix, id, prefs, def);
    }

    /** Reads the int under {@code prefix + id} (or {@code def}) and adds {@code add}. */
    public static int getIndexedIntPlus(String prefix, int id, SharedPreferences prefs, int def, int add) {
        // add is applied to the default too, so def 0 with add 1 gives 1 when the key is unset.
        // Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE.
        return prefs.getInt(prefix + id, def) + add;
    }

    /** Reads the boolean stored under {@code prefix + id}, or {@code def}. */
    public static boolean getBooleanForWidget(String prefix, int id, SharedPreferences prefs, boolean def) {
        // Throws ClassCastException if the key holds a value that is not a boolean.
        return prefs.getBoolean(prefix + id, def);
    }

    public static boolean getPrefBoolean(String prefix, int id, SharedPreferences prefs, boolean def) {
        return getBooleanForWidget(prefix, id, prefs, def);
    }

    // ---- text --------------------------------------------------------------------------------

    /** The view's current text as a String ("" when it has none). */
    public static String textOf(TextView view) {
        // String.valueOf calls toString on the text, so styled text loses its spans.
        return String.valueOf(view.getText() == null ? "" : view.getText());
    }

    public static String getText(TextView view) {
        return textOf(view);
    }

    public static String readText(TextView view) {
        return textOf(view);
    }

    /** {@code count + suffix}, e.g. 12 and " apps found" give "12 apps found". */
    public static String countLabel(int count, String suffix) {
        // There is no plural handling: 1 and " apps found" give "1 apps found".
        return count + suffix;
    }

    public static String formatCount(int count, String suffix) {
        return countLabel(count, suffix);
    }

    public static String countText(int count, String suffix) {
        return countLabel(count, suffix);
    }

    /**
     * The number comes first here, unlike PaintFactory.concat, which puts its prefix before the
     * number.
     */
    public static String concat(int value, String suffix) {
        return value + suffix;
    }

    /** Drawable name {@code prefix + level + suffix}, e.g. "step_3_r". */
    public static String buildDrawableName(int level, String prefix, String suffix) {
        // For example, (3, "step_", "_r") gives "step_3_r".
        return prefix + level + suffix;
    }

    /** {@code first + a + second + b + third} in a builder the caller can append to. */
    public static StringBuilder buildMessage(int a, int b, String first, String second, String third) {
        // A new builder is made on each call, so appending to it never affects earlier results.
        StringBuilder sb = new StringBuilder(first);
        sb.append(a).append(second).append(b).append(third);
        return sb;
    }

    /** {@code first + a + second + b + third}, e.g. "Widget resized: 5 - Width: 120, Height: ". */
    public static String buildResizeMessage(int a, int b, String first, String second, String third) {
        return buildMessage(a, b, first, second, third).toString();
    }

    public static String formatResize(int a, int b, String first, String second, String third) {
        return buildResizeMessage(a, b, first, second, third);
    }

    // ---- logging -----------------------------------------------------------------------------

    /** Logs {@code message + value} under {@code tag}. */
    public static void logWithId(int value, String message, String tag) {
        // The message comes before the value despite the parameter order: ("id=", 5) logs "id=5".
        Log.d(tag, message + value);
    }

    public static void logWidgetId(int value, String message, String tag) {
        logWithId(value, message, tag);
    }

    public static void logWidget(int value, String message, String tag) {
        logWithId(value, message, tag);
    }

    public static void logWidgetEvent(int value, String message, String tag) {
        logWithId(value, message, tag);
    }

    public static void logIntMessage(int value, String message, String tag) {
        logWithId(value, message, tag);
    }

    public static void logOptionsChanged(int value, String message, String tag) {
        logWithId(value, message, tag);
    }

    public static void logDimension(int value, String message, String tag) {
        logWithId(value, message, tag);
    }

    public static void logValue(int value, String message, String tag) {
        logWithId(value, message, tag);
    }

    /** Logs {@code message + value} under {@code tag}, the message coming first. */
    public static void logValue(CharSequence message, int value, String tag) {
        // A null message logs as "null" followed by the value.
        Log.d(tag, String.valueOf(message) + value);
    }

    public static void logResize(CharSequence message, int value, String tag) {
        logValue(message, value, tag);
    }

    public static void logResizeEvent(CharSequence message, int value, String tag) {
        logValue(message, value, tag);
    }

    public static void logMessage(CharSequence message, int value, String tag) {
        logValue(message, value, tag);
    }

    /**
     * The builder is only read here, unlike getPrefString, which appends to its builder.
     */
    public static void logDimensions(StringBuilder message, int value, String tag) {
        logValue(message, value, tag);
    }

    /** Logs {@code first + a + second + b} under {@code tag}. */
    public static void logDimensions(int a, int b, String first, String second, String tag) {
        // For example, (120, 80, "Width: ", ", Height: ") logs "Width: 120, Height: 80".
        Log.d(tag, first + a + second + b);
    }

    public static void logToggle(int a, int b, String first, String second, String tag) {
        logDimensions(a, b, first, second, tag);
    }

    public static void logQuoteMove(int a, int b, String first, String second, String tag) {
        logDimensions(a, b, first, second, tag);
    }

    public static void logWithValues(int a, int b, String first, String second, String tag) {
        logDimensions(a, b, first, second, tag);
    }

    public static void logWidgetDimensions(int a, int b, String first, String second, String tag) {
        logDimensions(a, b, first, second, tag);
    }

    public static void logValues(int a, int b, String first, String second, String tag) {
        logDimensions(a, b, first, second, tag);
    }

    public static void logSize(int a, int b, String first, String second, String tag) {
        logDimensions(a, b, first, second, tag);
    }

    // ---- intents -----------------------------------------------------------------------------

    /** {@code new Intent(action)} with {@code category} added. */
    public static Intent createCategoryIntent(String action, String category) {
        Intent intent = new Intent(action);
        // No component is set, so only activities whose intent filters declare this category can
        // match.
        intent.addCategory(category);
        return intent;
    }

    public static Intent createSelectorIntent(String action, String category) {
        return createCategoryIntent(action, category);
    }

    public static Intent makeMainSelectorIntent(String action, String category) {
        return createCategoryIntent(action, category);
    }

    public static Intent intentWithCategory(String action, String category) {
        return createCategoryIntent(action, category);
    }

    /** Explicit intent for {@code cls} with the int extra {@code key = value}. */
    public static Intent createIntent(Context context, Class<?> cls, String key, int value) {
        Intent intent = new Intent(context, cls);
        // The receiver must read this with getIntExtra and the same key. A missing key yields the
        // receiver's default.
        intent.putExtra(key, value);
        return intent;
    }

    /** Explicit intent for {@code cls} with {@code action} and the int extra {@code key = value}. */
    public static Intent createBroadcastIntent(Context context, Class<?> cls, String action, String key, int value) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        intent.putExtra(key, value);
        return intent;
    }

    // ---- views and paths ---------------------------------------------------------------------

    /** Inflates {@code layoutId} with the inflater of {@code parent}'s context. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        // The inflater comes from parent's context, so its theme applies. With attachToRoot true,
        // LayoutInflater returns root, not the inflated view.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /**
     * Adds {@code rLineTo(dx, a * b)} to the path and returns {@code c * d}, the next scaled
     * control value.
     */
    public static float rLineToAndScale(float a, float b, Path path, float dx, float c, float d) {
        return PathHelper.rLineToAndScale(a, b, path, dx, c, d);
    }

    public static float extendPath(float a, float b, Path path, float dx, float c, float d) {
        return rLineToAndScale(a, b, path, dx, c, d);
    }
}
