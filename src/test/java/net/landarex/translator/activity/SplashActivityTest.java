/*
 * Robolectric tests of SplashActivity's start-up. Without Play services it shows a blocking error
 * dialog. With a payload served from a local HttpServer, it stores the payload's currentVersion
 * fields in splash.prefs. launchWith points the translator.splash.url property at the server
 * before building the splash, waits on AsyncTask's serial executor until the download task has
 * run, and then idles the main looper so the result is handled. tearDown clears the property and
 * stops the server so tests do not see each other's address.
 */
package net.landarex.translator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Kept so that launchWith can stop the previous server before binding a new one, and so that
     * tearDown and the failed-download case can stop it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("translator.splash.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void playServicesUnavailableShowsErrorDialog() {
        // No shadow of GoogleApiAvailability is configured for this class, so setup takes the
        // error path.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The default of true in getBoolean shows that key_first_run was actually written as
        // false, even though the splash stops at the dialog.
        assertFalse(splash.prefs.getBoolean("key_first_run", true));
        // The dialog blocks: the splash hands over to nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The positive button opens the store page in an ACTION_VIEW intent and finishes the
        // splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://appgallery.cloud.huawei.com/marketshare/app/YOUR_APP_ID", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void servedPayloadIsStoredFieldByField() throws Exception {
        JSONObject payload = stub();
        SharedPreferences prefs = launchWith(payload.toString());
        JSONObject version = payload.getJSONObject("currentVersion");
        assertEquals(version.getString("versionName"), prefs.getString("key_version_name", null));
        assertEquals(version.getString("updateNotes"), prefs.getString("key_update_notes", null));
        assertEquals(version.getString("newAPI"), prefs.getString("key_new_api", null));
        assertEquals(version.getString("failureMessage"), prefs.getString("key_failure_message", null));
        assertEquals(version.getInt("adsCount"), prefs.getInt("key_ads_count", -1));
        assertEquals(version.getInt("translateAdsCount"), prefs.getInt("key_translated_ads_count", -1));
        assertEquals(version.getInt("rewardFive"), prefs.getInt("key_reward_five", -1));
        // 29 fields stored, beside key_first_run.
        assertEquals(30, prefs.getAll().size());
        assertEquals("NEW", prefs.getString("key_tl_used", null));
        assertEquals("OLD", prefs.getString("key_en_used", null));
        assertEquals("NEW", prefs.getString("key_long_used", null));

        // A second launch with changed tlUsed, enUsed and longUsed values must overwrite the three
        // stored keys, so they follow the latest payload rather than the first one.
        version.put("tlUsed", "New").put("enUsed", "OLD").put("longUsed", "old");
        prefs = launchWith(payload.toString());
        assertEquals("OLD", prefs.getString("key_tl_used", null));
        assertEquals("NEW", prefs.getString("key_en_used", null));
        assertEquals("OLD", prefs.getString("key_long_used", null));
    }

    @Test
    public void incompletePayloadOrFailedDownloadChangesNothing() throws Exception {
        JSONObject missing = stub();
        missing.getJSONObject("currentVersion").remove("failureMessage");
        // A single entry means only key_first_run was written: a payload missing one field is not
        // stored even in part.
        assertEquals(1, launchWith(missing.toString()).getAll().size());

        JSONObject illTyped = stub();
        // A string where a number is expected is likewise rejected as a whole.
        illTyped.getJSONObject("currentVersion").put("rewardOne", "ten");
        assertEquals(1, launchWith(illTyped.toString()).getAll().size());

        // With the server stopped and null passed, the property still points at the closed port,
        // so the download fails and only key_first_run is written.
        server.stop(0);
        assertEquals(1, launchWith(null).getAll().size());
    }

    /** The config server's stand-in payload. */
    private static JSONObject stub() throws Exception {
        // The path is relative, so it resolves against the process's working directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/translator_update_version.json")),
                StandardCharsets.UTF_8));
    }

    /**
     * Serves the payload, or nothing when it is null, launches the splash and returns its
     * preferences once the download has been handled.
     */
    private SharedPreferences launchWith(String payload) throws Exception {
        // When payload is null, the previous server and property are left as they are.
        if (payload != null) {
            if (server != null) {
                server.stop(0);
            }
            // Port 0 lets the system pick a free port, which is read back below for the address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/translator_update_version.json", exchange -> {
                byte[] body = payload.getBytes(StandardCharsets.UTF_8);
                // The exact body length is sent as the response length before the body is written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // The base address ends in a slash, and the server answers only the
            // translator_update_version.json path under it.
            System.setProperty("translator.splash.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The serial executor runs this after the download task.
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        // Fails the test if the download task has not finished within 10 seconds.
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        // AsyncTask delivers its result on the main thread, so the looper is idled before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        return splash.prefs;
    }
}
