package com.renroza.nothing.widgetspro.componants.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fast-access music tile: store card while locked, the music app once unlocked, sized from the options. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class MusicWidgetProviderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Places a fresh widget, clicks the given view and idles the main looper, so the click's
     * intent has started before the caller reads it.
     */
    private View placeAndTap(Class<?> provider, int viewId) throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(provider);
        View tile = host.view(id);
        tile.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tile;
    }

    @Test
    public void lockedTileLinksToTheStorePage() throws Exception {
        // No purchase flag is set in this test, so the tile is locked and only the store card is
        // there to click.
        placeAndTap(MusicWidgetProvider.class, R.id.premiumCardContainer);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
    }

    @Test
    public void unlockedTileOpensTheMusicApp() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicWidgetProvider", true).commit();
        placeAndTap(MusicWidgetProvider.class, R.id.main_frame);

        Intent music = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, music.getAction());
        assertTrue(music.hasCategory(Intent.CATEGORY_APP_MUSIC));
        // Checks this one bit alone, since other flags may be set alongside it.
        assertTrue((music.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shortWidgetsAreSizedFromTheCappedWidthAndTheAspectOneIsEnlarged() {
        // Only the aspect variant is unlocked here; the plain one stays locked and is still
        // expected at the capped width.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicWidgetProviderR", true).commit();
        Bundle options = new Bundle();
        // 300 wide by 100 high is a short widget: the plain width is capped at 200dp and the
        // aspect one enlarged to 240dp, both turned into pixels with the density and rounded, e.g.
        // 200dp at density 2 is 400px.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 100);
        float density = app.getResources().getDisplayMetrics().density;

        View plain = MusicWidgetProvider.createRemoteViews(app, options).apply(app, new FrameLayout(app));
        assertEquals(Math.round(200 * density), plain.getLayoutParams().width);
        // The aspect layout sizes its inner player view, not the root, so the width is read there.
        View aspect = MusicWidgetProviderR.createRemoteViews(app, options).apply(app, new FrameLayout(app));
        assertEquals(Math.round(240 * density), aspect.findViewById(R.id.music_player_widget).getLayoutParams().width);
    }
}
