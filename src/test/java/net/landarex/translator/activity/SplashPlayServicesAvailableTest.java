/*
 * Tests SplashActivity when Play services report SUCCESS through the ShadowAvailable shadow. In
 * that case no dialog is shown, nothing is stored during setup, and MainActivity starts once 1500
 * ms pass on the main looper's clock. If the splash is destroyed first, nothing starts.
 */
package net.landarex.translator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Under Robolectric Play services are unavailable; this class makes them available. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashPlayServicesAvailableTest.ShadowAvailable.class)
public class SplashPlayServicesAvailableTest {

    @Implements(GoogleApiAvailability.class)
    public static class ShadowAvailable {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void launchHandsOverToMainAfter1500ms() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // With Play services available, setup writes nothing to the preferences.
        assertTrue(splash.prefs.getAll().isEmpty());
        // setup() itself moves the clock on by a few ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // 1400 ms plus the few ms from setup is still short of 1500 ms, so nothing has started
        // yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 100 ms more passes the 1500 ms mark, so MainActivity has been started and the splash is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashDestroyedFirstStartsNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the splash before the delay passes must cancel the hand-off to MainActivity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
