/*
 * Shows the signed-in user's profile read-only and acts as a hub to other screens through a
 * navigation drawer. onCreate first checks the session token and sends the user to Splashpage when
 * it is empty or "null"; otherwise it binds views, shows a progress dialog and, if the network is
 * available, fetchProfile runs a Volley GET whose listener fills the text fields and dismisses the
 * dialog. A first-visit showcase points at the edit key, and a shared-preferences flag keeps it
 * from showing again. Tapped drawer items are disabled until onResume re-enables them, and the
 * logout dialog clears stored login data.
 */
package com.velnerel.itm.NagivationPages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.NagivationPages.MyitemsFolder.myitems;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.Profilepage;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Profilepagenoedit extends AppCompatActivity {
    LinearLayout websiteLayout;
    ImageView editKeyIcon, profileImageView, navProfileImageView;
    TextView firstNameText, lastNameText, emailText, companyText, websiteText, navUserNameText, navUserEmailText;
    /**
     * Last values read from the profile response; they are only set by a successful fetch.
     */
    String firstName, lastName, email, company, website;

    ProgressDialog progressDialog;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;

     /**
      * A new queue is created on each fetchProfile call.
      */
     RequestQueue requestQueue;

    /**
     * Built once when the activity object is constructed, so it uses the SessionPrefs user id
     * present at that moment; a later change to the id does not update this URL.
     */
    String profileUrl  ="" + ApiUrls.userProfileUrl + SessionPrefs.getInstance().userId;


    private void clearTicketPrefs(){
        // Every key in the "myticketpref" file is removed, not just one entry.
        SharedPreferences pref = getSharedPreferences("myticketpref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    private void fetchProfile(){

        StringRequest profileReq = new StringRequest(Request.Method.GET, profileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On a non-success status the dialog is dismissed, but the text fields keep
                    // their layout defaults and no message is shown.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        company = dataObject.getString("company");
                        firstName = dataObject.getString("first_name");
                        email = dataObject.getString("email");
                        website = dataObject.getString("website");
                        lastName = dataObject.getString("last_name");
                        firstNameText.setText(firstName);
                        lastNameText.setText(lastName);
                        emailText.setText(email);
                        companyText.setText(company);
                        // org.json's getString returns the text "null" for a JSON null, so this
                        // compares against that string; in that case the website row is hidden
                        // instead of showing the word.
                        if (!"null".equals(website)){
                            websiteText.setText(website);
                        }
                        else{
                            websiteText.setText("");
                            websiteLayout.setVisibility(View.GONE);
                        }
                        //Dismiss progress dialog here
                        progressDialog.dismiss();
                        SharedPreferences servicePrefs = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                        // The flag defaults to true, so the showcase runs after the first
                        // successful load; showProfileShowcase then stores false so later loads
                        // skip it.
                        boolean isServiceBoxFirstStart = servicePrefs.getBoolean("profilenoeditShowCase", true);
                        if (isServiceBoxFirstStart){
                            showProfileShowcase();
                        }

                    }
                    else {
                        progressDialog.dismiss();
                    }
                }
                 catch (Exception e) {
                     progressDialog.dismiss();
                     Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Context and text both depend on the error type: a ServerError shows the server
                // message, while a TimeoutError or any other error shows the connection text; the
                // activity is the context for ServerError and TimeoutError, and the application
                // context for everything else.
                Toast.makeText(error instanceof ServerError ? Profilepagenoedit.this : error instanceof TimeoutError ? Profilepagenoedit.this : getApplicationContext(), error instanceof ServerError ? "Can't get response from server. Please try again after some time!!" : error instanceof TimeoutError ? "Connection TimeOut! Please check your internet connection." : "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                // Auth failures are recognised by the class name in the error's string form; the
                // toast above is still shown before this dialog opens.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(Profilepagenoedit.this).setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again").setNegativeButton("OK", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences pref = getSharedPreferences("prefsave", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.clear();
                            // commit writes synchronously, so the "prefsave" file is already empty
                            // when MainActivity starts.
                            editor.commit();
                            Intent Login_page = new Intent(Profilepagenoedit.this, MainActivity.class);
                            startActivity(Login_page);
                            finish();
                        }
                    }).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Every profile request carries the session token, a fixed app token and a form
                // content type; the token is read when Volley asks for headers, not when the
                // request object is built.
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("token", SessionPrefs.getInstance().token);
                parameters.put("apptoken", "YOUR_APP_TOKEN");
                parameters.put("Content-Type", "application/x-www-form-urlencoded");
                return parameters;
            }
        };
        requestQueue = Volley.newRequestQueue(this);
        // The request runs off the main thread, and Volley delivers the listener callbacks back on
        // the main thread, where the views are updated.
        requestQueue.add(profileReq);


    }



    /*
     * Open change password page
     */
    private void openChangePassword(){
        Intent chPass = new Intent(this, change_password.class);
        startActivity(chPass);
    }

    /*
     * open home page
     */
    private void openHome(){
        Intent home = new Intent(this, dashoard.class);
        startActivity(home);
    }

    /*
     * Show logout confirmation dialog
     */
    private void showLogoutDialog(){

        MessageDialog.Builder messageDialog = new MessageDialog.Builder(Profilepagenoedit.this);
        messageDialog.setTitle("Logout");
        messageDialog.setMessage("If you press ok , your account will be logout automatically");
        messageDialog.setNegativeButtonText("Cancel");
        messageDialog.setPositiveButtonColor("#CC0000");
        messageDialog.setPositiveButtonText("Ok");
        messageDialog.setNegativeButtonColor("#FFA9A7A8");
        messageDialog.setIconResource(R.drawable.lock_ani_red);
        messageDialog.setCancelable(false);
        messageDialog.setOnPositiveClicked(new DialogCallback() {
            @Override
            public void onClick() {
                // An editor applies clear before its puts regardless of call order, so after
                // commit the "DIALOG" file holds only firstStart=true.
                SharedPreferences spTool = getSharedPreferences("DIALOG", Profilepagenoedit.MODE_PRIVATE);
                SharedPreferences.Editor toolEditor = spTool.edit();
                toolEditor.putBoolean("firstStart", true);
                toolEditor.clear();
                toolEditor.commit();
                // The saved login data is cleared before MainActivity starts; the in-memory
                // SessionPrefs fields keep their values.
                SessionPrefs.getInstance().clearLoginPrefs(getApplicationContext());
                Intent ts = new Intent(Profilepagenoedit.this, MainActivity.class);
                startActivity(ts);
                finish();
            }
        });
        messageDialog.setOnNegativeClicked(new DialogCallback() {
            @Override
            public void onClick() {

            }
        });
        messageDialog.build();




    }

    /*
     * Open my items page
     */
    private void openMyItems(){
        Intent myItemsPage = new Intent(this, myitems.class);
        startActivity(myItemsPage);
    }

    /*
     * Open profile page
     */
    private void openProfile(){
        // Starts a fresh copy of this same screen on top of the current one.
        Intent profile = new Intent(this, com.velnerel.itm.NagivationPages.Profilepagenoedit.class);
        startActivity(profile);
    }

    /*
     * Open requestable devices page
     */
    private void openRequestableDevices(){
        Intent requestableDevices = new Intent(this, Requestable_devices.class);
        startActivity(requestableDevices);
    }

    /*
     * Open service tickets page
     */
    private void openServiceTickets(){
        // Ticket preferences are wiped first, so ServiceTickets starts with nothing left in
        // "myticketpref".
        clearTicketPrefs();
        Intent serviceTickets = new Intent(this, ServiceTickets.class);
        startActivity(serviceTickets);
    }

    /*
     * Open status board page
     */
    private void openStatusBoard(){
        Intent statusBoard = new Intent(this, StatusBoard.class);
        startActivity(statusBoard);
    }

    private void showProfileShowcase() {
        MaterialTapTargetSequence showcaseSequence = new MaterialTapTargetSequence();
        //Profile Showcase
        MaterialTapTargetPrompt.Builder profileMseeage = (MaterialTapTargetPrompt.Builder) new MaterialTapTargetPrompt.Builder(Profilepagenoedit.this)
                .setTarget(findViewById(R.id.edit_key))
                .setPrimaryText("Update your profile here")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_key_white);

       showcaseSequence.addPrompt(profileMseeage.create(), 4000L);
        showcaseSequence.show();
        // The flag is stored as false as soon as the sequence is shown, so the prompt appears once
        // even if the user leaves before it finishes.
        SharedPreferences sp = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("profilenoeditShowCase", false);
        editor.apply();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so this activity is not finished; back opens the dashboard on top
        // and leaves this screen in the back stack.
        Intent backPage = new Intent(this, dashoard.class);
        startActivity(backPage);
    }

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilepagenoedit);

        Toolbar toolbar = findViewById(R.id.toolbar_profile);
        setSupportActionBar(toolbar);

        // The single | operators evaluate all three checks; the first two both catch an empty
        // token, the third a literal "null" string in any letter case.
        if(SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")){
            // These flags start Splashpage in a new task and clear the existing one, so back
            // cannot return to this screen.
            Intent dp = new Intent(getApplicationContext(), Splashpage.class);dp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dp);
            finish();}
        else{


        drawerLayout = findViewById(R.id.dl);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        drawerToggle.syncState();

            //Widgets
            firstNameText	= findViewById(R.id.Fname);
            lastNameText	 = findViewById(R.id.Lname);
            emailText	 = findViewById(R.id.Email);
            companyText	 = findViewById(R.id.Cname);
            websiteText = findViewById(R.id.Website);
            editKeyIcon = findViewById(R.id.edit_key);
            profileImageView	= findViewById(R.id.imageViewprofile);
            websiteLayout = findViewById(R.id.website_layout);
            //Load profile Image
            if (SessionPrefs.getInstance().profileImg.length() > 4){
                RequestCreator profileImage = Picasso.get().load(SessionPrefs.getInstance().profileImg);
                profileImage.fit();
                profileImage.centerCrop();
                profileImage.into(profileImageView);
            }

            //create progressbar here
            progressDialog = new ProgressDialog(Profilepagenoedit.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();

            editKeyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(getApplicationContext(), Profilepage.class);
                    // The extras carry whatever the name fields show at tap time; before the fetch
                    // finishes that is the layout's default text.
                    profile.putExtra("FIRST_NAME", firstNameText.getText().toString());
                    profile.putExtra("LAST_NAME", lastNameText.getText().toString());
                    startActivity(profile);
                }
            });
        if (NetworkUtils.isNetworkAvailable(Profilepagenoedit.this))
            fetchProfile();
        else {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
        }

            //nav
            navigationView= findViewById(R.id.nv);
            // Index 0 is the first header view of the drawer; the user name and email shown there
            // come from SessionPrefs, not from the fetched profile.
            View v= navigationView.getHeaderView(0);
            navProfileImageView = v.findViewById(R.id.nav_imageprofile);
            navUserNameText = v.findViewById(R.id.nav_user_name);
            navUserEmailText = v.findViewById(R.id.user_email_data);
            navUserNameText.setText(SessionPrefs.getInstance().username);
            navUserEmailText.setText(SessionPrefs.getInstance().email);
            //Load profile Image
            if (SessionPrefs.getInstance().profileImg.length() > 4){
            RequestCreator profileImage = Picasso.get().load(SessionPrefs.getInstance().profileImg);
            profileImage.fit();
            profileImage.centerCrop();
            profileImage.into(navProfileImageView);
            }



            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull android.view.MenuItem menuItem) {

                    // A chosen item is disabled after its screen starts, so repeated taps do not
                    // launch it twice; logout and unknown ids return early and stay enabled.
                    menuItem.setEnabled(true);
                    switch (menuItem.getItemId()) {
                        case R.id.change_password:
                            openChangePassword();
                            break;

                        case R.id.home:
                            openHome();
                            break;
                        case R.id.my_items:
                            openMyItems();
                            break;
                        case R.id.profile:
                            openProfile();
                            break;
                        case R.id.requestable_devices:
                            openRequestableDevices();
                            break;
                        case R.id.service_tickets:
                            openServiceTickets();
                            break;
                        case R.id.status_board:
                            openStatusBoard();
                            break;
                        case R.id.out:
                            showLogoutDialog();
                            return true;
                        default:
                            return true;
                    }

                    menuItem.setEnabled(false);
                    return true;
                }
            });


    }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // navigationView is still null when onCreate took the Splashpage branch, so the loop is
        // skipped there; otherwise every drawer item disabled by an earlier tap is enabled again.
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(true);
            }
        }
    }
}
