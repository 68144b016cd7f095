/*
 * Tests, under Robolectric and against the test server's store, the screens opened from the
 * drawer: viewing and editing the profile, changing the password, the status board, requestable
 * devices with their requests, and a profile picture taken from the gallery or the camera. A test
 * signs in, opens a screen with openFromDrawer and then waits for texts, because each screen loads
 * asynchronously. The requestable-list helpers rows, tags and row lay out the recycler view and
 * read its cards afresh on every call, so they reflect the current binding. The picture tests
 * build the edit screen through an ActivityController from editProfile, so that the test can move
 * that screen through pause, stop, restart and resume around the other screens it starts.
 */
package com.velnerel.itm.NagivationPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.Profilepage;
import com.velnerel.itm.R;
import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.dashoard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import itmserver.Json;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

public class ProfileTest extends AppTest {

    /** Picks the drawer item on the current screen and follows the screen it opens. */
    private Activity openFromDrawer(int item) {
        drawer(item);
        return next();
    }

    /** The texts of an expandable list with every group opened. */
    private List<String> expanded(int id) {
        // Expands every group before laying out, so the child rows exist as views. The tall layout
        // of 5000 lets them all be read as texts.
        ExpandableListView list = view(id);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        layOut(list, 5000);
        return texts(list);
    }

    /** The shown rows of the requestable devices, each as its card view. */
    private List<View> rows() {
        // Only the cards laid out at this moment are returned, in their on-screen order.
        RecyclerView list = view(R.id.recycle);
        layOut(list, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        for (View row : rows()) {
            // A card's asset tag is read from its text_view_creator view.
            tags.add(String.valueOf(((TextView) row.findViewById(R.id.text_view_creator)).getText()));
        }
        return tags;
    }

    private View row(String tag) {
        // An absent tag gives index -1, and get then throws instead of returning a row.
        return rows().get(tags().indexOf(tag));
    }

    private JSONObject user(int id) {
        return server.store.user(id);
    }

    @Test
    public void viewProfile() {
        signIn(USER, USER_PASSWORD);
        assertTrue(openFromDrawer(R.id.profile) instanceof Profilepagenoedit);
        waitFor(() -> text(R.id.Fname).equals("Uma"));
        assertEquals("User", text(R.id.Lname));
        // The email is compared with the stored user rather than with a fixed string.
        assertEquals(user(2).optString("email"), text(R.id.Email));
        assertEquals("Velnerel Ltd", text(R.id.Cname));
        // This user has no website, so its row is hidden. For the admin it shows.
        assertEquals(View.GONE, view(R.id.website_layout).getVisibility());
    }

    @Test
    public void editNames() {
        signIn(USER, USER_PASSWORD);
        openFromDrawer(R.id.profile);
        waitFor(() -> text(R.id.Fname).equals("Uma"));
        click(R.id.edit_key);
        assertTrue(next() instanceof Profilepage);
        assertEquals("Uma", text(R.id.Fname));
        type(R.id.Fname, "Umberta");
        type(R.id.Lname, "Usher");
        // The user leaves the app for a moment and comes back to the form.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Runs the lifecycle callbacks in the order Android uses when the user leaves and comes
        // back. The names typed before must still be saved afterwards.
        android.callActivityOnPause(current);
        android.callActivityOnStop(current);
        android.callActivityOnRestart(current);
        android.callActivityOnStart(current);
        android.callActivityOnResume(current);
        idle();
        click(R.id.editProfile2);
        assertTrue(next() instanceof Profilepagenoedit);
        waitFor(() -> text(R.id.Fname).equals("Umberta"));
        assertEquals("Usher", text(R.id.Lname));
        // The store joins the first and last names into the full name.
        assertEquals("Umberta Usher", server.store.fullName(user(2)));
    }

    @Test
    public void changePassword() {
        signIn(USER, USER_PASSWORD);
        assertTrue(openFromDrawer(R.id.change_password) instanceof change_password);
        type(R.id.oldpass, USER_PASSWORD);
        type(R.id.newpassss, "fresh456");
        type(R.id.confrompass, "fresh456");
        click(R.id.btnchangepass);
        // A successful change returns to the dashboard.
        assertTrue(next() instanceof dashoard);
        assertEquals("fresh456", user(2).optString("password"));
        // Signing out and logging in again with the new password shows that the server accepted
        // it.
        drawer(R.id.out);
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
        assertTrue(logIn(USER, "fresh456") instanceof dashoard);
    }

    @Test
    public void statusBoard() {
        // Adds five Phones items to the Office group: two with performance issues and three with a
        // major outage.
        for (String state : new String[]{"performance", "performance", "major", "major", "major"}) {
            server.store.insert("status_items", Json.obj("title", "Phones", "group", "Office", "status", state));
        }
        Activity dashboard = signIn(ADMIN, ADMIN_PASSWORD);
        assertTrue(openFromDrawer(R.id.status_board) instanceof StatusBoard);
        waitFor(() -> text(R.id.major).equals("4"));
        // These counters show the operational, performance and partial values in that order.
        assertEquals(Arrays.asList("2", "3", "1"), Arrays.asList(text(R.id.opertional), text(R.id.performance), text(R.id.partical)));
        // Only the first 15 texts of the expanded groups are compared: group names, followed by
        // each item and its state.
        assertEquals(Arrays.asList("Services", "Email", "Operational", "VPN", "Partial Outage", "Network", "Wi-Fi", "Operational",
                "File server", "Performance Issues", "Office", "Printing", "Major Outage", "Phones", "Performance Issues"),
                expanded(R.id.simple_expandable_listview).subList(0, 15));
        assertEquals(Arrays.asList("2024-03-07", "VPN drops connections", "Some users are disconnected every hour.", "2024-03-07 09:00:00",
                "2024-03-06", "Printer outage", "The second floor printer is down.", "2024-03-06 14:00:00"), expanded(R.id.incidents));

        // Back on the dashboard, its drawer opens the board again.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pauses the dashboard, finishes the board and points current back at the dashboard before
        // resuming it, so the drawer that follows is the dashboard's.
        android.callActivityOnPause(dashboard);
        current.finish();
        current = dashboard;
        android.callActivityOnResume(dashboard);
        assertTrue(openFromDrawer(R.id.status_board) instanceof StatusBoard);
    }

    @Test
    public void requestableDevices() {
        signIn(USER, USER_PASSWORD);
        assertTrue(openFromDrawer(R.id.requestable_devices) instanceof Requestable_devices);
        waitForText("Available Records: 3");
        // Three devices can be requested by this user, listed in this default order.
        assertEquals(Arrays.asList("PHN-0002", "LAP-0003", "DSK-0003"), tags());
        assertEquals(Arrays.asList("PHN-0002", "iPhone 13", "Apple", "SN2002", "Warehouse", "Ready to Deploy"), texts(rows().get(0)));

        click(R.id.requestable_device_search);
        // The lower-case text "lap" matches LAP-0003, so the search ignores case.
        type(R.id.edit_requestable_search, "lap");
        click(R.id.gosearch);
        waitForText("Available Records: 1");
        assertEquals(Arrays.asList("LAP-0003"), tags());
        // Clears the search so that the sorting below applies to all three devices.
        type(R.id.edit_requestable_search, "");

        click(R.id.requestable_device_filter);
        click(R.id.orderby_req_filter);
        // Selects the serial item of the latest popup menu, which orders the list by serial
        // number. Ascending and then descending give the two reversed orders that follow.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.req_serial, 0);
        click(R.id.req_sorting_0);
        waitFor(() -> tags().equals(Arrays.asList("LAP-0003", "PHN-0002", "DSK-0003")));
        click(R.id.req_sorting_1);
        waitFor(() -> tags().equals(Arrays.asList("DSK-0003", "PHN-0002", "LAP-0003")));

        click(R.id.items_zoom_in_btn);
        // Zooming rebuilds the rows, so the wait also checks that all three are bound again.
        waitFor(() -> rows().size() == 3 && row("DSK-0003").findViewById(R.id.asset_tag_hide).getVisibility() == View.VISIBLE);
        click(R.id.items_zoom_out_btn);
        waitFor(() -> rows().size() == 3 && row("DSK-0003").findViewById(R.id.asset_tag_hide).getVisibility() == View.GONE);
    }

    @Test
    public void requestableDevicesNextPage() {
        // Copies device 4 eight times with the tags LAP-10 to LAP-17, giving 3 + 8 = 11
        // requestable devices.
        for (int i = 0; i < 8; i++) {
            JSONObject device = Json.copy(server.store.row("devices", 4));
            Json.put(device, "asset_tag", "LAP-1" + i);
            server.store.insert("devices", device);
        }
        signIn(USER, USER_PASSWORD);
        openFromDrawer(R.id.requestable_devices);
        waitForText("Available Records: 11");
        RecyclerView list = view(R.id.recycle);
        // The first page holds 10 devices, and scrolling to the last of them loads the 11th.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        layOut(list, 1920);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        assertEquals("DSK-0003", tags().get(tags().size() - 1));
    }

    @Test
    public void requestDevice() {
        signIn(USER, USER_PASSWORD);
        openFromDrawer(R.id.requestable_devices);
        waitForText("Available Records: 3");
        // Tapping the card's image asks for confirmation, and OK sends the request.
        row("LAP-0003").findViewById(R.id.image_thumbimage).performClick();
        dialogClick("OK");
        waitForDialog("Request Sent");
        JSONObject request = server.store.list("device_requests").get(0);
        // The stored request holds device 4 and user 2, read as strings with optString.
        assertEquals(Arrays.asList("4", "2"), Arrays.asList(request.optString("device_id"), request.optString("user_id")));
        dialogClick("OK");
        // Closing the dialog opens the list again. On the requested card the image is hidden, and
        // the other click target reports the earlier request.
        assertTrue(next() instanceof Requestable_devices);
        waitForText("Available Records: 3");
        View requested = row("LAP-0003");
        assertEquals(View.GONE, requested.findViewById(R.id.image_thumbimage).getVisibility());
        requested.findViewById(R.id.image_clickevent).performClick();
        waitForDialog("Already Requested!");
    }

    /** From the start to the edit screen, keeping its controller for the screens that it starts. */
    private ActivityController<Profilepage> editProfile() {
        signIn(USER, USER_PASSWORD);
        openFromDrawer(R.id.profile);
        waitFor(() -> text(R.id.Fname).equals("Uma"));
        click(R.id.edit_key);
        // Takes the started intent itself instead of calling next(), so the edit screen runs under
        // a controller that the caller keeps.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<Profilepage> editor = Robolectric.buildActivity(Profilepage.class, intent).setup();
        current = editor.get();
        return editor;
    }

    private static byte[] picture() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to JPEG at quality 90. The same bytes are both uploaded and
        // compared.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Asserts the re-login dialog and that the server keeps the uploaded file as the user's avatar. */
    private void assertAvatar(byte[] expected) {
        // After an upload the app asks the user to log in again.
        waitForDialog("Please Allow to Re-Login");
        assertTrue(dialogTexts().contains("Profile image updated"));
        String url = user(2).optString("profile_img");
        // The stored avatar URL points into the server's uploads. Its last path segment names the
        // file, whose bytes must equal those sent.
        assertTrue(url.startsWith(server.address() + "/uploads/"));
        assertArrayEquals(expected, server.store.file(url.substring(url.lastIndexOf('/') + 1)));
        dialogClick("OK");
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void photoFromGallery() throws Exception {
        editProfile();
        // Grants the storage permission so that the gallery choice goes ahead. In the source
        // dialog item 1 is the gallery, and item 0 is the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.opengallery);
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        // The app asks a chooser for its result. The test answers by passing the same intent to
        // receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        byte[] image = picture();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserts a MediaStore row only to get a URI and its DATA path. No file exists at that
        // path yet.
        Uri uri = current.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Path file;
        try (Cursor row = current.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = Paths.get(row.getString(0));
        }
        // A picture whose file can't be read fails, rather than sending an empty avatar.
        shadowOf(current.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        // The registered stream exists, but the file at the DATA path does not, so the upload
        // fails and no avatar is stored.
        shadowOf(current).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitForToast("FileNotFoundException");
        assertTrue(user(2).isNull("profile_img"));

        // Once the file is written at the DATA path, the same result leads to an upload.
        Files.createDirectories(file.getParent());
        Files.write(file, image);
        shadowOf(current).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertAvatar(image);
    }

    @Test
    @Config(shadows = Lens.class)
    public void photoFromCamera() throws Exception {
        ActivityController<Profilepage> editor = editProfile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.opengallery);
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        // The camera screen covers the edit screen, so the controller pauses and stops it.
        editor.pause().stop();
        assertTrue(next() instanceof CameraActivity);
        SurfaceView surface = view(R.id.surfaceView);
        // Calls surfaceCreated on a copy of the fake holder's callback list, so the camera screen
        // sees a surface.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        click(R.id.button_shutter);
        // Reports a successful autofocus and then hands the JPEG to the picture callback kept by
        // Lens.
        shadowOf(Lens.opened).invokeAutoFocusCallback(true, Lens.opened);
        Lens.picture.onPictureTaken(picture(), Lens.opened);
        idle();
        assertEquals(View.VISIBLE, view(R.id.relative_perview_layout).getVisibility());
        click(R.id.success);
        // Accepting the picture finishes the camera screen. Restarting and resuming the editor
        // then brings back the edit screen, which uploads the photo.
        assertTrue(current.isFinishing());
        editor.restart().resume();
        current = editor.get();
        File[] photos = new File(current.getExternalFilesDir(null), "storage").listFiles();
        // Exactly one photo must be saved in the app's storage folder, and its bytes are the
        // expected avatar.
        assertEquals(1, photos.length);
        assertAvatar(Files.readAllBytes(photos[0].toPath()));
    }

    @Test
    public void profileRules() {
        signIn(ADMIN, ADMIN_PASSWORD);
        openFromDrawer(R.id.profile);
        waitFor(() -> text(R.id.Website).equals("https://velnerel.test"));
        assertEquals(View.VISIBLE, view(R.id.website_layout).getVisibility());
        click(R.id.edit_key);
        next();
        // A first name of spaces only is refused, just like an empty last name.
        type(R.id.Fname, "  ");
        click(R.id.editProfile2);
        assertEquals("Please Enter Your FirstName", String.valueOf(((EditText) view(R.id.Fname)).getError()));
        type(R.id.Fname, "Adele");
        type(R.id.Lname, "");
        click(R.id.editProfile2);
        assertEquals("Please Enter Your LastName", String.valueOf(((EditText) view(R.id.Lname)).getError()));
        // Neither refusal leaves the edit screen, and the stored name keeps its old value.
        assertNoNext();
        assertEquals("Ada Admin", server.store.fullName(user(1)));
    }

    @Test
    public void changePasswordRules() {
        signIn(USER, USER_PASSWORD);
        openFromDrawer(R.id.change_password);
        // An empty form puts an error on the current password field.
        click(R.id.btnchangepass);
        assertEquals("Please enter your current password", String.valueOf(((EditText) view(R.id.oldpass)).getError()));
        type(R.id.oldpass, USER_PASSWORD);
        type(R.id.newpassss, "fresh456");
        // The two new passwords differ only in case, which is enough for the toast.
        type(R.id.confrompass, "Fresh456");
        click(R.id.btnchangepass);
        waitForToast("Both are not equals please check it");
        // A wrong current password is refused by the server, with a Failure dialog, and the stored
        // password stays the same.
        type(R.id.oldpass, "wrong");
        type(R.id.confrompass, "fresh456");
        click(R.id.btnchangepass);
        waitForDialog("Your current password is wrong");
        assertTrue(dialogTexts().contains("Failure"));
        assertNoNext();
        assertEquals(USER_PASSWORD, user(2).optString("password"));
    }

    @Test
    public void expiredSessionLeadsBackToLogin() {
        signIn(USER, USER_PASSWORD);
        // For each screen, the user's sessions end before it opens. The unauthorized dialog then
        // finishes the screen and returns to login, and logging in again prepares the next round.
        for (int item : new int[]{R.id.profile, R.id.status_board, R.id.requestable_devices}) {
            server.store.logoutEverywhere(2);
            openFromDrawer(item);
            waitForDialog("Unauthorized Access");
            dialogClick("OK");
            assertTrue(current.isFinishing());
            assertTrue(next() instanceof MainActivity);
            logIn(USER, USER_PASSWORD);
        }
    }

    @Test
    public void requestableDevicesRules() {
        signIn(USER, USER_PASSWORD);
        openFromDrawer(R.id.requestable_devices);
        waitForText("Available Records: 3");
        click(R.id.requestable_device_search);
        type(R.id.edit_requestable_search, "no such device");
        click(R.id.gosearch);
        waitForText("No Device's");
        assertEquals(View.GONE, view(R.id.recycle).getVisibility());

        type(R.id.edit_requestable_search, "");
        click(R.id.gosearch);
        waitForText("Available Records: 3");
        Activity list = current;
        row("LAP-0003").findViewById(R.id.image_thumbimage).performClick();
        // Cancel sends nothing, so no request is stored.
        dialogClick("CANCEL");
        assertTrue(server.store.list("device_requests").isEmpty());
        row("LAP-0003").findViewById(R.id.image_thumbimage).performClick();
        dialogClick("OK");
        waitForDialog("Request Sent");
        dialogClick("OK");
        // After the request the list opens again. Keeping the first list lets the test tap a card
        // that still offers the device.
        next();
        // The first list still offers the device; the server refuses a second request.
        current = list;
        row("LAP-0003").findViewById(R.id.image_thumbimage).performClick();
        dialogClick("OK");
        waitForToast("You have already requested this device");
        assertEquals(1, server.store.list("device_requests").size());
    }
}
