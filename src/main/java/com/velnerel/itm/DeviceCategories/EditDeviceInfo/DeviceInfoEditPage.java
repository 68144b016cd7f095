/*
 * Backs the device edit form, which is filled from fields of the SearchDetailPrefs singleton and,
 * when the title is "Add New device", acts as a clone form with serial and asset tag cleared.
 * Picker buttons save search settings into AppConfig or AppSessionStore before opening shared
 * search fragments, and the public restore methods copy values back from SearchDetailPrefs into
 * the buttons and id fields that saving sends. Saving posts the form to the update URL for
 * searchIdValue and sends any camera photo as a separate multipart upload. On a success reply the
 * user can reload the device from the server, which rewrites SearchDetailPrefs and opens
 * DetailActivity. onCreate must run first, because every other method uses the views and ids it
 * binds; the custom field list follows the chosen model and is sent through ten CustomFieldKeys
 * slots.
 */
package com.velnerel.itm.DeviceCategories.EditDeviceInfo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

import com.velnerel.itm.R;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.adapters.EditDeviceInfoAdapter;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.CustomFieldKeys;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.network.request.MultipartRequest;
import com.velnerel.itm.picker.AppConfig;
import com.velnerel.itm.picker.AppSessionStore;
import com.velnerel.itm.picker.ContractSearchFragment;
import com.velnerel.itm.picker.CurrencyPickerFragment;
import com.velnerel.itm.picker.SearchFragment3;
import com.velnerel.itm.picker.SearchFragment4;
import com.velnerel.itm.picker.SearchableListFragment;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The form's state lives in two places: the views and id fields below, seeded in onCreate, and
 * shared singletons (SearchDetailPrefs, AppConfig, AppSessionStore, CustomFieldKeys) that this
 * class both reads and writes. Nothing keeps the two in step automatically; the restore methods
 * and saveDevice read the singletons at the moment they run.
 */
public class DeviceInfoEditPage extends AppCompatActivity {

    /**
     * Free-text inputs bound in onCreate and filled from SearchDetailPrefs, with a stored value of
     * the text "null" or an empty value shown as blank; saveDevice reads each one trimmed, so
     * leading and trailing spaces never reach the server.
     */
    EditText deviceNameInput, ipInput, macInput, statusInput, uuidInput,serialInput;
    EditText notesInput, assetTagInput, purchaseCostInput, orderNumberInput;
    EditText warrantyInput;
    Calendar calendar;
    SimpleDateFormat dateFormat;
    Button modelButton, warrantyStartButton, warrantyEndButton, purchaseDateButton;
    LinearLayout stockPlaceLayout, editRecycleLayout,contractLayout;
    TextView mainTitle;
    /**
     * Server ids behind the picker buttons. onCreate and the restore methods copy them from
     * SearchDetailPrefs; in onCreate leaseId, stockPlaceId and invoiceId are only assigned under
     * conditions (a stored name other than the text "null", and for leaseId also device-from type
     * "1"), so they can stay null. saveDevice sends an optional id only when its button shows
     * text.
     */
    String modelId, statusId, stockPlaceId,  leaseId,deviceOccurType,invoiceId;
    CheckBox requestableCheckBox, highPriorityCheckBox;
    Button locationButton, stockPlaceButton, companyButton, deviceStatusButton,deviceFromButton;
    Button assetOwnerButton, supplierButton, purchaseReferenceButton, currencyButton;
    String companyId, locationId, assetOwnerId, supplierId, amcSupplierId;
    /**
     * editButton's click disables it and then calls onBackPressed, which enables it again straight
     * away, so it is disabled only for the span of that call.
     */
    ImageView saveButton, hideStatusImage,editButton;
    /**
     * Both warranty pickers are rebuilt on every open, so their initial date and, for the end
     * picker, its minimum date reflect the state at that moment.
     */
    DatePickerDialog warrantyStartPicker, warrantyEndPicker;
    TextView tagValidMessage, serialValidMessage, currencyIcon;
    Button amcSupplierButton, contractReferenceButton, amcExpireDateButton,pickImageButton;
    ImageView deviceImageView;
    /**
     * A text view used as a flag: the camera button sets its text to "yes" just before launching
     * the capture, and saveDevice uploads the photo only while it reads "yes"; nothing in this
     * class sets it back.
     */
    TextView hideCamFlag;
    /**
     * Visible whenever a device image is on screen, either loaded from the server URL in onCreate
     * or captured by the camera; saveDevice treats its visibility as the sign that an image is
     * present before it looks at hideCamFlag.
     */
    LinearLayout deleteImageLayout;
    CheckBox deleteImageCheckBox;

    /**
     * Rows for the custom field list; loadCustomFields clears and refills it, and a new
     * EditDeviceInfoAdapter is built over it on each successful load.
     */
    private ArrayList<CustomFieldItem> customFields;
    private RecyclerView customFieldsRecycler;
    private EditDeviceInfoAdapter customFieldsAdapter;

    /**
     * fieldsUrl is written by loadCustomFieldsForModel just before loadCustomFields reads it.
     * purchaseCurrency holds the currency code sent as purchase_currency, taken from
     * SearchDetailPrefs in onCreate and in restoreCurrencyFields.
     */
    String fieldsUrl,purchaseCurrency;
    /**
     * Scratch values overwritten for each row while loadCustomFields builds its list, so after a
     * load they hold the last row's code and stored value.
     */
    String customFieldCode, customFieldValue;

    /**
     * Both dialogs are non-cancelable, so only the request callbacks that call dismiss take them
     * down.
     */
    ProgressDialog loadProgressDialog, saveProgressDialog;
    /**
     * Each request method makes a fresh queue with Volley.newRequestQueue and keeps only the
     * latest one in its field.
     */
    RequestQueue customFieldsQueue;
    RequestQueue imageUploadQueue;
    RequestQueue loadQueue;
    RequestQueue saveQueue;

    /**
     * Absolute paths of photos written by onActivityResult; clearStorageDir empties the list along
     * with the storage folder before each reload.
     */
    ArrayList<String> capturedImagePaths = new ArrayList<>();
    /**
     * Name and full path of the most recent capture, set in onActivityResult before the file is
     * written; getFileParts in uploadImage reads the file at imageFilePath and sends it under
     * imageFileName.
     */
    String imageFileName ,imageFilePath;
    /**
     * Holds the warranty start date text in dd/MM/yyyy, not the purchase button's text: onCreate
     * and the start picker copy it from warrantyStartButton, and the end picker turns it into its
     * minimum date.
     */
    String purchaseDate;

    /**
     * Sends the captured photo as one multipart POST to deviceEditImageUrl plus the current
     * searchIdValue, so that id must already point at the right device when this runs. For an
     * edit, saveDevice queues it before the form save; for a clone, only after the server returns
     * the new id. A success reply changes nothing on screen; failures surface as toasts, and an
     * auth failure also forces a fresh login.
     */
    private void uploadImage() {
        String url = ApiUrls.deviceEditImageUrl + SearchDetailPrefs.getInstance().searchIdValue;

        Request<NetworkResponse> request = new MultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        try {

                            // The body is decoded with the platform default charset before JSON
                            // parsing.
                            String jsonString = new String(response.data);
                            JSONObject obj = new JSONObject(jsonString);
                            // Only the status field is checked; a reply with any other status
                            // produces no toast or dialog here.
                            if (obj.getString("status").equalsIgnoreCase("success")) {
                                String message = obj.getString("msg");
                            }
                        } catch (Exception e) {
                            // Any parsing failure, such as a non-JSON body or a missing status or
                            // msg key, lands here and is reported with the timeout toast.
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The three toasts split on the error's class: NoConnectionError, ServerError, and
                // everything else, which includes TimeoutError and AuthFailureError.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // Auth failures are detected from the error's string form rather than its class.
                // They get the generic toast above and then a blocking dialog whose OK wipes the
                // "prefsave" preferences, opens MainActivity and finishes this screen.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(DeviceInfoEditPage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences preferences = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    // commit writes the cleared preferences synchronously, so they
                                    // are empty before MainActivity starts.
                                    editor.commit();
                                    Intent intent = new Intent(DeviceInfoEditPage.this, MainActivity.class);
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
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> parameters = new HashMap<>();
                File file = new File(imageFilePath);
                byte[] data = new byte[(int) file.length()];
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    fileInputStream.read(data);
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("sitm-tag",e.getMessage());
                    e.printStackTrace();
                }
                parameters.put("image", new MultipartRequest.FilePart(imageFileName, data));
                return parameters;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form fields go with the upload; the device is identified only by the id in
                // the URL.
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                } else {
                    headers.put("Content-Type", "multipart/form-data");
                }
                headers.put("apptoken", "YOUR_APP_TOKEN");
                return headers;
            }
        };

        // The DefaultRetryPolicy arguments are an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // A new queue per upload; the request starts as soon as it is added.
        imageUploadQueue = Volley.newRequestQueue(this);
        imageUploadQueue.add(request);

    }

    /**
     * Opens a date dialog for the warranty start, initially on the date held in calendar. The
     * chosen day is shown on warrantyStartButton as dd/MM/yyyy through dateFormat, so month index
     * 11 and day 31 give "31/12/yyyy", and purchaseDate is updated so the end picker's minimum
     * follows.
     */
    private void showWarrantyStartPicker() {
        warrantyStartPicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // The dialog gives a zero-based month, the same base Calendar.set uses, so
                        // no adjustment is needed here, unlike the hand-built text in the purchase
                        // and AMC pickers, which adds one.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        warrantyStartButton.setText(dateFormat.format(newDate.getTime()));

                        // Read back from the button so purchaseDate holds exactly the text shown,
                        // which is what the end picker later parses.
                        purchaseDate = warrantyStartButton.getText().toString().trim();

                        // A separate parser does the comparison; it reads the same dd/MM/yyyy
                        // layout that dateFormat wrote.
                        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");//Date format

                        try {
                            Date date1 = sdfDate.parse(purchaseDate);
                            // warrantyEndDate is set in onCreate and by the end picker; while it
                            // is empty, parse throws, the catch swallows it and the end button is
                            // left alone. When the start is after the end, the end
                            // text is cleared; equal dates keep it.
                            Date date2 = sdfDate.parse(warrantyEndDate);
                            if (date1.compareTo(date2) > 0) {
                                // clear the end date when the start date is after it
                                warrantyEndButton.setText("");
                            }

                        } catch (Exception e) {
                            // Besides the empty end text noted above, any stored end text that
                            // cannot be parsed also lands here, and the chosen start date stays on
                            // its button.
                            e.printStackTrace();
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        warrantyStartPicker.show();
    }

    /**
     * Wires the two warranty buttons; onCreate calls it only after initDateFields, so calendar and
     * dateFormat exist before either picker can open.
     */
    private void bindDateButtons() {
        warrantyStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarrantyStartPicker();
            }
        });

        warrantyEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background is reset first so a red box from an earlier refusal clears once a
                // start date exists.
                warrantyStartButton.setBackgroundResource(R.drawable.round_input_box);
                // The end picker needs a start date because its minimum date is derived from
                // purchaseDate; without one the start button turns red and a toast asks for it.
                if (warrantyStartButton.getText().toString().length() > 0) {
                    showWarrantyEndPicker();
                } else {
                    warrantyStartButton.setBackgroundResource(R.drawable.round_input_red_box);
                    Toast.makeText(DeviceInfoEditPage.this, "Please select the start date", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets the calendar used as both warranty pickers' initial date, replacing the one onCreate
     * created earlier, and the dd/MM/yyyy formatter fixed to Locale.US so the written digits are
     * ASCII whatever the device locale.
     */
    private void initDateFields() {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    /**
     * Holds the warranty end date text. onCreate copies it from the end button and the end picker
     * updates it; the start picker compares against it to decide whether to clear the end button.
     */
    String warrantyEndDate;

    /**
     * Opens a date dialog for the warranty end, starting on calendar's date, with days before the
     * start date disabled. The chosen day is shown in dd/MM/yyyy and stored in warrantyEndDate.
     */
    private void showWarrantyEndPicker() {
        warrantyEndPicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // The button text is written first and warrantyEndDate is read back from
                        // it, so the two always match.
                        warrantyEndButton.setText(dateFormat.format(newDate.getTime()));

                        // add 30 days to the picked date
                        newDate.add(Calendar.DATE, 30);
                        warrantyEndDate = warrantyEndButton.getText().toString().trim();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // the end date cannot be before the start date
        String formatedDate = toUsDateFormat(purchaseDate);
        // purchaseDate is dd/MM/yyyy while parseToMillis reads MM/dd/yyyy, so it is reordered
        // first: "05/03/yyyy" becomes "03/05/yyyy" and parses to local midnight of 5 March.
        // purchaseDate is set in onCreate and by the start picker, and the end button opens this
        // only when the start button shows text.
        long millis = parseToMillis(formatedDate);
        // setMinDate takes epoch milliseconds; a value of 0, which parseToMillis returns on a
        // parse failure, sets the minimum to the start of 1970 UTC.
        warrantyEndPicker.getDatePicker().setMinDate(millis);
        warrantyEndPicker.show();
    }

    /**
     * Reorders a dd/MM/yyyy string into MM/dd/yyyy by parsing and reformatting, for parseToMillis.
     * Both formats use the default locale and lenient parsing, so an out-of-range day rolls over:
     * "31/02/yyyy" in a non-leap year becomes "03/03/yyyy".
     */
    private String toUsDateFormat(String pDate) {
        SimpleDateFormat sdfUS = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat frmtIn = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;

        try {
            date = sdfUS.parse(pDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return frmtIn.format(date);
    }

    /**
     * Deletes a file, or a folder after first deleting everything inside it depth-first, since
     * File.delete cannot remove a non-empty directory. For a plain file the loop is skipped and
     * the file is deleted directly.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Parses MM/dd/yyyy in Locale.US and the default time zone and returns epoch milliseconds,
     * printing the input and the result to standard output. On a parse failure the stack trace is
     * printed and 0 is returned.
     */
    public static long parseToMillis(String pDateTime ) {
        SimpleDateFormat frmt = new SimpleDateFormat(
                "MM/dd/yyyy", Locale.US);

        System.out.println("Date in milli :: " + pDateTime);
        long ts = 0;
        try {
            ts = frmt.parse(pDateTime).getTime();
            System.out.println("Date in milli :: " + ts);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * Builds a file name from searchIdValue, an underscore, a number from 0 to 99 and an even
     * number from 0 to 198 written one after the other, then the extension. With id 42 and draws 7
     * and 9 (doubled to 18), the result is "42_718.png".
     */
    private String generateImageName(String photoType) {
        Random random = new Random();
        Integer number = random.nextInt(100);
        Integer number2 = random.nextInt(100) * 2;
        String imageName = SearchDetailPrefs.getInstance().searchIdValue + "_" + number.toString() + number2.toString()  ;
        imageName = imageName + "." + photoType;
        return imageName;
    }

    /**
     * Reads every input, sets and persists the requestable, high-priority and delete-image flags
     * in AppConfig, and posts the form as url-encoded fields to deviceUpdateUrl plus searchIdValue
     * under a non-cancelable progress dialog. The reply's status chooses a dialog; on success, Ok
     * reloads the device from the server. Must only run after onCreate has bound the views, since
     * every value is read from them.
     */
    private void saveDevice() {

        // The clone form ("Add New device") asks the server for a new device; its photo is sent
        // once the new id is known.
        final boolean clone = "Add New device".equals(mainTitle.getText().toString());
        // The image branch runs only while an image is shown. For an edit the photo upload is
        // queued here, independently of the form save below; the two requests are not ordered
        // against each other.
        if (deleteImageLayout.getVisibility() == View.VISIBLE) {
            deviceImageView.setVisibility(View.VISIBLE);
            // In this class hideCamFlag is only set by the camera button, so a server image alone
            // never triggers an upload.
            if(hideCamFlag.getText().toString().equalsIgnoreCase("yes") && !clone) {
                if (NetworkUtils.isNetworkAvailable(DeviceInfoEditPage.this)) {
                    uploadImage();
                } else {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Dates come from the button texts as shown, in dd/MM/yyyy, with no conversion before
        // sending.
        String asset_tag = assetTagInput.getText().toString().trim();
        String amc_expire_date = amcExpireDateButton.getText().toString().trim();
        String purchase_cost = purchaseCostInput.getText().toString().trim();
        String purchase_date = purchaseDateButton.getText().toString().trim();
        String device_name = deviceNameInput.getText().toString().trim();
        String uuid = uuidInput.getText().toString().trim();
        String serial_number = serialInput.getText().toString().trim();
        String order_number = orderNumberInput.getText().toString().trim();
        String warrenty_month = warrantyInput.getText().toString().trim();
        String notes = notesInput.getText().toString().trim();
        String ip_address = ipInput.getText().toString().trim();
        String mac_address = macInput.getText().toString().trim();
        String warranty_start_date = warrantyStartButton.getText().toString().trim();
        String warranty_end_date = warrantyEndButton.getText().toString().trim();

        // isChecked cannot change between the paired checks, so exactly one branch of each pair
        // runs: the flag becomes "1" when checked and "0" otherwise, and is saved through
        // saveConfig before being read back below.
        if(!requestableCheckBox.isChecked()) {
            AppConfig.getInstance().requestableFlag = "0";
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
        }
        if(requestableCheckBox.isChecked()) {
            AppConfig.getInstance().requestableFlag = "1";
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
        }
        // Read back from the AppConfig singleton rather than the checkbox, so the value sent is
        // whatever the singleton holds after the save above.
        String requestable_flag = AppConfig.getInstance().requestableFlag;

        if(!highPriorityCheckBox.isChecked()) {
            AppConfig.getInstance().highPriorityFlag = "0";
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
        }
        if(highPriorityCheckBox.isChecked()) {
            AppConfig.getInstance().highPriorityFlag = "1";
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
        }
        String highPriorityFlag = AppConfig.getInstance().highPriorityFlag;

        if(!deleteImageCheckBox.isChecked()) {
            AppConfig.getInstance().deleteImageFlag = "0";
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
        }
        if(deleteImageCheckBox.isChecked()) {
            AppConfig.getInstance().deleteImageFlag = "1";
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
        }
        String deleteImageFlag = AppConfig.getInstance().deleteImageFlag;

        // Shown before the request is queued; the success, fail, failure and danger branches, the
        // parse-error catch and the error listener each dismiss it.
        saveProgressDialog = new ProgressDialog(this);
        saveProgressDialog.setMessage("Edit Data has updating, Please wait");
        saveProgressDialog.setCancelable(false);
        saveProgressDialog.show();

        // These locals copy field values at call time; getParams uses some of them but reads
        // modelId, statusId, companyId, locationId, deviceOccurType and the optional ids straight
        // from the fields when Volley builds the body.
        String modelIDParam = modelId;
        String purchaseCurrencyParam = purchaseCurrency;
        String statusIDParam = statusId;
        String companyIDParam = companyId;
        String assignedIDParam = assetOwnerId;
        String locationIDParam = locationId;
        String purchaseCostParam = purchase_cost;
        String contractReferenceParam = leaseId;
        String supplierIDParam = supplierId;
        String amcSupplierIDParam = amcSupplierId;
        String amcExpireDateParam = amc_expire_date;
        String deviceFromParam = deviceOccurType;
        // forAction is "clone" on the clone form, so the source device is left as it was;
        // clone_img is always sent empty.
        String splitForEdit = clone ? "clone" : "";
        String cloneImage = "";
        // The URL always carries the current searchIdValue, which on the clone form is still the
        // source device's id.
        final String deviceInfoUpdateUrl = ApiUrls.deviceUpdateUrl + SearchDetailPrefs.getInstance().searchIdValue;
        // Logs the collected values, including only the first three custom field slots, at error
        // level under the tag "SITM".
        Log.e("SITM","params : asset_tag = "+asset_tag+" , model_id = "+modelIDParam+" , uuid = "+uuid+" , serial = "+serial_number+" , order_number = "+order_number+" , purchase_currency = "+purchaseCurrencyParam+" , warranty_months  = "+warrenty_month+" , notes = "+notes+" , requestable = "+requestable_flag+" , high_pririty = "+highPriorityFlag+" , ip  = "+ip_address+" , mac = "+mac_address+" , name = "+device_name+" , purchase_date = "+purchase_date+" , status_id = "+statusIDParam+" , company_id = "+companyIDParam+" , asset_owners = "+assignedIDParam+" , rtd_location_id = "+locationIDParam+" , purchase_cost = "+purchaseCostParam+" , lasear_id (contract)  = "+contractReferenceParam+" , supplier_id = "+supplierIDParam+" ,  amc_supplier_id = "+amcSupplierIDParam+" , amc_expire_date = "+amcExpireDateParam+" , device_occure_type = "+deviceFromParam+" , purchas_ref_id (invoice) = "+invoiceId+" , stock_place = "+stockPlaceId+"params = "+ CustomFieldKeys.getInstance().customFieldKey1+" == "+CustomFieldKeys.getInstance().customFieldValue1+" ,, "+ CustomFieldKeys.getInstance().customFieldKey2+"=="+CustomFieldKeys.getInstance().customFieldValue2+" ,, "+ CustomFieldKeys.getInstance().customFieldKey3+"=="+CustomFieldKeys.getInstance().customFieldValue3);
        StringRequest saveDeviceInfoUpdate = new StringRequest(Request.Method.POST, deviceInfoUpdateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each known status is tested by its own if, case-insensitively; a reply whose
                    // status matches none of success, fail, failure or danger opens no dialog.
                    JSONObject obj = new JSONObject(response);

                    if (obj.getString("status").equalsIgnoreCase("success")) {

                        // pop message after response
                        String message = obj.getString("msg");
                        // Dismissed before any further work so the success dialog does not appear
                        // under the progress dialog.
                        saveProgressDialog.dismiss();
                        // A clone answers with the new device's id: the photo goes to it, and its
                        // details open on Ok.
                        if (clone) {
                            // getString throws when device_id is absent; the catch below then
                            // shows the timeout toast and no success dialog appears.
                            SearchDetailPrefs.getInstance().searchIdValue = obj.getString("device_id");
                            // Only a photo taken with the camera follows the clone; a server image
                            // of the source device is not sent again from here.
                            if (hideCamFlag.getText().toString().equalsIgnoreCase("yes")) {
                                uploadImage();
                            }
                        }
                        // Non-cancelable, so the only way on is Ok, which reloads the device when
                        // a network is available and otherwise shows a toast and keeps this
                        // screen.
                        new AlertDialog.Builder(DeviceInfoEditPage.this)
                                .setIcon(R.drawable.ic_done_green)
                                .setTitle("Success")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (NetworkUtils.isNetworkAvailable(DeviceInfoEditPage.this)) {
                                            reloadDeviceDetails();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                })
                                .show();
                    }

                    if (obj.getString("status").equalsIgnoreCase("fail")) {
                        // pop message after response
                        String message = obj.getString("msg");
                        // A fail reply shows the server's msg; Ok just closes the dialog and
                        // leaves the form as it is for correction.
                        saveProgressDialog.dismiss();
                        new AlertDialog.Builder(DeviceInfoEditPage.this)
                                .setIcon(R.drawable.ic_close_red)
                                .setTitle("Fail")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                    if (obj.getString("status").equalsIgnoreCase("failure")) {
                        // pop message after response
                        String message = obj.getString("msg");
                        saveProgressDialog.dismiss();
                        AlertDialog again =  new AlertDialog.Builder(DeviceInfoEditPage.this)
                                .setIcon(R.drawable.ic_report_problem_red)
                                .setTitle("Failure")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        // When the server's msg mentions the serial field, the dialog is closed
                        // right after showing it and the message appears inline under the serial
                        // input, which is outlined red; the serial watcher clears that mark on the
                        // next edit.
                        if (message.contains("serial field")) {
                            again.dismiss();
                            serialValidMessage.setVisibility(View.VISIBLE);
                            serialValidMessage.setText(message);
                            serialInput.setBackgroundResource(R.drawable.round_input_red_box);
                        }
                    }

                    if (obj.getString("status").equalsIgnoreCase("danger")) {

                        // pop message after response
                        String message = obj.getString("msg");
                        // A danger reply shows its msg with no further action.
                        saveProgressDialog.dismiss();
                        new AlertDialog.Builder(DeviceInfoEditPage.this)
                                .setIcon(R.drawable.ic_report_problem_red)
                                .setTitle("Danger")
                                .setCancelable(false)
                                .setMessage(message)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                    // JSON errors in any branch land here, including a missing msg key; the
                    // timeout toast is shown and the progress dialog dismissed.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    saveProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first, so each error path unblocks the screen.
                saveProgressDialog.dismiss();

                // NoConnectionError is recognized here by its string form; any error that is
                // neither a ServerError nor that, including a timeout or an auth failure, shows
                // the timeout toast.
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(DeviceInfoEditPage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences preferences = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(DeviceInfoEditPage.this, MainActivity.class);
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
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("asset_tag", asset_tag);
                params.put("model_id", modelId);
                params.put("uuid", uuid);
                params.put("serial", serial_number);
                params.put("order_number", order_number);
                params.put("warranty_months", warrenty_month);
                params.put("notes", notes);
                params.put("purchase_cost", purchaseCostParam);
                params.put("ip", ip_address);
                params.put("mac", mac_address);
                params.put("name", device_name);
                params.put("amc_expire_date", amc_expire_date);
                params.put("purchase_date", purchase_date);
                params.put("requestable", requestable_flag);
                params.put("high_pririty", highPriorityFlag);
                params.put("status_id", statusId);
                params.put("company_id", companyId);
                params.put("rtd_location_id", locationId);
                params.put("device_occure_type", deviceOccurType);
                params.put("forAction", splitForEdit);
                params.put("clone_img", cloneImage);
                params.put("delete_img", deleteImageFlag);
                params.put("warranty_start_date", warranty_start_date);
                params.put("warrenty_end_date", warranty_end_date);

                // lease_id goes only for device-from type "1" with a contract shown; otherwise the
                // key is left out, so the server receives no lease value at all.
                if(deviceOccurType.equalsIgnoreCase("1")) {
                  if(contractReferenceButton.getText().length() > 0) {
                       params.put("lease_id", leaseId);
                   }
                }

                // Optional references below are sent only when their button shows text; with an
                // empty button the key is omitted rather than sent blank.
                if(currencyButton.getText().length() > 0) {
                    params.put("purchase_currency", purchaseCurrency);
                }

                if(purchaseReferenceButton.getText().length() > 0) {
                    params.put("invoice_id", invoiceId);
                }

                // stock_place has three cases: layout visible with a name sends stockPlaceId;
                // visible without a name omits the key; hidden, as for status ids 7, 8 and 9,
                // sends an empty string.
                if(stockPlaceLayout.getVisibility() == View.VISIBLE) {
                    if(stockPlaceButton.getText().length() > 0) {
                        params.put("stock_place", stockPlaceId);
                        Log.e("SITM",stockPlaceId
                        );
                    }
                } else {
                    params.put("stock_place", "");
                    Log.e("SITM","stock_place"
                    );
                }

                if(assetOwnerButton.getText().length() > 0) {
                    params.put("asset_owner", assetOwnerId);
                }

                if(supplierButton.getText().length() > 0) {
                    params.put("supplier_id", supplierId);
                }

                if(amcSupplierButton.getText().length() > 0) {
                    params.put("amc_supplier_id", amcSupplierId);
                }

                //custom fields
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey1+"]", CustomFieldKeys.getInstance().customFieldValue1);
                // Ten fixed slots from CustomFieldKeys become fields[key] entries, the first one
                // placed just above. HashMap keeps one value per key, so slots holding the same
                // key collapse into a single entry and the value put last wins; a key "k" with
                // value "v" is sent as fields[k]=v.
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey2+"]", CustomFieldKeys.getInstance().customFieldValue2);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey3+"]", CustomFieldKeys.getInstance().customFieldValue3);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey4+"]", CustomFieldKeys.getInstance().customFieldValue4);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey5+"]", CustomFieldKeys.getInstance().customFieldValue5);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey6+"]", CustomFieldKeys.getInstance().customFieldValue6);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey7+"]", CustomFieldKeys.getInstance().customFieldValue7);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey8+"]", CustomFieldKeys.getInstance().customFieldValue8);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey9+"]", CustomFieldKeys.getInstance().customFieldValue9);
                params.put("fields["+CustomFieldKeys.getInstance().customFieldKey10+"]", CustomFieldKeys.getInstance().customFieldValue10);

                return params;
            }
        };
        // A new queue per save; the request starts as soon as it is added.
        saveQueue = Volley.newRequestQueue(DeviceInfoEditPage.this);
        saveQueue.add(saveDeviceInfoUpdate);
    }

    /**
     * Fetches the custom field definitions from fieldsUrl and rebuilds the list. A reply whose
     * status is not "fail" must carry a custom_fields array: it is stored in
     * SearchDetailPrefs.itemsArray and saved, and each entry becomes a CustomFieldItem with its
     * stored value from getJsonString and its required flag from isColumnRequired. A "fail" status
     * hides the list.
     */
    private void loadCustomFields() {
        // Clearing first keeps a repeated load, such as the one after restoreModelField, from
        // appending a second copy of the fields or sending the old model's slots.
        customFields.clear();
        CustomFieldKeys.getInstance().clearFields();
        StringRequest customFieldRequest = new StringRequest(Request.Method.GET,
                fieldsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Case-sensitive, unlike the status checks in saveDevice; any status
                            // other than exactly "fail" is treated as carrying custom_fields.
                            if(!"fail".equals(obj.getString("status"))) {
                                JSONArray jsonArray = obj.getJSONArray("custom_fields");

                                    // The array is stored and saved before the rows are built.
                                    SearchDetailPrefs.getInstance().itemsArray = jsonArray;
                                    SearchDetailPrefs.getInstance().saveSearch(DeviceInfoEditPage.this);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject partObj = jsonArray.getJSONObject(i);
                                    String name = partObj.getString("name");
                                    customFieldCode = partObj.getString("field_code");
                                    // Each entry must have name, field_code and required;
                                    // getString throws on a missing key, which stops the loop with
                                    // the rows added so far and sets no new adapter.
                                    String format = partObj.getString("required");
                                    customFieldValue = SearchDetailPrefs.getInstance().getJsonString(customFieldCode);
                                    Boolean requireField = SearchDetailPrefs.getInstance().isColumnRequired(customFieldCode);

                                    customFields.add(new CustomFieldItem(name, customFieldCode, format, customFieldValue, requireField));
                                    // Set inside the loop, so an empty array leaves the layout's
                                    // visibility as it was while still installing an adapter over
                                    // the empty list.
                                    editRecycleLayout.setVisibility(View.VISIBLE);
                                }
                                // A fresh adapter over the same list is installed after each load,
                                // which refreshes the recycler without a notify call.
                                customFieldsAdapter = new EditDeviceInfoAdapter(DeviceInfoEditPage.this, customFields);
                                customFieldsRecycler.setAdapter(customFieldsAdapter);
                            }else{
                                editRecycleLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other error listeners, a toast appears only for the four listed
                // cases; an AuthFailureError gets no toast and goes straight to the login dialog.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")){
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }
                else if (error instanceof TimeoutError){
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {

                    new AlertDialog.Builder(DeviceInfoEditPage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setCancelable(false)
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences preferences = getSharedPreferences("prefsave",MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(DeviceInfoEditPage.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };
        customFieldsQueue = Volley.newRequestQueue(this);
        customFieldsQueue.add(customFieldRequest);
    }

    /**
     * Reloads the device after a save or an exit confirmation. It clears AppConfig.searchSource
     * and the local photo folder, fetches the device by searchIdValue, copies each returned field
     * into SearchDetailPrefs, saves it and opens DetailActivity with CLEAR_TOP. The progress
     * dialog is dismissed on success, on any JSON error and on a network error.
     */
    private void reloadDeviceDetails() {
        AppConfig.getInstance().searchSource = "";
        AppConfig.getInstance().saveConfig(this);
        loadProgressDialog = new ProgressDialog(this);
        loadProgressDialog.setCancelable(false);
        loadProgressDialog.setMessage("Loading, the data please wait");
        loadProgressDialog.show();

        // clear last session captured image,
        clearStorageDir();

        // Built from searchIdValue, which is the new device's id after a clone save.
        final String deviceDatailsUrl = ApiUrls.deviceInfoPrefixUrl + SearchDetailPrefs.getInstance().searchIdValue;

        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.GET, deviceDatailsUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Every element of data is written into the same SearchDetailPrefs fields, and
                    // each one saves and starts DetailActivity, so the values of the last element
                    // are the ones left.
                    JSONArray jsonData = response.getJSONArray("data");

                    for (int i = 0; i < jsonData.length(); i++) {

                        JSONObject jsonObject = jsonData.getJSONObject(i);
                        // getString throws on any missing key, so a reply lacking one of these
                        // fields skips to the catch: the dialog is dismissed and this screen
                        // stays, with SearchDetailPrefs partly updated.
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
                        // contract related
                        SearchDetailPrefs.getInstance().purchaseCurrency = jsonObject.getString("purchase_currency");
                        SearchDetailPrefs.getInstance().purchaseDate = jsonObject.getString("device_purchase_date");
                        SearchDetailPrefs.getInstance().lasearId = jsonObject.getString("leaser_id");
                        SearchDetailPrefs.getInstance().leaseStart = jsonObject.getString("lease_start_date");
                        SearchDetailPrefs.getInstance().leaseEnd = jsonObject.getString("lease_end_date");
                        // warranty related
                        SearchDetailPrefs.getInstance().warrantyStart = jsonObject.getString("warranty_start_date");
                        // These land in warrantyStart and warrantyStop; the warranty buttons in
                        // onCreate are filled from warrantyDateStart and warrantyDateStop instead.
                        SearchDetailPrefs.getInstance().warrantyStop = jsonObject.getString("warranty_end_date");
                        SearchDetailPrefs.getInstance().warrantyStatus = jsonObject.getString("warranty_status");
                        SearchDetailPrefs.getInstance().warrantyStatusText = jsonObject.getString("warranty_status_text");
                        // tooltip related
                        SearchDetailPrefs.getInstance().webDate = jsonObject.getString("wed");
                        SearchDetailPrefs.getInstance().invoiceDate = jsonObject.getString("inv");
                        SearchDetailPrefs.getInstance().webFormate = jsonObject.getString("wed_format");
                        SearchDetailPrefs.getInstance().invoiceDateFormate = jsonObject.getString("inv_format");
                        SearchDetailPrefs.getInstance().months = jsonObject.getString("month");
                        SearchDetailPrefs.getInstance().endDate = jsonObject.getString("end_format");
                        // invoice
                        SearchDetailPrefs.getInstance().invoiceDateMain = jsonObject.getString("invoice_date");
                        SearchDetailPrefs.getInstance().warrantyBasedOnPurchase = jsonObject.getString("is_warranty_basedon_purchase");
                        SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd = jsonObject.getString("is_warranty_basedon_start_end_date");
                        SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice = jsonObject.getString("is_warranty_basedon_purchase_invoice");

                        // soft delete flag
                        String deletedAt = jsonObject.getString("device_deleted_at");

                        // Android's org.json getString turns a JSON null into the text "null", so
                        // any other value means the device has a deletion time. The dialog does
                        // not stop the loop: the data is still saved and DetailActivity still
                        // opened, and the dialog's Ok opens the dashoard screen.
                        if(!"null".equals(deletedAt)) {
                            new AlertDialog.Builder(DeviceInfoEditPage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Deleted Device")
                                    .setCancelable(false)
                                    .setMessage("Deleted At " + deletedAt)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent openDash = new Intent(DeviceInfoEditPage.this, dashoard.class);
                                            openDash.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            openDash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(openDash);
                                        }
                                    })
                                    .show();
                        }
                        // device_img is read after the deleted check; onCreate shows it through
                        // Picasso when it is non-empty.
                        SearchDetailPrefs.getInstance().image = jsonObject.getString("device_img");

                        // reset the selected currency
                        SearchDetailPrefs.getInstance().purchaseCurrencyData ="";
                        SearchDetailPrefs.getInstance().devicePurchaseFormateSymbols ="";


                        // The prefs are saved and the selection state cleared before
                        // DetailActivity is started, so the stored values are complete when it
                        // starts.
                        SearchDetailPrefs.getInstance().saveSearch(DeviceInfoEditPage.this);
                        loadProgressDialog.dismiss();
                        clearSelectionState();
                        Intent opendeviceInfoPage = new Intent(DeviceInfoEditPage.this, DetailActivity.class);
                        opendeviceInfoPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        opendeviceInfoPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(opendeviceInfoPage);
                    }
                    // Read after the data loop has already started DetailActivity; each entry
                    // overwrites currencyName and currencyLogo, so the last entry's name and
                    // symbol remain, and a missing purchase_currency key only reaches the catch.
                    JSONArray jsonCurrency = response.getJSONArray("purchase_currency");

                    for (int i = 0; i < jsonCurrency.length(); i++) {

                        JSONObject jsonObject = jsonCurrency.getJSONObject(i);
                        SearchDetailPrefs.getInstance().currencyName = jsonObject.getString("name"); // name  symbol
                        SearchDetailPrefs.getInstance().currencyLogo = jsonObject.getString("symbol");
                        SearchDetailPrefs.getInstance().saveSearch(DeviceInfoEditPage.this);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first; then at most one toast follows. A TimeoutError matches none of
                // the checks and gets no toast.
                loadProgressDialog.dismiss();

                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();

                } else if (error.toString().contains("com.android.volley.NoConnectionError")){
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {

                    new AlertDialog.Builder(DeviceInfoEditPage.this).setCancelable(false)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences preferences = getSharedPreferences("prefsave",MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(DeviceInfoEditPage.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Without a token the token header is left out; both branches send apptoken and
                // the url-encoded Content-Type.
                if(SessionPrefs.getInstance().token.length() > 0) {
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

        loadQueue = Volley.newRequestQueue(this);
        loadQueue.add(myRequest);
    }

    /**
     * Hides the soft keyboard for the view that has focus; with no focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Empties capturedImagePaths and deletes the "storage" folder under the app's external files
     * directory with everything in it; onActivityResult recreates the folder on the next capture.
     */
    private void clearStorageDir() {
        capturedImagePaths.clear();
        File sdCard = getExternalFilesDir(null);
        File dir = new File(sdCard, "storage");
        if (dir.exists()) {
            deleteRecursively(dir);
        }
    }

    /**
     * Loads the custom fields for SearchDetailPrefs.modelId, not the modelId field, so the prefs
     * must already hold the chosen model. Nothing happens while the model button is empty, and
     * without a network only a toast is shown.
     */
    public void loadCustomFieldsForModel() {
            if (modelButton.getText().toString().length() > 0) {
                fieldsUrl = ApiUrls.customFieldsUrl + SearchDetailPrefs.getInstance().modelId;
                if (NetworkUtils.isNetworkAvailable(DeviceInfoEditPage.this)) {
                    loadCustomFields();
                } else {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
    }

    /**
     * Handles the camera result for request code 2500. The thumbnail bitmap from the "data" extra
     * is saved as a PNG in the storage folder under a generated name and shown in the image view,
     * and the delete-image row is made visible, which saveDevice takes as the sign that an image
     * is present. Any other request code is ignored; a cancel shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 2500) {
                // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap in the "data"
                // extra; that thumbnail is what gets stored and uploaded.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                String photoType = "png";
                String imgName = generateImageName(photoType);
                File sdCard = getExternalFilesDir(null);
                File dir = new File(sdCard, "storage");
                // If the path is missing or is a plain file, it is deleted (a no-op when absent)
                // and recreated as a folder.
                if (!dir.isDirectory()) {
                    dir.delete();
                    dir.mkdirs();
                }
                // generate the random name then store the image
                try {
                    // Path and name are set before the file is written, so uploadImage points at
                    // this name even if writing fails below.
                    imageFilePath = dir.getPath() + File.separator + imgName;
                    imageFileName = imgName;
                    File file = new File(dir.getPath() + File.separator + imgName);
                    file.createNewFile();
                    Log.e("sitm-tag", file.getPath());
                    //write the bytes in file
                    FileOutputStream fos = new FileOutputStream(file);
                    // For PNG the quality argument has no effect; the compression is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    // add capture image to images array
                    capturedImagePaths.add(file.getAbsolutePath());
                    Log.e("sitm-tag", capturedImagePaths.toString());
                } catch (Exception e) {

                    Log.e("sitm-tag",e.getMessage());
                    e.printStackTrace();
                }
                // The image is shown from the bitmap in memory whether or not writing the file
                // succeeded.
                deviceImageView.setImageBitmap(bitmap);
                deviceImageView.setVisibility(View.VISIBLE);
                deleteImageLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "User Cancel!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the default back action: super is not called, so back never closes this screen by
     * itself. Yes clears AppConfig and reloads the device, which ends in DetailActivity; No leaves
     * the form untouched.
     */
    @Override
    public void onBackPressed() {
        // Re-enabled because editButton's click disables it before calling here.
        editButton.setEnabled(true);
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_close_red)
                .setCancelable(false)
                .setTitle("Are you sure to close edit device ?")
                .setMessage("If you exit changed (or) add data will clear ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppConfig.getInstance().clearConfig(DeviceInfoEditPage.this);
                        if (NetworkUtils.isNetworkAvailable(DeviceInfoEditPage.this)) {
                            reloadDeviceDetails();
                        } else {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Redirects to Splashpage when no usable session token exists; otherwise binds every view,
     * fills it from SearchDetailPrefs, wires the pickers and text watchers, and starts the custom
     * field load. Order matters: views must be bound before the status and device-from checks hide
     * or show layouts, and initDateFields must precede bindDateButtons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_edit_page);

        // The status bar color can only be set from API 21; older devices keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
        }

        // A token that is empty or the text "null" counts as no session; the splash screen starts
        // in a new, cleared task and nothing else in onCreate runs.
        if(SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") |
                SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent splashIntent = new Intent(getApplicationContext(),Splashpage.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splashIntent);
            finish();
        } else {
            hideKeyboard();

            mainTitle = findViewById(R.id.main_title);
            // getStringExtra gives null when the extra is absent; that passes the "null" text
            // check and setText(null) leaves the title blank, while the literal text "null" keeps
            // the layout's title.
            String title = getIntent().getStringExtra("title");
            if(!"null".equals(title)) {
                mainTitle.setText(title);
            }

            contractLayout = (LinearLayout) findViewById(R.id.contract_hidden_layout);
            deleteImageLayout = (LinearLayout) findViewById(R.id.delete_image_layout);
            deleteImageCheckBox = (CheckBox) findViewById(R.id.delete_image_check);
            // Hidden by default and shown again below only when the device has a server image;
            // onActivityResult shows it after a capture.
            deleteImageLayout.setVisibility(View.GONE);

            tagValidMessage = (TextView) findViewById(R.id.et_tag_valid);
            serialValidMessage = (TextView) findViewById(R.id.et_serial_valid);
            editButton = (ImageView)findViewById(R.id.edit_device_info_btn);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editButton.setEnabled(false);
                    onBackPressed();
                    hideKeyboard();
                }
            });

            saveButton = (ImageView) findViewById(R.id.save_edit_device);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String header = mainTitle.getText().toString();
                    saveDevice();
                    hideKeyboard();
                }
            });

            deleteImageCheckBox = (CheckBox) findViewById(R.id.delete_image_check);
            hideCamFlag = (TextView)findViewById(R.id.hide_cam);
            deviceImageView = (ImageView)findViewById(R.id.image_edit_device);
            deviceImageView.setVisibility(View.GONE);
            // An empty image URL keeps the preview hidden; otherwise Picasso loads it
            // centre-cropped to the view's size.
            if( SearchDetailPrefs.getInstance().image.length() > 0) {
                deviceImageView.setVisibility(View.VISIBLE);
                RequestCreator DeviceImagePicasso = Picasso.get().load(SearchDetailPrefs.getInstance().image);
                DeviceImagePicasso.centerCrop();
                DeviceImagePicasso.fit();
                DeviceImagePicasso.into(deviceImageView);
                deleteImageLayout.setVisibility(View.VISIBLE);
            }

            customFieldsRecycler = findViewById(R.id.deviceinfo_recycle);
            customFieldsRecycler.setHasFixedSize(true);
            // Vertical scrolling is turned off so the custom field rows do not scroll on their own
            // inside the form.
            customFieldsRecycler.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

            });
            customFields = new ArrayList<>();

            editRecycleLayout = (LinearLayout) findViewById(R.id.hide_edit_recycle_layouts);

            String newDevice = "Add New device";
            // On the clone form serial and asset tag are blanked in the prefs, and saved, before
            // the inputs are filled, so the copy starts without the source's identifiers.
            if(newDevice.equals(mainTitle.getText().toString())) {
                SearchDetailPrefs.getInstance().serialNo ="";
                SearchDetailPrefs.getInstance().assetTag ="";
                SearchDetailPrefs.getInstance().saveSearch(DeviceInfoEditPage.this);
            }

            assetTagInput = (EditText) findViewById(R.id.etdevice_assettagname);
            // Each input below takes its prefs value and is blanked when that value is the text
            // "null" in any case or empty, the form in which reloadDeviceDetails stores a JSON
            // null.
            assetTagInput.setText(SearchDetailPrefs.getInstance().assetTag);
            if (SearchDetailPrefs.getInstance().assetTag.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().assetTag.equalsIgnoreCase("")) {
                assetTagInput.setText("");
            }

            serialInput = (EditText) findViewById(R.id.etdevice_serialnumber);
            serialInput.setText(SearchDetailPrefs.getInstance().serialNo);
            if (SearchDetailPrefs.getInstance().serialNo.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().serialNo.equalsIgnoreCase("")) {
                serialInput.setText("");
            }

            uuidInput = (EditText) findViewById(R.id.etdevice_uuid);
            uuidInput.setText(SearchDetailPrefs.getInstance().uuid);
            if (SearchDetailPrefs.getInstance().uuid.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().uuid.equalsIgnoreCase("")) {
                uuidInput.setText("");
            }

            deviceNameInput = (EditText) findViewById(R.id.etdevice_devicename);
            deviceNameInput.setText(SearchDetailPrefs.getInstance().itemName);
            if (SearchDetailPrefs.getInstance().itemName.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().itemName.equalsIgnoreCase("")) {
                deviceNameInput.setText("");
            }

            ipInput = (EditText) findViewById(R.id.etdevice_ipaddress);
            ipInput.setText(SearchDetailPrefs.getInstance().ip);
            if (SearchDetailPrefs.getInstance().ip.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().ip.equalsIgnoreCase("")) {
                ipInput.setText("");
            }

            macInput = (EditText) findViewById(R.id.etdevice_mac);
            macInput.setText(SearchDetailPrefs.getInstance().mac);
            if (SearchDetailPrefs.getInstance().mac.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().mac.equalsIgnoreCase("")) {
                macInput.setText("");
            }

            notesInput = (EditText) findViewById(R.id.etdevice_notes);
            notesInput.setText(SearchDetailPrefs.getInstance().notes);
            if (SearchDetailPrefs.getInstance().notes.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().notes.equalsIgnoreCase("")) {
                notesInput.setText("");
            }

            purchaseCostInput = (EditText) findViewById(R.id.etdevice_purchasecost);
            // Digits with an optional decimal point and minus sign; the text is still sent as
            // typed.
            purchaseCostInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            purchaseCostInput.setText(SearchDetailPrefs.getInstance().purchaseCost);
            if (SearchDetailPrefs.getInstance().purchaseCost.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().purchaseCost.equalsIgnoreCase("")) {
                purchaseCostInput.setText("");
            }

            orderNumberInput = (EditText) findViewById(R.id.etdevice_order_number);
            orderNumberInput.setText(SearchDetailPrefs.getInstance().orderNum);
            if (SearchDetailPrefs.getInstance().orderNum.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().orderNum.equalsIgnoreCase("")) {
                orderNumberInput.setText("");
            }

            warrantyInput = (EditText) findViewById(R.id.etdevice_warranty);
            warrantyInput.setText(SearchDetailPrefs.getInstance().warrantyMonth);
            if (SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase("null") | SearchDetailPrefs.getInstance().warrantyMonth.equalsIgnoreCase("")) {
                warrantyInput.setText("");
            }

            pickImageButton = (Button) findViewById(R.id.btn_pick);
            pickImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The same code 2500 is what onActivityResult checks. Without camera permission
                // this tap only asks for it; the camera is not launched until a later tap.
                int REQUEST_CODE_CAMERA_IMAGE = 2500;
                if (ContextCompat.checkSelfPermission(DeviceInfoEditPage.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // The flag turns "yes" before the camera opens, so it stays "yes" even if
                        // the capture is cancelled.
                        hideCamFlag.setText("yes");
                        // permission has been granted, continue as usual
                        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQUEST_CODE_CAMERA_IMAGE);

                    } else {
                        ActivityCompat.requestPermissions(DeviceInfoEditPage.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_IMAGE);
                    }
                }
            });

            requestableCheckBox = (CheckBox) findViewById(R.id.etdevice_requestable);
            // The checkboxes start from the server's text, "Yes" in any case meaning checked, and
            // the matching AppConfig flag is saved immediately; saveDevice sets it again from the
            // box.
            if (SearchDetailPrefs.getInstance().requestableText.equalsIgnoreCase("Yes")) {
                requestableCheckBox.setChecked(true);
                AppConfig.getInstance().requestableFlag = "1";
            } else {
                requestableCheckBox.setChecked(false);
                AppConfig.getInstance().requestableFlag = "0";
            }
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);

            highPriorityCheckBox = (CheckBox) findViewById(R.id.etdevice_highpriority);
            if (SearchDetailPrefs.getInstance().highPriority.equalsIgnoreCase("Yes")) {
                highPriorityCheckBox.setChecked(true);
                AppConfig.getInstance().highPriorityFlag = "1";
            } else {
                AppConfig.getInstance().highPriorityFlag = "0";
            }
            AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);

            // Today's date is the initial date for the purchase and AMC pickers below; the
            // warranty pickers use the calendar set later by initDateFields.
            calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String currentDate = sdf.format(Calendar.getInstance().getTime());

            final int mYear = calendar.get(Calendar.YEAR);
            final int mMonth = calendar.get(Calendar.MONTH);
            final int mDay = calendar.get(Calendar.DAY_OF_MONTH);

            purchaseDateButton = (Button) findViewById(R.id.etdevice_purchase_date);
            purchaseDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds dd/MM/yyyy by hand: the zero-based month gets one added and both
                    // parts are zero-padded, so month index 0 and day 9 give "09/01/yyyy".
                    DatePickerDialog purchaseDatePicker = new DatePickerDialog(DeviceInfoEditPage.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            int month = monthOfYear + 1;
                            String formattedMonth = "" + month;
                            String formattedDayOfMonth = "" + dayOfMonth;

                            if (month < 10) {
                                formattedMonth = "0" + month;
                            }
                            if (dayOfMonth < 10) {
                                formattedDayOfMonth = "0" + dayOfMonth;
                            }
                            purchaseDateButton.setText(formattedDayOfMonth + "/" + formattedMonth + "/" + year);// show the picked date
                        }
                    }, mYear, mMonth, mDay);

                    // No future purchase dates; the maximum is the current moment.
                    purchaseDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());

                    purchaseDatePicker.show();
                }
            });

            amcExpireDateButton = (Button) findViewById(R.id.etdevice_amc_expire_date);
            amcExpireDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same formatting as the purchase picker, with no limit on the range.
                    DatePickerDialog amcExpireDatePicker = new DatePickerDialog(DeviceInfoEditPage.this, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            int month = monthOfYear + 1;
                            String formattedMonth = "" + month;
                            String formattedDayOfMonth = "" + dayOfMonth;

                            if (month < 10) {
                                formattedMonth = "0" + month;
                            }
                            if (dayOfMonth < 10) {
                                formattedDayOfMonth = "0" + dayOfMonth;
                            }
                            amcExpireDateButton.setText(formattedDayOfMonth + "/" + formattedMonth + "/" + year);// show the picked date
                        }
                    }, mYear, mMonth, mDay);
                    amcExpireDatePicker.show();
                }
            });

            warrantyStartButton = (Button)findViewById(R.id.etdevice_warranty_start_date);
            warrantyEndButton = (Button)findViewById(R.id.etdevice_warranty_end_date);

            // Date buttons start from stored texts in SearchDetailPrefs; an empty value leaves the
            // button blank, and an empty warranty start keeps the end picker closed.
            amcExpireDateButton.setText(SearchDetailPrefs.getInstance().amcExpireDateData);
            purchaseDateButton.setText(SearchDetailPrefs.getInstance().purchaseDataSaver);
            warrantyStartButton.setText(SearchDetailPrefs.getInstance().warrantyDateStart);
            warrantyEndButton.setText(SearchDetailPrefs.getInstance().warrantyDateStop);
            // The pickers compare against these two, so the shown dates must be in them too.
            purchaseDate = warrantyStartButton.getText().toString().trim();
            warrantyEndDate = warrantyEndButton.getText().toString().trim();


            // Every FragmentManager here is the same support manager. One SearchFragment4 serves
            // model and asset owner, one SearchFragment3 serves purchase reference, supplier and
            // AMC supplier, and one SearchableListFragment serves status, company, location, stock
            // place and device-from; in the shown code these uses differ only by the AppConfig
            // values saved just before show and by the tag.
            FragmentManager fm_purchase_ref = getSupportFragmentManager();
            SearchFragment3 myFragmentPuchaseRef = new SearchFragment3();

            FragmentManager fm_model = getSupportFragmentManager();
            SearchFragment4 myFragmentModel = new SearchFragment4();

            FragmentManager fm = getSupportFragmentManager();
            SearchableListFragment myFragment = new SearchableListFragment();

            // currency data search
            FragmentManager fm_currency = getSupportFragmentManager();
            CurrencyPickerFragment myFragmentCurrency = new CurrencyPickerFragment();

            // contract reference
            FragmentManager fm_contract = getSupportFragmentManager();
            ContractSearchFragment fragmentcontractReference = new ContractSearchFragment();

            contractReferenceButton = (Button)findViewById(R.id.edit_device_contract_reference);
            contractReferenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picker first clears the previous search type and AppSessionStore
                    // values, then saves its own source and type so they are persisted before the
                    // fragment opens.
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = "DeviceInfoEditPage";
                    AppConfig.getInstance().searchType = "contract_form";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);

                    fragmentcontractReference.show(fm_contract, "contract-device");
                }
            });

            // model name
            modelButton = (Button) findViewById(R.id.etdevice_modelname);
            modelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    // The model search takes its source URL from ApiUrls; restoreModelField
                    // refreshes the button from the stored pick and reloads the custom fields for
                    // it.
                    AppConfig.getInstance().searchSource = ApiUrls.deviceModelsUrl;
                    AppConfig.getInstance().searchType = "search_model_id";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragmentModel.show(fm_model, "model_name");
                }
            });

            // purchase reference - invoice
            purchaseReferenceButton = (Button) findViewById(R.id.etdevice_purchase_reference);
            purchaseReferenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = ApiUrls.invoiceByQueryUrl;
                    AppConfig.getInstance().searchType = "pruchase_ref";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragmentPuchaseRef.show(fm_purchase_ref, "purchase_reference");
                }
            });

            // asset owner
            assetOwnerButton = (Button) findViewById(R.id.etdevice_asset_owner);
            assetOwnerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = ApiUrls.allUserDropdownUrl;
                    AppConfig.getInstance().searchType = "assetowners";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragmentModel.show(fm_model, "user_names");
                }
            });

            // supplier
            supplierButton = (Button)findViewById(R.id.etdevice_supplier);
            supplierButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = ApiUrls.supplierDropdownUrl;
                    AppConfig.getInstance().searchType = "supplier";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragmentPuchaseRef.show(fm_purchase_ref, "Supplier");
                }
            });

            // amc supplier
            amcSupplierButton = (Button)findViewById(R.id.etdevice_amc_supplier);
            amcSupplierButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = ApiUrls.supplierDropdownUrl;
                    AppConfig.getInstance().searchType = "amc_supplier";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragmentPuchaseRef.show(fm_purchase_ref, "amc_supplier");
                }
            });

            // device status
            deviceStatusButton = (Button) findViewById(R.id.etdevice_devicestatus);
            deviceStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = "statusedit";
                    AppConfig.getInstance().searchType = "status_edit_data";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragment.show(fm, "status-for-edit");
                }
            });

            // A second status view, an editable text shown in place of the status button for
            // status id 8.
            statusInput = (EditText) findViewById(R.id.etdevice_devicestatus1);
            hideStatusImage = (ImageView)findViewById(R.id.hide_status_image);

            companyButton = (Button) findViewById(R.id.etdevice_companyname);
            companyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = "company";
                    AppConfig.getInstance().searchType = "company_data";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragment.show(fm, "company_data");
                }
            });

            locationButton = (Button) findViewById(R.id.etdevice_location);
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = "locations";
                    AppConfig.getInstance().searchType = "locations_data";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragment.show(fm, "location_data");
                }
            });

            stockPlaceButton = (Button) findViewById(R.id.etdevice_stockplace);
            stockPlaceLayout = (LinearLayout) findViewById(R.id.stockplace_edit_layout);
            stockPlaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = "places";
                    AppConfig.getInstance().searchType = "places_data";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragment.show(fm, "stockplace_data");
                }
            });

            deviceFromButton = (Button) findViewById(R.id.etdevice_devicefrom);
            deviceFromButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    AppConfig.getInstance().searchSource = "deviceFrom";
                    AppConfig.getInstance().searchType = "deviceFrom_data";
                    AppConfig.getInstance().saveConfig(DeviceInfoEditPage.this);
                    myFragment.show(fm, "device_from");
                }
            });

            // currency type search
            currencyButton = (Button)findViewById(R.id.etdevice_purchase_currency_format);
            currencyIcon = (TextView) findViewById(R.id.currency_icon);
            currencyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    // The currency picker is configured through AppSessionStore instead of
                    // AppConfig; restoreCurrencyFields reads the result back from
                    // SearchDetailPrefs.
                    AppSessionStore.getInstance().currencyUrl = ApiUrls.apiPriceDropdownUrl;
                    AppSessionStore.getInstance().myValues = "DeviceInfoEdit";
                    AppSessionStore.getInstance().pageWise = "DeviceInfoEditPage";
                    AppSessionStore.getInstance().saveAll(DeviceInfoEditPage.this);
                    myFragmentCurrency.show(fm_currency, "currency");
                }
            });

            // Ids and names for model, status, company, location and device-from are copied from
            // SearchDetailPrefs without the "null" check used for the optional fields further
            // down.
            modelButton.setText(SearchDetailPrefs.getInstance().modelName);
            modelId = SearchDetailPrefs.getInstance().modelId;

            deviceStatusButton.setText(SearchDetailPrefs.getInstance().currentStatus);
            statusId = SearchDetailPrefs.getInstance().currentStatusId;

            companyId = SearchDetailPrefs.getInstance().companyNameId;
            companyButton.setText(SearchDetailPrefs.getInstance().companyName);

            locationId = SearchDetailPrefs.getInstance().locationId;
            locationButton.setText(SearchDetailPrefs.getInstance().location);

            deviceFromButton.setText(SearchDetailPrefs.getInstance().occureTypeName);
            deviceOccurType = SearchDetailPrefs.getInstance().deviceOccureTypeId;

            // Status id 8 replaces the status button with the text input holding the current
            // status, and hides and disables the stock place, so saveDevice then sends an empty
            // stock_place.
            if(statusId.equalsIgnoreCase("8")) {
                statusInput.setVisibility(View.VISIBLE);
                deviceStatusButton.setText("");
                deviceStatusButton.setVisibility(View.GONE);
                hideStatusImage.setVisibility(View.GONE);
                statusId = "8";
                statusInput.setText(SearchDetailPrefs.getInstance().currentStatus);
                stockPlaceLayout.setVisibility(View.GONE);
                stockPlaceButton.setEnabled(false);
            }

            // Ids 7 and 9 keep the status button but hide and disable the stock place in the same
            // way; restoreDeviceLocation repeats this for those two ids.
            if(statusId.equalsIgnoreCase("7")) {
                statusId = "7";
                deviceStatusButton.setText(SearchDetailPrefs.getInstance().currentStatus);
                stockPlaceLayout.setVisibility(View.GONE);
                stockPlaceButton.setEnabled(false);
            }

            if(statusId.equalsIgnoreCase("9")) {
                statusId = "9";
                deviceStatusButton.setText(SearchDetailPrefs.getInstance().currentStatus);
                stockPlaceLayout.setVisibility(View.GONE);
                stockPlaceButton.setEnabled(false);
            }

            // For device-from type "1" the contract row is shown and, unless lasearId is the text
            // "null", filled; for other types leaseId stays unset here and saveDevice omits
            // lease_id.
            if(deviceOccurType.equalsIgnoreCase("1")) { // lease
                contractLayout.setVisibility(View.VISIBLE);
                if(!"null".equals(SearchDetailPrefs.getInstance().lasearId)) {
                    contractReferenceButton.setText(SearchDetailPrefs.getInstance().lasearText);
                    leaseId = SearchDetailPrefs.getInstance().lasearId;
                }
            }

            // Optional references are filled only when the stored name is not the text "null";
            // otherwise the button and its id are left as they are.
            if(!"null".equals(SearchDetailPrefs.getInstance().stockPlace)) {
                stockPlaceButton.setText(SearchDetailPrefs.getInstance().stockPlace);
                stockPlaceId = SearchDetailPrefs.getInstance().stockPlaceId;
            }

            if(!"null".equals(SearchDetailPrefs.getInstance().assetOwner)) {
                assetOwnerButton.setText(SearchDetailPrefs.getInstance().assetOwner);
                assetOwnerId = SearchDetailPrefs.getInstance().assetOwnerId;
            }

            if(!"null".equals(SearchDetailPrefs.getInstance().supplierName)) {
                supplierButton.setText(SearchDetailPrefs.getInstance().supplierName);
                supplierId = SearchDetailPrefs.getInstance().supplierId;
            }

            if(!"null".equals(SearchDetailPrefs.getInstance().amcSupplier)) {
                amcSupplierButton.setText(SearchDetailPrefs.getInstance().amcSupplier);
                amcSupplierId = SearchDetailPrefs.getInstance().amcSupplierId;
            }

            if(!"null".equals(SearchDetailPrefs.getInstance().purchaseRef)) {
                purchaseReferenceButton.setText(SearchDetailPrefs.getInstance().purchaseRef);
                invoiceId = SearchDetailPrefs.getInstance().invoiceId;
            }

            // A stored currency code is kept along with the saved currencyName and currencyLogo;
            // the text "null" switches code, name and symbol to the session defaults. The result
            // is saved and then shown below.
            if(!"null".equals(SearchDetailPrefs.getInstance().purchaseCurrency)) {
                SearchDetailPrefs.getInstance().purchaseCurrencyData = SearchDetailPrefs.getInstance().currencyName;
                SearchDetailPrefs.getInstance().devicePurchaseFormateSymbols = SearchDetailPrefs.getInstance().currencyLogo;
            } else {
                // fall back to the session's default currency
                SearchDetailPrefs.getInstance().purchaseCurrency = SessionPrefs.getInstance().currencyKey;
                SearchDetailPrefs.getInstance().purchaseCurrencyData = SessionPrefs.getInstance().currency;
                SearchDetailPrefs.getInstance().devicePurchaseFormateSymbols = SessionPrefs.getInstance().currencySymbol;
            }
            SearchDetailPrefs.getInstance().saveSearch(DeviceInfoEditPage.this);

            // purchase_currency
            purchaseCurrency = SearchDetailPrefs.getInstance().purchaseCurrency;
            currencyButton.setText(SearchDetailPrefs.getInstance().purchaseCurrencyData);
            currencyIcon.setText(SearchDetailPrefs.getInstance().devicePurchaseFormateSymbols);

            // Flags the asset tag whenever it contains any character from the class below, such as
            // a slash or a dot: "AB-12" passes, while "AB/12" shows the message and a red box.
            // Each change first clears the mark, so removing the character clears it. The check
            // only warns; saveDevice sends the text regardless.
            assetTagInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String et_value = s.toString();

                    // Inside the class, the Java escape "\\\\" becomes a regex escape matching one
                    // backslash, and the hyphen is absent, so hyphens are allowed.
                    String pattern = "[$&+,:;=\\\\?@#|/'<>.\u20b9^*()%!]";

                    // Compile regular expression
                    Pattern regex = Pattern.compile(pattern);
                    assetTagInput.setBackgroundResource(R.drawable.round_input_box);
                    tagValidMessage.setVisibility(View.GONE);
                    // Match regex against input string
                    Matcher matcher = regex.matcher(et_value);

                    // Use find() method to test for occurrences of regex
                    boolean patternFound = matcher.find();

                    if(patternFound) {
                        tagValidMessage.setText("Please enter a valid value");
                        tagValidMessage.setVisibility(View.VISIBLE);
                        assetTagInput.setBackgroundResource(R.drawable.round_input_red_box);
                    }
                }
            });

            // Same check for the serial number; it also clears an inline serial message placed by
            // a failure reply in saveDevice.
            serialInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String et_value = s.toString();

                    String pattern = "[$&+,:;=\\\\?@#|/'<>.\u20b9^*()%!]";

                    // Compile regular expression
                    Pattern regex = Pattern.compile(pattern);
                    serialInput.setBackgroundResource(R.drawable.round_input_box);
                    serialValidMessage.setVisibility(View.GONE);
                    // Match regex against input string
                    Matcher matcher = regex.matcher(et_value);

                    // Use find() method to test for occurrences of regex
                    boolean patternFound = matcher.find();

                    if(patternFound) {
                        serialValidMessage.setText("Please enter a valid value");
                        serialValidMessage.setVisibility(View.VISIBLE);
                        serialInput.setBackgroundResource(R.drawable.round_input_red_box);
                    }
                }
            });

            // Starts the asynchronous custom field load, then prepares the date formatter and
            // calendar before the warranty buttons get their listeners.
            loadCustomFieldsForModel();
            initDateFields();
            bindDateButtons();
        }
    }

    /**
     * Resets searchType in AppConfig and myValues and pageWise in AppSessionStore, saving both;
     * searchSource is left as it is, and every picker button sets its own right after calling
     * this.
     */
    protected void clearSelectionState() {
        AppConfig.getInstance().searchType = "";
        AppConfig.getInstance().saveConfig(this);
        AppSessionStore.getInstance().myValues = "";
        AppSessionStore.getInstance().pageWise = "";
        AppSessionStore.getInstance().saveAll(this);
    }

    /**
     * Copies purchase reference, supplier and AMC supplier back from SearchDetailPrefs; a name
     * equal to the text "null" leaves that button and its id unchanged.
     */
    public void restoreSupplierFields()
    {
        if (!"null".equals(SearchDetailPrefs.getInstance().purchaseRef)) {
            purchaseReferenceButton.setText(SearchDetailPrefs.getInstance().purchaseRef);
            invoiceId = SearchDetailPrefs.getInstance().invoiceId;
        }
        if (!"null".equals(SearchDetailPrefs.getInstance().supplierName)) {
            supplierButton.setText(SearchDetailPrefs.getInstance().supplierName);
            supplierId = SearchDetailPrefs.getInstance().supplierId;

        }
        if (!"null".equals(SearchDetailPrefs.getInstance().amcSupplier)) {
            amcSupplierButton.setText(SearchDetailPrefs.getInstance().amcSupplier);
            amcSupplierId = SearchDetailPrefs.getInstance().amcSupplierId;
        }
    }

    /**
     * Copies the asset owner back from SearchDetailPrefs under the same "null" rule.
     */
    public void restoreAssetOwner()
    {
        if (!"null".equals(SearchDetailPrefs.getInstance().assetOwner)) {
            assetOwnerButton.setText(SearchDetailPrefs.getInstance().assetOwner);
            assetOwnerId = SearchDetailPrefs.getInstance().assetOwnerId;
        }
    }

    /**
     * Shows the model stored in SearchDetailPrefs, takes its id, and reloads the custom fields for
     * it, replacing the rows of the previous model.
     */
    public void restoreModelField()
    {
        modelButton.setText(SearchDetailPrefs.getInstance().modelName);
        modelId = SearchDetailPrefs.getInstance().modelId;
        loadCustomFieldsForModel();
    }

    /**
     * Re-reads status, company, stock place, location, device-from and contract from
     * SearchDetailPrefs. The stock place is first re-enabled and shown, then hidden again for
     * status ids 7 and 9; id 8 is not handled here, so the status text input keeps whatever
     * visibility onCreate gave it.
     */
    public void restoreDeviceLocation()
    {
        stockPlaceButton.setEnabled(true);
        stockPlaceLayout.setVisibility(View.VISIBLE);
        deviceStatusButton.setText(SearchDetailPrefs.getInstance().currentStatus);
        statusId = SearchDetailPrefs.getInstance().currentStatusId;

        if(statusId.equalsIgnoreCase("7") | statusId.equalsIgnoreCase("9")) {
            statusId = (statusId.equalsIgnoreCase("7")) ? "7" : "9";
            deviceStatusButton.setText(SearchDetailPrefs.getInstance().currentStatus);
            stockPlaceLayout.setVisibility(View.GONE);
            stockPlaceButton.setEnabled(false);
        }

        companyId = SearchDetailPrefs.getInstance().companyNameId;
        companyButton.setText(SearchDetailPrefs.getInstance().companyName);

        if (!"null".equals(SearchDetailPrefs.getInstance().stockPlace)) {
            stockPlaceButton.setText(SearchDetailPrefs.getInstance().stockPlace);
            stockPlaceId = SearchDetailPrefs.getInstance().stockPlaceId;
        }
        locationId = SearchDetailPrefs.getInstance().locationId;
        locationButton.setText(SearchDetailPrefs.getInstance().location);

        deviceFromButton.setText(SearchDetailPrefs.getInstance().occureTypeName);
        deviceOccurType = SearchDetailPrefs.getInstance().deviceOccureTypeId;

        // Contract text and id are taken unconditionally here; the lease block below repeats them
        // for type "1", and type "0" hides the contract row, while any other type leaves the row's
        // visibility as it was.
        contractReferenceButton.setText(SearchDetailPrefs.getInstance().lasearText);
        leaseId = SearchDetailPrefs.getInstance().lasearId;

        if(deviceOccurType.equalsIgnoreCase("1")) { // lease
            contractLayout.setVisibility(View.VISIBLE);
            if (!"null".equals(SearchDetailPrefs.getInstance().lasearId)) {
                contractReferenceButton.setText(SearchDetailPrefs.getInstance().lasearText);
                leaseId = SearchDetailPrefs.getInstance().lasearId;
            }
        }
        if(deviceOccurType.equalsIgnoreCase("0")) {
            contractLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the currency code, name and symbol stored in SearchDetailPrefs to the field, the
     * button and the symbol label.
     */
    public void restoreCurrencyFields()
    {
        purchaseCurrency = SearchDetailPrefs.getInstance().purchaseCurrency;
        currencyButton.setText(SearchDetailPrefs.getInstance().purchaseCurrencyData);
        currencyIcon.setText(SearchDetailPrefs.getInstance().devicePurchaseFormateSymbols);
    }

}
