/*
 * Robolectric UI tests that drive the ticket screens end to end against an in-process server,
 * whose store each test seeds before acting and reads afterwards to check what was saved. They
 * cover creating tickets, opening details with their conversation, commenting with attachments and
 * CC addresses, updating, transferring, changing the creator, and the checks and refusals of each
 * form. The tests share the inherited current activity and server, and move between screens with
 * next(). pick drives the searchable picker dialogs, and attach and picker answer the "Add Files"
 * chooser with content URIs that PickedFiles serves. takePhoto runs the camera screen through the
 * shadowed camera. Every row lookup lays its RecyclerView out first, because unlaid lists have no
 * children to read.
 */
package com.velnerel.itm.TicketingPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import itmserver.Json;
import itmserver.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installs the base class's Lens shadow, so the camera screen in takePhoto talks to a camera whose
 * opened instance and picture callback the test can reach.
 */
@Config(shadows = AppTest.Lens.class)
public class TicketInfoTest extends AppTest {

    @Before
    public void installPicker() {
        // Before each test, PickedFiles is registered under AUTHORITY, so the app's queries on the
        // content URIs that attach builds are answered with the file's path and name.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
    }

    /**
     * The admin raises a ticket for another user with three attachments and swipes one away. The
     * test checks each cascading pick, the TAT that follows the priority, and the stored row and
     * files.
     */
    @Test
    public void createTicketForAnotherUserWithAttachments() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        // Waits for the session's priorities before opening the form, because the priority and TAT
        // values are asserted further down.
        waitFor(() -> SessionPrefs.getInstance().priorities != null);
        click(R.id.ticket_icon);
        CreateTicket create = (CreateTicket) next();
        // Waits for the form's dialog to close before touching any field.
        waitFor(() -> dialog() == null);
        assertEquals("ada", text(R.id.ticket_user));

        // Typing "fac" narrows the departments to the single row passed as shown, and pick returns
        // that row. The second pick then sets the department actually used.
        assertEquals(Arrays.asList("Facilities"), pick(R.id.ticket_department, "fac", Arrays.asList("Facilities"), "Facilities"));
        pick(R.id.ticket_department, "supp", Arrays.asList("IT Support"), "IT Support");
        // Choosing this category shows the sub-category row and fills the priority and TAT: High
        // gives "8" here, and Critical gives "4" below.
        assertEquals(Arrays.asList("Hardware", "Software", "Network"), pick(R.id.ticket_problem_category, null, null, "Hardware"));
        waitFor(() -> view(R.id.ticket_sub_cat_layout).getVisibility() == View.VISIBLE);
        assertEquals("High", text(R.id.ticket_priority));
        assertEquals("8", text(R.id.ticket_tat));
        assertEquals(Arrays.asList("Broken screen"), pick(R.id.ticket_problem_sub_category, "scr", null, "Broken screen"));
        // The device is found by its tag, and the user is the one the ticket is raised for.
        pick(R.id.ticket_device, "LAP-0002", Arrays.asList("LAP-0002 - Uma's laptop"), "LAP-0002 - Uma's laptop");
        pick(R.id.ticket_user, "uma", Arrays.asList("Uma User"), "Uma User");
        pick(R.id.ticket_priority, "crit", null, "Critical");
        assertEquals("4", text(R.id.ticket_tat));
        type(R.id.ticket_subject, "Screen flickers");
        type(R.id.ticket_notes, "The screen flickers after lunch.");

        // The gallery and documents options need read-storage permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView files = view(R.id.create_ticket_image_recycler);
        // The files are added in order: a gallery image, a PDF, then a camera photo. Each one adds
        // one row, and rows keep that order.
        attach(create, R.id.attachment_text, "Choose from Gallery", "photo.png", true);
        waitFor(() -> names(files).size() == 1);
        attach(create, R.id.attachment_text, "Documents", "report.pdf", false);
        waitFor(() -> names(files).size() == 2);
        takePhoto(create);
        waitFor(() -> names(files).size() == 3);
        assertEquals(Arrays.asList("photo.png", "report.pdf"), names(files).subList(0, 2));
        assertTrue(names(files).get(2).startsWith("ITM_CAMERA_IMG_"));
        // Swiping row 0 asks for confirmation. After Ok, photo.png is gone, and the store keeps
        // only two uploads, so the removal reached the server too.
        swipe(files, 0);
        dialogClick("Ok");
        waitFor(() -> names(files).size() == 2);
        assertEquals("report.pdf", names(files).get(0));
        assertEquals(2, server.store.list("ticket_uploads").size());

        click(R.id.ticket_save_button);
        waitForDialog("has been created");
        JSONObject ticket = lastTicket();
        assertEquals("Screen flickers", ticket.getString("subject"));
        // In the stored ids, created_by is the chosen user (2) and logged_by is the signed-in
        // admin (1). Critical is priority 1, and the TAT is kept as the string "4".
        assertEquals(Arrays.asList(1, 1, 5, 2, 2, 1, 1, "4"), Arrays.asList(ticket.get("department_id"), ticket.get("problem_category_id"),
                ticket.get("sub_category_id"), ticket.get("device_id"), ticket.get("created_by"), ticket.get("logged_by"),
                ticket.get("priority_id"), ticket.get("tat")));
        // The removed image is not attached. The PDF comes first with the bytes attach wrote, and
        // the camera photo follows as a non-empty jpeg.
        JSONArray attachments = ticket.getJSONArray("attachments");
        assertEquals(2, attachments.length());
        assertEquals("report.pdf", attachments.getJSONObject(0).getString("name"));
        assertEquals("%PDF-1.4 report", new String(server.store.file(attachments.getJSONObject(0).getString("file"))));
        assertEquals("jpeg", attachments.getJSONObject(1).getString("ext"));
        assertTrue(server.store.file(attachments.getJSONObject(1).getString("file")).length > 0);
        dialogClick("OK");
        // Dismissing the success dialog opens the ticket list.
        assertTrue(next() instanceof ServiceTickets);
    }

    @Test
    public void plainUserCreatesATicketForThemself() throws Exception {
        signIn(USER, USER_PASSWORD);
        list();
        click(R.id.service_ticket_add);
        next();
        waitFor(() -> dialog() == null);
        assertEquals(View.GONE, view(R.id.ticket_raise_layout).getVisibility());
        pick(R.id.ticket_department, null, null, "Facilities");
        pick(R.id.ticket_problem_category, null, null, "Building");
        waitFor(() -> view(R.id.ticket_sub_cat_layout).getVisibility() == View.VISIBLE);
        pick(R.id.ticket_problem_sub_category, null, null, "Air conditioning");
        type(R.id.ticket_subject, "Too warm");
        type(R.id.ticket_notes, "The meeting room is too warm.");
        click(R.id.ticket_save_button);
        waitForDialog("has been created");
        JSONObject ticket = lastTicket();
        assertEquals(Arrays.asList("Too warm", 2, 2, 3, 7, 4, "48"), Arrays.asList(ticket.get("subject"), ticket.get("created_by"),
                ticket.get("department_id"), ticket.get("problem_category_id"), ticket.get("sub_category_id"),
                ticket.get("priority_id"), ticket.get("tat")));
        dialogClick("OK");
        assertTrue(next() instanceof ServiceTickets);
        // Back on the list, the new ticket appears as a row once the list has reloaded.
        waitFor(() -> row(view(R.id.service_tickets_recycle), "Too warm") != null);
    }

    @Test
    public void detailsFromTheDashboardShowTheTicketAndItsConversation() throws Exception {
        // keepFile stores the bytes and returns the key that the attachment's "file" entry must
        // hold. The attachment is added to ticket 2 before sign-in, so the details screen loads
        // it.
        String file = server.store.keepFile("screen.png", png());
        server.store.row("tickets", 2).getJSONArray("attachments")
                .put(new JSONObject().put("id", 9).put("name", "screen.png").put("ext", "png").put("file", file));
        Activity dashboard = signIn(ADMIN, ADMIN_PASSWORD);
        clickRow(view(R.id.recycle_view_ticket), "Need Acrobat installed");
        assertTrue(next() instanceof ServiceTicketsInfo);
        // "Working on it" is a message in ticket 2's conversation, so it appears once the details
        // have loaded.
        waitForText("Working on it");
        assertEquals(Arrays.asList("Need Acrobat installed", "In Progress", "Medium", "IT Support", "Uma User", "Sam Support"),
                Arrays.asList(text(R.id.info_subject), text(R.id.info_status), text(R.id.info_priority), text(R.id.info_department),
                        text(R.id.info_creator), text(R.id.info_assigned)));
        // The description, with its full stop, is shown somewhere in the window, separately from
        // the subject.
        assertTrue(texts(current.getWindow().getDecorView()).contains("Need Acrobat installed."));

        View attachment = row(view(R.id.info_attachment_recycler), "screen.png");
        // Clicking the attachment's view opens a preview dialog. A non-null drawable shows the PNG
        // was decoded.
        attachment.findViewById(R.id.attach_view).performClick();
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.attach_image_view) != null);
        assertNotNull(((ImageView) dialog().findViewById(R.id.attach_image_view)).getDrawable());
        dialog().dismiss();

        current.onBackPressed();
        // Back returns to the dashboard that opened the details.
        assertEquals(dashboard.getClass(), next().getClass());
    }

    @Test
    public void commentFromAListRowWithAttachmentAndCcReloadsTheDetails() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        ServiceTickets list = list();
        clickRow(view(R.id.service_tickets_recycle), "New monitor for reception");
        assertTrue(next() instanceof ServiceTicketsInfo);
        waitForText("New monitor for reception.");
        click(R.id.info_reply_btn);
        Activity reply = next();
        type(R.id.edit_compose_message, "Installed, please check");
        type(R.id.edit_cc_address, "boss@itm.test, it@itm.test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picked image whose file can't be read fails, rather than being sent empty.
        Intent picker = picker(reply, R.id.attachment_btn, "Choose from Gallery");
        // No input stream is registered for this URI, unlike those attach builds, so the app
        // cannot read it and shows the timeout toast instead of sending anything.
        shadowOf(reply).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PickedFiles.AUTHORITY + "/gone.png")));
        waitForToast("Connection TimeOut!");
        attach(reply, R.id.attachment_btn, "Choose from Gallery", "proof.png", true);
        waitFor(() -> names(view(R.id.ticket_conversa_image_recycler)).size() == 1);
        // Sending returns to the details screen, which shows the new message once it has reloaded.
        click(R.id.send_btn);
        assertTrue(next() instanceof ServiceTicketsInfo);
        waitForText("Installed, please check");

        JSONArray comments = server.store.row("tickets", 8).getJSONArray("comments");
        JSONObject comment = comments.getJSONObject(comments.length() - 1);
        // The stored comment belongs to the admin (user 1). Its CC addresses are stored with the
        // space after the comma dropped, and it carries the one attached image.
        assertEquals(Arrays.asList("Installed, please check", 1, "boss@itm.test,it@itm.test", "proof.png"),
                Arrays.asList(comment.get("message"), comment.get("user_id"), comment.get("cc_emails"),
                        comment.getJSONArray("attachments").getJSONObject(0).get("name")));
        RecyclerView conversation = view(R.id.info_conversation_recycler);
        View message = row(conversation, "Installed, please check");
        // Clicking the message's content opens its attachments. Laying the conversation out again
        // binds the nested image list before it is read.
        message.findViewById(R.id.content_relative_layout).performClick();
        layOut(conversation, 1920);
        assertEquals(Arrays.asList("proof.png"), names(message.findViewById(R.id.comment_ls_image_recycler)));

        current.onBackPressed();
        assertEquals(list.getClass(), next().getClass());
    }

    /** The dashboard's drawer, Service Tickets: the list once loaded. */
    private ServiceTickets list() {
        drawer(R.id.service_tickets);
        ServiceTickets list = (ServiceTickets) next();
        // The loading dialog may not exist yet, so the null check comes first. Once it exists and
        // is hidden, the first load has finished.
        waitFor(() -> list.loadingDialog != null && !list.loadingDialog.isShowing());
        return list;
    }

    @Test
    public void updateStatusAssigneeAndPriority() throws Exception {
        details();
        // The session's reportsArray must be loaded before the update dialog is opened, as its
        // pickers are asserted below.
        waitFor(() -> SessionPrefs.getInstance().reportsArray != null);
        click(R.id.info_update_status_btn);
        pick(R.id.info_status_pick, "resol", Arrays.asList("Resolved"), "Resolved");
        // pick returns the assignee rows that were offered, before the click closes the picker.
        assertEquals(Arrays.asList("Ada Admin", "Sam Support"), pick(R.id.info_assign_pick, null, null, "Ada Admin"));
        pick(R.id.info_priority_pick, null, null, "High");
        assertEquals(Arrays.asList("Resolved", "Ada Admin", "High"),
                Arrays.asList(text(R.id.info_status_pick), text(R.id.info_assign_pick), text(R.id.info_priority_pick)));
        click(R.id.info_status_save);
        waitForToast("Ticket updated");
        waitFor(() -> text(R.id.info_status).equals("Resolved"));
        assertEquals(Arrays.asList("High", "Ada Admin"), Arrays.asList(text(R.id.info_priority), text(R.id.info_assigned)));
        JSONObject ticket = server.store.row("tickets", 2);
        // Resolved is stored as status 4, the admin as assignee 1, and High as priority 2.
        // resolved_at is stamped with today's date.
        assertEquals(Arrays.asList(4, 1, 2), Arrays.asList(ticket.get("status_id"), ticket.get("assigned_to"), ticket.get("priority_id")));
        assertTrue(ticket.getString("resolved_at").startsWith(Store.today()));
    }

    @Test
    public void transferToAnotherDepartment() throws Exception {
        details();
        waitFor(() -> SessionPrefs.getInstance().priorities != null);
        click(R.id.info_transfer_btn);
        // Facilities offers one problem category and one assignee, so each list is checked in
        // full.
        pick(R.id.info_transfer_department, "facil", Arrays.asList("Facilities"), "Facilities");
        assertEquals(Arrays.asList("Building"), pick(R.id.info_transfer_problem, null, null, "Building"));
        pick(R.id.info_transfer_sub_problem, null, null, "Air conditioning");
        pick(R.id.info_transfer_priority, null, null, "Critical");
        assertEquals(Arrays.asList("Uma User"), pick(R.id.info_transfer_assign, null, null, "Uma User"));
        click(R.id.info_transfer_save);
        waitForToast("Ticket transferred");
        waitFor(() -> text(R.id.info_department).equals("Facilities"));
        assertEquals(Arrays.asList("Critical", "Uma User"), Arrays.asList(text(R.id.info_priority), text(R.id.info_assigned)));
        JSONObject ticket = server.store.row("tickets", 2);
        // After the transfer, the ticket moves to department 2, category 3 and sub-category 7.
        // Critical sets the TAT to "4", and the assignee becomes user 2.
        assertEquals(Arrays.asList(2, 3, 7, 1, "4", 2), Arrays.asList(ticket.get("department_id"), ticket.get("problem_category_id"),
                ticket.get("sub_category_id"), ticket.get("priority_id"), ticket.get("tat"), ticket.get("assigned_to")));
    }

    @Test
    public void changeTheCreator() throws Exception {
        details();
        // The change-creator button opens a picker directly, and choosing a user saves it as
        // created_by 3 without a separate save step.
        pick(R.id.info_change_creator_btn, "sam", Arrays.asList("Sam Support"), "Sam Support");
        waitFor(() -> text(R.id.info_creator).equals("Sam Support"));
        assertEquals(3, server.store.row("tickets", 2).get("created_by"));
    }

    @Test
    public void createTicketRefusesWhatTheFormChecks() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        Activity dashboard = current;
        click(R.id.ticket_icon);
        next();
        waitFor(() -> dialog() == null);
        int tickets = server.store.list("tickets").size();
        // With no department chosen, the category click opens no picker and only shows "Please
        // select department".
        click(R.id.ticket_problem_category);
        assertEquals(null, dialog());
        click(R.id.ticket_save_button);
        pick(R.id.ticket_department, null, null, "IT Support");
        click(R.id.ticket_save_button);
        pick(R.id.ticket_problem_category, null, null, "Hardware");
        waitFor(() -> view(R.id.ticket_sub_cat_layout).getVisibility() == View.VISIBLE);
        click(R.id.ticket_save_button);
        // A category without sub-categories hides the row again, and its priority gives the TAT.
        pick(R.id.ticket_problem_category, null, null, "Network");
        // Network has no sub-categories, so the row is hidden again. Its priority, Critical, gives
        // a TAT of "2" here.
        waitFor(() -> view(R.id.ticket_sub_cat_layout).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Critical", "2"), Arrays.asList(text(R.id.ticket_priority), text(R.id.ticket_tat)));
        click(R.id.ticket_save_button);
        type(R.id.ticket_subject, "No network");
        click(R.id.ticket_save_button);
        type(R.id.ticket_notes, "The cable is unplugged.");
        // Clearing the TAT field after it was filled is what produces the last toast.
        type(R.id.ticket_tat, "");
        click(R.id.ticket_save_button);
        assertEquals(Arrays.asList("Please select department", "Select the department", "Select the problem catogries",
                "Select the sub problem", "Enter the subject", "Enter the content", "Enter the TAT"), toasts());
        // None of the refused saves reached the store.
        assertEquals(tickets, server.store.list("tickets").size());

        // The server's own refusal is shown as the code shows it.
        Json.put(server.store.user(1), "create_for_others", "0");
        type(R.id.ticket_tat, "2");
        click(R.id.ticket_save_button);
        waitForDialog("You can't create tickets for other users");
        dialogClick("Ok");
        assertEquals(tickets, server.store.list("tickets").size());

        // Closing the form returns to the dashboard.
        click(R.id.ticket_close_button);
        assertEquals(dashboard.getClass(), next().getClass());
    }

    @Test
    public void commentBoxRefusesAnEmptyMessageAndDropsItsUploadsOnLeaving() throws Exception {
        details();
        click(R.id.info_reply_btn);
        Activity reply = next();
        // An empty message is refused with a toast, before any server call.
        click(R.id.send_btn);
        assertEquals(Arrays.asList("Please Enter any Message"), toasts());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        attach(reply, R.id.attachment_btn, "Documents", "notes.pdf", false);
        waitFor(() -> names(view(R.id.ticket_conversa_image_recycler)).size() == 1);
        // The attachment is uploaded as soon as it is picked. Leaving the comment screen deletes
        // that upload, and ticket 2 keeps only its one existing comment.
        assertEquals(1, server.store.list("ticket_uploads").size());
        click(R.id.go_back_btn);
        assertTrue(next() instanceof ServiceTicketsInfo);
        assertEquals(0, server.store.list("ticket_uploads").size());
        assertEquals(1, server.store.row("tickets", 2).getJSONArray("comments").length());
    }

    @Test
    public void createTicketWithoutANetworkLeavesTheFormUsable() {
        signIn(ADMIN, ADMIN_PASSWORD);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the form only shows the toast and leaves no loading
        // dialog over the form.
        shadowOf(network).setActiveNetworkInfo(null);
        click(R.id.ticket_icon);
        assertTrue(next() instanceof CreateTicket);
        waitForToast("Cannot connect to Internet!");
        assertTrue(dialog() == null);
    }

    @Test
    public void aCcClearedAfterARefusedCommentIsNotSent() throws Exception {
        details();
        click(R.id.info_reply_btn);
        next();
        type(R.id.edit_cc_address, "boss@itm.test");
        // A blank message passes the first check and is refused with a dialog instead. The CC
        // typed before the refusal must not be sent with the later comment.
        type(R.id.edit_compose_message, "  ");
        click(R.id.send_btn);
        waitForDialog("The comment is empty");
        dialogClick("Ok");
        type(R.id.edit_cc_address, "");
        type(R.id.edit_compose_message, "Done");
        click(R.id.send_btn);
        assertTrue(next() instanceof ServiceTicketsInfo);
        JSONArray comments = server.store.row("tickets", 2).getJSONArray("comments");
        // The saved comment has an empty cc_emails string, not the cleared address.
        assertEquals("", comments.getJSONObject(comments.length() - 1).get("cc_emails"));
    }

    @Test
    public void ticketActionsNeedTheirPicksAndASession() throws Exception {
        // Saving with nothing picked, opening the problem picker before a department, and
        // transferring without picks each give one toast, in that order.
        details();
        click(R.id.info_update_status_btn);
        click(R.id.info_status_save);
        click(R.id.info_transfer_btn);
        click(R.id.info_transfer_problem);
        click(R.id.info_transfer_save);
        assertEquals(Arrays.asList("Select the status, assignee or priority", "Please select department",
                "Select the department and the problem"), toasts());

        waitFor(() -> SessionPrefs.getInstance().reportsArray != null);
        click(R.id.info_update_status_btn);
        pick(R.id.info_status_pick, null, null, "Closed");
        // Logging the admin out on the server makes the next save fail with "Please login again".
        // The status stays 2, and OK returns to the sign-in screen.
        server.store.logoutEverywhere(1);
        click(R.id.info_status_save);
        waitForDialog("Please login again");
        assertEquals(2, server.store.row("tickets", 2).get("status_id"));
        dialogClick("OK");
        assertTrue(next() instanceof MainActivity);
    }

    /** The dashboard's recent ticket #2, "Need Acrobat installed", opened and loaded. */
    private ServiceTicketsInfo details() {
        signIn(ADMIN, ADMIN_PASSWORD);
        clickRow(view(R.id.recycle_view_ticket), "Need Acrobat installed");
        ServiceTicketsInfo details = (ServiceTicketsInfo) next();
        waitForText("Working on it");
        return details;
    }

    /** Opens the picker under the button, types the text, and picks the row; answers the rows it showed. */
    private List<String> pick(int button, String typed, List<String> shown, String choice) {
        click(button);
        // The picker's rows can arrive after the dialog shows, so this waits for a visible,
        // non-empty list.
        waitFor(() -> dialogList() != null && dialogList().getVisibility() == View.VISIBLE && !names(dialogList()).isEmpty());
        if (typed != null) {
            // The last pick's search-box timer (700 ms) reads the search box of the dialog that is
            // showing now; typed before it ends, the text would be searched twice.
            try {
                Thread.sleep(750);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The search box is the first EditText found in the dialog's view tree.
            EditText box = first(dialog().getWindow().getDecorView(), EditText.class);
            box.setText(typed);
            idle();
            // After typing, this waits for the list to show again. When shown is given, it also
            // waits until the rows equal it, and a null shown skips that row check.
            waitFor(() -> dialogList().getVisibility() == View.VISIBLE && (shown == null || names(dialogList()).equals(shown)));
        }
        RecyclerView list = dialogList();
        // The rows are read before the click, since the click may close the dialog and its list.
        List<String> names = names(list);
        clickRow(list, choice);
        return names;
    }

    /** Picks the option of the "Add Files" dialog and gives the picker's intent for the test to answer. */
    private Intent picker(Activity screen, int button, String option) {
        click(button);
        chooseItem(option);
        // This takes the intent the chooser started for a result from the screen's shadow.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is answered here; it is not a screen that next() should open.
        assertEquals(picker, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return picker;
    }

    /** Picks the option of the "Add Files" dialog and answers the picker's result with a new file. */
    private void attach(Activity screen, int button, String option, String name, boolean image) throws IOException {
        Intent picker = picker(screen, button, option);
        // The file is written into the cache directory. An image gets png() bytes, and any other
        // file gets a PDF header plus its base name, so "report.pdf" holds "%PDF-1.4 report".
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image ? png() : ("%PDF-1.4 " + name.replace(".pdf", "")).getBytes());
        }
        // The URI path is the file's absolute path, so PickedFiles.query reports that path as
        // _data and the file's name as its display name.
        Uri uri = Uri.parse("content://" + PickedFiles.AUTHORITY + file.getPath());
        // The input-stream supplier lets the content resolver open this URI, and each open gets a
        // fresh stream on the file.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // This delivers the picked URI as the chooser's OK result to the screen that started it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Take Photo: on the camera the surface, the shutter, the picture and OK; back on the screen as Android returns to it. */
    private void takePhoto(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.attachment_text);
        chooseItem("Take Photo");
        CameraActivity camera = (CameraActivity) next();
        // The fake surface holder is given to each registered callback's surfaceCreated by hand,
        // so the camera screen carries on as if its surface were ready.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        click(R.id.button_shutter);
        // A successful auto-focus is reported to the opened camera before the test hands the
        // picture callback its JPEG.
        shadowOf(Lens.opened).invokeAutoFocusCallback(true, Lens.opened);
        // A 64 by 48 white bitmap compressed at quality 90 makes a small, non-empty JPEG, which
        // the first test checks for in the store.
        Bitmap white = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        white.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Lens.picture.onPictureTaken(jpeg.toByteArray(), Lens.opened);
        idle();
        click(R.id.success);
        // Confirming the picture finishes the camera screen.
        assertTrue(camera.isFinishing());
        // current is set back to the calling screen, and its pause, stop, restart, start and
        // resume are replayed as Android would on returning to it.
        current = screen;
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnRestart(screen);
        android.callActivityOnStart(screen);
        android.callActivityOnResume(screen);
    }

    /** Swipes the row away: the gesture ends in the list's ItemTouchHelper callback. */
    private void swipe(RecyclerView list, int position) {
        // The list must be laid out, or findViewHolderForAdapterPosition finds no holder for the
        // row.
        layOut(list, 1920);
        // ItemTouchHelper attaches itself as the list's first item decoration. Its private
        // mCallback is read by reflection, and onSwiped is called to end the gesture.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle();
    }

    /**
     * This encodes a black 4 by 4 RGB image as PNG with the desktop ImageIO, which the JVM under
     * Robolectric provides.
     */
    private static byte[] png() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Clicks the item with that label in the list of the dialog that is showing. */
    private void chooseItem(String label) {
        // Each adapter item is compared by its String.valueOf text. The first match is clicked
        // with a null view, and no match fails the test.
        ListView list = first(dialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(label)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * This relies on the store listing tickets in insertion order, and it throws on an empty list.
     */
    private JSONObject lastTicket() {
        List<JSONObject> tickets = server.store.list("tickets");
        return tickets.get(tickets.size() - 1);
    }

    private RecyclerView dialogList() {
        // The result is null when no dialog shows, or when the dialog holds no RecyclerView.
        return dialog() == null ? null : first(dialog().getWindow().getDecorView(), RecyclerView.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text of each row of the laid-out list. */
    private static List<String> names(RecyclerView list) {
        // Only children the 1920-pixel layout creates are read, and a row with no text counts as
        // "".
        layOut(list, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i));
            names.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return names;
    }

    /** Lays the list out and clicks the row that shows the text. */
    private void clickRow(View list, String text) {
        // The row is looked up again after the wait, since that lookup lays the list out anew.
        waitFor(() -> row((RecyclerView) list, text) != null);
        row((RecyclerView) list, text).performClick();
        idle();
    }

    /**
     * Returns the first laid-out row that has a text exactly equal to the given one, or null when
     * no row has it.
     */
    private static View row(RecyclerView list, String text) {
        layOut(list, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Stands in for the gallery and the documents app: the path and name of the test's files. */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "com.velnerel.itm.test.picked";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row for any URI: the path as _data and its last segment as the display
            // name. For example, ".../cache/photo.png" gives "photo.png".
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getPath(), new File(uri.getPath()).getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
