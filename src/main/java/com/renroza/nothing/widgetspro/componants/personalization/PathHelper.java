/*
 * Builds clipping outlines for the photo widgets one segment at a time, and supplies the small
 * preference, scheduling and logging steps those widgets repeat. Each path step multiplies design
 * coordinates by a scale factor, appends a move or line to the caller's Path, and hands back the
 * next scaled value. A drawing routine can therefore nest these calls inside the arguments of its
 * own curve calls and keep one running chain. An outline starts with a moveTo step, continues
 * through the relative vertical and horizontal steps, and ends with closeAndClip, which seals the
 * path and restricts the Canvas. getScaledInt turns a stored per-widget interval into another
 * unit, and scheduleAlarm arms the next single timer from it. All methods are static and keep no
 * state, and most forward unchanged to one of a few core steps.
 */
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
     * Private and empty, so code outside the class cannot create an instance and everything is
     * reached through the static methods.
     */
    private PathHelper() {
    }

    // ---- relative vertical step: rLineTo(dx, dyFactor1 * dyFactor2), returns nextFactor1 * nextFactor2 ----

    /**
     * Adds {@code rLineTo(dx, dyFactor1 * dyFactor2)} to {@code path} and returns
     * {@code nextFactor1 * nextFactor2}. Used for the straight side of a rounded square, e.g.
     * (298.5, scaleY, path, 0, scaleY, 24.990887) runs the right edge down and returns the first control y
     * of the next corner.
     */
    public static float rLineToScaledY(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        // dx is used as an already scaled offset, usually 0 for a vertical edge, while dy is built
        // from its two factors. With a scale of 2, a dyFactor1 of 298.5 moves the pen 597 pixels
        // down from the current point.
        path.rLineTo(dx, dyFactor1 * dyFactor2);
        // The product is computed after the segment is appended. Java evaluates call arguments
        // left to right, so when the caller's enclosing curve call receives this value, the line
        // is already in the path. With scale 2 and 24.990887 the result is 49.981774.
        return nextFactor1 * nextFactor2;
    }

    /**
     * Forwards unchanged to rLineToScaledY, as do the siblings below. A change to rLineToScaledY
     * changes all of them, so keep the argument order (dy factors, path, dx, next factors) when
     * calling any of them.
     */
    public static float rLineToScaledYThenScale(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    public static float rLineToThenScale(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    public static float rLineToAndScale(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    public static float rLineToYAndScale(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    public static float rLineToScaledDy(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    public static float rLineToScaled(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    /**
     * offsetW appends a relative line exactly as rLineToScaledY does, so the path gains a drawn
     * segment rather than just a moved pen.
     */
    public static float offsetW(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    /**
     * lineToAndScale forwards to the relative rLineTo step, so dx and the scaled dy are offsets
     * from the current point, not absolute coordinates.
     */
    public static float lineToAndScale(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    public static float lineByYAndScale(float dyFactor1, float dyFactor2, Path path, float dx, float nextFactor1, float nextFactor2) {
        return rLineToScaledY(dyFactor1, dyFactor2, path, dx, nextFactor1, nextFactor2);
    }

    // ---- relative horizontal step: rLineTo(dxFactor1 * dxFactor2, dy), returns nextFactor1 * nextFactor2 ----

    /**
     * Adds {@code rLineTo(dxFactor1 * dxFactor2, dy)} to {@code path} and returns
     * {@code nextFactor1 * nextFactor2}, e.g. (-298.5, scaleX, path, 0, -24.990887, scaleX) runs the bottom
     * edge left and returns the first control x of the next corner.
     */
    public static float rLineToScaledX(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        // Mirrors the vertical step: dy passes through as an already scaled offset, usually 0, and
        // dx is the product. With scaleX 2, a dxFactor1 of -298.5 moves the pen 597 pixels left.
        path.rLineTo(dxFactor1 * dxFactor2, dy);
        // The result does not depend on the path. With scaleX 2 the example gives -24.990887 * 2 =
        // -49.981774, which the caller feeds straight into its next curve call.
        return nextFactor1 * nextFactor2;
    }

    /**
     * Forwards unchanged to rLineToScaledX, as do the siblings below, with the x factors first and
     * the unscaled dy after the path.
     */
    public static float rLineToScaledXThenScale(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    public static float rLineToXAndScale(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    public static float rLineToXThenScale(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    public static float rLineToScaledDx(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    public static float relativeLineToAndScale(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    /**
     * offsetV is the horizontal step: it scales dx, not dy, and forwards unchanged to
     * rLineToScaledX.
     */
    public static float offsetV(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    /**
     * Like its siblings, lineToAndScaleX is relative to the current point, because it reaches
     * rLineTo.
     */
    public static float lineToAndScaleX(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    public static float lineByXAndScale(float dxFactor1, float dxFactor2, Path path, float dy, float nextFactor1, float nextFactor2) {
        return rLineToScaledX(dxFactor1, dxFactor2, path, dy, nextFactor1, nextFactor2);
    }

    // ---- start of an outline: moveTo(x, yFactor1 * yFactor2), returns nextFactor1 * nextFactor2 ----

    /** Starts {@code path} at {@code (x, yFactor1 * yFactor2)} and returns {@code nextFactor1 * nextFactor2}. */
    public static float moveToAndScale(float yFactor1, float yFactor2, Path path, float x, float nextFactor1, float nextFactor2) {
        // moveTo is absolute, so x must already be in bitmap pixels while y is scaled here. On a
        // path that already holds a contour, this starts a new contour instead of joining the old
        // one.
        path.moveTo(x, yFactor1 * yFactor2);
        // Nothing has been drawn yet, so the returned product usually becomes the first coordinate
        // of the outline's first segment; factors 30 and 2 give 60.
        return nextFactor1 * nextFactor2;
    }

    /**
     * Forwards unchanged to moveToAndScale, which only moves the pen and appends no line.
     */
    public static float moveToScaledYThenScale(float yFactor1, float yFactor2, Path path, float x, float nextFactor1, float nextFactor2) {
        return moveToAndScale(yFactor1, yFactor2, path, x, nextFactor1, nextFactor2);
    }

    public static float moveToScaled(float yFactor1, float yFactor2, Path path, float x, float nextFactor1, float nextFactor2) {
        return moveToAndScale(yFactor1, yFactor2, path, x, nextFactor1, nextFactor2);
    }

    public static float moveToScaledY(float yFactor1, float yFactor2, Path path, float x, float nextFactor1, float nextFactor2) {
        return moveToAndScale(yFactor1, yFactor2, path, x, nextFactor1, nextFactor2);
    }

    public static float moveToThenScale(float yFactor1, float yFactor2, Path path, float x, float nextFactor1, float nextFactor2) {
        return moveToAndScale(yFactor1, yFactor2, path, x, nextFactor1, nextFactor2);
    }

    // ---- start of an outline with a zero-length first segment ----

    /**
     * Starts {@code path} at {@code (x, yFactor1 * yFactor2)}, adds {@code lineTo(lineX, yFactor1 * yFactor2)}
     * and returns the scaled y {@code yFactor1 * yFactor2}, which callers reuse to end the outline where it
     * began.
     */
    public static float moveToAndLineTo(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        // The scaled y is computed once and shared by both calls, so the start point, the end of
        // the first line and the returned value all hold exactly the same height.
        float y = yFactor1 * yFactor2;
        // Starts a fresh contour at this absolute point and leaves any earlier contour in path as
        // it was.
        path.moveTo(x, y);
        // When lineX equals x, this segment has zero length but still records a line command at
        // the start point. A larger lineX draws a horizontal top edge out to lineX.
        path.lineTo(lineX, y);
        // Callers pass this value back to closeAndClip as the final y, so the last lineTo lands at
        // the starting height and close() adds no slanted edge.
        return y;
    }

    public static float moveAndLineToReturningY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    /**
     * This moveToScaledY and moveAndLineTo are told apart from their six- and seven-argument
     * namesakes only by how many floats they take. Passing one float too many or too few quietly
     * selects a different step: move only, or move and line returning the next factor product.
     */
    public static float moveToScaledY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveAndLineTo(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveAndLineToScaledY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveLineTo(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveToAndGetY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveToReturningY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveToReturnY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveToStart(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveToLineTo(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float moveToAndScaleY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float startAtScaledY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    public static float beginPathReturnY(float yFactor1, float yFactor2, Path path, float x, float lineX) {
        return moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
    }

    /**
     * Starts {@code path} at {@code (x, yFactor1 * yFactor2)}, adds {@code lineTo(lineX, yFactor1 * yFactor2)}
     * and returns {@code nextFactor1 * nextFactor2}, the first control x of the curve that follows.
     */
    public static float moveAndLineTo(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        // The scaled y returned by the inner call is discarded. A caller that also needs it to
        // close the outline must recompute yFactor1 * yFactor2 or use the five-argument form.
        moveToAndLineTo(yFactor1, yFactor2, path, x, lineX);
        // With nextFactor1 24.990887 and nextFactor2 2 this returns 49.981774, after the start
        // point and first line are already in the path.
        return nextFactor1 * nextFactor2;
    }

    /**
     * Forwards unchanged to the seven-argument moveAndLineTo, as do the siblings below, so each of
     * them starts a new contour.
     */
    public static float moveAndLineToScaledYThenScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    /**
     * offsetC starts a new contour and draws its first line exactly as moveAndLineTo does.
     */
    public static float offsetC(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float moveLineToScaled(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float moveLineToAndScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float moveLineAndScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float moveAndLineToThenScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float moveToAndScaleX(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float moveToLineToScaled(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float moveToLineToAndScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float startPathAndScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float startPathScaled(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float startPathThenScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float startAtAndScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float startAtThenScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float beginPathThenScale(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    public static float beginAtScaledY(float yFactor1, float yFactor2, Path path, float x, float lineX, float nextFactor1, float nextFactor2) {
        return moveAndLineTo(yFactor1, yFactor2, path, x, lineX, nextFactor1, nextFactor2);
    }

    // ---- end of an outline ----

    /** Adds {@code lineTo(x, y)} to {@code path}, closes it and clips {@code canvas} to {@code clip}. */
    public static void closeAndClip(Path path, float x, float y, Canvas canvas, Path clip) {
        // The final line goes to an absolute point, normally where the outline began. If the point
        // differs, close() adds a straight edge back to the contour's start.
        path.lineTo(x, y);
        // Must come after the final lineTo, because a line added after close() starts a new
        // contour from the start point instead of finishing this one.
        path.close();
        // The clip is taken from clip, not from path, so a caller that built its outline in path
        // must pass that same object for it to take effect. The clip intersects any clip already
        // on canvas and lasts until the canvas is restored, so only drawing issued after this call
        // is masked.
        canvas.clipPath(clip);
    }

    /**
     * Forwards unchanged to closeAndClip, as do the siblings below.
     */
    public static void closePathAndClip(Path path, float x, float y, Canvas canvas, Path clip) {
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

    /**
     * clipArc adds no arc: it draws a straight final line, closes and clips exactly as
     * closeAndClip does.
     */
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
        // The key is built by string concatenation, so prefix "intervalc_" and widget 12 read
        // "intervalc_12", and a stored 5 with factor 60 yields 300. The product is plain int
        // arithmetic and wraps past Integer.MAX_VALUE. getInt throws ClassCastException if a value
        // of another type is stored under that key.
        return prefs.getInt(prefix + widgetId, defValue) * factor;
    }

    /**
     * Forwards unchanged to getScaledInt, as do the siblings below, with the same key rule and
     * default.
     */
    public static int getIntForWidgetTimes(String prefix, int widgetId, SharedPreferences prefs, int defValue, int factor) {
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

    /**
     * The unit of the result follows factor alone: 60 turns stored minutes into seconds, and 60000
     * turns them into milliseconds ready for scheduleAlarm.
     */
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
        // The trigger is measured on the elapsed-realtime clock (milliseconds since boot, sleep
        // included), so it matches only the ELAPSED_REALTIME types; an RTC type would read it as a
        // wall-clock time long past. 1800 seconds passed as 1,800,000 ms fires thirty minutes
        // after this call. Setting again with an equal PendingIntent replaces the pending alarm
        // rather than adding a second one.
        alarmManager.setExactAndAllowWhileIdle(type, SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
    }

    /**
     * Forwards unchanged to scheduleAlarm, as do the siblings below.
     */
    public static void scheduleExactAlarm(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    /**
     * Like every form here, setRepeatingAlarm sets one exact firing, not a platform repeating
     * alarm.
     */
    public static void setRepeatingAlarm(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    public static void setAlarm(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    public static void scheduleRepeating(long intervalMillis, AlarmManager alarmManager, int type, PendingIntent pendingIntent) {
        scheduleAlarm(intervalMillis, alarmManager, type, pendingIntent);
    }

    // ---- logging ----

    /** Logs {@code message + widgetId} at debug level under {@code tag}. */
    public static void logWidget(int widgetId, String message, String tag) {
        // The int is appended after message with no separator, so (7, "id=", tag) logs id=7.
        Log.d(tag, message + widgetId);
    }

    /**
     * Forwards unchanged to logWidget.
     */
    public static void logWidgetId(int widgetId, String message, String tag) {
        logWidget(widgetId, message, tag);
    }

    /**
     * logDimension passes its value where the widget id goes, so the number is appended to message
     * the same way.
     */
    public static void logDimension(int value, String message, String tag) {
        logWidget(value, message, tag);
    }

    /** Logs {@code before + widgetId + middle + value} at debug level under {@code tag}. */
    public static void logUpdate(String before, int widgetId, String middle, String value, String tag) {
        // Pieces join in argument order with nothing inserted between them, so any spacing must
        // sit inside before and middle. ("widget ", 3, " path ", "ok") logs widget 3 path ok.
        Log.d(tag, before + widgetId + middle + value);
    }

    /**
     * Forwards unchanged to logUpdate with the same argument order.
     */
    public static void logPath(String before, int widgetId, String middle, String value, String tag) {
        logUpdate(before, widgetId, middle, value, tag);
    }

    /** Logs {@code firstLabel + first + secondLabel + second} at debug level under {@code tag}. */
    public static void logTwoValues(int first, int second, String firstLabel, String secondLabel, String tag) {
        // Each label is placed before its value, the reverse of the parameter order: (4, 2, "w=",
        // " h=") logs w=4 h=2.
        Log.d(tag, firstLabel + first + secondLabel + second);
    }

    /** Returns a builder holding {@code a + b + c}, e.g. ("Error reading from ", uri, ": "). */
    public static StringBuilder concat(String a, String b, String c) {
        // Seeding the builder with a saves one append. A null a throws NullPointerException here,
        // while a null b or c is appended as the text null.
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        // The builder is returned unfinished so the caller can append more, such as an exception
        // message, before calling toString().
        return sb;
    }

    /**
     * Forwards unchanged to concat.
     */
    public static StringBuilder buildMessage(String a, String b, String c) {
        return concat(a, b, c);
    }
}
