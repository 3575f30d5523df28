package net.landarex.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.landarex.translator.R;

/**
 * Main screen. It shows the english text and its translation it was started with, in the font
 * size chosen in Settings, and opens Settings from its menu.
 */
public class MainActivity extends AppCompatActivity {
    public EditText english;
    public TextView translation;
    public String method;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        english = findViewById(R.id.english);
        translation = findViewById(R.id.translation);
        english.setText(getIntent().getStringExtra("english"));
        translation.setText(getIntent().getStringExtra("translation"));
        method = getIntent().getStringExtra("method");

        float fontSize = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_font_size), "18"));
        english.setTextSize(fontSize);
        translation.setTextSize(fontSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Settings hands the extras back to a new MainActivity when it is left, so this one finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent i = new Intent(MainActivity.this, SettingsActivity.class);
            i.putExtra("english", english.getText().toString());
            i.putExtra("translation", translation.getText().toString());
            i.putExtra("method", method);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
