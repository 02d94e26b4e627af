/*
 * Every method is static and keeps no state: each works only on the preferences, editor, builder,
 * views or context passed to it. Each group has one method that does the work, and the rest of the
 * group forward to it with the same arguments in the same order. A change to the core method
 * therefore reaches every alias in its group.
 */
package prefs;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers of the photo, counter, battery and launcher widgets: per-widget preference keys
 * ({@code prefix + widgetId}), explicit intents carrying the widget id, click binding, sticky
 * broadcasts, text-size scaling and small log lines.
 */
public final class PrefsAccess {

    /**
     * Private so the class is never instantiated; all members are static.
     */
    private PrefsAccess() {
    }

    // ---- per-widget preferences: key is prefix + widget id --------------------------------------

    /** Reads the string stored under {@code prefix + id}, or {@code def}. */
    public static String getString(String prefix, int id, SharedPreferences prefs, String def) {
        // The key is plain concatenation with no separator, so prefix "a1" with id 2 and prefix
        // "a" with id 12 both give "a12"; prefixes that end in digits can share keys. If a
        // non-string value is stored under that key, getString throws ClassCastException instead
        // of returning def.
        return prefs.getString(prefix + id, def);
    }

    public static String getIndexedString(String prefix, int id, SharedPreferences prefs, String def) {
        // Forwards unchanged; the aliases from here down to getStringForWidget use the same key
        // rule and default.
        return getString(prefix, id, prefs, def);
    }

    public static String getStringPref(String prefix, int id, SharedPreferences prefs, String def) {
        return getString(prefix, id, prefs, def);
    }

    public static String getPrefString(String prefix, int id, SharedPreferences prefs, String def) {
        return getString(prefix, id, prefs, def);
    }

    public static String getTitle(String prefix, int id, SharedPreferences prefs, String def) {
        return getString(prefix, id, prefs, def);
    }

    public static String getStringForWidget(String prefix, int id, SharedPreferences prefs, String def) {
        return getString(prefix, id, prefs, def);
    }

    /** Reads the int under {@code prefix + id} (or {@code def}) and adds {@code add}. */
    public static int getIntPlus(String prefix, int id, SharedPreferences prefs, int def, int add) {
        // Example: with 4 stored and add 1, the result is 5; with nothing stored, def 0 and add 1
        // give 1. The addition is plain int arithmetic, so a stored Integer.MAX_VALUE plus 1 wraps
        // to Integer.MIN_VALUE. Nothing is written back, so the caller must store the result
        // itself.
        return prefs.getInt(prefix + id, def) + add;
    }

    public static int getIndexedIntPlus(String prefix, int id, SharedPreferences prefs, int def, int add) {
        // Forwards unchanged; every alias down to getIntForWidgetPlus returns exactly getIntPlus's
        // result.
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getIncrementedInt(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getIntWithOffset(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getPrefIntPlus(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getIntPrefRange(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getIntPrefPlus(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getIntPref(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getInt(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getIndexedIntWithOffset(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    public static int getIntForWidgetPlus(String prefix, int id, SharedPreferences prefs, int def, int add) {
        return getIntPlus(prefix, id, prefs, def, add);
    }

    /** Removes {@code prefix + id} in the editor and returns {@code index + step} (a loop's next index). */
    public static int removeAndAdvance(String prefix, int id, SharedPreferences.Editor editor, int index, int step) {
        // The removal is only staged in the editor and is not persisted until the caller runs
        // commit or apply on it. Example: index 3 with step 1 returns 4, so a loop can drop one
        // key and move on in a single call.
        editor.remove(prefix + id);
        return index + step;
    }

    // ---- intents -----------------------------------------------------------------------------

    /** Explicit intent for {@code cls} with the int extra {@code key = value}. */
    public static Intent createIntent(Context context, Class<?> cls, String key, int value) {
        // An explicit component, so only cls receives the intent, whatever other filters exist.
        Intent intent = new Intent(context, cls);
        // Putting a second extra with the same key replaces this one rather than adding to it.
        intent.putExtra(key, value);
        return intent;
    }

    public static Intent createActivityIntent(Context context, Class<?> cls, String key, int value) {
        // Forwards unchanged; the aliases down to newIntentWithIntExtra all build the same intent.
        return createIntent(context, cls, key, value);
    }

    public static Intent buildIntent(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent createIntentWithExtra(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent createExtraIntent(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent buildActivityIntent(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent intentWithExtra(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent newIntentWithExtra(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent newActivityIntent(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent newIntentWithIntExtra(Context context, Class<?> cls, String key, int value) {
        return createIntent(context, cls, key, value);
    }

    /** Explicit intent for {@code cls} with {@code action} and the int extra {@code key = value}. */
    public static Intent createBroadcastIntent(Context context, Class<?> cls, String action, String key, int value) {
        Intent intent = new Intent(context, cls);
        // Intent equality for PendingIntents ignores extras, so a distinct action (or request
        // code) is what keeps one widget's PendingIntent from replacing another's.
        intent.setAction(action);
        intent.putExtra(key, value);
        return intent;
    }

    public static Intent createActionIntent(Context context, Class<?> cls, String action, String key, int value) {
        // Forwards unchanged; the aliases down to newActionIntentWithExtra all return the same
        // intent.
        return createBroadcastIntent(context, cls, action, key, value);
    }

    public static Intent buildBroadcastIntent(Context context, Class<?> cls, String action, String key, int value) {
        return createBroadcastIntent(context, cls, action, key, value);
    }

    public static Intent newWidgetActionIntent(Context context, Class<?> cls, String action, String key, int value) {
        return createBroadcastIntent(context, cls, action, key, value);
    }

    public static Intent newBroadcastIntent(Context context, Class<?> cls, String action, String key, int value) {
        return createBroadcastIntent(context, cls, action, key, value);
    }

    public static Intent createUpdateIntent(Context context, Class<?> cls, String action, String key, int value) {
        return createBroadcastIntent(context, cls, action, key, value);
    }

    public static Intent createIntentWithAction(Context context, Class<?> cls, String action, String key, int value) {
        return createBroadcastIntent(context, cls, action, key, value);
    }

    public static Intent createActionIntentWithExtra(Context context, Class<?> cls, String action, String key,
            int value) {
        return createBroadcastIntent(context, cls, action, key, value);
    }

    public static Intent newActionIntentWithIntExtra(Context context, Class<?> cls, String action, String key, int value) {
        return createBroadcastIntent(context, cls, action, key, value);
    }

    /**
     * Binds {@code pendingIntent} to the click of {@code viewId} and returns a new explicit intent
     * for {@code cls}, which the caller fills in for the next button.
     */
    public static Intent setClickAndCreateIntent(RemoteViews views, int viewId, PendingIntent pendingIntent,
            Context context, Class<?> cls) {
        // This only records the click in the RemoteViews; it takes effect once the caller pushes
        // those views through AppWidgetManager.
        views.setOnClickPendingIntent(viewId, pendingIntent);
        // Each call returns a fresh intent with no action and no extras.
        return new Intent(context, cls);
    }

    public static Intent bindClickAndCreateClassIntent(RemoteViews views, int viewId, PendingIntent pendingIntent,
            Context context, Class<?> cls) {
        // The three aliases down to bindLauncher forward unchanged and bind the same way.
        return setClickAndCreateIntent(views, viewId, pendingIntent, context, cls);
    }

    public static Intent setClickAndCreateComponentIntent(RemoteViews views, int viewId,
            PendingIntent pendingIntent, Context context, Class<?> cls) {
        return setClickAndCreateIntent(views, viewId, pendingIntent, context, cls);
    }

    public static Intent bindLauncher(RemoteViews views, int viewId, PendingIntent pendingIntent,
            Context context, Class<?> cls) {
        return setClickAndCreateIntent(views, viewId, pendingIntent, context, cls);
    }

    /**
     * Registers {@code receiver} (null reads the sticky broadcast only) for {@code action} and
     * returns the current sticky intent, e.g. ACTION_BATTERY_CHANGED.
     */
    public static Intent getStickyIntent(String action, Context context, BroadcastReceiver receiver) {
        // With a null receiver nothing is registered, and the call returns the last sticky intent
        // for the action, or null if none has been sent. A non-null receiver stays registered
        // until the caller unregisters it.
        return context.registerReceiver(receiver, new IntentFilter(action));
    }

    public static Intent registerReceiver(String action, Context context, BroadcastReceiver receiver) {
        // Same call under another name; it registers the receiver whenever one is passed.
        return getStickyIntent(action, context, receiver);
    }

    /** Activity PendingIntent for {@code new Intent(action)} with {@code intentFlags} added. */
    public static PendingIntent getPendingIntent(String action, int intentFlags, Context context, int requestCode,
            int pendingFlags) {
        // The intent is implicit, so the activity is chosen by action only when the click fires.
        Intent intent = new Intent(action);
        // intentFlags go on the Intent (activity launch flags), while pendingFlags go to
        // getActivity; the two sets of bits are not interchangeable.
        intent.addFlags(intentFlags);
        // On Android 12 and later, pendingFlags must contain FLAG_IMMUTABLE or FLAG_MUTABLE, or
        // getActivity throws.
        return PendingIntent.getActivity(context, requestCode, intent, pendingFlags);
    }

    public static PendingIntent activityPendingIntent(String action, int intentFlags, Context context,
            int requestCode, int pendingFlags) {
        return getPendingIntent(action, intentFlags, context, requestCode, pendingFlags);
    }

    // ---- text and formatting -----------------------------------------------------------------

    /** Current time formatted with {@code format}. */
    public static String formatNow(SimpleDateFormat format) {
        // The time is formatted in the format's own time zone and locale; because SimpleDateFormat
        // is not thread-safe, one instance must not be used by several threads at once.
        return format.format(new Date());
    }

    public static String formatTime(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Appends {@code value} and {@code suffix} to {@code sb}, e.g. 85 and "%" give "85%". */
    public static String concat(StringBuilder sb, int value, String suffix) {
        // The builder is changed in place, so a reused builder keeps growing: with "Level: "
        // already in sb, 85 and "%" return "Level: 85%", and a second call adds to that.
        sb.append(value).append(suffix);
        return sb.toString();
    }

    /** Text size in px: {@code sizeDp * density * densityAdj * screenAdj * orientationAdj}. */
    public static float calculateScaledTextSize(float sizeDp, float density, float densityAdjustment,
            float screenAdjustment, float orientationAdjustment) {
        // Example: 14 dp at density 2.0 with adjustments 1.0, 1.2 and 0.9 gives 14 × 2.0 = 28, ×
        // 1.2 = 33.6, × 0.9 = 30.24 px. An adjustment of 0 gives size 0.
        return sizeDp * density * densityAdjustment * screenAdjustment * orientationAdjustment;
    }

    public static float calculateTextSize(float sizeDp, float density, float densityAdjustment,
            float screenAdjustment, float orientationAdjustment) {
        // Forwards unchanged with the same argument order.
        return calculateScaledTextSize(sizeDp, density, densityAdjustment, screenAdjustment, orientationAdjustment);
    }

    // ---- logging -----------------------------------------------------------------------------

    /** Logs {@code message + value} under {@code tag}. */
    public static void logWithTag(String message, String value, String tag) {
        // A null value is appended as the text "null"; whether debug lines show depends on the
        // device's log level for the tag.
        Log.d(tag, message + value);
    }

    public static void logValue(String message, String value, String tag) {
        logWithTag(message, value, tag);
    }

    /** Logs {@code sb + count + suffix} under {@code tag}. */
    public static void logWithCount(StringBuilder sb, int count, String suffix, String tag) {
        // Like concat, this appends to the caller's builder, so logging twice with one builder
        // repeats the earlier text.
        sb.append(count).append(suffix);
        Log.d(tag, sb.toString());
    }

    public static void logCount(StringBuilder sb, int count, String suffix, String tag) {
        // Forwards unchanged; the builder is still changed in place.
        logWithCount(sb, count, suffix, tag);
    }
}
