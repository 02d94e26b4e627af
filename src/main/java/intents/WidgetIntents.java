package intents;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.widget.RemoteViews;

import com.google.android.material.elevation.SurfaceColors;

import graphics.PaintFactory;

/**
 * Intent helpers shared by the widgets and their screens: explicit broadcasts a widget tap sends
 * to its own provider, activity intents carrying the widget id, settings screens opened from a
 * receiver, sticky broadcast queries, plus a few small string, preference and paint helpers the
 * same callers use.
 */
public final class WidgetIntents {

    /**
     * Only static helpers live here, so the class cannot be instantiated.
     */
    private WidgetIntents() {
    }

    // ---- Explicit broadcasts to a widget's own provider (component + action) ----

    /** Explicit broadcast to the widget's own provider class carrying the given action (a widget tap). */
    public static Intent createActionIntent(Context context, Class<?> cls, String action) {
        // Naming the class makes the intent explicit: only cls receives it, whatever the action
        // is.
        Intent intent = new Intent(context, cls);
        // Every button of a widget targets the same class, so the action is what tells the taps
        // apart. Intents that differ only in extras count as equal when PendingIntents are
        // matched, so a distinct action also keeps each button's PendingIntent separate.
        intent.setAction(action);
        return intent;
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent actionIntent(Context context, Class<?> cls, String action) {
        // This and the other same-as methods delegate unchanged, so all the behaviour is in
        // createActionIntent.
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent buildActionIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent createBroadcastIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent buildBroadcastIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent createIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent buildIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent createIntentWithAction(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent intentWithAction(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}. */
    public static Intent createToggleIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}; used with update actions. */
    public static Intent createUpdateIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}; used with update actions. */
    public static Intent buildUpdateIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /** Same as {@link #createActionIntent(Context, Class, String)}; used with update actions. */
    public static Intent createUpdateBroadcastIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    // ---- Explicit intents with one int extra (usually the widget id) ----

    /** Explicit intent to cls with the int extra key = value (e.g. "appWidgetId" = widget id). */
    public static Intent createIntentWithExtra(Context context, Class<?> cls, String key, int value) {
        Intent intent = new Intent(context, cls);
        // Extras are ignored when PendingIntents are matched. Callers that wrap one of these per
        // widget need a distinct request code to keep the ids apart, or FLAG_UPDATE_CURRENT
        // overwrites one widget's id with another's.
        intent.putExtra(key, value);
        return intent;
    }

    /** Same as {@link #createIntentWithExtra(Context, Class, String, int)}. */
    public static Intent buildIntent(Context context, Class<?> cls, String key, int value) {
        return createIntentWithExtra(context, cls, key, value);
    }

    /** Same as {@link #createIntentWithExtra(Context, Class, String, int)}. */
    public static Intent createActivityIntent(Context context, Class<?> cls, String key, int value) {
        return createIntentWithExtra(context, cls, key, value);
    }

    /** Same as {@link #createIntentWithExtra(Context, Class, String, int)}. */
    public static Intent createIntentWithId(Context context, Class<?> cls, String key, int value) {
        return createIntentWithExtra(context, cls, key, value);
    }

    /** Same as {@link #createIntentWithExtra(Context, Class, String, int)}. */
    public static Intent createIntentWithIntExtra(Context context, Class<?> cls, String key, int value) {
        return createIntentWithExtra(context, cls, key, value);
    }

    /** Same as {@link #createIntentWithExtra(Context, Class, String, int)}. */
    public static Intent intentWithExtra(Context context, Class<?> cls, String key, int value) {
        return createIntentWithExtra(context, cls, key, value);
    }

    /** Same as {@link #createIntentWithExtra(Context, Class, String, int)}. */
    public static Intent intentWithIntExtra(Context context, Class<?> cls, String key, int value) {
        return createIntentWithExtra(context, cls, key, value);
    }

    /** Same as {@link #createIntentWithExtra(Context, Class, String, int)}. */
    public static Intent withIntExtra(Context context, Class<?> cls, String key, int value) {
        return createIntentWithExtra(context, cls, key, value);
    }

    // ---- Click binding: set a view's PendingIntent, then start the next intent ----

    /**
     * Sets pendingIntent as the click of viewId and returns a new explicit intent to cls, which the
     * caller then gives its own action for the next button.
     */
    public static Intent bindClickAndCreateIntent(RemoteViews views, int viewId, PendingIntent pendingIntent,
            Context context, Class<?> cls) {
        // The click is bound first. The returned intent is a fresh object, so giving it an action
        // later leaves this binding unchanged.
        views.setOnClickPendingIntent(viewId, pendingIntent);
        return new Intent(context, cls);
    }

    /** Same as {@link #bindClickAndCreateIntent(RemoteViews, int, PendingIntent, Context, Class)}. */
    public static Intent setClickAndCreateIntent(RemoteViews views, int viewId, PendingIntent pendingIntent,
            Context context, Class<?> cls) {
        return bindClickAndCreateIntent(views, viewId, pendingIntent, context, cls);
    }

    /** Same as {@link #bindClickAndCreateIntent(RemoteViews, int, PendingIntent, Context, Class)}. */
    public static Intent setClickAndNewIntent(RemoteViews views, int viewId, PendingIntent pendingIntent,
            Context context, Class<?> cls) {
        return bindClickAndCreateIntent(views, viewId, pendingIntent, context, cls);
    }

    /** Activity PendingIntent for an implicit intent with the given action. */
    public static PendingIntent pendingActivity(Context context, String action, int requestCode, int flags) {
        // The intent has no component, so the action is resolved only when the user taps. On
        // Android 12 and later, flags must include FLAG_IMMUTABLE or FLAG_MUTABLE, or getActivity
        // throws.
        return PendingIntent.getActivity(context, requestCode, new Intent(action), flags);
    }

    // ---- Starting activities (settings screens) by action ----

    /** Starts an activity for the given action with the given intent flags. */
    public static void startActivityWithFlags(Context context, String action, int flags) {
        Intent intent = new Intent(action);
        // setFlags replaces any flags already set. When context is not an activity, such as a
        // receiver, the flags must include FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        intent.setFlags(flags);
        // Throws ActivityNotFoundException when no activity handles the action.
        context.startActivity(intent);
    }

    /** Same as {@link #startActivityWithFlags(Context, String, int)}. */
    public static void startAction(Context context, String action, int flags) {
        startActivityWithFlags(context, action, flags);
    }

    /** Same as {@link #startActivityWithFlags(Context, String, int)}. */
    public static void startActivityWithAction(Context context, String action, int flags) {
        startActivityWithFlags(context, action, flags);
    }

    /** Same as {@link #startActivityWithFlags(Context, String, int)}. */
    public static void startSettingsActivity(Context context, String action, int flags) {
        startActivityWithFlags(context, action, flags);
    }

    /** Same as {@link #startActivityWithFlags(Context, String, int)}. */
    public static void launchAction(Context context, String action, int flags) {
        startActivityWithFlags(context, action, flags);
    }

    /** Same as {@link #startActivityWithFlags(Context, String, int)}. */
    public static void openSettingsScreen(Context context, String action, int flags) {
        startActivityWithFlags(context, action, flags);
    }

    /** Same as {@link #startActivityWithFlags(Context, String, int)}. */
    public static void openSettingsPanel(Context context, String action, int flags) {
        startActivityWithFlags(context, action, flags);
    }

    // ---- Sticky broadcasts ----

    /**
     * Registers receiver (null for a one-off read) for action and returns the current sticky
     * intent, e.g. the last ACTION_BATTERY_CHANGED.
     */
    public static Intent registerForAction(String action, Context context, BroadcastReceiver receiver) {
        // With a null receiver nothing stays registered and only the sticky value is returned. A
        // non-null receiver stays registered until the caller unregisters it. The result is null
        // when no sticky intent exists for action.
        return context.registerReceiver(receiver, new IntentFilter(action));
    }

    /** Same as {@link #registerForAction(String, Context, BroadcastReceiver)}. */
    public static Intent getStickyIntent(String action, Context context, BroadcastReceiver receiver) {
        return registerForAction(action, context, receiver);
    }

    /** Same as {@link #registerForAction(String, Context, BroadcastReceiver)}. */
    public static Intent queryIntent(String action, Context context, BroadcastReceiver receiver) {
        return registerForAction(action, context, receiver);
    }

    // ---- Preferences ----

    /** Key prefix + widgetId + separator + index, e.g. "customquoteswidget_quote_12_0". */
    public static String buildKey(String prefix, String separator, int widgetId, int index) {
        // Nothing is inserted between prefix and widgetId, so prefix must end with its own
        // separator, e.g. "customquoteswidget_quote_".
        return prefix + widgetId + separator + index;
    }

    /** Removes prefix + widgetId in editor and returns the editor for chaining (prefs is not read). */
    public static SharedPreferences.Editor clearWidgetKey(String prefix, int widgetId, SharedPreferences.Editor editor,
            SharedPreferences prefs) {
        // This only queues the removal; nothing is written until the caller calls apply or commit
        // on the returned editor.
        return editor.remove(prefix + widgetId);
    }

    /** Same as {@link #clearWidgetKey(String, int, SharedPreferences.Editor, SharedPreferences)}. */
    public static SharedPreferences.Editor prepareEditor(String prefix, int widgetId, SharedPreferences.Editor editor,
            SharedPreferences prefs) {
        return clearWidgetKey(prefix, widgetId, editor, prefs);
    }

    // ---- Strings ----

    /** The parts joined in order. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // A null part is appended as the text "null".
            sb.append(part);
        }
        return sb.toString();
    }

    /** a + b. */
    public static String concatTwo(String a, String b) {
        // A null argument becomes the text "null".
        return a + b;
    }

    /** a + b + c + d. */
    public static String concatFour(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /** URL from its parts joined in order (base, key, "&q=", encoded query). */
    public static String buildUrl(String... parts) {
        // No separators or encoding are added here, so each part must already carry its delimiter
        // and the query must already be encoded.
        return concat(parts);
    }

    /** Appends a then b to sb and returns the text, e.g. ("january", "1.json") gives "january1.json". */
    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        // sb keeps its earlier text. A second call on the same builder with ("february", "2.json")
        // gives "january1.jsonfebruary2.json".
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    // ---- Numbers ----

    /** value * mul / div + add; with (9, 5, 32) converts Celsius to Fahrenheit. */
    public static double scaleAndOffset(double value, double mul, double div, double add) {
        // Example: 20 °C gives 20 * 9 / 5 + 32 = 68.
        return PaintFactory.mulDivAdd(value, mul, div, add);
    }

    /** Same as {@link #scaleAndOffset(double, double, double, double)}. */
    public static double convertTemperature(double value, double mul, double div, double add) {
        return scaleAndOffset(value, mul, div, add);
    }

    /** Same as {@link #scaleAndOffset(double, double, double, double)}. */
    public static double mulDivAdd(double value, double mul, double div, double add) {
        return scaleAndOffset(value, mul, div, add);
    }

    // ---- Paint and colours ----

    /** New Paint with anti-alias, bitmap filtering and dither set as given. */
    public static Paint createPaint(boolean antiAlias, boolean filterBitmap, boolean dither) {
        return PaintFactory.createPaint(antiAlias, filterBitmap, dither);
    }

    /** Same as {@link #createPaint(boolean, boolean, boolean)}. */
    public static Paint newPaint(boolean antiAlias, boolean filterBitmap, boolean dither) {
        return createPaint(antiAlias, filterBitmap, dither);
    }

    /**
     * Material surface colour for the theme of context. surface is the SurfaceColors constant as
     * an enum-unboxed int (ordinal + 1): 1 = SURFACE_0 ... 6 = SURFACE_5, so 3 = SURFACE_2.
     */
    public static int resolveColor(int surface, Context context) {
        // surface must lie in 1..6, since SurfaceColors has six constants; 0 maps to index -1 and
        // anything outside the range throws ArrayIndexOutOfBoundsException.
        return SurfaceColors.values()[surface - 1].getColor(context);
    }
}
