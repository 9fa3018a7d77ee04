/*
 * Schedules and cancels a single one-shot alarm that broadcasts to DailyHackWidgetService, the
 * receiver that moves the widget to the next hack. Both methods build the same intent with the
 * same request code 2, so the PendingIntent made for cancelling matches the one registered when
 * scheduling. Changing only one side would leave earlier alarms in place.
 */
package rish.crearo.lifehacks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class AlarmHandler {
    private final Context context;

    public AlarmHandler(Context context) {
        this.context = context;
    }

    public void setAlarmManager() {
        PendingIntent pendingIntent;
        Intent startServiceIntent = new Intent(context, DailyHackWidgetService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 2, startServiceIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 2, startServiceIntent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires one hour (3,600,000 ms) after now in wall-clock time; the alarm does not repeat,
        // so the next one is set only when the widget update runs again.
        long startTime = Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_HOUR;

        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // RTC_WAKEUP wakes the device, and from API 23 this call lets the alarm fire
                // during Doze idle mode.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
            }
        }
    }

    public void cancelAlarmManager() {
        PendingIntent pendingIntent;
        Intent startServiceIntent = new Intent(context, DailyHackWidgetService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 2, startServiceIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 2, startServiceIntent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
