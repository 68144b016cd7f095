/*
 * Drives the device add, edit and clone forms end to end under Robolectric against the test server
 * reached through server.store. Each test signs in, walks from the dashboard to a form, fills it
 * through the private pick, type and field helpers, saves, and then checks two things: the texts
 * on the details page that follows, and the row the server stored. The helpers all read views from
 * the base class's current activity, so every page change is followed by next() before the new
 * page's views are touched. Picker rows only exist after the layout pass that row() forces. Newly
 * added devices are read back as row 11 because the store holds ten devices beforehand, as the
 * refusal tests assert.
 */
package com.velnerel.itm.DeviceCategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.R;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.openpages.MainActivity;

import com.squareup.picasso.PicassoProvider;

import java.util.List;

import itmserver.Json;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AddEditTest extends AppTest {

    /** Android creates the manifest's content providers at start; Robolectric leaves that to the test. */
    @Before
    public void installPicasso() {
        // Picasso takes its context from this provider, so without it the pages' image loads would
        // fail before any test step runs.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velnerel.itm.com.squareup.picasso");
    }

    @Test
    public void addADeviceFromTheDashboard() throws Exception {
        // The model picker below is the dialog fragment tagged "usernames"; passing the tag keeps
        // picker() from matching any other dialog that lists the same label.
        addPage();
        click(R.id.add_device_model);
        // Waiting for "iPhone 13" first means the unfiltered list has loaded before the search
        // text is typed.
        View models = picker("usernames", "iPhone 13");
        type(models, R.id.edittext2, "lat");
        // The model search is polled until the filter has both dropped the non-matching row and
        // kept the matching one, since the list may update after the text change.
        waitFor(() -> row(models, "iPhone 13") == null && row(models, "Latitude 5420") != null);
        row(models, "Latitude 5420").performClick();
        pick(R.id.add_device_status, "Ready to Deploy");
        click(R.id.add_company);
        View companies = picker(null, "Northwind Traders");
        // The company list filters at once, so its result is asserted without waiting.
        type(companies, R.id.edittext, "velner");
        assertTrue(row(companies, "Northwind Traders") == null);
        row(companies, "Velnerel Ltd").performClick();
        pick(R.id.add_location, "Head Office");
        pick(R.id.add_supplier, "TechSupply Co");
        pick(R.id.add_purchase_reference, "INV-2024-001");

        // Custom field rows only appear once the chosen model's fields load; Latitude 5420 brings
        // Operating system and RAM.
        waitFor(() -> field(R.id.add_device_recycle, "Operating system") != null);
        field(R.id.add_device_recycle, "Operating system").setText("Windows 11");
        field(R.id.add_device_recycle, "RAM").setText("16 GB");
        type(R.id.add_device_tag, "LAP-0100");
        type(R.id.add_serial_code, "SN9100");
        type(R.id.add_device_name, "New laptop");
        photo();
        click(R.id.save_btn);
        waitForDialog("Device added successfully");
        dialogClick("OK");
        assertTrue(next() instanceof DetailActivity);
        waitForText("Windows 11");
        List<String> shown = texts(current.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("LAP-0100", "SN9100", "New laptop", "Latitude 5420",
                "Ready to Deploy", "Head Office", "TechSupply Co", "16 GB", "INV-2024-001")));

        // Every picked item was the first of its list, so each stored id is 1.
        JSONObject device = server.store.row("devices", 11);
        assertEquals("LAP-0100", device.getString("asset_tag"));
        assertEquals("SN9100", device.getString("serial"));
        assertEquals(1, device.getInt("model_id"));
        assertEquals(1, device.getInt("status_id"));
        assertEquals(1, device.getInt("company_id"));
        assertEquals(1, device.getInt("location_id"));
        assertEquals(1, device.getInt("supplier_id"));
        assertEquals(1, device.getInt("invoice_id"));
        // Custom values are stored under short keys (os, ram) inside "fields", not under the
        // titles the form shows.
        assertEquals("Windows 11", device.getJSONObject("fields").getString("os"));
        assertEquals("16 GB", device.getJSONObject("fields").getString("ram"));
        // The photo taken through photo() reaches the server as an upload whose URL the row keeps.
        assertTrue(device.getString("image").contains("/uploads/"));
    }

    @Test
    public void editADeviceFromItsDetails() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        // details() also waits for the edit data the details page loads, which the edit form below
        // reads its values from.
        details("LAP-0003");
        click(R.id.goEditPage);
        assertTrue(next() instanceof DeviceInfoEditPage);
        waitFor(() -> field(R.id.deviceinfo_recycle, "Operating system") != null);
        assertEquals("Edit Device Info", text(R.id.main_title));
        assertEquals("LAP-0003", text(R.id.etdevice_assettagname));
        assertEquals("Spare laptop", text(R.id.etdevice_devicename));
        assertEquals("SN1003", text(R.id.etdevice_serialnumber));
        assertEquals("Latitude 5420", text(R.id.etdevice_modelname));
        assertEquals("Ready to Deploy", text(R.id.etdevice_devicestatus));
        assertEquals("Head Office", text(R.id.etdevice_location));

        type(R.id.etdevice_devicename, "Loan laptop");
        type(R.id.etdevice_notes, "Lent to visitors");
        // Changing the model swaps the custom field list: the iPhone 13 brings IMEI and the
        // laptop's Operating system row goes away.
        pick(R.id.etdevice_modelname, "iPhone 13");
        waitFor(() -> field(R.id.deviceinfo_recycle, "IMEI") != null);
        assertTrue(field(R.id.deviceinfo_recycle, "Operating system") == null);
        field(R.id.deviceinfo_recycle, "IMEI").setText("356938035643809");
        pick(R.id.etdevice_supplier, "Office Depot");
        pick(R.id.etdevice_devicestatus, "In Repair");
        pick(R.id.etdevice_location, "Warehouse");
        photo();
        click(R.id.save_edit_device);
        waitForDialog("Device updated successfully");
        dialogClick("Ok");
        assertTrue(next() instanceof DetailActivity);
        waitForText("356938035643809");
        List<String> shown = texts(current.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("LAP-0003", "Loan laptop", "iPhone 13", "In Repair", "Warehouse",
                "Office Depot", "Lent to visitors")));

        JSONObject device = server.store.row("devices", 4);
        assertEquals("Loan laptop", device.getString("name"));
        assertEquals("Lent to visitors", device.getString("notes"));
        // In Repair and Warehouse are stored by id (4 and 2), while the serial that was never
        // touched keeps its old value.
        assertEquals(4, device.getInt("status_id"));
        assertEquals(2, device.getInt("location_id"));
        assertEquals("SN1003", device.getString("serial"));
        assertEquals(2, device.getInt("model_id"));
        assertEquals(2, device.getInt("supplier_id"));
        assertEquals("356938035643809", device.getJSONObject("fields").getString("imei"));
        // The image is polled rather than read at once, because the test allows the upload to land
        // after the success dialog.
        waitFor(() -> !device.isNull("image"));
        assertTrue(device.getString("image").contains("/uploads/"));
    }

    @Test
    public void cloneADeviceFromItsDetails() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        details("LAP-0003");
        click(R.id.clone_btn);
        // Confirming the clone dialog opens the same edit page, this time titled as an add form.
        waitForDialog("Clone Device !");
        dialogClick("Yes");
        assertTrue(next() instanceof DeviceInfoEditPage);
        waitFor(() -> field(R.id.deviceinfo_recycle, "Operating system") != null);
        assertEquals("Add New device", text(R.id.main_title));
        // A clone starts with an empty tag and serial but keeps the source's name and model, so
        // both of these must be typed before saving.
        assertEquals("", text(R.id.etdevice_assettagname));
        assertEquals("", text(R.id.etdevice_serialnumber));
        assertEquals("Spare laptop", text(R.id.etdevice_devicename));
        assertEquals("Latitude 5420", text(R.id.etdevice_modelname));

        type(R.id.etdevice_assettagname, "LAP-0101");
        type(R.id.etdevice_serialnumber, "SN9101");
        field(R.id.deviceinfo_recycle, "Operating system").setText("Windows 11");
        click(R.id.save_edit_device);
        waitForDialog("Device cloned successfully");
        dialogClick("Ok");
        assertTrue(next() instanceof DetailActivity);
        waitForText("Windows 11");
        assertTrue(texts(current.getWindow().getDecorView()).containsAll(List.of("LAP-0101", "SN9101", "Spare laptop")));

        // The clone is a new row (11), and the location it copied from the source is still 1.
        JSONObject clone = server.store.row("devices", 11);
        assertEquals("LAP-0101", clone.getString("asset_tag"));
        assertEquals("Spare laptop", clone.getString("name"));
        assertEquals(1, clone.getInt("location_id"));
        // The source row keeps its tag, serial and empty custom fields, which shows that saving
        // the clone never wrote back to device 4.
        JSONObject source = server.store.row("devices", 4);
        assertEquals("LAP-0003", source.getString("asset_tag"));
        assertEquals("SN1003", source.getString("serial"));
        assertTrue(source.isNull("fields") || source.getJSONObject("fields").isNull("os"));
    }

    @Test
    public void addRefusesWhatTheFormAndTheServerCheck() throws Exception {
        addPage();
        // Each entry gives the name of the error view, the name of the picker button and the label
        // to pick. The loop relies on the form reporting one missing field per Save, in this
        // order: model, company, location, status.
        String[][] steps = {{"device_valid", "add_device_model", "Latitude 5420"}, {"company_valid", "add_company", "Velnerel Ltd"},
                {"location_valid", "add_location", "Head Office"}, {"device_status_valid", "add_device_status", "Ready to Deploy"}};
        for (String[] step : steps) {
            click(R.id.save_btn);
            // The field's name is the assertion message, so a failure shows which step broke.
            assertEquals(step[0], View.VISIBLE, view(id(step[0])).getVisibility());
            assertEquals("This field is required", text(id(step[0])));
            // Filling the field just reported makes the next Save report the following field.
            pick(id(step[1]), step[2]);
        }
        click(R.id.save_btn);
        assertEquals("This field is required", text(R.id.serial_valid));
        // None of the refused saves reached the server.
        assertEquals(10, server.store.list("devices").size());

        type(R.id.add_serial_code, "SN9200");
        // LAP-0001 already exists, so this save passes the form's checks and is refused by the
        // server instead.
        type(R.id.add_device_tag, "LAP-0001");
        waitFor(() -> field(R.id.add_device_recycle, "Operating system") != null);
        click(R.id.save_btn);
        waitForDialog("The asset tag has already been taken.");
        dialogClick("Ok");
        type(R.id.add_device_tag, "LAP-0200");
        click(R.id.save_btn);
        // With a fresh tag, the server next refuses the empty custom Operating system field, which
        // the form does not check itself.
        waitForDialog("The Operating system field is required.");
        assertEquals(10, server.store.list("devices").size());
    }

    @Test
    public void aDeployedDeviceIsCheckedOutToThePlaceChosen() throws Exception {
        addPage();
        pick(R.id.add_device_model, "ThinkCentre M70");
        pick(R.id.add_company, "Velnerel Ltd");
        pick(R.id.add_location, "Head Office");
        // Choosing Deployed shows the checkout section, hides the stock place, and defaults
        // checkout to the signed-in user.
        pick(R.id.add_device_status, "Deployed");
        assertEquals(View.VISIBLE, view(R.id.layout_deployed).getVisibility());
        assertEquals(View.GONE, view(R.id.stockplace_layout).getVisibility());
        assertEquals("User", text(R.id.add_device_checkout_to));
        assertEquals("Ada Admin", text(R.id.add_device_checkout_user));
        pick(R.id.add_device_checkout_to, "Place");
        assertEquals(View.VISIBLE, view(R.id.layout_checkout_place).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_checkout_user).getVisibility());
        type(R.id.add_device_tag, "DSK-0100");
        type(R.id.add_serial_code, "SN9300");
        click(R.id.save_btn);
        // Checkout to a place with no place chosen is stopped on the page by a toast, before any
        // request is sent.
        waitForToast("Select Checkout place");
        pick(R.id.add_device_checkout_place, "Server Room");
        click(R.id.save_btn);
        waitForDialog("Device added successfully");

        JSONObject device = server.store.row("devices", 11);
        // The expected values pair Deployed with status 8 and the Server Room with place id 2;
        // stock_place stays empty because the device is checked out rather than stocked.
        assertEquals(8, device.getInt("status_id"));
        assertEquals("place", device.getString("assigned_type"));
        assertEquals(2, device.getInt("assigned_to"));
        assertTrue(device.isNull("stock_place"));
    }

    @Test
    public void aLeasedDeviceTakesAContractOfItsCompany() throws Exception {
        addPage();
        // The contract section stays hidden until the device is marked as leased.
        assertEquals(View.GONE, view(R.id.contract_data).getVisibility());
        pick(R.id.add_device_from, "Leased Device");
        assertEquals(View.VISIBLE, view(R.id.contract_data).getVisibility());
        click(R.id.add_device_contract_reference);
        // With no company chosen, the contract button shows this dialog instead of a picker.
        waitForDialog("No Contract belong to selected Compnay");
        dialogClick("Close");
        pick(R.id.add_company, "Velnerel Ltd");
        click(R.id.add_device_contract_reference);
        View contracts = picker("contract-device", "LEASE-100 Laptop lease");
        // Only contracts of the chosen company are offered, so the other lease is absent.
        assertTrue(row(contracts, "LEASE-200 Phone lease") == null);
        row(contracts, "LEASE-100 Laptop lease").performClick();
        idle();
        assertEquals("LEASE-100 Laptop lease", text(R.id.add_device_contract_reference));
        // Picking the contract fills in its currency, which the user can still override.
        assertEquals("US Dollar", text(R.id.add_purchase_currency_format));
        pick(R.id.add_purchase_currency_format, "Euro");
        assertEquals("Euro", text(R.id.add_purchase_currency_format));
        type(R.id.add_device_tag, "DSK-0101");
        fillRequired("SN9301");
        click(R.id.save_btn);
        waitForDialog("Device added successfully");

        JSONObject device = server.store.row("devices", 11);
        // Leased is stored as device_occure_type 1, and the overriding Euro as currency 2.
        assertEquals(1, device.getInt("device_occure_type"));
        assertEquals(1, device.getInt("lease_id"));
        assertEquals(2, device.getInt("purchase_currency"));
    }

    @Test
    public void editShowsTheSerialRefusalAndKeepsACheckedOutDevicesStatus() throws Exception {
        // Device 1 is given an uploaded image first, so that ticking delete_image_check has
        // something to remove.
        String photo = server.address() + "/uploads/" + server.store.keepFile("lap.png", new byte[]{1, 2, 3});
        Json.put(server.store.row("devices", 1), "image", photo);
        signIn(ADMIN, ADMIN_PASSWORD);
        details("LAP-0001");
        click(R.id.goEditPage);
        next();
        // LAP-0001 is checked out, so its status appears in the read-only etdevice_devicestatus1
        // while the status picker and stock place are hidden.
        assertEquals("Deployed", text(R.id.etdevice_devicestatus1));
        assertEquals(View.GONE, view(R.id.etdevice_devicestatus).getVisibility());
        assertEquals(View.GONE, view(R.id.stockplace_edit_layout).getVisibility());
        type(R.id.etdevice_serialnumber, "");
        click(R.id.save_edit_device);
        // The serial refusal arrives after the save request and is shown under the field, with no
        // dialog, while the stored serial stays as it was.
        waitFor(() -> view(R.id.et_serial_valid).getVisibility() == View.VISIBLE);
        assertEquals("The serial field is required.", text(R.id.et_serial_valid));
        assertTrue(dialogTexts().toString(), dialog() == null);
        assertEquals("SN1001", server.store.row("devices", 1).getString("serial"));

        type(R.id.etdevice_serialnumber, "SN1001");
        pick(R.id.etdevice_purchase_currency_format, "Euro");
        assertEquals("Euro", text(R.id.etdevice_purchase_currency_format));
        ((CheckBox) view(R.id.delete_image_check)).setChecked(true);
        click(R.id.save_edit_device);
        waitForDialog("Device updated successfully");
        JSONObject device = server.store.row("devices", 1);
        assertEquals(2, device.getInt("purchase_currency"));
        // Even after a save, the checked-out device keeps status 8 and its assignee, the custom
        // RAM value survives, and the image is cleared.
        assertEquals(8, device.getInt("status_id"));
        assertEquals(1, device.getInt("assigned_to"));
        assertTrue(device.isNull("image"));
        assertEquals("16 GB", device.getJSONObject("fields").getString("ram"));
    }

    @Test
    public void anUnknownTagFromTheSearchOpensTheAddFormWithIt() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        click(R.id.scan_bar_icon);
        type(R.id.edt_search_main, "LAP-0777");
        click(R.id.searchvalues);
        next();
        // Searching for a tag that does not exist ends in this dialog; Yes opens the add form with
        // the tag and the user's company already filled.
        waitForDialog("Asset Not Found");
        dialogClick("Yes");
        assertTrue(next() instanceof AddNewDevicePage);
        assertEquals("LAP-0777", text(R.id.add_device_tag));
        assertEquals("Velnerel Ltd", text(R.id.add_company));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.btn_pick);
        // The camera intent is taken from the application's queue so that a cancelled result can
        // be returned for it.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(current).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture only shows a toast, so the saved device has no image.
        waitForToast("User Cancel!");
        fillRequired("SN9400");
        click(R.id.save_btn);
        waitForDialog("Device added successfully");
        JSONObject device = server.store.row("devices", 11);
        assertEquals("LAP-0777", device.getString("asset_tag"));
        assertEquals(1, device.getInt("company_id"));
        assertTrue(device.isNull("image"));
    }

    @Test
    public void anEndedSessionOnSaveLeadsBackToLogin() {
        addPage();
        pick(R.id.add_company, "Velnerel Ltd");
        fillRequired("SN9500");
        // Ending user 1's sessions on the server makes the next save come back unauthorized.
        server.store.logoutEverywhere(1);
        click(R.id.save_btn);
        waitForDialog("Unauthorized Access");
        dialogClick("OK");
        // Dismissing the Unauthorized Access dialog returns to the login screen.
        assertTrue(next() instanceof MainActivity);

        logIn(ADMIN, ADMIN_PASSWORD);
        details("LAP-0003");
        click(R.id.goEditPage);
        next();
        server.store.logoutEverywhere(1);
        click(R.id.save_edit_device);
        waitForDialog("Unauthorized Access");
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
        // Neither refused save changed the store: it still holds ten devices, and device 4 keeps
        // its name.
        assertEquals(10, server.store.list("devices").size());
        assertEquals("Spare laptop", server.store.row("devices", 4).optString("name"));
    }

    /** From the dashboard's add icon to the add form. */
    private void addPage() {
        signIn(ADMIN, ADMIN_PASSWORD);
        click(R.id.device_add_icon);
        assertTrue(next() instanceof AddNewDevicePage);
    }

    /** The rest of what the add form requires: a model without custom fields, a location, a status and the serial. */
    private void fillRequired(String serial) {
        pick(R.id.add_device_model, "ThinkCentre M70");
        pick(R.id.add_location, "Head Office");
        pick(R.id.add_device_status, "Pending");
        type(R.id.add_serial_code, serial);
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, which would make the view lookups in the
        // loop fail.
        return current.getResources().getIdentifier(name, "id", current.getPackageName());
    }

    /** From the dashboard's search bar to the details of the device with the tag. */
    private void details(String tag) {
        click(R.id.scan_bar_icon);
        type(R.id.edt_search_main, tag);
        click(R.id.searchvalues);
        next();
        // The search result row is polled until the results list shows the tag.
        waitFor(() -> row(view(R.id.recycle_view_deviceNav), tag) != null);
        row(view(R.id.recycle_view_deviceNav), tag).performClick();
        assertTrue(next() instanceof DetailActivity);
        // The details list gets its adapter once the device data has arrived.
        waitFor(() -> ((RecyclerView) view(R.id.recycle_deviceinfo_page)).getAdapter() != null);
        // The edit data that the details load for the edit and clone forms
        waitFor(() -> SearchDetailPrefs.getInstance().dataObject != null
                && tag.equals(SearchDetailPrefs.getInstance().dataObject.optString("asset_tag")));
    }

    /** Opens a picker from the page's button and taps the row with the label. */
    private void pick(int button, String label) {
        click(button);
        // With no tag, this matches whichever dialog lists the label.
        View list = picker(null, label);
        row(list, label).performClick();
        // Idling lets the dialog close and the page apply the choice before the next step reads
        // it.
        idle();
    }

    /** The view of the picker dialog that shows (or, with a tag, has that tag) once it lists the label. */
    private View picker(String tag, String label) {
        // The one-slot array carries the match out of the lambda, which cannot assign a local
        // variable.
        View[] found = new View[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                // The fragment must be added, must have its view and, when a tag is given, must
                // match it, and it must already show the label; otherwise it is skipped.
                if (f instanceof DialogFragment && f.isAdded() && f.getView() != null && (tag == null || tag.equals(f.getTag()))
                        && row(f.getView(), label) != null) {
                    found[0] = f.getView();
                    return true;
                }
            }
            // Returning false makes waitFor try again.
            return false;
        });
        return found[0];
    }

    /** The list row (a RecyclerView's child) that shows the label, after a layout pass. */
    private static View row(View root, String label) {
        // RecyclerViews create their child rows only during layout, so find() would see nothing
        // without this pass.
        layout(root);
        View text = find(root, label);
        // The loop climbs from the matching text to the item view that sits directly in the
        // RecyclerView, which is the view tapped. It yields null when nothing shows the label.
        while (text != null && !(text.getParent() instanceof RecyclerView)) {
            text = (View) text.getParent();
        }
        return text;
    }

    private static void layout(View view) {
        // A RecyclerView is laid out as a whole and not descended into; other groups are searched
        // for nested lists.
        if (view instanceof RecyclerView) {
            layOut(view, 1920);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                layout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    /** The input of the custom field row with that title in the page's list. */
    private EditText field(int list, String title) {
        View row = row(view(list), title);
        // Null while the row is missing, which lets callers poll for the custom fields with
        // waitFor.
        return row == null ? null : row.findViewById(R.id.etdevice_editname);
    }

    /** Taps the camera button and hands the camera's thumbnail back to the page. */
    private void photo() {
        // With the permission granted, the page starts the camera instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.btn_pick);
        ShadowActivity.IntentForResult camera = shadowOf(current).getNextStartedActivityForResult();
        assertNotNull(camera);
        // The same start is also queued on the application, and its action shows that the page
        // asked for an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        Bitmap thumbnail = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(0xff3366cc);
        // Returning RESULT_OK with a bitmap under "data" imitates the thumbnail that
        // ACTION_IMAGE_CAPTURE returns when no output file is given.
        shadowOf(current).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        idle();
    }
}
