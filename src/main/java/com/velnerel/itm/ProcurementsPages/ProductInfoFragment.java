/*
 * Shows the supplier quotations for one procurement as a list that does not take vertical drags,
 * with three tabs that pick the first, second or third supplier. onCreateView reads the
 * procurement id from the hosting activity's intent, wires the tabs, stores "0" as the selected
 * supplier in RequestPrefs and starts loadSuppliers. loadSuppliers fetches the approver info JSON
 * with Volley, fills suppliers and quotationPositions, and attaches a SupplierAdapter. Tab clicks
 * test quotationPositions, so they only act once a response has been parsed. A tab scrolls to its
 * row and writes the selected index to RequestPrefs, which the nested item adapters read when they
 * pick prices.
 */
package com.velnerel.itm.ProcurementsPages;

import android.annotation.SuppressLint;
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
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.RequestPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoFragment extends Fragment {

    /**
     * Rows parsed from the response in array order, passed by reference to SupplierAdapter.
     */
    private ArrayList<ProcurementModels.SupplierQuotation> suppliers;
    private RecyclerView recyclerView;
    private SupplierAdapter adapter;
    TextView supplier1Button;
    TextView supplier2Button;
    TextView supplier3Button;
    View tab1Indicator;
    View tab2Indicator;
    View tab3Indicator;
    private RequestQueue requestQueue;
    ProgressDialog progressDialog;

    String procureId;

    /**
     * Holds the "quotation_position" strings in response order, e.g. ["1","2"] for two suppliers.
     * A tab whose position is not present shows a toast instead of switching.
     */
    ArrayList<String> quotationPositions;
    TextView noSuppliersText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_procure_productinfo_fragment,container,false);

        // The id is appended to the approver info URL in loadSuppliers.
        procureId = getActivity().getIntent().getStringExtra("procureid");
        quotationPositions = new ArrayList<>();

        recyclerView=(RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        // The layout manager reports that it cannot scroll vertically, so the list ignores
        // vertical drags and rows are reached through the tab handlers' scrollToPosition calls.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically(){
                return false;
            }
        });

        suppliers = new ArrayList<>();

         supplier1Button =(TextView) view.findViewById(R.id.btnSupplier1_main);
         supplier2Button =(TextView) view.findViewById(R.id.btnSupplier2_main);
         supplier3Button =(TextView) view.findViewById(R.id.btnSupplier3_main);

         tab1Indicator = (View) view.findViewById(R.id.tab1Indicator);
         tab2Indicator = (View) view.findViewById(R.id.tab2Indicator);
         tab3Indicator = (View) view.findViewById(R.id.tab3Indicator);

        // "0", "1" and "2" select the first, second and third supplier's prices
        RequestPrefs.getInstance().requestId="0";
        // Persisting "0" makes the first supplier's prices the default whenever this view is
        // created.
        RequestPrefs.getInstance().saveRequestId(getActivity());



        supplier1Button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {


                // Tab 1 maps to position "1", list index 0 and request id "0".
                if(quotationPositions.contains("1")) {
                    // This branch only updates the in-memory field, which is what
                    // ProductItemAdapter reads when its price responses arrive. Tabs 2 and 3 also
                    // clear and re-save the stored value.
                    RequestPrefs.getInstance().requestId = "0";
                    int positionTab1 = 0;
                    // Row 0 is the first supplier parsed from the response.
                    recyclerView.scrollToPosition(positionTab1);

                    // Exactly one indicator is left visible, marking the active tab.
                    tab1Indicator.setVisibility(View.VISIBLE);
                    tab2Indicator.setVisibility(View.GONE);
                    tab3Indicator.setVisibility(View.GONE);
                }else {

                    Toast.makeText(getActivity(),"No Supplier",Toast.LENGTH_SHORT).show();
                }
            }
        });

        supplier2Button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {

                if(quotationPositions.contains("2")) {
                    // The stored id is cleared before "1" is written and saved below.
                    RequestPrefs.getInstance().clearRequestId(getActivity());

                    int positionTab2 = 1;
                    recyclerView.scrollToPosition(positionTab2);

                    RequestPrefs.getInstance().requestId = "1";
                    RequestPrefs.getInstance().saveRequestId(getActivity());

                    tab1Indicator.setVisibility(View.GONE);
                    tab2Indicator.setVisibility(View.VISIBLE);
                    tab3Indicator.setVisibility(View.GONE);
                }else{
                    Toast.makeText(getActivity(),"No Second Supplier",Toast.LENGTH_SHORT).show();
                }

            }
        });

        supplier3Button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {

                if (quotationPositions.contains("3")) {
                    RequestPrefs.getInstance().clearRequestId(getActivity());

                    // Row 2 is the third supplier parsed from the response.
                    int positionTab3 = 2;
                    recyclerView.scrollToPosition(positionTab3);

                    RequestPrefs.getInstance().requestId = "2";
                    RequestPrefs.getInstance().saveRequestId(getActivity());

                    tab1Indicator.setVisibility(View.GONE);
                    tab2Indicator.setVisibility(View.GONE);
                    tab3Indicator.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "No Third Supplier", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The request is only queued here. Volley delivers the response on the main thread after
        // this method returns, so noSuppliersText, found just below, is set before any callback
        // reads it.
        loadSuppliers();

        noSuppliersText = (TextView)view.findViewById(R.id.no_suppliers);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    /**
     * Shows a non-cancelable progress dialog and GETs the approver info for procureId. Each
     * outcome (parsed rows, parse failure, missing key, Volley error) dismisses the dialog.
     */
    private void loadSuppliers(){
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("please wait... ");
        progressDialog.show();
        String suppliersUrl = ApiUrls.procurementApproverInfoUrl + procureId;


        Request<String> request= new StringRequest(Request.Method.GET, suppliersUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A plain text check decides between the list and the empty message before any
                // JSON parsing. A body without that key shows "NO Suppliers".
                if (response.contains("quotation_position"))
                {

                   recyclerView.setVisibility(View.VISIBLE);
                    noSuppliersText.setVisibility(View.GONE);
                    try{
                        JSONObject supplierObject = new JSONObject(response);

                        // Supplier rows live at data.product_info.suppliers.data.
                        JSONArray supplierArray = supplierObject.getJSONObject("data")
                                                    .getJSONObject("product_info")
                                                    .getJSONObject("suppliers")
                                                    .getJSONArray("data");
                        for (int i=0;i<supplierArray.length();i++){

                           JSONObject supplierJsonObject = supplierArray.getJSONObject(i);

                            // getString throws if a key is missing. The catch then leaves any rows
                            // added so far in suppliers without attaching an adapter.
                            String supplierquotated=supplierJsonObject.getString("po_approved_quotate");

                            String supplierName =supplierJsonObject.getString("name");
                            String supplierNote =supplierJsonObject.getString("quotation_notes");
                            String supplierPosition =supplierJsonObject.getString("quotation_position");
                            String supplierFile =supplierJsonObject.getString("attach_file");
                           // The position goes both into the tab lookup list and into the row
                           // model.
                           quotationPositions.add(supplierJsonObject.getString("quotation_position"));


                            suppliers.add(new ProcurementModels.SupplierQuotation(supplierName,supplierquotated,supplierNote,supplierPosition,supplierFile));


                        }
                        // The adapter is built once, after every row has been parsed.
                        adapter = new SupplierAdapter(getActivity(), suppliers);
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();

                    }

                    catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                }
                else{
                    progressDialog.dismiss();
                    noSuppliersText.setText("NO Suppliers");
                    noSuppliersText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }








            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Dismissal happens first. Toasts need an attached activity, so a detached
                // fragment stops after that.
                if (getActivity() == null) {
                    return;
                }
                // Errors matching none of these branches show no message.
                if (error instanceof NetworkError) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                }
                else if(error.toString().contains("com.android.volley.NoConnectionError")){
                    Toast.makeText(getActivity(),"Cannot connect to Internet! Please check your internet connection.",Toast.LENGTH_LONG).show();
                }
                else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                // The token header is only sent when the session holds a non-empty token. The
                // apptoken and Content-Type headers are always sent.
                if(SessionPrefs.getInstance().token.length()>0){
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken","YOUR_APP_TOKEN");
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                }
                else{


                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("apptoken","YOUR_APP_TOKEN");

                }

                return headers;

            }
        };
        // A new queue is made for each load and kept so onDestroyView can stop it.
        requestQueue=Volley.newRequestQueue(getActivity());
        // A 2000 ms timeout with 0 retries gives one attempt, ending in a TimeoutError after about
        // two seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off, so each load reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);





    }

    @Override
    public void onDestroyView() {
        // Stopping the queue halts its dispatchers so that queued work is not processed after the
        // views are gone.
        if (requestQueue != null) requestQueue.stop();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroyView();
    }
}
