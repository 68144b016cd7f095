/*
 * Drives the audit and resale pages that open from a device's details, with Robolectric's native
 * graphics so that decoded JPEGs and the stamp drawn on them are real pixels. The camera is
 * replaced by the Lens shadow, and the tests use its opened camera and picture callback to focus
 * and deliver a picture by hand. camera() creates the preview surface and gives the page a
 * location, shoot() fires the shutter, and back() replays the audit page's lifecycle as on a
 * return from the camera; they must run in that order for each photo. Audits, images and device
 * sale fields are then read back from server.store.
 */
package com.velnerel.itm.DeviceCategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.DeviceCategories.AuditandResale.DeviceAuditPage;
import com.velnerel.itm.DeviceCategories.AuditandResale.ReSalePage;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import itmserver.Json;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * NATIVE mode is what lets the test decode the uploaded JPEG and read its pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTest.Lens.class)
public class AuditTest extends AppTest {

    @Before
    public void grantCameraAndLocation() {
        // Both permissions are granted up front so neither the camera nor the location asks during
        // a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Signed in as the admin, the device's details. */
    private DetailActivity details(String assetTag) {
        signIn(ADMIN, ADMIN_PASSWORD);
        return open(assetTag);
    }

    /** From the dashboard's search bar to the device's details. */
    private DetailActivity open(String assetTag) {
        click(R.id.scan_bar_icon);
        type(R.id.edt_search_main, assetTag);
        click(R.id.searchvalues);
        next();
        // The search is expected to match exactly one device, whose row is then laid out and
        // tapped.
        waitForText("Available Records : 1");
        layOut((RecyclerView) view(R.id.recycle_view_deviceNav), 1920).getChildAt(0).performClick();
        return (DetailActivity) next();
    }

    /** Details, Audit: the audit page once its ratings are in. */
    private DeviceAuditPage audit(String assetTag) {
        details(assetTag);
        click(R.id.goNewAuditPage);
        DeviceAuditPage page = (DeviceAuditPage) next();
        // The page is only used once the rating spinner has its adapter, that is, once the ratings
        // have loaded.
        waitFor(() -> ((Spinner) view(R.id.spinner_rating)).getAdapter() != null);
        return page;
    }

    /** Add Image: the camera screen, its preview surface made and a location fix handed in. */
    private CameraActivity camera() {
        click(R.id.buttonAdd);
        CameraActivity camera = (CameraActivity) next();
        // Robolectric never creates the preview surface, so the page's surface callbacks are
        // called by hand to start the preview.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The fix is handed straight to the activity; its coordinates reappear in the stored
        // location as ", 12.5 / 77.25".
        Location fix = new Location("gps");
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        camera.onLocationChanged(fix);
        return camera;
    }

    /** The shutter: the camera focuses and hands its picture to the app, which shows it. */
    private void shoot() {
        click(R.id.button_shutter);
        // A successful focus is reported first, then the JPEG goes to the registered picture
        // callback, after which the preview of the shot is shown.
        shadowOf(Lens.opened).invokeAutoFocusCallback(true, Lens.opened);
        Lens.picture.onPictureTaken(jpeg(), Lens.opened);
        idle();
        assertEquals(View.VISIBLE, view(R.id.relative_perview_layout).getVisibility());
    }

    /** Back on the audit page from the camera, as Android restarts it. */
    private void back(DeviceAuditPage page) {
        // current is pointed back at the audit page, because the helpers read views from current
        // and the camera screen is closing.
        current = page;
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume are replayed in the order Android uses when the
        // finishing camera uncovers the page.
        android.callActivityOnPause(page);
        android.callActivityOnStop(page);
        android.callActivityOnRestart(page);
        android.callActivityOnStart(page);
        android.callActivityOnResume(page);
    }

    /** A photo taken and kept (OK): back on the page until it shows the upload. */
    private void photo(DeviceAuditPage page) {
        // The grid count is taken before the shot, so the wait below ends only when this photo's
        // upload has been added.
        int before = page.imageItems.size();
        CameraActivity camera = camera();
        shoot();
        click(R.id.success);
        assertTrue(camera.isFinishing());
        back(page);
        waitFor(() -> page.imageItems.size() == before + 1);
    }

    /** A white 640x480 JPEG, as the camera would hand it over. */
    private static byte[] jpeg() {
        // The white background means any dark pixel found later must come from the stamp; the 640
        // width is checked after upload.
        Bitmap white = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        white.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Dark pixels in the rows from top to bottom of the image, from the column left on. */
    private static int dark(Bitmap image, int top, int bottom, int left) {
        // A pixel counts as dark when its red channel is below 128. On the white picture only the
        // stamp qualifies, for example rows 400 to 440 around the line at 0.9 of 480, which is
        // 432.
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < image.getWidth(); x++) {
                if (Color.red(image.getPixel(x, y)) < 128) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void auditADevice() throws Exception {
        DeviceAuditPage page = audit("LAP-0003");
        // Opening the audit page already creates audit 1 for device 4, its device_id held as a
        // string.
        JSONObject audit = server.store.row("audits", 1);
        assertEquals("4", audit.getString("device_id"));
        assertEquals("LAP-0003", text(R.id.devicetag_name));
        Spinner ratings = view(R.id.spinner_rating);
        // Index 1 of the four ratings is Good.
        assertEquals(4, ratings.getCount());
        ratings.setSelection(1);
        idle();
        assertEquals("Good", text(R.id.textshows));

        photo(page);
        photo(page);
        RecyclerView grid = layOut((RecyclerView) view(R.id.device_audit_image_recycler), 1920);
        assertEquals(2, grid.getChildCount());
        // Each grid item is tagged with its image id, so the second upload carries "2".
        assertEquals("2", grid.getChildAt(1).getTag());
        assertEquals(", 12.5 / 77.25", SessionPrefs.getInstance().currentLocation);
        String url = server.store.row("audit_images", 2).getString("url");
        // The stored file is looked up by the last path segment of the image URL.
        byte[] kept = server.store.file(url.substring(url.lastIndexOf('/') + 1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        assertEquals(640, uploaded.getWidth());
        // The stamp's line (0.9 of the height) is drawn on the white picture; the rest stays white.
        // Date and time alone end before x=530; the location after them runs on to the edge.
        assertTrue(dark(uploaded, 400, 440, 0) > 100);
        assertTrue(dark(uploaded, 400, 440, 560) > 0);
        assertEquals(0, dark(uploaded, 0, 380, 0));

        type(R.id.et_MessageBox, "Scratch on the lid");
        click(R.id.LogOutButton);
        waitForDialog("Audit submitted successfully");
        dialogClick("OK");
        assertTrue(next() instanceof DetailActivity);
        // The row fetched before the submit is read again without refetching, so the store updates
        // its rows in place.
        assertEquals("submitted", audit.getString("status"));
        assertEquals("Good", audit.getString("rating"));
        assertEquals("Scratch on the lid", audit.getString("notes"));
        assertEquals(2, server.store.list("audit_images").size());
    }

    @Test
    public void removeAnAuditPhoto() throws Exception {
        DeviceAuditPage page = audit("LAP-0003");
        photo(page);
        photo(page);
        RecyclerView grid = view(R.id.device_audit_image_recycler);
        idle();
        swipe(grid, grid.getChildAt(0));
        waitForDialog("Are you sure to delete the attachment ?");
        dialogClick("Ok");
        waitFor(() -> page.imageItems.size() == 1);
        idle();
        assertEquals(1, grid.getChildCount());
        // After deleting the first photo, the one left is image 2, which still belongs to audit 1
        // while image 1 is gone from the server.
        assertEquals("2", grid.getChildAt(0).getTag());
        assertEquals(null, server.store.row("audit_images", 1));
        assertEquals("1", server.store.row("audit_images", 2).getString("audit_id"));
    }

    /** Drags the row across the grid from right to left, as a finger does. */
    private void swipe(RecyclerView grid, View row) {
        long time = SystemClock.uptimeMillis();
        // The drag starts 5 px inside the row's right edge at its vertical middle. Ten moves of a
        // tenth of the width each follow at 20 ms steps, so a 300 px row moves 30 px per step, and
        // the finger lifts a full width to the left at 220 ms.
        float y = row.getTop() + row.getHeight() / 2f, from = row.getRight() - 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, from - step * row.getWidth() / 10f, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, from - row.getWidth(), y, 0));
        // Two seconds of main looper time let the swipe animation finish and the confirmation
        // dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void cancelAnAudit() throws Exception {
        DeviceAuditPage page = audit("LAP-0003");
        photo(page);
        File storage = new File(page.getExternalFilesDir(null), "storage");
        // The photo is kept in the page's storage folder until the audit ends.
        assertEquals(1, storage.list().length);
        click(R.id.device_audit_backbtn);
        waitForDialog("Are you sure to exit");
        dialogClick("Yes");
        assertTrue(next() instanceof DetailActivity);
        assertEquals("LAP-0003", text(R.id.assettag_device));
        // Leaving the audit deletes the audit, its uploaded images and the local storage folder.
        assertEquals(null, server.store.row("audits", 1));
        assertEquals(0, server.store.list("audit_images").size());
        assertTrue(!storage.exists());
    }

    @Test
    public void resellADevice() throws Exception {
        details("LAP-0003");
        click(R.id.gore_sale);
        ReSalePage page = (ReSalePage) next();
        assertEquals("LAP-0003", text(R.id.resale_tag_name));
        click(R.id.sold_date);
        DatePickerDialog calendar = (DatePickerDialog) dialog();
        Calendar day = Calendar.getInstance();
        // The sale date is set three days ahead; the page shows it as dd/MM/yyyy while the server
        // stores yyyy-MM-dd.
        day.add(Calendar.DAY_OF_MONTH, 3);
        calendar.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        calendar.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        String soldAt = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
        assertEquals(soldAt, text(R.id.sold_date));
        type(R.id.et_sold_price, "1234.50");
        click(R.id.sale_done_spinner);
        pick("usernames", "Sam Support");
        assertEquals("Sam Support", text(R.id.sale_done_spinner));
        click(R.id.sold_currency_spinner);
        pick("currency", "Euro");
        assertEquals("Euro", text(R.id.sold_currency_spinner));
        click(R.id.savein_button);
        waitForDialog("Device sold successfully");
        dialogClick("OK");
        assertTrue(next() instanceof DetailActivity);

        JSONObject device = server.store.row("devices", 4);
        // A sale stores status 9, the seller's id (3 for Sam Support), the price as typed and Euro
        // as currency 2.
        assertEquals(9, device.getInt("status_id"));
        assertEquals(3, device.getInt("sold_by"));
        assertEquals("1234.50", device.getString("sold_value"));
        assertEquals(2, device.getInt("sold_currency"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), device.getString("sold_at"));
        // Back on the details page, the sale totals show and the resale button is hidden.
        assertEquals(View.VISIBLE, view(R.id.sold_total_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.gore_sale).getVisibility());
        assertEquals("Sam Support", text(R.id.deivce_sold_user_by));
        // The price is checked only by its ending, since the page adds a currency mark before it
        // and groups the thousands.
        assertTrue(text(R.id.device_sold_value), text(R.id.device_sold_value).endsWith("1,234.50"));
    }

    /** Taps the row with the label in the picker dialog with that tag, once the dialog lists it. */
    private void pick(String tag, String label) {
        View[] row = new View[1];
        waitFor(() -> {
            // The picker is found by its fragment tag and is skipped until its view exists.
            Fragment picker = ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag(tag);
            if (picker == null || picker.getView() == null) {
                return false;
            }
            // The picker's list is laid out first so that its rows exist for find().
            RecyclerView list = layOut(picker.getView().findViewById(R.id.recycle), 1920);
            row[0] = find(list, label);
            return row[0] != null;
        });
        // The loop climbs from the matching text to the row that sits directly in the list, which
        // is the view tapped.
        while (!(row[0].getParent() instanceof RecyclerView)) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performClick();
        idle();
    }

    @Test
    public void auditPageRules() throws Exception {
        DeviceAuditPage page = audit("LAP-0003");
        type(R.id.et_MessageBox, "Scratch on the lid");
        click(R.id.LogOutButton);
        // Submitting with no photo is stopped by a toast before anything else is checked.
        waitForToast("Please Take Atleast 1 Image");

        // Retake frees the camera for the next one and drops the photo: leaving then uploads nothing.
        CameraActivity camera = camera();
        shoot();
        Camera first = Lens.opened;
        click(R.id.cancel);
        // Cancelling the shot releases the camera and brings back the live camera layout.
        assertTrue(shadowOf(first).isReleased());
        assertEquals(View.VISIBLE, view(R.id.relative_camera_layout).getVisibility());
        camera.onBackPressed();
        back(page);
        // Leaving with the dropped photo shows no dialog and uploads nothing.
        assertEquals(null, dialog());
        assertEquals(0, server.store.list("audit_images").size());

        photo(page);
        // Notes made only of spaces count as empty and set an error on the field, so the audit
        // stays open.
        type(R.id.et_MessageBox, "  ");
        click(R.id.LogOutButton);
        assertEquals("Please Enter Some Notes", ((EditText) view(R.id.et_MessageBox)).getError().toString());
        assertEquals("open", server.store.row("audits", 1).getString("status"));

        // A swipe that the user cancels keeps the photo in the grid and on the server.
        RecyclerView grid = view(R.id.device_audit_image_recycler);
        swipe(grid, grid.getChildAt(0));
        waitForDialog("Are you sure to delete the attachment ?");
        dialogClick("Cancel");
        idle();
        // The grid item is still tagged with image 1's id.
        assertEquals("1", grid.getChildAt(0).getTag());
        assertEquals(1, server.store.list("audit_images").size());
    }

    @Test
    public void resaleRefusals() throws Exception {
        details("LAP-0003");
        click(R.id.gore_sale);
        next();
        click(R.id.savein_button);
        // The seller is checked first, so this save stops at the toast.
        waitForToast("Please select the user");

        click(R.id.sale_done_spinner);
        pick("usernames", "Sam Support");
        type(R.id.et_sold_price, "");
        click(R.id.savein_button);
        assertEquals("Please enter sold price", ((EditText) view(R.id.et_sold_price)).getError().toString());
        // An empty price puts an error on the field, and the device keeps status 1.
        assertEquals(1, server.store.row("devices", 4).getInt("status_id"));

        // Sold meanwhile by someone else: the server refuses and the page shows why.
        Json.put(server.store.row("devices", 4), "status_id", 9);
        type(R.id.et_sold_price, "100");
        click(R.id.savein_button);
        waitForDialog("The device is already sold");
        // The server's refusal appears in a dialog titled Failure.
        assertEquals("Failure", dialogTexts().get(0));
    }

    @Test
    public void anEndedSessionLeadsBackToTheLogin() throws Exception {
        DeviceAuditPage page = audit("LAP-0003");
        photo(page);
        // Ending user 1's sessions makes the submit come back unauthorized, so the audit stays
        // open.
        server.store.logoutEverywhere(1);
        type(R.id.et_MessageBox, "Scratch on the lid");
        click(R.id.LogOutButton);
        waitForDialog("Unauthorized Access");
        dialogClick("OK");
        assertTrue(next() instanceof MainActivity);
        assertEquals("open", server.store.row("audits", 1).getString("status"));

        logIn(ADMIN, ADMIN_PASSWORD);
        // The details again, the resale page, and the session ends before Save.
        open("LAP-0003");
        click(R.id.gore_sale);
        next();
        click(R.id.sale_done_spinner);
        pick("usernames", "Sam Support");
        type(R.id.et_sold_price, "100");
        // The session is ended again right before Save, so the resale is refused and the device is
        // left unsold with status 1.
        server.store.logoutEverywhere(1);
        click(R.id.savein_button);
        waitForDialog("Unauthorized Access");
        dialogClick("OK");
        assertTrue(next() instanceof MainActivity);
        assertEquals(1, server.store.row("devices", 4).getInt("status_id"));
    }
}
