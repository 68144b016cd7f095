/*
 * Lists the procurement items inside one supplier card and fills each row's per-item price and
 * subtotal. Each bind sets name, quantity, unit and the item id (kept in a hidden text view), then
 * the holder sends a GET built from ProcurementPrefs' requestId. In the response's quotation
 * array, an entry is used when its quotation_position is one more than RequestPrefs' requestId and
 * its item_id equals the hidden id. A matching entry fills perItemValue and subTotal. All holders
 * of all instances send through one static Volley queue, created on first use from the application
 * context.
 */
package com.velnerel.itm.ProcurementsPages;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.ProcurementPrefs;
import com.velnerel.itm.data.RequestPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.ItemViewHolder> {


    private Context context;
    private ArrayList<ProcurementModels.ProcureItem> items;

    /**
     * Replaced on every bind and filled from the response's supplier array. All holders of this
     * adapter share this one field.
     */
    ArrayList<String> quotationPositions;

    /**
     * Static, so a single queue serves every instance and outlives each adapter. It is built on
     * the application context.
     */
    private static RequestQueue sharedQueue;

    public ProductItemAdapter(Context context, ArrayList<ProcurementModels.ProcureItem> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(context).inflate(R.layout.activity_procure_product_info_item1,parent,false);
        return  new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // getPrId is read into priId, which nothing below uses.
        ProcurementModels.ProcureItem item1= items.get(position);
        String itemName = item1.getItemName();
        String requiredQuantity = item1.getQuantity();
        String unitName = item1.getUnitName();
        String priId=item1.getPrId();
        String itemId = item1.getId();


        holder.itemName.setText(itemName);
        holder.requiredQuantity.setText(requiredQuantity);
        holder.unitName.setText(unitName);
        // The response handler reads this text when it runs, not when the request is sent. If the
        // holder is rebound first, prices are matched against the newer item.
        holder.hiddenItemId.setText(itemId);

        quotationPositions = new ArrayList<>();

        // Queues one price request per bind. The id text is set above, before the response is handled.
        holder.loadQuotationPrices();
    }


    @Override
    public int getItemCount() {
        // One row per ProcureItem handed in by SupplierAdapter.
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * perItemValue and subTotal are written only by the price response. If no quotation
         * matches, they keep whatever text they already had.
         */
        public TextView itemName,requiredQuantity,unitName,perItemValue,hiddenItemId,subTotal;
        /**
         * Points at sharedQueue once a load has run.
         */
        private RequestQueue requestQueue;


        public ItemViewHolder(View itemView) {
            super(itemView);

            itemName=(TextView)itemView.findViewById(R.id.item_name);
            requiredQuantity=(TextView)itemView.findViewById(R.id.Required_quantity);
            unitName=(TextView)itemView.findViewById(R.id.unit_name);
            perItemValue=(TextView)itemView.findViewById(R.id.per_item_values);
            hiddenItemId=(TextView)itemView.findViewById(R.id.hide_item_id);
            subTotal=(TextView)itemView.findViewById(R.id.sub_total);

        }

        /**
         * Parses the same response in two independent try blocks, so a failure reading the
         * supplier array does not stop price matching.
         */
        private void loadQuotationPrices(){
            // The URL takes ProcurementPrefs' requestId. Supplier selection below uses
            // RequestPrefs' requestId, a separate value.
            String loadItemsUrl = ApiUrls.procurementApproverInfoUrl + ProcurementPrefs.getInstance().requestId;


            Request<String> request = new StringRequest(Request.Method.GET, loadItemsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try{
                        JSONObject supplierObj=new JSONObject(response);

                        JSONArray supplierArray = supplierObj.getJSONObject("data")
                                                    .getJSONObject("product_info")
                                                    .getJSONObject("suppliers")
                                                    .getJSONArray("data");
                        for(int i=0;i<supplierArray.length();i++){

                           JSONObject items=supplierArray.getJSONObject(i);
                           String supplierId=items.getString("qid");

                            // Each supplier's position is appended, and the list is logged after
                            // every addition.
                            quotationPositions.add(items.getString("quotation_position"));
                            Log.e("sitm",String.valueOf(quotationPositions));



                        }

                    }catch (Exception e){

                        e.printStackTrace();
                    }









                    try{
                        JSONObject quotationObj=new JSONObject(response);

                        // Per-item quotes live at data.product_info.quotation.
                        JSONArray quotationArray = quotationObj.getJSONObject("data")
                                                    .getJSONObject("product_info")
                                                    .getJSONArray("quotation");

                        // the selected supplier index ("0".."2") matches quotation position "1".."3"
                        for(int i=0;i<quotationArray.length();i++){
                           JSONObject quotation=quotationArray.getJSONObject(i);
                            String quotationItemId= quotation.getString("item_id");
                            String quotationPosition= quotation.getString("quotation_position");

                            // RequestPrefs' requestId has a single value, so at most one of the
                            // three blocks can act on an entry. For example, with id "1", an entry
                            // with position "2" and item_id "17" fills a row whose hidden id is
                            // "17". If several entries match, the last one's values stay.
                            if(RequestPrefs.getInstance().requestId.equalsIgnoreCase("0")){
                                if(quotationPosition.equalsIgnoreCase("1")){
                                    // The hidden id and item_id are compared as text, ignoring
                                    // case.
                                    if( ItemViewHolder.this.hiddenItemId.getText().toString().equalsIgnoreCase(quotationItemId)){
                                        String perItemPrice = quotation.getString("price_per_item");
                                        String subTotal1 = quotation.getString("sub_total");

                                        perItemValue.setText(perItemPrice);
                                        ItemViewHolder.this.subTotal.setText(subTotal1);

                                    }
                                }
                            }

                            if(RequestPrefs.getInstance().requestId.equalsIgnoreCase("1")){
                                if(quotationPosition.equalsIgnoreCase("2")){
                                    if( ItemViewHolder.this.hiddenItemId.getText().toString().equalsIgnoreCase(quotationItemId)){
                                        String perItemPrice = quotation.getString("price_per_item");
                                        String subTotal2 = quotation.getString("sub_total");

                                        perItemValue.setText(perItemPrice);
                                        ItemViewHolder.this.subTotal.setText(subTotal2);

                                    }
                                }
                            }

                            if(RequestPrefs.getInstance().requestId.equalsIgnoreCase("2")){
                                if(quotationPosition.equalsIgnoreCase("3")){
                                    if( ItemViewHolder.this.hiddenItemId.getText().toString().equalsIgnoreCase(quotationItemId)){
                                        String perItemPrice = quotation.getString("price_per_item");
                                        String subTotal3 = quotation.getString("sub_total");

                                        perItemValue.setText(perItemPrice);
                                        ItemViewHolder.this.subTotal.setText(subTotal3);

                                    }
                                }
                            }



                        }




                    }catch (Exception e){

                        e.printStackTrace();

                        // Parse failures arrive here. A toast is shown only when the exception
                        // text contains one of the two tested class names.
                        if(e.toString().contains("com.android.volley.ClientError")){
                            Toast.makeText(context,"Sorry! We can't connect the Server",Toast.LENGTH_LONG).show();
                        }
                        if(e.toString().contains("com.android.volley.TimeoutError")){
                            Toast.makeText(context,"Slow Network can't connect the Server",Toast.LENGTH_LONG).show();
                        }
                    }








                }

            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley error shows its own text first. A second toast follows when the
                    // text names ClientError or TimeoutError.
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
                    // Same header rule as the supplier request: the token header only with a
                    // non-empty session token, and apptoken and Content-Type always.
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
            // Binds run on the main thread, so the first holder to load creates the queue and
            // later ones reuse it.
            if(sharedQueue==null){
                sharedQueue= Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue= sharedQueue;

            // One attempt with a 2000 ms timeout and no cache, so each bind sends a fresh request.
            request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            requestQueue.add(request);


        }
    }
}
