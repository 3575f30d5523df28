package net.landarex.translator.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    public void availablePlayServicesShowNoDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(splash.prefs.getAll().isEmpty());
    }
}
