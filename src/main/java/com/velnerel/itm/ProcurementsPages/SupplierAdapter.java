/*
 * Renders one card per supplier quotation with the supplier's name, notes, a tick, an attachment
 * icon, a total, an item count and a nested item list priced by ProductItemAdapter. Each bind
 * copies the row's position and attachment URL into the holder and calls loadItems. loadItems GETs
 * the approver info using ProcurementPrefs' requestId and reads the response three times: items
 * into the holder's list and a new ProductItemAdapter, the total for the holder's position, and
 * total_items into the count label. All holders share one static Volley queue built on the
 * application context.
 */
package com.velnerel.itm.ProcurementsPages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.ProcurementPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplierAdapter extends RecyclerView.Adapter<SupplierAdapter.SupplierViewHolder> {


    /**
     * Only one animation is listed. With length 1, the test in onBindViewHolder compares against
     * 0, so animationIndex is reset to 0 on every bind.
     */
    int[] animations = {R.anim.layout_animation_right_to_left};
    /**
     * Read when a holder's response arrives, not when the holder is bound.
     */
    int animationIndex = 0;
    private Context context;
    private ArrayList<ProcurementModels.SupplierQuotation> items;
    /**
     * Static and lazily created, so every SupplierAdapter and every holder share one queue.
     */
    private static RequestQueue sharedQueue;



    public SupplierAdapter(Context context,ArrayList<ProcurementModels.SupplierQuotation> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public SupplierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_procure_product_info_item,parent,false);
        return new SupplierViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SupplierViewHolder holder, int position) {
        ProcurementModels.SupplierQuotation item = items.get(position);

        String name = item.getName();
        // getApprovedQuote feeds the tick test below, and getNotes feeds the notes text.
        String notes =item.getApprovedQuote();
        String total=item.getNotes();
        // These must be set before loadItems. The response handler compares supplierPosition with
        // "1".."3", and the click handler reads attachmentUrl.
        holder.supplierPosition=item.getPosition();
        holder.attachmentUrl=item.getAttachFile();
        holder.loadItems();




        holder.supplierName.setText(name);

        // the tick is shown only for a quotation that carries a value
        if(!"null".equals(notes)){
            holder.tickCard.setVisibility(View.VISIBLE);

        } else {
            holder.tickCard.setVisibility(View.GONE);
        }

        holder.supplierNotes.setText(total);

        // Cycles through the animations array, wrapping to 0 after the last entry.
        if (animationIndex < animations.length - 1) {
            animationIndex++;
        } else {
            animationIndex = 0;
        }



    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each holder owns its item list and adapter, and uses the adapter's shared request queue.
     * The fetch starts on every bind.
     */
    public class SupplierViewHolder extends RecyclerView.ViewHolder {

        public TextView supplierName,supplierNotes,totalItems,supplierTotal ;
        public ImageView attachmentIcon;
        public CardView tickCard;
        String supplierPosition;
        String attachmentUrl;
        /**
         * Owned by this holder and cleared at the start of each parse. The same list object is
         * handed to each new ProductItemAdapter.
         */
        private ArrayList<ProcurementModels.ProcureItem> items;
        private RequestQueue requestQueue;
        private RecyclerView itemsRecycler;
        private ProductItemAdapter itemAdapter;
        public SupplierViewHolder(View itemView) {
            super(itemView);

            supplierName = (TextView) itemView.findViewById(R.id.supplier_name);
            supplierNotes =(TextView) itemView.findViewById(R.id.supplier_notes);
            supplierTotal =(TextView) itemView.findViewById(R.id.supplier_total);
            totalItems =(TextView) itemView.findViewById(R.id.total_Items);
            attachmentIcon =(ImageView)itemView.findViewById(R.id.attachament_file);
            tickCard =(CardView) itemView.findViewById(R.id.image_tick);

            // The nested list uses the adapter's context for its layout manager.
            itemsRecycler = (RecyclerView) itemView.findViewById(R.id.recycle_view_card);
           itemsRecycler.setHasFixedSize(true);
            itemsRecycler.setLayoutManager(new LinearLayoutManager(context));
            items = new ArrayList<>();


            attachmentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                        public void onClick(View v) {

                    // A non-empty URL opens the confirmation dialog. An empty one shows a toast
                    // instead.
                    if(attachmentUrl.length()>0){

                        // The cast requires the adapter to have been built with an Activity
                        // context, as ProductInfoFragment does with getActivity().
                        MessageDialog.Builder message = new MessageDialog.Builder((Activity) context);

                        message.setTitle("Download");
                        message.setMessage("If you want to download the supplier quotation ?");
                        message.setNegativeButtonText("Cancel");
                        message.setPositiveButtonColor("#CC0000");
                        message.setPositiveButtonText("Ok");
                        message.setNegativeButtonColor("#FFA9A7A8");
                        message.setIconResource(R.drawable.gif_download);
                        message.setCancelable(false);
                        message.setOnPositiveClicked(new DialogCallback() {
                            @Override
                            public void onClick() {


                                // ACTION_VIEW lets the system pick an app that can open the
                                // attachment URL.
                                Uri uri = Uri.parse(attachmentUrl);
                                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                                context.startActivity(i);



                            }
                        });
                        // Cancel runs no code of its own.
                        message.setOnNegativeClicked(new DialogCallback() {
                            @Override
                            public void onClick() {

                            }
                        });
                        message.build();

                    }else if(attachmentUrl.equalsIgnoreCase("")){

                        Toast.makeText(context,"No file attached",Toast.LENGTH_LONG).show();

                    }
                }
            });

        }

        private void loadItems(){
            // Every holder requests the same URL, so each card reloads the same response.
            String loadItemsUrl = ApiUrls.procurementApproverInfoUrl + ProcurementPrefs.getInstance().requestId;



            Request<String> request = new StringRequest(Request.Method.GET, loadItemsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try{
                        JSONObject itemObj=new JSONObject(response);
                        // Clearing first keeps a rebound holder from showing items twice.
                        SupplierViewHolder.this.items.clear();

                        JSONArray itemArray = itemObj.getJSONObject("data")
                                                .getJSONObject("product_info")
                                                .getJSONArray("items");
                        for(int i=0;i<itemArray.length();i++){

                           JSONObject items=itemArray.getJSONObject(i);
                           String itemName=items.getString("item_name");
                           String requiredQuantity=items.getString("qty");
                           String unitName=items.getString("unit_name");
                           String priId=items.getString("pr_id");
                           String itemId = items.getString("id");


                            // Items are appended to this holder's list, which is cleared before
                            // each parse.
                            SupplierViewHolder.this.items.add(new ProcurementModels.ProcureItem(itemName,requiredQuantity,unitName,priId,itemId));

                        }
                        // A fresh ProductItemAdapter is made for each response. Each of its rows
                        // sends its own price request, so a card with three items triggers three
                        // more requests.
                        SupplierViewHolder.this.itemAdapter = new ProductItemAdapter(context,SupplierViewHolder.this.items);
                       itemsRecycler.setAdapter(SupplierViewHolder.this.itemAdapter);

                        // The animation is chosen from animationIndex as it stands when this
                        // response arrives.
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(SupplierAdapter.this.context, animations[animationIndex]);
                        itemsRecycler.setLayoutAnimation(controller);

                        SupplierViewHolder.this.itemAdapter.notifyDataSetChanged();
                        // The layout animation runs on the nested list's next layout pass.
                        itemsRecycler.scheduleLayoutAnimation();





                    }catch (Exception e){

                        e.printStackTrace();
                    }


                    // A separate try means a failure reading items does not skip the total or the
                    // count.
                    try{
                        JSONObject  totalObj=new JSONObject(response);



                        JSONObject totalArray= totalObj.getJSONObject("data")
                                            .getJSONObject("product_info")
                                            .getJSONObject("total");

                        // All three keys are read in turn. If "2_supplier" is missing, getString
                        // throws after the position-"1" check has already run. For position "2"
                        // with all keys present, total2Supplier is shown.
                        String total1Supplier =totalArray.getString("1_supplier");
                        if(supplierPosition.equalsIgnoreCase("1")){

                            supplierTotal.setText(total1Supplier);

                        }
                        String total2Supplier =totalArray.getString("2_supplier");
                        if(supplierPosition.equalsIgnoreCase("2")){

                            supplierTotal.setText(total2Supplier);

                        }
                        String total3Supplier =totalArray.getString("3_supplier");
                        if(supplierPosition.equalsIgnoreCase("3")){

                            supplierTotal.setText(total3Supplier);

                        }


                    }catch (Exception e){

                        e.printStackTrace();
                    }
                    try{

                        JSONArray itemArray =new JSONObject(response).getJSONObject("data")
                                            .getJSONObject("product_info")
                                            .getJSONArray("total_items");


                        // Each entry overwrites the label, so the last entry's "tot" is shown. For
                        // example, [{"tot":"4"}] gives "Total Items:4".
                        for (int i=0;i<itemArray.length();i++){
                            JSONObject getItem= itemArray.getJSONObject(i);
                            String itemCount=getItem.getString("tot");

                            totalItems.setText("Total Items:"+itemCount);
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                    }









                }

            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every error shows its raw text first, then possibly a second, friendlier
                    // toast.
                    Toast.makeText(context,"error"+error,Toast.LENGTH_LONG).show();
                    if(error.toString().contains("com.android.volley.ClientError")){
                        Toast.makeText(context,"Sorry! We can't connect the Server",Toast.LENGTH_LONG).show();
                    }
                    if(error.toString().contains("com.android.volley.TimeoutError")){
                        Toast.makeText(context,"Slow Network can't connect the Server",Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headers = new HashMap<String, String>();
                    // The token header is added only when the session token is non-empty.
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

            // Binds run on the main thread, so the queue is created once and reused by every later
            // load.
            if (sharedQueue == null) {
                sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue= sharedQueue;
            // One attempt with a 2000 ms timeout and caching off, so each bind reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            requestQueue.add(request);



        }

    }
}
