/*
 * Lets the user pick ticket-list filters and passes them to the ticket list through the
 * "myticketpref" SharedPreferences file. Each filter keeps a label on its button and an id in a
 * field, and onCreate restores both from paired set_ and filter keys. Picker fragments get their
 * key and URL from TicketFilterStore before they show, and the public apply methods copy a pick
 * back from that store. Department and category picks reset the levels below them, and a category
 * pick asks the server whether the sub-category row shows. The filter button saves everything and
 * opens ServiceTickets, while clear all wipes the file and reopens the screen.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter.AttributeFilterFragment;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter.DepartmentPickerFragment;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter.HandlerFilterFragment;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter.TicketFilterFragment;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.statusupdate.TicketSearchFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * State lives in three places that must agree: the button text (the label the user sees), the
 * matching String field (the id), and the myticketpref keys, which this class writes in onCreate's
 * title copy, applyFilters, the clear methods and clear all.
 */
public class MainTicketFilter extends AppCompatActivity {

    /**
     * Holds the queue made by the latest fetchSubProblemCategories call; each call builds a new
     * queue and replaces this reference.
     */
    RequestQueue requestQueue;
    /**
     * Replaced by each fetch. It is not cancelable, so the screen stays blocked until a response
     * or error listener dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Picker buttons show the chosen label as their text. Throughout the class a text length above
     * zero is what counts as that filter being set; for example, problem category opens only when
     * the department button has text.
     */
    public Button filterButton, closeButton,
            statusButton, priorityButton,
    departmentButton,dateButton,
    problemCategoryButton,subCategoryButton,deviceButton,handlerButton,creatorLoggerButton,selectCreatorLoggerButton;
    ImageView backButton;
    /**
     * Reassigned to the current time in onCreate and again in initDateFormat; both date pickers
     * open on this calendar's day.
     */
    Calendar calendar;
    SharedPreferences preferences;

    /**
     * Shows the from date as dd/MM/yyyy; applyFilters saves this text, not the fromDate field,
     * under filterFromDate.
     */
    public Button fromDateButton;

    DatePickerDialog fromDatePicker;
    /**
     * dd/MM/yyyy with Locale.US, so the digits stay ASCII whatever the device language. It is
     * built in initDateFormat, which must run before either picker can set a date.
     */
    SimpleDateFormat dateFormat;

    /**
     * Shows the to date as dd/MM/yyyy; the from picker blanks it when a new from date falls after
     * toDate.
     */
    public Button toDateButton;

    DatePickerDialog toDatePicker;
    /**
     * Both hold dd/MM/yyyy text or are empty. They are restored from filterFromDate and
     * filterToDate in onCreate and changed only by the pickers' date-set callbacks; fromDate also
     * feeds the to picker's minimum date.
     */
    String toDate,fromDate;
/**
 * Tapping it resets every filter at once; see its listener in onCreate.
 */
public TextView clearAllView;
    /**
     * Filled in onCreate from the ids in TicketFilterStore; nothing else in this class reads or
     * writes them.
     */
    public TextView departmentIdView, problemCategoryIdView,subCategoryIdView,deviceIdView;
    /**
     * subProblemLayout is the sub-category row, shown or hidden by the server's answer in
     * fetchSubProblemCategories and hidden when a department is picked. selectCreatorLayout is
     * shown when a second creator label was restored or when the creator id is 1 or 3.
     */
    LinearLayout subProblemLayout,selectCreatorLayout;

    /**
     * The ids behind each button, which applyFilters saves under the filter keys. They start as
     * the saved values and change only through the apply and clear methods.
     */
    String statusValue,priorityValue,dateFilterValue,departmentValue,problemCategoryValue,subProblemCategoryValue
            ,deviceValue,handlerValue,creatorLoggerValue,selectCreatorLoggerValue;

    /**
     * getSupportFragmentManager returns the activity's own manager, so every container field
     * refers to that one manager. Each picker fragment instance is created once with the activity
     * and reused by its button.
     */
    final FragmentManager statusContainer = getSupportFragmentManager();
    final AttributeFilterFragment statusFilter = new AttributeFilterFragment();
    final FragmentManager priorityContainer = getSupportFragmentManager();
    final AttributeFilterFragment priorityFilter = new AttributeFilterFragment();
    final FragmentManager dateContainer = getSupportFragmentManager();
    final AttributeFilterFragment dateFilter = new AttributeFilterFragment();
    final FragmentManager handlerContainer = getSupportFragmentManager();
    final HandlerFilterFragment handlerFilter = new HandlerFilterFragment();
    final FragmentManager creatorLoggerContainer = getSupportFragmentManager();
    final AttributeFilterFragment creatorLoggerFilter = new AttributeFilterFragment();
    final FragmentManager selectCreatorLoggerContainer = getSupportFragmentManager();
    final HandlerFilterFragment selectCreatorLoggerFilter = new HandlerFilterFragment();
    final FragmentManager departmentContainer = getSupportFragmentManager();
    final DepartmentPickerFragment departmentFilter = new DepartmentPickerFragment();
    final FragmentManager deviceContainer = getSupportFragmentManager();
    final TicketSearchFragment deviceFilter = new TicketSearchFragment();
    final FragmentManager problemCategoryContainer = getSupportFragmentManager();
    final TicketFilterFragment problemCategoryFilter = new TicketFilterFragment();
    final FragmentManager subProblemCategoryContainer = getSupportFragmentManager();
    final TicketFilterFragment subProblemCategoryFilter = new TicketFilterFragment();


    /**
     * Each filter has an icon and a cancel icon. The watchers and updateClearButtons show the
     * cancel icon and hide the plain icon while the button has text, and do the reverse when it is
     * empty.
     */
    ImageView statusImage,statusCancelImage,priorityImage,priorityCancelImage,dateImage,dateCancelImage
            ,departmentImage,departmentCancelImage,problemCategoryImage,problemCategoryCancelImage,
            subCategoryImage,subCategoryCancelImage,deviceImage,deviceCancelImage,handlerImage,handlerCancelImage
            ,creatorLoggerImage,creatorLoggerCancelImage,selectCreatorLoggerImage,selectCreatorLoggerCancelImage;

    /**
     * Blanks the date option's saved label and id, its button and dateFilterValue; the from and to
     * dates are left as they are. The empty text fires the date watcher, which hides the cancel
     * icon again.
     */
    private void clearDate() {
        // getSharedPreferences returns the same cached object for a given name, so reopening it on
        // every clear reaches the same file each time.
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_date", "");
        editor.putString("filterByDate", "");
        dateButton.setText("");
        dateFilterValue="";
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // later reads in this process already see the blanks.
        editor.apply();
    }
    /**
     * Blanks the department label, id, button and departmentValue. Unlike applyDepartment, it
     * leaves problem category and sub-category untouched.
     */
    private void clearDepartment() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_department", "");
        editor.putString("filterDepartment", "");
        departmentButton.setText("");
        departmentValue="";
        editor.apply();
    }
    /**
     * Blanks the priority label and id keys, the button and priorityValue; the button's watcher
     * then brings back the plain icon.
     */
    private void clearPriority() {
        Log.i("SITM", "Clear Priority");
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_priority", "");
        editor.putString("filterPriority", "");
        priorityButton.setText("");
        priorityValue="";
        editor.apply();
    }
    /**
     * Same pattern for status: both keys, the button and statusValue become empty.
     */
    private void clearStatus() {
        Log.i("SITM", "Clear Status");
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_status", "");
        editor.putString("filterStatus", "");
        statusButton.setText("");
        statusValue="";
        editor.apply();
    }
    /**
     * Same pattern for device; deviceIdView keeps whatever id it showed.
     */
    private void clearDevice() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_device", "");
        editor.putString("filterDevice", "");
        deviceButton.setText("");
        deviceValue="";
        editor.apply();
    }
    /**
     * Blanks the creator label and id. selectCreatorLayout keeps its visibility, and the second
     * creator pick inside it is kept.
     */
    private void clearCreatorLogger() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_creatorlogger", "");
        editor.putString("filterCreatorLogger", "");
        creatorLoggerButton.setText("");
        creatorLoggerValue="";
        editor.apply();
    }
    /**
     * Blanks the problem category. The sub-category value and the visibility of its row are not
     * changed here.
     */
    private void clearProblemCategory() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_problem_category", "");
        editor.putString("filterProblemCategory", "");
        problemCategoryButton.setText("");
        problemCategoryValue="";
        editor.apply();
    }
    /**
     * Blanks the second creator pick; the row around it keeps its visibility.
     */
    private void clearSelectCreatorLogger() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_select_creatorlogger", "");
        editor.putString("filterSelectCreatorLogger", "");
        selectCreatorLoggerButton.setText("");
        selectCreatorLoggerValue="";
        editor.apply();
    }
    /**
     * Blanks the sub-category label key set_sub_problem_category and the id key
     * filterProblemSubCategory, whose names follow different patterns, plus the button and the
     * field.
     */
    private void clearSubProblemCategory() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_sub_problem_category", "");
        editor.putString("filterProblemSubCategory", "");
        subCategoryButton.setText("");
        subProblemCategoryValue="";
        editor.apply();
    }
    /**
     * Blanks the handler, whose id key is filterTicketHandler.
     */
    private void clearHandler() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set_handler", "");
        editor.putString("filterTicketHandler", "");
        handlerButton.setText("");
        handlerValue="";
        editor.apply();
    }

    /**
     * Asks the server whether the chosen problem category has sub-categories and shows or hides
     * the sub-category row to match. It sends a GET to problemTypesByStatusUrl with
     * problemCategoryValue appended and reads the JSON status field. A status of success shows the
     * row and failure hides it. Either way it writes subVisible to TicketFilterStore and saves it,
     * so onCreate can restore the row later.
     */
    private void fetchSubProblemCategories(){
        progressDialog=new ProgressDialog(MainTicketFilter.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Checking The sub problem");
        progressDialog.show();
        // The id is appended as is; with an empty problemCategoryValue the request goes to the
        // bare base URL.
        String checksUrls= ApiUrls.problemTypesByStatusUrl+ problemCategoryValue;
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                checksUrls, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status;
                    // getString throws JSONException when status is missing or the body is not
                    // JSON, and that lands in the catch below.
                    status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        subProblemLayout.setVisibility(View.VISIBLE);
                        // onCreate compares against this exact spelling, "vissible", ignoring
                        // case, so both places must change together.
                        TicketFilterStore.getInstance().subVisible="vissible";
                        TicketFilterStore.getInstance().saveSubVisible(MainTicketFilter.this);
                        progressDialog.dismiss();
                    }
                    if (status.equalsIgnoreCase("failure")) {
                        // Any status other than these two matches neither branch.
                        subProblemLayout.setVisibility(View.GONE);
                        TicketFilterStore.getInstance().subVisible="gone";
                        TicketFilterStore.getInstance().saveSubVisible(MainTicketFilter.this);
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(MainTicketFilter.this,"Connection TimeOut! Please check your internet " +
                            "connection.",Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The dialog is dismissed first, so it closes whichever error branch runs.
                        progressDialog.dismiss();
                        String errorMessage;

                        // Server errors get their own message; timeouts and every other error
                        // share the connection message.
                        if (error instanceof ServerError ) {
                            errorMessage = "Can't get response from server. Please try again after some time!!";
                            Toast.makeText(MainTicketFilter.this, errorMessage, Toast.LENGTH_LONG).show();
                        } else if(error instanceof TimeoutError ){
                            errorMessage = "Connection TimeOut! Please check your internet connection.";
                            Toast.makeText(MainTicketFilter.this, errorMessage, Toast.LENGTH_LONG).show();
                        } else {
                            errorMessage = "Connection TimeOut! Please check your internet connection.";
                            Toast.makeText(MainTicketFilter.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        // Volley's AuthFailureError is recognized by its class name in the error's
                        // text. The toast above has already shown by then, so the user sees both
                        // the toast and this dialog.
                        if(error.toString().contains("com.android.volley.AuthFailureError")){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainTicketFilter.this);
                            alertDialog.setIcon(com.velnerel.itm.R.drawable.ic_report_problem_red);
                            alertDialog.setTitle("Unauthorized Access");
                            alertDialog.setMessage("Please login again");
                            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears every key in the prefsave file and commits
                                    // synchronously, so the session is gone before MainActivity
                                    // starts; this screen then finishes.
                                    SharedPreferences sharedPreferences = getSharedPreferences("prefsave", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(MainTicketFilter.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // A fresh queue is created for every fetch from the application context, so it is not tied
        // to this activity's window.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Back closes this screen. The back arrow and the close button both call onBackPressed, so all
     * three exits end up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: views, then saved labels and ids, then initial
        // icons, then watchers, then click listeners. The watchers are added after the saved texts
        // are set, so restoring the texts does not fire them.
        super.onCreate(savedInstanceState);
        setContentView(com.velnerel.itm.R.layout.activity_main_ticket_filter);

        // System bar colors can only be set from API 21 (LOLLIPOP) on; older devices keep the
        // theme's bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            Window w=getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(com.velnerel.itm.R.color.BLACK));
        }
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Copies ticket_filter_value into title_save with apply, which updates the in-memory file
        // at once, so the log line below already reads the copied value.
        editor.putString("title_save", preferences.getString("ticket_filter_value", ""));
        editor.apply();
        Log.i("SITM","Service ticket title Name : "+preferences.getString("title_save",""));

        dateButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_date);
        fromDateButton = (Button) findViewById(com.velnerel.itm.R.id.filter_from_date);
        toDateButton = (Button) findViewById(com.velnerel.itm.R.id.filter_to_date);


        departmentButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_department);
        problemCategoryButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_problem_category);
        subCategoryButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_sub_category);
        deviceButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_device);
        creatorLoggerButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_creator_logger);
        statusButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_status);
        priorityButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_priority);
        handlerButton = (Button)findViewById(com.velnerel.itm.R.id.filter_by_ticket_handler);
        selectCreatorLoggerButton = (Button)findViewById(com.velnerel.itm.R.id.select_creator_logger);
        subProblemLayout = (LinearLayout) findViewById(com.velnerel.itm.R.id.filter_sub_problem_layout);

        closeButton = (Button)findViewById(com.velnerel.itm.R.id.btn_close);
        backButton = (ImageView) findViewById(com.velnerel.itm.R.id.main_filter_backbtn);
        filterButton = (Button)findViewById(com.velnerel.itm.R.id.btn_filter);
        departmentIdView = (TextView)findViewById(com.velnerel.itm.R.id.filter_by_department_id);
        problemCategoryIdView = (TextView)findViewById(com.velnerel.itm.R.id.filter_by_problem_category_id);
        subCategoryIdView = (TextView)findViewById(com.velnerel.itm.R.id.filter_by_sub_category_id);
        deviceIdView = (TextView)findViewById(com.velnerel.itm.R.id.filter_by_device_id);
        selectCreatorLayout = (LinearLayout) findViewById(com.velnerel.itm.R.id.select_creator_layout_hide);
        clearAllView = (TextView)findViewById(com.velnerel.itm.R.id.clear_all);
        statusImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_status_img);
        statusCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_status_img_cancel);
        priorityImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_priority_img);
        priorityCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_priority_img_cancel);
        dateImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_date_img);
        dateCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_date_img_cancel);
        departmentImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_department_img);
        departmentCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_department_img_cancel);
        problemCategoryImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_problem_category_img);
        problemCategoryCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_problem_category_img_cancel);
        subCategoryImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_sub_category_img);
        subCategoryCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_sub_category_img_cancel);
        deviceImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_device_img);
        deviceCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_device_img_cancel);
        handlerImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_ticket_handler_img);
        handlerCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_ticket_handler_img_cancel);
        creatorLoggerImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_creator_logger_img);
        creatorLoggerCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.filter_by_creator_logger_img_cancel);
        selectCreatorLoggerImage = (ImageView) findViewById(com.velnerel.itm.R.id.select_creator_logger_img);
        selectCreatorLoggerCancelImage = (ImageView) findViewById(com.velnerel.itm.R.id.select_creator_logger_img_cancel);

        // The id views take the ids currently held in TicketFilterStore, not the saved filter
        // keys.
        departmentIdView.setText(TicketFilterStore.getInstance().departmentId);
        problemCategoryIdView.setText(TicketFilterStore.getInstance().problemCatId);
        subCategoryIdView.setText(TicketFilterStore.getInstance().problemSubCatId);
        deviceIdView.setText(TicketFilterStore.getInstance().deviceId);
        problemCategoryIdView.setText(TicketFilterStore.getInstance().problemCatId);

        // Each filter is restored as a pair: the set_ key gives the label for the button and the
        // filter key gives the id for the field. A missing key yields an empty string, which
        // leaves that filter unset. None of these setText calls reach a watcher yet, which is why
        // updateClearButtons runs next.
        statusButton.setText(preferences.getString("set_status",""));
        statusValue=preferences.getString("filterStatus","");
        priorityButton.setText(preferences.getString("set_priority",""));
        priorityValue = preferences.getString("filterPriority","");
        dateButton.setText(preferences.getString("set_date",""));
        dateFilterValue = preferences.getString("filterByDate","");
        fromDateButton.setText(preferences.getString("set_fromdate",""));
        fromDate= preferences.getString("filterFromDate","");
        toDateButton.setText(preferences.getString("set_todate",""));
        toDate=preferences.getString("filterToDate","");
        departmentButton.setText(preferences.getString("set_department",""));
        departmentValue=preferences.getString("filterDepartment","");
        problemCategoryButton.setText(preferences.getString("set_problem_category",""));
        problemCategoryValue = preferences.getString("filterProblemCategory","");
        subCategoryButton.setText(preferences.getString("set_sub_problem_category",""));
        subProblemCategoryValue = preferences.getString("filterProblemSubCategory","");
        deviceButton.setText(preferences.getString("set_device",""));
        deviceValue=preferences.getString("filterDevice","");
        handlerButton.setText(preferences.getString("set_handler",""));
        handlerValue = preferences.getString("filterTicketHandler","");
        creatorLoggerButton.setText(preferences.getString("set_creatorlogger",""));
        creatorLoggerValue = preferences.getString("filterCreatorLogger","");
        selectCreatorLoggerButton.setText(preferences.getString("set_select_creatorlogger",""));
        selectCreatorLoggerValue = preferences.getString("filterSelectCreatorLogger","");

        //Handle Cancel Images
        updateClearButtons();

        // The second creator row shows only when a label for it was restored; otherwise it starts
        // hidden.
        if(selectCreatorLoggerButton.getText().toString().length()>0){
            selectCreatorLayout.setVisibility(View.VISIBLE);
        }
        else{
            selectCreatorLayout.setVisibility(View.GONE);
        }
        // Only turns the sub-category row on; when subVisible holds anything else, the row stays
        // as the layout defines it.
        if(TicketFilterStore.getInstance().subVisible.equalsIgnoreCase("vissible")){
            subProblemLayout.setVisibility(View.VISIBLE);
        }

        // Resets all filters. Android's Editor runs clear before the puts whatever the call order,
        // so after apply the file holds only the twelve set_ keys, each empty, and every filter
        // key, title_save and filterAppliedtext are gone. The screen's own intent is then started
        // again without animation, and the new copy rereads the emptied file in onCreate. This
        // instance is not finished here.
        clearAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("set_status", "");
                editor.putString("set_priority", "");
                editor.putString("set_date", "");
                editor.putString("set_fromdate", "");
                editor.putString("set_todate", "");
                editor.putString("set_department", "");
                editor.putString("set_problem_category", "");
                editor.putString("set_sub_problem_category", "");
                editor.putString("set_device", "");
                editor.putString("set_handler", "");
                editor.putString("set_creatorlogger", "");
                editor.putString("set_select_creatorlogger", "");
                editor.clear();
                editor.apply();
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION );
                startActivity(intent);
            }
        });

        // Watchers are attached only now, after the saved texts were set. From here on every
        // setText, including those in the clear and apply methods, updates the icons.
        setupFilterWatchers();
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // dateFormat must exist before setupDateButtons wires the pickers that use it.
        initDateFormat();
        setupDateButtons();

        // Close and the back arrow both go through onBackPressed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network nothing is saved, and the screen stays open with its picks.
                if(NetworkUtils.isNetworkAvailable(MainTicketFilter.this)){
                    applyFilters();
                }
                else {
                    Toast.makeText(MainTicketFilter.this, "Cannot connect to Internet! Please check your internet " +
                            "connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker button follows one pattern: put a key for its list in
                // TicketFilterStore.datas, save the store, then show the fragment under a fixed
                // tag.
                TicketFilterStore.getInstance().datas = "ticket_filter_status";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                statusFilter.show(statusContainer, "ticket-main-filter-status,filter_status");
                Log.i("SITM","status data : "+statusFilter);
            }
        });

        priorityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketFilterStore.getInstance().datas = "ticket_filter_priority";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                priorityFilter.show(priorityContainer, "ticket-main-filter-priority,filter_priority");
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketFilterStore.getInstance().datas = "ticket_filter_by_date";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                dateFilter.show(dateContainer, "ticket-main-filter-by-date,filter_by_date");
            }
        });

        departmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department list URL is built from parentCompanyId in SessionPrefs and placed
                // in TicketFilterStore.urls for the picker.
                TicketFilterStore.getInstance().urls = ApiUrls.departmentsByCompanyUrl + SessionPrefs.getInstance().parentCompanyId;
                Log.i("SITM","Department datas : "+ApiUrls.departmentsByCompanyUrl+SessionPrefs.getInstance().parentCompanyId);
                TicketFilterStore.getInstance().datas = "ticket_filter_department";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                departmentFilter.show(departmentContainer, "ticket-main-filter,filter_dept");
            }
        });

        problemCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Categories depend on the department. The check looks at the department button's
                // text, but the URL uses departmentValue, the id.
                if(departmentButton.getText().toString().length()>0) {
                    TicketFilterStore.getInstance().urls = ApiUrls.problemCategoriesByDeptUrl + departmentValue;
                    Log.i("SITM", "Problem category datas : " + ApiUrls.problemCategoriesByDeptUrl + departmentValue);
                    TicketFilterStore.getInstance().datas = "filter_problem_categories";
                    TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                    problemCategoryFilter.show(problemCategoryContainer, "problem_categories");
                }
                else {
                    dev.styled.toast.StyledToast.error(getApplicationContext(), "Please select department",
                            1).show();
                }
            }
        });

        subCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-categories need a category. With none picked, the tap does nothing and shows
                // no message.
                if(problemCategoryButton.getText().toString().length()>0) {
                    // This is the same endpoint that fetchSubProblemCategories queries to decide
                    // whether this row appears.
                    TicketFilterStore.getInstance().urls = ApiUrls.problemTypesByStatusUrl + problemCategoryValue;
                    Log.i("SITM", "Sub problem category datas : " + ApiUrls.problemTypesByStatusUrl + problemCategoryValue);
                    TicketFilterStore.getInstance().datas = "filter_sub_problem_categories";
                    TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                    subProblemCategoryFilter.show(subProblemCategoryContainer, "sub_problem_categories");
                }
            }
        });

        deviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device picker takes its URL from TicketPreferences.url, not from
                // TicketFilterStore like the other pickers. Its type, left from create ticket's
                // pickers, is cleared so that a pick reaches this screen only.
                TicketPreferences.getInstance().url = ApiUrls.deviceDropdownUrl;
                TicketPreferences.getInstance().type = "";
                // Like the other pickers, it still records its key in TicketFilterStore.datas.
                TicketFilterStore.getInstance().datas = "ticket_filter_device";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                deviceFilter.show(deviceContainer, "ticket-main-filter-device,filter_device");
            }
        });

        handlerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketFilterStore.getInstance().datas = "ticket_filter_handler";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                handlerFilter.show(handlerContainer, "ticket-main-filter-handler,filter_handler");
            }
        });

        creatorLoggerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In applyCreatorLogger, picking creator id 1 or 3 opens the second creator row
                // below.
                TicketFilterStore.getInstance().datas = "ticket_filter_creator_logger";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                creatorLoggerFilter.show(creatorLoggerContainer, "ticket-main-filter-creator-logger,filter_creator-logger");
            }
        });

        selectCreatorLoggerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This second picker uses the same fragment type as the handler button.
                TicketFilterStore.getInstance().datas = "ticket_filter_select_creator_logger";
                TicketFilterStore.getInstance().saveFilters(getApplicationContext());
                selectCreatorLoggerFilter.show(selectCreatorLoggerContainer, "ticket-main-filter-select-creator-logger,filter_select-creator-logger");
            }
        });
    }

    /**
     * The system calls onRestart when the activity returns from the stopped state; the screen
     * stays open with what it showed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Resets calendar to now and builds the display format; onCreate calls it before the date
     * buttons get their listeners.
     */
    private void initDateFormat() {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    /**
     * The date range depends on the date option. Both buttons refuse until dateButton has text,
     * and the to date also needs a from date first.
     */
    private void setupDateButtons() {
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a date option, the from picker does not open and an error toast explains
                // why.
                if(dateButton.getText().toString().length()>0){
                    showFromDatePicker();
                }
                else{
                    dev.styled.toast.StyledToast.error(getApplicationContext(), "Please select the date option",
                            1).show();
                }
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dateButton.getText().toString().length()>0){
                    // The from box is reset to its normal outline on each tap and turns red only
                    // while the from date is still missing.
                    fromDateButton.setBackgroundResource(com.velnerel.itm.R.drawable.round_input_box);
                    if(fromDateButton.getText().toString().length()>0){

                        showToDatePicker();
                    }
                    else {
                        fromDateButton.setBackgroundResource(com.velnerel.itm.R.drawable.round_input_red_box);
                        dev.styled.toast.StyledToast.error(getApplicationContext(), "Please select the from date",
                                1).show();
                    }
                }
                else{
                    dev.styled.toast.StyledToast.error(getApplicationContext(), "Please select the date option",
                            1).show();
                }
            }
        });
    }

    /**
     * Opens on the calendar's date. On a pick it formats the day as dd/MM/yyyy into the button and
     * fromDate, then compares it with toDate; if the new from date is later, the to button is
     * blanked. For example, a from date of 10/03 against a to date of 05/03 in the same year gives
     * cmp > 0, so the to text is cleared.
     */
    private void showFromDatePicker() {
        fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // newDate keeps the current time of day, but only its date part reaches the text.
                fromDateButton.setText(dateFormat.format(newDate.getTime()));
                fromDate = fromDateButton.getText().toString().trim();
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                // With toDate empty, parse throws and the catch skips the comparison, so nothing
                // is cleared.
                try {
                    Date fromDateValue = format.parse(fromDate);
                    Date toDateValue = format.parse(toDate);
                    int cmp = fromDateValue.compareTo(toDateValue);
                    if (cmp > 0) {
                        toDateButton.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("SITM", "DATE" + fromDate);
                // The to button keeps its date unless the comparison above cleared it. The toDate
                // field is not changed here.
            }},calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        fromDatePicker.show();

    }

    /**
     * Opens on the calendar's date and forbids days before fromDate. The from text is rewritten
     * from dd/MM/yyyy to MM/dd/yyyy and parsed to local-midnight milliseconds for setMinDate. The
     * to button opens this picker only when the from button has text.
     */
    private void showToDatePicker() {
        toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateButton.setText(dateFormat.format(newDate.getTime()));
                newDate.add(Calendar.DATE, 30);
                // toDate takes the button's text, so after a pick it matches what the user sees.
                toDate = toDateButton.getText().toString().trim();
            }},calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // For example, a fromDate of 07/04 becomes 04/07 of the same year, which is parsed as the
        // 7th of April at 00:00 in the device time zone, so earlier days cannot be chosen.
        toDatePicker.getDatePicker().setMinDate(parseDateToMillis(convertDateFormat(fromDate)));
        toDatePicker.show();
    }

    /**
     * Saves every filter and opens the ticket list. It writes each id under its filter key and
     * each label under its set_ key, then sets filterAppliedtext.
     */
    private void applyFilters() {
        preferences = getSharedPreferences("myticketpref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
            editor.putString("filterStatus", statusValue);
            editor.putString("filterPriority", priorityValue);
            editor.putString("filterByDate", dateFilterValue);
            // The from and to dates are read from the button texts, which the from picker may have
            // blanked for the to date.
            editor.putString("filterFromDate", fromDateButton.getText().toString());
            editor.putString("filterToDate", toDateButton.getText().toString());
            editor.putString("filterDepartment", departmentValue);
            editor.putString("filterProblemCategory", problemCategoryValue);
            editor.putString("filterProblemSubCategory", subProblemCategoryValue);
            editor.putString("filterDevice", deviceValue);
            editor.putString("filterTicketHandler", handlerValue);
            editor.putString("filterCreatorLogger", creatorLoggerValue);
            editor.putString("filterSelectCreatorLogger", selectCreatorLoggerValue);
            //For title names
            editor.putString("set_status", statusButton.getText().toString());
            editor.putString("set_priority", priorityButton.getText().toString());
            editor.putString("set_date", dateButton.getText().toString());
            editor.putString("set_fromdate", fromDateButton.getText().toString());
            editor.putString("set_todate", toDateButton.getText().toString());
            editor.putString("set_department", departmentButton.getText().toString());
            editor.putString("set_problem_category", problemCategoryButton.getText().toString());
            editor.putString("set_sub_problem_category", subCategoryButton.getText().toString());
            editor.putString("set_device", deviceButton.getText().toString());
            editor.putString("set_handler", handlerButton.getText().toString());
            editor.putString("set_creatorlogger", creatorLoggerButton.getText().toString());
            editor.putString("set_select_creatorlogger", selectCreatorLoggerButton.getText().toString());
            editor.apply();
            Log.i("SITM","Set Status : "+ preferences.getString("set_status", ""));

            // apply updates the in-memory file at once, so these reads see the values just
            // written. The first check sets filterAppliedtext to the applied text or to empty, and
            // each later check can only set it, so it ends as the applied text exactly when at
            // least one of the twelve filter keys is nonempty.
            if (preferences.getString("filterStatus", "").length() > 0) {
                SharedPreferences.Editor editor1;
                editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor.putString("filterStatus", statusValue);
                editor1.apply();
            }
            else {
                SharedPreferences.Editor editor1;
                editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "");
                editor.putString("filterStatus", "");
                editor1.apply();
            }
            if (preferences.getString("filterPriority", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterByDate", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterFromDate", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterToDate", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterDepartment", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterProblemCategory", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterProblemSubCategory", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterTicketHandler", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterCreatorLogger", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterSelectCreatorLogger", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            if (preferences.getString("filterDevice", "").length() > 0) {
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("filterAppliedtext", "Filter has applied");
                editor1.apply();
            }
            // Opens ServiceTickets without animation. CLEAR_TOP finishes the activities above an
            // existing ServiceTickets in the task, this one included.
            Intent intent =new Intent(MainTicketFilter.this, ServiceTickets.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
    }

    /**
     * Rewrites dd/MM/yyyy text as MM/dd/yyyy by parsing and reformatting, both in the default
     * locale. For example, 07/04 of a year goes in and 04/07 of the same year comes out.
     */
    private String convertDateFormat(String dateStr) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;
        try {
            date = inputDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateFormat.format(date);
    }

    /**
     * Parses MM/dd/yyyy in Locale.US and returns epoch milliseconds for midnight of that day in
     * the default time zone. On a parse failure it returns 0.
     */
    public static long parseDateToMillis(String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        long yourmilliseconds = 0;
        System.out.println("Date in milli :: " + dateStr);
        try {
            Date mDate = dateFormat.parse(dateStr);
            yourmilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + yourmilliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return yourmilliseconds;
    }

    /**
     * Copies the date option picked into TicketFilterStore onto the button and dateFilterValue. It
     * is public and not called within this class; the button's watcher then shows the cancel icon.
     */
    public void applyDateFilter(){
        dateButton.setText(TicketFilterStore.getInstance().bydateName);
        dateFilterValue = TicketFilterStore.getInstance().bydateId;
    }

    /**
     * Copies the department from TicketFilterStore. The category list is fetched per department
     * id, so a nonempty new department blanks problem category and sub-category and hides the
     * sub-category row. An empty name leaves them as they are.
     */
    public void applyDepartment(){
        departmentButton.setText(TicketFilterStore.getInstance().departmentName);
        departmentValue = TicketFilterStore.getInstance().departmentId;
        if(departmentButton.getText().toString().length()>0) {
            problemCategoryButton.setText("");
            problemCategoryValue="";
            subCategoryButton.setText("");
            subProblemCategoryValue="";
            subProblemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the category from TicketFilterStore and blanks any sub-category when the name is
     * nonempty. Then, with a network, it asks the server whether this category has sub-categories,
     * and fetchSubProblemCategories shows or hides the row. The fetch runs even for an empty
     * category name.
     */
    public void applyProblemCategory(){
        problemCategoryButton.setText(TicketFilterStore.getInstance().problemCatName);
        problemCategoryValue = TicketFilterStore.getInstance().problemCatId;
        if(problemCategoryButton.getText().toString().length()>0){
            subCategoryButton.setText("");
            subProblemCategoryValue = "";
        }
        if(NetworkUtils.isNetworkAvailable(MainTicketFilter.this)){
            fetchSubProblemCategories();
        }
        else {
            Toast.makeText(MainTicketFilter.this, "Cannot connect to Internet! Please check your internet " +
                    "connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the sub-category name and id from TicketFilterStore; no other filter in this class
     * depends on it.
     */
    public void applySubProblemCategory(){
        subCategoryButton.setText(TicketFilterStore.getInstance().problemSubCatName);
        subProblemCategoryValue = TicketFilterStore.getInstance().problemSubCatId;
    }

    /**
     * Copies the device name and id from TicketFilterStore, even though the device picker took its
     * URL from TicketPreferences.
     */
    public void applyDevice(){
        deviceButton.setText(TicketFilterStore.getInstance().deviceName);
        deviceValue = TicketFilterStore.getInstance().deviceId;
    }

    /**
     * Copies the handler name and id from TicketFilterStore.
     */
    public void applyHandler(){
        handlerButton.setText(TicketFilterStore.getInstance().handlerName);
        handlerValue = TicketFilterStore.getInstance().handlerId;
    }

    /**
     * Copies the creator pick from TicketFilterStore. The ids "1" and "3" show the second creator
     * row; any other id leaves that row as it was, visible or not.
     */
    public void applyCreatorLogger() {
        creatorLoggerButton.setText(TicketFilterStore.getInstance().creatorloggerName);
        creatorLoggerValue = TicketFilterStore.getInstance().creatorloggerId;
        if(creatorLoggerButton.getText().toString().length()>0){
            if(creatorLoggerValue.equalsIgnoreCase("1") || creatorLoggerValue.equalsIgnoreCase("3")){
                selectCreatorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the second creator pick. Its row is shown only by applyCreatorLogger or by a restored
     * label in onCreate.
     */
    public void applySelectCreatorLogger(){
        selectCreatorLoggerButton.setText(TicketFilterStore.getInstance().selectCreatorloggerName);
        selectCreatorLoggerValue = TicketFilterStore.getInstance().selectCreatorloggerId;
    }

    /**
     * Copies the priority name and id from TicketFilterStore.
     */
    public void applyPriority(){
        priorityButton.setText(TicketFilterStore.getInstance().priorityName);
        priorityValue = TicketFilterStore.getInstance().priorityId;
    }

    /**
     * Copies the status name and id from TicketFilterStore.
     */
    public void applyStatus(){
        statusButton.setText(TicketFilterStore.getInstance().statusName);
        statusValue = TicketFilterStore.getInstance().statusId;
    }

    /**
     * Attaches one watcher per filter button. After every text change, the watcher shows the
     * cancel icon for nonempty text and the plain icon for empty text, and sets the cancel icon's
     * click listener again. setOnClickListener replaces the old listener, so each cancel icon
     * keeps a single listener that calls its clear method, whose setText("") fires the watcher
     * once more.
     */
    private void setupFilterWatchers() {
        statusButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // For example, applyStatus with a name gives a length above 0, so the cancel icon
                // shows; clearStatus then sets "" and the plain icon returns.
                if (s.toString().length() > 0) {
                    statusImage.setVisibility(View.GONE);
                    statusCancelImage.setVisibility(View.VISIBLE);
                } else {
                    statusImage.setVisibility(View.VISIBLE);
                    statusCancelImage.setVisibility(View.GONE);
                }
                statusCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearStatus();
                    }
                });
            }
        });

        priorityButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Priority follows the same swap.
                if (s.toString().length() > 0) {
                    priorityImage.setVisibility(View.GONE);
                    priorityCancelImage.setVisibility(View.VISIBLE);
                } else {
                    priorityImage.setVisibility(View.VISIBLE);
                    priorityCancelImage.setVisibility(View.GONE);
                }

                priorityCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearPriority();
                    }
                });
            }
        });

        dateButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the date option changes only this pair of icons; the from and to
                // buttons have no watcher and keep their text.
                if (s.toString().length() > 0) {
                    dateImage.setVisibility(View.GONE);
                    dateCancelImage.setVisibility(View.VISIBLE);
                } else {
                    dateImage.setVisibility(View.VISIBLE);
                    dateCancelImage.setVisibility(View.GONE);
                }

                dateCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDate();
                    }
                });
            }
        });

        departmentButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The department cancel calls clearDepartment, which keeps the category picks, so
                // those buttons keep their cancel icons.
                if (s.toString().length() > 0) {
                    departmentImage.setVisibility(View.GONE);
                    departmentCancelImage.setVisibility(View.VISIBLE);
                } else {
                    departmentImage.setVisibility(View.VISIBLE);
                    departmentCancelImage.setVisibility(View.GONE);
                }

                departmentCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDepartment();
                    }
                });
            }
        });

        problemCategoryButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The category cancel leaves the sub-category row and its text in place.
                if (s.toString().length() > 0) {
                    problemCategoryImage.setVisibility(View.GONE);
                    problemCategoryCancelImage.setVisibility(View.VISIBLE);
                } else {
                    problemCategoryImage.setVisibility(View.VISIBLE);
                    problemCategoryCancelImage.setVisibility(View.GONE);
                }

                problemCategoryCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearProblemCategory();
                    }
                });
            }
        });
        subCategoryButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The sub-category swap follows the same pattern.
                if (s.toString().length() > 0) {
                    subCategoryImage.setVisibility(View.GONE);
                    subCategoryCancelImage.setVisibility(View.VISIBLE);
                } else {
                    subCategoryImage.setVisibility(View.VISIBLE);
                    subCategoryCancelImage.setVisibility(View.GONE);
                }

                subCategoryCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSubProblemCategory();
                    }
                });
            }
        });
        deviceButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The device swap follows the same pattern; clearDevice leaves deviceIdView as it
                // was.
                if (s.toString().length() > 0) {
                    deviceImage.setVisibility(View.GONE);
                    deviceCancelImage.setVisibility(View.VISIBLE);
                } else {
                    deviceImage.setVisibility(View.VISIBLE);
                    deviceCancelImage.setVisibility(View.GONE);
                }

                deviceCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDevice();
                    }
                });
            }
        });
        handlerButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The handler swap follows the same pattern.
                if (s.toString().length() > 0) {
                    handlerImage.setVisibility(View.GONE);
                    handlerCancelImage.setVisibility(View.VISIBLE);
                } else {
                    handlerImage.setVisibility(View.VISIBLE);
                    handlerCancelImage.setVisibility(View.GONE);
                }

                handlerCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearHandler();
                    }
                });
            }
        });
        creatorLoggerButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The creator cancel blanks only this button; the second creator row stays.
                if (s.toString().length() > 0) {
                    creatorLoggerImage.setVisibility(View.GONE);
                    creatorLoggerCancelImage.setVisibility(View.VISIBLE);
                } else {
                    creatorLoggerImage.setVisibility(View.VISIBLE);
                    creatorLoggerCancelImage.setVisibility(View.GONE);
                }

                creatorLoggerCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearCreatorLogger();
                    }
                });
            }
        });
        selectCreatorLoggerButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The second creator swap follows the same pattern, inside a row whose visibility
                // is set elsewhere.
                if (s.toString().length() > 0) {
                    selectCreatorLoggerImage.setVisibility(View.GONE);
                    selectCreatorLoggerCancelImage.setVisibility(View.VISIBLE);
                } else {
                    selectCreatorLoggerImage.setVisibility(View.VISIBLE);
                    selectCreatorLoggerCancelImage.setVisibility(View.GONE);
                }

                selectCreatorLoggerCancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSelectCreatorLogger();
                    }
                });
            }
        });
    }

    /**
     * Sets the starting icons for restored filters, because the setText calls in onCreate ran
     * before the watchers existed. Only nonempty filters are handled here; for empty ones the
     * icons stay as the layout defines them. The cancel listeners set here are replaced by the
     * watchers on the next text change.
     */
    private void updateClearButtons() {

    // For Status

        if (statusButton.getText().toString().length() > 0) {
            statusImage.setVisibility(View.GONE);
            statusCancelImage.setVisibility(View.VISIBLE);

            statusCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearStatus();
                }
            });
        }

        // For Priority

        if (priorityButton.getText().toString().length() > 0) {
            priorityImage.setVisibility(View.GONE);
            priorityCancelImage.setVisibility(View.VISIBLE);

            priorityCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearPriority();
                }
            });
        }

        // For Date
        if (dateButton.getText().toString().length() > 0) {
            // A restored date option gets its cancel icon here; the from and to texts were
            // restored separately and have no icons.
            dateImage.setVisibility(View.GONE);
            dateCancelImage.setVisibility(View.VISIBLE);

            dateCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDate();
                }
            });
        }

        // For Department

        if (departmentButton.getText().toString().length() > 0) {
            // A restored department gets its cancel icon; cancelling it later keeps the restored
            // category picks.
            departmentImage.setVisibility(View.GONE);
            departmentCancelImage.setVisibility(View.VISIBLE);

            departmentCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDepartment();
                }
            });
        }

        // For Problem Category

        if (problemCategoryButton.getText().toString().length() > 0) {
            problemCategoryImage.setVisibility(View.GONE);
            problemCategoryCancelImage.setVisibility(View.VISIBLE);

            problemCategoryCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearProblemCategory();
                }
            });
        }

        // For Sub Problem Category

        if (subCategoryButton.getText().toString().length() > 0) {
            subCategoryImage.setVisibility(View.GONE);
            subCategoryCancelImage.setVisibility(View.VISIBLE);

            subCategoryCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSubProblemCategory();
                }
            });
        }

        // For Device

        if (deviceButton.getText().toString().length() > 0) {
            deviceImage.setVisibility(View.GONE);
            deviceCancelImage.setVisibility(View.VISIBLE);

            deviceCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDevice();
                }
            });
        }

        // For Handler

        if (handlerButton.getText().toString().length() > 0) {
            handlerImage.setVisibility(View.GONE);
            handlerCancelImage.setVisibility(View.VISIBLE);

            handlerCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearHandler();
                }
            });
        }

        // For Creator Logger

        if (creatorLoggerButton.getText().toString().length() > 0) {
            creatorLoggerImage.setVisibility(View.GONE);
            creatorLoggerCancelImage.setVisibility(View.VISIBLE);

            creatorLoggerCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearCreatorLogger();
                }
            });
        }

        // For Select Creator Logger

        if (selectCreatorLoggerButton.getText().toString().length() > 0) {
            // This row only shows if onCreate found this label, so its cancel icon is visible
            // exactly when the row is.
            selectCreatorLoggerImage.setVisibility(View.GONE);
            selectCreatorLoggerCancelImage.setVisibility(View.VISIBLE);

            selectCreatorLoggerCancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectCreatorLogger();
                }
            });
        }

    }
}
