/*
 * Runs the screen that lists a user's items in seven swipeable tabs (devices, licenses,
 * accessories, components, consumables, documents, history), with a toolbar and a navigation
 * drawer. The header title always names the selected tab, and the toolbar's search and filter
 * buttons read that title to decide which tab's bar to show or hide, reaching the bars through
 * static fields on each tab's class. Drawer entries start other screens and disable the tapped
 * entry until onResume enables every entry again. Logout wipes stored preferences and returns to
 * the start screen, while Back always opens the dashboard.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui.AccessoriesFragment;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui.ComponentsFragment;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui.ConsumablesFragment;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui.DeviceListFragment;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui.DocumentsFragment;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui.ItemsHistoryFragment;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui.LicensesFragment;
import com.velnerel.itm.NagivationPages.Profilepagenoedit;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.NagivationPages.StatusBoard;
import com.velnerel.itm.NagivationPages.change_password;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.adapters.ItemsPagerAdapter;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.dashoard;
import com.squareup.picasso.Picasso;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;

public class myitems extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener
{

    /**
     * Drawer and its toolbar toggle; abdt is also consulted in onOptionsItemSelected so the
     * toolbar's drawer icon opens the drawer.
     */
    DrawerLayout dl;
    ActionBarDrawerToggle abdt;
    private NavigationView nv;
    /**
     * Pager whose page order is set by the addFragment calls in onCreate; positions 0 to 6 map to
     * the seven tab names.
     */
    public ViewPager viewPager;
    private TabLayout tabLayout;
    private ItemsPagerAdapter adapter;
    /**
     * Its text is the only link between the selected tab and the toolbar buttons, so it must hold
     * exactly one of the names used in onCreate, or the search and filter buttons do nothing.
     */
    TextView title;
    TextView nav_username;
    ImageView nav_profile;
    TextView nav_email;

    /**
     * Starts a new copy of this same screen with no intent flags, so the current one stays below
     * it in the back stack.
     */
    private void openMyItems() {
        Intent openstatus = new Intent(this, myitems.class);
        startActivity(openstatus);

    }

    private void openDashboard() {
        Intent openstatus = new Intent(this, dashoard.class);
        startActivity(openstatus);

    }

    /**
     * Ticket preferences are wiped first, so the tickets screen opens with none of the values
     * saved before.
     */
    private void openServiceTickets() {
        clerSessionForPriority();
        Intent openstatus = new Intent(this, ServiceTickets.class);
        startActivity(openstatus);

    }

    private void openStatusBoard() {
        Intent openstatus = new Intent(this, StatusBoard.class);
        startActivity(openstatus);

    }

    private void openRequestableDevices() {
        Intent openstatus = new Intent(this, Requestable_devices.class);
        startActivity(openstatus);

    }

    private void openChangePassword() {
        Intent openstatus = new Intent(this, change_password.class);
        startActivity(openstatus);

    }

    private void openProfile() {
        Intent openstatus = new Intent(this, Profilepagenoedit.class);
        startActivity(openstatus);

    }




    /**
     * Only openServiceTickets calls this, so the wipe happens on each drawer tap of the tickets
     * entry.
     */
    private void clerSessionForPriority() {
        // The whole file is wiped, not a single key, before the tickets screen opens. apply()
        // writes in the background.
        SharedPreferences ticketPrefs = getSharedPreferences("myticketpref", MODE_PRIVATE);
        SharedPreferences.Editor clr = ticketPrefs.edit();
        clr.clear();
        clr.apply();



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated search and filter buttons show in the toolbar.
        inflater.inflate(R.menu.my_items_topbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();

        // Toggle the search bar of the page that is currently shown
        if (i == R.id.myitms_device_search){

            // Each tab check is its own if rather than else-if, but the title holds one name at a
            // time, so at most one branch runs; the compare ignores case although the title is
            // only ever set in upper case.
            if (title.getText().toString().equalsIgnoreCase("DEVICES"))
            {
              // The keyboard is hidden only when the bar is being closed, because the search field
              // may still hold focus; opening the bar leaves the keyboard alone.
              if (DeviceListFragment.searchAppBar.getVisibility() == View.VISIBLE){
                  DeviceListFragment.searchAppBar.setVisibility(View.GONE);
                  hideKeyboard();
              }
              else {
                  DeviceListFragment.searchAppBar.setVisibility(View.VISIBLE);

              }
            }

            if (title.getText().toString().equalsIgnoreCase("LICENSES")){

                if (LicensesFragment.searchAppBar.getVisibility() == View.VISIBLE) {
                    LicensesFragment.searchAppBar.setVisibility(View.GONE);
                    hideKeyboard();
                }
                else {
                    LicensesFragment.searchAppBar.setVisibility(View.VISIBLE);

                }
            }

            if (title.getText().toString().equalsIgnoreCase("ACCESSORIES")){

                if (AccessoriesFragment.searchAppBar.getVisibility() == View.VISIBLE) {
                    AccessoriesFragment.searchAppBar.setVisibility(View.GONE);
                    hideKeyboard();
                }
                else {
                    AccessoriesFragment.searchAppBar.setVisibility(View.VISIBLE);

                }
            }

            if (title.getText().toString().equalsIgnoreCase("COMPONENTS")){

                // The components tab names its bar searchBar rather than searchAppBar, so a new
                // tab must be checked for its own field name.
                if (ComponentsFragment.searchBar.getVisibility() == View.VISIBLE) {
                    ComponentsFragment.searchBar.setVisibility(View.GONE);
                    hideKeyboard();
                }
                else {
                    ComponentsFragment.searchBar.setVisibility(View.VISIBLE);

                }
            }

            if (title.getText().toString().equalsIgnoreCase("CONSUMABLES")){

                if (ConsumablesFragment.searchAppBar.getVisibility() == View.VISIBLE) {
                    ConsumablesFragment.searchAppBar.setVisibility(View.GONE);
                    hideKeyboard();
                }
                else {
                    ConsumablesFragment.searchAppBar.setVisibility(View.VISIBLE);

                }
            }

            if (title.getText().toString().equalsIgnoreCase("DOCUMENTS")){

                if (DocumentsFragment.searchAppBar.getVisibility() == View.VISIBLE) {
                    DocumentsFragment.searchAppBar.setVisibility(View.GONE);
                    hideKeyboard();
                }
                else {
                    DocumentsFragment.searchAppBar.setVisibility(View.VISIBLE);

                }
            }

            if (title.getText().toString().equalsIgnoreCase("HISTORY")){
                if (ItemsHistoryFragment.searchAppBar.getVisibility() == View.VISIBLE) {
                    ItemsHistoryFragment.searchAppBar.setVisibility(View.GONE);
                    hideKeyboard();
                }
                else {
                    ItemsHistoryFragment.searchAppBar.setVisibility(View.VISIBLE);

                }
            }


        }

        // Toggle the filter bar of the page that is currently shown
        if (i == R.id.myitms_device_filter){

            // Filter toggles follow the same title lookup as search but never hide the keyboard.
            if (title.getText().toString().equalsIgnoreCase("DEVICES")){
                if (DeviceListFragment.filterAppBar.getVisibility() == View.VISIBLE) {
                    DeviceListFragment.filterAppBar.setVisibility(View.GONE);
                }
                else {
                    DeviceListFragment.filterAppBar.setVisibility(View.VISIBLE);
                }
            }

            if (title.getText().toString().equalsIgnoreCase("LICENSES")){
                if (LicensesFragment.filterBar.getVisibility() == View.VISIBLE) {
                    LicensesFragment.filterBar.setVisibility(View.GONE);
                }
                else {
                    LicensesFragment.filterBar.setVisibility(View.VISIBLE);
                }
            }

            if (title.getText().toString().equalsIgnoreCase("ACCESSORIES")){
                if (AccessoriesFragment.filterBar.getVisibility() == View.VISIBLE) {
                    AccessoriesFragment.filterBar.setVisibility(View.GONE);
                }
                else {
                    AccessoriesFragment.filterBar.setVisibility(View.VISIBLE);
                }
            }

            if (title.getText().toString().equalsIgnoreCase("COMPONENTS")){
                if (ComponentsFragment.filterBar.getVisibility() == View.VISIBLE) {
                    ComponentsFragment.filterBar.setVisibility(View.GONE);
                }
                else {
                    ComponentsFragment.filterBar.setVisibility(View.VISIBLE);
                }
            }

            // Consumables keeps its filter in filterBottomBar, unlike the filterBar or
            // filterAppBar of the other tabs.
            if (title.getText().toString().equalsIgnoreCase("CONSUMABLES")){
                if (ConsumablesFragment.filterBottomBar.getVisibility() == View.VISIBLE) {
                    ConsumablesFragment.filterBottomBar.setVisibility(View.GONE);
                }
                else {
                    ConsumablesFragment.filterBottomBar.setVisibility(View.VISIBLE);
                }
            }

            if (title.getText().toString().equalsIgnoreCase("DOCUMENTS")){
                if (DocumentsFragment.filterBar.getVisibility() == View.VISIBLE) {
                    DocumentsFragment.filterBar.setVisibility(View.GONE);
                }
                else {
                    DocumentsFragment.filterBar.setVisibility(View.VISIBLE);
                }
            }

            if (title.getText().toString().equalsIgnoreCase("HISTORY")){
                if (ItemsHistoryFragment.filterBar.getVisibility() == View.VISIBLE) {
                    ItemsHistoryFragment.filterBar.setVisibility(View.GONE);
                }
                else {
                    ItemsHistoryFragment.filterBar.setVisibility(View.VISIBLE);
                }
            }

        }

        // Search and filter taps do not return early, so they also pass through here; the drawer
        // toggle claims only its own icon, and anything else goes to the default handling.
        if (abdt.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard from whichever view has focus; when no view has focus there is no
     * window token to use, so nothing happens.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * super is not called, so this screen is not finished; each Back press starts the dashboard on
     * top of it.
     */
    @Override
    public void onBackPressed() {

        Intent homepage = new Intent(this, dashoard.class);
        startActivity(homepage);

    }


    /**
     * Builds a confirm dialog whose Ok button logs the user out and whose Cancel button does
     * nothing.
     */
    private void showLogoutDialog(){

        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle("Logout");
        builder.setMessage("If you press ok , your account will be logout automatically");
        builder.setNegativeButtonText("Cancel");
        builder.setPositiveButtonColor("#CC0000");
        builder.setPositiveButtonText("Ok");
        builder.setNegativeButtonColor("#FFA9A7A8");
        builder.setIconResource(R.drawable.lock_ani_red);
        builder.setCancelable(false);
        builder.setOnPositiveClicked(new DialogCallback() {
                    @Override
                    public void onClick() {


                        SharedPreferences dialogPrefs = getSharedPreferences("DIALOG",MODE_PRIVATE);
                        SharedPreferences.Editor clr = dialogPrefs.edit();
                        // In a SharedPreferences editor, clear() is applied before any put on
                        // commit, whatever the call order, so this file ends holding only
                        // firstStart set to true; commit() writes at once, unlike apply().
                        clr.putBoolean("firstStart", true);
                        clr.clear();
                        clr.commit();

                        SessionPrefs.getInstance().clearLoginPrefs(getApplicationContext());

                        // finish() removes this screen so Back from the start screen does not
                        // return to it.
                        Intent homepage = new Intent(myitems.this, MainActivity.class);
                        startActivity(homepage);
                        finish();

                   }
                });
        // Empty callback: pressing Cancel changes no state in this screen.
        builder.setOnNegativeClicked(new DialogCallback() {
                    @Override
                    public void onClick() {
                    }
                });

        builder.build();
    }

    /**
     * Shows a toast with the item title for any item, then returns true for the six listed ids and
     * false for any other, without further action.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case R.id.search_item:
                return true;
            case R.id.copy_item:
                return true;
            case R.id.print_item:
                return true;
            case R.id.share_item:
                return true;
            case R.id.upload_item:
                return true;
            case R.id.bookmark_item:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Items disabled after a navigation become tappable again once this screen is back.
        Menu navMenu = nv.getMenu();
        // Enables every drawer entry, not only the one disabled on the last tap; nv is assigned in
        // onCreate, which runs before onResume.
        for (int m = 0; m < navMenu.size(); m++) {
            navMenu.getItem(m).setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set first so the findViewById calls below find the toolbar, drawer, pager
        // and title.
        setContentView(R.layout.activity_myitems);

        Toolbar tb = findViewById(R.id.toolbar_myitems);
        setSupportActionBar(tb);

        dl = findViewById(R.id.dl);
        // The two strings are the drawer's open and close descriptions; syncState then sets the
        // toolbar icon to match the drawer's current state.
        abdt = new ActionBarDrawerToggle(this,dl,tb,R.string.Open,R.string.Close);
        dl.addDrawerListener(abdt);
        abdt.syncState();

        // Black status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            // setStatusBarColor takes effect only with this flag set and the translucent flag
            // cleared, which is why both come before the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
        }

        title = findViewById(R.id.fragement_name);
        // Matches page 0, which the pager shows first, because onPageSelected does not fire for
        // the first page.
        title.setText("DEVICES");


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager_myitems);
        // The order of the seven addFragment calls fixes the positions used in onPageSelected;
        // reordering them means changing that mapping too, or titles and toolbar actions point at
        // the wrong tab.
        adapter = new ItemsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DeviceListFragment(), "DEVICES");
        adapter.addFragment(new LicensesFragment(), "LICENSES");
        adapter.addFragment(new AccessoriesFragment(), "ACCESSORIES");
        adapter.addFragment(new ComponentsFragment(), "COMPONENTS");
        adapter.addFragment(new ConsumablesFragment(), "CONSUMABLES");
        adapter.addFragment(new DocumentsFragment(), "DOCUMENTS");
        adapter.addFragment(new ItemsHistoryFragment(), "HISTORY");

        viewPager.setAdapter(adapter);
        // Links the tabs to the pager so tapping a tab and swiping both change the page.
        tabLayout.setupWithViewPager(viewPager);
        // Keep the title in step with the selected tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int position) { }

            @Override
            public void onPageSelected(int position) {
                // Turns the new position into the title, for example swiping to the third tab
                // gives position 2, the title becomes ACCESSORIES, and the toolbar buttons then
                // toggle the accessories bars; a position above 6 leaves the title as it was.
                if (position == 0){
                    Log.e("SITM", "DEVICES");
                    title.setText("DEVICES");
                }
                if (position == 1) {
                    Log.e("SITM", "LICENSES");
                    title.setText("LICENSES");
                }

                if (position == 2) {
                    Log.e("SITM", "ACCESSORIES");
                    title.setText("ACCESSORIES");
                }

                if (position == 3) {
                    Log.e("SITM", "COMPONENTS");
                    title.setText("COMPONENTS");
                }

                if (position == 4) {
                    Log.e("SITM", "CONSUMABLES");
                    title.setText("CONSUMABLES");
                }

                if (position == 5) {
                    Log.e("SITM", "DOCUMENTS");
                    title.setText("DOCUMENTS");
                }

                if (position == 6) {
                    Log.e("SITM", "HISTORY");
                    title.setText("HISTORY");
                }
            }
        });

        nv = findViewById(R.id.nv);

        // The drawer's first header view holds the profile picture, name and email.
        View headerView = nv.getHeaderView(0);
        nav_profile = headerView.findViewById(R.id.nav_imageprofile);
        nav_username = headerView.findViewById(R.id.nav_user_name);
        nav_email = headerView.findViewById(R.id.user_email_data);

        // Name and email are read once here, so changes to the session values appear only when the
        // screen is created again.
        nav_username.setText(SessionPrefs.getInstance().username);
        nav_email.setText(SessionPrefs.getInstance().email);


        // Values of four characters or fewer skip loading and leave the header's default image,
        // for example an empty string has length 0 and is skipped.
        if(SessionPrefs.getInstance().profileImg.length() > 4) {

            // fit() waits until the image view is measured and scales to its size, and
            // centerCrop() fills it, trimming any overflow.
            Picasso.get().load(SessionPrefs.getInstance().profileImg)
                    .fit()
                    .centerCrop()
                    .into(nav_profile);
        }

        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {

                int id = item.getItemId();

                // Screen-opening entries are disabled after the switch, so a second tap before
                // leaving cannot start the same screen twice; logout and unknown ids return early
                // and stay enabled.
                item.setEnabled(true);

                switch (id){
                    case R.id.home:
                        openDashboard();
                        break;

                    case R.id.my_items:
                        openMyItems();
                        break;

                    case R.id.service_tickets:
                        openServiceTickets();  break;

                    case R.id.status_board:
                        openStatusBoard();
                        break;

                    case R.id.requestable_devices:
                        openRequestableDevices();
                        break;

                    case R.id.change_password:
                        openChangePassword();
                        break;

                    case R.id.profile:
                        openProfile();
                        break;

                    case R.id.out:
                        showLogoutDialog();
                       // Returns before the disable below, so the logout entry stays tappable
                       // after Cancel.
                       return true;

                    default:
                        return true;

                }
                // Reached only after one of the seven screen-opening cases; onResume enables the
                // entry again when this screen returns.
                item.setEnabled(false);
                return true;
            }
        });




    }
}
