/*
 * Lets a signed-in user fill in and submit a new service ticket, with file attachments, to a
 * remote API through Volley. onCreate checks the session token, binds the views, makes a temporary
 * id and calls setupListeners. setupListeners wires the controls and asks the server for a ticket
 * id that later requests send back. Picker buttons write a url and type into the shared
 * TicketPreferences singleton and open a dialog fragment; the public set…FromSelection methods
 * read the chosen names and ids back into the buttons and id fields. Attachments come from the
 * camera screen, the gallery or a document picker, are uploaded with the ticket id and temporary
 * id, shown in a two-column grid and removed by swiping once the server agrees. Save validates the
 * form and posts it to one of two endpoints, chosen by the session's createTicketOthers flag.
 */
package com.velnerel.itm.TicketingPages.CreateTicketPages;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.TicketFilterStore;
import com.velnerel.itm.TicketingPages.TicketlistPages.SelectedTicketData;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.AuditPrefs;
import com.velnerel.itm.data.prefs.DashboardPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.network.request.MultipartRequest;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.statusupdate.TicketCategoryFragment;
import com.velnerel.itm.statusupdate.TicketSearchFragment;
import com.velnerel.itm.statusupdate.UpdateStatusFragment;

import dev.styled.toast.StyledToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class CreateTicket extends AppCompatActivity {

    /**
     * Request code for the document picker. The same value is also passed to requestPermissions
     * when storage access is missing, and onActivityResult matches it to route the result to
     * handleSelectedFile.
     */
    int documentRequestCode = 8778;
    /**
     * Request code for the gallery chooser. It is reused as the permission request code when
     * storage access has not been granted, so the two uses share one number.
     */
    int galleryRequestCode = 111;
    /**
     * All three FragmentManager fields hold the activity's support fragment manager.
     * departmentDialog is reused for the department, device and user pickers, and only the tag
     * passed to show and the type saved in TicketPreferences tell those uses apart.
     */
    final FragmentManager departmentManager = this.getSupportFragmentManager();
    final TicketSearchFragment departmentDialog = new TicketSearchFragment();

    /**
     * problemDialog serves both the problem category picker and the sub-category picker; the url
     * and type saved just before show decide which list it loads.
     */
    final FragmentManager problemManager = this.getSupportFragmentManager();
    final TicketCategoryFragment problemDialog = new TicketCategoryFragment();

    /**
     * priorityDialog is opened only from the priority button, which exists only when
     * createTicketOthers is "1".
     */
    final FragmentManager priorityManager = this.getSupportFragmentManager();
    final UpdateStatusFragment priorityDialog = new UpdateStatusFragment();

    Button departmentButton, problemCategoryButton, subCategoryButton, deviceButton, saveButton, closeButton;
    Button userButton;
    Button priorityButton;
    TextView attachmentText;
    EditText subjectEdit, notesEdit, tatEdit;
    ImageView createButton;
    LinearLayout raiseLayout, raiseProLayout, subCategoryLayout;
    /**
     * departmentId and creatorId are filled by setDepartmentFromSelection and
     * setCreatorFromSelection. creatorId also starts as the session user's id when the user row is
     * shown.
     */
    String departmentId, creatorId;
    /**
     * priorityId is written by three paths: the priority picker, and the priority codes that come
     * with a chosen problem or sub-problem. The last one set wins.
     */
    String priorityId, priorityTat;
    /**
     * problemTat and problemPriorityId are taken with the chosen problem category and used to
     * prefill the priority and TAT fields.
     */
    String problemCategoryId, problemTat, problemPriorityId;
    String subCategoryId, subProblemTat, priorityLevel;
    /**
     * fileName is the on-disk path that uploadAttachment reads; imagePath and filePath go into the
     * CreateTicketImage entry. tempId is sent with every upload, and attachmentId holds the id of
     * the attachment being deleted.
     */
    String deviceId, tempId, imagePath, fileName, attachmentId;
    /**
     * Most of these queues are created lazily on first use, reused and stopped in onDestroy.
     * uploadRequestQueue is replaced by a new queue on each upload and is not among those stopped
     * in onDestroy.
     */
    RequestQueue submitDetailedRequestQueue, uploadRequestQueue, deleteAttachmentRequestQueue;
    RequestQueue submitSimpleRequestQueue, subProblemRequestQueue, userRequestQueue;

    /**
     * ticketListDialog is shown in setupListeners and dismissed by fetchTicketId or by the offline
     * branch. createTicketDialog is recreated for each submit, and subProblemDialog for each
     * sub-problem check.
     */
    ProgressDialog createTicketDialog, subProblemDialog, ticketListDialog;
    String ticketId;
    ProgressBar loadingSpinner;
    /**
     * The click handler picks an action by comparing these labels, so renaming an entry means
     * changing the matching comparison. "Cancel" matches no branch, so choosing it only closes the
     * list.
     */
    CharSequence attachmentOptions[] = new CharSequence[]{"Take Photo", "Choose from Gallery", "Documents", "Cancel"};
    private CreateTicketImageAdapter imageAdapter;
    /**
     * Grows only in the upload success branch and shrinks only in the delete success branch. Each
     * change is shown by building a new adapter over the same list.
     */
    private ArrayList<CreateTicketImage> attachmentList;
    RecyclerView attachmentRecycler;
    String filePath;
    /**
     * Adapter position of the last swiped row. deleteAttachment's success branch removes the list
     * entry at this index, so a second swipe before the first delete answers changes which entry
     * is removed.
     */
    int selectedPosition;

    /**
     * Asks the server whether the chosen problem category has sub-problems. A "success" status
     * shows the sub-category row and "failure" hides it. Any other status leaves the row as it
     * was. The row's visibility later decides whether the sub-problem must be picked and whether
     * sub_category_id is sent.
     */
    private void checkSubProblem() {
        subProblemDialog = new ProgressDialog(this);
        subProblemDialog.setCancelable(false);
        subProblemDialog.setMessage("Checking The sub problem");
        subProblemDialog.show();
        // The category id is appended directly to the base url with no separator or encoding, so
        // ApiUrls.problemTypesByStatusUrl must already end where the id belongs.
        String url = ApiUrls.problemTypesByStatusUrl + problemCategoryId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Both recognised statuses dismiss the dialog. The unconditional dismiss after
                    // them covers any other status, and dismissing an already closed dialog has no
                    // further effect.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        subCategoryLayout.setVisibility(View.VISIBLE);
                        subProblemDialog.dismiss();
                    }

                    if (jsonObject.getString("status").equalsIgnoreCase("failure")) {
                        //no sub problem layout is available
                        subCategoryLayout.setVisibility(View.GONE);
                        subProblemDialog.dismiss();
                    }
                    subProblemDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    subProblemDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error dismisses the progress dialog first. The toast then tells
                // ServerError apart from all other errors, and timeouts and other errors share one
                // message.
                subProblemDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                // Authentication failure is detected by matching the class name in the error's
                // toString text. Confirming clears the "prefsave" preferences file, opens
                // MainActivity and finishes this screen.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new android.app.AlertDialog.Builder(CreateTicket.this)
                            .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent topIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(topIntent);
                                    finish();
                                }
                            }).show();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every plain request here sends the session token, the fixed apptoken value and a
                // form-encoded Content-Type as headers. SessionPrefs must already hold a token,
                // which onCreate checks before any request can be made.
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // The queue is created only once per activity and reused for later checks, and onDestroy
        // stops it.
        if (subProblemRequestQueue == null) subProblemRequestQueue = Volley.newRequestQueue(this);
        subProblemRequestQueue.add(stringRequest);
    }

    private void hideKeyboard() {
        // Uses whichever view has focus. When none has, there is no window token to pass, so the
        // keyboard is left alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gets a fresh ticket id from the server. ticketId is sent as "id" in both submit forms and as
     * "ticket_id" in every upload, so until this answers successfully those requests carry no id.
     * ticketListDialog is shown by setupListeners just before this call, so every path here must
     * dismiss it.
     */
    private void fetchTicketId() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.ticketsInitUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // Only a "success" status stores the id. Any other status just closes the
                        // dialog and leaves ticketId unset.
                        ticketId = jsonObject.getString("id");
                        ticketListDialog.dismiss();
                    }
                    ticketListDialog.dismiss();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                    ticketListDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ticketListDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(CreateTicket.this)
                            .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent topIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(topIntent);
                                    finish();
                                }
                            }).show();
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // The ticket id fetch runs on userRequestQueue, which is created here on first use and
        // stopped in onDestroy.
        if (userRequestQueue == null) userRequestQueue = Volley.newRequestQueue(this);
        userRequestQueue.add(stringRequest);
    }

    /**
     * Builds tempId by joining two random numbers as text. The first is 0 to 99 and the second is
     * an even number from 0 to 198. For example, draws of 7 and 43 give "7" and "86", so tempId is
     * "786". It is made once in onCreate and sent as tmp_id with each upload of this screen.
     */
    private void generateTempId() {
        Random r = new Random();
        Integer conT1 = r.nextInt(100);
        Integer conTen2 = r.nextInt(100) * (2);
        tempId = conT1.toString() + conTen2.toString();
    }

    /**
     * Uploads the file at fileName as a multipart POST together with ticket_id and tmp_id. On a
     * "success" answer it adds a grid entry that carries the server's attachment id, which the
     * swipe handler later sends to deleteAttachment. The spinner shown here is hidden only by the
     * success branch and by the error listener.
     */
    private void uploadAttachment() {
        loadingSpinner.setVisibility(View.VISIBLE);

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiUrls.addAttachmentUrl, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    String res = new String(response.data);
                    JSONObject jsonObject = new JSONObject(res);
                    //parsing response
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        // The server's attachment id is stored in the CreateTicketImage. The
                        // swipe-to-delete handler reads it back from the row view's tag.
                        String serverAttachmentId = data.getString("id");
                        Log.e("SITM", serverAttachmentId);
                        attachmentList.add(new CreateTicketImage(imagePath, fileName, filePath, serverAttachmentId));
                        // A new adapter is set instead of notifying the old one, so the whole grid
                        // is rebuilt and the swipe helper sees fresh rows.
                        imageAdapter = new CreateTicketImageAdapter(CreateTicket.this, attachmentList);
                        attachmentRecycler.setAdapter(imageAdapter);
                        // Resets the camera hand-off path to the text "null", the sentinel
                        // onRestart checks, so the same photo is not uploaded again when the
                        // screen restarts.
                        AuditPrefs.getInstance().filePath = "null";
                        loadingSpinner.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingSpinner.setVisibility(View.GONE);
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new android.app.AlertDialog.Builder(CreateTicket.this)
                            .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent topIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(topIntent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> filePartMap = new HashMap<>();
                // fileName is used as a filesystem path. The whole file is read into one array
                // sized from File.length(). If opening or reading fails, the request fails rather
                // than sending an empty part.
                File file = new File(fileName);
                // The buffer size comes from the file's length narrowed to int. A file that cannot
                // be found reports length 0, so the FileInputStream constructor then throws and
                // the request fails through the IllegalStateException below.
                byte[] bytes = new byte[(int) file.length()];
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    fileInputStream.read(bytes);
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("sitm-tag" , e.getMessage());
                    e.printStackTrace();
                    throw new IllegalStateException(e);
                }
                // The part goes under the form field "attachment", and the full path in fileName
                // is passed as the FilePart's name.
                filePartMap.put("attachment", new FilePart(fileName, bytes));
                return filePartMap;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Unlike the string requests, no Content-Type is set here. With an empty token the
                // headers map is sent empty.
                Map<String, String> headers = new HashMap<>();
                String token = SessionPrefs.getInstance().token;
                if (token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // ticketId comes from fetchTicketId and tempId from generateTempId; both must be
                // set before an upload for the server to link the file to this ticket.
                params.put("ticket_id", ticketId);
                params.put("tmp_id", tempId);
                return params;
            }
        };

        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
        // retries and the backoff multiplier, here 0, 1 and 1.0.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Built from the application context and assigned anew on each call, so each upload gets
        // its own queue.
        uploadRequestQueue = Volley.newRequestQueue(getApplicationContext());
        uploadRequestQueue.add(multipartRequest);
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete fails on a
     * directory that still has entries. Results of delete are ignored.
     */
    private void deleteRecursively(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        fileOrDirectory.delete();
    }

    private String getFileName(Uri uri) {

        // The content resolver answers with the provider's columns; only
        // OpenableColumns.DISPLAY_NAME is read from the first row.
        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
        // When the provider gives no cursor, the last path segment of the URI stands in for the
        // display name.
        if (returnCursor == null) return uri.getLastPathSegment();
        int count = returnCursor.getCount();
        if (count > 0) {
            returnCursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no display
            // name column. The cursor is then not closed, and the exception goes up to the caller.
            int columnIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
            String name = returnCursor.getString(columnIndex);
            returnCursor.close();
            return name;
        } else {
            returnCursor.close();
            // An empty cursor also ends in IllegalArgumentException. handleSelectedFile and the
            // gallery fallback do not catch it.
            throw new IllegalArgumentException("Can't obtain file name, cursor is empty");
        }

    }

    /**
     * Validates and posts the full form used when createTicketOthers is "1". All backgrounds are
     * reset first, so a red mark from an earlier failed try does not stay. Checks then run in a
     * fixed order and stop at the first failure with a red box, focus and a toast: department,
     * problem category, sub-problem when its row shows, user when the user row shows, priority
     * when the priority row shows, subject, content and TAT.
     */
    private void submitDetailedTicket() {
        departmentButton.setBackgroundResource(R.drawable.round_input_box);
        problemCategoryButton.setBackgroundResource(R.drawable.round_input_box);
        subCategoryButton.setBackgroundResource(R.drawable.round_input_box);
        subjectEdit.setBackgroundResource(R.drawable.round_input_box);
        notesEdit.setBackgroundResource(R.drawable.round_input_box);
        userButton.setBackgroundResource(R.drawable.round_input_box);
        priorityButton.setBackgroundResource(R.drawable.round_input_box);
        tatEdit.setBackgroundResource(R.drawable.round_input_box);

        if (TextUtils.isEmpty(departmentId)) {
            departmentButton.setBackgroundResource(R.drawable.round_input_red_box);
            departmentButton.requestFocus();
            Toast.makeText(getApplicationContext(), "Select the department", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(problemCategoryId)) {
            problemCategoryButton.setBackgroundResource(R.drawable.round_input_red_box);
            problemCategoryButton.requestFocus();
            Toast.makeText(getApplicationContext(), "Select the problem catogries", Toast.LENGTH_LONG).show();
            return;
        }

        // The sub-problem is required only while checkSubProblem or setDepartmentFromSelection has
        // left its row visible.
        if (subCategoryLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(subCategoryId)) {
                subCategoryButton.setBackgroundResource(R.drawable.round_input_red_box);
                subCategoryButton.requestFocus();
                Toast.makeText(getApplicationContext(), "Select the sub problem", Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (raiseLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(creatorId)) {
                userButton.setBackgroundResource(R.drawable.round_input_red_box);
                userButton.requestFocus();
                Toast.makeText(getApplicationContext(), "Select the users", Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (raiseProLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(priorityId)) {
                priorityButton.setBackgroundResource(R.drawable.round_input_red_box);
                priorityButton.requestFocus();
                Toast.makeText(getApplicationContext(), "Select the priority", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Text is read once and kept in finals that getParams captures. Edits made after Save is
        // tapped do not change this request.
        final String subject = subjectEdit.getText().toString();
        final String content = notesEdit.getText().toString();
        final String tat = tatEdit.getText().toString();

        if (TextUtils.isEmpty(subject)) {
            subjectEdit.setBackgroundResource(R.drawable.round_input_red_box);
            subjectEdit.requestFocus();
            Toast.makeText(getApplicationContext(), "Enter the subject", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(content)) {
            notesEdit.setBackgroundResource(R.drawable.round_input_red_box);
            notesEdit.requestFocus();
            Toast.makeText(getApplicationContext(), "Enter the content", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(tat)) {
            tatEdit.setBackgroundResource(R.drawable.round_input_red_box);
            tatEdit.requestFocus();
            Toast.makeText(getApplicationContext(), "Enter the TAT", Toast.LENGTH_LONG).show();
            return;
        }

        Log.e("SITM", "Params = " + ticketId + " , " + departmentId + " , " + problemCategoryId + " , " + subCategoryId + " , " + subject
                + " , " + content + " , " + deviceId + " , " + creatorId + " , " + priorityId);

        // The dialog cannot be cancelled by the user, so the response and error listeners are what
        // close it.
        createTicketDialog = new ProgressDialog(this);
        createTicketDialog.setCancelable(false);
        createTicketDialog.setMessage("Creating Ticket");
        createTicketDialog.show();
        // The response's "status" decides the dialog: "success", "failure", "danger" and "fail"
        // each show the server's "msg". Any other status only dismisses the progress dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.createTicketUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("SITM", response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            final String msg = jsonObject.getString("msg");
                            new android.app.AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_done_green).setTitle("Success")
                                    .setCancelable(false).setMessage(msg).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming success opens ServiceTickets without
                                            // animation. This activity is not finished, so it
                                            // stays on the back stack.
                                            Intent intent = new Intent(CreateTicket.this, ServiceTickets.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("failure")) {
                            final String msg = jsonObject.getString("msg");
                            new android.app.AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_close_red)
                                    .setTitle("Failure").setMessage(msg).setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("danger")) {
                            final String msg = jsonObject.getString("msg");
                            new android.app.AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Danger").setCancelable(false).setMessage(msg)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                            final String msg = jsonObject.getString("msg");
                            new android.app.AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_close_red)
                                    .setTitle("Fail").setMessage(msg).setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                        // Runs after whichever status branch matched, so the progress dialog also
                        // closes when no branch did.
                        createTicketDialog.dismiss();
                    } catch (Exception e) {
                        // A malformed body, or a missing "status" or "msg", lands here with the
                        // shared connection message.
                        Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                        createTicketDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new android.app.AlertDialog.Builder(CreateTicket.this)
                            .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent topIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(topIntent);
                                    finish();
                                }
                            }).show();
                }
                // The progress dialog is closed after the toasts and any auth dialog are set up. A
                // failed request never opens the success path.
                createTicketDialog.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // The ids are read from the fields when Volley builds the body. Each is sent only
                // if its button shows text. For example, the device is never validated, so
                // device_id goes only when a device was picked. The user button is prefilled with
                // the session username, so creator_id is sent by default.
                Map<String, String> params = new HashMap<>();
                params.put("id", ticketId);
                if (departmentButton.getText().length() > 0) {
                    params.put("department_id", departmentId);
                }
                if (problemCategoryButton.getText().length() > 0) {
                    params.put("problem_category_id", problemCategoryId);
                }
                // sub_category_id follows the row's visibility, matching the validation above. A
                // hidden row omits it even if an id was picked earlier.
                if (subCategoryLayout.getVisibility() == View.VISIBLE) {
                    params.put("sub_category_id", subCategoryId);
                }
                if (deviceButton.getText().length() > 0) {
                    params.put("device_id", deviceId);
                }
                if (userButton.getText().length() > 0)
                    params.put("creator_id", creatorId);
                if (priorityButton.getText().length() > 0)
                    params.put("priority_id", priorityId);
                // tat, subject and content are always sent; validation has already rejected empty
                // values.
                params.put("tat", tat);
                params.put("subject", subject);
                params.put("content", content);
                return params;
            }

        };
        // Created once and reused for later saves; onDestroy stops it.
        if (submitDetailedRequestQueue == null) submitDetailedRequestQueue = Volley.newRequestQueue(this);
        submitDetailedRequestQueue.add(stringRequest);
    }

    /**
     * Validates and posts the shorter form used when createTicketOthers is "0". It has the same
     * reset-then-check pattern as submitDetailedTicket, but without user, priority and TAT, and it
     * posts to createTicketByUserUrl.
     */
    private void submitSimpleTicket() {
        departmentButton.setBackgroundResource(R.drawable.round_input_box);
        problemCategoryButton.setBackgroundResource(R.drawable.round_input_box);
        subCategoryButton.setBackgroundResource(R.drawable.round_input_box);
        subjectEdit.setBackgroundResource(R.drawable.round_input_box);
        notesEdit.setBackgroundResource(R.drawable.round_input_box);

        if (TextUtils.isEmpty(departmentId)) {
            departmentButton.setBackgroundResource(R.drawable.round_input_red_box);
            departmentButton.requestFocus();
            Toast.makeText(getApplicationContext(), "Select the department", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(problemCategoryId)) {
            problemCategoryButton.setBackgroundResource(R.drawable.round_input_red_box);
            problemCategoryButton.requestFocus();
            Toast.makeText(getApplicationContext(), "Select the problem catogries", Toast.LENGTH_LONG).show();
            return;
        }

        // As in the detailed form, the sub-problem is required only while its row is visible.
        if (subCategoryLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(subCategoryId)) {
                subCategoryButton.setBackgroundResource(R.drawable.round_input_red_box);
                subCategoryButton.requestFocus();
                Toast.makeText(getApplicationContext(), "Select the sub problem", Toast.LENGTH_LONG).show();
                return;
            }
        }

        final String subject = subjectEdit.getText().toString();
        final String content = notesEdit.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            subjectEdit.setBackgroundResource(R.drawable.round_input_red_box);
            subjectEdit.requestFocus();
            Toast.makeText(getApplicationContext(), "Enter the subject", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(content)) {
            notesEdit.setBackgroundResource(R.drawable.round_input_red_box);
            notesEdit.requestFocus();
            Toast.makeText(getApplicationContext(), "Enter the content", Toast.LENGTH_LONG).show();
            return;
        }

        Log.e("SITM", "Params == " + ticketId + " , " + departmentId + " , " + problemCategoryId + " , " + subCategoryId + " , " + subject
                + " , " + content + " , " + deviceId);

        createTicketDialog = new ProgressDialog(this);
        createTicketDialog.setCancelable(false);
        createTicketDialog.setMessage("Creating Ticket");
        createTicketDialog.show();
        // Status handling is the same as in submitDetailedTicket: four known statuses each show
        // the server's msg, and success leads to ServiceTickets.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.createTicketByUserUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("SITM", response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            final String msg = jsonObject.getString("msg");
                            new AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_done_green).setTitle("Success")
                                    .setCancelable(false).setMessage(msg).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(CreateTicket.this, ServiceTickets.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("failure")) {
                            final String msg = jsonObject.getString("msg");
                            new AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_close_red)
                                    .setTitle("Failure").setMessage(msg).setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("danger")) {
                            final String msg = jsonObject.getString("msg");
                            new AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Danger").setCancelable(false).setMessage(msg)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                            final String msg = jsonObject.getString("msg");
                            new AlertDialog.Builder(CreateTicket.this).setIcon(R.drawable.ic_close_red)
                                    .setTitle("Fail").setMessage(msg).setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                        createTicketDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                        createTicketDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Here the progress dialog is dismissed before the error toasts.
                createTicketDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new android.app.AlertDialog.Builder(CreateTicket.this)
                            .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent topIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(topIntent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Only id, the picked ids whose buttons show text, the sub-category when its row
                // is visible, subject and content are sent; no tat, creator_id or priority_id.
                Map<String, String> params = new HashMap<>();
                params.put("id", ticketId);
                if (departmentButton.getText().length() > 0) {
                    params.put("department_id", departmentId);
                }
                if (problemCategoryButton.getText().length() > 0) {
                    params.put("problem_category_id", problemCategoryId);
                }
                if (subCategoryLayout.getVisibility() == View.VISIBLE) {
                    params.put("sub_category_id", subCategoryId);
                }
                if (deviceButton.getText().length() > 0) {
                    params.put("device_id", deviceId);
                }

                params.put("subject", subject);
                params.put("content", content);
                return params;
            }

        };
        // Lazily created and kept for repeat saves; stopped in onDestroy.
        if (submitSimpleRequestQueue == null) submitSimpleRequestQueue = Volley.newRequestQueue(this);
        submitSimpleRequestQueue.add(stringRequest);
    }

    /**
     * Must run after onCreate has bound every view and created attachmentList, because it uses
     * them directly. It opens ticketListDialog, which stays up until fetchTicketId or the offline
     * branch at the end closes it.
     */
    private void setupListeners() {
        ticketListDialog = new ProgressDialog(this);
        ticketListDialog.setCancelable(false);
        ticketListDialog.setMessage("Checking The Ticket List");
        ticketListDialog.show();
        // A subject stored in SelectedTicketData prefills the field only when it is longer than
        // one character, so a one-letter subject is ignored.
        if (SelectedTicketData.getInstance().subject.length() > 1) {
            subjectEdit.setText(SelectedTicketData.getInstance().subject);
        }

        // Two columns for the attachment thumbnails; the swipe helper below is attached to the
        // same RecyclerView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        attachmentRecycler.setLayoutManager(gridLayoutManager);

        // With createTicketOthers "1", the user and priority rows appear and the creator defaults
        // to the signed-in user. With "0" both rows are hidden. Any other value leaves the rows as
        // the layout declares, and Save then submits nothing because its two branches match only
        // "1" and "0".
        if (SessionPrefs.getInstance().createTicketOthers.equalsIgnoreCase("1")) {
            raiseLayout.setVisibility(View.VISIBLE);
            userButton.setText(SessionPrefs.getInstance().username);
            creatorId = SessionPrefs.getInstance().userId;
            userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picker click first clears type through clearSelectionState, then
                    // saves the new url and type before showing the dialog. The dialog is
                    // configured only through TicketPreferences, so the save must come before the
                    // show.
                    clearSelectionState();
                    TicketPreferences.getInstance().url = ApiUrls.ticketUsersToAssignUrl;
                    TicketPreferences.getInstance().type = "User_tickets";
                    TicketPreferences.getInstance().save(CreateTicket.this);
                    // The user picker reuses departmentDialog; the saved type "User_tickets" tells
                    // it which list to load.
                    departmentDialog.show(departmentManager, "user_of_ticket");
                }
            });

            raiseProLayout.setVisibility(View.VISIBLE);

            priorityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelectionState();
                    // For priorities, url holds a plain key rather than a URL from ApiUrls.
                    TicketPreferences.getInstance().url = "priorities_create";
                    TicketPreferences.getInstance().type = "priorities_create_values";
                    TicketPreferences.getInstance().save(CreateTicket.this);
                    priorityDialog.show(priorityManager, "add_priority");
                }
            });
        }

        if (SessionPrefs.getInstance().createTicketOthers.equalsIgnoreCase("0")) {
            raiseLayout.setVisibility(View.GONE);
            raiseProLayout.setVisibility(View.GONE);
        }

        // Leaves the screen through exitTicketScreen, then disables the button so a second tap
        // before the activity closes does nothing.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitTicketScreen();
                createButton.setEnabled(false);
                hideKeyboard();
            }
        });

        departmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectionState();
                // Each picker sets the url and type only after clearSelectionState has blanked the
                // old type, then saves before showing the dialog.
                TicketPreferences.getInstance().url = ApiUrls.ticketDepartmentsUrl;
                TicketPreferences.getInstance().type = "department";
                TicketPreferences.getInstance().save(CreateTicket.this);
                departmentDialog.show(departmentManager, "Create-ticket,dept");
            }
        });

        problemCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The problem list is loaded per department, so the department must be chosen
                // first; otherwise an error toast is shown and no dialog opens.
                if (departmentButton.getText().toString().length() > 0) {
                    clearSelectionState();
                    // The department id is appended directly to the category url, in the same way
                    // checkSubProblem builds its url.
                    TicketPreferences.getInstance().url = ApiUrls.problemCategoriesByDeptUrl + departmentId;
                    TicketPreferences.getInstance().type = "Problem-catogries";
                    TicketPreferences.getInstance().save(CreateTicket.this);
                    problemDialog.show(problemManager, "problem-catogries");
                } else {
                    StyledToast.error(getApplicationContext(), "Please select department", Toast.LENGTH_LONG).show();
                }
            }
        });

        subCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only once a problem category shows text. Otherwise the tap is ignored with
                // no message, unlike the problem button.
                if (problemCategoryButton.getText().toString().length() > 0) {
                    clearSelectionState();
                    // The same url that checkSubProblem queries, now used by the dialog to list
                    // the sub-problems.
                    TicketPreferences.getInstance().url = ApiUrls.problemTypesByStatusUrl + problemCategoryId;
                    TicketPreferences.getInstance().type = "sub-Problem-catogries";
                    TicketPreferences.getInstance().save(CreateTicket.this);
                    problemDialog.show(problemManager, "subproblem-catogries");
                }
            }
        });

        // The device picker has no prerequisite; its choice is optional and sent only when the
        // button shows text.
        deviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectionState();
                TicketPreferences.getInstance().url = ApiUrls.deviceDropdownUrl;
                TicketPreferences.getInstance().type = "device";
                TicketPreferences.getInstance().save(CreateTicket.this);
                departmentDialog.show(departmentManager, "Create-ticket,device");
            }
        });

        attachmentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateTicket.this);
                builder.setTitle("Add Files");
                builder.setItems(attachmentOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (attachmentOptions[item].equals("Take Photo")) {
                            // Each source checks its own permission first. When it is missing, the
                            // permission is requested and the user must choose the option again,
                            // since nothing here starts the picker afterwards.
                            int permissionCheck = ContextCompat.checkSelfPermission(CreateTicket.this, Manifest.permission.CAMERA);
                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                // CameraActivity is started without a result code, so no photo
                                // arrives through onActivityResult. Instead, onRestart uploads
                                // whatever path AuditPrefs.filePath holds when this screen comes
                                // back.
                                onPause();
                                Intent cameraIntent = new Intent(CreateTicket.this, CameraActivity.class);
                                startActivity(cameraIntent);
                            } else {
                                ActivityCompat.requestPermissions(CreateTicket.this, new String[]{Manifest.permission.CAMERA}, 201);
                            }
                        } else if (attachmentOptions[item].equals("Choose from Gallery")) {
                            int permissionCheck = ContextCompat.checkSelfPermission(CreateTicket.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                // ACTION_PICK limited to images; the chosen image returns to
                                // onActivityResult under galleryRequestCode.
                                Intent galleryIntent = new Intent();
                                galleryIntent.setType("image/*");
                                galleryIntent.setAction(Intent.ACTION_PICK);
                                startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), galleryRequestCode);
                            } else {
                                ActivityCompat.requestPermissions(CreateTicket.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, galleryRequestCode);
                            }
                        } else if (attachmentOptions[item].equals("Documents")) {
                            int permissionCheck = ContextCompat.checkSelfPermission(CreateTicket.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                // MIME types of ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".txt", ".pdf", ".zip" and ".apk" files
                                String[] mimetypes = {"application/msword",
                                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                                        "application/vnd.ms-powerpoint",
                                        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                                        "application/vnd.ms-excel",
                                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                                        "text/plain",
                                        "application/pdf",
                                        "application/zip",
                                        "application/vnd.android.package-archive"};

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                                intent.setType("*/*");
                                CreateTicket.this.startActivityForResult(Intent.createChooser(intent,"Choose a file"), documentRequestCode);


                            } else {
                                ActivityCompat.requestPermissions(CreateTicket.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, documentRequestCode);
                            }

                        }
                    }
                });
                // Picking any item closes the list, including "Cancel", which has no branch of its
                // own.
                builder.show();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same cleanup as the back key and the create icon.
                exitTicketScreen();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag picks the form: "1" runs the detailed submit and "0" the simple one.
                // Both are skipped with a toast when NetworkUtils reports no network.
                if (SessionPrefs.getInstance().createTicketOthers.equalsIgnoreCase("1")) {
                    if (NetworkUtils.isNetworkAvailable(CreateTicket.this)) {
                        submitDetailedTicket();
                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }

                if (SessionPrefs.getInstance().createTicketOthers.equalsIgnoreCase("0")) {
                    if (NetworkUtils.isNetworkAvailable(CreateTicket.this)) {
                        submitSimpleTicket();
                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // swipe left or right (4 | 8) to delete an attachment
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 12) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row view's tag must hold the server attachment id as a String; the cast
                // fails for any other tag type.
                String deleteAttachmentId = (String) viewHolder.itemView.getTag();
                selectedPosition = viewHolder.getAdapterPosition();
                Log.e("SITM", "Position" + selectedPosition);
                // The dialog cannot be cancelled, so one of the two buttons always runs. Until
                // then the swiped row stays off screen.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CreateTicket.this);
                builder.setTitle("Are you sure to delete the attachment ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is copied to a field because deleteAttachment's getParams reads
                        // attachmentId when the request body is built.
                        attachmentId = deleteAttachmentId;
                        if (NetworkUtils.isNetworkAvailable(CreateTicket.this)) {
                            deleteAttachment();
                        } else {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilding the adapter redraws every row, which brings the swiped row
                        // back after the delete is cancelled.
                        imageAdapter = new CreateTicketImageAdapter(CreateTicket.this, attachmentList);
                        attachmentRecycler.setAdapter(imageAdapter);
                    }
                });
                builder.show();
            }
        }).attachToRecyclerView(attachmentRecycler);
        hideKeyboard();
        // Without a network the ticket id is never fetched, so ticketId stays unset for uploads
        // and submits made later on this screen.
        if (NetworkUtils.isNetworkAvailable(CreateTicket.this)) {
            fetchTicketId();
        } else {
            ticketListDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the "storage" folder under the app's external files directory, where copyToStorage
     * puts picked files, then clears picker state and leaves the screen.
     */
    private void exitTicketScreen() {
        File externalCacheDirectory = getExternalFilesDir(null);
        File vibeFolder = new File(externalCacheDirectory, "storage");
        if (vibeFolder.exists()) {
            deleteRecursively(vibeFolder);
        }
        // When the screen was opened with "Back to dashboard", this branch opens dashoard and
        // finishes. Only this branch saves SelectedTicketData and DashboardPrefs. In both paths,
        // TicketPreferences is changed in memory only.
        if (DashboardPrefs.getInstance().createTicketUrl.equalsIgnoreCase("Back to dashboard")) {
            DashboardPrefs.getInstance().createTicketUrl = "";
            // Saving persists the cleared createTicketUrl, so the next visit takes the plain back
            // path unless something sets it again.
            DashboardPrefs.getInstance().saveTicketPrefs(this);
            TicketPreferences.getInstance().subProblemName = "";
            TicketPreferences.getInstance().subProblemId = "";
            TicketPreferences.getInstance().problemName = "";
            TicketPreferences.getInstance().problemId = "";
            TicketPreferences.getInstance().departmentId = "";
            TicketPreferences.getInstance().departmentName = "";
            TicketPreferences.getInstance().deviceName = "";
            TicketPreferences.getInstance().deviceId = "";
            SelectedTicketData.getInstance().subject = "";
            // Only this branch persists the blank subject; the other branch changes
            // SelectedTicketData in memory only.
            SelectedTicketData.getInstance().save(CreateTicket.this);
            Intent intent = new Intent(CreateTicket.this, dashoard.class);
            startActivity(intent);
            finish();
            return;
        }

        TicketPreferences.getInstance().subProblemName = "";
        TicketPreferences.getInstance().subProblemId = "";
        TicketPreferences.getInstance().problemName = "";
        TicketPreferences.getInstance().problemId = "";
        TicketPreferences.getInstance().departmentId = "";
        TicketPreferences.getInstance().departmentName = "";
        TicketPreferences.getInstance().deviceName = "";
        TicketPreferences.getInstance().deviceId = "";
        SelectedTicketData.getInstance().subject = "";
        // super.onBackPressed is called directly because this class's onBackPressed calls
        // exitTicketScreen, so calling the override would loop.
        super.onBackPressed();
        finish();
    }

    /**
     * Takes a document picked through the system picker. The upload reads fileName from disk, so
     * fileName and filePath get a copy of the document, under its display name, and imagePath gets
     * the URI's path component. Then the upload starts. getFileName throws when the provider returns
     * no row, and that exception is not caught here.
     */
    public void handleSelectedFile(Uri fullFilePath) {
        String fileNameLoc = getFileName(fullFilePath);
        Log.e("SITM", "file name" + fileNameLoc);
        // The copy is written under the display name, so picking two documents with the same name
        // overwrites the earlier copy before it is read again.
        fileName = copyToStorage(this, fullFilePath, fileNameLoc);
        // imagePath keeps only the URI's path component; the upload reads the copied file at
        // fileName instead.
        imagePath = fullFilePath.getPath();
        Log.e("SITM", "image-path" + fileNameLoc);
        filePath = fileName;
        uploadAttachment();
    }

    /**
     * Copies a picked document into the "storage" folder that exitTicketScreen clears and answers
     * the copy's path.
     */
    public static String copyToStorage(Context context, Uri uri, String name) {
        // new File(name).getName() drops any directory part of the display name. For example,
        // "docs/report.pdf" becomes "report.pdf", so the copy lands directly inside storage.
        File copy = new File(new File(context.getExternalFilesDir(null), "storage"), new File(name).getName());
        // Creates the storage folder when exitTicketScreen or a first run has left it missing; the
        // result is ignored.
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream; the loop
            // also stops on a read of zero bytes.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copy.getPath();
    }

    /**
     * Asks the server to remove the attachment whose id is in attachmentId. On "success" it
     * removes the list entry at selectedPosition and rebuilds the grid. The other statuses read
     * "msg" but change nothing on screen.
     */
    public void deleteAttachment() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.removeAttachmentUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                {
                    try {
                        //converting response to json object
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            String msg = jsonObject.getString("msg");
                            // Removes by position rather than by id, so selectedPosition must
                            // still point at the swiped row when the answer arrives.
                            attachmentList.remove(selectedPosition);
                            imageAdapter = new CreateTicketImageAdapter(CreateTicket.this, attachmentList);
                            attachmentRecycler.setAdapter(imageAdapter);
                        }
                        if (jsonObject.getString("status").equalsIgnoreCase("failure")) {
                            String msg = jsonObject.getString("msg");

                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("danger")) {
                            String msg = jsonObject.getString("msg");

                        }
                        if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                            String msg = jsonObject.getString("msg");

                        }


                        // The raw response is logged for every status that parsed.
                        Log.e("SITM", "delete_image" + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors only toast or handle auth. The swiped row is not restored here.
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new android.app.AlertDialog.Builder(CreateTicket.this)
                            .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent topIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(topIntent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // attachmentId is set by the confirm button in onSwiped just before this request
                // is made.
                params.put("id", attachmentId);
                return params;
            }

        };
        // Created once and reused; onDestroy stops it.
        if (deleteAttachmentRequestQueue == null) deleteAttachmentRequestQueue = Volley.newRequestQueue(this);
        deleteAttachmentRequestQueue.add(stringRequest);

    }

    /**
     * Only RESULT_OK results are handled. A gallery pick resolves to a real file path or a copy
     * and is uploaded here, while a document pick goes through handleSelectedFile. A cancelled
     * picker shows a toast, and other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                Uri selectedImageUri = data.getData();
                Log.e("SITM", "Uri file path" + selectedImageUri);
                // MediaStore.Images.Media.DATA is the column that can hold the image's file system
                // path; when it is present and filled, the upload reads that file directly.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Log.e("SITM", "file Path String" + filePathColumn);
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                String fileNameLoc = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // getColumnIndex returns -1 when the provider lacks the column, and
                    // moveToFirst is false for an empty cursor; either way fileNameLoc stays null.
                    if (cursor.moveToFirst() && columnIndex >= 0) fileNameLoc = cursor.getString(columnIndex);
                    cursor.close();
                }
                if (fileNameLoc == null) {
                    // Without a usable path, the image is copied into storage under its display
                    // name, the same way documents are.
                    fileNameLoc = copyToStorage(this, selectedImageUri, getFileName(selectedImageUri));
                }
                fileName = fileNameLoc;
                imagePath = selectedImageUri.getPath();
                Log.e("SITM", "image-path" + fileNameLoc);
                filePath = fileName;
                uploadAttachment();
            } else if (requestCode == documentRequestCode) {
                Uri uriPath = data.getData();
                // data.getData() is the picked document's content URI.
                handleSelectedFile(uriPath);
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "User Cancel!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same cleanup as the close button instead of the default back
        // behaviour.
        exitTicketScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket2);
        // On Lollipop and later the status bar is drawn by the app and set to the BLACK color
        // resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
        }
        //checking whether sesion exist or not
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") |
                SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent topIntent = new Intent(getApplicationContext(), Splashpage.class);
            topIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(topIntent);
            finish();
        } else {
            // Starts the camera hand-off at the "null" sentinel so onRestart does not upload a
            // path left over from an earlier visit.
            AuditPrefs.getInstance().filePath = "null";
            departmentButton = (Button) findViewById(R.id.ticket_department);
            userButton = (Button) findViewById(R.id.ticket_user);
            problemCategoryButton = (Button) findViewById(R.id.ticket_problem_category);
            subCategoryButton = (Button) findViewById(R.id.ticket_problem_sub_category);
            priorityButton = (Button) findViewById(R.id.ticket_priority);
            tatEdit = (EditText) findViewById(R.id.ticket_tat);
            deviceButton = (Button) findViewById(R.id.ticket_device);
            subjectEdit = (EditText) findViewById(R.id.ticket_subject);
            notesEdit = (EditText) findViewById(R.id.ticket_notes);
            saveButton = (Button) findViewById(R.id.ticket_save_button);
            closeButton = (Button) findViewById(R.id.ticket_close_button);
            attachmentText = (TextView) findViewById(R.id.attachment_text);
            raiseLayout = (LinearLayout) findViewById(R.id.ticket_raise_layout);
            raiseProLayout = (LinearLayout) findViewById(R.id.ticket_raise_pro_layout);
            subCategoryLayout = (LinearLayout) findViewById(R.id.ticket_sub_cat_layout);
            createButton = (ImageView) findViewById(R.id.create_ticket_btn);
            loadingSpinner = (ProgressBar) findViewById(R.id.create_loading_spinner);
            attachmentRecycler = (RecyclerView) findViewById(R.id.create_ticket_image_recycler);
            // The list and tempId must exist before setupListeners, which can start uploads and
            // builds adapters over this list.
            attachmentList = new ArrayList<>();
            generateTempId();
            setupListeners();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs when the screen comes back from being stopped, for example after CameraActivity. Any
     * path other than "null" in AuditPrefs.filePath is uploaded, and the upload's success branch
     * resets it to "null".
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!AuditPrefs.getInstance().filePath.equals("null")) {
            imagePath = AuditPrefs.getInstance().filePath;
            // The upload reads fileName from disk, so the shared path must be a readable file
            // path, not a content URI.
            fileName = AuditPrefs.getInstance().filePath;
            filePath = AuditPrefs.getInstance().filePath;
            uploadAttachment();
        } else
            Log.e("SITM", "Restart");
    }

    /**
     * Clears the type left by the previous picker before a new one is configured.
     */
    protected void clearSelectionState() {
        // Saving the blank type right away means that if a picker opens without setting a new
        // type, it does not act on the previous one.
        TicketPreferences.getInstance().type = "";
        TicketPreferences.getInstance().save(this);
        // A device pick in the ticket filter leaves datas set, which would route this screen's pick there.
        TicketFilterStore.getInstance().datas = "";
    }

    public void setDeviceFromSelection() {
        // Copies the picked device's name and id. An empty name leaves the button blank, and then
        // device_id is not sent.
        deviceButton.setText(TicketPreferences.getInstance().deviceName);
        deviceId = TicketPreferences.getInstance().deviceId;
    }

    public void setDepartmentFromSelection() {
        departmentButton.setText(TicketPreferences.getInstance().departmentName);
        departmentId = TicketPreferences.getInstance().departmentId;
        // The problem list depends on the department. A non-empty department therefore clears the
        // problem, sub-problem, priority and TAT and hides the sub-problem row. An empty name
        // leaves those values as they were.
        if (departmentButton.getText().toString().length() > 0) {
            problemCategoryButton.setText("");
            problemCategoryId = "";
            subCategoryButton.setText("");
            subCategoryId = "";
            priorityButton.setText("");
            priorityId = "";
            tatEdit.setText("");
            subCategoryLayout.setVisibility(View.GONE);
        }
    }

    public void setPriorityFromSelection() {
        priorityButton.setText(TicketPreferences.getInstance().priorityName);
        priorityId = TicketPreferences.getInstance().priorityId;
        priorityTat = TicketPreferences.getInstance().priorityTat;
        // The TAT field is filled from the priority unless the stored TAT is the text "null", in
        // which case the field keeps its current value.
        if (!"null".equals(priorityTat)) {
            tatEdit.setText(priorityTat);
        }
    }

    /**
     * Fills the problem category, clears the sub-problem, maps the priority code to a label and
     * TAT, then asks the server whether sub-problems exist. Codes map as 1 Critical, 2 High, 3
     * Medium and 4 Low. For example, problemPriority "3" with problemTat "null" gives the label
     * Medium, priorityId "3" and TAT "48".
     */
    public void setProblemFromSelection() {
        problemCategoryButton.setText(TicketPreferences.getInstance().problemName);
        problemCategoryId = TicketPreferences.getInstance().problemId;
        problemTat = TicketPreferences.getInstance().problemTat;
        problemPriorityId = TicketPreferences.getInstance().problemPriority;
        if (problemCategoryButton.getText().toString().length() > 0) {
            subCategoryButton.setText("");
            subCategoryId = "";
        }
        // A code outside 1 to 4 leaves the priority label as it was, but priorityId below still
        // takes the new code.
        if (problemPriorityId.equalsIgnoreCase("1")) {
            priorityButton.setText("Critical");
        } else if (problemPriorityId.equalsIgnoreCase("2")) {
            priorityButton.setText("High");
        } else if (problemPriorityId.equalsIgnoreCase("3")) {
            priorityButton.setText("Medium");
        } else if (problemPriorityId.equalsIgnoreCase("4")) {
            priorityButton.setText("Low");
        }
        priorityId = problemPriorityId;
        // A TAT given as the text "null" falls back to a default by code: 1 gives 2, 2 gives 8, 3
        // gives 48 and 4 gives 96. Any other code leaves the field unchanged. Any other TAT is
        // copied as is.
        if ("null".equals(problemTat)) {
            if (problemPriorityId.equalsIgnoreCase("1")) {
                tatEdit.setText("2");
            } else if (problemPriorityId.equalsIgnoreCase("2")) {
                tatEdit.setText("8");
            } else if (problemPriorityId.equalsIgnoreCase("3")) {
                tatEdit.setText("48");
            } else if (problemPriorityId.equalsIgnoreCase("4")) {
                tatEdit.setText("96");
            }
        } else {
            tatEdit.setText(problemTat);
        }
        // Offline, the sub-problem row keeps its previous visibility, which still controls
        // validation and whether sub_category_id is sent.
        if (NetworkUtils.isNetworkAvailable(CreateTicket.this)) {
            checkSubProblem();
        } else {
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the sub-problem's priority code and TAT with the same mapping and defaults as
     * setProblemFromSelection. The values replace those set by the problem. For example,
     * subProblemTat "12" puts "12" in TAT whatever the code is.
     */
    public void setSubProblemFromSelection() {
        subCategoryId = TicketPreferences.getInstance().subProblemId;
        subCategoryButton.setText(TicketPreferences.getInstance().subProblemName);
        subProblemTat = TicketPreferences.getInstance().subProblemTat;
        priorityLevel = TicketPreferences.getInstance().subProblemPriority;
        if (priorityLevel.equalsIgnoreCase("1")) {
            priorityButton.setText("Critical");
        } else if (priorityLevel.equalsIgnoreCase("2")) {
            priorityButton.setText("High");
        } else if (priorityLevel.equalsIgnoreCase("3")) {
            priorityButton.setText("Medium");
        } else if (priorityLevel.equalsIgnoreCase("4")) {
            priorityButton.setText("Low");
        }
        priorityId = priorityLevel;
        if ("null".equals(subProblemTat)) {
            if (priorityLevel.equalsIgnoreCase("1")) {
                tatEdit.setText("2");
            } else if (priorityLevel.equalsIgnoreCase("2")) {
                tatEdit.setText("8");
            } else if (priorityLevel.equalsIgnoreCase("3")) {
                tatEdit.setText("48");
            } else if (priorityLevel.equalsIgnoreCase("4")) {
                tatEdit.setText("96");
            }
        } else {
            tatEdit.setText(subProblemTat);
        }
    }

    public void setCreatorFromSelection() {
        // Replaces the default creator, which is the signed-in user, with the picked one.
        userButton.setText(TicketPreferences.getInstance().userName);
        creatorId = TicketPreferences.getInstance().userId;
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of each queue that was created on this screen.
        if (subProblemRequestQueue != null) subProblemRequestQueue.stop();
        if (userRequestQueue != null) userRequestQueue.stop();
        if (submitDetailedRequestQueue != null) submitDetailedRequestQueue.stop();
        if (submitSimpleRequestQueue != null) submitSimpleRequestQueue.stop();
        if (deleteAttachmentRequestQueue != null) deleteAttachmentRequestQueue.stop();
        super.onDestroy();
    }
}
