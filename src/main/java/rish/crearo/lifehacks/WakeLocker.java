/*
 * Holds at most one static wake lock, which keeps the CPU running while the alarm receiver does
 * its work.
 */
package rish.crearo.lifehacks;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null) wakeLock.release();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WIDGET: Wake lock acquired");

        // The 2000 ms timeout releases the lock by itself even if release is never called.
        wakeLock.acquire(2000L);
    }

    public static void release() {
        if (wakeLock != null) wakeLock.release();

        wakeLock = null;
    }
}
