package com.renroza.nothing.widgetspro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the launcher under Robolectric (run through Main; not a *Test, so test runs skip it).
 * An Activity is launched with its extras; an AppWidgetProvider is placed as a launcher places it:
 * an id is bound to the provider from the manifest, and the receiver the manifest names gets
 * APPWIDGET_ENABLED and APPWIDGET_UPDATE. What the screen or widget shows is printed and
 * saved as a PNG; tap=&lt;id&gt; clicks that view and prints what followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class Launcher {
    static final String PACKAGE = "com.renroza.nothing.widgetspro";

    @Test
    public void launch() throws Exception {
        String[] args = System.getProperty("host.args", "").split("\u0001");
        Class<?> target;
        try {
            target = Class.forName(args[0].startsWith(PACKAGE) ? args[0] : PACKAGE + "." + args[0]);
        } catch (ClassNotFoundException e) {
            target = Class.forName(args[0]); // a class outside the app's package, e.g. widget.battery.*
        }
        Intent extras = new Intent();
        String png = "target/screenshots/" + target.getSimpleName() + ".png";
        int[] sizeDp = null; // size=WxH: the size the launcher gives the widget (dp), in its options
        int batteryPercent = WidgetHost.BATTERY_PERCENT; // battery=<percent> and charging: the phone's battery
        boolean charging = false;
        Application app = RuntimeEnvironment.getApplication();
        // the weather web API's stand-in (stubs/), which the weather widgets and screens call
        weatherapi.WeatherApiServer weather = weatherapi.WeatherApiServer.start();
        Runnable settle = () -> weather.settle(() -> shadowOf(Looper.getMainLooper()).idle());
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (args[i].equals("night")) {
                RuntimeEnvironment.setQualifiers("+night"); // the phone's dark theme
            } else if (args[i].equals("charging")) {
                charging = true;
            }
            if (kv.length < 2) {
                continue;
            }
            if (kv[0].equals("size")) {
                String[] wh = kv[1].split("x");
                sizeDp = new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
            } else if (kv[0].equals("battery")) {
                batteryPercent = Integer.parseInt(kv[1]);
            } else if (kv[0].equals("png")) {
                png = kv[1];
            } else if (kv[0].equals("grant") && kv[1].equals("notification_policy")) {
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .setNotificationPolicyAccessGranted(true);
                System.out.println("host: notification policy access granted");
            } else if (!kv[0].equals("tap")) {
                putExtra(extras, kv[0], kv[1]);
            }
        }
        WidgetHost.battery(app, batteryPercent, charging);
        View root;
        if (AppWidgetProvider.class.isAssignableFrom(target)) {
            WidgetHost host = new WidgetHost(app);
            int id = host.place(target, sizeDp);
            settle.run();
            root = host.view(id);
            print("widget " + target.getSimpleName() + " #" + id, root);
            report();
            for (String arg : args) {
                if (arg.startsWith("tap=")) {
                    tap(root, arg.substring(4));
                    settle.run();
                    root = host.view(id);
                    print("widget after tap", root);
                }
            }
        } else {
            Intent intent = new Intent(app, target).putExtras(extras);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) target, intent).setup().visible().get();
            settle.run();
            root = activity.getWindow().getDecorView();
            print("activity " + target.getSimpleName(), root);
            report();
            for (String arg : args) {
                if (arg.startsWith("tap=")) {
                    tap(root, arg.substring(4));
                    settle.run();
                    print("activity after tap", root);
                }
            }
        }
        save(root, png);
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    /** Clicks the view named idName, runs what it sent, and prints activities, services, broadcasts and toasts that followed. */
    static void tap(View root, String idName) {
        Context context = RuntimeEnvironment.getApplication();
        int viewId = context.getResources().getIdentifier(idName, "id", PACKAGE);
        View view = viewId == 0 ? null : root.findViewById(viewId);
        System.out.println("tap " + idName + (view == null || view.getVisibility() != View.VISIBLE ? ": no such view shown" : ""));
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        report();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        int broadcastsBefore = shadowApp.getBroadcastIntents().size();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        for (Intent sent : broadcasts.subList(broadcastsBefore, broadcasts.size())) {
            System.out.println("  broadcast: " + sent.toUri(0));
        }
        report();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("  interruption filter: " + nm.getCurrentInterruptionFilter());
    }

    /** Prints (and takes from the queue) the activities and services started, and the latest toast. */
    static void report() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; ) {
            System.out.println("  started activity: " + started.toUri(0));
        }
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            System.out.println("  started service: " + started.toUri(0));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    static void print(String title, View root) {
        System.out.println("== " + title);
        dump(root, "  ");
    }

    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                line.append(" @").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ImageView) {
            String image = imageOf((ImageView) v);
            if (image != null) {
                line.append(" image=").append(image);
            }
        }
        if (v.hasOnClickListeners()) {
            line.append(" [tap]");
        }
        if (v.getId() > 0 || v instanceof TextView || v instanceof ImageView || indent.length() < 16) {
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The resource an ImageView shows, from ImageView's own record of setImageResource (0 for none). */
    public static int imageResource(ImageView view) {
        try {
            Field resource = ImageView.class.getDeclaredField("mResource");
            resource.setAccessible(true);
            return resource.getInt(view);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static String imageOf(ImageView view) {
        int id = imageResource(view);
        if (id != 0) {
            return view.getResources().getResourceEntryName(id);
        }
        return view.getDrawable() == null ? null : "bitmap " + view.getDrawable().getIntrinsicWidth() + "x" + view.getDrawable().getIntrinsicHeight();
    }

    static void save(View root, String path) throws Exception {
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            float density = root.getResources().getDisplayMetrics().density;
            width = (int) (WidgetHost.lastWidthDp * density);
            height = (int) (WidgetHost.lastHeightDp * density);
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
        root.draw(canvas);
        File out = new File(path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " " + width + "x" + height);
    }

    /** The launcher's widget area: binds ids to providers and delivers their broadcasts through the manifest. */
    public static final class WidgetHost {
        static int lastWidthDp = 110;
        static int lastHeightDp = 110;
        /** The phone's battery level where neither the start nor a test set one. */
        static final int BATTERY_PERCENT = 76;
        /** The phone's media volume (of AudioManager's 15 steps) where no test set one. */
        static final int MEDIA_VOLUME = 7;
        private static int nextId = 1;
        private final Context context;
        private final ShadowWidgetHost shadow;

        public WidgetHost(Context context) {
            this.context = context;
            this.shadow = (ShadowWidgetHost) org.robolectric.shadow.api.Shadow.extract(AppWidgetManager.getInstance(context));
            phone(context);
        }

        /** The phone's battery: BatteryManager's level and the sticky ACTION_BATTERY_CHANGED with level and plug state. */
        static void battery(Context context, int percent, boolean charging) {
            BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
            shadowOf(battery).setIsCharging(charging);
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                    .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                            : BatteryManager.BATTERY_STATUS_DISCHARGING));
        }

        /** A phone's state where the widgets read it, each part unless a test set it first: clock, battery, media volume, disk, memory. */
        private static void phone(Context context) {
            if (ShadowSystem.currentTimeMillis() < 86_400_000L) { // Android's clock still on the epoch's first day
                SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // this machine's time
            }
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, MEDIA_VOLUME, 0);
            }
            BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) == Integer.MIN_VALUE) {
                battery(context, BATTERY_PERCENT, false);
            }
            File data = Environment.getDataDirectory();
            if (new StatFs(data.getPath()).getBlockCountLong() == 0) { // this machine's disk, in StatFs's 4 KiB blocks
                File disk = new File("/");
                ShadowStatFs.registerStats(data, (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096),
                        (int) (disk.getUsableSpace() / 4096));
            }
            ActivityManager activities = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            activities.getMemoryInfo(memory);
            if (memory.totalMem == 0) { // this machine's memory
                com.sun.management.OperatingSystemMXBean machine =
                        (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
                memory.totalMem = machine.getTotalMemorySize();
                memory.availMem = machine.getFreeMemorySize();
                shadowOf(activities).setMemoryInfo(memory);
            }
        }

        /** Binds a new id to the provider and sends it APPWIDGET_ENABLED (first of its kind) and APPWIDGET_UPDATE. */
        public int place(Class<?> provider) throws Exception {
            return place(provider, null);
        }

        /** As place(provider), the launcher giving the widget this size (dp) in its options first (null: the provider's minimum). */
        public int place(Class<?> provider, int[] sizeDp) throws Exception {
            ComponentName component = new ComponentName(context, provider);
            ActivityInfo receiver = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
            AppWidgetProviderInfo info = info(component, receiver, sizeDp);
            shadow.addInstalledProvider(info);
            boolean first = AppWidgetManager.getInstance(context).getAppWidgetIds(component).length == 0;
            int id = nextId++;
            shadow.bindAppWidgetId(id, component);
            android.os.Bundle size = new android.os.Bundle(); // a launcher binds a widget with its size
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, lastWidthDp);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, lastHeightDp);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, lastWidthDp);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, lastHeightDp);
            AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, size);
            if (first) {
                deliver(receiver, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
            }
            deliver(receiver, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
            shadowOf(Looper.getMainLooper()).idle();
            return id;
        }

        /**
         * Delivers an explicit broadcast as Android does to a manifest receiver: a new instance of the
         * class the manifest names gets onReceive on the main thread. (Robolectric's sendBroadcast also
         * hands an explicit intent to every other receiver whose filter matches its action.)
         */
        private void deliver(ActivityInfo receiver, Intent intent) throws Exception {
            BroadcastReceiver instance = (BroadcastReceiver) Class.forName(receiver.name).getDeclaredConstructor().newInstance();
            instance.onReceive(context, intent);
        }

        /** What the launcher shows for the id: the provider's RemoteViews, or the initial layout before any. */
        public View view(int id) {
            View view = shadow.getViewFor(id);
            if (view == null) {
                System.out.println("(the provider set no views: showing its initialLayout)");
                view = LayoutInflater.from(context).inflate(AppWidgetManager.getInstance(context).getAppWidgetInfo(id).initialLayout, new FrameLayout(context), false);
            }
            return view;
        }

        /** The provider info from the receiver's android.appwidget.provider meta-data. */
        private AppWidgetProviderInfo info(ComponentName component, ActivityInfo receiver, int[] sizeDp) throws Exception {
            int xml = receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = component;
            String ns = "http://schemas.android.com/apk/res/android";
            try (XmlResourceParser parser = context.getResources().getXml(xml)) {
                while (parser.next() != XmlResourceParser.START_TAG) {
                    // skip to appwidget-provider
                }
                info.initialLayout = parser.getAttributeResourceValue(ns, "initialLayout", 0);
                lastWidthDp = Math.max(dp(parser.getAttributeValue(ns, "minWidth")), 57);
                lastHeightDp = Math.max(dp(parser.getAttributeValue(ns, "minHeight")), 57);
            }
            if (sizeDp != null) { // a launcher draws the widget at the size it gives it
                lastWidthDp = sizeDp[0];
                lastHeightDp = sizeDp[1];
            }
            return info;
        }

        private static int dp(String value) {
            return value == null ? 0 : (int) Float.parseFloat(value.replaceAll("[^0-9.]", ""));
        }
    }
}
