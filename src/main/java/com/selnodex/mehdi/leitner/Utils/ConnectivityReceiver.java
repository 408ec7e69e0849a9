/*
 * When a network broadcast arrives on a connected Wi-Fi network and the app is not initialized, it
 * posts a checkNewContentAvailable request carrying the last notification date. On status 200,
 * handleResponse makes sure the channel exists and calls showContentNotification. That builds text
 * from the server message and a summary of newly published categories, posts a custom-layout
 * notification with sound, and stores the server's current date. showContentNotification reads the
 * preferences field that onReceive assigns, so onReceive must have run on the same receiver first.
 */
package com.selnodex.mehdi.leitner.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseLanguageActivity;

import com.android.volley.DefaultRetryPolicy;

import util.AppSettings;
import listeners.ContentCheckListener;
import listeners.ErrorListener;
import listeners.SoundCompletionListener;
import network.PostRequest;

import com.android.volley.RequestQueue;

import model.Category;

import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Built from G.apiUrl when the receiver instance is created.
     */
    public String url = G.apiUrl + "/checkNewContentAvailable";
    public SharedPreferences preferences;

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) G.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no network, hence the null check. Only a
        // connected Wi-Fi network qualifies; mobile data does not.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.getType() == cm.TYPE_WIFI &&
                activeNetwork.isConnected();

        if (isConnected && !BaseActivity.isAppInitialized) {
            preferences = PreferenceManager.getDefaultSharedPreferences(G.appContext);

            AppSettings.newlyPublishedBookCategoriesUpdateDate =
                    preferences.getString("RefNewlyPublishedBookCategoriesUpdateDate", "2024-02-29 15:53:27");
            // The notification date falls back to the stored categories update date, which has its
            // own fixed default, so the request always carries a date.
            AppSettings.newContentNotificationDate =
                    preferences.getString("RefNewContentNotificationDate",
                            AppSettings.newlyPublishedBookCategoriesUpdateDate);

            HashMap<String, String> params = new HashMap<>();
            params.put("new_content_notification_date", AppSettings.newContentNotificationDate);
            params.put("task", "checkNewContentAvailable");
            params.put("version_code", "1.40");

            PostRequest strReq = new PostRequest(url,
                    new ContentCheckListener(this, params),
                    new ErrorListener(),
                    params);

            // A new Volley queue is created for every broadcast. The retry policy set next uses
            // BaseActivity.requestTimeoutMs with zero retries, so a single timeout or failure goes
            // straight to ErrorListener.
            RequestQueue requestQueue = Volley.newRequestQueue(G.appContext);
            // Adding String request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(strReq);

        }
    }

    /**
     * Takes the receiver explicitly because it is static. A status other than 200 does nothing.
     * Every exception is swallowed here, from bad JSON to failures inside showContentNotification,
     * including a preferences field onReceive never set.
     */
    public static void handleResponse(ConnectivityReceiver receiver, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            int status = jObj.getInt("status");
            if (status == 200) {

                // Create the Notification Channel if this version of Android has it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String CHANNEL_ID = "Leitner";
                    int importance = NotificationManager.IMPORTANCE_HIGH;//Set the importance level
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
                    mChannel.setDescription("Leitner Notification");
                    G.appContext.getSystemService(NotificationManager.class).createNotificationChannel(mChannel);
                }

                receiver.showContentNotification(jObj);
            }

        } catch (Exception e) {
            // JSON or notification error, ignored

        }
    }

    public final void showContentNotification(JSONObject result) {
        // These start empty so that, if a JSON read below fails, the notification is still posted
        // with whatever was gathered before the failure.
        String contentTitle = "";
        String contentText = "";
        String notificationMessages = "";
        String currentDate = "";
        String messages = "";

        // Update application language
        AppSettings.language = preferences.getString("RefApplicationLanguage", "fa");
        // The language falls back to "fa" here, unlike the "en" default in Alarm.
        String language = AppSettings.language;

        Configuration config;
        Resources resources;
        Locale locale = new Locale(language);
        resources = G.appContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config = resources.getConfiguration();
        config.setLocale(locale);
        // The app-wide Resources configuration is switched to the stored locale before any
        // notification text is fetched.
        resources.updateConfiguration(config, dm);


        try {
            currentDate = result.getString("currentNotificationDate");
            notificationMessages = result.getString("notification_message");
            JSONArray newlyPublishedBooksCategories = result.getJSONArray("newlyPublishedBookCategories");
            // The server message goes through G.extractMarked for the current language, and a
            // newline always follows it.
            messages += G.extractMarked(notificationMessages, language) + "\n";
            // A non-empty server message always gives the new-version title. Only with no message
            // and at least one category does the new-content title apply. With neither, the method
            // returns before anything is shown or stored.
            if (!notificationMessages.equals("")) {
                contentTitle = BaseActivity.getLocalizedString(G.appContext, R.string.new_version_notification_title);
            } else if (newlyPublishedBooksCategories.length() != 0) {
                contentTitle = BaseActivity.getLocalizedString(G.appContext, R.string.new_content_notification_title);
            } else
                return;

            messages += buildSummary(newlyPublishedBooksCategories);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        contentText = messages;
        Toast.makeText(G.appContext, contentText, Toast.LENGTH_SHORT).show();
        RemoteViews layout = new RemoteViews(G.appContext.getPackageName(), R.layout.new_content_notification_remoteview);
        layout.setTextViewText(R.id.title, contentTitle);
        layout.setTextViewText(R.id.text, contentText);

        // create the intent for the notification
        Intent notificationIntent = new Intent(G.appContext, ChoseLanguageActivity.class);
        // Request code 911 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // activity intent and creates a fresh one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // set the intent into pending intent so it won't be executed immediately
        PendingIntent pIntent = PendingIntent.getActivity(G.appContext, 911, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //build the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(G.appContext, "Leitner");

        notificationBuilder.setSmallIcon(R.drawable.ic_box_big);
        notificationBuilder.setCustomContentView(layout);
        notificationBuilder.setPriority(0);
        // auto cancel, vibration pattern and lights
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setVibrate(new long[]{0, 1000, 400, 1000, 400, 1000, 400, 1000});
        notificationBuilder.setLights(0xFFFF7100, 800, 800);
        notificationBuilder.setContentIntent(pIntent);

        Notification notification = notificationBuilder.build();

        NotificationManagerCompat notificationNotifier = NotificationManagerCompat.from(G.appContext);
        // Same id 1 as Alarm's review reminder, so whichever posts last replaces the other.
        notificationNotifier.notify(1, notification);

        MediaPlayer alarmSound = MediaPlayer.create(G.appContext, R.raw.notification);
        alarmSound.setVolume(10000, 10000);
        alarmSound.setOnCompletionListener(new SoundCompletionListener());
        alarmSound.start();

        SharedPreferences.Editor editor = this.preferences.edit();
        // This date becomes the new_content_notification_date sent by the next onReceive. If
        // currentNotificationDate was missing, an empty string is stored.
        editor.putString("RefNewContentNotificationDate", currentDate);
        editor.commit();
    }

    /**
     * Joins category titles with commas after the localized new-content label; titles A and B give
     * "label A, B". An entry missing any required key is skipped silently. The separator depends
     * only on the index, so if entry 0 is skipped, B still gets a leading comma and the result is
     * "label , B".
     */
    public static String buildSummary(JSONArray newlyPublishedBooksCategories) {
        String messages = "";
        ArrayList<Category> categories = new ArrayList<>();
        if (newlyPublishedBooksCategories.length() > 0) {
            messages += BaseActivity.getLocalizedString(G.appContext, R.string.new_version_notification_new_content_string) + " ";
        }
        for (int i = 0; i < newlyPublishedBooksCategories.length(); i++) {
            try {
                JSONObject tempObj = (JSONObject) newlyPublishedBooksCategories.get(i);
                int parentId = tempObj.optInt("b");
                // optInt gives 0 when b is absent or not a number, and a zero parent id is then
                // replaced with the fixed value.
                if (parentId == 0)
                    parentId = 999999999;
                Category category = new Category(
                        tempObj.getString("a"),
                        parentId,
                        tempObj.getString("c"),
                        tempObj.getInt("d"),
                        tempObj.getString("e"),
                        tempObj.getString("f"),
                        tempObj.getInt("g"),
                        tempObj.getString("h"),
                        tempObj.getInt("i"),
                        tempObj.getInt("j"),
                        tempObj.getInt("z"),
                        tempObj.getInt("y")
                );
                categories.add(category);
                if (i != 0)
                    messages += ", ";

                messages += category.title;

            } catch (JSONException ignored) {
            }
        }

        return messages;
    }

}
