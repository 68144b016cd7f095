/*
 * Shows one procurement request in five swipeable tabs (Info, Items, Suppliers, Budget, History)
 * and returns to the request list. onCreate sets the layout, paints the status bar black on
 * Lollipop and later, and wires the back button. It then builds the pager adapter and links the
 * TabLayout to the ViewPager. openProcurementRequests is public so ApprovalAdapter can call it
 * through its context after a successful approval.
 */
package com.velnerel.itm.ProcurementsPages;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velnerel.itm.ProcurementsPages.ProcurementPagemain.Procurement_Requests;
import com.velnerel.itm.R;

import java.util.ArrayList;
import java.util.List;

public class ProcurementRequestInfo extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ImageView backButton;



    /**
     * Tabs appear in the order fragments are added. Each fragment instance is created once here
     * and returned again by getItem.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ProcurementInfoFragment(), "Info");
        adapter.addFragment(new ProcureItemsFragment(), "Items");
        adapter.addFragment(new ProductInfoFragment(), "Suppliers");
        adapter.addFragment(new BudgetSummaryFragment(), "Budget");
        adapter.addFragment(new ProcureHistoryFragment(), "History");

        viewPager.setAdapter(adapter);
    }

    /**
     * addFragment fills fragments and titles together, so one position yields both a page and its
     * tab title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public void openProcurementRequests() {
        Intent k = new Intent(getApplicationContext(), Procurement_Requests.class);
        k.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP finishes the activities above an existing Procurement_Requests in the task, so
        // this screen does not stay stacked behind the list.
        k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(k);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procurement_request_info);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucency cleared for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        backButton = findViewById(R.id.procurement_request_info_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){


                Intent showAccount = new Intent(ProcurementRequestInfo.this, Procurement_Requests.class);
                startActivity(showAccount);
                // Disabled after the first tap so repeated taps do not start more list screens;
                // this activity itself is not finished.
                backButton.setEnabled(false);

            }

        });


        Intent intent = getIntent();
        String procureid = intent.getStringExtra("procureid");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Builds one tab per page, labelled by the adapter's getPageTitle, and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
