/*
 * Collects the details of a new device, sends them to the server as one multipart POST, and then
 * opens the detail screen for the record the server creates. Picker choices such as model, status,
 * company and location live in the DeviceFormState and AppSessionStore singletons, which are saved
 * on every change. bindViews copies them back into the buttons and id fields when the page opens,
 * and the public restore methods do the same later. After a successful add, fetchDeviceDetails
 * loads the new record into SearchDetailPrefs, starts DetailActivity and wipes the form state. A
 * confirmed back press also wipes the form state, after deleting any captured photos.
 */
package com.velnerel.itm.DeviceCategories.AddDevice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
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
import com.velnerel.itm.DeviceListPages.DeviceListpage;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.CustomFieldKeys;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.network.request.MultipartRequest;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.picker.AppSessionStore;
import com.velnerel.itm.picker.ContractSearchFragment;
import com.velnerel.itm.picker.CurrencyPickerFragment;
import com.velnerel.itm.picker.DeviceFormState;
import com.velnerel.itm.picker.PlaceFragment;
import com.velnerel.itm.picker.SearchFragment;
import com.velnerel.itm.picker.SearchFragment2;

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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewDevicePage extends AppCompatActivity {
    /**
     * addDeviceButton acts as the page's back control and goes through onBackPressed. saveButton
     * starts submitNewDevice when a connection is available.
     */
    ImageView addDeviceButton, saveButton;
    EditText tagField, serialField, uuidField, nameField, costField, orderField, warrantyField, notesField, ipField, macField;
    Button modelButton, companyButton, locationButton, statusButton, stockPlaceButton, deviceFromButton, assetOwnerButton, supplierButton, purchaseReferenceButton, purchaseCurrencyButton, amcSupplierButton, checkoutToButton, checkoutUserButton, checkoutPlaceButton;
    Button contractReferenceButton;   // Contract Reference button

    /**
     * The error views are only shown or hidden. submitNewDevice shows the model, company,
     * location, status and serial ones on failed checks, and updateFieldVisibility,
     * restoreModelField and the two text watchers hide them again.
     */
    TextView tagErrorView, modelErrorView, companyErrorView, locationErrorView, statusErrorView, serialErrorView, currencyIcon;
    /**
     * Ticking either box writes "1" or "0" into DeviceFormState through toggleRequestable or
     * toggleHighPriority. submitNewDevice forces the flag to "0" when its box is unticked.
     */
    CheckBox requestableCheckBox, highPriorityCheckBox;
    /**
     * The rows are built from the "custom_fields" array returned for the chosen model. Values
     * typed into them reach the request through CustomFieldKeys, not through this list.
     */
    private RecyclerView customFieldsRecycler;
    private com.velnerel.itm.DeviceCategories.AddDevice.AddDeviceAdapter customFieldsAdapter;
    private ArrayList<com.velnerel.itm.DeviceCategories.AddDevice.AddDeviceItem> customFields;

    /**
     * The ids copied from DeviceFormState are what submitNewDevice validates and sends; the button
     * captions are only labels. bindViews and the restore methods keep each id in step with its
     * button, so any new picker field needs both an id here and a restore line.
     */
    String modelId, companyId, locationId, statusId, stockPlaceId, deviceFromId, assetOwnerId, supplierId, purchaseReferenceId, purchaseCurrencyId, amcSupplierId, checkoutUserId, checkoutPlaceId, leaseId;
    Button purchaseDateButton;
    Button amcExpireButton, warrantyStartButton, warrantyEndButton;
    /**
     * Both dialogs are rebuilt on every button tap, so these fields only hold the most recently
     * shown picker.
     */
    DatePickerDialog warrantyStartPicker, warrantyEndPicker;
    /**
     * checkingDialog covers the detail fetch after a successful add, and uploadDialog covers the
     * add request. Both are non-cancelable and are dismissed only from the request callbacks.
     */
    ProgressDialog checkingDialog, uploadDialog;
    LinearLayout customFieldsLayout, deployedLayout, checkoutUserLayout, checkoutPlaceLayout, stockPlaceLayout, contractDataLayout;
    /**
     * Each request gets a new RequestQueue, which is stored here. Requests from one call never
     * share a queue with requests from another.
     */
    RequestQueue assetLookupRequestQueue, customFieldsRequestQueue, deviceRequestQueue;
    ImageView devicePhotoView;
    ImageView image1View, image2View, image3View, image4View, checkoutToImage, checkoutUserImage, checkoutPlaceImage;

    /**
     * Holds the chosen warranty start as dd/MM/yyyy text. The end picker converts it to its
     * minimum selectable date.
     */
    String warrantyStartDate;
    /**
     * Holds the chosen warranty end as dd/MM/yyyy text and stays null until the end picker is
     * used. The start picker compares against it.
     */
    String warrantyEndDate;

    /**
     * The same code is used for the camera intent and for the camera permission request, and
     * onActivityResult matches on it.
     */
    private static final int REQUEST_CODE = 2500;
    Bitmap capturedBitmap;
    /**
     * Gathers the absolute path of every photo saved by onActivityResult. clearStorageDir empties
     * it.
     */
    ArrayList<String> capturedImagePaths = new ArrayList<>();

    /**
     * imagePath and imageFileName describe the latest photo only. deviceId comes from the add
     * response. assignedFor is copied from DeviceFormState.assignedForId by updateFieldVisibility
     * and restoreMainFields.
     */
    String imagePath, assetLookupUrl, deviceId, imageFileName, assignedFor;
    Calendar calendar;
    /**
     * Built in initDateTools with Locale.US and used by both warranty pickers to format the chosen
     * day.
     */
    SimpleDateFormat dateFormat;


    /**
     * Empties every selection this page stores and persists it. Runs after the new device's
     * details are loaded and when the user confirms leaving. pickerField, pickerType and
     * sourcePage are not touched here.
     */
    private void resetFormData() {

        // Clearing the adapter's backing list here matters because the list is reused when the
        // page is shown again.
        customFields.clear();
        CustomFieldKeys.getInstance().clearFields();
        // Blanking the saved tag stops bindViews from putting the old tag back into the tag box
        // the next time the page opens.
        SearchDetailPrefs.getInstance().newAssetTag = "";
        SearchDetailPrefs.getInstance().saveSearch(AddNewDevicePage.this);
        DeviceFormState.getInstance().modelName = "";
        DeviceFormState.getInstance().companyName = "";
        DeviceFormState.getInstance().modelId = "";
        DeviceFormState.getInstance().statusId = "";
        DeviceFormState.getInstance().statusName = "";
        DeviceFormState.getInstance().assetOwnerId = "";
        DeviceFormState.getInstance().assetOwnerName = "";
        DeviceFormState.getInstance().supplierName = "";
        DeviceFormState.getInstance().supplierId = "";
        DeviceFormState.getInstance().amcSupplierName = "";
        DeviceFormState.getInstance().amcSupplierId = "";
        DeviceFormState.getInstance().purchaseCurrencyId = "";
        DeviceFormState.getInstance().purchaseCurrencyName = "";
        DeviceFormState.getInstance().currencySymbol = "";
        DeviceFormState.getInstance().purchaseReferenceName = "";
        DeviceFormState.getInstance().purchaseReferenceId = "";
        DeviceFormState.getInstance().companyId = "";
        DeviceFormState.getInstance().companyName = "";
        DeviceFormState.getInstance().locationName = "";
        DeviceFormState.getInstance().locationId = "";
        DeviceFormState.getInstance().stockPlaceName = "";
        DeviceFormState.getInstance().stockPlaceId = "";
        DeviceFormState.getInstance().deviceFromName = "";
        DeviceFormState.getInstance().deviceFromId = "";
        DeviceFormState.getInstance().requestableFlag = "";
        DeviceFormState.getInstance().highPriorityFlag = "";
        DeviceFormState.getInstance().checkoutToName = "";
        DeviceFormState.getInstance().assignedForId = "";
        DeviceFormState.getInstance().checkoutUserName = "";
        DeviceFormState.getInstance().checkoutUserId = "";
        DeviceFormState.getInstance().checkoutPlaceName = "";
        DeviceFormState.getInstance().checkoutPlaceId = "";

        // Contract Reference
        DeviceFormState.getInstance().leaseName = "";
        DeviceFormState.getInstance().leaseId = "";

        // One save after all the blanks persists the whole cleared state at once.
        DeviceFormState.getInstance().save(AddNewDevicePage.this);
    }

    /**
     * Photos taken on this page are written under the app's external files directory in "storage".
     * Removing that folder and emptying the path list discards them. imagePath and the preview
     * view are not reset here.
     */
    private void clearStorageDir() {
        capturedImagePaths.clear();
        File storageDir = new File(getExternalFilesDir(null), "storage");
        if (storageDir.exists()) {
            deleteRecursively(storageDir);
        }
    }

    private void hideKeyboard() {
        // Does nothing when no view has focus, because there is no window token to hide the
        // keyboard from.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens a date dialog starting on the day captured in calendar. On selection it stores the
     * start date and blanks the end date's text when the new start falls after the current end.
     */
    private void showWarrantyStartPicker() {
        warrantyStartPicker = new DatePickerDialog(AddNewDevicePage.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // A fresh Calendar keeps the current time of day, but dateFormat prints only day,
                // month and year, so the time has no effect on the stored text.
                Calendar calender = Calendar.getInstance();
                calender.set(year, monthOfYear, dayOfMonth);
                warrantyStartButton.setText(dateFormat.format(calender.getTime()));
                // Reading the value back from the button keeps warrantyStartDate identical to the
                // displayed dd/MM/yyyy text.
                warrantyStartDate = warrantyStartButton.getText().toString().trim();
                String pattern = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                try {
                    // Before any end date is picked, warrantyEndDate is null. Parsing it then
                    // throws, the catch below swallows the exception, and the comparison is
                    // skipped.
                    Date effectiveDateObj = sdf.parse(warrantyStartDate);
                    Date todayDateObj = sdf.parse(warrantyEndDate);

                    // compareTo is positive only when the start is strictly later. Choosing the
                    // 15th as start with the 10th of the same month as end blanks the end button,
                    // while equal days keep it.
                    if (effectiveDateObj.compareTo(todayDateObj) > 0) {
                        // Only the button text is blanked; warrantyEndDate keeps its previous
                        // value. submitNewDevice reads the button text, so an empty end date is
                        // sent.
                        warrantyEndButton.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        warrantyStartPicker.show();
    }

    private void bindWarrantyListeners() {
        warrantyStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarrantyStartPicker();
            }
        });

        warrantyEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any red outline left by an earlier failed attempt before the check runs
                // again.
                warrantyStartButton.setBackgroundResource(R.drawable.round_input_box);
                // The end picker needs a start date because showWarrantyEndPicker uses
                // warrantyStartDate as its minimum day. Without one, the start box turns red and a
                // toast asks for it.
                if (warrantyStartButton.getText().toString().length() > 0) {
                    showWarrantyEndPicker();
                } else {
                    warrantyStartButton.setBackgroundResource(R.drawable.round_input_red_box);
                    Toast.makeText(AddNewDevicePage.this, "Please select the start date", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs near the end of bindViews, replacing the calendar set earlier there. The fixed
     * Locale.US keeps the formatted digits in the dd/MM/yyyy shape that the parsers in this class
     * expect.
     */
    private void initDateTools() {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    /**
     * Opens a date dialog whose earliest selectable day is the warranty start. The chosen day is
     * written to the end button and to warrantyEndDate.
     */
    private void showWarrantyEndPicker() {
        warrantyEndPicker = new DatePickerDialog(AddNewDevicePage.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar calender = Calendar.getInstance();
                calender.set(year, monthOfYear, dayOfMonth);
                warrantyEndButton.setText(dateFormat.format(calender.getTime()));
                calender.add(Calendar.DATE, 30);
                warrantyEndDate = warrantyEndButton.getText().toString().trim();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The start text is reordered to MM/dd/yyyy and then parsed to milliseconds. For example
        // "07/03/..." becomes "03/07/...", which parses back to midnight of that same day, so the
        // user cannot pick an end date before the start.
        warrantyEndPicker.getDatePicker().setMinDate(parseToMillis(toUsDate(warrantyStartDate)));
        warrantyEndPicker.show();
    }

    /**
     * Swaps day and month in the same way: it parses with the dd/MM/yyyy pattern and formats with
     * the MM/dd/yyyy one. Both formats use the default locale, unlike parseToMillis, which fixes
     * Locale.US.
     */
    private String toUsDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdt = new SimpleDateFormat("MM/dd/yyyy");
        Date edate = null;
        try {
            edate = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdt.format(edate);
    }

    private void deleteRecursively(File file) {
        // Deletes depth-first, because File.delete removes a directory only once it is empty.
        // Files are deleted directly.
        if (file.isDirectory())
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        file.delete();
    }

    /**
     * Parses MM/dd/yyyy text to epoch milliseconds at local midnight. It prints the input and the
     * result to standard output. On a ParseException it returns 0, the epoch itself, which the end
     * picker would use as its minimum date.
     */
    public static long parseToMillis(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        System.out.println("Date in milli :: " + date);

        try {
            long milliSeconds = dateFormat.parse(date).getTime();
            System.out.println("Date in milli :: " + milliSeconds);
            return milliSeconds;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Builds a file name from a fixed prefix plus two random numbers: the first in 0..99 and the
     * second an even number in 0..198, written one after the other. For rnd1 7 and rnd2 84 the
     * result is "Add Deivce Image_784.png".
     */
    private String generateImageName(String extension) {
        Random r = new Random();
        Integer rnd1 = r.nextInt(100);
        Integer rnd2 = r.nextInt(100) * 2;
        String status = "Add Deivce Image" + "_" + rnd1.toString() + rnd2.toString();
        return status + "." + extension;
    }

    /**
     * Loads the custom field definitions for the selected model from assetLookupUrl, which the
     * caller must set first to customFieldsUrl plus the model id. The old rows and their stored
     * values are cleared before the request is sent, so a model change never keeps the previous
     * model's fields.
     */
    private void fetchCustomFields() {
        customFields.clear();
        CustomFieldKeys.getInstance().clearFields();
        StringRequest assetLookupRequest = new StringRequest(Request.Method.GET, assetLookupUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("SITM", response);
                        try {
                            JSONObject jb = new JSONObject(response);
                            String status = jb.getString("status");
                            // Any status other than the exact text "fail" is treated as success,
                            // and the body must then hold a "custom_fields" array.
                            if (!"fail".equals(status)) {
                                JSONArray customFieldsArray = jb.getJSONArray("custom_fields");
                                for (int i = 0; i < customFieldsArray.length(); i++) {
                                    JSONObject customFieldsObject = customFieldsArray.getJSONObject(i);
                                    String label = customFieldsObject.getString("name");
                                    String fieldCode = customFieldsObject.getString("field_code");
                                    String requiredStatus = customFieldsObject.getString("required");
                                    // The section is shown only from inside the loop. An empty
                                    // array therefore leaves the section's visibility as it was,
                                    // although an empty adapter is still attached.
                                    customFieldsLayout.setVisibility(View.VISIBLE);
                                    // Each row takes its label from "name", its key from
                                    // "field_code" and its required marker from "required", all
                                    // read as strings.
                                    customFields.add(new AddDeviceItem(label, fieldCode, requiredStatus));
                                }

                                // A new adapter is attached on every response, so rows left over
                                // from an earlier model are not shown.
                                customFieldsAdapter = new AddDeviceAdapter(AddNewDevicePage.this, customFields);
                                customFieldsRecycler.setAdapter(customFieldsAdapter);

                            } else {
                                customFieldsLayout.setVisibility(View.GONE);
                            }


                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only server and timeout errors produce a toast. Other errors, such as no
                // connection, show nothing unless they are authorization failures.
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                // The authorization failure is recognised by its class name in the error's text,
                // so a subclass or a wrapped error with a different string would not trigger it.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    AlertDialog alert = new AlertDialog.Builder(AddNewDevicePage.this)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Clears the whole "prefsave" preferences file, commits
                                    // synchronously, and sends the user to MainActivity, finishing
                                    // this page.
                                    SharedPreferences pref = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.clear();
                                    edit.commit();
                                    Intent flgMxn = new Intent(AddNewDevicePage.this, MainActivity.class);
                                    flgMxn.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(flgMxn);
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The session token and the app token go in custom headers named "token" and
                // "apptoken".
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;

            }

        };

        // The request is queued right away, so the response may arrive after the user has chosen
        // another model. Rows would then come from whichever response finishes last.
        customFieldsRequestQueue = Volley.newRequestQueue(AddNewDevicePage.this);
        customFieldsRequestQueue.add(assetLookupRequest);

    }

    /**
     * Called from onCreate only once the session token check passes. It finds every view, attaches
     * all listeners, restores saved picker choices into the buttons and ids, and finally sets
     * section visibility and the warranty pickers.
     */
    private void bindViews() {
        this.customFieldsLayout = findViewById(R.id.hide_recycle_layouts);
        customFieldsRecycler = findViewById(R.id.add_device_recycle);
        customFieldsRecycler.setHasFixedSize(true);
        // Vertical scrolling is turned off in the layout manager, so the custom field list does
        // not scroll on its own and its rows move with the rest of the page.
        customFieldsRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        addDeviceButton = findViewById(R.id.add_device_btn);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before onBackPressed runs, and onBackPressed enables it
                // again as its first step.
                addDeviceButton.setEnabled(false);
                onBackPressed();
            }
        });
        tagErrorView = findViewById(R.id.tag_valid);
        modelErrorView = findViewById(R.id.device_valid);
        companyErrorView = findViewById(R.id.company_valid);
        locationErrorView = findViewById(R.id.location_valid);
        statusErrorView = findViewById(R.id.device_status_valid);
        serialErrorView = findViewById(R.id.serial_valid);
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The connection check happens before validation, so an offline user sees only the
                // connection toast and no field errors.
                if (NetworkUtils.isOnline(AddNewDevicePage.this)) {
                    submitNewDevice();
                } else {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        devicePhotoView = findViewById(R.id.adddevice_imageView);
        image1View = findViewById(R.id.image1);
        image1View.setVisibility(View.VISIBLE);
        image2View = findViewById(R.id.image2);
        image2View.setVisibility(View.VISIBLE);
        image3View = findViewById(R.id.image3);
        image3View.setVisibility(View.VISIBLE);
        image4View = findViewById(R.id.image4);
        image4View.setVisibility(View.VISIBLE);
        checkoutToImage = findViewById(R.id.imagecheckout_to);
        checkoutToImage.setVisibility(View.VISIBLE);
        checkoutUserImage = findViewById(R.id.imagecheckout_user);
        checkoutUserImage.setVisibility(View.VISIBLE);
        stockPlaceLayout = findViewById(R.id.stockplace_layout);
        checkoutPlaceImage = findViewById(R.id.imagecheckout_place);
        checkoutPlaceImage.setVisibility(View.VISIBLE);
        purchaseDateButton = findViewById(R.id.add_purchase_date);
        amcExpireButton = findViewById(R.id.add_amc_expire_date);
        warrantyStartButton = findViewById(R.id.add_warranty_Start);
        warrantyEndButton = findViewById(R.id.add_warranty_Stop);
        deployedLayout = findViewById(R.id.layout_deployed);
        // The deployed section starts hidden; updateFieldVisibility shows it only when the
        // restored status id is "8".
        deployedLayout.setVisibility(View.GONE);
        checkoutUserLayout = findViewById(R.id.layout_checkout_user);
        checkoutPlaceLayout = findViewById(R.id.layout_checkout_place);
        contractDataLayout = findViewById(R.id.contract_data);

        requestableCheckBox = findViewById(R.id.add_requestable_device);
        highPriorityCheckBox = findViewById(R.id.add_high_priority_device);
        requestableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRequestable();
            }
        });

        highPriorityCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHighPriority();
            }
        });

        // The list must exist before the custom field fetch further down and before resetFormData,
        // since both call clear on it.
        customFields = new ArrayList<>();

        // Today's date is captured once here, and the purchase and AMC pickers open on that day.
        calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        purchaseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datepicker = new DatePickerDialog(AddNewDevicePage.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month, date;
                        // DatePicker months start at zero, so 1 is added before padding. Month
                        // index 2 and day 5 become "05/03/" followed by the year.
                        if ((monthOfYear + 1) < 10) {
                            month = "0" + (monthOfYear + 1);
                        } else {
                            month = String.valueOf(monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            date = "0" + dayOfMonth;
                        } else {
                            date = String.valueOf(dayOfMonth);
                        }
                        purchaseDateButton.setText(date + "/" + month + "/" + year);
                    }
                }, year, month, day);
                // The maximum is the current moment, which rules out a purchase date in the
                // future.
                datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datepicker.show();
            }
        });
        // Formats the same way as the purchase date but sets no maximum, so an AMC expiry date may
        // lie in the future.
        amcExpireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datepicker = new DatePickerDialog(AddNewDevicePage.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month, date;
                        if ((monthOfYear + 1) < 10) {
                            month = "0" + (monthOfYear + 1);
                        } else {
                            month = String.valueOf(monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            date = "0" + dayOfMonth;
                        } else {
                            date = String.valueOf(dayOfMonth);
                        }
                        amcExpireButton.setText(date + "/" + month + "/" + year);
                    }
                }, year, month, day);
                datepicker.show();
            }
        });



        Button btnPick = (Button) this.findViewById(R.id.btn_pick);
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is already granted, the capture intent starts. Otherwise only
                // the permission request is made on this tap and the camera does not open.
                if (ContextCompat.checkSelfPermission(AddNewDevicePage.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(AddNewDevicePage.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                }
                hideKeyboard();
            }
        });
        tagField = findViewById(R.id.add_device_tag);
        tagField.setBackgroundResource(R.drawable.round_input_box);

        // A tag passed in the "display_Value" extra fills the box before the watcher is attached,
        // so this first fill is not saved to SearchDetailPrefs and is not checked.
        if (getIntent().getStringExtra("display_Value") != null) {
            tagField.setText(getIntent().getStringExtra("display_Value"));
        }
        tagField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit saves the tag, so an unfinished tag survives leaving the page until
                // resetFormData clears it.
                SearchDetailPrefs.getInstance().newAssetTag = s.toString();
                SearchDetailPrefs.getInstance().saveSearch(AddNewDevicePage.this);
                String str = s.toString();
                // Any one of the listed characters marks the tag as invalid: "AB-12" passes
                // because '-' is not in the set, while "AB/12" shows the error. The mark is only
                // visual, and submitNewDevice does not read it.
                Pattern pt = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.₹^*()%!]");
                // The outline and error are reset on every edit, so removing the bad character
                // clears the mark.
                tagField.setBackgroundResource(R.drawable.round_input_box);
                tagErrorView.setVisibility(View.GONE);
                if (pt.matcher(str).find()) {
                    tagErrorView.setText("Please enter a valid value");
                    tagErrorView.setVisibility(View.VISIBLE);
                    tagField.setBackgroundResource(R.drawable.round_input_red_box);
                }
            }
        });

        // Runs after the watcher is attached, so this restore also re-saves the tag and runs the
        // character check on it. It is skipped when the "display_Value" extra supplied the tag above.
        if (getIntent().getStringExtra("display_Value") == null) {
            tagField.setText(SearchDetailPrefs.getInstance().newAssetTag);
        }

        serialField = findViewById(R.id.add_serial_code);
        uuidField = findViewById(R.id.add_device_uuid);

        nameField = findViewById(R.id.add_device_name);
        costField = findViewById(R.id.add_purchase_cost);
        orderField = findViewById(R.id.add_order_number);
        warrantyField = findViewById(R.id.add_warranty);
        notesField = findViewById(R.id.add_notes);
        ipField = findViewById(R.id.add_device_ip);
        macField = findViewById(R.id.add_device_mac);
        modelButton = findViewById(R.id.add_device_model);
        companyButton = findViewById(R.id.add_company);
        currencyIcon = findViewById(R.id.currency_icon);
        locationButton = findViewById(R.id.add_location);
        statusButton = findViewById(R.id.add_device_status);
        stockPlaceButton = findViewById(R.id.add_stock_place);
        deviceFromButton = findViewById(R.id.add_device_from);
        assetOwnerButton = findViewById(R.id.add_asset_owner);
        supplierButton = findViewById(R.id.add_supplier);
        purchaseReferenceButton = findViewById(R.id.add_purchase_reference);
        purchaseCurrencyButton = findViewById(R.id.add_purchase_currency_format);
        amcSupplierButton = findViewById(R.id.add_amc_supplier);
        checkoutToButton = findViewById(R.id.add_device_checkout_to);
        checkoutUserButton = findViewById(R.id.add_device_checkout_user);
        checkoutPlaceButton = findViewById(R.id.add_device_checkout_place);
        contractReferenceButton = findViewById(R.id.add_device_contract_reference);

        // Flags a serial with any listed character in the same visual-only way. This set also
        // contains braces, backtick and tilde. The serial is not saved between visits the way the
        // tag is.
        serialField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                Pattern pt = Pattern.compile("[$&+,:;=\\\\{}?@#|/'<>`~.₹^*()%!]");
                serialField.setBackgroundResource(R.drawable.round_input_box);
                serialErrorView.setVisibility(View.GONE);
                if (pt.matcher(str).find()) {
                    serialErrorView.setText("Please enter a valid value");
                    serialErrorView.setVisibility(View.VISIBLE);
                    serialField.setBackgroundResource(R.drawable.round_input_red_box);
                }
            }
        });

        /* Fragment managers */
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Every manager here is the same support FragmentManager. Each fragment instance is
        // created once and reused by several buttons. The pickerType and pickerField saved before
        // each show are the only per-click difference between buttons sharing an instance.
        final SearchFragment searchFragment = new SearchFragment();

        final FragmentManager modelFragmentManager = getSupportFragmentManager();
        final SearchFragment2 modelFragment = new SearchFragment2();

        final FragmentManager deviceFragmentManager = getSupportFragmentManager();
        // One picker instance serves device-from, stock place, company, location and checkout-to.
        // Those buttons differ only in the pickerType and pickerField they save first.
        final com.velnerel.itm.picker.DevicePickerFragment deviceFragment = new com.velnerel.itm.picker.DevicePickerFragment();

        final FragmentManager currencyFragmentManager = getSupportFragmentManager();
        final com.velnerel.itm.picker.CurrencyPickerFragment currencyFragment = new com.velnerel.itm.picker.CurrencyPickerFragment();

        final FragmentManager placeFragmentManager = getSupportFragmentManager();
        final com.velnerel.itm.picker.PlaceFragment placeFragment = new com.velnerel.itm.picker.PlaceFragment();

        final FragmentManager contractFragmentManager = getSupportFragmentManager();
        final com.velnerel.itm.picker.ContractSearchFragment contractFragment = new com.velnerel.itm.picker.ContractSearchFragment();

        contractReferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides clearing pickerField, this also blanks AppSessionStore's myValues and
                // pageWise, so markers left by the currency or place picker are gone before the
                // new picker is set up.
                resetPickerState();
                // Saving before show lets the picker read its mode and target field from the
                // stored state rather than from arguments.
                DeviceFormState.getInstance().pickerType = "AddNewDevicePage";
                DeviceFormState.getInstance().pickerField = "device_contract_reference";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                contractFragment.show(contractFragmentManager, "contract-device");
            }
        });

        deviceFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = "deviceFrom";
                DeviceFormState.getInstance().pickerField = "device_devicefrom";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                deviceFragment.show(deviceFragmentManager, "usernames");
            }
        });

        purchaseReferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                // For some buttons pickerType holds an endpoint URL from ApiUrls; for others it
                // holds a plain keyword such as "company" or "places".
                DeviceFormState.getInstance().pickerType = ApiUrls.invoiceByQueryUrl;
                DeviceFormState.getInstance().pickerField = "purchase_reference_id";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                searchFragment.show(fragmentManager, "usernames");
            }
        });

        modelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = ApiUrls.deviceModelsUrl;
                // The model picker is SearchFragment2, the same instance that the two supplier
                // buttons use with the supplier URL.
                DeviceFormState.getInstance().pickerField = "add_device_model";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                modelFragment.show(modelFragmentManager, "usernames");
            }
        });

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = ApiUrls.statusLabelUrl;
                DeviceFormState.getInstance().pickerField = "add_device_status";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                searchFragment.show(fragmentManager, "usernames");
            }
        });

        amcSupplierButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = ApiUrls.supplierDropdownUrl;
                DeviceFormState.getInstance().pickerField = "device_amc_supplier";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                modelFragment.show(modelFragmentManager, "usernames");
            }
        });
        supplierButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = ApiUrls.supplierDropdownUrl;
                DeviceFormState.getInstance().pickerField = "device_supplier";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                modelFragment.show(modelFragmentManager, "usernames");
            }
        });
        assetOwnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = ApiUrls.allUserDropdownUrl;
                DeviceFormState.getInstance().pickerField = "device_assetowner";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                searchFragment.show(fragmentManager, "usernames");
            }
        });

        purchaseCurrencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                // The currency picker is set up through AppSessionStore (currencyUrl, myValues,
                // pageWise) instead of DeviceFormState. restoreCurrencyFields, however, reads the
                // chosen currency back from DeviceFormState.
                AppSessionStore.getInstance().currencyUrl = ApiUrls.apiPriceDropdownUrl;
                AppSessionStore.getInstance().myValues = "device_purchase_currency_format";
                AppSessionStore.getInstance().pageWise = "AddNewDevicePage";
                AppSessionStore.getInstance().saveAll(AddNewDevicePage.this);
                currencyFragment.show(currencyFragmentManager, "currency");
            }
        });

        // Enabled here, but updateFieldVisibility disables it again for status ids "7", "8" and
        // "9".
        stockPlaceButton.setEnabled(true);
        stockPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = "places";
                DeviceFormState.getInstance().pickerField = "device_stock_place";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                deviceFragment.show(deviceFragmentManager, "usernames");
            }
        });
        companyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = "company";
                DeviceFormState.getInstance().pickerField = "device_company";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                deviceFragment.show(deviceFragmentManager, "usernames");
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = "locations";
                DeviceFormState.getInstance().pickerField = "device_location";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                deviceFragment.show(deviceFragmentManager, "usernames");
            }
        });
        checkoutToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = "assignedForOptions";
                DeviceFormState.getInstance().pickerField = "device_checkout_to";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                deviceFragment.show(deviceFragmentManager, "usernames");
            }
        });
        checkoutUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                DeviceFormState.getInstance().pickerType = ApiUrls.allUserDropdownUrl;
                DeviceFormState.getInstance().pickerField = "checkout_to_user";
                DeviceFormState.getInstance().save(AddNewDevicePage.this);
                searchFragment.show(fragmentManager, "usernames");
            }
        });
        checkoutPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPickerState();
                // The place picker is also set up through AppSessionStore, with deviceCommonData
                // set to "places" and myValues naming the checkout place field.
                AppSessionStore.getInstance().deviceCommonData = "places";
                AppSessionStore.getInstance().myValues = "device_checkout_place";
                AppSessionStore.getInstance().pageWise = "AddNewDevicePage";
                AppSessionStore.getInstance().saveAll(AddNewDevicePage.this);
                placeFragment.show(placeFragmentManager, "places");
            }
        });
        // Saved choices are copied back into buttons and ids so the form reopens as it was left.
        // The ids must be set before updateFieldVisibility at the end, which branches on statusId
        // and deviceFromId.
        checkoutUserButton.setText(DeviceFormState.getInstance().checkoutUserName);
        checkoutUserId = DeviceFormState.getInstance().checkoutUserId;
        checkoutPlaceButton.setText(DeviceFormState.getInstance().checkoutPlaceName);
        checkoutPlaceId = DeviceFormState.getInstance().checkoutPlaceId;
        modelButton.setText(DeviceFormState.getInstance().modelName);
        modelId = DeviceFormState.getInstance().modelId;
        statusButton.setText(DeviceFormState.getInstance().statusName);
        statusId = DeviceFormState.getInstance().statusId;
        assetOwnerButton.setText(DeviceFormState.getInstance().assetOwnerName);
        assetOwnerId = DeviceFormState.getInstance().assetOwnerId;
        supplierButton.setText(DeviceFormState.getInstance().supplierName);
        supplierId = DeviceFormState.getInstance().supplierId;
        amcSupplierButton.setText(DeviceFormState.getInstance().amcSupplierName);
        amcSupplierId = DeviceFormState.getInstance().amcSupplierId;
        purchaseCurrencyButton.setText(DeviceFormState.getInstance().purchaseCurrencyName);
        purchaseCurrencyId = DeviceFormState.getInstance().purchaseCurrencyId;
        // The currency symbol sits in its own view next to the cost field and is restored along
        // with the currency choice.
        currencyIcon.setText(DeviceFormState.getInstance().currencySymbol);
        purchaseReferenceButton.setText(DeviceFormState.getInstance().purchaseReferenceName);
        purchaseReferenceId = DeviceFormState.getInstance().purchaseReferenceId;
        companyButton.setText(DeviceFormState.getInstance().companyName);
        companyId = DeviceFormState.getInstance().companyId;
        stockPlaceButton.setText(DeviceFormState.getInstance().stockPlaceName);
        stockPlaceId = DeviceFormState.getInstance().stockPlaceId;
        locationButton.setText(DeviceFormState.getInstance().locationName);
        locationId = DeviceFormState.getInstance().locationId;
        deviceFromButton.setText(DeviceFormState.getInstance().deviceFromName);
        deviceFromId = DeviceFormState.getInstance().deviceFromId;

        contractReferenceButton.setText(DeviceFormState.getInstance().leaseName);
        leaseId = DeviceFormState.getInstance().leaseId;

        // A model restored from saved state needs its custom fields again, and they are fetched
        // here only when a connection is available.
        if (modelButton.getText().toString().length() > 0) {
            // The URL is the custom fields base URL followed directly by the model id, with no
            // separator added.
            assetLookupUrl = ApiUrls.customFieldsUrl + DeviceFormState.getInstance().modelId;
            if (NetworkUtils.isOnline(this)) {
                fetchCustomFields();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }
        }

        // updateFieldVisibility must run after the ids above are restored. initDateTools must run
        // before any warranty date is picked, because the pickers format with dateFormat.
        updateFieldVisibility();
        initDateTools();
        bindWarrantyListeners();
    }

    /**
     * Validates the form and, if it passes, posts everything as one multipart request. Checks run
     * in a fixed order and stop at the first failure, so only one field is marked per tap: model,
     * company, location, status, checkout place, checkout user, then serial.
     */
    private void submitNewDevice() {
        // All outlines are reset first, so a field fixed since the last attempt loses its red box
        // even when a different check fails now.
        modelButton.setBackgroundResource(R.drawable.round_input_box);
        companyButton.setBackgroundResource(R.drawable.round_input_box);
        locationButton.setBackgroundResource(R.drawable.round_input_box);
        statusButton.setBackgroundResource(R.drawable.round_input_box);
        checkoutPlaceButton.setBackgroundResource(R.drawable.round_input_box);
        checkoutUserButton.setBackgroundResource(R.drawable.round_input_box);
        serialField.setBackgroundResource(R.drawable.round_input_box);

        // The ids are checked, not the captions, so a caption without a matching saved id still
        // counts as empty.
        if (TextUtils.isEmpty(modelId)) {
            modelButton.setBackgroundResource(R.drawable.round_input_red_box);
            modelButton.requestFocus();
            modelErrorView.setText("This field is required");
            modelErrorView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(companyId)) {
            companyButton.setBackgroundResource(R.drawable.round_input_red_box);
            companyButton.requestFocus();
            companyErrorView.setText("This field is required");
            companyErrorView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(locationId)) {
            locationButton.setBackgroundResource(R.drawable.round_input_red_box);
            locationButton.requestFocus();
            locationErrorView.setText("This field is required");
            locationErrorView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(statusId)) {
            statusButton.setBackgroundResource(R.drawable.round_input_red_box);
            statusButton.requestFocus();
            statusErrorView.setText("This field is required");
            statusErrorView.setVisibility(View.VISIBLE);
        } else if (deployedLayout.getVisibility() == View.VISIBLE && checkoutPlaceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(checkoutPlaceId)) {
            checkoutPlaceButton.setBackgroundResource(R.drawable.round_input_red_box);
            checkoutPlaceButton.requestFocus();
            Toast.makeText(AddNewDevicePage.this, "Select Checkout place", Toast.LENGTH_LONG).show();
        } else if (deployedLayout.getVisibility() == View.VISIBLE && checkoutUserLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(checkoutUserId)) {
            checkoutUserButton.setBackgroundResource(R.drawable.round_input_red_box);
            checkoutUserButton.requestFocus();
            Toast.makeText(AddNewDevicePage.this, "Select Checkout user", Toast.LENGTH_LONG).show();
        } else {
            // Values are snapshotted into locals here, and getParams reads these locals later on
            // the request thread rather than the live views.
            String tag = tagField.getText().toString().trim();
            String model = modelId.trim();
            String company = companyId.trim();
            String location = locationId.trim();
            String status = statusId.trim();
            String serial = serialField.getText().toString().trim();
            String uuid = uuidField.getText().toString().trim();
            String name = nameField.getText().toString().trim();
            String stockPlace = stockPlaceId.trim();
            String deviceFrom = deviceFromId.trim();
            String asset_owner = assetOwnerId.trim();
            String supplier = supplierId.trim();
            String purchase_reference = purchaseReferenceId.trim();
            String purchaseDate = purchaseDateButton.getText().toString().trim();
            String currency = purchaseCurrencyId.trim();
            String cost = costField.getText().toString().trim();
            String order = orderField.getText().toString().trim();
            String warranty = warrantyField.getText().toString().trim();
            String amcExpireDate = amcExpireButton.getText().toString().trim();
            String warrantyStart = warrantyStartButton.getText().toString().trim();
            String warrantyStop = warrantyEndButton.getText().toString().trim();
            String amcSupplier = amcSupplierId.trim();
            String notes = notesField.getText().toString().trim();
            // An unticked box always sends "0". A ticked box sends whatever flag toggleRequestable
            // or the saved state left, which is "1" once the box has been clicked or restored.
            if (!requestableCheckBox.isChecked()) {
                DeviceFormState.getInstance().requestableFlag = "0";
            }
            String requestable = DeviceFormState.getInstance().requestableFlag;

            if (!highPriorityCheckBox.isChecked()) {
                DeviceFormState.getInstance().highPriorityFlag = "0";
            }
            String highPriority = DeviceFormState.getInstance().highPriorityFlag;

            String ip_addrequeatqqable = ipField.getText().toString().trim();
            String mac = macField.getText().toString().trim();

            // The serial is checked only after the other fields pass and their values are read, so
            // a missing serial is reported last.
            if (TextUtils.isEmpty(serial)) {
                serialField.setBackgroundResource(R.drawable.round_input_red_box);
                serialField.requestFocus();
                serialErrorView.setText("This field is required");
                serialErrorView.setVisibility(View.VISIBLE);
            } else {
                Log.e("SITM", "tag" + tag
                        + "model" + model + "company" + company + "location" + location
                        + "device status" + status + "serial no" + serial + "uuid" + uuid
                        + "device name" + name + "stock place" + stockPlace + "add devcie from" + deviceFrom
                        + "suppliers" + supplier + "purchase ref" + purchase_reference + "purchase date" + purchaseDate
                        + "purchase currency " + currency + "purchase cost" + cost + "order no" + order + "warrenty" + warranty
                        + "amc expire" + amcExpireDate + "amc_supplier" + amcSupplier + "notes" + notes + "ip_addrequeatqqable" + requestable + "high_priority" + highPriority + ip_addrequeatqqable + "mac" + mac);
                // The dialog cannot be cancelled and stays up until the response or error listener
                // dismisses it.
                uploadDialog = new ProgressDialog(this);
                uploadDialog.setMessage("Uploading, Please wait");
                uploadDialog.setCancelable(false);
                uploadDialog.show();

                // The overrides below supply the photo part, the headers and the form fields of a
                // POST to the device add URL.
                MultipartRequest sendImageRequest = new MultipartRequest(Request.Method.POST, ApiUrls.deviceAddUrl,
                        new com.android.volley.Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(com.android.volley.NetworkResponse response) {
                                Log.d("SITM", new String(response.data));
                                try {
                                    String result = new String(response.data);
                                    JSONObject jObject = new JSONObject(result);

                                    String status = jObject.getString("status");
                                    // Four statuses are recognised, compared case-insensitively:
                                    // "success", "failure", "danger" and "fail". Any other status
                                    // shows no dialog, and only the progress dialog is dismissed.
                                    if (status.equalsIgnoreCase("success")) {
                                        String message = jObject.getString("msg");
                                        // The id of the new record is stored for
                                        // fetchDeviceDetails, which appends it to the device info
                                        // URL.
                                        deviceId = jObject.getString("device_id");
                                        AlertDialog alert = new AlertDialog.Builder(AddNewDevicePage.this)
                                                .setIcon(R.drawable.ic_done_green)
                                                .setTitle("Success")
                                                .setCancelable(false)
                                                .setMessage(message)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Tapping OK on the success dialog starts the detail
                                                        // fetch. Without a connection it shows only a toast,
                                                        // and the form keeps its data.
                                                        if (NetworkUtils.isOnline(AddNewDevicePage.this)) {
                                                            fetchDeviceDetails();
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }).show();
                                    }
                                    if (status.equalsIgnoreCase("failure")) {
                                        String message = jObject.getString("msg");
                                        AlertDialog alert = new AlertDialog.Builder(AddNewDevicePage.this)
                                                .setIcon(R.drawable.ic_close_red)
                                                .setTitle("Failure")
                                                .setMessage(message)
                                                .setCancelable(false)
                                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                    }
                                    if (status.equalsIgnoreCase("danger")) {
                                        String message = jObject.getString("msg");
                                        AlertDialog alert = new AlertDialog.Builder(AddNewDevicePage.this)
                                                .setIcon(R.drawable.ic_report_problem_red)
                                                .setTitle("Danger")
                                                .setCancelable(false)
                                                .setMessage(message)
                                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                    }
                                    if (status.equalsIgnoreCase("fail")) {
                                        String message = jObject.getString("msg");
                                        AlertDialog alert = new AlertDialog.Builder(AddNewDevicePage.this)
                                                .setIcon(R.drawable.ic_close_red)
                                                .setTitle("Fail")
                                                .setMessage(message)
                                                .setCancelable(false)
                                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                    }
                                    // Dismissed after the status dialogs are built, so the
                                    // progress dialog closes once a parseable reply has been
                                    // handled.
                                    uploadDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                    uploadDialog.dismiss();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error other than ServerError, authorization failures included,
                        // shows the timeout toast. An authorization failure then also opens the
                        // login dialog below.
                        if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                        uploadDialog.dismiss();

                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            AlertDialog alert = new AlertDialog.Builder(AddNewDevicePage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setCancelable(false)
                                    .setMessage("Please login again")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SharedPreferences pref = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor edit = pref.edit();
                                            edit.clear();
                                            edit.commit();
                                            Intent flgMxn = new Intent(AddNewDevicePage.this, MainActivity.class);
                                            flgMxn.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(flgMxn);
                                            finish();
                                        }
                                    })
                                    .show();
                        }

                    }
                }) {
                    @Override
                    protected Map<String, MultipartRequest.FilePart> getFileParts() {
                        Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                        // The photo is attached only when the preview is visible, which
                        // onActivityResult sets after a capture. The file read is the latest one
                        // recorded in imagePath.
                        if (devicePhotoView.getVisibility() == View.VISIBLE) {
                            File file = new File(imagePath);
                            // The buffer is sized to the file length and filled by a single read.
                            // An IOException is logged, and the part is still added with the
                            // buffer as filled so far.
                            byte[] byteArrayImage = new byte[(int) file.length()];
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                fis.read(byteArrayImage);
                                fis.close();
                            } catch (IOException e) {
                                Log.e("SITM", e.getMessage());
                                e.printStackTrace();
                            }
                            // The part is named "image" and carries the generated file name, for
                            // example "Add Deivce Image_784.png".
                            params.put("image", new MultipartRequest.FilePart(imageFileName, byteArrayImage));
                        }
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        // With a session token, only "token" is added and the request type sets
                        // the content type. Without one, a multipart Content-Type header is set
                        // instead. "apptoken" is sent in both cases.
                        if (SessionPrefs.getInstance().token.length() > 0) {
                            params.put("token", SessionPrefs.getInstance().token);
                        } else {
                            params.put("Content-Type", "multipart/form-data");
                        }
                        params.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The keys are the server's field names and must match its spelling
                        // exactly, including "high_pririty" and "warrenty_end_date".
                        params.put("asset_tag", tag);
                        params.put("asset_owner", asset_owner);
                        params.put("model_id", model);
                        params.put("company_id", company);
                        params.put("rtd_location_id", location);
                        params.put("status_id", status);
                        params.put("serial", serial);
                        params.put("uuid", uuid);
                        params.put("name", name);
                        params.put("invoice_id", purchase_reference);
                        params.put("amc_supplier_id", amcSupplier);
                        params.put("supplier_id", supplier);
                        params.put("amc_expire_date", amcExpireDate);
                        params.put("purchase_date", purchaseDate);
                        params.put("order_number", order);
                        params.put("purchase_cost", cost);
                        params.put("purchase_currency", currency);
                        params.put("warranty_months", warranty);
                        params.put("notes", notes);
                        params.put("requestable", requestable);
                        params.put("high_pririty", highPriority);
                        params.put("device_occure_type", deviceFrom);
                        params.put("ip", ip_addrequeatqqable);
                        params.put("mac", mac);
                        // These two fields are sent with fixed values on every add.
                        params.put("delete_img", "0");
                        params.put("forAction", "");
                        params.put("warranty_start_date", warrantyStart);
                        params.put("warrenty_end_date", warrantyStop);

                        // When the stock place section is hidden for status "7", "8" or "9", an
                        // empty stock place is sent, so a place chosen earlier under another
                        // status is dropped.
                        if (stockPlaceLayout.getVisibility() == View.VISIBLE) {
                            params.put("stock_place", stockPlace);
                            Log.e("SITM", stockPlace);
                        } else {
                            params.put("stock_place", "");
                            Log.e("SITM", "stock_place");
                        }
                        // Status "8" adds assigned_for. It also adds assigned_to when assignedFor
                        // is "1" and assigned_place when it is "2", with the checkout user or
                        // place id picked on the form.
                        if (statusId.equalsIgnoreCase("8")) {
                            params.put("assigned_for", assignedFor);
                            if (assignedFor.equalsIgnoreCase("1")) {
                                params.put("assigned_to", checkoutUserId);
                            }
                            if (assignedFor.equalsIgnoreCase("2")) {
                                params.put("assigned_place", checkoutPlaceId);
                            }
                        }

                        // Device-from option "1" carries a lease/contract reference
                        if (deviceFromId.equalsIgnoreCase("1")) {
                            // leaseId is sent only in this case, so a contract picked before the
                            // device-from choice changed is not sent.
                            params.put("lease_id", leaseId);
                        }

                        // All ten key and value pairs are always sent as "fields[key]" entries,
                        // whatever CustomFieldKeys holds for each slot. A slot with key "cf_3" and
                        // value "x" becomes the form field "fields[cf_3]" with value "x".
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey1 + "]", CustomFieldKeys.getInstance().customFieldValue1);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey2 + "]", CustomFieldKeys.getInstance().customFieldValue2);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey3 + "]", CustomFieldKeys.getInstance().customFieldValue3);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey4 + "]", CustomFieldKeys.getInstance().customFieldValue4);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey5 + "]", CustomFieldKeys.getInstance().customFieldValue5);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey6 + "]", CustomFieldKeys.getInstance().customFieldValue6);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey7 + "]", CustomFieldKeys.getInstance().customFieldValue7);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey8 + "]", CustomFieldKeys.getInstance().customFieldValue8);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey9 + "]", CustomFieldKeys.getInstance().customFieldValue9);
                        params.put("fields[" + CustomFieldKeys.getInstance().customFieldKey10 + "]", CustomFieldKeys.getInstance().customFieldValue10);
                        return params;
                    }
                };
                // Volley's policy here starts with a 5000 ms timeout and allows one retry. The
                // backoff multiplier 1.0 doubles the timeout for that retry, to 10000 ms, so an
                // unanswered add fails after about 15 seconds in total.
                sendImageRequest.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        1,
                        1.0f));
                // A new queue is created for each submit. Tapping save again while a request is in
                // flight would queue a second add.
                deviceRequestQueue = Volley.newRequestQueue(AddNewDevicePage.this);
                deviceRequestQueue.add(sendImageRequest);

            }
        }
    }

    /**
     * Stores "1" or "0" to match the box after the click and saves it at once, so the choice
     * survives leaving the page. submitNewDevice reads the stored flag.
     */
    private void toggleRequestable() {
        if (requestableCheckBox.isChecked()) {
            DeviceFormState.getInstance().requestableFlag = "1";
        } else {
            DeviceFormState.getInstance().requestableFlag = "0";
        }
        DeviceFormState.getInstance().save(AddNewDevicePage.this);
    }

    /**
     * Mirrors toggleRequestable for the high priority box, storing "1" or "0" and saving.
     */
    private void toggleHighPriority() {
        if (highPriorityCheckBox.isChecked()) {
            DeviceFormState.getInstance().highPriorityFlag = "1";
        } else {
            DeviceFormState.getInstance().highPriorityFlag = "0";
        }
        DeviceFormState.getInstance().save(AddNewDevicePage.this);
    }

    /**
     * Runs after a successful add. It loads the new record by deviceId, copies every field into
     * SearchDetailPrefs, opens DetailActivity and then clears the form state. The photo files are
     * deleted before the request, since the upload is already done.
     */
    public void fetchDeviceDetails() {
        DeviceFormState.getInstance().pickerField = "";
        DeviceFormState.getInstance().save(AddNewDevicePage.this);

        checkingDialog = new ProgressDialog(this);
        checkingDialog.setCancelable(false);
        checkingDialog.setMessage("Checking the given asset tag");
        checkingDialog.show();
        // This also clears pickerField, which was cleared just above, and blanks AppSessionStore's
        // picker markers.
        resetPickerState();
        clearStorageDir();
        String jsonUrl = ApiUrls.deviceInfoPrefixUrl + deviceId;
        // The request body is null, so this is a plain GET that expects a JSON object with a
        // "data" array and a "purchase_currency" array.
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, jsonUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray data = response.getJSONArray("data");
                            // Each element of "data" overwrites the same SearchDetailPrefs fields
                            // and starts DetailActivity, so the screen is opened once per element.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);
                                // Every key is read with getString. A single missing key throws,
                                // which skips navigation, the currency step and resetFormData, and
                                // lands in the catch, which only dismisses the dialog.
                                SearchDetailPrefs.getInstance().searchIdValue = obj.getString("id");
                                SearchDetailPrefs.getInstance().assetTag = obj.getString("asset_tag");
                                SearchDetailPrefs.getInstance().modelName = obj.getString("mdl_name");
                                SearchDetailPrefs.getInstance().modelId = obj.getString("mdl_id");
                                SearchDetailPrefs.getInstance().serialNo = obj.getString("serial");
                                SearchDetailPrefs.getInstance().menuName = obj.getString("manu_name");
                                SearchDetailPrefs.getInstance().location = obj.getString("loc_name");
                                SearchDetailPrefs.getInstance().itemName = obj.getString("name");
                                SearchDetailPrefs.getInstance().categoryName = obj.getString("cat_name");
                                SearchDetailPrefs.getInstance().companyName = obj.getString("cmp_name");
                                SearchDetailPrefs.getInstance().companyNameId = obj.getString("company_id");
                                SearchDetailPrefs.getInstance().ip = obj.getString("ip");
                                SearchDetailPrefs.getInstance().mac = obj.getString("mac");
                                SearchDetailPrefs.getInstance().addText = obj.getString("added_from_text");
                                SearchDetailPrefs.getInstance().lastUpdate = obj.getString("last_updated_at");
                                SearchDetailPrefs.getInstance().assignedFor = obj.getString("assigned_for");
                                SearchDetailPrefs.getInstance().assignedTo = obj.getString("assigned_to");
                                SearchDetailPrefs.getInstance().requestableText = obj.getString("requestable_text");
                                SearchDetailPrefs.getInstance().highPriority = obj.getString("high_pririty_text");
                                SearchDetailPrefs.getInstance().lastCheckoutProject = obj.getString("last_checkout_project");
                                SearchDetailPrefs.getInstance().currentStatus = obj.getString("current_status");
                                SearchDetailPrefs.getInstance().currentStatusId = obj.getString("current_status_id");
                                SearchDetailPrefs.getInstance().stockPlace = obj.getString("stock_place");
                                SearchDetailPrefs.getInstance().assetOwner = obj.getString("asset_owner");
                                SearchDetailPrefs.getInstance().supplierName = obj.getString("sup_name");
                                SearchDetailPrefs.getInstance().purchaseRef = obj.getString("purchase_invoice");
                                SearchDetailPrefs.getInstance().pldevlocName = obj.getString("pldevloc_name");
                                SearchDetailPrefs.getInstance().soldUser = obj.getString("sold_user");
                                SearchDetailPrefs.getInstance().soldAtFormat = obj.getString("sold_at_format");
                                SearchDetailPrefs.getInstance().soldValueFormat = obj.getString("sold_value_format");
                                SearchDetailPrefs.getInstance().checkoutUsername = obj.getString("checkout");
                                SearchDetailPrefs.getInstance().occureTypeName = obj.getString("device_occure_type_name");
                                SearchDetailPrefs.getInstance().assignedForText = obj.getString("assigned_for_text");
                                SearchDetailPrefs.getInstance().place = obj.getString("place");
                                SearchDetailPrefs.getInstance().placeLoc = obj.getString("place_loc");
                                SearchDetailPrefs.getInstance().lastCheckoutOn = obj.getString("last_checkout_on");
                                SearchDetailPrefs.getInstance().expectedCheckin = obj.getString("expected_checkin");
                                SearchDetailPrefs.getInstance().purchasePrice = obj.getString("purchase_cost_format");
                                SearchDetailPrefs.getInstance().recordCreatedAt = obj.getString("record_created_at");
                                SearchDetailPrefs.getInstance().amcExpireDate = obj.getString("amc_expire_date");
                                SearchDetailPrefs.getInstance().amcSupplier = obj.getString("amc_supp_name");
                                SearchDetailPrefs.getInstance().warrantyMonth = obj.getString("warranty_months");
                                SearchDetailPrefs.getInstance().notes = obj.getString("notes");
                                SearchDetailPrefs.getInstance().uuid = obj.getString("uuid");
                                SearchDetailPrefs.getInstance().orderNum = obj.getString("order_number");
                                SearchDetailPrefs.getInstance().purchaseCurrency = obj.getString("purchase_currency");
                                SearchDetailPrefs.getInstance().purchaseDate = obj.getString("device_purchase_date");
                                SearchDetailPrefs.getInstance().lasearId = obj.getString("leaser_id");
                                SearchDetailPrefs.getInstance().leaseStart = obj.getString("lease_start_date");
                                SearchDetailPrefs.getInstance().leaseEnd = obj.getString("lease_end_date");
                                SearchDetailPrefs.getInstance().warrantyStart = obj.getString("warranty_start_date");
                                SearchDetailPrefs.getInstance().warrantyStop = obj.getString("warranty_end_date");
                                SearchDetailPrefs.getInstance().warrantyStatus = obj.getString("warranty_status");
                                SearchDetailPrefs.getInstance().warrantyStatusText = obj.getString("warranty_status_text");
                                SearchDetailPrefs.getInstance().webDate = obj.getString("wed");
                                SearchDetailPrefs.getInstance().invoiceDate = obj.getString("inv");
                                SearchDetailPrefs.getInstance().webFormate = obj.getString("wed_format");
                                SearchDetailPrefs.getInstance().invoiceDateFormate = obj.getString("inv_format");
                                SearchDetailPrefs.getInstance().months = obj.getString("month");
                                SearchDetailPrefs.getInstance().endDate = obj.getString("end_format");
                                SearchDetailPrefs.getInstance().invoiceDateMain = obj.getString("invoice_date");
                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchase = obj.getString("is_warranty_basedon_purchase");
                                SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd = obj.getString("is_warranty_basedon_start_end_date");
                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice = obj.getString("is_warranty_basedon_purchase_invoice");
                                SearchDetailPrefs.getInstance().image = obj.getString("device_img");
                                // backPage is set to "dashoard" and saved with the rest of the
                                // record.
                                SearchDetailPrefs.getInstance().backPage = "dashoard";
                                SearchDetailPrefs.getInstance().saveSearch(AddNewDevicePage.this);

                                // The dialog is dismissed inside the loop, just before the detail
                                // screen starts.
                                checkingDialog.dismiss();
                                Intent detailPage = new Intent(AddNewDevicePage.this, DetailActivity.class);
                                detailPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(detailPage);
                            }
                            // The currency entries are copied in order and each one overwrites the
                            // last, so the final element's name and symbol are the ones kept.
                            JSONArray currencyArray = response.getJSONArray("purchase_currency");
                            for (int i = 0; i < currencyArray.length(); i++) {
                                JSONObject currencyObj = currencyArray.getJSONObject(i);
                                SearchDetailPrefs.getInstance().currencyName = currencyObj.getString("name");
                                SearchDetailPrefs.getInstance().currencyLogo = currencyObj.getString("symbol");
                                SearchDetailPrefs.getInstance().saveSearch(AddNewDevicePage.this);
                            }
                            // The form is cleared after the detail screen is started. This
                            // activity is not finished here, so it stays on the back stack with an
                            // emptied state.
                            resetFormData();
                        } catch (Exception err) {
                            err.printStackTrace();
                            checkingDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkingDialog.dismiss();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                checkingDialog.dismiss();
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    AlertDialog alert = new AlertDialog.Builder(AddNewDevicePage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences pref = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.clear();
                                    edit.commit();
                                    Intent flgMxn = new Intent(AddNewDevicePage.this, MainActivity.class);
                                    startActivity(flgMxn);
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Both branches send the same "apptoken" and Content-Type headers; the session
                // token is added only when it is non-empty.
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                }
                return headers;
            }
        };
        assetLookupRequestQueue = Volley.newRequestQueue(this);
        assetLookupRequestQueue.add(jsonObjReq);
    }

    /**
     * Handles a successful result for REQUEST_CODE, the code the camera button uses. With no
     * output URI in the capture intent, the camera returns a small bitmap in the "data" extra, and
     * that bitmap is what gets saved and uploaded. A cancelled result shows "User Cancel!".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // The camera hands back its picture in the "data" extra, and that bitmap is both
                // saved to disk and shown as the preview.
                capturedBitmap = (Bitmap) data.getExtras().get("data");
                String randomImageName = generateImageName("png");
                File storageDir = new File(getExternalFilesDir(null), "storage");
                // A missing "storage" path, or one that exists as a plain file, is deleted and
                // then recreated as a directory.
                if (!storageDir.isDirectory()) {
                    storageDir.delete();
                    storageDir.mkdirs();
                }
                try {
                    // Each capture overwrites imagePath and imageFileName, so only the latest
                    // photo is uploaded, while capturedImagePaths keeps every saved path.
                    imagePath = storageDir.getPath() + File.separator + randomImageName;
                    imageFileName = randomImageName;
                    File myPath = new File(storageDir.getPath() + File.separator + randomImageName);
                    myPath.createNewFile();
                    Log.e("SITM", myPath.getPath());
                    FileOutputStream fos = new FileOutputStream(myPath);
                    // PNG is lossless, so the quality value 100 is ignored by Bitmap.compress for
                    // this format.
                    capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    capturedImagePaths.add(myPath.getAbsolutePath());
                    Log.e("SITM", capturedImagePaths.toString());
                } catch (Exception e) {
                    Log.e("SITM", e.getMessage());
                    e.printStackTrace();
                }
                devicePhotoView.setImageBitmap(capturedBitmap);
                devicePhotoView.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(AddNewDevicePage.this, "User Cancel!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back button is enabled again first, because its click handler disables it before
        // calling this method.
        addDeviceButton.setEnabled(true);
        // Picker markers are cleared whether or not the user confirms, so choosing "No" also
        // leaves them blank.
        resetPickerState();
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_close_red)
                .setCancelable(false)
                .setTitle("Are you sure to close add new device ?")
                .setMessage("If you exit changed (or) add data will clear ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes deletes saved photos and clears the form state before leaving, so a
                        // later visit starts empty.
                        clearStorageDir();
                        resetFormData();
                        // The target screen depends on the sourcePage stored in DeviceFormState.
                        // Only "DeviceListpage", compared case-insensitively, goes back to the
                        // list; any other value opens dashoard.
                        if (DeviceFormState.getInstance().sourcePage.equalsIgnoreCase("DeviceListpage")) {
                            Intent intent = new Intent(AddNewDevicePage.this, DeviceListpage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            // sourcePage is blanked in memory only, since no save follows this
                            // assignment.
                            DeviceFormState.getInstance().sourcePage = "";
                            finish();
                        } else {
                            Intent intent = new Intent(AddNewDevicePage.this, dashoard.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // setFlags replaces the flags set on the previous line, so only
                            // FLAG_ACTIVITY_CLEAR_TOP remains. This branch does not call finish;
                            // CLEAR_TOP closes this page only when dashoard is already below it on
                            // the stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_device_page);

        // On Lollipop and later the status bar is drawn in the BLACK colour resource instead of
        // being translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        // The non-short-circuit | evaluates all three tests. An empty token or the literal text
        // "null" in any case sends the user to Splashpage on a fresh task, and the form is never
        // bound.
        if ((SessionPrefs.getInstance().token.length() < 1) | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent loginState = new Intent(getApplicationContext(), Splashpage.class);
            loginState.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginState);
            finish();
        } else {
            // bindViews runs only for a signed-in session, so every view field stays null on the
            // redirect path and this page finishes right away.
            bindViews();
        }
    }

    /**
     * Blanks the target-field markers in both stores and saves each, so a picker opened later does
     * not write into a field chosen before.
     */
    protected void resetPickerState() {
        DeviceFormState.getInstance().pickerField = "";
        DeviceFormState.getInstance().save(AddNewDevicePage.this);
        AppSessionStore.getInstance().myValues = "";
        AppSessionStore.getInstance().pageWise = "";
        AppSessionStore.getInstance().saveAll(AddNewDevicePage.this);
    }

    /**
     * Recomputes section visibility from statusId, assignedFor and deviceFromId, and clears error
     * marks on filled fields. It first resets to the default layout (deployed hidden, stock place
     * shown and enabled), then applies the rules below.
     */
    public void updateFieldVisibility() {
        companyButton.setBackgroundResource(R.drawable.round_input_box);
        locationButton.setBackgroundResource(R.drawable.round_input_box);
        statusButton.setBackgroundResource(R.drawable.round_input_box);
        checkoutPlaceButton.setBackgroundResource(R.drawable.round_input_box);
        checkoutUserButton.setBackgroundResource(R.drawable.round_input_box);

        deployedLayout.setVisibility(View.GONE);
        stockPlaceLayout.setVisibility(View.VISIBLE);
        stockPlaceButton.setEnabled(true);

        // Only a non-empty status caption enables these rules. Status "8" shows the deployed
        // section and hides stock place, "7" or "9" hide stock place only, and any other id keeps
        // the defaults.
        if (statusButton.getText().toString().length() > 0) {
            if (statusId.equalsIgnoreCase("8")) {
                deployedLayout.setVisibility(View.VISIBLE);
                stockPlaceLayout.setVisibility(View.GONE);
                stockPlaceButton.setEnabled(false);
            } else if (statusId.equalsIgnoreCase("7") || statusId.equalsIgnoreCase("9")) {
                stockPlaceLayout.setVisibility(View.GONE);
                stockPlaceButton.setEnabled(false);
            }
        }

        if (deployedLayout.getVisibility() == View.VISIBLE) {
            checkoutToButton.setText(DeviceFormState.getInstance().checkoutToName);
            assignedFor = DeviceFormState.getInstance().assignedForId;
            // assignedFor "1" shows the checkout user row and "2" the checkout place row. Any
            // other value leaves both rows as they already were.
            if (assignedFor.equalsIgnoreCase("1")) {
                checkoutUserLayout.setVisibility(View.VISIBLE);
                checkoutPlaceLayout.setVisibility(View.GONE);
            }
            if (assignedFor.equalsIgnoreCase("2")) {
                checkoutPlaceLayout.setVisibility(View.VISIBLE);
                checkoutUserLayout.setVisibility(View.GONE);
            }
        }

        // With a device-from caption present, id "1" shows the contract section and every other id
        // hides it. Without a caption, the section's visibility is left unchanged.
        if (deviceFromButton.getText().toString().length() > 0) {
            if (deviceFromId.equalsIgnoreCase("1")) {
                contractDataLayout.setVisibility(View.VISIBLE);
            } else if (!"1".equals(deviceFromId)) {
                contractDataLayout.setVisibility(View.GONE);
            }
        }

        // Boxes are only ever ticked here, never unticked. setChecked does not fire the boxes'
        // click listeners, so the stored flags are not saved again.
        if (DeviceFormState.getInstance().requestableFlag.equalsIgnoreCase("1")) {
            requestableCheckBox.setChecked(true);
        }
        if (DeviceFormState.getInstance().highPriorityFlag.equalsIgnoreCase("1")) {
            highPriorityCheckBox.setChecked(true);
        }

        // Error marks are hidden once their fields have text, but they are not shown here when the
        // fields are empty.
        if (companyButton.getText().toString().length() > 0) {
            companyErrorView.setVisibility(View.GONE);
        }
        if (locationButton.getText().toString().length() > 0) {
            locationErrorView.setVisibility(View.GONE);
        }
        if (statusButton.getText().toString().length() > 0) {
            statusErrorView.setVisibility(View.GONE);
        }
        if (serialField.getText().toString().length() > 0) {
            serialErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the main picker selections from DeviceFormState into buttons and ids, then recomputes
     * visibility, since a new status or device-from choice can show or hide sections.
     */
    public void restoreMainFields() {
        purchaseReferenceButton.setText(DeviceFormState.getInstance().purchaseReferenceName);
        purchaseReferenceId = DeviceFormState.getInstance().purchaseReferenceId;
        statusButton.setText(DeviceFormState.getInstance().statusName);
        statusId = DeviceFormState.getInstance().statusId;
        assetOwnerButton.setText(DeviceFormState.getInstance().assetOwnerName);
        assetOwnerId = DeviceFormState.getInstance().assetOwnerId;
        checkoutUserButton.setText(DeviceFormState.getInstance().checkoutUserName);
        checkoutUserId = DeviceFormState.getInstance().checkoutUserId;
        companyButton.setText(DeviceFormState.getInstance().companyName);
        companyId = DeviceFormState.getInstance().companyId;
        locationButton.setText(DeviceFormState.getInstance().locationName);
        locationId = DeviceFormState.getInstance().locationId;
        stockPlaceButton.setText(DeviceFormState.getInstance().stockPlaceName);
        stockPlaceId = DeviceFormState.getInstance().stockPlaceId;
        deviceFromButton.setText(DeviceFormState.getInstance().deviceFromName);
        deviceFromId = DeviceFormState.getInstance().deviceFromId;
        checkoutToButton.setText(DeviceFormState.getInstance().checkoutToName);
        assignedFor = DeviceFormState.getInstance().assignedForId;
        checkoutPlaceButton.setText(DeviceFormState.getInstance().checkoutPlaceName);
        checkoutPlaceId = DeviceFormState.getInstance().checkoutPlaceId;

        contractReferenceButton.setText(DeviceFormState.getInstance().leaseName);
        leaseId = DeviceFormState.getInstance().leaseId;
        updateFieldVisibility();
    }

    /**
     * Copies both supplier selections back from DeviceFormState. Supplier choices do not affect
     * any section, so visibility is not recomputed.
     */
    public void restoreSupplierFields() {
        amcSupplierButton.setText(DeviceFormState.getInstance().amcSupplierName);
        amcSupplierId = DeviceFormState.getInstance().amcSupplierId;
        supplierButton.setText(DeviceFormState.getInstance().supplierName);
        supplierId = DeviceFormState.getInstance().supplierId;
    }

    /**
     * Copies the currency name, id and symbol back from DeviceFormState, even though the currency
     * picker is set up through AppSessionStore.
     */
    public void restoreCurrencyFields() {
        purchaseCurrencyButton.setText(DeviceFormState.getInstance().purchaseCurrencyName);
        purchaseCurrencyId = DeviceFormState.getInstance().purchaseCurrencyId;
        currencyIcon.setText(DeviceFormState.getInstance().currencySymbol);
    }

    /**
     * Copies the model back and, when one is set, clears its error and reloads the custom fields.
     * Unlike bindViews, there is no connection check before the fetch. fetchCustomFields also
     * clears any custom field values entered for the previous model.
     */
    public void restoreModelField() {
        modelButton.setText(DeviceFormState.getInstance().modelName);
        modelId = DeviceFormState.getInstance().modelId;

        modelButton.setBackgroundResource(R.drawable.round_input_box);
        if (modelButton.getText().toString().length() > 0) {
            assetLookupUrl = ApiUrls.customFieldsUrl + DeviceFormState.getInstance().modelId;
            modelErrorView.setVisibility(View.GONE);
            fetchCustomFields();
        }
    }
}
