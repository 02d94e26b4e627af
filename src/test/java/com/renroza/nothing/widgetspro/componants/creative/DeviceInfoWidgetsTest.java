/*
 * Places the memory, storage, recorder and device-info widgets on a test host and checks the text
 * they draw and what a tap starts. Each widget is unlocked by committing its flag to the default
 * preferences before placement. The static receivers of two of the widgets are cleared before each
 * test. System facts the widgets read are set through shadows: memory info, package resolution for
 * a recording intent, and the build's maker and model. Started activities and toasts are read from
 * the shadows after each tap.
 */
package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;

import app.widget.providers.DeviceInfoWidgetProvider;
import app.widget.providers.StorageWidgetProvider;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The memory, storage and recorder widgets placed through their manifest receivers, unlocked by the test's own call. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class DeviceInfoWidgetsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The registered receivers are kept in static fields, so they are cleared here to keep one
        // test's receiver from carrying into the next.
        MemoryWidgetR.batteryReceiver = null;
        StorageWidgetProviderR.dateChangeReceiver = null;
    }

    /**
     * Commits true under the widget's name, the flag checked before the widget draws its content.
     */
    private void unlock(String widget) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).commit();
    }

    @Test
    public void memoryWidgetShowsUsedOfTotalMemory() throws Exception {
        unlock("MemoryWidgetR");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Total memory is 4 GiB and available is 1.5 GiB, so used memory is 4 - 1.5 = 2.5 GB.
        info.totalMem = 4L * 1024 * 1024 * 1024;
        info.availMem = 3L * 1024 * 1024 * 1024 / 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(MemoryWidgetR.class));

        // The expected string is built with String.format in the default locale, so its decimal
        // mark follows the same locale rules as a formatted "2.5 GB / 4.0 GB".
        assertEquals(String.format("%.1f GB / %.1f GB", 2.5, 4.0), ((TextView) widget.findViewById(R.id.memory_text)).getText().toString());
    }

    @Test
    public void storageWidgetShowsUsedOfTotalAndOpensTheFilePicker() throws Exception {
        unlock("StorageWidgetProviderR");
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(StorageWidgetProviderR.class));

        String text = ((TextView) widget.findViewById(R.id.storageTextView)).getText().toString();
        // Real storage sizes vary from host to host, so only the shape is checked: whole numbers,
        // each followed by GB or MB.
        assertTrue(text, text.matches("\\d+ (GB|MB) / \\d+ (GB|MB)"));
        widget.findViewById(R.id.progress_storage_image).performClick();
        // the PendingIntent starts the picker only: the update intent is for a receiver, not an activity
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(app).getNextStartedActivity().getAction());
        // A second started activity would mean the tap launched something besides the picker.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }


    @Test
    public void storageProviderTapOpensTheFilePicker() throws Exception {
        unlock("StorageWidgetProvider");
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(StorageWidgetProvider.class));

        // This provider takes taps on its whole container rather than on an image.
        widget.findViewById(R.id.widget_container).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recorderTapOpensTheFirstRecorderOrSaysThereIsNone() throws Exception {
        unlock("RecordingAppWidgetR");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(RecordingAppWidgetR.class);

        // No activity resolves the recording intent yet, so the tap must fall back to a toast.
        host.view(id).findViewById(R.id.Logo_Recording_App_Widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No recording app available", ShadowToast.getTextOfLatestToast());

        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = "com.example.recorder";
        recorder.activityInfo.name = "com.example.recorder.Record";
        // Once one activity answers the recording action, the next tap must start it by its class
        // name and keep the action.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), recorder);
        host.view(id).findViewById(R.id.Logo_Recording_App_Widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.recorder.Record", started.getComponent().getClassName());
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, started.getAction());
    }

    @Test
    public void deviceInfoWidgetNamesTheMakerAndModelAndOpensDeviceInfo() throws Exception {
        // The lower-case maker and a model without it must be shown as "Acme Phone 3", with the
        // maker capitalized and placed first.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Phone 3");
        unlock("DeviceInfoWidgetProvider");
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(DeviceInfoWidgetProvider.class));

        assertEquals("Acme Phone 3", ((TextView) widget.findViewById(R.id.device_battery_text)).getText().toString());
        widget.findViewById(R.id.widget_container).performClick();
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // When the model already begins with the maker, the maker is not added again.
        ShadowBuild.setModel("Acme Phone 3");
        int second = host.place(DeviceInfoWidgetProvider.class);
        assertEquals("Acme Phone 3", ((TextView) host.view(second).findViewById(R.id.device_battery_text)).getText().toString());
    }
}
