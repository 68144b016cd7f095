/*
 * Shows a verify-and-audit screen whose date-time label startClock refreshes about once a second;
 * the back image, the back layout and the close button all leave the screen. startClock passes
 * control between a background thread that sleeps and the UI thread that updates the label. The
 * loop stops through the destroyed flag set in onDestroy, together with isFinishing.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnerel.itm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BulkVerifyAuditActivity extends AppCompatActivity {
    ImageView backButton;
    LinearLayout backButtonLayout;
    Button closeButton;

    TextView dateTimeView, symbolView;
    /**
     * Static, so it is shared by every instance. startClock does nothing while it is false or
     * once the screen is finishing or destroyed.
     */
    public static boolean clockRunning = true;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_verify_audit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy. A pass already queued on the UI thread still updates the
        // label once, but its call to startClock returns early, so no new thread starts.
        destroyed = true;
        super.onDestroy();
    }

    private void initViews() {

        dateTimeView = findViewById(R.id.date_time);
        symbolView = findViewById(R.id.symbol);
        backButton = findViewById(R.id.bulk_back_btn);
        backButtonLayout = findViewById(R.id.bulk_back_btn1);
        closeButton = findViewById(R.id.close_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backButtonLayout.setOnClickListener(v -> backButton.performClick());
        closeButton.setOnClickListener(v -> backButton.performClick());

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The first update arrives after one second, so the label shows its layout text until
        // then.
        startClock();
    }

    /**
     * Each pass waits a second, then runs on the UI thread and schedules the next pass before
     * rewriting dateTimeView. The loop continues until the screen finishes or is destroyed.
     */
    void startClock() {
        if (!clockRunning || isFinishing() || destroyed)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps on a worker thread so the UI thread is not blocked; views are touched
                // only inside runOnUiThread.
                SystemClock.sleep(1000);
                BulkVerifyAuditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BulkVerifyAuditActivity.this.startClock();

                        // The separator is read from symbolView on every pass, so the label uses
                        // whatever symbolView shows at that moment.
                        String symbol = symbolView.getText().toString();
                        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        // "h:mm a" gives 12-hour time; for example, 16:07 shows as 4:07 PM, with
                        // the AM/PM text taken from the default locale.
                        String currentTime = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());
                        dateTimeView.setText(currentDate + " " + symbol + " " + currentTime);
                    }
                });
            }
        }).start();
    }
}
