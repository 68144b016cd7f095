/*
 * Records the resale of the device held in SearchDetailPrefs (who sold it, the price, the currency
 * and the sale date) and posts it to the resale endpoint. onCreate sends the user to the splash
 * page when the session token is empty or "null"; otherwise initViews wires the widgets and
 * restores draft values from CheckinCheckoutStore and AppSessionStore. The save button runs
 * submitSale, which validates the form and sends a POST. On a success reply, the dialog's OK
 * clears the stores and runs loadDeviceData, which fetches the device again, refreshes
 * SearchDetailPrefs and opens DetailActivity. Both network paths send an unauthorized session back
 * to the login screen.
 */
package com.velnerel.itm.DeviceCategories.AuditandResale;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.CheckinCheckoutStore;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.picker.AppSessionStore;
import com.velnerel.itm.picker.SearchPopupFragment;
import com.velnerel.itm.picker.CurrencyPickerFragment;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.network.NetworkUtils;

import dev.styled.toast.StyledToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen keeps no state of its own across visits; the draft sale lives in the
 * CheckinCheckoutStore and AppSessionStore singletons, which are persisted on every change and
 * read back in initViews.
 */
public class ReSalePage extends AppCompatActivity {

    ImageView backButton,dropImage;
    Button saleDoneButton,soldDateButton,soldCurrencyButton,saveButton,closeButton;
    /**
     * userIdField and currencyKeyField carry the ids chosen in the pickers, not display text;
     * submitSale sends their contents as sold_by and sold_value_format, so they must stay in step
     * with the visible buttons.
     */
    TextView resaleTagField,currencyKeyField,currencyIconView,userIdField;
    EditText soldPriceField;
    /**
     * Filled from the "sold_curreny" key of the device response; loadDeviceData compares it with
     * the string "null" to decide whether the sold_currency array is read.
     */
    String soldCurrency;
    /**
     * loadingDialog belongs to loadDeviceData and saveDialog to submitSale; each is created anew
     * per request and both are non-cancelable, so every response branch must dismiss its own
     * dialog.
     */
    ProgressDialog loadingDialog,saveDialog;
    /**
     * Captured once in initViews from SearchDetailPrefs.searchIdValue and used to build the
     * device-info URL in loadDeviceData.
     */
    String deviceId;
    /**
     * A fresh RequestQueue is assigned each time a request is made; the field keeps only the most
     * recent queue.
     */
    private RequestQueue saveQueue,loadQueue;
    /**
     * Binds every widget, installs the listeners and restores the draft sale. The draft must be
     * loaded from the stores before the buttons read from them, so AppSessionStore.load runs well
     * ahead of the text assignments near the end of this method.
     */
    private void initViews() {
        // menu back button
        dropImage = (ImageView)findViewById(R.id.drop_image);
        dropImage.setVisibility(View.VISIBLE);
        backButton = (ImageView)findViewById(R.id.device_resale_backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed re-enables this button, so disabling it afterwards leaves it off
                // until the screen is shown again.
                onBackPressed();
                backButton.setEnabled(false);
                hideKeyboard();
            }
        });
        // sold date button
        soldDateButton = (Button)findViewById(R.id.sold_date);
        // sold prise edit text
        soldPriceField = (EditText)findViewById(R.id.et_sold_price);
        // sold by, currency key, currency icon
        userIdField = (TextView)findViewById(R.id.user_id_hide);
        currencyKeyField = (TextView)findViewById(R.id.currency_key_hide);
        currencyIconView = (TextView)findViewById(R.id.currency_icon);
        // The calendar is read once here; its year, month and day become the initial selection of
        // every date picker opened from this screen, whatever date the button currently shows.
        final Calendar calanderCurrent = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateString = sdf.format(Calendar.getInstance().getTime());
        // Pre-fills today's date so the sale date is never empty; a date stored in
        // CheckinCheckoutStore replaces it a few lines below.
        soldDateButton.setText(currentDateString);
        final FragmentManager saleDoneManager = getSupportFragmentManager();
        // The same picker fragment instance is reused for every click, so each tap shows the one
        // object created here.
        final SearchPopupFragment userPicker = new SearchPopupFragment();
        final FragmentManager currencyManger = getSupportFragmentManager();
        final CurrencyPickerFragment currencyPickerFragment = new CurrencyPickerFragment();

        // Load the stored selections into AppSessionStore
        AppSessionStore.getInstance().load(this);

        //getting the current year
        int year = calanderCurrent.get(Calendar.YEAR);

        //getting the current month
        int month = calanderCurrent.get(Calendar.MONTH);

        //getting the current day
        int day = calanderCurrent.get(Calendar.DAY_OF_MONTH);


        // Show the Date Picker dialog
        soldDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each chosen date is written back to the button and persisted immediately, so the
                // draft survives leaving and re-entering the screen.
                DatePickerDialog pickerDialog = new DatePickerDialog(ReSalePage.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Formatting the month data as like 02,05 ,09,10
                        int thisMonth = (month + 1) ;
                        String monthValue=""+ thisMonth;

                        // Formatting the day data as like 02,05 ,09,10
                        String dayValue = day < 10 ? "0" + day : "" + day;
                        if(thisMonth < 10){
                            // month day and year format for (dd/MM/yyyy)
                            monthValue = "0"+ thisMonth;
                        }
                        // The result matches the dd/MM/yyyy pattern used for today's date above,
                        // so stored and default dates share one format when submitSale sends them
                        // as sold_at.
                        soldDateButton.setText(""+ dayValue + "/"+monthValue + "/" + year);
                        // The formatted text always has characters, so this check passes on every
                        // selection and the date is always saved.
                        if (soldDateButton.getText().length() >0){
                            CheckinCheckoutStore.getInstance().resaleDate = soldDateButton.getText().toString();
                            CheckinCheckoutStore.getInstance().save(ReSalePage.this);
                        }
                    }
                },year,month,day);
                // Subtracting one second keeps today selectable while blocking every earlier day,
                // so a sale can only be dated today or later.
                pickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                pickerDialog.show();
            }
        });
        // if the date is available in checkin checkout store then update the sold data
        if (CheckinCheckoutStore.getInstance().resaleDate.length() >0){
            soldDateButton.setText(CheckinCheckoutStore.getInstance().resaleDate);
        }

        // Persists the price on every edit instead of on save, so the typed amount is kept as a
        // draft in CheckinCheckoutStore.
        soldPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // AfterTextChanged() Update the edit text
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString() != "") {
                    CheckinCheckoutStore.getInstance().resalePrice = editable.toString();
                    Log.e("SITM", CheckinCheckoutStore.getInstance().resalePrice);
                    CheckinCheckoutStore.getInstance().save(ReSalePage.this);
                }
            }
        });
        // if the price is available in checkin checkout store then update the sold price
        if ( CheckinCheckoutStore.getInstance().resalePrice.length() >0) {
            // The watcher is already attached, so this setText also fires afterTextChanged and
            // stores the same value again.
            soldPriceField.setText(CheckinCheckoutStore.getInstance().resalePrice);
        }

        // search detail asset tag to resale tag name
        resaleTagField = (TextView)findViewById(R.id.resale_tag_name);
        // Shows the asset tag of the device held in SearchDetailPrefs, which the previous screen
        // is expected to have filled.
        resaleTagField.setText(SearchDetailPrefs.getInstance().assetTag);
        // Search detail id value assign to device Id
        deviceId = SearchDetailPrefs.getInstance().searchIdValue;
        // Sold By Button
        saleDoneButton = (Button)findViewById(R.id.sale_done_spinner);
        // Sold Currency Spinner Button
        soldCurrencyButton = (Button)findViewById(R.id.sold_currency_spinner);

        saleDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records in AppSessionStore which URL, which field key and which page the user
                // popup belongs to, and persists them before the popup is shown.
                AppSessionStore.getInstance().userUrl = ApiUrls.allUserDropdownUrl;
                AppSessionStore.getInstance().myValues = "sale_done_by";
                AppSessionStore.getInstance().pageWise = "ReSalePage";
                AppSessionStore.getInstance().saveAll(ReSalePage.this);
                // The chosen user comes back through refreshSaleFields, which copies checkoutUser
                // and checkoutUserId from AppSessionStore into the button and the id field.
                userPicker.show(saleDoneManager,"usernames" );
            }
        });

        soldCurrencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the sold-by picker, but sets currencyUrl and the
                // "sold_currency" key; the result comes back through refreshCurrencyFields.
                AppSessionStore.getInstance().currencyUrl = ApiUrls.apiPriceDropdownUrl;
                AppSessionStore.getInstance().myValues = "sold_currency";
                AppSessionStore.getInstance().pageWise = "ReSalePage";
                AppSessionStore.getInstance().saveAll(ReSalePage.this);
                currencyPickerFragment.show(currencyManger, "currency");

            }
        });
        // appstoreSession update sold by button, user id and currency fields
        saleDoneButton.setText(AppSessionStore.getInstance().checkoutUser);
        userIdField.setText(AppSessionStore.getInstance().checkoutUserId);
        soldCurrencyButton.setText(AppSessionStore.getInstance().currencyName);
        currencyKeyField.setText(AppSessionStore.getInstance().currencyKey);
        currencyIconView.setText(AppSessionStore.getInstance().currencySymbol);

        // Save Button
        saveButton = (Button)findViewById(R.id.savein_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check happens before validation, so with no network the user
                // sees only the toast, even when fields are missing.
                if(NetworkUtils.isConnected(ReSalePage.this)){
                    submitSale();
                }else {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // Runs on both paths so the soft keyboard closes whether or not a request was
                // sent.
                hideKeyboard();

            }
        });

        // Close Button
        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap while DetailActivity is starting; onBackPressed re-enables
                // it.
                closeButton.setEnabled(false);
                onBackPressed();
                hideKeyboard();
            }
        });
    }

    // Loading the Device data
    private void loadDeviceData(){
        loadingDialog = new ProgressDialog(ReSalePage.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading, the data please wait");
        loadingDialog.show();

        // Clear checkout store
        CheckinCheckoutStore.getInstance().resalePrice = "";
        CheckinCheckoutStore.getInstance().resaleDate = "";
        // Clear sale and resale detail
        AppSessionStore.getInstance().checkoutUser = "";
        AppSessionStore.getInstance().checkoutUserId = "";
        AppSessionStore.getInstance().currencyKey = "";
        AppSessionStore.getInstance().currencyName = "";
        AppSessionStore.getInstance().currencySymbol = "";
        // Save the cleared AppSessionStore and CheckinCheckoutStore
        AppSessionStore.getInstance().saveAll(ReSalePage.this);
        CheckinCheckoutStore.getInstance().save(ReSalePage.this);
        // Url for calling the Api
        String url = ApiUrls.deviceInfoPrefixUrl + deviceId;

        // JsonOjectRequest get the value from Api
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Each element of "data" overwrites every SearchDetailPrefs field, then saves
                    // and starts DetailActivity; getString throws on a missing key, which drops
                    // into the catch below, leaving the prefs partly filled and no activity
                    // started.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Initiate values for DetailActivity

                        SearchDetailPrefs.getInstance().searchIdValue = jsonObject.getString("id");
                        SearchDetailPrefs.getInstance().assetTag = jsonObject.getString("asset_tag");
                        SearchDetailPrefs.getInstance().modelName = jsonObject.getString("mdl_name");
                        SearchDetailPrefs.getInstance().modelId = jsonObject.getString("mdl_id");
                        SearchDetailPrefs.getInstance().serialNo = jsonObject.getString("serial");
                        SearchDetailPrefs.getInstance().menuName = jsonObject.getString("manu_name");
                        SearchDetailPrefs.getInstance().location = jsonObject.getString("loc_name");
                        SearchDetailPrefs.getInstance().itemName = jsonObject.getString("name");
                        SearchDetailPrefs.getInstance().categoryName =jsonObject.getString("cat_name");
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
                        SearchDetailPrefs.getInstance().amcExpireDate =jsonObject.getString("amc_expire_date");
                        SearchDetailPrefs.getInstance().amcSupplier = jsonObject.getString("amc_supp_name");
                        SearchDetailPrefs.getInstance().warrantyMonth = jsonObject.getString("warranty_months");
                        SearchDetailPrefs.getInstance().notes =jsonObject.getString("notes");
                        SearchDetailPrefs.getInstance().uuid =jsonObject.getString("uuid");

                        SearchDetailPrefs.getInstance().orderNum = jsonObject.getString("order_number");
                        SearchDetailPrefs.getInstance().purchaseCurrency = jsonObject.getString("purchase_currency");
                        SearchDetailPrefs.getInstance().purchaseDate = jsonObject.getString("device_purchase_date");

                        SearchDetailPrefs.getInstance().lasearId = jsonObject.getString("leaser_id");


                        SearchDetailPrefs.getInstance().leaseStart = jsonObject.getString("lease_start_date");
                        SearchDetailPrefs.getInstance().leaseEnd = jsonObject.getString("lease_end_date");

                        SearchDetailPrefs.getInstance().invoiceDateMain = jsonObject.getString("invoice_date");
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

                        SearchDetailPrefs.getInstance().warrantyBasedOnPurchase = jsonObject.getString("is_warranty_basedon_purchase");
                        SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd = jsonObject.getString("is_warranty_basedon_start_end_date");
                        SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice = jsonObject.getString("is_warranty_basedon_purchase_invoice");

                        // Read before the purchase_currency loop but only used after it, to decide
                        // whether the sold_currency array is parsed.
                        soldCurrency = jsonObject.getString("sold_curreny");

                        String deletedAt = jsonObject.getString("device_deleted_at");
                        // org.json returns the text "null" for a JSON null, so this branch runs
                        // only when the server sent an actual deletion time.
                        if (!"null".equals(deletedAt)) {
                            // The dialog does not stop the loop: the code below still saves the
                            // prefs and starts DetailActivity, and the dialog's Ok then opens the
                            // dashboard.
                            new AlertDialog.Builder(ReSalePage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Deleted Device")
                                    .setCancelable(false)
                                    .setMessage("Deleted At " + deletedAt)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(ReSalePage.this, dashoard.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }

                                    })
                                    .show();

                        }

                        SearchDetailPrefs.getInstance().image = jsonObject.getString("device_img");
                        SearchDetailPrefs.getInstance().saveSearch(ReSalePage.this);
                        loadingDialog.dismiss();
                        Intent intent = new Intent(ReSalePage.this, DetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // With several currency entries, each one overwrites the previous, so the last
                    // element's name and symbol are the ones kept.
                    JSONArray currencyJsonArray = response.getJSONArray("purchase_currency");
                    for (int j = 0; j < currencyJsonArray.length(); j++) {
                        JSONObject jsonObject = currencyJsonArray.getJSONObject(j);
                        SearchDetailPrefs.getInstance().currencyName = jsonObject.getString("name");
                        SearchDetailPrefs.getInstance().currencyLogo = jsonObject.getString("symbol");
                        SearchDetailPrefs.getInstance().saveSearch(ReSalePage.this);
                    }
                    // Devices never sold report the sold currency as "null"; only otherwise is the
                    // sold_currency array read, and again the last entry's symbol wins.
                    if (!"null".equals(soldCurrency)) {
                        JSONArray jsonSoldArray = response.getJSONArray("sold_currency");
                        for (int k = 0; k < jsonSoldArray.length(); k++) {
                            JSONObject soldObject = jsonSoldArray.getJSONObject(k);
                            SearchDetailPrefs.getInstance().soldAtSymbol = soldObject.getString("symbol");
                            SearchDetailPrefs.getInstance().saveSearch(ReSalePage.this);
                        }

                    }
                } catch (Exception e) {
                    // A parse failure only logs and dismisses the dialog, so the user stays on
                    // this screen with the stores already cleared.
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                // Volley's auth failure is recognised by the class name in the error's string form
                // rather than by an instanceof check like the other types above.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(ReSalePage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Clearing "prefsave" with commit writes synchronously, so the
                                    // removal is on disk before the login screen starts.
                                    SharedPreferences sharedpreferences = getSharedPreferences("prefsave", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                                    mEditor.clear().commit();

                                    Intent intent = new Intent(ReSalePage.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                }

                            })
                            .show();
                }

            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "YOUR_APP_TOKEN");
                }
                return params;
            }
        };

        loadQueue = Volley.newRequestQueue(ReSalePage.this);
        loadQueue.add(jsonObjectRequest);
    }
    // Close the keyboard
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }
    /**
     * Validates the form and POSTs the sale. Sold-by and price are required; the currency key is
     * sent as is, even when empty, and the date always has a value because initViews pre-fills it.
     */
    private void submitSale() {
        // Get all the param to save
        final String id = SearchDetailPrefs.getInstance().searchIdValue;
        // The hidden id field, not the button label, is sent, so a user name with no matching id
        // fails this check.
        final String soldBy = userIdField.getText().toString().trim();
        final String currencyKey =currencyKeyField.getText().toString().trim();
        final String soldValue = soldPriceField.getText().toString().trim();
        final String soldAt =soldDateButton.getText().toString().trim();

        // Checks run in order and stop at the first failure: a missing user is reported before a
        // missing price, and only one error is shown per tap.
        if (TextUtils.isEmpty(soldBy)) {
            StyledToast.error(this, " Please select the user ", Toast.LENGTH_LONG).show();
            saleDoneButton.setError("Please select the user");
            saleDoneButton.requestFocus();
            dropImage.setVisibility(View.GONE);
            return;
    }
        if(TextUtils.isEmpty(soldValue)){
            soldPriceField.setError("Please enter sold price");
            soldPriceField.requestFocus();
            return;
        }

        // Every response and error branch below dismisses this dialog, which cannot be cancelled
        // by the user.
        saveDialog = new ProgressDialog(ReSalePage.this);
        saveDialog.setCancelable(false);
        saveDialog.setMessage("Loading, the data please wait");
        saveDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.deviceResaleUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "status" equal to "success", compared without case, counts as
                    // success; any other value shows the server's "msg" as a failure.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        String successMsg = jsonObject.getString("msg");
                        new AlertDialog.Builder(ReSalePage.this)
                                .setIcon(R.drawable.ic_done_green)
                                .setTitle("Success")
                                .setMessage(successMsg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // SearchDetailPrefs is cleared before loadDeviceData
                                                // refills it from the server, so no field of the
                                                // sold device survives from before the sale.
                                                SearchDetailPrefs.getInstance().clearSearch(ReSalePage.this);
                                                if(NetworkUtils.isConnected(ReSalePage.this)){
                                                    loadDeviceData();
                                                }else {
                                                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }).show();
                        saveDialog.dismiss();
                    } else {
                        String successMsg = jsonObject.getString("msg");
                        new AlertDialog.Builder(ReSalePage.this)
                                .setIcon(R.drawable.ic_close_red)
                                .setTitle("Failure")
                                .setMessage(successMsg)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .show();
                        saveDialog.dismiss();

                    }

                } catch (Exception e) {
                    // Reached when the body is not JSON or lacks "status" or "msg"; the user sees
                    // the timeout text even though the server did answer.
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    saveDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                saveDialog.dismiss();
                if (error.toString().contains("com.android.volley.AuthFailureError")) {

                    new AlertDialog.Builder(ReSalePage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setCancelable(false)
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences sharedpreferences = getSharedPreferences("prefsave", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor mEditor = sharedpreferences.edit();
                                    mEditor.clear().commit();

                                    Intent intent = new Intent(ReSalePage.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                }

                            })
                            .show();

                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                // The values were read into final locals when the save was tapped, so edits made
                // while the request is in flight are not sent.
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("sold_by", soldBy);
                params.put("sold_value_format", currencyKey);
                params.put("sold_value",soldValue);
                params.put("sold_at", soldAt);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Unlike the load request, the token header is always set here, even when the
                // stored token is empty.
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        saveQueue = Volley.newRequestQueue(ReSalePage.this);
        saveQueue.add(stringRequest);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar Up action through the same DetailActivity navigation as the back key;
        // returning true marks it as handled.
        onBackPressed();
        return true;
    }
    // Refresh the selected user from the search popup fragment
    public void refreshSaleFields(){
        saleDoneButton.setText(AppSessionStore.getInstance().checkoutUser);
        userIdField.setText(AppSessionStore.getInstance().checkoutUserId);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this activity is not finished here; DetailActivity is brought
        // forward with CLEAR_TOP instead.
        Intent intent = new Intent(ReSalePage.this, DetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Undoes the disabling done by the back and close handlers so the buttons work again when
        // this screen is shown once more.
        backButton.setEnabled(true);
        closeButton.setEnabled(true);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_sale_page);
        // Colouring the status bar needs the Lollipop window API, so older releases keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window= getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));

        }
        // Check the token is available or not. If its unavailable go to splashpage
        boolean emptyValue = false;
        // Any of three cases counts as signed out: an empty token, a length under one, or the
        // literal text "null" in any letter case.
        if (SessionPrefs.getInstance().token.length() < 1){
            emptyValue = true;
        }
        if (SessionPrefs.getInstance().token.equalsIgnoreCase("")|
                emptyValue |
                SessionPrefs.getInstance().token.equalsIgnoreCase("null")){
            // CLEAR_TASK with NEW_TASK drops the whole back stack, so Back from the splash page
            // cannot return to this screen.
            final Intent intent = new Intent(getApplicationContext(), Splashpage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else {
            // Widgets are bound only when a token exists, so nothing in initViews runs for a
            // signed-out user.
            initViews();
        }
    }

    // Refresh the selected currency data from the currency picker fragment
    public void refreshCurrencyFields(){
        soldCurrencyButton.setText(AppSessionStore.getInstance().currencyName);
        currencyKeyField.setText(AppSessionStore.getInstance().currencyKey);
        currencyIconView.setText(AppSessionStore.getInstance().currencySymbol);
    }
}
