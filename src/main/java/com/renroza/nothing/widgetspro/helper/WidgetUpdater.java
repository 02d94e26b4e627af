package com.renroza.nothing.widgetspro.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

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
import com.renroza.nothing.widgetspro.componants.contact_r.ContactMassegePhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactPhotoWidgetRoundedR;
import com.renroza.nothing.widgetspro.componants.contact_r.ContactWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.creative.ContactMassegePhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactNameWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidget;
import com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidgetRounded;
import com.renroza.nothing.widgetspro.componants.creative.ContactWidgetProvider;
import com.renroza.nothing.widgetspro.componants.creative.DataUsageWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.DeviceNameWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.EventWidget;
import com.renroza.nothing.widgetspro.componants.creative.EventWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidget;
import com.renroza.nothing.widgetspro.componants.creative.HolidayWidgetR;
import com.renroza.nothing.widgetspro.componants.creative.MassageNameWidgetOvel;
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
import com.renroza.nothing.widgetspro.componants.weather.HumidityWidget;
import com.renroza.nothing.widgetspro.componants.weather.HumidityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenter;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenterR;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidget;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider2R;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProviderR;
import com.renroza.nothing.widgetspro.componants.weather.SunsetAndSunrise;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidget;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherBigL3;
import com.renroza.nothing.widgetspro.componants.weather.WeatherLarge2R;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenter;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenterR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquare;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquareR;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProvider;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProviderR;
import app.widget.ClockWidgetVariantA;
import app.widget.ClockWidgetVariantB;
import app.widget.ClockWidgetVariantC;
import app.widget.AnalogClockWidgetProvider;
import widget.battery.BatterySizeWidgetProvider;
import widget.battery.BatteryVerticalWidgetProvider;
import widget.battery.BatteryPercentWidgetProvider;
import calendarwidgets.Calendar01Widget;
import com.renroza.nothing.widgetspro.componants.calender.HorizantalDateWidget;
import app.widget.providers.DeviceInfoWidgetProvider;
import app.widget.providers.OwnerNameWidgetProvider;
import app.widget.providers.RecordingWidgetProvider;
import app.widget.providers.StorageWidgetProvider;
import app.clockwidget.ClockWidgetProvider;
import app.clockwidget.DigitalOvalClockWidget;
import app.clockwidget.TimeTextClockWidget;
import app.clockwidget.DateClockWidget;
import memorywidgets.DataUsageWidget;
import memorywidgets.MemoryWidget;
import app.widget4.StepCounterOvalWidget;
import app.widget2.SearchMixWidget;
import app.widget2.SearchOvalWidget;
import miretro.WeatherLargeWidget;
import miretro.WeatherLargeWidget2;
import widgetids.WidgetUtils;

/**
 * Refreshes every home-screen widget this app provides in one synchronous pass. Each provider gets
 * the same two checks before it is touched: WidgetManager must report it active, and the host must
 * hold at least one id for it. Only then is its update code run against those ids.
 */
public class WidgetUpdater {
    private static final String TAG = "WidgetUpdater";

    /**
     * Runs on the caller's thread and returns only after every direct onUpdate call below has
     * finished. The SoundModeWidget block is the exception, because it queues a broadcast instead.
     * There is no try/catch anywhere, so an exception from one provider's onUpdate ends the pass,
     * and every block after it is skipped.
     */
    public static void updateAllWidgets(Context context) {
        // A new WidgetManager is built on every call, so isWidgetActive reads whatever state it
        // holds at this moment.
        WidgetManager manager = new WidgetManager(context);
        // A single AppWidgetManager is shared by all the blocks. Every provider writes its
        // RemoteViews through this one instance.
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        Log.d("TAIYDSABKLS", "Widget Updted");

        // The pattern used by almost every block below: the active check first, then the id
        // lookup. An empty id array means no instance is placed, so nothing is pushed for that
        // provider.
        if (manager.isWidgetActive(ClockWidgets.class)) {
            // The ids come from WidgetUtils rather than straight from AppWidgetManager. Only the
            // length of the result is checked here, so this block relies on WidgetUtils never
            // returning null.
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockWidgets.class);
            // The provider is created with new and called as a plain method, not sent through a
            // broadcast. No receiver lifecycle applies, and any field set on this instance is lost
            // once the block ends.
            if (ids.length > 0) { new ClockWidgets().onUpdate(context, instance, ids); Log.d(TAG, "Analog1Widget updated."); }
        }
        if (manager.isWidgetActive(BatteryWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetR.class);
            if (ids.length > 0) { new BatteryWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidget updated."); }
        }
        if (manager.isWidgetActive(CalendarWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CalendarWidgetProviderR.class);
            if (ids.length > 0) { new CalendarWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "CalendarWidget updated."); }
        }
        if (manager.isWidgetActive(AppLauncherWidgetProviderResp.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AppLauncherWidgetProviderResp.class);
            if (ids.length > 0) { new AppLauncherWidgetProviderResp().onUpdate(context, instance, ids); Log.d(TAG, "AppLauncherWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(AppLauncherWidgetProviderRN.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AppLauncherWidgetProviderRN.class);
            if (ids.length > 0) { new AppLauncherWidgetProviderRN().onUpdate(context, instance, ids); Log.d(TAG, "AppLauncherWidgetProviderR updated."); }
        }
        if (manager.isWidgetActive(NameWidgetRWithAppLauncher.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NameWidgetRWithAppLauncher.class);
            if (ids.length > 0) { new NameWidgetRWithAppLauncher().onUpdate(context, instance, ids); Log.d(TAG, "NameWidgetRWithAppLauncher updated."); }
        }
        if (manager.isWidgetActive(NameWidgetWithCustomAppLauncher.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NameWidgetWithCustomAppLauncher.class);
            if (ids.length > 0) { new NameWidgetWithCustomAppLauncher().onUpdate(context, instance, ids); Log.d(TAG, "NameWidgetWithCustomAppLauncher updated."); }
        }
        if (manager.isWidgetActive(PhotoCustomRounded.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoCustomRounded.class);
            if (ids.length > 0) { new PhotoCustomRounded().onUpdate(context, instance, ids); Log.d(TAG, "PhotoCustomRoundedR Widget updated."); }
        }
        if (manager.isWidgetActive(PhotoCustomDuplicate.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoCustomDuplicate.class);
            if (ids.length > 0) { new PhotoCustomDuplicate().onUpdate(context, instance, ids); Log.d(TAG, "PhotoCustomDuplicateR Widget updated."); }
        }

        // From here on, blocks cover weather, search, calendar, music, clock and other providers,
        // mostly the classes whose names end in R. Each one is independent of the others. Removing
        // or reordering a block changes only when that provider is refreshed within the pass.
        if (manager.isWidgetActive(SunTimesProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SunTimesProviderR.class);
            if (ids.length > 0) { new SunTimesProviderR().onUpdate(context, instance, ids); Log.d(TAG, "SunTimesProvider Widget updated."); }
        }
        if (manager.isWidgetActive(SunTimesProvider2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SunTimesProvider2R.class);
            if (ids.length > 0) { new SunTimesProvider2R().onUpdate(context, instance, ids); Log.d(TAG, "SunTimesProvider Widget updated."); }
        }
        if (manager.isWidgetActive(VisibilityWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, VisibilityWidgetR.class);
            if (ids.length > 0) { new VisibilityWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "VisibilityWidget updated."); }
        }
        if (manager.isWidgetActive(HumidityWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HumidityWidgetR.class);
            if (ids.length > 0) { new HumidityWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "HumidityWidget updated."); }
        }
        if (manager.isWidgetActive(WeatherRoundedCenterR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherRoundedCenterR.class);
            if (ids.length > 0) { new WeatherRoundedCenterR().onUpdate(context, instance, ids); Log.d(TAG, "WeatherRoundedCenter Widget updated."); }
        }
        if (manager.isWidgetActive(LocationWeatherCenterR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationWeatherCenterR.class);
            if (ids.length > 0) { new LocationWeatherCenterR().onUpdate(context, instance, ids); Log.d(TAG, "LocationWeatherCenter Widget updated."); }
        }
        if (manager.isWidgetActive(MoonPhaseIconWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MoonPhaseIconWidgetR.class);
            if (ids.length > 0) { new MoonPhaseIconWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "MoonPhaseIconWidgetR updated."); }
        }
        if (manager.isWidgetActive(WeatherLargeWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherLargeWidget2.class);
            if (ids.length > 0) { new WeatherLargeWidget2().onUpdate(context, instance, ids); Log.d(TAG, "WeatherLarge Widget updated."); }
        }
        if (manager.isWidgetActive(LocationAndWeatherWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationAndWeatherWidgetR.class);
            if (ids.length > 0) { new LocationAndWeatherWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "LocationAndWeatherWidget updated."); }
        }
        if (manager.isWidgetActive(SearchBoxR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchBoxR.class);
            if (ids.length > 0) { new SearchBoxR().onUpdate(context, instance, ids); Log.d(TAG, "SearchBox Widget updated."); }
        }
        if (manager.isWidgetActive(SearchMixSquareR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchMixSquareR.class);
            if (ids.length > 0) { new SearchMixSquareR().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(SearchMixR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchMixR.class);
            if (ids.length > 0) { new SearchMixR().onUpdate(context, instance, ids); Log.d(TAG, "SearchMix Widget updated."); }
        }
        if (manager.isWidgetActive(SearchLargeRedSearchWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchLargeRedSearchWidgetR.class);
            if (ids.length > 0) { new SearchLargeRedSearchWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "SearchMix Widget updated."); }
        }
        if (manager.isWidgetActive(GoogleMixBar2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, GoogleMixBar2R.class);
            if (ids.length > 0) { new GoogleMixBar2R().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(GoogleMixSquareR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, GoogleMixSquareR.class);
            if (ids.length > 0) { new GoogleMixSquareR().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(GoogleMixSquare2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, GoogleMixSquare2R.class);
            if (ids.length > 0) { new GoogleMixSquare2R().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(GoogleMixBar3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, GoogleMixBar3R.class);
            if (ids.length > 0) { new GoogleMixBar3R().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(SearchOvalWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchOvalWidget.class);
            if (ids.length > 0) { new SearchOvalWidget().onUpdate(context, instance, ids); Log.d(TAG, "SearchOval Widget updated."); }
        }
        if (manager.isWidgetActive(ClocknTrans4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClocknTrans4R.class);
            if (ids.length > 0) { new ClocknTrans4R().onUpdate(context, instance, ids); Log.d(TAG, "ClocknTrans4 Widget updated."); }
        }
        if (manager.isWidgetActive(Calander02WidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Calander02WidgetR.class);
            if (ids.length > 0) { new Calander02WidgetR().onUpdate(context, instance, ids); Log.d(TAG, "Calendar02Widget updated."); }
        }
        if (manager.isWidgetActive(HorizantalDateWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HorizantalDateWidgetR.class);
            if (ids.length > 0) { new HorizantalDateWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "HorizantalDateWidget updated."); }
        }
        if (manager.isWidgetActive(DigitalClock2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalClock2R.class);
            if (ids.length > 0) { new DigitalClock2R().onUpdate(context, instance, ids); Log.d(TAG, "DigitalClock2 Widget updated."); }
        }
        if (manager.isWidgetActive(MusicWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicWidgetProviderR.class);
            if (ids.length > 0) { new MusicWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "MusicWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(MusicSmallR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicSmallR.class);
            if (ids.length > 0) { new MusicSmallR().onUpdate(context, instance, ids); Log.d(TAG, "MusicSmall Widget updated."); }
        }
        if (manager.isWidgetActive(MusicSimpleR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicSimpleR.class);
            if (ids.length > 0) { new MusicSimpleR().onUpdate(context, instance, ids); Log.d(TAG, "MusicSimple Widget updated."); }
        }
        if (manager.isWidgetActive(MusicDiskR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicDiskR.class);
            if (ids.length > 0) { new MusicDiskR().onUpdate(context, instance, ids); Log.d(TAG, "MuwsicDisk Widget updated."); }
        }
        if (manager.isWidgetActive(MusicBarR2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicBarR2.class);
            if (ids.length > 0) { new MusicBarR2().onUpdate(context, instance, ids); Log.d(TAG, "MuwsicDisk Widget updated."); }
        }
        if (manager.isWidgetActive(ThreeDateCalenderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ThreeDateCalenderR.class);
            if (ids.length > 0) { new ThreeDateCalenderR().onUpdate(context, instance, ids); Log.d(TAG, "ThreeDateCalendar Widget updated."); }
        }

        // This block and the next log under their own tag rather than TAG. A logcat filter on TAG
        // alone will not show them.
        if (manager.isWidgetActive(NothingDateTimeWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NothingDateTimeWidgetR.class);
            if (ids.length > 0) { new NothingDateTimeWidgetR().onUpdate(context, instance, ids); Log.d("TESTTEST", "NothingDateTimeWidget updated."); }
        }

        if (manager.isWidgetActive(NothingDateTimeWidgetFixR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NothingDateTimeWidgetFixR.class);
            if (ids.length > 0) { new NothingDateTimeWidgetFixR().onUpdate(context, instance, ids); Log.d("TESTTEST", "NothingDateTimeWidgetFix updated."); }
        }

        if (manager.isWidgetActive(EventWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, EventWidgetR.class);
            if (ids.length > 0) { new EventWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "EventWidget updated."); }
        }
        if (manager.isWidgetActive(HolidayWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HolidayWidgetR.class);
            if (ids.length > 0) { new HolidayWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "HolidayWidget updated."); }
        }
        if (manager.isWidgetActive(OwnerWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OwnerWidgetR.class);
            if (ids.length > 0) { new OwnerWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "OwnerWidget updated."); }
        }
        if (manager.isWidgetActive(DeviceNameWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DeviceNameWidgetR.class);
            if (ids.length > 0) { new DeviceNameWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "DeviceNameWidget updated."); }
        }
        if (manager.isWidgetActive(StorageWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StorageWidgetProviderR.class);
            if (ids.length > 0) { new StorageWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "StorageWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(LayerClock2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LayerClock2R.class);
            if (ids.length > 0) { new LayerClock2R().onUpdate(context, instance, ids); Log.d(TAG, "LayerClock Widget updated."); }
        }
        if (manager.isWidgetActive(LayerClockR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LayerClockR.class);
            if (ids.length > 0) { new LayerClockR().onUpdate(context, instance, ids); Log.d(TAG, "LayerClock Widget updated."); }
        }
        if (manager.isWidgetActive(TimeDateLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TimeDateLargeR.class);
            if (ids.length > 0) { new TimeDateLargeR().onUpdate(context, instance, ids); Log.d(TAG, "TimeDateLarge Widget updated."); }
        }
        if (manager.isWidgetActive(NewClockDigi3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NewClockDigi3R.class);
            if (ids.length > 0) { new NewClockDigi3R().onUpdate(context, instance, ids); Log.d(TAG, "NewClockDigi3 Widget updated."); }
        }
        if (manager.isWidgetActive(NewClockDigi4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NewClockDigi4R.class);
            if (ids.length > 0) { new NewClockDigi4R().onUpdate(context, instance, ids); Log.d(TAG, "NewClockDigi3 Widget updated."); }
        }
        if (manager.isWidgetActive(NewClockDigi2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NewClockDigi2R.class);
            if (ids.length > 0) { new NewClockDigi2R().onUpdate(context, instance, ids); Log.d(TAG, "NewClockDigi2 Widget updated."); }
        }
        if (manager.isWidgetActive(NewClockDigiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NewClockDigiR.class);
            if (ids.length > 0) { new NewClockDigiR().onUpdate(context, instance, ids); Log.d(TAG, "NewClockDigi Widget updated."); }
        }
        if (manager.isWidgetActive(ClockNR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockNR.class);
            if (ids.length > 0) { new ClockNR().onUpdate(context, instance, ids); Log.d(TAG, "ClockN Widget updated."); }
        }
        if (manager.isWidgetActive(DigitalOvalClockWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalOvalClockWidgetR.class);
            if (ids.length > 0) { new DigitalOvalClockWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "DigitalOvalClockWidget updated."); }
        }
        if (manager.isWidgetActive(AmPmWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AmPmWidgetR.class);
            if (ids.length > 0) { new AmPmWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "AmPmWidget updated."); }
        }
        if (manager.isWidgetActive(HorizantalTimeWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HorizantalTimeWidgetR.class);
            if (ids.length > 0) { new HorizantalTimeWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "HorizontalTimeWidget updated."); }
        }
        if (manager.isWidgetActive(DoubleAnalogWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DoubleAnalogWidgetR.class);
            if (ids.length > 0) { new DoubleAnalogWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "DoubleAnalogWidget updated."); }
        }
        if (manager.isWidgetActive(DigitalAnalogR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalAnalogR.class);
            if (ids.length > 0) { new DigitalAnalogR().onUpdate(context, instance, ids); Log.d(TAG, "DigitalAnalog Widget updated."); }
        }
        if (manager.isWidgetActive(ShapeClockR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ShapeClockR.class);
            if (ids.length > 0) { new ShapeClockR().onUpdate(context, instance, ids); Log.d(TAG, "ShapeClockR Widget updated."); }
        }
        if (manager.isWidgetActive(RecordingAppWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, RecordingAppWidgetR.class);
            if (ids.length > 0) { new RecordingAppWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "RecordingAppWidget updated."); }
        }
        if (manager.isWidgetActive(MemoryWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MemoryWidgetR.class);
            if (ids.length > 0) { new MemoryWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "MemoryWidget updated."); }
        }
        if (manager.isWidgetActive(DataUsageWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DataUsageWidgetR.class);
            if (ids.length > 0) { new DataUsageWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "DataUsageWidget updated."); }
        }


        // Game, note, AI-search and folder providers follow. They use the same guard and the same
        // direct onUpdate call.
        if (manager.isWidgetActive(ChromeDinoR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ChromeDinoR.class);
            if (ids.length > 0) { new ChromeDinoR().onUpdate(context, instance, ids); Log.d(TAG, "ChromeDinoR updated."); }
        }

        if (manager.isWidgetActive(SearchAiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchAiR.class);
            if (ids.length > 0) { new SearchAiR().onUpdate(context, instance, ids); Log.d(TAG, "SearchAi Widget updated."); }
        }

        if (manager.isWidgetActive(NoteWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NoteWidgetR.class);
            if (ids.length > 0) { new NoteWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "NoteWidget updated."); }
        }

        if (manager.isWidgetActive(StyleNoteWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StyleNoteWidgetR.class);
            if (ids.length > 0) { new StyleNoteWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "StyleNoteWidget updated."); }
        }

        if (manager.isWidgetActive(TodoListWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TodoListWidgetProviderR.class);
            if (ids.length > 0) { new TodoListWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "Todo List Widget updated."); }
        }
        if (manager.isWidgetActive(SearchGeminiIncogR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchGeminiIncogR.class);
            if (ids.length > 0) { new SearchGeminiIncogR().onUpdate(context, instance, ids); Log.d(TAG, "SearchGeminiIncog Widget updated."); }
        }
        if (manager.isWidgetActive(AiMixBarWidget1.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AiMixBarWidget1.class);
            if (ids.length > 0) { new AiMixBarWidget1().onUpdate(context, instance, ids); Log.d(TAG, "SearchGeminiIncog Widget updated."); }
        }
        if (manager.isWidgetActive(AiMixBarWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AiMixBarWidget2R.class);
            if (ids.length > 0) { new AiMixBarWidget2R().onUpdate(context, instance, ids); Log.d(TAG, "SearchGeminiIncog Widget updated."); }
        }

        if (manager.isWidgetActive(FolderWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, FolderWidgetR.class);
            if (ids.length > 0) { new FolderWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "FolderWidget updated."); }
        }

        // Battery and contact providers are refreshed here. Each one reads its own data inside
        // onUpdate; nothing is passed in except the ids.
        if (manager.isWidgetActive(BatteryWidgetDotR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetDotR.class);
            if (ids.length > 0) { new BatteryWidgetDotR().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidgetDot updated."); }
        }
        if (manager.isWidgetActive(BatteryWidgetDot5R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetDot5R.class);
            if (ids.length > 0) { new BatteryWidgetDot5R().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidgetDot5 updated."); }
        }
        if (manager.isWidgetActive(ContactWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactWidgetProviderR.class);
            if (ids.length > 0) { new ContactWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "Contact Widget updated."); }
        }
        if (manager.isWidgetActive(CompassWidgetLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CompassWidgetLargeR.class);
            if (ids.length > 0) { new CompassWidgetLargeR().onUpdate(context, instance, ids); Log.d(TAG, "CompassWidget updated."); }
        }

        if (manager.isWidgetActive(CompassSmallR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CompassSmallR.class);
            if (ids.length > 0) { new CompassSmallR().onUpdate(context, instance, ids); Log.d(TAG, "CompassSmall Widget updated."); }
        }
        if (manager.isWidgetActive(EarBudsBatteryR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, EarBudsBatteryR.class);
            if (ids.length > 0) { new EarBudsBatteryR().onUpdate(context, instance, ids); Log.d(TAG, "EarBudsBatteryR updated."); }
        }

        // The Bluetooth variants are refreshed one after another, but each is still gated on its
        // own active flag.
        if (manager.isWidgetActive(BluetoothWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BluetoothWidgetProviderR.class);
            if (ids.length > 0) { new BluetoothWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "BluetoothWidgetProviderR updated."); }
        }

        if (manager.isWidgetActive(BluetoothLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BluetoothLargeR.class);
            if (ids.length > 0) { new BluetoothLargeR().onUpdate(context, instance, ids); Log.d(TAG, "BluetoothLargeR updated."); }
        }

        if (manager.isWidgetActive(BluetoothOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BluetoothOvalR.class);
            if (ids.length > 0) { new BluetoothOvalR().onUpdate(context, instance, ids); Log.d(TAG, "BluetoothOvalR updated."); }
        }


        if (manager.isWidgetActive(ContactPhotoWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactPhotoWidgetR.class);
            if (ids.length > 0) { new ContactPhotoWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidgetR updated."); }
        }

        if (manager.isWidgetActive(ContactMassegePhotoWidgetRoundedR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactMassegePhotoWidgetRoundedR.class);
            if (ids.length > 0) { new ContactMassegePhotoWidgetRoundedR().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidget updated."); }
        }
        if (manager.isWidgetActive(ContactNameWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactNameWidgetProvider.class);
            if (ids.length > 0) { new ContactNameWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidget updated."); }
        }
        if (manager.isWidgetActive(MassageNameWidgetOvel.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MassageNameWidgetOvel.class);
            if (ids.length > 0) { new MassageNameWidgetOvel().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidget updated."); }
        }

        if (manager.isWidgetActive(ContactPhotoWidgetRoundedR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactPhotoWidgetRoundedR.class);
            if (ids.length > 0) { new ContactPhotoWidgetRoundedR().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidgetR updated."); }
        }

        if (manager.isWidgetActive(BatteryWidget1R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidget1R.class);
            if (ids.length > 0) { new BatteryWidget1R().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidget1 updated."); }
        }

        if (manager.isWidgetActive(BatteryPercentageWithProgressR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryPercentageWithProgressR.class);
            if (ids.length > 0) { new BatteryPercentageWithProgressR().onUpdate(context, instance, ids); Log.d(TAG, "BatteryPercentageWithProgress Widget updated."); }
        }

        if (manager.isWidgetActive(BatteryVerticalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryVerticalR.class);
            if (ids.length > 0) { new BatteryVerticalR().onUpdate(context, instance, ids); Log.d(TAG, "BatteryVertical Widget updated."); }
        }
        if (manager.isWidgetActive(BatteryVerticalInfoR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryVerticalInfoR.class);
            if (ids.length > 0) { new BatteryVerticalInfoR().onUpdate(context, instance, ids); Log.d(TAG, "BatteryVerticalInfo Widget updated."); }
        }

        if (manager.isWidgetActive(BatteryWidgetEmojiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetEmojiR.class);
            if (ids.length > 0) { new BatteryWidgetEmojiR().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidget updated."); }
        }

        // The quick-settings style toggles (mobile data, wifi, torch, rotate, airplane, hotspot,
        // DND, location, vibrate) in their large and oval forms start here. A toggle whose flag is
        // inactive keeps its last drawn state until some other update reaches it.
        if (manager.isWidgetActive(OpenCamera.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCamera.class);
            if (ids.length > 0) { new OpenCamera().onUpdate(context, instance, ids); Log.d(TAG, "OpenCamera Widget updated."); }
        }
        if (manager.isWidgetActive(OpenDial.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenDial.class);
            if (ids.length > 0) { new OpenDial().onUpdate(context, instance, ids); Log.d(TAG, "OpenDial Widget updated."); }
        }
        if (manager.isWidgetActive(MobileDataWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MobileDataWidgetProviderR.class);
            if (ids.length > 0) { new MobileDataWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "MobileDataWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(MobileDataLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MobileDataLargeR.class);
            if (ids.length > 0) { new MobileDataLargeR().onUpdate(context, instance, ids); Log.d(TAG, "MobileDataLarge Widget updated."); }
        }
        if (manager.isWidgetActive(WifiLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WifiLargeR.class);
            if (ids.length > 0) { new WifiLargeR().onUpdate(context, instance, ids); Log.d(TAG, "WifiLarge Widget updated."); }
        }
        if (manager.isWidgetActive(TorchWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TorchWidgetR.class);
            if (ids.length > 0) { new TorchWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "TorchWidget updated."); }
        }
        if (manager.isWidgetActive(TorchLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TorchLargeR.class);
            if (ids.length > 0) { new TorchLargeR().onUpdate(context, instance, ids); Log.d(TAG, "TorchLarge Widget updated."); }
        }
        if (manager.isWidgetActive(AutoRotateWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AutoRotateWidgetR.class);
            if (ids.length > 0) { new AutoRotateWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "AutoRotateWidget updated."); }
        }
        if (manager.isWidgetActive(RotateLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, RotateLargeR.class);
            if (ids.length > 0) { new RotateLargeR().onUpdate(context, instance, ids); Log.d(TAG, "RotateLarge Widget updated."); }
        }
        if (manager.isWidgetActive(AirplaneModeWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AirplaneModeWidgetProviderR.class);
            if (ids.length > 0) { new AirplaneModeWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "AirplaneModeWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(AirplaneLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AirplaneLargeR.class);
            if (ids.length > 0) { new AirplaneLargeR().onUpdate(context, instance, ids); Log.d(TAG, "AirplaneLarge Widget updated."); }
        }
        if (manager.isWidgetActive(HotspotWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HotspotWidgetProviderR.class);
            if (ids.length > 0) { new HotspotWidgetProviderR().onUpdate(context, instance, ids); Log.d(TAG, "HotspotWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(HotspotLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HotspotLargeR.class);
            if (ids.length > 0) { new HotspotLargeR().onUpdate(context, instance, ids); Log.d(TAG, "HotspotLarge Widget updated."); }
        }
        if (manager.isWidgetActive(DNDWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DNDWidgetR.class);
            if (ids.length > 0) { new DNDWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "DNDWidget updated."); }
        }
        if (manager.isWidgetActive(DNDLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DNDLargeR.class);
            if (ids.length > 0) { new DNDLargeR().onUpdate(context, instance, ids); Log.d(TAG, "DNDLarge Widget updated."); }
        }
        if (manager.isWidgetActive(LocationWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationWidgetR.class);
            if (ids.length > 0) { new LocationWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "LocationWidget updated."); }
        }
        if (manager.isWidgetActive(LocationLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationLargeR.class);
            if (ids.length > 0) { new LocationLargeR().onUpdate(context, instance, ids); Log.d(TAG, "LocationLarge Widget updated."); }
        }
        if (manager.isWidgetActive(VibrateWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, VibrateWidgetR.class);
            if (ids.length > 0) { new VibrateWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "VibrateWidget updated."); }
        }
        if (manager.isWidgetActive(VibrateLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, VibrateLargeR.class);
            if (ids.length > 0) { new VibrateLargeR().onUpdate(context, instance, ids); Log.d(TAG, "VibrateLarge Widget updated."); }
        }
        if (manager.isWidgetActive(LocationOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationOvalR.class);
            if (ids.length > 0) { new LocationOvalR().onUpdate(context, instance, ids); Log.d(TAG, "LocationOval Widget updated."); }
        }
        if (manager.isWidgetActive(VibrateOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, VibrateOvalR.class);
            if (ids.length > 0) { new VibrateOvalR().onUpdate(context, instance, ids); Log.d(TAG, "VibrateOval Widget updated."); }
        }
        if (manager.isWidgetActive(DNDOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DNDOvalR.class);
            if (ids.length > 0) { new DNDOvalR().onUpdate(context, instance, ids); Log.d(TAG, "DNDOval Widget updated."); }
        }
        if (manager.isWidgetActive(HotspotOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HotspotOvalR.class);
            if (ids.length > 0) { new HotspotOvalR().onUpdate(context, instance, ids); Log.d(TAG, "HotspotOval Widget updated."); }
        }
        if (manager.isWidgetActive(AirplaneOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AirplaneOvalR.class);
            if (ids.length > 0) { new AirplaneOvalR().onUpdate(context, instance, ids); Log.d(TAG, "AirplaneOval Widget updated."); }
        }
        if (manager.isWidgetActive(RotateOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, RotateOvalR.class);
            if (ids.length > 0) { new RotateOvalR().onUpdate(context, instance, ids); Log.d(TAG, "RotateOval Widget updated."); }
        }
        if (manager.isWidgetActive(TorchOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TorchOvalR.class);
            if (ids.length > 0) { new TorchOvalR().onUpdate(context, instance, ids); Log.d(TAG, "TorchOval Widget updated."); }
        }
        if (manager.isWidgetActive(WifiovalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WifiovalR.class);
            if (ids.length > 0) { new WifiovalR().onUpdate(context, instance, ids); Log.d(TAG, "WifiOval Widget updated."); }
        }
        if (manager.isWidgetActive(MobileDataOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MobileDataOvalR.class);
            if (ids.length > 0) { new MobileDataOvalR().onUpdate(context, instance, ids); Log.d(TAG, "MobileDataOval Widget updated."); }
        }
        if (manager.isWidgetActive(ClocknTrans4.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClocknTrans4.class);
            if (ids.length > 0) { new ClocknTrans4().onUpdate(context, instance, ids); Log.d(TAG, "ClocknTrans4 Widget updated."); }
        }
        // App-launcher providers follow. They are refreshed so their views and click intents are
        // written again for each placed id.
        if (manager.isWidgetActive(OpenAmazonR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenAmazonR.class);
            if (ids.length > 0) { new OpenAmazonR().onUpdate(context, instance, ids); Log.d(TAG, "OpenAmazonR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenCopilotR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCopilotR.class);
            if (ids.length > 0) { new OpenCopilotR().onUpdate(context, instance, ids); Log.d(TAG, "OpenCopilotR Widget updated."); }
        }
        if (manager.isWidgetActive(OpemGiminiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpemGiminiR.class);
            if (ids.length > 0) { new OpemGiminiR().onUpdate(context, instance, ids); Log.d(TAG, "OpenGiminiR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenDeepSeekR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenDeepSeekR.class);
            if (ids.length > 0) { new OpenDeepSeekR().onUpdate(context, instance, ids); Log.d(TAG, "OpenDeepSeekR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenGalleryR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGalleryR.class);
            if (ids.length > 0) { new OpenGalleryR().onUpdate(context, instance, ids); Log.d(TAG, "OpenGalleryR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenCalculatorR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCalculatorR.class);
            if (ids.length > 0) { new OpenCalculatorR().onUpdate(context, instance, ids); Log.d(TAG, "OpenCalculatorR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenCalendarR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCalendarR.class);
            if (ids.length > 0) { new OpenCalendarR().onUpdate(context, instance, ids); Log.d(TAG, "OpenCalendarR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenCameraR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCameraR.class);
            if (ids.length > 0) { new OpenCameraR().onUpdate(context, instance, ids); Log.d(TAG, "OpenCameraR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenChatgptR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenChatgptR.class);
            if (ids.length > 0) { new OpenChatgptR().onUpdate(context, instance, ids); Log.d(TAG, "OpenChatgptR Widget updated."); }
        }
        if (manager.isWidgetActive(openChatGptAiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, openChatGptAiR.class);
            if (ids.length > 0) { new openChatGptAiR().onUpdate(context, instance, ids); Log.d(TAG, "OpenChatGptAiR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenChatGptVoiceR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenChatGptVoiceR.class);
            if (ids.length > 0) { new OpenChatGptVoiceR().onUpdate(context, instance, ids); Log.d(TAG, "OpenChatGptVoiceR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenContactR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenContactR.class);
            if (ids.length > 0) { new OpenContactR().onUpdate(context, instance, ids); Log.d(TAG, "OpenContactR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenGoogleR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGoogleR.class);
            if (ids.length > 0) { new OpenGoogleR().onUpdate(context, instance, ids); Log.d(TAG, "OpenGoogleR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenMapR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenMapR.class);
            if (ids.length > 0) { new OpenMapR().onUpdate(context, instance, ids); Log.d(TAG, "OpenMapR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenGrokR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGrokR.class);
            if (ids.length > 0) { new OpenGrokR().onUpdate(context, instance, ids); Log.d(TAG, "OpenGrokR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenMessageR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenMessageR.class);
            if (ids.length > 0) { new OpenMessageR().onUpdate(context, instance, ids); Log.d(TAG, "OpenMessageR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenMXPlayerR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenMXPlayerR.class);
            if (ids.length > 0) { new OpenMXPlayerR().onUpdate(context, instance, ids); Log.d(TAG, "OpenMXPlayerR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenNetflixR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenNetflixR.class);
            if (ids.length > 0) { new OpenNetflixR().onUpdate(context, instance, ids); Log.d(TAG, "OpenNetflixR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenPhotosR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenPhotosR.class);
            if (ids.length > 0) { new OpenPhotosR().onUpdate(context, instance, ids); Log.d(TAG, "OpenPhotosR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenPlaystoreR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenPlaystoreR.class);
            if (ids.length > 0) { new OpenPlaystoreR().onUpdate(context, instance, ids); Log.d(TAG, "OpenPlaystoreR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenRedditR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenRedditR.class);
            if (ids.length > 0) { new OpenRedditR().onUpdate(context, instance, ids); Log.d(TAG, "OpenRedditR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenSnapchatR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenSnapchatR.class);
            if (ids.length > 0) { new OpenSnapchatR().onUpdate(context, instance, ids); Log.d(TAG, "OpenSnapchatR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenThreadsR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenThreadsR.class);
            if (ids.length > 0) { new OpenThreadsR().onUpdate(context, instance, ids); Log.d(TAG, "OpenThreadsR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenTikTokR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenTikTokR.class);
            if (ids.length > 0) { new OpenTikTokR().onUpdate(context, instance, ids); Log.d(TAG, "OpenTikTokR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenVLCR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenVLCR.class);
            if (ids.length > 0) { new OpenVLCR().onUpdate(context, instance, ids); Log.d(TAG, "OpenVLCR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenWhatsappR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenWhatsappR.class);
            if (ids.length > 0) { new OpenWhatsappR().onUpdate(context, instance, ids); Log.d(TAG, "OpenWhatsappR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenXR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenXR.class);
            if (ids.length > 0) { new OpenXR().onUpdate(context, instance, ids); Log.d(TAG, "OpenXR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenYoutubeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenYoutubeR.class);
            if (ids.length > 0) { new OpenYoutubeR().onUpdate(context, instance, ids); Log.d(TAG, "OpenYoutubeR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenIncognitoTabR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenIncognitoTabR.class);
            if (ids.length > 0) { new OpenIncognitoTabR().onUpdate(context, instance, ids); Log.d(TAG, "OpenGrokR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenPerplexityAiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenPerplexityAiR.class);
            if (ids.length > 0) { new OpenPerplexityAiR().onUpdate(context, instance, ids); Log.d(TAG, "OpenGrok Widget updated."); }
        }
        if (manager.isWidgetActive(OpenGoogleLensR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGoogleLensR.class);
            if (ids.length > 0) { new OpenGoogleLensR().onUpdate(context, instance, ids); Log.d(TAG, "OpenGoogleR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenSpotifyR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenSpotifyR.class);
            if (ids.length > 0) { new OpenSpotifyR().onUpdate(context, instance, ids); Log.d(TAG, "OpenSpotifyR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenTelegramR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenTelegramR.class);
            if (ids.length > 0) { new OpenTelegramR().onUpdate(context, instance, ids); Log.d(TAG, "OpenTelegramR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenSettingR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenSettingR.class);
            if (ids.length > 0) { new OpenSettingR().onUpdate(context, instance, ids); Log.d(TAG, "OpenSettingR Widget updated."); }
        }

        if (manager.isWidgetActive(OpenInstaR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenInstaR.class);
            if (ids.length > 0) { new OpenInstaR().onUpdate(context, instance, ids); Log.d(TAG, "OpenInstaR Widget updated."); }
        }

        if (manager.isWidgetActive(ClockWidgetsR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockWidgetsR.class);
            if (ids.length > 0) { new ClockWidgetsR().onUpdate(context, instance, ids); Log.d(TAG, "ClockWidgets updated."); }
        }
        if (manager.isWidgetActive(OpenDialR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenDialR.class);
            if (ids.length > 0) { new OpenDialR().onUpdate(context, instance, ids); Log.d(TAG, "OpenDialR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenDiscordR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenDiscordR.class);
            if (ids.length > 0) { new OpenDiscordR().onUpdate(context, instance, ids); Log.d(TAG, "OpenDiscordR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenEmailR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenEmailR.class);
            if (ids.length > 0) { new OpenEmailR().onUpdate(context, instance, ids); Log.d(TAG, "OpenEmailR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenFacebookR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenFacebookR.class);
            if (ids.length > 0) { new OpenFacebookR().onUpdate(context, instance, ids); Log.d(TAG, "OpenFacebookR Widget updated."); }
        }
        if (manager.isWidgetActive(OpenFileManagerR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenFileManagerR.class);
            if (ids.length > 0) { new OpenFileManagerR().onUpdate(context, instance, ids); Log.d(TAG, "OpenFileManagerR Widget updated."); }
        }


        // ChromeWidget


        Log.d("TAIYDSABKLS", "Condition Bahar.");

        // Unlike the other blocks, this one logs on entry before the id check. That makes it
        // possible to tell "not active" apart from "active but no ids".
        if (manager.isWidgetActive(OpenChromeR.class)) {
            Log.d("TAIYDSABKLS", "Condition Andar.");
            // The ids come straight from AppWidgetManager for an explicit ComponentName, bypassing
            // WidgetUtils. For a provider with nothing placed this returns an empty array, which
            // the length check handles.
            int[] ids = instance.getAppWidgetIds(new android.content.ComponentName(context, OpenChromeR.class));
            if (ids.length > 0) {
                new OpenChromeR().onUpdate(context, instance, ids);
                Log.d(TAG, "OpenChromeR Widget updated.");
            }
        }

        // The non-R battery, game, note and launcher providers start here. They use the same
        // guard-then-onUpdate pattern.
        if (manager.isWidgetActive(BatteryVerticalInfo.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryVerticalInfo.class);
            if (ids.length > 0) { new BatteryVerticalInfo().onUpdate(context, instance, ids); Log.d(TAG, "BatteryVerticalInfo Widget updated."); }
        }

        if (manager.isWidgetActive(BatteryWidgetEmoji.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetEmoji.class);
            if (ids.length > 0) { new BatteryWidgetEmoji().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidget updated."); }
        }

        if (manager.isWidgetActive(BatteryWidgetMini.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetMini.class);
            if (ids.length > 0) { new BatteryWidgetMini().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidget updated."); }
        }

        if (manager.isWidgetActive(ChromeDino.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ChromeDino.class);
            if (ids.length > 0) { new ChromeDino().onUpdate(context, instance, ids); Log.d(TAG, "ChromeDino Widget updated."); }
        }
        if (manager.isWidgetActive(OpenMessage.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenMessage.class);
            if (ids.length > 0) { new OpenMessage().onUpdate(context, instance, ids); Log.d(TAG, "OpenMessage Widget updated."); }
        }
        if (manager.isWidgetActive(TodoListWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TodoListWidgetProvider.class);
            if (ids.length > 0) { new TodoListWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "Todo List Widget updated."); }
        }
        if (manager.isWidgetActive(StyleNoteWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StyleNoteWidget.class);
            if (ids.length > 0) { new StyleNoteWidget().onUpdate(context, instance, ids); Log.d(TAG, "StyleNoteWidget updated."); }
        }

        if (manager.isWidgetActive(OpenSetting.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenSetting.class);
            if (ids.length > 0) { new OpenSetting().onUpdate(context, instance, ids); Log.d(TAG, "OpenSetting Widget updated."); }
        }
        if (manager.isWidgetActive(OpenTelegram.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenTelegram.class);
            if (ids.length > 0) { new OpenTelegram().onUpdate(context, instance, ids); Log.d(TAG, "OpenTelegram Widget updated."); }
        }

        // This block updates each id on its own through a static helper instead of passing the
        // whole array to onUpdate.
        if (manager.isWidgetActive(OpenChrome.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenChrome.class);
            // The null check is done here before length, unlike the other blocks. With it, a null
            // result from WidgetUtils skips the block instead of throwing.
            if (ids != null && ids.length > 0) {
                for (int appWidgetId : ids) {
                    // The returned options Bundle is discarded. refreshWidget receives only the
                    // context, the manager and the id.
                    instance.getAppWidgetOptions(appWidgetId);
                    // Called once per id, so one failing id throws and stops both the rest of this
                    // loop and every block after it.
                    OpenChrome.refreshWidget(context, instance, appWidgetId);
                }
                Log.d(TAG, "OpenChrome Widget updated.");
            }        }
        if (manager.isWidgetActive(OpenFacebook.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenFacebook.class);
            if (ids.length > 0) { new OpenFacebook().onUpdate(context, instance, ids); Log.d(TAG, "Facebook Widget updated."); }
        }
        if (manager.isWidgetActive(OpenInsta.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenInsta.class);
            if (ids.length > 0) {
                new OpenInsta().onUpdate(context, instance, ids);
                Log.d(TAG, "OpenInsta Widget updated.");
            }
        }
        if (manager.isWidgetActive(OpenWhatsapp.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenWhatsapp.class);
            if (ids.length > 0) { new OpenWhatsapp().onUpdate(context, instance, ids); Log.d(TAG, "OpenWhatsapp Widget updated."); }
        }
        if (manager.isWidgetActive(OpenX.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenX.class);
            if (ids.length > 0) { new OpenX().onUpdate(context, instance, ids); Log.d(TAG, "OpenX Widget updated."); }
        }
        if (manager.isWidgetActive(OpenYoutube.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenYoutube.class);
            if (ids.length > 0) { new OpenYoutube().onUpdate(context, instance, ids); Log.d(TAG, "OpenYoutube Widget updated."); }
        }
        if (manager.isWidgetActive(OpenIncognitoTab.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenIncognitoTab.class);
            if (ids.length > 0) { new OpenIncognitoTab().onUpdate(context, instance, ids); Log.d(TAG, "OpenGoogle Widget updated."); }
        }
        if (manager.isWidgetActive(OpenGoogleLens.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGoogleLens.class);
            if (ids.length > 0) { new OpenGoogleLens().onUpdate(context, instance, ids); Log.d(TAG, "OpenGoogle Widget updated."); }
        }
        if (manager.isWidgetActive(OpenPerplexityAi.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenPerplexityAi.class);
            if (ids.length > 0) { new OpenPerplexityAi().onUpdate(context, instance, ids); Log.d(TAG, "OpenGrok Widget updated."); }
        }
        if (manager.isWidgetActive(OpenPlaystore.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenPlaystore.class);
            if (ids.length > 0) { new OpenPlaystore().onUpdate(context, instance, ids); Log.d(TAG, "OpenPlaystore Widget updated."); }
        }
        if (manager.isWidgetActive(OpenCalculator.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCalculator.class);
            if (ids.length > 0) { new OpenCalculator().onUpdate(context, instance, ids); Log.d(TAG, "OpenCalculator Widget updated."); }
        }
        if (manager.isWidgetActive(ClockWidgets.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockWidgets.class);
            if (ids.length > 0) { new ClockWidgets().onUpdate(context, instance, ids); Log.d(TAG, "ClockWidgets updated."); }
        }
        if (manager.isWidgetActive(OpenGoogle.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGoogle.class);
            if (ids.length > 0) { new OpenGoogle().onUpdate(context, instance, ids); Log.d(TAG, "OpenGoogle Widget updated."); }
        }
        if (manager.isWidgetActive(OpenDiscord.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenDiscord.class);
            if (ids.length > 0) { new OpenDiscord().onUpdate(context, instance, ids); Log.d(TAG, "OpenDiscord Widget updated."); }
        }
        if (manager.isWidgetActive(OpenEmail.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenEmail.class);
            if (ids.length > 0) { new OpenEmail().onUpdate(context, instance, ids); Log.d(TAG, "OpenEmail Widget updated."); }
        }
        if (manager.isWidgetActive(OpenCalendar.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCalendar.class);
            if (ids.length > 0) { new OpenCalendar().onUpdate(context, instance, ids); Log.d(TAG, "OpenCalendar Widget updated."); }
        }
        if (manager.isWidgetActive(OpenFileManager.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenFileManager.class);
            if (ids.length > 0) { new OpenFileManager().onUpdate(context, instance, ids); Log.d(TAG, "OpenFileManager Widget updated."); }
        }
        if (manager.isWidgetActive(OpenThreads.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenThreads.class);
            if (ids.length > 0) { new OpenThreads().onUpdate(context, instance, ids); Log.d(TAG, "OpenThreads Widget updated."); }
        }
        if (manager.isWidgetActive(OpenTikTok.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenTikTok.class);
            if (ids.length > 0) { new OpenTikTok().onUpdate(context, instance, ids); Log.d(TAG, "OpenTikTok Widget updated."); }
        }
        if (manager.isWidgetActive(OpenVLC.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenVLC.class);
            if (ids.length > 0) { new OpenVLC().onUpdate(context, instance, ids); Log.d(TAG, "OpenVLC Widget updated."); }
        }

        // Contact-based providers are refreshed here. Whatever contact each id shows is resolved
        // inside the provider's own onUpdate.
        if (manager.isWidgetActive(ContactWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactWidgetProvider.class);
            if (ids.length > 0) { new ContactWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "ContactWidgetProvider updated."); }
        }

        if (manager.isWidgetActive(ContactPhotoWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactPhotoWidget.class);
            if (ids.length > 0) { new ContactPhotoWidget().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidget updated."); }
        }

        if (manager.isWidgetActive(ContactPhotoWidgetRounded.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactPhotoWidgetRounded.class);
            if (ids.length > 0) { new ContactPhotoWidgetRounded().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidget updated."); }
        }

        if (manager.isWidgetActive(ContactMassegePhotoWidgetRounded.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ContactMassegePhotoWidgetRounded.class);
            if (ids.length > 0) { new ContactMassegePhotoWidgetRounded().onUpdate(context, instance, ids); Log.d(TAG, "ContactPhotoWidget updated."); }
        }

        if (manager.isWidgetActive(OpenSnapchat.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenSnapchat.class);
            if (ids.length > 0) { new OpenSnapchat().onUpdate(context, instance, ids); Log.d(TAG, "OpenSnapchat Widget updated."); }
        }
        if (manager.isWidgetActive(OpenSpotify.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenSpotify.class);
            if (ids.length > 0) { new OpenSpotify().onUpdate(context, instance, ids); Log.d(TAG, "OpenSpotify Widget updated."); }
        }
        if (manager.isWidgetActive(OpenReddit.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenReddit.class);
            if (ids.length > 0) { new OpenReddit().onUpdate(context, instance, ids); Log.d(TAG, "OpenReddit Widget updated."); }
        }
        if (manager.isWidgetActive(OpenNetflix.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenNetflix.class);
            if (ids.length > 0) { new OpenNetflix().onUpdate(context, instance, ids); Log.d(TAG, "OpenNetflix Widget updated."); }
        }
        if (manager.isWidgetActive(OpenPhotos.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenPhotos.class);
            if (ids.length > 0) { new OpenPhotos().onUpdate(context, instance, ids); Log.d(TAG, "OpenPhotos Widget updated."); }
        }
        if (manager.isWidgetActive(OpenMXPlayer.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenMXPlayer.class);
            if (ids.length > 0) { new OpenMXPlayer().onUpdate(context, instance, ids); Log.d(TAG, "OpenMXPlayer Widget updated."); }
        }
        if (manager.isWidgetActive(OpenChatgpt.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenChatgpt.class);
            if (ids.length > 0) { new OpenChatgpt().onUpdate(context, instance, ids); Log.d(TAG, "OpenChatgpt Widget updated."); }
        }
        if (manager.isWidgetActive(OpenMap.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenMap.class);
            if (ids.length > 0) { new OpenMap().onUpdate(context, instance, ids); Log.d(TAG, "OpenMap Widget updated."); }
        }
        if (manager.isWidgetActive(openChatGptAi.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, openChatGptAi.class);
            if (ids.length > 0) { new openChatGptAi().onUpdate(context, instance, ids); Log.d(TAG, "OpenChatGptAi Widget updated."); }
        }

        if (manager.isWidgetActive(OpemGimini.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpemGimini.class);
            if (ids.length > 0) { new OpemGimini().onUpdate(context, instance, ids); Log.d(TAG, "OpemGimini Widget updated."); }
        }
        if (manager.isWidgetActive(OpenChatGptVoice.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenChatGptVoice.class);
            if (ids.length > 0) { new OpenChatGptVoice().onUpdate(context, instance, ids); Log.d(TAG, "OpenChatGptVoice Widget updated."); }
        }
        if (manager.isWidgetActive(OpenDeepSeek.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenDeepSeek.class);
            if (ids.length > 0) { new OpenDeepSeek().onUpdate(context, instance, ids); Log.d(TAG, "OpenDeepSeek Widget updated."); }
        }
        if (manager.isWidgetActive(OpenGrok.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGrok.class);
            if (ids.length > 0) { new OpenGrok().onUpdate(context, instance, ids); Log.d(TAG, "OpenGrok Widget updated."); }
        }
        if (manager.isWidgetActive(OpenCopilot.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenCopilot.class);
            if (ids.length > 0) { new OpenCopilot().onUpdate(context, instance, ids); Log.d(TAG, "OpenCopilot Widget updated."); }
        }
        if (manager.isWidgetActive(OpenAmazon.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenAmazon.class);
            if (ids.length > 0) { new OpenAmazon().onUpdate(context, instance, ids); Log.d(TAG, "OpenAmazon Widget updated."); }
        }
        if (manager.isWidgetActive(OpenGallery.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenGallery.class);
            if (ids.length > 0) { new OpenGallery().onUpdate(context, instance, ids); Log.d(TAG, "OpenGallery Widget updated."); }
        }
        if (manager.isWidgetActive(OpenContact.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OpenContact.class);
            if (ids.length > 0) { new OpenContact().onUpdate(context, instance, ids); Log.d(TAG, "OpenContact Widget updated."); }
        }
        // The small-system and rounded-system toggle providers use the same direct-call pattern as
        // their R counterparts above.
        if (manager.isWidgetActive(MobileDataWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MobileDataWidgetProvider.class);
            if (ids.length > 0) { new MobileDataWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "MobileDataWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(BluetoothWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BluetoothWidgetProvider.class);
            if (ids.length > 0) { new BluetoothWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "BluetoothWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(WifiWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WifiWidgetProvider.class);
            if (ids.length > 0) { new WifiWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "WifiWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(TorchWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TorchWidget.class);
            if (ids.length > 0) { new TorchWidget().onUpdate(context, instance, ids); Log.d(TAG, "TorchWidget updated."); }
        }
        if (manager.isWidgetActive(AutoRotateWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AutoRotateWidget.class);
            if (ids.length > 0) { new AutoRotateWidget().onUpdate(context, instance, ids); Log.d(TAG, "AutoRotateWidget updated."); }
        }
        if (manager.isWidgetActive(AirplaneModeWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AirplaneModeWidgetProvider.class);
            if (ids.length > 0) { new AirplaneModeWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "AirplaneModeWidgetProvider updated."); }
        }

        if (manager.isWidgetActive(HotspotWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HotspotWidgetProvider.class);
            if (ids.length > 0) { new HotspotWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "HotspotWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(DNDWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DNDWidget.class);
            if (ids.length > 0) { new DNDWidget().onUpdate(context, instance, ids); Log.d(TAG, "DNDWidget updated."); }
        }
        if (manager.isWidgetActive(LocationWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationWidget.class);
            if (ids.length > 0) { new LocationWidget().onUpdate(context, instance, ids); Log.d(TAG, "LocationWidget updated."); }
        }
        if (manager.isWidgetActive(VibrateWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, VibrateWidget.class);
            if (ids.length > 0) { new VibrateWidget().onUpdate(context, instance, ids); Log.d(TAG, "VibrateWidget updated."); }
        }
        if (manager.isWidgetActive(MobileDataLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MobileDataLarge.class);
            if (ids.length > 0) { new MobileDataLarge().onUpdate(context, instance, ids); Log.d(TAG, "MobileDataLarge Widget updated."); }
        }
        if (manager.isWidgetActive(BluetoothLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BluetoothLarge.class);
            if (ids.length > 0) { new BluetoothLarge().onUpdate(context, instance, ids); Log.d(TAG, "BluetoothLarge Widget updated."); }
        }
        if (manager.isWidgetActive(WifiLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WifiLarge.class);
            if (ids.length > 0) { new WifiLarge().onUpdate(context, instance, ids); Log.d(TAG, "WifiLarge Widget updated."); }
        }
        if (manager.isWidgetActive(TorchLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TorchLarge.class);
            if (ids.length > 0) { new TorchLarge().onUpdate(context, instance, ids); Log.d(TAG, "TorchLarge Widget updated."); }
        }
        if (manager.isWidgetActive(RotateLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, RotateLarge.class);
            if (ids.length > 0) { new RotateLarge().onUpdate(context, instance, ids); Log.d(TAG, "RotateLarge Widget updated."); }
        }
        if (manager.isWidgetActive(AirplaneLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AirplaneLarge.class);
            if (ids.length > 0) { new AirplaneLarge().onUpdate(context, instance, ids); Log.d(TAG, "AirplaneLarge Widget updated."); }
        }
        if (manager.isWidgetActive(HotspotLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HotspotLarge.class);
            if (ids.length > 0) { new HotspotLarge().onUpdate(context, instance, ids); Log.d(TAG, "HotspotLarge Widget updated."); }
        }
        // SoundModeWidget is the one provider not called directly. It is sent an update broadcast
        // instead.
        if (manager.isWidgetActive(SoundModeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SoundModeWidget.class);
            if (ids.length > 0) {
                // An explicit intent aimed at the SoundModeWidget component, so only that receiver
                // gets it.
                Intent intent = new Intent(context, SoundModeWidget.class);
                // Sets the same action and ids extra that the platform uses for periodic updates.
                // An AppWidgetProvider that has not overridden onReceive turns this into an
                // onUpdate call with these ids.
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                // Delivery is asynchronous. The update runs later on the receiver's side, after
                // this method may already have returned, and it is not covered by the exception
                // propagation described above.
                context.sendBroadcast(intent);
                // Logs how many ids were sent; for example, two placed instances log "Sent update
                // broadcast for 2 widgets".
                Log.d(TAG, "Sent update broadcast for " + ids.length + " widgets");
            }
        }
        if (manager.isWidgetActive(DNDLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DNDLarge.class);
            if (ids.length > 0) { new DNDLarge().onUpdate(context, instance, ids); Log.d(TAG, "DNDLarge Widget updated."); }
        }
        if (manager.isWidgetActive(LocationLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationLarge.class);
            if (ids.length > 0) { new LocationLarge().onUpdate(context, instance, ids); Log.d(TAG, "LocationLarge Widget updated."); }
        }
        if (manager.isWidgetActive(VibrateLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, VibrateLarge.class);
            if (ids.length > 0) { new VibrateLarge().onUpdate(context, instance, ids); Log.d(TAG, "VibrateLarge Widget updated."); }
        }
        // Analog clock providers, together with the ClockWidgetVariant classes, are refreshed
        // here. Each one computes its own hand positions inside onUpdate from the time at which it
        // runs.
        if (manager.isWidgetActive(Analog1Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog1Widget.class);
            if (ids.length > 0) { new Analog1Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog1Widget updated."); }
        }
        if (manager.isWidgetActive(Analog2Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog2Widget.class);
            if (ids.length > 0) { new Analog2Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog2Widget updated."); }
        }
        if (manager.isWidgetActive(Analog3Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog3Widget.class);
            if (ids.length > 0) { new Analog3Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog3Widget updated."); }
        }
        if (manager.isWidgetActive(Analog4Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog4Widget.class);
            if (ids.length > 0) { new Analog4Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog4Widget updated."); }
        }
        if (manager.isWidgetActive(ClockWidgetVariantB.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockWidgetVariantB.class);
            if (ids.length > 0) { new ClockWidgetVariantB().onUpdate(context, instance, ids); Log.d(TAG, "Analog5Widget updated."); }
        }
        if (manager.isWidgetActive(ClockWidgetVariantC.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockWidgetVariantC.class);
            if (ids.length > 0) { new ClockWidgetVariantC().onUpdate(context, instance, ids); Log.d(TAG, "Analog6Widget updated."); }
        }
        if (manager.isWidgetActive(Analog7Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog7Widget.class);
            if (ids.length > 0) { new Analog7Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog7Widget updated."); }
        }
        if (manager.isWidgetActive(Analog8Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog8Widget.class);
            if (ids.length > 0) { new Analog8Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog8Widget updated."); }
        }
        if (manager.isWidgetActive(Analog9Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog9Widget.class);
            if (ids.length > 0) { new Analog9Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog9Widget updated."); }
        }
        if (manager.isWidgetActive(ClockWidgetVariantA.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockWidgetVariantA.class);
            if (ids.length > 0) { new ClockWidgetVariantA().onUpdate(context, instance, ids); Log.d(TAG, "Analog10Widget updated."); }
        }
        if (manager.isWidgetActive(ClockNTrans.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockNTrans.class);
            if (ids.length > 0) { new ClockNTrans().onUpdate(context, instance, ids); Log.d(TAG, "ClockNTrans Widget updated."); }
        }

        if (manager.isWidgetActive(SimpleTrans.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SimpleTrans.class);
            if (ids.length > 0) { new SimpleTrans().onUpdate(context, instance, ids); Log.d(TAG, "SimpleTrans Widget updated."); }
        }
        // Memory, data-usage, owner, device, storage and battery providers read device state.
        // Their values reflect the moment each block runs, not the start of the pass.
        if (manager.isWidgetActive(MemoryWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MemoryWidget.class);
            if (ids.length > 0) { new MemoryWidget().onUpdate(context, instance, ids); Log.d(TAG, "MemoryWidget updated."); }
        }
        if (manager.isWidgetActive(DataUsageWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DataUsageWidget.class);
            if (ids.length > 0) { new DataUsageWidget().onUpdate(context, instance, ids); Log.d(TAG, "DataUsageWidget updated."); }
        }
        if (manager.isWidgetActive(OwnerNameWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, OwnerNameWidgetProvider.class);
            if (ids.length > 0) { new OwnerNameWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "OwnerWidget updated."); }
        }
        if (manager.isWidgetActive(DeviceInfoWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DeviceInfoWidgetProvider.class);
            if (ids.length > 0) { new DeviceInfoWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "DeviceNameWidget updated."); }
        }
        if (manager.isWidgetActive(NameWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NameWidget.class);
            if (ids.length > 0) { new NameWidget().onUpdate(context, instance, ids); Log.d(TAG, "NameWidget updated."); }
        }
        if (manager.isWidgetActive(StorageWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StorageWidgetProvider.class);
            if (ids.length > 0) { new StorageWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "StorageWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(BatteryPercentWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryPercentWidgetProvider.class);
            if (ids.length > 0) { new BatteryPercentWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidget1 updated."); }
        }
        if (manager.isWidgetActive(BatteryWidgetDot.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetDot.class);
            if (ids.length > 0) { new BatteryWidgetDot().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidgetDot updated."); }
        }
        if (manager.isWidgetActive(BatteryWidgetDot5.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidgetDot5.class);
            if (ids.length > 0) { new BatteryWidgetDot5().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidgetDot5 updated."); }
        }
        if (manager.isWidgetActive(AnalogClockWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AnalogClockWidgetProvider.class);
            if (ids.length > 0) { new AnalogClockWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "DoubleAnalogWidget updated."); }
        }

        // Step counter, screen time, quotes, facts and photo providers follow. They use the same
        // guard.
        if (manager.isWidgetActive(StepCounterOvalWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StepCounterOvalWidget.class);
            if (ids.length > 0) { new StepCounterOvalWidget().onUpdate(context, instance, ids); Log.d(TAG, "StepCounterOval Widget updated."); }
        }

        if (manager.isWidgetActive(StepCounterOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StepCounterOvalR.class);
            if (ids.length > 0) { new StepCounterOvalR().onUpdate(context, instance, ids); Log.d(TAG, "StepCounterOvalR updated."); }
        }

        if (manager.isWidgetActive(StepCounterWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StepCounterWidgetR.class);
            if (ids.length > 0) { new StepCounterWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "StepCounterWidgetR updated."); }
        }

        if (manager.isWidgetActive(ScreenTimeWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ScreenTimeWidgetR.class);
            if (ids.length > 0) { new ScreenTimeWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "ScreenTimeWidget updated."); }
        }
        if (manager.isWidgetActive(ScreenTimeFaceWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ScreenTimeFaceWidgetR.class);
            if (ids.length > 0) { new ScreenTimeFaceWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "ScreenTimeWidget updated."); }
        }

        if (manager.isWidgetActive(QuotesWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, QuotesWidgetR.class);
            if (ids.length > 0) { new QuotesWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "QuotesWidget updated."); }
        }

        if (manager.isWidgetActive(FactsWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, FactsWidgetR.class);
            if (ids.length > 0) { new FactsWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "FactsWidget updated."); }
        }
        if (manager.isWidgetActive(CustomQuotesWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CustomQuotesWidgetR.class);
            if (ids.length > 0) { new CustomQuotesWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "CustomQuotesWidget updated."); }
        }
        if (manager.isWidgetActive(PhotoCustomR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoCustomR.class);
            if (ids.length > 0) { new PhotoCustomR().onUpdate(context, instance, ids); Log.d(TAG, "PhotoCustom Widget updated."); }
        }

        if (manager.isWidgetActive(PhotoWidgetNameR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoWidgetNameR.class);
            if (ids.length > 0) { new PhotoWidgetNameR().onUpdate(context, instance, ids); Log.d(TAG, "PhotoWidgetName updated."); }
        }

        if (manager.isWidgetActive(PhotoLoveSquareR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoLoveSquareR.class);
            if (ids.length > 0) { new PhotoLoveSquareR().onUpdate(context, instance, ids); Log.d(TAG, "PhotoLoveSquare Widget updated."); }
        }
        if (manager.isWidgetActive(NameWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NameWidgetR.class);
            if (ids.length > 0) { new NameWidgetR().onUpdate(context, instance, ids); Log.d(TAG, "NameWidget updated."); }
        }

        if (manager.isWidgetActive(StepCounterWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, StepCounterWidget.class);
            if (ids.length > 0) { new StepCounterWidget().onUpdate(context, instance, ids); Log.d(TAG, "StepCounterWidget updated."); }
        }
        if (manager.isWidgetActive(HorizantalDateWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HorizantalDateWidget.class);
            if (ids.length > 0) { new HorizantalDateWidget().onUpdate(context, instance, ids); Log.d(TAG, "HorizantalDateWidget updated."); }
        }
        if (manager.isWidgetActive(TimeTextClockWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TimeTextClockWidget.class);
            if (ids.length > 0) { new TimeTextClockWidget().onUpdate(context, instance, ids); Log.d(TAG, "HorizontalTimeWidget updated."); }
        }
        if (manager.isWidgetActive(NewClockDigi.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NewClockDigi.class);
            if (ids.length > 0) { new NewClockDigi().onUpdate(context, instance, ids); Log.d(TAG, "NewClockDigi Widget updated."); }
        }
        if (manager.isWidgetActive(NewClockDigi2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NewClockDigi2.class);
            if (ids.length > 0) { new NewClockDigi2().onUpdate(context, instance, ids); Log.d(TAG, "NewClockDigi2 Widget updated."); }
        }
        if (manager.isWidgetActive(DateClockWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DateClockWidget.class);
            if (ids.length > 0) { new DateClockWidget().onUpdate(context, instance, ids); Log.d(TAG, "NewClockDigi3 Widget updated."); }
        }
        if (manager.isWidgetActive(BatterySizeWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatterySizeWidgetProvider.class);
            if (ids.length > 0) { new BatterySizeWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "BatteryPercentageWithProgress Widget updated."); }
        }
        if (manager.isWidgetActive(RecordingWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, RecordingWidgetProvider.class);
            if (ids.length > 0) { new RecordingWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "RecordingAppWidget updated."); }
        }
        if (manager.isWidgetActive(ClockWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockWidgetProvider.class);
            if (ids.length > 0) { new ClockWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "AmPmWidget updated."); }
        }
        if (manager.isWidgetActive(LayerClock.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LayerClock.class);
            if (ids.length > 0) { new LayerClock().onUpdate(context, instance, ids); Log.d(TAG, "LayerClock Widget updated."); }
        }
        if (manager.isWidgetActive(LayerClock2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LayerClock2.class);
            if (ids.length > 0) { new LayerClock2().onUpdate(context, instance, ids); Log.d(TAG, "LayerClock Widget updated."); }
        }
        if (manager.isWidgetActive(BatteryVerticalWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryVerticalWidgetProvider.class);
            if (ids.length > 0) { new BatteryVerticalWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "BatteryVertical Widget updated."); }
        }
        if (manager.isWidgetActive(DigitalOvalClockWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalOvalClockWidget.class);
            if (ids.length > 0) { new DigitalOvalClockWidget().onUpdate(context, instance, ids); Log.d(TAG, "DigitalOvalClockWidget updated."); }
        }

        // Search and note providers start here. Each writes its own layout for every id it
        // receives.
        if (manager.isWidgetActive(SearchLargeRedSearchWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchLargeRedSearchWidget.class);
            if (ids.length > 0) { new SearchLargeRedSearchWidget().onUpdate(context, instance, ids); Log.d(TAG, "SearchLargeRedSearchWidget updated."); }
        }

        if (manager.isWidgetActive(SearchMixWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchMixWidget.class);
            if (ids.length > 0) { new SearchMixWidget().onUpdate(context, instance, ids); Log.d(TAG, "SearchMix Widget updated."); }
        }

        if (manager.isWidgetActive(SearchMixR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchMixR.class);
            if (ids.length > 0) { new SearchMixR().onUpdate(context, instance, ids); Log.d(TAG, "SearchMix Widget updated."); }
        }
        if (manager.isWidgetActive(SearchBox.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchBox.class);
            if (ids.length > 0) { new SearchBox().onUpdate(context, instance, ids); Log.d(TAG, "SearchBox Widget updated."); }
        }

        if (manager.isWidgetActive(SearchMixSquare.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchMixSquare.class);
            if (ids.length > 0) { new SearchMixSquare().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(GoogleMixSquare2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, GoogleMixSquare2.class);
            if (ids.length > 0) { new GoogleMixSquare2().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(GoogleMixSquare.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, GoogleMixSquare.class);
            if (ids.length > 0) { new GoogleMixSquare().onUpdate(context, instance, ids); Log.d(TAG, "SearchMixSquare Widget updated."); }
        }
        if (manager.isWidgetActive(NoteWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NoteWidget.class);
            if (ids.length > 0) { new NoteWidget().onUpdate(context, instance, ids); Log.d(TAG, "NoteWidget updated."); }
        }

        if (manager.isWidgetActive(PhotoCustom.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoCustom.class);
            if (ids.length > 0) { new PhotoCustom().onUpdate(context, instance, ids); Log.d(TAG, "PhotoCustom Widget updated."); }
        }

        if (manager.isWidgetActive(CustomQuotesWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CustomQuotesWidget.class);
            if (ids.length > 0) { new CustomQuotesWidget().onUpdate(context, instance, ids); Log.d(TAG, "CustomQuotesWidget updated."); }
        }

        // Weather detail providers follow. Whatever data they show is read inside each onUpdate;
        // this class supplies nothing but ids.
        if (manager.isWidgetActive(HumidityWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HumidityWidget.class);
            if (ids.length > 0) { new HumidityWidget().onUpdate(context, instance, ids); Log.d(TAG, "HumidityWidget updated."); }
        }
        if (manager.isWidgetActive(WindSpeedProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WindSpeedProvider.class);
            if (ids.length > 0) { new WindSpeedProvider().onUpdate(context, instance, ids); Log.d(TAG, "WindSpeedProvider Widget updated."); }
        }
        if (manager.isWidgetActive(WindSpeedProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WindSpeedProviderR.class);
            if (ids.length > 0) { new WindSpeedProviderR().onUpdate(context, instance, ids); Log.d(TAG, "WindSpeedProviderR Widget updated."); }
        }
        if (manager.isWidgetActive(MoonPhaseIconWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MoonPhaseIconWidget.class);
            if (ids.length > 0) { new MoonPhaseIconWidget().onUpdate(context, instance, ids); Log.d(TAG, "MoonPhaseIconWidget updated."); }
        }
        if (manager.isWidgetActive(VisibilityWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, VisibilityWidget.class);
            if (ids.length > 0) { new VisibilityWidget().onUpdate(context, instance, ids); Log.d(TAG, "VisibilityWidget updated."); }
        }
        if (manager.isWidgetActive(SunTimesProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SunTimesProvider.class);
            if (ids.length > 0) { new SunTimesProvider().onUpdate(context, instance, ids); Log.d(TAG, "SunTimesProvider Widget updated."); }
        }
        if (manager.isWidgetActive(SunsetAndSunrise.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SunsetAndSunrise.class);
            if (ids.length > 0) { new SunsetAndSunrise().onUpdate(context, instance, ids); Log.d(TAG, "SunTimesProvider Widget updated."); }
        }
        if (manager.isWidgetActive(SearchGeminiIncog.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchGeminiIncog.class);
            if (ids.length > 0) { new SearchGeminiIncog().onUpdate(context, instance, ids); Log.d(TAG, "SearchGeminiIncog Widget updated."); }
        }
        if (manager.isWidgetActive(SearchAi.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SearchAi.class);
            if (ids.length > 0) { new SearchAi().onUpdate(context, instance, ids); Log.d(TAG, "SearchAi Widget updated."); }
        }

        if (manager.isWidgetActive(PhotoLoveSquare.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoLoveSquare.class);
            if (ids.length > 0) { new PhotoLoveSquare().onUpdate(context, instance, ids); Log.d(TAG, "PhotoLoveSquare Widget updated."); }
        }
        if (manager.isWidgetActive(MusicLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicLarge.class);
            if (ids.length > 0) { new MusicLarge().onUpdate(context, instance, ids); Log.d(TAG, "MusicLarge Widget updated."); }
        }
        if (manager.isWidgetActive(Calendar01Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Calendar01Widget.class);
            if (ids.length > 0) { new Calendar01Widget().onUpdate(context, instance, ids); Log.d(TAG, "Calendar01Widget updated."); }
        }
        if (manager.isWidgetActive(Calander02Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Calander02Widget.class);
            if (ids.length > 0) { new Calander02Widget().onUpdate(context, instance, ids); Log.d(TAG, "Calendar02Widget updated."); }
        }
        if (manager.isWidgetActive(ClockN.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ClockN.class);
            if (ids.length > 0) { new ClockN().onUpdate(context, instance, ids); Log.d(TAG, "ClockN Widget updated."); }
        }

        if (manager.isWidgetActive(BatteryWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, BatteryWidget.class);
            if (ids.length > 0) { new BatteryWidget().onUpdate(context, instance, ids); Log.d(TAG, "BatteryWidget updated."); }
        }
        if (manager.isWidgetActive(DigitalClock2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalClock2.class);
            if (ids.length > 0) { new DigitalClock2().onUpdate(context, instance, ids); Log.d(TAG, "DigitalClock2 Widget updated."); }
        }
        if (manager.isWidgetActive(ShapeClock.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ShapeClock.class);
            if (ids.length > 0) { new ShapeClock().onUpdate(context, instance, ids); Log.d(TAG, "ShapeClock Widget updated."); }
        }

        if (manager.isWidgetActive(AlarmClock.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AlarmClock.class);
            if (ids.length > 0) { new AlarmClock().onUpdate(context, instance, ids); Log.d(TAG, "ShapeClock Widget updated."); }
        }
        if (manager.isWidgetActive(AlarmClockR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, AlarmClockR.class);
            if (ids.length > 0) { new AlarmClockR().onUpdate(context, instance, ids); Log.d(TAG, "ShapeClock Widget updated."); }
        }

        // The earbuds and watch battery providers, folder providers and game providers follow.
        if (manager.isWidgetActive(EarBudsBattery.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, EarBudsBattery.class);
            if (ids.length > 0) { new EarBudsBattery().onUpdate(context, instance, ids); Log.d(TAG, "EarBudsBattery Widget updated."); }
        }
        if (manager.isWidgetActive(WatchBattery.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WatchBattery.class);
            if (ids.length > 0) { new WatchBattery().onUpdate(context, instance, ids); Log.d(TAG, "EarBudsBattery Widget updated."); }
        }
        if (manager.isWidgetActive(WatchBatteryR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WatchBatteryR.class);
            if (ids.length > 0) { new WatchBatteryR().onUpdate(context, instance, ids); Log.d(TAG, "EarBudsBattery Widget updated."); }
        }

        if (manager.isWidgetActive(FolderWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, FolderWidget.class);
            if (ids.length > 0) { new FolderWidget().onUpdate(context, instance, ids); Log.d(TAG, "FolderWidget updated."); }
        }
        if (manager.isWidgetActive(FolderWidgetRounded.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, FolderWidgetRounded.class);
            if (ids.length > 0) { new FolderWidgetRounded().onUpdate(context, instance, ids); Log.d(TAG, "FolderWidgetRounded updated."); }
        }
        if (manager.isWidgetActive(FolderTriangle.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, FolderTriangle.class);
            if (ids.length > 0) { new FolderTriangle().onUpdate(context, instance, ids); Log.d(TAG, "FolderTriangle updated."); }
        }
        if (manager.isWidgetActive(FolderRoundedWave.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, FolderRoundedWave.class);
            if (ids.length > 0) { new FolderRoundedWave().onUpdate(context, instance, ids); Log.d(TAG, "FolderRoundedWave updated."); }
        }
        if (manager.isWidgetActive(SnakeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SnakeWidget.class);
            if (ids.length > 0) { new SnakeWidget().onUpdate(context, instance, ids); Log.d(TAG, "SnakeWidget updated."); }
        }
        if (manager.isWidgetActive(SnakeControlWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, SnakeControlWidget.class);
            if (ids.length > 0) { new SnakeControlWidget().onUpdate(context, instance, ids); Log.d(TAG, "SnakeControlWidget updated."); }
        }
        if (manager.isWidgetActive(TicTacToeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TicTacToeWidget.class);
            if (ids.length > 0) { new TicTacToeWidget().onUpdate(context, instance, ids); Log.d(TAG, "TicTacToeWidget updated."); }
        }
        if (manager.isWidgetActive(DigitalAnalog.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalAnalog.class);
            if (ids.length > 0) { new DigitalAnalog().onUpdate(context, instance, ids); Log.d(TAG, "DigitalAnalog Widget updated."); }
        }
        if (manager.isWidgetActive(DigitalAnalogNew.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalAnalogNew.class);
            if (ids.length > 0) { new DigitalAnalogNew().onUpdate(context, instance, ids); Log.d(TAG, "DigitalAnalogNew Widget updated."); }
        }
        if (manager.isWidgetActive(ThreeDateCalender.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ThreeDateCalender.class);
            if (ids.length > 0) { new ThreeDateCalender().onUpdate(context, instance, ids); Log.d(TAG, "ThreeDateCalendar Widget updated."); }
        }

        // As with the R versions earlier, these two log under a separate tag from TAG.
        if (manager.isWidgetActive(NothingDateTimeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NothingDateTimeWidget.class);
            if (ids.length > 0) { new NothingDateTimeWidget().onUpdate(context, instance, ids); Log.d("TESTTEST", "NothingDateTimeWidget updated."); }
        }

        if (manager.isWidgetActive(NothingDateTimeWidgetFix.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, NothingDateTimeWidgetFix.class);
            if (ids.length > 0) { new NothingDateTimeWidgetFix().onUpdate(context, instance, ids); Log.d("TESTTEST", "NothingDateTimeWidgetFix updated."); }
        }

        if (manager.isWidgetActive(MusicWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicWidgetProvider.class);
            if (ids.length > 0) { new MusicWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "MusicWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(CompassWidgetLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CompassWidgetLarge.class);
            if (ids.length > 0) { new CompassWidgetLarge().onUpdate(context, instance, ids); Log.d(TAG, "CompassWidget updated."); }
        }
        if (manager.isWidgetActive(CompassSmall.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CompassSmall.class);
            if (ids.length > 0) { new CompassSmall().onUpdate(context, instance, ids); Log.d(TAG, "CompassSmall Widget updated."); }
        }
        if (manager.isWidgetActive(ScreenTimeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ScreenTimeWidget.class);
            if (ids.length > 0) { new ScreenTimeWidget().onUpdate(context, instance, ids); Log.d(TAG, "ScreenTimeWidget updated."); }
        }
        if (manager.isWidgetActive(ScreenTimeFaceWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, ScreenTimeFaceWidget.class);
            if (ids.length > 0) { new ScreenTimeFaceWidget().onUpdate(context, instance, ids); Log.d(TAG, "ScreenTimeWidget updated."); }
        }
        // The weather and location providers use the same guard-then-onUpdate pattern.
        if (manager.isWidgetActive(LocationAndWeatherWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationAndWeatherWidget.class);
            if (ids.length > 0) { new LocationAndWeatherWidget().onUpdate(context, instance, ids); Log.d(TAG, "LocationAndWeatherWidget updated."); }
        }
        if (manager.isWidgetActive(WeatherSquare.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherSquare.class);
            if (ids.length > 0) { new WeatherSquare().onUpdate(context, instance, ids); Log.d(TAG, "LocationAndWeatherWidget updated."); }
        }
        if (manager.isWidgetActive(WeatherSquareR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherSquareR.class);
            if (ids.length > 0) { new WeatherSquareR().onUpdate(context, instance, ids); Log.d(TAG, "LocationAndWeatherWidget updated."); }
        }
        if (manager.isWidgetActive(WeatherLarge2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherLarge2R.class);
            if (ids.length > 0) { new WeatherLarge2R().onUpdate(context, instance, ids); Log.d(TAG, "LocationAndWeatherWidget updated."); }
        }
        if (manager.isWidgetActive(WeatherBigL3.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherBigL3.class);
            if (ids.length > 0) { new WeatherBigL3().onUpdate(context, instance, ids); Log.d(TAG, "LocationAndWeatherWidget updated."); }
        }
        if (manager.isWidgetActive(WeatherRoundedCenter.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherRoundedCenter.class);
            if (ids.length > 0) { new WeatherRoundedCenter().onUpdate(context, instance, ids); Log.d(TAG, "WeatherRoundedCenter Widget updated."); }
        }
        if (manager.isWidgetActive(WeatherLargeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherLargeWidget.class);
            if (ids.length > 0) { new WeatherLargeWidget().onUpdate(context, instance, ids); Log.d(TAG, "WeatherLarge Widget updated."); }
        }
        if (manager.isWidgetActive(LocationWeatherCenter.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationWeatherCenter.class);
            if (ids.length > 0) { new LocationWeatherCenter().onUpdate(context, instance, ids); Log.d(TAG, "LocationWeatherCenter Widget updated."); }
        }
        if (manager.isWidgetActive(WeatherLargeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, WeatherLargeWidget.class);
            if (ids.length > 0) { new WeatherLargeWidget().onUpdate(context, instance, ids); Log.d(TAG, "WeatherLarge Widget updated."); }
        }
        if (manager.isWidgetActive(LocationWeatherCenter.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, LocationWeatherCenter.class);
            if (ids.length > 0) { new LocationWeatherCenter().onUpdate(context, instance, ids); Log.d(TAG, "LocationWeatherCenter Widget updated."); }
        }
        // The calendar, quotes, event, music and photo providers follow.
        if (manager.isWidgetActive(CalendarWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, CalendarWidgetProvider.class);
            if (ids.length > 0) { new CalendarWidgetProvider().onUpdate(context, instance, ids); Log.d(TAG, "CalendarWidgetProvider updated."); }
        }
        if (manager.isWidgetActive(QuotesWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, QuotesWidget.class);
            if (ids.length > 0) { new QuotesWidget().onUpdate(context, instance, ids); Log.d(TAG, "QuotesWidget updated."); }
        }
        if (manager.isWidgetActive(EventWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, EventWidget.class);
            if (ids.length > 0) { new EventWidget().onUpdate(context, instance, ids); Log.d(TAG, "EventWidget updated."); }
        }

        if (manager.isWidgetActive(MusicSmall.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicSmall.class);
            if (ids.length > 0) { new MusicSmall().onUpdate(context, instance, ids); Log.d(TAG, "MusicSmall Widget updated."); }
        }
        if (manager.isWidgetActive(MusicSimple.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicSimple.class);
            if (ids.length > 0) { new MusicSimple().onUpdate(context, instance, ids); Log.d(TAG, "MusicSimple Widget updated."); }
        }
        if (manager.isWidgetActive(MusicDisk.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, MusicDisk.class);
            if (ids.length > 0) { new MusicDisk().onUpdate(context, instance, ids); Log.d(TAG, "MuwsicDisk Widget updated."); }
        }
        if (manager.isWidgetActive(PhotoWidgetName.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, PhotoWidgetName.class);
            if (ids.length > 0) { new PhotoWidgetName().onUpdate(context, instance, ids); Log.d(TAG, "PhotoWidgetName updated."); }
        }
        if (manager.isWidgetActive(TimeDateLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TimeDateLarge.class);
            if (ids.length > 0) { new TimeDateLarge().onUpdate(context, instance, ids); Log.d(TAG, "TimeDateLarge Widget updated."); }
        }
        if (manager.isWidgetActive(TimeDateLargeEmoji.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, TimeDateLargeEmoji.class);
            if (ids.length > 0) { new TimeDateLargeEmoji().onUpdate(context, instance, ids); Log.d(TAG, "TimeDateLarge Widget updated."); }
        }
        if (manager.isWidgetActive(DateMonthClock.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DateMonthClock.class);
            if (ids.length > 0) { new DateMonthClock().onUpdate(context, instance, ids); Log.d(TAG, "DateMonthClock Widget updated."); }
        }
        if (manager.isWidgetActive(FactsWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, FactsWidget.class);
            if (ids.length > 0) { new FactsWidget().onUpdate(context, instance, ids); Log.d(TAG, "FactsWidget updated."); }
        }
        if (manager.isWidgetActive(HolidayWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HolidayWidget.class);
            if (ids.length > 0) { new HolidayWidget().onUpdate(context, instance, ids); Log.d(TAG, "HolidayWidget updated."); }
        }
        // The final blocks cover analog and hybrid clock providers. After the last block the
        // method returns with no result and no count of what was updated.
        if (manager.isWidgetActive(Analog11Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog11Widget.class);
            if (ids.length > 0) { new Analog11Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog11Widget updated."); }
        }
        if (manager.isWidgetActive(Analog12Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog12Widget.class);
            if (ids.length > 0) { new Analog12Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog12Widget updated."); }
        }
        if (manager.isWidgetActive(Analog13Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog13Widget.class);
            if (ids.length > 0) { new Analog13Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog13Widget updated."); }
        }
        if (manager.isWidgetActive(Analog14Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, Analog14Widget.class);
            if (ids.length > 0) { new Analog14Widget().onUpdate(context, instance, ids); Log.d(TAG, "Analog14Widget updated."); }
        }
        if (manager.isWidgetActive(DateTimeAnalogWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DateTimeAnalogWidget.class);
            if (ids.length > 0) { new DateTimeAnalogWidget().onUpdate(context, instance, ids); Log.d(TAG, "Analog14Widget updated."); }
        }
        if (manager.isWidgetActive(HybridClockMulti.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, HybridClockMulti.class);
            if (ids.length > 0) { new HybridClockMulti().onUpdate(context, instance, ids); Log.d(TAG, "Analog14Widget updated."); }
        }
        if (manager.isWidgetActive(DigitalClockRounded.class)) {
            int[] ids = WidgetUtils.getWidgetIds(instance, context, DigitalClockRounded.class);
            if (ids.length > 0) { new DigitalClockRounded().onUpdate(context, instance, ids); Log.d(TAG, "Analog14Widget updated."); }
        }

    }
}
