/*
 * Runs a back-camera preview with a Mobile Vision barcode detector and hands the first decoded
 * value to another activity. The surface callback and onResume can both start the preview, each
 * only when the surface exists and camera permission is granted. onPause releases the camera
 * source, and the next onResume builds a new detector and source. Detections arrive on a
 * background thread and are posted to the main thread, where handOver saves DashboardPrefs, starts
 * the target activity and finishes this one.
 */
package com.velnerel.itm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.velnerel.itm.DeviceListPages.DeviceListpage;
import com.velnerel.itm.data.prefs.DashboardPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.dashoard;

import java.io.IOException;

/**
 * Scans one code and hands it to the page that asked for it (DashboardPrefs.deviceTagScanner,
 * the dashboard when none did) as the extra "display_Value". A code of this site is a URL whose
 * last path segment is the device id: that segment is passed and DashboardPrefs.scannerId becomes
 * "id". Any other code is passed as read, with an empty scannerId.
 */
public class ScannedBarcodeActivity extends AppCompatActivity {

    private BarcodeDetector barcodeDetector;
    /**
     * Rebuilt with the detector in startCamera, stopped in surfaceDestroyed and released in
     * onPause.
     */
    private CameraSource cameraSource;
    SurfaceView cameraSurfaceView;
    TextView barcodeValueText;
    /**
     * Detections keep arriving after the first one, so only the first is handed back.
     */
    boolean captured = false;
    /**
     * Set while the preview surface exists, so that onResume after the permission dialog starts
     * the preview on it.
     */
    boolean surfaceReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);
        cameraSurfaceView = findViewById(R.id.surfaceView_scan);
        barcodeValueText = findViewById(R.id.txtBarcodeValue_scan);
        // The preview needs an existing surface, so it is started from surfaceCreated rather than
        // from onCreate.
        cameraSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                // 201 identifies the camera request; after a grant, onResume starts the preview.
                if (ContextCompat.checkSelfPermission(ScannedBarcodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startPreview();
                } else {
                    ActivityCompat.requestPermissions(ScannedBarcodeActivity.this, new String[]{Manifest.permission.CAMERA}, 201);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                cameraSource.stop();
            }
        });
    }

    /**
     * The detector and camera source are rebuilt on every resume; onPause releases them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // startCamera runs first, so startPreview starts the new source and not the one released
        // in onPause.
        startCamera();
        if (surfaceReady
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.release();
    }

    private void startCamera() {
        // ALL_FORMATS lets the detector decode any supported symbology, QR and linear codes alike.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // The size and frame rate are requests; the camera source picks the nearest supported
        // values.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1920, 1080)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames without a code are skipped; with several codes in view, only the entry at
                // index 0 is used.
                if (barcodes.size() != 0) {
                    final String code = barcodes.valueAt(0).displayValue;
                    // Detections arrive on the detector's thread; the hand-over runs on the main
                    // thread.
                    barcodeValueText.post(new Runnable() {
                        @Override
                        public void run() {
                            handOver(code);
                        }
                    });
                }
            }
        });
    }

    private void startPreview() {
        try {
            // Needs the camera permission; both callers check it before calling.
            cameraSource.start(cameraSurfaceView.getHolder());
        } catch (IOException e) {
            // A start failure is only logged; the screen then shows no preview and nothing is
            // handed over.
            e.printStackTrace();
        }
    }

    void handOver(String code) {
        // Called from runnables posted to the main thread, so this check and the set below do not
        // race between detections.
        if (captured) {
            return;
        }
        captured = true;
        barcodeValueText.setText(code);

        String value = code;
        // A code counts as this site's when it contains the cachedValue of SessionPrefs anywhere;
        // for such a code whose path ends in the segment 42, value becomes "42".
        if (code.contains(SessionPrefs.getInstance().cachedValue)) {
            value = Uri.parse(code).getLastPathSegment();
            DashboardPrefs.getInstance().scannerId = "id";
        } else {
            DashboardPrefs.getInstance().scannerId = "";
        }
        // Saved to storage, so the value persists after this activity finishes.
        DashboardPrefs.getInstance().saveScannerId(this);

        Intent back;
        // Only "DeviceListpage", in any letter case, routes to the list page; any other value,
        // including empty, goes to the dashboard.
        if (DashboardPrefs.getInstance().deviceTagScanner.equalsIgnoreCase("DeviceListpage")) {
            back = new Intent(this, DeviceListpage.class);
        } else {
            back = new Intent(this, dashoard.class);
        }
        // The request is answered, so a later scan from the dashboard does not go to the list.
        DashboardPrefs.getInstance().deviceTagScanner = "";
        DashboardPrefs.getInstance().saveDevicePrefs(this);

        // Carries the id segment or the raw code; scannerId, saved above, tells which.
        back.putExtra("display_Value", value);
        // No animation plus finish makes the return look immediate and keeps the scanner off the
        // back stack.
        back.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(back);
        finish();
    }
}
