/*
 * Shows one procurement request: the header fields come from the hosting activity's intent extras,
 * and the rest is loaded from the server by Volley GET requests. onCreateView fills the views,
 * hides rows that have no value, shows a progress dialog that cannot be cancelled and starts
 * fetchProcurementInfo. That response fills the description and date rows, saves the request id
 * and, for each procurement_info element, starts fetchBudgets and, when approval is "required",
 * fetchApprovers. The shared progressDialog is dismissed by whichever response or failure ends the
 * work, and onDestroyView cancels the three queues, which are each built lazily.
 */
package com.velnerel.itm.ProcurementsPages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.ProcurementsPages.ProcurementPagemain.Procurement_Requests;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.BudgetPrefs;
import com.velnerel.itm.data.ProcurementPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcurementInfoFragment extends Fragment {
    /**
     * Built on the first fetchProcurementInfo call and reused after that; onDestroyView cancels
     * its pending requests.
     */
    private RequestQueue infoQueue;
    /**
     * Shared by all three requests. It is shown once in onCreateView and dismissed by their
     * listeners, so any of them can end it.
     */
    ProgressDialog progressDialog;
    /**
     * Read from the "procureid" extra and appended to every request URL in this class.
     */
    String procureId;
    TextView descriptionView,approvalDateView,poGeneratedDateView,closedDateView,approvalMsgView;
    /**
     * Filled from each procurement_info element; when there are several elements, the last one's
     * values remain.
     */
    String approvalRequired,approvalDateFormat,poGeneratedDateFormat,closedDateFormat;
    private RecyclerView approverRecycler;
    /**
     * Replaced with a new instance on each approver response.
     */
    private ApprovalAdapter approverAdapter;
    /**
     * Backs the approver list. fetchApprovers appends to it and never clears it, so a second call
     * adds its entries after those of the first call.
     */
    private ArrayList<ProcurementModels.ApproverInfo> approvers;
    private RequestQueue approverQueue;
    /**
     * Each row layout is set to GONE when its value is "null" or empty; no code here makes a row
     * visible again.
     */
    public LinearLayout purchaseInchargeLayout,reqBeforeDateLayout,authorityBoardLayout,approvalDateLayout,poGeneratedDateLayout,closedDateLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, copies the intent extras into the header views and starts the info
     * request. The extras "pab", "beforeDate", "priority" and "purchaseIncharge" are compared with
     * equalsIgnoreCase, so each must be present; a missing extra gives null from getStringExtra,
     * and the call on it throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_procure_requestinfo_fragment, container, false);

        approverRecycler=view.findViewById(R.id.recycle_approval_info);
        approverRecycler.setHasFixedSize(true);
        approverRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list exists before any request starts, so fetchApprovers can append to it.
        approvers = new ArrayList<>();

        // The extras come from the host activity's intent, not from fragment arguments, so the
        // activity must be started with these keys.
        Intent intent=getActivity().getIntent();
        procureId=intent.getStringExtra("procureid");
        String procureTag=intent.getStringExtra("procureTag");
        String procureTitle=intent.getStringExtra("procureTitle");
        String procurecreatorName=intent.getStringExtra("procureCreatorName");
        String procuredepName=intent.getStringExtra("depName");
        String procureccName=intent.getStringExtra("ccName");
        String purchaseIncharge=intent.getStringExtra("purchaseIncharge");
        String approval=intent.getStringExtra("approval");
        String pab=intent.getStringExtra("pab");

        String procureCreatedDate=intent.getStringExtra("createdDate");
        String procurereqbeforeDate=intent.getStringExtra("beforeDate");
        String procureStatus=intent.getStringExtra("status");
        String procurePriority=intent.getStringExtra("priority");
        approvalMsgView=view.findViewById(R.id.approval_info_msg);

        TextView tagView=view.findViewById(R.id.procureinfotag);
        tagView.setText(procureTag);
        TextView titleView=view.findViewById(R.id.procureinfotitle);
        titleView.setText(procureTitle);
        TextView createrView=view.findViewById(R.id.procureinfocreatorname);
        createrView.setText(procurecreatorName);
        TextView depView=view.findViewById(R.id.procureinfodepname);
        depView.setText(procuredepName);
        TextView ccView=view.findViewById(R.id.procureinfoccname);
        ccView.setText(procureccName);
        TextView pInchargeView=view.findViewById(R.id.procureinfo_purchase_incharge);
        pInchargeView.setText(purchaseIncharge);
        TextView approvalView=view.findViewById(R.id.procureinfo_approval);
        approvalView.setText(approval);
        TextView pabView=view.findViewById(R.id.procureinfo_pab);
        purchaseInchargeLayout=view.findViewById(R.id.purchase_incharge_layout);
        reqBeforeDateLayout=view.findViewById(R.id.req_before_date_layout);
        authorityBoardLayout=view.findViewById(R.id.authority_board_layout);

        // The literal word "null" is treated as no value: the text is cleared here, and the row is
        // hidden further down.
        pabView.setText(pab);

        if (pab.equalsIgnoreCase("null"))
        {
            pabView.setText("");
        }
        TextView createdDateView=view.findViewById(R.id.procureinfo_created_date);
        createdDateView.setText(procureCreatedDate);
        TextView reqBeforeDateView=view.findViewById(R.id.procureinfo_before_date);
        reqBeforeDateView.setText(procurereqbeforeDate);
        if (procurereqbeforeDate.equalsIgnoreCase("null"))
        {
            reqBeforeDateView.setText("");
        }
        TextView statusView=view.findViewById(R.id.procureinfo_status);
        statusView.setText(procureStatus);
        TextView priorityView=view.findViewById(R.id.procureinfo_priority);
        priorityView.setText(procurePriority);
        // Four priorities each choose a background. High gets black text and the other three get
        // white. Matching ignores case, so "medium" takes the second branch; any other value keeps
        // the layout's default style.
        if(procurePriority.equalsIgnoreCase("High")){
            priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolorhigh);
            priorityView.setTextColor(Color.parseColor("#000000"));
        }else if(procurePriority.equalsIgnoreCase("Medium")){
            priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolor_medium);
            priorityView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else if(procurePriority.equalsIgnoreCase("Urgent")){
            priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolor);
            priorityView.setTextColor(Color.parseColor("#FFFFFF"));
        }else if(procurePriority.equalsIgnoreCase("Low")){
            priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolorlow);
            priorityView.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // These rows are hidden rather than left blank. pab and the before date were already
        // cleared above when they were "null", so their text views are empty either way.
        if (purchaseIncharge.equalsIgnoreCase("null")||purchaseIncharge.equalsIgnoreCase(""))
        {
            purchaseInchargeLayout.setVisibility(View.GONE);
        }
        if (procurereqbeforeDate.equalsIgnoreCase("null")||procurereqbeforeDate.equalsIgnoreCase(""))
        {
            reqBeforeDateLayout.setVisibility(View.GONE);
        }
        if (pab.equalsIgnoreCase("null")||pab.equalsIgnoreCase(""))
        {
            authorityBoardLayout.setVisibility(View.GONE);
        }

        // Kept as fields because the info response listener fills them after onCreateView has
        // returned.
        descriptionView=view.findViewById(R.id.procureinfo_descriptions);
        approvalDateView=view.findViewById(R.id.procureinfo_approvaldate);
        poGeneratedDateView=view.findViewById(R.id.procureinfo_po_generateddate);
        closedDateView=view.findViewById(R.id.procureinfo_colseddate);
        approvalDateLayout=view.findViewById(R.id.approval_date_layout);
        poGeneratedDateLayout=view.findViewById(R.id.po_generated_date_layout);
        closedDateLayout=view.findViewById(R.id.closed_date_layout);

        // The dialog cannot be cancelled. The info request's success path dismisses it only for an
        // empty array; otherwise that happens in fetchBudgets or fetchApprovers, or in any error
        // listener or parse failure.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait... ");
        progressDialog.show();

        // The request starts only after the dialog is showing, so every listener path has a dialog
        // to dismiss.
        fetchProcurementInfo();

        return view;
    }

    /**
     * Cancels pending requests so that no listener later writes to the views of a destroyed
     * layout, since Volley does not deliver cancelled requests. It also dismisses the dialog so it
     * does not outlive the view. A queue is still null if its fetch never ran.
     */
    @Override
    public void onDestroyView() {
        // This filter matches every request, so cancelAll empties each queue completely.
        RequestQueue.RequestFilter all = new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        };
        if (infoQueue != null) infoQueue.cancelAll(all);
        if (budgetQueue != null) budgetQueue.cancelAll(all);
        if (approverQueue != null) approverQueue.cancelAll(all);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Loads the request's details. The response is parsed twice: first to check for the privilege
     * message, then to read procurement_info. The second parse runs even when the first has shown
     * its alert.
     */
    private void fetchProcurementInfo()
    {
        // Uses the same base URL as fetchApprovers. Both requests ask for the same resource, and
        // each reads a different array from it.
        String UpdateInfo_URL= ApiUrls.procurementApproverInfoUrl+procureId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, UpdateInfo_URL, new Response.Listener<String>() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onResponse(String response){
                try {
                    JSONObject Jsonobject = new JSONObject(response);
                    String message;
                    // The check runs on the raw response text. The alert appears only if "msg"
                    // exists, because getString throws otherwise and this catch only prints the
                    // stack trace.
                    if(response.contains("You have not right previlege to access the page."))
                    {
                        message=Jsonobject.getString("msg");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Message")
                                .setMessage(message)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Ok opens the request list activity. No flags are set and
                                        // nothing is finished, so the host activity stays below it
                                        // on the back stack.
                                        Intent intent = new Intent(getActivity(), Procurement_Requests.class);
                                        startActivity(intent);
                                    }
                                }).show();

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // For a privilege response that has no "data" object, getJSONObject throws here
                // and the catch below dismisses the dialog.
                try {
                    JSONObject Jsonobject = new JSONObject(response);
                    JSONObject dataobj=Jsonobject.getJSONObject("data");

                    JSONArray categoryTypes;
                    categoryTypes = dataobj.getJSONArray("procurement_info");

                    // Every element stores its id, starts a budget request and may start an
                    // approver request. An array with three entries therefore sends three budget
                    // requests, and an empty array sends none and dismisses the dialog below.
                    for (int i= 0; i < categoryTypes.length(); i++)
                    {
                        JSONObject catergory = categoryTypes.getJSONObject(i);
                        String descriptions= catergory.getString("description");
                        // getString throws on a missing key, which ends the loop in the catch. A
                        // JSON null comes back from org.json as the text "null", which is why the
                        // checks below compare with that word.
                        approvalDateFormat= catergory.getString("approval_date_format");
                        poGeneratedDateFormat= catergory.getString("po_generated_date_format");
                        closedDateFormat= catergory.getString("closed_date_format");
                        approvalRequired= catergory.getString("approval_required");
                        // Written to the shared singleton and saved on each pass, so with several
                        // elements the last id is the one left stored.
                        ProcurementPrefs.getInstance().requestId = catergory.getString("id");
                        ProcurementPrefs.getInstance().saveRequestId(getActivity());
                        // Budgets are requested with procureId, not with the id just saved.
                        fetchBudgets();

                        // Only "required" and "Not Required" are handled, ignoring case. Any other
                        // value starts no approver request and shows no message, which leaves
                        // dismissing the dialog to the budget response.
                        if (approvalRequired.equalsIgnoreCase("required")){

                            fetchApprovers();
                        }
                        if (approvalRequired.equalsIgnoreCase("Not Required"))
                        {
                            // The message view shows the status word itself, for example "Not
                            // Required", in place of the hidden approver list.
                            approvalMsgView.setVisibility(View.VISIBLE);
                            approvalMsgView.setBackgroundColor(getResources().getColor(R.color.infoColor));
                            approverRecycler.setVisibility(View.GONE);
                            approvalMsgView.setText(approvalRequired);
                        }
                        if (!descriptions.equalsIgnoreCase("null")&&!descriptions.equalsIgnoreCase("")){
                            descriptionView.setText(descriptions);

                        }else {
                            descriptionView.setText("");
                        }
                        // Each date row follows the same rule: a real value is shown, while "null"
                        // or empty clears the text and hides the row.
                        if (!approvalDateFormat.equalsIgnoreCase("null")&&!approvalDateFormat.equalsIgnoreCase("")){
                            approvalDateView.setText(approvalDateFormat);

                        }else
                        {
                            approvalDateView.setText("");
                            approvalDateLayout.setVisibility(View.GONE);
                        }
                        if (!poGeneratedDateFormat.equalsIgnoreCase("null")&&!poGeneratedDateFormat.equalsIgnoreCase("")){
                            poGeneratedDateView.setText(poGeneratedDateFormat);

                        }else
                        {
                            poGeneratedDateView.setText("");
                            poGeneratedDateLayout.setVisibility(View.GONE);
                        }
                        if (!closedDateFormat.equalsIgnoreCase("null")&&!closedDateFormat.equalsIgnoreCase("")){
                            closedDateView.setText(closedDateFormat);

                        }else
                        {
                            closedDateView.setText("");
                            closedDateLayout.setVisibility(View.GONE);
                        }
                    }
                    if (categoryTypes.length() == 0) {
                        progressDialog.dismiss();
                    }


                } catch (Exception e) {
                    // Any parse failure, including a missing key in a later element, dismisses the
                    // dialog. Views already set by earlier elements keep their values.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        },
                //...errorListener that will receive a VolleyError which we can use to find out what went wrong with our network request
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first, so a failed request never leaves the non-cancellable
                        // dialog on screen.
                        progressDialog.dismiss();
                        // Every NetworkError gets the connection message. Other errors get a
                        // toast only when they are a ServerError, a TimeoutError, or their text
                        // names NoConnectionError; anything else shows no toast.
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof ServerError) {
                                Toast.makeText(getActivity(),"The server could not be found. Please try again after some time!!",Toast.LENGTH_LONG).show();
                            }
                            else if (error.toString().contains("com.android.volley.NoConnectionError"))
                            {
                                Toast.makeText(getActivity(), "Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            else if (error instanceof TimeoutError)
                            {
                                Toast.makeText(getActivity(),"Connection TimeOut! Please check your internet connection.",Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                        // This is checked by the error's text, independently of the toast branches
                        // above. Its Ok button opens MainActivity.
                        if(error.toString().contains("com.android.volley.AuthFailureError")){

                            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_report_problem_red).setTitle("Failure").setMessage("Unauthorized Access")
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                    }
                }
        ){

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                if( SessionPrefs.getInstance().token.length()>0)
                {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                }
                else{
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                }

                return params;
            }
        };

        // The first call builds infoQueue and later calls reuse it.
        if (infoQueue == null) infoQueue = Volley.newRequestQueue(getActivity());
        // A 2000 ms timeout, 0 retries and a backoff of 1.0 give the request exactly one attempt.
        // If no reply comes within 2 seconds, Volley passes a TimeoutError to the error listener.
        int socketTimeout = 2000;//2 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // With caching disabled, each call reaches the server instead of returning a stored
        // response.
        stringRequest.setShouldCache(false);
        infoQueue.add(stringRequest);
    }

    private RequestQueue budgetQueue;
    /**
     * Reads the category-wise budget totals for procureId and stores eleven amounts in
     * BudgetPrefs. It runs once per procurement_info element.
     */
    private void fetchBudgets() {

        String BudgetsURL= ApiUrls.procurementApprovalChartsUrl+procureId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, BudgetsURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                try {
                    JSONObject Jsonobject = new JSONObject(response);
                    JSONArray categoryTypes;
                    categoryTypes = Jsonobject.getJSONArray("tot_budgets_cat_wise");
                    // Each pass reads the fixed indices 0 to 10, not index i. With fewer than 11
                    // entries, getJSONObject throws at the first missing index and the catch
                    // dismisses the dialog. For example, with 5 entries amount1 to amount5 are
                    // saved, then index 5 throws.
                    for (int i= 0; i < categoryTypes.length(); i++) {
                        JSONObject catergory1 = categoryTypes.getJSONObject(0);
                        BudgetPrefs.getInstance().amount1Value= catergory1.getString("amount");
                        // saveAmounts runs after every assignment, so a throw later in the pass
                        // still leaves the earlier amounts saved.
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount1Value);

                        JSONObject catergory2 = categoryTypes.getJSONObject(1);
                        BudgetPrefs.getInstance().amount2Value= catergory2.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount2Value);

                        JSONObject catergory3 = categoryTypes.getJSONObject(2);
                        BudgetPrefs.getInstance().amount3Value= catergory3.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount3Value);

                        JSONObject catergory4 = categoryTypes.getJSONObject(3);
                        BudgetPrefs.getInstance().amount4Value= catergory4.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount4Value);

                        JSONObject catergory5 = categoryTypes.getJSONObject(4);
                        BudgetPrefs.getInstance().amount5Value= catergory5.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount5Value);

                        JSONObject catergory6 = categoryTypes.getJSONObject(5);
                        BudgetPrefs.getInstance().amount6Value= catergory6.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount6Value);

                        JSONObject catergory7= categoryTypes.getJSONObject(6);
                        BudgetPrefs.getInstance().amount7Value= catergory7.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount7Value);

                        JSONObject catergory8 = categoryTypes.getJSONObject(7);
                        BudgetPrefs.getInstance().amount8Value= catergory8.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount8Value);

                        JSONObject catergory9= categoryTypes.getJSONObject(8);
                        BudgetPrefs.getInstance().amount9Value= catergory9.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount9Value);

                        JSONObject catergory10= categoryTypes.getJSONObject(9);
                        BudgetPrefs.getInstance().amount10Value= catergory10.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount10Value);

                        JSONObject catergory11= categoryTypes.getJSONObject(10);
                        BudgetPrefs.getInstance().amount11Value= catergory11.getString("amount");
                        BudgetPrefs.getInstance().saveAmounts(getActivity());
                        Log.e("tags", BudgetPrefs.getInstance().amount11Value);

                        // The dialog is dismissed only after all 11 amounts have been read. With
                        // an empty array the loop body never runs and it is dismissed after the
                        // loop.
                        progressDialog.dismiss();
                    }
                    if (categoryTypes.length() == 0) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        },
                //...errorListener that will receive a VolleyError which we can use to find out what went wrong with our network request
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof ServerError) {
                                Toast.makeText(getActivity(),"The server could not be found. Please try again after some time!!",Toast.LENGTH_LONG).show();
                            }
                            else if (error.toString().contains("com.android.volley.NoConnectionError"))
                            {
                                Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            else if (error instanceof TimeoutError)
                            {
                                Toast.makeText(getActivity(),"Connection TimeOut! Please check your internet connection.",Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ){

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                // Same header rule as the info request: the token header is sent only with a
                // non-empty session token.
                if( SessionPrefs.getInstance().token.length()>0)
                {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                }
                else{
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                }

                return params;
            }
        };
        if (budgetQueue == null) budgetQueue = Volley.newRequestQueue(getActivity());
        // Gets a single attempt with a 12 second timeout, longer than the 2 seconds allowed for
        // the other two requests.
        int socketTimeout = 12000;//12 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        budgetQueue.add(stringRequest);

    }
    /**
     * Loads the approver list for the recycler. It is called once for each procurement_info
     * element whose approval is "required".
     */
    private void fetchApprovers() {

        // Same URL as fetchProcurementInfo; this time only the approver_info array is read.
        String UpdateInfo_URL= ApiUrls.procurementApproverInfoUrl+procureId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, UpdateInfo_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                try {
                    JSONObject Jsonobject = new JSONObject(response);
                    JSONObject details=Jsonobject.getJSONObject("data");
                    JSONArray categoryTypes;
                    categoryTypes = details.getJSONArray("approver_info");

                    // getString throws on a missing key, so one bad entry stops the loop and the
                    // adapter below is never set; the catch only dismisses the dialog.
                    for (int i = 0; i <categoryTypes.length(); i++) {
                        JSONObject catergory = categoryTypes.getJSONObject(i);
                        String id = catergory.getString("id");
                        String comments = catergory.getString("comments");
                        String approveStatus = catergory.getString("approve_status");
                        String approvalStatus = catergory.getString("approval_status");
                        String approverName = catergory.getString("approver_name");
                        String updatedDate=catergory.getString("updated_date_format");
                        String approverId=catergory.getString("user_id");
                        approvers.add(new ProcurementModels.ApproverInfo(id, comments, approveStatus, approvalStatus,approverName,updatedDate,approverId));
                    }

                    // A new adapter is attached on each response. It gets the whole approvers
                    // list, including entries from any earlier call.
                    approverAdapter = new ApprovalAdapter(getActivity(), approvers);
                    approverRecycler.setAdapter(approverAdapter);
                    // Whichever of the budget or approver responses arrives first hides the
                    // dialog. The later dismiss has no effect, because the dialog is no longer
                    // showing.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        },
                //...errorListener that will receive a VolleyError which we can use to find out what went wrong with our network request
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof ServerError) {
                                Toast.makeText(getActivity(),"The server could not be found. Please try again after some time!!",Toast.LENGTH_LONG).show();
                            }
                            else if (error.toString().contains("com.android.volley.NoConnectionError"))
                            {
                                Toast.makeText(getActivity(), "Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                            else if (error instanceof TimeoutError)
                            {
                                Toast.makeText(getActivity(),"Connection TimeOut! Please check your internet connection.",Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ){

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                if( SessionPrefs.getInstance().token.length()>0)
                {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                }
                else{
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                }

                return params;
            }
        };
        if (approverQueue == null) approverQueue = Volley.newRequestQueue(getActivity());
        // One attempt with a 2 second timeout, the same as the info request.
        int socketTimeout = 2000;//2 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        // approverQueue is built on the first call and reused; onDestroyView cancels whatever it
        // still holds.
        approverQueue.add(stringRequest);

    }
}
