/*
 * Shows the outcome of a bulk action as an animated list, reading everything from the shared
 * ScanPrefs singleton that the action screen filled before starting it. onCreate styles the status
 * bar and calls initViews. initViews fills the success and failure counts and, for a "Transfer"
 * page, the batch code and transfer id, then calls loadResults. loadResults turns the stored JSON
 * array into ResultItem rows for a ResultAdapter, which reports the row count back through the
 * static updateTotal. Leaving through back clears the stored results and returns to the dashboard.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkResultActivities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;
import com.velnerel.itm.R;
import com.velnerel.itm.openpages.dashoard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkResultActivity extends AppCompatActivity {

    public ArrayList<ResultItem> resultItems;
    ImageView backButton;
    /**
     * Static so the adapter can reach it through updateTotal; it holds the view stored by the most
     * recent initViews call.
     */
    static TextView totalCountText;
    RecyclerView resultList;
    TextView headingView, batchNoView, successCountView, failureCountView, transferIdView;
    LinearLayout batchCodeLayout;

    public ResultAdapter resultAdapter;
    /**
     * Only one layout animation is listed, so animationIndex can only be 0.
     */
    int[] animations = {R.anim.layout_animation_right_to_left};
    int animationIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_result);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }
        initViews();
    }

    private void initViews() {
        resultItems = new ArrayList<>();
        backButton = findViewById(R.id.bulk_back_btn);
        resultList = findViewById(R.id.recycle_bulkresult_page);
        totalCountText = findViewById(R.id.bulk_result_total);
        headingView = findViewById(R.id.bulk_result_heading);
        batchCodeLayout = findViewById(R.id.bach_code_linear);
        batchNoView = findViewById(R.id.bulk_batch_no);
        successCountView = findViewById(R.id.total_success_count);
        failureCountView = findViewById(R.id.total_failure_count);
        transferIdView = findViewById(R.id.textview_transfer_id);

        successCountView.setText(ScanPrefs.getInstance().bulkResultSuccess);
        failureCountView.setText(ScanPrefs.getInstance().bulkResultFailure);

        // Only a page value of "Transfer", in any letter case, shows the batch code row and the
        // transfer id.
        if (ScanPrefs.getInstance().bulkResultPage.equalsIgnoreCase("Transfer")) {
            batchCodeLayout.setVisibility(View.VISIBLE);
            batchNoView.setText("Batch Code : " + ScanPrefs.getInstance().bulkResultBatchCode);
            transferIdView.setText(ScanPrefs.getInstance().bulkResultBatchId);
        }
        // For example, page "Transfer" gives the heading "Bulk Transfer Result".
        headingView.setText("Bulk " + ScanPrefs.getInstance().bulkResultPage + " Result");
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // With one animation, length - 1 is 0, so the first branch never runs and the else branch
        // keeps the index at 0.
        if (animationIndex < animations.length - 1) {
            animationIndex++;
        } else {
            animationIndex = 0;
        }
        backButton.setOnClickListener(view -> onBackPressed());


        loadResults();
    }

    @Override
    public void onBackPressed() {

        // Resets the shared result state to empty defaults and saves it, so these results are not
        // shown again after leaving.
        ScanPrefs.getInstance().jsonResults = null;
        ScanPrefs.getInstance().bulkResultPage = " ";
        ScanPrefs.getInstance().bulkResultSuccess = "0";
        ScanPrefs.getInstance().bulkResultFailure = "0";
        ScanPrefs.getInstance().saveBulkResult(getApplicationContext());
        Intent back = new Intent(BulkResultActivity.this, dashoard.class);
        // With CLEAR_TOP, if a dashboard is already in the task, every activity above it, this
        // screen included, is closed.
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        back.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(back);
    }

    private void loadResults() {
        try {
            // If jsonResults is null, or an entry lacks a key, the exception is caught below; the
            // list then gets no adapter and stays empty.
            JSONArray array = ScanPrefs.getInstance().jsonResults;

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Each entry must hold status, msg, id and asset_tag; getString throws on any
                // missing key.
                String status = object.getString("status"),
                        msg = object.getString("msg"),
                        id = object.getString("id"),
                        tag = object.getString("asset_tag");

                ResultItem rsI = new ResultItem(status, msg, id, tag);
                resultItems.add(rsI);
            }

            resultAdapter = new ResultAdapter(BulkResultActivity.this, resultItems);
            resultList.setAdapter(resultAdapter);
            // The animation is set after the adapter and started with scheduleLayoutAnimation, so
            // the rows animate in on their first layout.
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(
                    BulkResultActivity.this,
                    animations[animationIndex]);
            resultList.setLayoutAnimation(animationController);
            resultAdapter.notifyDataSetChanged();
            resultList.scheduleLayoutAnimation();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from ResultAdapter.getItemCount; it writes into whichever view initViews last stored.
     */
    public static void updateTotal(int total) {
        totalCountText.setText(String.valueOf(total));
    }
}
