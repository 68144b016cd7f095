/*
 * Runs the bulk checkout form for the batch of scanned IDs held in ScanPrefs.batchList and POSTs
 * it to ApiUrls.bulkCheckoutUrl as a form-encoded Volley request. The user picks a target type in
 * the spinner and then a user or place, a project, dates and notes. The picker fragments write
 * their results to the AppSessionStore bulkCheckout* fields, and onCreate copies those into the
 * name buttons and into hidden text views that hold the matching ids. Dates and notes are kept in
 * CheckinCheckoutStore as they change, so they are there again when the screen reopens. A
 * successful response is stored in ScanPrefs before BulkResultActivity starts, and leaving through
 * back or close clears all of this shared state.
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
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.CheckinCheckoutStore;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkResultActivities.BulkResultActivity;
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.model.SessionValues;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.picker.AppSessionStore;
import com.velnerel.itm.picker.PlaceFragment;
import com.velnerel.itm.picker.ProjectFragment;
import com.velnerel.itm.picker.SearchPopupFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkCheckOutActivity extends AppCompatActivity {
    Button saveButton, closeButton, projectButton, userButton, placeButton, expectedCheckinDateButton, checkoutDateButton;
    TextView userIdView, placeIdView, assignedForView, assignedToView, assignedPlaceView, lastCheckoutProjectView;
    EditText notesField;
    RequestQueue requestQueue;
    /**
     * Holds the batch list taken from ScanPrefs in onCreate; the empty list created there is
     * replaced by that list.
     */
    ArrayList<String> selectedIds;
    /**
     * spinnerOptions and spinnerLabels are parallel lists built from the same companiesArray
     * entries, so a spinner position also indexes spinnerOptions in onItemSelected.
     */
    ArrayList<SessionValues> spinnerOptions;
    ArrayList<String> spinnerLabels;
    Spinner checkoutToSpinner;
    LinearLayout backLayout;
    ImageView backButton;
    /**
     * Comma-separated ids sent as the "id" parameter, built from ArrayList.toString with the
     * brackets removed; for example, [A1, B2] becomes "A1, B2", keeping the space after each
     * comma.
     */
    String selectedIdsText;
    /**
     * Created and shown by the save handler, then dismissed by one of the request callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * Reads every field into locals at call time, and the anonymous request captures them; only
     * the button visibility checks in getParams are read later, when Volley builds the request
     * body.
     */
    private void submitCheckout() {
        // These hidden views hold ids rather than display names: assigned_for is the company id
        // set by the spinner, and the other three come from the AppSessionStore id fields.
        String assignedfor = assignedForView.getText().toString().trim();
        String assignedto = assignedToView.getText().toString().trim();
        String assignedplace = assignedPlaceView.getText().toString().trim();
        String lastcheckoutat = lastCheckoutProjectView.getText().toString().trim();
        // Both dates are read back from the button labels, so they go out in the dd/MM/yyyy form
        // the pickers write.
        String checkoutat = checkoutDateButton.getText().toString().trim();
        String expectedcheckin = expectedCheckinDateButton.getText().toString().trim();
        String notes = notesField.getText().toString().trim();

        Log.e("SITM", "params : id " + selectedIdsText + " assignedfor" + assignedfor + " assignrdto" + assignedto + " assignedplace" + assignedplace + " lastcheckoutat " + lastcheckoutat + " checkout at" + checkoutat + " expectedchcekin" + expectedcheckin + " notes " + notes);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bulkCheckoutUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("SITM", "response" + response);
                        try {
                            // The response must be a JSON object with success_count, failure_count
                            // and a data array; a missing key throws, and the catch then dismisses
                            // the dialog without opening the result screen.
                            JSONObject bulkresult = new JSONObject(response);
                            ScanPrefs.getInstance().bulkResultSuccess = bulkresult.getString("success_count");
                            ScanPrefs.getInstance().bulkResultFailure = bulkresult.getString("failure_count");
                            JSONArray dataarray = bulkresult.getJSONArray("data");
                            ScanPrefs.getInstance().jsonResults = dataarray;
                            ScanPrefs.getInstance().bulkResultPage = "Check Out";
                            // The results are saved through the application context before
                            // BulkResultActivity is started.
                            ScanPrefs.getInstance().saveBulkResult(getApplicationContext());

                            Intent intent = new Intent(BulkCheckOutActivity.this, BulkResultActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            BulkCheckOutActivity.this.startActivity(intent);
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        // This toast runs on both the success path and the parse-failure path,
                        // because it sits after the try/catch.
                        Toast.makeText(getApplicationContext(), "response : " + response, Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed first, so a network or HTTP error does not leave
                        // the non-cancelable dialog blocking the screen.
                        progressDialog.dismiss();
                        Log.i("SITM", "ERROR : " + error);
                        Toast.makeText(getApplicationContext(), "ERROR : " + error, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                // The session token is added only when it is non-empty; both branches send the app
                // token and the form content type, and this assumes token is not null.
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                } else {

                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", selectedIdsText);
                params.put("assigned_for", assignedfor);
                // The spinner listener shows exactly one of the user and place buttons, so only
                // one of assigned_to and assigned_place is sent, matching the current target type.
                if (userButton.getVisibility() == View.VISIBLE) {
                    params.put("assigned_to", assignedto);
                }
                if (placeButton.getVisibility() == View.VISIBLE) {
                    params.put("assigned_place", assignedplace);
                }
                params.put("last_checkout_project", lastcheckoutat);
                params.put("checkout_at", checkoutat);
                params.put("expected_checkin", expectedcheckin);
                params.put("note", notes);

                return params;
            }
        };
        // A new RequestQueue is created on each submit rather than reused.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Empties the in-memory picker, date and notes values, so the next visit starts with a blank
     * form.
     */
    private void clearCheckoutState() {
        AppSessionStore.getInstance().bulkCheckoutUser = "";
        AppSessionStore.getInstance().bulkCheckoutUserId = "";
        AppSessionStore.getInstance().bulkCheckoutPlace = "";
        AppSessionStore.getInstance().bulkCheckoutPlaceId = "";
        AppSessionStore.getInstance().bulkCheckoutProject = "";
        AppSessionStore.getInstance().bulkCheckoutProjectId = "";
        CheckinCheckoutStore.getInstance().bulkCheckoutDate = "";
        CheckinCheckoutStore.getInstance().bulkCheckoutExpectedDate = "";
        CheckinCheckoutStore.getInstance().bulkCheckoutNotes = "";
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when some view holds focus, because the window token is
        // taken from that view.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each companiesArray entry adds its id/text pair to spinnerOptions and its text to
     * spinnerLabels; a malformed entry throws, which skips the rest of the entries and the adapter
     * setup.
     */
    private void loadSpinnerOptions() {
        try {

            JSONArray jsonData = SessionPrefs.getInstance().companiesArray;

            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject dataObj = jsonData.getJSONObject(i);

                SessionValues obj = new SessionValues();
                obj.setFirstValue(dataObj.getString("id"));
                obj.setSecondValue(dataObj.getString("text"));

                spinnerOptions.add(obj);
                spinnerLabels.add(dataObj.getString("text"));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerLabels);
            checkoutToSpinner.setAdapter(adapter);
            // The checks run in order, so when both labels are non-empty the "User" selection
            // overrides "Place".
            if (placeButton.getText().length() > 0) {
                int position = adapter.getPosition("Place");
                checkoutToSpinner.setSelection(position);
            }

            if (userButton.getText().length() > 0) {
                int position = adapter.getPosition("User");
                checkoutToSpinner.setSelection(position);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Copies the picker results from AppSessionStore onto the name buttons and the hidden id
     * views; the end of onCreate performs the same six assignments.
     */
    public void restoreSelections() {
        userButton.setText(AppSessionStore.getInstance().bulkCheckoutUser);
        assignedToView.setText(AppSessionStore.getInstance().bulkCheckoutUserId);
        placeButton.setText(AppSessionStore.getInstance().bulkCheckoutPlace);
        assignedPlaceView.setText(AppSessionStore.getInstance().bulkCheckoutPlaceId);
        projectButton.setText(AppSessionStore.getInstance().bulkCheckoutProject);
        lastCheckoutProjectView.setText(AppSessionStore.getInstance().bulkCheckoutProjectId);

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but this method still continues, so the close button and
        // the back controls all reach the reset.
        super.onBackPressed();
        // Reset the saved checkout state when leaving the screen
        this.clearCheckoutState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_check_out);

        Toolbar toolbar = findViewById(R.id.toolbar_bulk_out_scan);
        setSupportActionBar(toolbar);

        // The status bar color API exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
        }


        // The non-short-circuit | evaluates all three tests; a token that is empty or the literal
        // text "null" counts as logged out, and the flags clear the task so back cannot return
        // here.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent intent = new Intent(getApplicationContext(), Splashpage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } else {
            // The lists must exist before loadSpinnerOptions appends to them.
            spinnerOptions = new ArrayList<>();
            spinnerLabels = new ArrayList<>();
            selectedIds = new ArrayList<>();

            //picker Fragments Variables
            FragmentManager f = getSupportFragmentManager();
            // All three FragmentManager variables refer to the activity's support fragment
            // manager; each picker fragment is created once and reused on every tap.
            final SearchPopupFragment sp = new SearchPopupFragment();

            FragmentManager placefragmentmanager = getSupportFragmentManager();
            final PlaceFragment pf = new PlaceFragment();

            FragmentManager projectfragmentmanager = getSupportFragmentManager();
            final ProjectFragment prf = new ProjectFragment();

            // The batch list from ScanPrefs replaces the empty list created above and is flattened
            // into selectedIdsText for the request.
            selectedIds = ScanPrefs.getInstance().batchList;
            selectedIdsText = String.valueOf(selectedIds);
            selectedIdsText = selectedIdsText.replace("[", "");
            selectedIdsText = selectedIdsText.replace("]", "");
            Log.e("SITM", "ID : " + selectedIdsText);

            // The views are looked up before loadSpinnerOptions, because it reads placeButton and
            // userButton and sets the spinner adapter.
            checkoutDateButton = findViewById(R.id.bulk_checkout_date);
            expectedCheckinDateButton = findViewById(R.id.bulk_expected_checkin_date);
            notesField = findViewById(R.id.bulk_notes_checkout);
            checkoutToSpinner = findViewById(R.id.bulk_checkout_to);
            userButton = findViewById(R.id.bulk_checkout_user);
            placeButton = findViewById(R.id.bulk_checkout_place);
            projectButton = findViewById(R.id.bulk_project_name);
            assignedForView = findViewById(R.id.hiddenfirst);
            assignedToView = findViewById(R.id.hiddensecond);
            assignedPlaceView = findViewById(R.id.hiddenthird);
            lastCheckoutProjectView = findViewById(R.id.hiddenfourth);
            placeIdView = findViewById(R.id.placeid);
            userIdView = findViewById(R.id.userid);
            saveButton = findViewById(R.id.checkout_save_button);
            closeButton = findViewById(R.id.checkout_close_button);
            backLayout = findViewById(R.id.bulk_back_btn1);
            backButton = findViewById(R.id.bulk_back_btn);
            // The surrounding layout forwards to the back image, so both end in onBackPressed and
            // clear the saved state.
            backButton.setOnClickListener(view -> onBackPressed());
            backLayout.setOnClickListener(view -> backButton.performClick());
            // Spinner
            loadSpinnerOptions();

            //Setting up the Date
            final Calendar c = Calendar.getInstance();
            // Defaults the checkout date to today; a saved date restored below replaces it.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String formattedDate = sdf.format(Calendar.getInstance().getTime());
            checkoutDateButton.setText(formattedDate);

            // Captured once in onCreate, so both pickers always open on today's date, not on the
            // value last chosen; month is zero-based here, as DatePickerDialog expects.
            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH);
            final int day = c.get(Calendar.DAY_OF_MONTH);

            //Date Calendar View
            checkoutDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DatePickerDialog picker = new DatePickerDialog(BulkCheckOutActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                            String ma = null;
                            // DatePicker months are zero-based, so 1 is added and single digits
                            // are zero-padded; month 2 with day 5 gives "05/03/" followed by the
                            // year.
                            int k = month + 1;
                            if (k < 10) {
                                ma = "0" + k;
                            } else {
                                ma = String.valueOf(k);
                            }

                            String da = null;
                            if (dayOfMonth < 10) {
                                da = "0" + dayOfMonth;
                            } else {
                                da = String.valueOf(dayOfMonth);
                            }
                            checkoutDateButton.setText(da + "/" + ma + "/" + year);
                            if (checkoutDateButton.getText().length() > 0) {
                                //saving the checkout date value
                                CheckinCheckoutStore.getInstance().bulkCheckoutDate = checkoutDateButton.getText().toString();
                                // Saving on each pick keeps the chosen date when the user leaves
                                // for a picker or another screen and comes back.
                                CheckinCheckoutStore.getInstance().save(BulkCheckOutActivity.this);
                            }

                        }
                    }, year, month, day);

                    // Subtracting one second keeps today selectable while blocking earlier days.
                    picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    picker.show();
                }
            });

            // A saved checkout date from an earlier visit replaces today's default.
            if (CheckinCheckoutStore.getInstance().bulkCheckoutDate.length() > 0) {
                checkoutDateButton.setText(CheckinCheckoutStore.getInstance().bulkCheckoutDate);
            }

            expectedCheckinDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog picker = new DatePickerDialog(BulkCheckOutActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            String ma = null;
                            int k = month + 1;
                            if (k < 10) {
                                ma = "0" + k;
                            } else {
                                ma = String.valueOf(k);
                            }

                            String da = null;
                            if (dayOfMonth < 10) {
                                da = "0" + dayOfMonth;
                            } else {
                                da = String.valueOf(dayOfMonth);
                            }
                            // The formatting matches the checkout date, so both parameters share
                            // the dd/MM/yyyy form.
                            expectedCheckinDateButton.setText(da + "/" + ma + "/" + year);

                            if (expectedCheckinDateButton.getText().length() > 0) {
                                //saving the expected checkin date value
                                CheckinCheckoutStore.getInstance().bulkCheckoutExpectedDate = expectedCheckinDateButton.getText().toString();
                                CheckinCheckoutStore.getInstance().save(BulkCheckOutActivity.this);
                            }

                        }
                    }, year, month, day);


                    picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                    picker.show();
                }

            });


            // A saved expected check-in date is restored; otherwise the button keeps its layout
            // text.
            if (CheckinCheckoutStore.getInstance().bulkCheckoutExpectedDate.length() > 0) {
                expectedCheckinDateButton.setText(CheckinCheckoutStore.getInstance().bulkCheckoutExpectedDate);
            }
            Log.e("SITM", "date : " + CheckinCheckoutStore.getInstance().bulkCheckoutDate + " ,, " + CheckinCheckoutStore.getInstance().bulkCheckoutExpectedDate);
            //Notes Field Value Saving in SharedPreferences
            notesField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString() != "") {
                        // Each edit stores the full note text and saves it.
                        CheckinCheckoutStore.getInstance().bulkCheckoutNotes = editable.toString();
                        CheckinCheckoutStore.getInstance().save(BulkCheckOutActivity.this);
                    }
                }
            });

            // The watcher is attached before this restore, so setText triggers afterTextChanged
            // and saves the same text once more.
            if (CheckinCheckoutStore.getInstance().bulkCheckoutNotes.length() > 0) {
                notesField.setText(CheckinCheckoutStore.getInstance().bulkCheckoutNotes);
            }

            // Android calls this listener for the initial selection as well, so assignedForView is
            // filled even if the user never touches the spinner.
            checkoutToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the label "User" selects the user picker; any other company label shows
                    // the place picker and place id instead.
                    if ((checkoutToSpinner.getItemAtPosition(checkoutToSpinner.getSelectedItemPosition())).toString().contentEquals("User")) {
                        userButton.setVisibility(View.VISIBLE);
                        placeButton.setVisibility(View.GONE);
                        placeIdView.setVisibility(View.GONE);

                        userIdView.setVisibility(View.VISIBLE);
                    } else {
                        userButton.setVisibility(View.GONE);
                        placeButton.setVisibility(View.VISIBLE);
                        placeIdView.setVisibility(View.VISIBLE);

                        userIdView.setVisibility(View.GONE);
                    }
                    // This relies on spinnerOptions and spinnerLabels sharing indices; position 2
                    // reads the id of the third companiesArray entry.
                    assignedForView.setText(spinnerOptions.get(position).getFirstValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picker first clears earlier picker values, then sets the data source
                    // and the myValues tag naming the target field.
                    AppSessionStore.getInstance().clearSavedValues(BulkCheckOutActivity.this);
                    //Post Values based on DropDown list
                    AppSessionStore.getInstance().userUrl = ApiUrls.allUserDropdownUrl;
                    //Setting value to find out where the picked value should be displayed
                    AppSessionStore.getInstance().myValues = "bulk_checkout_user";
                    // pageWise tells the picker which screen's bulkCheckout* fields to write, and
                    // saveAll persists the settings before the fragment opens.
                    AppSessionStore.getInstance().pageWise = "BulkCheckOutActivity";
                    AppSessionStore.getInstance().saveAll(BulkCheckOutActivity.this);
                    //Open the Picker
                    sp.show(f, "usernames");

                }
            });

            placeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The place picker is pointed at the "places" list through deviceCommonData
                    // instead of a URL.
                    AppSessionStore.getInstance().clearSavedValues(BulkCheckOutActivity.this);
                    //Post Values based on DropDown list
                    AppSessionStore.getInstance().deviceCommonData = "places";
                    //Setting value to find out where the picked value should be displayed
                    AppSessionStore.getInstance().myValues = "bulk_checkout_place";
                    AppSessionStore.getInstance().pageWise = "BulkCheckOutActivity";
                    AppSessionStore.getInstance().saveAll(BulkCheckOutActivity.this);
                    //Open the Picker
                    pf.show(placefragmentmanager, "places");

                }
            });

            projectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppSessionStore.getInstance().clearSavedValues(BulkCheckOutActivity.this);
                    // The project picker routes its pick by pageWise, as the other pickers do.
                    AppSessionStore.getInstance().pageWise = "BulkCheckOutActivity";
                    //Post Values based on DropDown list
                    AppSessionStore.getInstance().deviceCommonData = "project";
                    //Setting value to find out where the picked value should be displayed
                    AppSessionStore.getInstance().myValues = "bulk_checkout_project_name";
                    // saveAll runs only after pageWise, deviceCommonData and myValues are all set,
                    // so the project picker sees the complete configuration.
                    AppSessionStore.getInstance().saveAll(BulkCheckOutActivity.this);
                    //Open the Picker
                    prf.show(projectfragmentmanager, "projects");
                }
            });

            // The pickers are filled from the bulkCheckout* fields the pickers write, after
            // loadSpinnerOptions has already run.
            userButton.setText(AppSessionStore.getInstance().bulkCheckoutUser);
            assignedToView.setText(AppSessionStore.getInstance().bulkCheckoutUserId);
            placeButton.setText(AppSessionStore.getInstance().bulkCheckoutPlace);
            assignedPlaceView.setText(AppSessionStore.getInstance().bulkCheckoutPlaceId);
            projectButton.setText(AppSessionStore.getInstance().bulkCheckoutProject);
            lastCheckoutProjectView.setText(AppSessionStore.getInstance().bulkCheckoutProjectId);


            // Disabling the button ignores repeat taps while the activity finishes; onBackPressed
            // also clears the saved state.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeButton.setEnabled(false);
                    onBackPressed();
                    hideKeyboard();
                }
            });

            // submitCheckout runs before the dialog is created, which still works because Volley
            // posts its callbacks to the main thread, so none can run until this click handler
            // returns and the dialog exists.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (NetworkUtils.isNetworkAvailable(BulkCheckOutActivity.this)) {
                        submitCheckout();
                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        // no request was sent, so no progress dialog that nothing would dismiss
                        hideKeyboard();
                        return;
                    }
                    progressDialog = new ProgressDialog(BulkCheckOutActivity.this);
                    progressDialog.setMessage("Checkout Your Device");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    hideKeyboard();
                }
            });

        }
    }
}
