/*
 * Handles the feedback screen's Send click. It trims the typed message and refuses an empty one
 * with a short toast. Otherwise it wraps the text as plain text in an ACTION_SEND intent, starts
 * it through a chooser and then finishes the screen.
 */
package net.landarex.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.landarex.translator.R;

/**
 * Feedback screen. Send hands the message to an app that sends it; an empty message is not sent.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final EditText message = findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a message made only of spaces or line breaks counts as empty and
                // is refused like a blank one.
                String text = message.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(send, getString(R.string.send)));
                // Finishing right after starting the chooser means leaving the chooser returns
                // past this screen, not back to the filled-in form.
                finish();
            }
        });
    }
}
