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
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.R;

import com.squareup.picasso.PicassoProvider;

import java.util.List;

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
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velnerel.itm.com.squareup.picasso");
    }

    @Test
    public void addADeviceFromTheDashboard() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        click(R.id.device_add_icon);
        assertTrue(next() instanceof AddNewDevicePage);

        click(R.id.add_device_model);
        View models = picker("usernames", "iPhone 13");
        type(models, R.id.edittext2, "lat");
        waitFor(() -> find(models, "iPhone 13") == null && row(models, "Latitude 5420") != null);
        row(models, "Latitude 5420").performClick();
        pick(R.id.add_device_status, "Ready to Deploy");
        pick(R.id.add_company, "Velnerel Ltd");
        pick(R.id.add_location, "Head Office");
        pick(R.id.add_supplier, "TechSupply Co");
        pick(R.id.add_purchase_reference, "INV-2024-001");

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
                "Ready to Deploy", "Head Office", "TechSupply Co", "16 GB")));

        JSONObject device = server.store.row("devices", 11);
        assertEquals("LAP-0100", device.getString("asset_tag"));
        assertEquals("SN9100", device.getString("serial"));
        assertEquals(1, device.getInt("model_id"));
        assertEquals(1, device.getInt("status_id"));
        assertEquals(1, device.getInt("location_id"));
        assertEquals(1, device.getInt("supplier_id"));
        assertEquals(1, device.getInt("invoice_id"));
        assertEquals("Windows 11", device.getJSONObject("fields").getString("os"));
        assertEquals("16 GB", device.getJSONObject("fields").getString("ram"));
        assertTrue(device.getString("image").contains("/uploads/"));
    }

    @Test
    public void editADeviceFromItsDetails() throws Exception {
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
        field(R.id.deviceinfo_recycle, "Operating system").setText("Ubuntu 24.04");
        pick(R.id.etdevice_devicestatus, "In Repair");
        pick(R.id.etdevice_location, "Warehouse");
        photo();
        click(R.id.save_edit_device);
        waitForDialog("Device updated successfully");
        dialogClick("Ok");
        assertTrue(next() instanceof DetailActivity);
        waitForText("Ubuntu 24.04");
        List<String> shown = texts(current.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("LAP-0003", "Loan laptop", "In Repair", "Warehouse", "Lent to visitors")));

        JSONObject device = server.store.row("devices", 4);
        assertEquals("Loan laptop", device.getString("name"));
        assertEquals("Lent to visitors", device.getString("notes"));
        assertEquals(4, device.getInt("status_id"));
        assertEquals(2, device.getInt("location_id"));
        assertEquals("SN1003", device.getString("serial"));
        assertEquals("Ubuntu 24.04", device.getJSONObject("fields").getString("os"));
        waitFor(() -> !device.isNull("image"));
        assertTrue(device.getString("image").contains("/uploads/"));
    }

    @Test
    public void cloneADeviceFromItsDetails() throws Exception {
        details("LAP-0003");
        click(R.id.clone_btn);
        waitForDialog("Clone Device !");
        dialogClick("Yes");
        assertTrue(next() instanceof DeviceInfoEditPage);
        waitFor(() -> field(R.id.deviceinfo_recycle, "Operating system") != null);
        assertEquals("Add New device", text(R.id.main_title));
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

        JSONObject clone = server.store.row("devices", 11);
        assertEquals("LAP-0101", clone.getString("asset_tag"));
        assertEquals("Spare laptop", clone.getString("name"));
        assertEquals(1, clone.getInt("location_id"));
        JSONObject source = server.store.row("devices", 4);
        assertEquals("LAP-0003", source.getString("asset_tag"));
        assertEquals("SN1003", source.getString("serial"));
        assertTrue(source.isNull("fields") || source.getJSONObject("fields").isNull("os"));
    }

    /** From the dashboard's search bar to the details of the device with the tag. */
    private void details(String tag) {
        signIn(ADMIN, ADMIN_PASSWORD);
        click(R.id.scan_bar_icon);
        type(R.id.edt_search_main, tag);
        click(R.id.searchvalues);
        next();
        waitFor(() -> row(view(R.id.recycle_view_deviceNav), tag) != null);
        row(view(R.id.recycle_view_deviceNav), tag).performClick();
        assertTrue(next() instanceof DetailActivity);
        waitFor(() -> ((RecyclerView) view(R.id.recycle_deviceinfo_page)).getAdapter() != null);
    }

    /** Opens a picker from the page's button and taps the row with the label. */
    private void pick(int button, String label) {
        click(button);
        View list = picker(null, label);
        row(list, label).performClick();
        idle();
    }

    /** The view of the picker dialog that shows (or, with a tag, has that tag) once it lists the label. */
    private View picker(String tag, String label) {
        View[] found = new View[1];
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.isAdded() && f.getView() != null && (tag == null || tag.equals(f.getTag()))
                        && row(f.getView(), label) != null) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The list row (a RecyclerView's child) that shows the label, after a layout pass. */
    private static View row(View root, String label) {
        layout(root);
        View text = find(root, label);
        while (text != null && !(text.getParent() instanceof RecyclerView)) {
            text = (View) text.getParent();
        }
        return text;
    }

    private static void layout(View view) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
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
        return row == null ? null : row.findViewById(R.id.etdevice_editname);
    }

    /** Taps the camera button and hands the camera's thumbnail back to the page. */
    private void photo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.btn_pick);
        ShadowActivity.IntentForResult camera = shadowOf(current).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        Bitmap thumbnail = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(0xff3366cc);
        shadowOf(current).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        idle();
    }
}
