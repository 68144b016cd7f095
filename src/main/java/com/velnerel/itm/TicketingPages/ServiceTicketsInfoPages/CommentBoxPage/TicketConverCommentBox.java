/*
 * Lets a signed-in user write a reply on one service ticket, attach files to it, post it, and then
 * return to the ticket info screen. Attachments upload one at a time as they are picked. Each
 * upload is tagged with a random tmpId made in onCreate, and the comment post sends the same
 * tmpId; leaving without sending first posts that tmpId to the attachment delete endpoint.
 * Checkbox and cc state passes through TicketPreferences: saveNotificationSettings writes it,
 * sendComment reads it, and goBackToTicketInfo resets it. The shared fields below are used by
 * these callbacks, so onCreate must bind the views and create imageList and tmpId before
 * setupListeners runs.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.CommentBoxPage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicketImage;
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicketImageAdapter;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.network.request.MultipartRequest;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.data.AuditPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import dev.styled.toast.StyledToast;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class TicketConverCommentBox extends AppCompatActivity {

    /**
     * ccEmails holds the cc text after parseCcEmails has normalized it. ticketCommentId is the
     * ticket id from the launching intent; it is posted as the comment's id and passed back on
     * return. fileName is the on-disk path the upload reads, and filePath and attachmentName are
     * stored next to it in the attachment list. imageId is the id that deleteAttachment sends.
     */
    String ccEmails, ticketCommentId, fileName, filePath, attachmentName, imageId;
    EditText fromEdit, ccEdit, messageEdit;
    ProgressBar loadingSpinner;
    /**
     * There is one queue per kind of request. The comment, cleanup and delete queues are created
     * once on first use and stopped in onDestroy, while uploadAttachment builds a new uploadQueue
     * on each call.
     */
    RequestQueue commentQueue, uploadQueue, cleanupQueue,deleteQueue;
    ImageView sendButton, backButton, attachmentButton, helpButton;
    LinearLayout sendLayout, backLayout, attachmentLayout, helpLayout;
    /**
     * Blocking dialog shown while a comment is being posted; the failure branches of sendComment
     * and goBackToTicketInfo dismiss it.
     */
    ProgressDialog uploadDialog;
    /**
     * Generated once in onCreate; each attachment upload, the comment post and the cleanup request
     * send it as tmp_id, which ties them to this compose session.
     */
    String tmpId;
    CheckBox notesCheck, backTrailCheck, ccEmailCheck;
    RecyclerView imageRecycler;
    /**
     * Request codes for the results and permission requests of the gallery and document pickers.
     * selectedPosition keeps the adapter position of the last swiped attachment until the delete
     * response arrives.
     */
    int documentRequestCode = 8778, galleryRequestCode = 111,selectedPosition;
    /**
     * Attachments already uploaded in this session; whether it is empty decides if leaving the
     * screen needs the cleanup request first.
     */
    private ArrayList<CreateTicketImage> imageList;
    /**
     * After every add, delete or cancelled swipe, a new adapter is built from imageList and set on
     * the recycler; the old adapter is not notified of changes.
     */
    private CreateTicketImageAdapter commentAdapter;

    //Showcase Normal Helper
    private void showIntroTourNormal() {
        // Tour used when serviceTickets is "0". It is the same as showIntroTour minus the notes
        // checkbox prompt, because notesCheck is hidden in that mode.
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.go_back_btn))
                .setPrimaryText("Use to back Ticket info page")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_arrow_left_grey)
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.attachment_btn))
                .setPrimaryText("Use this to add attachment")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_attachment)
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.send_btn))
                .setPrimaryText("Click this share Message")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_send_black)
                .create(), 3000L);

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.cc_layout))
                .setPrimaryText("Add cc-email here,If you want to share the conversion to someone")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#FFFFFF"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.checkbox_back_trail))
                .setPrimaryText("Check it to have ticket conversation on e-mail notification")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#FFFFFF"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .create(), 3000L);
        sequence.show();

        // The last prompt also lets the back button dismiss the tour.
        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.checkbox_ccemail))
                .setPrimaryText("Check it otherwise cc-email don't have this notofication")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#FFFFFF"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setBackButtonDismissEnabled(true), 3000L);

        // save our settings in sharedpreferences
        SharedPreferences.Editor editor = getSharedPreferences("DIALOG_BOXnormal", MODE_PRIVATE).edit();
        // Marks this tour variant as seen under its own prefs file and key, so the first-run check
        // in setupListeners skips it next time; the help button can still replay it.
        editor.putBoolean("ticketconversionnormal", false);
        editor.apply();
    }

    // upload the selected attachment as a multipart request
    private void uploadAttachment() {
        // Reads fileName as a local file path and posts it together with the ticket id and tmpId;
        // the spinner stays up until a response or error arrives. Callers must set fileName,
        // filePath and attachmentName before calling, because the response builds the list entry
        // from whatever those fields hold at that moment.
        loadingSpinner.setVisibility(View.VISIBLE);
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiUrls.addAttachmentUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The body is parsed as JSON. A missing status, data or id makes
                            // getString or getJSONObject throw into the catch below, which shows
                            // the timeout toast and hides the spinner.
                            String string = new String(response.data);
                            JSONObject jsonObject = new JSONObject(string);
                            String success = jsonObject.getString("status");
                            if (success.equalsIgnoreCase("success")) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                String id = object.getString("id");
                                Log.e("SITM", "IMAGE UPLOAD : " + id);
                                // Appends the new attachment with its server-assigned id next to
                                // the local paths, then rebuilds the adapter so the grid shows it.
                                imageList.add(new CreateTicketImage(filePath, fileName, attachmentName, id));
                                commentAdapter = new CreateTicketImageAdapter(TicketConverCommentBox.this, imageList);
                                imageRecycler.setAdapter(commentAdapter);
                                // Resets the pending camera path, so that onRestart does not
                                // upload the same file a second time.
                                AuditPrefs.getInstance().filePath = "null";
                                loadingSpinner.setVisibility(View.GONE);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            Toast.makeText(TicketConverCommentBox.this.getApplicationContext(),
                                "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            loadingSpinner.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingSpinner.setVisibility(View.GONE);
                        // ServerError is recognised by its type; the other cases are told apart by
                        // the error's toString text.
                        if (volleyError instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {// connection error
                            if (volleyError.toString().contains("com.android.volley.NoConnectionError")) {
                                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            } else {// other errors
                                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                        } // auth error
                        // This check runs after the toast chain, so an auth failure shows a toast
                        // first and then this dialog. Pressing OK wipes the "prefsave" preferences
                        // and sends the user to MainActivity.
                        if (volleyError.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(TicketConverCommentBox.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences.Editor editor1 = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                            editor1.clear();
                                            // commit writes synchronously, so the cleared
                                            // preferences are stored before MainActivity starts.
                                            editor1.commit();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                // fileName is treated as a file path. The whole file is loaded into one array
                // whose size comes from File.length cast to int, so the file has to fit in an
                // int-sized byte array.
                File file = new File(fileName);
                byte[] attachmentByteData = new byte[(int) file.length()];
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    fileInputStream.read(attachmentByteData);
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("sitm-tag",e.getMessage());
                    e.printStackTrace();
                    // A read failure is rethrown as an unchecked IllegalStateException instead of
                    // returning a part with an empty array.
                    throw new IllegalStateException(e);
                }
                // The form field is named "attachment", and the local path is passed as the part's
                // file name.
                params.put("attachment", new MultipartRequest.FilePart(fileName, attachmentByteData));
                return params;
            }
            // header params
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Unlike the other requests here, the auth headers are added only when the session
                // token is non-empty.
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                }
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // ticket_id comes from TicketPreferences, not from the ticketCommentId taken from
                // the intent.
                params.put("ticket_id", TicketPreferences.getInstance().ticketId);
                params.put("tmp_id", tmpId);
                return params;
            }
        };

        // try again if timeout occurred
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // The retry policy above uses an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1.0. A new queue is built for every upload instead of being reused like
        // the other three.
        uploadQueue = Volley.newRequestQueue(getApplicationContext());
        uploadQueue.add(multipartRequest);
    }

    /**
     * Deletes a file, or a directory depth first: children go before their directory because
     * File.delete only removes empty directories. The boolean results of delete are ignored.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    // Get name from Uri
    private String getFileName(Uri uri) {
        // Asks the content resolver for the display name. A null cursor falls back to the URI's
        // last path segment, an empty cursor throws IllegalArgumentException, and a missing
        // DISPLAY_NAME column throws from getColumnIndexOrThrow. Only the first row is read.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return uri.getLastPathSegment();

        if (cursor.getCount() <= 0) {
            cursor.close();
            throw new IllegalArgumentException("Can't obtain file name, cursor is empty");
        }

        cursor.moveToFirst();

        String fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        cursor.close();
        return fileName;
    }

    /**
     * Posts tmpId to the attachment delete endpoint and leaves the screen only when the server
     * answers with status success or fail. Any other status, a parse error or a network error
     * keeps the user here with at most a toast, so they can press back again.
     */
    private void clearTempAttachments() {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.attachmentDeleteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("SITM", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String success = jsonObject.getString("status");
                            // The status is matched ignoring case, and "success" and "fail" lead
                            // to the same exit. A body without status throws into the catch and
                            // shows the timeout toast without leaving.
                            if (success.equalsIgnoreCase("success")) {
                                goBackToTicketInfo();
                            }
                            if (success.equalsIgnoreCase("fail")) {
                                goBackToTicketInfo();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("SITM", "" + volleyError);
                        if (volleyError instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {
                            if (volleyError.toString().contains("com.android.volley.NoConnectionError")) {
                                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tmp_id", tmpId);
                return params;
            }
        };
        // Created on first use and kept for later calls; onDestroy stops it.
        if (cleanupQueue == null) cleanupQueue = Volley.newRequestQueue(this);
        // 2000 ms timeout, no retries, multiplier 1, so a slow answer ends in the error listener
        // after one attempt. Caching is turned off for this request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1f));
        stringRequest.setShouldCache(false);
        cleanupQueue.add(stringRequest);
    }

    /**
     * Prefills the compose fields, wires the buttons and the swipe handler, and decides whether to
     * run the first-time tour. It needs the views, imageList and tmpId from onCreate to be ready.
     */
    private void setupListeners() {
        // If the TicketPreferences token is anything other than the string "null", it goes into
        // the cc field and both the back-trail and cc checkboxes are turned on. Otherwise the
        // field is cleared and both boxes are unchecked. The notes checkbox keeps the state the
        // layout gives it.
        if(!("null".equals(TicketPreferences.getInstance().token) )){
            ccEdit.setText(TicketPreferences.getInstance().token);
            backTrailCheck.setChecked(true);
            ccEmailCheck.setChecked(true);
        }else{
            ccEdit.setText("");
            backTrailCheck.setChecked(false);
            ccEmailCheck.setChecked(false);
        }
        Log.e("SITM", "data" + TicketPreferences.getInstance().token);
        // The From field shows the logged-in username from SessionPrefs.
        fromEdit.setText(SessionPrefs.getInstance().username);

        // Recycler view
        int numberOfColumns = 2;
        // Two-column grid for the attachment items.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), numberOfColumns);
        imageRecycler.setLayoutManager(layoutManager);

        // progress dialog
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage("Uploading, Please wait");
        // Not cancelable, so the user cannot dismiss it while the comment request is in flight;
        // the code must dismiss it explicitly.
        uploadDialog.setCancelable(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With attachments uploaded, leaving goes through clearTempAttachments, which
                // navigates only after the server answers; with none, the screen leaves at once.
                // The layout wrapper below repeats this logic instead of forwarding the click.
                if (imageList.size() > 0) {
                    clearTempAttachments();
                } else  goBackToTicketInfo();
                 hideKeyboard();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageList.size() > 0) {
                    clearTempAttachments();
                } else goBackToTicketInfo();
                hideKeyboard();
            }
        });
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wrapper layouts forward to their icon's listener through performClick, so
                // each action has a single implementation.
                sendButton.performClick();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved before the empty-message check, so checkbox and cc state is
                // stored even when nothing is sent. The button stays disabled until a response
                // handler or goBackToTicketInfo enables it again, which blocks a second send while
                // one is pending.
                saveNotificationSettings();
                // The length is checked on the untrimmed text, while sendComment posts the trimmed
                // text. A message of only spaces passes this check and is sent as an empty string.
                if (messageEdit.getText().toString().length() > 0) {
                    sendButton.setEnabled(false);
                    sendComment();
                } else StyledToast.warning(TicketConverCommentBox.this, "Please Enter any Message", 1).show();
                hideKeyboard();
            }
        });
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachmentDialog();
            }
        });
        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentButton.performClick();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before replaying the tour; Cancel just closes the dialog.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TicketConverCommentBox.this);
                builder.setIcon(R.drawable.ic_help_yellow);
                builder.setTitle("User Guide");
                builder.setMessage("If you want to show the intro tour again ?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The replay picks the same tour variant as the first-run check at the end
                        // of this method.
                        if (SessionPrefs.getInstance().serviceTickets.equalsIgnoreCase("0")){
                            showIntroTourNormal();
                        }else showIntroTour();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpButton.performClick();
            }
        });

        // for swipe to delete attachment item (left or right)
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 12) {
            // The callback above uses drag flags 0 and swipe flags 12, which is
            // ItemTouchHelper.LEFT (4) plus RIGHT (8). Rows can only be swiped sideways, and
            // onMove returns false to match.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder d0, RecyclerView.ViewHolder d0_2) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The item view's tag is read as the attachment id. It is captured now but copied
                // into imageId only after the user confirms.
                final String tag = (String) viewHolder.itemView.getTag();
                // Stored in the field so that deleteAttachment's response can remove the matching
                // list entry; a later swipe overwrites it.
                selectedPosition = viewHolder.getAdapterPosition();
                Log.e("SITM","Position"+selectedPosition);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TicketConverCommentBox.this);
                builder.setTitle("Are you sure to delete the attachment ?");
                // Not cancelable because, after a swipe, the row is already off screen, and only
                // one of the two buttons puts it back or removes it.
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imageId = tag;
                        deleteAttachment();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilding the adapter redraws the swiped-away row in place; imageList
                        // itself was never changed.
                        commentAdapter = new CreateTicketImageAdapter(TicketConverCommentBox.this, imageList);
                        imageRecycler.setAdapter(commentAdapter);
                    }
                });
                builder.show();
            }
        });
        itemTouchHelper.attachToRecyclerView(imageRecycler);

        //Helper section
        if (SessionPrefs.getInstance().serviceTickets.equalsIgnoreCase("0")) {
            // In this mode the notes option is hidden, and the tour variant without the notes
            // prompt is used, tracked under its own prefs key.
            notesCheck.setVisibility(View.GONE);
            //check the app opens for first time or not
            SharedPreferences mySharedPreferencenormal = getSharedPreferences("DIALOG_BOXnormal", MODE_PRIVATE);
            // A missing key defaults to true, so a fresh install shows the tour once; the tour
            // itself then writes false.
            boolean isFirstTimenormal = mySharedPreferencenormal.getBoolean("ticketconversionnormal", true);
            // if opens for first time show intro tour
            if (isFirstTimenormal) {
                showIntroTourNormal();
            }
        }else{
           //check the app opens for first time or not
            SharedPreferences mySharedPreferences = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
            // Same first-run check for the full tour, kept in a separate prefs file and key.
            boolean isFirstTime = mySharedPreferences.getBoolean("ticketconversion", true);
            // if opens for first time show intro tour
            if (isFirstTime) {
                showIntroTour();
            }
        }

        // The watchers are added after the cc field has been prefilled above, so that prefill does
        // not trigger them; the icon colour changes from the next edit on.
        addTextWatchers();
    }

    /**
     * Builds and posts the comment from the message, the cc list and the flags that
     * saveNotificationSettings has just stored. The send listener calls that method first, so the
     * flags read here match the checkboxes. The values are copied into final locals because
     * getParams only runs when Volley sends the request.
     */
    private void sendComment() {
        // Normalizes the cc text from TicketPreferences into ccEmails and writes it back into the
        // cc field.
        parseCcEmails();
        final String message = messageEdit.getText().toString().trim();
        final String notesFlag = TicketPreferences.getInstance().notesFlag;
        final String followCcFlag = TicketPreferences.getInstance().followCcFlag;
        final String backTrailFlag = TicketPreferences.getInstance().backTrailFlag;
        final String ccEmailList = ccEmails;
        Log.e("SITM", tmpId+" , "+ message + " , "+ notesFlag  + " , "+followCcFlag+" , "+backTrailFlag+" , "+ccEmailList);
        // Shown before queuing. The success branch dismisses it through goBackToTicketInfo; the
        // failure, danger, fail, parse-error and network-error branches dismiss it directly.
        uploadDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.addCommentUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("SITM", s);
                            JSONObject jsonObject = new JSONObject(s);
                            String success = jsonObject.getString("status");
                            // The handled status values are success, failure, danger and fail.
                            // Failure and fail differ only in the dialog title, and danger also
                            // changes the icon. Each non-success dialog re-enables Send only when
                            // its Ok button is pressed.
                            if (success.equalsIgnoreCase("success")) {
                                sendButton.setEnabled(true);
                                goBackToTicketInfo();
                            }
                            if (success.equalsIgnoreCase("failure")) {
                                uploadDialog.dismiss();
                                // A non-success body must include msg; without it, getString
                                // throws and the catch shows the timeout toast instead.
                                String msg = jsonObject.getString("msg");
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TicketConverCommentBox.this);
                                builder.setIcon(R.drawable.ic_close_red);
                                builder.setTitle("Failure");
                                builder.setMessage(msg);
                                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendButton.setEnabled(true);
                                    }
                                });
                                builder.show();
                            }
                            if (success.equalsIgnoreCase("danger")) {
                                uploadDialog.dismiss();
                                String msg = jsonObject.getString("msg");
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TicketConverCommentBox.this);
                                builder.setIcon(R.drawable.ic_report_problem_red);
                                builder.setTitle("Danger");
                                builder.setMessage(msg);
                                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendButton.setEnabled(true);
                                    }
                                });
                                builder.show();
                            }
                            if (success.equalsIgnoreCase("fail")) {
                                uploadDialog.dismiss();
                                String msg = jsonObject.getString("msg");
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TicketConverCommentBox.this);
                                builder.setIcon(R.drawable.ic_close_red);
                                builder.setTitle("Fail");
                                builder.setMessage(msg);
                                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendButton.setEnabled(true);
                                    }
                                });
                                builder.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TicketConverCommentBox.this.getApplicationContext(),
                                    "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            uploadDialog.dismiss();
                            sendButton.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        uploadDialog.dismiss();
                        sendButton.setEnabled(true);
                        // Same error handling as the upload: ServerError is checked by type, the
                        // rest by toString text, and an auth failure also offers re-login after
                        // the toast.
                        if (volleyError instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {
                            if (volleyError.toString().contains("com.android.volley.NoConnectionError")) {
                                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (volleyError.toString().contains("com.android.volley.AuthFailureError")) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TicketConverCommentBox.this);
                            builder.setIcon(R.drawable.ic_report_problem_red);
                            builder.setTitle("Unauthorized Access");
                            builder.setMessage("Please login again");
                            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(TicketConverCommentBox.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // id is the ticket id from the intent. follow_cc is sent only when
                // TicketPreferences holds notes flag "0" at the time the params are built. That
                // check reads the field again instead of using the captured notesFlag.
                Map<String, String> params = new HashMap<>();
                params.put("id", ticketCommentId);
                params.put("comment", message);
                params.put("is_note", notesFlag);
                if(TicketPreferences.getInstance().notesFlag.equalsIgnoreCase("0")){
                    params.put("follow_cc",followCcFlag);
                }
                params.put("cc_emails",ccEmailList);
                params.put("add_back_trail", backTrailFlag);
                params.put("tmp_id", tmpId);
                return params;
            }
        };
        // Created on first use. The policy is a 2000 ms timeout with no retries, so a slow answer
        // ends in the error listener instead of a second post.
        if (commentQueue == null) commentQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(2000, 0, 1f));
        stringRequest.setShouldCache(false);
        commentQueue.add(stringRequest);
    }

    // user document, photo or gallery pictures
    private void showAttachmentDialog() {
        // Hides the keyboard, then offers camera, gallery, documents or cancel. Each source checks
        // its permission first and, if the permission is missing, requests it instead of opening
        // the picker.
        hideKeyboard();
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Documents", "Cancel"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TicketConverCommentBox.this);
        builder.setTitle("Add Files");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so renaming an entry in options must
                // also be changed here.
                if (options[item].equals("Take Photo")) {
                    if (ContextCompat.checkSelfPermission(TicketConverCommentBox.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        onPause();
                        // The camera screen is started without a request code, so its result does
                        // not arrive in onActivityResult. Instead, onRestart uploads any path left
                        // in AuditPrefs.filePath when this screen comes back.
                        Intent intent = new Intent(TicketConverCommentBox.this, CameraActivity.class);
                        startActivity(intent);
                    } else ActivityCompat.requestPermissions(TicketConverCommentBox.this, new String[]{android.Manifest.permission.CAMERA}, 201);
                } else if (options[item].equals("Choose from Gallery")) {
                    if (ContextCompat.checkSelfPermission(TicketConverCommentBox.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(Intent.createChooser(intent, "Select Image"), galleryRequestCode);
                    } else {
                        ActivityCompat.requestPermissions(TicketConverCommentBox.this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, galleryRequestCode);
                    }
                } else if (options[item].equals("Documents")) {
                    if (ContextCompat.checkSelfPermission(TicketConverCommentBox.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        String[] mimeTypes = {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                                "application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                                "application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                                "text/plain",
                                "text/xml",
                                "image/svg",
                                "application/pdf",
                                "video/gif",
                                "application/zip",
                                "application/vnd.android.package-archive"
                        };
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, "Choose a file"), documentRequestCode);
                    } else ActivityCompat.requestPermissions(TicketConverCommentBox.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, documentRequestCode);
                } else if (options[item].equals("Cancel")) dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shared exit path after a send or a cleanup. It resets the dialog and Send button, deletes
     * the "storage" folder under the app's external files directory, resets the per-comment fields
     * in TicketPreferences and saves them, then reopens the ticket info screen for the same ticket
     * and finishes.
     */
    private void goBackToTicketInfo() {
        uploadDialog.dismiss();
        sendButton.setEnabled(true);
        // Deletes the whole "storage" folder and everything inside it, not only files added in
        // this session.
        File newfile = new File(this.getExternalFilesDir(null), "storage");
        if (newfile.exists())deleteRecursive(newfile);
        // reloadId is set to the string "reload_id", the three flags go back to "0" and the cc
        // text becomes empty, and all of it is saved, so the next compose starts from default
        // state.
        TicketPreferences.getInstance().reloadId = "reload_id";
        TicketPreferences.getInstance().notesFlag = "0";
        TicketPreferences.getInstance().backTrailFlag = "0";
        TicketPreferences.getInstance().followCcFlag = "0";
        TicketPreferences.getInstance().ccEmailsText = "";
        TicketPreferences.getInstance().save(getApplicationContext());
        overridePendingTransition(R.anim.godown, R.anim.godown);
        hideKeyboard();
        Intent intent = new Intent(getApplicationContext(), ServiceTicketsInfo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP goes back to an existing ServiceTicketsInfo in the back stack if there is one
        // and closes the screens above it; ticketIDBACK carries the ticket id.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ticketIDBACK", ticketCommentId);
        startActivity(intent);
        finish();
    }

    // hide the keyboard
    private void hideKeyboard() {
        // Uses the focused view's window token; with nothing focused there is no token to use, so
        // the call does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void parseCcEmails() {
        String ccEmailString = TicketPreferences.getInstance().ccEmailsText;
        ccEmails = ccEmailString;
        if(ccEmailString.contains(" ")){
            ccEmailString= ccEmailString.replace(" ", ",");
            ccEmails = ccEmailString;
            if(ccEmailString.contains("  ")){
                ccEmailString= ccEmailString.replace("  ", ",");
                ccEmails = ccEmailString;
            }if(ccEmailString.contains(",,")){
                // String.replace makes one left-to-right pass, so only pairs collapse: three
                // spaces in a row become ",,," and then ",,".
                ccEmailString= ccEmailString.replace(",,", ",");
                ccEmails = ccEmailString;
            }
            if(ccEmailString.contains(";")){
                ccEmailString= ccEmailString.replace(";", ",");
                ccEmails = ccEmailString;
            }if(ccEmailString.contains("<")) {
                ccEmailString = ccEmailString.replace("<", "");
                ccEmails = ccEmailString;
            }
            if(ccEmailString.contains(">")){
                ccEmailString= ccEmailString.replace(">", "");
                ccEmails = ccEmailString;
            }
        }
        if(ccEmailString.contains(";")){
            ccEmailString= ccEmailString.replace(";", ",");
            ccEmails = ccEmailString;
        }if(ccEmailString.contains("<")) {
            ccEmailString = ccEmailString.replace("<", "");
            ccEmails = ccEmailString;
        }
        if(ccEmailString.contains(">")){
            ccEmailString= ccEmailString.replace(">", "");
            ccEmails = ccEmailString;
        }
        // The normalized text is shown in the cc field before the request is sent.
        ccEdit.setText(ccEmails);
    }

    /**
     * Joins a number from 0 to 99 and an even number from 0 to 198 as unpadded decimal strings, y
     * first. For example, y = 7 and x = 46 give "746".
     */
    private void generateTmpId() {
        Random ran = new Random();
        Integer x, y;
        String tmp;
        y = ran.nextInt(100);
        x = ran.nextInt(100) * 2;
        tmp = y.toString() + x.toString();
        tmpId = tmp;
    }

    /**
     * Maps each checkbox to a "1" or "0" flag in TicketPreferences. The cc text is always stored,
     * so clearing the field also clears the previously saved text.
     */
    private void saveNotificationSettings() {
        // Each pair of if-blocks has opposite conditions, so exactly one branch of each pair runs
        // and every flag ends up as "1" or "0"; the data is saved after each assignment.
        if(notesCheck.isChecked()){
            TicketPreferences.getInstance().notesFlag="1";
            TicketPreferences.getInstance().save(this);
        }if(!(notesCheck.isChecked())){
            TicketPreferences.getInstance().notesFlag="0";
            TicketPreferences.getInstance().save(this);
        }if(backTrailCheck.isChecked()){
            TicketPreferences.getInstance().backTrailFlag="1";
            TicketPreferences.getInstance().save(this);
        }if(!(backTrailCheck.isChecked())){
            TicketPreferences.getInstance().backTrailFlag="0";
            TicketPreferences.getInstance().save(this);
        }if(ccEmailCheck.isChecked()){
            TicketPreferences.getInstance().followCcFlag="1";
            TicketPreferences.getInstance().save(this);
        }if(!(ccEmailCheck.isChecked())){
            TicketPreferences.getInstance().followCcFlag="0";
            TicketPreferences.getInstance().save(this);
        }
        if(ccEdit.getText().toString().length() > 0){
            TicketPreferences.getInstance().ccEmailsText = ccEdit.getText().toString();
            TicketPreferences.getInstance().save(this);
        } else {
            TicketPreferences.getInstance().ccEmailsText = "";
            TicketPreferences.getInstance().save(this);
        }
    }

    /**
     * Turns the send icon red while the edited field has text and black when it becomes empty.
     * Each watcher looks only at its own field, so emptying one field shows black even if the
     * other field still has text.
     */
    private void addTextWatchers(){
        ccEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    sendButton.setImageResource(R.drawable.ic_send_black);
                }if (s.length() > 0) {
                    sendButton.setImageResource(R.drawable.ic_send_red);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        messageEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    sendButton.setImageResource(R.drawable.ic_send_black);
                }if (s.length() > 0) {
                    sendButton.setImageResource(R.drawable.ic_send_red);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    //Showcase Helper
    private void showIntroTour() {
        // Full first-run tour over the back, attachment, send and cc views and the notes,
        // back-trail and cc checkboxes; it differs from the normal variant only by the notes
        // prompt.
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.go_back_btn))
                .setPrimaryText("Use to back Ticket info page")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_arrow_left_grey)
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.attachment_btn))
                .setPrimaryText("Use this to add attachment")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_attachment)
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.send_btn))
                .setPrimaryText("Click this share Message")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_send_black)
                .create(), 3000L);

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.cc_layout))
                .setPrimaryText("Add cc-email here,If you want to share the conversion to someone")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#FFFFFF"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.checkbox_notes))
                .setPrimaryText("Check it if you the message as Internal purpose")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#FFFFFF"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.checkbox_back_trail))
                .setPrimaryText("Check it to have ticket conversation on e-mail notification")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#FFFFFF"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .create(), 3000L);
        sequence.show();

        sequence.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.checkbox_ccemail))
                .setPrimaryText("Check it otherwise cc-email don't have this notofication")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#FFFFFF"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setBackButtonDismissEnabled(true), 3000L);
        // save our settings in sharedpreferences
        SharedPreferences.Editor editor = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE).edit();
        // Marks the full tour as seen under "ticketconversion" in "DIALOG_BOX", which
        // setupListeners checks on the next open.
        editor.putBoolean("ticketconversion", false);
        editor.apply();
    }

    // upload a document picked through its content uri; the upload reads a copy of it from disk
    public void handleSelectedDocument(Uri uri){
        // Passes the display name to CreateTicket.copyToStorage and uploads from the path it
        // returns; the URI's own path is kept only as filePath for the list entry. Exceptions from
        // getFileName, such as the one for an empty cursor, reach the caller.
        String path = getFileName(uri);
        Log.e("SITM","file name"+path);
        fileName = CreateTicket.copyToStorage(this, uri, path);
        filePath = uri.getPath();
        Log.e("SITM","image-path"+path);
        attachmentName = fileName;
        uploadAttachment();
    }

    // delete attachment from the server
    public void deleteAttachment() {
        // Posts imageId to the remove endpoint. Only on status success is the entry at
        // selectedPosition removed and the grid rebuilt, so on any other outcome the attachment
        // stays in the list. The other statuses only read msg, and a missing msg throws into the
        // timeout toast.
        Log.e("SITM","image_id"+imageId);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.removeAttachmentUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String succss = jsonObject.getString("status");
                            if (succss.equalsIgnoreCase("success")) {
                                jsonObject.getString("msg");
                                // Removes by the position held in the field, read when the
                                // response arrives rather than when the swipe happened.
                                imageList.remove(selectedPosition);
                                commentAdapter = new CreateTicketImageAdapter(TicketConverCommentBox.this, imageList);
                                imageRecycler.setAdapter(commentAdapter);
                            }
                            if (succss.equalsIgnoreCase("failure")) jsonObject.getString("msg");
                            if (succss.equalsIgnoreCase("danger")) jsonObject.getString("msg");
                            if (succss.equalsIgnoreCase("fail")) jsonObject.getString("msg");
                            Log.e("SITM","delete_image"+s);
                        } catch (Exception e) {
                            Toast.makeText(TicketConverCommentBox.this.getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // server error
                        if (volleyError instanceof ServerError){
                            Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {
                            if (volleyError.toString().contains("com.android.volley.NoConnectionError")) {
                                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }
                        } // for unauthorized error
                        if (volleyError.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(TicketConverCommentBox.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "APP_TOKEN_PLACEHOLDER");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", imageId);
                return params;
            }
        };
        // Created on first use and stopped in onDestroy; one 2000 ms attempt with no retries.
        if (deleteQueue == null) deleteQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(2000, 0, 1f));
        stringRequest.setShouldCache(false);
        deleteQueue.add(stringRequest);
    }

    // choose attachment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with the gallery or document request code start an upload; a
        // cancelled pick just shows a toast.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.MediaColumns.DATA};
                // Gallery picks are resolved to a filesystem path through the MediaStore DATA
                // column, and that path is used both as the upload file and as its name. When no
                // path is available, the pick is copied and uploaded like a document.
                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                String path = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    // A missing column or an empty cursor leaves path null, and the pick then
                    // takes the document route.
                    if (cursor.moveToFirst() && columnIndex >= 0) path = cursor.getString(columnIndex);
                    cursor.close();
                }
                if (path == null) {
                    handleSelectedDocument(selectedImageUri);
                    return;
                }
                // The MediaStore path is uploaded directly, without copying, and also serves as
                // the attachment name.
                fileName = path;
                filePath = selectedImageUri.getPath();
                Log.e("SITM", "image-path" + path);
                attachmentName = fileName;
                uploadAttachment();
            } else if (requestCode == documentRequestCode) {
                // Document picks are always copied first, through handleSelectedDocument.
                handleSelectedDocument(data.getData());
            }
        } else if (resultCode == AppCompatActivity.RESULT_CANCELED) Toast.makeText(this, "User Cancel!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: with uploaded attachments, the cleanup request runs first.
        // super is not called, so the screen stays open until goBackToTicketInfo finishes it.
        if (imageList.size()>0){
            clearTempAttachments();
        }else goBackToTicketInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates the layout, then either sends the user to the splash page when there is no
        // session token, or binds the views, creates the attachment list and tmpId, and calls
        // setupListeners. That order matters because the listeners use all three.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_conver_comment_box);
        hideKeyboard(); // hide the keyboard on opening this activity
        // Read from the "ticketcommedID" extra; it is posted as the comment's id and passed back
        // as "ticketIDBACK".
        ticketCommentId = getIntent().getStringExtra("ticketcommedID"); // ticket id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // white status bar with dark icons
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // without a session token go back to the splash page
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            // The check uses the non-short-circuit |, so all three tests run; an empty token or
            // the text "null" in any case leads here. CLEAR_TASK with NEW_TASK starts the splash
            // page in a fresh task.
            Intent intent = new Intent(getApplicationContext(), Splashpage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // Reset here so that a camera path left over from another screen is not uploaded by
            // onRestart on this one.
            AuditPrefs.getInstance().filePath = "null"; // filepath
            // EditText
            messageEdit = (EditText) findViewById(R.id.edit_compose_message); // comment message
            sendButton = (ImageView) findViewById(R.id.send_btn); // send comment to server
            sendLayout = (LinearLayout) findViewById(R.id.send_btnn);
            backButton = (ImageView) findViewById(R.id.go_back_btn); // goback to ticket info page
            backLayout = (LinearLayout) findViewById(R.id.go_back_btnn);
            attachmentButton = (ImageView) findViewById(R.id.attachment_btn); // select attachment
            attachmentLayout = (LinearLayout) findViewById(R.id.attachment_btnn);
            ccEdit = (EditText) findViewById(R.id.edit_cc_address);
            loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
            // Send starts enabled and is disabled only while a comment request is pending.
            sendButton.setEnabled(true);
            // CheckBox
            notesCheck = (CheckBox) findViewById(R.id.checkbox_notes);
            backTrailCheck = (CheckBox) findViewById(R.id.checkbox_back_trail);
            ccEmailCheck = (CheckBox) findViewById(R.id.checkbox_ccemail);

            // Helper
            helpButton = (ImageView) findViewById(R.id.help_conversion);
            helpLayout = (LinearLayout) findViewById(R.id.help);

            fromEdit = (EditText) findViewById(R.id.edit_from_address); // logged userName
            // recycler View
            imageRecycler = (RecyclerView) findViewById(R.id.ticket_conversa_image_recycler);

            // general
            imageList = new ArrayList<>();
            // tmpId is generated once per screen instance, before any listener can start an
            // upload.
            generateTmpId();
            setupListeners();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // upload a pending file path if one was stored
        if (!(AuditPrefs.getInstance().filePath.equals("null"))) {
            // All three name fields get the same stored path; uploadAttachment resets the stored
            // value to "null" after a successful upload.
            fileName = AuditPrefs.getInstance().filePath;
            filePath = AuditPrefs.getInstance().filePath;
            attachmentName = AuditPrefs.getInstance().filePath;
            uploadAttachment();
        }else {
            Log.e("SITM","Restart");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the cleanup, comment and delete queues if they were created, which halts their
        // dispatcher threads before the activity goes away.
        if (cleanupQueue != null) cleanupQueue.stop();
        if (commentQueue != null) commentQueue.stop();
        if (deleteQueue != null) deleteQueue.stop();
        super.onDestroy();
    }
}
