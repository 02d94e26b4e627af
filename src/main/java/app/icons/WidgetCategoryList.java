package app.icons;

import android.Manifest;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.ai_r.AiMixBarWidget1;
import com.renroza.nothing.widgetspro.componants.ai_r.AiMixBarWidget2R;
import com.renroza.nothing.widgetspro.componants.ai_r.SearchAiR;
import com.renroza.nothing.widgetspro.componants.ai_r.SearchGeminiIncogR;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog11Widget;
import com.renroza.nothing.widgetspro.componants.apps_r.ClockWidgetsR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpemGiminiR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenAmazonR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenCalculatorR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenCalendarR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenCameraR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenChatGptVoiceR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenChatgptR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenChromeR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenContactR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenCopilotR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenDeepSeekR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenDialR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenDiscordR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenEmailR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenFacebookR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenFileManagerR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenGalleryR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenGoogleLensR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenGoogleR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenGrokR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenIncognitoTabR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenInstaR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenMXPlayerR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenMapR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenMessageR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenNetflixR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenPerplexityAiR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenPhotosR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenPlaystoreR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenRedditR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenSettingR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenSnapchatR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenSpotifyR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenTelegramR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenThreadsR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenTikTokR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenVLCR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenWhatsappR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenXR;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenYoutubeR;
import com.renroza.nothing.widgetspro.componants.apps_r.openChatGptAiR;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryPercentageWithProgressR;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryVerticalInfoR;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryVerticalR;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidget1R;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetDot5R;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetDotR;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetEmojiR;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetR;
import com.renroza.nothing.widgetspro.componants.calender.Calander02WidgetR;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.calender.ClocknTrans4R;
import com.renroza.nothing.widgetspro.componants.calender.DigitalClock2R;
import com.renroza.nothing.widgetspro.componants.calender.HorizantalDateWidgetR;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidgetFixR;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidgetR;
import com.renroza.nothing.widgetspro.componants.calender.ThreeDateCalenderR;
import com.renroza.nothing.widgetspro.componants.clock_r.AlarmClockR;
import com.renroza.nothing.widgetspro.componants.clock_r.AmPmWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.ClockNR;
import com.renroza.nothing.widgetspro.componants.clock_r.DigitalAnalogR;
import com.renroza.nothing.widgetspro.componants.clock_r.DigitalOvalClockWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.DoubleAnalogWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.HorizantalClock1;
import com.renroza.nothing.widgetspro.componants.clock_r.HorizantalClock2;
import com.renroza.nothing.widgetspro.componants.clock_r.HorizantalTimeWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.LayerClock2R;
import com.renroza.nothing.widgetspro.componants.clock_r.LayerClockR;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi2R;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi3R;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi4R;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigiR;
import com.renroza.nothing.widgetspro.componants.clock_r.ShapeClockR;
import com.renroza.nothing.widgetspro.componants.clock_r.TimeDateLargeR;
import com.renroza.nothing.widgetspro.componants.compass_r.CompassSmallR;
import com.renroza.nothing.widgetspro.componants.compass_r.CompassWidgetLargeR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactMassegePhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.creative.ContactNameWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.DataUsageWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.DeviceNameWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.EventWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.MassageNameWidgetOvel;
import com.renroza.nothing.widgetspro.componants.creative.MemoryWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.NoteWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.OwnerWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.RecordingAppWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.StorageWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProviderResp;
import com.renroza.nothing.widgetspro.componants.custom.NameWidgetRWithAppLauncher;
import com.renroza.nothing.widgetspro.componants.digital_clock.ClockNTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.SimpleTrans;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBatteryR;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBatteryR;
import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetR;
import com.renroza.nothing.widgetspro.componants.game.ChromeDinoR;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;
import com.renroza.nothing.widgetspro.componants.music.MusicWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterOvalR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidgetR;
import com.renroza.nothing.widgetspro.componants.personalization.NameWidgetR;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoLoveSquareR;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoWidgetNameR;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomDuplicate;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomRounded;
import com.renroza.nothing.widgetspro.componants.quick_r.AirplaneLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.AirplaneModeWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.AirplaneOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.AutoRotateWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.BluetoothLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.BluetoothOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.BluetoothWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.DNDLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.DNDOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.DNDWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.HotspotLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.HotspotOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.HotspotWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.LocationLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.LocationOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.LocationWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.MobileDataLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.MobileDataOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.MobileDataWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.RotateLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.RotateOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.TorchLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.TorchOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.TorchWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.VibrateLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.VibrateOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.VibrateWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiovalR;
import com.renroza.nothing.widgetspro.componants.quick_system_shortcut.SoundModeWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidgetR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.QuotesWidgetR;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixBar2R;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixBar3R;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquare2R;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquareR;
import com.renroza.nothing.widgetspro.componants.search.SearchBoxR;
import com.renroza.nothing.widgetspro.componants.search.SearchLargeRedSearchWidgetR;
import com.renroza.nothing.widgetspro.componants.search.SearchMixR;
import com.renroza.nothing.widgetspro.componants.search.SearchMixSquareR;
import com.renroza.nothing.widgetspro.componants.weather.HumidityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenterR;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider2R;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProviderR;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherBigL3;
import com.renroza.nothing.widgetspro.componants.weather.WeatherLarge2R;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenterR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquareR;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProviderR;
import com.renroza.nothing.widgetspro.helper.WidgetItem;

import java.util.ArrayList;

/**
 * Builds the widget catalogue for one category, chosen by the inherited sourceTitle. Each category
 * is a fixed block of entries, and the order of the add calls is the order of the returned list.
 */
public class WidgetCategoryList extends BaseWidgetListFragment {
    @Override
    public final ArrayList<WidgetItem> loadItems() {
        ArrayList<WidgetItem> list = new ArrayList<>();

        // This guard must stay ahead of the equals calls below, which would throw on a null
        // sourceTitle. Calling equals on the literal instead would also avoid that throw, but then
        // a null title would fall through every block instead of returning here.
        if (sourceTitle == null) return list;




        // Titles are matched with String.equals, so the match is exact and case-sensitive: "apps"
        // or "Apps " matches nothing and returns an empty list. The checks are separate ifs rather
        // than else-ifs, but one string can equal at most one of these distinct literals, so at
        // most one block ever runs. Renaming a category here has to be done together with whatever
        // sets sourceTitle.
        if (sourceTitle.equals("Apps")){
            // Each entry gives a display name, a preview drawable, a grid size string, a size
            // class ("small", "mid" or "large"), the provider class, and a permission value or
            // null. Every entry in this block is a 1x1 "small" item with no permission.
            list.add(new WidgetItem("Amazon",R.drawable.amazon,"1x1","small", OpenAmazonR.class,null));
            list.add(new WidgetItem("Calculator",R.drawable.calculator,"1x1","small", OpenCalculatorR.class,null));
            list.add(new WidgetItem("Calendar",R.drawable.calendar_b,"1x1","small", OpenCalendarR.class,null));
            list.add(new WidgetItem("Camera",R.drawable.capech,"1x1","small", OpenCameraR.class,null));
            // The name "ChatGPT" appears twice in this block with different provider classes and
            // drawables. The list keeps both entries, so anything that keys items by name alone
            // will treat them as one.
            list.add(new WidgetItem("ChatGPT",R.drawable.chatgpt,"1x1","small", OpenChatgptR.class,null));
            list.add(new WidgetItem("ChatGPT",R.drawable.chatgpt_ai,"1x1","small", openChatGptAiR.class,null));
            list.add(new WidgetItem("ChatGpt Assistant",R.drawable.chatgpt_3, "1x1","small", OpenChatGptVoiceR.class,null));
            list.add(new WidgetItem("Chrome",R.drawable.chrome,"1x1","small", OpenChromeR.class,null));
            list.add(new WidgetItem("Clock",R.drawable.clock,"1x1","small", ClockWidgetsR.class,null));
            list.add(new WidgetItem("Contacts",R.drawable.contact,"1x1","small", OpenContactR.class,null));
            list.add(new WidgetItem("Copilot",R.drawable.copilot,"1x1","small", OpenCopilotR.class,null));
            list.add(new WidgetItem("DeepSeek",R.drawable.deep_seek_ico,"1x1","small", OpenDeepSeekR.class,null));
            list.add(new WidgetItem("Dialer",R.drawable.dialer,"1x1","small", OpenDialR.class,null));
            list.add(new WidgetItem("Discord",R.drawable.discord,"1x1","small", OpenDiscordR.class,null));
            list.add(new WidgetItem("Email",R.drawable.mail,"1x1","small", OpenEmailR.class,null));
            list.add(new WidgetItem("Facebook",R.drawable.facebook,"1x1","small", OpenFacebookR.class,null));
            list.add(new WidgetItem("File Manger",R.drawable.file_manager,"1x1","small", OpenFileManagerR.class,null));
            list.add(new WidgetItem("Gallery",R.drawable.gallry,"1x1","small", OpenGalleryR.class,null));
            // The same provider classes also appear in the "Ai" block. Each block creates its own
            // WidgetItem instances, so the two lists share no objects.
            list.add(new WidgetItem("Gemini Assistant",R.drawable.gemini2,"1x1","small", OpemGiminiR.class,null));
            list.add(new WidgetItem("Google",R.drawable.google,"1x1","small", OpenGoogleR.class,null));
            list.add(new WidgetItem("Google Maps",R.drawable.maps,"1x1","small", OpenMapR.class,null));
            list.add(new WidgetItem("Grok",R.drawable.grok,"1x1","small", OpenGrokR.class,null));
            list.add(new WidgetItem("Instagram",R.drawable.insta,"1x1","small", OpenInstaR.class,null));
            list.add(new WidgetItem("Messages",R.drawable.message,"1x1","small", OpenMessageR.class,null));
            list.add(new WidgetItem("MXPlayer",R.drawable.mxplayer,"1x1","small", OpenMXPlayerR.class,null));
            list.add(new WidgetItem("Netflix",R.drawable.netflix,"1x1","small", OpenNetflixR.class,null));
            list.add(new WidgetItem("Photos",R.drawable.pohots,"1x1","small", OpenPhotosR.class,null));
            list.add(new WidgetItem("PlayStore",R.drawable.playstore,"1x1","small", OpenPlaystoreR.class,null));
            list.add(new WidgetItem("Reddit",R.drawable.reddit,"1x1","small", OpenRedditR.class,null));
            list.add(new WidgetItem("Settings",R.drawable.settings,"1x1","small", OpenSettingR.class,null));
            list.add(new WidgetItem("Snapchat",R.drawable.snapchat,"1x1","small", OpenSnapchatR.class,null));
            list.add(new WidgetItem("Spotify",R.drawable.spotify,"1x1","small", OpenSpotifyR.class,null));
            list.add(new WidgetItem("Telegram",R.drawable.telegram,"1x1","small", OpenTelegramR.class,null));
            list.add(new WidgetItem("Threads",R.drawable.threads,"1x1","small", OpenThreadsR.class,null));
            list.add(new WidgetItem("TikTok",R.drawable.tiktok,"1x1","small", OpenTikTokR.class,null));
            list.add(new WidgetItem("VLC",R.drawable.vlc,"1x1","small", OpenVLCR.class,null));
            list.add(new WidgetItem("WhatsApp",R.drawable.whatsapp,"1x1","small", OpenWhatsappR.class,null));
            list.add(new WidgetItem("X (Twitter)",R.drawable.twitter,"1x1","small", OpenXR.class,null));
            list.add(new WidgetItem("YouTube",R.drawable.youtube,"1x1","small", OpenYoutubeR.class,null));
            list.add(new WidgetItem("Incognito",R.drawable.incognito,"1x1","small", OpenIncognitoTabR.class,null));
            list.add(new WidgetItem("Google Lens",R.drawable.google_lens,"1x1","small", OpenGoogleLensR.class,null));
            list.add(new WidgetItem("Perplexity",R.drawable.ic_perplexity_ai,"1x1","small", OpenPerplexityAiR.class,null));


        }
        if (sourceTitle.equals("Quick Settings")){
            // This is the only entry here that uses the constructor with the trailing boolean. The
            // other entries use the six-argument form, and the same "Sound Mode" entry is repeated
            // under "Newly Added" with identical arguments.
            list.add(new WidgetItem("Sound Mode",R.drawable.sound_mode,"2x1","mid",SoundModeWidget.class,null,true));
            // Most toggles are listed as a 1x1 "small" version followed by a 2x2 "mid" version
            // with the same display name. The entries differ only in drawable and provider class.
            list.add(new WidgetItem("MobileData",R.drawable.mobile_data_set,"1x1","small", MobileDataWidgetProviderR.class,null));
            list.add(new WidgetItem("MobileData",R.drawable.mobile_data_large,"2x2","mid", MobileDataLargeR.class,null));
            list.add(new WidgetItem("Bluetooth",R.drawable.bluetooth_r,"1x1","small", BluetoothWidgetProviderR.class,null));
            list.add(new WidgetItem("Bluetooth",R.drawable.bluetooth_large,"2x2","mid", BluetoothLargeR.class,null));
            list.add(new WidgetItem("Wifi",R.drawable.wifi_orange,"1x1","small", WifiWidgetProviderR.class,null));
            list.add(new WidgetItem("Wifi",R.drawable.wifi2,"2x2","mid", WifiLargeR.class,null));
            list.add(new WidgetItem("Torch",R.drawable.flashlight,"1x1","small", TorchWidgetR.class,null));
            list.add(new WidgetItem("Torch",R.drawable.torch_large,"2x2","mid", TorchLargeR.class,null));
            list.add(new WidgetItem("Rotate",R.drawable.auto_rotate,"1x1","small", AutoRotateWidgetR.class,null));
            list.add(new WidgetItem("Rotate",R.drawable.auto_rotate_large,"2x2","mid",RotateLargeR.class,null));
            list.add(new WidgetItem("Airplane Mode",R.drawable.airplane_myl,"1x1","small", AirplaneModeWidgetProviderR.class,null));
            list.add(new WidgetItem("Airplane Mode",R.drawable.air_plane_large,"2x2","mid", AirplaneLargeR.class,null));
            list.add(new WidgetItem("Hotspot",R.drawable.hotspot,"1x1","small", HotspotWidgetProviderR.class,null));
            list.add(new WidgetItem("Hotspot",R.drawable.hotspot_large,"2x2","mid", HotspotLargeR.class,null));
            list.add(new WidgetItem("DND",R.drawable.dnd,"1x1","small", DNDWidgetR.class,null));
            list.add(new WidgetItem("DND",R.drawable.dns_squiare,"2x2","mid", DNDLargeR.class,null));
            list.add(new WidgetItem("Location",R.drawable.location_me,"1x1","small", LocationWidgetR.class,null));
            list.add(new WidgetItem("Location",R.drawable.location,"2x2","mid", LocationLargeR.class,null));
            list.add(new WidgetItem("Vibrate",R.drawable.vibrate,"1x1","small",VibrateWidgetR.class,null));
            list.add(new WidgetItem("Vibrate",R.drawable.vibrate_large,"2x2","mid", VibrateLargeR.class,null));

            // The oval variants come after all the small and large pairs, in a different toggle
            // order. Because the returned list keeps insertion order, moving these lines changes
            // how the items appear in the list.
            list.add(new WidgetItem("Vibrate",R.drawable.vibrate_large_ovel,"2x2","mid", VibrateOvalR.class,null));
            list.add(new WidgetItem("Location",R.drawable.location_ovel,"2x2","mid", LocationOvalR.class,null));
            list.add(new WidgetItem("DND",R.drawable.dns_ovel,"2x2","mid", DNDOvalR.class,null));
            list.add(new WidgetItem("Hotspot",R.drawable.hotspot_ovel,"2x2","mid", HotspotOvalR.class,null));
            list.add(new WidgetItem("Airplane Mode",R.drawable.airplane_ovel,"2x2","mid", AirplaneOvalR.class,null));
            list.add(new WidgetItem("Rotate",R.drawable.auto_rotate_ovel,"2x2","mid", RotateOvalR.class,null));
            list.add(new WidgetItem("Torch",R.drawable.flashlight_ovel,"2x2","mid",TorchOvalR.class,null));
            list.add(new WidgetItem("Wifi",R.drawable.wifi_ovel,"2x2","mid", WifiovalR.class,null));
            list.add(new WidgetItem("MobileData",R.drawable.mobile_data_ovel,"2x2","mid", MobileDataOvalR.class,null));
            list.add(new WidgetItem("Bluetooth",R.drawable.bluetooth_ovel,"2x2","mid", BluetoothOvalR.class,null));

        }
        if (sourceTitle.equals("Ai")){
            // "Ai 3" and "Ai 4" are listed here as "4x1". The same provider classes are listed as
            // "4x2" "large" under "Newly Added", so the size strings depend on the block and not
            // only on the provider.
            list.add(new WidgetItem("Ai 1",R.drawable.gemini,"2x2","mid", SearchAiR.class,null));
            list.add(new WidgetItem("Ai 2",R.drawable.gemini_incog,"2x2","mid", SearchGeminiIncogR.class,null));
            list.add(new WidgetItem("Ai 3",R.drawable.ai_mix_bar1,"4x1","mid", AiMixBarWidget1.class,null));
            list.add(new WidgetItem("Ai 4",R.drawable.ai_mix_bar2,"4x1","mid", AiMixBarWidget2R.class,null));
            list.add(new WidgetItem("ChatGPT",R.drawable.chatgpt,"1x1","small", OpenChatgptR.class,null));
            list.add(new WidgetItem("Gemini Assistant",R.drawable.gemini2,"1x1","small", OpemGiminiR.class,null));
            list.add(new WidgetItem("Copilot",R.drawable.copilot,"1x1","small", OpenCopilotR.class,null));
            list.add(new WidgetItem("DeepSeek",R.drawable.deep_seek_ico,"1x1","small", OpenDeepSeekR.class,null));
            // Only the last entry in this block passes the trailing boolean.
            list.add(new WidgetItem("Grok",R.drawable.grok,"1x1","small", OpenGrokR.class,null,true));
        }
        if (sourceTitle.equals("Folder")){
            list.add(new WidgetItem("Folder 1",R.drawable.folder_layer,"2x2","mid", FolderWidgetR.class,null,true));

        }
        if (sourceTitle.equals("Music")){
            // Music entries use the string key "music_main_permission" instead of a Manifest
            // constant. Both kinds of value go in the same parameter, so whatever reads it must
            // accept plain keys as well as Android permission names. "Music 1"
            // (MusicWidgetProviderR) is the only entry in this block that passes null.
            list.add(new WidgetItem("Music Large",R.drawable.music_layer_large,"4x2","large", MusicLarge.class,"music_main_permission"));
            list.add(new WidgetItem("Music 1",R.drawable.music_br,"2x2","mid", MusicWidgetProviderR.class,null));
            list.add(new WidgetItem("Music 2",R.drawable.music_layer_small,"2x2","mid", MusicSmallR.class,"music_main_permission"));
            list.add(new WidgetItem("Music 3",R.drawable.music_layer_simple,"2x2","mid", MusicSimpleR.class,"music_main_permission"));
            list.add(new WidgetItem("Music 4",R.drawable.music_disk,"2x2","mid", MusicDiskR.class,"music_main_permission"));
            // MusicBarR2 is listed here as "Music 5" and under "Newly Added" as "Music 6". The
            // display names are per block, not per provider.
            list.add(new WidgetItem("Music 5",R.drawable.music_bar2,"4x2","large", MusicBarR2.class,"music_main_permission",true));
        }
        if (sourceTitle.equals("Games")){
            list.add(new WidgetItem("Dino Game",R.drawable.dino_game,"2x2","mid", ChromeDinoR.class,null,true));

        }
        if (sourceTitle.equals("ScreenTime")){
            // Both screen-time entries use the key "appusage_main_permission", which is a plain
            // string in the same style as the music key, not a Manifest constant.
            list.add(new WidgetItem("Screen Time 1",R.drawable.steen_time_back,"2x2","mid", ScreenTimeWidgetR.class,"appusage_main_permission",true));
            list.add(new WidgetItem("Screen Time 2",R.drawable.face_screen_time_name,"2x2","mid", ScreenTimeFaceWidgetR.class,"appusage_main_permission",true));

        }

        if (sourceTitle.equals("Calendars")){
            // The entry names here skip numbers 2 and 9. TimeDateLargeR ("Calender 10") is
            // imported from the clock_r package even though it is listed in this block.
            list.add(new WidgetItem("Calender 1",R.drawable.calender_nogrid,"4x2","large", CalendarWidgetProviderR.class,null,true));
            list.add(new WidgetItem("Calender 3",R.drawable.clock_and_date,"2x2","mid", ClocknTrans4R.class,null));
            list.add(new WidgetItem("Calender 4",R.drawable.day_date_dialer,"2x2","mid", Calander02WidgetR.class,null));
            list.add(new WidgetItem("Calender 5",R.drawable.digital_sun_and_sunset,"2x2","mid", DigitalClock2R.class,null));
            list.add(new WidgetItem("Calender 6",R.drawable.three_date_calender,"2x2","mid", ThreeDateCalenderR.class,null));
            list.add(new WidgetItem("Calender 7",R.drawable.nothing_datetime_transparent,"2x2","mid", NothingDateTimeWidgetR.class,null));
            list.add(new WidgetItem("Calender 8",R.drawable.nothing_date_fix_transparent,"2x2","mid", NothingDateTimeWidgetFixR.class,null));
            list.add(new WidgetItem("Calender 10",R.drawable.time_with_date_circular,"2x2","mid", TimeDateLargeR.class,null));
            list.add(new WidgetItem("Calender 11",R.drawable.horizantal_date_widget,"2x2","mid", HorizantalDateWidgetR.class,null));


        }
        // This block mixes providers from many other categories. Names, drawables and sizes for
        // the same provider can differ from the category block, for example "Contact 4" here uses
        // contact_details while the "Contact" block uses contact_details_bg.
        if (sourceTitle.equals("Newly Added")){
            list.add(new WidgetItem("Sound Mode",R.drawable.sound_mode,"2x1","mid",SoundModeWidget.class,null,true));
            list.add(new WidgetItem("Weather Large 1",R.drawable.weather_large_2,"4x2","large", WeatherLarge2R.class,null,true));
            list.add(new WidgetItem("Weather Large 2",R.drawable.weather_large_3,"4x2","large", WeatherBigL3.class,null,true));

            list.add(new WidgetItem("Digital Clock 14",R.drawable.analog_clock_green,"4x2","large", NewClockDigi4R.class,null,true));
            list.add(new WidgetItem("Digital Clock 15",R.drawable.horizantal_clock_1,"4x2","large", HorizantalClock1.class,null,true));
            list.add(new WidgetItem("Digital Clock 16",R.drawable.horizantal_clock_2,"4x2","large", HorizantalClock2.class,null,true));

            list.add(new WidgetItem("Ai 3",R.drawable.ai_mix_bar1,"4x2","large", AiMixBarWidget1.class,null));
            list.add(new WidgetItem("Ai 4",R.drawable.ai_mix_bar2,"4x2","large", AiMixBarWidget2R.class,null));
            list.add(new WidgetItem("Music 6",R.drawable.music_bar2,"4x2","large", MusicBarR2.class,"music_main_permission",true));
            list.add(new WidgetItem("Search 5",R.drawable.search_layer_large,"4x2","large", SearchMixR.class,null));
            list.add(new WidgetItem("Search 6",R.drawable.search_bar_large_red,"4x2","large", SearchLargeRedSearchWidgetR.class,null));
            list.add(new WidgetItem("Search 7",R.drawable.google_mix_bar_2,"4x2","large", GoogleMixBar2R.class,null));
            list.add(new WidgetItem("Search 8",R.drawable.google_mix_bar_3,"4x2","large", GoogleMixBar3R.class,null));


            // AppLauncherWidgetProviderResp is listed here as 1x1 "small". Under "Custom App" it
            // is listed as 2x2 "mid", and NameWidgetRWithAppLauncher is listed as 2x2 here and 2x1
            // there.
            list.add(new WidgetItem("Custom App (Emoji & Icons)",R.drawable.app_ico_1_wid,"1x1","small", AppLauncherWidgetProviderResp.class,null));
            list.add(new WidgetItem("Custom Name",R.drawable.name_wid,"2x2","mid", NameWidgetRWithAppLauncher.class,null));
            list.add(new WidgetItem("Battery 2",R.drawable.battery_emoji_black,"2x2","mid", BatteryWidgetEmojiR.class,null));
            // The four contact and message entries carry Manifest.permission.READ_CONTACTS,
            // matching the same providers in the "Contact" block.
            list.add(new WidgetItem("Contact 3",R.drawable.contact_3,"1x1","small", ContactPhotoWidgetRoundedR.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Message 1",R.drawable.massage_wid_1,"1x1","small", ContactMassegePhotoWidgetRoundedR.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Contact 4",R.drawable.contact_details,"2x2","mid", ContactNameWidgetProvider.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Message 2",R.drawable.massage_name_ovel,"2x2","mid", MassageNameWidgetOvel.class,Manifest.permission.READ_CONTACTS));
            // MusicSimpleR is named "Music 1" here but "Music 3" in the "Music" block, where
            // "Music 1" belongs to MusicWidgetProviderR.
            list.add(new WidgetItem("Music 1",R.drawable.music_layer_simple,"2x2","mid", MusicSimpleR.class,"music_main_permission"));
            list.add(new WidgetItem("Search 1",R.drawable.google_mix_square,"2x2","mid", GoogleMixSquareR.class,null));
            list.add(new WidgetItem("Search 2",R.drawable.google_mix_square_2,"2x2","mid", GoogleMixSquare2R.class,null));
            list.add(new WidgetItem("Weather 3",R.drawable.weather_square,"2x2","mid", WeatherSquareR.class,null));
            // Manifest.permission.BLUETOOTH_CONNECT is a runtime permission only from Android 12
            // (API 31). Whatever requests it has to handle older releases, where the constant is
            // still defined but the permission is not a runtime grant.
            list.add(new WidgetItem("Watch",R.drawable.nothing_watch_pro,"2x2","mid", WatchBatteryR.class, Manifest.permission.BLUETOOTH_CONNECT));
            // In this block AlarmClockR is passed true, while the "Clock" block passes false for
            // the same provider.
            list.add(new WidgetItem("Alarm Clock",R.drawable.custom_alarm_clock,"2x2","mid", AlarmClockR.class,null,true));


        }
        if (sourceTitle.equals("Custom App")){
            list.add(new WidgetItem("Custom App (Emoji & Icons)",R.drawable.app_ico_1_wid,"2x2","mid", AppLauncherWidgetProviderResp.class,null));
            list.add(new WidgetItem("Custom Name",R.drawable.name_wid,"2x1","mid", NameWidgetRWithAppLauncher.class,null));
        }
        if (sourceTitle.equals("Weather")){
            // The two large weather entries match the ones in "Newly Added". WeatherSquareR
            // ("Weather 3") is listed after "Weather 4" and "Moonphase", so the list order does
            // not follow the number in the name.
            list.add(new WidgetItem("Weather Large 1",R.drawable.weather_large_2,"4x2","large", WeatherLarge2R.class,null,true));
            list.add(new WidgetItem("Weather Large 2",R.drawable.weather_large_3,"4x2","large", WeatherBigL3.class,null,true));

            list.add(new WidgetItem("Weather 1",R.drawable.weather_location_with_icon,"2x2","mid", LocationWeatherCenterR.class,null));
            list.add(new WidgetItem("Weather 2",R.drawable.location_2,"2x2","mid", LocationAndWeatherWidgetR.class,null));
            list.add(new WidgetItem("Weather 4",R.drawable.weather_aval,"2x2","mid", WeatherRoundedCenterR.class,null));
            list.add(new WidgetItem("Moonphase",R.drawable.moon_phase,"2x2","mid", MoonPhaseIconWidgetR.class,null));
            list.add(new WidgetItem("Weather 3",R.drawable.weather_square,"2x2","mid", WeatherSquareR.class,null));
            list.add(new WidgetItem("Humidity",R.drawable.humidity_in_square,"2x2","mid", HumidityWidgetR.class,null));
            list.add(new WidgetItem("WindSpeed",R.drawable.wind_square,"2x2","mid", WindSpeedProviderR.class,null));
            list.add(new WidgetItem("Visibility",R.drawable.vision_square,"2x2","mid", VisibilityWidgetR.class,null));
            list.add(new WidgetItem("Sunset/SunRise",R.drawable.sun_ask,"2x2","mid", SunTimesProviderR.class,null));
            list.add(new WidgetItem("Sunset/SunRise 2",R.drawable.sun_rise_earth_circular_rounded,"2x2","mid", SunTimesProvider2R.class,null));



        }
        if (sourceTitle.equals("Search")){
            list.add(new WidgetItem("Search 1",R.drawable.google_mix_square,"2x2","mid", GoogleMixSquareR.class,null));
            list.add(new WidgetItem("Search 2",R.drawable.google_mix_square_2,"2x2","mid", GoogleMixSquare2R.class,null));
            list.add(new WidgetItem("Search 3",R.drawable.search_box,"2x2","mid", SearchBoxR.class,null));
            list.add(new WidgetItem("Search 4",R.drawable.search_mix_square,"2x2","mid", SearchMixSquareR.class,null));
            // Search 5 to 8 are listed here as "4x2" with size class "mid", while "Newly Added"
            // lists the same providers as "4x2" "large". Any code that lays out items by size
            // class will place them differently in the two categories.
            list.add(new WidgetItem("Search 5",R.drawable.search_layer_large,"4x2","mid", SearchMixR.class,null));
            list.add(new WidgetItem("Search 6",R.drawable.search_bar_large_red,"4x2","mid", SearchLargeRedSearchWidgetR.class,null));
            list.add(new WidgetItem("Search 7",R.drawable.google_mix_bar_2,"4x2","mid", GoogleMixBar2R.class,null));
            list.add(new WidgetItem("Search 8",R.drawable.google_mix_bar_3,"4x2","mid", GoogleMixBar3R.class,null));
            list.add(new WidgetItem("Chrome",R.drawable.chrome,"1x1","small", OpenChromeR.class,null));
            list.add(new WidgetItem("Google",R.drawable.google,"1x1","small", OpenGoogleR.class,null));

        }
        if (sourceTitle.equals("Clock")){
            // Display names in this block repeat: "Digital Clock 4" is used for both SimpleTrans
            // and ClockNR, and "Digital Clock 7" for both LayerClock2R and NewClockDigiR. The
            // entries are told apart only by provider class and drawable.
            list.add(new WidgetItem("Hybrid Clock 1",R.drawable.clock_1,"2x2","mid", DigitalAnalogR.class,null));
            list.add(new WidgetItem("Digital Clock 4",R.drawable.simple_clock,"2x2","mid", SimpleTrans.class,null));
            list.add(new WidgetItem("Digital Clock 6",R.drawable.digital_clock_6,"2x2","mid", LayerClockR.class,null));
            list.add(new WidgetItem("Digital Clock 7",R.drawable.digital_clock_7,"2x2","mid", LayerClock2R.class,null));

            list.add(new WidgetItem("Digital Clock 4",R.drawable.clk_4,"2x2","mid", ClockNR.class,null));
            list.add(new WidgetItem("Digital Clock 3",R.drawable.clk_3,"2x2","mid", ClockNTrans.class,null));
            list.add(new WidgetItem("Digital Clock 5",R.drawable.clk_2,"2x2","mid", ShapeClockR.class,null));

            list.add(new WidgetItem("Double Analog",R.drawable.image_for_clock,"2x2","mid", DoubleAnalogWidgetR.class,null));
            list.add(new WidgetItem("Digital Clock 1",R.drawable.h_clock_1,"2x2","mid", HorizantalTimeWidgetR.class,null));
            list.add(new WidgetItem("Digital Clock 2",R.drawable.clock_b_l,"2x2","mid", AmPmWidgetR.class,null));
            // These two entries pass false explicitly, unlike the entries around them, which use
            // the six-argument constructor.
            list.add(new WidgetItem("Digital Clock 17",R.drawable.digital_clock_oval,"2x2","mid", DigitalOvalClockWidgetR.class,null,false));
            list.add(new WidgetItem("Alarm Clock",R.drawable.custom_alarm_clock,"2x2","mid", AlarmClockR.class,null,false));

            list.add(new WidgetItem("Analog Clock 1",R.drawable.rounded_watch_clock,"4x2","large", Analog11Widget.class,null));
            list.add(new WidgetItem("Digital Clock 9",R.drawable.big_linear,"4x2","large", NewClockDigi3R.class, null));
            list.add(new WidgetItem("Digital Clock 14",R.drawable.analog_clock_green,"4x2","large", NewClockDigi4R.class, null,true));
            list.add(new WidgetItem("Digital Clock 7",R.drawable.big_clock_linear_2,"4x2","large", NewClockDigiR.class, null));
            list.add(new WidgetItem("Digital Clock 8",R.drawable.big_clock_5,"4x2","large", NewClockDigi2R.class, null));
            list.add(new WidgetItem("Digital Clock 15",R.drawable.horizantal_clock_1,"4x2","large", HorizantalClock1.class,null,true));
            list.add(new WidgetItem("Digital Clock 16",R.drawable.horizantal_clock_2,"4x2","large", HorizantalClock2.class,null,true));
        }
        if (sourceTitle.equals("Personalization")){
                // The two indented lines are ordinary statements in the same block. The names skip
                // "Personalization 3".
                list.add(new WidgetItem("Personalization 1",R.drawable.loveyou_round_sqight,"2x2","mid", PhotoLoveSquareR.class,null));
                list.add(new WidgetItem("Personalization 2",R.drawable.name_with_pic,"2x2","mid", PhotoWidgetNameR.class,null));
            list.add(new WidgetItem("Personalization 4",R.drawable.name_wallpaper_dench,"2x2","mid", NameWidgetR.class,null));

        }
        if (sourceTitle.equals("Quotes & Facts")){
            list.add(new WidgetItem("Quotes",R.drawable.quotes,"2x2","mid", QuotesWidgetR.class,null));
            list.add(new WidgetItem("Facts",R.drawable.fact,"2x2","mid", FactsWidgetR.class,null));
            list.add(new WidgetItem("Custom Quotes",R.drawable.custom_quotes,"2x2","mid", CustomQuotesWidgetR.class,null,true));
        }
        if (sourceTitle.equals("Pedometer")){
            // Manifest.permission.ACTIVITY_RECOGNITION is a runtime permission only from Android
            // 10 (API 29). Both pedometer entries rely on it.
            list.add(new WidgetItem("Pedometer 1",R.drawable.pedometer_1,"2x2","mid",StepCounterWidgetR.class, Manifest.permission.ACTIVITY_RECOGNITION,true));
            list.add(new WidgetItem("Pedometer 2",R.drawable.steps_coun_ovel,"2x2","mid", StepCounterOvalR.class,Manifest.permission.ACTIVITY_RECOGNITION,true));
        }
        if (sourceTitle.equals("Compass")){
            list.add(new WidgetItem("Compass 1",R.drawable.compass_wheel,"2x2","mid", CompassWidgetLargeR.class,null,true));
            list.add(new WidgetItem("Compass 2",R.drawable.compass,"1x1","small", CompassSmallR.class,null,true));
        }
        if (sourceTitle.equals("Note")){
            // All three entries are "4x2" with size class "mid", unlike the other 4x2 entries in
            // this file, which mostly use "large".
            list.add(new WidgetItem("Note 1",R.drawable.note_top_bar,"4x2","mid", NoteWidgetR.class,null,true));
            list.add(new WidgetItem("Note 2",R.drawable.style_note,"4x2","mid", StyleNoteWidgetR.class,null,true));
            list.add(new WidgetItem("List",R.drawable.list_top_bar,"4x2","mid", TodoListWidgetProviderR.class,null,true));

        }
        if (sourceTitle.equals("Other")){
            // Manifest.permission.POST_NOTIFICATIONS is a runtime permission only from Android 13
            // (API 33). This is the only entry here that names a permission.
            list.add(new WidgetItem("Events",R.drawable.event,"2x2","mid", EventWidgetR.class, Manifest.permission.POST_NOTIFICATIONS));
            list.add(new WidgetItem("Holidays",R.drawable.holiday,"2x2","mid", HolidayWidgetR.class,null));
            list.add(new WidgetItem("Owner Name",R.drawable.owner,"2x2","mid", OwnerWidgetR.class,null));
            list.add(new WidgetItem("Device Name",R.drawable.device_name,"2x2","mid", DeviceNameWidgetR.class,null));
            list.add(new WidgetItem("Storage",R.drawable.memories,"2x2","mid", StorageWidgetProviderR.class,null));
            list.add(new WidgetItem("Recording",R.drawable.recording_card,"2x2","mid", RecordingAppWidgetR.class,null));
            list.add(new WidgetItem("Memory",R.drawable.ram_space,"2x2","mid", MemoryWidgetR.class,null));

            list.add(new WidgetItem("Data Usage",R.drawable.usage_data,"2x2","mid", DataUsageWidgetR.class,null));
        }
        if (sourceTitle.equals("Contact")){
            // Every entry in this block requires Manifest.permission.READ_CONTACTS.
            list.add(new WidgetItem("Contact 1",R.drawable.contact_widget,"2x2","mid", ContactWidgetProviderR.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Contact 2",R.drawable.contact_photo,"2x2","mid", ContactPhotoWidgetR.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Contact 3",R.drawable.contact_3,"1x1","small", ContactPhotoWidgetRoundedR.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Message 1",R.drawable.massage_wid_1,"1x1","small", ContactMassegePhotoWidgetRoundedR.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Contact 4",R.drawable.contact_details_bg,"2x2","mid", ContactNameWidgetProvider.class,Manifest.permission.READ_CONTACTS));
            list.add(new WidgetItem("Message 2",R.drawable.massage_name_ovel,"2x2","mid", MassageNameWidgetOvel.class,Manifest.permission.READ_CONTACTS));
        }

        if (sourceTitle.equals("Photos")){
            // Both photo entries pass null for the permission and true for the trailing boolean.
            list.add(new WidgetItem("Photo 1 (Resp.)",R.drawable.squre_photo,"4x2","large", PhotoCustomRounded.class,null,true));
            list.add(new WidgetItem("Photo 2 (Resp.)",R.drawable.big_full_photo,"4x2","large", PhotoCustomDuplicate.class,null,true));
        }
        if (sourceTitle.equals("Earbuds")){
            // Earbuds and Watch need Manifest.permission.BLUETOOTH_CONNECT, but the three
            // Bluetooth toggle entries below pass null, the same as in "Quick Settings". Only the
            // oval entry passes the trailing boolean here, while its "Quick Settings" counterpart
            // does not.
            list.add(new WidgetItem("Earbuds",R.drawable.ear_buds,"2x2","mid", EarBudsBatteryR.class, Manifest.permission.BLUETOOTH_CONNECT));
            list.add(new WidgetItem("Watch",R.drawable.nothing_watch_pro,"2x2","mid", WatchBatteryR.class, Manifest.permission.BLUETOOTH_CONNECT));
            list.add(new WidgetItem("Bluetooth",R.drawable.bluetooth_r,"1x1","small", BluetoothWidgetProviderR.class,null));
            list.add(new WidgetItem("Bluetooth",R.drawable.bluetooth_large,"2x2","mid", BluetoothLargeR.class,null));
            list.add(new WidgetItem("Bluetooth",R.drawable.bluetooth_ovel,"2x2","mid", BluetoothOvalR.class,null,true));


        }
        if (sourceTitle.equals("Battery")){
            // Every battery entry is 2x2 "mid" with no permission. "Battery 2" is also listed
            // under "Newly Added" with the same arguments.
            list.add(new WidgetItem("Battery 1",R.drawable.battery_with_icon,"2x2","mid", BatteryWidgetR.class,null));
            list.add(new WidgetItem("Battery 2",R.drawable.battery_emoji_black,"2x2","mid", BatteryWidgetEmojiR.class,null));
            list.add(new WidgetItem("Battery 3",R.drawable.battery_with_dots_5,"2x2","mid", BatteryWidgetDot5R.class,null));
            list.add(new WidgetItem("Battery 4",R.drawable.battery_dot_4,"2x2","mid", BatteryWidgetDotR.class,null));
            list.add(new WidgetItem("Battery 5",R.drawable.battery_dots_vertical,"2x2","mid", BatteryVerticalInfoR.class,null));
            list.add(new WidgetItem("Battery 6",R.drawable.battery_horizantal,"2x2","mid", BatteryWidget1R.class,null));
            list.add(new WidgetItem("Battery 7",R.drawable.battery_md_layer,"2x2","mid", BatteryPercentageWithProgressR.class,null));
            list.add(new WidgetItem("Battery 8",R.drawable.battery_alt_2,"2x2","mid", BatteryVerticalR.class,null));




        }

        // With a null title this line is never reached, because of the early return. With an
        // unknown title it returns the empty list created at the start.
        return list;
    }
}
