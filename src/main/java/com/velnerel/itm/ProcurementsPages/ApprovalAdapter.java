/*
 * Shows one row per approver of a procurement request and lets the signed-in approver submit a
 * decision. onBindViewHolder fills each row's name, status, date, ids and comment from the
 * ApproverInfo list. Every new holder immediately fires three GET requests through one static
 * Volley queue: the approval condition, which reveals the decision panel only on the current
 * user's row; the supplier list for one spinner; and the quotation statuses for the other. Spinner
 * selections copy the chosen ids into hidden TextViews, and the approve button POSTs those ids
 * with the comment and the row's approval id. All requests send the session token headers, time
 * out after 2000 ms with no retry, and build their URL from the request id held in
 * ProcurementPrefs.
 */
package com.velnerel.itm.ProcurementsPages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import com.velnerel.itm.ProcurementsPages.ProcurementModels.ApproverInfo;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.ProcurementPrefs;
import com.velnerel.itm.data.RequestData;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.ApprovalViewHolder> {
    private Context context;
    ProgressDialog progressDialog;

    private ArrayList<ApproverInfo> items;

    public ApprovalAdapter(Context context, ArrayList<ApproverInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Static, so every adapter and holder shares one queue instead of creating one per request; it
     * is created lazily on first use.
     */
    private static RequestQueue sharedQueue;

    private RequestQueue getSharedQueue() {
        if (sharedQueue == null) {
            // Built from the application context so the long-lived static queue does not keep the
            // activity that owns this adapter.
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is kept by reference, so it must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(ApprovalViewHolder holder, int position) {
        ApproverInfo approverInfo = items.get(position);
        String approvalId = approverInfo.getApprovalId();
        String approvalMessage = approverInfo.getApprovalMessage();
        String approvalComment = approverInfo.getApprovalComment();
        String approvalStatus = approverInfo.getApprovalStatus();
        String approvalName = approverInfo.getApprovalName();
        String approvalDate = approverInfo.getApprovalDate();
        String userId = approverInfo.getUserId();

        holder.approvalName.setText(approvalName);
        holder.approvalStatus.setText(approvalStatus);
        holder.approvalDate.setText(approvalDate);

        holder.userId.setText(userId);
        holder.approvalId.setText(approvalId);

        // Compares against the four-letter text "null", not a Java null; a real null
        // approvalMessage would throw here. On a match the comment view is hidden, so the text set
        // below stays invisible.
        if (approvalMessage.equalsIgnoreCase("null")) {
            holder.approvalComment.setVisibility(View.GONE);
        } else {
            holder.approvalComment.setVisibility(View.VISIBLE);
        }
        holder.approvalComment.setText("Comment : " + approvalMessage);
    }

    @Override
    public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.procurment_approveinfo_item, parent, false);
        return new ApprovalViewHolder(view);
    }


    /**
     * Each holder loads its spinner data and approval condition in its constructor. The requests
     * therefore run once per created holder, not per bind, and a recycled holder keeps what it
     * loaded.
     */
    public class ApprovalViewHolder extends RecyclerView.ViewHolder {

        private RequestQueue nameQueue;
        private RequestQueue statusQueue, submitQueue, quotationQueue;

        public TextView approvalId;
        public TextView approvalDate;
        public TextView approvalName;
        public TextView approvalMessage;
        public TextView approvalStatus, userId, approvalComment;
        public Spinner quotationSpinner, statusSpinner;
        public Button approveButton;
        public LinearLayout decisionLayout;
        public TextView supplierStatusHide, supplierQuotaHide;
        public EditText commentBox;

        /**
         * itemList and itemNames are filled in the same loop, so position i of the supplier
         * spinner maps to itemList.get(i). quotationList and quotationNames pair the same way for
         * the status spinner.
         */
        ArrayList<RequestData> itemList = new ArrayList<>();
        ArrayList<String> itemNames = new ArrayList<>();

        ArrayList<RequestData> quotationList = new ArrayList<>();
        ArrayList<String> quotationNames = new ArrayList<>();

        public ApprovalViewHolder(View view) {
            super(view);
            approvalName = (TextView) view.findViewById(R.id.approval_name);
            approvalStatus = (TextView) view.findViewById(R.id.approval_status);
            approvalDate = (TextView) view.findViewById(R.id.approval_date);
            approvalMessage = (TextView) view.findViewById(R.id.Approval_comment);
            approvalComment = (TextView) view.findViewById(R.id.Approval_message);
            userId = (TextView) view.findViewById(R.id.user_id);
            approvalId = (TextView) view.findViewById(R.id.approval_id);
            approveButton = (Button) view.findViewById(R.id.Button_approval);
            LinearLayout titleCard = (LinearLayout) view.findViewById(R.id.title_card);
            decisionLayout = (LinearLayout) view.findViewById(R.id.decision);
            supplierStatusHide = (TextView) view.findViewById(R.id.supplier_stat_hide);
            supplierQuotaHide = (TextView) view.findViewById(R.id.supplier_quota_hide);
            // The three requests start before the spinners and comment box are looked up. This
            // works because Volley delivers responses later on the main thread, after this
            // constructor has assigned those fields.
            loadApprovalStatus();
            loadItems();
            loadQuotations();
            quotationSpinner = (Spinner) view.findViewById(R.id.supplier_quotation);
            statusSpinner = (Spinner) view.findViewById(R.id.supplier_status);
            commentBox = (EditText) view.findViewById(R.id.et_MessageBox);
            // Stays hidden unless loadApprovalStatus finds this row belongs to the signed-in
            // approver.
            decisionLayout.setVisibility(View.GONE);

            quotationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String itemName = quotationSpinner.getItemAtPosition(quotationSpinner.getSelectedItemPosition()).toString();
                    // Supplier names feed quotationSpinner, so its position indexes itemList. The
                    // chosen supplier id is parked in the hidden supplierQuotaHide view, which
                    // submitApproval posts as approved_qnum.
                    supplierQuotaHide.setText(itemList.get(position).getSupplierId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String statusName = statusSpinner.getItemAtPosition(statusSpinner.getSelectedItemPosition()).toString();
                    // Status texts feed statusSpinner, so its position indexes quotationList. The
                    // status id goes to supplierStatusHide and is posted as approve_status.
                    supplierStatusHide.setText(quotationList.get(position).getStatusId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            approveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    submitApproval();


                }

            });
        }


        private void submitApproval() {

            // All four values are read from views: the row's approval id set by onBindViewHolder,
            // and the ids the spinner listeners copied into the hidden views.
            final String approveRequestId = approvalId.getText().toString().trim();
            final String approveStatus = supplierStatusHide.getText().toString().trim();
            final String comment = commentBox.getText().toString().trim();
            final String approvedQnum = supplierQuotaHide.getText().toString().trim();

            Log.e("datas", approveRequestId + approveStatus + comment + approvedQnum);

            // Only the comment is required; the three id values are sent as whatever text their
            // views hold.
            if (TextUtils.isEmpty(comment)) {
                commentBox.setError("Please Enter Comment");
                commentBox.requestFocus();
                return;
            }

            // Not cancelable, so the user cannot tap again while the POST is pending. The response
            // handler and the error handler below both dismiss it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait... ");
            progressDialog.show();
            // The URL ends with the request id from ProcurementPrefs; the row's approval id
            // travels in the form body instead.
            String url = ApiUrls.procurementApproveRequestUrl + ProcurementPrefs.getInstance().requestId;

            StringRequest submitRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject data1 = new JSONObject(response);
                        JSONObject data = data1.getJSONObject("data");
                        Log.e("respose-approval", response);
                        // Expects {"data":{"status":...,"msg":...}}. Each of the four status words
                        // is tested on its own, and any other status shows no dialog and only
                        // closes the progress dialog.
                        if (data.getString("status").equalsIgnoreCase("success")) {
                            String successMsg = data.getString("msg");
                            new AlertDialog.Builder(context)
                                    .setIcon(R.drawable.ic_done_green)
                                    .setTitle("Success")
                                    .setMessage(successMsg)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        // Tapping OK casts the adapter's context to
                                        // ProcurementRequestInfo, so this adapter must be created
                                        // with that activity or the cast throws.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((ProcurementRequestInfo) context).openProcurementRequests();
                                        }
                                    })
                                    .show();

                        }
                        if (data.getString("status").equalsIgnoreCase("failure")) {
                            String failureMsg = data.getString("msg");
                            new AlertDialog.Builder(context)
                                    .setIcon(R.drawable.ic_close_red)
                                    .setTitle("Failure")
                                    .setMessage(failureMsg)
                                    .setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();
                        }
                        if (data.getString("status").equalsIgnoreCase("danger")) {
                            String dangerMsg = data.getString("msg");
                            new AlertDialog.Builder(context)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Danger")
                                    .setCancelable(false)
                                    .setMessage(dangerMsg)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();
                        }
                        if (data.getString("status").equalsIgnoreCase("fail")) {
                            String failMsg = data.getString("msg");
                            new AlertDialog.Builder(context)
                                    .setIcon(R.drawable.ic_close_red)
                                    .setTitle("Fail")
                                    .setMessage(failMsg)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        // Dismissed after the result dialog is shown. A missing "data", "status"
                        // or "msg" jumps to the catch, which also dismisses it but tells the user
                        // nothing.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    String text = "";


                    // Maps the error class to a toast; for example, a server that does not answer
                    // within 2000 ms gives a TimeoutError and the time-out text.
                    if (error instanceof NetworkError) {
                        text = "Cannot connect to Internet! Please check your internet connection.";

                    } else if (error instanceof ServerError) {
                        text = "The server could not be found. Please try again after some time!!";

                    } else if (error.toString().contains(("com.android.volley.NoConnectionError"))) {
                        text = "Cannot connect to Internet!Please check your internet connection.";


                    } else if (error instanceof TimeoutError) {
                        text = "Connection TimeOut! Please check your internet connection.";

                    } else {
                        // Any other error type, such as a client or auth error, ends here with the
                        // progress dialog closed and no message.
                        return;
                    }

                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // The session token is read each time Volley asks for headers; the apptoken
                    // value is fixed.
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Becomes the form body; each value comes from trimmed view text, so none is
                    // null.
                    Map<String, String> params = new HashMap<>();
                    params.put("approve_request_id", approveRequestId);
                    params.put("approve_status", approveStatus);
                    params.put("comments", comment);
                    params.put("approved_qnum", approvedQnum);
                    return params;
                }
            };
            // Adding request to volley queue
            submitQueue = getSharedQueue();
            // Timeout 2000 ms, zero retries and backoff multiplier 1, so the server is never sent
            // the approval a second time; the three GETs use the same policy.
            submitRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0F));
            // Responses are never served from Volley's cache, so every call reaches the server.
            submitRequest.setShouldCache(false);
            submitQueue.add(submitRequest);

        }

        private void loadQuotations() {

            String url = ApiUrls.approverCommonDataUrl;

            StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject data1 = new JSONObject(response);
                        // Reads only the "quotation_status" array of {id, text} objects. A missing
                        // key or field throws into the catch and leaves the status spinner without
                        // an adapter.
                        JSONArray data = data1.getJSONArray("quotation_status");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data2 = data.getJSONObject(i);
                            RequestData item = new RequestData();
                            item.setStatusId((data2.getString("id")));
                            item.setStatusText((data2.getString("text")));
                            quotationList.add(item);
                            quotationNames.add(data2.getString("text"));
                        }

                        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, quotationNames);
                        // Bound only after the loop, so a parse failure midway leaves the spinner
                        // empty even though some entries were already added to the lists.
                        statusSpinner.setAdapter(adapter);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String text = "";


                    if (error instanceof NetworkError) {
                        text = "Cannot connect to Internet! Please check your internet connection.";

                    } else if (error instanceof ServerError) {
                        text = "The server could not be found. Please try again after some time!!";

                    } else if (error.toString().contains(("com.android.volley.NoConnectionError"))) {
                        text = "Cannot connect to Internet!Please check your internet connection.";


                    } else if (error instanceof TimeoutError) {
                        text = "Connection TimeOut! Please check your internet connection.";

                    } else {
                        return;
                    }

                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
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


            };
            // Adding request to volley queue
            quotationQueue = getSharedQueue();
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0F));
            jsonObjReq.setShouldCache(false);
            quotationQueue.add(jsonObjReq);


        }


        private void loadItems() {
            // Every holder asks for the same supplier list, since the id comes from
            // ProcurementPrefs and not from the row.
            String url2 = ApiUrls.getSupplierUrl + ProcurementPrefs.getInstance().requestId;

            StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url2, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject data1 = new JSONObject(response);
                        // Reads the "results" array of {id, name} suppliers in server order.
                        JSONArray data = data1.getJSONArray("results");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data2 = data.getJSONObject(i);
                            RequestData item = new RequestData();
                            item.setSupplierId((data2.getString("id")));
                            item.setSupplierName((data2.getString("name")));
                            itemList.add(item);
                            itemNames.add(data2.getString("name"));
                        }

                        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, itemNames);
                        // Supplier names go to quotationSpinner, whose listener reads itemList at
                        // the same position.
                        quotationSpinner.setAdapter(adapter);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String text = "";


                    if (error instanceof NetworkError) {
                        text = "Cannot connect to Internet! Please check your internet connection.";

                    } else if (error instanceof ServerError) {
                        text = "The server could not be found. Please try again after some time!!";

                    } else if (error.toString().contains(("com.android.volley.NoConnectionError"))) {
                        text = "Cannot connect to Internet!Please check your internet connection.";


                    } else if (error instanceof TimeoutError) {
                        text = "Connection TimeOut! Please check your internet connection.";

                    } else {
                        return;
                    }

                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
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
            };
            // Adding request to volley queue
            nameQueue = getSharedQueue();
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0F));
            jsonObjReq.setShouldCache(false);
            nameQueue.add(jsonObjReq);

        }

        private void loadApprovalStatus() {
            // Result decides whether this row shows the decision panel or the server's message.
            String url = ApiUrls.approverConditionUrl + ProcurementPrefs.getInstance().requestId;

            StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject data1 = new JSONObject(response);
                        JSONObject data = data1.getJSONObject("data");

                        String message = data.getString("msg");
                        String approvalStatus = data.getString("approvalstatus");

                        // The panel opens only when approvalstatus is "true" and the row's user
                        // id, set by onBindViewHolder, equals the session user id. For example,
                        // with "true", row user "12" and session user "7", the row stays
                        // unchanged.
                        if (approvalStatus.equalsIgnoreCase("true") && userId.getText().toString().equalsIgnoreCase(SessionPrefs.getInstance().userId)){
                            approvalMessage.setVisibility(View.GONE);

                            decisionLayout.setVisibility(View.VISIBLE);}


                        // A "false" result shows the server's msg; any value other than "true" or
                        // "false" leaves both views untouched.
                        if (approvalStatus.equalsIgnoreCase("false")) {
                            approvalMessage.setText("Message : " + message);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        // Only exception texts naming these Volley errors add a toast; a JSON
                        // parse failure is just logged.
                        if (e.toString().contains(("com.android.volley.ClientError"))) {
                            Toast.makeText(context, "Sorry! We can't connect the Server", Toast.LENGTH_LONG).show();
                        }
                        if (e.toString().contains(("com.android.volley.TimeoutError"))) {
                            Toast.makeText(context, "Slow Network can't connect the Server", Toast.LENGTH_LONG).show();
                        }

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Always toasts the raw error text first, then may add a second, plainer toast
                    // for client or timeout errors.
                    Toast.makeText(context, "" + error, Toast.LENGTH_LONG).show();
                    if (error.toString().contains(("com.android.volley.ClientError"))) {
                        Toast.makeText(context, "Sorry! We can't connect the Server", Toast.LENGTH_LONG).show();
                    }
                    if (error.toString().contains(("com.android.volley.TimeoutError"))) {
                        Toast.makeText(context, "Slow Network can't connect the Server", Toast.LENGTH_LONG).show();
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
            };
            // Adding request to volley queue
            statusQueue = getSharedQueue();
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0F));
            jsonObjReq.setShouldCache(false);
            statusQueue.add(jsonObjReq);

        }
    }
}
