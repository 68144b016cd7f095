/*
 * Lets a signed-in user change their password. onCreate sends the user to the splash screen when
 * the session token is empty or the text "null". Otherwise it sets up the drawer, the three-field
 * form and two profile images. The button calls submitPasswordChange, which checks the fields,
 * shows a progress dialog and starts a PasswordRequest. Results come back through the
 * PasswordCallback methods onPasswordSent and onPasswordFailed, which dismiss the dialog and then
 * go to the dashboard or show the server's message. Drawer navigation and logout work as on the
 * status board, including disabling tapped items until onResume.
 */
package com.velnerel.itm.NagivationPages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.NagivationPages.MyitemsFolder.myitems;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.ForgotPasswordPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.request.auth.password.PasswordCallback;
import com.velnerel.itm.network.request.auth.password.PasswordRequest;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;

import dev.styled.toast.StyledToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements PasswordCallback and passes itself to PasswordRequest, so the request result arrives
 * at onPasswordSent or onPasswordFailed in this activity.
 */
public class change_password extends AppCompatActivity implements PasswordCallback {
    EditText oldPassword, newPassword, confirmPassword;
    Button changeButton;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    TextView userName, userEmail;
    ImageView passImage,navProfileImage;

    /**
     * Created in submitPasswordChange just before the request starts. Both callbacks dismiss it,
     * so they rely on a request having been started first, because the field is null until then.
     */
    ProgressDialog progressDialog;

    private void openDashboard() {
        Intent i = new Intent(this, dashoard.class);
        startActivity(i);
    }
    private void openStatusBoard() {
        Intent i = new Intent(this, StatusBoard.class);
        startActivity(i);
    }
    private void openChangePassword() {
        Intent i = new Intent(this, change_password.class);
        startActivity(i);
    }
    private void openProfile() {
        Intent i = new Intent(this, Profilepagenoedit.class);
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
     * Ticket preferences are wiped first, so the ticket list opens without values stored by an
     * earlier visit.
     */
    private void openServiceTickets() {
        clearTicketPrefs();
        Intent i = new Intent(this, ServiceTickets.class);
        startActivity(i);
    }
    /**
     * Removes every key in myticketpref. apply writes in the background, so the caller does not
     * wait before starting the ticket list.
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
     * All three fields are trimmed, so input made only of spaces counts as empty. The checks run
     * in order, and the first empty field gets the error and focus before the method returns.
     */
    private void submitPasswordChange() {
        String oe = oldPassword.getText().toString().trim();
        String ne = newPassword.getText().toString().trim();
        String ce = confirmPassword.getText().toString().trim();

        if (TextUtils.isEmpty(oe)) {
            oldPassword.setError("Please enter your current password");
            oldPassword.requestFocus();
            return;
        } else if (TextUtils.isEmpty(ne)) {
            newPassword.setError("Please enter your new password");
            newPassword.requestFocus();
            return;
        } else if (TextUtils.isEmpty(ce)) {
            confirmPassword.setError("Please RE-enter your new password");
            confirmPassword.requestFocus();
            return;
        }else {
            // compareTo returns 0 only for identical strings, so letter case matters. Example: new
            // "Abc1" and confirm "abc1" fail here and show the error toast; equal values send
            // current_password and new_password.
            if (ne.compareTo(ce)==0)
            {
                StyledToast.success(change_password.this,"Both are equals",Toast.LENGTH_LONG).show();
                Map<String, String> map = new HashMap<>();
                map.put("current_password", oe);
                map.put("new_password", ne);

                // The progress dialog is shown before the request is created, so it is already on
                // screen when either callback dismisses it.
                progressDialog = new ProgressDialog(change_password.this);
                progressDialog.setMessage("Updating your password! Please wait");
                progressDialog.show();

                // The tag "changepassword" comes back as the message argument of onPasswordSent
                // and selects its switch case.
                new PasswordRequest(this, change_password.this, "changepassword", ApiUrls.resetPasswordUrl, map);
            }
            else
            {
                StyledToast.error(change_password.this, "Both are not equals please check it", Toast.LENGTH_LONG).show();

            }
        }



    }
    /**
     * Builds the logout confirmation. Ok clears the DIALOG file and the login session, then opens
     * MainActivity and finishes this screen; Cancel's handler is empty.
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

                // clear session prefs
                SessionPrefs.getInstance().clearLoginPrefs(getApplicationContext());

                Intent intent = new Intent(change_password.this, MainActivity.class);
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
     * Parses the reply only when the tag is "changepassword"; any other tag falls out of the
     * switch with no action.
     */
    @Override
    public void onPasswordSent(String response, String message) {
        switch (message) {
            case "changepassword":
                Toast.makeText(this,"message"+response, Toast.LENGTH_LONG);
                try {
                    // parse password change response json
                    JSONObject resetResponse = new JSONObject(response);
                    // On "success", the reply's msg value is stored in ForgotPasswordPrefs and
                    // saved before the dialog is dismissed and the dashboard opens.
                    if (resetResponse.getString("status").equalsIgnoreCase("success")){
                        ForgotPasswordPrefs.getInstance().newPassword = resetResponse.getString("msg");
                        ForgotPasswordPrefs.getInstance().saveNewPassword(this);
                        progressDialog.dismiss();

                        Toast.makeText(this,"Message"+ForgotPasswordPrefs.getInstance().newPassword, Toast.LENGTH_LONG).show();

                        //SUCCESS
                        // intent to dashboard
                        Intent intent = new Intent(this, dashoard.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // The "failure", "danger" and "fail" statuses are each checked on their own.
                    // Each dismisses the progress dialog and shows msg in a dialog that cannot be
                    // cancelled, differing only in icon and title.
                    if (resetResponse.getString("status").equalsIgnoreCase("failure")){
                        String getMessage = resetResponse.getString("msg");
                        progressDialog.dismiss();
                        new AlertDialog.Builder(this) .setIcon(R.drawable.ic_close_red).setTitle("Failure").setMessage(getMessage).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                    if (resetResponse.getString("status").equalsIgnoreCase("danger")){
                        String getMessage = resetResponse.getString("msg");
                        progressDialog.dismiss();
                        new AlertDialog.Builder(this) .setIcon(R.drawable.ic_report_problem_red).setTitle("Danger").setCancelable(false).setMessage(getMessage).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                    if (resetResponse.getString("status").equalsIgnoreCase("fail")){
                        String getMessage = resetResponse.getString("msg");
                        progressDialog.dismiss();
                        new AlertDialog.Builder(this) .setIcon(R.drawable.ic_close_red).setTitle("Fail").setMessage(getMessage).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }

                }  catch (Exception e) {
                    // A JSON error, such as a missing status or msg key, lands here. It logs the
                    // trace, shows the connection toast and dismisses the progress dialog.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                break;

        }
    }
    /**
     * String.valueOf turns a null message into the text "null", so the contains checks below need
     * no null test.
     */
    @Override
    public void onPasswordFailed(int code, String message) {
        progressDialog.dismiss();
        // NoConnectionError gets the internet message, and all other failures get the timeout
        // text.
        if(String.valueOf(message).contains("com.android.volley.NoConnectionError"))
        {
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
        }
        // Runs after the toast above, so an auth failure shows both. OK clears prefsave
        // synchronously, opens MainActivity and finishes this screen.
        if( String.valueOf(message).contains("com.android.volley.AuthFailureError")){

            new AlertDialog.Builder(this).setCancelable(false) .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // clear the saved login data and go back to the login screen
                    SharedPreferences preferences = getSharedPreferences("prefsave", MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor;
                    prefEditor = preferences.edit();
                    prefEditor.clear();
                    prefEditor.commit();
                    Intent intent = new Intent(change_password.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show();

        }
    }

    /**
     * Back opens the dashboard as a new activity without calling super, so this screen stays in
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, dashoard.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        // The session counts as absent when the token is empty or the text "null". The flags clear
        // the task so the splash screen starts fresh, and finish ends this activity.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")){
            Intent i = new Intent(getApplicationContext(), Splashpage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else
        {
            Toolbar tb=(Toolbar)findViewById(R.id.toolbar_changepassword);
            setSupportActionBar(tb);
            drawerLayout = (DrawerLayout) findViewById(R.id.dl);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, tb, R.string.Open, R.string.Close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            oldPassword = (EditText) findViewById(R.id.oldpass);
            newPassword = (EditText) findViewById(R.id.newpassss);
            confirmPassword = (EditText) findViewById(R.id.confrompass);
            changeButton = (Button) findViewById(R.id.btnchangepass);
            passImage=(ImageView)findViewById(R.id.imageinpass);

            // The same profileImg value is loaded twice: here into the form's image and below into
            // the drawer header. Each load runs only when the value is longer than 4 characters.
            if (SessionPrefs.getInstance().profileImg.length() > 4){
                RequestCreator requestCreator = Picasso.get().load(SessionPrefs.getInstance().profileImg);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(passImage);
            }

            // The button is the only caller of submitPasswordChange, so validation always runs
            // before a request is sent.
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPasswordChange();
                }
            });

            navigationView = (NavigationView) findViewById(R.id.nv);
            View v = navigationView.getHeaderView(0);
            navProfileImage= v.findViewById(R.id.nav_imageprofile);
            userName = (TextView)v.findViewById(R.id.nav_user_name);
            userEmail = (TextView)v.findViewById(R.id.user_email_data);
            userName.setText(SessionPrefs.getInstance().username);
            userEmail.setText(SessionPrefs.getInstance().email);

            if (SessionPrefs.getInstance().profileImg.length() > 4){
                RequestCreator requestCreator = Picasso.get().load(SessionPrefs.getInstance().profileImg);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(navProfileImage);
            }

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    // Each navigation case disables the tapped item after starting its screen, and
                    // onResume enables the items again. Logout returns before any item is
                    // disabled, so it stays enabled.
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
        getMenuInflater().inflate(R.menu.change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        item.setEnabled(true);
        // The drawer toggle handles the toolbar's navigation button; every other item goes to the
        // default handling.
        if(drawerToggle.onOptionsItemSelected(item)){
            return true;}
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-enables every drawer item disabled by onNavigationItemSelected. The null check covers
     * onCreate's redirect branch, which never assigns navigationView.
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
}
