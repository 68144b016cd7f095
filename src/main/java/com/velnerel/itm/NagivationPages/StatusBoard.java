/*
 * Shows a system status board. onCreate first checks the stored session token and sends the user
 * to the splash screen when it is empty or the text "null". Otherwise it sets up the toolbar, the
 * drawer and two expandable lists, and calls loadDashboard when the device is online.
 * loadDashboard sends one authenticated Volley GET; a successful reply fills four count views and
 * gives the group and incident arrays to their adapters. Drawer taps open the app's other screens,
 * and logout or an authorization failure clears saved login data and returns to MainActivity.
 */
package com.velnerel.itm.NagivationPages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;

import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.NagivationPages.MyitemsFolder.myitems;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.statusboardcards.IncidentCardAdapter;
import com.velnerel.itm.statusboardcards.SystemStatusCardAdapter;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.network.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View fields are assigned only in onCreate's signed-in branch, so they stay null when the token
 * check redirects. That is why onResume tests navigationView before using it.
 */
public class StatusBoard extends AppCompatActivity {
    private ExpandableListView groupList;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    TextView userName, userEmail;
    ImageView profileImage;
    private ExpandableListView incidentList;
    /**
     * Four summary counters, written by loadDashboard from the first dashboard_details entry.
     */
    TextView majorCount,activeCount,partialCount,performanceCount;

    private RequestQueue requestQueue;

    /**
     * Parsed parts of the latest successful reply, assigned inside loadDashboard's response
     * listener just before the views and adapters read them.
     */
    private JSONObject dashboardDetails,iiemStatus;
    private JSONArray groupsArray,incidentsArray;
    private void openDashboard() {
        Intent i = new Intent(this, dashoard.class);
        startActivity(i);
    }
    /**
     * Reopens this screen from the drawer with a plain Intent; the started activity loads the
     * board again in its own onCreate.
     */
    private void openStatusBoard() {
        Intent i = new Intent(this, StatusBoard.class);
        startActivity(i);
    }
    private void openChangePassword() {
        Intent i = new Intent(this, change_password.class);
        startActivity(i);
    }
    private void openRequestableDevices() {
        Intent i = new Intent(this, Requestable_devices.class);
        startActivity(i);
    }
    private void openMyItems() {
        Intent i = new Intent(this, myitems.class);
        startActivity(i);
    }
    /**
     * Ticket preferences are wiped first, so the ticket list starts from an empty myticketpref
     * file rather than values left from an earlier visit.
     */
    private void openServiceTickets() {
        clearTicketPrefs();
        Intent i = new Intent(this, ServiceTickets.class);
        startActivity(i);
    }
    private void openProfile() {
        Intent i = new Intent(this, Profilepagenoedit.class);
        startActivity(i);
    }

    /**
     * Removes every key in myticketpref. apply writes in the background, so the caller can start
     * the next activity without waiting for the disk.
     */
    private void clearTicketPrefs() {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = getSharedPreferences("myticketpref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
    /**
     * Builds a GET to statusBoardUrl with session headers and queues it on a RequestQueue created
     * on each call. The listeners write straight into the count views and lists, so it must run
     * after onCreate has looked them up.
     */
    private void loadDashboard(){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.statusBoardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("sitm-tag", "response: " + response);
                            // parse dashboard response json
                            JSONObject dashboardResponse = new JSONObject(response);
                            // Only a status of "success", in any letter case, touches the screen.
                            // Any other status leaves the counts and lists unchanged and shows no
                            // message.
                            if (dashboardResponse.getString("status").equalsIgnoreCase("success")){

                                JSONObject dashboardData  = dashboardResponse.getJSONObject("data");
                                JSONArray dashboardDetailsArray = dashboardData.getJSONArray("dashboard_details");
                                // Only the first element of dashboard_details is used. An empty
                                // array throws here and ends in the catch below.
                                dashboardDetails = dashboardDetailsArray.getJSONObject(0);
                                iiemStatus = dashboardData.getJSONObject("IiemStatus");
                                groupsArray = dashboardData.getJSONArray("group");
                                // These keys must match the server JSON exactly, including the
                                // spellings IiemStatus and incedents. getJSONObject and
                                // getJSONArray throw when a key is missing, which also lands in
                                // the catch.
                                incidentsArray = dashboardData.getJSONArray("incedents");
                                //Update the ui
                                activeCount.setText(dashboardDetails.getString("tot_active"));
                                performanceCount.setText(dashboardDetails.getString("tot_per_iss"));
                                partialCount.setText(dashboardDetails.getString("tot_par_out"));
                                majorCount.setText(dashboardDetails.getString("tot_major"));


                                // New adapters are built from the fresh arrays on every successful
                                // reply rather than updating existing ones. The group adapter also
                                // receives the IiemStatus object alongside the group array.
                                SystemStatusCardAdapter groupadapter = new SystemStatusCardAdapter(StatusBoard.this,groupsArray,iiemStatus);
                                groupList.setAdapter(groupadapter);
                                IncidentCardAdapter incidentadapter= new IncidentCardAdapter(StatusBoard.this,incidentsArray);
                                incidentList.setAdapter(incidentadapter);
                            }


                        }  catch (Exception e) {
                            // Any exception while parsing or updating the views shows the
                            // connection toast and prints the stack trace; the screen keeps
                            // whatever it showed before.
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // ServerError gets its own message. Timeouts and every other error show
                        // the same connection text.
                        if (error instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                        // This check is separate from the toast chain above, so an auth failure
                        // shows both a toast and this dialog. It matches on the error's string
                        // form containing the AuthFailureError class name.
                        if( error.toString().contains("com.android.volley.AuthFailureError")){

                            new AlertDialog.Builder(StatusBoard.this) .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // clear the saved login data and go back to the login screen
                                    SharedPreferences preferences = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    // commit writes synchronously, so prefsave is already empty
                                    // when MainActivity starts.
                                    SharedPreferences.Editor prefEditor;
                                    prefEditor = preferences.edit();
                                    prefEditor.clear();
                                    prefEditor.commit();
                                    Intent intent = new Intent(StatusBoard.this, MainActivity.class);
                                    startActivity(intent);
                                    // finish removes this screen, so pressing back on the login
                                    // screen does not come back here.
                                    finish();
                                }
                            }).show();

                        }
                    }
                }
        ) {
            // Volley calls getHeaders when it sends the request, so the token is read from
            // SessionPrefs at that moment. The same header map is built for every send.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",SessionPrefs.getInstance().token);
                params.put("apptoken","YOUR_APP_TOKEN");
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * Builds the logout confirmation with a red Ok button and a grey Cancel. Ok clears the DIALOG
     * file and the login session, then opens MainActivity and finishes this screen; Cancel's
     * handler is empty.
     */
    private void showLogoutDialog() {
        MessageDialog.Builder builder = new    MessageDialog.Builder(this);
        builder.setTitle("Logout");
        builder.setMessage("If you press ok , your account will be logout automatically");
        builder.setNegativeButtonText("Cancel");
        builder.setPositiveButtonColor("#CC0000");
        builder.setPositiveButtonText("Ok");
        builder.setNegativeButtonColor("#FFA9A7A8");

        builder.setIconResource(R.drawable.lock_ani_red);
        builder.setCancelable(false);
        builder.setOnPositiveClicked(new    DialogCallback() {
            @Override
            public void onClick() {
                SharedPreferences pref = getSharedPreferences("DIALOG", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("firstStart", true);
                editor.clear();
                editor.commit();

                // Clear shared preferences
                SessionPrefs.getInstance().clearLoginPrefs(getApplicationContext());

                Intent intent = new Intent(StatusBoard.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setOnNegativeClicked(new    DialogCallback() {
            @Override
            public void onClick() {
            }
        });
        builder.build();

            }



    /**
     * Back opens the dashboard as a new activity and does not call super, so this screen is not
     * finished and stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, dashoard.class);
        startActivity(i);
    }

    /**
     * Re-enables every drawer item that onNavigationItemSelected disabled, so all destinations can
     * be tapped again when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_board);

//        check for token

        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")){
            // The session counts as absent. For example, a token stored as the text "null" matches
            // the third test. The flags clear the task so the splash screen starts fresh, and
            // finish ends this activity.
            Intent i = new Intent(getApplicationContext(), Splashpage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else {
            Toolbar tb=(Toolbar)findViewById(R.id.toolbar_statusboard);
            setSupportActionBar(tb);
            drawerLayout = (DrawerLayout) findViewById(R.id.dl);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, tb, R.string.Open, R.string.Close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            groupList = (ExpandableListView) findViewById(R.id.simple_expandable_listview);
            // Setting the group indicator to null removes the default expand arrows from both
            // lists.
            groupList.setGroupIndicator(null);
            incidentList = (ExpandableListView) findViewById(R.id.incidents);
            incidentList.setGroupIndicator(null);
            majorCount = (TextView) findViewById(R.id.major);
            activeCount = (TextView) findViewById(R.id.opertional);
            partialCount = (TextView) findViewById(R.id.partical);
            performanceCount = (TextView) findViewById(R.id.performance);

            TextView tv=(TextView)findViewById(R.id.header);
            TextView tvl=(TextView)findViewById(R.id.child);

            // load dashboard
            // check internet
            if(NetworkUtils.isOnline(this)) {
                //user is connected to the internet
                loadDashboard();
            } else {
                //user is not connected to the internet
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

            }

            // The drawer header is header view 0. Its name, email and profile image come from
            // SessionPrefs.
            navigationView = (NavigationView) findViewById(R.id.nv);
            View v = navigationView.getHeaderView(0);
            profileImage= v.findViewById(R.id.nav_imageprofile);

            userName = (TextView)v.findViewById(R.id.nav_user_name);
            userEmail = (TextView)v.findViewById(R.id.user_email_data);

            userName.setText(SessionPrefs.getInstance().username);
            userEmail.setText(SessionPrefs.getInstance().email);

            // A profileImg longer than 4 characters is loaded as an image location; shorter values
            // keep the layout's default image. fit with centerCrop scales the picture to fill the
            // view.
            if (SessionPrefs.getInstance().profileImg.length() > 4){
                RequestCreator requestCreator = Picasso.get().load(SessionPrefs.getInstance().profileImg);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(profileImage);
            }
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    // A tapped item is disabled after its screen opens. A disabled item cannot be
                    // tapped again until this screen resumes, when onResume enables it. Logout
                    // returns before this, so it stays enabled.
                    menuItem.setEnabled(true);
                    switch(id){
                        case R.id.out:
                            // Dialog
                            showLogoutDialog();
                            return true;

                        case R.id.home:
                            openDashboard();
                            menuItem.setEnabled(false);

                            break;
                        case R.id.status_board:
                            openStatusBoard();
                            menuItem.setEnabled(false);
                            break;
                        case R.id.profile:
                            openProfile();
                            menuItem.setEnabled(false);
                            break;
                        case R.id.change_password:
                            openChangePassword();
                            menuItem.setEnabled(false);
                            break;
                        case R.id.requestable_devices:
                            openRequestableDevices();
                            menuItem.setEnabled(false);
                            break;
                        case R.id.my_items:
                            openMyItems();
                            menuItem.setEnabled(false);
                            break;
                        case R.id.service_tickets:
                            openServiceTickets();
                            menuItem.setEnabled(false);
                            break;
                    }
                    // Returning true tells NavigationView the tap was handled, so the item is
                    // shown as selected.
                    return true;
                }
            });

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.status_board_topbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The drawer toggle handles the toolbar's navigation button; every other item goes to the
        // default handling.
        if(drawerToggle.onOptionsItemSelected(item)){
            return true;}
        return super.onOptionsItemSelected(item);
    }
}
