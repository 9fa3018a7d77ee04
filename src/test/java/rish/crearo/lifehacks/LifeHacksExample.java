/*
 * Walks the widget through its life on a Robolectric device and prints each step instead of
 * asserting. A widget is placed, and the JavaScript side is played by calling
 * WidgetManagerModule.isWidgetExist and then SharedStorage.set with a hacks file. Each scheduled
 * alarm is then fired in turn, and the widget is tapped and finally disabled. Modules are found
 * and called through LifeHacksTest.module and LifeHacksTest.resolved, and show prints one block
 * per step.
 */
package rish.crearo.lifehacks;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: Robolectric plays the device and this class the app's JavaScript, and it prints what
 * the widget shows after each step. Run: mvn -q test -Dtest=LifeHacksExample [-Dhacks=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class LifeHacksExample {
    private final Application app = RuntimeEnvironment.getApplication();

    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Set in run when the widget is created, so show must not run before that.
     */
    private int widgetId;

    /** Lets Picasso's image arrive, for a few seconds at most, then prints the widget. */
    private void show(String step) throws InterruptedException {
        ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.appwidget_image);

        // Runs the widget updates already posted to the main thread before the wait for the image
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Picasso loads on its own threads, so each round sleeps 50 ms of real time and then
        // advances the main looper 300 ms to deliver the result. The 40 rounds cap the real
        // waiting at about 2 seconds, after which the step prints image none.
        for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
            Thread.sleep(50);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }

        TextView text = widgets.getViewFor(widgetId).findViewById(R.id.appwidget_text);

        System.out.println(step + "\n    widget: \"" + text.getText() + "\", image: "
                + (image.getDrawable() != null ? "a picture" : "none"));
    }

    @Test
    public void run() throws Exception {
        // Registers Picasso's content provider under the app's authority, which Picasso uses to
        // get its context, before any widget asks for an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "rish.crearo.lifehacks.com.squareup.picasso");

        System.out.println("Android starts " + app.getClass().getName());

        widgetId = widgets.createWidget(DailyHackWidget.class, R.layout.daily_hack_widget);

        show("The launcher places a widget");

        WidgetManagerModule widgetManager = LifeHacksTest.module(app, WidgetManagerModule.class);

        System.out.println("WidgetManager.isWidgetExist resolved " + LifeHacksTest.resolved(widgetManager::isWidgetExist));

        // The -Dhacks system property picks another JSON file; without it the hacks.json beside
        // the tests is read.
        String hacks = System.getProperty("hacks", "src/test/java/rish/crearo/lifehacks/hacks.json");

        LifeHacksTest.module(app, SharedStorage.class).set(new String(Files.readAllBytes(Paths.get(hacks))));

        show("SharedStorage.set with " + hacks);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // The loop ends once no alarm is scheduled, which LifeHacksTest checks happens after the
        // last hack. The hour variable counts the fired alarms from 1.
        for (int hour = 1; alarms.peekNextScheduledAlarm() != null; hour++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());

            show("Hour " + hour + ": the alarm fires");
        }

        System.out.println("No alarm is left after the last hack");

        widgets.getViewFor(widgetId).findViewById(R.id.appwidget_text).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();

        System.out.println("The user taps the widget: it starts " + started.getComponent().getShortClassName()
                + " with widget:navigateTo = " + started.getStringExtra("widget:navigateTo"));

        // Sends the broadcast used when the last widget is removed, addressed straight to
        // DailyHackWidget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, DailyHackWidget.class));

        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("The launcher removes the widget; an alarm is left: " + (alarms.peekNextScheduledAlarm() != null));
    }
}
