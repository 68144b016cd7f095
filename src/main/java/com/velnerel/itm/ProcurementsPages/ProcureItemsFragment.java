/*
 * Lists the line items of one procurement record and plays a slide-in layout animation over them.
 * onCreateView reads the record id from the hosting activity's intent, creates the backing list,
 * binds the RecyclerView, picks the animation index and then calls loadItems. That method sends
 * one GET through a new Volley queue. Its response listener turns each element of
 * data.product_info.items into a ProcureItem2, builds the adapter once and then runs the
 * animation. onDestroyView stops the queue.
 */
package com.velnerel.itm.ProcurementsPages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.ProcurementsPages.ProcurementModels.ProcureItem2;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcureItemsFragment extends Fragment {

    String procureId;

    private RecyclerView itemsList;
    private ProcurementItemAdapter itemAdapter;
    /**
     * Filled only by the response listener; created before loadItems runs so the appends have a
     * target.
     */
    private ArrayList<ProcureItem2> items;


    RequestQueue requestQueue;

    /**
     * Holds a single entry, so the only valid index is 0.
     */
    int[] animationIds = {
            R.anim.layout_animation_right_to_left,

    };
    /**
     * Index into animationIds, chosen in onCreateView and read when the response arrives.
     */
    int animationIndex = 0;

    public ProcureItemsFragment() {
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
        procureId = getActivity().getIntent().getStringExtra("procureid");
        items = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_procure_item_list, container, false);

        itemsList = (RecyclerView) view.findViewById(R.id.recycle_items);
        itemsList.setHasFixedSize(true);
        itemsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Advances to the next animation and wraps to the first. With one entry, 0 < 0 fails, so
        // the index is set to 0 each time.
        if (animationIndex < animationIds.length - 1) {
            animationIndex = animationIndex + 1;
        } else {
            animationIndex = 0;
        }

        // Called last, after the list and its layout manager are set, because the response writes
        // into them.
        loadItems();


        return view;
    }

    private void loadItems() {

        String url = ApiUrls.procurementApproverInfoUrl + procureId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            JSONObject productObj = obj.getJSONObject("data");
                            // Items sit one level deeper than the other tabs' data, under
                            // product_info.
                            JSONObject itemObj = productObj.getJSONObject("product_info");
                            JSONArray dataArray = itemObj.getJSONArray("items");
                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject itemObject = dataArray.getJSONObject(i);

                                String itemName = itemObject.getString("item_name");
                                String itemQuantity = itemObject.getString("qty");
                                String itemUnit = itemObject.getString("unit_name");
                                String itemPrid = itemObject.getString("pr_id");
                                String itemId = itemObject.getString("id");


                                // Argument order is id, name, quantity, unit, pr_id, which differs
                                // from the order the fields are read above.
                                ProcureItem2 procureItem = new ProcureItem2(
                                        itemId,
                                        itemName,
                                        itemQuantity,
                                        itemUnit,
                                        itemPrid

                                );


                                items.add(procureItem);

                            }

                            // Built after the loop so the whole list appears at once; a parse
                            // error skips this step and the list stays empty.
                            itemAdapter = new ProcurementItemAdapter(getActivity(), items);
                            itemsList.setAdapter(itemAdapter);

                            // The animation is attached after the adapter, and
                            // scheduleLayoutAnimation makes it play on the next layout pass, so
                            // the rows slide in once.
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), animationIds[animationIndex]);
                            itemsList.setLayoutAnimation(controller);
                            itemAdapter.notifyDataSetChanged();
                            itemsList.scheduleLayoutAnimation();


                        } catch (Exception e) {
                            // A missing key ends up here, and rows parsed before the failure are
                            // never shown.
                            e.printStackTrace();

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }

                        // Only an auth failure is singled out, by class name in the error text. It
                        // shows a dialog whose Ok button opens MainActivity, and every other error
                        // shows its text in a long toast.
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Failure")
                                    .setMessage("Unauthorized Access")

                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent i = new Intent(getActivity(), MainActivity.class);
                                            ProcureItemsFragment.this.startActivity(i);

                                        }

                                    }).show();
                        } else {
                            Toast.makeText(getActivity(), "error" + error, Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                // The session token header is sent only when the token is non-empty; apptoken and
                // Content-Type are added in both branches.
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
        // 2000 ms timeout with zero retries, and the response is not cached, so each load makes
        // one fresh attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        // Stops this fragment's queue when its views are torn down, since the response listener
        // writes into the list.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroyView();
    }
}
