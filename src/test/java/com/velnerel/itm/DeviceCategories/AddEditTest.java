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
import com.velnerel.itm.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AddEditTest extends AppTest {

    @Test
    public void addADeviceFromTheDashboard() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        click(R.id.device_add_icon);
        assertTrue(next() instanceof AddNewDevicePage);
        Activity page = current;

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

        waitFor(() -> field(page, "Operating system") != null);
        field(page, "Operating system").setText("Windows 11");
        field(page, "RAM").setText("16 GB");
        type(R.id.add_device_tag, "LAP-0100");
        type(R.id.add_serial_code, "SN9100");
        type(R.id.add_device_name, "New laptop");
        photo();
        click(R.id.save_btn);
        waitForDialog("Device added successfully");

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

    /** The input of the custom field row with that title. */
    private static EditText field(Activity page, String title) {
        View row = row(page.findViewById(R.id.add_device_recycle), title);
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
