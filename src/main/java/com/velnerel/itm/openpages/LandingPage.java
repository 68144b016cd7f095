/*
 * Stores the site address typed on the first-start screen and moves on to the login screen.
 * Continue trims the text and, when it is empty, shows a field error and stays. Otherwise it
 * strips trailing slashes, saves the address through SessionPrefs.setCachedValue, starts
 * MainActivity and finishes this screen, so Back does not come back here.
 */
package com.velnerel.itm.openpages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;

/**
 * First-start screen: takes the site address, makes it the session's base URL and goes on to the
 * login screen.
 */
public class LandingPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);

        final EditText siteUrlField = findViewById(R.id.site_url);
        Button continueButton = findViewById(R.id.site_url_continue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = siteUrlField.getText().toString().trim();
                // The check runs after trim, so text made only of spaces counts as empty.
                if (url.isEmpty()) {
                    siteUrlField.setError("Please enter your site address");
                    siteUrlField.requestFocus();
                    return;
                }
                // ApiUrls appends "/api" to this address.
                while (url.endsWith("/")) {
                    // Each pass drops one slash, so "abc//" becomes "abc/" and then "abc" before
                    // it is saved.
                    url = url.substring(0, url.length() - 1);
                }
                SessionPrefs.getInstance().setCachedValue(url);
                Intent i = new Intent(LandingPage.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                // Finishing here takes this screen off the back stack once the address is stored.
                finish();
            }
        });
    }
}
