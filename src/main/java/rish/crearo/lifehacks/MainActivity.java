package rish.crearo.lifehacks;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * Hosts the JavaScript app. A tap on the widget opens it with the id of the hack to show.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "lifehacks";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences.Editor editor = getSharedPreferences("DATA", MODE_PRIVATE).edit();

        // Stored before the JavaScript starts, so SharedStorage.getIdFromWidget can read it at
        // once. A launch without the extra stores null, which removes the id.
        editor.putString("widget:navigateToSimilarHack", getIntent().getStringExtra("widget:navigateTo"));

        editor.commit();

        super.onCreate(savedInstanceState);
    }
}
