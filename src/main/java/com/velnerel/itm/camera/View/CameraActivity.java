/*
 * Shows a full-screen camera preview in a SurfaceView and, alongside it, keeps the device's
 * coordinates in session preferences. onCreate binds the layout, and setupViews wires the buttons,
 * registers the surface callback and builds the Play services client. The camera starts in
 * surfaceCreated and is released in surfaceDestroyed. Location runs as a chain of callbacks:
 * onConnected checks the grant, a permission or settings prompt may return through
 * onRequestPermissionsResult or onActivityResult, and startLocationUpdates then feeds
 * onLocationChanged. A static binding lets the static showCapturedImage swap to the captured-photo
 * layout.
 */
package com.velnerel.itm.camera.View;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.velnerel.itm.R;
import com.velnerel.itm.binding.BindingBase;
import com.velnerel.itm.photo.PhotoCamera;
import com.velnerel.itm.preview.PreviewSize;
import com.velnerel.itm.data.AuditPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.ShutterCallback,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener{
    /**
     * Replaced with a new PhotoCamera on every startCamera call; the old one must be released
     * first, as the retake handler and surfaceDestroyed do.
     */
    PhotoCamera preview;
    SurfaceHolder surfaceHolder;
    private Location lastLocation;
    private GoogleApiClient googleApiClient;
    /**
     * Static so that showCapturedImage, which has no instance, can reach the views; it is set in
     * onCreate, so that method must not run before this activity has been created.
     */
    private static BindingBase binding;
    /**
     * Called from onConnected. Without the grant it asks for fine location with request code 2,
     * and the answer arrives in onRequestPermissionsResult, which checks the grant itself rather
     * than the code; with the grant it starts updates at once.
     */
    private void checkLocationPermission()
    {
        int location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (location != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),2);
                Log.e("SITM","Empty");
            }
        }
        else
        {
            Log.e("SITM"," checkPermissions mylocation");
            startLocationUpdates();
        }
    }
    /**
     * Nothing happens unless the client exists, is connected and fine location is granted. Every
     * caller can reach this without the grant having been checked again.
     */
    private void startLocationUpdates() {
        if(googleApiClient != null){
            if(googleApiClient.isConnected())
            {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Seeds lastLocation with the fused provider's cached fix before any update
                    // arrives; this can be null when no fix is known yet.
                    lastLocation =
                            LocationServices.FusedLocationApi.getLastLocation
                                    (googleApiClient);

                    // Setting both the interval and the fastest interval to 3000 ms means fixes
                    // arrive about every 3 s and no faster, even when other sources produce them
                    // more often.
                    LocationRequest mLocationRequest = new LocationRequest();
                    mLocationRequest.setInterval(3000);
                    mLocationRequest.setFastestInterval(3000);
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new
                            LocationSettingsRequest.Builder();
                    builder.addLocationRequest(mLocationRequest);
                    builder.setAlwaysShow(true);

                    // Updates go to onLocationChanged because this activity is the
                    // LocationListener; the request is made before the settings check below has
                    // answered.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest
                            , this);
                    // The settings result decides what follows: SUCCESS re-reads the cached fix,
                    // RESOLUTION_REQUIRED opens the system prompt with request code 1, which
                    // returns to onActivityResult, and any other code is ignored.
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                            builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:

                                    if (ContextCompat.checkSelfPermission
                                            (CameraActivity.this,
                                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        lastLocation =
                                                LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                                    }

                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    try {
                                        status.startResolutionForResult(CameraActivity.this, 1);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                            }
                        }
                    });
                }
            }}
    }
    /**
     * Switches from the camera layout to the preview layout and shows the bitmap held in
     * AuditPrefs.photo.
     */
    public static void showCapturedImage() {
        binding.cameraLayout.setVisibility(View.GONE);
        binding.previewLayout.setVisibility(View.VISIBLE);
        binding.capturedImageView.setImageBitmap(AuditPrefs.getInstance().photo);
    }
    /**
     * Starts in camera mode. Adding this activity as the holder's callback is what later triggers
     * startCamera through surfaceCreated, and building the client last starts the location chain.
     */
    private void setupViews() {
        binding.cameraLayout.setVisibility(View.VISIBLE);
        binding.previewLayout.setVisibility(View.GONE);
        surfaceHolder = binding.surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        binding.captureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Focusing and taking the picture are both left to PhotoCamera.
                preview.focusAndCapture();
            }
        });
        binding.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        binding.retakeButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                binding.cameraLayout.setVisibility(View.VISIBLE);
                binding.previewLayout.setVisibility(View.GONE);
                // Stores the four-character text "null", not a null reference, before going back
                // to camera mode.
                AuditPrefs.getInstance().filePath="null";
                // Builds a fresh PhotoCamera, so the current one frees the camera first.
                preview.release();
                startCamera();
            }
        });
        buildGoogleApiClient();


    }
    /**
     * The display size is read only for the log; the preview size is fixed at 1920x1080 whatever
     * the screen. The shutter callback is this activity, whose onShutter is empty.
     */
    private void startCamera()
    {
        preview = new PhotoCamera(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Log.e("SITM","width main = " + width + "hight main = " + height);

        preview.applyPreviewSize(new PreviewSize(1920,1080));
        preview.setShutterCallback(this);

        preview.startPreview(binding.surfaceView);

    }
    @Override
    public void onShutter() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigns the static binding that setupViews and showCapturedImage rely on, so it must
        // come before setupViews.
        binding = DataBindingUtil.setContentView(this, R.layout.camera_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupViews();
    }
    /**
     * The camera is started only once the surface exists, since startPreview renders into
     * binding.surfaceView.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        startCamera();
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.d("SITM","surfaceChanged");
    }
    /**
     * Frees the camera whenever the surface goes away; when it comes back, surfaceCreated builds a
     * new PhotoCamera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        preview.release();
    }
    /**
     * Only request code 1, the location-settings prompt, is handled: accepting it retries
     * startLocationUpdates, and cancelling it leaves the screen through onBackPressed. Other
     * result codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e("SITM"," onActions mylocation");
                        startLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        Log.e("SITM"," onBackPressed");
                        CameraActivity.this.onBackPressed();
                        break;
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is read from the system rather than from grantResults, so this branch runs for
        // any request code, and a denial calls finish() before the switch below still runs.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.e("SITM"," onRequestPermissionsResult mylocation");
            startLocationUpdates();
        } else {
            Log.e("SITM","finish");
            CameraActivity.this.finish();
        }
        // For request code 0 the camera starts only when the first three results are granted;
        // otherwise the activity finishes. Code 2 from checkLocationPermission matches no case
        // here.
        switch (requestCode) {
            case 0:

                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED && grantResults[1] == PackageManager
                        .PERMISSION_GRANTED && grantResults[2] == PackageManager
                        .PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    CameraActivity.this.finish();
                }
                break;
        }
    }
    /**
     * enableAutoManage ties the client's connection to this activity's lifecycle and reports
     * failures to this activity; connect() is also called here at once, and onConnected carries on
     * from there.
     */
    private synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.enableAutoManage(this,0 /* clientId */, this);
        apiClientBuilder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this);
        apiClientBuilder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        apiClientBuilder.addApi(LocationServices.API);
        googleApiClient = apiClientBuilder.build();
        googleApiClient.connect();
    }
    /**
     * Entry to the location chain: nothing about location happens until the client has connected.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Writes the fix as ", latitude / longitude" into SessionPrefs and saves it; for example, 12.5
     * and 77.25 give ", 12.5 / 77.25". A null location is still stored in lastLocation but writes
     * nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation=location;
        if(lastLocation!=null)
        {
            Double lattitude = lastLocation.getLatitude();
            Double longitude = lastLocation.getLongitude();
            String lat = "Latitude : " + lattitude;
            String longi = "Longitude : " + longitude;
            SessionPrefs.getInstance().currentLocation=", "+lattitude+" / "+longitude;
            SessionPrefs.getInstance().saveSitePrefs(this);
        }


    }



}
