package com.velnerel.itm.NagivationPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.AppTest;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.Profilepage;
import com.velnerel.itm.R;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.dashoard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import itmserver.Json;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class ProfileTest extends AppTest {

    /** Picks the drawer item on the current screen and follows the screen it opens. */
    private Activity drawer(int item) {
        NavigationView nav = view(R.id.nv);
        nav.getMenu().performIdentifierAction(item, 0);
        return next();
    }

    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The texts of an expandable list with every group opened. */
    private List<String> expanded(int id) {
        ExpandableListView list = view(id);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        layOut(list, 5000);
        return texts(list);
    }

    /** The shown rows of the requestable devices, each as its card view. */
    private List<View> rows() {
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
            tags.add(String.valueOf(((android.widget.TextView) row.findViewById(R.id.text_view_creator)).getText()));
        }
        return tags;
    }

    private View row(String tag) {
        return rows().get(tags().indexOf(tag));
    }

    private JSONObject user(int id) {
        return server.store.user(id);
    }

    @Test
    public void viewProfile() {
        signIn(USER, USER_PASSWORD);
        assertTrue(drawer(R.id.profile) instanceof Profilepagenoedit);
        waitFor(() -> text(R.id.Fname).equals("Uma"));
        assertEquals("User", text(R.id.Lname));
        assertEquals(user(2).optString("email"), text(R.id.Email));
        assertEquals("Velnerel Ltd", text(R.id.Cname));
        assertEquals(View.GONE, view(R.id.website_layout).getVisibility());
    }

    @Test
    public void editNames() {
        signIn(USER, USER_PASSWORD);
        drawer(R.id.profile);
        waitFor(() -> text(R.id.Fname).equals("Uma"));
        click(R.id.edit_key);
        assertTrue(next() instanceof Profilepage);
        assertEquals("Uma", text(R.id.Fname));
        type(R.id.Fname, "Umberta");
        type(R.id.Lname, "Usher");
        click(R.id.editProfile2);
        assertTrue(next() instanceof Profilepagenoedit);
        waitFor(() -> text(R.id.Fname).equals("Umberta"));
        assertEquals("Usher", text(R.id.Lname));
        assertEquals("Umberta Usher", server.store.fullName(user(2)));
    }

    @Test
    public void changePassword() {
        signIn(USER, USER_PASSWORD);
        assertTrue(drawer(R.id.change_password) instanceof change_password);
        type(R.id.oldpass, USER_PASSWORD);
        type(R.id.newpassss, "fresh456");
        type(R.id.confrompass, "fresh456");
        click(R.id.btnchangepass);
        assertTrue(next() instanceof dashoard);
        assertEquals("fresh456", user(2).optString("password"));
        NavigationView nav = view(R.id.nv);
        nav.getMenu().performIdentifierAction(R.id.out, 0);
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
        assertTrue(logIn(USER, "fresh456") instanceof dashoard);
    }

    @Test
    public void statusBoard() {
        for (String state : new String[]{"performance", "performance", "major", "major", "major"}) {
            server.store.insert("status_items", Json.obj("title", "Phones", "group", "Office", "status", state));
        }
        signIn(ADMIN, ADMIN_PASSWORD);
        assertTrue(drawer(R.id.status_board) instanceof StatusBoard);
        waitFor(() -> text(R.id.major).equals("4"));
        assertEquals(Arrays.asList("2", "3", "1"), Arrays.asList(text(R.id.opertional), text(R.id.performance), text(R.id.partical)));
        assertEquals(Arrays.asList("Services", "Email", "Operational", "VPN", "Partial Outage", "Network", "Wi-Fi", "Operational",
                "File server", "Performance Issues", "Office", "Printing", "Major Outage", "Phones", "Performance Issues"),
                expanded(R.id.simple_expandable_listview).subList(0, 15));
        assertEquals(Arrays.asList("2024-03-07", "VPN drops connections", "Some users are disconnected every hour.", "2024-03-07 09:00:00",
                "2024-03-06", "Printer outage", "The second floor printer is down.", "2024-03-06 14:00:00"), expanded(R.id.incidents));
    }

    @Test
    public void requestableDevices() {
        signIn(USER, USER_PASSWORD);
        assertTrue(drawer(R.id.requestable_devices) instanceof Requestable_devices);
        waitForText("Available Records: 3");
        assertEquals(Arrays.asList("PHN-0002", "LAP-0003", "DSK-0003"), tags());
        assertEquals(Arrays.asList("PHN-0002", "iPhone 13", "Apple", "SN2002", "Warehouse", "Ready to Deploy"), texts(rows().get(0)));

        click(R.id.requestable_device_search);
        type(R.id.edit_requestable_search, "lap");
        click(R.id.gosearch);
        waitForText("Available Records: 1");
        assertEquals(Arrays.asList("LAP-0003"), tags());
        type(R.id.edit_requestable_search, "");

        click(R.id.requestable_device_filter);
        click(R.id.orderby_req_filter);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.req_serial, 0);
        click(R.id.req_sorting_0);
        waitFor(() -> tags().equals(Arrays.asList("LAP-0003", "PHN-0002", "DSK-0003")));
        click(R.id.req_sorting_1);
        waitFor(() -> tags().equals(Arrays.asList("DSK-0003", "PHN-0002", "LAP-0003")));

        click(R.id.items_zoom_in_btn);
        waitFor(() -> rows().size() == 3 && row("DSK-0003").findViewById(R.id.asset_tag_hide).getVisibility() == View.VISIBLE);
        click(R.id.items_zoom_out_btn);
        waitFor(() -> rows().size() == 3 && row("DSK-0003").findViewById(R.id.asset_tag_hide).getVisibility() == View.GONE);
    }

    @Test
    public void requestableDevicesNextPage() {
        for (int i = 0; i < 8; i++) {
            JSONObject device = Json.copy(server.store.row("devices", 4));
            Json.put(device, "asset_tag", "LAP-1" + i);
            server.store.insert("devices", device);
        }
        signIn(USER, USER_PASSWORD);
        drawer(R.id.requestable_devices);
        waitForText("Available Records: 11");
        RecyclerView list = view(R.id.recycle);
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
        drawer(R.id.requestable_devices);
        waitForText("Available Records: 3");
        row("LAP-0003").findViewById(R.id.image_thumbimage).performClick();
        dialogClick("OK");
        waitForDialog("Request Sent");
        JSONObject request = server.store.list("device_requests").get(0);
        assertEquals(Arrays.asList("4", "2"), Arrays.asList(request.optString("device_id"), request.optString("user_id")));
        dialogClick("OK");
        assertTrue(next() instanceof Requestable_devices);
        waitForText("Available Records: 3");
        View requested = row("LAP-0003");
        assertEquals(View.GONE, requested.findViewById(R.id.image_thumbimage).getVisibility());
        requested.findViewById(R.id.image_clickevent).performClick();
        waitForDialog("Already Requested!");
    }
}
