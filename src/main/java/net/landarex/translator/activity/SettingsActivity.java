/*
 * Builds the settings screen: the activity hosts a preference fragment and, on back or the up
 * arrow, reopens MainActivity with the "english", "translation" and "method" extras it was started
 * with. The fragment attaches click handlers to preferences loaded from R.xml.preferences.
 * Clearing bookmarks or history goes through a confirmation dialog, then a DatabaseHandler call,
 * then a toast built from one layout that onCreate inflates and every toast reuses. Other entries
 * open a browser at a URL returned by the native library, open the feedback screen, or show raw
 * disclaimer text in a dialog.
 */
package net.landarex.translator.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.landarex.translator.handler.DatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.landarex.translator.R;
import net.landarex.translator.handler.PreferencesHandler;

public class SettingsActivity extends PreferencesHandler {

    @Override
    public void onBackPressed() {
        // After the default back handling and finish(), the three extras are read from this
        // activity's own intent and passed on, so MainActivity starts again with the values it
        // sent here, or nulls for any that were absent.
        super.onBackPressed();
        finish();
        String eng = getIntent().getStringExtra("english");
        String trans = getIntent().getStringExtra("translation");
        String method = getIntent().getStringExtra("method");
        Intent i = new Intent(SettingsActivity.this, MainActivity.class);
        i.putExtra("english", eng);
        i.putExtra("translation", trans);
        i.putExtra("method", method);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Settings");
        // Replacing android.R.id.content puts the fragment in place of the content view, so the
        // activity needs no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferenceFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate takes the same path as the back button, so it also
        // relaunches MainActivity with the forwarded extras.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These fields are set once in onCreate and read later by the click listeners and
     * showClearedToast.
     */
    public static class MainPreferenceFragment extends PreferenceFragment {
        public LayoutInflater inflater;
        public View layout;
        public DatabaseHandler databaseHandler;
        public TextView textView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // With readAgain false, defaults from the XML are written only for keys not yet
            // stored, so values the user already changed are kept.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);


            addPreferencesFromResource(R.xml.preferences);

            PreferenceManager.getDefaultSharedPreferences(getActivity());

            databaseHandler = new DatabaseHandler(getActivity());

            // layout for custom toast
            inflater = getActivity().getLayoutInflater();
            // Inflated once here. Each dialog handler changes only this view's text, and
            // showClearedToast then shows this same view.
            layout = inflater.inflate(R.layout.custom_toast, getActivity().findViewById(R.id.custom_toast));
            textView = layout.findViewById(R.id.text);

            Preference fontPref = findPreference(getString(R.string.key_font_size));
            // Set summary to be the user-description for the selected value
            fontPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the new value be saved. The summary shows the value's
                    // toString, so a new value of 18 displays as "18".
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });

            Preference clearBookmarkPref = findPreference(getString(R.string.key_clear_bookmark));
            clearBookmarkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The dialog is not cancelable, so it closes only through Clear or Cancel.
                    // Clear empties the bookmarks and shows the success toast.
                    builder.setCancelable(false);
                    builder.setTitle("Warning!");
                    builder.setMessage("Are you sure you want clear bookmarks?");
                    builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_yellow_24dp));
                    builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            databaseHandler.clearBookmark();
                            textView.setText("Bookmarks cleared successfully.");
                            showClearedToast();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return true;
                }
            });

            Preference clearHistoryPref = findPreference(getString(R.string.key_clear_history));
            clearHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // This follows the same flow as the bookmark dialog, but Clear calls
                    // clearHistory and sets the history message before the toast.
                    builder.setCancelable(false);
                    builder.setTitle("Warning!");
                    builder.setMessage("Are you sure you want clear history?");
                    builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_yellow_24dp));
                    builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            databaseHandler.clearHistory();
                            textView.setText("History cleared successfully.");
                            showClearedToast();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return true;
                }
            });

            Preference privacy = findPreference(getString(R.string.key_privacy));
            privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The URL comes from the native method, which can be called because the static
                    // block below loads native-lib when this class is initialized.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyURL()));
                    startActivity(browserIntent);
                    return true;
                }
            });

            Preference feedback = findPreference(getString(R.string.key_feedback));
            feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(i);
                    return true;
                }
            });

            Preference disclaimer = findPreference(getString(R.string.key_disclaimer));
            disclaimer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The disclaimer text is read synchronously from the raw resource before the
                    // dialog is built.
                    String message = readRawTextFor(R.raw.disclaimer);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Disclaimer");
                    builder.setIcon(R.drawable.ic_warning_yellow_24dp);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return true;
                }
            });


        }

        /**
         * Reads the resource in one read call into a buffer sized by available(). It copies the
         * bytes into a ByteArrayOutputStream and converts them using the platform default charset.
         */
        private String readRawTextFor(int resource_id) {
            InputStream in_s = getResources().openRawResource(resource_id);

            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(b);
                byteArrayOutputStream.close();
                in_s.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return byteArrayOutputStream.toString();
        }

        private void showClearedToast() {
            Toast toast = new Toast(getActivity());
            // The toast sits at the bottom, offset 100 pixels from the edge. The success
            // background is set on the shared layout each time, before that layout becomes the
            // toast's view.
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.setDuration(Toast.LENGTH_SHORT);
            layout.setBackgroundResource(R.drawable.toast_success);
            toast.setView(layout);
            toast.show();
        }

        static {
            // Runs once when the fragment class is initialized, so any listener can call
            // privacyURL afterwards.
            System.loadLibrary("native-lib");
        }

        // Privacy policy URL supplied by the native library
        private native String privacyURL();
    }
}
