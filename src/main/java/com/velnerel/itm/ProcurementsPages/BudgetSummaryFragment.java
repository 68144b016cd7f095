/*
 * Shows the budget tab of one procurement record. It draws a pie chart straight away from up to
 * eleven amount strings held in the shared BudgetPrefs singleton, then fills text fields and a
 * progress bar from the network. onCreateView reads the record id from the hosting activity's
 * intent, binds the views, configures the chart and finally calls loadBudgetSummary. That method
 * sends one GET through a fresh Volley queue, and its response listener writes into the views
 * bound earlier, so the load must start only after binding. onDestroyView stops that queue.
 */
package com.velnerel.itm.ProcurementsPages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import com.github.mikephil.charting.charts.PieChart;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.BudgetPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;

import dev.styled.toast.StyledToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BudgetSummaryFragment extends Fragment {

    /**
     * Bound in onCreateView and written by the response listener; categoryNameView repeats the
     * category and catBudgetView repeats the remaining amount.
     */
    TextView categoryView,departmentView,totalBudgetView,totalUtilizedView,inProgressView,remainingView;
    TextView categoryNameView,catBudgetView;
    /**
     * Its maximum is the integer part of the total budget and its progress the integer part of the
     * remaining amount, both set in the response listener.
     */
    ProgressBar progressBar;
    PieChart pieChart;
    /**
     * Created anew by each loadBudgetSummary call and kept so onDestroyView can stop it.
     */
    private RequestQueue requestQueue;

    /**
     * Record id taken from the hosting activity's intent extra procureid and appended to the
     * request URL; if the extra is absent the value is null and string concatenation appends the
     * text null.
     */
    String procureId;

    public BudgetSummaryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        procureId = getActivity().getIntent().getStringExtra("procureid");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_procure_budget, container, false);
        categoryView = (TextView) view.findViewById(R.id.budget_catogries);
        departmentView = (TextView) view.findViewById(R.id.budget_Department);
        totalBudgetView = (TextView) view.findViewById(R.id.budget_Total);
        totalUtilizedView = (TextView) view.findViewById(R.id.budget_Total_Utilized);
        inProgressView = (TextView) view.findViewById(R.id.budget_In_Progress);
        remainingView = (TextView) view.findViewById(R.id.budget_Remaining);
        categoryNameView = (TextView) view.findViewById(R.id.catogries_name);
        catBudgetView = (TextView) view.findViewById(R.id.cat_budget);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The tint setter exists only from API 21, so older devices keep the default bar color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
        }

        // Stretches the bar to four times its height when drawn; the space it takes in the layout
        // is unchanged.
        progressBar.setScaleY(4f);


        pieChart = (PieChart) view.findViewById(R.id.Total_chart_coast);

        // With the legend off and an empty description only the slices are drawn; the extra
        // offsets below leave 10 units at the top and 5 on the other sides.
        Legend l = pieChart.getLegend();
        Description description = pieChart.getDescription();
        description.setText("");
        l.setEnabled(false);
        pieChart.setDescription(description);

        pieChart.setExtraOffsets(5f, 10f, 5f, 5f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(false);


        // Entries carry values only, no labels, in the order amount1 to amount11. An empty string
        // skips its slot, so three non-empty amounts give three slices. Each non-empty string must
        // be a valid float, because Float.parseFloat throws on anything else and no handler
        // surrounds these calls.
        ArrayList<PieEntry> values = new ArrayList<PieEntry>();


        if (BudgetPrefs.getInstance().amount1Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount1Value)));
        }

        if (BudgetPrefs.getInstance().amount2Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount2Value)));
        }

        if (BudgetPrefs.getInstance().amount3Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount3Value)));
        }

        if (BudgetPrefs.getInstance().amount4Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount4Value)));
        }

        if (BudgetPrefs.getInstance().amount5Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount5Value)));
        }

        if (BudgetPrefs.getInstance().amount6Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount6Value)));
        }

        if (BudgetPrefs.getInstance().amount7Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount7Value)));
        }

        if (BudgetPrefs.getInstance().amount8Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount8Value)));
        }

        if (BudgetPrefs.getInstance().amount9Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount9Value)));
        }

        if (BudgetPrefs.getInstance().amount10Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount10Value)));
        }

        if (BudgetPrefs.getInstance().amount11Value.length() > 0) {
            values.add(new PieEntry(Float.parseFloat(BudgetPrefs.getInstance().amount11Value)));
        }

        pieChart.animateY(1500, Easing.EaseInOutCubic);

        // One unlabeled data set; the data set assigns colors from the material palette by entry
        // index.
        PieDataSet y = new PieDataSet(values, "");
        y.setColors(ColorTemplate.MATERIAL_COLORS);

        PieData x = new PieData(y);

        pieChart.setData(x);

        // Called after every view above is bound, because the response listener writes into them.
        loadBudgetSummary();

        return view;
    }




    /**
     * Fetches the procurement record and fills the summary views from its
     * data.budget_summary_collection array. The same base URL and id feed the history and items
     * tabs, each reading a different part of data.
     */
    private void loadBudgetSummary() {

        String url = ApiUrls.procurementApproverInfoUrl  + procureId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            JSONObject productObj = obj.getJSONObject("data");
                            JSONArray infoArray = productObj.getJSONArray("budget_summary_collection");
                            // Each pass overwrites the same views, so with several entries the
                            // last one stays shown; an empty array leaves the layout's initial
                            // text.
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject budgetObject = infoArray.getJSONObject(i);
                                String budgetCategories = budgetObject.getString("category");
                                String budgetDepartment = budgetObject.getString("department");
                                String budgetTotal = budgetObject.getString("tot_budget");
                                String budgetUtilized = budgetObject.getString("tot_utilized");
                                String budgetInProgress = budgetObject.getString("in_progress");
                                String budgetRemaining = budgetObject.getString("remaining");


                                categoryView.setText(budgetCategories);
                                departmentView.setText(budgetDepartment);
                                totalBudgetView.setText(budgetTotal);
                                totalUtilizedView.setText(budgetUtilized);
                                inProgressView.setText(budgetInProgress);
                                remainingView.setText(budgetRemaining);
                                categoryNameView.setText(budgetCategories);
                                catBudgetView.setText(budgetRemaining);

                                // The total goes from text to double, back to text, then to
                                // BigDecimal, and intValue drops the fraction: "1500.75" becomes
                                // 1500. Large values survive the exponent form that Double
                                // produces, e.g. 1.0E7 parses back to 10000000.
                                double totalAmount = Double.parseDouble(budgetTotal);
                                String totalText = String.valueOf(totalAmount);
                                BigDecimal totalDecimal = new BigDecimal(totalText);

                                int totalMax = totalDecimal.intValue();
                                progressBar.setMax(totalMax);

                                // Same conversion for the remaining amount: with remaining 400.2
                                // against a total of 1500.75, the bar shows 400 out of 1500.
                                double remainingAmount = Double.parseDouble(budgetRemaining);
                                String remainingText = String.valueOf(remainingAmount);
                                BigDecimal remainingDecimal = new BigDecimal(remainingText);

                                int remainingProgress = remainingDecimal.intValue();
                                progressBar.setProgress(remainingProgress);

                            }

                        } catch (Exception e) {
                            // A missing key or a non-numeric amount lands here, and the views keep
                            // whatever the earlier passes wrote.
                            e.printStackTrace();

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may already be detached when the error arrives, and without
                        // an activity there is no context for toasts or dialogs.
                        if (getActivity() == null) {
                            return;
                        }

                        // The first matching branch picks the message; NoConnectionError is
                        // matched by its class name in the error's text rather than by type.
                        if (error instanceof NetworkError) {
                            Toast toastMessage = Toast.makeText(getActivity(), "Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG);
                            toastMessage.show();

                        } else if (error instanceof ServerError) {
                            Toast toastMessage = Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG);
                            toastMessage.show();

                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            Toast toastMessage = Toast.makeText(getActivity(), "Cannot connect to Internet......Please check your internet connection.", Toast.LENGTH_LONG);
                            toastMessage.show();

                        } else if (error instanceof TimeoutError) {
                            Toast toastMessage = Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG);
                            toastMessage.show();
                        } else {
                            Toast toastMessage = StyledToast.warning(getActivity(), "error" + error);
                            toastMessage.show();
                        }
                        // Checked on its own after the chain above. An auth failure therefore
                        // shows the fallback warning toast and then this dialog, and every other
                        // error gets a second, plain toast with its text.
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Failure")
                                    .setMessage("Unauthorized Access")

                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Pressing Ok opens MainActivity; nothing here
                                            // finishes the current screen.
                                            Intent i = new Intent(getActivity(), MainActivity.class);
                                            BudgetSummaryFragment.this.startActivity(i);

                                        }

                                    }).show();
                        } else {
                            Toast.makeText(getActivity(), "error" + error, Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ) {

            // Built for the request: the session token is sent only when it is non-empty, while
            // apptoken and Content-Type are added in both branches.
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
        // 2000 ms timeout with zero retries, so a reply slower than two seconds goes straight to
        // the error listener; caching is off so each open fetches fresh figures.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        // Stops this fragment's queue when its views are torn down, since the callbacks write into
        // those views.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroyView();
    }
}
