/*
 * Places search and assistant widgets on a Robolectric host, marks each one unlocked in the
 * default shared preferences, clicks their views and checks the intent of the activity each click
 * starts. Each test builds a WidgetHost, places a provider class, and takes its view by the
 * returned id. It then performs a click, idles the main looper so posted work runs, and reads the
 * next started activity from the application's shadow. Unlocking comes before placing, because a
 * widget placed without its preference shows a store link instead of its buttons. Registering a
 * package and its launcher activity in the shadow package manager switches some buttons from a
 * store page to that package.
 */
package com.renroza.nothing.widgetspro.componants.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.ai_r.AiChatOval;
import com.renroza.nothing.widgetspro.componants.ai_r.SearchGeminiIncogR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.SearchGeminiIncog;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Search and assistant widgets placed through their manifest receivers, unlocked by the test's own call, and tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SearchWidgetsTest {
    /**
     * Taken from Robolectric before each test; every preference write and started-activity check
     * goes through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes true under the class's simple name, e.g. SearchMix; commit writes at once, so the
     * value is there when the widget is placed right after.
     */
    private void unlock(Class<?> widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    /**
     * Registers pkg with an activity pkg.MainActivity that answers MAIN with the LAUNCHER
     * category, so code looking for a launchable activity of pkg finds one; e.g. after installing
     * the lens package, its button starts a component in that package instead of a store URI.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Depth-first walk that adds each visible view with a click listener, a parent before its
     * children; only the view's own visibility is checked, so children of a hidden parent are
     * still visited.
     */
    private static void tappable(View view, List<View> out) {
        if (view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tappable(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the view and returns the activity it started. */
    private Intent tap(View widget, int viewId) {
        // findViewById must find viewId in this widget's tree, otherwise the click throws a
        // NullPointerException.
        widget.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the click started nothing; reading takes the intent off the queue, so
        // the next tap sees only its own.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void everySearchAndAssistantButtonOpensAnActivity() throws Exception {
        // Receivers come from the app's own manifest, so widgets declared there are swept without
        // changing this test.
        ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        int buttons = 0;
        for (ActivityInfo receiver : receivers) {
            // Keeps class names containing .componants.search., .componants.ai_r., widget2. or
            // quotes_and_facts.Search; e.g. ...componants.search.SearchMix matches and
            // ...componants.tap_counter.CounterSquare3 does not.
            if (!receiver.name.matches(".*(\\.componants\\.(search|ai_r)\\.|widget2\\.|quotes_and_facts\\.Search).*")) {
                continue;
            }
            // The receiver name must be a loadable class, or the test fails with
            // ClassNotFoundException.
            Class<?> widget = Class.forName(receiver.name);
            unlock(widget);
            WidgetHost host = new WidgetHost(app);
            List<View> views = new ArrayList<>();
            tappable(host.view(host.place(widget)), views);
            // The receiver's name is the failure message, so an empty list points at the widget
            // that has no visible clickable view.
            assertTrue(receiver.name, !views.isEmpty());
            for (View view : views) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The message adds the view's resource entry name; getResourceEntryName throws for
                // an id that is not a resource, which fails the test at that view.
                assertNotNull(receiver.name + " " + app.getResources().getResourceEntryName(view.getId()), shadowOf(app).getNextStartedActivity());
                buttons++;
            }
        }
        // More than 100 clicks must succeed in total, so a filter that matches too few receivers
        // fails here instead of passing on an almost empty loop.
        assertTrue(buttons > 100);
    }

    @Test
    public void mixedBarOpensEachTargetAndFallsBackWhenLensAndAssistantAreMissing() throws Exception {
        unlock(SearchMix.class);
        WidgetHost host = new WidgetHost(app);
        View bar = host.view(host.place(SearchMix.class));

        // With nothing installed, the search area starts a web search and the voice button starts
        // a voice command flagged FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.ACTION_WEB_SEARCH, tap(bar, R.id.search_mix_layout_pd).getAction());
        Intent voice = tap(bar, R.id.Voice_pd);
        assertEquals(Intent.ACTION_VOICE_COMMAND, voice.getAction());
        assertTrue((voice.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The lens button falls back to the store page of the lens package, and the private-tab
        // button starts a browser action by name.
        assertEquals("market://details?id=com.google.ar.lens", tap(bar, R.id.search_lens).getDataString());
        assertEquals("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB", tap(bar, R.id.pn_chrom).getAction());
    }

    @Test
    public void mixedBarUsesTheAssistantAndLensWhenInstalled() throws Exception {
        // Installs the lens package and registers an activity in the search app's package that
        // answers the hands-free voice action, so both buttons find a target.
        install("com.google.ar.lens");
        Intent handsFree = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE").setPackage("com.google.android.googlequicksearchbox");
        ComponentName assistant = new ComponentName("com.google.android.googlequicksearchbox", "Assistant");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(assistant);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(assistant, new IntentFilter(handsFree.getAction()));
        unlock(SearchMix.class);
        WidgetHost host = new WidgetHost(app);
        View bar = host.view(host.place(SearchMix.class));

        Intent voice = tap(bar, R.id.Voice_pd);
        assertEquals(handsFree.getAction(), voice.getAction());
        assertEquals("com.google.android.googlequicksearchbox", voice.getPackage());
        // With the package installed, the tap starts a component in it rather than a store URI.
        assertEquals("com.google.ar.lens", tap(bar, R.id.search_lens).getComponent().getPackageName());
    }

    @Test
    public void assistantOvalOpensItsAppOrElseItsStorePage() throws Exception {
        unlock(AiChatOval.class);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AiChatOval.class);
        // Before the install the chat view opens its store page by market URI.
        assertEquals("market://details?id=com.openai.chatgpt", tap(host.view(id), R.id.chat).getDataString());

        install("com.openai.chatgpt");
        // Placed again after the install so the widget's views are built with the package present.
        id = host.place(AiChatOval.class);
        assertEquals("com.openai.chatgpt", tap(host.view(id), R.id.chat).getComponent().getPackageName());
    }

    @Test
    public void geminiIncogSearchAreaOpensWebSearch() throws Exception {
        // Both variants share the compact_launcher_container id, and the class's simple name
        // labels any failure.
        for (Class<?> widget : new Class<?>[] {SearchGeminiIncog.class, SearchGeminiIncogR.class}) {
            unlock(widget);
            WidgetHost host = new WidgetHost(app);
            View view = host.view(host.place(widget));
            assertEquals(widget.getSimpleName(), Intent.ACTION_WEB_SEARCH, tap(view, R.id.compact_launcher_container).getAction());
        }
    }

    @Test
    public void lockedSearchWidgetLinksToTheStorePage() throws Exception {
        // Without an unlock call, SearchMix's preference stays unset, so the placed bar shows
        // emptylayout, which links to the app's own store page.
        WidgetHost host = new WidgetHost(app);
        View locked = host.view(host.place(SearchMix.class));
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", tap(locked, R.id.emptylayout).getDataString());
    }
}
