/*
 * Gathers static helpers that many widgets share: reads of per-widget values keyed by a prefix
 * joined to the widget id, boolean flag writes, keys built from a widget class name, one-element
 * path lists, border Paint set-up and two text helpers. In each group one base method does the
 * work and the rest are aliases that only forward to it, so a change to the base method reaches
 * every alias. Nothing is cached; every call works directly on the SharedPreferences, Editor,
 * Paint or StringBuilder it is given.
 */
package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;

/**
 * Small shared helpers of the widgets: per-widget preference reads (a key prefix followed by the
 * widget id), one-time flags, class-based background keys, single-image lists and the border paint
 * set-up every shaped photo uses.
 */
public final class WidgetPrefs {

    /**
     * Private so that no instance can be made outside this class.
     */
    private WidgetPrefs() {
    }

    // ---- per-widget reads: key = prefix + widget id ----

    /** Reads the int stored under {@code prefix + widgetId}, or {@code defValue}. */
    public static int getInt(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        // The key is plain concatenation, e.g. prefix "image_" with id 7 reads "image_7"; a value
        // stored there as another type makes getInt throw ClassCastException instead of returning
        // the default.
        return prefs.getInt(prefix + widgetId, defValue);
    }

    /**
     * This alias and the int aliases below forward unchanged to getInt, so all of them read the
     * same key with the same default.
     */
    public static int getIndexedInt(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        return getInt(prefix, widgetId, prefs, defValue);
    }

    public static int getIntPref(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        return getInt(prefix, widgetId, prefs, defValue);
    }

    public static int getPrefInt(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        return getInt(prefix, widgetId, prefs, defValue);
    }

    public static int getWidgetInt(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        return getInt(prefix, widgetId, prefs, defValue);
    }

    public static int getPrefixedInt(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        return getInt(prefix, widgetId, prefs, defValue);
    }

    public static int getIntForId(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        return getInt(prefix, widgetId, prefs, defValue);
    }

    public static int getIntForWidget(String prefix, int widgetId, SharedPreferences prefs, int defValue) {
        return getInt(prefix, widgetId, prefs, defValue);
    }

    /** Reads the boolean stored under {@code prefix + widgetId}, or {@code defValue}. */
    public static boolean getBoolean(String prefix, int widgetId, SharedPreferences prefs, boolean defValue) {
        // Same key rule as getInt, e.g. prefix "dark_" with id 12 reads "dark_12"; defValue comes
        // back only when that key is absent.
        return prefs.getBoolean(prefix + widgetId, defValue);
    }

    /**
     * The boolean aliases down to getBooleanForWidget all forward to getBoolean with their
     * arguments unchanged.
     */
    public static boolean getIndexedBoolean(String prefix, int widgetId, SharedPreferences prefs, boolean defValue) {
        return getBoolean(prefix, widgetId, prefs, defValue);
    }

    public static boolean getBooleanPref(String prefix, int widgetId, SharedPreferences prefs, boolean defValue) {
        return getBoolean(prefix, widgetId, prefs, defValue);
    }

    public static boolean getPrefBoolean(String prefix, int widgetId, SharedPreferences prefs, boolean defValue) {
        return getBoolean(prefix, widgetId, prefs, defValue);
    }

    public static boolean getBoolPref(String prefix, int widgetId, SharedPreferences prefs, boolean defValue) {
        return getBoolean(prefix, widgetId, prefs, defValue);
    }

    public static boolean getBooleanForWidget(String prefix, int widgetId, SharedPreferences prefs, boolean defValue) {
        return getBoolean(prefix, widgetId, prefs, defValue);
    }

    /** Reads the float stored under {@code prefix + widgetId}, or {@code defValue}. */
    public static float getFloat(String prefix, int widgetId, SharedPreferences prefs, float defValue) {
        // The value must have been stored with putFloat; an int written under the same key is not
        // converted, and this read throws.
        return prefs.getFloat(prefix + widgetId, defValue);
    }

    /**
     * The float aliases down to getFloatForWidget forward to getFloat unchanged.
     */
    public static float getIndexedFloat(String prefix, int widgetId, SharedPreferences prefs, float defValue) {
        return getFloat(prefix, widgetId, prefs, defValue);
    }

    public static float getFloatPref(String prefix, int widgetId, SharedPreferences prefs, float defValue) {
        return getFloat(prefix, widgetId, prefs, defValue);
    }

    public static float getPrefFloat(String prefix, int widgetId, SharedPreferences prefs, float defValue) {
        return getFloat(prefix, widgetId, prefs, defValue);
    }

    public static float getFloatForWidget(String prefix, int widgetId, SharedPreferences prefs, float defValue) {
        return getFloat(prefix, widgetId, prefs, defValue);
    }

    /** Puts {@code value} under {@code prefix + widgetId} and returns the editor for chaining. */
    public static SharedPreferences.Editor putTitle(String prefix, int widgetId, SharedPreferences.Editor editor,
                                                    String value) {
        // This only stages the write on the caller's editor. Nothing is saved until the caller
        // calls apply or commit, which lets several titles go out in one write.
        return editor.putString(prefix + widgetId, value);
    }

    // ---- one-time flags (e.g. "the theme service was started for this widget class") ----

    /** Stores {@code value} under {@code key} and applies at once. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * This alias and the next two forward to putBoolean, so they also apply at once.
     */
    public static void setFlag(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void saveBoolean(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void putBooleanAndApply(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    // ---- background keys: full class name + suffix + widget id ----

    /**
     * Builds {@code widgetClass.getName() + suffix + widgetId} in {@code sb}, e.g.
     * "com.renroza.nothing.widgetspro.componants.photos.PhotoCustom3_background_7".
     */
    public static String buildKey(Class<?> widgetClass, StringBuilder sb, String suffix, int widgetId) {
        // The text is appended to whatever sb already holds, so pass an empty builder unless that
        // text is meant as a prefix; a reused builder gives a longer, different key.
        sb.append(widgetClass.getName());
        sb.append(suffix);
        sb.append(widgetId);
        return sb.toString();
    }

    /**
     * The aliases through buildClassNameKey forward to buildKey and follow the same rule about the
     * builder's existing text.
     */
    public static String buildClassKey(Class<?> widgetClass, StringBuilder sb, String suffix, int widgetId) {
        return buildKey(widgetClass, sb, suffix, widgetId);
    }

    public static String buildPrefKey(Class<?> widgetClass, StringBuilder sb, String suffix, int widgetId) {
        return buildKey(widgetClass, sb, suffix, widgetId);
    }

    public static String buildWidgetKey(Class<?> widgetClass, StringBuilder sb, String suffix, int widgetId) {
        return buildKey(widgetClass, sb, suffix, widgetId);
    }

    public static String buildBackgroundKey(Class<?> widgetClass, StringBuilder sb, String suffix, int widgetId) {
        return buildKey(widgetClass, sb, suffix, widgetId);
    }

    public static String buildClassNameKey(Class<?> widgetClass, StringBuilder sb, String suffix, int widgetId) {
        return buildKey(widgetClass, sb, suffix, widgetId);
    }

    // ---- single stored image -> mutable one-element list ----

    /** Returns a new mutable list holding just {@code item}. */
    public static ArrayList<String> toSingleList(String item) {
        // A null item is added as it is, giving a one-element list that holds null rather than an
        // empty list; the result is a fresh ArrayList, so callers may add more paths to it.
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /**
     * The list aliases down to newSingleItemList forward to toSingleList, and none of them splits
     * the string, so a value holding several paths stays one element.
     */
    public static ArrayList<String> toImageList(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> parseImageList(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> parseImages(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> toList(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> toSingletonList(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> toPathList(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> singleItemList(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> listOf(String item) {
        return toSingleList(item);
    }

    public static ArrayList<String> newSingleItemList(String item) {
        return toSingleList(item);
    }

    // ---- border paint of the shaped photos (style STROKE is set by the caller) ----

    /** Sets the stroke width, the colour of resource {@code colorRes} and anti-aliasing on {@code paint}. */
    public static void applyBorderPaint(Paint paint, float strokeWidth, Context context, int colorRes,
                                        boolean antiAlias) {
        // Stroke width is in canvas pixels, so a caller working in dp converts before passing it.
        paint.setStrokeWidth(strokeWidth);
        // getColor resolves the resource against this context's theme on every call, so a theme
        // change takes effect the next time the paint is set up.
        paint.setColor(context.getColor(colorRes));
        paint.setAntiAlias(antiAlias);
    }

    /**
     * The border aliases through setBorderPaint forward to applyBorderPaint in the same argument
     * order: Paint first, colour resource fourth.
     */
    public static void setupBorderPaint(Paint paint, float strokeWidth, Context context, int colorRes,
                                        boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    public static void applyStrokeStyle(Paint paint, float strokeWidth, Context context, int colorRes,
                                        boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    public static void applyStroke(Paint paint, float strokeWidth, Context context, int colorRes,
                                   boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    public static void applyBorderStyle(Paint paint, float strokeWidth, Context context, int colorRes,
                                        boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    public static void configureStroke(Paint paint, float strokeWidth, Context context, int colorRes,
                                       boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    public static void configureBorderPaint(Paint paint, float strokeWidth, Context context, int colorRes,
                                            boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    public static void applyBorder(Paint paint, float strokeWidth, Context context, int colorRes,
                                   boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    public static void setBorderPaint(Paint paint, float strokeWidth, Context context, int colorRes, boolean antiAlias) {
        applyBorderPaint(paint, strokeWidth, context, colorRes, antiAlias);
    }

    // ---- text ----

    /** Returns {@code first + firstUnit + second + secondUnit}, e.g. (9, "H ", 40, "M") -> "9H 40M". */
    public static String formatPair(String firstUnit, String secondUnit, int first, int second) {
        // Because first is an int on the left of a String, + builds a string from there on. No
        // padding is added, e.g. (0, "H ", 5, "M") gives "0H 5M", not "00H 05M".
        return first + firstUnit + second + secondUnit;
    }

    /** Appends {@code value} to {@code message} and logs it at debug level under {@code tag}. */
    public static void logTextSize(StringBuilder message, int value, String tag) {
        // The value goes into the caller's builder, so logging twice with one builder chains the
        // values, e.g. "size: 12" and then "size: 1214".
        message.append(value);
        Log.d(tag, message.toString());
    }

    /**
     * Forwards to logTextSize, with the same change to the caller's builder.
     */
    public static void appendAndLog(StringBuilder message, int value, String tag) {
        logTextSize(message, value, tag);
    }
}
