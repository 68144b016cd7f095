/*
 * Drives the device list, scanner, details, check-in, check-out and restore screens under
 * Robolectric against the test server, then checks both what the screens show and the rows left in
 * the server's store. Most tests begin with search, which signs in at most once per test, goes
 * back to the same dashboard, searches from its toolbar and follows the list screen it starts;
 * open then taps a result row and waits for the details screen. Loads finish asynchronously, so
 * the helpers poll with waitFor on a visible sign, such as a count that ends in a digit, a
 * replaced adapter or a set adapter, instead of sleeping. Before using the dashboard's views,
 * search points the shared current field back at it.
 */
package com.velnerel.itm.DeviceListPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;
import android.util.SparseArray;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.velnerel.itm.AppTest;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckIn;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckOut;
import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.R;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.ScannedBarcodeActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

public class DevicesTest extends AppTest {

    /**
     * Signed-in dashboard, kept after the first search. JUnit 4 builds a new instance for each
     * test, so it starts as null in every test.
     */
    private Activity dashboard;

    /** From the dashboard's search bar (signed in as the admin) to the device list for the text. */
    private DeviceListpage search(String text) {
        // Later searches in the same test, such as the one inside open, reuse this dashboard
        // instead of signing in again.
        if (dashboard == null) {
            dashboard = signIn(ADMIN, ADMIN_PASSWORD);
        }
        current = dashboard;
        // The icon is tapped only while the toolbar is not yet visible, as on the first search of
        // a test.
        if (view(R.id.scan_toolbar).getVisibility() != View.VISIBLE) {
            click(R.id.scan_bar_icon);
        }
        type(R.id.edt_search_main, text);
        click(R.id.searchvalues);
        // The cast fails if the search starts any screen other than the device list.
        DeviceListpage list = (DeviceListpage) next();
        listed();
        return list;
    }

    /** Waits until the list shows its count of records. */
    private void listed() {
        // The pattern matches only text that ends in a digit, such as "Available Records : 5", so
        // a label still waiting for its number does not count as loaded.
        waitFor(() -> text(R.id.tot_device_list).matches(".*\\d"));
    }

    /** Taps the button and waits for the list that its new search builds. */
    private void reload(int button) {
        // Keeps the current adapter object. The wait ends once the view holds a different one,
        // which shows that the tapped button's search rebuilt the list.
        RecyclerView.Adapter<?> before = ((RecyclerView) view(R.id.recycle_view_deviceNav)).getAdapter();
        click(button);
        waitFor(() -> ((RecyclerView) view(R.id.recycle_view_deviceNav)).getAdapter() != before);
    }

    private RecyclerView rows() {
        // Runs layOut with 1920 so that the rows exist as child views before their texts are read.
        return layOut((RecyclerView) view(R.id.recycle_view_deviceNav), 1920);
    }

    /** The row of the recycler view that shows the text. */
    private static View row(RecyclerView rv, String text) {
        // Only rows that are laid out as children are searched, and a row matches when one of its
        // texts equals the given text exactly. When nothing matches, the error lists every text of
        // the view.
        for (int i = 0; i < layOut(rv, 1920).getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rv));
    }

    /** Waits for the details screen that the app opens and for its custom fields. */
    private DetailActivity details() {
        DetailActivity details = (DetailActivity) next();
        // The details screen fills this recycler view with the custom fields, so a set adapter
        // marks the screen as loaded.
        waitFor(() -> ((RecyclerView) view(R.id.recycle_deviceinfo_page)).getAdapter() != null);
        return details;
    }

    /** Searches the tag and taps its row. */
    private DetailActivity open(String assetTag) {
        search(assetTag);
        row(rows(), assetTag).performClick();
        return details();
    }

    private List<String> screen() {
        return texts(current.getWindow().getDecorView());
    }

    /** Picks the row with the text in the picker dialog that the tag names, once it has loaded. */
    private void pick(String tag, String text) {
        // The picker must already be showing under this fragment tag. Otherwise the lookup yields
        // nothing and requireView cannot succeed.
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) current).getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView rv = picker.requireView().findViewById(R.id.recycle);
        // Waits for at least one item so the tap lands on loaded rows.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        row(rv, text).performClick();
        idle();
    }

    /** Swipes the row of the asset tag away, through the list's own swipe callback. */
    private void swipe(String assetTag) {
        RecyclerView rv = rows();
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(rv, assetTag));
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper attaches itself as an item decoration, so the loop finds it
                // there and reads its callback from the private mCallback field. Calling onSwiped
                // with LEFT runs the list's own swipe handling without acting out a gesture.
                ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(rv.getItemDecorationAt(i), "mCallback");
                swipe.onSwiped(holder, ItemTouchHelper.LEFT);
            }
        }
        idle();
    }

    private JSONObject device(int id) {
        // Returns the stored row for the id. The tests take null to mean the device was deleted.
        return server.store.row("devices", id);
    }

    @Test
    public void findDevicesFromTheDashboardSearch() {
        search("LAP");
        // The "LAP" search matches five seeded laptops, and no phone tag may appear among the
        // rows.
        assertEquals("Available Records : 5", text(R.id.tot_device_list));
        List<String> shown = texts(rows());
        assertTrue(shown.toString(), shown.containsAll(List.of("LAP-0001", "LAP-0005", "Latitude 5420", "SN1003", "Ada Admin")));
        assertFalse(shown.toString(), shown.contains("PHN-0001"));
    }

    @Test
    public void scanACodeIntoTheDeviceList() throws Exception {
        Activity list = search("LAP");
        click(R.id.open_barcode);
        ScannedBarcodeActivity scanner = (ScannedBarcodeActivity) next();
        // Reads the scanner's private detector, then the processor held in Detector's field of
        // type Processor. This lets a barcode be fed in without a camera.
        Detector<?> detector = ReflectionHelpers.getField(scanner, "barcodeDetector");
        Detector.Processor<Barcode> processor = null;
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                field.setAccessible(true);
                processor = (Detector.Processor<Barcode>) field.get(detector);
            }
        }
        // The scanned value is the server's hardware URL for device 6, and the list then searches
        // for "6", as the last assertion shows.
        Barcode code = new Barcode();
        code.displayValue = server.address() + "/hardware/6";
        SparseArray<Barcode> codes = new SparseArray<>();
        codes.put(0, code);
        processor.receiveDetections(new Detector.Detections<>(codes, new Frame.Metadata(), true));
        assertTrue(next() instanceof DeviceListpage);
        listed();
        assertEquals("Available Records : 1", text(R.id.tot_device_list));
        // Only the first text of the rows is compared, which is the asset tag of the single match.
        assertEquals(List.of("PHN-0002"), texts(rows()).subList(0, 1));
        assertEquals("6", text(R.id.edt_search_text));
    }

    @Test
    public void deleteADeviceBySwipingItsRow() {
        search("LAP");
        swipe("LAP-0003");
        // The first dialog confirms the delete and the second reports the result. Once it is
        // closed, the list opens again and next() follows it.
        dialogClick("Ok");
        waitForDialog("deleted successfully");
        dialogClick("OK");
        next();
        listed();
        assertEquals("Available Records : 4", text(R.id.tot_device_list));
        assertFalse(texts(rows()).contains("LAP-0003"));
        // LAP-0003 is stored as device 4, so its row must be gone from the store.
        assertNull(device(4));
    }

    @Test
    public void deviceDetailsShowTheDeviceAndItsCustomFields() {
        open("LAP-0001");
        // screen() gathers every text of the window, so containsAll checks the presence of each
        // value and ignores where it appears.
        assertTrue(screen().toString(), screen().containsAll(List.of("LAP-0001", "Ada's laptop", "Latitude 5420", "Dell",
                "SN1001", "Head Office", "Deployed", "Ada Admin", "10.0.0.21", "36 Month(s)", "RAM", "16 GB", "Windows 11")));
        // A device that is already assigned offers check-in, and the sale button stays hidden.
        assertEquals(View.VISIBLE, view(R.id.goCheckInPage).getVisibility());
        assertEquals(View.GONE, view(R.id.gore_sale).getVisibility());
    }

    @Test
    public void checkInACheckedOutDevice() throws Exception {
        open("LAP-0002");
        click(R.id.goCheckInPage);
        assertTrue(next() instanceof DeviceCheckIn);
        // The check-in form preselects this status.
        assertEquals("Ready to Deploy", ((Spinner) view(R.id.spinnerdevicestatus)).getSelectedItem());
        click(R.id.spinnerstockplace);
        // "places" is the fragment tag of the place picker opened by the stock place spinner.
        pick("places", "Server Room");
        type(R.id.notes_checkin, "Back from Uma");
        click(R.id.savein_button);
        waitForDialog("checked in successfully");
        dialogClick("OK");
        details();
        // The details screen joins the picked place and its location as "Server Room - Warehouse".
        // The location name is also saved in the customFieldKeys preferences.
        assertTrue(screen().toString(), screen().containsAll(List.of("LAP-0002", "Ready to Deploy", "Server Room - Warehouse")));
        assertEquals("Warehouse", current.getSharedPreferences("customFieldKeys", Context.MODE_PRIVATE).getString("pldevloc_name", null));
        assertEquals(View.VISIBLE, view(R.id.goCheckOutPage).getVisibility());
        assertEquals(1, device(2).getInt("status_id"));
        // Checking in clears the assignee and stores the picked place's id.
        assertTrue(device(2).isNull("assigned_to"));
        assertEquals(2, device(2).getInt("stock_place"));
    }

    /** Opens the device's check-out, picks the type, the user or place and a project, and saves. */
    private void checkOut(String assetTag, String type, int pickerButton, String picker, String choice) {
        open(assetTag);
        click(R.id.goCheckOutPage);
        assertTrue(next() instanceof DeviceCheckOut);
        // Selects the type whose text equals the argument. If nothing matches, the spinner keeps
        // its current item.
        Spinner types = view(R.id.spinner1_checkout);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals(type)) {
                types.setSelection(i);
            }
        }
        // Lets the selection's effects run before the picker button for that type is tapped.
        idle();
        click(pickerButton);
        pick(picker, choice);
        click(R.id.spinner4_checkout);
        pick("projects", "Office Refresh");
        // Returns straight after saving, so the caller waits for whichever dialog follows.
        click(R.id.checkout_save_button);
    }

    @Test
    public void checkOutReadyDevicesToAUserAndToAPlace() throws Exception {
        checkOut("PHN-0002", "User", R.id.spinner2_checkout, "usernames", "Sam Support");
        waitForDialog("checked out successfully");
        dialogClick("OK");
        details();
        assertTrue(screen().toString(), screen().containsAll(List.of("PHN-0002", "Deployed", "User", "Sam Support", "Office Refresh")));
        // Checking out to a user stores the type "user", the user's id and a new status id.
        assertEquals("user", device(6).getString("assigned_type"));
        assertEquals(3, device(6).getInt("assigned_to"));
        assertEquals(8, device(6).getInt("status_id"));

        checkOut("LAP-0003", "Place", R.id.spinner3_checkout, "places", "Reception");
        waitForDialog("checked out successfully");
        dialogClick("OK");
        details();
        // A place check-out shows the location and place as "Head Office-Reception", with no
        // spaces around the dash, unlike check-in.
        assertTrue(screen().toString(), screen().containsAll(List.of("LAP-0003", "Deployed", "Place", "Head Office-Reception")));
        assertEquals("place", device(4).getString("assigned_type"));
        assertEquals(1, device(4).getInt("assigned_to"));
    }

    @Test
    public void restoreASoldDevice() throws Exception {
        open("DSK-0002");
        assertTrue(screen().toString(), screen().containsAll(List.of("Sold", "Sam Support", "$ 350.00")));
        // A sold device hides its edit button and shows the sale price and buyer.
        assertEquals(View.GONE, view(R.id.goEditPage).getVisibility());
        // The first OK confirms the restore, and the second closes the result dialog.
        click(R.id.gorestoresold);
        dialogClick("OK");
        waitForDialog("restored successfully");
        dialogClick("OK");
        details();
        assertTrue(screen().toString(), screen().contains("Ready to Deploy"));
        assertEquals(View.GONE, view(R.id.gorestoresold).getVisibility());
        assertEquals(1, device(7).getInt("status_id"));
        // The restore removes sold_by from the stored row altogether, rather than leaving it null.
        assertFalse(device(7).has("sold_by"));
    }

    @Test
    public void listOrderDirectionZoomAndNextPage() throws Exception {
        // Adds 12 laptops, LAP-0110 to LAP-0121, so the search finds the 5 seeded ones plus these,
        // 17 in all.
        for (int i = 10; i < 22; i++) {
            server.store.insert("devices", new JSONObject("{asset_tag: 'LAP-01" + i + "', model_id: 1, status_id: 1, location_id: 1}"));
        }
        search("LAP");
        RecyclerView rv = rows();
        assertEquals("Available Records : 17", text(R.id.tot_device_list));
        // Scrolling towards the end loads the rest of the results. The wait passes once the
        // adapter holds all 17.
        rv.scrollToPosition(9);
        waitFor(() -> layOut(rv, 1920).getAdapter().getItemCount() == 17);

        click(R.id.device_list_filter);
        click(R.id.device_orderby_filter);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Takes the last popup menu and calls its click listener with the tag item, which sets
        // ordering by asset tag.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.tag_name));
        reload(R.id.sorting_device_0);
        // Other texts share the rows, so only the tags are kept. Ascending order puts LAP-0001 and
        // LAP-0002 first.
        assertEquals(List.of("LAP-0001", "LAP-0002"), texts(rows()).stream().filter(t -> t.startsWith("LAP")).limit(2).toList());
        reload(R.id.sorting_device_1);
        // In descending order the highest tag, LAP-0121, becomes the first text of the list.
        assertEquals("LAP-0121", texts(rows()).get(0));

        View label = rows().getChildAt(0).findViewById(R.id.device_asset_tag_hide);
        assertEquals(View.GONE, label.getVisibility());
        // Zooming in builds a new list, and after that the hidden tag label shows.
        reload(R.id.dev_list_zoom_in_btn);
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.device_asset_tag_hide).getVisibility());
    }

    @Test
    public void searchWithNoTextOrNoMatch() {
        search("LAP");
        View shown = rows().getChildAt(0);
        // A single space counts as no text, so the search is refused with a toast.
        type(R.id.edt_search_text, " ");
        click(R.id.search_values);
        waitForToast("Please Enter data");
        // A row still drawn from the emptied list leads nowhere.
        shown.performClick();
        assertNoNext();

        type(R.id.edt_search_text, "XYZ-404");
        click(R.id.search_values);
        // A search with no match shows this dialog and sets the count to 0.
        waitForDialog("Asset Not Found");
        assertEquals("Available Records : 0", text(R.id.tot_device_list));
        dialogClick("Yes");
        // The add screen is read from the application's started activities, and the searched tag
        // is handed over through SearchDetailPrefs.
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddNewDevicePage.class.getName(), add.getComponent().getClassName());
        assertEquals("XYZ-404", SearchDetailPrefs.getInstance().newAssetTag);
    }

    @Test
    public void refusedChangesShowTheSitesMessage() throws Exception {
        // LAP-0001 is assigned, so the server refuses the delete and the dialog shows its message,
        // while the row stays stored.
        search("LAP-0001");
        swipe("LAP-0001");
        dialogClick("Ok");
        waitForDialog("Check it in before deleting it");
        assertTrue(device(1) != null);

        open("PHN-0002");
        click(R.id.goCheckOutPage);
        next();
        // Saving a check-out with no user picked is refused before the store changes.
        click(R.id.checkout_save_button);
        waitForDialog("Please select a user");
        assertTrue(device(6).isNull("assigned_to"));
    }

    @Test
    public void anEndedSessionLeadsBackToTheLogin() {
        search("LAP");
        // Ends every session of user 1, the admin signed in here, so the reload's request is
        // refused as unauthorized.
        server.store.logoutEverywhere(1);
        click(R.id.device_reload);
        waitForDialog("Unauthorized Access");
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
    }
}
