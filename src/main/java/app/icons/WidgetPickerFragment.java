package app.icons;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
        categories.add(new WidgetCategory("Newly Added", R.drawable.category_newly_added));

        // Apps
        categories.add(new WidgetCategory("Apps", R.drawable.category_apps));
        // Categories with no itemsByCategory entry, such as this one and "Newly Added", get null
        // from HashMap.get, so readers of the map must allow for that.
        categories.add(new WidgetCategory("Custom App", R.drawable.category_custom_app));

        // Battery
        categories.add(new WidgetCategory("Battery", R.drawable.category_battery));

        // ======================= CLOCK ==========================
        categories.add(new WidgetCategory("Calendars", R.drawable.category_calendars));
        // Adding a category only sets where it appears; its items come from the
        // itemsByCategory.put with the same name below.
        categories.add(new WidgetCategory("Clock", R.drawable.category_clock));

        // Compass
        categories.add(new WidgetCategory("Compass", R.drawable.category_compass));

        // Contact
        categories.add(new WidgetCategory("Contact", R.drawable.category_contact));

        // Earbuds
        categories.add(new WidgetCategory("Earbuds", R.drawable.category_earbuds));

        // Folder

        categories.add(new WidgetCategory("Folder", R.drawable.category_folder));
        // Games
        categories.add(new WidgetCategory("Games", R.drawable.category_games));

        // Ai
        categories.add(new WidgetCategory("Ai", R.drawable.category_ai));

        // Music
        categories.add(new WidgetCategory("Music", R.drawable.category_music));

        // Note
        categories.add(new WidgetCategory("Note", R.drawable.category_note));

        // Other
        categories.add(new WidgetCategory("Other", R.drawable.category_other));

        // Pedometer
        categories.add(new WidgetCategory("Pedometer", R.drawable.category_pedometer));

        // Photos
        categories.add(new WidgetCategory("Photos", R.drawable.category_photos));

        // Personalization
        categories.add(new WidgetCategory("Personalization", R.drawable.category_personalization));

        // Quick Settings
        categories.add(new WidgetCategory("Quick Settings", R.drawable.category_quick_settings));

        // Quotes & Facts
        categories.add(new WidgetCategory("Quotes & Facts", R.drawable.category_quotes_and_facts));

        // Search
        categories.add(new WidgetCategory("Search", R.drawable.category_search));

        // ScreenTime
        categories.add(new WidgetCategory("ScreenTime", R.drawable.category_screentime));

        // Weather
        categories.add(new WidgetCategory("Weather", R.drawable.category_weather));

        // Initialize the items map
        itemsByCategory = new HashMap<>();



        // ==================== APPS =========================================================
        ArrayList<WidgetItem> appsItems = new ArrayList<>();
        // WidgetItem arguments: display name, preview resource id, grid size, size class, provider
        // class, and a permission key or null when none is needed.
        appsItems.add(new WidgetItem("Amazon", R.drawable.catalog_amazon, "1x1", "small", OpenAmazon.class,null));
        appsItems.add(new WidgetItem("Calculator", R.drawable.catalog_calculator, "1x1", "small", OpenCalculator.class,null));
        appsItems.add(new WidgetItem("Calendar", R.drawable.catalog_calendar, "1x1", "small", OpenCalendar.class,null));
        appsItems.add(new WidgetItem("Camera", R.drawable.catalog_camera, "1x1", "small", OpenCamera.class,null));
        appsItems.add(new WidgetItem("ChatGPT", R.drawable.catalog_chatgpt, "1x1", "small", OpenChatgpt.class,null));
        // Same label as the entry above but a different provider class and preview, so both show
        // as separate tiles.
        appsItems.add(new WidgetItem("ChatGPT", R.drawable.catalog_chatgpt_3, "1x1", "small", openChatGptAi.class,null));
        appsItems.add(new WidgetItem("ChatGpt Assistant", R.drawable.catalog_chatgpt_assistant, "1x1", "small", OpenChatGptVoice.class,null));
        appsItems.add(new WidgetItem("Chrome", R.drawable.catalog_chrome, "1x1", "small", OpenChrome.class,null));
        appsItems.add(new WidgetItem("Clock", R.drawable.catalog_clock, "1x1", "small", ClockWidgets.class,null));
        appsItems.add(new WidgetItem("Contacts", R.drawable.catalog_contacts, "1x1", "small", OpenContact.class,null));
        appsItems.add(new WidgetItem("Copilot", R.drawable.catalog_copilot, "1x1", "small", OpenCopilot.class,null));
        appsItems.add(new WidgetItem("DeepSeek", R.drawable.catalog_deepseek, "1x1", "small", OpenDeepSeek.class,null));
        appsItems.add(new WidgetItem("Dialer", R.drawable.catalog_dialer, "1x1", "small", OpenDial.class,null));
        appsItems.add(new WidgetItem("Discord", R.drawable.catalog_discord, "1x1", "small", OpenDiscord.class,null));
        appsItems.add(new WidgetItem("Email", R.drawable.catalog_email, "1x1", "small", OpenEmail.class,null));
        appsItems.add(new WidgetItem("Facebook", R.drawable.catalog_facebook, "1x1", "small", OpenFacebook.class,null));
        appsItems.add(new WidgetItem("File Manger", R.drawable.catalog_file_manger, "1x1", "small", OpenFileManager.class,null));
        appsItems.add(new WidgetItem("Gallery", R.drawable.catalog_gallery, "1x1", "small", OpenGallery.class,null));
        appsItems.add(new WidgetItem("Gemini Assistant", R.drawable.catalog_gemini_assistant, "1x1", "small", OpemGimini.class,null));
        appsItems.add(new WidgetItem("Google", R.drawable.catalog_google, "1x1", "small", OpenGoogle.class,null));
        appsItems.add(new WidgetItem("Google Maps", R.drawable.catalog_google_maps, "1x1", "small", OpenMap.class,null));
        appsItems.add(new WidgetItem("Grok", R.drawable.catalog_grok, "1x1", "small", OpenGrok.class,null));
        appsItems.add(new WidgetItem("Instagram", R.drawable.catalog_instagram, "1x1", "small", OpenInsta.class,null));
        appsItems.add(new WidgetItem("Messages", R.drawable.catalog_messages, "1x1", "small", OpenMessage.class,null));
        appsItems.add(new WidgetItem("MXPlayer", R.drawable.catalog_mxplayer, "1x1", "small", OpenMXPlayer.class,null));
        appsItems.add(new WidgetItem("Netflix", R.drawable.catalog_netflix, "1x1", "small", OpenNetflix.class,null));
        appsItems.add(new WidgetItem("Photos", R.drawable.catalog_photos, "1x1", "small", OpenPhotos.class,null));
        appsItems.add(new WidgetItem("PlayStore", R.drawable.catalog_playstore, "1x1", "small", OpenPlaystore.class,null));
        appsItems.add(new WidgetItem("Reddit", R.drawable.catalog_reddit, "1x1", "small", OpenReddit.class,null));
        appsItems.add(new WidgetItem("Settings", R.drawable.catalog_settings, "1x1", "small", OpenSetting.class,null));
        appsItems.add(new WidgetItem("Snapchat", R.drawable.catalog_snapchat, "1x1", "small", OpenSnapchat.class,null));
        appsItems.add(new WidgetItem("Spotify", R.drawable.catalog_spotify, "1x1", "small", OpenSpotify.class,null));
        appsItems.add(new WidgetItem("Telegram", R.drawable.catalog_telegram, "1x1", "small", OpenTelegram.class,null));
        appsItems.add(new WidgetItem("Threads", R.drawable.catalog_threads, "1x1", "small", OpenThreads.class,null));
        appsItems.add(new WidgetItem("TikTok", R.drawable.catalog_tiktok, "1x1", "small", OpenTikTok.class,null));
        appsItems.add(new WidgetItem("VLC", R.drawable.catalog_vlc, "1x1", "small", OpenVLC.class,null));
        appsItems.add(new WidgetItem("WhatsApp", R.drawable.catalog_whatsapp, "1x1", "small", OpenWhatsapp.class,null));
        appsItems.add(new WidgetItem("X (Twitter)", R.drawable.catalog_x_twitter, "1x1", "small", OpenX.class,null));
        appsItems.add(new WidgetItem("YouTube", R.drawable.catalog_youtube, "1x1", "small", OpenYoutube.class,null));
        // The map stores this list by reference, so anything added to appsItems later still shows
        // under "Apps".
        itemsByCategory.put("Apps", appsItems);


        // ======================== CLOCK ========================================================
        ArrayList<WidgetItem> clockItems = new ArrayList<>();
        // Analog Widget
        clockItems.add(new WidgetItem("Analog Clock 1", R.drawable.catalog_analog_clock_1, "2x2", "mid", Analog1Widget.class,null));
        // Numbering in the labels follows picker order, not the provider class names. For example,
        // "Analog Clock 5" is ClockWidgetVariantB.
        clockItems.add(new WidgetItem("Analog Clock 2", R.drawable.catalog_analog_clock_2, "2x2", "mid", Analog2Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 3", R.drawable.catalog_analog_clock_3, "2x2", "mid", Analog3Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 4", R.drawable.catalog_analog_clock_4, "2x2", "mid", Analog4Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 5", R.drawable.catalog_analog_clock_5, "2x2", "mid", ClockWidgetVariantB.class,null));
        clockItems.add(new WidgetItem("Analog Clock 6", R.drawable.catalog_analog_clock_6, "2x2", "mid", ClockWidgetVariantC.class,null));
        clockItems.add(new WidgetItem("Analog Clock 7", R.drawable.catalog_analog_clock_7, "2x2", "mid", Analog7Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 8", R.drawable.catalog_analog_clock_8, "2x2", "mid", Analog8Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 9", R.drawable.catalog_analog_clock_9, "2x2", "mid", Analog9Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 10", R.drawable.catalog_analog_clock_10, "2x2", "mid", ClockWidgetVariantA.class,null));
        clockItems.add(new WidgetItem("Analog Clock 11", R.drawable.catalog_analog_clock_11, "2x2", "mid", Analog12Widget.class,null));
        clockItems.add(new WidgetItem("Analog Clock 12", R.drawable.catalog_analog_clock_12, "2x2", "mid", Analog13Widget.class,null));
        // The only analog clock here with the wide 4x2 "large" size.
        clockItems.add(new WidgetItem("Analog Clock 13", R.drawable.catalog_analog_clock_13, "4x2", "large", Analog11Widget.class,null));


        // Hybrid Widget
        clockItems.add(new WidgetItem("Hybrid Clock 1", R.drawable.catalog_hybrid_clock_1, "2x2", "mid", DigitalAnalog.class,null));
        clockItems.add(new WidgetItem("Hybrid Clock 2", R.drawable.catalog_hybrid_clock_2, "2x2", "mid", DigitalAnalogNew.class,null));
        clockItems.add(new WidgetItem("Hybrid Clock 3", R.drawable.catalog_hybrid_clock_3, "2x2", "mid", Analog14Widget.class,null));

        // Kept between the hybrid and digital groups, so inserting entries before it shifts its
        // place in the list.
        clockItems.add(new WidgetItem("Double Analog", R.drawable.catalog_double_analog, "2x2", "mid", AnalogClockWidgetProvider.class,null));

        // Digital Widget
        clockItems.add(new WidgetItem("Digital Clock 1", R.drawable.catalog_digital_clock_1_2, "2x2", "mid", TimeTextClockWidget.class,null));
        clockItems.add(new WidgetItem("Digital Clock 2", R.drawable.catalog_digital_clock_2, "2x2", "mid", ClockWidgetProvider.class,null));
        clockItems.add(new WidgetItem("Digital Clock 3", R.drawable.catalog_digital_clock_3, "2x2", "mid", DigitalOvalClockWidget.class,null));
        clockItems.add(new WidgetItem("Digital Clock 4", R.drawable.catalog_digital_clock_4, "2x2", "mid", ClockN.class,null));
        clockItems.add(new WidgetItem("Digital Clock 5", R.drawable.catalog_digital_clock_5, "2x2", "mid", ClockNTrans.class,null));
        clockItems.add(new WidgetItem("Digital Clock 6", R.drawable.catalog_digital_clock_6, "2x2", "mid", SimpleTrans.class,null));
        // Grid size and size class are passed separately, so "4x2" needs "large" given with it;
        // the string is not derived.
        clockItems.add(new WidgetItem("Digital Clock 7", R.drawable.catalog_digital_clock_7, "4x2", "large", NewClockDigi.class,null));
        clockItems.add(new WidgetItem("Digital Clock 8", R.drawable.catalog_digital_clock_8, "4x2", "large", NewClockDigi2.class,null));
        clockItems.add(new WidgetItem("Digital Clock 9", R.drawable.catalog_digital_clock_9, "4x2", "large", DateClockWidget.class,null));
        clockItems.add(new WidgetItem("Digital Clock 10", R.drawable.catalog_digital_clock_10, "2x2", "mid", ShapeClock.class,null));
        clockItems.add(new WidgetItem("Digital Clock 11", R.drawable.catalog_digital_clock_11, "2x2", "mid", TimeDateLarge.class,null));
        clockItems.add(new WidgetItem("Digital Clock 12", R.drawable.catalog_digital_clock_12, "2x2", "mid", LayerClock.class,null));
        clockItems.add(new WidgetItem("Digital Clock 13", R.drawable.catalog_digital_clock_13, "2x2", "mid", LayerClock2.class,null));
        itemsByCategory.put("Clock", clockItems);

//        ==================== FOLDER ===========================================

        ArrayList<WidgetItem> folderItems = new ArrayList<>();
        folderItems.add(new WidgetItem("Folder 1", R.drawable.catalog_folder_1, "2x2", "mid", FolderWidget.class,null));
        folderItems.add(new WidgetItem("Folder 2", R.drawable.catalog_folder_2, "2x2", "mid", FolderWidgetRounded.class,null));
        itemsByCategory.put("Folder", folderItems);

        //===================== CONTACT =====================================================

        ArrayList<WidgetItem> contactItems = new ArrayList<>();

        // The name says call, but the value is the contacts-read permission. Both contact widgets
        // share it.
        String contactsPermission = android.Manifest.permission.READ_CONTACTS;
        contactItems.add(new WidgetItem("Contact 1", R.drawable.catalog_contact_1, "2x2", "mid", ContactWidgetProvider.class,contactsPermission));

        contactItems.add(new WidgetItem("Contact 2", R.drawable.catalog_contact_2, "2x2", "mid", ContactPhotoWidget.class, contactsPermission));
        itemsByCategory.put("Contact", contactItems);

        ArrayList<WidgetItem> noteItems = new ArrayList<>();
        noteItems.add(new WidgetItem("Note 1", R.drawable.catalog_note_1, "2x2", "mid", NoteWidget.class,null));
        noteItems.add(new WidgetItem("Note 2", R.drawable.catalog_note_2, "2x2", "mid", StyleNoteWidget.class,null));
        // The extra seventh argument appears only on some items. Items without it use the
        // six-argument constructor.
        noteItems.add(new WidgetItem("List", R.drawable.catalog_list, "2x2", "mid", TodoListWidgetProvider.class,null,true));
        itemsByCategory.put("Note", noteItems);

        ////////// AI
        ArrayList<WidgetItem> AiItems = new ArrayList<>();
        // The AI list repeats several entries from Apps with the same provider classes, so one
        // widget type can be reached from two categories.
        AiItems.add(new WidgetItem("ChatGPT Combo", R.drawable.catalog_chatgpt_combo, "2x2", "mid", SearchAi.class,null));
        AiItems.add(new WidgetItem("Ai Combo", R.drawable.catalog_ai_combo, "2x2", "mid", SearchGeminiIncog.class,null));
        AiItems.add(new WidgetItem("ChatGPT", R.drawable.catalog_chatgpt, "1x1", "small", OpenChatgpt.class,null));
        // Same provider as the Apps entry but with a different preview resource id than Apps uses.
        AiItems.add(new WidgetItem("ChatGPT", R.drawable.catalog_chatgpt_2, "1x1", "small", openChatGptAi.class,null));
        AiItems.add(new WidgetItem("ChatGpt Assistant", R.drawable.catalog_chatgpt_assistant, "1x1", "small", OpenChatGptVoice.class,null));
        AiItems.add(new WidgetItem("Gemini Assistant", R.drawable.catalog_gemini_assistant, "1x1", "small", OpemGimini.class,null));
        AiItems.add(new WidgetItem("Copilot", R.drawable.catalog_copilot, "1x1", "small", OpenCopilot.class,null));
        AiItems.add(new WidgetItem("DeepSeek", R.drawable.catalog_deepseek, "1x1", "small", OpenDeepSeek.class,null));
        AiItems.add(new WidgetItem("Grok", R.drawable.catalog_grok, "1x1", "small", OpenGrok.class,null));
        itemsByCategory.put("Ai", AiItems);


        //////////////// ====================================== SCREEN TIME =====
        ArrayList<WidgetItem> ScreenTime = new ArrayList<>();
        // "appusage_main_permission" is an app-defined key, not an android.Manifest permission.
        // Whatever reads it must handle both kinds of string.
        ScreenTime.add(new WidgetItem("Screen Time", R.drawable.catalog_screen_time, "2x2", "mid", ScreenTimeWidget.class,"appusage_main_permission",true));
        itemsByCategory.put("ScreenTime", ScreenTime);

        ////////// OTHERS =====================================================
        ArrayList<WidgetItem> otherItems = new ArrayList<>();
        // A runtime permission on newer Android releases only; Events is the only item here that
        // carries it.
        String notificationPermission = android.Manifest.permission.POST_NOTIFICATIONS;
        otherItems.add(new WidgetItem("Events", R.drawable.catalog_events, "2x2", "mid", EventWidget.class,notificationPermission));
        otherItems.add(new WidgetItem("Holidays", R.drawable.catalog_holidays, "2x2", "mid", HolidayWidget.class,null));
        otherItems.add(new WidgetItem("Owner Name", R.drawable.catalog_owner_name, "2x2", "mid", OwnerNameWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Device Name", R.drawable.catalog_device_name, "2x2", "mid", DeviceInfoWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Storage", R.drawable.catalog_storage, "2x2", "mid", StorageWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Recording", R.drawable.catalog_recording, "2x2", "mid", RecordingWidgetProvider.class,null));
        otherItems.add(new WidgetItem("Memory", R.drawable.catalog_memory, "2x2", "mid", MemoryWidget.class,null));
        otherItems.add(new WidgetItem("Data Usage", R.drawable.catalog_data_usage, "2x2", "mid", DataUsageWidget.class,null));
        itemsByCategory.put("Other", otherItems);

        ////////// BATTERY =====================================================
        ArrayList<WidgetItem> BatteryItems = new ArrayList<>();
        BatteryItems.add(new WidgetItem("Battery 1", R.drawable.catalog_battery_1, "2x2", "mid", BatteryWidget.class,null));
        BatteryItems.add(new WidgetItem("Battery 2", R.drawable.catalog_battery_2, "2x2", "mid", BatteryWidgetDot.class,null));
        BatteryItems.add(new WidgetItem("Battery 3", R.drawable.catalog_battery_3, "2x2", "mid", BatteryWidgetDot5.class,null));
        BatteryItems.add(new WidgetItem("Battery 4", R.drawable.catalog_battery_4, "2x2", "mid", BatteryPercentWidgetProvider.class,null));
        BatteryItems.add(new WidgetItem("Battery 5", R.drawable.catalog_battery_5, "2x2", "mid", BatterySizeWidgetProvider.class,null));
        BatteryItems.add(new WidgetItem("Battery 6", R.drawable.catalog_battery_6, "2x2", "mid", BatteryVerticalWidgetProvider.class,null));
        BatteryItems.add(new WidgetItem("Battery 7", R.drawable.catalog_battery_7, "2x2", "mid", BatteryVerticalInfo.class,null));
        itemsByCategory.put("Battery", BatteryItems);

        ////////// Quick Settings =====================================================
        ArrayList<WidgetItem> QuickSettingItems = new ArrayList<>();

        // Each quick setting appears twice: a 1x1 small tile and a 2x2 mid tile, with different
        // provider classes under one label.
        QuickSettingItems.add(new WidgetItem("MobileData", R.drawable.catalog_mobiledata_2, "1x1", "small", MobileDataWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("MobileData", R.drawable.catalog_mobiledata, "2x2", "mid", MobileDataLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Bluetooth", R.drawable.catalog_bluetooth, "1x1", "small", BluetoothWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Bluetooth", R.drawable.catalog_bluetooth_2, "2x2", "mid", BluetoothLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Wifi", R.drawable.catalog_wifi, "1x1", "small", WifiWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Wifi", R.drawable.catalog_wifi_2, "2x2", "mid", WifiLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Torch", R.drawable.catalog_torch, "1x1", "small", TorchWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Torch", R.drawable.catalog_torch_2, "2x2", "mid", TorchLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Rotate", R.drawable.catalog_rotate, "1x1", "small", AutoRotateWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Rotate", R.drawable.catalog_rotate_2, "2x2", "mid", RotateLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Airplane Mode", R.drawable.catalog_airplane_mode_2, "1x1", "small", AirplaneModeWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Airplane Mode", R.drawable.catalog_airplane_mode, "2x2", "mid", AirplaneLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Hotspot", R.drawable.catalog_hotspot_2, "1x1", "small", HotspotWidgetProvider.class,null));
        QuickSettingItems.add(new WidgetItem("Hotspot", R.drawable.catalog_hotspot, "2x2", "mid", HotspotLarge.class,null));

        QuickSettingItems.add(new WidgetItem("DND", R.drawable.catalog_dnd_2, "1x1", "small", DNDWidget.class,null));
        QuickSettingItems.add(new WidgetItem("DND", R.drawable.catalog_dnd, "2x2", "mid", DNDLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Location", R.drawable.catalog_location_2, "1x1", "small", LocationWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Location", R.drawable.catalog_location, "2x2", "mid", LocationLarge.class,null));

        QuickSettingItems.add(new WidgetItem("Vibrate", R.drawable.catalog_vibrate_2, "1x1", "small", VibrateWidget.class,null));
        QuickSettingItems.add(new WidgetItem("Vibrate", R.drawable.catalog_vibrate, "2x2", "mid", VibrateLarge.class,null));


        // The key "Quick Settings" includes the space and must match the category name exactly.
        itemsByCategory.put("Quick Settings", QuickSettingItems);

///////////////// WEATHER//////////////////////////
        ArrayList<WidgetItem> weatherItems = new ArrayList<>();
        weatherItems.add(new WidgetItem("Weather 1", R.drawable.catalog_weather_1, "4x2", "large", WeatherLargeWidget.class,null));
        weatherItems.add(new WidgetItem("Weather 2", R.drawable.catalog_weather_2_2, "2x2", "mid", WeatherRoundedCenter.class,null));
        weatherItems.add(new WidgetItem("Weather 3", R.drawable.catalog_weather_3, "2x2", "mid", LocationAndWeatherWidget.class,null));
        weatherItems.add(new WidgetItem("Weather 4", R.drawable.catalog_weather_4, "2x2", "mid", LocationWeatherCenter.class,null));
        weatherItems.add(new WidgetItem("Moonphase", R.drawable.catalog_moonphase, "2x2", "mid", MoonPhaseIconWidget.class,null));
        weatherItems.add(new WidgetItem("Humidity", R.drawable.catalog_humidity, "2x2", "mid", HumidityWidget.class,null));
        weatherItems.add(new WidgetItem("WindSpeed", R.drawable.catalog_windspeed, "2x2", "mid", WindSpeedProvider.class,null));
        weatherItems.add(new WidgetItem("Visibility", R.drawable.catalog_visibility, "2x2", "mid", VisibilityWidget.class,null));
        weatherItems.add(new WidgetItem("Sunset/SunRise", R.drawable.catalog_sunset_sunrise, "2x2", "mid", SunTimesProvider.class,null));



        itemsByCategory.put("Weather", weatherItems);

//////////////// ====================================== SEARCH ================================

        ArrayList<WidgetItem> searchItems = new ArrayList<>();
        searchItems.add(new WidgetItem("Search 1", R.drawable.catalog_search_1_2, "2x2", "mid", SearchBox.class,null));
        searchItems.add(new WidgetItem("Search 2", R.drawable.catalog_search_2_2, "2x2", "mid", SearchMixSquare.class,null));
        // Size class "mid" is given here even though the grid size is 4x2. The two fields are
        // independent values.
        searchItems.add(new WidgetItem("Search 3", R.drawable.catalog_search_3, "4x2", "mid", SearchLargeRedSearchWidget.class,null));
        searchItems.add(new WidgetItem("Search 4", R.drawable.catalog_search_4, "4x2", "mid", SearchMixWidget.class,null));
        searchItems.add(new WidgetItem("Search 5", R.drawable.catalog_search_5, "4x2", "mid", Search5Widget.class,null));

        // These appends go to appsItems, which is already stored under "Apps", so they add to the
        // Apps category and not to Search.
        appsItems.add(new WidgetItem("Chrome", R.drawable.catalog_chrome, "1x1", "small", OpenChrome.class,null));
        appsItems.add(new WidgetItem("Gemini Assistant", R.drawable.catalog_gemini_assistant, "1x1", "small", OpemGimini.class,null));
        appsItems.add(new WidgetItem("Google", R.drawable.catalog_google, "1x1", "small", OpenGoogle.class,null));


        // Put after the appsItems appends; only searchItems is stored under "Search".
        itemsByCategory.put("Search", searchItems);

        // Add games
        ArrayList<WidgetItem> gamesItems = new ArrayList<>();
        // "snake_check" is an app-defined key in the permission slot, not an android.Manifest
        // permission.
        gamesItems.add(new WidgetItem("Snake Game", R.drawable.catalog_snake_game, "2x2", "mid", SnakeWidget.class,"snake_check"));
        gamesItems.add(new WidgetItem("Snake Controller", R.drawable.catalog_snake_controller, "2x2", "mid", SnakeControlWidget.class,null));
        gamesItems.add(new WidgetItem("Tic Tac Toe", R.drawable.catalog_tic_tac_toe, "2x2", "mid", TicTacToeWidget.class,null,true));
        gamesItems.add(new WidgetItem("Dino Game", R.drawable.catalog_dino_game, "2x2", "mid", ChromeDino.class,null,true));
        itemsByCategory.put("Games", gamesItems);

        ArrayList<WidgetItem> CompassItems = new ArrayList<>();
        CompassItems.add(new WidgetItem("Compass 1", R.drawable.catalog_compass_1, "2x2", "mid", CompassWidgetLarge.class,null,true));
        CompassItems.add(new WidgetItem("Compass 2", R.drawable.catalog_compass_2, "1x1", "small", CompassSmall.class,null,true));
        itemsByCategory.put("Compass", CompassItems);



        ArrayList<WidgetItem> EarBudsItems = new ArrayList<>();
        String bluetoothPermission = android.Manifest.permission.BLUETOOTH_CONNECT;
        EarBudsItems.add(new WidgetItem("Earbuds", R.drawable.catalog_earbuds, "2x2", "mid", EarBudsBattery.class,bluetoothPermission));
        itemsByCategory.put("Earbuds", EarBudsItems);


        ArrayList<WidgetItem> MusicItems = new ArrayList<>();
        // App-defined key shared by four music items; "Music 2" passes null instead.
        String musicPermission = "music_main_permission";
        MusicItems.add(new WidgetItem("Music 1", R.drawable.catalog_music_1, "4x2", "large", MusicLarge.class,musicPermission));
        MusicItems.add(new WidgetItem("Music 2", R.drawable.catalog_music_2, "2x2", "mid", MusicWidgetProvider.class,null));
        MusicItems.add(new WidgetItem("Music 3", R.drawable.catalog_music_3_2, "2x2", "mid", MusicSmall.class,musicPermission));
        MusicItems.add(new WidgetItem("Music 4", R.drawable.catalog_music_4, "2x2", "mid", MusicSimple.class,musicPermission));
        MusicItems.add(new WidgetItem("Music 5", R.drawable.catalog_music_5, "2x2", "mid", MusicDisk.class,musicPermission));
        itemsByCategory.put("Music", MusicItems);

        ArrayList<WidgetItem> CalendarItems = new ArrayList<>();
        // ========================= CALENDAR =========================================================
        CalendarItems.add(new WidgetItem("Calender 1", R.drawable.catalog_calender_1_2, "2x2", "mid", TimeDateLargeEmoji.class,null));
        CalendarItems.add(new WidgetItem("Calender 2", R.drawable.catalog_calender_2, "2x2", "mid", Calendar01Widget.class,null));
        CalendarItems.add(new WidgetItem("Calender 3", R.drawable.catalog_calender_3_2, "2x2", "mid", Calander02Widget.class,null));
        CalendarItems.add(new WidgetItem("Calender 4", R.drawable.catalog_calender_4_2, "2x2", "mid", HorizantalDateWidget.class,null));
        CalendarItems.add(new WidgetItem("Calender 5", R.drawable.catalog_calender_5, "2x2", "mid", DigitalClock2.class,null));
        CalendarItems.add(new WidgetItem("Calender 6", R.drawable.catalog_calender_6, "2x2", "mid", ThreeDateCalender.class,null));
        CalendarItems.add(new WidgetItem("Calender 7", R.drawable.catalog_calender_7, "2x2", "mid", NothingDateTimeWidget.class,null));
        CalendarItems.add(new WidgetItem("Calender 8", R.drawable.catalog_calender_8, "2x2", "mid", NothingDateTimeWidgetFix.class,null));
        CalendarItems.add(new WidgetItem("Calender 9", R.drawable.catalog_calender_9, "2x2", "mid", CalendarWidgetProvider.class,null));
        CalendarItems.add(new WidgetItem("Calender 10", R.drawable.catalog_calender_10, "2x2", "mid", DateMonthClock.class,null));
        CalendarItems.add(new WidgetItem("Calender 11", R.drawable.catalog_calender_11, "2x2", "mid", ClocknTrans4.class,null));
        // Stored under "Calendars" to match the category name. The item labels spell it
        // "Calender".
        itemsByCategory.put("Calendars", CalendarItems);

/////////////////// QUOTES AND FACTS ==========================================================
        ArrayList<WidgetItem> QuotesItems = new ArrayList<>();
        QuotesItems.add(new WidgetItem("Quotes", R.drawable.catalog_quotes, "2x2", "mid", QuotesWidget.class,null));
        QuotesItems.add(new WidgetItem("Facts", R.drawable.catalog_facts, "2x2", "mid", FactsWidget.class,null));
        QuotesItems.add(new WidgetItem("Custom Quotes", R.drawable.catalog_custom_quotes, "2x2", "mid", CustomQuotesWidget.class,null,true));
        // The key contains an ampersand and spaces, exactly as in the category list.
        itemsByCategory.put("Quotes & Facts", QuotesItems);




////////////////////// PEDOMETER=============================================================
        ArrayList<WidgetItem> PedometerItems = new ArrayList<>();
        // Both pedometer items require ACTIVITY_RECOGNITION, passed as the Manifest constant.
        PedometerItems.add(new WidgetItem("Pedometer 1", R.drawable.catalog_pedometer_1, "2x2", "mid", StepCounterWidget.class,android.Manifest.permission.ACTIVITY_RECOGNITION));
        PedometerItems.add(new WidgetItem("Pedometer 2", R.drawable.catalog_pedometer_2, "2x2", "mid", StepCounterOvalWidget.class,android.Manifest.permission.ACTIVITY_RECOGNITION));
        itemsByCategory.put("Pedometer", PedometerItems);

        ArrayList<WidgetItem> PhotoItems = new ArrayList<>();
        PhotoItems.add(new WidgetItem("Photo 1", R.drawable.catalog_photo_1, "2x2", "mid", PhotoCustom.class,null));
        // All four photo entries use PhotoCustom; only the label and preview id tell them apart.
        PhotoItems.add(new WidgetItem("Photo 2", R.drawable.catalog_photo_2, "2x2", "mid", PhotoCustom.class,null));
        PhotoItems.add(new WidgetItem("Photo 3", R.drawable.catalog_photo_3, "2x2", "mid", PhotoCustom.class,null));
        PhotoItems.add(new WidgetItem("Photo 4", R.drawable.catalog_photo_4, "2x2", "mid", PhotoCustom.class,null));
        itemsByCategory.put("Photos", PhotoItems);


        // PERSONALIZATION--------------------------------------------------------
        ArrayList<WidgetItem> PersonalizationItems = new ArrayList<>();
        PersonalizationItems.add(new WidgetItem("Personalization 1", R.drawable.catalog_personalization_1, "2x2", "mid", NameWidget.class,null));
        PersonalizationItems.add(new WidgetItem("Personalization 2", R.drawable.catalog_personalization_2, "2x2", "mid", PhotoLoveSquare.class,null));
        PersonalizationItems.add(new WidgetItem("Personalization 3", R.drawable.catalog_personalization_3, "2x2", "mid", PhotoWidgetName.class,null));
        // PhotoCustom also appears under Photos, so one provider class is listed in two
        // categories.
        PersonalizationItems.add(new WidgetItem("Personalization 4", R.drawable.catalog_personalization_4, "2x2", "mid", PhotoCustom.class,null));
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
        dialog.setContentView(R.layout.dialog_first_time);
        // A fully transparent background so only the inflated card is drawn, not the default
        // window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        View view = inflater.inflate(R.layout.fragment_widget_picker, container, false);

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
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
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
