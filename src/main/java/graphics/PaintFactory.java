/*
 * Stateless static helpers used by the drawing widgets. Most public methods are aliases that
 * forward to one core method: createPaint, putInt, widgetKey, mulDivAdd, concat, marketUri or
 * logWidgetMessage. A change to a core method therefore changes every alias with it. Several
 * helpers write into the StringBuilder or Editor they are given instead of working on a copy.
 */
package graphics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

/**
 * Small shared helpers of the drawing widgets: paint set-up, per-widget preference keys,
 * temperature conversion, URL and log string building.
 */
public final class PaintFactory {

    private PaintFactory() {
    }

    // ---- Paint ----

    /** New Paint with anti-alias, bitmap filtering and dither set as given. */
    public static Paint createPaint(boolean antiAlias, boolean filterBitmap, boolean dither) {
        // A new Paint starts with default flags, and each setter below switches a single flag, so
        // passing false clears it explicitly.
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setFilterBitmap(filterBitmap);
        paint.setDither(dither);
        return paint;
    }

    /** Same as {@link #createPaint(boolean, boolean, boolean)}. */
    public static Paint newPaint(boolean antiAlias, boolean filterBitmap, boolean dither) {
        return createPaint(antiAlias, filterBitmap, dither);
    }

    /** Same as {@link #createPaint(boolean, boolean, boolean)}. */
    public static Paint newPaintWithFlags(boolean antiAlias, boolean filterBitmap, boolean dither) {
        return createPaint(antiAlias, filterBitmap, dither);
    }

    // ---- Preferences ----

    /** Reads the string stored under prefix + widgetId + suffix (e.g. "contact_name_12_1"). */
    public static String readString(String prefix, int widgetId, String suffix, SharedPreferences prefs,
            String defaultValue) {
        // No separator is inserted, so the caller's prefix and suffix must carry any underscores.
        // A negative id brings its minus sign into the key, for example "x" with -1 and "" gives
        // "x-1".
        return prefs.getString(prefix + widgetId + suffix, defaultValue);
    }

    /** Stores value under prefix + widgetId (e.g. "current_image_index_12") and applies the editor. */
    public static void putInt(String prefix, int widgetId, SharedPreferences.Editor editor, int value) {
        // apply commits every edit pending on this editor, not just this int, and the write to
        // disk happens asynchronously.
        editor.putInt(prefix + widgetId, value).apply();
    }

    /** Same as {@link #putInt(String, int, SharedPreferences.Editor, int)}. */
    public static void putIndexedInt(String prefix, int widgetId, SharedPreferences.Editor editor, int value) {
        putInt(prefix, widgetId, editor, value);
    }

    /** Same as {@link #putInt(String, int, SharedPreferences.Editor, int)}. */
    public static void putIntPref(String prefix, int widgetId, SharedPreferences.Editor editor, int value) {
        putInt(prefix, widgetId, editor, value);
    }

    /** Same as {@link #putInt(String, int, SharedPreferences.Editor, int)}. */
    public static void putPrefInt(String prefix, int widgetId, SharedPreferences.Editor editor, int value) {
        putInt(prefix, widgetId, editor, value);
    }

    /** Same as {@link #putInt(String, int, SharedPreferences.Editor, int)}. */
    public static void putPrefixedInt(String prefix, int widgetId, SharedPreferences.Editor editor, int value) {
        putInt(prefix, widgetId, editor, value);
    }

    /** Same as {@link #putInt(String, int, SharedPreferences.Editor, int)}. */
    public static void saveInt(String prefix, int widgetId, SharedPreferences.Editor editor, int value) {
        putInt(prefix, widgetId, editor, value);
    }

    /** Same as {@link #putInt(String, int, SharedPreferences.Editor, int)}. */
    public static void putIntAndApply(String prefix, int widgetId, SharedPreferences.Editor editor, int value) {
        putInt(prefix, widgetId, editor, value);
    }

    /** Per-widget key: prefix followed by the widget id, e.g. (12, "location") gives "location12". */
    public static String widgetKey(int widgetId, String prefix) {
        // Because no separator is added, a prefix ending in a digit can collide with another key:
        // "location1" with id 2 and "location" with id 12 both give "location12".
        return prefix + widgetId;
    }

    /** Same as {@link #widgetKey(int, String)}. */
    public static String prefKey(int widgetId, String prefix) {
        return widgetKey(widgetId, prefix);
    }

    /** Same as {@link #widgetKey(int, String)}. */
    public static String keyFor(int widgetId, String prefix) {
        return widgetKey(widgetId, prefix);
    }

    /** Same as {@link #widgetKey(int, String)}. */
    public static String buildPrefKey(int widgetId, String prefix) {
        return widgetKey(widgetId, prefix);
    }

    /** Same as {@link #widgetKey(int, String)}. */
    public static String buildKey(int widgetId, String prefix) {
        return widgetKey(widgetId, prefix);
    }

    /** Same as {@link #widgetKey(int, String)}. */
    public static String appendInt(int widgetId, String prefix) {
        return widgetKey(widgetId, prefix);
    }

    // ---- Numbers ----

    /** value * mul / div + add; with (9, 5, 32) converts Celsius to Fahrenheit. */
    public static double mulDivAdd(double value, double mul, double div, double add) {
        // Multiplication happens before division, for example 100 * 9 / 5 + 32 = 212. A div of 0
        // gives infinity or NaN instead of throwing.
        return value * mul / div + add;
    }

    /** Same as {@link #mulDivAdd(double, double, double, double)}. */
    public static double multiplyDivideAdd(double value, double mul, double div, double add) {
        return mulDivAdd(value, mul, div, add);
    }

    /** Same as {@link #mulDivAdd(double, double, double, double)}, called with (9, 5, 32). */
    public static double celsiusToFahrenheit(double value, double mul, double div, double add) {
        // The conversion constants are not fixed here; the caller must pass 9, 5 and 32 for the
        // result to be Fahrenheit.
        return mulDivAdd(value, mul, div, add);
    }

    // ---- Strings ----

    /** prefix followed by the number, e.g. (3, "btn") gives "btn3". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /** The parts joined in order. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        // A null element appends the text "null". With no parts at all, the loop is skipped and
        // nothing is appended.
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** URL from its parts joined in order (base, key, "&q=", location, options). */
    public static String buildUrl(String... parts) {
        // No escaping is applied, so each part must already be URL-encoded before it is passed in.
        return concat(parts);
    }

    /** Same as {@link #buildUrl(String...)}. */
    public static String buildForecastUrl(String... parts) {
        return concat(parts);
    }

    /** Appends the package name to the given "market://details?id=" builder and parses it. */
    public static Uri marketUri(Context context, StringBuilder sb) {
        // This mutates the caller's builder, so reusing the same builder appends the package name
        // a second time.
        sb.append(context.getPackageName());
        return Uri.parse(sb.toString());
    }

    /** Same as {@link #marketUri(Context, StringBuilder)}. */
    public static Uri buildMarketUri(Context context, StringBuilder sb) {
        return marketUri(context, sb);
    }

    // ---- Intents ----

    /** Explicit intent to cls with the given action. */
    public static Intent createIntent(Context context, Class<?> cls, String action) {
        // The intent carries both an explicit component and an action, so the receiving class can
        // tell apart requests sent to it.
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return intent;
    }

    // ---- Logging ----

    /** Logs sb + suffix at DEBUG under tag. */
    public static void logWidgetMessage(StringBuilder sb, String suffix, String tag) {
        // The suffix is appended to the caller's builder itself, so the builder keeps it after the
        // call returns.
        sb.append(suffix);
        Log.d(tag, sb.toString());
    }

    /** Same as {@link #logWidgetMessage(StringBuilder, String, String)}. */
    public static void logAppended(StringBuilder sb, String suffix, String tag) {
        logWidgetMessage(sb, suffix, tag);
    }
}
