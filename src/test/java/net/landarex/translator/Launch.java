package net.landarex.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.landarex.translator.activity.SplashActivity;
import net.landarex.translator.activity.SplashPlayServicesAvailableTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in Robolectric, its host here: launches SplashActivity, lets its download and its
 * 1500 ms run, starts the activity it hands over to, and prints that screen and the
 * newest_shared_prefs preferences. Play services are made available, as on a device that has them.
 * Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashPlayServicesAvailableTest.ShadowAvailable.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        downloaded.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Activity screen = splash;
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        System.out.println("newest_shared_prefs: " + new TreeMap<>(splash.prefs.getAll()));
    }
}
