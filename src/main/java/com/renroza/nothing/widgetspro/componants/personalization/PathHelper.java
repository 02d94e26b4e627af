package com.renroza.nothing.widgetspro.componants.personalization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.Log;

/**
 * Steps the shaped widgets share. Most are path steps of the outlines the photo widgets draw in a
 * 389x389 design box scaled to the bitmap: each adds one segment to the path and returns the next
 * scaled coordinate the caller passes straight into its following path call, so it must be
 * evaluated (as an argument) before that call appends. The rest read the image rotation
 * interval, arm the rotation alarm and log.
 */
public final class PathHelper {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private PathHelper() {
    }

    // ---- relative vertical step: rLineTo(dx, a * b), returns c * d ----

    /**
     * Adds {@code rLineTo(dx, a * b)} to {@code path} and returns {@code c * d}. Used for the straight
     * side of a rounded square, e.g. (298.5, scaleY, path, 0, scaleY, 24.990887) runs the right edge down
     * and returns the first control y of the next corner.
     */
    public static float rLineToScaledY(float a, float b, Path path, float dx, float c, float d) {
        // Only the y offset is scaled here; dx goes in as given, so horizontal movement must
        // arrive already scaled. With scaleY 0.5, (298.5, 0.5, path, 0, ...) moves the pen 149.25
        // px down from wherever the last segment ended.
        path.rLineTo(dx, a * b);
        // The returned product has no link to the path; its meaning comes only from where the
        // caller passes it, and the two factors may come in either order, as the horizontal
        // example shows.
        return c * d;
    }

    /**
     * Every alias in this group passes its six arguments through unchanged, so each behaves
     * exactly like rLineToScaledY and any change there changes them all.
     */
    public static float w(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float rLineToThenScale(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float rLineToAndScale(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float rLineToYAndScale(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float rLineToScaledDy(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float rLineToScaled(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float offsetW(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float lineToAndScale(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    public static float lineByYAndScale(float a, float b, Path path, float dx, float c, float d) {
        return rLineToScaledY(a, b, path, dx, c, d);
    }

    // ---- relative horizontal step: rLineTo(a * b, dy), returns c * d ----

    /**
     * Adds {@code rLineTo(a * b, dy)} to {@code path} and returns {@code c * d}, e.g.
     * (-298.5, scaleX, path, 0, -24.990887, scaleX) runs the bottom edge left and returns the first
     * control x of the next corner.
     */
    public static float rLineToScaledX(float a, float b, Path path, float dy, float c, float d) {
        // Only the x offset is scaled; dy is used as given. With scaleX 0.5, -298.5 moves the pen
        // 149.25 px left of the current point.
        path.rLineTo(a * b, dy);
        return c * d;
    }

    /**
     * Same as rLineToScaledX; every alias in this group forwards its arguments unchanged.
     */
    public static float v(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    public static float rLineToXAndScale(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    public static float rLineToXThenScale(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    public static float rLineToScaledDx(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    public static float relativeLineToAndScale(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    public static float offsetV(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    public static float lineToAndScaleX(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    public static float lineByXAndScale(float a, float b, Path path, float dy, float c, float d) {
        return rLineToScaledX(a, b, path, dy, c, d);
    }

    // ---- start of an outline: moveTo(x, a * b), returns c * d ----

    /** Starts {@code path} at {@code (x, a * b)} and returns {@code c * d}. */
    public static float moveToAndScale(float a, float b, Path path, float x, float c, float d) {
        // moveTo is absolute, unlike the rLineTo steps: x is used unscaled, only y is scaled, and
        // a new contour begins, leaving any earlier contour as it was.
        path.moveTo(x, a * b);
        return c * d;
    }

    /**
     * Same as moveToAndScale; the aliases below forward unchanged.
     */
    public static float b(float a, float b, Path path, float x, float c, float d) {
        return moveToAndScale(a, b, path, x, c, d);
    }

    public static float moveToScaled(float a, float b, Path path, float x, float c, float d) {
        return moveToAndScale(a, b, path, x, c, d);
    }

    /**
     * This six-argument moveToScaledY only moves and returns c * d. The five-argument overload
     * further down also adds a lineTo and returns the scaled y, so the argument count decides
     * which one runs.
     */
    public static float moveToScaledY(float a, float b, Path path, float x, float c, float d) {
        return moveToAndScale(a, b, path, x, c, d);
    }

    public static float moveToThenScale(float a, float b, Path path, float x, float c, float d) {
        return moveToAndScale(a, b, path, x, c, d);
    }

    // ---- start of an outline with a zero-length first segment ----

    /**
     * Starts {@code path} at {@code (x, a * b)}, adds {@code lineTo(lineX, a * b)} and returns the
     * scaled y {@code a * b}, which callers reuse to end the outline where it began.
     */
    public static float moveToAndLineTo(float a, float b, Path path, float x, float lineX) {
        // The scaled y is computed once and shared by the move and the line, so the first segment
        // is always horizontal and has zero length only when lineX equals x. With a 10 and b 2 the
        // outline starts at (x, 20) and the caller gets 20 back.
        float y = a * b;
        path.moveTo(x, y);
        path.lineTo(lineX, y);
        return y;
    }

    public static float u(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    /**
     * Shares its name with the six-argument moveToScaledY, which only moves; this one adds the
     * horizontal segment and returns the start y.
     */
    public static float moveToScaledY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    /**
     * This five-argument moveAndLineTo returns the start y; the seven-argument overload below
     * returns c * d instead.
     */
    public static float moveAndLineTo(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveAndLineToScaledY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveLineTo(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveToAndGetY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveToReturningY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveToReturnY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveToStart(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveToLineTo(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float moveToAndScaleY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float startAtScaledY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    public static float beginPathReturnY(float a, float b, Path path, float x, float lineX) {
        return moveToAndLineTo(a, b, path, x, lineX);
    }

    /**
     * Starts {@code path} at {@code (x, a * b)}, adds {@code lineTo(lineX, a * b)} and returns
     * {@code c * d}, the first control x of the curve that follows.
     */
    public static float moveAndLineTo(float a, float b, Path path, float x, float lineX, float c, float d) {
        // The start y is dropped here, so a caller that needs it to end the outline must compute a
        // * b again.
        moveToAndLineTo(a, b, path, x, lineX);
        return c * d;
    }

    public static float c(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float offsetC(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float moveLineToScaled(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float moveLineToAndScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float moveLineAndScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float moveAndLineToThenScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float moveToAndScaleX(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float moveToLineToScaled(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float moveToLineToAndScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float startPathAndScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float startPathScaled(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float startPathThenScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float startAtAndScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float startAtThenScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float beginPathThenScale(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    public static float beginAtScaledY(float a, float b, Path path, float x, float lineX, float c, float d) {
        return moveAndLineTo(a, b, path, x, lineX, c, d);
    }

    // ---- end of an outline ----

    /** Adds {@code lineTo(x, y)} to {@code path}, closes it and clips {@code canvas} to {@code clip}. */
    public static void closeAndClip(Path path, float x, float y, Canvas canvas, Path clip) {
        // The explicit lineTo sets the last point before close, which then draws back to the most
        // recent moveTo and adds no extra segment when (x, y) already equals that start.
        path.lineTo(x, y);
        path.close();
        // The clip comes from clip, which need not be path. It intersects with the canvas's
        // current clip and holds for every later draw until a restore, so a caller wanting a fresh
        // clip must save before and restore after.
        canvas.clipPath(clip);
    }

    public static void s(Path path, float x, float y, Canvas canvas, Path clip) {
        closeAndClip(path, x, y, canvas, clip);
    }

    public static void lineToCloseAndClip(Path path, float x, float y, Canvas canvas, Path clip) {
        closeAndClip(path, x, y, canvas, clip);
    }

    public static void lineCloseAndClip(Path path, float x, float y, Canvas canvas, Path clip) {
        closeAndClip(path, x, y, canvas, clip);
    }

    public static void closeToStart(Path path, float x, float y, Canvas canvas, Path clip) {
        closeAndClip(path, x, y, canvas, clip);
    }

    public static void clipArc(Path path, float x, float y, Canvas canvas, Path clip) {
        closeAndClip(path, x, y, canvas, clip);
    }

    // ---- image rotation interval ----

    /**
     * Returns the int stored under {@code prefix + widgetId} (or {@code defValue}) times
     * {@code factor}: the rotation interval is stored in minutes (default 30), so
     * ("intervalc_", id, prefs, 30, 60) gives seconds, 1800 when nothing is stored.
     */
    public static int getScaledInt(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        // The key is the prefix followed by the decimal id, so "intervalc_" and 42 give
        // "intervalc_42". The product is int arithmetic: a stored value above Integer.MAX_VALUE /
        // factor (35791394 for factor 60) wraps. A key holding a non-int value makes getInt throw
        // ClassCastException.
        return prefs.getInt(prefix + widgetId, defValue) * factor;
    }

    public static int g(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getIntScaled(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getIndexedIntScaled(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getIndexedIntMultiplied(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getScaledIndexedInt(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getIntTimes(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getIntPrefTimes(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getIntervalSeconds(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int getIntervalValue(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int readInterval(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    public static int readIntervalSeconds(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
        return getScaledInt(prefix, widgetId, prefs, defValue, factor);
    }

    // ---- rotation alarm (one-shot; the widget re-arms it each time it fires) ----

    /**
     * Arms an exact alarm of {@code type} (an elapsed-realtime type) that fires {@code intervalMillis}
     * from now, allowed while idle.
     */
    public static void scheduleAlarm(long intervalMillis, AlarmManager alarmManager, int type,
                                     PendingIntent pendingIntent) {
        // The trigger is read on the elapsed-realtime clock, which counts from boot including
        // sleep, so type must be an ELAPSED_REALTIME variant for the sum to mean intervalMillis
        // from now. 1800 seconds must arrive as 1800000. Arming again with an equal PendingIntent
        // replaces the earlier alarm rather than adding a second.
        alarmManager.setExactAndAllowWhileIdle(type, SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
    }

    public static void p(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    /**
     * Despite its name this arms the same one-shot alarm; nothing repeats unless it is called
     * again.
     */
    public static void setRepeatingAlarm(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    public static void setAlarm(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    /**
     * Also one-shot, like setRepeatingAlarm.
     */
    public static void scheduleRepeating(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    // ---- logging ----

    /** Logs {@code message + widgetId} at debug level under {@code tag}. */
    public static void logWidget(int widgetId, String message, String tag) {
        Log.d(tag, message + widgetId);
    }

    public static void logWidgetId(int widgetId, String message, String tag) {
        logWidget(widgetId, message, tag);
    }

    /**
     * value may be any int, not only a widget id; it is appended after message in the same way.
     */
    public static void logDimension(int value, String message, String tag) {
        logWidget(value, message, tag);
    }

    /** Logs {@code before + widgetId + middle + value} at debug level under {@code tag}. */
    public static void logUpdate(String before, int widgetId, String middle, String value, String tag) {
        Log.d(tag, before + widgetId + middle + value);
    }

    public static void logPath(String before, int widgetId, String middle, String value, String tag) {
        logUpdate(before, widgetId, middle, value, tag);
    }

    /** Logs {@code firstLabel + first + secondLabel + second} at debug level under {@code tag}. */
    public static void logTwoValues(int first, int second, String firstLabel, String secondLabel, String tag) {
        // The labels follow the values in the parameter list but precede them in the message: (3,
        // 4, "w=", " h=", tag) logs "w=3 h=4".
        Log.d(tag, firstLabel + first + secondLabel + second);
    }

    /** Returns a builder holding {@code a + b + c}, e.g. ("Error reading from ", uri, ": "). */
    public static StringBuilder concat(String a, String b, String c) {
        // A builder is returned rather than a String so a caller can append more before calling
        // toString.
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb;
    }

    public static StringBuilder buildMessage(String a, String b, String c) {
        return concat(a, b, c);
    }
}
