package com.renroza.nothing.widgetspro.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.battery.BatteryLevelWidget;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidget;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetEmoji;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProvider;
import com.renroza.nothing.widgetspro.componants.clock_r.AmPmWidgetR;
import com.renroza.nothing.widgetspro.componants.game.SnakeControlWidget;
import com.renroza.nothing.widgetspro.componants.quick_r.VolumeWidgetVertical;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidget;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.VolumeMonitor;

import app.widget.providers.StorageWidgetProvider;
import memorywidgets.MemoryWidget;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start's size=, night, battery= and charging options, and what the host gives every widget it places: clock, battery, volume, disk, memory (README, Start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class LauncherStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sizeDrawsTheWidgetAtThatSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FactsWidget", true).commit();
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        View root = host.view(host.place(FactsWidget.class, new int[] {300, 300}));
        Launcher.save(root, "target/screenshots/FactsWidget-300.png");

        assertEquals(900, BitmapFactory.decodeFile("target/screenshots/FactsWidget-300.png").getWidth());
        assertEquals(900, root.getHeight());
        View fact = root.findViewById(R.id.widget_content_text);
        assertTrue(fact.getVisibility() == View.VISIBLE && fact.getHeight() > 0 && fact.getBottom() <= root.getHeight());
    }

    @Test
    public void nightPlacesTheWidgetInDarkTheme() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalendarWidgetProvider", true).commit();
        System.setProperty("host.args", "componants.calender.CalendarWidgetProvider\u0001night\u0001png=target/screenshots/Calendar-night.png");
        new Launcher().launch();

        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        View root = host.view(host.place(CalendarWidgetProvider.class));
        // Sunday's letter, or Monday's on a Sunday (today's letter takes the highlight colour)
        boolean sunday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY;
        TextView letter = root.findViewById(sunday ? R.id.day_mon : R.id.day_sun);
        assertEquals(app.getColor(R.color.calendar_text_color_dark), letter.getCurrentTextColor());
    }

    @Test
    public void withoutSizeTheWidgetGetsTheProvidersMinimumInItsOptions() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SnakeControlWidget", true).commit();
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        View root = host.view(host.place(SnakeControlWidget.class));

        // the code sizes its four buttons from the options' width and height: 0 dp without them
        Layouts.layOut(root, Launcher.WidgetHost.lastWidthDp, Launcher.WidgetHost.lastHeightDp);
        for (int id : new int[] {R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right}) {
            assertTrue(root.findViewById(id).getWidth() > 0 && root.findViewById(id).getHeight() > 0);
        }
    }

    @Test
    public void batteryAndChargingGiveThePhoneThatBattery() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BatteryWidget", true)
                .putBoolean("BatteryWidgetEmoji", true).commit();
        System.setProperty("host.args", "componants.battery.BatteryWidget\u0001battery=42");
        new Launcher().launch();
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        assertEquals("42%", ((TextView) host.view(host.place(BatteryWidget.class)).findViewById(R.id.battery_level_text)).getText().toString());

        System.setProperty("host.args", "componants.battery.BatteryWidgetEmoji\u0001battery=80\u0001charging");
        new Launcher().launch();
        View emoji = host.view(host.place(BatteryWidgetEmoji.class));
        assertEquals(BatteryLevelWidget.emojiFor(80, true), ((TextView) emoji.findViewById(R.id.emoji_text)).getText().toString());
    }

    @Test
    public void storageAndMemoryAreThisMachines() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("StorageWidgetProvider", true)
                .putBoolean("MemoryWidget", true).commit();
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        TextView storage = host.view(host.place(StorageWidgetProvider.class)).findViewById(R.id.storageTextView);
        TextView memory = host.view(host.place(MemoryWidget.class)).findViewById(R.id.memory_text);

        long diskGb = new java.io.File("/").getTotalSpace() / 4096 * 4096 / 1073741824L;
        assertTrue(storage.getText().toString(), storage.getText().toString().endsWith("/ " + diskGb + " GB"));
        long memoryBytes = ((com.sun.management.OperatingSystemMXBean) java.lang.management.ManagementFactory
                .getOperatingSystemMXBean()).getTotalMemorySize();
        assertTrue(memory.getText().toString(), memory.getText().toString()
                .endsWith(String.format("/ %.1f GB", memoryBytes / (1024.0 * 1024.0 * 1024.0))));
    }

    @Test
    public void theClocksReadingAndroidsClockShowThisMachinesTime() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AmPmWidgetR", true).commit();
        AmPmWidgetR.receiver = null; // a new process
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        String before = hourAndMinute();
        View clock = host.view(host.place(AmPmWidgetR.class, new int[] {110, 110}));
        String after = hourAndMinute();

        // the time bitmap at size 80 (the code's cap): the machine's time, not the epoch's 12:00
        Bitmap time = ((BitmapDrawable) ((ImageView) clock.findViewById(R.id.time_ampm_r)).getDrawable()).getBitmap();
        assertTrue(before, time.sameAs(TextBitmapCreator.createTextBitmap(app, before, 40f, 4, 4, false))
                || time.sameAs(TextBitmapCreator.createTextBitmap(app, after, 40f, 4, 4, false)));
        boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        assertEquals(am ? R.drawable.am_drawable : R.drawable.pm_drawable, Launcher.imageResource((ImageView) clock.findViewById(R.id.baby_img)));
    }

    private static String hourAndMinute() {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR)) + String.format(":%02d", now.get(Calendar.MINUTE));
    }

    @Test
    public void volumePlusRaisesTheHostsMediaVolume() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VolumeWidgetVertical", true).commit();
        Field monitor = VolumeMonitor.class.getDeclaredField("instance"); // a new process
        monitor.setAccessible(true);
        monitor.set(null, null);
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        int id = host.place(VolumeWidgetVertical.class);
        assertEquals(Launcher.WidgetHost.MEDIA_VOLUME * 100 / 15, ((ProgressBar) host.view(id).findViewById(R.id.progress_bar)).getProgress());

        host.view(id).findViewById(R.id.btn_volume_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(Launcher.WidgetHost.MEDIA_VOLUME + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((Launcher.WidgetHost.MEDIA_VOLUME + 1) * 100 / 15, ((ProgressBar) host.view(id).findViewById(R.id.progress_bar)).getProgress());
    }
}
