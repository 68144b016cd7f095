/*
 * Shows the header of one transfer batch from intent extras and lists its devices fetched from the
 * server. onCreate colors the status bar and calls initViews. initViews binds the views, fills the
 * header, wires every click handler and then loads once. loadTransferItems posts to the
 * device-list URL with the batch id appended, sending session headers and an optional search_key
 * read from ScanPrefs. Each response refills the static transferItems list and installs a new
 * BulkTransferInfoAdapter over it. Searching stores the query in ScanPrefs and reloads, while the
 * order choices are kept as text in orderByValueView and sortingByView.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities.BulkUpdateTransferInfoActivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As the PopupMenu listener, the order-by popup created in initViews reports its choice to
 * onMenuItemClick.
 */
public class BulkUpdateTransferInfoActivity extends AppCompatActivity implements BulkTransferInfoAdapter.ItemClickListener,PopupMenu.OnMenuItemClickListener {

    RecyclerView recyclerView;

    /**
     * Created on the first load and reused after that, so each search reload adds to the same
     * Volley queue instead of building a new one.
     */
    RequestQueue requestQueue;

    /**
     * Created empty in initViews. Every loadTransferItems response refills this same list and
     * hands it to a new adapter.
     */
    private static ArrayList<BulkTransferItem> transferItems;
    /**
     * Static like transferItems, and replaced with a new instance on every successful response.
     */
    static BulkTransferInfoAdapter adapter;

    /*UI Elements*/
    Dialog changeLocationDialog;

    TextView batchCodeView;
    TextView originLocationView;
    TextView destinationLocationView;
    TextView transferDateView;
    TextView expectedDateView;

    TextView ascendingText, descendingText;

    TextView sortingByView;

    Button changeLocationButton,changeOriginButton,changeDestinationButton,saveButton,closeButton;
    Button stopTransferButton;

    ImageView backButton;
    LinearLayout backButtonLayout;

    ImageView searchButton;

    ImageView filterButton;
    LinearLayout filterLayout;

    AppBarLayout scanToolbar;
    EditText searchBar;
    TextView searchSubmitView;

    LinearLayout ascendingLayout,descendingLayout;
    ImageView ascendingIcon,descendingIcon;

    BottomAppBar filterBar;

    TextView orderByFilterView, orderByValueView;
    /**
     * Both sort handlers set it to 1, and nothing in this class reads it.
     */
    int sortMode;

    /**
     * Comes from the gobatch_id extra and is appended as-is to the list URL. If the extra is
     * absent, string concatenation inserts the text "null".
     */
    String batchId;

    /**
     * Builds a new Dialog on every call and repoints the button fields at its views. Save only
     * checks connectivity and shows a toast when offline. Close is the only way out, because the
     * dialog is not cancelable.
     */
    private void showChangeLocationDialog(){
        changeLocationDialog=new Dialog(BulkUpdateTransferInfoActivity.this);
        changeLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeLocationDialog.setContentView(R.layout.bulk_transfer_change_location_dialog);
        changeLocationDialog.setCancelable(false);
        // Widens the dialog to the full screen width, with its height following its content,
        // replacing the narrower default dialog width.
        changeLocationDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        changeOriginButton=(Button) changeLocationDialog.findViewById(R.id.change_origin_location);
        changeOriginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        changeDestinationButton=(Button) changeLocationDialog.findViewById(R.id.change_destination_location);
        changeDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        saveButton = (Button) changeLocationDialog.findViewById(R.id.change_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(BulkUpdateTransferInfoActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }

            }
        });

        closeButton = (Button) changeLocationDialog.findViewById(R.id.change_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLocationDialog.dismiss();
            }
        });


        changeLocationDialog.show();
    }

    private void hideKeyboard(){
        View view = this.getCurrentFocus();
        // only when a view has focus:
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The focused view's window token tells the input method which window's keyboard to
            // close. Flags of 0 hide it without the implicit-only restriction.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*Initializing the views*/
    private void initViews(){
        changeLocationButton=(Button) findViewById(R.id.change_location);
        stopTransferButton = (Button) findViewById(R.id.stop_transfer);

        backButton = (ImageView)findViewById(R.id.bulk_back_btn);
        backButtonLayout = (LinearLayout)findViewById(R.id.bulk_back_btn_layout);

        searchButton = (ImageView) findViewById(R.id.bulk_transfer_info_search_btn);

        LinearLayout searchButtonLayout = (LinearLayout) findViewById(R.id.bulk_transfer_info_search_btn_layout);

        scanToolbar = (AppBarLayout) findViewById(R.id.scan_toolbar);
        searchBar = (EditText) findViewById(R.id.tranfer_deivce_searchbar);
        searchSubmitView = (TextView) findViewById(R.id.tranfer_deivce_search);

        recyclerView = (RecyclerView)findViewById(R.id.update_info_recycler);

        filterLayout = (LinearLayout) findViewById(R.id.bulk_transfer_info_filter_layout);
        filterButton = (ImageView) findViewById(R.id.bulk_transfer_info_filter);
        filterBar = (BottomAppBar)findViewById(R.id.bulk_update_transfer_info_filter);

        orderByFilterView = (TextView) findViewById(R.id.bulk_transfer_info_orderby_filter);
        orderByValueView = (TextView) findViewById(R.id.hide_bulk_transfer_info_order_by);
        // Starts at "5", the same code onMenuItemClick writes for the expected received date item.
        // Every path leaves this text non-empty, so the length guards in the sort handlers always
        // pass.
        orderByValueView.setText("5");

        sortingByView = (TextView) findViewById(R.id.hide_bulk_transfer_info_sorting_by);
        // Starts at "1", the value the descending handler writes.
        sortingByView.setText("1");

        ascendingIcon = (ImageView) findViewById(R.id.imagebulkassen);
        descendingIcon = (ImageView) findViewById(R.id.imagebulkdecen);

        ascendingText = (TextView) findViewById(R.id.sorting_bulk_assen);
        descendingText = (TextView) findViewById(R.id.sorting_bulk_decen);

        ascendingLayout = (LinearLayout) findViewById(R.id.assending_layout);
        descendingLayout = (LinearLayout) findViewById(R.id.decending_layout);

        // Tells the recycler that adapter changes do not change its own size, so it can skip
        // measuring its parent again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Replaces whatever list an earlier instance left in the static field before the first
        // load runs.
        transferItems = new ArrayList<>();

        batchCodeView = (TextView)findViewById(R.id.batch_code);
        originLocationView = (TextView)findViewById(R.id.origin_location);
        destinationLocationView = (TextView)findViewById(R.id.destination_location);
        transferDateView = (TextView)findViewById(R.id.transfer_date);
        expectedDateView = (TextView)findViewById(R.id.expected_date);

        //Obtain the intent extras
        Intent dataIntent = getIntent();

        // A missing extra returns null, and setText(null) shows an empty field rather than
        // failing.
        String batchCode=dataIntent.getStringExtra("gobatch_code");
        String originLocation=dataIntent.getStringExtra("gobatch_from_loc");
        String destinationLocation=dataIntent.getStringExtra("gobatch_to_loc");
        String transferDate=dataIntent.getStringExtra("gobatch_created_at_date");
        String expectedDate=dataIntent.getStringExtra("gobatch_expected_date");

        batchCodeView.setText(batchCode);
        originLocationView.setText(originLocation);
        destinationLocationView.setText(destinationLocation);
        transferDateView.setText(transferDate);
        expectedDateView.setText(expectedDate);

        batchId = dataIntent.getStringExtra("gobatch_id");

        searchSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length check uses the untrimmed text. "  ab " passes and stores "ab". "   "
                // also passes but stores "", so getParams then sends no search_key and the reload
                // returns the unfiltered list.
                if(searchBar.getText().toString().length() > 0){
                    // Kept in the ScanPrefs singleton, where getParams reads it back when Volley
                    // builds the request body.
                    ScanPrefs.getInstance().bulkBatchListSearchDevice = searchBar.getText().toString().trim();
                    loadTransferItems();

                }else{
                    Toast toast= Toast.makeText(getApplicationContext(),"Please Enter data", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL,55, 35);
                    toast.show();
                }
            }
        });

        changeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeLocationDialog();
            }
        });

        stopTransferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopTransferDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The wider layout forwards its tap to the back icon, so both areas run the same handler.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.performClick();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the search toolbar also closes the keyboard, since focus may still be in
                // searchBar. Showing it again does not request focus.
                if(scanToolbar.getVisibility() == View.VISIBLE){
                    scanToolbar.setVisibility(View.GONE);
                    hideKeyboard();

                }else{
                    scanToolbar.setVisibility(View.VISIBLE);
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterBar.getVisibility() == View.VISIBLE){
                    filterBar.setVisibility(View.GONE);

                }else{
                    filterBar.setVisibility(View.VISIBLE);
                }
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterButton.performClick();
            }
        });

        /*Obtain OrderBy filter*/
        orderByFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, anchored to the order-by text. The choice is
                // handled by this activity's onMenuItemClick.
                PopupMenu popupMenu = new PopupMenu(BulkUpdateTransferInfoActivity.this,orderByFilterView);
                popupMenu.setOnMenuItemClickListener(BulkUpdateTransferInfoActivity.this);
                popupMenu.inflate(R.menu.bulk_transfer_orderby_filter);
                popupMenu.show();
            }
        });

        /*Obtain ascending order*/
        ascendingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderByValueView.getText().toString().length() > 0){
                    sortingByView.setText("0");//0 means ascending
                    sortMode = 1;//sortMode means apply filter by order
                    // The offline toast is only a warning, and the icon swap below runs either
                    // way.
                    if (!NetworkUtils.isConnected(BulkUpdateTransferInfoActivity.this)) {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                    /*Manage click events*/
                    ascendingIcon.setVisibility(View.GONE);
                    // After choosing ascending, only the descending icon and text remain visible.
                    // The control on screen therefore always offers the opposite of the current
                    // order.
                    ascendingText.setVisibility(View.GONE);

                    descendingIcon.setVisibility(View.VISIBLE);
                    descendingText.setVisibility(View.VISIBLE);

                }
            }
        });

        /*obtain ascending text*/
        ascendingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the icon so the text and the icon share one handler.
                ascendingIcon.performClick();
            }
        });

        /*Obtain descending text*/
        descendingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descendingIcon.performClick();
            }
        });

        /*Obtain descending order data*/
        descendingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderByValueView.getText().toString().length() > 0){
                    sortingByView.setText("1");//1 means descending
                    sortMode = 1;//sortMode means apply filter by order
                    if (!NetworkUtils.isConnected(BulkUpdateTransferInfoActivity.this)) {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }

                    /*Manage click events*/
                    ascendingIcon.setVisibility(View.VISIBLE);
                    // Mirror of the ascending handler: after choosing descending, the ascending
                    // control becomes the visible one.
                    ascendingText.setVisibility(View.VISIBLE);
                    descendingIcon.setVisibility(View.GONE);
                    descendingText.setVisibility(View.GONE);
                }
            }
        });


        ascendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the two layouts before running the ascending handler, so the layout pair
                // and the icon pair toggle together. After this tap only descendingLayout is
                // shown.
                ascendingLayout.setVisibility(View.GONE);
                descendingLayout.setVisibility(View.VISIBLE);
                ascendingIcon.performClick();
            }
        });

        descendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same swap in the other direction, ending with only ascendingLayout visible.
                descendingLayout.setVisibility(View.GONE);
                ascendingLayout.setVisibility(View.VISIBLE);
                descendingIcon.performClick();
            }
        });

        // Runs last, after batchId and recyclerView are set, because the request URL and the
        // response handler both use them.
        loadTransferItems();
    }

    /*Stop transfer dialog*/
    private void showStopTransferDialog(){
       // Built on the activity so the dialog is attached to this window. The Ok handler only
       // checks connectivity and toasts when offline.
       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BulkUpdateTransferInfoActivity.this);

        alertDialogBuilder.setTitle("Are you sure want to stop complete transfers ?");
        // Only Ok or Cancel closes the dialog; back presses and outside taps do not.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!NetworkUtils.isConnected(BulkUpdateTransferInfoActivity.this)) {
                            Toast.makeText(BulkUpdateTransferInfoActivity.this, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialogBuilder.show();


    }

    @Override
    public void onItemStopClick(int position) {


    }

    /*Function to load the data*/
    public void loadTransferItems(){
        // POSTs to bulkTransferDeviceListUrl with batchId appended as a suffix. Volley calls
        // onResponse on the main thread, so the views can be updated directly there.
        StringRequest deviceAddRequest = new StringRequest(Request.Method.POST, ApiUrls.bulkTransferDeviceListUrl + batchId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusResponse = jsonObject.getString("status");
                    statusResponse.equalsIgnoreCase("Success");
                    // getString and getJSONArray throw if "status" or "data" is missing or has the
                    // wrong type. Both run before the list is cleared, so the catch leaves the
                    // current rows untouched.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.e("SITM", "Success Data : " + jsonArray);

                    // A new search replaces the rows of the previous one.
                    transferItems.clear();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject object = jsonArray.getJSONObject(j);

                        // A row missing any of these four keys throws partway through the loop,
                        // after the list has been cleared and partly refilled. The adapter swap
                        // below is then skipped. The id is read, so its absence also throws, but
                        // it is not stored in the item.
                        String id = object.getString("id");
                        String assetTag = object.getString("asset_tag");
                        String deviceId = object.getString("device_id");
                        String status = object.getString("device_transfer_status");

                        // The constructor order is asset tag, status, device id, matching the
                        // getters the adapter binds.
                        transferItems.add(new BulkTransferItem(
                                assetTag,
                                status,
                                deviceId
                        ));
                    }

                    // A new adapter is built over the whole shared list, so the recycler shows
                    // the items of this response.
                    adapter = new BulkTransferInfoAdapter(BulkUpdateTransferInfoActivity.this, transferItems);
                    recyclerView.setAdapter(adapter);

                } catch (Exception e) {
                    // Parse failures are only printed, and the recycler keeps whatever adapter it
                    // had before.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            } }) {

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
                Map<String, String> params = new HashMap<String, String>();

                // search_key is left out when the stored query is empty, so the server receives
                // only the batch id in the URL.
                if(ScanPrefs.getInstance().bulkBatchListSearchDevice.length() > 0){
                    params.put("search_key", ScanPrefs.getInstance().bulkBatchListSearchDevice);
                }
                return params;
            }

        };

        // Lazily created on the application context, so the queue does not hold a reference to
        // this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(deviceAddRequest);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*Implementing the onCreate Function*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_update_transfer_info);

        /*Changing the Top Bar Color*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        // Must come after setContentView, because every findViewById in initViews searches that
        // layout.
        initViews();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item writes its order code, 1 to 5, into orderByValueView and echoes it in a toast;
        // for example, from_loc stores "2". Any other id falls to default, which still returns
        // true, consuming the click without changing the stored code.
        switch (item.getItemId()) {
            case R.id.batch_code:
                orderByValueView.setText("1");
                Toast.makeText(this,orderByValueView.getText().toString(), Toast.LENGTH_LONG).show();
                item.setChecked(true);
                return true;

            case R.id.from_loc:
                orderByValueView.setText("2");
                Toast.makeText(this,orderByValueView.getText().toString(), Toast.LENGTH_LONG).show();
                item.setChecked(true);
                return true;

            case R.id.to_loc:

                orderByValueView.setText("3");
                Toast.makeText(this,orderByValueView.getText().toString(), Toast.LENGTH_LONG).show();
                item.setChecked(true);
                return true;

            case R.id.created_at:
                orderByValueView.setText("4");
                Toast.makeText(this,orderByValueView.getText().toString(), Toast.LENGTH_LONG).show();
                item.setChecked(true);
                return true;

            case R.id.expected_received_date:

                orderByValueView.setText("5");
                Toast.makeText(this,orderByValueView.getText().toString(), Toast.LENGTH_LONG).show();
                item.setChecked(true);
                return true;

            default:
                return true;
        }

    }
}
