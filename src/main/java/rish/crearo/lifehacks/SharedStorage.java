/*
 * React Native module, exposed as "SharedStorage", through which the JavaScript side hands the
 * widget its data and reads back a stored hack id.
 */
package rish.crearo.lifehacks;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedStorage extends ReactContextBaseJavaModule {

    ReactApplicationContext context;

    public SharedStorage(ReactApplicationContext reactContext) {
        super(reactContext);

        this.context = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "SharedStorage";
    }

    /**
     * Expects the text of a JSON array of objects with description, image and id fields, as read
     * by DailyHackWidget; each call restarts the widget at the first entry.
     */
    @ReactMethod
    public void set(String appData) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("appData", appData);

        editor.putInt("hackIdx", 0);

        // commit() writes synchronously, so the data and the reset index are in place before the
        // update broadcast below makes every widget re-read them.
        editor.commit();

        Intent intent = new Intent(context.getApplicationContext(), DailyHackWidget.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), DailyHackWidget.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        context.getApplicationContext().sendBroadcast(intent);
    }

    @ReactMethod
    public void getIdFromWidget (Promise promise) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);

        // Resolves null when the key has never been written.
        String id = sharedPreferences.getString("widget:navigateToSimilarHack", null);

        promise.resolve(id);
    }
}
