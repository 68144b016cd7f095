/*
 * Shows a list of transfer batches fetched from the server and lets the user search it, pick a
 * sort column and flip the sort direction. Each load goes through loadBatches, which empties the
 * shared list, posts the current search term and order codes, and on success refills the list and
 * attaches a new adapter. The order codes live in two hidden TextViews and the search term lives
 * in the ScanPrefs singleton, so both are read at the moment the request is sent. Tapping a row
 * opens the detail screen with that row's fields as extras, and going back clears the stored
 * search term.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities.BulkUpdateTransferInfoActivities.BulkUpdateTransferInfoActivity;
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the adapter's row-click listener and the popup menu's item listener, so both
 * callbacks run on this activity.
 */
public class BulkUpdateTransferActivity extends AppCompatActivity implements BulkUpdateTransferAdapter.ItemClickListener,
    PopupMenu.OnMenuItemClickListener {
  ImageView backIcon, searchIcon, filterIcon, ascendingIcon, descendingIcon;
  TextView searchButtonText, orderByFilterText;
  LinearLayout filterLayout, searchLayout, backButtonLayout, ascendingLayout, descendingLayout;
  /**
   * The two hidden TextViews hold the order_by and order_dir codes as text, and getParams reads
   * them straight from these views.
   */
  TextView hiddenOrderByText, hiddenSortingByText, totalRecordsText, noDataText;
  TextView sortingAssenText, sortingDecenText;
  EditText searchEdit;
  BottomAppBar bottomAppBar;
  AppBarLayout appBar;
  RequestQueue requestQueue;  ProgressDialog progressDialog;
  /**
   * Count and paging values copied from the last response whose status was Success.
   */
  String totalCount, currentIndex, prevIndex, nextIndex, filterRecord;
  /**
   * Static, so every instance of this activity shares it; each successful response replaces it
   * with a new adapter.
   */
  static BulkUpdateTransferAdapter adapter;
  RecyclerView recyclerView;
  /**
   * Static and shared with the adapter by reference, so clearing or filling it changes what the
   * adapter shows after a notify.
   */
  private static ArrayList<BulkUpdateTransferItem> batchItems;
  int currentPage;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_transfer);

    // On API 21 and up, drawing the system bar backgrounds and clearing translucency are needed
    // for setStatusBarColor to take effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
    }
    bindViews();
  }
  private void bindViews() {
    searchLayout = findViewById(R.id.bulk_transfer_search_layout);
    searchIcon = findViewById(R.id.bulk_transfer_search);
    appBar = findViewById(R.id.scan_toolbar);
    backIcon = findViewById(R.id.bulk_back_btn);
    backButtonLayout = findViewById(R.id.bulk_back_btn_layout);
    totalRecordsText = findViewById(R.id.tot_bulk_transfer_list); // Total No Of records
    noDataText =  findViewById(R.id.no_data_txt);
    filterIcon =  findViewById(R.id.bulk_transfer_filter);
    filterLayout = findViewById(R.id.bulk_transfer_filter_layout);
    bottomAppBar = findViewById(R.id.bulk_update_transfer_filter);
    searchEdit = findViewById(R.id.edt_search_main);
    searchButtonText = findViewById(R.id.searchvalues);

    orderByFilterText = findViewById(R.id.bulk_transfer_orderby_filter);
    hiddenOrderByText =  findViewById(R.id.hide_bulk_transfer_order_by);
    // Starting order code 5 is the same code the expected_received_date menu item writes, so the
    // first load sorts by that column.
    hiddenOrderByText.setText("5");

    hiddenSortingByText = findViewById(R.id.hide_bulk_transfer_sorting_by);
    // Starting direction 1 is the value the descending icon also writes.
    hiddenSortingByText.setText("1");
    ascendingIcon = findViewById(R.id.imagebulkassen);
    descendingIcon = findViewById(R.id.imagebulkdecen);
    sortingAssenText = findViewById(R.id.sorting_bulk_assen);
    sortingDecenText = findViewById(R.id.sorting_bulk_decen);
    ascendingLayout = findViewById(R.id.assending_layout);
    descendingLayout = findViewById(R.id.decending_layout);

    recyclerView = findViewById(R.id.update_transfer_recycler);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Created before any listener or the first loadBatches call can touch it.
    batchItems = new ArrayList<>();
    // The wrapper layouts forward to their icons with performClick, so tapping the larger area
    // acts the same as tapping the icon.
    searchLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        searchIcon.performClick();
      }
    });
    searchIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles the search bar; the keyboard is hidden only when the bar is being closed.
        if(appBar.getVisibility() == View.VISIBLE){
          appBar.setVisibility(View.GONE);
          hideKeyboard();
        }else{
          appBar.setVisibility(View.VISIBLE);
        }

      }
    });
    backIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    backButtonLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        backIcon.performClick();
      }
    });
    searchButtonText.setOnClickListener(v -> {
      // The check uses the untrimmed text, so a term of only spaces passes but trims to empty, and
      // the load then goes out without search_key.
      if(searchEdit.getText().toString().length()> 0){
        // Kept in ScanPrefs rather than here, so the term lasts until onBackPressed clears it.
        ScanPrefs.getInstance().bulkBatchListSearch = searchEdit.getText().toString().trim();
        loadBatches();
      }else{
        Toast toast = Toast.makeText(getApplicationContext(), "Please Enter data", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,55, 35);
        toast.show();
      }
    });
    filterIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(bottomAppBar.getVisibility() == View.VISIBLE){
          bottomAppBar.setVisibility(View.GONE);
        }else{
          bottomAppBar.setVisibility(View.VISIBLE);
        }
      }
    });
    filterLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        filterIcon.performClick();
      }
    });

    // Choosing a menu item only changes the order code and does not reload; the new code is sent
    // with the next load.
    orderByFilterText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(BulkUpdateTransferActivity.this, orderByFilterText);
        popupMenu.setOnMenuItemClickListener(BulkUpdateTransferActivity.this);
        popupMenu.inflate(R.menu.bulk_transfer_orderby_filter);
        popupMenu.show();
      }
    });
    ascendingIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // hiddenOrderByText starts as "5" and the menu writes only non-empty codes, so this guard
        // passes.
        if(hiddenOrderByText.getText().toString().length() > 0){
          // The ascending icon sends order_dir 0 and resets currentPage to 1 before loading.
          hiddenSortingByText.setText("0");
          currentPage = 1;
          if(NetworkUtils.isOnline(BulkUpdateTransferActivity.this)){
            loadBatches();

          }else Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
          // Swaps to the opposite icon and label so only one direction control is visible; this
          // also runs offline, when no load was made.
          ascendingIcon.setVisibility(View.GONE);
          sortingAssenText.setVisibility(View.GONE);
          descendingIcon.setVisibility(View.VISIBLE);
          sortingDecenText.setVisibility(View.VISIBLE);
        }
      }
    });
    descendingIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(hiddenOrderByText.getText().toString().length() > 0){
          hiddenSortingByText.setText("1");
          currentPage = 1;
          if(NetworkUtils.isOnline(BulkUpdateTransferActivity.this)){
            loadBatches();
          }else Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
          ascendingIcon.setVisibility(View.VISIBLE);
          sortingAssenText.setVisibility(View.VISIBLE);
          descendingIcon.setVisibility(View.GONE);
          sortingDecenText.setVisibility(View.GONE);
        }
      }
    });

    sortingAssenText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ascendingIcon.performClick();
      }
    });
    sortingDecenText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        descendingIcon.performClick();
      }
    });
    // Each direction layout hides itself and shows the other, then clicks its icon, which makes
    // the same swap for the icons.
    ascendingLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ascendingLayout.setVisibility(View.GONE);
        descendingLayout.setVisibility(View.VISIBLE);
        ascendingIcon.performClick();
      }
    });
    descendingLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        descendingLayout.setVisibility(View.GONE);
        ascendingLayout.setVisibility(View.VISIBLE);
        descendingIcon.performClick();
      }
    });
    // The first load runs last, after every view and the list exist.
    loadBatches();
  }

  /**
   * Posts the search term and order codes to the batch list endpoint and rebuilds the list from
   * the reply; the reply and error listeners both run on the main thread and dismiss the dialog.
   */
  private void loadBatches() {
    // The list is emptied and the current adapter, which holds this same list, is notified so it
    // stops drawing rows that no longer exist while the request is in flight.
    batchItems.clear();
    if (recyclerView.getAdapter() != null) {
      recyclerView.getAdapter().notifyDataSetChanged();
    }
    // A new dialog is made on each call, and both the success and error paths dismiss it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("Please wait... ");
    progressDialog.show();
    StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.bulkTransferListUrl, new Response.Listener<String>() {
      @Override
      public void onResponse(String s) {
        Log.e("SITM", "Success : "+s);
        try {
          JSONObject jsonObject = new JSONObject(s);
          // Count, paging values and visibility are refreshed only when status is Success.
          if(jsonObject.getString("status").equalsIgnoreCase("Success")) {
            totalCount = jsonObject.getString("tot");
            totalRecordsText.setText("Available Records : "+ totalCount);
            filterRecord = jsonObject.getString("filter_record");
            currentIndex = jsonObject.getString("current_index");
            prevIndex = jsonObject.getString("is_prev_index");
            nextIndex = jsonObject.getString("is_next_index");
            recyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
          }
          // For example, a reply with tot "0" hides the list and shows the no-data text, while
          // data is still parsed and may be empty.
          if(totalCount.equalsIgnoreCase("0")) {
            recyclerView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
          }
          // Each element must carry all six keys; a missing one makes getString throw, which the
          // catch below handles.
          JSONArray jsonArray = jsonObject.getJSONArray("data");
          Log.e("SITM", "Success Data : "+jsonArray);
          for (int i = 0; i <jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Log.e("SITM", "Success Data : "+object);
            String id = object.getString("id");
            String code = object.getString("batch_code");
            String fromLoc = object.getString("from_location");
            String toLoc = object.getString("to_location");
            String createdAt = object.getString("created_at_format");
            String recivedDate = object.getString("expected_received_date_format");
            batchItems.add(new BulkUpdateTransferItem(id, code, fromLoc, toLoc, createdAt, recivedDate));
          }
          progressDialog.dismiss();
          // A new adapter is built over the same list on each success, and the click listener is
          // attached again.
          adapter = new BulkUpdateTransferAdapter(BulkUpdateTransferActivity.this, batchItems);
          recyclerView.setAdapter(adapter);
          adapter.setItemClickListener(BulkUpdateTransferActivity.this);
        }catch (Exception e){
          Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
          progressDialog.dismiss();
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {progressDialog.dismiss();
        // ServerError and TimeoutError each get their own toast, and every other error gets the
        // timeout message.
        if (volleyError instanceof ServerError) {
          Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
        } else if (volleyError instanceof TimeoutError) {
          Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
        }else        Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
        // Session no longer accepted: clear saved preferences and go back to the main screen
        if(volleyError.toString().contains("com.android.volley.AuthFailureError")){
          AlertDialog.Builder builder = new AlertDialog.Builder(BulkUpdateTransferActivity.this);
          builder.setIcon(R.drawable.ic_report_problem_red);
          builder.setTitle("Unauthorized Access");
          builder.setCancelable(false);
          builder.setMessage("Please login again");
          builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              SharedPreferences sharedPreferences = getSharedPreferences("prefsave",
                      Context.MODE_PRIVATE);
              SharedPreferences.Editor Ed = sharedPreferences.edit();
              Ed.clear();
              // commit writes the cleared preferences before MainActivity starts, and finish
              // removes this screen so back does not return to it.
              Ed.commit();
              Intent intent = new Intent(BulkUpdateTransferActivity.this, MainActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              startActivity(intent);
              finish();
            }
          });
          builder.show();
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SessionPrefs.getInstance().token);
        params.put("apptoken", "YOUR_APP_TOKEN");
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
      }
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // search_key is sent only for a non-empty term, so the server returns the unfiltered list
        // otherwise. The order codes of the filter bar go with every load.
        if(ScanPrefs.getInstance().bulkBatchListSearch.length()>0){
          params.put("search_key", ScanPrefs.getInstance().bulkBatchListSearch);
        }
        params.put("order_by", hiddenOrderByText.getText().toString());
        params.put("order_dir", hiddenSortingByText.getText().toString());
        return params;
      }
    };
    // The queue is created on the first load and reused for later ones.
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(this);
    }
    requestQueue.add(request);
  }

  private void hideKeyboard() {
    // Without a focused view there is no window token to hide the keyboard from, so nothing
    // happens.
    View view = this.getCurrentFocus();
    if (view != null) {
      InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
  @Override
  public void onItemClick(int position) {
    Intent intent = new Intent(this, BulkUpdateTransferInfoActivity.class);
    BulkUpdateTransferItem item = batchItems.get(position);
    String id = item.getId();
    String code = item.getBatchCode();
    String fromLoc = item.getFromLocation();
    String toLoc = item.getToLocation();
    String created = item.getCreatedAt();
    String expected = item.getExpectedDate();
    intent.putExtra("gobatch_id", id);
    intent.putExtra("gobatch_code", code);
    intent.putExtra("gobatch_from_loc", fromLoc);
    intent.putExtra("gobatch_to_loc", toLoc);
    intent.putExtra("gobatch_created_at_date", created);
    intent.putExtra("gobatch_expected_date", expected);
    startActivity(intent);

  }
  @Override
  public void onBackPressed() {
    // Clears the stored term so the next time this screen opens it loads the unfiltered list.
    ScanPrefs.getInstance().bulkBatchListSearch = "";
    super.onBackPressed();
  }
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.batch_code:
        hiddenOrderByText.setText("1");
        Toast.makeText(BulkUpdateTransferActivity.this, hiddenOrderByText.getText().toString(), Toast.LENGTH_LONG).show();
        item.setChecked(true);
        return true;
      case R.id.from_loc:
        hiddenOrderByText.setText("2");
        Toast.makeText(BulkUpdateTransferActivity.this, hiddenOrderByText.getText().toString(), Toast.LENGTH_LONG).show();
        item.setChecked(true);
        return true;
      case R.id.to_loc:
        hiddenOrderByText.setText("3");
        Toast.makeText(BulkUpdateTransferActivity.this, hiddenOrderByText.getText().toString(), Toast.LENGTH_LONG).show();
        item.setChecked(true);
        return true;
      case R.id.created_at:
        hiddenOrderByText.setText("4");
        Toast.makeText(BulkUpdateTransferActivity.this, hiddenOrderByText.getText().toString(), Toast.LENGTH_LONG).show();
        item.setChecked(true);
        return true;
      case R.id.expected_received_date:
        hiddenOrderByText.setText("5");
        Toast.makeText(BulkUpdateTransferActivity.this, hiddenOrderByText.getText().toString(), Toast.LENGTH_LONG).show();
        item.setChecked(true);
        return true;   default:
        return true;
    }
  }
}
