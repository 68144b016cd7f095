/*
 * Collects check-in details for a batch of scanned devices and posts them in one form request. The
 * device ids come from ScanPrefs.batchList, the status choices from SessionPrefs.rolesArray and
 * the stock place from PlaceFragment through AppSessionStore, while the date and note are kept as
 * drafts in CheckinCheckoutStore. Hidden text views carry the chosen status and place ids from the
 * pickers to submitCheckIn, which reads every value back from the views. A parsed reply is stored
 * in ScanPrefs and BulkResultActivity is opened to show it; going back clears the saved place,
 * date and note.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanValue;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.CheckinCheckoutStore;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.picker.AppSessionStore;
import com.velnerel.itm.picker.PlaceFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkCheckInActivity extends AppCompatActivity {
    LinearLayout backButtonLayout;
    ImageView backButton;
    /**
     * Shown while the bulk request runs; it is created on each save click and dismissed by both
     * response callbacks.
     */
    ProgressDialog checkoutDialog;
    Button checkinDateButton;
    Spinner statusSpinner;
    Button stockPlaceButton;
    TextView statusIdText;
    TextView stockPlaceIdText;
    Button saveButton;
    Button closeButton;
    EditText notesInput;
    ArrayList<String> deviceIds;
    /**
     * All batch ids joined into one string for the id form field, computed once in setupViews.
     */
    String deviceIdsText;
    ProgressDialog loadingDialog;
    /**
     * Parallel to statusLabels: loadStatuses fills both in the same order, so spinner position i
     * matches entry i here, which onItemSelected relies on.
     */
    ArrayList<ScanValue> statusOptions;
    ArrayList<String> statusLabels;
    /**
     * Replaced by a new Volley queue on every submission.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_check_in);
        // setStatusBarColor exists only from Lollipop, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }
        setupViews();
    }

    private void setupViews(){
        deviceIds = new ArrayList<>();
        setSupportActionBar(findViewById(R.id.toolbar_bulk_scan));
        final FragmentManager fragmentManager = getSupportFragmentManager();
        PlaceFragment placeFragment = new PlaceFragment();
        AppSessionStore.getInstance().clearSavedValues(this);
        // Replaces the empty list created above with the batch list from ScanPrefs, used as is,
        // not copied.
        deviceIds = ScanPrefs.getInstance().batchList;
        // Comma-separated ids for the bulk request
        deviceIdsText = String.valueOf(deviceIds);
        // String.valueOf on the list gives the bracketed form, so ids 12, 15 and 20 become "[12,
        // 15, 20]" and then "12, 15, 20" after both replaces; the separator is a comma followed by
        // a space.
        deviceIdsText = deviceIdsText.replace("[","");
        deviceIdsText = deviceIdsText.replace("]","");
        Log.i("SITM",String.valueOf(deviceIds));
        Log.i("SITM","IDS : "+ deviceIdsText);

        backButtonLayout = findViewById(R.id.bulk_back_btn1);
        backButton = findViewById(R.id.bulk_back_btn);
        checkinDateButton = findViewById(R.id.bulk_checkin_date);
        statusSpinner = findViewById(R.id.spinner_bulk_devicestatus);
        stockPlaceButton = findViewById(R.id.spinnerbulkstockplace);
        statusIdText = findViewById(R.id.text_checkinbulkhide_1);
        stockPlaceIdText = findViewById(R.id.text_checkinbulkhide_2);
        notesInput = findViewById(R.id.notes_bulk_checkin);
        closeButton = findViewById(R.id.close_bulk_button);
        saveButton = findViewById(R.id.save_bulk_button);
        statusOptions = new ArrayList<>();
        statusLabels = new ArrayList<>();
        // Shown before loadStatuses so it covers the spinner setup; loadStatuses dismisses it on
        // both success and failure.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        loadStatuses();

         // Every change to the note is written to CheckinCheckoutStore and saved at once, so the
         // draft follows the text box edit by edit.
         notesInput.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {

             }

             @Override
             public void afterTextChanged(Editable s) {
                 if(s.toString() != ""){
                     CheckinCheckoutStore.getInstance().bulkCheckinNote = s.toString();
                     Log.e("SITM",CheckinCheckoutStore.getInstance().bulkCheckinNote);
                     CheckinCheckoutStore.getInstance().save(BulkCheckInActivity.this);
                 }
             }
         });
         // Restores a saved draft note; setText also fires the watcher above, which saves the same
         // value again.
         if(CheckinCheckoutStore.getInstance().bulkCheckinNote.length() > 0){
             notesInput.setText(CheckinCheckoutStore.getInstance().bulkCheckinNote);
         }

        // Close, the back arrow and the layout around it all end in onBackPressed, which clears
        // the drafts.
        closeButton.setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });
        backButton.setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });
        backButtonLayout.setOnClickListener(v -> {
            hideKeyboard();
            backButton.performClick();
        });

        saveButton.setOnClickListener(v -> {
            // submitCheckIn only queues the request; Volley delivers its callbacks on the main
            // thread after this handler returns, so checkoutDialog is already assigned when they
            // dismiss it. Without a connection nothing is sent and only a toast is shown.
            if (NetworkUtils.isConnected(BulkCheckInActivity.this)) {
                submitCheckIn();

                checkoutDialog = new ProgressDialog(BulkCheckInActivity.this);
                checkoutDialog.setMessage("Checkout Your Device");
                checkoutDialog.setCancelable(false);
                checkoutDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }

            hideKeyboard();
        });

        // The button starts at today's date in dd/MM/yyyy, and a saved draft date replaces it
        // further down. The picker always opens at the year, month and day captured here, not at
        // the date shown on the button.
        Calendar c = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = sdf.format(Calendar.getInstance().getTime());
        checkinDateButton.setText(formattedDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        checkinDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(BulkCheckInActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker counts months from 0, so the month is raised by one and
                        // zero-padded along with the day; month index 2 and day 5 give "05/03/"
                        // followed by the year, matching the dd/MM/yyyy text set above.
                        ++monthOfYear;
                        String setMonth;
                        if (monthOfYear < 10) {
                            setMonth = "0" + monthOfYear;
                        } else {
                            setMonth = String.valueOf(monthOfYear);
                        }
                        String setDay;
                        if (dayOfMonth < 10) {
                            setDay = "0" + dayOfMonth;
                        } else {
                            setDay = String.valueOf(dayOfMonth);
                        }
                        checkinDateButton.setText(setDay + "/" + setMonth + "/" + year);
                        if(checkinDateButton.getText().length() > 0){
                            // Stores the chosen date as the draft and saves it, so it survives
                            // until onBackPressed clears it.
                            CheckinCheckoutStore.getInstance().bulkCheckinDate = checkinDateButton.getText().toString();
                            CheckinCheckoutStore.getInstance().save(BulkCheckInActivity.this);
                        }
                    }
                }, year, month, day);
                // The minimum is one second before now, which blocks earlier days while keeping
                // today selectable.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dpd.show();
            }
        });

        if(CheckinCheckoutStore.getInstance().bulkCheckinDate.length() > 0){
            checkinDateButton.setText(CheckinCheckoutStore.getInstance().bulkCheckinDate);
        }

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String status = statusSpinner.getItemAtPosition(statusSpinner.getSelectedItemPosition()).toString();
                // Copies the id of the chosen option into the hidden status view; position can
                // index statusOptions because that list was filled in the same order as the
                // spinner's labels.
                statusIdText.setText(statusOptions.get(position).getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        stockPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records in AppSessionStore that a place list is being picked for the bulk
                // check-in stock place on this page, and saves it before the fragment is shown.
                // The same PlaceFragment instance created in setupViews is shown on each click.
                AppSessionStore.getInstance().deviceCommonData = "places";
                AppSessionStore.getInstance().myValues = "bulk_checkin_stock_place";
                AppSessionStore.getInstance().pageWise = "BulkDeviceCheckIn";
                AppSessionStore.getInstance().saveAll(BulkCheckInActivity.this);
                placeFragment.show(fragmentManager, "places");
            }
        });

        // Shows any place name and id already held in AppSessionStore; in this activity only
        // onBackPressed clears them.
        stockPlaceButton.setText(AppSessionStore.getInstance().bulkCheckinPlace);
        stockPlaceIdText.setText(AppSessionStore.getInstance().bulkCheckinPlaceId);
    }

    /**
     * Re-reads the place name and id from AppSessionStore into the button and the hidden id view,
     * as the end of setupViews does, so a place stored while this screen is open can be shown.
     */
    public void refreshStockPlace(){
        stockPlaceButton.setText(AppSessionStore.getInstance().bulkCheckinPlace);
        stockPlaceIdText.setText(AppSessionStore.getInstance().bulkCheckinPlaceId);
    }

    /**
     * Builds one option per element of rolesArray, keeping id as the value and text as the label.
     * Any failure, such as a null array or an element without id or text, is caught: options read
     * so far stay in the lists, but no adapter is set and the loading dialog is still dismissed.
     */
    private void loadStatuses() {
        try {
            JSONArray rolesArray = SessionPrefs.getInstance().rolesArray;
            for (int i = 0; i < rolesArray.length(); i++) {
                JSONObject role = rolesArray.getJSONObject(i);
                ScanValue roleOption = new ScanValue();
                roleOption.setValue(role.getString("id"));
                roleOption.update(role.getString("text"));
                statusOptions.add(roleOption);
                statusLabels.add(role.getString("text"));
            }
            ArrayAdapter<String> statusRoleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, statusLabels);
            statusSpinner.setAdapter(statusRoleAdapter);
            // Preselects the option whose label is exactly Ready to Deploy.
            int spinnerPosition = statusRoleAdapter.getPosition("Ready to Deploy");
            statusSpinner.setSelection(spinnerPosition);
            loadingDialog.dismiss();
        }catch(Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    private void submitCheckIn() {
        // All values are read and trimmed at click time into finals that getParams uses when
        // Volley builds the body.
        final String deviceStatusId = statusIdText.getText().toString().trim();
        final String stockPlaceId = stockPlaceIdText.getText().toString().trim();
        final String checkinDate = checkinDateButton.getText().toString().trim();
        final String note = notesInput.getText().toString().trim();
        Log.i("SITM","id = " + deviceIdsText +"status_id = " + deviceStatusId + "checkin_at = "+ checkinDate + "note = " + note + "stock_place = " + stockPlaceId );
        StringRequest sr = new StringRequest(Request.Method.POST, ApiUrls.bulkCheckinUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("SITM", "response" + response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // The counts are kept as strings and are saved to ScanPrefs with the data
                    // array and the Check In label before the result screen opens. A reply missing
                    // any of these keys goes to the catch, which only closes the progress dialog,
                    // so the user stays here with no message.
                    ScanPrefs.getInstance().bulkResultSuccess = mainObject.getString("success_count");
                    ScanPrefs.getInstance().bulkResultFailure = mainObject.getString("failure_count");
                    JSONArray jsonArray = mainObject.getJSONArray("data");
                    ScanPrefs.getInstance().jsonResults = jsonArray;
                    ScanPrefs.getInstance().bulkResultPage = "Check In";
                    ScanPrefs.getInstance().saveBulkResult(getApplicationContext());
                    Intent intent = new Intent(BulkCheckInActivity.this, BulkResultActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    checkoutDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                    checkoutDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("SITM", "ERROR : " + error);
                checkoutDialog.dismiss();
                Toast.makeText(getApplicationContext(), "ERROR : " + error, Toast.LENGTH_LONG).show();
            }
        }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    // The token is sent even when empty, unlike the request in the device list
                    // adapter, which adds it only when non-empty.
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
                @Override
                protected Map<String, String> getParams ()
                   {
                       Map<String, String> params = new HashMap<String, String>();
                       // Form fields of the POST body; id carries all device ids in one
                       // comma-separated value.
                       params.put("id",deviceIdsText );
                       params.put("status_id", deviceStatusId);
                       params.put("checkin_at", checkinDate);
                       params.put("note", note);
                       params.put("stock_place", stockPlaceId);
                       return params;
                   }
          };
         requestQueue = Volley.newRequestQueue(this);
         requestQueue.add(sr);
    }

    @Override
    public void onBackPressed() {
        // Clears the draft place, date and note from both stores and saves them before leaving, so
        // the next visit starts empty.
        AppSessionStore.getInstance().bulkCheckinPlace = "";
        AppSessionStore.getInstance().bulkCheckinPlaceId = "";
        AppSessionStore.getInstance().saveAll(BulkCheckInActivity.this);
        CheckinCheckoutStore.getInstance().bulkCheckinDate = "";
        CheckinCheckoutStore.getInstance().bulkCheckinNote = "";
        CheckinCheckoutStore.getInstance().save(BulkCheckInActivity.this);
        super.onBackPressed();
    }

    private void hideKeyboard() {
        // Uses the focused view's window token; with nothing focused, the call is skipped.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
