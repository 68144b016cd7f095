/*
 * Robolectric tests of the bulk scanner flows started from the dashboard's bulk icon. An admin
 * picks an action in its dialog, the scanner screen is fed barcode frames, and each scanned code
 * becomes a row showing the server's lookup result. Frames reach the app through the processor
 * that the scanner set on its barcodeDetector, read by reflection, so no camera is needed. Remove
 * Invalid drops the refused rows and then turns into Next, which opens the action's form. The test
 * fills its pickers and date dialogs and saves, which opens a result screen; the in-memory store
 * is then checked for the changed devices, batches and history.
 */
package com.velnerel.itm.NewScannerActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.velnerel.itm.AppTest;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckInActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckOutActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkReceivedActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkTransferActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities.BulkUpdateTransferInfoActivities.BulkUpdateTransferInfoActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkVerifyAuditActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkResultActivities.BulkResultActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.dashoard;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import itmserver.Json;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

public class BulkTest extends AppTest {

    @Before
    public void beeper() {
        // The scanner's beep: the device's audio is not rebuilt, so every sound is a short one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bulkCheckIn() {
        openBulk("Check In");
        assertEquals("Bulk Check In", text(R.id.method_name));
        // Two of the five codes resolve to checked-out devices and three are refused: one device
        // is not checked out, one tag is unknown, and one URL is not on this server. That gives
        // the invalid count of 3.
        List<String> rows = scanAll(code("LAP-0002"), code("DSK-0001"), code("LAP-0003"), code("NOPE-1"), "https://elsewhere.example/device/LAP-0001");
        assertTrue(rows.toString(), rows.contains("LAP-0002 | User - Uma User"));
        assertTrue(rows.toString(), rows.contains("DSK-0001 | Place : Reception - Head Office"));
        assertTrue(rows.toString(), rows.contains("LAP-0003 | LAP-0003 is not checked out"));
        assertTrue(rows.toString(), rows.contains("NOPE-1 | No device of this site has this code"));
        assertTrue(rows.toString(), rows.contains("https://elsewhere.example/device/LAP-0001 | Scanned device not belong to us"));
        assertEquals("3", text(R.id.scan_invalid_count));

        // The first tap removes the three refused rows and relabels the button Next. The second
        // tap opens the check-in form with the two devices left.
        assertEquals("Remove Invalid", text(R.id.remove_invalid_btn));
        click(R.id.remove_invalid_btn);
        assertEquals(2, rows(R.id.bulk_scanner).size());
        assertEquals("Next", text(R.id.remove_invalid_btn));
        click(R.id.remove_invalid_btn);
        assertTrue(next() instanceof BulkCheckInActivity);

        Spinner status = view(R.id.spinner_bulk_devicestatus);
        assertEquals("Ready to Deploy", status.getSelectedItem());
        // The status is picked by the adapter position of its label, so the test does not depend
        // on the list's order.
        status.setSelection(((ArrayAdapter<String>) status.getAdapter()).getPosition("In Repair"));
        idle();
        // Picker fields open a dialog, and pickRow searches that dialog's list.
        click(R.id.spinnerbulkstockplace);
        pickRow("Server Room");
        assertEquals("Server Room", text(R.id.spinnerbulkstockplace));
        type(R.id.notes_bulk_checkin, "Back from the audit");
        click(R.id.save_bulk_button);
        // Both devices succeed. The result rows are matched as text, in any order.
        assertResult("Bulk Check In Result", "2", "0", "LAP-0002 | Checked in", "DSK-0001 | Checked in");

        for (int id : new int[]{2, 5}) {
            // Store devices 2 and 5 are the two scanned tags. Each must be unassigned, carry the
            // status and place ids that the form saved, and show today's date in yyyy-MM-dd as its
            // last check-in.
            JSONObject device = server.store.row("devices", id);
            assertTrue(device.isNull("assigned_to"));
            assertEquals(4, device.optInt("status_id"));
            assertEquals(2, device.optInt("stock_place_id"));
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), device.optString("last_checkin_at"));
        }
        // One history row per device carries the typed note.
        assertEquals(2, history("checkin", "Back from the audit"));
    }

    @Test
    public void bulkCheckOutToAUser() {
        openBulk("Check Out");
        // Two codes are refused here, the unknown tag and the URL of another host, so it takes two
        // taps of the button to reach the form.
        List<String> rows = scanAll(code("LAP-0003"), code("PHN-0002"), code("NOPE-2"), "https://elsewhere.example/device/PHN-0002");
        assertTrue(rows.toString(), rows.contains("LAP-0003 | Head Office"));
        assertTrue(rows.toString(), rows.contains("PHN-0002 | Warehouse"));
        assertTrue(rows.toString(), rows.contains("NOPE-2 | No device of this site has this code"));
        click(R.id.remove_invalid_btn);
        click(R.id.remove_invalid_btn);
        assertTrue(next() instanceof BulkCheckOutActivity);

        // The check-out target starts on User.
        assertEquals("User", ((Spinner) view(R.id.bulk_checkout_to)).getSelectedItem());
        click(R.id.bulk_project_name);
        pickRow("Office Refresh");
        assertEquals("Office Refresh", text(R.id.bulk_project_name));
        click(R.id.bulk_checkout_user);
        pickRow("Uma User");
        assertEquals("Uma User", text(R.id.bulk_checkout_user));
        click(R.id.bulk_expected_checkin_date);
        pickDate(2030, 6, 30);
        type(R.id.bulk_notes_checkout, "For the new starter");
        click(R.id.checkout_save_button);
        assertResult("Bulk Check Out Result", "2", "0", "LAP-0003 | Checked out to Uma User", "PHN-0002 | Checked out to Uma User");

        for (int id : new int[]{4, 6}) {
            // Devices 4 and 6 are the two scanned tags. Both must be assigned to user 2, with
            // project id 1 and the picked expected date.
            JSONObject device = server.store.row("devices", id);
            assertEquals("user", device.optString("assigned_type"));
            assertEquals(2, device.optInt("assigned_to"));
            assertEquals(8, device.optInt("status_id"));
            assertEquals(1, device.optInt("last_checkout_project"));
            assertEquals("2030-06-30", device.optString("expected_checkin"));
        }
        assertEquals(2, history("checkout", "For the new starter"));
    }

    @Test
    public void bulkCheckOutToAPlaceShowsEachDevicesOutcome() {
        openBulk("Check Out");
        scanAll(code("LAP-0003"), code("PHN-0002"));
        // With no refused codes the button is already Next, so one tap opens the form.
        click(R.id.remove_invalid_btn);
        assertTrue(next() instanceof BulkCheckOutActivity);
        ((Spinner) view(R.id.bulk_checkout_to)).setSelection(1);
        idle();
        assertEquals(View.GONE, view(R.id.bulk_checkout_user).getVisibility());
        click(R.id.bulk_checkout_place);
        pickRow("Meeting Room");
        assertEquals("Meeting Room", text(R.id.bulk_checkout_place));
        // Meanwhile someone else checks the phone out.
        Json.put(server.store.row("devices", 6), "assigned_to", 1);
        Json.put(server.store.row("devices", 6), "assigned_type", "user");
        // The outcome is reported per device: the laptop succeeds, the phone fails, so the counts
        // are 1 and 1.
        click(R.id.checkout_save_button);
        assertResult("Bulk Check Out Result", "1", "1", "LAP-0003 | Checked out to Meeting Room",
                "PHN-0002 | PHN-0002 is already checked out");
        // Device 4 now points at a place, while device 6 keeps the assignee that was set behind
        // the app's back.
        assertEquals("place", server.store.row("devices", 4).optString("assigned_type"));
        assertEquals(3, server.store.row("devices", 4).optInt("assigned_to"));
        assertEquals(1, server.store.row("devices", 6).optInt("assigned_to"));
    }

    @Test
    public void bulkCreateTransfer() {
        openBulk("Create Transfer");
        List<String> rows = scanAll(code("LAP-0003"), code("DSK-0001"), code("NOPE-3"), "https://elsewhere.example/device/DSK-0001");
        assertTrue(rows.toString(), rows.contains("LAP-0003 | Head Office"));
        assertTrue(rows.toString(), rows.contains("DSK-0001 | Head Office"));
        click(R.id.remove_invalid_btn);
        click(R.id.remove_invalid_btn);
        assertTrue(next() instanceof BulkTransferActivity);

        // The origin must be picked before the destination, as
        // transferLocationsMustBeChosenAndDiffer shows.
        click(R.id.origin_location);
        pickRow("Head Office");
        click(R.id.destination_location);
        pickRow("Warehouse");
        assertEquals("Warehouse", text(R.id.destination_location));
        click(R.id.expected_receive_date);
        pickDate(2030, 7, 15);
        // The date shows as day/month/year on screen but is stored as year-month-day.
        assertEquals("15/07/2030", text(R.id.expected_receive_date));
        click(R.id.save_tansfer_button);
        // Only the laptop's row is checked; the batch code label confirms which batch was created.
        assertResult("Bulk Transfer Result", "2", "0", "LAP-0003 | Added to transfer TRF-0003");
        assertEquals("Batch Code : TRF-0003", text(R.id.bulk_batch_no));

        // The store already holds two batches, so the new one is row 3, with code TRF-0003 and
        // location ids 1 and 2.
        JSONObject batch = server.store.row("transfer_batches", 3);
        assertEquals("TRF-0003", batch.optString("batch_code"));
        assertEquals(1, batch.optInt("from_location_id"));
        assertEquals(2, batch.optInt("to_location_id"));
        assertEquals("2030-07-15", batch.optString("expected_received_date"));
        List<String> moved = new ArrayList<>();
        // Entries of batch 3 are collected in store order, so the expected string also requires
        // that device 4 was added before device 5, and that both are In Transit.
        for (JSONObject entry : server.store.list("transfer_devices")) {
            if (entry.optInt("batch_id") == 3) {
                moved.add(entry.optString("device_id") + " " + entry.optString("device_transfer_status"));
            }
        }
        assertEquals("[4 In Transit, 5 In Transit]", moved.toString());
    }

    @Test
    public void transferBatchesSearchOrderAndDevices() {
        openBulk("Update Transfer");
        // Update Transfer opens a list of batches rather than a scanner.
        waitFor(() -> rows(R.id.update_transfer_recycler).size() == 2);
        assertEquals("Available Records : 2", text(R.id.tot_bulk_transfer_list));
        assertTrue(rows(R.id.update_transfer_recycler).get(0).startsWith("TRF-0001"));

        click(R.id.bulk_transfer_filter);
        click(R.id.bulk_transfer_orderby_filter);
        // Ordering by origin location ascending puts TRF-0002 first. The wait checks both the size
        // and the first row, so it only ends once the list shows the new order.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.from_loc, 0);
        click(R.id.sorting_bulk_assen);
        waitFor(() -> rows(R.id.update_transfer_recycler).size() == 2
                && rows(R.id.update_transfer_recycler).get(0).startsWith("TRF-0002"));

        click(R.id.bulk_transfer_search);
        // The search "Head" keeps only TRF-0001, whose card shows both its origin and its
        // destination.
        type(R.id.edt_search_main, "Head");
        click(R.id.searchvalues);
        waitFor(() -> rows(R.id.update_transfer_recycler).size() == 1);
        String row = rows(R.id.update_transfer_recycler).get(0);
        assertTrue(row, row.contains("TRF-0001") && row.contains("Head Office") && row.contains("Branch Office"));

        clickRow(R.id.update_transfer_recycler, "TRF-0001");
        // Opening the batch shows its code and destination, and its single device, LAP-0004, in
        // transit.
        assertTrue(next() instanceof BulkUpdateTransferInfoActivity);
        assertEquals("TRF-0001", text(R.id.batch_code));
        assertEquals("Branch Office", text(R.id.destination_location));
        waitFor(() -> rows(R.id.update_info_recycler).size() == 1);
        assertTrue(rows(R.id.update_info_recycler).get(0).startsWith("LAP-0004 | In Transit"));
    }

    @Test
    public void receivedTransferAndVerifyAuditOpenAndClose() {
        openBulk("Received Transfer");
        // Back from the first screen returns to the dashboard, and opening the dialog again
        // reaches the second.
        checkStub("Bulk Received Transfer", BulkReceivedActivity.class);
        current.onBackPressed();
        assertTrue(next() instanceof dashoard);
        click(R.id.bulk_icon);
        dialogClick("Verify Audit");
        dialogClick("Ok");
        next();
        checkStub("Bulk Verify Audit", BulkVerifyAuditActivity.class);
        // Neither screen changed the transfer records; the store still holds its two.
        assertEquals(2, server.store.list("transfer_devices").size());
    }

    /** The scanner of an action that looks nothing up: a scan adds no row, Next opens the action's screen and Close leaves it. */
    private void checkStub(String title, Class<? extends Activity> screen) {
        // Close finishes the action screen, so the scanner kept here is made current again for the
        // caller.
        Activity scanner = current;
        assertEquals(title, text(R.id.method_name));
        // LAP-0004 is a known tag, so the empty list shows that these scanners add no row at all.
        scan(code("LAP-0004"));
        assertTrue(rows(R.id.bulk_scanner).isEmpty());
        click(R.id.remove_invalid_btn);
        assertTrue(screen.isInstance(next()));
        assertTrue(texts(current.getWindow().getDecorView()).contains(title));
        click(R.id.close_button);
        assertTrue(current.isFinishing());
        current = scanner;
    }

    @Test
    public void aCodeThatLeavesTheCameraAtOnceIsStillCaptured() {
        openBulk("Check In");
        // The capture is armed, the two frames arrive back to back before the looper runs, and
        // only then does idle let the app handle them.
        click(R.id.scan_fab);
        // The next frame, without the code, comes before the app has handled the first.
        processor().receiveDetections(frame(code("LAP-0002")));
        processor().receiveDetections(frame());
        idle();
        waitFor(() -> rows(R.id.bulk_scanner).size() == 1);
    }

    @Test
    public void aRemovedRowIsNotSubmitted() {
        openBulk("Check Out");
        scanAll(code("LAP-0003"), code("PHN-0002"));
        // The row's own remove button drops PHN-0002 before Next, so only the laptop is saved:
        // device 4 goes to user 3 and device 6 stays unassigned.
        clickRow(R.id.bulk_scanner, "PHN-0002", R.id.remove_scanned_asset);
        assertEquals(1, rows(R.id.bulk_scanner).size());
        click(R.id.remove_invalid_btn);
        assertTrue(next() instanceof BulkCheckOutActivity);
        click(R.id.bulk_checkout_user);
        pickRow("Sam Support");
        click(R.id.checkout_save_button);
        assertResult("Bulk Check Out Result", "1", "0", "LAP-0003 | Checked out to Sam Support");
        assertEquals(3, server.store.row("devices", 4).optInt("assigned_to"));
        assertTrue(server.store.row("devices", 6).isNull("assigned_to"));
    }

    @Test
    public void scannerShowsWhyTheServerRefusesACode() {
        openBulk("Check Out");
        // The server's reasons are shown as row text. After going back and opening Create
        // Transfer, two further refusals give an invalid count of 2.
        List<String> rows = scanAll(code("LAP-0001"), code("DSK-0003"));
        assertTrue(rows.toString(), rows.contains("LAP-0001 | LAP-0001 is already checked out"));
        assertTrue(rows.toString(), rows.contains("DSK-0003 | DSK-0003 is not ready to deploy (Pending)"));
        current.onBackPressed();
        assertTrue(next() instanceof dashoard);
        click(R.id.bulk_icon);
        dialogClick("Create Transfer");
        dialogClick("Ok");
        next();
        rows = scanAll(code("LAP-0004"), code("DSK-0002"));
        assertTrue(rows.toString(), rows.contains("LAP-0004 | LAP-0004 is already in transit"));
        assertTrue(rows.toString(), rows.contains("DSK-0002 | DSK-0002 is Sold"));
        assertEquals("2", text(R.id.scan_invalid_count));
    }

    @Test
    public void transferLocationsMustBeChosenAndDiffer() {
        openBulk("Create Transfer");
        scanAll(code("LAP-0003"));
        click(R.id.remove_invalid_btn);
        assertTrue(next() instanceof BulkTransferActivity);
        // Opening the destination before an origin is refused with a toast. Picking the same place
        // for both is refused too, and the destination is left empty.
        click(R.id.destination_location);
        waitForToast("Please choose orgin location.");
        click(R.id.origin_location);
        pickRow("Head Office");
        click(R.id.destination_location);
        pickRow("Head Office");
        waitForToast("Orgin & Destination Location are same please change Location");
        assertEquals("", text(R.id.destination_location));
    }

    @Test
    public void anEndedSessionOnTheBatchListLeadsBackToLogin() {
        signIn(ADMIN, ADMIN_PASSWORD);
        // The session is ended after sign-in, so the batch list's first request is unauthorized
        // and its dialog leads back to login.
        server.store.logoutEverywhere(1);
        click(R.id.bulk_icon);
        dialogClick("Update Transfer");
        dialogClick("Ok");
        next();
        waitForDialog("Unauthorized Access");
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
    }

    /** The store's history rows of the action with that note. */
    private int history(String action, String note) {
        // Counts the rows whose action_type and note both match exactly. For example, two devices
        // checked in with the same note give 2.
        int count = 0;
        for (JSONObject row : server.store.list("history")) {
            if (row.optString("action_type").equals(action) && row.optString("note").equals(note)) {
                count++;
            }
        }
        return count;
    }

    /** From the dashboard's bulk icon and its dialog to the screen that the action opens. */
    private Activity openBulk(String action) {
        signIn(ADMIN, ADMIN_PASSWORD);
        // The dashboard's own load of the pickers' lists
        waitFor(() -> SessionPrefs.getInstance().rolesArray != null);
        // The bulk dialog needs an action and then Ok before it starts the screen.
        click(R.id.bulk_icon);
        dialogClick(action);
        dialogClick("Ok");
        return next();
    }

    /** A code of this site for the asset tag. */
    private String code(String tag) {
        // Codes are URLs on this test server's address; the tests pass a URL on another host to
        // get the not-ours row.
        return server.address() + "/device/" + tag;
    }

    /**
     * The user arms a capture with the scan button and holds the code in front of the camera: the
     * barcode detector hands the processor that the app set two frames with the code.
     */
    private void scan(String code) {
        // Each frame is followed by idle, so the app handles that frame on the main thread before
        // the next one arrives.
        click(R.id.scan_fab);
        for (int frame = 0; frame < 2; frame++) {
            processor().receiveDetections(frame(code));
            idle();
        }
    }

    /** The processor that the scanner set on its barcode detector. */
    @SuppressWarnings("unchecked")
    private Detector.Processor<Barcode> processor() {
        // Detector's own fields are searched by type rather than by name, so the processor is
        // found whatever that private field is called. If several fields match, the last one wins;
        // if none matches, the test fails.
        Detector<Barcode> detector = ReflectionHelpers.getField(current, "barcodeDetector");
        Detector.Processor<Barcode> processor = null;
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                processor = ReflectionHelpers.getField(detector, field.getName());
            }
        }
        assertNotNull("no processor", processor);
        return processor;
    }

    /** A camera frame in which the detector found the codes. */
    private static Detector.Detections<Barcode> frame(String... codes) {
        // Each code gets the next free key, 0, 1, 2 and so on, with the same raw and display
        // value. With no codes the frame is empty. The detections carry no frame metadata and
        // report the detector as operational.
        SparseArray<Barcode> items = new SparseArray<>();
        for (String code : codes) {
            Barcode barcode = new Barcode();
            barcode.rawValue = code;
            barcode.displayValue = code;
            items.put(items.size(), barcode);
        }
        return new Detector.Detections<>(items, null, true);
    }

    /** The result screen that the save opened: its heading, counts and rows. */
    private void assertResult(String heading, String success, String failure, String... rows) {
        // Only the listed rows are checked, with contains, so their order and any further rows do
        // not matter.
        assertTrue(next() instanceof BulkResultActivity);
        assertEquals(heading, text(R.id.bulk_result_heading));
        assertEquals(success, text(R.id.total_success_count));
        assertEquals(failure, text(R.id.total_failure_count));
        List<String> shown = rows(R.id.recycle_bulkresult_page);
        for (String row : rows) {
            assertTrue(shown.toString(), shown.contains(row));
        }
    }

    /** Scans the codes one after the other and answers the scanner's rows once each code has one. */
    private List<String> scanAll(String... codes) {
        for (String code : codes) {
            scan(code);
        }
        // Every code, valid or refused, is expected to end as one row, so the wait ends when the
        // row count equals the number of codes scanned.
        waitFor(() -> rows(R.id.bulk_scanner).size() == codes.length);
        return rows(R.id.bulk_scanner);
    }

    /** The rows of a list on the current screen, each as its visible texts joined with " | ". */
    private List<String> rows(int id) {
        // Each row's visible texts are joined in order, for example a tag and its status as
        // "LAP-0004 | In Transit".
        RecyclerView list = view(id);
        List<String> rows = new ArrayList<>();
        for (View row : layout(list)) {
            rows.add(String.join(" | ", texts(row)));
        }
        return rows;
    }

    private static List<View> layout(RecyclerView list) {
        // At 5000 pixels tall, every row of these short lists is bound as a child.
        layOut(list, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps the row of the list that shows the text (or the view with the id in that row). */
    private void clickRow(int list, String label, int... target) {
        for (View row : layout(view(list))) {
            if (texts(row).contains(label)) {
                (target.length == 0 ? row : row.findViewById(target[0])).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + rows(list));
    }

    /** In the picker that is showing, waits for its list and taps the row with the text. */
    private void pickRow(String label) {
        Dialog picker = dialog();
        assertNotNull("no picker", picker);
        // A one-element array carries the found row out of the lambda, since captured locals must
        // be effectively final.
        View[] row = new View[1];
        waitFor(() -> {
            // The picker's list can still be empty when it opens, so the search over every list in
            // its window repeats until the label shows.
            for (RecyclerView list : lists(picker.getWindow().getDecorView(), new ArrayList<>())) {
                for (View child : layout(list)) {
                    if (texts(child).contains(label)) {
                        row[0] = child;
                        return true;
                    }
                }
            }
            return false;
        });
        row[0].performClick();
        idle();
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        // A RecyclerView is collected without searching its children, which are only its rows;
        // other view groups are walked depth first.
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Picks the date in the date picker that the tap opened, and confirms it. */
    private void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 is passed as 5. The positive button confirms
        // the date, and that makes the dialog call its date listener.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
