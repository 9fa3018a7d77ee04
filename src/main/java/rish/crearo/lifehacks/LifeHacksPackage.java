/*
 * Supplies React Native with the app's two native modules, each built on the given application
 * context, and with no view managers. MainApplication lists this package in getPackages, and
 * LifeHacksTest.module finds the modules through it.
 */
package rish.crearo.lifehacks;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Creates the modules "SharedStorage" and "WidgetManager" for the JavaScript app.
 */
public class LifeHacksPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // LifeHacksTest.module picks modules by type, not by their position in this list.
        return Arrays.asList(new SharedStorage(reactContext), new WidgetManagerModule(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
