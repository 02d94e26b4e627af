/*
 * Holds the static steps shared by the widget providers: finding placed widget ids, adding this
 * app's package to store-link intents, and building explicit, action, package and pending intents.
 * It also passes a widget class name to a service, formats times, builds keys and names by
 * appending a number, reads size options and tears down music widget state. Each group has one
 * core method, and its aliases forward the same arguments and return its result. Nothing is kept
 * in the class; releaseMediaWidgets empties maps that the caller owns.
 */
package widgetids;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Shared widget helpers: widget ids, store links, intents and pending intents, the
 * ThemeCheckerService hand-over, time formatting, preference keys and widget option sizes.
 * Many members are the same step under the different names the widgets call it by.
 */
public final class WidgetUtils {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private WidgetUtils() {
    }

    // ------------------------------------------------------------------ widget ids

    /** Ids of every placed widget of the provider {@code cls}. */
    public static int[] getWidgetIds(AppWidgetManager manager, Context context, Class<?> cls) {
        // The ComponentName built from context and cls names the provider, so only widgets placed
        // from that provider class are returned.
        return manager.getAppWidgetIds(new ComponentName(context, cls));
    }

    /** Same as {@link #getWidgetIds(AppWidgetManager, Context, Class)}, arguments in another order. */
    public static int[] getWidgetIds(Context context, Class<?> cls, AppWidgetManager manager) {
        // Only the argument order differs; the two aliases below use the first order.
        return getWidgetIds(manager, context, cls);
    }

    public static int[] getAppWidgetIds(AppWidgetManager manager, Context context, Class<?> cls) {
        return getWidgetIds(manager, context, cls);
    }

    public static int[] getPlacedWidgetIds(AppWidgetManager manager, Context context, Class<?> cls) {
        return getWidgetIds(manager, context, cls);
    }

    // ------------------------------------------------------------------ store links

    /**
     * Appends this app's package name to {@code url} (e.g. "market://details?id=") and sets the
     * result as the intent's data.
     */
    public static void setMarketUri(Context context, StringBuilder url, Intent intent) {
        // The builder is changed in place, so calling this twice with one builder appends the
        // package name twice. With prefix P and package a.b, the data becomes P followed by a.b.
        url.append(context.getPackageName());
        // Uri.parse does not validate its input, and setData clears any MIME type already set on
        // the intent.
        intent.setData(Uri.parse(url.toString()));
    }

    public static void setMarketData(Context context, StringBuilder url, Intent intent) {
        // Forwards unchanged; every alias from here down to appendPackageId adds the package and
        // sets the data in the same way.
        setMarketUri(context, url, intent);
    }

    public static void setPackageUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setStoreUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void appendPackageAndSetData(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setStoreLink(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void applyPackageUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setPackageData(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void appendMarketUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void applyStoreUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void appendMarketUrl(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void addMarketUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setMarketDetailsUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setPackageDetailsUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setPlayStoreData(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setMarketLink(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void applyMarketUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setDetailsUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void appendPackageData(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void appendPackageNameAndSetData(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void applyStoreLink(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void buildMarketUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setMarketIntent(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setDataWithPackage(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void setDataUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void fillUrlIntent(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    public static void sMarketUri(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    /**
     * Last alias of the store-link group; it forwards the same three arguments.
     */
    public static void appendPackageId(Context context, StringBuilder url, Intent intent) {
        setMarketUri(context, url, intent);
    }

    // ------------------------------------------------------------------ time formatting

    /** The current time in the given format. */
    public static String formatNow(DateFormat format) {
        // Formatted in the format's own time zone and locale; a shared DateFormat must not be used
        // by two threads at once.
        return format.format(new Date());
    }

    /**
     * The four aliases below forward unchanged, so each returns the current time, whatever its
     * name says.
     */
    public static String formatTime(DateFormat format) {
        return formatNow(format);
    }

    public static String formatDate(DateFormat format) {
        return formatNow(format);
    }

    public static String formatCurrent(DateFormat format) {
        return formatNow(format);
    }

    public static String formatCurrentDate(DateFormat format) {
        return formatNow(format);
    }

    /** The calendar's time in the given format. */
    public static String formatCalendar(Calendar calendar, DateFormat format) {
        // Only the calendar's instant is used: the output follows the format's time zone, not the
        // calendar's, so the two zones must match for the expected day or hour.
        return format.format(calendar.getTime());
    }

    public static String formatDate(Calendar calendar, DateFormat format) {
        // Both aliases forward unchanged to formatCalendar.
        return formatCalendar(calendar, format);
    }

    public static String formatDayName(Calendar calendar, DateFormat format) {
        return formatCalendar(calendar, format);
    }

    // ------------------------------------------------------------------ explicit intents

    /** An intent for the component {@code cls} with one string extra. */
    public static Intent createIntent(Context context, Class<?> cls, String key, String value) {
        // The extra is a String, so a receiver has to read it with getStringExtra; reading it as
        // an int finds nothing.
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        return intent;
    }

    /**
     * Forwards unchanged; the aliases down to buildIntent all build this same intent.
     */
    public static Intent createIntentWithExtra(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent createServiceIntent(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent serviceIntentWithExtra(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent createClassIntent(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent buildServiceIntent(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent createIntentForClass(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent createWidgetIntent(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent intentWithExtra(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    public static Intent buildIntent(Context context, Class<?> cls, String key, String value) {
        return createIntent(context, cls, key, value);
    }

    /** An intent for the component {@code cls} with the given action (e.g. a widget's own update). */
    public static Intent createActionIntent(Context context, Class<?> cls, String action) {
        // The action lets the receiving component tell this request apart; as the target is
        // explicit, no filter has to match it.
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return intent;
    }

    /**
     * This overload differs from the four-argument createIntent only by arity: three strings set
     * an action, four set a string extra.
     */
    public static Intent createIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    /**
     * The aliases down to buildImageUpdateIntent forward unchanged.
     */
    public static Intent newComponentActionIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    public static Intent createUpdateIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    public static Intent newActionIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    public static Intent buildUpdateIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    public static Intent createBroadcastIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    public static Intent buildImageUpdateIntent(Context context, Class<?> cls, String action) {
        return createActionIntent(context, cls, action);
    }

    // ------------------------------------------------------------------ ThemeCheckerService hand-over

    /**
     * Puts the widget class's canonical name under {@code key} (callers pass "class_toup") into
     * {@code intent}, then starts {@code service} (callers pass the same intent) as a service.
     */
    public static void startWithClassExtra(Class<?> widgetClass, Intent intent, String key,
                                           Context context, Intent service) {
        // The extra is written before the start because callers pass one intent as both arguments;
        // if a different object is passed as service, the name never reaches the service.
        // getCanonicalName returns null for anonymous and local classes, in which case null is
        // stored.
        intent.putExtra(key, widgetClass.getCanonicalName());
        try {
            // On Android 8 and later this throws IllegalStateException while the app is in the
            // background. The exception is swallowed, so callers get no sign that the service did
            // not start.
            context.startService(service);
        } catch (IllegalStateException ignored) {
            // Background start not allowed right now; the widget still draws.
        }
    }

    public static void putClassExtraAndStart(Class<?> widgetClass, Intent intent, String key,
                                             Context context, Intent service) {
        // Every alias from here down to sendBroadcastIntent forwards unchanged, so each one starts
        // the service, whatever its name says.
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startServiceWithClass(Class<?> widgetClass, Intent intent, String key,
                                             Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void putClassAndStartService(Class<?> widgetClass, Intent intent, String key,
                                               Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startWithClass(Class<?> widgetClass, Intent intent, String key,
                                      Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startUpdateService(Class<?> widgetClass, Intent intent, String key,
                                          Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void dispatchClassIntent(Class<?> widgetClass, Intent intent, String key,
                                           Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void sendWithClassExtra(Class<?> widgetClass, Intent intent, String key,
                                          Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startComponent(Class<?> widgetClass, Intent intent, String key,
                                      Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void putClassAndStart(Class<?> widgetClass, Intent intent, String key,
                                        Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void runServiceAction(Class<?> widgetClass, Intent intent, String key,
                                        Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void dispatchIntent(Class<?> widgetClass, Intent intent, String key,
                                      Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startUpdate(Class<?> widgetClass, Intent intent, String key,
                                   Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startService(Class<?> widgetClass, Intent intent, String key,
                                    Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void logClassName(Class<?> widgetClass, Intent intent, String key,
                                    Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startServiceForWidget(Class<?> widgetClass, Intent intent, String key,
                                             Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void sendIntent(Class<?> widgetClass, Intent intent, String key,
                                  Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void sendWidgetBroadcast(Class<?> widgetClass, Intent intent, String key,
                                           Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void putClassExtraAndStartService(Class<?> widgetClass, Intent intent, String key,
                                                    Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void sendClassBroadcast(Class<?> widgetClass, Intent intent, String key,
                                          Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void addClassExtra(Class<?> widgetClass, Intent intent, String key,
                                     Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void startServiceWithClassExtra(Class<?> widgetClass, Intent intent, String key,
                                                  Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void launchService(Class<?> widgetClass, Intent intent, String key,
                                     Context context, Intent service) {
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    public static void sendBroadcastIntent(Class<?> widgetClass, Intent intent, String key,
                                           Context context, Intent service) {
        // Last of the hand-over aliases; it also starts the service through startWithClassExtra.
        startWithClassExtra(widgetClass, intent, key, context, service);
    }

    // ------------------------------------------------------------------ intent filters

    /** A filter matching every given action. */
    public static IntentFilter createIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        // Actions are added in the given order; an empty argument list gives a filter with no
        // actions.
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    public static IntentFilter intentFilterOf(String... actions) {
        // The three aliases forward the varargs array unchanged.
        return createIntentFilter(actions);
    }

    public static IntentFilter buildFilter(String... actions) {
        return createIntentFilter(actions);
    }

    public static IntentFilter createFilter(String... actions) {
        return createIntentFilter(actions);
    }

    // ------------------------------------------------------------------ logging

    /** Logs {@code message} followed by the throwable's message as an error under {@code tag}. */
    public static void logError(Throwable e, CharSequence message, String tag) {
        // Only the message text is logged, not the stack trace; a throwable with no message adds
        // "null".
        Log.e(tag, message + e.getMessage());
    }

    public static void logFailure(Throwable e, CharSequence message, String tag) {
        // The three aliases below forward unchanged and log at error level.
        logError(e, message, tag);
    }

    public static void logException(Throwable e, CharSequence message, String tag) {
        logError(e, message, tag);
    }

    public static void logErrorMessage(Throwable e, CharSequence message, String tag) {
        logError(e, message, tag);
    }

    /** Logs {@code message} followed by the ids, e.g. "...: [3, 7]", at debug level under {@code tag}. */
    public static void logWidgetIds(int[] ids, CharSequence message, String tag) {
        // Arrays.toString gives "[]" for an empty array and "null" for a null one, so neither
        // throws.
        Log.d(tag, message + Arrays.toString(ids));
    }

    // ------------------------------------------------------------------ RemoteViews click chains

    /**
     * Sets {@code clickIntent} as the click of {@code viewId}, then returns the launch intent of
     * {@code packageName}, or null when that app is not installed.
     */
    public static Intent bindClickAndGetLaunchIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                     Context context, String packageName) {
        // The click is bound before the lookup, so the view keeps that click even when the lookup
        // returns null. Callers must check for null before wrapping the result in a PendingIntent.
        views.setOnClickPendingIntent(viewId, clickIntent);
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static Intent setClickAndGetLaunchIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                    Context context, String packageName) {
        // Both aliases forward unchanged, including the possible null result.
        return bindClickAndGetLaunchIntent(views, viewId, clickIntent, context, packageName);
    }

    public static Intent bindPackageIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                           Context context, String packageName) {
        return bindClickAndGetLaunchIntent(views, viewId, clickIntent, context, packageName);
    }

    /**
     * Sets {@code clickIntent} as the click of {@code viewId}, then returns a new intent with the
     * given action and flags.
     */
    public static Intent createActionIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                            String action, int flags) {
        // The click uses the caller's PendingIntent; the flags added below go only to the new
        // intent, not to it.
        views.setOnClickPendingIntent(viewId, clickIntent);
        Intent intent = new Intent(action);
        // These are Intent launch flags such as FLAG_ACTIVITY_NEW_TASK, needed when the returned
        // intent is started from a non-activity context.
        intent.addFlags(flags);
        return intent;
    }

    public static Intent bindClickAndCreateIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                  String action, int flags) {
        // The three aliases below forward unchanged to the five-argument createActionIntent.
        return createActionIntent(views, viewId, clickIntent, action, flags);
    }

    public static Intent bindClickAndCreateFlaggedIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                         String action, int flags) {
        return createActionIntent(views, viewId, clickIntent, action, flags);
    }

    public static Intent setClickAndCreateFlaggedIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                        String action, int flags) {
        return createActionIntent(views, viewId, clickIntent, action, flags);
    }

    /**
     * Sets {@code clickIntent} as the click of {@code viewId}, then returns a new intent with the
     * given action.
     */
    public static Intent bindActionIntent(RemoteViews views, int viewId, PendingIntent clickIntent, String action) {
        // Same as the flagged version but with no flags on the returned intent; a caller must add
        // FLAG_ACTIVITY_NEW_TASK itself before starting it from a widget or service context.
        views.setOnClickPendingIntent(viewId, clickIntent);
        return new Intent(action);
    }

    public static Intent bindClickAndCreateActionIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                        String action) {
        // The three aliases forward unchanged to bindActionIntent.
        return bindActionIntent(views, viewId, clickIntent, action);
    }

    public static Intent setClickAndCreateIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                 String action) {
        return bindActionIntent(views, viewId, clickIntent, action);
    }

    public static Intent setClickAndCreateActionIntent(RemoteViews views, int viewId, PendingIntent clickIntent,
                                                       String action) {
        return bindActionIntent(views, viewId, clickIntent, action);
    }

    /** Shows {@code imageRes} in {@code viewId}, then returns an intent for the component {@code cls}. */
    public static Intent setImageAndCreateIntent(Context context, RemoteViews views, int viewId, int imageRes,
                                                 Class<?> cls) {
        // As with click binding, the image appears only after the caller pushes these views
        // through AppWidgetManager.
        views.setImageViewResource(viewId, imageRes);
        // The returned intent has no action or extras yet; the caller fills it in.
        return new Intent(context, cls);
    }

    // ------------------------------------------------------------------ package intents

    /** An intent with the given action aimed at one package. */
    public static Intent createPackageIntent(String action, String packageName) {
        Intent intent = new Intent(action);
        // setPackage limits resolution to that one package; if it is not installed or has no
        // match, the intent resolves to nothing.
        intent.setPackage(packageName);
        return intent;
    }

    public static Intent intentForPackage(String action, String packageName) {
        // The five aliases below forward unchanged.
        return createPackageIntent(action, packageName);
    }

    public static Intent newPackageIntent(String action, String packageName) {
        return createPackageIntent(action, packageName);
    }

    public static Intent resolveHandsFreeIntent(String action, String packageName) {
        return createPackageIntent(action, packageName);
    }

    public static Intent createLaunchIntent(String action, String packageName) {
        return createPackageIntent(action, packageName);
    }

    public static Intent buildActionIntent(String action, String packageName) {
        return createPackageIntent(action, packageName);
    }

    // ------------------------------------------------------------------ pending intents and activities

    /** A PendingIntent that starts an activity for the given action. */
    public static PendingIntent getActionPendingIntent(Context context, String action, int requestCode, int flags) {
        // The intent is implicit and has no launch flags. The request code and flags decide
        // whether an existing matching PendingIntent is reused or updated. On Android 12 and
        // later, flags must include FLAG_IMMUTABLE or FLAG_MUTABLE.
        return PendingIntent.getActivity(context, requestCode, new Intent(action), flags);
    }

    public static PendingIntent createActivityPendingIntent(Context context, String action, int requestCode,
                                                            int flags) {
        // Every alias down to getActivityForAction forwards unchanged, so each returns the same
        // kind of PendingIntent, whatever its name says.
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent pendingActivity(Context context, String action, int requestCode, int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent activityPendingIntent(Context context, String action, int requestCode, int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent newActivityPendingIntent(Context context, String action, int requestCode,
                                                         int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent pendingActivityIntent(Context context, String action, int requestCode, int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent pendingActivityForAction(Context context, String action, int requestCode,
                                                         int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent actionPendingIntent(Context context, String action, int requestCode, int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent getSettingsPendingIntent(Context context, String action, int requestCode,
                                                         int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent createActionPendingIntent(Context context, String action, int requestCode,
                                                          int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent getActivityPendingIntent(Context context, String action, int requestCode,
                                                         int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent settingsPendingIntent(Context context, String action, int requestCode, int flags) {
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    public static PendingIntent getActivityForAction(Context context, String action, int requestCode, int flags) {
        // Last pending-intent alias; it forwards the same four arguments.
        return getActionPendingIntent(context, action, requestCode, flags);
    }

    /** Starts the activity for {@code action} with the given intent flags. */
    public static void startActionActivity(Context context, String action, int flags) {
        Intent intent = new Intent(action);
        // When context is not an activity, flags must include FLAG_ACTIVITY_NEW_TASK or
        // startActivity throws. If no activity handles the action, ActivityNotFoundException is
        // thrown.
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void startActivityForAction(Context context, String action, int flags) {
        // Forwards unchanged, with the same preconditions on flags and action.
        startActionActivity(context, action, flags);
    }

    // ------------------------------------------------------------------ preferences

    /** Writes one boolean into the named preferences file. */
    public static void putPrefBoolean(Context context, String name, int mode, String key, boolean value) {
        // name and mode choose the preferences file, so the value lands in that file, not in the
        // default preferences.
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putBoolean(key, value);
        // apply writes to memory at once and to disk in the background, and reports no failure;
        // readers in this process see the new value right away.
        editor.apply();
    }

    public static void putBooleanInPrefsFile(Context context, String name, int mode, String key, boolean value) {
        putPrefBoolean(context, name, mode, key, value);
    }

    // ------------------------------------------------------------------ keys and names

    /** A per-widget key: {@code prefix} followed by the id, e.g. (12, "location") gives "location12". */
    public static String prefKey(int id, String prefix) {
        // Plain concatenation with no separator, so prefix "a1" with id 2 and prefix "a" with id
        // 12 both give "a12"; prefixes must be chosen so their keys cannot meet.
        return prefix + id;
    }

    public static String widgetKey(int id, String prefix) {
        // The five aliases below forward unchanged and build the same key.
        return prefKey(id, prefix);
    }

    public static String buildKey(int id, String prefix) {
        return prefKey(id, prefix);
    }

    public static String keyWithId(int id, String prefix) {
        return prefKey(id, prefix);
    }

    public static String locationPrefKey(int id, String prefix) {
        return prefKey(id, prefix);
    }

    public static String concat(int id, String prefix) {
        return prefKey(id, prefix);
    }

    /** A numbered name: {@code prefix} followed by the number, e.g. (40, "progress_usage_"). */
    public static String withPrefix(int number, String prefix) {
        // Example: 40 with prefix "dot_" gives "dot_40"; a negative number keeps its minus sign,
        // as in "dot_-1".
        return prefix + number;
    }

    public static String numberedName(int number, String prefix) {
        // The four aliases below forward unchanged.
        return withPrefix(number, prefix);
    }

    public static String buildDrawableName(int number, String prefix) {
        return withPrefix(number, prefix);
    }

    public static String buildDotId(int number, String prefix) {
        return withPrefix(number, prefix);
    }

    public static String getButtonIdName(int number, String prefix) {
        return withPrefix(number, prefix);
    }

    /** The value followed by {@code suffix}, e.g. (85, "%") gives "85%". */
    public static String formatPercent(int value, String suffix) {
        // Plain concatenation: -5 with "%" gives "-5%", and a null suffix gives "85null".
        return value + suffix;
    }

    /** {@code text} followed by {@code suffix}. */
    public static String formatMessage(String text, String suffix) {
        // A null on either side is turned into the text "null" instead of throwing.
        return text + suffix;
    }

    /** The parts joined in order (used for request URLs). */
    public static String concat(String... parts) {
        // A null part is appended as "null", and no parts at all give the empty string.
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String buildForecastUrl(String... parts) {
        // The three aliases forward the varargs array unchanged, so URL parts are joined with no
        // separator or encoding.
        return concat(parts);
    }

    public static String buildUrl(String... parts) {
        return concat(parts);
    }

    public static String buildWeatherUrl(String... parts) {
        return concat(parts);
    }

    // ------------------------------------------------------------------ widget option sizes

    /**
     * Reads the three given options (callers pass min width, min height, max height) and
     * returns the last one, in dp; 0 when it is missing.
     */
    public static int readWidgetSize(Bundle options, String firstKey, String secondKey, String sizeKey) {
        options.getInt(firstKey);
        options.getInt(secondKey);
        // Only the value under the third key is returned; the two reads before it do not affect
        // the result.
        return options.getInt(sizeKey);
    }

    public static int getOptionHeight(Bundle options, String firstKey, String secondKey, String sizeKey) {
        // Every alias down to getIntOption forwards unchanged, so each returns the value under the
        // third key, whatever its name says.
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int getWidgetSize(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int readFirstInt(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int getMinDimension(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int computeWidgetSize(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int getWidgetDimension(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int getMaxHeightOption(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int getMinSize(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int getSizeFromOptions(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    public static int getIntOption(Bundle options, String firstKey, String secondKey, String sizeKey) {
        return readWidgetSize(options, firstKey, secondKey, sizeKey);
    }

    // ------------------------------------------------------------------ music widgets

    /**
     * Releases what a music widget holds once none of it is placed: stops its media monitor
     * service, interrupts its progress threads and unregisters each callback from the controller
     * it was registered on.
     */
    public static void releaseMediaWidgets(Context context, Class<?> monitorService, Map<Integer, WeakReference<Thread>> threads,
            Map<Integer, MediaController.Callback> callbacks, Map<Integer, MediaController> controllers) {
        // Stopping a service that is not running does nothing and does not throw.
        context.stopService(new Intent(context, monitorService));
        for (WeakReference<Thread> threadRef : threads.values()) {
            // A WeakReference returns null once its thread has been collected, so collected
            // threads are skipped.
            Thread thread = threadRef.get();
            if (thread != null) {
                // interrupt only sets a flag or wakes a blocking call; a thread stops only if its
                // own loop checks for it.
                thread.interrupt();
            }
        }
        // Emptied after the loop so no reference stays behind for the next placed widget.
        threads.clear();
        // The loop walks the callbacks' keys and removes only from controllers, so the map being
        // iterated never changes under it.
        for (Integer id : callbacks.keySet()) {
            // Removing the controller as well drops the widget's reference to it; a controller
            // that has no callback entry is never removed here.
            MediaController controller = controllers.remove(id);
            if (controller != null) {
                // Unregistering on the same controller the callback was registered on stops it
                // from receiving further playback changes.
                controller.unregisterCallback(callbacks.get(id));
            }
        }
        // Cleared last, because the loop above still needs each callback to unregister it.
        callbacks.clear();
    }
}
