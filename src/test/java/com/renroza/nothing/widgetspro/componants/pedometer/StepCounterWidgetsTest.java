/*
 * Robolectric tests for the pedometer widgets, for the StepCounterServiceOval service that counts
 * step-detector events, and for the midnight reset. The count lives under stepstestR in the
 * StepDataTestR preferences, beside last_reset_date in yyyyMMdd form. The service writes the
 * count, the widgets read it, and a start command on a new day zeroes it. Each test grants or
 * withholds ACTIVITY_RECOGNITION, turns on a widget's flag, seeds the count and places the widget
 * at SIZE. It then clicks the widget, fills in the goal screen that opens, drains the main looper
 * and checks what the widget shows.
 */
package com.renroza.nothing.widgetspro.componants.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.StepSettingsActivity3;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.MidnightResetReceiver;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import app.widget4.StepCounterOvalWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Step counters: the service counts the host's step sensor, widgets show today's steps vs the goal, midnight resets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class StepCounterWidgetsTest {
    /**
     * The size every widget in these tests is placed at.
     */
    private static final int[] SIZE = {160, 160};
    private Application app;
    private SharedPreferences steps;
    private SensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preferences the tests seed and read back: stepstestR holds the count and
        // last_reset_date holds the day it was last zeroed.
        steps = app.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private void unlock(Class<?> widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    private static String today() {
        // Uses the same yyyyMMdd form as the seeded 20000101, so it can be compared with the date
        // a reset stores.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void theServiceCountsSensorStepsAndTheOvalShowsThem() throws Exception {
        // A step detector added to the SensorManager shadow gives the service a sensor to listen
        // to.
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        unlock(StepCounterOvalWidget.class);
        // An old reset date makes the next start command see a new day.
        steps.edit().putInt("stepstestR", 41).putString("last_reset_date", "20000101").commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(StepCounterOvalWidget.class, SIZE);
        // Placing the oval widget with the permission granted must start the step service.
        assertEquals(StepCounterServiceOval.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // a new day: the first start command resets yesterday's count
        Robolectric.buildService(StepCounterServiceOval.class).create().startCommand(0, 1);
        assertEquals(0, steps.getInt("stepstestR", -1));
        assertEquals(today(), steps.getString("last_reset_date", null));
        // Three detector events, each with value 1 and a distinct timestamp, must raise the count
        // from 0 to 3.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(detector).setValues(new float[] {1f}).setTimestamp(i).build());
        }
        // Idling runs the widget updates posted to the main looper before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(host.view(id), R.id.steps));
        assertEquals("Steps Today", text(host.view(id), R.id.step_text));

        // a tap refreshes the count from what the service stored
        steps.edit().putInt("stepstestR", 1234).commit();
        host.view(id).findViewById(R.id.main_canvas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap reads 1234 back from the preferences and shows it with a thousands separator.
        assertEquals("1,234", text(host.view(id), R.id.steps));
    }

    @Test
    public void theWidgetOpensItsGoalScreenAndThenShowsStepsAgainstTheGoal() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        unlock(StepCounterOvalR.class);
        steps.edit().putInt("stepstestR", 2500).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(StepCounterOvalR.class, SIZE);
        // With no goal set, the widget shows the plain count, with grouping.
        assertEquals("2,500", text(host.view(id), R.id.step_count));

        host.view(id).findViewById(R.id.parent_frame_r).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(StepSettingsOvalActivityR.class.getName(), opened.getComponent().getClassName());
        StepSettingsOvalActivityR screen = Robolectric.buildActivity(StepSettingsOvalActivityR.class, opened).setup().get();
        // Turning the goal switch on fills the field with 7000.
        screen.switchTarget.setChecked(true);
        assertEquals("7000", screen.etSteps.getText().toString());
        // 100001 is refused with an error on the field, and the screen stays open.
        screen.etSteps.setText("100001");
        screen.btnSave.performClick();
        assertEquals("Target seems too high", screen.layoutSteps.getError().toString());
        assertFalse(screen.isFinishing());

        // Spaces around 5000 must be tolerated. Saving closes the screen, and the widget then
        // shows the count over the goal.
        screen.etSteps.setText(" 5000 ");
        screen.btnSave.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals("2,500 / 5,000", text(host.view(id), R.id.step_count));
    }

    @Test
    public void theRingWidgetOpensItsTargetScreenForItselfAndFillsTheRingTowardsTheTarget() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        unlock(StepCounterWidget3.class);
        steps.edit().putInt("stepstestR", 3500).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(StepCounterWidget3.class, SIZE);

        host.view(id).findViewById(R.id.widget_container).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        StepSettingsActivity3 screen = Robolectric.buildActivity(StepSettingsActivity3.class, opened).setup().get();
        assertFalse(screen.isFinishing()); // it closes at once without the widget's id
        // A 14000 goal against 3500 steps gives 3500 / 14000 = 25%. The ring shows 25, and the
        // rotated view turns 25% of 360°, which is 90°.
        screen.editText.setText("14000");
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar ring = host.view(id).findViewById(R.id.circularProgressBar);
        assertEquals(25, ring.getProgress());
        assertEquals(90f, host.view(id).findViewById(R.id.rotate_this).getRotation(), 0f);
    }

    @Test
    public void theRectWidgetRsScreenSwitchesTheGoalOnAndTheWidgetShowsTheGoalLevel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        unlock(StepCounterWidgetR.class);
        steps.edit().putInt("stepstestR", 6000).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(StepCounterWidgetR.class, SIZE);
        assertEquals("TOTAL STEPS TODAY", text(host.view(id), R.id.steps_text));

        host.view(id).findViewById(R.id.back_background).performClick();
        StepSettingsActivity screen = Robolectric.buildActivity(StepSettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The goal field stays hidden until the switch is on.
        assertEquals(View.GONE, screen.targetInputLayout.getVisibility());
        screen.targetSwitch.setChecked(true);
        assertEquals(View.VISIBLE, screen.targetInputLayout.getVisibility());
        screen.stepsEditText.setText("8000");
        // Saving must push the goal to the placed widget, which changes its label from the
        // total-steps text.
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STEPS / TARGET", text(host.view(id), R.id.steps_text));
        // 6000 of 8000: level ceil(0.75 * 7) = 6
        assertEquals(R.drawable.step_6_r, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.steps_image)));
    }

    @Test
    public void withoutThePermissionTheWidgetAsksThroughTheMainScreen() throws Exception {
        // No ACTIVITY_RECOGNITION grant is made here.
        unlock(StepCounterWidget.class);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(StepCounterWidget.class, SIZE));
        // Without the permission, the widget shows its permission prompt and the step_not_granted
        // image.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.click_for_permission).getVisibility());
        assertEquals(R.drawable.step_not_granted, Launcher.imageResource((ImageView) widget.findViewById(R.id.steps_image)));

        // A tap then opens MainActivity, with request_permission set and the permission named.
        widget.findViewById(R.id.back_background).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getBooleanExtra("request_permission", false));
        assertEquals("ACTIVITY_RECOGNITION", ask.getStringExtra("permission_type"));
    }

    @Test
    public void theWidgetShowsTheGoalLevelAndTheMidnightAlarmResetsTheDay() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        unlock(StepCounterWidget.class);
        // StepCounterWidget reads its goal from target_enabled and target_steps in the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("target_enabled", true).putInt("target_steps", 5000).commit();
        steps.edit().putInt("stepstestR", 2500).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(StepCounterWidget.class, SIZE);
        View widget = host.view(id);
        assertEquals("STEPS / TARGET", text(widget, R.id.steps_text));
        // half the goal: level ceil(0.5 * 7) = 4 of the seven step images
        assertEquals(R.drawable.step_4, Launcher.imageResource((ImageView) widget.findViewById(R.id.steps_image)));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Placing the widget must have scheduled an alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(alarm.triggerAtTime);
        // Hour and minute are both non-negative, so their sum is 0 only at 00:00. The alarm must
        // also lie after now.
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // A higher count and an old date give the fired alarm a day to reset.
        steps.edit().putInt("stepstestR", 8123).putString("last_reset_date", "20000101").commit();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, steps.getInt("stepstestR", -1));
        assertEquals(today(), steps.getString("last_reset_date", null));
        // At zero steps the widget must show step_1.
        assertEquals(R.drawable.step_1, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.steps_image)));
        // The alarm pending after the reset must carry the same midnight trigger time as before.
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theMidnightAlarmStartsTheStepServiceAsAForegroundServiceFromTheBackground() {
        // the alarm reaches an app in the background, where Android 8+ refuses a plain startService
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        // Only startService is refused. Other calls on the wrapper pass through to app, whose
        // shadow records the services it starts, so the receiver must reach StepCounterServiceOval
        // another way, as a foreground service.
        new MidnightResetReceiver().onReceive(background, new Intent(MidnightResetReceiver.ACTION_MIDNIGHT_RESET));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> StepCounterServiceOval.class.getName().equals(i.getComponent().getClassName())));
    }

    @Test
    public void theSameDayKeepsTheCountAndAStopCommandOrNoSensorStopsTheService() {
        // Today's date is set as the last reset, so a start command must keep the count of 900.
        steps.edit().putInt("stepstestR", 900).putString("last_reset_date", today()).commit();
        ServiceController<StepCounterServiceOval> service = Robolectric.buildService(StepCounterServiceOval.class).create();
        // no step detector on this host: the service cannot count and stops itself
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // With a detector present, a start command on the same day keeps the count and leaves the
        // service running.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        service = Robolectric.buildService(StepCounterServiceOval.class).create().startCommand(0, 1);
        assertEquals(900, steps.getInt("stepstestR", -1));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // A start intent with the action STOP_SERVICE makes the service stop itself.
        service.withIntent(new Intent("STOP_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
