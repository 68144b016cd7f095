/*
 * Shows one device's details, read from the SearchDetailPrefs singleton, and offers edit, clone,
 * audit, check-in, check-out, resale, restore and transfer actions. onCreate checks the session
 * token, fills each row, hides rows whose value is empty or "null", and picks warranty text and
 * buttons from status codes. It then starts two Volley requests: loadEditDetails copies edit-form
 * data into SearchDetailPrefs and fetchCustomFields fills a list of name and value pairs. After a
 * successful restore, fetchDeviceDetails reloads SearchDetailPrefs and starts this activity again
 * so onCreate renders the new values. An auth failure on any request clears the "prefsave"
 * preferences and opens MainActivity.
 */
package com.velnerel.itm.DeviceCategories.Deviceinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.DeviceCategories.AuditandResale.DeviceAuditPage;
import com.velnerel.itm.DeviceCategories.AuditandResale.ReSalePage;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckIn;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckOut;
import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkReceivedActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.adapters.DeviceInfoAdapter;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.AuditPrefs;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.picker.AppSessionStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps almost no device data of its own. Every displayed value is read from SearchDetailPrefs
 * once, in onCreate, so a refreshed value only appears on screen when a new instance is created.
 * That is why fetchDeviceDetails starts the activity again instead of updating the views in place.
 */
public class DetailActivity extends AppCompatActivity {

     /**
      * Row containers, each holding a label and its value. onCreate sets a row to View.GONE when
      * its value is empty or "null", so the whole pair disappears instead of showing a bare label.
      * soldTotalLayout starts hidden and is shown only when currentStatusId is "9", and
      * leaseLayout can also be hidden later by loadEditDetails.
      */
     LinearLayout nameLayout,companyLayout,assignedForLayout,assignedToLayout,checkoutDateLayout,expectedCheckinLayout,
            supplierLayout,checkedProjectLayout,locationLayout,serialLayout,uuidLayout,purchasePriceLayout,ipLayout,
            macLayout,recordCreatedLayout,addedViaLayout,highPriorityLayout,requestableLayout,
            stockPlaceLayout,orderNumberLayout,deviceTypeLayout,amcExpireLayout,amcSupplierLayout,
             warrantyLayout,notesLayout,soldTotalLayout,
             purchasePriceRefLayout,assetOwnerLayout,purchaseDateLayout,warrantyStartLayout, warrantyStopLayout,leaseLayout;
    /**
     * Value views bound in onCreate. Most are filled once from SearchDetailPrefs and set to ""
     * when the stored value is "null" or empty, which is how org.json's getString renders a JSON
     * null. lastUpdatedAtText is filled from supplierName and lastUpdatedOnText from
     * lastCheckoutOn.
     */
    TextView  assetTagText, nameText, modelText, serialText, locationText, manufacturerText, companyText,
            orderNumberText, lastCheckoutText,currentStatusText,
            warrantyStartText, macText, ipText, assignedForText, assignedToText, occurrenceText,
            lastUpdatedAtText, lastUpdatedOnText, expectedCheckinText,
            addedFromText, requestableText, highPriorityText, stockPlaceText, purchasePriceText,
            purchasePriceForText, recordCreatedText, amcExpireText, amcSupplierText, warrantyText, notesText, uuidText,
            warrantyStopText,warrantyExpireText,soldByText,soldAtText, soldValueText,purchaseInvoiceText,purchaseDateText,
            assetOwnerText,leaseStartText,leaseEndText;
    Button    auditButton;
    Button    checkOutButton;
    Button    stopTransferButton;
    Button    receiveTransferButton;
    Button    checkInButton;
    /**
     * Action buttons. Each is enabled in onCreate, most disable themselves once tapped so a second
     * tap cannot open the same page twice, and their visibility for the current device is set by
     * the status-id checks near the end of onCreate.
     */
    Button    resaleButton, restoreSoldButton,editPageButton;

    /**
     * deviceInfoButton acts as the back control, cloneButton opens the clone prompt, and
     * deviceImage shows the device photo or a placeholder.
     */
    ImageView deviceImage,deviceInfoButton,cloneButton;
    
    /**
     * Each request method creates a fresh queue and assigns it to its field just before adding its
     * request, so a field refers only to the queue of its latest request; no queue is reused
     * between calls.
     */
    RequestQueue customFieldsQueue,detailQueue;
    RequestQueue restoreQueue;
    RequestQueue editQueue,auditQueue;
    /**
     * Shows the custom fields returned by fetchCustomFields; its adapter is set once the response
     * has been parsed.
     */
    private RecyclerView customFieldsView;
    private DeviceInfoAdapter customFieldsAdapter;
    /**
     * Created once in onCreate and appended to by fetchCustomFields. The list is not cleared
     * before appending, so its contents are the sum of every fetch made by this instance.
     */
    private ArrayList<DeviceInfo> customFields;
    /**
     * dataDialog blocks the screen during fetchDeviceDetails, detailsDialog while onCreate fills
     * the rows, and transferDialog while submitAudit waits for the server; each is dismissed by
     * the code that shows or awaits it.
     */
    ProgressDialog dataDialog,detailsDialog,transferDialog;

    /**
     * Edit-form values parsed by loadEditDetails after normalisation. deviceId is captured in
     * onCreate from searchIdValue and later used by fetchDeviceDetails to build its URL.
     */
    String purchaseDate;
    String amcExpireDate,deviceId,warrantyStartDate,warrantyEndDate;
    String purchaseCost;
    /**
     * Asks for confirmation before cloning. The dialog is not cancelable, so the user has to pick
     * Yes or No. Yes opens DeviceInfoEditPage with the title extra "Add New device"; the edit
     * button opens the same page with "Edit Device Info", and unlike the edit button the clone
     * button is not disabled afterwards.
     */
    private void showCloneDialog(){
        new AlertDialog.Builder(DetailActivity.this)
                .setIcon(R.drawable.ic_error_outline_yellow)
                .setTitle("Clone Device !")
                .setCancelable(false)
                .setMessage("If you want to create a clone")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent cloneIntent = new Intent(DetailActivity.this,DeviceInfoEditPage.class);
                        cloneIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        cloneIntent.putExtra("title","Add New device");
                        startActivity(cloneIntent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).show();
    }
    /**
     * Loads the device's custom fields with a single GET (method 0 in Volley), one attempt with a
     * 2 second timeout, and shows them in customFieldsView. Parsing and view updates run in the
     * Volley response callback, which Volley delivers on the main thread, so views can be touched
     * directly there.
     */
    private void fetchCustomFields(){

            // Keyed by assetTag, while the edit and restore requests use searchIdValue; both are
            // read from SearchDetailPrefs as they stand when onCreate calls this method.
            String detailUrl = ApiUrls.deviceInfoPrefixUrl + SearchDetailPrefs.getInstance().assetTag;

            Request<String> jsonObjRequest = new StringRequest(
                    0, detailUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // get JSON object from response
                                JSONObject responseObj =  new JSONObject(response);
                                // The response must hold a "custom_fields" array of objects with
                                // "name" and "field_value". A missing key throws, and the catch
                                // only prints the trace. A JSON null field_value reaches
                                // DeviceInfo as the text "null", unchanged.
                                JSONArray customFieldsArray = responseObj.getJSONArray("custom_fields");

                                for (int i = 0; i < customFieldsArray.length(); i++) {

                                    JSONObject field = customFieldsArray.getJSONObject(i);
                                    String fieldName = field.getString("name");
                                    String fieldValue = field.getString("field_value");
                                    DeviceInfo deviceInfo = new DeviceInfo(fieldName,fieldValue);
                                    // Items are appended in array order, so the list shows fields
                                    // in the order the server sends them.
                                    customFields.add(deviceInfo);
                                }

                                // The adapter is attached only after the loop. If parsing fails
                                // part-way, the items added before the failure stay in
                                // customFields but no adapter is set, so nothing is shown.
                                customFieldsAdapter = new DeviceInfoAdapter(DetailActivity.this,customFields);
                                customFieldsView.setAdapter(customFieldsAdapter);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only server and timeout errors get a toast; other failure types,
                            // such as a lost connection, show nothing unless their text names
                            // AuthFailureError below. With the retry policy set below, a
                            // TimeoutError arrives after the single 2 second attempt expires.
                            if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                            } else if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            // Auth failures are recognised by the class name that
                            // VolleyError.toString puts at the start of its text. The dialog is
                            // not cancelable, so the user has to press Ok, which logs them out.
                            if (error.toString().contains("com.android.volley.AuthFailureError")) {
                                new AlertDialog.Builder(DetailActivity.this)
                                        .setTitle("Failure")
                                        .setCancelable(false)
                                        .setMessage("Unauthorized Access")
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // clear() empties the whole "prefsave" store, not
                                                // just the token, and commit() writes it
                                                // synchronously before MainActivity is started.
                                                SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.clear();
                                                editor.commit();
                                                Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                // setFlags replaces the flags added on the line
                                                // above, so this intent carries only
                                                // FLAG_ACTIVITY_CLEAR_TOP.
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
                public Map<String,String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    return headers;
                }

            };

            // The queue is built on the application context, so it does not hold a reference to
            // this activity.
            customFieldsQueue = Volley.newRequestQueue(getApplicationContext());
            // 2000 ms initial timeout, 0 retries and a backoff multiplier of 1.0: one attempt
            // only, after which onErrorResponse receives a TimeoutError.
            jsonObjRequest.setRetryPolicy((new DefaultRetryPolicy(2000, 0, 1.0f)));
            // Caching is off, so each call reads the server's current data rather than a stored
            // response.
            jsonObjRequest.setShouldCache(false);
            customFieldsQueue.add(jsonObjRequest);
        }
    /**
     * Loads the editable form data for the device and stores it in SearchDetailPrefs through
     * saveItemDetail. Only a "success" status is processed; any other status is silently ignored.
     */
    private void loadEditDetails(){
        String url = ApiUrls.deviceDetailUrl + SearchDetailPrefs.getInstance().
                searchIdValue + "/edit";
        // Method 1 is POST in Volley. There is no getParams override, so no form fields are sent
        // and the device id travels only in the URL path.
        Request<String> request = new StringRequest(
                1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            if (root.getString("status").equalsIgnoreCase("success")) {
                                // "device" must contain "data" with the form values,
                                // "custom_fields" and "dropdown". A missing key throws and
                                // everything after it is skipped, but values saved before that
                                // point stay saved.
                                JSONObject object = root.getJSONObject("device");
                                JSONObject data = object.getJSONObject("data");
                                purchaseDate = data.getString("purchase_date");
                                // Dashes become slashes, so a value a-b-c is stored as a/b/c. The
                                // check below stores "" for a JSON null or an empty string. A
                                // value with no dash that is neither of those stays only in the
                                // purchaseDate field and is not copied into purchaseDataSaver.
                                if(purchaseDate.contains("-")){
                                    purchaseDate = purchaseDate.replace("-","/");
                                    SearchDetailPrefs.getInstance().purchaseDataSaver = purchaseDate;
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                // The single | is the non-short-circuit boolean OR: both
                                // comparisons always run, with the same result as ||. Since
                                // getString turns a JSON null into the text "null", this string
                                // comparison is how nulls are detected.
                                if(purchaseDate.equalsIgnoreCase("null")|purchaseDate.equalsIgnoreCase("")){
                                    SearchDetailPrefs.getInstance().purchaseDataSaver = "";
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                // The AMC expiry date and the two warranty dates below follow the
                                // purchase-date pattern: dashes replaced with slashes and saved,
                                // null or empty saved as "", and any other value kept only in the
                                // field.
                                amcExpireDate = data.getString("amc_expire_date");
                                if(amcExpireDate.contains("-")){
                                    amcExpireDate = amcExpireDate.replace("-","/");
                                    SearchDetailPrefs.getInstance().amcExpireDateData = amcExpireDate;
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                if(amcExpireDate.equalsIgnoreCase("null")|
                                        amcExpireDate.equalsIgnoreCase("")){
                                    SearchDetailPrefs.getInstance().amcExpireDateData = "";
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                warrantyStartDate = data.getString("warranty_start_date");
                                if(warrantyStartDate.contains("-")){
                                    warrantyStartDate = warrantyStartDate.replace("-","/");
                                    SearchDetailPrefs.getInstance().warrantyDateStart = warrantyStartDate;
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                if(warrantyStartDate.equalsIgnoreCase("null")|
                                        warrantyStartDate.equalsIgnoreCase("")){
                                    SearchDetailPrefs.getInstance().warrantyDateStart = "";
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                // The key read here is "warrenty_end_date", spelled differently
                                // from "warranty_start_date" above; the response must use exactly
                                // this key or getString throws and the remaining fields are
                                // skipped.
                                warrantyEndDate = data.getString("warrenty_end_date");
                                if(warrantyEndDate.contains("-")){
                                    warrantyEndDate = warrantyEndDate.replace("-","/");
                                    SearchDetailPrefs.getInstance().warrantyDateStop = warrantyEndDate;
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                if(warrantyEndDate.equalsIgnoreCase("null")|
                                        warrantyEndDate.equalsIgnoreCase("")){
                                    SearchDetailPrefs.getInstance().warrantyDateStop = "";
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                // Commas are stripped, so a cost of 1,250.00 is stored as 1250.00.
                                // The value is saved before the null check below, so a JSON null
                                // is first saved as "null" and then overwritten with "".
                                purchaseCost = data.getString("purchase_cost");
                                if(purchaseCost.contains(",")){
                                    purchaseCost = purchaseCost.replace(",","");
                                }
                                SearchDetailPrefs.getInstance().purchaseCost = purchaseCost;
                                SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                if(purchaseCost.equalsIgnoreCase("")|
                                    purchaseCost.equalsIgnoreCase("null")){
                                    SearchDetailPrefs.getInstance().purchaseCost = "";
                                    SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                }
                                // These ids are stored as the server's strings without
                                // normalisation, so a JSON null is kept as the text "null".
                                SearchDetailPrefs.getInstance().purchaseFormate = data.getString("purchase_currency");
                                SearchDetailPrefs.getInstance().locationId = data.getString("rtd_location_id");
                                SearchDetailPrefs.getInstance().supplierId = data.getString("supplier_id");
                                SearchDetailPrefs.getInstance().amcSupplierId = data.getString("amc_supplier_id");
                                SearchDetailPrefs.getInstance().invoiceId = data.getString("invoice_id");
                                SearchDetailPrefs.getInstance().deviceOccureTypeId = data.getString("device_occure_type");
                                SearchDetailPrefs.getInstance().assetOwnerId = data.getString("asset_owner");
                                SearchDetailPrefs.getInstance().stockPlaceId = data.getString("stock_place");
                                // The raw data object and the custom field array are also kept in
                                // the singleton and persisted by the next saveItemDetail.
                                SearchDetailPrefs.getInstance().dataObject = data;
                                SearchDetailPrefs.getInstance().columns = object.getJSONArray("custom_fields");
                                SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                // Reads dropdown.lease_id.text. If either object is missing,
                                // getJSONObject throws before lasearText is set and the
                                // occurrence-type check below is skipped.
                                JSONObject lease = object.getJSONObject("dropdown");
                                JSONObject lea = lease.getJSONObject("lease_id");
                                SearchDetailPrefs.getInstance().lasearText = lea.getString("text");
                                SearchDetailPrefs.getInstance().saveItemDetail(DetailActivity.this);
                                // This runs after onCreate has finished, so a lease row that
                                // onCreate showed can still be hidden once this response arrives.
                                // An occurrence type id of "0" hides it whatever the lease dates
                                // are.
                                if(SearchDetailPrefs.getInstance().deviceOccureTypeId.equalsIgnoreCase("0")){

                                    leaseLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }
                        else if(error instanceof TimeoutError){
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DetailActivity.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.clear();
                                            editor.commit();
                                            // Same logout path as the other requests, but this
                                            // intent carries only FLAG_ACTIVITY_NO_ANIMATION,
                                            // without CLEAR_TOP.
                                            Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                }) {

            @Override
            public Map<String,String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Same single-attempt policy and no cache as fetchCustomFields. The two requests started
        // from onCreate use separate queues and may complete in either order.
        editQueue = Volley.newRequestQueue(getApplicationContext());
        request.setRetryPolicy((new DefaultRetryPolicy(2000, 0, 1.0f)));
        request.setShouldCache(false);
        editQueue.add(request);

    }
    /**
     * Reloads the device from the server, writes every field into SearchDetailPrefs, then starts
     * this activity again so onCreate shows the new values. It is called from the restore success
     * dialog right after clearSearch, and builds its URL from deviceId, captured in onCreate, so
     * the request does not depend on what clearSearch left in searchIdValue.
     */
    private void fetchDeviceDetails(){

        // The dialog is not cancelable, so only this request's callbacks close it; success, parse
        // failure and network error each call dismiss.
        dataDialog = new ProgressDialog(this);
        dataDialog.setCancelable(false);
        dataDialog.setMessage("Loading, The Data Please Wait");
        dataDialog.show();



        String detailUrl = ApiUrls.deviceInfoPrefixUrl + deviceId;


        // A JsonObjectRequest with a null body does a GET (method 0) and parses the response into
        // a JSONObject before onResponse; a body that is not valid JSON is delivered to
        // onErrorResponse as a parse error instead.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                0, detailUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Each item overwrites the same singleton fields and calls saveSearch,
                            // so if "data" holds two items the second one's values remain. An
                            // empty array changes nothing but still leads to the restart below.
                            JSONArray valueArray = response.getJSONArray("data");
                            for (int i = 0; i < valueArray.length(); i++) {
                                JSONObject valueObject = valueArray.getJSONObject(i);
                                // Every key read below must exist, since getString throws on a
                                // missing key. One missing key ends the loop: the catch dismisses
                                // the dialog, the restart is skipped, and fields assigned before
                                // it keep their new values.
                                SearchDetailPrefs.getInstance().searchIdValue = valueObject.getString("id");
                                SearchDetailPrefs.getInstance().assetTag = valueObject.getString("asset_tag");
                                SearchDetailPrefs.getInstance().modelName = valueObject.getString("mdl_name");
                                SearchDetailPrefs.getInstance().modelId = valueObject.getString("mdl_id");
                                SearchDetailPrefs.getInstance().serialNo = valueObject.getString("serial");
                                SearchDetailPrefs.getInstance().menuName = valueObject.getString("manu_name");
                                SearchDetailPrefs.getInstance().location = valueObject.getString("loc_name");
                                SearchDetailPrefs.getInstance().itemName = valueObject.getString("name");
                                SearchDetailPrefs.getInstance().categoryName = valueObject.getString("cat_name");
                                SearchDetailPrefs.getInstance().companyName = valueObject.getString("cmp_name");
                                SearchDetailPrefs.getInstance().companyNameId = valueObject.getString("company_id");
                                SearchDetailPrefs.getInstance().ip = valueObject.getString("ip");
                                SearchDetailPrefs.getInstance().mac = valueObject.getString("mac");
                                SearchDetailPrefs.getInstance().addText = valueObject.getString("added_from_text");
                                SearchDetailPrefs.getInstance().lastUpdate = valueObject.getString("last_updated_at");
                                SearchDetailPrefs.getInstance().assignedFor = valueObject.getString("assigned_for");
                                SearchDetailPrefs.getInstance().assignedTo = valueObject.getString("assigned_to");
                                SearchDetailPrefs.getInstance().requestableText = valueObject.getString("requestable_text");
                                SearchDetailPrefs.getInstance().highPriority = valueObject.getString("high_pririty_text");
                                SearchDetailPrefs.getInstance().lastCheckoutProject = valueObject.getString("last_checkout_project");
                                SearchDetailPrefs.getInstance().currentStatus = valueObject.getString("current_status");
                                SearchDetailPrefs.getInstance().currentStatusId = valueObject.getString("current_status_id");
                                SearchDetailPrefs.getInstance().stockPlace = valueObject.getString("stock_place");
                                SearchDetailPrefs.getInstance().assetOwner = valueObject.getString("asset_owner");
                                SearchDetailPrefs.getInstance().supplierName = valueObject.getString("sup_name");
                                SearchDetailPrefs.getInstance().purchaseRef = valueObject.getString("purchase_invoice");
                                SearchDetailPrefs.getInstance().pldevlocName = valueObject.getString("pldevloc_name");
                                SearchDetailPrefs.getInstance().soldUser = valueObject.getString("sold_user");
                                SearchDetailPrefs.getInstance().soldAtFormat = valueObject.getString("sold_at_format");
                                SearchDetailPrefs.getInstance().soldValueFormat = valueObject.getString("sold_value_format");
                                SearchDetailPrefs.getInstance().checkoutUsername = valueObject.getString("checkout");
                                SearchDetailPrefs.getInstance().occureTypeName = valueObject.getString("device_occure_type_name");
                                SearchDetailPrefs.getInstance().assignedForText = valueObject.getString("assigned_for_text");
                                SearchDetailPrefs.getInstance().place = valueObject.getString("place");
                                SearchDetailPrefs.getInstance().placeLoc = valueObject.getString("place_loc");
                                SearchDetailPrefs.getInstance().lastCheckoutOn = valueObject.getString("last_checkout_on");
                                SearchDetailPrefs.getInstance().expectedCheckin = valueObject.getString("expected_checkin");
                                SearchDetailPrefs.getInstance().purchasePrice = valueObject.getString("purchase_cost_format");
                                SearchDetailPrefs.getInstance().recordCreatedAt = valueObject.getString("record_created_at");
                                SearchDetailPrefs.getInstance().amcExpireDate = valueObject.getString("amc_expire_date");
                                SearchDetailPrefs.getInstance().amcSupplier = valueObject.getString("amc_supp_name");
                                SearchDetailPrefs.getInstance().warrantyMonth = valueObject.getString("warranty_months");
                                SearchDetailPrefs.getInstance().notes = valueObject.getString("notes");
                                SearchDetailPrefs.getInstance().uuid = valueObject.getString("uuid");
                                SearchDetailPrefs.getInstance().orderNum = valueObject.getString("order_number");
                                SearchDetailPrefs.getInstance().purchaseCurrency = valueObject.getString("purchase_currency");
                                SearchDetailPrefs.getInstance().purchaseDate = valueObject.getString("device_purchase_date");
                                SearchDetailPrefs.getInstance().lasearId = valueObject.getString("leaser_id");
                                SearchDetailPrefs.getInstance().leaseStart = valueObject.getString("lease_start_date");
                                SearchDetailPrefs.getInstance().leaseEnd = valueObject.getString("lease_end_date");
                                SearchDetailPrefs.getInstance().warrantyStart = valueObject.getString("warranty_start_date");
                                SearchDetailPrefs.getInstance().warrantyStop = valueObject.getString("warranty_end_date");
                                SearchDetailPrefs.getInstance().warrantyStatus = valueObject.getString("warranty_status");
                                SearchDetailPrefs.getInstance().warrantyStatusText = valueObject.getString("warranty_status_text");
                                SearchDetailPrefs.getInstance().webDate = valueObject.getString("wed");
                                SearchDetailPrefs.getInstance().invoiceDate = valueObject.getString("inv");
                                SearchDetailPrefs.getInstance().webFormate = valueObject.getString("wed_format");
                                SearchDetailPrefs.getInstance().invoiceDateFormate = valueObject.getString("inv_format");
                                SearchDetailPrefs.getInstance().months = valueObject.getString("month");
                                SearchDetailPrefs.getInstance().endDate = valueObject.getString("end_format");
                                SearchDetailPrefs.getInstance().invoiceDateMain = valueObject.getString("invoice_date");
                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchase = valueObject.getString("is_warranty_basedon_purchase");
                                SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd = valueObject.getString("is_warranty_basedon_start_end_date");
                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice = valueObject.getString("is_warranty_basedon_purchase_invoice");
                                // A JSON null arrives as "null", meaning the device has no
                                // deletion time; any other text is shown in the dialog as the
                                // deletion time.
                                String deleted_at = valueObject.getString("device_deleted_at");
                                if(!"null".equals(deleted_at)){
                                    // This dialog does not stop the loop. The image, saveSearch
                                    // and the restart after the loop still run.
                                    new AlertDialog.Builder(DetailActivity.this)
                                            .setIcon(R.drawable.ic_report_problem_red)
                                            .setTitle("Deleted Device")
                                            .setCancelable(false)
                                            .setMessage("Deleted At "+deleted_at)
                                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Ok opens the dashboard with CLEAR_TOP; finish is
                                                    // not called on this activity here.
                                                    Intent intent = new Intent(DetailActivity.this, dashoard.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    startActivity(intent);
                                                }
                                            })
                                            .show();
                                }
                                SearchDetailPrefs.getInstance().image = valueObject.getString("device_img");
                                SearchDetailPrefs.getInstance().saveSearch(DetailActivity.this);
                            }
                            // The same last-one-wins rule applies: the last entry of
                            // "purchase_currency" sets currencyName and currencyLogo. The key is
                            // required, so a response without it ends in the catch and the restart
                            // is skipped.
                            JSONArray currencyArray = response.getJSONArray("purchase_currency");
                            for (int i = 0; i < currencyArray.length(); i++) {
                                JSONObject currencyObject = currencyArray.getJSONObject(i);
                                SearchDetailPrefs.getInstance().currencyName = currencyObject.getString("name");
                                SearchDetailPrefs.getInstance().currencyLogo = currencyObject.getString("symbol");
                                SearchDetailPrefs.getInstance().saveSearch(DetailActivity.this);
                            }

                            dataDialog.dismiss();

                            // Starts a new instance with the same intent rather than updating
                            // views, because onCreate is the only place that reads
                            // SearchDetailPrefs into the rows; finish is not called here.
                            Intent intent = getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);



                        } catch (Exception e) {
                            // Any JSON failure ends here: the dialog is dismissed, fields saved
                            // before the failing key stay in SearchDetailPrefs, and the activity
                            // is not restarted.
                            e.printStackTrace();
                            dataDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first, so the blocking dialog closes on every error type,
                        // including ones that show no message.
                        dataDialog.dismiss();
                        if(error instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }
                        else if(error instanceof TimeoutError){
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DetailActivity.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
            public Map<String,String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token header is added only when the token is non-empty; the app token and
                // content type are sent either way.
                if(SessionPrefs.getInstance().token.length()>0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                }
                else {
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }
                return headers;
            }

        };

        detailQueue = Volley.newRequestQueue(getApplicationContext());
        jsonObjRequest.setRetryPolicy((new DefaultRetryPolicy(2000, 0, 1.0f)));
        jsonObjRequest.setShouldCache(false);
        detailQueue.add(jsonObjRequest);
    }
    /**
     * Starts an audit for the device with a POST (method 1) whose only form field is device_id.
     * The click handler shows transferDialog after queuing this request, and the success, "fail",
     * parse-failure and error paths each dismiss it.
     */
    private void submitAudit(){
        StringRequest request = new StringRequest(
                1, ApiUrls.deviceAuditsInitUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject object = new JSONObject(response);
                            // The server's message and audit id are saved through AuditPrefs
                            // first, so they are persisted before DeviceAuditPage is started.
                            if(object.getString("status").equalsIgnoreCase("success")){

                                AuditPrefs.getInstance().message = object.getString("msg");
                                AuditPrefs.getInstance().auditId= object.getString("id");
                                AuditPrefs.getInstance().saveAudit(DetailActivity.this);

                                Intent auditPage = new Intent(DetailActivity.this,DeviceAuditPage.class);
                                auditPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                auditPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(auditPage);
                                transferDialog.dismiss();
                            }

                            // Failure msg
                            if(object.getString("status").equalsIgnoreCase("fail")){
                                // The server's failure text is logged under the "SITM" tag and
                                // shown in a dialog whose Ok only closes it.
                                String msg = object.getString("msg");
                                Log.e("SITM",msg);
                                new AlertDialog.Builder(DetailActivity.this)
                                        .setTitle("Failure")
                                        .setCancelable(false)
                                        .setMessage(msg)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                                transferDialog.dismiss();
                            }






                        }catch (Exception e){
                            e.printStackTrace();
                            transferDialog.dismiss();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed before any message, so the wait dialog closes on every error
                        // type.
                        transferDialog.dismiss();
                        if(error instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }
                        else if(error instanceof TimeoutError){
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DetailActivity.this)
                                    .setTitle("Failure")
                                    .setCancelable(false)
                                    .setMessage("Unauthorized Access")
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                }) {

            @Override
            public Map<String,String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if(SessionPrefs.getInstance().token.length()>0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                }
                else{
                    headers.put("Content-Type","multipart/form-data");
                }

                headers.put("apptoken", "YOUR_APP_TOKEN");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("device_id", SearchDetailPrefs.getInstance().searchIdValue);

                return stringMap;
            }
        };
        // No retry policy or cache setting is applied here, so Volley's defaults hold, unlike the
        // other requests; this queue is built on the activity rather than the application context.
        auditQueue = Volley.newRequestQueue(this);
        auditQueue.add(request);
    }
    /**
     * Asks the server to restore a sold device, identified by searchIdValue in the URL path, with
     * a POST (method 1). On success the dialog's OK reloads the device through fetchDeviceDetails;
     * on a parse failure or network error restoreSoldButton is enabled again so the user can
     * retry.
     */
    private void restoreDevice(){

        String restoreUrl = ApiUrls.restoreSoldDeviceUrl + SearchDetailPrefs.getInstance().searchIdValue;

        Request<String> request = new StringRequest(
                1, restoreUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // The raw response is logged at error level under "SITM" before it is
                            // parsed.
                            Log.e("SITM",response);
                            JSONObject object = new JSONObject(response);
                            if(object.getString("status").equalsIgnoreCase("success")){

                                String msg = object.getString("msg");

                                new AlertDialog.Builder(DetailActivity.this)
                                        .setIcon(R.drawable.ic_done_green)
                                        .setTitle("Success")
                                        .setMessage(msg)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // clearSearch runs before the reload;
                                                // fetchDeviceDetails builds its URL from deviceId,
                                                // so it still has the id after the cache is cleared.
                                                // When offline, only a toast appears and the screen
                                                // keeps showing the values it already has.
                                                SearchDetailPrefs.getInstance().clearSearch(DetailActivity.this);
                                                if(NetworkUtils.isConnected(DetailActivity.this)) {
                                                    fetchDeviceDetails();
                                                }
                                                else{
                                                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // A response that is not JSON or has no "status" lands here and
                            // re-enables the restore button so the user can try again.
                            restoreSoldButton.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Re-enabled first, so every error type, including ones that show no
                        // message, lets the user retry.
                        restoreSoldButton.setEnabled(true);
                        if(error instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }
                        else if(error instanceof TimeoutError){
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DetailActivity.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Failure")
                                    .setCancelable(false)
                                    .setMessage("Unauthorized Access")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                }
        ){
            @Override
            public Map<String,String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }
        };
        restoreQueue = Volley.newRequestQueue(getApplicationContext());
        request.setRetryPolicy((new DefaultRetryPolicy(2000, 0, 1.0f)));
        request.setShouldCache(false);
        restoreQueue.add(request);
    }
    /**
     * Shows a non-cancelable confirmation for stopping a transfer; Ok checks connectivity and
     * shows a toast when offline.
     */
    private void confirmStopTransfer(){

        new AlertDialog.Builder(this)
                .setTitle("Are you want stop transfer for the particular device ?")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!NetworkUtils.isConnected(DetailActivity.this)) {
                            Toast.makeText(DetailActivity.this, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .show();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        // A backPage of "dashoard" returns to the dashboard with CLEAR_TOP. Any other value
        // performs the default back.
        if((SearchDetailPrefs.getInstance().backPage.equalsIgnoreCase("dashoard"))){
            // Re-enabled before leaving, but the deviceInfoButton click handler disables it again
            // right after calling onBackPressed, so after a tap on that button it ends disabled.
            deviceInfoButton.setEnabled(true);
            Intent intent = new Intent(DetailActivity.this, dashoard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // setFlags overwrites the NO_ANIMATION flag added above, leaving only CLEAR_TOP; this
            // branch does not finish the activity itself.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
        else{
            deviceInfoButton.setEnabled(true);
            super.onBackPressed();
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // setStatusBarColor exists from API 21, hence the version check; the bar background must
        // be drawn by the window and the translucent flag cleared for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        // An empty token or the text "null" counts as no session. CLEAR_TASK with NEW_TASK
        // replaces the whole task, so back cannot return here, and finish ends this instance too.
        // In that case the else branch does not run and no views are bound.
        if((SessionPrefs.getInstance().token.length()<1)|(SessionPrefs.getInstance().token.equalsIgnoreCase(""))|
                (SessionPrefs.getInstance().token.equalsIgnoreCase("null"))){
            Intent intent = new Intent(getApplicationContext(),Splashpage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else {
            deviceInfoButton = (ImageView) findViewById(R.id.device_info_btn);
            deviceInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // onBackPressed enables this button and then this line disables it, so after
                    // the tap the button stays disabled for this instance.
                    onBackPressed();
                    deviceInfoButton.setEnabled(false);
                }
            });
            cloneButton = (ImageView) findViewById(R.id.clone_btn);
            cloneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCloneDialog();
                }
            });
            // Shown and dismissed within onCreate itself, since all rows are filled synchronously;
            // it is dismissed before the network requests start.
            detailsDialog = new ProgressDialog(this);
            detailsDialog.setCancelable(false);
            detailsDialog.setMessage("Get the details, Please wait");
            detailsDialog.show();


            // For custom fields
            customFieldsView = (RecyclerView) findViewById(R.id.recycle_deviceinfo_page);
            // A fixed size tells the RecyclerView that adapter changes do not alter its own
            // dimensions.
            customFieldsView.setHasFixedSize(true);
            // The layout manager returns false from canScrollVertically, so the list does not
            // scroll vertically by itself.
            customFieldsView.setLayoutManager(new LinearLayoutManager(DetailActivity.this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });


            // The list has to exist before fetchCustomFields runs, since its callback appends to
            // it.
            customFields = new ArrayList<>();


            editPageButton = (Button) findViewById(R.id.goEditPage);
            auditButton = (Button) findViewById(R.id.goNewAuditPage);
            checkOutButton = (Button) findViewById(R.id.goCheckOutPage);
            checkInButton = (Button) findViewById(R.id.goCheckInPage);
            resaleButton = (Button) findViewById(R.id.gore_sale);
            restoreSoldButton = (Button) findViewById(R.id.gorestoresold);

            // All six action buttons start enabled in each new instance; their click handlers
            // disable them.
            editPageButton.setEnabled(true);
            auditButton.setEnabled(true);
            checkOutButton.setEnabled(true);
            checkInButton.setEnabled(true);
            resaleButton.setEnabled(true);
            restoreSoldButton.setEnabled(true);

            nameLayout = (LinearLayout) findViewById(R.id.devcie_name_linaerlayout);
            companyLayout = (LinearLayout) findViewById(R.id.company_name_layout);
            assignedForLayout = (LinearLayout) findViewById(R.id.assingned_for_layout);
            assignedToLayout = (LinearLayout) findViewById(R.id.assigned_to_layout);
            checkoutDateLayout = (LinearLayout) findViewById(R.id.checkout_date_layout);
            expectedCheckinLayout = (LinearLayout) findViewById(R.id.expected_chcekin_layout);
            supplierLayout = (LinearLayout) findViewById(R.id.Supplier_data_layout);
            checkedProjectLayout = (LinearLayout) findViewById(R.id.checked_project_layout);
            locationLayout = (LinearLayout) findViewById(R.id.location_detail_layout);
            serialLayout = (LinearLayout) findViewById(R.id.serial_code_data_layout);
            uuidLayout = (LinearLayout) findViewById(R.id.devcie_uuid_layout);
            purchasePriceLayout = (LinearLayout) findViewById(R.id.purchase_price_layout);
            ipLayout = (LinearLayout) findViewById(R.id.device_ip_layout);
            macLayout = (LinearLayout) findViewById(R.id.device_mac_layout);
            recordCreatedLayout = (LinearLayout) findViewById(R.id.record_created_at_layout);
            addedViaLayout = (LinearLayout) findViewById(R.id.device_added_via_layout);
            highPriorityLayout = (LinearLayout) findViewById(R.id.high_priority_device_layout);
            requestableLayout = (LinearLayout) findViewById(R.id.Requestable_device_layout);
            stockPlaceLayout = (LinearLayout) findViewById(R.id.stockplace_data_layout);
            orderNumberLayout = (LinearLayout) findViewById(R.id.order_number_layout);
            deviceTypeLayout = (LinearLayout) findViewById(R.id.device_type_layout);
            amcExpireLayout = (LinearLayout) findViewById(R.id.device_amc_expire_layout);
            amcSupplierLayout = (LinearLayout) findViewById(R.id.device_amc_supplier_layout);
            warrantyLayout = (LinearLayout) findViewById(R.id.device_warranty_layout);
            notesLayout = (LinearLayout) findViewById(R.id.device_notes_layout);
            soldTotalLayout = (LinearLayout) findViewById(R.id.sold_total_layout);
            // Hidden here and made visible again only when currentStatusId is "9".
            soldTotalLayout.setVisibility(View.GONE);

            purchasePriceRefLayout = (LinearLayout) findViewById(R.id.purchase_price_ref_layout);
            assetOwnerLayout = (LinearLayout) findViewById(R.id.device_asset_owner_layout);
            purchaseDateLayout = (LinearLayout) findViewById(R.id.purchase_date_layout);
            // leaseLayout is shared by both lease-date checks below and by loadEditDetails, and
            // any of them can hide it.
            leaseLayout = (LinearLayout) findViewById(R.id.lease_start_end_layout);

            // This expiry row is a local variable and is never hidden; only the text of
            // warrantyExpireText changes below.
            LinearLayout warrantyExpireLay = (LinearLayout) findViewById(R.id.device_warranty_Expire_layout);
                warrantyStartLayout = (LinearLayout) findViewById(R.id.device_warranty_start_layout);
            warrantyStopLayout = (LinearLayout) findViewById(R.id.device_warranty_stop_layout);

            assetTagText = (TextView) findViewById(R.id.assettag_device);
            nameText = (TextView) findViewById(R.id.name_device);
            orderNumberText = (TextView) findViewById(R.id.device_order_number);
            modelText = (TextView) findViewById(R.id.modelname_device);
            manufacturerText = (TextView) findViewById(R.id.manufacture_device);
            companyText = (TextView) findViewById(R.id.company_name_device);
            locationText = (TextView) findViewById(R.id.location_device);
            serialText = (TextView) findViewById(R.id.serialnumber_device);
            ipText = (TextView) findViewById(R.id.ipaddress_device);
            macText = (TextView) findViewById(R.id.mac_device);
            highPriorityText = (TextView) findViewById(R.id.Highpriority_device);
            requestableText = (TextView) findViewById(R.id.requastable_devices);
            stockPlaceText = (TextView) findViewById(R.id.stockplace_device);
            assignedForText = (TextView) findViewById(R.id.assignedfor_device);
            assignedToText = (TextView) findViewById(R.id.assignedto_device);
            occurrenceText = (TextView) findViewById(R.id.device_occure_device);
            addedFromText = (TextView) findViewById(R.id.addedfrom_device);
            currentStatusText = (TextView) findViewById(R.id.currentstatus_device);
            lastCheckoutText = (TextView) findViewById(R.id.lastchcekout_device);
            lastUpdatedAtText = (TextView) findViewById(R.id.lastupdateat_device);
            lastUpdatedOnText = (TextView) findViewById(R.id.lastupdateon_device);
            expectedCheckinText = (TextView) findViewById(R.id.expected_checkin);
            deviceImage = (ImageView) findViewById(R.id.detail_device_image);
            purchasePriceText = (TextView) findViewById(R.id.device_purchase_price);
            purchasePriceForText = (TextView) findViewById(R.id.device_purchase_price_for);
            recordCreatedText = (TextView) findViewById(R.id.device_record_created_at);
            amcExpireText = (TextView) findViewById(R.id.device_amc_expire_date);
            amcSupplierText = (TextView) findViewById(R.id.device_amc_supplier);
            warrantyText = (TextView) findViewById(R.id.device_warranty);
            notesText = (TextView) findViewById(R.id.device_notes);
            uuidText = (TextView) findViewById(R.id.uuid_code_device);
            soldByText = (TextView) findViewById(R.id.deivce_sold_user_by);
            soldAtText = (TextView) findViewById(R.id.device_solded_at);
            soldValueText = (TextView) findViewById(R.id.device_sold_value);
            assetOwnerText = (TextView) findViewById(R.id.device_asset_owner);
            purchaseInvoiceText = (TextView) findViewById(R.id.device_purchase_Refer);
            purchaseDateText = (TextView) findViewById(R.id.device_purchase_date);
            leaseStartText = (TextView) findViewById(R.id.lease_start_date);
            leaseEndText = (TextView) findViewById(R.id.lease_end_date);
            warrantyStartText = (TextView) findViewById(R.id.device_warranty_start);
            warrantyStopText = (TextView) findViewById(R.id.device_warranty_stop);
            warrantyExpireText = (TextView) findViewById(R.id.device_warranty_Expire);
            stopTransferButton = (Button) findViewById(R.id.stop_transfer);
            receiveTransferButton = (Button) findViewById(R.id.received_transfer);

            // A JSON null image arrives as "null" and shows the placeholder; an empty string
            // matches neither branch and leaves whatever image the layout defines.
            if (SearchDetailPrefs.getInstance().image.equalsIgnoreCase("null")) {
                deviceImage.setImageResource(R.drawable.noimage);
            }


            // Any other non-empty value is passed to Picasso and loaded into deviceImage.
            else if (SearchDetailPrefs.getInstance().image.length() > 0) {
                RequestCreator requestCreator = Picasso.get().load(SearchDetailPrefs.getInstance().image);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(deviceImage);
            }

            assetTagText.setText(SearchDetailPrefs.getInstance().assetTag);
            // Captured now because fetchDeviceDetails runs only after clearSearch and needs the id
            // for its URL.
            deviceId = SearchDetailPrefs.getInstance().searchIdValue;

            // warrantyStatus selects one of three display rules, "1", "2" or "3"; any other value
            // leaves the warranty views as the layout defines them. For status 1 the start date
            // falls back from warrantyStart to purchaseDate to invoiceDateMain: warrantyStart
            // "null" with purchaseDate "" shows invoiceDateMain.
            if(SearchDetailPrefs.getInstance().warrantyStatus.equalsIgnoreCase("1")){
                warrantyStartText.setText(SearchDetailPrefs.getInstance().warrantyStart);
                if((SearchDetailPrefs.getInstance().warrantyStart.equalsIgnoreCase(""))|
                        (SearchDetailPrefs.getInstance().warrantyStart.equalsIgnoreCase("null"))){
                    warrantyStartText.setText(SearchDetailPrefs.getInstance().purchaseDate);
                    if((SearchDetailPrefs.getInstance().purchaseDate.equalsIgnoreCase(""))|
                            (SearchDetailPrefs.getInstance().purchaseDate.equalsIgnoreCase("null"))){
                        warrantyStartText.setText(SearchDetailPrefs.getInstance().invoiceDateMain);
                    }
                }
                warrantyStopText.setText(SearchDetailPrefs.getInstance().warrantyStop);
                warrantyStopText.setText(SearchDetailPrefs.getInstance().warrantyStop);
                // The stop date falls back from warrantyStop to webFormate to invoiceDateFormate,
                // each step taken only when the previous value is empty or "null".
                if((SearchDetailPrefs.getInstance().warrantyStop.equalsIgnoreCase(""))|
                        (SearchDetailPrefs.getInstance().warrantyStop.equalsIgnoreCase("null"))){
                    warrantyStopText.setText(SearchDetailPrefs.getInstance().webFormate);
                    if((SearchDetailPrefs.getInstance().webFormate.equalsIgnoreCase(""))|
                            (SearchDetailPrefs.getInstance().webFormate.equalsIgnoreCase("null"))){
                        warrantyStopText.setText(SearchDetailPrefs.getInstance().invoiceDateFormate);
                    }
                }

                warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyStatusText);
                if((SearchDetailPrefs.getInstance().warrantyStatusText.equalsIgnoreCase(""))|
                        (SearchDetailPrefs.getInstance().warrantyStatusText.equalsIgnoreCase("null"))){
                    // Without a status text, the expiry label is chosen by which source produced
                    // the displayed stop date. The three checks run in order and a later match
                    // overwrites an earlier one, so a stop text equal to both endDate and
                    // invoiceDateFormate shows warrantyBasedOnPurchaseInvoice.
                    if(warrantyStopText.getText().toString().equalsIgnoreCase(SearchDetailPrefs.getInstance().endDate)){
                        warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd);
                    }
                    if(warrantyStopText.getText().toString().equalsIgnoreCase(SearchDetailPrefs.getInstance().webFormate)){
                        warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyBasedOnPurchase);
                    }
                    if(warrantyStopText.getText().toString().equalsIgnoreCase(SearchDetailPrefs.getInstance().invoiceDateFormate)){
                        warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice);
                    }

                }
                // warrantyMonth "12" shows "12 Month(s)"; "null" or "" clears the text and hides
                // warrantyLayout.
                warrantyText.setText(SearchDetailPrefs.getInstance().warrantyMonth+" Month(s)");
                if((SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase("null"))|
                        (SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase(""))){
                    warrantyText.setText("");
                    warrantyLayout.setVisibility(View.GONE);
                }
            }

            // Status 2 uses the same start and stop fallbacks as status 1; only the expiry label
            // and month count follow different rules below.
            if(SearchDetailPrefs.getInstance().warrantyStatus.equalsIgnoreCase("2")){
                warrantyStartText.setText(SearchDetailPrefs.getInstance().warrantyStart);
                if((SearchDetailPrefs.getInstance().warrantyStart.equalsIgnoreCase(""))|
                        (SearchDetailPrefs.getInstance().warrantyStart.equalsIgnoreCase("null"))){
                    warrantyStartText.setText(SearchDetailPrefs.getInstance().purchaseDate);
                    if((SearchDetailPrefs.getInstance().purchaseDate.equalsIgnoreCase(""))|
                            (SearchDetailPrefs.getInstance().purchaseDate.equalsIgnoreCase("null"))){
                        warrantyStartText.setText(SearchDetailPrefs.getInstance().invoiceDateMain);
                    }
                }
                warrantyStopText.setText(SearchDetailPrefs.getInstance().warrantyStop);
                if((SearchDetailPrefs.getInstance().warrantyStop.equalsIgnoreCase(""))|
                        (SearchDetailPrefs.getInstance().warrantyStop.equalsIgnoreCase("null"))){
                    warrantyStopText.setText(SearchDetailPrefs.getInstance().webFormate);
                    if((SearchDetailPrefs.getInstance().webFormate.equalsIgnoreCase(""))|
                            (SearchDetailPrefs.getInstance().webFormate.equalsIgnoreCase("null"))){
                        warrantyStopText.setText(SearchDetailPrefs.getInstance().invoiceDateFormate);
                    }
                }
                // An empty or "null" status text falls back to warrantyBasedOnPurchase. The check
                // after it runs regardless, so a stop text equal to invoiceDateFormate replaces
                // even a non-empty status text with warrantyBasedOnPurchaseInvoice.
                warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyStatusText);
                if((SearchDetailPrefs.getInstance().warrantyStatusText.equalsIgnoreCase(""))|
                        (SearchDetailPrefs.getInstance().warrantyStatusText.equalsIgnoreCase("null"))){
                    warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyBasedOnPurchase);
                }
                if(warrantyStopText.getText().toString().equalsIgnoreCase(SearchDetailPrefs.getInstance().invoiceDateFormate)){
                    warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice);
                }

                // months takes precedence over warrantyMonth: only when months is exactly "null"
                // does warrantyMonth supply the count, with the same hiding rule as status 1. Any
                // other months value is shown as is, so months "" gives " Month(s)" and the row
                // stays visible.
                if("null".equals(SearchDetailPrefs.getInstance().months)){
                    warrantyText.setText(SearchDetailPrefs.getInstance().warrantyMonth+" Month(s)");
                    if((SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase("null"))|
                            (SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase(""))){
                        warrantyText.setText("");
                        warrantyLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    warrantyText.setText(SearchDetailPrefs.getInstance().months+" Month(s)");
                }

            }

            // Status 3 sets no start or stop text; it shows the status text, falling back to
            // warrantyBasedOnPurchaseInvoice, and the month count with the same rule as status 1.
            if(SearchDetailPrefs.getInstance().warrantyStatus.equalsIgnoreCase("3")){
                warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyStatusText);
                if((SearchDetailPrefs.getInstance().warrantyStatusText.equalsIgnoreCase(""))|
                        (SearchDetailPrefs.getInstance().warrantyStatusText.equalsIgnoreCase("null"))){
                    warrantyExpireText.setText(SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice);
                }
                // Compares the stored status text, not the displayed one, so the start and stop
                // rows are hidden only when the server text is "Not Applicable", ignoring case.
                if(SearchDetailPrefs.getInstance().warrantyStatusText.equalsIgnoreCase("Not Applicable")){
                    warrantyStartLayout.setVisibility(View.GONE);
                    warrantyStopLayout.setVisibility(View.GONE);
                }
                warrantyText.setText(SearchDetailPrefs.getInstance().warrantyMonth+" Month(s)");
                if((SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase("null"))|
                        (SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase(""))){
                    warrantyText.setText("");
                    warrantyLayout.setVisibility(View.GONE);
                }
            }




            editPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title extra is what separates this edit entry from the clone entry,
                    // which opens the same page with "Add New device".
                    Intent editPage = new Intent(DetailActivity.this, DeviceInfoEditPage.class);

                    editPage.putExtra("title","Edit Device Info");
                    editPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(editPage);
                    editPageButton.setEnabled(false);
                }
            });

            resaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivity only schedules the launch, so the currency values below are
                    // copied and saved before ReSalePage starts running.
                    Intent resalePage = new Intent(DetailActivity.this, ReSalePage.class);
                    resalePage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(resalePage);
                    // The session currency values are copied into AppSessionStore and saved, as
                    // the currency picker stores them: the name in currencyName, the key in
                    // currencyKey, and currencySymbol into currencySymbol.
                    AppSessionStore.getInstance().currencyName = SessionPrefs.getInstance().currency;
                    AppSessionStore.getInstance().currencyKey = SessionPrefs.getInstance().currencyKey;
                    AppSessionStore.getInstance().currencySymbol = SessionPrefs.getInstance().currencySymbol;
                    AppSessionStore.getInstance().saveAll(DetailActivity.this);
                    resaleButton.setEnabled(false);
                }
            });
            auditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // submitAudit only queues the request, and Volley delivers its callbacks on
                    // the main thread after this handler returns, so transferDialog is assigned
                    // before any callback dismisses it.
                    if (NetworkUtils.isConnected(DetailActivity.this)) {
                        submitAudit();
                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                    transferDialog = new ProgressDialog(DetailActivity.this);
                    transferDialog.setMessage("Please wait... ");
                    transferDialog.show();
                    auditButton.setEnabled(false);
                }
            });
            checkInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens DeviceCheckIn without extras; the button stays disabled for the rest
                    // of this instance's life.
                    Intent checkInPage = new Intent(DetailActivity.this, DeviceCheckIn.class);
                    checkInPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(checkInPage);
                    checkInButton.setEnabled(false);
                }
            });

            checkOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent checkOutPage = new Intent(DetailActivity.this, DeviceCheckOut.class);
                    checkOutPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(checkOutPage);
                    checkOutButton.setEnabled(false);
                }
            });

            // Restore asks for confirmation first. OK disables the button whether or not
            // restoreDevice was called; restoreDevice re-enables it on errors and parse failures,
            // and Cancel re-enables it here.
            restoreSoldButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(DetailActivity.this)
                            .setIcon(R.drawable.ic_error_outline_yellow)
                            .setTitle("Message")
                            .setCancelable(false)
                            .setMessage("Are you sure to restore the sold out Device?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(NetworkUtils.isConnected(DetailActivity.this)) {
                                        restoreDevice();
                                    }
                                    else{
                                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                    }
                                    restoreSoldButton.setEnabled(false);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restoreSoldButton.setEnabled(true);
                        }
                    }).show();
                }
            });

            stopTransferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmStopTransfer();
                }
            });

            receiveTransferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens BulkReceivedActivity with no flags or extras, and the button is not
                    // disabled.
                    Intent receiveIntent = new Intent(DetailActivity.this, BulkReceivedActivity.class);
                    startActivity(receiveIntent);
                }
            });

            // Row values
            nameText.setText(SearchDetailPrefs.getInstance().itemName);
            // The rows below mostly follow one pattern: set the text, then clear it and hide the
            // row when the stored value is "null" or empty. The model only clears its text, the
            // manufacturer has no check, and the serial row is hidden without clearing its text.
            if (((SearchDetailPrefs.getInstance().itemName.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().itemName.equalsIgnoreCase("")))) {
                nameText.setText("");
                nameLayout.setVisibility(View.GONE);
            }

            modelText.setText(SearchDetailPrefs.getInstance().modelName);
            if ((SearchDetailPrefs.getInstance().modelName.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().modelName.equalsIgnoreCase(""))) {
                modelText.setText("");
            }

            serialText.setText(SearchDetailPrefs.getInstance().serialNo);
            if ((SearchDetailPrefs.getInstance().serialNo.equalsIgnoreCase("")) |
                    (SearchDetailPrefs.getInstance().serialNo.equalsIgnoreCase("null"))) {
                serialLayout.setVisibility(View.GONE);
            }

            locationText.setText(SearchDetailPrefs.getInstance().location);
            if ((SearchDetailPrefs.getInstance().location.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().location.equalsIgnoreCase(""))) {
                locationLayout.setVisibility(View.GONE);
                locationText.setText("");
            }

            manufacturerText.setText(SearchDetailPrefs.getInstance().menuName);

            ipText.setText(SearchDetailPrefs.getInstance().ip);
            if ((SearchDetailPrefs.getInstance().ip.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().ip.equalsIgnoreCase(""))) {
                ipText.setText("");
                ipLayout.setVisibility(View.GONE);
            }

            macText.setText(SearchDetailPrefs.getInstance().mac);
            if ((SearchDetailPrefs.getInstance().mac.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().mac.equalsIgnoreCase(""))) {
                macText.setText("");
                macLayout.setVisibility(View.GONE);
            }

            assignedForText.setText(SearchDetailPrefs.getInstance().assignedForText);
            if ((SearchDetailPrefs.getInstance().assignedForText.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().assignedForText.equalsIgnoreCase(""))) {
                assignedForText.setText("");
                assignedForLayout.setVisibility(View.GONE);
            }
            // assignedFor picks both the badge color and the assigned-to text. "1" gives the red
            // background; "2" gives the green one and shows placeLoc-place, so placeLoc "A" and
            // place "B" show "A-B". Any value other than "2" shows checkoutUsername and hides the
            // row when it is empty or "null".
            if (SearchDetailPrefs.getInstance().assignedFor.equalsIgnoreCase("1")) {
                assignedForText.setBackgroundResource(R.drawable.service_ticketcolor_red_reopened);
            }

            if (SearchDetailPrefs.getInstance().assignedFor.equalsIgnoreCase("2")) {
                assignedForText.setBackgroundResource(R.drawable.service_ticketcolor_green_resolved_closed);
                assignedToText.setText(SearchDetailPrefs.getInstance().placeLoc + "-" + SearchDetailPrefs.getInstance().place);
            } else {
                assignedToText.setText(SearchDetailPrefs.getInstance().checkoutUsername);
                if ((SearchDetailPrefs.getInstance().checkoutUsername.equalsIgnoreCase("null")) |
                        (SearchDetailPrefs.getInstance().checkoutUsername.equalsIgnoreCase(""))) {
                    assignedToText.setText("");
                    assignedToLayout.setVisibility(View.GONE);
                }
            }

            addedFromText.setText(SearchDetailPrefs.getInstance().addText);
            if ((SearchDetailPrefs.getInstance().addText.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().addText.equalsIgnoreCase(""))) {
                addedFromText.setText("");
                addedViaLayout.setVisibility(View.GONE);
            }


            highPriorityText.setText(SearchDetailPrefs.getInstance().highPriority);
            if ((SearchDetailPrefs.getInstance().highPriority.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().highPriority.equalsIgnoreCase(""))) {
                highPriorityText.setText("");
                highPriorityLayout.setVisibility(View.GONE);

            }

            // The supplier row shows supplierName through lastUpdatedAtText.
            lastUpdatedAtText.setText(SearchDetailPrefs.getInstance().supplierName);
            if (((SearchDetailPrefs.getInstance().supplierName.equalsIgnoreCase("")) |
                    (SearchDetailPrefs.getInstance().supplierName.equalsIgnoreCase("null")))) {
                lastUpdatedAtText.setText("");
                supplierLayout.setVisibility(View.GONE);
            }

            purchaseInvoiceText.setText(SearchDetailPrefs.getInstance().purchaseRef);
            if (((SearchDetailPrefs.getInstance().purchaseRef.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().purchaseRef.equalsIgnoreCase("")))) {
                purchaseInvoiceText.setText("");
                purchasePriceRefLayout.setVisibility(View.GONE);
            }

            purchaseDateText.setText(SearchDetailPrefs.getInstance().purchaseDate);
            if (((SearchDetailPrefs.getInstance().purchaseDate.equalsIgnoreCase("")) |
                    (SearchDetailPrefs.getInstance().purchaseDate.equalsIgnoreCase("null")))) {
                purchaseDateText.setText("");
                purchaseDateLayout.setVisibility(View.GONE);
            }

            assetOwnerText.setText(SearchDetailPrefs.getInstance().assetOwner);
            if (((SearchDetailPrefs.getInstance().assetOwner.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().assetOwner.equalsIgnoreCase("")))) {
                assetOwnerText.setText("");
                assetOwnerLayout.setVisibility(View.GONE);
            }

            companyText.setText(SearchDetailPrefs.getInstance().companyName);
            if ((SearchDetailPrefs.getInstance().companyName.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().companyName.equalsIgnoreCase(""))) {
                companyText.setText("");
                companyLayout.setVisibility(View.GONE);
            }

            orderNumberText.setText(SearchDetailPrefs.getInstance().orderNum);
            if ((SearchDetailPrefs.getInstance().orderNum.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().orderNum.equalsIgnoreCase(""))) {
                orderNumberText.setText("");
                orderNumberLayout.setVisibility(View.GONE);
            }

            // Only "null" is checked here, and it hides the status view itself rather than a row;
            // an empty status shows as an empty view.
            currentStatusText.setText(SearchDetailPrefs.getInstance().currentStatus);
            if ((SearchDetailPrefs.getInstance().currentStatus.equalsIgnoreCase("null"))) {
                currentStatusText.setText("");
                currentStatusText.setVisibility(View.GONE);
            }

            // Button visibility follows currentStatusId: "8" hides resale and shows check-in, "1"
            // or "26" shows check-out, "9" hides resale and edit and shows the sold totals and
            // restore, "7" hides resale. Check-out also shows when the status text is
            // "Deployable". The checks are independent, so a button not touched by the matching id
            // keeps its layout visibility.
            if (SearchDetailPrefs.getInstance().currentStatusId.equalsIgnoreCase("8")) {
                resaleButton.setVisibility(View.GONE);
                checkInButton.setVisibility(View.VISIBLE);
            }
            if (SearchDetailPrefs.getInstance().currentStatusId.equalsIgnoreCase("1")) {
                checkOutButton.setVisibility(View.VISIBLE);
            }
            if (SearchDetailPrefs.getInstance().currentStatus.equalsIgnoreCase("Deployable") |
                    SearchDetailPrefs.getInstance().currentStatusId.equalsIgnoreCase("26")) {
                checkOutButton.setVisibility(View.VISIBLE);
            }
            if (SearchDetailPrefs.getInstance().currentStatusId.equalsIgnoreCase("9")) {
                resaleButton.setVisibility(View.GONE);
                soldTotalLayout.setVisibility(View.VISIBLE);
                restoreSoldButton.setVisibility(View.VISIBLE);
                editPageButton.setVisibility(View.GONE);
            }
            if(SearchDetailPrefs.getInstance().currentStatusId.equalsIgnoreCase("7")){
                resaleButton.setVisibility(View.GONE);
            }

            requestableText.setText(SearchDetailPrefs.getInstance().requestableText);
            if ((SearchDetailPrefs.getInstance().requestableText.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().requestableText.equalsIgnoreCase(""))) {
                requestableText.setText("");
                requestableLayout.setVisibility(View.GONE);
            }

            lastCheckoutText.setText(SearchDetailPrefs.getInstance().lastCheckoutProject);
            if ((SearchDetailPrefs.getInstance().lastCheckoutProject.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().lastCheckoutProject.equalsIgnoreCase(""))) {
                lastCheckoutText.setText("");
                checkedProjectLayout.setVisibility(View.GONE);
            }

            // stockPlace "S1" with pldevlocName "Main" shows "S1 - Main". The row is hidden only
            // by stockPlace being empty or "null", whatever pldevlocName holds, so a "null"
            // pldevlocName is shown as is.
            stockPlaceText.setText(SearchDetailPrefs.getInstance().stockPlace + " - " + SearchDetailPrefs.getInstance().pldevlocName);
            if (((SearchDetailPrefs.getInstance().stockPlace.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().stockPlace.equalsIgnoreCase("")))) {
                stockPlaceText.setText("");
                stockPlaceLayout.setVisibility(View.GONE);
            }

            occurrenceText.setText(SearchDetailPrefs.getInstance().occureTypeName);
            if ((SearchDetailPrefs.getInstance().occureTypeName.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().occureTypeName.equalsIgnoreCase(""))) {
                occurrenceText.setText("");
                deviceTypeLayout.setVisibility(View.GONE);
            }

            expectedCheckinText.setText(SearchDetailPrefs.getInstance().expectedCheckin);
            if (((SearchDetailPrefs.getInstance().expectedCheckin.equalsIgnoreCase(("null"))) |
                    (SearchDetailPrefs.getInstance().expectedCheckin.equalsIgnoreCase("")))) {
                expectedCheckinText.setText("");
                expectedCheckinLayout.setVisibility(View.GONE);
            }

            lastUpdatedOnText.setText(SearchDetailPrefs.getInstance().lastCheckoutOn);
            if (((SearchDetailPrefs.getInstance().lastCheckoutOn.equalsIgnoreCase(("null"))) |
                    (SearchDetailPrefs.getInstance().lastCheckoutOn.equalsIgnoreCase("")))) {
                lastUpdatedOnText.setText("");
                checkoutDateLayout.setVisibility(View.GONE);
            }

            // A missing currency symbol falls back to the session symbol and is written back into
            // the cache with saveSearch.
            if ((SearchDetailPrefs.getInstance().currencyLogo.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().currencyLogo.equalsIgnoreCase(""))) {
                SearchDetailPrefs.getInstance().currencyLogo = SessionPrefs.getInstance().currencySymbol;
                SearchDetailPrefs.getInstance().saveSearch(this);
            }

            // The symbol and a trailing space go in their own view beside the price. When
            // purchasePrice is "null" or empty the whole price row is hidden, symbol included.
            purchasePriceForText.setText(SearchDetailPrefs.getInstance().currencyLogo + " ");
            purchasePriceText.setText(SearchDetailPrefs.getInstance().purchasePrice);
            if ((SearchDetailPrefs.getInstance().purchasePrice.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().purchasePrice.equalsIgnoreCase(""))) {
                purchasePriceText.setText("");
                purchasePriceLayout.setVisibility(View.GONE);
            }

            recordCreatedText.setText(SearchDetailPrefs.getInstance().recordCreatedAt);
            if ((SearchDetailPrefs.getInstance().recordCreatedAt.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().recordCreatedAt.equalsIgnoreCase(""))) {
                recordCreatedText.setText("");
                recordCreatedLayout.setVisibility(View.GONE);
            }

            amcExpireText.setText(SearchDetailPrefs.getInstance().amcExpireDate);
            if ((SearchDetailPrefs.getInstance().amcExpireDate.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().amcExpireDate.equalsIgnoreCase(""))) {
                amcExpireText.setText("");
                amcExpireLayout.setVisibility(View.GONE);
            }

            amcSupplierText.setText(SearchDetailPrefs.getInstance().amcSupplier);
            if ((SearchDetailPrefs.getInstance().amcSupplier.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().amcSupplier.equalsIgnoreCase(""))) {
                amcSupplierText.setText("");
                amcSupplierLayout.setVisibility(View.GONE);
            }

            notesText.setText(SearchDetailPrefs.getInstance().notes);
            if ((SearchDetailPrefs.getInstance().notes.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().notes.equalsIgnoreCase(""))) {
                notesText.setText("");
                notesLayout.setVisibility(View.GONE);
            }

            uuidText.setText(SearchDetailPrefs.getInstance().uuid);
            if ((SearchDetailPrefs.getInstance().uuid.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().uuid.equalsIgnoreCase(""))) {
                uuidText.setText("");
                uuidLayout.setVisibility(View.GONE);
            }

            // The sold fields are cleared when empty or "null" but hide no row of their own; their
            // container soldTotalLayout is shown only when currentStatusId is "9".
            soldByText.setText(SearchDetailPrefs.getInstance().soldUser);
            if ((SearchDetailPrefs.getInstance().soldUser.equalsIgnoreCase("")) |
                    (SearchDetailPrefs.getInstance().soldUser.equalsIgnoreCase("null"))) {
                soldByText.setText("");
            }

            soldAtText.setText(SearchDetailPrefs.getInstance().soldAtFormat);
            if ((SearchDetailPrefs.getInstance().soldAtFormat.equalsIgnoreCase("")) |
                    (SearchDetailPrefs.getInstance().soldAtFormat.equalsIgnoreCase("null"))) {
                soldAtText.setText("");
            }

            // The value is prefixed with the sold currency symbol (soldAtSymbol) and a space.
            soldValueText.setText(SearchDetailPrefs.getInstance().soldAtSymbol + " " + SearchDetailPrefs.getInstance().soldValueFormat);
            // When the value is empty or "null", the whole text, symbol included, is cleared.
            if ((SearchDetailPrefs.getInstance().soldValueFormat.equalsIgnoreCase("")) |
                    (SearchDetailPrefs.getInstance().soldValueFormat.equalsIgnoreCase("null"))) {
                soldValueText.setText("");
            }

            // Either lease date being empty or "null" hides the whole lease row, which holds both
            // dates; loadEditDetails can also hide it later.
            leaseStartText.setText(SearchDetailPrefs.getInstance().leaseStart);
            if ((SearchDetailPrefs.getInstance().leaseStart.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().leaseStart.equalsIgnoreCase(""))) {
                leaseStartText.setText("");
                leaseLayout.setVisibility(View.GONE);
            }

            leaseEndText.setText(SearchDetailPrefs.getInstance().leaseEnd);
            if ((SearchDetailPrefs.getInstance().leaseEnd.equalsIgnoreCase("null")) |
                    (SearchDetailPrefs.getInstance().leaseEnd.equalsIgnoreCase(""))) {
                leaseEndText.setText("");
                leaseLayout.setVisibility(View.GONE);
            }

            // Dismissed once every row is filled; the two requests below run without a blocking
            // dialog.
            detailsDialog.dismiss();

            // Each request checks connectivity on its own, so being offline shows the same toast
            // twice.
            if(NetworkUtils.isConnected(DetailActivity.this)) {
                loadEditDetails();
            }
            else{
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

            }
            // fetchCustomFields does not depend on loadEditDetails, and the two may finish in
            // either order.
            if(NetworkUtils.isConnected(DetailActivity.this)) {
                fetchCustomFields();
            }
            else{
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }

        }
    }



}
