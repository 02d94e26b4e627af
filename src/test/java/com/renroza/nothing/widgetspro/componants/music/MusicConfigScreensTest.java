package com.renroza.nothing.widgetspro.componants.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each music widget's configure screen (its provider xml's) picks the player app the widget then opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class MusicConfigScreensTest {
    /**
     * This is the only package the shadow package manager knows, so the picker lists it as the
     * single entry after "System Default".
     */
    private static final String PLAYER = "com.example.player";
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;

    /**
     * Registers the player as the answer to this exact intent; each query the code makes needs its
     * own matching entry.
     */
    private void addApp(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = PLAYER;
        info.activityInfo.name = PLAYER + ".Main";
        info.nonLocalizedLabel = "Player";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Before
    public void setUp() {
        host = new WidgetHost(app);
        // The first intent makes the player show up as a music app; the second, with the package
        // set, gives that package a launcher activity that can be started.
        addApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC));
        addApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PLAYER));
    }

    /** The configure screen the widget's provider xml (its manifest meta-data) names. */
    private Class<? extends Activity> configureScreen(Class<?> widget) throws Exception {
        // Without GET_META_DATA, receiver.metaData is null and the provider xml resource id can't
        // be read.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, widget), PackageManager.GET_META_DATA);
        try (XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))) {
            // Skips the start-document event and anything before the root element, which carries
            // the configure attribute.
            while (xml.next() != XmlResourceParser.START_TAG) {
                // to appwidget-provider
            }
            // The attribute holds a fully qualified class name; asSubclass fails the test if it
            // names something that isn't an Activity.
            return Class.forName(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure")).asSubclass(Activity.class);
        }
    }

    /** Places the widget, runs its configure screen as the launcher would and picks the player; returns the id. */
    private int placeAndPick(Class<?> widget, int listId) throws Exception {
        int id = host.place(widget, new int[] {250, 180});
        Class<? extends Activity> configure = configureScreen(widget);
        // The configure screen reads the widget id from this extra, as it would from a launcher.
        Intent start = new Intent(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(configure, start).setup().get();
        RecyclerView list = screen.findViewById(listId);
        assertEquals(2, list.getAdapter().getItemCount());   // "System Default" and the player
        // Until it is measured and laid out, the list has bound no view holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 is "System Default"; 1 is the player.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The pick is stored per widget, under "music_app_" plus the widget id.
        assertEquals(PLAYER, app.getSharedPreferences("music_widget_prefs", 0).getString("music_app_" + id, null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());
        return id;
    }

    @Test
    public void everyMusicWidgetsConfigureScreenStoresThePickedPlayer() throws Exception {
        // The configure screens don't share a list id, so each call names the one its screen uses.
        placeAndPick(MusicBarR2.class, R.id.recyclerViewApps);
        placeAndPick(MusicDisk.class, R.id.recyclerViewApps);
        placeAndPick(MusicDiskR.class, R.id.appRecyclerView);
        placeAndPick(MusicSimple.class, R.id.appRecyclerView);
        placeAndPick(MusicSimpleR.class, R.id.appRecyclerView);
        placeAndPick(MusicSmall.class, R.id.appRecyclerView);
        placeAndPick(MusicSmallR.class, R.id.appRecyclerView);
        placeAndPick(MusicLarge.class, R.id.appRecyclerView);
    }

    @Test
    public void theDiskWidgetOpensThePickedPlayer() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicDisk", true).commit();
        // The widget has to be unlocked before it is placed, or it draws the locked layout, which
        // has no placeholder to click.
        int id = placeAndPick(MusicDisk.class, R.id.recyclerViewApps);
        shadowOf(Looper.getMainLooper()).idle();   // the widget redraws on the main looper
        // Drops anything started so far, so the next started activity can only come from the
        // click.
        shadowOf(app).clearNextStartedActivities();
        host.view(id).findViewById(R.id.imgMusicPlaceHolder).performClick();
        assertEquals(PLAYER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
