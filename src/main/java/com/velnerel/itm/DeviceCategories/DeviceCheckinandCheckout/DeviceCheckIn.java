/*
 * Lets a user check a device back in. onCreate fills the form from the SearchDetailPrefs record,
 * builds the status spinner from the session's rolesArray, and restores any draft date, notes and
 * stock place held in CheckinCheckoutStore and AppSessionStore. Save posts the form fields to the
 * check-in endpoint through Volley. After a successful save, and also on back, close or the image
 * button, loadDevice clears those drafts, refetches the device, rewrites SearchDetailPrefs and
 * opens DetailActivity. Hidden TextViews carry the device, status and stock place ids from the
 * widgets to submitCheckin. Both requests send the session token header, and an auth failure wipes
 * the "prefsave" preferences and returns to MainActivity.
 */
package com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.model.SessionValues;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.picker.AppSessionStore;
import com.velnerel.itm.picker.PlaceFragment;

import dev.styled.toast.StyledToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the check-in form. Volley delivers every callback on the main thread, so the
 * fields below are only read and written from the UI thread.
 */
public class DeviceCheckIn extends AppCompatActivity {
    ImageView checkinImage;
    Spinner statusSpinner;
    Button stockPlaceButton,checkinDateButton;
    /**
     * These hidden text fields act as holders. statusIdText gets the id of the chosen status,
     * stockPlaceText the chosen stock place id and deviceIdText the device id, and submitCheckin
     * reads all three back as post values.
     */
    TextView statusIdText,stockPlaceText,deviceIdText;
    /**
     * This list runs parallel to statusTexts: index n of both lists describes the same status,
     * which lets a spinner position pick out the matching id.
     */
    ArrayList<SessionValues>statusOptions;
    ArrayList<String>statusTexts;
    Button saveButton;
    EditText notesField,deviceNameField,deviceTagField;
    /**
     * There are separate queues for the check-in post and the device reload, and each call creates
     * a fresh queue.
     */
    RequestQueue saveQueue;
    RequestQueue loadQueue;
    /**
     * The device id, taken from SearchDetailPrefs in onCreate, which loadDevice appends to the
     * device info URL.
     */
    String deviceId;
    /**
     * waitDialog covers status loading, checkinDialog covers the post and loadingDialog covers the
     * reload; each one is dismissed by the callbacks of its own request.
     */
    ProgressDialog waitDialog,checkinDialog,loadingDialog;
    Button closeButton;
    @Override
    public void onBackPressed() {
        if (NetworkUtils.isNetworkAvailable(DeviceCheckIn.this)) {
            loadDevice();
        } else {
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! "+
                            "Please check your internet connection.",
                    Toast.LENGTH_LONG).show();
        }
    }

    // Reloads the device details from the server and opens the detail screen.
    private void loadDevice() {
        // The dialog is non-cancelable so the user cannot act while the reload runs. Every branch
        // of both callbacks dismisses it: the record loop, the empty-data check, the catch and the
        // error listener.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading, the data please wait");
        loadingDialog.show();
        // The stock place, date and notes drafts are cleared before the request is sent. They are
        // therefore gone even if the reload fails, and the next check-in form starts empty.
        AppSessionStore.getInstance().checkinStockPlace="";
        AppSessionStore.getInstance().checkinStockPlaceId="";
        AppSessionStore.getInstance().saveAll(this);
        CheckinCheckoutStore.getInstance().checkinDate="";
        CheckinCheckoutStore.getInstance().checkinNotes="";
        CheckinCheckoutStore.getInstance().save(this);
        // deviceId is appended as it stands, so the server looks up the device by the id read from
        // the hidden field in onCreate.
        String url = ApiUrls.deviceInfoPrefixUrl + deviceId;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response holds a "data" array of device records and a
                    // "purchase_currency" array. org.json getString and getJSONArray throw when a
                    // key is missing, which jumps to the catch below; the fields assigned before
                    // that point are kept.
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i =0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each record field is copied into the SearchDetailPrefs singleton, which
                        // this screen reads in onCreate; saveSearch below persists them.
                        SearchDetailPrefs.getInstance().searchIdValue = jsonObject.getString("id");
                        SearchDetailPrefs.getInstance().assetTag = jsonObject.getString("asset_tag");
                        SearchDetailPrefs.getInstance().modelName = jsonObject.getString("mdl_name");
                        SearchDetailPrefs.getInstance().modelId = jsonObject.getString("mdl_id");
                        SearchDetailPrefs.getInstance().serialNo = jsonObject.getString("serial");
                        SearchDetailPrefs.getInstance().menuName = jsonObject.getString("manu_name");
                        SearchDetailPrefs.getInstance().location = jsonObject.getString("loc_name");
                        SearchDetailPrefs.getInstance().itemName = jsonObject.getString("name");
                        SearchDetailPrefs.getInstance().categoryName = jsonObject.getString("cat_name");
                        SearchDetailPrefs.getInstance().companyName = jsonObject.getString("cmp_name");
                        SearchDetailPrefs.getInstance().companyNameId = jsonObject.getString("company_id");
                        SearchDetailPrefs.getInstance().ip = jsonObject.getString("ip");
                        SearchDetailPrefs.getInstance().mac = jsonObject.getString("mac");
                        SearchDetailPrefs.getInstance().addText = jsonObject.getString("added_from_text");
                        SearchDetailPrefs.getInstance().lastUpdate = jsonObject.getString("last_updated_at");
                        SearchDetailPrefs.getInstance().assignedFor = jsonObject.getString("assigned_for");
                        SearchDetailPrefs.getInstance().assignedTo = jsonObject.getString("assigned_to");
                        SearchDetailPrefs.getInstance().requestableText = jsonObject.getString("requestable_text");
                        SearchDetailPrefs.getInstance().highPriority = jsonObject.getString("high_pririty_text");
                        SearchDetailPrefs.getInstance().lastCheckoutProject = jsonObject.getString("last_checkout_project");
                        SearchDetailPrefs.getInstance().currentStatus = jsonObject.getString("current_status");
                        SearchDetailPrefs.getInstance().currentStatusId = jsonObject.getString("current_status_id");
                        SearchDetailPrefs.getInstance().stockPlace = jsonObject.getString("stock_place");
                        SearchDetailPrefs.getInstance().assetOwner = jsonObject.getString("asset_owner");
                        SearchDetailPrefs.getInstance().supplierName = jsonObject.getString("sup_name");
                        SearchDetailPrefs.getInstance().purchaseRef = jsonObject.getString("purchase_invoice");
                        SearchDetailPrefs.getInstance().pldevlocName = jsonObject.getString("pldevloc_name");
                        SearchDetailPrefs.getInstance().soldUser = jsonObject.getString("sold_user");
                        SearchDetailPrefs.getInstance().soldAtFormat = jsonObject.getString("sold_at_format");
                        SearchDetailPrefs.getInstance().soldValueFormat = jsonObject.getString("sold_value_format");
                        SearchDetailPrefs.getInstance().checkoutUsername = jsonObject.getString("checkout");
                        SearchDetailPrefs.getInstance().occureTypeName = jsonObject.getString("device_occure_type_name");
                        SearchDetailPrefs.getInstance().assignedForText = jsonObject.getString("assigned_for_text");
                        SearchDetailPrefs.getInstance().place = jsonObject.getString("place");
                        SearchDetailPrefs.getInstance().placeLoc = jsonObject.getString("place_loc");
                        SearchDetailPrefs.getInstance().lastCheckoutOn = jsonObject.getString("last_checkout_on");
                        SearchDetailPrefs.getInstance().expectedCheckin = jsonObject.getString("expected_checkin");
                        SearchDetailPrefs.getInstance().purchasePrice = jsonObject.getString("purchase_cost_format");
                        SearchDetailPrefs.getInstance().recordCreatedAt = jsonObject.getString("record_created_at");
                        SearchDetailPrefs.getInstance().amcExpireDate = jsonObject.getString("amc_expire_date");
                        SearchDetailPrefs.getInstance().amcSupplier = jsonObject.getString("amc_supp_name");
                        SearchDetailPrefs.getInstance().warrantyMonth = jsonObject.getString("warranty_months");
                        SearchDetailPrefs.getInstance().notes = jsonObject.getString("notes");
                        SearchDetailPrefs.getInstance().uuid = jsonObject.getString("uuid");
                        SearchDetailPrefs.getInstance().orderNum = jsonObject.getString("order_number");
                        SearchDetailPrefs.getInstance().purchaseCurrency = jsonObject.getString("purchase_currency");
                        SearchDetailPrefs.getInstance().purchaseDate = jsonObject.getString("device_purchase_date");
                        SearchDetailPrefs.getInstance().lasearId = jsonObject.getString("leaser_id");
                        SearchDetailPrefs.getInstance().leaseStart = jsonObject.getString("lease_start_date");
                        SearchDetailPrefs.getInstance().leaseEnd = jsonObject.getString("lease_end_date");
                        SearchDetailPrefs.getInstance().warrantyStart = jsonObject.getString("warranty_start_date");
                        SearchDetailPrefs.getInstance().warrantyStop = jsonObject.getString("warranty_end_date");
                        SearchDetailPrefs.getInstance().warrantyStatus = jsonObject.getString("warranty_status");
                        SearchDetailPrefs.getInstance().warrantyStatusText = jsonObject.getString("warranty_status_text");
                        SearchDetailPrefs.getInstance().webDate = jsonObject.getString("wed");
                        SearchDetailPrefs.getInstance().invoiceDate = jsonObject.getString("inv");
                        SearchDetailPrefs.getInstance().webFormate = jsonObject.getString("wed_format");
                        SearchDetailPrefs.getInstance().invoiceDateFormate = jsonObject.getString("inv_format");
                        SearchDetailPrefs.getInstance().months = jsonObject.getString("month");
                        SearchDetailPrefs.getInstance().endDate = jsonObject.getString("end_format");
                        SearchDetailPrefs.getInstance().invoiceDateMain = jsonObject.getString("invoice_date");
                        SearchDetailPrefs.getInstance().warrantyBasedOnPurchase = jsonObject.getString("is_warranty_basedon_purchase");
                        SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd = jsonObject.getString("is_warranty_basedon_start_end_date");
                        SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice = jsonObject.getString("is_warranty_basedon_purchase_invoice");
                        // org.json returns a JSON null as the text "null", so any other value
                        // means the server recorded a deletion time.
                        String deviceDeleted=jsonObject.getString("device_deleted_at");
                        if (!"null".equals(deviceDeleted)) {
                            // The dialog is only shown here. The code below still saves the record
                            // and starts DetailActivity, and the dialog's Ok button later starts
                            // the dashoard activity.
                            new AlertDialog.Builder(DeviceCheckIn.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Deleted Device")
                                    .setCancelable(false)
                                    .setMessage("Deleted At " + deviceDeleted)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(DeviceCheckIn.this, dashoard.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                        SearchDetailPrefs.getInstance().image = jsonObject.getString("device_img");
                        // The record is persisted only after every field, including the image, has
                        // been set.
                        SearchDetailPrefs.getInstance().saveSearch(DeviceCheckIn.this);
                        loadingDialog.dismiss();
                        // This re-enables the two controls whose click handlers disabled them
                        // before calling onBackPressed.
                        checkinImage.setEnabled(true);
                        closeButton.setEnabled(true);
                        // The detail screen is started once per record in "data", so a one-record
                        // response gives a single launch.
                        Intent intent = new Intent(DeviceCheckIn.this, DetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Currency name and symbol overwrite the same two fields on each pass. With
                    // several entries, only the last one stays.
                    JSONArray jsonArray1 = response.getJSONArray("purchase_currency");
                    for (int i=0;i<jsonArray1.length();i++){
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        SearchDetailPrefs.getInstance().currencyName = jsonObject.getString("name");
                        SearchDetailPrefs.getInstance().currencyLogo = jsonObject.getString("symbol");
                        SearchDetailPrefs.getInstance().saveSearch(DeviceCheckIn.this);

                    }

                    // An empty "data" array means no device matched the id. In that case the
                    // dialog is closed and an error toast is shown instead of opening the detail
                    // screen.
                    if (jsonArray.length() <1){
                        loadingDialog.dismiss();
                        StyledToast.error(DeviceCheckIn.this," Please enter the valid asset tag ",1).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // Volley errors are sorted by type, and at most one of the three toasts appears.
                // Other types, such as an auth failure, get no toast here.
                if (error instanceof NetworkError){
                    Toast.makeText(getApplicationContext(),"Cannot connect to Internet!"+
                                    " Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                else if (error instanceof ServerError){
                    Toast.makeText(getApplicationContext(), "Can't get response from server."+
                                    " Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                }else if (error instanceof TimeoutError){
                    Toast.makeText(getApplicationContext(), "Connection TimeOut!"+
                                    " Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                String rt = error.toString();
                // Auth failures are recognised by the class name in the error's text rather than
                // by instanceof, and are handled with a blocking dialog.
                if (rt.contains("com.android.volley.AuthFailureError")){
                    new AlertDialog.Builder(DeviceCheckIn.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Clearing the whole "prefsave" file drops the stored session
                                    // before returning to MainActivity. finish then removes this
                                    // screen, so back does not return here.
                                    SharedPreferences sharedPreferences = getSharedPreferences("prefsave",MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent=new Intent( DeviceCheckIn.this, MainActivity.class);
                                    intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity( intent);
                                    finish();

                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headerMap.put("token", SessionPrefs.getInstance().token);
                    headerMap.put("apptoken", "YOUR_APP_TOKEN");
                    headerMap.put("Content-Type", "application/x-www-form-urlencoded");

                } else {
                    headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                    headerMap.put("apptoken", "YOUR_APP_TOKEN");
                }
                return headerMap;
            }
        };

        // Adding the request to the queue starts it; the listeners above run later on the main
        // thread.
        loadQueue= Volley.newRequestQueue(this);
        loadQueue.add(objectRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_check_in);
        // From Lollipop on, the status bar is drawn opaque and colored BLACK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));

        }
        // Without a stored session token, go back to the splash screen.
        if (SessionPrefs.getInstance().token.length() <1|
                SessionPrefs.getInstance().token.equalsIgnoreCase("")|
                SessionPrefs.getInstance().token.equalsIgnoreCase("null")){
            // A token that is empty or equals the text "null" counts as missing. In that case the
            // form is never built: the splash screen starts in a new, cleared task and this
            // activity finishes.
            Intent myIntent = new Intent(getApplicationContext(), Splashpage.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            finish();
        }
        else {

            statusOptions = new ArrayList<>();
            statusTexts = new ArrayList<>();
            FragmentManager fragmentManager=getSupportFragmentManager();
            // A single picker fragment instance is created per screen and reused by every stock
            // place click.
            final PlaceFragment placeFragment=new PlaceFragment();
            AppSessionStore.getInstance().clearSavedValues(this);
            checkinImage=(ImageView) findViewById(R.id.device_checkin_btn);
            checkinImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed only queues the reload, so disabling the image afterwards
                    // still happens before any response arrives. loadDevice re-enables it when a
                    // record is received.
                    onBackPressed();
                    checkinImage.setEnabled(false);
                    hideKeyboard();

                }
            });
            statusSpinner=(Spinner)findViewById(R.id.spinnerdevicestatus);
            stockPlaceButton=(Button) findViewById(R.id.spinnerstockplace);
            checkinDateButton=(Button)findViewById(R.id.checkin_date);
            statusIdText=(TextView)findViewById(R.id.text_checkinhide_1);
            stockPlaceText=(TextView)findViewById(R.id.text_checkinhide_2);
            deviceIdText=(TextView)findViewById(R.id.text_checkinhide_3);
            saveButton=(Button)findViewById(R.id.savein_button);
            closeButton=(Button)findViewById(R.id.close__button);
            notesField=(EditText)findViewById(R.id.notes_checkin);
            deviceNameField=(EditText)findViewById(R.id.device_name_checkin);
            deviceTagField=(EditText)findViewById(R.id.device_tag_checkin);
            // The form is prefilled from SearchDetailPrefs, so that record has to be loaded before
            // this activity starts.
            deviceTagField.setText(SearchDetailPrefs.getInstance().assetTag);
            deviceIdText.setText(SearchDetailPrefs.getInstance().searchIdValue);
            deviceNameField.setText(SearchDetailPrefs.getInstance().itemName);
            // deviceId is read back from the hidden field after it is set, so it equals
            // searchIdValue with the whitespace trimmed.
            deviceId=deviceIdText.getText().toString().trim();
            // A name stored as the text "null" is shown as an empty field rather than as that
            // word.
            if (SearchDetailPrefs.getInstance().itemName.equalsIgnoreCase("null")) {
                deviceNameField.setText("");
            }
            Calendar calendar=Calendar.getInstance();
            // The date defaults to today in dd/MM/yyyy, the same pattern onDateSet builds, so
            // checkin_at has one format either way.
            String currentDate=new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
            checkinDateButton.setText(currentDate);
            // These values are captured once here, so the picker always opens on the day this
            // screen was created, not on a date picked earlier.
            int year =calendar.get(Calendar.YEAR);
            int month =calendar.get(Calendar.MONTH);
            int day =calendar.get(Calendar.DAY_OF_MONTH);
            checkinDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog datepickerdialog=new DatePickerDialog(DeviceCheckIn.this, new DatePickerDialog.OnDateSetListener() {


                        @Override
                        public void onDateSet(DatePicker view, int i, int i1, int in) {
                            // DatePicker months are zero-based, so one is added, and month and day
                            // are padded to two digits. For example, month index 2 and day 5 give
                            // "05/03/" followed by the year.
                            String dateMonth = (i1 + 1) < 10 ? "0" + (i1 + 1) : String.valueOf(i1 + 1);
                            String dateDay = in < 10 ? "0" + in : String.valueOf(in);
                            checkinDateButton.setText(dateDay + "/" + dateMonth + "/" + i);
                            // The text just set is never empty, so every pick is stored in
                            // CheckinCheckoutStore and kept until loadDevice clears it.
                            if (checkinDateButton.getText().length() > 0) {
                                CheckinCheckoutStore.getInstance().checkinDate = checkinDateButton.getText().toString();
                                CheckinCheckoutStore.getInstance().save(DeviceCheckIn.this);
                            }

                        }
                    },year, month,day);
                    // The minimum date is one second before now, so days before today are disabled
                    // in the picker.
                    datepickerdialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                    datepickerdialog.show();
                }

            });
            // A stored draft date overrides today's default.
            if (CheckinCheckoutStore.getInstance().checkinDate.length()>0){
                checkinDateButton.setText(CheckinCheckoutStore.getInstance().checkinDate);

            }
            notesField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit is saved as a draft, so the notes can be restored when this
                    // screen is built again.
                    if(editable.toString() != ""){
                        CheckinCheckoutStore.getInstance().checkinNotes=editable.toString();
                        Log.e("SITM",CheckinCheckoutStore.getInstance().checkinNotes);
                        CheckinCheckoutStore.getInstance().save(DeviceCheckIn.this);
                    }
                }
            });
            // The draft is restored after the watcher is attached, so this setText also fires
            // afterTextChanged and saves the same value again.
            if (CheckinCheckoutStore.getInstance().checkinNotes.length()>0){
                notesField.setText(CheckinCheckoutStore.getInstance().checkinNotes);

            }
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String item=statusSpinner.getItemAtPosition(statusSpinner.getSelectedItemPosition()).toString();
                    // position indexes statusOptions because both lists were filled in the same
                    // order. The chosen status id goes into the hidden field that submitCheckin
                    // reads.
                    statusIdText.setText(statusOptions.get(position).getSecondValue());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            stockPlaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These keys tell the shared place picker to list places, which field the
                    // choice belongs to and which screen asked. saveAll persists them before the
                    // fragment is shown under the "places" tag.
                    AppSessionStore.getInstance().deviceCommonData = "places";
                    AppSessionStore.getInstance().myValues = "checkin_stock_place";
                    AppSessionStore.getInstance().pageWise = "DeviceCheckIn";
                    AppSessionStore.getInstance().saveAll(DeviceCheckIn.this);
                    placeFragment.show(fragmentManager,"places");
                }
            });
            // The button and hidden field show the stored stock place name and id; loadDevice
            // clears these values.
            stockPlaceButton.setText(AppSessionStore.getInstance().checkinStockPlace);
            stockPlaceText.setText(AppSessionStore.getInstance().checkinStockPlaceId);
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage("Please wait");
            waitDialog.setCancelable(false);
            // The dialog is shown before loadStatusOptions, which fills the spinner synchronously
            // and dismisses the dialog on success or failure.
            waitDialog.show();
            loadStatusOptions();
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(DeviceCheckIn.this)) {
                        // submitCheckin only queues the post. Its callbacks run on the main thread
                        // after this click handler returns, so checkinDialog is already assigned
                        // when they dismiss it.
                        submitCheckin();
                        checkinDialog = new ProgressDialog(DeviceCheckIn.this);
                        checkinDialog.setMessage("Device Getting CheckIn");
                        checkinDialog.setCancelable(false);
                        checkinDialog.show();

                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! " +
                                        "Please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                    hideKeyboard();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled to block repeat taps while the reload runs;
                    // loadDevice re-enables it once a record is received.
                    closeButton.setEnabled(false);
                    onBackPressed();
                    hideKeyboard();
                }
            });



        }
    }
    /**
     * Hides the soft keyboard for whichever view has focus; when no view has focus, nothing is
     * done.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Builds the status list from the session's rolesArray, where each entry carries an "id" and a
     * "text". The labels feed the spinner and the ids go into statusOptions.
     */
    private void loadStatusOptions() {
        try {
            JSONArray statusArray=SessionPrefs.getInstance().rolesArray;
            for (int i=0;i<statusArray.length();i++){
                JSONObject object=statusArray.getJSONObject(i);
                SessionValues sessionValues=new SessionValues();
                sessionValues.setSecondValue(object.getString("id"));
                sessionValues.clearFirstValue(object.getString("text"));
                statusOptions.add(sessionValues);
                statusTexts.add(object.getString("text"));

            }
            ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, statusTexts);
            statusSpinner.setAdapter(roleAdapter);
            // Preselects the "Ready to Deploy" label. ArrayAdapter.getPosition gives -1 when no
            // status has exactly that text.
            int spinnerPostion = roleAdapter.getPosition("Ready to Deploy");
            statusSpinner.setSelection(spinnerPostion);
            waitDialog.dismiss();
        }
        catch (Exception e){
            // A parse error leaves the lists holding the entries added so far and still dismisses
            // the wait dialog.
            e.printStackTrace();
            waitDialog.dismiss();
        }
    }
    private void submitCheckin() {
        // Values are read from the widgets when Save is tapped and captured as finals for
        // getParams, which Volley calls later while building the request body.
        final String id =deviceIdText.getText().toString().trim();
        final  String status_id=statusIdText.getText().toString().trim();
        final String stock_place=stockPlaceText.getText().toString().trim();
        final String checkin_at=checkinDateButton.getText().toString().trim();
        final String note=notesField.getText().toString().trim();
        Log.e("parms","device_id"+id+" , status_id"+status_id+" , stockplace"+stock_place+" , chcekindate"+checkin_at+" , notes"+note);
        StringRequest postRequest=new StringRequest(Request.Method.POST, ApiUrls.deviceCheckinUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    // The reply is JSON with "status" and "msg". The statuses success, failure,
                    // danger and fail each close the progress dialog and show msg in an alert with
                    // a matching icon and title.
                    if (mainObj.getString("status").equalsIgnoreCase("success")) {
                        String message = mainObj.getString("msg");
                        checkinDialog.dismiss();
                        new AlertDialog.Builder(DeviceCheckIn.this)
                                .setIcon(R.drawable.ic_done_green)
                                .setTitle("Success")
                                .setCancelable(false)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // After the user confirms, the cached search record is
                                        // cleared and loadDevice refetches it, so DetailActivity
                                        // shows the device's state after check-in.
                                        SearchDetailPrefs.getInstance().clearSearch(DeviceCheckIn.this);
                                        if (NetworkUtils.isNetworkAvailable(DeviceCheckIn.this)) {
                                            loadDevice();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! "+
                                                            "Please check your internet connection.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).show();
                    }
                    // The failure, danger and fail alerts only show the message. Their Ok buttons
                    // leave the form as filled, so the user can change it and save again.
                    if (mainObj.getString("status").equalsIgnoreCase("failure")) {
                        String message = mainObj.getString("msg");
                        checkinDialog.dismiss();
                        new AlertDialog.Builder(DeviceCheckIn.this)
                                .setIcon(R.drawable.ic_close_red)
                                .setTitle("Failure")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    if (mainObj.getString("status").equalsIgnoreCase("danger")) {
                        String message = mainObj.getString("msg");
                        checkinDialog.dismiss();
                        new AlertDialog.Builder(DeviceCheckIn.this)
                                .setIcon(R.drawable.ic_report_problem_red)
                                .setTitle("Danger")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                }).show();
                    }
                    if (mainObj.getString("status").equalsIgnoreCase("fail")) {
                        String message = mainObj.getString("msg");
                        checkinDialog.dismiss();
                        new AlertDialog.Builder(DeviceCheckIn.this)
                                .setIcon(R.drawable.ic_close_red)
                                .setTitle("Failure")
                                .setCancelable(false)
                                .setMessage(message)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }

                }catch (Exception e) {
                    // This branch is reached when the reply is not JSON or lacks "status" or
                    // "msg"; the progress dialog is still dismissed.
                    Toast.makeText(getApplicationContext(), "Connection TimeOut!"+
                            " Please check your internet connection.",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    checkinDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed first, so the form is usable again whatever the error
                // type.
                checkinDialog.dismiss();
                if (error instanceof NetworkError){
                    Toast.makeText(getApplicationContext(),"Cannot connect to Internet! "+
                                    "Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                else if (error instanceof ServerError){
                    Toast.makeText(getApplicationContext(), "Can't get response from server. "+
                                    "Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                }else if (error instanceof TimeoutError){
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! "+
                                    "Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                String checkin = error.toString();
                if (checkin.contains("com.android.volley.AuthFailureError")){
                    new AlertDialog.Builder(DeviceCheckIn.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    // Unlike the handler in loadDevice, no CLEAR_TOP flag is set
                                    // here; finish still removes this screen from the stack.
                                    Intent intent=new Intent( DeviceCheckIn.this, MainActivity.class);
                                    intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity( intent);
                                    finish();

                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders()  {
                Map<String, String> headerMap = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headerMap.put("token", SessionPrefs.getInstance().token);
                    headerMap.put("apptoken", "YOUR_APP_TOKEN");
                    headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                    headerMap.put("apptoken", "YOUR_APP_TOKEN");
                }

                return headerMap;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id",id);
                params.put("status_id",status_id);
                params.put("checkin_at",checkin_at);
                params.put("note",note);
                params.put("stock_place",stock_place);
                return params;
            }

        };
        saveQueue= Volley.newRequestQueue(this);
        saveQueue.add(postRequest);


    }
    /**
     * Re-reads the check-in stock place name and id from AppSessionStore into the button and
     * hidden field, the same pair onCreate sets. A later save then posts the current stored
     * choice.
     */
    public void refreshStockPlaceFields() {
        stockPlaceButton.setText(AppSessionStore.getInstance().checkinStockPlace);
        stockPlaceText.setText(AppSessionStore.getInstance().checkinStockPlaceId);
    }
}
