/*
 * Runs a camera barcode scan for the bulk asset action named in ScanPrefs.bulkAction. The Mobile
 * Vision detector hands each frame's barcodes to a processor, which posts to the UI thread; there,
 * one capture is accepted per press of the scan button. handleCapturedBarcode keeps codes that
 * contain the session's cached value and stores their last path segment in scannedCodes, which is
 * shared with ScanPrefs.batchList. For check-in, check-out and transfer it then sends that tag
 * through processScan as a Volley POST, and each reply adds a ScanItem row to the static
 * scannedItems list shown in the RecyclerView. The bottom button either strips invalid rows or
 * opens the follow-up screen for the action, and the static lists, views and adapter let static
 * helpers change the current screen.
 */
package com.velnerel.itm.NewScannerActivities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckInActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckOutActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkReceivedActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkTransferActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkVerifyAuditActivity;
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scanning is a cycle: the scan button arms one capture, the detector callback accepts a code, and
 * handleCapturedBarcode disarms it again by setting ScanPrefs.setScan to "no_scan".
 */
public class BulkScannerActivity extends AppCompatActivity {

    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Holds the detections of the latest non-empty frame. The runnable posted from the detector
     * thread reads it later, on the UI thread.
     */
    SparseArray<Barcode> detectedBarcodes;
    TextView barcodeValueText, capturingText;
    /**
     * Holds the last path segment of the captured code. This is the tag that is stored and sent as
     * the request's id.
     */
    String scannedTag = "";
    SurfaceView cameraSurfaceView;
    /**
     * Holds the accepted code. An empty value means the next armed frame may capture;
     * startDetection compares it with each frame to tell a held code from a new one.
     */
    public String barcodeValue = "";
    public Long lastScanTime;
    /**
     * True only for a capture made in the armed branch of startDetection. When it is false,
     * handleCapturedBarcode just relabels the status and logs.
     */
    boolean captured = false;
    Uri scanUri;
    MediaPlayer beepPlayer;
    /**
     * These lists are static and recreated in initViews, so the static helpers below always work
     * on the lists of the most recently created screen.
     */
    public static ArrayList<ScanItem> scannedItems;
    public static ArrayList<String> scannedCodes;
    public static ScannedAssetAdapter scanAdapter;
    RecyclerView scanRecyclerView;
    static TextView removeInvalidButton, totalScanCountText, invalidCountText;
    /**
     * The value shown is set in two ways: from the list size in updateTotalCount, and from
     * ScanPrefs.scanCount plus one after a capture.
     */
    static Integer totalCount = 0;
    static CardView removeInvalidCard;
    CardView totalCard;
    TextView methodNameText;

    static CardView invalidCard;
    ProgressDialog progressDialog;

    /**
     * Each action has its own queue, created lazily on its first request and kept for the
     * activity's lifetime.
     */
    RequestQueue checkInQueue, checkOutQueue, transferQueue;

    FloatingActionButton scanFab;
    TextView noDataText;

    /**
     * Only these three actions send a request. For "Received Transfer" or "Verify Audit", the tag
     * is still added to scannedCodes, but no row is added for it.
     */
    private void processScan(String barcode) {
        if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Check In")) {
            checkIn(barcode);
        } else if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Check Out")) {
            checkOut(barcode);
        } else if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Create Transfer")) {
            transfer(barcode);
        }
    }

    /**
     * List.remove(Object) drops the first row equal to id. For a row made from a foreign code, the
     * tag is the full scanned text, which was never put in scannedCodes, so the second removal
     * finds nothing.
     */
    public static void removeScannedItem(Object id) {
        scannedItems.remove(id);
        Log.i("SITM", "scan_device_id array : " + ScanPrefs.getInstance().batchList);
        scanAdapter.notifyDataSetChanged();
        // batchList is the same list as scannedCodes, so one removal of the row's tag serves both.
        scannedCodes.remove(((ScanItem) id).getAssetTag());
        Log.i("SITM", ":Scanner bulkScannerItem " + scannedItems.toString());
        Log.i("SITM", "scanned array : " + scannedCodes);
        updateTotalCount();
    }

    /**
     * Posts the tag as a check-in and turns the JSON reply into one row. The dialog cannot be
     * cancelled, so both listeners must dismiss it.
     */
    private void checkIn(String barcode) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bulkCheckinDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            Log.i("SITM", "Respose : " + response);
                            JSONObject obj = new JSONObject(response);
                            // The three statuses are tested separately. A reply with any other
                            // status, or with an empty "Success" data array, adds no row but still
                            // clears the dialog.
                            if (obj.getString("status").equalsIgnoreCase("Success")) {
                                JSONArray dataArray = obj.getJSONArray("data");

                                // Only the first element of data is used, even if the server
                                // returns more.
                                if (dataArray.length() > 0) {
                                    JSONObject dataobj = dataArray.getJSONObject(0);
                                    String asset_tag = dataobj.getString("asset_tag");
                                    String current_status = dataobj.getString("current_status");
                                    String assigned_for_text = dataobj.getString("assigned_for_text");
                                    String checkout = dataobj.getString("checkout");
                                    String place_loc = dataobj.getString("place_loc");
                                    String loc_name = dataobj.getString("loc_name");

                                    String location;
                                    // The server sends the literal text "null" for no place.
                                    // Example: assigned_for_text "Store", checkout "Open" and
                                    // place_loc "null" give "Store - Open"; with place_loc "Shelf
                                    // 2" they give "Store : Shelf 2 - Open".
                                    if (place_loc.equalsIgnoreCase("null")) {
                                        location = assigned_for_text + " - " + checkout;
                                    } else {
                                        location = assigned_for_text + " : " + place_loc + " - " + checkout;
                                    }
                                    // A "Yes" flag marks the row as valid, and the remove-invalid
                                    // handler keeps it. The string "null" fills the unused reason.
                                    ScanItem newItem = new ScanItem(asset_tag, "Yes", location, "null");
                                    scannedItems.add(newItem);
                                    // A new adapter is built over the same list on each reply,
                                    // instead of notifying the existing one, so the static
                                    // scanAdapter always points at the adapter on screen.
                                    scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                    scanRecyclerView.setAdapter(scanAdapter);
                                    progressDialog.dismiss();
                                    Log.i("SITM", ":Scanner items " + scannedItems.toString());
                                }
                            }
                            if (obj.getString("status").equalsIgnoreCase("Failure")) {
                                String status = obj.getString("msg");
                                String data = obj.getString("data");
                                // On failure, the row's tag comes from the server's data field
                                // rather than the scanned tag, and the message becomes the reason.
                                ScanItem newItem = new ScanItem(data, "No", "null", status);
                                scannedItems.add(newItem);
                                scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                scanRecyclerView.setAdapter(scanAdapter);
                                progressDialog.dismiss();
                                Log.i("SITM", ":Scanner items " + scannedItems.toString());
                            }
                            if (obj.getString("status").equalsIgnoreCase("Danger")) {
                                String status = obj.getString("msg");
                                // A "Danger" reply carries no data, so the row is keyed by the tag
                                // that was sent.
                                ScanItem newItem = new ScanItem(barcode, "No", "null", status);
                                scannedItems.add(newItem);
                                scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                scanRecyclerView.setAdapter(scanAdapter);
                                progressDialog.dismiss();
                                Log.i("SITM", ":Scanner items " + scannedItems.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.i("SITM", "ERROR : " + error);
                // A ServerError and a NoConnectionError are told apart. Every other VolleyError,
                // not only a timeout, shows the timeout message.
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The session token is read when the request is sent, not when it is built.
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The body is form-encoded. action_type picks the operation, and id is the scanned
                // tag.
                params.put("action_type", "checkin");
                params.put("id", barcode);
                return params;
            }
        };
        // The queue is created on the first scan and reused for later scans.
        if (checkInQueue == null) {
            checkInQueue = Volley.newRequestQueue(this);
        }
        checkInQueue.add(stringRequest);
    }

    /**
     * Works like checkIn but posts a check-out. A successful row uses only loc_name as its
     * location.
     */
    private void checkOut(String barcode) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bulkCheckoutDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            Log.i("SITM", "Respose : " + response);
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equalsIgnoreCase("Success")) {
                                JSONArray dataArray = obj.getJSONArray("data");

                                if (dataArray.length() > 0) {
                                    JSONObject dataobj = dataArray.getJSONObject(0);
                                    String asset_tag = dataobj.getString("asset_tag");
                                    String current_status = dataobj.getString("current_status");
                                    String loc_name = dataobj.getString("loc_name");

                                    ScanItem newItem = new ScanItem(asset_tag, "Yes", loc_name, "null");
                                    scannedItems.add(newItem);
                                    scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                    scanRecyclerView.setAdapter(scanAdapter);
                                    progressDialog.dismiss();
                                }
                            }
                            if (obj.getString("status").equalsIgnoreCase("Failure")) {
                                String status = obj.getString("msg");
                                String data = obj.getString("data");
                                ScanItem newItem = new ScanItem(data, "No", "null", status);
                                scannedItems.add(newItem);
                                scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                scanRecyclerView.setAdapter(scanAdapter);
                                progressDialog.dismiss();
                            }
                            if(obj.getString("status").equalsIgnoreCase("Danger")){
                                String status = obj.getString("msg");
                                ScanItem newItem = new ScanItem(barcode, "No", "null", status);
                                scannedItems.add(newItem);
                                scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                scanRecyclerView.setAdapter(scanAdapter);
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.i("SITM", "ERROR : " + error);
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action_type", "checkout");
                params.put("id", barcode);
                return params;
            }
        };
        if (checkOutQueue == null) {
            checkOutQueue = Volley.newRequestQueue(this);
        }
        checkOutQueue.add(stringRequest);
    }

    /**
     * Works like checkOut but posts a transfer to its own URL and queue.
     */
    private void transfer(String barcode) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bulkTransferDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            Log.i("SITM", "Respose : " + response);
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equalsIgnoreCase("Success")) {
                                JSONArray dataArray = obj.getJSONArray("data");

                                if (dataArray.length() > 0) {
                                    JSONObject dataobj = dataArray.getJSONObject(0);
                                    String asset_tag = dataobj.getString("asset_tag");
                                    String current_status = dataobj.getString("current_status");
                                    String loc_name = dataobj.getString("loc_name");

                                    ScanItem newItem = new ScanItem(asset_tag, "Yes", loc_name, "null");
                                    scannedItems.add(newItem);
                                    scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                    scanRecyclerView.setAdapter(scanAdapter);
                                    progressDialog.dismiss();
                                }
                            }
                            if (obj.getString("status").equalsIgnoreCase("Failure")) {
                                String status = obj.getString("msg");
                                String data = obj.getString("data");
                                ScanItem newItem = new ScanItem(data, "No", "null", status);
                                scannedItems.add(newItem);
                                scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                scanRecyclerView.setAdapter(scanAdapter);
                                progressDialog.dismiss();
                            }
                            if(obj.getString("status").equalsIgnoreCase("Danger")){
                                String status = obj.getString("msg");
                                ScanItem newItem = new ScanItem(barcode, "No", "null", status);
                                scannedItems.add(newItem);
                                scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                                scanRecyclerView.setAdapter(scanAdapter);
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.i("SITM", "ERROR : " + error);
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action_type", "transfer");
                params.put("id", barcode);
                return params;
            }
        };
        if (transferQueue == null) {
            transferQueue = Volley.newRequestQueue(this);
        }
        transferQueue.add(stringRequest);
    }

    /**
     * Static so that code holding no activity reference can switch the footer into remove mode. It
     * relies on the static views assigned in initViews.
     */
    public static void showRemoveInvalid(int size) {
        invalidCountText.setText(String.valueOf(size));
        removeInvalidButton.setText("Remove Invalid");
        removeInvalidCard.setVisibility(View.VISIBLE);
        invalidCard.setVisibility(View.VISIBLE);
    }

    /**
     * Because invalidCard is hidden just before the check, the button always ends up reading
     * "Next", whatever size is passed. failedIcon "show" makes later updateButtons calls keep that
     * state.
     */
    public static void showNextButton(int size) {
        invalidCountText.setText(String.valueOf(size));
        if (invalidCountText.getText().toString().equalsIgnoreCase("0")) {
            removeInvalidButton.setText("Next");
        }
        ScanPrefs.getInstance().failedIcon = "show";
        removeInvalidCard.setVisibility(View.VISIBLE);
        invalidCard.setVisibility(View.GONE);
        if (invalidCard.getVisibility() == View.GONE) {
            removeInvalidButton.setText("Next");
            ScanPrefs.getInstance().failedIcon = "show";
        }
    }

    /**
     * Picks the follow-up screen from the same bulkAction text. An unknown action leaves the user
     * on this screen.
     */
    private void openNextActivity() {
        Intent i;
        if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Check In")) {
            i = new Intent(BulkScannerActivity.this, BulkCheckInActivity.class);
        } else if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Check Out")) {
            i = new Intent(BulkScannerActivity.this, BulkCheckOutActivity.class);
        } else if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Create Transfer")) {
            i = new Intent(BulkScannerActivity.this, BulkTransferActivity.class);
        } else if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Received Transfer")) {
            i = new Intent(BulkScannerActivity.this, BulkReceivedActivity.class);
        } else if (ScanPrefs.getInstance().bulkAction.equalsIgnoreCase("Verify Audit")) {
            i = new Intent(BulkScannerActivity.this, BulkVerifyAuditActivity.class);
        } else {
            return;
        }
        startActivity(i);
    }

    /**
     * Binds the views, builds fresh shared lists, and clears any selection left in ScanPrefs
     * before the first scan. It runs only when a session token exists.
     */
    private void initViews() {
        scannedItems = new ArrayList<>();
        scannedCodes = new ArrayList<>();
        beepPlayer = MediaPlayer.create(BulkScannerActivity.this, R.raw.soho);
        cameraSurfaceView = findViewById(R.id.surfaceView_bulk);
        scanRecyclerView = findViewById(R.id.bulk_scanner);
        barcodeValueText = findViewById(R.id.txtBarcodeValue_bulk);
        removeInvalidButton = findViewById(R.id.remove_invalid_btn);
        removeInvalidCard = findViewById(R.id.remove_invalid_card);
        removeInvalidCard.setVisibility(View.GONE);
        invalidCard = findViewById(R.id.invalid_card);
        invalidCard.setVisibility(View.GONE);
        totalCard = findViewById(R.id.total_card);
        totalCard.setVisibility(View.GONE);
        capturingText = findViewById(R.id.capturing_txt);
        scanFab = findViewById(R.id.scan_fab);
        methodNameText = findViewById(R.id.method_name);
        totalScanCountText = findViewById(R.id.total_scan_count);
        invalidCountText = findViewById(R.id.scan_invalid_count);
        noDataText = findViewById(R.id.no_data);

        // The selection is persisted after the reset, so the next screen does not start with an
        // earlier run's choice.
        ScanPrefs.getInstance().selectedData = null;
        ScanPrefs.getInstance().selectionText = " ";
        ScanPrefs.getInstance().selectionId = "0";
        ScanPrefs.getInstance().secondSelectionId = "0";
        ScanPrefs.getInstance().saveSelection(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait... ");
        // Blocks touches while a request is in flight. Every response and error path dismisses it.
        progressDialog.setCancelable(false);

        // Each press refreshes the footer, arms a single capture, and re-installs the detector
        // processor. setProcessor replaces any earlier processor.
        scanFab.setOnClickListener(view -> {
            updateButtons();
            ScanPrefs.getInstance().setScan = "ok_scan";
            ScanPrefs.getInstance().saveScan(getApplicationContext());
            startDetection();
        });

        scanRecyclerView.setHasFixedSize(true);
        scanRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // "Remove Invalid" drops the rows that were refused, so their codes are not submitted;
        // "Next" goes on to the action's screen.
        removeInvalidButton.setOnClickListener(view -> {
            if (removeInvalidButton.getText().toString().equalsIgnoreCase("Remove Invalid")) {
                // Iterates over a copy because removeScannedItem changes scannedItems. Removing
                // from the list while looping over it directly would throw
                // ConcurrentModificationException.
                for (ScanItem item : new ArrayList<>(scannedItems)) {
                    if (item.getUrlCheck().equalsIgnoreCase("No")) {
                        removeScannedItem(item);
                    }
                }
                // Passing 0 resets the invalid count and switches the button to "Next", so the
                // second press opens the next screen.
                showNextButton(0);
            } else {
                openNextActivity();
            }
        });
        methodNameText.setText("Bulk " + ScanPrefs.getInstance().bulkAction);
    }

    /**
     * Static so that code outside this activity can refresh the count after removing rows. It
     * counts every row, valid or not.
     */
    public static void updateTotalCount() {
        totalCount = scannedItems.size();
        totalScanCountText.setText(String.valueOf(totalCount));
    }

    /**
     * Turns the accepted code into a tag and decides between a server check and a local invalid
     * row. It is also reached with captured false, and then it only relabels the status.
     */
    public void handleCapturedBarcode() {
        capturingText.setText("Captured");

        if (barcodeValue.length() > 0) {
            if (captured) {
                scanUri = Uri.parse(barcodeValue);
                // Only the last path segment is kept. A code of the form base/asset/A123 gives the
                // tag "A123".
                scannedTag = scanUri.getLastPathSegment();
                if (barcodeValue.contains("/")) {
                    removeInvalidButton.setText("Next");
                }
                noDataText.setVisibility(View.GONE);
                scanRecyclerView.setVisibility(View.VISIBLE);
                // Only codes that contain the session's base URL belong to this organisation
                if (barcodeValue.contains(SessionPrefs.getInstance().cachedValue)) {
                    // Tags are added before the server answers, so a code the server refuses still
                    // stays in scannedCodes until its row is removed.
                    scannedCodes.add(scannedTag);
                    // This shares the list rather than copying it, so later adds and removes on
                    // scannedCodes also show through batchList.
                    ScanPrefs.getInstance().batchList = scannedCodes;
                    Log.i("SITM", "Array_list : " + scannedCodes);
                    processScan(scannedTag);
                } else {
                    // A foreign code never reaches the server. Its row keeps the full scanned text
                    // as the tag, and "No" marks it for removal.
                    ScanItem invalidItem = new ScanItem(barcodeValue, "No", "null", "Scanned device not belong to us");
                    scannedItems.add(invalidItem);
                    scanAdapter = new ScannedAssetAdapter(BulkScannerActivity.this, scannedItems);
                    scanRecyclerView.setAdapter(scanAdapter);
                }

                // Disarms scanning and persists that state, so frames that still show this code
                // hit the "ignored" branch of startDetection.
                ScanPrefs.getInstance().setScan = "no_scan";
                ScanPrefs.getInstance().saveScan(getApplicationContext());

                // The count shown here is the stored scanCount plus one, not the number of rows.
                totalCount = ScanPrefs.getInstance().scanCount + 1;
                updateButtons();
                totalScanCountText.setText(String.valueOf(totalCount));
            } else {
                Log.i("SITM", "Values Data : " + barcodeValue);
            }
        }
    }

    /**
     * Clears the stored scan count and opens the dashboard without calling super.
     */
    @Override
    public void onBackPressed() {
        ScanPrefs.getInstance().scanCount = 0;
        ScanPrefs.getInstance().saveScan(getApplicationContext());
        startActivity(new Intent(BulkScannerActivity.this, dashoard.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_scanner);
        // A token that is empty or the literal text "null" counts as logged out. The splash screen
        // is then opened in a fresh task, and this screen finishes without building its views.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent log = new Intent(getApplicationContext(), Splashpage.class);
            log.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(log);
            finish();
        } else {
            initViews();
        }
        // On API 21 and above, the status bar is drawn in black behind this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = BulkScannerActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }
    }

    /**
     * The camera is released on every pause. onResume builds a new detector and camera source, so
     * neither is reused after a pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("SITM", "onPause executions");
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("SITM", "onResume executions");
        startCamera();
    }

    /**
     * Installs a processor that runs on the detector's thread and posts each non-empty frame to
     * the UI thread. There, barcodeValue and setScan decide whether the frame captures, re-arms or
     * is ignored.
     */
    public void startDetection() {
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> items = detections.getDetectedItems();
                // Empty frames are dropped, so a code leaving the view does not reset the state by
                // itself.
                if (items.size() != 0) {
                    detectedBarcodes = items;
                    barcodeValueText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only an empty barcodeValue together with armed scanning captures. A
                            // single press therefore records at most one code until the state is
                            // cleared again.
                            if (barcodeValue.equals("") && ScanPrefs.getInstance().setScan.equalsIgnoreCase("ok_scan")) {
                                beepPlayer.start();
                                barcodeValueText.removeCallbacks(null);
                                barcodeValue = detectedBarcodes.valueAt(0).displayValue;
                                barcodeValueText.setText(barcodeValue);
                                Log.e("SITM", "SET TEXT : " + barcodeValueText.getText().toString());
                                lastScanTime = System.currentTimeMillis();
                                captured = true;
                                Log.d("SITM", "Barcode : " + barcodeValue);
                                // handleCapturedBarcode sets the status to "Captured", and the
                                // next line replaces it, so "Capturing..." is what stays on
                                // screen.
                                handleCapturedBarcode();
                                capturingText.setText("Capturing...");
                            } else if (!barcodeValue.equals(detectedBarcodes.valueAt(0).displayValue)) {
                                captured = false;
                                lastScanTime = System.currentTimeMillis();
                                if (barcodeValue.equals(barcodeValueText.getText().toString().trim())) {
                                    barcodeValue = "";
                                    lastScanTime = 0L;
                                    Log.d("SITM", "Equals 1 : " + detectedBarcodes.valueAt(0).displayValue);
                                } else {
                                    barcodeValue = detectedBarcodes.valueAt(0).displayValue;
                                    barcodeValueText.setText(barcodeValue);
                                    handleCapturedBarcode();
                                    Log.d("SITM", "Equals 2 : " + barcodeValueText.getText().toString().trim());
                                }
                                Log.d("SITM", "New Barcode Scanned : " + barcodeValue);
                            } else if (barcodeValue.equals(detectedBarcodes.valueAt(0).displayValue)
                                    && ScanPrefs.getInstance().setScan.equalsIgnoreCase("no_scan")) {
                                Log.d("SITM", "Barcode  Ignored ---------------" + barcodeValue);
                                capturingText.setText("Waiting For Capture");
                            } else {
                                barcodeValue = "";
                                lastScanTime = 0L;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * ScanPrefs.failedIcon picks the footer mode: "no_show" offers "Remove Invalid" with the
     * invalid count, and any other value offers "Next". The total card is shown in both modes.
     */
    public void updateButtons() {
        if (ScanPrefs.getInstance().failedIcon.equalsIgnoreCase("no_show")) {
            removeInvalidButton.setText("Remove Invalid");
            totalCard.setVisibility(View.VISIBLE);
            removeInvalidCard.setVisibility(View.VISIBLE);
            invalidCard.setVisibility(View.VISIBLE);
        } else {
            totalCard.setVisibility(View.VISIBLE);
            removeInvalidButton.setText("Next");
            removeInvalidCard.setVisibility(View.VISIBLE);
            invalidCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new detector and back-camera source on each resume. The preview size and frame rate
     * are only requested values.
     */
    public void startCamera() {
        Toast.makeText(getApplicationContext(), "QRcode scanner started", Toast.LENGTH_SHORT).show();
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1920, 1080)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build();
        cameraSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Camera permission is checked again when the surface appears. If it is
                    // missing, a request is made with code 201 and the preview does not start.
                    if (ContextCompat.checkSelfPermission(BulkScannerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(cameraSurfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(BulkScannerActivity.this, new String[]{Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // If the surface already exists, for example when resuming after a pause, surfaceCreated
        // may not fire again. The camera is therefore started here directly once the surface is
        // valid and permission is granted.
        if (cameraSurfaceView.getHolder().getSurface() != null && cameraSurfaceView.getHolder().getSurface().isValid()
                && ContextCompat.checkSelfPermission(BulkScannerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(cameraSurfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
