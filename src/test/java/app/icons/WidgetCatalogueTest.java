package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetListActivity;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.MobileDataWidgetProvider;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The catalogue: search, a category opens its widget list, "add" pins through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WidgetCatalogueTest {
    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test sets up the shadow of this same instance and counts pinned widgets through it.
        widgets = AppWidgetManager.getInstance(app);
    }

    private WidgetListActivity openList(String category) {
        Intent intent = new Intent(app, WidgetListActivity.class).putExtra("category", category);
        WidgetListActivity activity = Robolectric.buildActivity(WidgetListActivity.class, intent).setup().get();
        // Idling lets ViewPager2 create its pages, so "f0" can be found and its list filled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first preview of the widget tab (the page ViewPager2 tags "f0"). */
    private static RecyclerView previews(WidgetListActivity activity) {
        // This is null if the pager has not attached its first page yet.
        BaseWidgetListFragment page = (BaseWidgetListFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        return page.recyclerView;
    }

    private int pinned(Class<?> provider) {
        // Only widgets that were actually pinned get ids for this provider, so 0 means the add did
        // nothing.
        return widgets.getAppWidgetIds(new ComponentName(app, provider)).length;
    }

    @Test
    public void searchNarrowsCategoriesAndACategoryOpensItsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WidgetPickerFragment picker = (WidgetPickerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        int all = picker.adapter.getItemCount();

        picker.searchField.setText("amazon"); // a widget name: its category matches
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picker.adapter.getItemCount());
        // 0 is View.VISIBLE: the clear button appears once the field has text.
        assertEquals(0, picker.clearButton.getVisibility());
        RecyclerView list = picker.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Apps", ((TextView) list.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WidgetListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Apps", started.getStringExtra("category"));

        picker.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the search must bring back every category, not just undo the last filter.
        assertEquals(all, picker.adapter.getItemCount());
    }

    @Test
    public void firstRunDialogShowsOnceUntilContinued() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch can show other dialogs, so the intro is recognised by its continue button.
        android.app.Dialog intro = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.btn_continue) != null).findFirst().get();
        intro.findViewById(R.id.btn_continue).performClick();
        assertTrue(!intro.isShowing());
        // The stored flag defaults to true, so false proves that continuing wrote it.
        assertTrue(!app.getSharedPreferences("app_prefs", 0).getBoolean("is_first_time", true));

        // Without a reset, the first launch's intro would still be in the shown list and the check
        // below could not hold.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btn_continue) != null));
    }

    /** "add" can only pin a provider the launcher knows: every catalogue entry, on both tabs, is a manifest widget receiver with a preview. */
    @Test
    public void everyCatalogueEntryIsAnInstalledWidgetProvider() {
        java.util.Set<String> installed = new java.util.HashSet<>();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // Only receivers with appwidget provider metadata count; a receiver without it cannot be
        // pinned.
        for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            if (r.activityInfo.metaData != null && r.activityInfo.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                installed.add(r.activityInfo.name);
            }
        }
        java.util.List<String> missing = new java.util.ArrayList<>();
        int count = 0;
        // The category titles are listed by hand; a new category's entries go unchecked until its
        // title is added here.
        for (String category : new String[]{"Newly Added", "Apps", "Custom App", "Battery", "Calendars", "Clock", "Compass",
                "Contact", "Earbuds", "Folder", "Games", "Ai", "Music", "Note", "Other", "Pedometer", "Photos",
                "Personalization", "Quick Settings", "Quotes & Facts", "Search", "ScreenTime", "Weather"}) {
            // Both tabs load items from sourceTitle alone, so the fragments are never attached.
            for (BaseWidgetListFragment tab : new BaseWidgetListFragment[]{new WidgetCatalog(), new WidgetCategoryList()}) {
                tab.sourceTitle = category;
                for (Object o : tab.loadItems()) {
                    com.renroza.nothing.widgetspro.helper.WidgetItem item = (com.renroza.nothing.widgetspro.helper.WidgetItem) o;
                    count++;
                    if (!installed.contains(item.getWidgetClass().getName())) missing.add(category + ": " + item.getWidgetClass().getName());
                    try {
                        // A missing id throws NotFoundException; it is collected so that every
                        // fault is reported in one run.
                        app.getResources().getDrawable(item.getPreviewLayout(), null); // the preview each tile binds
                    } catch (android.content.res.Resources.NotFoundException e) {
                        missing.add(category + ": preview of " + item.getName());
                    }
                }
            }
        }
        // This guards against loadItems returning nothing for every title, which would leave
        // missing empty and let the test pass.
        assertTrue(count > 100);
        // Comparing against an empty list prints every missing entry in the failure message.
        assertEquals(java.util.Collections.emptyList(), missing);
    }

    @Test
    public void addPinsTheWidgetWhenTheLauncherAccepts() {
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        WidgetListActivity activity = openList("Quick Settings");
        assertEquals("Quick Settings", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        // In this category the first tile is expected to be MobileDataWidgetProvider.
        previews(activity).getChildAt(0).performClick();
        assertEquals(1, pinned(MobileDataWidgetProvider.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ThemeCheckerService.class.getName(), service.getComponent().getClassName());
        // The service and the stored flag are both keyed by the provider's simple class name.
        assertEquals("MobileDataWidgetProvider", service.getStringExtra("class_to"));
        assertTrue(app.getSharedPreferences("WidgetPrefssss", 0).getBoolean("MobileDataWidgetProvider", false));
    }

    @Test
    public void launcherThatCannotPinAddsNothing() {
        shadowOf(widgets).setRequestPinAppWidgetSupported(false);
        previews(openList("Quick Settings")).getChildAt(0).performClick();
        assertEquals(0, pinned(MobileDataWidgetProvider.class));
    }

    @Test
    public void withoutNetworkTheFirstAddAsksForInternet() {
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        // A null active network reads as offline, so the first add must stop at the dialog, with
        // no pin and no service started.
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
        previews(openList("Quick Settings")).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, pinned(MobileDataWidgetProvider.class));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void permissionWidgetAsksFirstAndPinsOnlyWhenGranted() {
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        WidgetListActivity activity = openList("Contact");
        previews(activity).getChildAt(0).performClick();
        assertEquals("android.permission.READ_CONTACTS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The code passed to onRequestPermissionsResult below must match 1001, or the result is
        // ignored.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, pinned(ContactWidgetProvider.class));

        // Robolectric does not deliver permission results, so they are fed in directly: first a
        // denial, then a grant.
        activity.onRequestPermissionsResult(1001, new String[]{"android.permission.READ_CONTACTS"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("READ_CONTACTS permission required for this widget", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pinned(ContactWidgetProvider.class));

        activity.onRequestPermissionsResult(1001, new String[]{"android.permission.READ_CONTACTS"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the grant pins the widget, and it pins exactly one.
        assertEquals(1, pinned(ContactWidgetProvider.class));
    }

    @Test
    public void musicWidgetNeedsNotificationAccessBeforeItIsPinned() {
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        RecyclerView list = previews(openList("Music"));
        // Position 1 is the entry that is counted as MusicSmall below.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, pinned(com.renroza.nothing.widgetspro.componants.music.MusicSmall.class));

        // Listing the app's listener in the secure setting grants notification access, so the
        // second click skips the dialog and pins.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.renroza.nothing.widgetspro.services.NotificationListener");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, pinned(com.renroza.nothing.widgetspro.componants.music.MusicSmall.class));
    }

    @Test
    public void usageWidgetWithoutAccessOpensTheUsageSettings() {
        // Pin support is not set here; this test only checks that the access dialog leads to the
        // usage settings.
        WidgetListActivity activity = openList("ScreenTime");
        previews(activity).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }
}
