package app.icons;

import android.Manifest;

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
import com.renroza.nothing.widgetspro.componants.analog_clock.DateTimeAnalogWidget;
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
import com.renroza.nothing.widgetspro.componants.apps.OpenGoogleLens;
import com.renroza.nothing.widgetspro.componants.apps.OpenGrok;
import com.renroza.nothing.widgetspro.componants.apps.OpenIncognitoTab;
import com.renroza.nothing.widgetspro.componants.apps.OpenInsta;
import com.renroza.nothing.widgetspro.componants.apps.OpenMXPlayer;
import com.renroza.nothing.widgetspro.componants.apps.OpenMap;
import com.renroza.nothing.widgetspro.componants.apps.OpenMessage;
import com.renroza.nothing.widgetspro.componants.apps.OpenNetflix;
import com.renroza.nothing.widgetspro.componants.apps.OpenPerplexityAi;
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
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetEmoji;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetMini;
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
import com.renroza.nothing.widgetspro.componants.creative.ContactMassegePhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidget;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.EventWidget;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidget;
import com.renroza.nothing.widgetspro.componants.creative.NoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidget;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProvider;
import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProviderRN;
import com.renroza.nothing.widgetspro.componants.custom.NameWidgetWithCustomAppLauncher;
import com.renroza.nothing.widgetspro.componants.digital_clock.AlarmClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.ClockN;
import com.renroza.nothing.widgetspro.componants.digital_clock.ClockNTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalog;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalogNew;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalClockRounded;
import com.renroza.nothing.widgetspro.componants.digital_clock.HybridClockMulti;
import com.renroza.nothing.widgetspro.componants.digital_clock.LayerClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.LayerClock2;
import com.renroza.nothing.widgetspro.componants.digital_clock.ShapeClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.SimpleTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLarge;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLargeEmoji;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBattery;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBattery;
import com.renroza.nothing.widgetspro.componants.folder.FolderRoundedWave;
import com.renroza.nothing.widgetspro.componants.folder.FolderTriangle;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidget;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidgetRounded;
import com.renroza.nothing.widgetspro.componants.game.ChromeDino;
import com.renroza.nothing.widgetspro.componants.game.SnakeControlWidget;
import com.renroza.nothing.widgetspro.componants.game.SnakeWidget;
import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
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
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquare;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquare2;
import com.renroza.nothing.widgetspro.componants.search.SearchBox;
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
import com.renroza.nothing.widgetspro.componants.weather.SunsetAndSunrise;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidget;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenter;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquare;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProvider;
import com.renroza.nothing.widgetspro.helper.WidgetItem;

import java.util.ArrayList;

import com.renroza.nothing.widgetspro.R;
/**
 * Supplies the widget entries for one category screen. The category is picked by matching the
 * inherited sourceTitle against fixed titles, so renaming a category title elsewhere without
 * changing it here leaves that screen empty.
 */
public class WidgetCatalog extends BaseWidgetListFragment {
    // Builds the widget entries shown for the selected category title.
    @Override
    public final ArrayList loadItems() {
        // Returned as a raw ArrayList to match the overridden signature. The list is filled in
        // insertion order, so the order of the add calls below is the order the entries come back
        // in. A title that matches no branch returns this list empty rather than null.
        ArrayList<Object> items = new ArrayList<>();

        // The comparison is an exact, case-sensitive String.equals, so "apps" or a title with
        // extra spaces will not match. Calling equals on sourceTitle throws a NullPointerException
        // if sourceTitle is null when this runs.
        if (sourceTitle.equals("Apps")) {
            // Each entry passes a display name, a resource id, a grid size, a size class, the
            // provider class and a permission value. A null permission value is passed for entries
            // that request nothing here.
            items.add(new WidgetItem("Amazon", R.drawable.catalog_amazon, "1x1","small", OpenAmazon.class,null));
            items.add(new WidgetItem("Calculator", R.drawable.catalog_calculator, "1x1","small", OpenCalculator.class,null));
            items.add(new WidgetItem("Calendar", R.drawable.catalog_calendar_2, "1x1","small", OpenCalendar.class,null));
            items.add(new WidgetItem("Camera", R.drawable.catalog_camera, "1x1","small", OpenCamera.class,null));
            // Two entries share the name "ChatGPT" but use different provider classes and resource
            // ids. Because of that, the name alone does not identify an entry in this list.
            items.add(new WidgetItem("ChatGPT", R.drawable.catalog_chatgpt, "1x1","small", OpenChatgpt.class,null));
            items.add(new WidgetItem("ChatGPT", R.drawable.catalog_chatgpt_3, "1x1","small", openChatGptAi.class,null));
            items.add(new WidgetItem("ChatGpt Assistant", R.drawable.catalog_chatgpt_assistant, "1x1","small", OpenChatGptVoice.class,null));
            items.add(new WidgetItem("Chrome", R.drawable.catalog_chrome, "1x1","small", OpenChrome.class,null));
            items.add(new WidgetItem("Clock", R.drawable.catalog_clock_2, "1x1","small", ClockWidgets.class,null));
            items.add(new WidgetItem("Contacts", R.drawable.catalog_contacts, "1x1","small", OpenContact.class,null));
            items.add(new WidgetItem("Copilot", R.drawable.catalog_copilot, "1x1","small", OpenCopilot.class,null));
            items.add(new WidgetItem("DeepSeek", R.drawable.catalog_deepseek, "1x1","small", OpenDeepSeek.class,null));
            items.add(new WidgetItem("Dialer", R.drawable.catalog_dialer, "1x1","small", OpenDial.class,null));
            items.add(new WidgetItem("Discord", R.drawable.catalog_discord, "1x1","small", OpenDiscord.class,null));
            items.add(new WidgetItem("Email", R.drawable.catalog_email, "1x1","small", OpenEmail.class,null));
            items.add(new WidgetItem("Facebook", R.drawable.catalog_facebook, "1x1","small", OpenFacebook.class,null));
            items.add(new WidgetItem("File Manger", R.drawable.catalog_file_manger, "1x1","small", OpenFileManager.class,null));
            items.add(new WidgetItem("Gallery", R.drawable.catalog_gallery, "1x1","small", OpenGallery.class,null));
            items.add(new WidgetItem("Gemini Assistant", R.drawable.catalog_gemini_assistant, "1x1","small", OpemGimini.class,null));
            items.add(new WidgetItem("Google", R.drawable.catalog_google, "1x1","small", OpenGoogle.class,null));
            items.add(new WidgetItem("Google Maps", R.drawable.catalog_google_maps, "1x1","small", OpenMap.class,null));
            items.add(new WidgetItem("Grok", R.drawable.catalog_grok, "1x1","small", OpenGrok.class,null));
            items.add(new WidgetItem("Instagram", R.drawable.catalog_instagram, "1x1","small", OpenInsta.class,null));
            items.add(new WidgetItem("Messages", R.drawable.catalog_messages, "1x1","small", OpenMessage.class,null));
            items.add(new WidgetItem("MXPlayer", R.drawable.catalog_mxplayer, "1x1","small", OpenMXPlayer.class,null));
            items.add(new WidgetItem("Netflix", R.drawable.catalog_netflix, "1x1","small", OpenNetflix.class,null));
            items.add(new WidgetItem("Photos", R.drawable.catalog_photos, "1x1","small", OpenPhotos.class,null));
            items.add(new WidgetItem("PlayStore", R.drawable.catalog_playstore, "1x1","small", OpenPlaystore.class,null));
            items.add(new WidgetItem("Reddit", R.drawable.catalog_reddit, "1x1","small", OpenReddit.class,null));
            items.add(new WidgetItem("Settings", R.drawable.catalog_settings, "1x1","small", OpenSetting.class,null));
            items.add(new WidgetItem("Snapchat", R.drawable.catalog_snapchat, "1x1","small", OpenSnapchat.class,null));
            items.add(new WidgetItem("Spotify", R.drawable.catalog_spotify, "1x1","small", OpenSpotify.class,null));
            items.add(new WidgetItem("Telegram", R.drawable.catalog_telegram, "1x1","small", OpenTelegram.class,null));
            items.add(new WidgetItem("Threads", R.drawable.catalog_threads, "1x1","small", OpenThreads.class,null));
            items.add(new WidgetItem("TikTok", R.drawable.catalog_tiktok, "1x1","small", OpenTikTok.class,null));
            items.add(new WidgetItem("VLC", R.drawable.catalog_vlc, "1x1","small", OpenVLC.class,null));
            items.add(new WidgetItem("WhatsApp", R.drawable.catalog_whatsapp, "1x1","small", OpenWhatsapp.class,null));
            items.add(new WidgetItem("X (Twitter)", R.drawable.catalog_x_twitter, "1x1","small", OpenX.class,null));
            items.add(new WidgetItem("YouTube", R.drawable.catalog_youtube, "1x1","small", OpenYoutube.class,null));
            // These last three entries come after the alphabetical run above. Moving them changes
            // only where they appear in the returned list.
            items.add(new WidgetItem("Incognito", R.drawable.catalog_incognito, "1x1","small", OpenIncognitoTab.class,null));
            items.add(new WidgetItem("Google Lens", R.drawable.catalog_google_lens, "1x1","small", OpenGoogleLens.class,null));
            items.add(new WidgetItem("Perplexity", R.drawable.catalog_perplexity, "1x1","small", OpenPerplexityAi.class,null));
        }
        else if (sourceTitle.equals("Quick Settings")) {
            // Most features here are listed twice. One entry is a "1x1"/"small" provider and the
            // other is a "2x2"/"mid" provider, and they share a display name. The size fields and
            // the class are what tell the pair apart.
            items.add(new WidgetItem("MobileData", R.drawable.catalog_mobiledata_2, "1x1","small", MobileDataWidgetProvider.class,null));
            items.add(new WidgetItem("MobileData", R.drawable.catalog_mobiledata, "2x2","mid", MobileDataLarge.class,null));
            items.add(new WidgetItem("Bluetooth", R.drawable.catalog_bluetooth, "1x1","small", BluetoothWidgetProvider.class,null));
            items.add(new WidgetItem("Bluetooth", R.drawable.catalog_bluetooth_2, "2x2","mid", BluetoothLarge.class,null));
            items.add(new WidgetItem("Wifi", R.drawable.catalog_wifi, "1x1","small", WifiWidgetProvider.class,null));
            items.add(new WidgetItem("Wifi", R.drawable.catalog_wifi_2, "2x2","mid", WifiLarge.class,null));
            items.add(new WidgetItem("Torch", R.drawable.catalog_torch, "1x1","small", TorchWidget.class,null));
            items.add(new WidgetItem("Torch", R.drawable.catalog_torch_2, "2x2","mid", TorchLarge.class,null));
            items.add(new WidgetItem("Rotate", R.drawable.catalog_rotate, "1x1","small", AutoRotateWidget.class,null));
            items.add(new WidgetItem("Rotate", R.drawable.catalog_rotate_2, "2x2","mid", RotateLarge.class,null));
            items.add(new WidgetItem("Airplane Mode", R.drawable.catalog_airplane_mode_2, "1x1","small", AirplaneModeWidgetProvider.class,null));
            items.add(new WidgetItem("Airplane Mode", R.drawable.catalog_airplane_mode, "2x2","mid", AirplaneLarge.class,null));
            items.add(new WidgetItem("Hotspot", R.drawable.catalog_hotspot_2, "1x1","small", HotspotWidgetProvider.class,null));
            items.add(new WidgetItem("Hotspot", R.drawable.catalog_hotspot, "2x2","mid", HotspotLarge.class,null));
            items.add(new WidgetItem("DND", R.drawable.catalog_dnd_2, "1x1","small", DNDWidget.class,null));
            items.add(new WidgetItem("DND", R.drawable.catalog_dnd, "2x2","mid", DNDLarge.class,null));
            items.add(new WidgetItem("Location", R.drawable.catalog_location_2, "1x1","small", LocationWidget.class,null));
            items.add(new WidgetItem("Location", R.drawable.catalog_location, "2x2","mid", LocationLarge.class,null));
            items.add(new WidgetItem("Vibrate", R.drawable.catalog_vibrate_2, "1x1","small", VibrateWidget.class,null));
            items.add(new WidgetItem("Vibrate", R.drawable.catalog_vibrate, "2x2","mid", VibrateLarge.class,null));
        }
        else if (sourceTitle.equals("Search")) {
            // A size class of "mid" goes with "2x2" throughout this method, and "small" goes with
            // "1x1".
            items.add(new WidgetItem("Search 1", R.drawable.catalog_search_1, "2x2","mid", GoogleMixSquare.class,null));
            items.add(new WidgetItem("Search 2", R.drawable.catalog_search_2, "2x2","mid", GoogleMixSquare2.class,null));
            items.add(new WidgetItem("Search 3", R.drawable.catalog_search_1_2, "2x2","mid", SearchBox.class,null));
            items.add(new WidgetItem("Search 4", R.drawable.catalog_search_2_2, "2x2","mid", SearchMixSquare.class,null));

            // These reuse the same name, resource id and provider class as the Apps entries. A
            // change to one copy is not carried over to the other.
            items.add(new WidgetItem("Chrome", R.drawable.catalog_chrome, "1x1","small", OpenChrome.class,null));
            items.add(new WidgetItem("Google", R.drawable.catalog_google, "1x1","small", OpenGoogle.class,null));
        }
        else if (sourceTitle.equals("Clock")) {
            // The number in each display name does not follow the number in the class name. For
            // example, "Analog Clock 3" uses Analog4Widget. Renumbering names does not change
            // which provider is added.
            items.add(new WidgetItem("Analog Clock 1", R.drawable.catalog_analog_clock_1, "2x2","mid", Analog1Widget.class,null));
            items.add(new WidgetItem("Analog Clock 2", R.drawable.catalog_analog_clock_2, "2x2","mid", Analog2Widget.class,null));
            items.add(new WidgetItem("Analog Clock 3", R.drawable.catalog_analog_clock_3_2, "2x2","mid", Analog4Widget.class,null));
            items.add(new WidgetItem("Analog Clock 4", R.drawable.catalog_analog_clock_7, "2x2","mid", Analog7Widget.class,null));
            items.add(new WidgetItem("Analog Clock 5", R.drawable.catalog_analog_clock_3, "2x2","mid", Analog3Widget.class,null));
            items.add(new WidgetItem("Analog Clock 6", R.drawable.catalog_analog_clock_6_2, "2x2","mid", Analog9Widget.class,null));
            items.add(new WidgetItem("Analog Clock 7", R.drawable.catalog_analog_clock_11, "2x2","mid", Analog12Widget.class,null));
            items.add(new WidgetItem("Analog Clock 8", R.drawable.catalog_analog_clock_12, "2x2","mid", Analog13Widget.class,null));

            // Display names in this group are not unique, and some have a trailing space. Code
            // that looks an entry up by its name string has to match these names exactly as
            // written.
            items.add(new WidgetItem("Hybrid Clock 1", R.drawable.catalog_analog_clock_8, "2x2","mid", Analog8Widget.class,null));
            items.add(new WidgetItem("Hybrid Clock 3", R.drawable.catalog_hybrid_clock_3, "2x2","mid", Analog14Widget.class,null));
            items.add(new WidgetItem("Hybrid Clock 1", R.drawable.catalog_hybrid_clock_1, "2x2","mid", DigitalAnalog.class,null));
            items.add(new WidgetItem("Hybrid Clock 2", R.drawable.catalog_hybrid_clock_2, "2x2","mid", DigitalAnalogNew.class,null));
            items.add(new WidgetItem("Hybrid Clock 4 ", R.drawable.catalog_hybrid_clock_4, "2x2","mid", DateTimeAnalogWidget.class,null));
            items.add(new WidgetItem("Hybrid Clock 5 ", R.drawable.catalog_hybrid_clock_5, "2x2","mid", HybridClockMulti.class,null));

            items.add(new WidgetItem("Digital Clock 1", R.drawable.catalog_digital_clock_1, "2x2","mid", DigitalClockRounded.class,null));
            items.add(new WidgetItem("Digital Clock 4", R.drawable.catalog_digital_clock_6, "2x2","mid", SimpleTrans.class,null));
            items.add(new WidgetItem("Digital Clock 6", R.drawable.catalog_digital_clock_12, "2x2","mid", LayerClock.class,null));
            items.add(new WidgetItem("Digital Clock 7", R.drawable.catalog_digital_clock_13, "2x2","mid", LayerClock2.class,null));
            items.add(new WidgetItem("Digital Clock 2", R.drawable.catalog_digital_clock_4, "2x2","mid", ClockN.class,null));
            items.add(new WidgetItem("Digital Clock 3", R.drawable.catalog_digital_clock_5, "2x2","mid", ClockNTrans.class,null));
            // This overload takes a seventh boolean argument. The entries in this block that use
            // it pass false, while the other entries in the block use the six-argument form.
            items.add(new WidgetItem("Digital Clock 5", R.drawable.catalog_digital_clock_10, "2x2","mid", ShapeClock.class,null,false));
            items.add(new WidgetItem("Alarm Clock", R.drawable.catalog_alarm_clock, "2x2","mid", AlarmClock.class,null,false));
        }
        else if (sourceTitle.equals("Folder")) {
            // Every folder entry here passes true as the seventh argument.
            items.add(new WidgetItem("Folder 1", R.drawable.catalog_folder_1, "2x2","mid", FolderWidget.class,null,true));
            items.add(new WidgetItem("Folder 2", R.drawable.catalog_folder_2, "2x2","mid", FolderWidgetRounded.class,null,true));
            items.add(new WidgetItem("Folder 3", R.drawable.catalog_folder_3, "2x2","mid", FolderRoundedWave.class,null,true));
            items.add(new WidgetItem("Folder 4", R.drawable.catalog_folder_4, "2x2","mid", FolderTriangle.class,null,true));
        }
        else if (sourceTitle.equals("Contact")) {
            // These entries pass the platform permission name as a literal string. It is the same
            // value as Manifest.permission.READ_CONTACTS, which other blocks use as a constant.
            items.add(new WidgetItem("Contact 1", R.drawable.catalog_contact_1_2, "2x2","mid", ContactWidgetProvider.class, "android.permission.READ_CONTACTS"));
            items.add(new WidgetItem("Contact 2", R.drawable.catalog_contact_2, "2x2","mid", ContactPhotoWidget.class, "android.permission.READ_CONTACTS"));
            items.add(new WidgetItem("Contact 3", R.drawable.catalog_contact_3, "1x1","small", ContactPhotoWidgetRounded.class, "android.permission.READ_CONTACTS"));
            items.add(new WidgetItem("Message 1", R.drawable.catalog_message_1, "1x1","small", ContactMassegePhotoWidgetRounded.class, "android.permission.READ_CONTACTS"));
        }
        else if (sourceTitle.equals("Note")) {
            items.add(new WidgetItem("Note 1", R.drawable.catalog_note_1, "2x2","mid", NoteWidget.class,null));
            items.add(new WidgetItem("Note 2", R.drawable.catalog_note_2, "2x2","mid", StyleNoteWidget.class,null));
            items.add(new WidgetItem("List", R.drawable.catalog_list, "2x2","mid", TodoListWidgetProvider.class,null,true));
        }
        else if (sourceTitle.equals("ScreenTime")) {
            // The permission field here holds an app-defined key rather than a platform permission
            // name. This field therefore carries two kinds of value, and whatever reads it
            // receives both forms.
            items.add(new WidgetItem("Screen Time 1", R.drawable.catalog_screen_time_1, "2x2","mid", ScreenTimeWidget.class, "appusage_main_permission",true));
            items.add(new WidgetItem("Screen Time 2", R.drawable.catalog_screen_time, "2x2","mid", ScreenTimeFaceWidget.class, "appusage_main_permission",true));
        }
        else if (sourceTitle.equals("Other")) {
            // Among the entries shown, only this one carries POST_NOTIFICATIONS.
            items.add(new WidgetItem("Events", R.drawable.catalog_events, "2x2","mid", EventWidget.class, "android.permission.POST_NOTIFICATIONS"));
            items.add(new WidgetItem("Holidays", R.drawable.catalog_holidays, "2x2","mid", HolidayWidget.class,null));
        }
        else if (sourceTitle.equals("Ai")) {
            items.add(new WidgetItem("Ai 1", R.drawable.catalog_chatgpt_combo, "2x2","mid", SearchAi.class,null));
            items.add(new WidgetItem("Ai 2", R.drawable.catalog_ai_combo, "2x2","mid", SearchGeminiIncog.class,null));
            // These entries repeat Apps entries with the same name, resource id and class. Only
            // Grok adds the seventh argument here, which its Apps entry does not.
            items.add(new WidgetItem("ChatGPT", R.drawable.catalog_chatgpt, "1x1","small", OpenChatgpt.class,null));
            items.add(new WidgetItem("Gemini Assistant", R.drawable.catalog_gemini_assistant, "1x1","small", OpemGimini.class,null));
            items.add(new WidgetItem("Copilot", R.drawable.catalog_copilot, "1x1","small", OpenCopilot.class,null));
            items.add(new WidgetItem("DeepSeek", R.drawable.catalog_deepseek, "1x1","small", OpenDeepSeek.class,null));
            items.add(new WidgetItem("Grok", R.drawable.catalog_grok, "1x1","small", OpenGrok.class,null,true));

        }
        else if (sourceTitle.equals("Games")) {
            // "snake_check" is an app-defined key, like the other non-platform strings passed in
            // the permission position. The controller entry below passes null.
            items.add(new WidgetItem("Snake Game", R.drawable.catalog_snake_game, "2x2","mid", SnakeWidget.class, "snake_check"));
            items.add(new WidgetItem("Snake Controller", R.drawable.catalog_snake_controller, "2x2","mid", SnakeControlWidget.class,null));
            items.add(new WidgetItem("Tic Tac Toe", R.drawable.catalog_tic_tac_toe, "2x2","mid", TicTacToeWidget.class,null,true));
            items.add(new WidgetItem("Dino Game", R.drawable.catalog_dino_game, "2x2","mid", ChromeDino.class,null,true));
        }
        else if (sourceTitle.equals("Battery")) {
            items.add(new WidgetItem("Battery 1", R.drawable.catalog_battery_1, "2x2","mid", BatteryWidget.class,null));
            items.add(new WidgetItem("Battery 2", R.drawable.catalog_battery_2_2, "2x2","mid", BatteryWidgetEmoji.class,null));
            items.add(new WidgetItem("Battery 3", R.drawable.catalog_battery_3, "2x2","mid", BatteryWidgetDot5.class,null));
            items.add(new WidgetItem("Battery 4", R.drawable.catalog_battery_2, "2x2","mid", BatteryWidgetDot.class,null));
            items.add(new WidgetItem("Battery 5", R.drawable.catalog_battery_7, "2x2","mid", BatteryVerticalInfo.class,null));
            items.add(new WidgetItem("Battery 6", R.drawable.catalog_battery_6_2, "1x1","small", BatteryWidgetMini.class,null));
        }
        else if (sourceTitle.equals("Quotes & Facts")) {
            items.add(new WidgetItem("Quotes", R.drawable.catalog_quotes, "2x2","mid", QuotesWidget.class,null));
            items.add(new WidgetItem("Facts", R.drawable.catalog_facts, "2x2","mid", FactsWidget.class,null));
            items.add(new WidgetItem("Custom Quotes", R.drawable.catalog_custom_quotes, "2x2","mid", CustomQuotesWidget.class,null,true));
        }
        else if (sourceTitle.equals("Pedometer")) {
            // Manifest.permission.ACTIVITY_RECOGNITION is referenced through the constant. Its
            // presence depends on the compile SDK providing that field.
            items.add(new WidgetItem("Pedometer 1", R.drawable.catalog_pedometer_1, "2x2","mid", StepCounterWidget.class, Manifest.permission.ACTIVITY_RECOGNITION,true));
        }
        else if (sourceTitle.equals("Personalization")) {
            items.add(new WidgetItem("Personalization 1", R.drawable.catalog_personalization_2, "2x2","mid", PhotoLoveSquare.class,null));
            items.add(new WidgetItem("Personalization 2", R.drawable.catalog_personalization_3, "2x2","mid", PhotoWidgetName.class,null));
            // This class is also used for every entry in Photos, where each entry differs only by
            // name and resource id.
            items.add(new WidgetItem("Personalization 3", R.drawable.catalog_personalization_4, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Personalization 4", R.drawable.catalog_personalization_1, "2x2","mid", NameWidget.class,null));

        }
        else if (sourceTitle.equals("Photos")) {
            // All fourteen entries use the same provider class, PhotoCustom. The only differences
            // are the display name and the resource id. The resource ids are not in the same order
            // as the photo numbers; for example, "Photo 10" follows "Photo 9" with a lower id.
            items.add(new WidgetItem("Photo 1", R.drawable.catalog_photo_1, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 2", R.drawable.catalog_photo_2, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 3", R.drawable.catalog_photo_3, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 4", R.drawable.catalog_photo_4, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 5", R.drawable.catalog_photo_5, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 6", R.drawable.catalog_photo_6, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 7", R.drawable.catalog_photo_7, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 8", R.drawable.catalog_photo_8, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 9", R.drawable.catalog_photo_9, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 10", R.drawable.catalog_photo_10, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 11", R.drawable.catalog_photo_11, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 12", R.drawable.catalog_photo_12, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 13", R.drawable.catalog_photo_13, "2x2","mid", PhotoCustom.class,null));
            items.add(new WidgetItem("Photo 14", R.drawable.catalog_photo_14, "2x2","mid", PhotoCustom.class,null));
        }
        else if (sourceTitle.equals("Music")) {
            items.add(new WidgetItem("Music 1", R.drawable.catalog_music_2, "2x2","mid", MusicWidgetProvider.class,null));
            // The Music 2–4 entries carry the app-defined key "music_main_permission", while Music
            // 1 passes null.
            items.add(new WidgetItem("Music 2", R.drawable.catalog_music_3_2, "2x2","mid", MusicSmall.class, "music_main_permission"));
            items.add(new WidgetItem("Music 3", R.drawable.catalog_music_3, "2x2","mid", MusicSimple.class, "music_main_permission"));
            items.add(new WidgetItem("Music 4", R.drawable.catalog_music_5, "2x2","mid", MusicDisk.class, "music_main_permission"));
        }
        else if (sourceTitle.equals("Earbuds")) {
            // BLUETOOTH_CONNECT is referenced through the Manifest constant. The plain Bluetooth
            // toggles below repeat the Quick Settings entries and pass null.
            items.add(new WidgetItem("Earbuds", R.drawable.catalog_earbuds_2, "2x2","mid", EarBudsBattery.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem("Watch", R.drawable.catalog_watch, "2x2","mid", WatchBattery.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem("Bluetooth", R.drawable.catalog_bluetooth, "1x1","small", BluetoothWidgetProvider.class,null));
            items.add(new WidgetItem("Bluetooth", R.drawable.catalog_bluetooth_2, "2x2","mid", BluetoothLarge.class,null));
        }
        else if (sourceTitle.equals("Compass")) {
            // Both compass entries pass true as the seventh argument.
            items.add(new WidgetItem("Compass 1", R.drawable.catalog_compass_1, "2x2","mid", CompassWidgetLarge.class,null,true));
            items.add(new WidgetItem("Compass 2", R.drawable.catalog_compass_2, "1x1","small", CompassSmall.class,null,true));
        }
        else if (sourceTitle.equals("Weather")) {
            items.add(new WidgetItem("Weather 1", R.drawable.catalog_weather_4, "2x2","mid", LocationWeatherCenter.class,null));
            items.add(new WidgetItem("Weather 2", R.drawable.catalog_weather_2, "2x2","mid", LocationAndWeatherWidget.class,null));
            items.add(new WidgetItem("Weather 3", R.drawable.catalog_weather_3_2, "2x2","mid", WeatherSquare.class,null));
            items.add(new WidgetItem("Humidity", R.drawable.catalog_humidity, "2x2","mid", HumidityWidget.class,null));
            items.add(new WidgetItem("WindSpeed", R.drawable.catalog_windspeed, "2x2","mid", WindSpeedProvider.class,null));
            items.add(new WidgetItem("Visibility", R.drawable.catalog_visibility, "2x2","mid", VisibilityWidget.class,null));
            // These two entries differ in name, resource id and provider class. "Newly Added"
            // reuses the second of them under a different display name.
            items.add(new WidgetItem("Sunset/SunRise 1", R.drawable.catalog_sunset_sunrise, "2x2","mid", SunTimesProvider.class,null));
            items.add(new WidgetItem("Sunset/SunRise 2", R.drawable.catalog_sunset_sunrise_2, "2x2","mid", SunsetAndSunrise.class,null));
            items.add(new WidgetItem("Weather 4", R.drawable.catalog_weather_2_2, "2x2","mid", WeatherRoundedCenter.class,null));
            items.add(new WidgetItem("Moonphase", R.drawable.catalog_moonphase, "2x2","mid", MoonPhaseIconWidget.class,null));
        }
        else if (sourceTitle.equals("Newly Added")) {
            // The size class "mid" is paired here with a "1x1" grid size. This is the only pairing
            // of its kind in this method, and it is repeated in "Custom App".
            items.add(new WidgetItem("Custom App (Emoji & Icons)", R.drawable.catalog_custom_app_emoji_and_icons, "1x1","mid", AppLauncherWidgetProviderRN.class, null));
            items.add(new WidgetItem("Custom Name", R.drawable.catalog_custom_name, "2x2","mid", NameWidgetWithCustomAppLauncher.class,null));

            // Every entry in this block repeats an entry from another category, with the same
            // class and resource id. A change made in one category is not carried over to its copy
            // here.
            items.add(new WidgetItem("Analog Clock 2", R.drawable.catalog_analog_clock_2, "2x2","mid", Analog2Widget.class,null));
            items.add(new WidgetItem("Analog Clock 5", R.drawable.catalog_analog_clock_3, "2x2","mid", Analog3Widget.class,null));
            items.add(new WidgetItem("Analog Clock 6", R.drawable.catalog_analog_clock_6_2, "2x2","mid", Analog9Widget.class,null));

            items.add(new WidgetItem("Hybrid Clock 4 ", R.drawable.catalog_hybrid_clock_4, "2x2","mid", DateTimeAnalogWidget.class,null));
            items.add(new WidgetItem("Hybrid Clock 5 ", R.drawable.catalog_hybrid_clock_5, "2x2","mid", HybridClockMulti.class,null));

            items.add(new WidgetItem("Digital Clock 1", R.drawable.catalog_digital_clock_1, "2x2","mid", DigitalClockRounded.class,null));
            items.add(new WidgetItem("Calender 3", R.drawable.catalog_calender_3, "2x2","mid", ClocknTrans4.class,null));
            items.add(new WidgetItem("Calender 4", R.drawable.catalog_calender_4, "2x2","mid", Calander02Widget.class,null));


            items.add(new WidgetItem("Battery 2", R.drawable.catalog_battery_2_2, "2x2","mid", BatteryWidgetEmoji.class,null));
            items.add(new WidgetItem("Battery 6", R.drawable.catalog_battery_6_2, "1x1","small", BatteryWidgetMini.class,null));

            items.add(new WidgetItem("Contact 3", R.drawable.catalog_contact_3, "1x1","small", ContactPhotoWidgetRounded.class, "android.permission.READ_CONTACTS"));
            items.add(new WidgetItem("Message 1", R.drawable.catalog_message_1, "1x1","small", ContactMassegePhotoWidgetRounded.class, "android.permission.READ_CONTACTS"));

            // The Folder block passes true as the seventh argument for these same classes. These
            // entries use the six-argument form, so the two copies differ in that argument.
            items.add(new WidgetItem("Folder 3", R.drawable.catalog_folder_3, "2x2","mid", FolderRoundedWave.class,null));
            items.add(new WidgetItem("Folder 4", R.drawable.catalog_folder_4, "2x2","mid", FolderTriangle.class,null));

            items.add(new WidgetItem("Search 1", R.drawable.catalog_search_1, "2x2","mid", GoogleMixSquare.class,null));
            items.add(new WidgetItem("Search 2", R.drawable.catalog_search_2, "2x2","mid", GoogleMixSquare2.class,null));

            items.add(new WidgetItem("Music 3", R.drawable.catalog_music_3, "2x2","mid", MusicSimple.class, "music_main_permission"));

            items.add(new WidgetItem("Weather 3", R.drawable.catalog_weather_3_2, "2x2","mid", WeatherSquare.class,null));

            items.add(new WidgetItem("Sunset/SunRise", R.drawable.catalog_sunset_sunrise_2, "2x2","mid", SunsetAndSunrise.class,null));

            items.add(new WidgetItem("Watch", R.drawable.catalog_watch, "2x2","mid", WatchBattery.class, Manifest.permission.BLUETOOTH_CONNECT));

            // The Clock block passes false as the seventh argument for AlarmClock, while this copy
            // passes true.
            items.add(new WidgetItem("Alarm Clock", R.drawable.catalog_alarm_clock, "2x2","mid", AlarmClock.class,null,true));
        }
        else if (sourceTitle.equals("Custom App")) {
            // This block holds the same two entries as the top of "Newly Added".
            items.add(new WidgetItem("Custom App (Emoji & Icons)", R.drawable.catalog_custom_app_emoji_and_icons, "1x1","mid", AppLauncherWidgetProviderRN.class, null));
            items.add(new WidgetItem("Custom Name", R.drawable.catalog_custom_name, "2x2","mid", NameWidgetWithCustomAppLauncher.class,null));
        }
        else if (sourceTitle.equals("Calendars")) {
            items.add(new WidgetItem("Calender 1", R.drawable.catalog_calender_1, "2x2","mid", CalendarWidgetProvider.class,null));
            // Display names in this block follow their position in the list, not the provider
            // class. For example, "Calender 2" uses TimeDateLargeEmoji.
            items.add(new WidgetItem("Calender 2", R.drawable.catalog_calender_2_2, "2x2","mid", TimeDateLargeEmoji.class,null));
            items.add(new WidgetItem("Calender 3", R.drawable.catalog_calender_3, "2x2","mid", ClocknTrans4.class,null));
            items.add(new WidgetItem("Calender 4", R.drawable.catalog_calender_4, "2x2","mid", Calander02Widget.class,null));
            items.add(new WidgetItem("Calender 5", R.drawable.catalog_calender_5_2, "2x2","mid", DigitalClock2.class,null));
            items.add(new WidgetItem("Calender 6", R.drawable.catalog_calender_6_2, "2x2","mid", ThreeDateCalender.class,null));
            items.add(new WidgetItem("Calender 7", R.drawable.catalog_calender_7_2, "2x2","mid", NothingDateTimeWidget.class,null));
            items.add(new WidgetItem("Calender 8", R.drawable.catalog_calender_8_2, "2x2","mid", NothingDateTimeWidgetFix.class,null));
            items.add(new WidgetItem("Calender 9`", R.drawable.catalog_calender_9_2, "2x2","mid", DateMonthClock.class,null));
            items.add(new WidgetItem("Calender 10", R.drawable.catalog_digital_clock_11, "2x2","mid", TimeDateLarge.class,null));
        }
        // This list is newly built on every call, so changes made to it by the caller do not
        // affect later calls.
        return items;
    }
}
