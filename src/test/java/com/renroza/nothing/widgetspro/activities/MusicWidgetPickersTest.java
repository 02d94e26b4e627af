package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge2;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The per-widget music app pickers of MusicBarR and MusicLarge2 (their provider xml's configure screens). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class MusicWidgetPickersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Every app gets the same label, so these tests tell rows apart by position and package only.
     */
    private void addApp(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = "Player";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void barPickerStoresTheAppReturnsOkAndOpensTheApp() throws Exception {
        // Placing a real widget through the shadow host gives an id the picker accepts. The prefs
        // key is "music_app_" plus this id.
        int id = new WidgetHost(app).place(MusicBarR.class);
        // The player is registered as a music app. It is also registered as a package-restricted
        // launcher target, so that opening it later resolves to a component.
        addApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC), "com.example.player");
        addApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.player"), "com.example.player");
        Intent start = new Intent(app, MusicBarConfigActivityR.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        MusicBarConfigActivityR activity = Robolectric.buildActivity(MusicBarConfigActivityR.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.music_app_recycler);
        // Two rows means the default row at position 0 plus the player, so the player is row 1.
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 1).performClick();
        assertEquals("com.example.player", prefs().getString("music_app_" + id, null));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        // The player is opened after a delay, so the clock is moved 500 ms forward. The start is
        // still recorded although the activity is already finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("com.example.player", shadow.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void defaultRowClearsTheLarge2Choice() throws Exception {
        int id = new WidgetHost(app).place(MusicLarge2.class);
        // The stored package is not installed, so it matches none of the listed rows.
        prefs().edit().putString("music_app_" + id, "com.example.gone").apply();
        Intent start = new Intent(app, MusicWidgetConfigActivityLarge2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        MusicWidgetConfigActivityLarge2 activity = Robolectric.buildActivity(MusicWidgetConfigActivityLarge2.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.music_app_recycler);
        // The stored app is not installed: no row is marked.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.musicAppRowCheck).getVisibility());

        row(list, 0).performClick();
        // Choosing the default row removes the key rather than storing a value in it.
        assertNull(prefs().getString("music_app_" + id, null));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.musicAppRowCheck).getVisibility());
    }

    @Test
    public void pickerWithoutAWidgetIdClosesWithoutAResult() {
        // No EXTRA_APPWIDGET_ID is given, so the picker must finish at once with RESULT_CANCELED.
        MusicBarConfigActivityR activity = Robolectric.buildActivity(MusicBarConfigActivityR.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
