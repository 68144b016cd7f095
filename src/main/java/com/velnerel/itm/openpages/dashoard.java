/*
 * Runs the main screen after login. It checks the stored session token, binds the layout, and then
 * fetches either the admin or the user dashboard JSON, chosen by the session's admin and super
 * user flags. The parsed counts and lists are cached in DashboardPrefs and then rendered. Separate
 * Volley requests fill SessionPrefs and DashboardPrefs with pick lists, currency and ticket filter
 * options, and on first run the device's identifiers are posted. Drawer items, cards and icons
 * start other pages, often after writing values into shared singletons or preference files;
 * one-time welcome dialogs and guided tours are gated by boolean flags in named preference files.
 */
package com.velnerel.itm.openpages;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.BuildConfig;
import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.DeviceListPages.DeviceListpage;
import com.velnerel.itm.NagivationPages.MyitemsFolder.myitems;
import com.velnerel.itm.NagivationPages.Profilepagenoedit;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.NagivationPages.StatusBoard;
import com.velnerel.itm.NagivationPages.change_password;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities.BulkUpdateTransferActivity;
import com.velnerel.itm.NewScannerActivities.BulkScannerActivity;
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;
import com.velnerel.itm.ProcurementsPages.ProcurementPagemain.Procurement_Requests;
import com.velnerel.itm.R;
import com.velnerel.itm.ScannedBarcodeActivity;
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.TicketingPages.TicketlistPages.SelectedTicketData;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.DashboardPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.picker.DeviceFormState;
import com.velnerel.itm.openpages.adapters.DeviceAdapter;
import com.velnerel.itm.openpages.adapters.DeviceItem;
import com.velnerel.itm.openpages.adapters.ServiceAdapter;
import com.velnerel.itm.openpages.adapters.ServiceItem;
import com.squareup.picasso.Picasso;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;
import com.squareup.picasso.RequestCreator;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServiceAdapter.OnServiceClickListener so the recent-tickets list can report a tapped
 * row's position to onItemClick. This activity is registered as that listener only after the
 * ticket list has been built from a dashboard response.
 */
public class dashoard extends AppCompatActivity implements ServiceAdapter.OnServiceClickListener {

    /**
     * The drawer, its toggle and the navigation view are assigned only in initViews, so they stay
     * null when onCreate sends the user back to Splashpage instead.
     */
    private DrawerLayout dl;
    private ActionBarDrawerToggle toggle;
    private NavigationView nv;
    private TextView userEmailText, navUserNameText, myTicketsPercentText, deviceAddText, bulkText;
    /**
     * Filled by saveSessionPrefs from SessionPrefs and ApiUrls just before being copied into the
     * autoperf preference file.
     */
    private String token, userName, userLogoUrl, profilePictureUrl, mainUrl;
    private SharedPreferences autoPerfPrefs;
    private SharedPreferences ticketPrefs;
    private LinearLayout myItemsCard, adminCard, ticketLayout, recentUpdatesLayout, checkinCheckoutLayout, deviceAddLayout, bulkLayout;
    private ImageView openBarcodeIcon, navProfileImage, ticketIcon, deviceAddIcon, scanBarIcon, helpIcon, bulkIcon;
    private AppBarLayout scanToolbar;
    private EditText searchEditText;
    private TextView searchValues;
    private ProgressBar statusBoardProgress, serviceTicketsProgress;
    private TextView criticalCountText, highCountText, mediumCountText, lowCountText;
    private ProgressBar criticalProgress, highProgress, mediumProgress, lowProgress;
    /**
     * These text views are the hand-off between collecting and sending device identity:
     * collectDeviceInfo writes them, and postDeviceInfo's getParams reads their text back when the
     * request body is built.
     */
    private TextView deviceNameText, osVersionText, modelText, manufacturerText, serialText, imei1Text, imei2Text, androidIdText,
            uuidText, imsiText, meidText, esnText, devicePlatformText;
    private CardView serviceCard;
    private CardView ticketChartCard;

    ServiceAdapter ticketListAdapter;
    DeviceAdapter deviceListAdapter;

    /**
     * Created empty in initViews; the show methods append one DeviceItem per check-in or check-out
     * record and hand the list to a new DeviceAdapter.
     */
    ArrayList<DeviceItem> deviceRecords;
    /**
     * Both the backing list of ticketListAdapter and the lookup used by onItemClick, so an adapter
     * position indexes straight into it.
     */
    ArrayList<ServiceItem> ticketRecords;

    RecyclerView deviceRecyclerView, ticketRecyclerView;

    /**
     * The first four are filled for regular users by showUserDashboard and the rest for admins by
     * showAdminDashboard; which group gets values depends on the role check in initViews.
     */
    private TextView totalDeviceCountText, totalAccessoriesCountText, totalComponentsCountText, totalLicensesCountText,
            totalAdminDeviceCountText, readyToDeployCountText, adminLicensesCountText, inventoryCountText, accessoryCountText,
            availAccessoryCountText, openTicketsCountText, resolvedTodayCountText, onHoldTicketsCountText, waitingResponseCountText;

    /**
     * Created and shown by whichever dashboard load runs. It is dismissed on a network error, on a
     * parse failure, or partway through the show method once the counts are set.
     */
    private ProgressDialog loadingDialog;

    /**
     * Holds a PackageManager permission result. The starting -1 equals PERMISSION_DENIED;
     * initViews overwrites it with a real check, and onRequestPermissionsResult can raise it to
     * granted.
     */
    int phonePermissionState = -1;

    private int[] chartColors = {Color.rgb(241, 199, 99), Color.rgb(48, 186, 243), Color.rgb(252, 144, 144)};
    private int[] alertColors = {Color.rgb(252, 13, 13), Color.rgb(25, 25, 112), Color.rgb(252, 228, 4), Color.rgb(50, 252, 10)};

    /**
     * Fetches service-ticket filter lists and, only when status reads success in any letter case,
     * stores six arrays from the response into DashboardPrefs fields in memory. The key-to-field
     * pairs are used as they stand, for example statuses into licenseJson. A missing key throws
     * inside the try, so fields assigned before it keep their new arrays and later ones keep their
     * old values. Any other status leaves all six untouched.
     */
    private void loadFilterOptions() {
        Request<String> request = new StringRequest(com.android.volley.Request.Method.GET, ApiUrls.serviceTicketFilterOptionsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        DashboardPrefs.getInstance().licenseJson = object.getJSONArray("statuses");
                        DashboardPrefs.getInstance().accessoryJson = object.getJSONArray("priorities");
                        DashboardPrefs.getInstance().componentJson = object.getJSONArray("ticket_handlers");
                        DashboardPrefs.getInstance().assetJson = object.getJSONArray("ticket_creators");
                        DashboardPrefs.getInstance().reportJson = object.getJSONArray("filter_by_dates_opts");
                        DashboardPrefs.getInstance().alertJson = object.getJSONArray("creatorLogger");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SITM", "FilterResult :" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are sorted in three steps: ServerError first, then any error whose
                // toString names NoConnectionError, and everything else, auth failures included,
                // gets the timeout message. The substring test works because Throwable.toString
                // starts with the runtime class name.
                if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(dashoard.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG);
                    toast.show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast toast = Toast.makeText(dashoard.this, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(dashoard.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it sends the request, so the token is read from
                // SessionPrefs at that moment, not when the request object is built.
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Each call builds a fresh RequestQueue and keeps it in filterRequestQueue, replacing any
        // earlier one; the other loaders do the same with their own fields.
        filterRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // A 2000 ms timeout with zero retries and a backoff multiplier of 1.0 allows exactly one
        // attempt, so a server slower than two seconds reaches the error listener's last branch.
        // Caching is off, so every dashboard start fetches fresh options.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
        request.setShouldCache(false);
        filterRequestQueue.add(request);
    }

    /**
     * Posts the identifiers shown in the device info text views to the app platform endpoint. It
     * takes no inputs of its own: collectDeviceInfo must fill the views first, because getParams
     * reads their text only when Volley builds the body. A successful response is only logged.
     */
    private void postDeviceInfo() {
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, ApiUrls.updateAppPlatformUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("SITM", "SUCCESS : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast toast;
                // Unlike the loaders, this listener has its own TimeoutError branch and a fallback
                // that shows the raw error text; each branch builds one toast, and it is shown
                // once below.
                if (error instanceof ServerError) {
                    toast = Toast.makeText(dashoard.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG);

                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    toast = Toast.makeText(dashoard.this, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG);
                } else if (error instanceof TimeoutError) {
                    toast = Toast.makeText(dashoard.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);

                } else {
                    toast = Toast.makeText(dashoard.this, "error" + error, Toast.LENGTH_LONG);

                }
                toast.show();

            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Most values are copied from the views as displayed, so on Android Q and above
                // serial, imei and imsi arrive as the empty strings collectDeviceInfo wrote. meid,
                // esn and device_platform are sent as empty strings here whatever their views
                // hold.
                params.put("name", deviceNameText.getText().toString());
                params.put("osVersion", osVersionText.getText().toString());
                params.put("uuid", uuidText.getText().toString());
                params.put("manufacturer", manufacturerText.getText().toString());
                params.put("model", modelText.getText().toString());
                params.put("serial", serialText.getText().toString());
                params.put("imei", imei1Text.getText().toString());
                params.put("meid", "");
                params.put("esn", "");
                params.put("imsi", imsiText.getText().toString());
                params.put("android_id", androidIdText.getText().toString());
                params.put("device_platform", "");
                return params;
            }
        };
        deviceRequestQueue = Volley.newRequestQueue(this);
        deviceRequestQueue.add(postRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, since every findViewById there looks up views
        // in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashoard);

        // From Lollipop on, the window is told to draw its own status bar background and the
        // translucent flag is cleared, so the black colour set here is what shows; older versions
        // keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        // A token passes only if it has at least three characters and is not, ignoring case, the
        // text null. For example ab fails the length test, while NULL passes the length test but
        // fails the last one. A failing token starts Splashpage and finishes this screen before
        // any view is bound or any request is sent.
        if (SessionPrefs.getInstance().token.length() >= 3 && !SessionPrefs.getInstance().token.equalsIgnoreCase("") && !SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            initViews();
        } else {
            Intent i = new Intent(getApplicationContext(), Splashpage.class);
            // CLEAR_TASK together with NEW_TASK empties the existing task, so pressing back on
            // Splashpage cannot return to this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }

        Log.d("SITM", "VERSION CODE : " + BuildConfig.VERSION_CODE + " , VERSION NAME : " + BuildConfig.VERSION_NAME + " , APPLICATION ID : " + BuildConfig.APPLICATION_ID);
    }

    /**
     * Binds all views, picks admin or user mode, wires every listener and then starts the
     * background loads. onCreate calls it only after the token check passes. The dashboard load is
     * started before the listeners are set, which is harmless: Volley delivers responses on the
     * main thread, so they cannot run until this method returns.
     */
    public void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar_dashboard);
        setSupportActionBar(toolbar);

        dl = findViewById(R.id.dl);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, dl, toolbar, R.string.Open, R.string.Close);
        dl.addDrawerListener(toggle);
        toggle.syncState();
        majorCountText = findViewById(R.id.major);
        operationalCountText = findViewById(R.id.opertional);
        partialCountText = findViewById(R.id.partical);
        performanceCountText = findViewById(R.id.performance);
        statusBoardValueText = findViewById(R.id.statusboard_value);
        resolvedCountText = findViewById(R.id.tot_resolved);
        notResolvedCountText = findViewById(R.id.tot_not_resolved);
        myTicketsPercentText = findViewById(R.id.my_tot_tic_value);
        scanToolbar = (AppBarLayout) findViewById(R.id.scan_toolbar);
        openBarcodeIcon = findViewById(R.id.openbarcode);
        nv = (NavigationView) findViewById(R.id.nv);
        // The profile picture, name and email sit in the navigation header, so they are looked up
        // inside header view 0 rather than in the activity layout.
        View headerView = nv.getHeaderView(0);
        navProfileImage = headerView.findViewById(R.id.nav_imageprofile);
        navUserNameText = headerView.findViewById(R.id.nav_user_name);
        userEmailText = headerView.findViewById(R.id.user_email_data);
        statusBoardProgress = findViewById(R.id.progressBar_statusboard);
        serviceTicketsProgress = findViewById(R.id.progressBar_services_ticket);
        myItemsCard = findViewById(R.id.myitem_card);
        adminCard = findViewById(R.id.admin_card);

        criticalCountText = findViewById(R.id.ticket_critical);
        highCountText = findViewById(R.id.ticket_high);
        mediumCountText = findViewById(R.id.ticket_medium);
        lowCountText = findViewById(R.id.ticket_low);

        criticalProgress = findViewById(R.id.progressBar_critical);
        highProgress = findViewById(R.id.progressBar_high);
        mediumProgress = findViewById(R.id.progressBar_medium);
        lowProgress = findViewById(R.id.progressBar_low);

        deviceNameText = findViewById(R.id.device_info_devicename);
        osVersionText = findViewById(R.id.device_info_osVersion);
        modelText = findViewById(R.id.device_info_model);
        manufacturerText = findViewById(R.id.device_info_manufacturer);
        serialText = findViewById(R.id.device_info_serial);
        imei1Text = findViewById(R.id.device_info_imei1);
        imei2Text = findViewById(R.id.device_info_imei2);
        androidIdText = findViewById(R.id.device_info_androidId);
        uuidText = findViewById(R.id.device_info_uuid);
        imsiText = findViewById(R.id.device_info_imsi);
        meidText = findViewById(R.id.device_info_meid);
        esnText = findViewById(R.id.device_info_esn);
        devicePlatformText = findViewById(R.id.device_info_device_platform);

        serviceCard = findViewById(R.id.service_card_bar);
        ticketLayout = findViewById(R.id.ticket_layout);
        ticketChartCard = findViewById(R.id.ticket_prog_chart);

        totalDeviceCountText = findViewById(R.id.total_device_count);
        totalAccessoriesCountText = findViewById(R.id.total_accessories_count);
        totalComponentsCountText = findViewById(R.id.total_components_count);
        totalLicensesCountText = findViewById(R.id.total_licences_count);

        totalAdminDeviceCountText = findViewById(R.id.total_admin_device_count);
        readyToDeployCountText = findViewById(R.id.total_admin_readyto_deploy_count);
        adminLicensesCountText = findViewById(R.id.total_admin_licences_count);
        inventoryCountText = findViewById(R.id.assets_in_inventory_count);
        accessoryCountText = findViewById(R.id.total_accessory_count);
        availAccessoryCountText = findViewById(R.id.avail_accessory_count);
        openTicketsCountText = findViewById(R.id.open_tickets_count);
        resolvedTodayCountText = findViewById(R.id.resolved_tickets_today_count);
        onHoldTicketsCountText = findViewById(R.id.tickets_onhold_count);
        waitingResponseCountText = findViewById(R.id.tickets_waiting_for_response_count);

        ticketIcon = findViewById(R.id.ticket_icon);
        deviceAddIcon = findViewById(R.id.device_add_icon);
        scanBarIcon = findViewById(R.id.scan_bar_icon);
        helpIcon = findViewById(R.id.help_icon);
        searchValues = findViewById(R.id.searchvalues);
        searchEditText = findViewById(R.id.edt_search_main);
        deviceRecyclerView = findViewById(R.id.recycle_view_device);
        ticketRecyclerView = findViewById(R.id.recycle_view_ticket);
        recentUpdatesLayout = findViewById(R.id.recently_updates);
        checkinCheckoutLayout = findViewById(R.id.chcekin_checkout);
        deviceAddLayout = findViewById(R.id.device_add_layout);
        bulkLayout = findViewById(R.id.bulk_layout);
        bulkIcon = findViewById(R.id.bulk_icon);
        deviceAddText = findViewById(R.id.device_add_text);
        bulkText = findViewById(R.id.bulk_text);

        // Records in ScanPrefs that scanning starts from the dashboard and saves it at once,
        // before any scanner page can be opened from this screen.
        ScanPrefs.getInstance().fromDashboard = "yes";
        ScanPrefs.getInstance().save(getApplicationContext());

        // Both lists are created once per initViews call; the show methods only append to them and
        // wrap them in new adapters.
        deviceRecords = new ArrayList<DeviceItem>();
        ticketRecords = new ArrayList<ServiceItem>();

        // Read once here; collectDeviceInfo later tests this cached value, not a fresh permission
        // check.
        phonePermissionState = ContextCompat.checkSelfPermission(dashoard.this, Manifest.permission.READ_PHONE_STATE);

        // A profile image value of four characters or fewer is treated as absent and the header
        // keeps its layout image; otherwise Picasso loads it, scaled and cropped to fill the
        // ImageView.
        if (SessionPrefs.getInstance().profileImg.length() > 4) {
            RequestCreator c = Picasso.get().load(SessionPrefs.getInstance().profileImg);
            c.fit();
            c.centerCrop();
            c.into(navProfileImage);
        }


        // The priority bars have a fixed maximum of 100 but receive raw ticket counts, so a count
        // of 37 fills 37 percent, and ProgressBar clamps anything above 100 to a full bar.
        criticalProgress.setMax(100);
        lowProgress.setMax(100);
        mediumProgress.setMax(100);
        highProgress.setMax(100);

        navUserNameText.setText(SessionPrefs.getInstance().username);
        userEmailText.setText(SessionPrefs.getInstance().email);


        // If either admin or super user equals 1, ignoring case, the admin layout and
        // loadAdminDashboard are used; any other value gets the my-items card and
        // loadUserDashboard. Exactly one of the two loads runs, and each shows the loading dialog.
        if (SessionPrefs.getInstance().admin.equalsIgnoreCase("1") || SessionPrefs.getInstance().superUser.equalsIgnoreCase("1")) {
            scanBarIcon.setVisibility(View.VISIBLE);
            deviceAddIcon.setVisibility(View.VISIBLE);
            adminCard.setVisibility(View.VISIBLE);

            loadAdminDashboard();
        } else {
            myItemsCard.setVisibility(View.VISIBLE);

            loadUserDashboard();
        }

        // Several views share one destination: the my-items card and its drawer item both call
        // openMyItems, and the service card, the ticket layout and the chart card all call
        // openServiceTickets.
        myItemsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyItems();
            }
        });

        serviceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceTickets();
            }
        });

        ticketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceTickets();
            }
        });

        ticketChartCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceTickets();
            }
        });

        deviceAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddDevice();
            }
        });

        // The layout and text around the add-device icon forward their taps with performClick, so
        // all three run the icon's single listener and the add-device setup lives in one place.
        deviceAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceAddIcon.performClick();
            }
        });

        deviceAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceAddIcon.performClick();
            }
        });

        // Each tap builds a new dialog with six radio options and rebinds the bulk dialog fields
        // to its views, so those fields always point at the most recently opened dialog.
        // setCancelable(false) blocks back and outside taps, which leaves Cancel as the way this
        // code dismisses it.
        bulkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(dashoard.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_bulk_scan);
                dialog.setCancelable(false);
                // The width is set after setContentView so the dialog spans the screen; the height
                // wraps the radio list.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                bulkOkButton = dialog.findViewById(R.id.ok_radio_submit);
                bulkCancelButton = dialog.findViewById(R.id.cancel_radio_submit);
                bulkRadioGroup = dialog.findViewById(R.id.radioGroup);
                checkinRadio = dialog.findViewById(R.id.checkin_radio);
                checkoutRadio = dialog.findViewById(R.id.checkout_radio);
                createTransferRadio = dialog.findViewById(R.id.create_transfer_radio);
                updateTransferRadio = dialog.findViewById(R.id.update_transfer_radio);
                receivedTransferRadio = dialog.findViewById(R.id.received_transfer_radio);
                verifyAuditRadio = dialog.findViewById(R.id.verify_audit_radio);
                bulkOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getCheckedRadioButtonId gives -1 when nothing is checked;
                        // findViewById(-1) then returns null, and the test below keeps getText
                        // from being called on those nulls. Otherwise all six fields are pointed
                        // at the one checked button, so every if that follows reads that button's
                        // label. For example, with the Verify Audit button checked, only the last
                        // test matches.
                        int selectedId = bulkRadioGroup.getCheckedRadioButtonId();
                        checkinRadio = dialog.findViewById(selectedId);
                        checkoutRadio = dialog.findViewById(selectedId);
                        createTransferRadio = dialog.findViewById(selectedId);
                        updateTransferRadio = dialog.findViewById(selectedId);
                        receivedTransferRadio = dialog.findViewById(selectedId);
                        verifyAuditRadio = dialog.findViewById(selectedId);
                        if (selectedId == -1) {
                            Toast.makeText(dashoard.this, "Nothing selected", Toast.LENGTH_SHORT).show();
                        } else {
                            // The tests use contains and are separate ifs rather than else-if, so
                            // a label holding more than one of these phrases would start more than
                            // one page. Each branch stores the action in ScanPrefs and saves it
                            // before starting the page.
                            if (checkinRadio.getText().toString().contains("Check In")) {
                                ScanPrefs.getInstance().bulkAction = "Check In";
                                ScanPrefs.getInstance().save(getApplicationContext());
                                Intent scanIntent = new Intent(dashoard.this, BulkScannerActivity.class);
                                startActivity(scanIntent);
                            }
                            if (checkoutRadio.getText().toString().contains("Check Out")) {
                                ScanPrefs.getInstance().bulkAction = "Check Out";
                                ScanPrefs.getInstance().save(getApplicationContext());
                                Intent scanIntent = new Intent(dashoard.this, BulkScannerActivity.class);
                                startActivity(scanIntent);
                            }
                            if (createTransferRadio.getText().toString().contains("Create Transfer")) {
                                ScanPrefs.getInstance().bulkAction = "Create Transfer";
                                ScanPrefs.getInstance().save(getApplicationContext());
                                Intent scanIntent = new Intent(dashoard.this, BulkScannerActivity.class);
                                startActivity(scanIntent);
                            }
                            // Update Transfer is the one action sent to BulkUpdateTransferActivity
                            // instead of BulkScannerActivity, and its intent adds
                            // FLAG_ACTIVITY_MULTIPLE_TASK.
                            if (updateTransferRadio.getText().toString().contains("Update Transfer")) {
                                ScanPrefs.getInstance().bulkAction = "Update Transfer";
                                ScanPrefs.getInstance().save(getApplicationContext());
                                Intent scanIntent = new Intent(dashoard.this, BulkUpdateTransferActivity.class);
                                scanIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(scanIntent);
                            }
                            if (receivedTransferRadio.getText().toString().contains("Received Transfer")) {
                                ScanPrefs.getInstance().bulkAction = "Received Transfer";
                                ScanPrefs.getInstance().save(getApplicationContext());
                                Intent scanIntent = new Intent(dashoard.this, BulkScannerActivity.class);
                                startActivity(scanIntent);
                                Log.i("SITM", "Received Transfer");
                            }
                            if (verifyAuditRadio.getText().toString().contains("Verify Audit")) {
                                ScanPrefs.getInstance().bulkAction = "Verify Audit";
                                ScanPrefs.getInstance().save(getApplicationContext());
                                Intent scanIntent = new Intent(dashoard.this, BulkScannerActivity.class);
                                startActivity(scanIntent);
                                Log.i("SITM", "Verify Audit");
                            }
                        }
                    }

                });
                bulkCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Like the add-device views, the bulk layout and its text forward to the bulk icon, so the
        // dialog is built in one listener.
        bulkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bulkIcon.performClick();
            }
        });

        bulkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bulkIcon.performClick();
            }
        });

        ticketIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before CreateTicket opens, the text Back to dashboard is stored in
                // DashboardPrefs.createTicketUrl and saved through saveTicketPrefs, so it is
                // written before the next page starts.
                Intent i = new Intent(dashoard.this, CreateTicket.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                DashboardPrefs.getInstance().createTicketUrl = "Back to dashboard";
                DashboardPrefs.getInstance().saveTicketPrefs(dashoard.this);
                startActivity(i);
            }
        });

        scanBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the search bar. Hiding it also closes the soft keyboard. Showing it
                // starts the search tour only while DSearchShowCase in seach_DIALOG_BOX is true;
                // that flag defaults to true and showSearchTour sets it false, so the bar shows
                // the tour by itself only once until that file is cleared.
                if (scanToolbar.getVisibility() == View.VISIBLE) {
                    scanToolbar.setVisibility(View.GONE);
                    hideKeyboard();
                } else {
                    scanToolbar.setVisibility(View.VISIBLE);
                    SharedPreferences pref = getSharedPreferences("seach_DIALOG_BOX", MODE_PRIVATE);
                    boolean showcase = pref.getBoolean("DSearchShowCase", true);
                    if (showcase) {
                        showSearchTour();
                    }
                }
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help dialog replays a tour without reading the once-only flags. It picks the
                // search tour if the search bar is open, otherwise the admin tour for an admin or
                // super user, otherwise the home tour. Each tour still writes its own flag false.
                AlertDialog.Builder a_builder = new AlertDialog.Builder(dashoard.this);
                a_builder.setIcon(R.drawable.ic_help_yellow)
                        .setTitle("User Guide")
                        .setMessage("If you want to show the intro tour again ?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (scanToolbar.getVisibility() == View.VISIBLE) {
                                    showSearchTour();
                                } else {
                                    if (SessionPrefs.getInstance().admin.equalsIgnoreCase("1") || SessionPrefs.getInstance().superUser.equalsIgnoreCase("1")) {
                                        showDashboardTour();
                                    } else {
                                        showHomeTour();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();

            }
        });

        // Opens the barcode scanner page with a plain intent, so it keeps the default transition,
        // unlike the helpers below that add the no-animation flag.
        openBarcodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(dashoard.this, ScannedBarcodeActivity.class));
            }
        });

        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // The item is enabled first and disabled once its action is handled, until this
                // screen resumes. Logout and unknown ids return before that, so those items stay
                // enabled.
                int id = menuItem.getItemId();
                menuItem.setEnabled(true);
                switch (id) {
                    case R.id.status_board:
                        openStatusBoard();
                        break;
                    case R.id.my_items:
                        openMyItems();
                        break;
                    case R.id.service_tickets:
                        openServiceTickets();
                        break;
                    case R.id.procurement_requests:
                        // Procurement is started inline without the no-animation flag that the
                        // open helpers add.
                        startActivity(new Intent(dashoard.this, Procurement_Requests.class));
                        break;
                    case R.id.profile:
                        openProfile();
                        break;
                    case R.id.requestable_devices:
                        openRequestableDevices();
                        break;
                    case R.id.change_password:
                        openChangePassword();
                        break;
                    case R.id.out:
                        showLogoutDialog();
                        return true;
                    // Home calls restartActivity, which relaunches with this activity's own intent
                    // and extras.
                    case R.id.home:
                        restartActivity();
                        break;
                    default:
                        return true;
                }

                menuItem.setEnabled(false);
                return true;
            }
        });


        // A display_Value extra fills the search box and opens the search bar, but no search is
        // run until the user submits.
        if (getIntent().getStringExtra("display_Value") != null) {
            searchEditText.setText(getIntent().getStringExtra("display_Value"));
            scanToolbar.setVisibility(View.VISIBLE);
        }

        // The keyboard's search key forwards to searchValues' click listener, so both paths share
        // one validation. Returning true consumes the search action, and any other action returns
        // false so default handling goes on.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchValues.performClick();
                    return true;
                }
                return false;
            }
        });

        searchValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text picks the branch. For example, two spaces trim to nothing and
                // bring up the Please Enter data toast, while text with spaces around it is stored
                // trimmed in DashboardPrefs.devicePage and saved before DeviceListpage starts.
                if (searchEditText.getText().toString().trim().length() > 0) {
                    DashboardPrefs.getInstance().devicePage = searchEditText.getText().toString().trim().trim();
                    DashboardPrefs.getInstance().saveDevicePrefs(dashoard.this);

                    Intent i = new Intent(dashoard.this, DeviceListpage.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    // Set after startActivity, but the new page is created only after this click
                    // handler returns, so the value is already in memory by then; no save call
                    // writes it to disk here.
                    SearchDetailPrefs.getInstance().deviceListHeadingHide = "hide";
                } else if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter data", Toast.LENGTH_SHORT);
                    // The toast is placed at the top centre, offset by 55 and 35 pixels, and focus
                    // goes back to the empty search box.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 55, 35);
                    searchEditText.requestFocus();
                    toast.show();
                }
            }
        });

        // Both recent lists scroll sideways. setHasFixedSize tells RecyclerView that adapter
        // changes do not change the view's own size.
        deviceRecyclerView.setHasFixedSize(true);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        ticketRecyclerView.setHasFixedSize(true);
        ticketRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The device info flow runs while first in deviceprefs is true, and collectDeviceInfo
        // clears it. On M and above READ_PHONE_STATE must already be granted here; if it is not,
        // collectDeviceInfo is skipped, first stays true, and the check runs again on the next
        // start. Below M the permission is treated as granted.
        SharedPreferences deviceInfoPrefs = getSharedPreferences("deviceprefs", MODE_PRIVATE);
        boolean first = deviceInfoPrefs.getBoolean("first", true);

        if (first) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (phonePermissionState == PackageManager.PERMISSION_GRANTED) {
                    phonePermissionState = PackageManager.PERMISSION_GRANTED;
                    collectDeviceInfo();
                }
            } else {
                phonePermissionState = PackageManager.PERMISSION_GRANTED;
                collectDeviceInfo();
            }
        }

        // firstStart in the DIALOG file defaults to true. showWelcomeDialog writes false, and
        // logout empties that file apart from firstStart true, so the welcome shows again after
        // the next login.
        SharedPreferences pref = getSharedPreferences("DIALOG", MODE_PRIVATE);
        boolean isWelcomeDialog = pref.getBoolean("firstStart", true);
        if (isWelcomeDialog) {
            showWelcomeDialog();
        }

        // These calls start separate requests with no set order among their responses, except
        // saveSessionPrefs, which writes at once. loadConfig and loadCurrency set different
        // SessionPrefs fields and both end in saveCurrencyPrefs, so their saves can happen in
        // either order.
        loadConfig();
        loadPrioritiesStatuses();
        loadCurrency();
        saveSessionPrefs();
        loadFilterOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawer items disabled when their page was opened become usable again on return.
        if (nv != null) {
            for (int i = 0; i < nv.getMenu().size(); i++) {
                nv.getMenu().getItem(i).setEnabled(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled. A grant in the first result slot raises
        // phonePermissionState to granted, and a denial leaves the stored value as it was.
        // collectDeviceInfo is not called from here, so the new state matters only to a later
        // call.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phonePermissionState = PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation first. Yes calls finishAffinity, which finishes this
        // activity and those below it in the task that share its affinity, and then System.exit(0)
        // ends the process; No only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_close_red)
                .setTitle("Are you sure to exit")
                .setMessage("If you exit! App will be closed?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    /**
     * Copies session values and the server URL into fields and then into the autoperf file under
     * Token, MainUrl, MAINname, MAINlogo and PROFILEPICTURE. userName takes siteName and
     * userLogoUrl takes siteLogo. commit writes synchronously, so the file is updated before
     * initViews returns.
     */
    private void saveSessionPrefs() {
        token = SessionPrefs.getInstance().token;
        userName = SessionPrefs.getInstance().siteName;
        userLogoUrl = SessionPrefs.getInstance().siteLogo;
        profilePictureUrl = SessionPrefs.getInstance().profileImg;
        mainUrl = ApiUrls.serverUrl;
        autoPerfPrefs = getSharedPreferences("autoperf", MODE_PRIVATE);

        SharedPreferences.Editor autoPerfEditor = autoPerfPrefs.edit();
        autoPerfEditor.putString("Token", token);
        autoPerfEditor.putString("MainUrl", mainUrl);
        autoPerfEditor.putString("MAINname", userName);
        autoPerfEditor.putString("MAINlogo", userLogoUrl);
        autoPerfEditor.putString("PROFILEPICTURE", profilePictureUrl);
        autoPerfEditor.commit();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(dashoard.this, ServiceTicketsInfo.class);
        ServiceItem clickedItem = ticketRecords.get(position);
        intent.putExtra("ticket_back", "dashboard");
        intent.putExtra("ticketdashID", clickedItem.getTicketId());
        SelectedTicketData.getInstance().sourcePage = "dashboard_main_page";
        SelectedTicketData.getInstance().save(dashoard.this);
        // A scene transition with no shared elements gives only the window content transition;
        // ContextCompat.startActivity passes the options bundle along with the intent.
        transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(dashoard.this);
        ContextCompat.startActivity(dashoard.this, intent, transitionOptions.toBundle());
    }

    /**
     * Clears myticketpref before every open, so the ticket list does not start from values an
     * earlier visit left in that file.
     */
    private void openServiceTickets() {
        clearTicketPrefs();
        Intent i = new Intent(dashoard.this, ServiceTickets.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * apply writes to disk in the background, but the in-memory copy is cleared at once, so a page
     * in this process that reads myticketpref right after sees it empty.
     */
    private void clearTicketPrefs() {
        ticketPrefs = getSharedPreferences("myticketpref", MODE_PRIVATE);
        SharedPreferences.Editor editor = ticketPrefs.edit();
        editor.clear();
        editor.apply();
    }

    private ActivityOptionsCompat transitionOptions;

    /**
     * Shows the loading dialog, then requests the user dashboard. On success each count is taken
     * as the tot string inside its own object, the four JSON sections are cached in
     * DashboardPrefs, and the first ticket_info entry supplies the four priority totals. The
     * counts are then saved, and showUserDashboard renders everything and dismisses the dialog.
     */
    private void loadUserDashboard() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Login, Please wait... ");
        loadingDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.jxDashboardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dashboard = jsonObject.getJSONObject("dashboard");

                    DashboardPrefs.getInstance().deviceCount = dashboard.getJSONObject("total_checkout_devices").getString("tot");
                    DashboardPrefs.getInstance().accessoryCount = dashboard.getJSONObject("total_checkout_accessories").getString("tot");
                    DashboardPrefs.getInstance().licenseCount = dashboard.getJSONObject("total_checkout_license").getString("tot");
                    DashboardPrefs.getInstance().componentsCount = dashboard.getJSONObject("total_checkout_components").getString("tot");
                    DashboardPrefs.getInstance().dashboardJson = dashboard.getJSONObject("last_checkout_checkin_records");
                    DashboardPrefs.getInstance().statusJson = dashboard.getJSONObject("recently_updated_tickets");
                    DashboardPrefs.getInstance().deviceJson = dashboard.getJSONArray("board_info");
                    DashboardPrefs.getInstance().ticketJson = dashboard.getJSONArray("ticket_info");

                    JSONArray jsonArrayTicket = dashboard.getJSONArray("ticket_info");
                    // With an empty ticket_info array the priority totals are not touched, so
                    // DashboardPrefs keeps whatever values it held before and the show method
                    // renders those.
                    if (jsonArrayTicket.length() > 0) {
                        JSONObject jsonObjectTicket = jsonArrayTicket.getJSONObject(0);
                        DashboardPrefs.getInstance().totalCritical = jsonObjectTicket.getString("tot_critical");
                        DashboardPrefs.getInstance().totalHigh = jsonObjectTicket.getString("tot_high");
                        DashboardPrefs.getInstance().totalMedium = jsonObjectTicket.getString("tot_medium");
                        DashboardPrefs.getInstance().totalLow = jsonObjectTicket.getString("tot_low");
                    }

                    DashboardPrefs.getInstance().saveDashboardCounts(getApplicationContext());

                    showUserDashboard();
                } catch (Exception e) {
                    // Parse failures land here, including a number format error thrown by
                    // showUserDashboard outside its own try. For example, a totalCritical of 12.5
                    // makes parseInt throw before any list is built; the user then sees the
                    // timeout toast and the dialog is dismissed.
                    e.printStackTrace();

                    Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();

                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is dismissed first so it never outlives a failed request. A non-auth
                // error then shows two toasts, one chosen by error type and one with the raw error
                // text. An AuthFailureError gets the timeout toast and then the Unauthorized
                // Access dialog.
                loadingDialog.dismiss();

                if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG);
                    toast.show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(dashoard.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // commit, not apply, so prefsave is already empty on disk when
                                    // MainActivity starts and this screen finishes.
                                    SharedPreferences s = getSharedPreferences("prefsave", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor e = s.edit();
                                    e.clear();
                                    e.commit();
                                    Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(i1);
                                    finish();
                                }
                            }).show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "error" + error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        dashboardRequestQueue = Volley.newRequestQueue(this);
        dashboardRequestQueue.add(stringRequest);
    }

    /**
     * One RequestQueue field per kind of request. Each load stores a new queue, so a field refers
     * only to the latest queue of its kind.
     */
    RequestQueue dashboardRequestQueue, priorityRequestQueue, filterRequestQueue, deviceRequestQueue,
            configRequestQueue, currencyRequestQueue;

    /**
     * Status board and ticket summary views shared by both dashboards; showAdminDashboard and
     * showUserDashboard fill them from the same JSON keys.
     */
    TextView majorCountText, operationalCountText, partialCountText, performanceCountText, statusBoardValueText,
            resolvedCountText, notResolvedCountText;

    /**
     * Bound to the latest bulk-scan dialog's views each time bulkIcon is tapped; in the OK
     * listener the six radio fields are rebound to the checked button.
     */
    private RadioGroup bulkRadioGroup;
    private RadioButton checkinRadio, checkoutRadio, createTransferRadio, updateTransferRadio, receivedTransferRadio,
            verifyAuditRadio;
    private Button bulkOkButton, bulkCancelButton;

    /**
     * Follows loadUserDashboard against the admin endpoint. It reads ten admin counts, each the
     * tot string of its own object, plus the same four JSON sections and priority totals, then
     * hands off to showAdminDashboard.
     */
    private void loadAdminDashboard() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Login, Please wait... ");
        loadingDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.adminDashboardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dashboard = jsonObject.getJSONObject("dashboard");

                    // A missing count object throws at once, so none of the later fields change,
                    // counts are not saved, and showAdminDashboard is not reached; the catch below
                    // then dismisses the dialog.
                    DashboardPrefs.getInstance().totalAssets = dashboard.getJSONObject("total_assets").getString("tot");
                    DashboardPrefs.getInstance().assetsReadyToDeploy = dashboard.getJSONObject("asset_ready_to_deploy").getString("tot");
                    DashboardPrefs.getInstance().totalLicenses = dashboard.getJSONObject("total_licenses").getString("tot");
                    DashboardPrefs.getInstance().assetsInInventory = dashboard.getJSONObject("assets_in_inventory").getString("tot");
                    DashboardPrefs.getInstance().totalAccessory = dashboard.getJSONObject("total_accessory").getString("tot");
                    DashboardPrefs.getInstance().availAccessory = dashboard.getJSONObject("avail_accessory").getString("tot");
                    DashboardPrefs.getInstance().openTickets = dashboard.getJSONObject("total_open_tickets").getString("tot");
                    DashboardPrefs.getInstance().resolvedTicketsToday = dashboard.getJSONObject("total_resolved_tickets_by_today").getString("tot");
                    DashboardPrefs.getInstance().ticketsOnHold = dashboard.getJSONObject("total_tickets_onhold").getString("tot");
                    DashboardPrefs.getInstance().ticketsWaitingForResponse = dashboard.getJSONObject("total_tickets_waiting_for_first_response").getString("tot");
                    DashboardPrefs.getInstance().dashboardJson = dashboard.getJSONObject("last_checkout_checkin_records");
                    DashboardPrefs.getInstance().statusJson = dashboard.getJSONObject("recently_updated_tickets");
                    DashboardPrefs.getInstance().deviceJson = dashboard.getJSONArray("board_info");
                    DashboardPrefs.getInstance().ticketJson = dashboard.getJSONArray("ticket_info");

                    JSONArray jsonArrayTicket = dashboard.getJSONArray("ticket_info");
                    if (jsonArrayTicket.length() > 0) {
                        JSONObject jsonObjectTicket = jsonArrayTicket.getJSONObject(0);
                        DashboardPrefs.getInstance().totalCritical = jsonObjectTicket.getString("tot_critical");
                        DashboardPrefs.getInstance().totalHigh = jsonObjectTicket.getString("tot_high");
                        DashboardPrefs.getInstance().totalMedium = jsonObjectTicket.getString("tot_medium");
                        DashboardPrefs.getInstance().totalLow = jsonObjectTicket.getString("tot_low");
                    }
                    DashboardPrefs.getInstance().saveDashboardCounts(getApplicationContext());

                    showAdminDashboard();
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();

                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG);
                    toast.show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(dashoard.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences s = getSharedPreferences("prefsave", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor e = s.edit();
                                    e.clear();
                                    e.commit();
                                    Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(i1);
                                    finish();
                                }
                            }).show();
                } else {
                    // As in the user path, any error other than an auth failure gets this second
                    // toast with the raw error text, after the type-based one.
                    Toast toast = Toast.makeText(getApplicationContext(), "error" + error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        dashboardRequestQueue = Volley.newRequestQueue(this);
        dashboardRequestQueue.add(stringRequest);
    }

    /**
     * Loads the shared pick lists for device forms into SessionPrefs. saveCurrencyPrefs runs last, so a missing
     * key leaves earlier fields changed in memory but nothing written.
     */
    private void loadConfig() {
        // Each response key goes into the SessionPrefs field on its line as it stands, for example
        // places into usersArray and companies into devicesArray. default_currency is read here as
        // a string, while loadCurrency reads its own endpoint's default_currency as an object.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.deviceCommonDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    SessionPrefs.getInstance().currencyKey = jsonObject.getString("default_currency");
                    SessionPrefs.getInstance().usersArray = jsonObject.getJSONArray("places");
                    SessionPrefs.getInstance().rolesArray = jsonObject.getJSONArray("statusforCheckin");
                    SessionPrefs.getInstance().companiesArray = jsonObject.getJSONArray("assignedForOptions");
                    SessionPrefs.getInstance().locationsArray = jsonObject.getJSONArray("project");
                    SessionPrefs.getInstance().devicesArray = jsonObject.getJSONArray("companies");
                    SessionPrefs.getInstance().licensesArray = jsonObject.getJSONArray("locations");
                    SessionPrefs.getInstance().accessoriesArray = jsonObject.getJSONArray("deviceFrom");
                    SessionPrefs.getInstance().ticketsArray = jsonObject.getJSONArray("statusforEdit");
                    SessionPrefs.getInstance().saveCurrencyPrefs(dashoard.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Unlike the dashboard loads there is no raw-error toast. An auth failure shows
                // the timeout toast and then the login dialog; other errors show a single toast.
                if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(dashoard.this, "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG);
                    toast.show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast toast = Toast.makeText(dashoard.this, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(dashoard.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(dashoard.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences s = getSharedPreferences("prefsave", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor e = s.edit();
                                    e.clear();
                                    e.commit();
                                    Intent i1 = new Intent(dashoard.this, MainActivity.class);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(i1);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        configRequestQueue = Volley.newRequestQueue(this);
        configRequestQueue.add(stringRequest);
    }

    /**
     * Fetches problem category data and keeps priorities and statuses only in SessionPrefs memory;
     * there is no save call here. A response that fails to parse shows the timeout toast.
     */
    private void loadPrioritiesStatuses() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.problemCategoryCommonDataUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    SessionPrefs.getInstance().priorities = jsonObject.getJSONArray("priorities");
                    SessionPrefs.getInstance().reportsArray = jsonObject.getJSONArray("statuses");
                } catch (Exception e) {

                    Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(dashoard.this, "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG);
                    toast.show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast toast = Toast.makeText(dashoard.this, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(dashoard.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(dashoard.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences s = getSharedPreferences("prefsave", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor e = s.edit();
                                    e.clear();
                                    e.commit();
                                    Intent i1 = new Intent(dashoard.this, MainActivity.class);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(i1);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        priorityRequestQueue = Volley.newRequestQueue(this);
        priorityRequestQueue.add(stringRequest);

    }

    private void loadCurrency() {

        // Posts with headers only, sending no parameters. Only when status reads success, in any
        // letter case, are the default currency's name and symbol stored and saved; openAddDevice
        // later copies them into DeviceFormState.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.defaultCurrencyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        JSONObject currencyObj = jsonObject.getJSONObject("default_currency");
                        SessionPrefs.getInstance().currency = currencyObj.getString("name");
                        SessionPrefs.getInstance().currencySymbol = currencyObj.getString("symbol");
                        SessionPrefs.getInstance().saveCurrencyPrefs(dashoard.this);
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                    Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof ServerError) {
                    Toast toast = Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG);
                    toast.show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        currencyRequestQueue = Volley.newRequestQueue(this);
        currencyRequestQueue.add(stringRequest);
    }

    /**
     * Renders the values cached by loadAdminDashboard. Android's JSONObject.getString turns a JSON
     * null into the text null, so each count is first shown as received and then replaced with 0
     * when it reads null in any letter case.
     */
    private void showAdminDashboard() {
        totalAdminDeviceCountText.setText(DashboardPrefs.getInstance().totalAssets);
        readyToDeployCountText.setText(DashboardPrefs.getInstance().assetsReadyToDeploy);
        adminLicensesCountText.setText(DashboardPrefs.getInstance().totalLicenses);
        inventoryCountText.setText(DashboardPrefs.getInstance().assetsInInventory);
        accessoryCountText.setText(DashboardPrefs.getInstance().totalAccessory);
        availAccessoryCountText.setText(DashboardPrefs.getInstance().availAccessory);
        openTicketsCountText.setText(DashboardPrefs.getInstance().openTickets);
        resolvedTodayCountText.setText(DashboardPrefs.getInstance().resolvedTicketsToday);
        onHoldTicketsCountText.setText(DashboardPrefs.getInstance().ticketsOnHold);
        waitingResponseCountText.setText(DashboardPrefs.getInstance().ticketsWaitingForResponse);

        if (DashboardPrefs.getInstance().totalAssets.equalsIgnoreCase("null")) {
            totalAdminDeviceCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().assetsReadyToDeploy.equalsIgnoreCase("null")) {
            readyToDeployCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().totalLicenses.equalsIgnoreCase("null")) {
            adminLicensesCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().assetsInInventory.equalsIgnoreCase("null")) {
            inventoryCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().totalAccessory.equalsIgnoreCase("null")) {
            accessoryCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().availAccessory.equalsIgnoreCase("null")) {
            availAccessoryCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().openTickets.equalsIgnoreCase("null")) {
            openTicketsCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().resolvedTicketsToday.equalsIgnoreCase("null")) {
            resolvedTodayCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().ticketsOnHold.equalsIgnoreCase("null")) {
            onHoldTicketsCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().ticketsWaitingForResponse.equalsIgnoreCase("null")) {
            waitingResponseCountText.setText("0");
        }

        // The priority totals are compared with equals, so only lowercase null maps to 0; any
        // other non-numeric text makes parseInt throw out of this method to the caller's catch.
        // For example, a totalHigh of 37 shows 37 and a bar at 37.
        if (!DashboardPrefs.getInstance().totalCritical.equals("null")) {
            criticalCountText.setText(DashboardPrefs.getInstance().totalCritical);
            criticalProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalCritical));
        } else {
            criticalCountText.setText("0");
            criticalProgress.setProgress(0);
        }

        if (!DashboardPrefs.getInstance().totalHigh.equals("null")) {
            highCountText.setText(DashboardPrefs.getInstance().totalHigh);
            highProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalHigh));
        } else {
            highCountText.setText("0");
            highProgress.setProgress(0);
        }

        if (!DashboardPrefs.getInstance().totalMedium.equals("null")) {
            mediumProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalMedium));
            mediumCountText.setText(DashboardPrefs.getInstance().totalMedium);
        } else {
            mediumCountText.setText("0");
            mediumProgress.setProgress(0);
        }

        if (!DashboardPrefs.getInstance().totalLow.equals("null")) {
            lowCountText.setText(DashboardPrefs.getInstance().totalLow);
            lowProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalLow));
        } else {
            lowCountText.setText("0");
            lowProgress.setProgress(0);
        }

        // Dismissed here, after the counts and before the list parsing, so an exception in the try
        // below leaves no dialog on screen.
        loadingDialog.dismiss();

        JSONArray array = DashboardPrefs.getInstance().deviceJson;
        JSONArray ticketArray = DashboardPrefs.getInstance().ticketJson;
        JSONObject lastRecords = DashboardPrefs.getInstance().dashboardJson;
        JSONObject updateTickets = DashboardPrefs.getInstance().statusJson;

        // Everything below shares one try. The first failure, such as a missing key or an
        // overall_per of 72.5 that parseInt rejects, skips all later sections and shows the
        // timeout toast.
        try {
            // Only the first board_info entry is read. overall_per is shown with a percent sign
            // and used as bar progress against a maximum of 100: 72 gives 72% and a bar at 72, and
            // the text null gives 0%.
            if (array.length() > 0) {
                JSONObject jsonObject = array.getJSONObject(0);

                majorCountText.setText(jsonObject.getString("tot_major"));
                operationalCountText.setText(jsonObject.getString("tot_active"));
                partialCountText.setText(jsonObject.getString("tot_par_out"));
                performanceCountText.setText(jsonObject.getString("tot_per_iss"));

                String statusBoardPercent = jsonObject.getString("overall_per");

                statusBoardProgress.setMax(100);

                if (statusBoardPercent.equals("null")) {
                    statusBoardValueText.setText("0%");
                    statusBoardProgress.setProgress(0);
                } else {
                    statusBoardValueText.setText(statusBoardPercent + "%");
                    statusBoardProgress.setProgress(Integer.parseInt(statusBoardPercent));
                }

            }

            // Resolved and not-resolved counts are set as received and then reset to 0 when they
            // read null. The percent text is written once before the null test and then
            // overwritten in both branches.
            if (ticketArray.length() > 0) {
                JSONObject jsonObject = ticketArray.getJSONObject(0);

                resolvedCountText.setText(jsonObject.getString("tot_resolved"));
                notResolvedCountText.setText(jsonObject.getString("tot_not_resolved"));

                if (jsonObject.getString("tot_resolved").equalsIgnoreCase("null")) {
                    resolvedCountText.setText("0");
                }

                if (jsonObject.getString("tot_not_resolved").equalsIgnoreCase("null")) {
                    notResolvedCountText.setText("0");
                }

                String taticketPercent = jsonObject.getString("overall_per");
                myTicketsPercentText.setText(taticketPercent + "%");

                serviceTicketsProgress.setMax(100);

                if (taticketPercent.equals("null")) {
                    myTicketsPercentText.setText("0%");
                    serviceTicketsProgress.setProgress(0);
                } else {
                    myTicketsPercentText.setText(taticketPercent + "%");
                    serviceTicketsProgress.setProgress(Integer.parseInt(taticketPercent));
                }


            }

            // length counts the object's keys. records is either the text No data found or an
            // array; getString on an array returns its JSON text, which starts with a bracket and
            // so never equals that phrase, which sends arrays to the else branch. Each entry
            // becomes a DeviceItem appended to deviceRecords, and a new DeviceAdapter is attached
            // after all are added.
            if (lastRecords.length() > 0) {

                if (lastRecords.getString("records").equalsIgnoreCase("No data found"))
                    checkinCheckoutLayout.setVisibility(View.GONE);
                else {
                    JSONArray jsonArray = lastRecords.getJSONArray("records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String action_type = jsonObject.getString("action_type");
                        String asset_type = jsonObject.getString("asset_type");
                        String asset_tag = jsonObject.getString("asset_tag");
                        String con_tag = jsonObject.getString("con_tag");
                        String accessory_name = jsonObject.getString("accessory_name");
                        String lic_tag = jsonObject.getString("lic_tag");
                        String lic_name = jsonObject.getString("lic_name");
                        String lic_batch_no = jsonObject.getString("lic_batch_no");
                        String acc_tag = jsonObject.getString("acc_tag");
                        String checkin_checkout_date = jsonObject.getString("checkin_checkout_date");
                        deviceRecords.add(new DeviceItem(id, action_type, asset_tag, asset_type, con_tag, accessory_name,
                                lic_tag, lic_name, lic_batch_no, acc_tag, checkin_checkout_date));
                    }
                    deviceListAdapter = new DeviceAdapter(dashoard.this, deviceRecords);
                    deviceRecyclerView.setAdapter(deviceListAdapter);
                }

            }

            // Same shape as records: the text No data found hides the recent-updates layout;
            // otherwise each ticket becomes a ServiceItem, and the new ServiceAdapter reports taps
            // to onItemClick.
            if (updateTickets.length() > 0) {

                if (updateTickets.getString("tickets").equalsIgnoreCase("No data found"))
                    recentUpdatesLayout.setVisibility(View.GONE);
                else {
                    JSONArray jsonArray = updateTickets.getJSONArray("tickets");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String subject = jsonObject.getString("subject");
                        String status = jsonObject.getString("status");
                        String status_id = jsonObject.getString("status_id");
                        String priority = jsonObject.getString("priority");
                        String creator_name = jsonObject.getString("creator_name");
                        String updated_at_format = jsonObject.getString("updated_at_format");
                        ticketRecords.add(new ServiceItem(id, subject, status, status_id, priority, creator_name,
                                updated_at_format));
                    }
                    ticketListAdapter = new ServiceAdapter(dashoard.this, ticketRecords);
                    ticketRecyclerView.setAdapter(ticketListAdapter);
                    ticketListAdapter.setOnItemClickListener(this);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

            Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Same rendering as the admin version, but for the four user checkout counts; the priority
     * totals, status board, ticket summary and both recent lists follow the same rules.
     */
    private void showUserDashboard() {
        totalDeviceCountText.setText(DashboardPrefs.getInstance().deviceCount);
        totalAccessoriesCountText.setText(DashboardPrefs.getInstance().accessoryCount);
        totalComponentsCountText.setText(DashboardPrefs.getInstance().componentsCount);
        totalLicensesCountText.setText(DashboardPrefs.getInstance().licenseCount);

        if (DashboardPrefs.getInstance().deviceCount.equalsIgnoreCase("null")) {
            totalDeviceCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().accessoryCount.equalsIgnoreCase("null")) {
            totalAccessoriesCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().componentsCount.equalsIgnoreCase("null")) {
            totalComponentsCountText.setText("0");
        }

        if (DashboardPrefs.getInstance().licenseCount.equalsIgnoreCase("null")) {
            totalLicensesCountText.setText("0");
        }

        // A priority total that is not exactly null must parse as an int. Otherwise the exception
        // leaves this method before the dialog is dismissed and is caught in loadUserDashboard's
        // response handler, which dismisses it.
        if (!DashboardPrefs.getInstance().totalCritical.equals("null")) {
            criticalCountText.setText(DashboardPrefs.getInstance().totalCritical);
            criticalProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalCritical));
        } else {
            criticalCountText.setText("0");
            criticalProgress.setProgress(0);
        }

        if (!DashboardPrefs.getInstance().totalHigh.equals("null")) {
            highCountText.setText(DashboardPrefs.getInstance().totalHigh);
            highProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalHigh));
        } else {
            highCountText.setText("0");
            highProgress.setProgress(0);
        }

        if (!DashboardPrefs.getInstance().totalMedium.equals("null")) {
            mediumProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalMedium));
            mediumCountText.setText(DashboardPrefs.getInstance().totalMedium);
        } else {
            mediumCountText.setText("0");
            mediumProgress.setProgress(0);
        }

        if (!DashboardPrefs.getInstance().totalLow.equals("null")) {
            lowCountText.setText(DashboardPrefs.getInstance().totalLow);
            lowProgress.setProgress(Integer.parseInt(DashboardPrefs.getInstance().totalLow));
        } else {
            lowCountText.setText("0");
            lowProgress.setProgress(0);
        }

        loadingDialog.dismiss();

        JSONArray array = DashboardPrefs.getInstance().deviceJson;
        JSONArray ticketArray = DashboardPrefs.getInstance().ticketJson;
        JSONObject lastRecords = DashboardPrefs.getInstance().dashboardJson;
        JSONObject updateTickets = DashboardPrefs.getInstance().statusJson;

        try {
            if (array.length() > 0) {
                JSONObject jsonObject = array.getJSONObject(0);

                majorCountText.setText(jsonObject.getString("tot_major"));
                operationalCountText.setText(jsonObject.getString("tot_active"));
                partialCountText.setText(jsonObject.getString("tot_par_out"));
                performanceCountText.setText(jsonObject.getString("tot_per_iss"));

                String statusBoardPercent = jsonObject.getString("overall_per");

                statusBoardProgress.setMax(100);

                if (statusBoardPercent.equals("null")) {
                    statusBoardValueText.setText("0%");
                    statusBoardProgress.setProgress(0);
                } else {
                    statusBoardValueText.setText(statusBoardPercent + "%");
                    statusBoardProgress.setProgress(Integer.parseInt(statusBoardPercent));
                }

            }

            if (ticketArray.length() > 0) {
                JSONObject jsonObject = ticketArray.getJSONObject(0);

                resolvedCountText.setText(jsonObject.getString("tot_resolved"));
                notResolvedCountText.setText(jsonObject.getString("tot_not_resolved"));

                if (jsonObject.getString("tot_resolved").equalsIgnoreCase("null")) {
                    resolvedCountText.setText("0");
                }

                if (jsonObject.getString("tot_not_resolved").equalsIgnoreCase("null")) {
                    notResolvedCountText.setText("0");
                }

                String taticketPercent = jsonObject.getString("overall_per");
                myTicketsPercentText.setText(taticketPercent + "%");

                serviceTicketsProgress.setMax(100);

                if (taticketPercent.equals("null")) {
                    myTicketsPercentText.setText("0%");
                    serviceTicketsProgress.setProgress(0);
                } else {
                    myTicketsPercentText.setText(taticketPercent + "%");
                    serviceTicketsProgress.setProgress(Integer.parseInt(taticketPercent));
                }


            }

            if (lastRecords.length() > 0) {

                if (lastRecords.getString("records").equalsIgnoreCase("No data found")) {
                    checkinCheckoutLayout.setVisibility(View.GONE);
                } else {
                    JSONArray jsonArray = lastRecords.getJSONArray("records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String action_type = jsonObject.getString("action_type");
                        String asset_type = jsonObject.getString("asset_type");
                        String asset_tag = jsonObject.getString("asset_tag");
                        String con_tag = jsonObject.getString("con_tag");
                        String accessory_name = jsonObject.getString("accessory_name");
                        String lic_tag = jsonObject.getString("lic_tag");
                        String lic_name = jsonObject.getString("lic_name");
                        String lic_batch_no = jsonObject.getString("lic_batch_no");
                        String acc_tag = jsonObject.getString("acc_tag");
                        String checkin_checkout_date = jsonObject.getString("checkin_checkout_date");
                        deviceRecords.add(new DeviceItem(id, action_type, asset_tag, asset_type, con_tag, accessory_name,
                                lic_tag, lic_name, lic_batch_no, acc_tag, checkin_checkout_date));
                    }
                    // A new adapter is created over the finished list rather than notifying an
                    // earlier one, since this runs once per dashboard load.
                    deviceListAdapter = new DeviceAdapter(dashoard.this, deviceRecords);
                    deviceRecyclerView.setAdapter(deviceListAdapter);
                }

            }

            if (updateTickets.length() > 0) {

                if (updateTickets.getString("tickets").equalsIgnoreCase("No data found")) {
                    recentUpdatesLayout.setVisibility(View.GONE);
                } else {
                    JSONArray jsonArray = updateTickets.getJSONArray("tickets");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String subject = jsonObject.getString("subject");
                        String status = jsonObject.getString("status");
                        String status_id = jsonObject.getString("status_id");
                        String priority = jsonObject.getString("priority");
                        String creator_name = jsonObject.getString("creator_name");
                        String updated_at_format = jsonObject.getString("updated_at_format");
                        ticketRecords.add(new ServiceItem(id, subject, status, status_id, priority, creator_name,
                                updated_at_format));
                    }
                    ticketListAdapter = new ServiceAdapter(dashoard.this, ticketRecords);
                    ticketRecyclerView.setAdapter(ticketListAdapter);
                    ticketListAdapter.setOnItemClickListener(this);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

            Toast toast = Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Builds a non-cancellable logout confirmation. On Ok the DIALOG editor runs clear before its
     * puts when it commits, whatever the call order, so the file ends up holding only firstStart
     * true and the welcome dialog shows after the next login. Login prefs are then cleared and
     * MainActivity replaces this screen.
     */
    private void showLogoutDialog() {

        MessageDialog.Builder messageDialogBuilder = new MessageDialog.Builder(this);
        messageDialogBuilder.setTitle("Logout");
        messageDialogBuilder.setMessage("If you press ok , your account will be logout automatically");
        messageDialogBuilder.setNegativeButtonText("Cancel");
        messageDialogBuilder.setPositiveButtonColor("#CC0000");
        messageDialogBuilder.setPositiveButtonText("Ok");
        messageDialogBuilder.setNegativeButtonColor("#FFA9A7A8");
        messageDialogBuilder.setIconResource(R.drawable.lock_ani_red);
        messageDialogBuilder.setCancelable(false);
        messageDialogBuilder.setOnPositiveClicked(new DialogCallback() {
            @Override
            public void onClick() {
                SharedPreferences mSharedPreferences = getSharedPreferences("DIALOG", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("firstStart", true);
                editor.clear();
                editor.commit();
                SessionPrefs.getInstance().clearLoginPrefs(dashoard.this);
                Intent i = new Intent(dashoard.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        });
        messageDialogBuilder.setOnNegativeClicked(new DialogCallback() {
            @Override
            public void onClick() {

            }
        });
        messageDialogBuilder.build();
    }

    /**
     * Each open helper starts one page with FLAG_ACTIVITY_NO_ANIMATION and leaves this dashboard
     * in the back stack, so back from that page returns here.
     */
    private void openMyItems() {
        Intent i = new Intent(dashoard.this, myitems.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void openRequestableDevices() {
        Intent i = new Intent(dashoard.this, Requestable_devices.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void openChangePassword() {
        Intent i = new Intent(dashoard.this, change_password.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void openStatusBoard() {
        Intent i = new Intent(dashoard.this, StatusBoard.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void openProfile() {
        Intent i = new Intent(dashoard.this, Profilepagenoedit.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Uses the focused view's window token; with nothing focused there is no token, and the
     * keyboard is left as it is.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Relaunches with the intent that started this activity, so extras such as display_Value
     * arrive again; the current instance is not finished.
     */
    private void restartActivity() {
        Intent i = getIntent();
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * The form defaults are set and saved after startActivity but before this handler returns, and
     * the new page is created only after that. Checkout defaults to the logged-in user, currency
     * comes from the values loadConfig and loadCurrency stored, and the fixed pairs User with 1
     * and Purchased Device with 0 are set as they stand.
     */
    private void openAddDevice() {
        Intent i = new Intent(dashoard.this, AddNewDevicePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);

        DeviceFormState.getInstance().checkoutUserId = SessionPrefs.getInstance().userId;
        DeviceFormState.getInstance().checkoutUserName = SessionPrefs.getInstance().firstName + " " + SessionPrefs.getInstance().lastName;
        DeviceFormState.getInstance().purchaseCurrencyName = SessionPrefs.getInstance().currency;
        DeviceFormState.getInstance().purchaseCurrencyId = SessionPrefs.getInstance().currencyKey;
        DeviceFormState.getInstance().currencySymbol = SessionPrefs.getInstance().currencySymbol;
        DeviceFormState.getInstance().checkoutToName = "User";
        DeviceFormState.getInstance().assignedForId = "1";
        DeviceFormState.getInstance().deviceFromName = "Purchased Device";
        DeviceFormState.getInstance().deviceFromId = "0";
        DeviceFormState.getInstance().save(dashoard.this);
    }

    /*====================================================================
     *   TOUR
     =====================================================================*/
    private void showHomeTour() {
        // Non-admin tour over the ticket and help icons, each prompt given 3000 ms. The sequence
        // is shown after the first prompt is added, and the help builder is added after that.
        // Writing dashboardShownormal false in DIALOG_BOXnormal stops the welcome dialog from
        // starting this tour again; the help icon still can.
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        MaterialTapTargetPrompt.Builder ticketBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.ticket_icon))
                .setPrimaryText("Use this for create ticket")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_ticket);
        sequence.addPrompt(ticketBuilder.create(), 3000L);
        sequence.show();

        MaterialTapTargetPrompt.Builder helpBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.help_icon))
                .setPrimaryText("Use this to get the intro tour again")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_help_white)
                .setBackButtonDismissEnabled(true);
        sequence.addPrompt(helpBuilder, 3000L);

        SharedPreferences.Editor autoPerfEditor = getSharedPreferences("DIALOG_BOXnormal", MODE_PRIVATE).edit();
        autoPerfEditor.putBoolean("dashboardShownormal", false);
        autoPerfEditor.apply();
    }

    /**
     * Admin tour over the ticket, search and scan, and help icons, built the same way as the home
     * tour. Its flag, dashboardShowCase in DIALOG_BOX, is the one the welcome dialog checks for
     * admins and super users.
     */
    private void showDashboardTour() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        MaterialTapTargetPrompt.Builder ticketBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.ticket_icon))
                .setPrimaryText("Use this for create ticket")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_ticket);
        sequence.addPrompt(ticketBuilder.create(), 3000L);
        sequence.show();

        MaterialTapTargetPrompt.Builder searchBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.scan_bar_icon))
                .setPrimaryText("Use this for search and scan asset")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_scan_device_animatable);
        sequence.addPrompt(searchBuilder.create(), 3000L);

        MaterialTapTargetPrompt.Builder helpBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.help_icon))
                .setPrimaryText("Use this to get the intro tour again")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_help_white)
                .setBackButtonDismissEnabled(true);
        sequence.addPrompt(helpBuilder, 3000L);

        SharedPreferences.Editor autoPerfEditor = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE).edit();
        autoPerfEditor.putBoolean("dashboardShowCase", false);
        autoPerfEditor.apply();
    }

    /**
     * Walks the search field, the barcode icon and the search button with rectangular prompts.
     * show is called after the first and after the second prompt is added. Writing DSearchShowCase
     * false keeps scanBarIcon from starting this tour again by itself.
     */
    private void showSearchTour() {
        MaterialTapTargetSequence searchSequence = new MaterialTapTargetSequence();
        MaterialTapTargetPrompt.Builder keywordBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.edt_search_main))
                .setPrimaryText("Enter the asset id or content to search")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        searchSequence.addPrompt(keywordBuilder.create(), 3000L);
        searchSequence.show();

        MaterialTapTargetPrompt.Builder barcodeBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.openbarcode))
                .setPrimaryText("Use this to scan asset Tag or Id")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_barcode);
        searchSequence.addPrompt(barcodeBuilder.create(), 3000L);
        searchSequence.show();


        MaterialTapTargetPrompt.Builder searchBuilder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.searchvalues))
                .setPrimaryText("Press this to search the given data")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setBackButtonDismissEnabled(true);
        searchSequence.addPrompt(searchBuilder, 3000L);

        SharedPreferences.Editor editor = getSharedPreferences("seach_DIALOG_BOX", MODE_PRIVATE).edit();
        editor.putBoolean("DSearchShowCase", false);
        editor.apply();
    }

    /**
     * Greets the user by first and last name under the site name. Ok starts a tour only if its
     * flag is still true: the admin and super user branches read the same flag and both start
     * showDashboardTour, and everyone else uses the normal flag and showHomeTour.
     */
    private void showWelcomeDialog() {
        MessageDialog.Builder messageDialogbuilder1 = new MessageDialog.Builder(this);
        messageDialogbuilder1.setTitle(SessionPrefs.getInstance().siteName);
        messageDialogbuilder1.setMessage("Welcome! " + SessionPrefs.getInstance().firstName + " " + SessionPrefs.getInstance().lastName);
        messageDialogbuilder1.setPositiveButtonColor("#1BCC47");
        messageDialogbuilder1.setPositiveButtonText("Ok");
        messageDialogbuilder1.setIconResource(R.drawable.checkmark1);
        messageDialogbuilder1.setCancelable(false);
        messageDialogbuilder1.setOnPositiveClicked(new DialogCallback() {
            @Override
            public void onClick() {
                if (SessionPrefs.getInstance().admin.equalsIgnoreCase("1")) {
                    SharedPreferences pref = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                    boolean showcase = pref.getBoolean("dashboardShowCase", true);
                    if (showcase) {
                        showDashboardTour();
                    }
                } else if (SessionPrefs.getInstance().superUser.equalsIgnoreCase("1")) {
                    SharedPreferences pref = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                    boolean showcase = pref.getBoolean("dashboardShowCase", true);
                    if (showcase) {
                        showDashboardTour();
                    }
                } else {
                    SharedPreferences pref = getSharedPreferences("DIALOG_BOXnormal", MODE_PRIVATE);
                    boolean showcase = pref.getBoolean("dashboardShownormal", true);
                    if (showcase) {
                        showHomeTour();
                    }
                }


            }
        });
        messageDialogbuilder1.build();

        // firstStart is set false as the dialog is built, not when Ok is pressed, so closing the
        // app while the welcome is open still counts as shown.
        SharedPreferences mSharedPreferences = getSharedPreferences("DIALOG", MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("firstStart", false);
        edit.apply();
    }

    /**
     * Fills the device info views, posts them, then clears first in deviceprefs. Below Android M
     * the whole collecting block is skipped, so nothing is posted, yet the flag is still cleared.
     */
    public void collectDeviceInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String uniqueID = UUID.randomUUID().toString();
            // phonePermissionState is the value cached in initViews or raised by
            // onRequestPermissionsResult. A denied state skips filling and posting but still
            // reaches the flag write below.
            if (phonePermissionState != PackageManager.PERMISSION_DENIED) {
                deviceNameText.setText(adapter != null ? adapter.getName() : "");
                osVersionText.setText(Build.VERSION.RELEASE);
                modelText.setText(Build.MODEL);
                manufacturerText.setText(Build.MANUFACTURER);
                // Without any phone permission the "first" flag stays set, so this runs again next time
                if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // From Android Q on, serial, IMEI and IMSI are written as empty strings without
                // calling those getters; below Q they come from Build.SERIAL, getDeviceId and
                // getSubscriberId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    serialText.setText("");
                    imei1Text.setText("");
                    imsiText.setText("");
                } else {
                    serialText.setText(Build.SERIAL);
                    imei1Text.setText(tManager.getDeviceId());
                    imsiText.setText(tManager.getSubscriberId());
                }
                androidIdText.setText(androidId);
                // A new random UUID is made on every call and is only shown and posted, so each
                // run that reaches this point sends a different value.
                uuidText.setText(uniqueID);
                meidText.setText("");
                esnText.setText("");
                devicePlatformText.setText("");
                Log.d("SITM", "DEVICE NAME : " + (adapter != null ? adapter.getName() : "") + " , " + Build.VERSION.RELEASE + " , " + Build.MODEL + " , " + Build.MANUFACTURER + " , " + Build.SERIAL);
                // Called only after every device info view is filled, because its getParams reads
                // those views when the body is built.
                postDeviceInfo();
            }
        }
        // Reached on every path except the early return above, including a denied state and
        // devices below M, so the device info flow normally runs once per install.
        SharedPreferences.Editor editor = getSharedPreferences("deviceprefs", MODE_PRIVATE).edit();
        editor.putBoolean("first", false);
        editor.apply();
    }

}
