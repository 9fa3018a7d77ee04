/*
 * Home-screen widget provider that shows one hack from a JSON array kept in the "DATA"
 * preferences, chosen by the stored "hackIdx". Each update fills the views for that entry and
 * points taps at MainActivity with the hack's id. It then replaces any pending alarm with a new
 * one, but only while a later entry exists. DailyHackWidgetService bumps the index when that alarm
 * fires and asks for another update, so the widget steps through the array an hour at a time.
 * Removing the last widget cancels the alarm.
 */
package rish.crearo.lifehacks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class DailyHackWidget extends AppWidgetProvider {

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);

            String appDataStr = sharedPreferences.getString("appData", "[]");

            JSONArray appData = new JSONArray(appDataStr);

            int hackIdx = sharedPreferences.getInt("hackIdx", 0);

            JSONObject hackData;
            String description;
            String imageUrl;
            String id;

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.daily_hack_widget);

            // When hackIdx is past the end of the array, or the array is empty, the views are not
            // touched, but the alarm handling below still runs.
            if (appData.length() > 0 && appData.length() > hackIdx) {
                hackData = appData.getJSONObject(hackIdx);

                description = hackData.optString("description", "");
                imageUrl = hackData.optString("image", "");
                id = hackData.optString("id", "");

                rv.setTextViewText(R.id.appwidget_text, description);

                if (!imageUrl.isEmpty()) {
                    Picasso.get().load(imageUrl).into(rv, R.id.appwidget_image, new int[]{appWidgetId});
                }

                Intent navigateToHackDetailScreenIntent = new Intent(context, MainActivity.class);

                navigateToHackDetailScreenIntent.putExtra("widget:navigateTo", id);

                // Request code 0 with FLAG_UPDATE_CURRENT gives every widget instance the same
                // PendingIntent, so the id extra from the latest update replaces the earlier one
                // for all of them.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, navigateToHackDetailScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                rv.setOnClickPendingIntent(R.id.appwidget_image, pendingIntent);

                rv.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);

                appWidgetManager.updateAppWidget(appWidgetId, rv);
            }

            AlarmHandler alarmHandler = new AlarmHandler(context);

            alarmHandler.cancelAlarmManager();

            // Schedules the next step only if another entry follows: with 3 entries and hackIdx 1,
            // 3 > 2 schedules; at hackIdx 2, 3 > 3 is false and the chain stops.
            if (appData.length() > hackIdx + 1) {
                alarmHandler.setAlarmManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        AlarmHandler alarmHandler = new AlarmHandler(context);

        alarmHandler.cancelAlarmManager();
    }

    @Override
    public void onEnabled(Context context) {

    }
}
