/*
 * Receives the hourly alarm, advances the stored hack index by one and sends an update broadcast
 * to every DailyHackWidget instance, all while holding a short wake lock; that update then shows
 * the new entry and reschedules.
 */
package rish.crearo.lifehacks;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class DailyHackWidgetService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLocker.acquire(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);

        int hackIdx = sharedPreferences.getInt("hackIdx", 1);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("hackIdx", hackIdx + 1);

        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the widget update triggered below reads the new index.
        editor.apply();

        Intent widgetUpdateIntent = new Intent(context, DailyHackWidget.class);

        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, DailyHackWidget.class));

        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        context.sendBroadcast(widgetUpdateIntent);

        WakeLocker.release();
    }
}
