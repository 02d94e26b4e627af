package app.icons;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.clockwidget.ClockWidgetProvider;
import app.clockwidget.DateClockWidget;
import app.clockwidget.DigitalOvalClockWidget;
import app.clockwidget.TimeTextClockWidget;
import app.widget.AnalogClockWidgetProvider;
import app.widget.ClockWidgetVariantA;
import app.widget.ClockWidgetVariantB;
import app.widget.ClockWidgetVariantC;
import app.widget.click.ActionClickListener;
import app.widgets.ContactLoadTask;
import app.widget.providers.DeviceInfoWidgetProvider;
import app.widget.providers.OwnerNameWidgetProvider;
import app.widget.providers.RecordingWidgetProvider;
import app.widget.providers.StorageWidgetProvider;
import app.services.SearchCloseListener;
import calendarwidgets.Calendar01Widget;
import com.renroza.nothing.widgetspro.componants.calender.HorizantalDateWidget;
import app.widget4.StepCounterOvalWidget;
import app.widget2.Search5Widget;
import app.widget2.SearchMixWidget;
import memorywidgets.DataUsageWidget;
import memorywidgets.MemoryWidget;
import miretro.WeatherLargeWidget;
import widget.battery.BatteryPercentWidgetProvider;
import widget.battery.BatterySizeWidgetProvider;
import widget.battery.BatteryVerticalWidgetProvider;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog11Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog12Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog13Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog14Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog1Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog2Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog3Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog4Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog7Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog8Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog9Widget;
import com.renroza.nothing.widgetspro.componants.apps.ClockWidgets;
import com.renroza.nothing.widgetspro.componants.apps.OpemGimini;
import com.renroza.nothing.widgetspro.componants.apps.OpenAmazon;
import com.renroza.nothing.widgetspro.componants.apps.OpenCalculator;
import com.renroza.nothing.widgetspro.componants.apps.OpenCalendar;
import com.renroza.nothing.widgetspro.componants.apps.OpenCamera;
import com.renroza.nothing.widgetspro.componants.apps.OpenChatGptVoice;
import com.renroza.nothing.widgetspro.componants.apps.OpenChatgpt;
import com.renroza.nothing.widgetspro.componants.apps.OpenChrome;
import com.renroza.nothing.widgetspro.componants.apps.OpenContact;
import com.renroza.nothing.widgetspro.componants.apps.OpenCopilot;
import com.renroza.nothing.widgetspro.componants.apps.OpenDeepSeek;
import com.renroza.nothing.widgetspro.componants.apps.OpenDial;
import com.renroza.nothing.widgetspro.componants.apps.OpenDiscord;
import com.renroza.nothing.widgetspro.componants.apps.OpenEmail;
import com.renroza.nothing.widgetspro.componants.apps.OpenFacebook;
import com.renroza.nothing.widgetspro.componants.apps.OpenFileManager;
import com.renroza.nothing.widgetspro.componants.apps.OpenGallery;
import com.renroza.nothing.widgetspro.componants.apps.OpenGoogle;
import com.renroza.nothing.widgetspro.componants.apps.OpenGrok;
import com.renroza.nothing.widgetspro.componants.apps.OpenInsta;
import com.renroza.nothing.widgetspro.componants.apps.OpenMXPlayer;
import com.renroza.nothing.widgetspro.componants.apps.OpenMap;
import com.renroza.nothing.widgetspro.componants.apps.OpenMessage;
import com.renroza.nothing.widgetspro.componants.apps.OpenNetflix;
import com.renroza.nothing.widgetspro.componants.apps.OpenPhotos;
import com.renroza.nothing.widgetspro.componants.apps.OpenPlaystore;
import com.renroza.nothing.widgetspro.componants.apps.OpenReddit;
import com.renroza.nothing.widgetspro.componants.apps.OpenSetting;
import com.renroza.nothing.widgetspro.componants.apps.OpenSnapchat;
import com.renroza.nothing.widgetspro.componants.apps.OpenSpotify;
import com.renroza.nothing.widgetspro.componants.apps.OpenTelegram;
import com.renroza.nothing.widgetspro.componants.apps.OpenThreads;
import com.renroza.nothing.widgetspro.componants.apps.OpenTikTok;
import com.renroza.nothing.widgetspro.componants.apps.OpenVLC;
import com.renroza.nothing.widgetspro.componants.apps.OpenWhatsapp;
import com.renroza.nothing.widgetspro.componants.apps.OpenX;
import com.renroza.nothing.widgetspro.componants.apps.OpenYoutube;
import com.renroza.nothing.widgetspro.componants.apps.openChatGptAi;
import com.renroza.nothing.widgetspro.componants.battery.BatteryVerticalInfo;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidget;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetDot;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetDot5;
import com.renroza.nothing.widgetspro.componants.calender.Calander02Widget;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProvider;
import com.renroza.nothing.widgetspro.componants.calender.ClocknTrans4;
import com.renroza.nothing.widgetspro.componants.calender.DateMonthClock;
import com.renroza.nothing.widgetspro.componants.calender.DigitalClock2;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidget;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidgetFix;
import com.renroza.nothing.widgetspro.componants.calender.ThreeDateCalender;
import com.renroza.nothing.widgetspro.componants.compass.CompassSmall;
import com.renroza.nothing.widgetspro.componants.compass.CompassWidgetLarge;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidget;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.EventWidget;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidget;
import com.renroza.nothing.widgetspro.componants.creative.NoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidget;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProvider;
import com.renroza.nothing.widgetspro.componants.digital_clock.ClockN;
import com.renroza.nothing.widgetspro.componants.digital_clock.ClockNTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalog;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalogNew;
import com.renroza.nothing.widgetspro.componants.digital_clock.LayerClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.LayerClock2;
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi;
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi2;
import com.renroza.nothing.widgetspro.componants.digital_clock.ShapeClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.SimpleTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLarge;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLargeEmoji;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBattery;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidget;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidgetRounded;
import com.renroza.nothing.widgetspro.componants.game.ChromeDino;
import com.renroza.nothing.widgetspro.componants.game.SnakeControlWidget;
import com.renroza.nothing.widgetspro.componants.game.SnakeWidget;
import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicWidgetProvider;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.componants.personalization.NameWidget;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoLoveSquare;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom;
import com.renroza.nothing.widgetspro.componants.photos.PhotoWidgetName;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.QuotesWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.SearchAi;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.SearchGeminiIncog;
import com.renroza.nothing.widgetspro.componants.rounded_system.AirplaneLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.BluetoothLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.DNDLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.HotspotLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.LocationLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.MobileDataLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.RotateLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.TorchLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.VibrateLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.WifiLarge;
import com.renroza.nothing.widgetspro.componants.search.SearchBox;
import com.renroza.nothing.widgetspro.componants.search.SearchLargeRedSearchWidget;
import com.renroza.nothing.widgetspro.componants.search.SearchMixSquare;
import com.renroza.nothing.widgetspro.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.AutoRotateWidget;
import com.renroza.nothing.widgetspro.componants.small_system.BluetoothWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.DNDWidget;
import com.renroza.nothing.widgetspro.componants.small_system.HotspotWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.LocationWidget;
import com.renroza.nothing.widgetspro.componants.small_system.MobileDataWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.TorchWidget;
import com.renroza.nothing.widgetspro.componants.small_system.VibrateWidget;
import com.renroza.nothing.widgetspro.componants.small_system.WifiWidgetProvider;
import com.renroza.nothing.widgetspro.componants.weather.HumidityWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenter;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidget;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidget;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenter;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProvider;
import com.renroza.nothing.widgetspro.helper.CardTransformationEffect;
import com.renroza.nothing.widgetspro.helper.FilterableAdapter;
import com.renroza.nothing.widgetspro.helper.GridSpacingItemDecoration;
import com.renroza.nothing.widgetspro.helper.InitialAnimation;
import com.renroza.nothing.widgetspro.helper.ItemElevationEffect;
import com.renroza.nothing.widgetspro.helper.MaterialYouItemAnimator;
import com.renroza.nothing.widgetspro.helper.MaterialYouLayoutManager;
import com.renroza.nothing.widgetspro.helper.MaterialYouScrollController;
import com.renroza.nothing.widgetspro.helper.WidgetCategory;
import com.renroza.nothing.widgetspro.helper.WidgetItem;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment listing every widget category and the widgets under each, with a search field that
 * filters the category list.
 */
public class WidgetPickerFragment extends Fragment {

    public RecyclerView recyclerView;
    public FilterableAdapter adapter;
    public EditText searchField;
    public ImageView clearButton;
    /**
     * Display order of categories; built fresh on each populateWidgets call.
     */
    public ArrayList<WidgetCategory> categories;
    /**
     * Keyed by category name; each key must match a WidgetCategory name character for character or
     * that category finds no items.
     */
    public HashMap<String, ArrayList<WidgetItem>> itemsByCategory;
    /**
     * The list handed to the adapter, so changing its contents changes what the RecyclerView
     * shows.
     */
    public ArrayList<WidgetCategory> visibleCategories;
    /**
     * A separate list with the same category objects, kept whole so a cleared search can restore
     * every category.
     */
    public ArrayList<WidgetCategory> allCategories;

    /**
     * Rebuilds categories and items from scratch, so calling it again replaces earlier lists
     * rather than adding to them. It ends by possibly showing the first-run dialog.
     */
    public final void populateWidgets() {
        categories = new ArrayList<>();

        // Newly Added
        categories.add(new WidgetCategory("Newly Added", 2131232020));

        // Apps
        categories.add(new WidgetCategory("Apps", 2131231198));
        // Categories with no itemsByCategory entry, such as this one and "Newly Added", get null
        // from HashMap.get, so readers of the map must allow for that.
        categories.add(new WidgetCategory("Custom App", 2131231320));

        // Battery
        categories.add(new WidgetCategory("Battery", 2131231019));

        // ======================= CLOCK ==========================
        categories.add(new WidgetCategory("Calendars", 2131231137));
        // Adding a category only sets where it appears; its items come from the
        // itemsByCategory.put with the same name below.
        categories.add(new WidgetCategory("Clock", 2131230941));

        // Compass
        categories.add(new WidgetCategory("Compass", 2131231267));

        // Contact
        categories.add(new WidgetCategory("Contact", 2131231285));

        // Earbuds
        categories.add(new WidgetCategory("Earbuds", 2131231443));

        // Folder

        categories.add(new WidgetCategory("Folder", 2131231151));
        // Games
        categories.add(new WidgetCategory("Games", 2131231152));

        // Ai
        categories.add(new WidgetCategory("Ai", 2131230852));

        // Music
        categories.add(new WidgetCategory("Music", 2131231966));

        // Note
        categories.add(new WidgetCategory("Note", 2131232045));

        // Other
        categories.add(new WidgetCategory("Other", 2131232100));

        // Pedometer
        categories.add(new WidgetCategory("Pedometer", 2131232125));

        // Photos
        categories.add(new WidgetCategory("Photos", 2131232170));

        // Personalization
        categories.add(new WidgetCategory("Personalization", 2131232171));

        // Quick Settings
        categories.add(new WidgetCategory("Quick Settings", 2131232221));

        // Quotes & Facts
        categories.add(new WidgetCategory("Quotes & Facts", 2131231314));

        // Search
        categories.add(new WidgetCategory("Search", 2131232328));

        // ScreenTime
        categories.add(new WidgetCategory("ScreenTime", 2131232316));

        // Weather
        categories.add(new WidgetCategory("Weather", 2131232568));

        // Initialize the items map
        itemsByCategory = new HashMap<>();



        // ==================== APPS =========================================================
        ArrayList<WidgetItem> appsItems = new ArrayList<>();
        // WidgetItem arguments: display name, preview resource id, grid size, size class, provider
        // class, and a permission key or null when none is needed.
        appsItems.add(new WidgetItem("Amazon", 2131230880, "1x1", "small", OpenAmazon.class,null));
        appsItems.add(new WidgetItem("Calculator", 2131231145, "1x1", "small", OpenCalculator.class,null));
        appsItems.add(new WidgetItem("Calendar", 2131232086, "1x1", "small", OpenCalendar.class,null));
        appsItems.add(new WidgetItem("Camera", 2131231150, "1x1", "small", OpenCamera.class,null));
        appsItems.add(new WidgetItem("ChatGPT", 2131231165, "1x1", "small", OpenChatgpt.class,null));
        // Same label as the entry above but a different provider class and preview, so both show
        // as separate tiles.
        appsItems.add(new WidgetItem("ChatGPT", 2131231169, "1x1", "small", openChatGptAi.class,null));
        appsItems.add(new WidgetItem("ChatGpt Assistant", 2131231171, "1x1", "small", OpenChatGptVoice.class,null));
        appsItems.add(new WidgetItem("Chrome", 2131231185, "1x1", "small", OpenChrome.class,null));
        appsItems.add(new WidgetItem("Clock", 2131231205, "1x1", "small", ClockWidgets.class,null));
        appsItems.add(new WidgetItem("Contacts", 2131231283, "1x1", "small", OpenContact.class,null));
        appsItems.add(new WidgetItem("Copilot", 2131231311, "1x1", "small", OpenCopilot.class,null));
        appsItems.add(new WidgetItem("DeepSeek", 2131231357, "1x1", "small", OpenDeepSeek.class,null));
        appsItems.add(new WidgetItem("Dialer", 2131231377, "1x1", "small", OpenDial.class,null));
        appsItems.add(new WidgetItem("Discord", 2131231398, "1x1", "small", OpenDiscord.class,null));
        appsItems.add(new WidgetItem("Email", 2131232089, "1x1", "small", OpenEmail.class,null));
        appsItems.add(new WidgetItem("Facebook", 2131231469, "1x1", "small", OpenFacebook.class,null));
        appsItems.add(new WidgetItem("File Manger", 2131231476, "1x1", "small", OpenFileManager.class,null));
        appsItems.add(new WidgetItem("Gallery", 2131231491, "1x1", "small", OpenGallery.class,null));
        appsItems.add(new WidgetItem("Gemini Assistant", 2131232090, "1x1", "small", OpemGimini.class,null));
        appsItems.add(new WidgetItem("Google", 2131231503, "1x1", "small", OpenGoogle.class,null));
        appsItems.add(new WidgetItem("Google Maps", 2131231850, "1x1", "small", OpenMap.class,null));
        appsItems.add(new WidgetItem("Grok", 2131232095, "1x1", "small", OpenGrok.class,null));
        appsItems.add(new WidgetItem("Instagram", 2131231775, "1x1", "small", OpenInsta.class,null));
        appsItems.add(new WidgetItem("Messages", 2131231875, "1x1", "small", OpenMessage.class,null));
        appsItems.add(new WidgetItem("MXPlayer", 2131232013, "1x1", "small", OpenMXPlayer.class,null));
        appsItems.add(new WidgetItem("Netflix", 2131232019, "1x1", "small", OpenNetflix.class,null));
        appsItems.add(new WidgetItem("Photos", 2131232169, "1x1", "small", OpenPhotos.class,null));
        appsItems.add(new WidgetItem("PlayStore", 2131232180, "1x1", "small", OpenPlaystore.class,null));
        appsItems.add(new WidgetItem("Reddit", 2131232241, "1x1", "small", OpenReddit.class,null));
        appsItems.add(new WidgetItem("Settings", 2131232374, "1x1", "small", OpenSetting.class,null));
        appsItems.add(new WidgetItem("Snapchat", 2131232401, "1x1", "small", OpenSnapchat.class,null));
        appsItems.add(new WidgetItem("Spotify", 2131232410, "1x1", "small", OpenSpotify.class,null));
        appsItems.add(new WidgetItem("Telegram", 2131232464, "1x1", "small", OpenTelegram.class,null));
        appsItems.add(new WidgetItem("Threads", 2131232468, "1x1", "small", OpenThreads.class,null));
        appsItems.add(new WidgetItem("TikTok", 2131232483, "1x1", "small", OpenTikTok.class,null));
        appsItems.add(new WidgetItem("VLC", 2131232557, "1x1", "small", OpenVLC.class,null));
        appsItems.add(new WidgetItem("WhatsApp", 2131232594, "1x1", "small", OpenWhatsapp.class,null));
        appsItems.add(new WidgetItem("X (Twitter)", 2131232622, "1x1", "small", OpenX.class,null));
        appsItems.add(new WidgetItem("YouTube", 2131232630, "1x1", "small", OpenYoutube.class,null));
        // The map stores this list by reference, so anything added to appsItems later still shows
        // under "Apps".
        itemsByCategory.put("Apps", appsItems);


        // ======================== CLOCK ========================================================
        ArrayList<WidgetItem> clockItems = new ArrayList<>();
        // Analog Widget
        clockItems.add(new WidgetItem("Analog Clock 1", 2131230922, "2x2", "mid", Analog1Widget.class,null));
        // Numbering in the labels follows picker order, not the provider class names. For example,
        // "Analog Clock 5" is ClockWidgetVariantB.
        clockItems.add(new WidgetItem("Analog Clock 2", 2131230903, "2x2", "mid", Analog2Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 3", 2131230905, "2x2", "mid", Analog3Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 4", 2131230908, "2x2", "mid", Analog4Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 5", 2131230912, "2x2", "mid", ClockWidgetVariantB.class,null));
        clockItems.add(new WidgetItem("Analog Clock 6", 2131230913, "2x2", "mid", ClockWidgetVariantC.class,null));
        clockItems.add(new WidgetItem("Analog Clock 7", 2131230915, "2x2", "mid", Analog7Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 8", 2131230917, "2x2", "mid", Analog8Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 9", 2131230919, "2x2", "mid", Analog9Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 10", 2131230902, "2x2", "mid", ClockWidgetVariantA.class,null));
        clockItems.add(new WidgetItem("Analog Clock 11", 2131230883, "2x2", "mid", Analog12Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 12", 2131230886, "2x2", "mid", Analog13Widget.class,null));
        // The only analog clock here with the wide 4x2 "large" size.
        clockItems.add(new WidgetItem("Analog Clock 13", 2131230881, "4x2", "large", Analog11Widget.class,null));


        // Hybrid Widget
        clockItems.add(new WidgetItem("Hybrid Clock 1", 2131231384, "2x2", "mid", DigitalAnalog.class,null));
        clockItems.add(new WidgetItem("Hybrid Clock 2", 2131231388, "2x2", "mid", DigitalAnalogNew.class,null));
        clockItems.add(new WidgetItem("Hybrid Clock 3", 2131230888, "2x2", "mid", Analog14Widget.class,null));

        // Kept between the hybrid and digital groups, so inserting entries before it shifts its
        // place in the list.
        clockItems.add(new WidgetItem("Double Analog", 2131231421, "2x2", "mid", AnalogClockWidgetProvider.class,null));

        // Digital Widget
        clockItems.add(new WidgetItem("Digital Clock 1", 2131231579, "2x2", "mid", TimeTextClockWidget.class,null));
        clockItems.add(new WidgetItem("Digital Clock 2", 2131230875, "2x2", "mid", ClockWidgetProvider.class,null));
        clockItems.add(new WidgetItem("Digital Clock 3", 2131231394, "2x2", "mid", DigitalOvalClockWidget.class,null));
        clockItems.add(new WidgetItem("Digital Clock 4", 2131231234, "2x2", "mid", ClockN.class,null));
        clockItems.add(new WidgetItem("Digital Clock 5", 2131231231, "2x2", "mid", ClockNTrans.class,null));
        clockItems.add(new WidgetItem("Digital Clock 6", 2131232387, "2x2", "mid", SimpleTrans.class,null));
        // Grid size and size class are passed separately, so "4x2" needs "large" given with it;
        // the string is not derived.
        clockItems.add(new WidgetItem("Digital Clock 7", 2131232021, "4x2", "large", NewClockDigi.class,null));
        clockItems.add(new WidgetItem("Digital Clock 8", 2131232022, "4x2", "large", NewClockDigi2.class,null));
        clockItems.add(new WidgetItem("Digital Clock 9", 2131232026, "4x2", "large", DateClockWidget.class,null));
        clockItems.add(new WidgetItem("Digital Clock 10", 2131232383, "2x2", "mid", ShapeClock.class,null));
        clockItems.add(new WidgetItem("Digital Clock 11", 2131232484, "2x2", "mid", TimeDateLarge.class,null));
        clockItems.add(new WidgetItem("Digital Clock 12", 2131231780, "2x2", "mid", LayerClock.class,null));
        clockItems.add(new WidgetItem("Digital Clock 13", 2131231785, "2x2", "mid", LayerClock2.class,null));
        itemsByCategory.put("Clock", clockItems);

//        ==================== FOLDER ===========================================

        ArrayList<WidgetItem> folderItems = new ArrayList<>();
        folderItems.add(new WidgetItem("Folder 1", 2131232414, "2x2", "mid", FolderWidget.class,null));
        folderItems.add(new WidgetItem("Folder 2", 2131232276, "2x2", "mid", FolderWidgetRounded.class,null));
        itemsByCategory.put("Folder", folderItems);

        //===================== CONTACT =====================================================

        ArrayList<WidgetItem> contactItems = new ArrayList<>();

        // The name says call, but the value is the contacts-read permission. Both contact widgets
        // share it.
        String permCall = android.Manifest.permission.READ_CONTACTS;
        contactItems.add(new WidgetItem("Contact 1", 2131231301, "2x2", "mid", ContactWidgetProvider.class,permCall));

        contactItems.add(new WidgetItem("Contact 2", 2131231295, "2x2", "mid", ContactPhotoWidget.class, permCall));
        itemsByCategory.put("Contact", contactItems);

        ArrayList<WidgetItem> noteItems = new ArrayList<>();
        noteItems.add(new WidgetItem("Note 1", 2131232046, "2x2", "mid", NoteWidget.class,null));
        noteItems.add(new WidgetItem("Note 2", 2131232040, "2x2", "mid", StyleNoteWidget.class,null));
        // The extra seventh argument appears only on some items. Items without it use the
        // six-argument constructor.
        noteItems.add(new WidgetItem("List", 2131231791, "2x2", "mid", TodoListWidgetProvider.class,null,true));
        itemsByCategory.put("Note", noteItems);

        ////////// AI
        ArrayList<WidgetItem> AiItems = new ArrayList<>();
        // The AI list repeats several entries from Apps with the same provider classes, so one
        // widget type can be reached from two categories.
        AiItems.add(new WidgetItem("ChatGPT Combo", 2131231175, "2x2", "mid", SearchAi.class,null));
        AiItems.add(new WidgetItem("Ai Combo", 2131231159, "2x2", "mid", SearchGeminiIncog.class,null));
        AiItems.add(new WidgetItem("ChatGPT", 2131231165, "1x1", "small", OpenChatgpt.class,null));
        // Same provider as the Apps entry but with a different preview resource id than Apps uses.
        AiItems.add(new WidgetItem("ChatGPT", 2131231168, "1x1", "small", openChatGptAi.class,null));
        AiItems.add(new WidgetItem("ChatGpt Assistant", 2131231171, "1x1", "small", OpenChatGptVoice.class,null));
        AiItems.add(new WidgetItem("Gemini Assistant", 2131232090, "1x1", "small", OpemGimini.class,null));
        AiItems.add(new WidgetItem("Copilot", 2131231311, "1x1", "small", OpenCopilot.class,null));
        AiItems.add(new WidgetItem("DeepSeek", 2131231357, "1x1", "small", OpenDeepSeek.class,null));
        AiItems.add(new WidgetItem("Grok", 2131232095, "1x1", "small", OpenGrok.class,null));
        itemsByCategory.put("Ai", AiItems);


        //////////////// ====================================== SCREEN TIME =====
        ArrayList<WidgetItem> ScreenTime = new ArrayList<>();
        // "appusage_main_permission" is an app-defined key, not an android.Manifest permission.
        // Whatever reads it must handle both kinds of string.
        ScreenTime.add(new WidgetItem("Screen Time", 2131232189, "2x2", "mid", ScreenTimeWidget.class,"appusage_main_permission",true));
        itemsByCategory.put("ScreenTime", ScreenTime);

        ////////// OTHERS =====================================================
        ArrayList<WidgetItem> otherItems = new ArrayList<>();
        // A runtime permission on newer Android releases only; Events is the only item here that
        // carries it.
        String perm = android.Manifest.permission.POST_NOTIFICATIONS;
        otherItems.add(new WidgetItem("Events", 2131231464, "2x2", "mid", EventWidget.class,perm));
        otherItems.add(new WidgetItem("Holidays", 2131231566, "2x2", "mid", HolidayWidget.class,null));
        otherItems.add(new WidgetItem("Owner Name", 2131232102, "2x2", "mid", OwnerNameWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Device Name", 2131231371, "2x2", "mid", DeviceInfoWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Storage", 2131232441, "2x2", "mid", StorageWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Recording", 2131232457, "2x2", "mid", RecordingWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Memory", 2131231869, "2x2", "mid", MemoryWidget.class,null));
        otherItems.add(new WidgetItem("Data Usage", 2131231331, "2x2", "mid", DataUsageWidget.class,null));
        itemsByCategory.put("Other", otherItems);

        ////////// BATTERY =====================================================
        ArrayList<WidgetItem> BatteryItems = new ArrayList<>();
        BatteryItems.add(new WidgetItem("Battery 1", 2131231036, "2x2", "mid", BatteryWidget.class,null));
        BatteryItems.add(new WidgetItem("Battery 2", 2131231020, "2x2", "mid", BatteryWidgetDot.class,null));
        BatteryItems.add(new WidgetItem("Battery 3", 2131231015, "2x2", "mid", BatteryWidgetDot5.class,null));
        BatteryItems.add(new WidgetItem("Battery 4", 2131231043, "2x2", "mid", BatteryPercentWidgetProvider.class,null));
        BatteryItems.add(new WidgetItem("Battery 5", 2131231058, "2x2", "mid", BatterySizeWidgetProvider.class,null));
        BatteryItems.add(new WidgetItem("Battery 6", 2131231028, "2x2", "mid", BatteryVerticalWidgetProvider.class,null));
        BatteryItems.add(new WidgetItem("Battery 7", 2131231024, "2x2", "mid", BatteryVerticalInfo.class,null));
        itemsByCategory.put("Battery", BatteryItems);

        ////////// Quick Settings =====================================================
        ArrayList<WidgetItem> QuickSettingItems = new ArrayList<>();

        // Each quick setting appears twice: a 1x1 small tile and a 2x2 mid tile, with different
        // provider classes under one label.
        QuickSettingItems.add(new WidgetItem("MobileData", 2131231899, "1x1", "small", MobileDataWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("MobileData", 2131231333, "2x2", "mid", MobileDataLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Bluetooth", 2131231082, "1x1", "small", BluetoothWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Bluetooth", 2131231083, "2x2", "mid", BluetoothLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Wifi", 2131231756, "1x1", "small", WifiWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Wifi", 2131232603, "2x2", "mid", WifiLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Torch", 2131231479, "1x1", "small", TorchWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Torch", 2131232493, "2x2", "mid", TorchLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Rotate", 2131231003, "1x1", "small", AutoRotateWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Rotate", 2131232242, "2x2", "mid", RotateLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Airplane Mode", 2131231634, "1x1", "small", AirplaneModeWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Airplane Mode", 2131230858, "2x2", "mid", AirplaneLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Hotspot", 2131231589, "1x1", "small", HotspotWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Hotspot", 2131231584, "2x2", "mid", HotspotLarge.class,null));

        QuickSettingItems.add(new WidgetItem("DND", 2131231405, "1x1", "small", DNDWidget.class,null));
        QuickSettingItems.add(new WidgetItem("DND", 2131231399, "2x2", "mid", DNDLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Location", 2131231808, "1x1", "small", LocationWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Location", 2131231803, "2x2", "mid", LocationLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Vibrate", 2131232538, "1x1", "small", VibrateWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Vibrate", 2131232533, "2x2", "mid", VibrateLarge.class,null));


        // The key "Quick Settings" includes the space and must match the category name exactly.
        itemsByCategory.put("Quick Settings", QuickSettingItems);

///////////////// WEATHER//////////////////////////
        ArrayList<WidgetItem> weatherItems = new ArrayList<>();
        weatherItems.add(new WidgetItem("Weather 1", 2131232576, "4x2", "large", WeatherLargeWidget.class,null));
        weatherItems.add(new WidgetItem("Weather 2", 2131232580, "2x2", "mid", WeatherRoundedCenter.class,null));
        weatherItems.add(new WidgetItem("Weather 3", 2131231798, "2x2", "mid", LocationAndWeatherWidget.class,null));
        weatherItems.add(new WidgetItem("Weather 4", 2131232581, "2x2", "mid", LocationWeatherCenter.class,null));
        weatherItems.add(new WidgetItem("Moonphase", 2131231915, "2x2", "mid", MoonPhaseIconWidget.class,null));
        weatherItems.add(new WidgetItem("Humidity", 2131231626, "2x2", "mid", HumidityWidget.class,null));
        weatherItems.add(new WidgetItem("WindSpeed", 2131232615, "2x2", "mid", WindSpeedProvider.class,null));
        weatherItems.add(new WidgetItem("Visibility", 2131232551, "2x2", "mid", VisibilityWidget.class,null));
        weatherItems.add(new WidgetItem("Sunset/SunRise", 2131232444, "2x2", "mid", SunTimesProvider.class,null));



        itemsByCategory.put("Weather", weatherItems);

//////////////// ====================================== SEARCH ================================

        ArrayList<WidgetItem> searchItems = new ArrayList<>();
        searchItems.add(new WidgetItem("Search 1", 2131232324, "2x2", "mid", SearchBox.class,null));
        searchItems.add(new WidgetItem("Search 2", 2131232338, "2x2", "mid", SearchMixSquare.class,null));
        // Size class "mid" is given here even though the grid size is 4x2. The two fields are
        // independent values.
        searchItems.add(new WidgetItem("Search 3", 2131232320, "4x2", "mid", SearchLargeRedSearchWidget.class,null));
        searchItems.add(new WidgetItem("Search 4", 2131232333, "4x2", "mid", SearchMixWidget.class,null));
        searchItems.add(new WidgetItem("Search 5", 2131232351, "4x2", "mid", Search5Widget.class,null));

        // These appends go to appsItems, which is already stored under "Apps", so they add to the
        // Apps category and not to Search.
        appsItems.add(new WidgetItem("Chrome", 2131231185, "1x1", "small", OpenChrome.class,null));
        appsItems.add(new WidgetItem("Gemini Assistant", 2131232090, "1x1", "small", OpemGimini.class,null));
        appsItems.add(new WidgetItem("Google", 2131231503, "1x1", "small", OpenGoogle.class,null));


        // Put after the appsItems appends; only searchItems is stored under "Search".
        itemsByCategory.put("Search", searchItems);

        // Add games
        ArrayList<WidgetItem> gamesItems = new ArrayList<>();
        // "snake_check" is an app-defined key in the permission slot, not an android.Manifest
        // permission.
        gamesItems.add(new WidgetItem("Snake Game", 2131232400, "2x2", "mid", SnakeWidget.class,"snake_check"));
        gamesItems.add(new WidgetItem("Snake Controller", 2131231310, "2x2", "mid", SnakeControlWidget.class,null));
        gamesItems.add(new WidgetItem("Tic Tac Toe", 2131232480, "2x2", "mid", TicTacToeWidget.class,null,true));
        gamesItems.add(new WidgetItem("Dino Game", 2131231186, "2x2", "mid", ChromeDino.class,null,true));
        itemsByCategory.put("Games", gamesItems);

        ArrayList<WidgetItem> CompassItems = new ArrayList<>();
        CompassItems.add(new WidgetItem("Compass 1", 2131231272, "2x2", "mid", CompassWidgetLarge.class,null,true));
        CompassItems.add(new WidgetItem("Compass 2", 2131231278, "1x1", "small", CompassSmall.class,null,true));
        itemsByCategory.put("Compass", CompassItems);



        ArrayList<WidgetItem> EarBudsItems = new ArrayList<>();
        String permBld = android.Manifest.permission.BLUETOOTH_CONNECT;
        EarBudsItems.add(new WidgetItem("Earbuds", 2131231438, "2x2", "mid", EarBudsBattery.class,permBld));
        itemsByCategory.put("Earbuds", EarBudsItems);


        ArrayList<WidgetItem> MusicItems = new ArrayList<>();
        // App-defined key shared by four music items; "Music 2" passes null instead.
        String permM = "music_main_permission";
        MusicItems.add(new WidgetItem("Music 1", 2131231984, "4x2", "large", MusicLarge.class,permM));
        MusicItems.add(new WidgetItem("Music 2", 2131232010, "2x2", "mid", MusicWidgetProvider.class,null));
        MusicItems.add(new WidgetItem("Music 3", 2131232003, "2x2", "mid", MusicSmall.class,permM));
        MusicItems.add(new WidgetItem("Music 4", 2131232000, "2x2", "mid", MusicSimple.class,permM));
        MusicItems.add(new WidgetItem("Music 5", 2131231969, "2x2", "mid", MusicDisk.class,permM));
        itemsByCategory.put("Music", MusicItems);

        ArrayList<WidgetItem> CalendarItems = new ArrayList<>();
        // ========================= CALENDAR =========================================================
        CalendarItems.add(new WidgetItem("Calender 1", 2131231445, "2x2", "mid", TimeDateLargeEmoji.class,null));
        CalendarItems.add(new WidgetItem("Calender 2", 2131231135, "2x2", "mid", Calendar01Widget.class,null));
        CalendarItems.add(new WidgetItem("Calender 3", 2131231355, "2x2", "mid", Calander02Widget.class,null));
        CalendarItems.add(new WidgetItem("Calender 4", 2131231574, "2x2", "mid", HorizantalDateWidget.class,null));
        CalendarItems.add(new WidgetItem("Calender 5", 2131231350, "2x2", "mid", DigitalClock2.class,null));
        CalendarItems.add(new WidgetItem("Calender 6", 2131232471, "2x2", "mid", ThreeDateCalender.class,null));
        CalendarItems.add(new WidgetItem("Calender 7", 2131232060, "2x2", "mid", NothingDateTimeWidget.class,null));
        CalendarItems.add(new WidgetItem("Calender 8", 2131232063, "2x2", "mid", NothingDateTimeWidgetFix.class,null));
        CalendarItems.add(new WidgetItem("Calender 9", 2131231141, "2x2", "mid", CalendarWidgetProvider.class,null));
        CalendarItems.add(new WidgetItem("Calender 10", 2131231340, "2x2", "mid", DateMonthClock.class,null));
        CalendarItems.add(new WidgetItem("Calender 11", 2131231195, "2x2", "mid", ClocknTrans4.class,null));
        // Stored under "Calendars" to match the category name. The item labels spell it
        // "Calender".
        itemsByCategory.put("Calendars", CalendarItems);

/////////////////// QUOTES AND FACTS ==========================================================
        ArrayList<WidgetItem> QuotesItems = new ArrayList<>();
        QuotesItems.add(new WidgetItem("Quotes", 2131232226, "2x2", "mid", QuotesWidget.class,null));
        QuotesItems.add(new WidgetItem("Facts", 2131231473, "2x2", "mid", FactsWidget.class,null));
        QuotesItems.add(new WidgetItem("Custom Quotes", 2131231324, "2x2", "mid", CustomQuotesWidget.class,null,true));
        // The key contains an ampersand and spaces, exactly as in the category list.
        itemsByCategory.put("Quotes & Facts", QuotesItems);




////////////////////// PEDOMETER=============================================================
        ArrayList<WidgetItem> PedometerItems = new ArrayList<>();
        // Both pedometer items require ACTIVITY_RECOGNITION, passed as the Manifest constant.
        PedometerItems.add(new WidgetItem("Pedometer 1", 2131232126, "2x2", "mid", StepCounterWidget.class,android.Manifest.permission.ACTIVITY_RECOGNITION));
        PedometerItems.add(new WidgetItem("Pedometer 2", 2131232433, "2x2", "mid", StepCounterOvalWidget.class,android.Manifest.permission.ACTIVITY_RECOGNITION));
        itemsByCategory.put("Pedometer", PedometerItems);

        ArrayList<WidgetItem> PhotoItems = new ArrayList<>();
        PhotoItems.add(new WidgetItem("Photo 1", 2131232136, "2x2", "mid", PhotoCustom.class,null));
        // All four photo entries use PhotoCustom; only the label and preview id tell them apart.
        PhotoItems.add(new WidgetItem("Photo 2", 2131232142, "2x2", "mid", PhotoCustom.class,null));
        PhotoItems.add(new WidgetItem("Photo 3", 2131232144, "2x2", "mid", PhotoCustom.class,null));
        PhotoItems.add(new WidgetItem("Photo 4", 2131232143, "2x2", "mid", PhotoCustom.class,null));
        itemsByCategory.put("Photos", PhotoItems);


        // PERSONALIZATION--------------------------------------------------------
        ArrayList<WidgetItem> PersonalizationItems = new ArrayList<>();
        PersonalizationItems.add(new WidgetItem("Personalization 1", 2131232014, "2x2", "mid", NameWidget.class,null));
        PersonalizationItems.add(new WidgetItem("Personalization 2", 2131232151, "2x2", "mid", PhotoLoveSquare.class,null));
        PersonalizationItems.add(new WidgetItem("Personalization 3", 2131232165, "2x2", "mid", PhotoWidgetName.class,null));
        // PhotoCustom also appears under Photos, so one provider class is listed in two
        // categories.
        PersonalizationItems.add(new WidgetItem("Personalization 4", 2131232135, "2x2", "mid", PhotoCustom.class,null));
        itemsByCategory.put("Personalization", PersonalizationItems);


        // Runs on every populateWidgets call, and so on every onCreateView; the stored flag is
        // what keeps the dialog from reappearing.
        showFirstTimeDialog();
    }


    /**
     * Shows the intro dialog only while "is_first_time" in "app_prefs" is still true, which is the
     * default when the key is absent. This method never writes the flag; the button listeners
     * receive prefs for that.
     */
    public final void showFirstTimeDialog() {
        SharedPreferences prefs = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean isFirstTime = prefs.getBoolean("is_first_time", true);

        // Returning before building the Dialog means nothing is created once the flag is false.
        if (!isFirstTime) return;

        Context context = getContext();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2131558764);
        // A fully transparent background so only the inflated card is drawn, not the default
        // window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Dialog width is 90% of the screen, truncated to an int. For example, 1080 px gives 972
        // px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        CardView card = dialog.findViewById(R.id.cardView);
        ShapeableImageView iconNOW = dialog.findViewById(R.id.img_icon);
        MaterialTextView tvTitle = dialog.findViewById(R.id.tv_title);
        MaterialTextView tvDescription = dialog.findViewById(R.id.tv_description);
        MaterialButton btnSettings = dialog.findViewById(R.id.btn_settings);
        MaterialButton btnActions = dialog.findViewById(R.id.btn_continue);

        // Start states are set before show(), so the views never appear at full size or opacity
        // for a frame before animating.
        card.setAlpha(0f);
        card.setScaleX(0.8f);
        card.setScaleY(0.8f);
        iconNOW.setScaleX(0f);
        iconNOW.setScaleY(0f);
        tvTitle.setTranslationY(50f);
        tvTitle.setAlpha(0f);
        tvDescription.setTranslationY(50f);
        tvDescription.setAlpha(0f);
        btnSettings.setTranslationY(50f);
        btnSettings.setAlpha(0f);
        btnActions.setTranslationY(50f);
        btnActions.setAlpha(0f);

        btnSettings.setOnClickListener(new SettingsClickListener(context, prefs, dialog));

        // Each button gets the same prefs and dialog, so either one can record the choice and
        // dismiss.
        btnActions.setOnClickListener(new ActionClickListener(1, prefs, dialog));

        dialog.show();

        // The card scales from 0.8 to 1 over 500 ms with a mild overshoot while fading in.
        card.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(0.8f))
                .start();

        // Delays are staggered: icon at 200 ms, title 400, description 600, first button 800,
        // second 900. Changing one alters the reveal sequence.
        new Handler(Looper.getMainLooper()).postDelayed(
                new ContactLoadTask(8, iconNOW),
                200
        );

        // Posted to the main looper because the runnables change views. They run even if the
        // dialog was dismissed first.
        new Handler(Looper.getMainLooper()).postDelayed(
                new FadeInTextRunnable(tvTitle, 0),
                400
        );

        new Handler(Looper.getMainLooper()).postDelayed(
                new FadeInTextRunnable(tvDescription, 1),
                600
        );

        new Handler(Looper.getMainLooper()).postDelayed(
                new FadeInButtonRunnable(btnSettings, 0),
                800
        );

        new Handler(Looper.getMainLooper()).postDelayed(
                new FadeInButtonRunnable(btnActions, 1),
                900
        );
    }

    /**
     * Inflates the picker, builds the data, and wires the list, search field and buttons. The
     * order matters because the adapter needs visibleCategories filled.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(2131558834, container, false);

        // Initialize widget data
        populateWidgets();

        // Setup search categories
        visibleCategories = new ArrayList<>();
        // Two distinct lists holding the same category objects; filtering visibleCategories leaves
        // allCategories intact.
        allCategories = new ArrayList<>();

        // Initially show all categories
        for (WidgetCategory category : categories) {
            // Copies every category, including ones with no items in itemsByCategory.
            visibleCategories.add(category);
        }
        // Filled from visibleCategories before any search runs, so it holds the full, unfiltered
        // order.
        allCategories.addAll(visibleCategories);

        // Setup RecyclerView
        recyclerView = view.findViewById(R.id.recyclerView);
        // A span of 1 puts one category per row. It must agree with the span given to the spacing
        // decoration.
        MaterialYouLayoutManager layoutManager = new MaterialYouLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // Add spacing decoration
        int spacing = getResources().getDimensionPixelSize(2131165337);
        // Span 1 matches the layout manager; true also applies the spacing at the outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, true));

        // Add Material You item animator
        recyclerView.setItemAnimator(new MaterialYouItemAnimator());

        // Add scroll controller
        MaterialYouScrollController scrollController = new MaterialYouScrollController();
        recyclerView.addOnScrollListener(scrollController);

        // Apply initial animation effects
        InitialAnimation.applyStaggeredAnimation(recyclerView);

        // Add touch effects to items
        ItemElevationEffect.addTouchEffectToItems(recyclerView);

        // Add card transformation effects
        CardTransformationEffect.addTransformationEffects(recyclerView);

        // Create adapter
        adapter = new FilterableAdapter(getContext(), visibleCategories);
        // Adapter holds the visibleCategories reference itself, so filters must change that list
        // in place rather than replace the field.
        adapter.setOnItemClickListener(new SearchCloseListener(16, this));
        recyclerView.setAdapter(adapter);

        // Setup search functionality
        searchField = view.findViewById(R.id.searchField);
       // Both search views come from the inflated layout and must exist there, or the listener
       // calls below fail.
       clearButton = view.findViewById(R.id.clearButton);

        // Each keystroke goes through the watcher, which receives this fragment so it can reach
        // the lists and the adapter.
        searchField.addTextChangedListener(new SearchTextWatcher(0, this));

        // Clicking clear is routed through ClearSearchClickListener with this fragment, so clearing can
        // reset both the field and the list.
        clearButton.setOnClickListener(new ClearSearchClickListener(2, this));

        MaterialTextView textView = view.findViewById(R.id.appTitle);
        // The title is set in code, so it replaces any text the layout gives appTitle.
        textView.setText("NewThing Widgets Pro");

        View buttonSetting = view.findViewById(R.id.settingsButton);
        // The settings button gets a listener object, so it still takes clicks and shows touch
        // feedback.
        buttonSetting.setOnClickListener(new EmptyClickListener());

        return view;
    }

}
