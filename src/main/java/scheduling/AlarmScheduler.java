package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * Sets the daily reminder as an exact wall-clock alarm that also fires in idle mode.
 */
public final class AlarmScheduler {
    public static void schedule(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
        // RTC_WAKEUP: triggerAtMillis is wall-clock epoch time, and the alarm wakes the device.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
