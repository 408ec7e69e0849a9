/*
 * Robolectric tests for the per-book statistics, the persistence of settings across new activity
 * starts, daily reminders and their notification, and the notification sent when Wi-Fi connects.
 * setUp registers a book category and a child category in the caches the way the categories sync
 * does, and gives the shadow media player media info so that sounds the screens play do not fail.
 * Most tests work only on local state: Realm words, default preferences and static fields of the
 * app. The Wi-Fi test starts its own server and points only the API URL at it. The After hook
 * waits until every request the app sent has been handled.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;

import model.Word;
import model.WordRepository;
import stubserver.StubApiServer;
import util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsSettingsReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The provider gives empty media info to every data source, so the shadow player accepts
        // whatever the app asks it to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Session.category("10", "0", 0, "Word Book");
        Session.category("526", "10", 0, "Home");
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    /**
     * Saves a word carrying only an id and a level through the repository, the way the result of a
     * review is stored.
     */
    private static void review(int id, int level) {
        Word w = new Word();
        w.id = id;
        w.leitnerLevel = level;
        ArrayList<Word> list = new ArrayList<>();
        list.add(w);
        WordRepository.saveWords(Realm.getDefaultInstance(), list);
    }

    /**
     * Consumes the started intent, checks its target class and builds the activity from that same
     * intent so its extras reach the new screen.
     */
    private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void levelCountsOfABookChangeAfterAReview() {
        WordRepository.init(Realm.getDefaultInstance());
        BaseActivity.selectedGame = 4;
        StatisticBooksActivity books = Robolectric.buildActivity(StatisticBooksActivity.class).setup().get();
        RecyclerView list = books.findViewById(R.id.recycler_statistic_books);
        // Zero specs mean unspecified sizes. The layout then gives the list room for its rows, so
        // the first book row can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        StatisticsActivity stats = next(books, StatisticsActivity.class);
        // The unread count is kept to compare after the review, because its value depends on the
        // words loaded.
        String unread = text(stats, R.id.txt_progressUnread);
        assertEquals("0", text(stats, R.id.txt_progressLevel2));

        review(1, 2);
        // The screen is rebuilt from the same intent because the counts are read when it is
        // created. For example, 20 unread before the review become 19, and level 2 goes from 0 to
        // 1.
        stats = Robolectric.buildActivity(StatisticsActivity.class, stats.getIntent()).setup().get();
        assertEquals("1", text(stats, R.id.txt_progressLevel2));
        assertEquals(Integer.parseInt(unread) - 1 + "", text(stats, R.id.txt_progressUnread));
    }

    @Test
    public void eachSettingIsKeptAfterANewStart() {
        Robolectric.buildActivity(StatisticBooksActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkBox_showImage)).performClick();
        ((CheckBox) settings.findViewById(R.id.checkBox_persianMeaning)).performClick();
        ((Switch) settings.findViewById(R.id.switch_automaticPronunciation)).performClick();
        ((Switch) settings.findViewById(R.id.switch_learnEnglishPronunciationTests)).performClick();
        settings.findViewById(R.id.txt_pronunciationLanguageEN).performClick();
        ((Spinner) settings.findViewById(R.id.spinner_useChoicesAsLeitner)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.spinner_mixAndMatchPillsCount)).setSelection(0);
        SeekBar font = settings.findViewById(R.id.seekBar_fontSize);
        font.setProgress(9);
        // Setting the progress is not enough: the listener's stop-tracking callback is invoked by
        // hand, and the looper is idled for any work that callback posts.
        shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
        shadowMainLooper().idle();
        assertEquals("1.5", text(settings, R.id.txt_fontSize));

        // The static flags are set back to the values the clicks turned off, so the second screen
        // can only show the choices again by reading them from storage.
        AppSettings.showImage = AppSettings.showPersianMeaning = AppSettings.automaticPronunciation = true;
        AppSettings.fontHasChanged = false;
        Robolectric.buildActivity(StatisticBooksActivity.class).setup();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(!((CheckBox) again.findViewById(R.id.checkBox_showImage)).isChecked());
        assertTrue(!((CheckBox) again.findViewById(R.id.checkBox_persianMeaning)).isChecked());
        assertTrue(!((Switch) again.findViewById(R.id.switch_automaticPronunciation)).isChecked());
        assertEquals("1.5", text(again, R.id.txt_fontSize));
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_useChoicesAsLeitner)).getSelectedItemPosition());
        // Spinner position 0 corresponds to 6 pills.
        assertEquals(6, AppSettings.mixAndMatchPillsCount);
        assertEquals("EN", prefs.getString("RefPronunciationLanguage", ""));
        // The chosen Leitner option is the list entry at the spinner position picked earlier.
        assertEquals(AppSettings.leitnerChoices.get(2), AppSettings.leitnerChoice);

        // Switching to Persian stores the language and starts the settings screen again.
        again.onPersianClicked(null);
        assertEquals("fa", prefs.getString("RefApplicationLanguage", ""));
        assertEquals(SettingsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReminderIsSetAndItsNotificationPostedWhenItFires() {
        // Posting notifications requires this runtime permission on newer Android versions.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        review(1, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linear_setReminder).performClick();
        AlarmActivity alarm = next(settings, AlarmActivity.class);
        TimePicker picker = alarm.findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(30);
        alarm.findViewById(R.id.btn_setAlarm).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The scheduled trigger time, converted back to a local calendar, must be 7:30.
        ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(due.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(prefs.getBoolean("RefDailyAlarmEnabled", false));

        BaseActivity.isAppInitialized = false;
        // Firing the alarm delivers its pending intent, and idling the looper runs whatever the
        // receiver posts before the notification is read.
        alarms.fireAlarm(due);
        shadowMainLooper().idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.class_alarm_content_title), shadowOf(n).getContentTitle());
        // Besides the notification, firing the alarm also sets this flag in the preferences.
        assertTrue(prefs.getBoolean("RefGoToLeitner", false));

        // the time shown at first, this minute, has begun already: the reminder is set for tomorrow
        settings.findViewById(R.id.linear_setReminder).performClick();
        next(settings, AlarmActivity.class).findViewById(R.id.btn_setAlarm).performClick();
        // The trigger has to be strictly later than now.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void aDailyReminderWhoseTimeHasPassedTodayIsSetForTomorrow() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.switch_alarm)).performClick(); // the stored time, 00:00
        ShadowAlarmManager.ScheduledAlarm due = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertTrue(due.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void aWifiConnectionBringsTheNewContentNotification() throws Exception {
        // This server is separate from the shared one in Session and is stopped once the
        // notification has arrived.
        StubApiServer server = StubApiServer.start(0);
        G.apiUrl = "http://127.0.0.1:" + server.port() + "/api/v1";
        com.selnodex.mehdi.leitner.tools.AppRunner.phoneServices(app);
        BaseActivity.isAppInitialized = false;
        // A 5000 ms limit on each request.
        BaseActivity.requestTimeoutMs = 5000;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The Wi-Fi info is both set as the active network and sent as the broadcast's extra, so
        // the receiver finds the same connected state either way.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Session.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        server.stop();
        // Exactly one notification is posted for this one broadcast.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("2024-07-01 10:00:00", prefs.getString("RefNewContentNotificationDate", ""));
    }
}
