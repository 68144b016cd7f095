/*
 * Runs the signed-in user's My Items screen, whose view pager holds seven tabs, each described by
 * a Tab of its position and view ids. show selects a page and calls settle. settle waits until the
 * page shows its record count and no dialog of the current activity is open, advancing 50 ms
 * frames until that holds after a frame too. search, orderAscending and scrollToEnd drive the
 * toolbar's menu items and the tab's own views, then settle again. Rows are read by binding new
 * view holders through the adapter, and counts are checked against the store's rows for user id 2.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.R;
import com.velnerel.itm.openpages.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import itmserver.Json;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class MyItemsTest extends AppTest {

    /** The views of one tab, by the ids that its layout gives them. */
    private static final class Tab {
        /**
         * position is the pager index. The other fields are view ids inside that tab's page.
         * ascending is the tab's first sorting button, the one orderAscending taps.
         */
        final int position, list, search, searchButton, orderBy, ascending, empty;

        Tab(int position, int list, int search, int searchButton, int orderBy, int ascending, int empty) {
            this.position = position;
            this.list = list;
            this.search = search;
            this.searchButton = searchButton;
            this.orderBy = orderBy;
            this.ascending = ascending;
            this.empty = empty;
        }
    }

    /**
     * The positions 0 to 6 follow the pager's order of pages. Each Tab pairs them with that page's
     * own ids, which differ from tab to tab.
     */
    private static final Tab DEVICES = new Tab(0, R.id.recycler_view_ne, R.id.edit_myitemdevcie_search, R.id.searchdevice_button,
            R.id.item_device_orderby_filter, R.id.myitems_sorting_0, R.id.textnomydevi_data);
    private static final Tab LICENSES = new Tab(1, R.id.recyclerLicenses, R.id.edit_licenses_search, R.id.search_button,
            R.id.item_licenses_orderby_filter, R.id.license_sorting_0, R.id.textnomylinceses_data);
    private static final Tab ACCESSORIES = new Tab(2, R.id.recyclerAccess, R.id.edit_accessories_search, R.id.access_search_button,
            R.id.item_accessories_orderby_filter, R.id.accessories_sorting_0, R.id.textnomyaccessories_data);
    private static final Tab COMPONENTS = new Tab(3, R.id.recyclecomponents, R.id.edit_components_search, R.id.components_search_button,
            R.id.item_components_orderby_filter, R.id.components_sorting_0, R.id.textnomycomponents_data);
    private static final Tab CONSUMABLES = new Tab(4, R.id.recycleconsumables, R.id.edit_consumables_search, R.id.consumables_search_button,
            R.id.item_consumables_orderby_filter, R.id.consumables_sorting_0, R.id.textnomyconsumables_data);
    private static final Tab DOCUMENTS = new Tab(5, R.id.recycledocuments, R.id.edit_documents_search, R.id.documents_search_button,
            R.id.item_documents_orderby_filter, R.id.documents_sorting_0, R.id.textnomydocument_data);
    private static final Tab HISTORY = new Tab(6, R.id.recyclehistory, R.id.edit_history_search, R.id.history_search_button,
            R.id.item_history_orderby_filter, R.id.history_sorting_0, R.id.textnomyhistory_data);

    /** From the start to Uma's My Items: the dashboard's card, or its drawer item. */
    private myitems openMyItems(boolean byDrawer) {
        signIn(USER, USER_PASSWORD);
        if (byDrawer) {
            drawer(R.id.my_items);
        } else {
            click(R.id.myitem_card);
        }
        // Either way of entering leads to the myitems screen, returned for the tab helpers.
        return (myitems) next();
    }

    /** Shows the tab and waits until it and its neighbour have loaded. */
    private View show(myitems screen, Tab tab) {
        screen.viewPager.setCurrentItem(tab.position);
        // The page's root view comes from the fragment the adapter returns for that position.
        View page = ((FragmentPagerAdapter) screen.viewPager.getAdapter()).getItem(tab.position).getView();
        settle(page);
        return page;
    }

    /** Waits until the tab shows its count and My Items has no dialog left showing, letting the screen draw. */
    private void settle(View page) {
        // Both parts must hold. The page shows a count text, and no showing dialog belongs to the
        // current activity. on matches contexts that only wrap the activity.
        BooleanSupplier done = () -> texts(page).stream().anyMatch(t -> t.startsWith("Available Records"))
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && on(d.getContext(), current));
        // A frame can open a dialog or redraw the page after the wait succeeds. The loop repeats
        // until the condition still holds after a frame.
        do {
            waitFor(done);
            frame();
        } while (!done.getAsBoolean());
    }

    /** Whether the context is the activity or wraps it. */
    private static boolean on(Context context, Activity activity) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until it
        // reaches the activity or a context that is no wrapper. Only identity with the activity
        // counts.
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** Lets the screen lay out and draw, as it does between a user's steps. */
    private static void frame() {
        // Advances the main looper by 50 ms, so posted layout and drawing work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Types the text into the tab's search bar (opened from the toolbar) and searches. */
    private void search(myitems screen, View page, Tab tab, String text) {
        // The search bar is the search field's grandparent. While it is hidden, the shared toolbar
        // search item reveals it, whichever tab is shown.
        View bar = (View) page.findViewById(tab.search).getParent().getParent();
        if (bar.getVisibility() != View.VISIBLE) {
            shadowOf(screen).clickMenuItem(R.id.myitms_device_search);
            frame();
        }
        ((EditText) page.findViewById(tab.search)).setText(text);
        page.findViewById(tab.searchButton).performClick();
        settle(page);
    }

    /** Picks the order-by item in the tab's filter bar, then the ascending direction. */
    private void orderAscending(myitems screen, View page, Tab tab, int item) {
        shadowOf(screen).clickMenuItem(R.id.myitms_device_filter);
        frame();
        page.findViewById(tab.orderBy).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Triggers the order-by item as if picked from the popup. The ascending button then starts
        // the reload.
        popup.getMenu().performIdentifierAction(item, 0);
        page.findViewById(tab.ascending).performClick();
        settle(page);
    }

    /** Scrolls the tab's list to its end, as a user does for the next page. */
    private void scrollToEnd(View page, Tab tab, int rows) {
        // Scrolling by 100000 pixels reaches the end in one step. The wait ends only when the
        // adapter holds exactly rows items.
        list(page, tab).scrollBy(0, 100000);
        waitFor(() -> list(page, tab).getAdapter().getItemCount() == rows);
        settle(page);
    }

    private static RecyclerView list(View page, Tab tab) {
        return page.findViewById(tab.list);
    }

    /** The texts of the list's row at that position, bound by the list's adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> row(View page, Tab tab, int position) {
        RecyclerView list = list(page, tab);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder created and bound directly gives the texts of any position, including rows
        // never laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return texts(holder.itemView);
    }

    /** The texts of all the list's rows. */
    private static List<String> rows(View page, Tab tab) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(page, tab).getAdapter().getItemCount(); i++) {
            texts.addAll(row(page, tab, i));
        }
        return texts;
    }

    private static String total(View page) {
        // Returns an empty string when no count is shown, as after a failed load.
        return texts(page).stream().filter(t -> t.startsWith("Available Records")).findFirst().orElse("");
    }

    /** Rows of the collection that the store assigns to the user. */
    private int assigned(String collection, String field, int userId) {
        int count = 0;
        for (JSONObject row : server.store.list(collection)) {
            // optInt gives 0 when the field is missing, so such rows never count toward a user id
            // above 0.
            count += row.optInt(field) == userId ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachTabListsWhatTheStoreAssignsToTheUser() {
        myitems screen = openMyItems(false);
        // The screen opens on the devices tab, whose title reads DEVICES.
        assertEquals("DEVICES", String.valueOf(((TextView) screen.findViewById(R.id.fragement_name)).getText()));
        View devices = show(screen, DEVICES);
        // The expected count comes from the store, so it follows whatever the store assigns to
        // user 2.
        assertEquals("Available Records: " + assigned("devices", "assigned_to", 2), total(devices));
        List<String> shown = rows(devices, DEVICES);
        assertTrue(shown.toString(), shown.containsAll(List.of("PHN-0001", "Uma's phone", "iPhone 13", "Apple", "SN2001",
                "2024-02-06 10:15:00", "LAP-0002", "Uma's laptop", "Office Refresh")));
        assertFalse(shown.contains("Ada's laptop"));
        String[][] expected = {
                {"licenses", "Office 365", "XXXX-1111", "B-100", "Uma User"},
                {"accessories", "USB Mouse", "AB-10", "2024-08-01"},
                {"components", "CMP-0001", "16GB RAM", "2024-12-01"},
                {"consumables", "Printer toner", "CB-1"},
                {"documents", "laptop-policy.pdf", "Signed on handover", "2024-02-01 09:05:00"},
                {"history", "checkout", "device", "Sam Support", "2024-02-06 10:15:00"}};
        // Ada's items, which the store holds but Uma's lists leave out
        String[] others = {"Adobe Acrobat", "Keyboard", "512GB SSD", "A4 paper", "handbook.pdf", "2024-02-04 11:00:00"};
        Tab[] tabs = {LICENSES, ACCESSORIES, COMPONENTS, CONSUMABLES, DOCUMENTS, HISTORY};
        for (int i = 0; i < tabs.length; i++) {
            View page = show(screen, tabs[i]);
            String collection = expected[i][0];
            // History rows name their user in user_id, while the other collections use
            // assigned_to.
            int count = assigned(collection, collection.equals("history") ? "user_id" : "assigned_to", 2);
            assertEquals(collection, "Available Records: " + count, total(page));
            assertEquals(collection, count, list(page, tabs[i]).getAdapter().getItemCount());
            shown = rows(page, tabs[i]);
            for (int j = 1; j < expected[i].length; j++) {
                assertTrue(collection + " " + shown, shown.contains(expected[i][j]));
            }
            // others lines up with tabs by index: each entry belongs to another user and must not
            // appear in that tab.
            assertFalse(collection + " " + shown, shown.contains(others[i]));
        }
    }

    @Test
    public void devicesAreSearchedOrderedAndPagedFromTheStore() {
        for (int i = 1; i <= 11; i++) {
            // Eleven tablets plus the two seeded devices give 13. The first page holds 10.
            server.store.insert("devices", Json.obj("asset_tag", String.format("TAB-%02d", i), "name", "Loan tablet " + i,
                    "model_id", 1, "status_id", 8, "assigned_to", 2, "assigned_type", "user", "serial", "SN9" + i, "image", null));
        }
        myitems screen = openMyItems(true);
        View page = show(screen, DEVICES);
        assertEquals("Available Records: 13", total(page));
        assertEquals(10, list(page, DEVICES).getAdapter().getItemCount());
        // last checkout, latest first: the phone's history row is the latest
        assertEquals("PHN-0001", row(page, DEVICES, 0).get(1));
        scrollToEnd(page, DEVICES, 13);
        assertEquals("TAB-11", row(page, DEVICES, 12).get(1));

        orderAscending(screen, page, DEVICES, R.id.myitem_device_assettag);
        // A new order loads from the first page again, so 10 rows show once more.
        assertEquals(10, list(page, DEVICES).getAdapter().getItemCount());
        assertEquals("LAP-0002", row(page, DEVICES, 0).get(1));
        assertEquals("PHN-0001", row(page, DEVICES, 1).get(1));
        // The tags are zero-padded, so TAB-01 sorts after LAP-0002 and PHN-0001, and TAB-11 comes
        // first in descending order.
        assertEquals("TAB-01", row(page, DEVICES, 2).get(1));
        page.findViewById(R.id.myitems_sorting_1).performClick();
        settle(page);
        assertEquals("TAB-11", row(page, DEVICES, 0).get(1));

        search(screen, page, DEVICES, "phone");
        assertEquals("Available Records: 1", total(page));
        assertEquals("Uma's phone", row(page, DEVICES, 0).get(3));

        search(screen, page, DEVICES, "no such device");
        assertEquals("Available Records: 0", total(page));
        assertEquals("No Device", ((TextView) page.findViewById(DEVICES.empty)).getText().toString());
        assertEquals(View.GONE, list(page, DEVICES).getVisibility());
        // Searching leaves the store as it was: all 13 devices remain assigned to user 2.
        assertEquals(13, assigned("devices", "assigned_to", 2));
    }

    @Test
    public void everyOtherTabSearchesOrdersAndPagesWithItsOwnCodes() {
        for (int i = 1; i <= 11; i++) {
            // Zero-padding gives valid dates such as "2023-12-01" and tags that sort in number
            // order.
            String n = String.format("%02d", i);
            server.store.insert("licenses", Json.obj("name", "Zip licence " + i, "product_key", "KEY-" + n, "batch_no", "LB-" + n,
                    "assigned_to", 2, "updated_at", "2023-12-" + n));
            server.store.insert("accessories", Json.obj("name", "Cable " + i, "batch_no", "CB-" + n, "expected_checkin", "2025-01-" + n,
                    "assigned_to", 2, "updated_at", "2023-12-" + n));
            server.store.insert("components", Json.obj("name", "Fan " + i, "tag", "CMP-1" + n, "expected_checkin", "2024-01-" + n,
                    "assigned_to", 2, "updated_at", "2023-12-" + n));
            server.store.insert("consumables", Json.obj("name", "Label roll " + i, "batch_no", "LR-" + n, "assigned_to", 2,
                    "updated_at", "2023-12-" + n));
            server.store.insert("documents", Json.obj("file_name", "scan-" + n + ".pdf", "note", "Receipt " + n, "assigned_to", 2,
                    "created_at", "2023-12-" + n, "updated_at", "2023-12-" + n));
            server.store.insert("history", Json.obj("user_id", 2, "admin_id", 3, "action_type", "checkout", "asset_type", "component",
                    "item_id", 1, "date", "2023-11-" + n + " 10:00:00"));
        }
        Tab[] tabs = {LICENSES, ACCESSORIES, COMPONENTS, CONSUMABLES, DOCUMENTS, HISTORY};
        // Each collection has one seeded row of this user plus the 11 inserted. History has six
        // seeded rows, so 6 + 11 gives 17.
        int[] totals = {12, 12, 12, 12, 12, 17};
        int[] orderItems = {R.id.license_serial, R.id.accessories_batch_no, R.id.components_expected_checkin_at, R.id.consumables_name,
                R.id.documents_note, R.id.history_action_type};
        // the first row once ordered ascending on that item, then a search and the row it finds
        String[][] expected = {{"Zip licence 1", "office", "Office 365", "No License"}, {"USB Mouse", "mouse", "USB Mouse", "No Accessories"},
                {"Fan 1", "ram", "16GB RAM", "No Component"}, {"Label roll 1", "toner", "Printer toner", "No Consumable"},
                {"scan-01.pdf", "policy", "laptop-policy.pdf", "No Document"}, {"checkin", "consumable", "consumable", "No History"}};
        myitems screen = openMyItems(false);
        for (int i = 0; i < tabs.length; i++) {
            Tab tab = tabs[i];
            String[] want = expected[i];
            View page = show(screen, tab);
            assertEquals(want[3], "Available Records: " + totals[i], total(page));
            assertEquals(want[3], 10, list(page, tab).getAdapter().getItemCount());
            scrollToEnd(page, tab, totals[i]);

            // The expected first row is not first before ordering. This proves the chosen order
            // changes the list.
            assertFalse(want[3], row(page, tab, 0).contains(want[0]));
            orderAscending(screen, page, tab, orderItems[i]);
            assertTrue(want[3] + " " + row(page, tab, 0), row(page, tab, 0).contains(want[0]));

            search(screen, page, tab, want[1]);
            assertEquals(want[3], "Available Records: 1", total(page));
            assertTrue(want[3] + " " + row(page, tab, 0), row(page, tab, 0).contains(want[2]));

            search(screen, page, tab, "nothing like it");
            assertEquals(want[3], ((TextView) page.findViewById(tab.empty)).getText().toString());
        }
    }

    @Test
    public void aFailedLoadSaysWhyAndAnEndedSessionLeadsToTheLogin() {
        Activity dashboard = signIn(USER, USER_PASSWORD);
        // The session ends before My Items loads, so its first request is refused.
        server.store.logoutEverywhere(2);
        click(R.id.myitem_card);
        myitems screen = (myitems) next();
        waitForDialog("Unauthorized Access");
        assertTrue(dialogTexts().contains("Failure"));
        // The pager shows no count, since no tab finished loading.
        assertEquals("", total(screen.viewPager));
        dialogClick("OK");
        assertTrue(next() instanceof MainActivity);

        // With the server stopped, the dashboard becomes current again. Opening My Items then
        // gives a connection toast and no dialog.
        server.stop();
        current = dashboard;
        click(R.id.myitem_card);
        next();
        waitForToast("Cannot connect to Internet! Please check your internet connection.");
        assertEquals(null, dialog());
    }
}
