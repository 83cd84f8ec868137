/*
 * Builds the whole screen in code with no layout resource: a single centred TextView telling the
 * user the app stays blocked until the challenge ends.
 */
package en.your.hourly.offline.challenge.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by MyService over an app that a challenge in progress blocks.
 */
public class AppBlockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TextView is the entire content view; setPadding takes pixels, and setTextSize with
        // one argument uses sp.
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(48, 48, 48, 48);
        message.setTextSize(20);
        message.setText("This app is blocked until your challenge ends.");
        setContentView(message);
    }
}
