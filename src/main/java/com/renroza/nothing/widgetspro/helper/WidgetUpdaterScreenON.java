package com.renroza.nothing.widgetspro.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.clockwidget.ClockWidgetProvider;
import app.clockwidget.DateClockWidget;
import app.clockwidget.DigitalOvalClockWidget;
import app.clockwidget.TimeTextClockWidget;
import app.widget.AnalogClockWidgetProvider;
import app.widget.ClockWidgetVariantA;
import app.widget.ClockWidgetVariantB;
import app.widget.ClockWidgetVariantC;
import app.widget.providers.DeviceInfoWidgetProvider;
import app.widget.providers.OwnerNameWidgetProvider;
import app.widget.providers.RecordingWidgetProvider;
import app.widget.providers.StorageWidgetProvider;
import calendarwidgets.Calendar01Widget;
import com.renroza.nothing.widgetspro.componants.calender.HorizantalDateWidget;
import memorywidgets.DataUsageWidget;
import memorywidgets.MemoryWidget;
import app.widget2.SearchMixWidget;
import app.widget2.SearchOvalWidget;
import app.widget4.StepCounterOvalWidget;
import miretro.WeatherLargeWidget;
import widget.battery.BatteryPercentWidgetProvider;
import widget.battery.BatterySizeWidgetProvider;
import widget.battery.BatteryVerticalWidgetProvider;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.componants.ai_r.AiMixBarWidget1;
import com.renroza.nothing.widgetspro.componants.ai_r.AiMixBarWidget2R;
import com.renroza.nothing.widgetspro.componants.ai_r.SearchAiR;
import com.renroza.nothing.widgetspro.componants.ai_r.SearchGeminiIncogR;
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
import com.renroza.nothing.widgetspro.componants.battery.BatteryVerticalInfo;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidget;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetDot;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetDot5;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetEmoji;
import com.renroza.nothing.widgetspro.componants.battery.BatteryWidgetMini;
import com.renroza.nothing.widgetspro.componants.calender.Calander02Widget;
import com.renroza.nothing.widgetspro.componants.calender.Calander02WidgetR;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProvider;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.calender.ClocknTrans4;
import com.renroza.nothing.widgetspro.componants.calender.ClocknTrans4R;
import com.renroza.nothing.widgetspro.componants.calender.DateMonthClock;
import com.renroza.nothing.widgetspro.componants.calender.DigitalClock2;
import com.renroza.nothing.widgetspro.componants.calender.DigitalClock2R;
import com.renroza.nothing.widgetspro.componants.calender.HorizantalDateWidgetR;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidget;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidgetFix;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidgetFixR;
import com.renroza.nothing.widgetspro.componants.calender.NothingDateTimeWidgetR;
import com.renroza.nothing.widgetspro.componants.calender.ThreeDateCalender;
import com.renroza.nothing.widgetspro.componants.calender.ThreeDateCalenderR;
import com.renroza.nothing.widgetspro.componants.clock_r.AlarmClockR;
import com.renroza.nothing.widgetspro.componants.clock_r.AmPmWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.ClockNR;
import com.renroza.nothing.widgetspro.componants.clock_r.DigitalAnalogR;
import com.renroza.nothing.widgetspro.componants.clock_r.DigitalOvalClockWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.DoubleAnalogWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.HorizantalTimeWidgetR;
import com.renroza.nothing.widgetspro.componants.clock_r.LayerClock2R;
import com.renroza.nothing.widgetspro.componants.clock_r.LayerClockR;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi2R;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi3R;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi4R;
import com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigiR;
import com.renroza.nothing.widgetspro.componants.clock_r.ShapeClockR;
import com.renroza.nothing.widgetspro.componants.clock_r.TimeDateLargeR;
import com.renroza.nothing.widgetspro.componants.compass.CompassSmall;
import com.renroza.nothing.widgetspro.componants.compass.CompassWidgetLarge;
import com.renroza.nothing.widgetspro.componants.compass_r.CompassSmallR;
import com.renroza.nothing.widgetspro.componants.compass_r.CompassWidgetLargeR;
import com.renroza.nothing.widgetspro.componants.creative.DataUsageWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.DeviceNameWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.EventWidget;
import com.renroza.nothing.widgetspro.componants.creative.EventWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidget;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.MemoryWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.NoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.NoteWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.OwnerWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.RecordingAppWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidget;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.StorageWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidget;
import com.renroza.nothing.widgetspro.componants.creative.StyleNoteWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.TodoListWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProviderRN;
import com.renroza.nothing.widgetspro.componants.custom.AppLauncherWidgetProviderResp;
import com.renroza.nothing.widgetspro.componants.custom.NameWidgetRWithAppLauncher;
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
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi;
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi2;
import com.renroza.nothing.widgetspro.componants.digital_clock.ShapeClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.SimpleTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLarge;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLargeEmoji;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBattery;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBatteryR;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBattery;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBatteryR;
import com.renroza.nothing.widgetspro.componants.folder.FolderRoundedWave;
import com.renroza.nothing.widgetspro.componants.folder.FolderTriangle;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidget;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidgetRounded;
import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetR;
import com.renroza.nothing.widgetspro.componants.game.ChromeDino;
import com.renroza.nothing.widgetspro.componants.game.ChromeDinoR;
import com.renroza.nothing.widgetspro.componants.game.SnakeControlWidget;
import com.renroza.nothing.widgetspro.componants.game.SnakeWidget;
import com.renroza.nothing.widgetspro.componants.game.TicTacToeWidget;
import com.renroza.nothing.widgetspro.componants.music.MusicBarR2;
import com.renroza.nothing.widgetspro.componants.music.MusicDisk;
import com.renroza.nothing.widgetspro.componants.music.MusicDiskR;
import com.renroza.nothing.widgetspro.componants.music.MusicLarge;
import com.renroza.nothing.widgetspro.componants.music.MusicSimple;
import com.renroza.nothing.widgetspro.componants.music.MusicSimpleR;
import com.renroza.nothing.widgetspro.componants.music.MusicSmall;
import com.renroza.nothing.widgetspro.componants.music.MusicSmallR;
import com.renroza.nothing.widgetspro.componants.music.MusicWidgetProvider;
import com.renroza.nothing.widgetspro.componants.music.MusicWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterOvalR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidgetR;
import com.renroza.nothing.widgetspro.componants.personalization.NameWidget;
import com.renroza.nothing.widgetspro.componants.personalization.NameWidgetR;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoCustomR;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoLoveSquare;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoLoveSquareR;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoWidgetNameR;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomDuplicate;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomRounded;
import com.renroza.nothing.widgetspro.componants.photos.PhotoWidgetName;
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
import com.renroza.nothing.widgetspro.componants.quick_r.WifiovalR;
import com.renroza.nothing.widgetspro.componants.quick_system_shortcut.SoundModeWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidgetR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.QuotesWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.QuotesWidgetR;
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
import com.renroza.nothing.widgetspro.componants.search.GoogleMixBar2R;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixBar3R;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquare;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquare2;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquare2R;
import com.renroza.nothing.widgetspro.componants.search.GoogleMixSquareR;
import com.renroza.nothing.widgetspro.componants.search.SearchBox;
import com.renroza.nothing.widgetspro.componants.search.SearchBoxR;
import com.renroza.nothing.widgetspro.componants.search.SearchLargeRedSearchWidget;
import com.renroza.nothing.widgetspro.componants.search.SearchLargeRedSearchWidgetR;
import com.renroza.nothing.widgetspro.componants.search.SearchMixR;
import com.renroza.nothing.widgetspro.componants.search.SearchMixSquare;
import com.renroza.nothing.widgetspro.componants.search.SearchMixSquareR;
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
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenter;

/**
 * Refreshes every home-screen widget the app provides. Each provider gets its own block. A
 * provider is touched only when WidgetManager reports it active and AppWidgetManager still holds
 * at least one id for it. A provider with no placed instances costs one lookup and never has an
 * instance created.
 */
public class WidgetUpdaterScreenON {

    private static final String TAG = "WidgetUpdaterScreenON";

    /**
     * Runs every block in sequence on the calling thread. Each onUpdate call runs directly, not as
     * a broadcast, so a slow or throwing provider delays or aborts every block after it. Nothing
     * here catches exceptions.
     */
    public static void updateAllWidgets(Context context) {
        // Holds the active flags that gate each block. Widgets it does not report as active are
        // skipped even if the launcher still has instances of them.
        WidgetManager widgetManager = new WidgetManager(context);
        // A single AppWidgetManager is shared by every id lookup and every onUpdate call below.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Log.d("TAIYDSABKLS", "Widget Updted");

        // Both the active flag and a non-empty id array are required before onUpdate is called.
        // The flag alone can be stale once widgets have been removed. The length check keeps
        // onUpdate from running with an empty array.
        if (widgetManager.isWidgetActive(ClockWidgets.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgets.class);
            if (widgetIds.length > 0) {
                new ClockWidgets().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog1Widget updated.");
            }
        }


        if (widgetManager.isWidgetActive(BatteryWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetR.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(PhotoCustomDuplicate.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustomDuplicate.class);
            if (widgetIds.length > 0) {
                new PhotoCustomDuplicate().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoCustomDuplicateR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(PhotoCustomRounded.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustomRounded.class);
            if (widgetIds.length > 0) {
                new PhotoCustomRounded().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoCustomRoundedR Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(CalendarWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new CalendarWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CalendarWidget updated.");
            }
        }


        if (widgetManager.isWidgetActive(AppLauncherWidgetProviderResp.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AppLauncherWidgetProviderResp.class);
            if (widgetIds.length > 0) {
                new AppLauncherWidgetProviderResp().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AppLauncherWidgetProvider updated.");
            }
        }


        if (widgetManager.isWidgetActive(AppLauncherWidgetProviderRN.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AppLauncherWidgetProviderRN.class);
            if (widgetIds.length > 0) {
                new AppLauncherWidgetProviderRN().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AppLauncherWidgetProviderR updated.");
            }
        }

        // This provider alone is refreshed through an ACTION_APPWIDGET_UPDATE broadcast instead of
        // a direct onUpdate call. Its update therefore runs later, in the provider's own
        // onReceive, after this method has returned.
        if (widgetManager.isWidgetActive(SoundModeWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidget.class);
            if (widgetIds.length > 0) {
                Intent intent = new Intent(context, SoundModeWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Without EXTRA_APPWIDGET_IDS, the standard AppWidgetProvider onReceive would not
                // dispatch to onUpdate. The ids must be the ones looked up just above.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                // Setting an explicit component on the intent limits delivery to SoundModeWidget,
                // so no other provider receives this update.
                context.sendBroadcast(intent);
                Log.d(TAG, "Sent update broadcast for " + widgetIds.length + " widgets");
            }
        }


        if (widgetManager.isWidgetActive(NameWidgetRWithAppLauncher.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NameWidgetRWithAppLauncher.class);
            if (widgetIds.length > 0) {
                new NameWidgetRWithAppLauncher().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NameWidgetRWithAppLauncher updated.");
            }
        }


        if (widgetManager.isWidgetActive(NameWidgetWithCustomAppLauncher.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NameWidgetWithCustomAppLauncher.class);
            if (widgetIds.length > 0) {
                new NameWidgetWithCustomAppLauncher().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NameWidgetWithCustomAppLauncher updated.");
            }
        }


        if (widgetManager.isWidgetActive(SearchBoxR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBoxR.class);
            if (widgetIds.length > 0) {
                new SearchBoxR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchBox Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(SearchMixSquareR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchMixSquareR.class);
            if (widgetIds.length > 0) {
                new SearchMixSquareR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SearchMixR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchMixR.class);
            if (widgetIds.length > 0) {
                new SearchMixR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMix Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SearchLargeRedSearchWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchLargeRedSearchWidgetR.class);
            if (widgetIds.length > 0) {
                new SearchLargeRedSearchWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMix Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(GoogleMixBar2R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleMixBar2R.class);
            if (widgetIds.length > 0) {
                new GoogleMixBar2R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(GoogleMixSquareR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleMixSquareR.class);
            if (widgetIds.length > 0) {
                new GoogleMixSquareR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(GoogleMixSquare2R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleMixSquare2R.class);
            if (widgetIds.length > 0) {
                new GoogleMixSquare2R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(GoogleMixBar3R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleMixBar3R.class);
            if (widgetIds.length > 0) {
                new GoogleMixBar3R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(SearchOvalWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchOvalWidget.class);
            if (widgetIds.length > 0) {
                new SearchOvalWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchOval Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(ClocknTrans4R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClocknTrans4R.class);
            if (widgetIds.length > 0) {
                new ClocknTrans4R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ClocknTrans4 Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(Calander02WidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Calander02WidgetR.class);
            if (widgetIds.length > 0) {
                new Calander02WidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Calendar02Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HorizantalDateWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HorizantalDateWidgetR.class);
            if (widgetIds.length > 0) {
                new HorizantalDateWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HorizantalDateWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(DigitalClock2R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClock2R.class);
            if (widgetIds.length > 0) {
                new DigitalClock2R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DigitalClock2 Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new MusicWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MusicWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicSmallR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSmallR.class);
            if (widgetIds.length > 0) {
                new MusicSmallR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MusicSmall Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicSimpleR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimpleR.class);
            if (widgetIds.length > 0) {
                new MusicSimpleR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MusicSimple Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicDiskR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicDiskR.class);
            if (widgetIds.length > 0) {
                new MusicDiskR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MuwsicDisk Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicBarR2.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicBarR2.class);
            if (widgetIds.length > 0) {
                new MusicBarR2().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MuwsicDisk Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ThreeDateCalenderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ThreeDateCalenderR.class);
            if (widgetIds.length > 0) {
                new ThreeDateCalenderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ThreeDateCalendar Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(NothingDateTimeWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NothingDateTimeWidgetR.class);
            if (widgetIds.length > 0) {
                new NothingDateTimeWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d("TESTTEST", "NothingDateTimeWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NothingDateTimeWidgetFixR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NothingDateTimeWidgetFixR.class);
            if (widgetIds.length > 0) {
                new NothingDateTimeWidgetFixR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d("TESTTEST", "NothingDateTimeWidgetFix updated.");
            }
        }
        if (widgetManager.isWidgetActive(EventWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidgetR.class);
            if (widgetIds.length > 0) {
                new EventWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "EventWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HolidayWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HolidayWidgetR.class);
            if (widgetIds.length > 0) {
                new HolidayWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HolidayWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OwnerWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OwnerWidgetR.class);
            if (widgetIds.length > 0) {
                new OwnerWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OwnerWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DeviceNameWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceNameWidgetR.class);
            if (widgetIds.length > 0) {
                new DeviceNameWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DeviceNameWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(StorageWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StorageWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new StorageWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StorageWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(LayerClock2R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LayerClock2R.class);
            if (widgetIds.length > 0) {
                new LayerClock2R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LayerClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LayerClockR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LayerClockR.class);
            if (widgetIds.length > 0) {
                new LayerClockR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LayerClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TimeDateLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeDateLargeR.class);
            if (widgetIds.length > 0) {
                new TimeDateLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TimeDateLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NewClockDigi3R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi3R.class);
            if (widgetIds.length > 0) {
                new NewClockDigi3R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NewClockDigi3 Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AlarmClock.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClock.class);
            if (widgetIds.length > 0) {
                new AlarmClock().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ShapeClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AlarmClockR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClockR.class);
            if (widgetIds.length > 0) {
                new AlarmClockR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ShapeClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NewClockDigi4R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi4R.class);
            if (widgetIds.length > 0) {
                new NewClockDigi4R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NewClockDigi3 Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NewClockDigi2R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi2R.class);
            if (widgetIds.length > 0) {
                new NewClockDigi2R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NewClockDigi2 Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NewClockDigiR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigiR.class);
            if (widgetIds.length > 0) {
                new NewClockDigiR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NewClockDigi Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClockNR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNR.class);
            if (widgetIds.length > 0) {
                new ClockNR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ClockN Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DigitalOvalClockWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalOvalClockWidgetR.class);
            if (widgetIds.length > 0) {
                new DigitalOvalClockWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DigitalOvalClockWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AmPmWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AmPmWidgetR.class);
            if (widgetIds.length > 0) {
                new AmPmWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AmPmWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HorizantalTimeWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HorizantalTimeWidgetR.class);
            if (widgetIds.length > 0) {
                new HorizantalTimeWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HorizontalTimeWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DoubleAnalogWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DoubleAnalogWidgetR.class);
            if (widgetIds.length > 0) {
                new DoubleAnalogWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DoubleAnalogWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DigitalAnalogR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalogR.class);
            if (widgetIds.length > 0) {
                new DigitalAnalogR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DigitalAnalog Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ShapeClockR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockR.class);
            if (widgetIds.length > 0) {
                new ShapeClockR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ShapeClockR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(RecordingAppWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RecordingAppWidgetR.class);
            if (widgetIds.length > 0) {
                new RecordingAppWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "RecordingAppWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MemoryWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MemoryWidgetR.class);
            if (widgetIds.length > 0) {
                new MemoryWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MemoryWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DataUsageWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DataUsageWidgetR.class);
            if (widgetIds.length > 0) {
                new DataUsageWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DataUsageWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ChromeDinoR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ChromeDinoR.class);
            if (widgetIds.length > 0) {
                new ChromeDinoR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ChromeDinoR updated.");
            }
        }
        if (widgetManager.isWidgetActive(SearchAiR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchAiR.class);
            if (widgetIds.length > 0) {
                new SearchAiR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchAi Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NoteWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NoteWidgetR.class);
            if (widgetIds.length > 0) {
                new NoteWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NoteWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(StyleNoteWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StyleNoteWidgetR.class);
            if (widgetIds.length > 0) {
                new StyleNoteWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StyleNoteWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TodoListWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TodoListWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new TodoListWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Todo List Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(SearchGeminiIncogR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchGeminiIncogR.class);
            if (widgetIds.length > 0) {
                new SearchGeminiIncogR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchGeminiIncog Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(AiMixBarWidget1.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBarWidget1.class);
            if (widgetIds.length > 0) {
                new AiMixBarWidget1().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchGeminiIncog Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(AiMixBarWidget2R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBarWidget2R.class);
            if (widgetIds.length > 0) {
                new AiMixBarWidget2R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchGeminiIncog Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(FolderWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidgetR.class);
            if (widgetIds.length > 0) {
                new FolderWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "FolderWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidgetDotR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDotR.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetDotR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidgetDot updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidgetDot5R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot5R.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetDot5R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidgetDot5 updated.");
            }
        }
        if (widgetManager.isWidgetActive(CompassWidgetLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLargeR.class);
            if (widgetIds.length > 0) {
                new CompassWidgetLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CompassWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(CompassSmallR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassSmallR.class);
            if (widgetIds.length > 0) {
                new CompassSmallR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CompassSmall Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(EarBudsBatteryR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryR.class);
            if (widgetIds.length > 0) {
                new EarBudsBatteryR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "EarBudsBatteryR updated.");
            }
        }
        if (widgetManager.isWidgetActive(BluetoothWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new BluetoothWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BluetoothWidgetProviderR updated.");
            }
        }
        if (widgetManager.isWidgetActive(BluetoothLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothLargeR.class);
            if (widgetIds.length > 0) {
                new BluetoothLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BluetoothLargeR updated.");
            }
        }
        if (widgetManager.isWidgetActive(BluetoothOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothOvalR.class);
            if (widgetIds.length > 0) {
                new BluetoothOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BluetoothOvalR updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidget1R.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidget1R.class);
            if (widgetIds.length > 0) {
                new BatteryWidget1R().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidget1 updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryPercentageWithProgressR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgressR.class);
            if (widgetIds.length > 0) {
                new BatteryPercentageWithProgressR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryPercentageWithProgress Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryVerticalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryVerticalR.class);
            if (widgetIds.length > 0) {
                new BatteryVerticalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryVertical Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryVerticalInfoR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryVerticalInfoR.class);
            if (widgetIds.length > 0) {
                new BatteryVerticalInfoR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryVerticalInfo Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidgetEmojiR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetEmojiR.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetEmojiR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCamera.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCamera.class);
            if (widgetIds.length > 0) {
                new OpenCamera().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCamera Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenDial.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDial.class);
            if (widgetIds.length > 0) {
                new OpenDial().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenDial Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MobileDataWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new MobileDataWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MobileDataWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(MobileDataLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataLargeR.class);
            if (widgetIds.length > 0) {
                new MobileDataLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MobileDataLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(WifiLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiLargeR.class);
            if (widgetIds.length > 0) {
                new WifiLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "WifiLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TorchWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidgetR.class);
            if (widgetIds.length > 0) {
                new TorchWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TorchWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TorchLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchLargeR.class);
            if (widgetIds.length > 0) {
                new TorchLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TorchLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AutoRotateWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AutoRotateWidgetR.class);
            if (widgetIds.length > 0) {
                new AutoRotateWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AutoRotateWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(RotateLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RotateLargeR.class);
            if (widgetIds.length > 0) {
                new RotateLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "RotateLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AirplaneModeWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneModeWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new AirplaneModeWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AirplaneModeWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(AirplaneLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneLargeR.class);
            if (widgetIds.length > 0) {
                new AirplaneLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AirplaneLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HotspotWidgetProviderR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotWidgetProviderR.class);
            if (widgetIds.length > 0) {
                new HotspotWidgetProviderR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HotspotWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(HotspotLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotLargeR.class);
            if (widgetIds.length > 0) {
                new HotspotLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HotspotLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DNDWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDWidgetR.class);
            if (widgetIds.length > 0) {
                new DNDWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DNDWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DNDLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDLargeR.class);
            if (widgetIds.length > 0) {
                new DNDLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DNDLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LocationWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWidgetR.class);
            if (widgetIds.length > 0) {
                new LocationWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LocationWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LocationLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationLargeR.class);
            if (widgetIds.length > 0) {
                new LocationLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LocationLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(VibrateWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateWidgetR.class);
            if (widgetIds.length > 0) {
                new VibrateWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "VibrateWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(VibrateLargeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateLargeR.class);
            if (widgetIds.length > 0) {
                new VibrateLargeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "VibrateLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LocationOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationOvalR.class);
            if (widgetIds.length > 0) {
                new LocationOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LocationOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(VibrateOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateOvalR.class);
            if (widgetIds.length > 0) {
                new VibrateOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "VibrateOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DNDOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDOvalR.class);
            if (widgetIds.length > 0) {
                new DNDOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DNDOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HotspotOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotOvalR.class);
            if (widgetIds.length > 0) {
                new HotspotOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HotspotOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AirplaneOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneOvalR.class);
            if (widgetIds.length > 0) {
                new AirplaneOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AirplaneOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(RotateOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RotateOvalR.class);
            if (widgetIds.length > 0) {
                new RotateOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "RotateOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TorchOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchOvalR.class);
            if (widgetIds.length > 0) {
                new TorchOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TorchOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(WifiovalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiovalR.class);
            if (widgetIds.length > 0) {
                new WifiovalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "WifiOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MobileDataOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataOvalR.class);
            if (widgetIds.length > 0) {
                new MobileDataOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MobileDataOval Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClocknTrans4.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClocknTrans4.class);
            if (widgetIds.length > 0) {
                new ClocknTrans4().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ClocknTrans4 Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(OpenAmazonR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenAmazonR.class);
            if (widgetIds.length > 0) {
                new OpenAmazonR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenAmazonR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCopilotR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCopilotR.class);
            if (widgetIds.length > 0) {
                new OpenCopilotR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCopilotR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpemGiminiR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpemGiminiR.class);
            if (widgetIds.length > 0) {
                new OpemGiminiR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGiminiR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenDeepSeekR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDeepSeekR.class);
            if (widgetIds.length > 0) {
                new OpenDeepSeekR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenDeepSeekR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGalleryR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGalleryR.class);
            if (widgetIds.length > 0) {
                new OpenGalleryR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGalleryR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCalculatorR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalculatorR.class);
            if (widgetIds.length > 0) {
                new OpenCalculatorR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCalculatorR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCalendarR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendarR.class);
            if (widgetIds.length > 0) {
                new OpenCalendarR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCalendarR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCameraR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCameraR.class);
            if (widgetIds.length > 0) {
                new OpenCameraR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCameraR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenChatgptR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatgptR.class);
            if (widgetIds.length > 0) {
                new OpenChatgptR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenChatgptR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(openChatGptAiR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, openChatGptAiR.class);
            if (widgetIds.length > 0) {
                new openChatGptAiR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenChatGptAiR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenChatGptVoiceR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatGptVoiceR.class);
            if (widgetIds.length > 0) {
                new OpenChatGptVoiceR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenChatGptVoiceR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenContactR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenContactR.class);
            if (widgetIds.length > 0) {
                new OpenContactR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenContactR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGoogleR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogleR.class);
            if (widgetIds.length > 0) {
                new OpenGoogleR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGoogleR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenMapR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMapR.class);
            if (widgetIds.length > 0) {
                new OpenMapR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenMapR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGrokR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGrokR.class);
            if (widgetIds.length > 0) {
                new OpenGrokR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGrokR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenMessageR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMessageR.class);
            if (widgetIds.length > 0) {
                new OpenMessageR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenMessageR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenMXPlayerR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMXPlayerR.class);
            if (widgetIds.length > 0) {
                new OpenMXPlayerR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenMXPlayerR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenNetflixR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenNetflixR.class);
            if (widgetIds.length > 0) {
                new OpenNetflixR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenNetflixR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenPhotosR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPhotosR.class);
            if (widgetIds.length > 0) {
                new OpenPhotosR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenPhotosR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenPlaystoreR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPlaystoreR.class);
            if (widgetIds.length > 0) {
                new OpenPlaystoreR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenPlaystoreR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenRedditR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenRedditR.class);
            if (widgetIds.length > 0) {
                new OpenRedditR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenRedditR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenSnapchatR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSnapchatR.class);
            if (widgetIds.length > 0) {
                new OpenSnapchatR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenSnapchatR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenThreadsR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenThreadsR.class);
            if (widgetIds.length > 0) {
                new OpenThreadsR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenThreadsR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenTikTokR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTikTokR.class);
            if (widgetIds.length > 0) {
                new OpenTikTokR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenTikTokR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenVLCR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenVLCR.class);
            if (widgetIds.length > 0) {
                new OpenVLCR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenVLCR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenWhatsappR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenWhatsappR.class);
            if (widgetIds.length > 0) {
                new OpenWhatsappR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenWhatsappR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenXR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenXR.class);
            if (widgetIds.length > 0) {
                new OpenXR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenXR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenYoutubeR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenYoutubeR.class);
            if (widgetIds.length > 0) {
                new OpenYoutubeR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenYoutubeR Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(OpenIncognitoTabR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenIncognitoTabR.class);
            if (widgetIds.length > 0) {
                new OpenIncognitoTabR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGrokR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenPerplexityAiR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPerplexityAiR.class);
            if (widgetIds.length > 0) {
                new OpenPerplexityAiR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGrok Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGoogleLensR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogleLensR.class);
            if (widgetIds.length > 0) {
                new OpenGoogleLensR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGoogleR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenSpotifyR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSpotifyR.class);
            if (widgetIds.length > 0) {
                new OpenSpotifyR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenSpotifyR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenTelegramR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTelegramR.class);
            if (widgetIds.length > 0) {
                new OpenTelegramR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenTelegramR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenSettingR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSettingR.class);
            if (widgetIds.length > 0) {
                new OpenSettingR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenSettingR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenInstaR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenInstaR.class);
            if (widgetIds.length > 0) {
                new OpenInstaR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenInstaR Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(ClockWidgetsR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetsR.class);
            if (widgetIds.length > 0) {
                new ClockWidgetsR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ClockWidgets updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenDialR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDialR.class);
            if (widgetIds.length > 0) {
                new OpenDialR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenDialR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenDiscordR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDiscordR.class);
            if (widgetIds.length > 0) {
                new OpenDiscordR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenDiscordR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenEmailR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenEmailR.class);
            if (widgetIds.length > 0) {
                new OpenEmailR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenEmailR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenFacebookR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFacebookR.class);
            if (widgetIds.length > 0) {
                new OpenFacebookR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenFacebookR Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenFileManagerR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFileManagerR.class);
            if (widgetIds.length > 0) {
                new OpenFileManagerR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenFileManagerR Widget updated.");
            }
        }

        Log.d("TAIYDSABKLS", "Condition Bahar.");
        // This block fetches ids straight from AppWidgetManager through a ComponentName instead of
        // going through WidgetUtils. Either way the result is a non-null array, possibly empty, so
        // the length check is still enough.
        if (widgetManager.isWidgetActive(OpenChromeR.class)) {
            Log.d("TAIYDSABKLS", "Condition Andar.");
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, OpenChromeR.class));
            if (ids.length > 0) {
                new OpenChromeR().onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenChromeR Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(BatteryVerticalInfo.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryVerticalInfo.class);
            if (widgetIds.length > 0) {
                new BatteryVerticalInfo().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryVerticalInfo Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidgetEmoji.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetEmoji.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetEmoji().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidgetMini.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetMini.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetMini().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ChromeDino.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ChromeDino.class);
            if (widgetIds.length > 0) {
                new ChromeDino().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ChromeDino Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenMessage.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMessage.class);
            if (widgetIds.length > 0) {
                new OpenMessage().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenMessage Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TodoListWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TodoListWidgetProvider.class);
            if (widgetIds.length > 0) {
                new TodoListWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Todo List Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(StyleNoteWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StyleNoteWidget.class);
            if (widgetIds.length > 0) {
                new StyleNoteWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StyleNoteWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenSetting.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSetting.class);
            if (widgetIds.length > 0) {
                new OpenSetting().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenSetting Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenTelegram.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTelegram.class);
            if (widgetIds.length > 0) {
                new OpenTelegram().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenTelegram Widget updated.");
            }
        }


        // This block calls the static OpenChrome.refreshWidget once per id instead of calling
        // onUpdate with the whole array. If any single refresh throws, the ids after it are left
        // unrefreshed.
        if (widgetManager.isWidgetActive(OpenChrome.class)) {
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChrome.class);
            // This is the only block that checks for a null id array. Every other block assumes
            // WidgetUtils.getWidgetIds never returns null.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                for (int appWidgetId : appWidgetIds) {
                    // The returned options Bundle is thrown away. The call has no effect here
                    // beyond the lookup itself.
                    appWidgetManager.getAppWidgetOptions(appWidgetId);
                    OpenChrome.refreshWidget(context, appWidgetManager, appWidgetId);
                }
                Log.d(TAG, "OpenChrome Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenFacebook.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFacebook.class);
            if (widgetIds.length > 0) {
                new OpenFacebook().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Facebook Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenInsta.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenInsta.class);
            if (widgetIds.length > 0) {
                new OpenInsta().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenInsta Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenWhatsapp.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenWhatsapp.class);
            if (widgetIds.length > 0) {
                new OpenWhatsapp().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenWhatsapp Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenX.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenX.class);
            if (widgetIds.length > 0) {
                new OpenX().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenX Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenYoutube.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenYoutube.class);
            if (widgetIds.length > 0) {
                new OpenYoutube().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenYoutube Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenIncognitoTab.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenIncognitoTab.class);
            if (widgetIds.length > 0) {
                new OpenIncognitoTab().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGoogle Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGoogleLens.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogleLens.class);
            if (widgetIds.length > 0) {
                new OpenGoogleLens().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGoogle Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenPerplexityAi.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPerplexityAi.class);
            if (widgetIds.length > 0) {
                new OpenPerplexityAi().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGrok Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenPlaystore.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPlaystore.class);
            if (widgetIds.length > 0) {
                new OpenPlaystore().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenPlaystore Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCalculator.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalculator.class);
            if (widgetIds.length > 0) {
                new OpenCalculator().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCalculator Widget updated.");
            }
        }
        // ClockWidgets has already been refreshed in the first block. When it is active, its
        // onUpdate runs twice per call.
        if (widgetManager.isWidgetActive(ClockWidgets.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgets.class);
            if (widgetIds.length > 0) {
                new ClockWidgets().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ClockWidgets updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGoogle.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogle.class);
            if (widgetIds.length > 0) {
                new OpenGoogle().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGoogle Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenDiscord.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDiscord.class);
            if (widgetIds.length > 0) {
                new OpenDiscord().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenDiscord Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenEmail.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenEmail.class);
            if (widgetIds.length > 0) {
                new OpenEmail().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenEmail Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCalendar.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendar.class);
            if (widgetIds.length > 0) {
                new OpenCalendar().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCalendar Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenFileManager.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFileManager.class);
            if (widgetIds.length > 0) {
                new OpenFileManager().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenFileManager Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenThreads.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenThreads.class);
            if (widgetIds.length > 0) {
                new OpenThreads().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenThreads Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenTikTok.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTikTok.class);
            if (widgetIds.length > 0) {
                new OpenTikTok().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenTikTok Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenVLC.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenVLC.class);
            if (widgetIds.length > 0) {
                new OpenVLC().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenVLC Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenSnapchat.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSnapchat.class);
            if (widgetIds.length > 0) {
                new OpenSnapchat().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenSnapchat Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenSpotify.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSpotify.class);
            if (widgetIds.length > 0) {
                new OpenSpotify().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenSpotify Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenReddit.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenReddit.class);
            if (widgetIds.length > 0) {
                new OpenReddit().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenReddit Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenNetflix.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenNetflix.class);
            if (widgetIds.length > 0) {
                new OpenNetflix().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenNetflix Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenPhotos.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPhotos.class);
            if (widgetIds.length > 0) {
                new OpenPhotos().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenPhotos Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenMXPlayer.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMXPlayer.class);
            if (widgetIds.length > 0) {
                new OpenMXPlayer().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenMXPlayer Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenChatgpt.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatgpt.class);
            if (widgetIds.length > 0) {
                new OpenChatgpt().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenChatgpt Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenMap.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMap.class);
            if (widgetIds.length > 0) {
                new OpenMap().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenMap Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(openChatGptAi.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, openChatGptAi.class);
            if (widgetIds.length > 0) {
                new openChatGptAi().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenChatGptAi Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpemGimini.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpemGimini.class);
            if (widgetIds.length > 0) {
                new OpemGimini().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpemGimini Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenChatGptVoice.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatGptVoice.class);
            if (widgetIds.length > 0) {
                new OpenChatGptVoice().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenChatGptVoice Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenDeepSeek.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDeepSeek.class);
            if (widgetIds.length > 0) {
                new OpenDeepSeek().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenDeepSeek Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGrok.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGrok.class);
            if (widgetIds.length > 0) {
                new OpenGrok().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGrok Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenCopilot.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCopilot.class);
            if (widgetIds.length > 0) {
                new OpenCopilot().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenCopilot Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenAmazon.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenAmazon.class);
            if (widgetIds.length > 0) {
                new OpenAmazon().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenAmazon Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenGallery.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGallery.class);
            if (widgetIds.length > 0) {
                new OpenGallery().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenGallery Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OpenContact.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenContact.class);
            if (widgetIds.length > 0) {
                new OpenContact().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OpenContact Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MobileDataWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataWidgetProvider.class);
            if (widgetIds.length > 0) {
                new MobileDataWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MobileDataWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(BluetoothWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothWidgetProvider.class);
            if (widgetIds.length > 0) {
                new BluetoothWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BluetoothWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(WifiWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiWidgetProvider.class);
            if (widgetIds.length > 0) {
                new WifiWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "WifiWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(TorchWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidget.class);
            if (widgetIds.length > 0) {
                new TorchWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TorchWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AutoRotateWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AutoRotateWidget.class);
            if (widgetIds.length > 0) {
                new AutoRotateWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AutoRotateWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AirplaneModeWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneModeWidgetProvider.class);
            if (widgetIds.length > 0) {
                new AirplaneModeWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AirplaneModeWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(HotspotWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotWidgetProvider.class);
            if (widgetIds.length > 0) {
                new HotspotWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HotspotWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(DNDWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDWidget.class);
            if (widgetIds.length > 0) {
                new DNDWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DNDWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LocationWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWidget.class);
            if (widgetIds.length > 0) {
                new LocationWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LocationWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(VibrateWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateWidget.class);
            if (widgetIds.length > 0) {
                new VibrateWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "VibrateWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MobileDataLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataLarge.class);
            if (widgetIds.length > 0) {
                new MobileDataLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MobileDataLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BluetoothLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothLarge.class);
            if (widgetIds.length > 0) {
                new BluetoothLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BluetoothLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(WifiLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiLarge.class);
            if (widgetIds.length > 0) {
                new WifiLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "WifiLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TorchLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchLarge.class);
            if (widgetIds.length > 0) {
                new TorchLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TorchLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(RotateLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RotateLarge.class);
            if (widgetIds.length > 0) {
                new RotateLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "RotateLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(AirplaneLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneLarge.class);
            if (widgetIds.length > 0) {
                new AirplaneLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AirplaneLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HotspotLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotLarge.class);
            if (widgetIds.length > 0) {
                new HotspotLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HotspotLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DNDLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDLarge.class);
            if (widgetIds.length > 0) {
                new DNDLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DNDLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LocationLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationLarge.class);
            if (widgetIds.length > 0) {
                new LocationLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LocationLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(VibrateLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateLarge.class);
            if (widgetIds.length > 0) {
                new VibrateLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "VibrateLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog1Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog1Widget.class);
            if (widgetIds.length > 0) {
                new Analog1Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog1Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog2Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog2Widget.class);
            if (widgetIds.length > 0) {
                new Analog2Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog2Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog3Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog3Widget.class);
            if (widgetIds.length > 0) {
                new Analog3Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog2Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog4Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog4Widget.class);
            if (widgetIds.length > 0) {
                new Analog4Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog4Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClockWidgetVariantB.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetVariantB.class);
            if (widgetIds.length > 0) {
                new ClockWidgetVariantB().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog5Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClockWidgetVariantC.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetVariantC.class);
            if (widgetIds.length > 0) {
                new ClockWidgetVariantC().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog6Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog7Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog7Widget.class);
            if (widgetIds.length > 0) {
                new Analog7Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog7Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog8Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog8Widget.class);
            if (widgetIds.length > 0) {
                new Analog8Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog8Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog9Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog9Widget.class);
            if (widgetIds.length > 0) {
                new Analog9Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog9Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClockWidgetVariantA.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetVariantA.class);
            if (widgetIds.length > 0) {
                new ClockWidgetVariantA().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog10Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClockNTrans.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans.class);
            if (widgetIds.length > 0) {
                new ClockNTrans().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ClockNTrans Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SimpleTrans.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SimpleTrans.class);
            if (widgetIds.length > 0) {
                new SimpleTrans().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SimpleTrans Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MemoryWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MemoryWidget.class);
            if (widgetIds.length > 0) {
                new MemoryWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MemoryWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DataUsageWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DataUsageWidget.class);
            if (widgetIds.length > 0) {
                new DataUsageWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DataUsageWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(OwnerNameWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OwnerNameWidgetProvider.class);
            if (widgetIds.length > 0) {
                new OwnerNameWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "OwnerWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DeviceInfoWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceInfoWidgetProvider.class);
            if (widgetIds.length > 0) {
                new DeviceInfoWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DeviceNameWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NameWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NameWidget.class);
            if (widgetIds.length > 0) {
                new NameWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NameWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(StorageWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StorageWidgetProvider.class);
            if (widgetIds.length > 0) {
                new StorageWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StorageWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryPercentWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentWidgetProvider.class);
            if (widgetIds.length > 0) {
                new BatteryPercentWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidget1 updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidgetDot.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetDot().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidgetDot updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidgetDot5.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot5.class);
            if (widgetIds.length > 0) {
                new BatteryWidgetDot5().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidgetDot5 updated.");
            }
        }
        if (widgetManager.isWidgetActive(AnalogClockWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AnalogClockWidgetProvider.class);
            if (widgetIds.length > 0) {
                new AnalogClockWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DoubleAnalogWidget updated.");
            }
        }


        if (widgetManager.isWidgetActive(StepCounterOvalWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOvalWidget.class);
            if (widgetIds.length > 0) {
                new StepCounterOvalWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StepCounterOval Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(StepCounterOvalR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOvalR.class);
            if (widgetIds.length > 0) {
                new StepCounterOvalR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StepCounterOvalR updated.");
            }
        }

        if (widgetManager.isWidgetActive(StepCounterWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidgetR.class);
            if (widgetIds.length > 0) {
                new StepCounterWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StepCounterWidgetR updated.");
            }
        }

        if (widgetManager.isWidgetActive(ScreenTimeWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetR.class);
            if (widgetIds.length > 0) {
                new ScreenTimeWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ScreenTimeWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(QuotesWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, QuotesWidgetR.class);
            if (widgetIds.length > 0) {
                new QuotesWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "QuotesWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(FactsWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FactsWidgetR.class);
            if (widgetIds.length > 0) {
                new FactsWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "FactsWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(CustomQuotesWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidgetR.class);
            if (widgetIds.length > 0) {
                new CustomQuotesWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CustomQuotesWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(PhotoCustomR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustomR.class);
            if (widgetIds.length > 0) {
                new PhotoCustomR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoCustom Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(PhotoWidgetNameR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetNameR.class);
            if (widgetIds.length > 0) {
                new PhotoWidgetNameR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoWidgetName updated.");
            }
        }


        if (widgetManager.isWidgetActive(PhotoLoveSquareR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoLoveSquareR.class);
            if (widgetIds.length > 0) {
                new PhotoLoveSquareR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoLoveSquare Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(NameWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NameWidgetR.class);
            if (widgetIds.length > 0) {
                new NameWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NameWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(StepCounterWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget.class);
            if (widgetIds.length > 0) {
                new StepCounterWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "StepCounterWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HorizantalDateWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HorizantalDateWidget.class);
            if (widgetIds.length > 0) {
                new HorizantalDateWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HorizantalDateWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TimeTextClockWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeTextClockWidget.class);
            if (widgetIds.length > 0) {
                new TimeTextClockWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HorizontalTimeWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NewClockDigi.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi.class);
            if (widgetIds.length > 0) {
                new NewClockDigi().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NewClockDigi Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(NewClockDigi2.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi2.class);
            if (widgetIds.length > 0) {
                new NewClockDigi2().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NewClockDigi2 Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DateClockWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DateClockWidget.class);
            if (widgetIds.length > 0) {
                new DateClockWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NewClockDigi3 Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatterySizeWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatterySizeWidgetProvider.class);
            if (widgetIds.length > 0) {
                new BatterySizeWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryPercentageWithProgress Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(RecordingWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, RecordingWidgetProvider.class);
            if (widgetIds.length > 0) {
                new RecordingWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "RecordingAppWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClockWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetProvider.class);
            if (widgetIds.length > 0) {
                new ClockWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "AmPmWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(LayerClock.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LayerClock.class);
            if (widgetIds.length > 0) {
                new LayerClock().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LayerClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LayerClock2.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LayerClock2.class);
            if (widgetIds.length > 0) {
                new LayerClock2().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LayerClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryVerticalWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryVerticalWidgetProvider.class);
            if (widgetIds.length > 0) {
                new BatteryVerticalWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryVertical Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(DigitalOvalClockWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalOvalClockWidget.class);
            if (widgetIds.length > 0) {
                new DigitalOvalClockWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DigitalOvalClockWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SearchLargeRedSearchWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchLargeRedSearchWidget.class);
            if (widgetIds.length > 0) {
                new SearchLargeRedSearchWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchLargeRedSearchWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(SearchMixWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchMixWidget.class);
            if (widgetIds.length > 0) {
                new SearchMixWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMix Widget updated.");
            }
        }
        // SearchMixR has already been refreshed earlier in this method. When it is active, it is
        // updated twice per call.
        if (widgetManager.isWidgetActive(SearchMixR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchMixR.class);
            if (widgetIds.length > 0) {
                new SearchMixR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMix Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(SearchBox.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBox.class);
            if (widgetIds.length > 0) {
                new SearchBox().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchBox Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SearchMixSquare.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchMixSquare.class);
            if (widgetIds.length > 0) {
                new SearchMixSquare().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(GoogleMixSquare2.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleMixSquare2.class);
            if (widgetIds.length > 0) {
                new GoogleMixSquare2().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(GoogleMixSquare.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleMixSquare.class);
            if (widgetIds.length > 0) {
                new GoogleMixSquare().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchMixSquare Widget updated.");
            }
        }


        if (widgetManager.isWidgetActive(NoteWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NoteWidget.class);
            if (widgetIds.length > 0) {
                new NoteWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "NoteWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(PhotoCustom.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom.class);
            if (widgetIds.length > 0) {
                new PhotoCustom().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoCustom Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(CustomQuotesWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidget.class);
            if (widgetIds.length > 0) {
                new CustomQuotesWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CustomQuotesWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SearchGeminiIncog.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchGeminiIncog.class);
            if (widgetIds.length > 0) {
                new SearchGeminiIncog().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchGeminiIncog Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SearchAi.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchAi.class);
            if (widgetIds.length > 0) {
                new SearchAi().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SearchAi Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(PhotoLoveSquare.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoLoveSquare.class);
            if (widgetIds.length > 0) {
                new PhotoLoveSquare().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoLoveSquare Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(MusicLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicLarge.class);
            if (widgetIds.length > 0) {
                new MusicLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MusicLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Calendar01Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Calendar01Widget.class);
            if (widgetIds.length > 0) {
                new Calendar01Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Calendar01Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Calander02Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Calander02Widget.class);
            if (widgetIds.length > 0) {
                new Calander02Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Calendar02Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ClockN.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockN.class);
            if (widgetIds.length > 0) {
                new ClockN().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ClockN Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(BatteryWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidget.class);
            if (widgetIds.length > 0) {
                new BatteryWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "BatteryWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DigitalClock2.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClock2.class);
            if (widgetIds.length > 0) {
                new DigitalClock2().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DigitalClock2 Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ShapeClock.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClock.class);
            if (widgetIds.length > 0) {
                new ShapeClock().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ShapeClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(EarBudsBattery.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery.class);
            if (widgetIds.length > 0) {
                new EarBudsBattery().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "EarBudsBattery Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(WatchBattery.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WatchBattery.class);
            if (widgetIds.length > 0) {
                new WatchBattery().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "WatchBattery Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(WatchBatteryR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WatchBatteryR.class);
            if (widgetIds.length > 0) {
                new WatchBatteryR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "EarBudsBattery Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(FolderWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidget.class);
            if (widgetIds.length > 0) {
                new FolderWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "FolderWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(FolderWidgetRounded.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidgetRounded.class);
            if (widgetIds.length > 0) {
                new FolderWidgetRounded().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "FolderWidgetRounded updated.");
            }
        }
        if (widgetManager.isWidgetActive(FolderTriangle.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderTriangle.class);
            if (widgetIds.length > 0) {
                new FolderTriangle().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "FolderTriangle updated.");
            }
        }
        if (widgetManager.isWidgetActive(FolderRoundedWave.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderRoundedWave.class);
            if (widgetIds.length > 0) {
                new FolderRoundedWave().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "FolderRoundedWave updated.");
            }
        }
        if (widgetManager.isWidgetActive(SnakeWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SnakeWidget.class);
            if (widgetIds.length > 0) {
                new SnakeWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SnakeWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(SnakeControlWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SnakeControlWidget.class);
            if (widgetIds.length > 0) {
                new SnakeControlWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "SnakeControlWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TicTacToeWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TicTacToeWidget.class);
            if (widgetIds.length > 0) {
                new TicTacToeWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TicTacToeWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DigitalAnalog.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalog.class);
            if (widgetIds.length > 0) {
                new DigitalAnalog().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DigitalAnalog Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DigitalAnalogNew.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalogNew.class);
            if (widgetIds.length > 0) {
                new DigitalAnalogNew().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DigitalAnalogNew Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ThreeDateCalender.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ThreeDateCalender.class);
            if (widgetIds.length > 0) {
                new ThreeDateCalender().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ThreeDateCalendar Widget updated.");
            }
        }

        if (widgetManager.isWidgetActive(NothingDateTimeWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NothingDateTimeWidget.class);
            if (widgetIds.length > 0) {
                new NothingDateTimeWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d("TESTTEST", "NothingDateTimeWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(NothingDateTimeWidgetFix.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, NothingDateTimeWidgetFix.class);
            if (widgetIds.length > 0) {
                new NothingDateTimeWidgetFix().onUpdate(context, appWidgetManager, widgetIds);
                Log.d("TESTTEST", "NothingDateTimeWidgetFix updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicWidgetProvider.class);
            if (widgetIds.length > 0) {
                new MusicWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MusicWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(CompassWidgetLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLarge.class);
            if (widgetIds.length > 0) {
                new CompassWidgetLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CompassWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(CompassSmall.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassSmall.class);
            if (widgetIds.length > 0) {
                new CompassSmall().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CompassSmall Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(ScreenTimeWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidget.class);
            if (widgetIds.length > 0) {
                new ScreenTimeWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ScreenTimeWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(ScreenTimeFaceWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeFaceWidget.class);
            if (widgetIds.length > 0) {
                new ScreenTimeFaceWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ScreenTimeWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(ScreenTimeFaceWidgetR.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeFaceWidgetR.class);
            if (widgetIds.length > 0) {
                new ScreenTimeFaceWidgetR().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "ScreenTimeWidget updated.");
            }
        }

        if (widgetManager.isWidgetActive(WeatherLargeWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeWidget.class);
            if (widgetIds.length > 0) {
                new WeatherLargeWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "WeatherLarge Widget updated.");
            }
        }
        // This repeats the block just above, so an active WeatherLargeWidget gets onUpdate twice
        // on every call. Each onUpdate call receives a freshly looked-up id array.
        if (widgetManager.isWidgetActive(WeatherLargeWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeWidget.class);
            if (widgetIds.length > 0) {
                new WeatherLargeWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "WeatherLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(LocationWeatherCenter.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWeatherCenter.class);
            if (widgetIds.length > 0) {
                new LocationWeatherCenter().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "LocationWeatherCenter Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(CalendarWidgetProvider.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarWidgetProvider.class);
            if (widgetIds.length > 0) {
                new CalendarWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "CalendarWidgetProvider updated.");
            }
        }
        if (widgetManager.isWidgetActive(QuotesWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, QuotesWidget.class);
            if (widgetIds.length > 0) {
                new QuotesWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "QuotesWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(EventWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidget.class);
            if (widgetIds.length > 0) {
                new EventWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "EventWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicSmall.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSmall.class);
            if (widgetIds.length > 0) {
                new MusicSmall().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MusicSmall Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicSimple.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple.class);
            if (widgetIds.length > 0) {
                new MusicSimple().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MusicSimple Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(MusicDisk.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicDisk.class);
            if (widgetIds.length > 0) {
                new MusicDisk().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "MuwsicDisk Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(PhotoWidgetName.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetName.class);
            if (widgetIds.length > 0) {
                new PhotoWidgetName().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "PhotoWidgetName updated.");
            }
        }
        if (widgetManager.isWidgetActive(TimeDateLarge.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeDateLarge.class);
            if (widgetIds.length > 0) {
                new TimeDateLarge().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TimeDateLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(TimeDateLargeEmoji.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeDateLargeEmoji.class);
            if (widgetIds.length > 0) {
                new TimeDateLargeEmoji().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "TimeDateLarge Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DateMonthClock.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DateMonthClock.class);
            if (widgetIds.length > 0) {
                new DateMonthClock().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "DateMonthClock Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(FactsWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FactsWidget.class);
            if (widgetIds.length > 0) {
                new FactsWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "FactsWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HolidayWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HolidayWidget.class);
            if (widgetIds.length > 0) {
                new HolidayWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "HolidayWidget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog11Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog11Widget.class);
            if (widgetIds.length > 0) {
                new Analog11Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog11Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog12Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog12Widget.class);
            if (widgetIds.length > 0) {
                new Analog12Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog12Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog13Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog13Widget.class);
            if (widgetIds.length > 0) {
                new Analog13Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog13Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(Analog14Widget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog14Widget.class);
            if (widgetIds.length > 0) {
                new Analog14Widget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog14Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DateTimeAnalogWidget.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DateTimeAnalogWidget.class);
            if (widgetIds.length > 0) {
                new DateTimeAnalogWidget().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog14Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(HybridClockMulti.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HybridClockMulti.class);
            if (widgetIds.length > 0) {
                new HybridClockMulti().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog14Widget updated.");
            }
        }
        if (widgetManager.isWidgetActive(DigitalClockRounded.class)) {
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockRounded.class);
            if (widgetIds.length > 0) {
                new DigitalClockRounded().onUpdate(context, appWidgetManager, widgetIds);
                Log.d(TAG, "Analog14Widget updated.");
            }
        }
    }
}
