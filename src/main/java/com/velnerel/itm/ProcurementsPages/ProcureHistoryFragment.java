/*
 * Lists the change history of one procurement record in a RecyclerView. onCreateView binds the
 * list, creates an empty backing list, reads the record id from the hosting activity's intent and
 * calls loadHistory. That method shows a blocking progress dialog and sends one GET through a new
 * Volley queue. On success each element of data.history becomes a HistoryEntry and the adapter is
 * built once over the full list. The dialog is dismissed on success, on a parse failure and on a
 * network error, and onDestroyView also stops the queue and closes the dialog if it is still
 * shown.
 */
package com.velnerel.itm.ProcurementsPages;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.ProcurementsPages.ProcurementModels.HistoryEntry;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcureHistoryFragment extends Fragment {

    String procureId;

    private RecyclerView historyList;
    private ProcurementHistoryAdapter historyAdapter;
    /**
     * Created in onCreateView before the load starts; the response listener appends to it, and the
     * adapter is built over this same list.
     */
    private ArrayList<HistoryEntry> historyItems;

    private RequestQueue requestQueue;

    /**
     * Kept as a field so every callback and onDestroyView can dismiss it.
     */
    ProgressDialog progressDialog;

    public ProcureHistoryFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_procure_approvalinfo_fragment, container, false);

        historyList = (RecyclerView) view.findViewById(R.id.recycle_view_history);
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        historyList.setHasFixedSize(true);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));

        historyItems = new ArrayList<>();

        procureId = getActivity().getIntent().getStringExtra("procureid");

        // Needs historyList and historyItems set above, because the response listener uses both.
        loadHistory();

        TextView historyTime = (TextView) view.findViewById(R.id.view_history_time);
        TextView historyUserName = (TextView) view.findViewById(R.id.view_history_username);
        TextView historyChangeInfo = (TextView) view.findViewById(R.id.view_history_change_info);

        return view;
    }

    private void loadHistory() {


        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user waits until a callback or onDestroyView dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("please wait... ");
        progressDialog.show();


        String url = ApiUrls.procurementApproverInfoUrl  + procureId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            JSONObject productObj = obj.getJSONObject("data");
                            JSONArray dataArray = productObj.getJSONArray("history");
                            // An empty array still reaches the adapter step, giving an empty list
                            // and closing the dialog.
                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject historyObject = dataArray.getJSONObject(i);

                                String historyTime = historyObject.getString("updated_date_format");
                                String historyUserName = historyObject.getString("changed_user_name");
                                String historyChangeInfo = historyObject.getString("change_info");


                                // Constructor order is user name, change info, time, which differs
                                // from the order the fields are read above.
                                HistoryEntry procureHistory = new HistoryEntry(
                                        historyUserName,
                                        historyChangeInfo,
                                        historyTime
                                );

                                historyItems.add(procureHistory);

                            }

                            // Built once after every entry is added, so the list appears in a
                            // single step, in server order.
                            historyAdapter = new ProcurementHistoryAdapter(getActivity(), historyItems);
                            historyList.setAdapter(historyAdapter);
                            progressDialog.dismiss();

                        } catch (Exception e) {
                            // A missing key stops the loop, and entries added before it are not
                            // shown because the adapter is never set; the dialog still closes.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed before the activity check, so the dialog closes even when the
                        // fragment is detached.
                        progressDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        // Every branch below assigns a toast, so the show call always has one.
                        Toast toast = null;
                        if (error instanceof NetworkError) {
                            toast = Toast.makeText(getActivity(),"Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG);

                        } else if (error instanceof ServerError) {
                            toast = Toast.makeText(getActivity(),"The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG);

                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            toast = Toast.makeText(getActivity(),"Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG);

                        } else if (error instanceof TimeoutError) {
                            toast = Toast.makeText(getActivity(),"Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);

                        } else {
                            toast = Toast.makeText(getActivity(),"error" + error, Toast.LENGTH_SHORT);

                        }
                        toast.show();


                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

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
        requestQueue = Volley.newRequestQueue(getActivity());
        // 2000 ms timeout, no retries and no cache: one fresh attempt each time the tab loads.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        if (requestQueue != null) requestQueue.stop();
        // Closes a dialog left open when the view goes away before any callback has run.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroyView();
    }
}
