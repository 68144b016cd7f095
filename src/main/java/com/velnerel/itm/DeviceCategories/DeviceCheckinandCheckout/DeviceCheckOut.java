/*
 * Runs the device check-out form. It prefills the current device from SearchDetailPrefs, restores
 * an unsent draft of name, dates and notes from CheckinCheckoutStore, and shows the user, place
 * and project picks held in AppSessionStore. The type spinner is filled from the session's
 * companiesArray and decides whether a user or a place is sent as the assignee. Saving posts the
 * form to the check-out endpoint with Volley and reports the server's status in a dialog. After a
 * successful save, and whenever the user goes back, loadDevice wipes the picks and the draft,
 * refetches the device into SearchDetailPrefs and opens DetailActivity. Without a session token
 * the activity hands off to Splashpage at once.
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

import com.velnerel.itm.R;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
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
import com.velnerel.itm.picker.ProjectFragment;
import com.velnerel.itm.picker.SearchPopupFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceCheckOut extends AppCompatActivity {
    /**
     * The hidden text views carry ids rather than names: assignedForView holds the id of the
     * spinner entry, assignedToView the picked user, assignedPlaceView the picked place,
     * lastCheckoutProjectView the picked project and deviceIdView the device. checkOut reads them
     * back as request fields. userIdView and placeIdView are only shown or hidden by the spinner.
     */
    TextView deviceIdView, assignedForView, assignedToView, assignedPlaceView, lastCheckoutProjectView, userIdView, placeIdView;
    Button saveButton,closeButton,userButton,placeButton,projectButton;
    EditText tagEdit,nameEdit,notesEdit;
    ImageView checkoutImage;
    Spinner typeSpinner;
    Button checkoutDateButton,checkinDateButton;
    /**
     * loadSpinnerItems keeps these lists in step. Index i in spinnerItems holds the id, and index
     * i in spinnerLabels holds the label at spinner position i, so the selection listener can look
     * up the id by position.
     */
    ArrayList<SessionValues> spinnerItems;
    ArrayList<String> spinnerLabels;
    /**
     * Each field is replaced by a new Volley queue every time loadDevice or checkOut runs.
     */
    RequestQueue saveRequestQueue,loadRequestQueue;
    /**
     * The save button creates saveProgress after checkOut has queued its request, and the response
     * and error handlers dismiss it. loadDevice creates and shows loadProgress itself.
     */
    ProgressDialog saveProgress,loadProgress;
    /**
     * Set once in onCreate from deviceIdView. loadDevice builds its URL from it, so reloads target
     * the device this screen opened with, even after SearchDetailPrefs has been cleared.
     */
    String deviceId;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Copies the picker results from AppSessionStore onto the form. The display names go onto the
     * three buttons and the matching ids go into the hidden views that checkOut sends. It does not
     * touch the type spinner, so whichever of the user or place buttons is visible stays as it
     * was.
     */
    public void fillFields(){
        userButton.setText(AppSessionStore.getInstance().checkoutUser);
        assignedToView.setText(AppSessionStore.getInstance().checkoutUserId);
        placeButton.setText(AppSessionStore.getInstance().checkoutPlace);
        assignedPlaceView.setText(AppSessionStore.getInstance().checkoutPlaceId);
        projectButton.setText(AppSessionStore.getInstance().checkoutProjectName);
        lastCheckoutProjectView.setText(AppSessionStore.getInstance().checkoutProjectNameId);
    }
    @Override
    public void onBackPressed() {
        if (NetworkUtils.isConnected(DeviceCheckOut.this)) {
            loadDevice();
        } else {
            Toast.makeText(getApplicationContext(),"Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_check_out);
        // Window.setStatusBarColor exists only from API 21, hence the version guard; the status
        // bar is drawn black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }
        // An empty token or the text "null" counts as no session. The task is cleared, Splashpage
        // starts, and none of the views below are bound or given listeners.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent i = new Intent(getApplicationContext(), Splashpage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else{
            // Both lists must exist before loadSpinnerItems runs below, because it appends to
            // them.
            spinnerItems = new ArrayList<>();
            spinnerLabels = new ArrayList<>();
            // All three managers are the same support fragment manager. Each picker fragment is
            // created once here, and the same instance is shown on every tap of its button.
            final FragmentManager userFragmentManager = getSupportFragmentManager();
            final SearchPopupFragment userSearchFragment = new SearchPopupFragment();
            final FragmentManager placeFragmentManager = getSupportFragmentManager();
            final PlaceFragment placeFragment = new PlaceFragment();
            final FragmentManager projectFragmentManager = getSupportFragmentManager();
            final ProjectFragment projectFragment = new ProjectFragment();

            tagEdit = findViewById(R.id.checkout_devcie_tag);
            nameEdit = findViewById(R.id.chcekout_device_name);
            checkoutDateButton = findViewById(R.id.checkout_date_checkout);
            checkinDateButton = findViewById(R.id.checkin_date_checkout);
            notesEdit = findViewById(R.id.notes_checkout);
            // Only typeSpinner is a real Spinner. The user, place and project pickers below are
            // Buttons even though their ids name spinners.
            typeSpinner = findViewById(R.id.spinner1_checkout);
            userButton = findViewById(R.id.spinner2_checkout);
            placeButton = findViewById(R.id.spinner3_checkout);
            projectButton = findViewById(R.id.spinner4_checkout);

            assignedForView = findViewById(R.id.hiddenfirst);
            assignedToView = findViewById(R.id.hiddensecond);
            assignedPlaceView = findViewById(R.id.hiddenthird);
            lastCheckoutProjectView = findViewById(R.id.hiddenfourth);
            deviceIdView = findViewById(R.id.hidden_id);
            placeIdView = findViewById(R.id.placeid);
            userIdView = findViewById(R.id.userid);

            saveButton = findViewById(R.id.checkout_save_button);
            closeButton = findViewById(R.id.checkout_close_button);
            checkoutImage = findViewById(R.id.device_checkout_btn);

            // The image acts as a back button. It is disabled after the first tap, so further taps
            // are ignored while loadDevice runs.
            checkoutImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    checkoutImage.setEnabled(false);
                    hideKeyboard();
                }
            });
            // Fills the spinner from companiesArray. A Spinner reports its initial selection
            // during layout, after onCreate returns, so the listener registered further down still
            // receives it and sets assignedForView without a user tap.
            loadSpinnerItems();
            final Calendar c = Calendar.getInstance();
            // The checkout date defaults to today in dd/MM/yyyy, the same pattern the pickers
            // write. A stored draft date replaces it further down.
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
            String d = f.format(Calendar.getInstance().getTime());
            checkoutDateButton.setText(d);
            // The device id from SearchDetailPrefs is parked in the hidden view and read back,
            // trimmed, into deviceId. checkOut later reads the same view for the id field.
            deviceIdView.setText(SearchDetailPrefs.getInstance().searchIdValue);
            // These are captured once, so both date pickers always open on the date the screen was
            // created, not on the last date picked.
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month
            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
            // The asset tag is shown but has no watcher, so edits to it are not kept in the draft,
            // and checkOut does not send it.
            tagEdit.setText(SearchDetailPrefs.getInstance().assetTag);
            deviceId =  deviceIdView.getText().toString().trim();

            nameEdit.setText(SearchDetailPrefs.getInstance().itemName);
            // loadDevice stores JSON nulls as the text "null", because org.json getString returns
            // that for a null value. The name field is blanked instead of showing it.
            if(SearchDetailPrefs.getInstance().itemName.equalsIgnoreCase("null")){
                nameEdit.setText("");
            }
            // The watcher is attached after the initial setText calls above, so loading itemName
            // does not write a draft. The draft restore further down does go through it.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString() != SearchDetailPrefs.getInstance().itemName){
                        // Each change becomes the draft name and is saved through
                        // CheckinCheckoutStore right away; the Log.e call only traces it.
                        CheckinCheckoutStore.getInstance().checkoutName = s.toString();
                        Log.e("SITM",CheckinCheckoutStore.getInstance().checkoutName);
                        CheckinCheckoutStore.getInstance().save(DeviceCheckOut.this);
                    }
                }
            });
            // A non-empty draft name overrides the itemName from SearchDetailPrefs. loadDevice
            // empties the draft, so a draft lasts only until the next reload.
            if(CheckinCheckoutStore.getInstance().checkoutName.length() > 0){
                nameEdit.setText(CheckinCheckoutStore.getInstance().checkoutName);
            }


            // Picking a checkout date rewrites the button text and stores it as
            // checkoutDateDefault, which the restore below puts back when the screen is created
            // again.
            checkoutDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(DeviceCheckOut.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String sm = "",sd="";
                                    // DatePicker months are zero-based, so one is added before
                                    // padding. For monthOfYear 8 and dayOfMonth 7, x is 9, sm
                                    // becomes "09" and sd "07", and the button shows 07/09
                                    // followed by the year. This matches the dd/MM/yyyy text set
                                    // at creation.
                                    int x = monthOfYear + 1;
                                    if(x<10){
                                        sm = "0"+x;
                                    }
                                    else{
                                        sm = String.valueOf(x);
                                    }
                                    if(dayOfMonth<10){
                                        sd = "0"+dayOfMonth;
                                    }
                                    else{
                                        sd = String.valueOf(dayOfMonth);
                                    }

                                    checkoutDateButton.setText(sd+"/"+sm+"/"+year);
                                    if(checkoutDateButton.getText().length()>0){
                                        CheckinCheckoutStore.getInstance().checkoutDateDefault = checkoutDateButton.getText().toString();
                                        CheckinCheckoutStore.getInstance().save(DeviceCheckOut.this);
                                    }
                                }
                            }, mYear, mMonth, mDay);
                    // The minimum is one second before now, so earlier days are greyed out while
                    // today stays selectable.
                    long mm = System.currentTimeMillis() - 1000;
                    datePickerDialog.getDatePicker().setMinDate(mm);
                    datePickerDialog.show();
                }
            });
            // A stored draft date replaces today's default.
            if(CheckinCheckoutStore.getInstance().checkoutDateDefault.length() > 0){
                checkoutDateButton.setText(CheckinCheckoutStore.getInstance().checkoutDateDefault);
            }
            // The same kind of picker is used for the expected check-in date. Its value is stored
            // in CheckinCheckoutStore.checkoutDate, while the checkout date lives in
            // checkoutDateDefault. Both Log.e lines print them in that order.
            checkinDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(DeviceCheckOut.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String sm = "",sd="";
                                    // This uses the same zero-based month correction and padding
                                    // as the checkout picker. monthOfYear 0 and dayOfMonth 15 give
                                    // 15/01 followed by the year.
                                    int x = monthOfYear + 1;
                                    if(x<10){
                                        sm = "0"+x;
                                    }
                                    else{
                                        sm = String.valueOf(x);
                                    }
                                    if(dayOfMonth<10){
                                        sd = "0"+dayOfMonth;
                                    }
                                    else{
                                        sd = String.valueOf(dayOfMonth);
                                    }

                                    checkinDateButton.setText(sd+"/"+sm+"/"+year);
                                    if(checkinDateButton.getText().length() > 0){
                                        CheckinCheckoutStore.getInstance().checkoutDate = checkinDateButton.getText().toString();
                                        CheckinCheckoutStore.getInstance().save(DeviceCheckOut.this);
                                    }
                                }
                            }, mYear, mMonth, mDay);
                    long mm = System.currentTimeMillis() - 1000;
                    datePickerDialog.getDatePicker().setMinDate(mm);
                    datePickerDialog.show();
                }
            });
            // Restores the draft expected check-in date. With no draft, the button keeps its
            // layout text, and checkOut sends that text as expected_checkin.
            if(CheckinCheckoutStore.getInstance().checkoutDate.length() > 0){
                checkinDateButton.setText(CheckinCheckoutStore.getInstance().checkoutDate);
            }
            Log.e("SITM","date : "+CheckinCheckoutStore.getInstance().checkoutDateDefault+" ,, "+CheckinCheckoutStore.getInstance().checkoutDate);

            notesEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString() != ""){
                        // Each change is stored as checkoutNotes and saved at once, so the notes
                        // come back through the restore below when the screen is rebuilt.
                        CheckinCheckoutStore.getInstance().checkoutNotes = s.toString();
                        CheckinCheckoutStore.getInstance().save(DeviceCheckOut.this);

                    }
                }
            });
            // Restoring the draft notes fires the watcher above, which stores the same text again.
            if(CheckinCheckoutStore.getInstance().checkoutNotes.length() >0){
                notesEdit.setText(CheckinCheckoutStore.getInstance().checkoutNotes);
            }


            // A label of exactly "User" shows the user picker and userIdView; every other label
            // shows the place picker and placeIdView. checkOut sends assigned_to or assigned_place
            // depending on which picker button is visible, so this choice decides the assignee
            // field.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads the label at the current selection, which is the same entry as
                    // position i.
                    String text = typeSpinner.getItemAtPosition(typeSpinner.getSelectedItemPosition()).toString();
                    if (text.contentEquals("User")) {
                        userButton.setVisibility(View.VISIBLE);
                        placeButton.setVisibility(View.GONE);
                        placeIdView.setVisibility(View.GONE);
                        userIdView.setVisibility(View.VISIBLE);
                    }
                    else{
                        userButton.setVisibility(View.GONE);
                        placeButton.setVisibility(View.VISIBLE);
                        placeIdView.setVisibility(View.VISIBLE);
                        userIdView.setVisibility(View.GONE);
                    }
                    // The id at the same index as the selected label goes into assignedForView and
                    // is sent as assigned_for. This relies on spinnerItems and the adapter's
                    // labels sharing one order.
                    assignedForView.setText( spinnerItems.get(i).getFirstValue() );
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picker tap first clears AppSessionStore's saved values. It then records
                    // what to load and where the pick belongs: the user list URL, the tag
                    // "checkout_user" and the page name. saveAll runs before show, so these values
                    // are stored by the time the dialog opens.
                    AppSessionStore.getInstance().clearSavedValues(DeviceCheckOut.this);
                    AppSessionStore.getInstance().userUrl = ApiUrls.allUserDropdownUrl;
                    AppSessionStore.getInstance().myValues = "checkout_user";
                    AppSessionStore.getInstance().pageWise = "DeviceCheckOut";
                    AppSessionStore.getInstance().saveAll(DeviceCheckOut.this);
                    userSearchFragment.show(userFragmentManager, "usernames");
                }
            });
            placeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSessionStore.getInstance().clearSavedValues(DeviceCheckOut.this);
                    // The place picker is configured through deviceCommonData "places" rather than
                    // a URL, with the tag "checkout_place".
                    AppSessionStore.getInstance().deviceCommonData = "places";
                    AppSessionStore.getInstance().myValues = "checkout_place";
                    AppSessionStore.getInstance().pageWise = "DeviceCheckOut";
                    AppSessionStore.getInstance().saveAll(DeviceCheckOut.this);
                    placeFragment.show(placeFragmentManager, "places");
                }
            });
            projectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSessionStore.getInstance().clearSavedValues(DeviceCheckOut.this);
                    // Project picks use deviceCommonData "project" and the tag
                    // "checkout_project_name".
                    AppSessionStore.getInstance().deviceCommonData = "project";
                    AppSessionStore.getInstance().myValues = "checkout_project_name";
                    // The project picker routes its pick by pageWise; a bulk check-out may have left its own.
                    AppSessionStore.getInstance().pageWise = "DeviceCheckOut";
                    AppSessionStore.getInstance().saveAll(DeviceCheckOut.this);
                    projectFragment.show(projectFragmentManager, "projects");
                }
            });
            // These are the same assignments as in fillFields, so any picks already in
            // AppSessionStore appear when the screen is created.
            userButton.setText(AppSessionStore.getInstance().checkoutUser);
            assignedToView.setText(AppSessionStore.getInstance().checkoutUserId);
            placeButton.setText(AppSessionStore.getInstance().checkoutPlace);
            assignedPlaceView.setText(AppSessionStore.getInstance().checkoutPlaceId);
            projectButton.setText(AppSessionStore.getInstance().checkoutProjectName);
            lastCheckoutProjectView.setText(AppSessionStore.getInstance().checkoutProjectNameId);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled before the reload starts; loadDevice enables it again only once a
                    // device record has been parsed.
                    closeButton.setEnabled(false);
                    onBackPressed();
                    hideKeyboard();

                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkOut only queues the request. Volley delivers responses on the main
                    // thread after this handler returns, so saveProgress is already assigned when
                    // a response or error handler dismisses it. When offline, nothing is sent and
                    // no progress dialog appears.
                    if (NetworkUtils.isConnected(DeviceCheckOut.this)) {
                        checkOut();
                        saveProgress = new ProgressDialog(DeviceCheckOut.this);
                        saveProgress.setMessage("Checkout Your Device");
                        saveProgress.setCancelable(false);
                        saveProgress.show();
                    } else {
                        Toast.makeText(getApplicationContext(),"Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }

                    hideKeyboard();
                }
            });
        }
    }
    /**
     * Clears the user, place and project picks and the whole draft before the request is sent, so
     * they are gone whichever way the request ends. It then fetches the device by deviceId,
     * rewrites SearchDetailPrefs from the response and opens DetailActivity.
     */
    private void loadDevice() {

        loadProgress = new ProgressDialog(this);
        loadProgress.setCancelable(false);
        loadProgress.setMessage("Loading, the data please wait");
        loadProgress.show();

        // With these six fields emptied, the next form shows no user, place or project until one
        // is picked again.
        AppSessionStore.getInstance().checkoutPlace = "";
        AppSessionStore.getInstance().checkoutPlaceId = "";
        AppSessionStore.getInstance().checkoutProjectName = "";
        AppSessionStore.getInstance().checkoutProjectNameId = "";
        AppSessionStore.getInstance().checkoutUser = "";
        AppSessionStore.getInstance().checkoutUserId = "";
        AppSessionStore.getInstance().saveAll(DeviceCheckOut.this);

        // The four draft fields are emptied and saved, so the next check-out form starts from the
        // device data rather than this draft.
        CheckinCheckoutStore.getInstance().checkoutDate = "";
        CheckinCheckoutStore.getInstance().checkoutDateDefault = "";
        CheckinCheckoutStore.getInstance().checkoutNotes = "";
        CheckinCheckoutStore.getInstance().checkoutName = "";
        CheckinCheckoutStore.getInstance().save(this);

        // The id is appended directly to the prefix; for example, id 42 becomes the prefix
        // followed by 42.
        final String urls = ApiUrls.deviceInfoPrefixUrl + deviceId;
        final JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, urls, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // Each object in data writes over the same SearchDetailPrefs fields
                            // and starts DetailActivity, so with one object the detail screen
                            // opens once, showing that device.
                            JSONArray la = response.getJSONArray("data");
                            for(int j=0;j<la.length();j++){
                                JSONObject jo = la.getJSONObject(j);
                                // JSONObject.getString throws when a key is missing, which jumps
                                // to the catch below. Fields assigned earlier in that pass keep
                                // their new values, later ones stay as they were, saveSearch is
                                // skipped and DetailActivity is not started. Keys present with a
                                // JSON null come through as the text "null".
                                SearchDetailPrefs.getInstance().searchIdValue = jo.getString("id");
                                SearchDetailPrefs.getInstance().assetTag = jo.getString("asset_tag");
                                SearchDetailPrefs.getInstance().modelName = jo.getString("mdl_name");
                                SearchDetailPrefs.getInstance().modelId = jo.getString("mdl_id");
                                SearchDetailPrefs.getInstance().serialNo = jo.getString("serial");
                                SearchDetailPrefs.getInstance().menuName = jo.getString("manu_name");
                                SearchDetailPrefs.getInstance().location = jo.getString("loc_name");
                                SearchDetailPrefs.getInstance().itemName = jo.getString("name");
                                SearchDetailPrefs.getInstance().categoryName = jo.getString("cat_name");
                                SearchDetailPrefs.getInstance().companyName = jo.getString("cmp_name");
                                SearchDetailPrefs.getInstance().companyNameId = jo.getString("company_id");
                                SearchDetailPrefs.getInstance().ip = jo.getString("ip");
                                SearchDetailPrefs.getInstance().mac = jo.getString("mac");
                                SearchDetailPrefs.getInstance().addText = jo.getString("added_from_text");
                                SearchDetailPrefs.getInstance().lastUpdate = jo.getString("last_updated_at");
                                SearchDetailPrefs.getInstance().assignedFor = jo.getString("assigned_for");
                                SearchDetailPrefs.getInstance().assignedTo = jo.getString("assigned_to");
                                SearchDetailPrefs.getInstance().requestableText = jo.getString("requestable_text");
                                SearchDetailPrefs.getInstance().highPriority = jo.getString("high_pririty_text");
                                SearchDetailPrefs.getInstance().lastCheckoutProject = jo.getString("last_checkout_project");
                                SearchDetailPrefs.getInstance().currentStatus = jo.getString("current_status");
                                SearchDetailPrefs.getInstance().currentStatusId = jo.getString("current_status_id");
                                SearchDetailPrefs.getInstance().stockPlace = jo.getString("stock_place");
                                SearchDetailPrefs.getInstance().assetOwner = jo.getString("asset_owner");
                                SearchDetailPrefs.getInstance().supplierName = jo.getString("sup_name");
                                SearchDetailPrefs.getInstance().purchaseRef = jo.getString("purchase_invoice");
                                SearchDetailPrefs.getInstance().pldevlocName = jo.getString("pldevloc_name");
                                SearchDetailPrefs.getInstance().soldUser = jo.getString("sold_user");
                                SearchDetailPrefs.getInstance().soldAtFormat = jo.getString("sold_at_format");
                                SearchDetailPrefs.getInstance().soldValueFormat = jo.getString("sold_value_format");
                                SearchDetailPrefs.getInstance().checkoutUsername = jo.getString("checkout");
                                SearchDetailPrefs.getInstance().occureTypeName = jo.getString("device_occure_type_name");
                                SearchDetailPrefs.getInstance().assignedForText = jo.getString("assigned_for_text");
                                SearchDetailPrefs.getInstance().place = jo.getString("place");
                                SearchDetailPrefs.getInstance().placeLoc = jo.getString("place_loc");
                                SearchDetailPrefs.getInstance().lastCheckoutOn = jo.getString("last_checkout_on");
                                SearchDetailPrefs.getInstance().expectedCheckin = jo.getString("expected_checkin");
                                SearchDetailPrefs.getInstance().purchasePrice = jo.getString("purchase_cost_format");
                                SearchDetailPrefs.getInstance().recordCreatedAt = jo.getString("record_created_at");
                                SearchDetailPrefs.getInstance().amcExpireDate = jo.getString("amc_expire_date");
                                SearchDetailPrefs.getInstance().amcSupplier = jo.getString("amc_supp_name");
                                SearchDetailPrefs.getInstance().warrantyMonth = jo.getString("warranty_months");
                                SearchDetailPrefs.getInstance().notes = jo.getString("notes");
                                SearchDetailPrefs.getInstance().uuid = jo.getString("uuid");
                                SearchDetailPrefs.getInstance().orderNum = jo.getString("order_number");
                                SearchDetailPrefs.getInstance().purchaseCurrency = jo.getString("purchase_currency");
                                SearchDetailPrefs.getInstance().purchaseDate = jo.getString("device_purchase_date");
                                SearchDetailPrefs.getInstance().lasearId = jo.getString("leaser_id");
                                SearchDetailPrefs.getInstance().leaseStart = jo.getString("lease_start_date");
                                SearchDetailPrefs.getInstance().leaseEnd = jo.getString("lease_end_date");
                                SearchDetailPrefs.getInstance().warrantyStart = jo.getString("warranty_start_date");
                                SearchDetailPrefs.getInstance().warrantyStop = jo.getString("warranty_end_date");
                                SearchDetailPrefs.getInstance().warrantyStatus = jo.getString("warranty_status");
                                SearchDetailPrefs.getInstance().warrantyStatusText = jo.getString("warranty_status_text");
                                SearchDetailPrefs.getInstance().webDate = jo.getString("wed");
                                SearchDetailPrefs.getInstance().invoiceDate = jo.getString("inv");
                                SearchDetailPrefs.getInstance().webFormate = jo.getString("wed_format");
                                SearchDetailPrefs.getInstance().invoiceDateFormate = jo.getString("inv_format");
                                SearchDetailPrefs.getInstance().months = jo.getString("month");
                                SearchDetailPrefs.getInstance().endDate = jo.getString("end_format");
                                SearchDetailPrefs.getInstance().invoiceDateMain = jo.getString("invoice_date");
                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchase = jo.getString("is_warranty_basedon_purchase");
                                SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd = jo.getString("is_warranty_basedon_start_end_date");
                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice = jo.getString("is_warranty_basedon_purchase_invoice");
                                // The text "null" means the device is not deleted. Otherwise a
                                // non-cancelable alert shows the deletion time, and its OK button
                                // opens dashoard with CLEAR_TOP. AlertDialog.show returns at once,
                                // so the parsing and the DetailActivity start below still run.
                                String deDate = jo.getString("device_deleted_at");
                                if(!"null".equals(deDate)){
                                    AlertDialog.Builder alert = new AlertDialog.Builder(DeviceCheckOut.this);
                                    alert.setIcon(R.drawable.ic_report_problem_red)
                                            .setTitle("Deleted Device")
                                            .setCancelable(false)
                                            .setMessage("Deleted At "+deDate)
                                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent i = new Intent(DeviceCheckOut.this, dashoard.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                }
                                            }).show();
                                }
                                SearchDetailPrefs.getInstance().image = jo.getString("device_img");
                                // saveSearch is called after every field, including the image, has
                                // been set and before DetailActivity starts.
                                SearchDetailPrefs.getInstance().saveSearch(DeviceCheckOut.this);
                                loadProgress.dismiss();
                                // Re-enables the close button that its click handler disabled.
                                closeButton.setEnabled(true);

                                // With CLEAR_TOP, if DetailActivity is already in the task, the
                                // activities above it, including this one, are finished.
                                Intent detailIntent = new Intent(DeviceCheckOut.this, DetailActivity.class);
                                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(detailIntent);

                            }
                            // Data from Purchase Currency
                            JSONArray pc_array = response.getJSONArray("purchase_currency");
                            // Each currency entry overwrites currencyName and currencyLogo and
                            // saves, so only the last entry remains. This runs after
                            // DetailActivity has been started, and a missing purchase_currency
                            // array ends in the catch below.
                            for(int x=0;x<pc_array.length();x++) {
                                JSONObject currency = pc_array.getJSONObject(x);
                                SearchDetailPrefs.getInstance().currencyName = currency.getString("name");
                                SearchDetailPrefs.getInstance().currencyLogo = currency.getString("symbol");
                                SearchDetailPrefs.getInstance().saveSearch(DeviceCheckOut.this);
                            }
                        }
                        catch(Exception e)
                        {
                            // Any parse failure only closes the progress dialog. The screen stays
                            // where it is, with the picks and draft already cleared.
                            e.printStackTrace();
                            loadProgress.dismiss();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The three toasts cover Volley's NetworkError, ServerError and TimeoutError. An
                // AuthFailureError is none of these, so it gets only the dialog below.
                loadProgress.dismiss();
                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // VolleyError.toString starts with the exception's class name, which is how an
                // AuthFailureError is detected here. Its dialog clears every entry in the
                // "prefsave" preferences and opens MainActivity with CLEAR_TOP.
                if( error.toString().contains("com.android.volley.AuthFailureError")){
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(DeviceCheckOut.this);
                    alertbox.setCancelable(false);
                    alertbox.setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access")
                            .setMessage("Please login again")

                            .setNegativeButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int which) {
                                            SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.clear();
                                            editor.commit();

                                            Intent i = new Intent(DeviceCheckOut.this,  MainActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            finish();
                                        }
                                    }).show();
                }
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                }else{
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }

                return headers;
            }
        };

        loadRequestQueue = Volley.newRequestQueue(this);
        loadRequestQueue.add(jsonReq);

    }
    /**
     * All form values are read into final locals when save is tapped, so edits made after that do
     * not change the request. Whether assigned_to or assigned_place goes out, though, is decided
     * from the buttons' visibility when Volley builds the body.
     */
    private void checkOut()
    {
        Log.e("SITM", "date : "+CheckinCheckoutStore.getInstance().checkoutDateDefault+" ,, "+CheckinCheckoutStore.getInstance().checkoutDate);
        final String id = deviceIdView.getText().toString().trim();
        final String name = nameEdit.getText().toString().trim();
        final String aF = assignedForView.getText().toString().trim();
        final String aT = assignedToView.getText().toString().trim();
        final String aP = assignedPlaceView.getText().toString().trim();
        final String lCP = lastCheckoutProjectView.getText().toString().trim();
        // Both dates are sent as the dd/MM/yyyy text shown on their buttons.
        final String chO = checkoutDateButton.getText().toString().trim();
        final String eC = checkinDateButton.getText().toString().trim();
        final String n = notesEdit.getText().toString().trim();
        final StringRequest sr = new StringRequest(Request.Method.POST, ApiUrls.deviceCheckoutUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        String successMsg;
                        try {
                            JSONObject jsonObject = new JSONObject(s);

                            // The status is compared case-insensitively against four values, each
                            // in its own if. "success" shows a positive dialog, and "failure",
                            // "danger" and "fail" show the server's msg with matching titles and
                            // icons. Each branch dismisses saveProgress before showing its dialog.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                successMsg = jsonObject.getString("msg");
                                Log.e("msg",successMsg);
                                saveProgress.dismiss();
                                new AlertDialog.Builder(DeviceCheckOut.this)
                                        .setIcon(R.drawable.ic_done_green)
                                        .setTitle("Success")
                                        .setMessage(successMsg)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // SearchDetailPrefs is cleared before the reload.
                                                // loadDevice still finds the device because it uses
                                                // deviceId, captured in onCreate, rather than the
                                                // cleared prefs.
                                                SearchDetailPrefs.getInstance().clearSearch(DeviceCheckOut.this);
                                                if (NetworkUtils.isConnected(DeviceCheckOut.this)) {
                                                    loadDevice();
                                                } else {
                                                    Toast.makeText(getApplicationContext(),"Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }).show();

                            }
                            if (jsonObject.getString("status").equalsIgnoreCase("failure")) {
                                successMsg = jsonObject.getString("msg");
                                Log.e("msg", successMsg);
                                saveProgress.dismiss();
                                new AlertDialog.Builder(DeviceCheckOut.this)
                                        .setIcon(R.drawable.ic_close_red)
                                        .setTitle("Failure")
                                        .setMessage(successMsg)
                                        .setCancelable(false)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                            if (jsonObject.getString("status").equalsIgnoreCase("danger")) {
                                successMsg = jsonObject.getString("msg");
                                Log.e("msg", successMsg);
                                saveProgress.dismiss();
                                new AlertDialog.Builder(DeviceCheckOut.this)
                                        .setIcon(R.drawable.ic_report_problem_red)
                                        .setTitle("Danger")
                                        .setCancelable(false)
                                        .setMessage(successMsg)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                            if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                                successMsg = jsonObject.getString("msg");
                                Log.e("msg", successMsg);
                                saveProgress.dismiss();
                                new AlertDialog.Builder(DeviceCheckOut.this)
                                        .setIcon(R.drawable.ic_close_red)
                                        .setTitle("Fail")
                                        .setCancelable(false)
                                        .setMessage(successMsg)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or that lacks status or msg, lands here and
                            // is reported with the timeout text.
                            Toast.makeText(getApplicationContext(),"Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            saveProgress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The progress dialog is closed first on every error path.
                saveProgress.dismiss();
                String errorMsg = "";
                if (volleyError instanceof NetworkError) {
                    errorMsg = "Cannot connect to Internet! Please check your internet connection.";
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else {
                    // every other error is reported as a timeout
                    errorMsg = "Connection TimeOut! Please check your internet connection.";
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                }
                // This uses the same class-name test as loadDevice. An AuthFailureError has
                // already produced the timeout toast in the else branch above. The OK button
                // clears "prefsave" and opens MainActivity, here without CLEAR_TOP.
                if( volleyError.toString().contains("com.android.volley.AuthFailureError")){
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(DeviceCheckOut.this);
                    alertbox.setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                        .setCancelable(false)
                        .setMessage("Please login again")
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int which) {
                                        SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.commit();
                                        Intent i = new Intent(DeviceCheckOut.this,  MainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(i);
                                        finish();
                                    }
                                }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                }
                else{
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("name", name);
                params.put("assigned_for", aF);
                if(userButton.getVisibility() == View.VISIBLE){
                    params.put("assigned_to", aT);
                }
                if(placeButton.getVisibility() == View.VISIBLE) {
                    params.put("assigned_place", aP);
                }
                params.put("last_checkout_project", lCP);
                params.put("checkout_at", chO);
                params.put("expected_checkin", eC);
                params.put("note", n);
                return params;
            }
        };

        // A new queue is created for each save, and the request starts as soon as it is added.
        saveRequestQueue = Volley.newRequestQueue(DeviceCheckOut.this);
        saveRequestQueue.add(sr);
    }
    /**
     * Does nothing when no view has focus, because the keyboard is closed through the focused
     * view's window token.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the type spinner from companiesArray, where each entry gives an id and a text. The id
     * goes to setFirstValue, the text goes to clearSecondValue, and the text also becomes the
     * label. Any exception, such as a missing key or array, is caught and printed, leaving the
     * lists with whatever was added so far.
     */
    private void loadSpinnerItems(){
        try{
            JSONArray jArray = SessionPrefs.getInstance().companiesArray;
            for (int i=0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                SessionValues myValues = new SessionValues();
                myValues.setFirstValue( jObject.getString("id") );
                myValues.clearSecondValue( jObject.getString("text") );
                spinnerItems.add(myValues);
                spinnerLabels.add(jObject.getString("text"));
            }
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerLabels);
            typeSpinner.setAdapter(typeAdapter);
            // Preselects by label: "Place" when the place button has text, then "User" when the
            // user button has text, so User wins when both do. ArrayAdapter.getPosition returns -1
            // when the label is absent.
            if(placeButton.getText().length() >0 ){
                int index = typeAdapter.getPosition("Place");
                typeSpinner.setSelection(index);
            }
            if(userButton.getText().length() > 0){
                int index = typeAdapter.getPosition("User");
                typeSpinner.setSelection(index);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
