/*
 * Lets the user pick a time for a daily reminder, saves it and schedules a wake-up broadcast to
 * Alarm at that time. The picker starts at the current time. The button handler stores the hour
 * and minute in preferences, sets the enabled flag and copies the values into selectedHour and
 * selectedMinute. It then calls setAlarm, which reads those fields, so they must be set before it
 * runs. Finally it shows a toast and closes the screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import scheduling.AlarmScheduler;

import java.util.Calendar;

public class AlarmActivity extends BaseActivity {

    public TimePicker timePicker;
    public int selectedHour;
    public int selectedMinute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm);

        toolbarLayout.setVisibility(View.GONE);

        timePicker = findViewById(R.id.timePicker);
        Calendar now = Calendar.getInstance();

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // Preloading the current time means pressing the button without changes picks this minute,
        // which setAlarm then moves to tomorrow because the seconds already gone make it count as
        // past.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        Button btn_setAlarm = findViewById(R.id.btn_setAlarm);

        btn_setAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour, minute;

                // On API levels above 23 the getHour and getMinute getters are used; otherwise the
                // older getCurrentHour and getCurrentMinute, whose Integer results are unboxed
                // here.
                if (Build.VERSION.SDK_INT > 23) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                // setAlarm takes its time from these fields rather than from parameters, so they
                // are assigned before the call further down.
                selectedHour = hour;
                selectedMinute = minute;

                prefsEditor.putInt("RefReminderHour", hour);
                prefsEditor.putInt("RefReminderMinute", minute);
                // The hour, minute and enabled flag are committed together before the alarm is
                // scheduled and the activity finishes.
                prefsEditor.putBoolean("RefDailyAlarmEnabled", true);
                prefsEditor.commit();
                setAlarm();
                Toast.makeText(AlarmActivity.this, getLocalizedString(AlarmActivity.this, R.string.toast_daily_reminder_enabled), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Builds today's date at the chosen hour and minute with seconds zeroed. If that time has
     * already passed today, the alarm is moved to the same time tomorrow.
     */
    private void setAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        calendar.set(Calendar.MINUTE, selectedMinute);
        calendar.set(Calendar.SECOND, 0);
        // For example, picking 07:00 at 09:15 gives today 07:00, which has passed, so one day is
        // added; picking 21:00 at 09:15 stays today. An exact match with now also counts as
        // passed.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent myIntent = new Intent(getApplicationContext(), Alarm.class);
        PendingIntent pendingIntent;
        // On API 31 and above the PendingIntent is made immutable and built from a fresh Intent on
        // G.appContext; below that, myIntent is used with no mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 911 with FLAG_UPDATE_CURRENT makes later calls for the same receiver
            // reuse and update one PendingIntent, so choosing a new time replaces the earlier
            // reminder rather than adding another.
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, new Intent(G.appContext, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 911, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // On API 33 and above, scheduling is handed to AlarmScheduler.schedule with the same
        // trigger time and PendingIntent. Below that, setExact with RTC_WAKEUP fires once at that
        // wall-clock time and can wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AlarmScheduler.schedule(alarmManager, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
