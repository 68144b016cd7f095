/*
 * Collects the origin, destination and expected receive date for a bulk transfer of the device ids
 * in ScanPrefs.batchList, then posts them to the bulk transfer API. Locations are chosen through
 * one shared DevicePickerFragment: each button writes pickerType and pickerField into the
 * DeviceFormState singleton before showing it. applyOriginLocation and applyDestinationLocation
 * copy the picked name and id back onto the buttons and into fields. The date comes from a
 * DatePickerDialog handled by TransferDateSetListener. On a successful reply, the counts and
 * per-device results are stored in ScanPrefs and BulkResultActivity is opened to show them.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkResultActivities.BulkResultActivity;
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.picker.DeviceFormState;
import com.velnerel.itm.picker.DevicePickerFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkTransferActivity extends AppCompatActivity {
    Button originButton, destinationButton, expectedDateButton, closeButton, saveButton;
    /**
     * Ids of the chosen locations, null until applyOriginLocation or applyDestinationLocation sets
     * them; submitTransfer sends a null id as an empty string.
     */
    String originLocation, destinationLocation;
    RequestQueue requestQueue;
    LinearLayout backButtonLayout;
    ImageView backButton;
    ProgressDialog progressDialog;
    ArrayList<String> deviceIds;
    /**
     * The device ids as one comma-separated string, sent as device_id.
     */
    String deviceIdsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_transfer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }
        initViews();
    }

    private void hideKeyboard() {
        // Only hide when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initViews() {
        originButton = findViewById(R.id.origin_location);
        destinationButton = findViewById(R.id.destination_location);
        Button transferDateButton = findViewById(R.id.transfer_date);
        expectedDateButton = findViewById(R.id.expected_receive_date);
        backButton = findViewById(R.id.bulk_back_btn);
        backButtonLayout = findViewById(R.id.bulk_back_btn1);
        closeButton = findViewById(R.id.close_button);
        saveButton = findViewById(R.id.save_tansfer_button);


        deviceIds = new ArrayList<>();
        deviceIds = ScanPrefs.getInstance().batchList;
        // String.valueOf on the list gives "[12, 15]"; stripping the brackets leaves "12, 15",
        // with ", " between ids.
        deviceIdsText = String.valueOf(deviceIds);
        deviceIdsText = deviceIdsText.replace("[","");
        deviceIdsText = deviceIdsText.replace("]","");

        Log.i("SITM", String.valueOf(deviceIds));
        Log.i("SITM", "IDS : " + deviceIdsText);

        final FragmentManager fragmentmanagerLocation = getSupportFragmentManager();
        // One picker instance serves both buttons; it learns which field to fill only from the
        // DeviceFormState values written just before show.
        final DevicePickerFragment pickerLocation = new DevicePickerFragment();

        originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared state is reset and saved first, so no pickerField from an earlier
                // pick is carried into this one.
                clearOriginLocation();
                DeviceFormState.getInstance().pickerType = "bulk_origin_location";
                DeviceFormState.getInstance().pickerField = "bulk_transfer_origin_location";
                DeviceFormState.getInstance().save(BulkTransferActivity.this);
                pickerLocation.show(fragmentmanagerLocation, "usernames");

            }
        });

        destinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A destination can be picked only once the origin button has text, so the origin
                // is chosen first.
                if (originButton.getText().toString().length() > 0) {
                    // Clears pickerField before writing the destination values, as the origin
                    // button does.
                    clearOriginLocation();
                    DeviceFormState.getInstance().pickerType = "bulk_destination_location";
                    DeviceFormState.getInstance().pickerField = "bulk_transfer_destination_location";
                    DeviceFormState.getInstance().save(BulkTransferActivity.this);
                    pickerLocation.show(fragmentmanagerLocation, "usernames");
                } else {
                    Toast.makeText(getApplicationContext(), "Please choose orgin location.", Toast.LENGTH_LONG).show();
                }
            }
        });


        // The dialog opens on today's date; Calendar.MONTH is zero-based, which is also what
        // DatePickerDialog expects.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = df.format(Calendar.getInstance().getTime());

        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        expectedDateButton.setOnClickListener(v -> {

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new TransferDateSetListener(BulkTransferActivity.this), year, month, day);
            // The minimum date is one second before now, so today stays selectable while earlier
            // days are disabled.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();

        });

        // Shows an expected date kept in ScanPrefs from an earlier pick.
        if (ScanPrefs.getInstance().bulkExpectedDate.length() > 0) {
            expectedDateButton.setText(ScanPrefs.getInstance().bulkExpectedDate);
        }

        backButton.setOnClickListener(v -> BulkTransferActivity.this.onBackPressed());
        // The back layout and the close button both route through backButton, so all three leave
        // the screen the same way.
        backButtonLayout.setOnClickListener(v -> backButton.performClick());
        closeButton.setOnClickListener(v -> backButton.performClick());
        saveButton.setOnClickListener(v -> {
            if (NetworkUtils.isNetworkAvailable(BulkTransferActivity.this)) {
                // This call only queues the request. Volley delivers its callbacks on the main
                // thread after this handler returns, so progressDialog exists before either
                // callback dismisses it.
                submitTransfer();
                progressDialog = new ProgressDialog(BulkTransferActivity.this);
                progressDialog.setMessage("Checkout Your Device");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }
            hideKeyboard();
        });

    }

    /**
     * Resets only pickerField and persists it. Stored origin and destination ids and names are
     * left unchanged.
     */
    public void clearOriginLocation() {
        DeviceFormState.getInstance().pickerField = "";
        DeviceFormState.getInstance().save(this);
    }

    /**
     * Reads the picked origin name and id from DeviceFormState.
     */
    public void applyOriginLocation() {
        originButton.setText(DeviceFormState.getInstance().originName);
        originLocation = DeviceFormState.getInstance().originId;
    }

    public void applyDestinationLocation() {
        // Compares against the origin stored in DeviceFormState. When the ids match, the toast is
        // shown and the earlier destination, both on screen and in destinationLocation, is left
        // unchanged.
        if (!DeviceFormState.getInstance().originId.equals(DeviceFormState.getInstance().destinationId)) {
            destinationButton.setText(DeviceFormState.getInstance().destinationName);
            destinationLocation = DeviceFormState.getInstance().destinationId;
        } else {
            Toast.makeText(this, "Orgin & Destination Location are same please change Location", Toast.LENGTH_LONG).show();
        }
    }

    private void submitTransfer() {
        // Values are captured when the request is built, so later changes on screen do not alter
        // what getParams sends.
        final String origin = originLocation;
        final String destination = destinationLocation;
        final String expectedDate = expectedDateButton.getText().toString().trim();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bulkTransferUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);

                            // getString throws if any of these keys is missing; the catch then
                            // dismisses the dialog and the result screen is not opened.
                            ScanPrefs.getInstance().bulkResultSuccess = responseObject.getString("success_count");
                            ScanPrefs.getInstance().bulkResultFailure = responseObject.getString("failure_count");
                            ScanPrefs.getInstance().bulkResultBatchCode = responseObject.getString("batch_code");
                            ScanPrefs.getInstance().bulkResultBatchId = responseObject.getString("transfer_id");
                            JSONArray array = responseObject.getJSONArray("data");
                            ScanPrefs.getInstance().jsonResults = array;
                            // The "Transfer" page value makes BulkResultActivity show the batch
                            // code and transfer id.
                            ScanPrefs.getInstance().bulkResultPage = "Transfer";
                            ScanPrefs.getInstance().saveBulkResult(getApplicationContext());

                            Intent Result = new Intent(BulkTransferActivity.this, BulkResultActivity.class);
                            Result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(Result);
                            progressDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error only closes the progress dialog; nothing is
                        // shown to the user and the form stays as it was.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The session token sent with every request.
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                // Matches the form-encoded body that Volley builds from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("device_id", deviceIdsText);
                params.put("transfer_from", origin == null ? "" : origin);
                params.put("transfer_to", destination == null ? "" : destination);
                params.put("expected_received_date", expectedDate);

                return params;
            }
        };

        // A new request queue is created on each submit.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


}
