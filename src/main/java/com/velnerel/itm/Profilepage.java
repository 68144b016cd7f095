/*
 * Lets a signed-in user edit their first and last name and replace their profile photo, sending
 * both to the same edit-profile endpoint through Volley. onCreate sends the user to the splash
 * screen when the session token is empty or "null"; otherwise it binds the views and runs onStart,
 * which fills the fields from intent extras and SessionPrefs and wires the buttons. A new photo
 * comes either from the gallery picker through onActivityResult, or from CameraActivity, which
 * leaves a path and bitmap in AuditPrefs for onRestart to pick up. Both routes set imageFilePath
 * and imageFileName and then call uploadProfileImage. The text "null" in AuditPrefs.filePath means
 * no camera photo is waiting; it is set in onCreate and again after a successful upload.
 */
package com.velnerel.itm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.NagivationPages.Profilepagenoedit;
import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.AuditPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.request.MultipartRequest;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.squareup.picasso.Picasso;

import dev.styled.toast.StyledToast;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Profilepage extends AppCompatActivity {
    TextView emailText, websiteText, companyText;
    /**
     * imageFilePath is the local file that getFileParts reads byte by byte, and imageFileName is
     * the name sent with the avatar part. Both must be set before uploadProfileImage runs, because
     * the request reads them when Volley builds the body, not when it is queued.
     */
    String firstName, lastName, imageFilePath, imageFileName;
    /**
     * Makes the intent extras fill the name boxes only on the first onStart, so text the user has
     * typed survives later onStart calls, such as after returning from the camera or gallery.
     */
    boolean namesLoaded;
    EditText firstNameInput, lastNameInput;
    LinearLayout websiteLayout;
    ImageView profileImageView;
    ImageView saveProfileButton, helpButton, backButton, openGalleryButton;
    /**
     * The update and upload flows each keep their own dialog, so each response listener dismisses
     * only the dialog it showed.
     */
    ProgressDialog updateProgressDialog;
    ProgressDialog uploadProgressDialog;

    /**
     * Used both as the request code for the gallery chooser result and as the request code for the
     * storage permission prompt.
     */
    int pickImageRequestCode = 111;
    /**
     * Each request builds a new queue and stores it here, replacing any earlier one.
     */
    RequestQueue uploadRequestQueue, updateRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilepage);

        // setStatusBarColor and the system bar flags exist only from API 21, so older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        // A token of length zero, or the text "null" in any case, counts as no session. All three
        // tests are evaluated because the operator is the non-short-circuit one.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent sp = new Intent(getApplicationContext(), Splashpage.class);
            // Clearing the task means Back from the splash screen cannot return to this activity.
            sp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sp);
            // Calling finish inside onCreate makes the framework skip onStart and go straight to
            // onDestroy, so onStart never touches the views, which are unbound in this branch.
            finish();
        } else {

            // Global variable
            AuditPrefs.getInstance().filePath = "null";

            // The views are bound only in the signed-in branch; onStart and every listener depend
            // on them being non-null.
            openGalleryButton = findViewById(R.id.opengallery);
            profileImageView = findViewById(R.id.imageViewEditprofile);
            firstNameInput = findViewById(R.id.Fname);
            lastNameInput = findViewById(R.id.Lname);
            emailText = findViewById(R.id.Email);
            websiteText = findViewById(R.id.Website);
            companyText = findViewById(R.id.Cname);
            websiteLayout = findViewById(R.id.pwebsite_layout);
            saveProfileButton = findViewById(R.id.editProfile2);
            helpButton = findViewById(R.id.pro_help_icon);
            backButton = findViewById(R.id.profile_backbtn);

            // Calling onStart here fills the fields and wires the listeners right after binding.
            // The framework then calls onStart again, so its body must tolerate repeated runs:
            // namesLoaded guards the name boxes, and setOnClickListener replaces any earlier
            // listener.
            onStart();
        }

    }

    @Override
    protected void onRestart() {
        // Runs when the activity comes back after being stopped, which includes returning from
        // CameraActivity.
        super.onRestart();

        // Any value other than "null" means the camera left a picture. filePath is cleared only
        // when an upload succeeds, so after a failed upload the same file is sent again on the
        // next restart.
        if(!AuditPrefs.getInstance().filePath.equals("null")){
            imageFilePath = AuditPrefs.getInstance().filePath;
            // On the camera route the avatar part's name is the full file path, unlike the gallery
            // route, which uses the Uri path.
            imageFileName = AuditPrefs.getInstance().filePath;
            uploadProfileImage();
            // Shows the captured bitmap at once while the upload runs in the background.
            profileImageView.setImageBitmap(AuditPrefs.getInstance().photo);

        }else{
            Log.e("SITM","Restart");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Treats strings of four characters or fewer, such as "null" or an empty value, as meaning
        // no stored image URL. fit() waits until the view has been measured before loading.
        if (SessionPrefs.getInstance().profileImg.length() > 4) {
            Picasso.get().load(SessionPrefs.getInstance().profileImg).fit().centerCrop().into(profileImageView);
        }

        Intent intent = getIntent();
        if (!namesLoaded) {
            // The names come from the launching intent rather than SessionPrefs. A missing extra
            // yields null, which setText shows as empty.
            firstName = intent.getStringExtra("FIRST_NAME");
            lastName = intent.getStringExtra("LAST_NAME");
            firstNameInput.setText(firstName);
            lastNameInput.setText(lastName);
            namesLoaded = true;
        }
        // Email, website and company are read-only text here and are refreshed from SessionPrefs
        // on every onStart.
        emailText.setText(SessionPrefs.getInstance().email);
        websiteText.setText(SessionPrefs.getInstance().website);
        companyText.setText(SessionPrefs.getInstance().companyName);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the overridden onBackPressed, so the toolbar back button behaves
                // the same as the system back key.
                onBackPressed();
            }
        });

        saveProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfile();
            }
        });


        // The "profileSearchShowCase" flag defaults to true, so the tutorial plays the first time;
        // showTutorial writes false so it does not play again automatically.
        SharedPreferences preferences = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
        boolean status = preferences.getBoolean("profileSearchShowCase", true);
        if (status == true) {
            // ShowCase For First Time Open.
            showTutorial();
        }

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user replay the tutorial on demand whatever the stored flag says.
                // Cancel does nothing.
                new AlertDialog.Builder(Profilepage.this).setIcon(R.drawable.ic_help_yellow).setTitle("User Guide").setMessage("If you want to show the intro tour again ?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showTutorial();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            }
        });

        // Runs after the website text is set from SessionPrefs, so a stored "null" or empty value
        // hides the whole website row instead of showing the word null.
        if (websiteText.getText().toString().equalsIgnoreCase("null") || websiteText.getText().toString().equalsIgnoreCase("")) {
            websiteText.setText("");
            websiteLayout.setVisibility(View.GONE);
        }

        openGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The choices are matched by their label text below, so a changed label must also
                // be changed in the equals checks.
                final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Profilepage.this);
                builder.setTitle("Add Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {

                            // With permission granted, this opens CameraActivity with
                            // startActivity, not startActivityForResult. Its picture comes back
                            // through AuditPrefs and onRestart rather than onActivityResult.
                            if (ContextCompat.checkSelfPermission(Profilepage.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                onPause();
                                Intent intent = new Intent(Profilepage.this, CameraActivity.class);
                                startActivity(intent);
                            } else {
                                // Only asks for the permission; the camera is not opened in this
                                // branch, so the user picks Take Photo again after granting.
                                ActivityCompat.requestPermissions(Profilepage.this, new String[]{Manifest.permission.CAMERA}, 201);
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            if (ContextCompat.checkSelfPermission(Profilepage.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                startActivityForResult(Intent.createChooser(intent, "Select Image"), pickImageRequestCode);
                            } else {
                                // Asks for storage access under the same code 111 used for the
                                // picker result.
                                ActivityCompat.requestPermissions(Profilepage.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, pickImageRequestCode);
                            }
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();

            }
        });
    }

@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the picker code starts an upload. RESULT_CANCELED shows a toast for
        // any request code, and other result codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickImageRequestCode) {
                Uri filePath = data.getData();
                Log.e("SITM", "Uri file path" + filePath);
                // The DATA column holds a file-system path, which getFileParts needs because it
                // opens the image with FileInputStream rather than through the content resolver.
                String[] projection = {MediaStore.Images.Media.DATA};
                Log.e("SITM", "file Path String" + projection);
                // A null cursor, for example from a provider that cannot answer the query, stops
                // here with a toast before anything is uploaded.
                Cursor cursor = getContentResolver().query(filePath, projection, null, null, null);
                if (cursor == null) {
                    Toast.makeText(this, "Can't read the selected image", Toast.LENGTH_LONG).show();
                    return;
                }
                cursor.moveToFirst();
                // getColumnIndex returns -1 when the provider has no DATA column; this becomes a
                // null path, which is rejected just below.
                int columnIndex = cursor.getColumnIndex(projection[0]);

                imageFilePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                imageFileName = filePath.getPath();
                Log.e("SITM", "image-path" + imageFilePath);
                // The cursor is closed before the null check, so it is released on both the
                // failure return and the upload path.
                cursor.close();
                if (imageFilePath == null) {
                    Toast.makeText(this, "Can't read the selected image", Toast.LENGTH_LONG).show();
                    return;
                }

                // A decode failure leaves mybitmap null, which clears the preview, but the upload
                // still goes ahead because it reads imageFilePath and not the bitmap.
                Bitmap mybitmap = null;
                try {
                    mybitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                profileImageView.setImageBitmap(mybitmap);
                uploadProfileImage();
            }

        } else if (resultCode == RESULT_CANCELED) {

            // Also runs when the user backs out of the picker without choosing an image.
            Toast.makeText(this, "User Cancel!", Toast.LENGTH_LONG).show();
        }
    }

    // Upload image in this Code.
    private void uploadProfileImage() {
        // A non-cancelable dialog blocks input until one of the listeners dismisses it.
        uploadProgressDialog = new ProgressDialog(this);
        uploadProgressDialog.setCancelable(false);
        uploadProgressDialog.setMessage("Image Uploading, Please wait");
        uploadProgressDialog.show();
        // Posts to the same editProfileUrl as updateProfile, as a multipart body built from
        // getFileParts and getParams.
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiUrls.editProfileUrl, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    uploadProgressDialog.dismiss();
                    // Decodes the response bytes with the platform default charset before parsing
                    // them as JSON.
                    String responseUpdate = new String(response.data);
                    Log.e("SITM", SessionPrefs.getInstance().companyId + "data" + responseUpdate);

                    // A reply without a "status" or "msg" key makes getString throw; the catch
                    // below then shows the failure toast.
                    JSONObject uploadJsonObj = new JSONObject(responseUpdate);
                    if (uploadJsonObj.getString("status").equalsIgnoreCase("success")) {
                        String uploadMsg = uploadJsonObj.getString("msg");
                        // Clears the camera marker so the next onRestart does not upload the same
                        // photo again.
                        AuditPrefs.getInstance().filePath = "null";
                        // OK goes to MainActivity and finishes this activity so the new profile is
                        // loaded; Cancel leaves the user on this screen.
                        new AlertDialog.Builder(Profilepage.this).setIcon(R.drawable.ic_done_green).setTitle(uploadMsg).setMessage("Please Allow to Re-Login").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Profilepage.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "Something went Wrong Can't upload image", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Parse errors and other exceptions end the same way as a non-success status,
                    // with the progress dialog closed.
                    Toast.makeText(getApplicationContext(), "Something went Wrong Can't upload image", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    uploadProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uploadProgressDialog.dismiss();
                // Checks are ordered: ServerError first, then NoConnectionError matched by class
                // name in toString, then TimeoutError, and otherwise a warning showing the raw
                // error text.
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    StyledToast.warning(getApplicationContext(), "error" + error, Toast.LENGTH_LONG).show();
                }

                // Runs separately from the branch above. A 401 or 403 becomes Volley's
                // AuthFailureError, which is not a ServerError, so the user first sees the generic
                // warning and then this dialog.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(Profilepage.this).setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setCancelable(false).setMessage("Please login again").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int a) {
                            // commit writes the cleared "prefsave" store to disk synchronously,
                            // before MainActivity starts.
                            SharedPreferences.Editor clearsharedpreferences = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                            clearsharedpreferences.clear();
                            clearsharedpreferences.commit();
                            Intent i = new Intent(Profilepage.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }).show();
                }
            }
        }) {

            //adding image parameter
            @Override
            protected Map<String, FilePart> getFileParts() {
                // The request body has exactly one file part, under the form field "avatar".
                Map<String, FilePart> paramsFile = new HashMap<>();
                File file = new File(imageFilePath);
                // The buffer is sized from file.length(). A file that can't be read fails the
                // request, so no empty avatar part is sent. The int cast limits this to files
                // under 2 GB.
                byte[] data = new byte[(int) file.length()];
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    // Reads the whole file into the buffer sized above with a single read call.
                    fileInputStream.read(data);
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("sitm-tag", e.getMessage());
                    e.printStackTrace();
                    // getFileParts cannot throw a checked exception, so the IOException is wrapped
                    // in an unchecked one.
                    throw new IllegalStateException(e);
                }
                //adding file paramater
                paramsFile.put("avatar", new FilePart(imageFileName, data));
                // Volley calls this when it builds the body, so imageFilePath and imageFileName
                // are read at that moment, not when the request was created.
                return paramsFile;
            }

            //headers called
            @Override
            public Map<String, String> getHeaders() {
                // With a session token, only the token and apptoken headers are sent; the
                // Content-Type header is added only when the token is empty.
                HashMap<String, String> Uploadheaders = new HashMap<>();
                // adding header token
                if (SessionPrefs.getInstance().token.length() > 0) {
                    Uploadheaders.put("token", SessionPrefs.getInstance().token);
                } else {
                    Uploadheaders.put("Content-Type", "multipart/form-data");
                }
                // apptoken is added in both cases, whether or not a session token exists.
                Uploadheaders.put("apptoken", "YOUR_APP_TOKEN");
                return Uploadheaders;
            }

            @Override
            protected Map<String, String> getParams() {
                //adding parameters
                Map<String, String> Uploadparams = new HashMap<>();
                // location_id is left out when companyId holds the text "null", so the server gets
                // no placeholder value.
                if (!("null".equals(SessionPrefs.getInstance().companyId))) {
                    Uploadparams.put("location_id", SessionPrefs.getInstance().companyId);
                }
                return Uploadparams;
            }
        };

        // Sets an initial timeout of 0, at most one retry, and Volley's default backoff
        // multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is built for each upload and kept in uploadRequestQueue.
        uploadRequestQueue = Volley.newRequestQueue(Profilepage.this);
        uploadRequestQueue.add(multipartRequest);
    }

    private void showTutorial() {

        // Builds a sequence of three prompts pointing at the save button, the help icon and the
        // photo button, each added with a 3000 ms duration.
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this).setTarget(findViewById(R.id.editProfile2)).setPrimaryText("Click this after change your profile").setAnimationInterpolator(new LinearOutSlowInInterpolator()).setFocalRadius(R.dimen.dp40).setBackgroundColour(getResources().getColor(R.color.colorPrimary)).setIcon(R.drawable.ic_save_black_24dp).create(), 3000);

        sequence.show();
        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this).setTarget(findViewById(R.id.pro_help_icon)).setPrimaryText("Click this to show the intro tour again").setAnimationInterpolator(new LinearOutSlowInInterpolator()).setFocalRadius(R.dimen.dp40).setBackgroundColour(getResources().getColor(R.color.colorPrimary)).setIcon(R.drawable.ic_help_white).create(), 3000);
        sequence.show();
        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this).setTarget(findViewById(R.id.opengallery)).setPrimaryText("Click this to add profile image").setAnimationInterpolator(new LinearOutSlowInInterpolator()).setFocalRadius(R.dimen.dp40).setBackgroundColour(getResources().getColor(R.color.colorPrimary)).setIcon(R.drawable.plus_icon).setBackButtonDismissEnabled(true), 3000);

        // Storing false stops onStart from replaying the tour; the help button can still start it.
        // apply saves in the background.
        SharedPreferences preferences = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("profileSearchShowCase", false);
        editor.apply();
    }

    private void updateProfile() {

        // Both names are trimmed, so input made only of spaces counts as empty.
        final String st_firstname = firstNameInput.getText().toString().trim();
        final String st_lastname = lastNameInput.getText().toString().trim();

        // Only the first empty field gets an error and focus; the last name is checked only once
        // the first name is filled.
        if (TextUtils.isEmpty(st_firstname)) {
            firstNameInput.setError("Please Enter Your FirstName");
            firstNameInput.requestFocus();
        } else if (TextUtils.isEmpty(st_lastname)) {
            lastNameInput.setError("Please Enter Your LastName");
            lastNameInput.requestFocus();
        } else {

            updateProgressDialog = new ProgressDialog(this);
            updateProgressDialog.setCancelable(false);
            updateProgressDialog.setMessage("Please wait... ");
            updateProgressDialog.show();


            // A form-encoded POST to the same endpoint the photo upload uses, sending only the
            // names and the optional location.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.editProfileUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                // Each status is tested with its own if. "success" opens the
                                // read-only profile page without finishing this activity, and
                                // "failure", "danger" and "fail" each show the server's msg in a
                                // dialog.
                                if (obj.getString("status").equalsIgnoreCase("success")) {
                                    // The CLEAR_TOP flag set below replaces the NO_ANIMATION flag
                                    // added on the line before, because setFlags overwrites the
                                    // whole flag set.
                                    Intent i = new Intent(Profilepage.this, Profilepagenoedit.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    updateProgressDialog.dismiss();
                                }
                                if (obj.getString("status").equalsIgnoreCase("failure")) {
                                    final String Failmsg = obj.getString("msg");
                                    updateProgressDialog.dismiss();
                                    new AlertDialog.Builder(Profilepage.this).setIcon(R.drawable.ic_close_red).setTitle("Failure").setMessage(Failmsg).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                                if (obj.getString("status").equalsIgnoreCase("danger")) {
                                    final String Dangermsg = obj.getString("msg");
                                    updateProgressDialog.dismiss();
                                    new AlertDialog.Builder(Profilepage.this).setIcon(R.drawable.ic_report_problem_red).setTitle("Danger").setCancelable(false).setMessage(Dangermsg).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                                if (obj.getString("status").equalsIgnoreCase("fail")) {
                                    final String Failmsg = obj.getString("msg");
                                    updateProgressDialog.dismiss();
                                    new AlertDialog.Builder(Profilepage.this).setIcon(R.drawable.ic_close_red).setTitle("Fail").setMessage(Failmsg).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                updateProgressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the upload handler, this one tests NoConnectionError with instanceof
                    // and has no fallback toast for other errors.
                    updateProgressDialog.dismiss();
                    if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                    // Same re-login flow as the upload: clear "prefsave", then open MainActivity
                    // and finish.
                    if (error.toString().contains("com.android.volley.AuthFailureError")) {
                        new AlertDialog.Builder(Profilepage.this).setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setCancelable(false).setMessage("Please login again").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int a) {
                                SharedPreferences.Editor clearsharedpreferences = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                clearsharedpreferences.clear();
                                clearsharedpreferences.commit();
                                Intent i = new Intent(Profilepage.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    // The token header is sent even when empty; updateProfile is only reachable
                    // after onCreate has checked the session.
                    map.put("token", SessionPrefs.getInstance().token);
                    map.put("apptoken", "YOUR_APP_TOKEN");
                    // Matches StringRequest's form-encoded body, which Volley builds from
                    // getParams.
                    map.put("Content-Type", "application/x-www-form-urlencoded");
                    return map;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sends the trimmed values captured when Save was tapped, not whatever is in
                    // the fields when the request runs.
                    params.put("first_name", st_firstname);
                    params.put("last_name", st_lastname);
                    // Same rule as the upload: location_id is omitted when companyId is the text
                    // "null".
                    if (!("null".equals(SessionPrefs.getInstance().companyId))) {
                        params.put("location_id", SessionPrefs.getInstance().companyId);
                    }
                    return params;
                }

            };
            // As with the upload, a new queue is built for every save.
            updateRequestQueue = Volley.newRequestQueue(Profilepage.this);
            updateRequestQueue.add(stringRequest);
        }

    }


    @Override
    public void onBackPressed() {

        // super is not called, so Back never simply closes this activity; it always opens
        // Profilepagenoedit. CLEAR_TOP closes the activities above that page when it is already in
        // the task.
        Intent profilePage = new Intent(Profilepage.this, Profilepagenoedit.class);
        profilePage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        profilePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(profilePage);

    }

    @Override
    protected void onPause() {
        // Only calls super; the photo chooser also calls it directly before opening
        // CameraActivity.
        super.onPause();
    }

}
