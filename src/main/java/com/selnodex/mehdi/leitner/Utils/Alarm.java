/*
 * Runs when its broadcast arrives. If words are due for review and the app is not initialized, it
 * posts a reminder notification and plays a sound. It opens the default Realm and puts the due
 * words into the shared WordRepository.words with the same query ServerResponseCallback uses. It
 * also writes back the stored language setting. Tapping the notification opens
 * ChoseLanguageActivity through a built back stack, and the RefGoToLeitner preference is set to
 * true when the notification is built.
 */
package com.selnodex.mehdi.leitner.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseLanguageActivity;

import io.realm.RealmQuery;
import io.realm.Realm;

import util.AppSettings;
import listeners.SoundCompletionListener;

import model.WordRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Alarm extends BroadcastReceiver {


    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Realm realm;

    @Override
    public final void onReceive(Context context, Intent intent) {

        realm = Realm.getDefaultInstance();
        Date currDate = Calendar.getInstance().getTime();
        long today = currDate.getTime();

        RealmQuery query = realm.where(model.Word.class);
        // The reminder below depends on this result being non-empty; it matches words at levels 0
        // to 7 whose nextReview is before G.installTime.
        query.lessThan("nextReview", G.installTime);
        query.greaterThan("leitnerLevel", -1);
        query.lessThan("leitnerLevel", 8);
        WordRepository.words = query.findAll();


        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // Get Language from Shared Pref
        String newLang = preferences.getString("RefApplicationLanguage","en");
        // newLang is "en" when no language is stored yet. The editor below writes it back, so
        // after the first broadcast the key exists.
        AppSettings.language = newLang;


        // reload resources with the current configuration
        Locale locale = new Locale(newLang);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(resources.getConfiguration(), dm);

        editor.putString("RefApplicationLanguage", newLang);
        editor.commit();

        // If isAppInitialized is true, no reminder appears even when words are due.
        if (WordRepository.words.size() > 0 && !BaseActivity.isAppInitialized) {
            // Create the Notification Channel if this version of Android has it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the id given to NotificationCompat.Builder below.
                // Creating a channel again with the same id does not make a second channel.
                String CHANNEL_ID = "Leitner";
                int importance = NotificationManager.IMPORTANCE_HIGH;//Set the importance level
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
                mChannel.setDescription("Leitner Notification");
                context.getSystemService(NotificationManager.class).createNotificationChannel(mChannel);
            }

            PendingIntent pi;
            // Creates an explicit intent for an Activity in your app
            preferences = PreferenceManager.getDefaultSharedPreferences(G.appContext);
            Intent resultIntent = new Intent(context, ChoseLanguageActivity.class);

            // This ensures that navigating backward from the Activity leads out of your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(G.appContext);
            // Adds the Intent together with its parent stack
            stackBuilder.addNextIntentWithParentStack(resultIntent);

            // On Android 12 (API level 31) and later, a PendingIntent must declare its mutability,
            // so FLAG_IMMUTABLE is added only there. Otherwise both branches set the same intent
            // flag and preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // RefGoToLeitner is committed when the notification is built, not when the user
                // taps it.
                editor.putBoolean("RefGoToLeitner", true);
                editor.commit();
                // With request code 0 and FLAG_UPDATE_CURRENT, each alarm updates the same pending
                // intent instead of adding another.
                pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                editor.putBoolean("RefGoToLeitner", true);
                editor.commit();
                pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationCompat.Builder nfBuilder = new NotificationCompat.Builder(context, "Leitner");

            nfBuilder.setSmallIcon(R.drawable.ic_box_big);
            nfBuilder.setContentTitle(context.getResources().getString(R.string.class_alarm_content_title));
            nfBuilder.setContentText(context.getResources().getString(R.string.class_alarm_content_content));
            nfBuilder.setPriority(0);
            // auto cancel, vibration pattern and lights
            nfBuilder.setAutoCancel(true);
            // The pattern alternates off and on times in milliseconds: no delay, then four 1000 ms
            // buzzes with 400 ms pauses. The light blinks 800 ms on and 800 ms off.
            nfBuilder.setVibrate(new long[]{0, 1000, 400, 1000, 400, 1000, 400, 1000});
            nfBuilder.setLights(0xFFFF7100, 800, 800);
            nfBuilder.setContentIntent(pi);

            Notification notification = nfBuilder.build();
            NotificationManagerCompat notificationNotifier = NotificationManagerCompat.from(context);
            // ConnectivityReceiver also posts with id 1, so each of these notifications replaces
            // the other one.
            notificationNotifier.notify(1, notification);

            MediaPlayer alarmSound = MediaPlayer.create(context, R.raw.notification);
            alarmSound.setVolume(10000, 10000);
            alarmSound.setOnCompletionListener(new SoundCompletionListener());
            alarmSound.start();

        }

    }


}
