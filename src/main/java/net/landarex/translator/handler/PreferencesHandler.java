package net.landarex.translator.handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the settings screen: the support action bar for the Up arrow, and the
 * framework fragment manager for the PreferenceFragment.
 */
public class PreferencesHandler extends AppCompatActivity {
}
