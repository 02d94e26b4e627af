package com.renroza.nothing.widgetspro.componants.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.icons.PhotoFragmentRN;

import com.renroza.nothing.widgetspro.R;
import com.yalantis.ucrop.UCropActivity;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.nothing.widgetspro.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Custom launcher widgets: the first tap opens the config screen, the app picked there opens on the next tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncherWidgetsTest {
    private Application app;
    private WidgetHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new WidgetHost(app);
        // the test's own calls: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("AppLauncherWidgetProviderRN", true).putBoolean("AppLauncherWidgetProviderRN2", true)
                .putBoolean("AppLauncherWidgetProviderResp", true).putBoolean("AppLauncherWidgetProvider2Resp", true).commit();
        // Installs a launchable app labelled Bank, with a MAIN/LAUNCHER activity, so the config
        // screen can list it and a later tap can resolve its package to an activity.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.bank";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = info.packageName;
        activity.name = info.packageName + ".MainActivity";
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);
    }

    /**
     * Clicks the view inside the hosted widget, lets the main looper run what the click posted,
     * and takes the activity it started. The result is null when nothing was started.
     */
    private Intent tap(int id, int view) {
        host.view(id).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Places the widget, opens its screen by a tap, picks "Bank" (when pick) and saves. */
    private Activity configure(Class<?> provider, int tapView, Class<? extends Activity> screenClass, boolean pick) throws Exception {
        int id = host.place(provider);
        Intent config = tap(id, tapView);
        // If the tap started nothing, config is null and this line throws.
        assertEquals(screenClass.getName(), config.getComponent().getClassName());
        // The screen is built from the intent the widget sent, so it gets the same extras a real
        // tap would. setup() takes it through create, start and resume.
        Activity screen = Robolectric.buildActivity(screenClass, config).setup().get();
        AutoCompleteTextView dropdown = screen.findViewById(R.id.app_search_input);
        // The listener gets a throwaway ListView over the dropdown's own adapter as its parent.
        // Reading the item at the position through that parent then returns the same label a tap
        // in the popup would.
        ListView list = new ListView(screen);
        list.setAdapter(dropdown.getAdapter());
        // When pick is false the loop never runs, and save is pressed with no app chosen. Every
        // entry labelled Bank is clicked, not just the first.
        for (int i = 0; pick && i < list.getAdapter().getCount(); i++) {
            if ("Bank".equals(list.getAdapter().getItem(i))) {
                // Position and row id are both given as i.
                dropdown.getOnItemClickListener().onItemClick(list, null, i, i);
            }
        }
        screen.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A pick is checked through the result and a second tap. Without a pick, the caller
        // inspects the returned screen instead.
        if (pick) {
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The same view, tapped again, must now start the picked app instead of the config
            // screen.
            assertEquals("com.example.bank", tap(id, tapView).getComponent().getPackageName());
        }
        return screen;
    }

    @Test
    public void rnWidgetOpensThePickedApp() throws Exception {
        configure(AppLauncherWidgetProviderRN.class, R.id.containerLayout, WidgetCustomAppConfigActivityRN.class, true);
    }

    @Test
    public void rn2WidgetKeepsItsOwnLayoutAfterSavingAndOpensThePickedApp() throws Exception {
        // RN2 is tapped on widget_layout both before and after saving. If saving swapped in a
        // layout without that id, findViewById in the second tap would return null and throw.
        configure(AppLauncherWidgetProviderRN2.class, R.id.widget_layout, WidgetCustomAppConfigActivityRN.class, true);
    }

    @Test
    public void resp2WidgetKeepsItsOwnLayoutAfterSavingAndOpensThePickedApp() throws Exception {
        configure(AppLauncherWidgetProvider2Resp.class, R.id.widget_layout, WidgetCustomAppConfigActivityResp.class, true);
    }

    @Test
    public void photoPickedAndCroppedInTheScreenBecomesTheWidgetsIcon() throws Exception {
        // The URI only keys the stream registered below. Its bytes are a 40 x 30 red PNG.
        Uri photo = Uri.parse("content://media/external/images/media/9");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver shadow hands this stream out when the screen opens the URI.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        int id = host.place(AppLauncherWidgetProviderRN.class);
        WidgetCustomAppConfigActivityRN screen = Robolectric.buildActivity(WidgetCustomAppConfigActivityRN.class,
                tap(id, R.id.containerLayout)).setup().visible().get();
        // Jumps straight to page 2 without smooth scrolling. The loop below expects the photo
        // fragment to be among the fragments created.
        screen.tabPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        PhotoFragmentRN page = null;
        // The last PhotoFragmentRN found wins. If none was created, page stays null and the click
        // below throws.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            page = f instanceof PhotoFragmentRN ? (PhotoFragmentRN) f : page;
        }
        page.selectButton.performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The chooser is answered with the photo URI, which makes the screen start the crop next.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop screen is only created, and whatever result intent it holds is passed back as
        // the crop's answer.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        // Waits on an empty task on the page's executor, then idles the looper for what that work
        // posted to the main thread.
        page.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("photo", screen.savedType);

        // The app is set directly so the save goes through; the dropdown path is covered by the
        // other tests.
        screen.savedApp = "com.example.bank";
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both keys carry the widget id: for id 7 the type is stored under appwidgetR_type_7, and
        // the image path ends with widget_images_7.png.
        assertEquals("photo", app.getSharedPreferences("AppLauncherWidgetR", 0).getString("appwidgetR_type_" + id, null));
        assertTrue(app.getSharedPreferences("WidgetPrefss", 0).getString("images_" + id, "").endsWith("widget_images_" + id + ".png"));
        // The saved photo reaches the placed widget as a bitmap drawable on userImage.
        assertTrue(((ImageView) host.view(id).findViewById(R.id.userImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void savingWithoutAnAppKeepsTheScreenOpen() throws Exception {
        // pick is false: with no app chosen, saving must leave the screen open.
        Activity screen = configure(AppLauncherWidgetProviderResp.class, R.id.containerLayout, WidgetCustomAppConfigActivityResp.class, false);
        assertFalse(screen.isFinishing());
    }
}
