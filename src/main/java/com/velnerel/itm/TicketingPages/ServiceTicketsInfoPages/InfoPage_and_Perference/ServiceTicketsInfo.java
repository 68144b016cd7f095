/*
 * Shows one ticket and lets the user reply, change its status, assignee or priority, transfer it
 * or change its creator. onCreate resolves the ticket id, clears earlier picks and calls
 * loadTicket, which fills the header, attachments and conversation from one POST. Picks travel
 * through the TicketPreferences singleton: openPicker records the list source and pick type, the
 * picker stores the choice and calls back, and the save buttons build requests from the stored
 * ids. Every action goes through sendAction, which on success clears the picks, resets the buttons
 * and reloads the ticket; both requests share errorListener and one RequestQueue.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.CommentBoxPage.TicketConverCommentBox;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachments.AttachmentAdapter;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachments.AttachmentItem;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.TicketFilterStore;
import com.velnerel.itm.TicketingPages.TicketlistPages.SelectedTicketData;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.TicketingPages.TicketlistPages.TicketPermissions;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.statusupdate.AssignedTicketsFragment;
import com.velnerel.itm.statusupdate.StatusUpdateFragment;
import com.velnerel.itm.statusupdate.TicketCategoryFragment;
import com.velnerel.itm.statusupdate.TicketSearchFragment;
import com.velnerel.itm.statusupdate.UpdateStatusFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ticket detail screen: the ticket's fields, its attachments and its conversation, loaded from
 * ticketTimelineUrl. ServiceTickets opens it with "ticketID", dashoard with "ticketdashID" and
 * TicketConverCommentBox returns to it with "ticketIDBACK". The update-status and transfer panels
 * and the change-creator button open the statusupdate pickers; each picker stores its pick in
 * TicketPreferences and calls one of the public load/refresh methods below, which show it. The
 * panels' buttons then send the picks.
 */
public class ServiceTicketsInfo extends AppCompatActivity {

    /**
     * Each picker fragment is created once with the activity and shown again on every tap, so
     * openPicker decides which list it loads.
     */
    final FragmentManager dialogManager = this.getSupportFragmentManager();
    final TicketSearchFragment searchDialog = new TicketSearchFragment();
    final TicketCategoryFragment categoryDialog = new TicketCategoryFragment();
    final UpdateStatusFragment priorityDialog = new UpdateStatusFragment();
    final AssignedTicketsFragment assignDialog = new AssignedTicketsFragment();
    final StatusUpdateFragment statusDialog = new StatusUpdateFragment();

    /**
     * departmentId stays null until the first successful load; the assignee pickers append it to
     * their url.
     */
    String ticketId, departmentId;
    /**
     * The ticket's cc list for the comment box, the text "null" when it has none.
     */
    String ccEmails = "null";
    ImageView backButton;
    TextView backText, numberText, subjectText, statusText, priorityText, departmentText, creatorText, assignedText;
    Button replyButton, updateStatusButton, transferButton, changeCreatorButton;
    LinearLayout statusPanel, transferPanel;
    Button statusPick, assignPick, priorityPick, statusSaveButton;
    Button transferDepartmentPick, transferProblemPick, transferSubProblemPick, transferPriorityPick, transferAssignPick, transferSaveButton;
    ProgressBar loadingSpinner;
    RecyclerView attachmentRecycler, conversationRecycler;
    /**
     * Reused across reloads: loadTicket clears and refills both lists, then hands each to a new
     * adapter.
     */
    ArrayList<AttachmentItem> ticketAttachments;
    ArrayList<ConversationItem> messages;
    /**
     * Created by the first request, shared by loadTicket and sendAction, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_tickets_info);
        // An empty token or the text "null" counts as no session: the task is cleared, the splash
        // page started, and return skips binding and loading for an activity that is finishing.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent topIntent = new Intent(getApplicationContext(), Splashpage.class);
            topIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(topIntent);
            finish();
            return;
        }
        // Each opener names the ticket id differently. The back label comes only from the list
        // or the dashboard, so it is kept in TicketPreferences for the return from a comment.
        ticketId = getIntent().getStringExtra("ticketID");
        if (ticketId == null) ticketId = getIntent().getStringExtra("ticketdashID");
        if (ticketId == null) ticketId = getIntent().getStringExtra("ticketIDBACK");
        if (getIntent().hasExtra("ticket_back_page")) TicketPreferences.getInstance().backPage = getIntent().getStringExtra("ticket_back_page");
        // When both extras arrive, ticket_back wins because it is read second.
        if (getIntent().hasExtra("ticket_back")) TicketPreferences.getInstance().backPage = getIntent().getStringExtra("ticket_back");
        TicketPreferences.getInstance().ticketId = ticketId;
        TicketPreferences.getInstance().reloadId = "";
        // clearPicks touches no views, so it can run before they are bound.
        clearPicks();

        backButton = findViewById(R.id.info_back_btn);
        backText = findViewById(R.id.info_back_text);
        numberText = findViewById(R.id.info_ticket_number);
        subjectText = findViewById(R.id.info_subject);
        statusText = findViewById(R.id.info_status);
        priorityText = findViewById(R.id.info_priority);
        departmentText = findViewById(R.id.info_department);
        creatorText = findViewById(R.id.info_creator);
        assignedText = findViewById(R.id.info_assigned);
        replyButton = findViewById(R.id.info_reply_btn);
        updateStatusButton = findViewById(R.id.info_update_status_btn);
        transferButton = findViewById(R.id.info_transfer_btn);
        changeCreatorButton = findViewById(R.id.info_change_creator_btn);
        statusPanel = findViewById(R.id.info_status_panel);
        statusPick = findViewById(R.id.info_status_pick);
        assignPick = findViewById(R.id.info_assign_pick);
        priorityPick = findViewById(R.id.info_priority_pick);
        statusSaveButton = findViewById(R.id.info_status_save);
        transferPanel = findViewById(R.id.info_transfer_panel);
        transferDepartmentPick = findViewById(R.id.info_transfer_department);
        transferProblemPick = findViewById(R.id.info_transfer_problem);
        transferSubProblemPick = findViewById(R.id.info_transfer_sub_problem);
        transferPriorityPick = findViewById(R.id.info_transfer_priority);
        transferAssignPick = findViewById(R.id.info_transfer_assign);
        transferSaveButton = findViewById(R.id.info_transfer_save);
        loadingSpinner = findViewById(R.id.info_loading_spinner);
        attachmentRecycler = findViewById(R.id.info_attachment_recycler);
        conversationRecycler = findViewById(R.id.info_conversation_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this));
        conversationRecycler.setLayoutManager(new LinearLayoutManager(this));
        ticketAttachments = new ArrayList<>();
        messages = new ArrayList<>();

        backText.setText(TicketPreferences.getInstance().backPage);
        // The number shows at once, e.g. #1024, while the other fields wait for the load.
        numberText.setText("#" + ticketId);
        // A "0" permission hides the action; no value yet (opened from the dashboard) keeps it.
        transferButton.setVisibility("0".equals(TicketPermissions.getInstance().ctrlTransfer) ? View.GONE : View.VISIBLE);
        changeCreatorButton.setVisibility("0".equals(TicketPermissions.getInstance().ctrlChangeCreator) ? View.GONE : View.VISIBLE);
        // Hiding assignPick leaves the status panel with status and priority; the transfer panel's
        // assignee button is not governed by this permission.
        assignPick.setVisibility("0".equals(TicketPermissions.getInstance().ctrlAssign) ? View.GONE : View.VISIBLE);
        setupListeners();
        // Listeners are set before the load starts, so the buttons respond while the request is
        // pending.
        loadTicket();
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The comment box reads the ticket id and the cc list from TicketPreferences.
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketPreferences.getInstance().ticketId = ticketId;
                // The cc list travels in TicketPreferences' token field, "null" when the ticket
                // has none, and save persists it before the comment box starts.
                TicketPreferences.getInstance().token = ccEmails;
                TicketPreferences.getInstance().save(ServiceTicketsInfo.this);
                Intent intent = new Intent(ServiceTicketsInfo.this, TicketConverCommentBox.class);
                // The id is passed again as the "ticketcommedID" extra.
                intent.putExtra("ticketcommedID", ticketId);
                startActivity(intent);
            }
        });
        updateStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening one panel always closes the other, so at most one is visible; a second
                // tap on the same button closes its panel.
                transferPanel.setVisibility(View.GONE);
                statusPanel.setVisibility(statusPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusPanel.setVisibility(View.GONE);
                transferPanel.setVisibility(transferPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        changeCreatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creator's pick has no save button: the picker calls loadAssignee, which
                // sends it at once.
                openPicker(ApiUrls.userByQueryUrl, "Creator_change");
                searchDialog.show(dialogManager, "change_creator");
            }
        });

        // update-status panel
        statusPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For status and priority the url slot holds a key rather than an address.
                openPicker("statuses", "status_values");
                statusDialog.show(dialogManager, "update_status");
            }
        });
        assignPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assignees come from the ticket's current department, e.g. ticketUsersToAssignUrl
                // followed by 7 for department 7.
                openPicker(ApiUrls.ticketUsersToAssignUrl + departmentId, "Assigned_to");
                assignDialog.show(dialogManager, "assigned_to");
            }
        });
        priorityPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker("priorities", "priorities_values");
                priorityDialog.show(dialogManager, "update_priority");
            }
        });
        statusSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketPreferences prefs = TicketPreferences.getInstance();
                Map<String, String> params = new HashMap<>();
                params.put("id", ticketId);
                // Each field is sent only when picked, so an empty pick is left out of the
                // request.
                if (prefs.statusId.length() > 0) params.put("status_id", prefs.statusId);
                if (prefs.assignedToId.length() > 0) params.put("assigned_to", prefs.assignedToId);
                if (prefs.priorityId.length() > 0) params.put("priority_id", prefs.priorityId);
                // The id is always present, so a size above 1 means at least one pick; e.g. a
                // status alone gives 2 entries and is sent.
                if (params.size() > 1) {
                    sendAction(ApiUrls.updateTicketStatusUrl, params);
                } else {
                    Toast.makeText(getApplicationContext(), "Select the status, assignee or priority", Toast.LENGTH_LONG).show();
                }
            }
        });

        // transfer panel: department, then problem, then sub-problem
        transferDepartmentPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker(ApiUrls.ticketDepartmentsUrl, "department-transfer");
                searchDialog.show(dialogManager, "transfer_department");
            }
        });
        transferProblemPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department id completes the problem url, so the department must be picked
                // first.
                if (TicketPreferences.getInstance().transferDepartmentId.length() > 0) {
                    openPicker(ApiUrls.problemCategoriesByDeptUrl + TicketPreferences.getInstance().transferDepartmentId, "Problem-catogries-transfer");
                    categoryDialog.show(dialogManager, "transfer_problem");
                } else {
                    Toast.makeText(getApplicationContext(), "Please select department", Toast.LENGTH_LONG).show();
                }
            }
        });
        transferSubProblemPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a problem pick the tap does nothing, with no toast.
                if (TicketPreferences.getInstance().transferProblemId.length() > 0) {
                    openPicker(ApiUrls.problemTypesByStatusUrl + TicketPreferences.getInstance().transferProblemId, "sub-Problem-catogries-transfer");
                    categoryDialog.show(dialogManager, "transfer_sub_problem");
                }
            }
        });
        transferPriorityPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A key different from the status panel's priority routes this pick to
                // refreshTransferPriority instead of refreshPriority.
                openPicker("priorities__transfer", "priorities_transfer");
                priorityDialog.show(dialogManager, "transfer_priority");
            }
        });
        transferAssignPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deptId = TicketPreferences.getInstance().transferDepartmentId;
                // Assignees come from the picked transfer department when there is one, else from
                // the ticket's own department.
                openPicker(ApiUrls.ticketUsersToAssignUrl + (deptId.length() > 0 ? deptId : departmentId), "tranfer_Assigned_to");
                assignDialog.show(dialogManager, "transfer_assigned_to");
            }
        });
        transferSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferTicket();
            }
        });
    }

    /**
     * Every picker reads its list source from url and the kind of pick from type.
     */
    private void openPicker(String url, String type) {
        // Each listener calls this just before show, so the values describe the picker about to
        // open.
        TicketPreferences.getInstance().url = url;
        TicketPreferences.getInstance().type = type;
        TicketPreferences.getInstance().save(this);
        // A device pick in the ticket filter leaves datas set, which would route this pick there.
        TicketFilterStore.getInstance().datas = "";
    }

    /**
     * Empties the picks of both panels, so a new ticket starts with none.
     */
    private void clearPicks() {
        TicketPreferences prefs = TicketPreferences.getInstance();
        // The empty arguments match the fields each pick stores; e.g. the transfer problem keeps
        // four, its id, name, priority and TAT.
        prefs.setStatus("", "");
        prefs.setAssignedTo("", "");
        prefs.setPriority("", "", "");
        prefs.setTransferDepartment("", "");
        prefs.setTransferProblem("", "", "", "");
        prefs.setTransferSubProblem("", "", "", "");
        prefs.setTransferPriority("", "", "");
        prefs.setTransferAssignedTo("", "");
        // Saved so the emptied picks persist too, not only the in-memory singleton.
        prefs.save(this);
    }

    /**
     * Sends the transfer. The priority and TAT are the picked ones, else the sub-problem's, else
     * the problem's.
     */
    private void transferTicket() {
        TicketPreferences prefs = TicketPreferences.getInstance();
        // Department and problem are the only required picks; sub-problem, priority and assignee
        // may stay empty.
        if (prefs.transferDepartmentId.length() < 1 || prefs.transferProblemId.length() < 1) {
            Toast.makeText(getApplicationContext(), "Select the department and the problem", Toast.LENGTH_LONG).show();
            return;
        }
        String priorityId = prefs.transferPriorityId, tat = prefs.transferPriorityTat;
        if (priorityId.length() < 1) {
            // Priority and TAT switch together, so the pair always comes from one source; a picked
            // priority is never sent with a sub-problem's TAT.
            priorityId = prefs.transferSubProblemId.length() > 0 ? prefs.transferSubProblemPriority : prefs.transferProblemPriority;
            tat = prefs.transferSubProblemId.length() > 0 ? prefs.transferSubProblemTat : prefs.transferProblemTat;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", ticketId);
        params.put("department_id", prefs.transferDepartmentId);
        params.put("problem_category_id", prefs.transferProblemId);
        // sub_category_id and assigned_to are left out when empty, while priority_id and tat are
        // always sent, empty if no source had a value.
        if (prefs.transferSubProblemId.length() > 0) params.put("sub_category_id", prefs.transferSubProblemId);
        params.put("priority_id", priorityId);
        params.put("tat", tat);
        if (prefs.transferAssignedToId.length() > 0) params.put("assigned_to", prefs.transferAssignedToId);
        sendAction(ApiUrls.transferTicketUrl, params);
    }

    /**
     * Loads the ticket and its conversation: {status, ticket:{...}, timeline:[...]}.
     */
    private void loadTicket() {
        // Without a network the load is skipped with a toast and the fields keep what they showed;
        // nothing retries.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            return;
        }
        // Hidden again in onResponse and in errorListener, so every outcome of the request ends
        // with the spinner gone.
        loadingSpinner.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.ticketTimelineUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingSpinner.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "success", in any letter case, shows the server's msg
                    // and leaves the screen unchanged.
                    if (!jsonObject.getString("status").equalsIgnoreCase("success")) {
                        showMessage("Failure", jsonObject.optString("msg"));
                        return;
                    }
                    JSONObject ticket = jsonObject.getJSONObject("ticket");
                    subjectText.setText(ticket.optString("subject"));
                    statusText.setText(ticket.optString("status_name"));
                    priorityText.setText(ticket.optString("priority_name"));
                    departmentText.setText(ticket.optString("department_name"));
                    creatorText.setText(ticket.optString("creator_name"));
                    assignedText.setText(ticket.optString("assigned_to_name"));
                    // Kept for the assignee picker url of both panels.
                    departmentId = ticket.optString("department_id");
                    ccEmails = ticket.optString("cc_emails", "null");
                    // A blank cc_emails also becomes "null", so the comment box gets one marker
                    // for no cc list, whether the field is absent or empty.
                    if (ccEmails.length() < 1) ccEmails = "null";

                    ticketAttachments.clear();
                    JSONArray files = ticket.optJSONArray("attachments");
                    // attachments may be missing; the null check in the loop condition turns that
                    // into an empty list.
                    for (int i = 0; files != null && i < files.length(); i++) {
                        ticketAttachments.add(new AttachmentItem(files.getJSONObject(i)));
                    }
                    // A new adapter on each load replaces the old one, which refreshes the list
                    // without notify calls.
                    attachmentRecycler.setAdapter(new AttachmentAdapter(ServiceTicketsInfo.this, ticketAttachments));

                    messages.clear();
                    // Unlike the ticket's attachments, timeline is required: a missing array, or a
                    // message without body, throws and ends in the catch below.
                    JSONArray timeline = jsonObject.getJSONArray("timeline");
                    for (int i = 0; i < timeline.length(); i++) {
                        JSONObject item = timeline.getJSONObject(i);
                        JSONArray itemFiles = item.optJSONArray("attachments");
                        messages.add(new ConversationItem(item.getString("body"), item.optString("from", "null"),
                                item.optString("from_name"), item.optString("date_time"), item.optString("updated_at"),
                                item.optString("tfid"), item.optString("notes", "0"), item.optString("contact_avatar", "null"),
                                itemFiles != null ? itemFiles : new JSONArray()));
                    }
                    conversationRecycler.setAdapter(new MessageAdapter(ServiceTicketsInfo.this, messages));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionPrefs.getInstance().getHeaders(true);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The ticket is named only by its id in the form body.
                params.put("id", ticketId);
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Posts a ticket action ({status, msg} reply). "success" clears the picks, closes the panels
     * and reloads the ticket; any other status shows msg.
     */
    private void sendAction(String url, final Map<String, String> params) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            return;
        }
        loadingSpinner.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingSpinner.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                        // Picks are cleared and the buttons relabelled before the reload, so the
                        // next action starts from nothing; loadTicket then shows the changed
                        // ticket.
                        clearPicks();
                        resetPickButtons();
                        statusPanel.setVisibility(View.GONE);
                        transferPanel.setVisibility(View.GONE);
                        loadTicket();
                    } else {
                        showMessage("Failure", jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionPrefs.getInstance().getHeaders(true);
            }

            @Override
            protected Map<String, String> getParams() {
                // params was built by the caller and is sent as given; the id is always among its
                // entries.
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Shared by both requests; it always hides the spinner, then picks a toast by error type, and
     * other error types get no toast.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingSpinner.setVisibility(View.GONE);
            if (error instanceof NetworkError) {
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
            } else if (error instanceof TimeoutError) {
                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }
            // Auth failure is found in the error's text, so this check runs in addition to any
            // toast above.
            if (error.toString().contains("com.android.volley.AuthFailureError")) {
                new AlertDialog.Builder(ServiceTicketsInfo.this)
                        .setIcon(R.drawable.ic_report_problem_red).setTitle("Unauthorized Access").setMessage("Please login again")
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SharedPreferences.Editor editor = getSharedPreferences("prefsave", MODE_PRIVATE).edit();
                                editor.clear();
                                // commit writes before it returns, so MainActivity starts with the
                                // prefsave preferences already empty.
                                editor.commit();
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }
                        }).show();
            }
        }
    };

    /**
     * Shared failure dialog; its Ok button only dismisses it.
     */
    private void showMessage(String title, String msg) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_close_red).setTitle(title).setMessage(msg)
                .setNegativeButton("Ok", null).show();
    }

    private void resetPickButtons() {
        // The labels shown before any pick, restored after a successful action together with
        // clearPicks.
        statusPick.setText("Status");
        assignPick.setText("Assigned to");
        priorityPick.setText("Priority");
        transferDepartmentPick.setText("Department");
        transferProblemPick.setText("Problem category");
        transferSubProblemPick.setText("Sub problem");
        transferPriorityPick.setText("Priority");
        transferAssignPick.setText("Assigned to");
    }

    /**
     * The list or the dashboard that opened the ticket (SelectedTicketData.sourcePage), brought
     * back to the front rather than started again.
     */
    private void goBack() {
        // Any other sourcePage, including none, leads to ServiceTickets.
        Intent intent = new Intent(this, "dashboard_main_page".equals(SelectedTicketData.getInstance().sourcePage) ? dashoard.class : ServiceTickets.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the back stack and
        // closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through goBack, so it lands where the on-screen back does.
        goBack();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    // ---- picker callbacks: each shows the pick the picker just stored in TicketPreferences ----

    /**
     * Transfer department picked (TicketSearchFragment "department-transfer"). The problem and
     * sub-problem belong to the old department, so they are cleared.
     */
    public void loadTicketSubject() {
        TicketPreferences prefs = TicketPreferences.getInstance();
        transferDepartmentPick.setText(prefs.transferDepartmentName);
        // Emptied both in the preferences and on the buttons, so transferTicket cannot send a
        // problem of the previous department.
        prefs.setTransferProblem("", "", "", "");
        prefs.setTransferSubProblem("", "", "", "");
        prefs.save(this);
        transferProblemPick.setText("Problem category");
        transferSubProblemPick.setText("Sub problem");
    }

    /**
     * New creator picked (TicketSearchFragment "Creator_change"): sent at once.
     */
    public void loadAssignee() {
        Map<String, String> params = new HashMap<>();
        params.put("id", ticketId);
        // creatorId was stored by the picker before this call; sending through sendAction means
        // success also reloads the ticket.
        params.put("creator_id", TicketPreferences.getInstance().creatorId);
        sendAction(ApiUrls.changeCreatorUrl, params);
    }

    /**
     * Transfer problem picked (TicketCategoryFragment "Problem-catogries-transfer").
     */
    public void loadPriority() {
        TicketPreferences prefs = TicketPreferences.getInstance();
        transferProblemPick.setText(prefs.transferProblemName);
        // A new problem empties the sub-problem, so the priority fallback in transferTicket cannot
        // use a sub-problem of another problem.
        prefs.setTransferSubProblem("", "", "", "");
        prefs.save(this);
        transferSubProblemPick.setText("Sub problem");
    }

    /**
     * Transfer sub-problem picked (TicketCategoryFragment "sub-Problem-catogries-transfer").
     */
    public void loadSeverity() {
        // Only the label changes; transferTicket reads the stored sub-problem id, priority and TAT
        // itself.
        transferSubProblemPick.setText(TicketPreferences.getInstance().transferSubProblemName);
    }

    /**
     * Priority picked in the update-status panel (UpdateStatusFragment "priorities").
     */
    public void refreshPriority() {
        // Only the label changes; statusSaveButton reads the stored priority id.
        priorityPick.setText(TicketPreferences.getInstance().priorityName);
    }

    /**
     * Transfer priority picked (UpdateStatusFragment "priorities__transfer").
     */
    public void refreshTransferPriority() {
        transferPriorityPick.setText(TicketPreferences.getInstance().transferPriorityName);
    }

    /**
     * Assignee picked in the update-status panel (AssignedTicketsFragment "Assigned_to").
     */
    public void loadStatus() {
        // Only the label changes; statusSaveButton reads the stored assignee id.
        assignPick.setText(TicketPreferences.getInstance().assignedToName);
    }

    /**
     * Transfer assignee picked (AssignedTicketsFragment "tranfer_Assigned_to").
     */
    public void loadCategory() {
        // Only the label changes; transferTicket reads the stored transfer assignee id.
        transferAssignPick.setText(TicketPreferences.getInstance().transferAssignedToName);
    }

    /**
     * Status picked in the update-status panel (StatusUpdateFragment "statuses").
     */
    public void loadGroup() {
        // Only the label changes; statusSaveButton reads the stored status id.
        statusPick.setText(TicketPreferences.getInstance().statusName);
    }
}
