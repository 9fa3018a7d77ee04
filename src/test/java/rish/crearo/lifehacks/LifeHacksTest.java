/*
 * Checks the native side against shadow widget and alarm managers. The store helper seeds the DATA
 * preferences that the widget reads, with the hack list under appData and the current index under
 * hackIdx; a widget is then created so DailyHackWidget draws, and text reads its text back. Module
 * methods are reached as the JavaScript would reach them: module goes through MainApplication's
 * packages, and resolved captures a Promise result. Tests idle the main looper after a call so
 * that posted widget updates run before the asserts.
 */
package rish.crearo.lifehacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifeHacksTest {
    /**
     * Holds two hacks, a and b, with empty images. Tests change them with replace: for example,
     * replacing first with new makes the first description new hack.
     */
    private static final String HACKS = "[{\"id\":\"a\",\"description\":\"first hack\",\"image\":\"\"},"
            + "{\"id\":\"b\",\"description\":\"second hack\",\"image\":\"\"}]";

    private final Application app = RuntimeEnvironment.getApplication();

    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Finds a module as React Native does: from the app's package that MainApplication registers. */
    static <T> T module(Application app, Class<T> type) throws Exception {
        // getPackages is protected on ReactNativeHost, so it is reached by reflection.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");

        getPackages.setAccessible(true);

        ReactApplicationContext reactContext = new ReactApplicationContext(app);

        // Resumes the context with a Robolectric activity so that modules see a current activity,
        // as in the foreground; setStoresTheListAndRedrawsFromTheFirstHack later destroys it to
        // act as the background.
        reactContext.onHostResume(Robolectric.setupActivity(Activity.class));

        // Only LifeHacksPackage is searched, and the first module of the requested type is
        // returned. A type that it does not create ends in the AssertionError below.
        for (Object reactPackage : (List<?>) getPackages.invoke(((MainApplication) app).getReactNativeHost())) {
            if (!(reactPackage instanceof LifeHacksPackage)) continue;

            for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(reactContext)) {
                if (type.isInstance(module)) return type.cast(module);
            }
        }

        throw new AssertionError(type + " is not registered");
    }

    /** Calls a module method that takes a Promise and returns what it resolved. */
    static Object resolved(java.util.function.Consumer<PromiseImpl> call) {
        // Starts as the string unresolved, so a call that neither resolves nor rejects before
        // returning shows up. A reject stores the whole argument array, while a resolve stores
        // only its first argument, so a resolve with null returns null.
        Object[] result = {"unresolved"};

        call.accept(new PromiseImpl(args -> result[0] = args[0], args -> result[0] = args));

        return result[0];
    }

    private String text(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.appwidget_text)).getText().toString();
    }

    /**
     * commit writes synchronously, so both values are in place before the test creates its widget.
     */
    private void store(String hacks, int hackIdx) {
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("appData", hacks).putInt("hackIdx", hackIdx).commit();
    }

    @Test
    public void setStoresTheListAndRedrawsFromTheFirstHack() throws Exception {
        // Index 1 makes the widget first show the second hack, so the asserts after set prove that
        // set restarts at index 0 instead of keeping the old position.
        store(HACKS, 1);

        int widgetId = widgets.createWidget(DailyHackWidget.class, R.layout.daily_hack_widget);

        assertEquals("second hack", text(widgetId));

        SharedStorage storage = module(app, SharedStorage.class);

        storage.set(HACKS.replace("first", "new"));

        // Runs whatever set posted to the main looper before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("new hack", text(widgetId));

        assertEquals(0, app.getSharedPreferences("DATA", Context.MODE_PRIVATE).getInt("hackIdx", -1));

        // The JavaScript may call set while no activity is attached, as in the background.
        storage.context.onHostDestroy();

        storage.set(HACKS.replace("first", "later"));

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("later hack", text(widgetId));
    }

    @Test
    public void getIdFromWidgetResolvesTheStoredIdOrNull() throws Exception {
        SharedStorage storage = module(app, SharedStorage.class);

        // Nothing is stored under widget:navigateToSimilarHack yet, so the expected result is null
        // and not the unresolved marker.
        assertNull(resolved(storage::getIdFromWidget));

        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("widget:navigateToSimilarHack", "b").commit();

        assertEquals("b", resolved(storage::getIdFromWidget));
    }

    @Test
    public void addWidgetResolvesWhetherTheLauncherWasAsked() throws Exception {
        WidgetManagerModule manager = module(app, WidgetManagerModule.class);

        // The shadow reports pinning as unsupported until it is turned on below, so addWidget
        // first resolves false.
        assertEquals(false, resolved(manager::addWidget));

        widgets.setRequestPinAppWidgetSupported(true);

        assertEquals(true, resolved(manager::addWidget));
    }

    @Test
    public void isWidgetExistResolvesWhetherOneIsPlaced() throws Exception {
        WidgetManagerModule manager = module(app, WidgetManagerModule.class);

        assertEquals(false, resolved(manager::isWidgetExist));

        widgets.createWidget(DailyHackWidget.class, R.layout.daily_hack_widget);

        assertEquals(true, resolved(manager::isWidgetExist));
    }

    @Test
    public void widgetShowsTheStoredHackWithItsImage() throws Exception {
        // A 4 by 4 PNG in the cache dir gives Picasso a local file URI to load.
        File png = new File(app.getCacheDir(), "hack.png");

        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Robolectric.setupContentProvider(PicassoProvider.class, "rish.crearo.lifehacks.com.squareup.picasso");

        // Puts the file URI on the last hack only, the one that index 1 shows, because the replace
        // matches the end of the array.
        store(HACKS.replace("\"image\":\"\"}]", "\"image\":\"" + android.net.Uri.fromFile(png) + "\"}]"), 1);

        int widgetId = widgets.createWidget(DailyHackWidget.class, R.layout.daily_hack_widget);

        ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.appwidget_image);

        // Up to 50 rounds of 50 ms real sleep plus 300 ms of looper time, about 2.5 seconds of
        // real waiting, let Picasso's background load reach the view.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(50);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        assertEquals("second hack", text(widgetId));

        assertNotNull(image.getDrawable());
    }

    @Test
    public void emptyListShowsNoHackAndSchedulesNoAlarm() {
        int widgetId = widgets.createWidget(DailyHackWidget.class, R.layout.daily_hack_widget);

        // No list is stored, so the widget shows empty text and no alarm is scheduled.
        assertEquals("", text(widgetId));

        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmMovesEveryWidgetToTheNextHackAndStopsAtTheLast() {
        store(HACKS, 0);

        // Both widgets start at index 0, and one alarm must move both, because the index is a
        // single hackIdx preference.
        int[] widgetIds = widgets.createWidgets(DailyHackWidget.class, R.layout.daily_hack_widget, 2);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("second hack", text(widgetIds[0]));

        assertEquals("second hack", text(widgetIds[1]));

        // With two hacks, moving to index 1 reaches the last one, so no further alarm is left.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void tapOpensMainActivityAtTheHack() {
        store(HACKS, 1);

        int widgetId = widgets.createWidget(DailyHackWidget.class, R.layout.daily_hack_widget);

        // Clicking the text view fires the widget's tap action, and Robolectric records the
        // started activity instead of launching it.
        widgets.getViewFor(widgetId).findViewById(R.id.appwidget_text).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // The extra carries the id of the shown hack, b at index 1, which MainActivity stores for
        // SharedStorage.getIdFromWidget.
        assertEquals("b", started.getStringExtra("widget:navigateTo"));
    }

    @Test
    public void removingTheLastWidgetCancelsTheAlarm() {
        store(HACKS, 0);

        widgets.createWidget(DailyHackWidget.class, R.layout.daily_hack_widget);

        assertNotNull(alarms.peekNextScheduledAlarm());

        // Disabled is the broadcast for removing the last widget, and the alarm that was scheduled
        // when the widget was created must be gone afterwards.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, DailyHackWidget.class));

        shadowOf(Looper.getMainLooper()).idle();

        assertNull(alarms.peekNextScheduledAlarm());
    }
}
