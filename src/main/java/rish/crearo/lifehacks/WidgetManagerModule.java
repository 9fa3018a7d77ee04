/*
 * React Native module, exposed as "WidgetManager", that lets the JavaScript side ask the launcher
 * to pin a DailyHackWidget and check whether any instance is placed. Both methods answer through a
 * promise resolved with a boolean. Both resolve false below API 26 (Android O), where pin requests
 * are not available.
 */
package rish.crearo.lifehacks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class WidgetManagerModule extends ReactContextBaseJavaModule {

    ReactApplicationContext context;

    public WidgetManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.context = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "WidgetManager";
    }

    @ReactMethod
    public void addWidget(Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = this.context.getSystemService(AppWidgetManager.class);

            ComponentName myProvider = new ComponentName(this.context, DailyHackWidget.class);

            Bundle successCallback = new Bundle();

            successCallback.putString("request", "addWidget");

            // Some launchers cannot pin widgets even on API 26 and later, so support is checked
            // before requesting.
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                Intent pinnedWidgetCallbackIntent =
                        new Intent(this.context, DailyHackWidget.class);

                // Broadcast to DailyHackWidget that the system sends if the user confirms the pin.
                PendingIntent successCallbackIntent =
                        PendingIntent.getBroadcast(this.context, 0,
                                pinnedWidgetCallbackIntent, PendingIntent.FLAG_IMMUTABLE);

                appWidgetManager.requestPinAppWidget(myProvider, successCallback, successCallbackIntent);
                // True only means the pin request was handed to the launcher; the user may still
                // decline it.
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void isWidgetExist(Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DailyHackWidget.class.getName()));
            // Counts the instances of this provider currently placed; one or more resolves true.
            promise.resolve(widgetIds.length > 0);
        } else {
            promise.resolve(false);
        }
    }

}
