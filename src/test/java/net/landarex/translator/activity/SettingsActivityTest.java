/*
 * Robolectric tests of the settings flow, each reached through openSettings. That helper starts
 * MainActivity with english, translation and method extras, edits the english field, picks the
 * Settings menu item and builds SettingsActivity from the intent MainActivity started. Other
 * helpers click a preference by its key and drain the main looper, press dialog buttons and read
 * dialog text views. assertHandsOn checks the extras carried between screens. Tests cover font
 * size, clearing stored tables behind a warning dialog, the privacy address, feedback, the
 * disclaimer, and going back to the main screen.
 */
package net.landarex.translator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.landarex.translator.R;
import net.landarex.translator.handler.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reaches Settings the way a user does: MainActivity, then its Settings item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Reassigned by every startMain, so after a second call it refers to the newer main screen.
     */
    private MainActivity main;
    private SettingsActivity settings;
    /**
     * Looked up under android.R.id.content, where SettingsActivity places it; every findPreference
     * call goes through it.
     */
    private SettingsActivity.MainPreferenceFragment fragment;

    /**
     * Also used alone when a test needs a fresh main screen, for example to check that a saved
     * font size is read at creation.
     */
    private void startMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void openSettings() {
        startMain(new Intent().putExtra("english", "hello").putExtra("translation", "hola").putExtra("method", "es"));
        // Appending " there" makes the field differ from its starting extra, so assertHandsOn
        // proves that the field's current text "hello there" is handed on, not the original
        // "hello".
        main.english.append(" there");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The intent that MainActivity started carries the extras; building SettingsActivity from
        // it stands in for the system launching that screen.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        fragment = (SettingsActivity.MainPreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Calls the click listener directly instead of tapping a row. It then idles the main looper so
     * any dialog, toast or started activity the listener posts exists before the test reads it.
     */
    private void click(int key) {
        Preference preference = fragment.findPreference(settings.getString(key));
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog runs a button's listener on the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a dialog view by id, such as the appcompat alertTitle or android.R.id.message.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The field's text as the user left it, the translation and the method that the main screen was started with. */
    private static void assertHandsOn(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("hello there", intent.getStringExtra("english"));
        assertEquals("hola", intent.getStringExtra("translation"));
        assertEquals("es", intent.getStringExtra("method"));
    }

    @Test
    public void mainScreenShowsItsExtrasAndOpensSettingsWithThem() {
        openSettings();
        // getTextSize reports pixels, so the default 18 sp is converted with the screen's display
        // metrics before comparing.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, main.getResources().getDisplayMetrics());
        assertEquals(size, main.english.getTextSize(), 0.01f);
        assertEquals(size, main.translation.getTextSize(), 0.01f);
        assertEquals("hola", main.translation.getText().toString());
        // MainActivity finishes as it opens Settings, so only Settings stays alive.
        assertTrue(main.isFinishing());
        assertHandsOn(SettingsActivity.class, settings.getIntent());
    }

    @Test
    public void settingsScreenShowsTitleUpAndPreferences() {
        openSettings();
        assertEquals("Settings", settings.getTitle().toString());
        // The DISPLAY_HOME_AS_UP bit being set means the action bar shows the Up arrow.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        for (int key : new int[] {R.string.key_font_size, R.string.key_clear_bookmark, R.string.key_clear_history,
                R.string.key_privacy, R.string.key_feedback, R.string.key_disclaimer}) {
            assertNotNull(fragment.findPreference(settings.getString(key)));
        }
    }

    @Test
    public void chosenFontSizeIsKeptShownAndUsedByMain() {
        openSettings();
        ListPreference font = (ListPreference) fragment.findPreference(settings.getString(R.string.key_font_size));
        // What the list dialog does with a choice.
        if (font.getOnPreferenceChangeListener().onPreferenceChange(font, "26")) {
            font.setValue("26");
        }
        assertEquals("26", font.getSummary().toString());
        // The value is kept under the literal key "key_font_size" in the default shared
        // preferences, the same store MainActivity reads at creation.
        assertEquals("26", PreferenceManager.getDefaultSharedPreferences(settings).getString("key_font_size", null));

        // A new main screen started with only an english extra must size both views to the stored
        // 26 sp, converted to pixels.
        startMain(new Intent().putExtra("english", "hi"));
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, main.getResources().getDisplayMetrics());
        assertEquals(size, main.english.getTextSize(), 0.01f);
        assertEquals(size, main.translation.getTextSize(), 0.01f);
    }

    @Test
    public void clearingAsksFirstThenEmptiesOnlyItsTable() {
        openSettings();
        // Opens the same app database that the settings screen clears, so its row counts show the
        // dialog's effect.
        DatabaseHandler store = new DatabaseHandler(settings);
        store.addBookmark("hello", "hola", "bookmarked", "es");
        store.addHistory("hello", "hola", "");

        // The first clear is cancelled. The warning dialog must not be cancelable and must show
        // the yellow warning icon, and its negative button must leave the one bookmark in place.
        click(R.string.key_clear_bookmark);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Warning!", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertFalse(shadowOf(dialog).isCancelable());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        assertEquals(R.drawable.ic_warning_yellow_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, store.getBookmark().size());

        // Confirming clears bookmarks only; the single history row added above must survive.
        assertCleared(R.string.key_clear_bookmark, "Bookmarks cleared successfully.");
        assertTrue(store.getBookmark().isEmpty());
        assertEquals(1, store.getHistory().size());

        // A bookmark is added back so the history clear can be shown to leave bookmarks untouched.
        store.addBookmark("hello", "hola", "bookmarked", "es");
        assertCleared(R.string.key_clear_history, "History cleared successfully.");
        assertTrue(store.getHistory().isEmpty());
        assertEquals(1, store.getBookmark().size());
    }

    /**
     * Clicks the preference, presses the positive button of the newest dialog, then checks the
     * newest toast: its R.id.text view holds the message and its background is built from
     * toast_success.
     */
    private void assertCleared(int key, String message) {
        click(key);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(message, ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.toast_success, shadowOf(toast.getView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void privacyOpensTheAddressFromItsSetting() {
        // The property is set before the screens start; the ACTION_VIEW intent opened by the
        // preference must carry exactly this address.
        System.setProperty("translator.privacy.url", "http://localhost:8765/privacy.html");
        openSettings();
        click(R.string.key_privacy);
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8765/privacy.html", browser.getDataString());
    }

    @Test
    public void feedbackSendsAWrittenMessageOnly() {
        openSettings();
        click(R.string.key_feedback);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        feedback.findViewById(R.id.send).performClick();
        // With an empty field the click starts nothing and only shows the toast.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertEquals("Please write a message.", ShadowToast.getTextOfLatestToast());

        ((TextView) feedback.findViewById(R.id.message)).setText("Great app");
        feedback.findViewById(R.id.send).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so it is unwrapped to check its
        // action and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Great app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void disclaimerShowsTheRawTextUntilOk() throws Exception {
        openSettings();
        click(R.string.key_disclaimer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disclaimer", text(dialog, androidx.appcompat.R.id.alertTitle));
        try (InputStream raw = settings.getResources().openRawResource(R.raw.disclaimer)) {
            // The dialog message must equal the raw disclaimer resource decoded as UTF-8.
            assertEquals(new String(raw.readAllBytes(), StandardCharsets.UTF_8), text(dialog, android.R.id.message));
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backAndUpStartMainWithTheExtras() {
        openSettings();
        // Back and Up must each finish Settings and start MainActivity with the same three extras.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertHandsOn(MainActivity.class, shadowOf(settings).getNextStartedActivity());

        openSettings();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertHandsOn(MainActivity.class, shadowOf(settings).getNextStartedActivity());
        // The queue is empty after one read, so Up starts exactly one activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
