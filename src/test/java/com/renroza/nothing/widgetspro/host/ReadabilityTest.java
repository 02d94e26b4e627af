package com.renroza.nothing.widgetspro.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The readability sweep (GUIDE, "Placeholder layouts a user can read and use", points 4 and 5): every widget of
 * the manifest is placed behind its unlock pref with its size in its options (the provider's minimum, and
 * 250x250), in light mode and at night, and drawn. Each value or control the code shows must show at that size
 * (Layouts.faults), and each shown text (a TextView with text, or an ImageView showing a mostly transparent
 * bitmap the code drew text into) is compared with what is drawn behind it: a text whose ink has a luminance
 * contrast under 2:1 with the pixels behind it blends. The findings are printed one a line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class ReadabilityTest {
    /** Values or controls that don't show at the widget's size though the code fills them, and why ("Cls view" -> reason). */
    static final Map<String, String> NOT_SHOWN = Map.of();
    static final double LEAST_CONTRAST = 2.0;
    private static final int PROBE = Color.MAGENTA;
    /** The place the weather widgets show (the weather stand-in's sample observations hold it). */
    private static final String PLACE = "New York, New York, United States of America";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void everyWidgetReadsInLightMode() throws Exception {
        sweep("light");
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night-xxhdpi")
    public void everyWidgetReadsAtNight() throws Exception {
        sweep("night");
    }

    /** The app's Material You setting (default preference "material_you") picks other layouts and colours. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void everyMaterialYouWidgetReadsInLightMode() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("material_you", true).commit();
        sweep("light, material you");
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night-xxhdpi")
    public void everyMaterialYouWidgetReadsAtNight() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("material_you", true).commit();
        sweep("night, material you");
    }

    private void sweep(String mode) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (ResolveInfo receiver : receivers) {
            if (receiver.activityInfo.metaData != null
                    && receiver.activityInfo.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                names.add(receiver.activityInfo.name);
            }
        }
        List<String> findings = findings(mode, names);
        System.out.println("ReadabilityTest " + mode + ": " + names.size() + " widgets, " + findings.size() + " findings");
        findings.forEach(System.out::println);
        assertTrue(names.size() + " widgets found", names.size() > 100);
        // a text colour the code names and the resources lack falls back to black
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream()
                .noneMatch(log -> log.msg.startsWith("Failed to load color resource")));
        assertTrue(findings.size() + " findings " + mode + ":\n" + String.join("\n", findings), findings.isEmpty());
    }

    /**
     * Places each widget (class names) unlocked twice, as a launcher binds it: with the provider's minimum size in
     * its options, and with 250x250 (or its minimum, where larger); lists what was thrown, each value or control
     * that does not show at that size (Layouts.faults) but those NOT_SHOWN names, and each text that blends.
     */
    List<String> findings(String mode, java.util.Collection<String> names) throws Exception {
        weatherapi.WeatherApiServer.start();
        List<String> findings = new ArrayList<>();
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        List<Object[]> placed = new ArrayList<>(); // {provider, id, widthDp, heightDp}
        for (String name : names) {
            Class<?> provider = Class.forName(name);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(provider.getSimpleName(), true).commit();
            int[] roomy = null; // the first time at the provider's minimum, then at 250x250
            for (int time = 0; time < 2; time++) {
                try {
                    int id = host.place(provider, roomy);
                    roomy = new int[] {Math.max(250, Launcher.WidgetHost.lastWidthDp), Math.max(250, Launcher.WidgetHost.lastHeightDp)};
                    placed.add(new Object[] {provider, id, Launcher.WidgetHost.lastWidthDp, Launcher.WidgetHost.lastHeightDp});
                    if (name.toLowerCase(java.util.Locale.ROOT).contains("weather")) {
                        // a place to show, as the weather screens save it, and the widget's refresh: its fetched state
                        app.getSharedPreferences("WeatherWidgetPrefs", 0).edit().putString("location" + id, PLACE).commit();
                        ((android.content.BroadcastReceiver) provider.getDeclaredConstructor().newInstance()).onReceive(app,
                                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new android.content.ComponentName(app, provider))
                                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (Throwable e) {
                    findings.add("thrown " + mode + ": " + name + ": " + e);
                    break;
                }
            }
        }
        try {
            weatherapi.WeatherApiServer.start().settle(() -> shadowOf(Looper.getMainLooper()).idle());
        } catch (Throwable e) {
            findings.add("thrown " + mode + ": weather answers: " + e);
        }
        for (Object[] entry : placed) {
            Class<?> provider = (Class<?>) entry[0];
            String name = provider.getName().replace(Launcher.PACKAGE + ".", "");
            int width = (Integer) entry[2];
            int height = (Integer) entry[3];
            try {
                View root = host.view((Integer) entry[1]);
                for (String fault : Layouts.faults(root, width, height)) {
                    String view = fault.substring(0, fault.indexOf(' '));
                    if (fault.endsWith(" does not show") && !NOT_SHOWN.containsKey(provider.getSimpleName() + " " + view)) {
                        findings.add("does not show at " + width + "x" + height + " " + mode + ": " + name + " " + view);
                    }
                }
                for (String blend : blends(root, width, height)) {
                    findings.add("blend " + mode + " at " + width + "x" + height + ": " + name + " " + blend);
                }
            } catch (Throwable e) {
                findings.add("thrown " + mode + ": " + name + " (drawing): " + e);
            }
        }
        return findings;
    }

    /** Lays the widget out at widthDp x heightDp, draws it, and lists each shown text that blends with what is behind it. */
    static List<String> blends(View root, int widthDp, int heightDp) {
        Layouts.layOut(root, widthDp, heightDp);
        int width = root.getWidth();
        int height = root.getHeight();
        dropRecycled(root);
        List<View> texts = new ArrayList<>();
        collect(root, texts);
        int[] drawn = draw(root, width, height);
        // the same widget with the texts' ink taken out: what lies behind each text
        ColorStateList[] colors = new ColorStateList[texts.size()];
        int[] alphas = new int[texts.size()];
        ColorFilter[] filters = new ColorFilter[texts.size()];
        int[] inks = new int[texts.size()];
        for (int i = 0; i < texts.size(); i++) {
            inks[i] = ink(texts.get(i));
            if (texts.get(i) instanceof TextView) {
                colors[i] = ((TextView) texts.get(i)).getTextColors();
            } else {
                alphas[i] = ((ImageView) texts.get(i)).getImageAlpha();
                filters[i] = ((ImageView) texts.get(i)).getColorFilter();
            }
        }
        List<Rect> shown = new ArrayList<>();
        for (View v : texts) {
            shown.add(bounds(root, v));
        }
        int[] behind = drawInk(root, width, height, texts, null);
        // the texts' ink in one probe colour: where a glyph shows (not cut away by a container), whatever its colour
        int[] probeAll = drawInk(root, width, height, texts, texts);
        List<String> found = new ArrayList<>();
        Rect widget = new Rect(0, 0, width, height);
        for (int i = 0; i < texts.size(); i++) {
            View v = texts.get(i);
            Rect r = new Rect(shown.get(i));
            if (!r.intersect(widget) || r.isEmpty()) { // cut to nothing: Layouts.faults tells those
                continue;
            }
            int[] probe = probeAll;
            for (int j = 0; j < texts.size(); j++) {
                if (j != i && Rect.intersects(r, shown.get(j))) { // stacked texts: this one's glyphs alone
                    probe = drawInk(root, width, height, texts, List.of(v));
                    break;
                }
            }
            // the text's own ink over what is behind each of its glyph pixels (other texts drawn over it aside)
            int ink = inks[i];
            boolean tinted = v instanceof ImageView && (filters[i] != null || alphas[i] < 255);
            List<Double> ratios = new ArrayList<>();
            int behindPixel = 0;
            for (int y = r.top; y < r.bottom; y++) {
                for (int x = r.left; x < r.right; x++) {
                    int b = behind[y * width + x];
                    if (differ(probe[y * width + x], b)) { // a glyph's pixel
                        // an image the code tints or fades: its pixels as drawn
                        ratios.add(tinted ? contrast(drawn[y * width + x], b) : contrast(over(ink, b), b));
                        behindPixel = b;
                    }
                }
            }
            if (ratios.isEmpty() || ink == 0) {
                continue; // no glyph shows (Layouts.faults tells those), or an empty bitmap
            }
            ratios.sort(null);
            double ratio = ratios.get(tinted ? (int) (ratios.size() * 0.9) : ratios.size() / 2); // past soft edges
            if (ratio < LEAST_CONTRAST) {
                found.add(name(v) + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : " (text bitmap)")
                        + String.format(" #%08X on #%08X %.1f:1", ink, behindPixel, ratio));
            }
        }
        for (int i = 0; i < texts.size(); i++) { // the texts as the code left them
            if (texts.get(i) instanceof TextView) {
                ((TextView) texts.get(i)).setTextColor(colors[i]);
            } else {
                ((ImageView) texts.get(i)).setImageAlpha(alphas[i]);
                ((ImageView) texts.get(i)).setColorFilter(filters[i]);
            }
        }
        return found;
    }

    /**
     * Takes out images whose bitmap the code recycled after handing it over: the RemoteViews still hold the
     * recycled bitmap, which can't be drawn (on a device it can't be parcelled either).
     */
    private static void dropRecycled(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dropRecycled(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                ((ImageView) view).setImageDrawable(null);
            }
        }
    }

    /** Shown texts: TextViews with text, and ImageViews showing a bitmap that is mostly transparent (text the code drew). */
    private static void collect(View view, List<View> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(view);
        } else if (view instanceof ImageView && textBitmap(((ImageView) view).getDrawable()) != null) {
            texts.add(view);
        }
    }

    private static Bitmap textBitmap(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap.isRecycled() || !bitmap.hasAlpha()) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int clear = 0;
        int all = pixels.length;
        for (int p : pixels) {
            if (Color.alpha(p) < 16) {
                clear++;
            }
        }
        return all > 0 && clear * 10 >= all * 5 && clear < all ? bitmap : null;
    }

    /** Draws the widget with the ink of every text taken out but that of probed (null: none), drawn in PROBE. */
    private static int[] drawInk(View root, int width, int height, List<View> texts, List<View> probed) {
        for (View v : texts) {
            boolean probe = probed != null && probed.contains(v);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(probe ? PROBE : Color.TRANSPARENT);
            } else {
                ((ImageView) v).setImageAlpha(probe ? 255 : 0);
                ((ImageView) v).setColorFilter(probe ? new PorterDuffColorFilter(PROBE, PorterDuff.Mode.SRC_IN) : null);
            }
        }
        return draw(root, width, height);
    }

    /** The colour of a text's ink: a TextView's text colour, or the most common opaque colour of a text bitmap (0 if none). */
    private static int ink(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getCurrentTextColor();
        }
        Bitmap bitmap = textBitmap(((ImageView) v).getDrawable());
        Map<Integer, Integer> counts = new java.util.HashMap<>();
        int most = 0;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            if (Color.alpha(p) > 200) {
                int n = counts.merge(p, 1, Integer::sum);
                if (n > counts.getOrDefault(most, 0)) {
                    most = p;
                }
            }
        }
        return most;
    }

    /** The colour a pixel takes when colour is drawn over under. */
    private static int over(int color, int under) {
        float alpha = Color.alpha(color) / 255f;
        return Color.rgb(Math.round(Color.red(color) * alpha + Color.red(under) * (1 - alpha)),
                Math.round(Color.green(color) * alpha + Color.green(under) * (1 - alpha)),
                Math.round(Color.blue(color) * alpha + Color.blue(under) * (1 - alpha)));
    }

    /** The widget drawn over the launcher's wallpaper, as Launcher.save draws it: its pixels, row by row. */
    private static int[] draw(View root, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x30, 0x30, 0x30)); // the launcher's wallpaper, as Launcher.save draws it
        root.draw(canvas);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private static boolean differ(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) > 24;
    }

    /** WCAG contrast ratio of two opaque colours. */
    static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int c) {
        return 0.2126 * channel(Color.red(c)) + 0.7152 * channel(Color.green(c)) + 0.0722 * channel(Color.blue(c));
    }

    private static double channel(int v) {
        double s = v / 255.0;
        return s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
    }

    /** The part of the view that shows: its bounds in the root's pixels, cut by each container around it. */
    private static Rect bounds(View root, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v != root && v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            rect.offset(v.getLeft() - parent.getScrollX(), v.getTop() - parent.getScrollY());
            if (!rect.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                return new Rect();
            }
        }
        return rect;
    }

    private static String name(View view) {
        try {
            return "@" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
