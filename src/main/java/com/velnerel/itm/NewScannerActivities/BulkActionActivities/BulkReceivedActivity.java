/*
 * Shows a bulk-received screen whose only behavior is navigation: the back image, its surrounding
 * layout and the close button all end in onBackPressed. onCreate sets the layout and the black
 * status bar, then wires the listeners.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velnerel.itm.R;

public class BulkReceivedActivity extends AppCompatActivity {
    Button closeButton;
    ImageView backButton;
    LinearLayout backLayout;

    /**
     * Finds the views, so this must run after setContentView, as onCreate does.
     */
    private void setupListeners() {
        backButton = findViewById(R.id.bulk_back_btn);
        backLayout = findViewById(R.id.bulk_back_btn1);
        closeButton = findViewById(R.id.close_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The layout and the close button both forward to the back image, so any later change to
        // back handling goes in one place.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.performClick();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.performClick();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_received);


        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
        }
        setupListeners();
    }
}
