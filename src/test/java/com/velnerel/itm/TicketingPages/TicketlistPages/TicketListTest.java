/*
 * Robolectric tests for the ticket list screen and its filter screen, run against the in-process
 * `server.store`. They cover the lists offered in the drop-down, search, ordering and paging,
 * refresh, swipe-to-delete, every filter criterion and the end of a session. A test usually opens
 * a list through `openList`, which signs in as the admin and switches lists from the popup menu.
 * It then waits in `shows` until the loading dialog is gone and the "Available Records" count
 * matches, and only then compares `cards()` with the expected subjects. `choose` and `date` drive
 * the filter's pickers, `pick` finds popup-menu items among the window manager's root views, and
 * `swipe` calls the list's ItemTouchHelper callback directly.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.MainTicketFilter;
import com.velnerel.itm.data.prefs.DashboardPrefs;
import com.velnerel.itm.openpages.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class TicketListTest extends AppTest {

    // ---- the jobs ----

    @Test
    public void ticketListsShowTheStoresTicketsOfEachList() {
        // My Tickets is the list the screen opens with, and it holds 3 tickets for the admin.
        ServiceTickets list = openList("My Tickets", "3");
        assertEquals(Arrays.asList("New monitor for reception", "Email server down", "Server room access"), cards());

        String[][] lists = {{"All Tickets", "7"}, {"Assigned Tickets", "5"}, {"Not Assigned Tickets", "2"},
                {"Closed Tickets", "1"}, {"Spam Tickets", "1"}};
        // Each list picked from the drop-down must show its count and put its name in the title.
        // The loop ends on Spam Tickets, whose single card is checked next.
        for (String[] kind : lists) {
            click(R.id.tickets_drop_down);
            pick(kind[0]);
            shows(kind[1]);
            assertEquals(kind[0], text(R.id.titlename));
        }
        assertEquals(Arrays.asList("Win a free phone"), cards());

        // A row opens the ticket's details with its id and the list it came from.
        row(0).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceTicketsInfo.class.getName(), details.getComponent().getClassName());
        // The extras carry the ticket id 7 and the list it came from, so the details can return to
        // Spam Tickets.
        assertEquals("7", details.getStringExtra("ticketID"));
        assertEquals("Spam Tickets", details.getStringExtra("ticket_back_page"));
        assertEquals("Services_ticket_list", SelectedTicketData.getInstance().sourcePage);
        assertEquals("Win a free phone", server.store.row("tickets", 7).optString("subject"));
        assertTrue(list == current);
    }

    @Test
    public void plainUsersListFollowsTheTicketConfig() {
        signIn(USER, USER_PASSWORD);
        click(R.id.service_card_bar);
        next();
        shows("4");
        // For a plain user the config answers ctrl_delete "0", which the swipe at 666 relies on.
        waitFor(() -> "0".equals(TicketPermissions.getInstance().ctrlDelete));
        // The cards read the config when they are made; the first list may come before it.
        RecyclerView.Adapter<?> first = ((RecyclerView) view(R.id.service_tickets_recycle)).getAdapter();
        // Refresh builds a new adapter, so the wait holds until the adapter instance has changed.
        click(R.id.ic_refreshimage);
        waitFor(() -> ((RecyclerView) view(R.id.service_tickets_recycle)).getAdapter() != first);
        shows("4");
        assertEquals(Arrays.asList("Need Acrobat installed", "Laptop does not boot", "Air conditioning too cold", "Screen cracked"), cards());
        View card = row(0);
        // A plain user's card hides the TAT row and the `linear_p_e` row but still shows the
        // assignee.
        assertEquals(View.GONE, card.findViewById(R.id.tat_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.linear_p_e).getVisibility());
        assertEquals("Sam Support", ((TextView) card.findViewById(R.id.service_assigned_to)).getText().toString());
        // Nor may a plain user delete: the config answers ctrl_delete "0".
        swipe(0);
        waitForToast("You can't delete ticket");
        assertNull(dialog());
        // The store still holds all 8 tickets, since the refused swipe raised no confirm dialog.
        assertEquals(8, server.store.list("tickets").size());
    }

    @Test
    public void searchFindsTicketsAndNoMatchOffersANewTicket() {
        openList("All Tickets", "7");
        click(R.id.service_ticketlist_search);
        type(R.id.edit_text_search, "screen");
        // The search for "screen" answers one ticket, "Screen cracked", and the count changes with
        // it.
        click(R.id.goticketsearch);
        shows("1");
        assertEquals(Arrays.asList("Screen cracked"), cards());

        type(R.id.edit_text_search, "printer");
        click(R.id.goticketsearch);
        // A search with no match shows a dialog, and its Yes button starts the create screen.
        waitForDialog("Ticket Not Found");
        assertEquals("No ticket is match with search data", text(R.id.notickets));
        dialogClick("Yes");
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateTicket.class.getName(), create.getComponent().getClassName());
        // The search text is passed on as the new ticket's subject through `SelectedTicketData`,
        // without creating a ticket.
        assertEquals("printer", SelectedTicketData.getInstance().subject);
        assertEquals(8, server.store.list("tickets").size());
    }

    @Test
    public void orderDirectionNextPageAndRefresh() {
        ServiceTickets list = openList("All Tickets", "7");
        click(R.id.service_ticketlist_filter);
        click(R.id.tic_list_orderby_filter);
        // Ordering by Ticket Id with the first direction button gives ascending ids, and the first
        // page holds 5 tickets.
        pick("Ticket Id");
        click(R.id.tic_list_sorting_0);
        waitFor(() -> list.ticketList.size() == 5 && list.ticketList.get(0).getTicketId().equals("1"));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(list));

        RecyclerView rv = laidOut(view(R.id.service_tickets_recycle));
        // Scrolling to the last row and past it makes the list load the next page. The list then
        // holds 7 tickets, with id 7 absent from All Tickets.
        rv.scrollToPosition(4);
        laidOut(rv).scrollBy(0, 10000);
        waitFor(() -> list.ticketList.size() == 7);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "8"), ids(list));
        assertEquals("Available Records: 7", text(R.id.total_requestable));

        server.store.delete("tickets", 1);
        // After ticket 1 is deleted in the store, refresh shows 6, and ticket 2 comes first, so
        // the order survives the refresh.
        click(R.id.ic_refreshimage);
        shows("6");
        assertEquals("2", list.ticketList.get(0).getTicketId());
    }

    @Test
    public void deleteATicketBySwipe() {
        ServiceTickets list = openList("Not Assigned Tickets", "2");
        waitFor(() -> "1".equals(TicketPermissions.getInstance().ctrlDelete));
        // ctrl_delete "1" lets the admin swipe to delete; row 1 is "Air conditioning too cold",
        // ticket 3, which the store loses.
        assertEquals(Arrays.asList("Email server down", "Air conditioning too cold"), cards());
        swipe(1);
        waitForDialog("Are you sure to delete the ticket ?");
        dialogClick("Ok");
        waitForDialog("Success");
        assertNull(server.store.row("tickets", 3));
        assertEquals(7, server.store.list("tickets").size());
        dialogClick("OK");
        // OK on the success dialog opens a fresh list screen, which starts again at My Tickets.
        next();
        assertTrue(current != list);
        // The new screen's own first list (My Tickets) must be in before another is picked.
        shows("3");
        click(R.id.tickets_drop_down);
        pick("Not Assigned Tickets");
        shows("1");
        assertEquals(Arrays.asList("Email server down"), cards());
    }

    @Test
    public void filterTicketsByEveryCriterion() {
        openFilter();
        choose(R.id.filter_by_status, "Open");
        choose(R.id.filter_by_priority, "Critical");
        choose(R.id.filter_by_ticket_handler, "Sam Support");
        choose(R.id.filter_by_creator_logger, "Creator");
        assertEquals(View.VISIBLE, view(R.id.select_creator_layout_hide).getVisibility());
        choose(R.id.select_creator_logger, "Uma User");
        choose(R.id.filter_by_department, "IT Support");
        choose(R.id.filter_by_problem_category, "Hardware");
        waitFor(() -> view(R.id.filter_sub_problem_layout).getVisibility() == View.VISIBLE && dialog() == null);
        choose(R.id.filter_by_sub_category, "Laptop not booting");
        choose(R.id.filter_by_device, "LAP-0002 - Uma's laptop");
        choose(R.id.filter_by_date, "Created Date");
        // Months are zero-based as in `Calendar`, so (2024, 2, 1) is 1 March 2024; both ends use
        // the same day.
        date(R.id.filter_from_date, 2024, 2, 1);
        date(R.id.filter_to_date, 2024, 2, 1);
        click(R.id.btn_filter);
        next();
        shows("1");
        // A filter result opens as All Tickets with a note that a filter is applied.
        assertEquals("All Tickets", text(R.id.titlename));
        assertEquals("Filter has applied", text(R.id.filter_applied));
        assertEquals(Arrays.asList("Laptop does not boot"), cards());
        assertEquals("Laptop does not boot", server.store.row("tickets", 1).optString("subject"));
    }

    @Test
    public void clearOneCriterionThenClearAll() {
        openFilter();
        choose(R.id.filter_by_status, "In Progress");
        choose(R.id.filter_by_priority, "Low");
        click(R.id.btn_filter);
        next();
        shows("1");
        assertEquals(Arrays.asList("New monitor for reception"), cards());

        click(R.id.tic_list_fab);
        next();
        assertEquals("Low", text(R.id.filter_by_priority));
        // The cancel icon clears only the priority; keeping "In Progress" alone widens the result
        // from 1 to 2 tickets.
        click(R.id.filter_by_priority_img_cancel);
        assertEquals("", text(R.id.filter_by_priority));
        click(R.id.btn_filter);
        next();
        shows("2");
        assertEquals(Arrays.asList("New monitor for reception", "Need Acrobat installed"), cards());

        click(R.id.tic_list_fab);
        next();
        // Clear all reopens the filter screen empty, so `next()` is needed before the fields are
        // read.
        click(R.id.clear_all);
        next();
        assertEquals("", text(R.id.filter_by_status));
        click(R.id.btn_filter);
        next();
        // Clear all also forgets which list was open, so the list starts again at My Tickets.
        shows("3");
        assertEquals("", text(R.id.filter_applied));
    }

    // ---- the rules and error paths ----

    @Test
    public void anEmptySearchIsRefusedInline() {
        ServiceTickets list = openList("Closed Tickets", "1");
        ProgressDialog lastLoad = list.loadingDialog;
        click(R.id.service_ticketlist_search);
        // Search with an empty box only sets an error on the box.
        click(R.id.goticketsearch);
        EditText box = view(R.id.edit_text_search);
        assertEquals("Please Enter Ticket Data", String.valueOf(box.getError()));
        assertTrue(view(R.id.goticketsearch).isEnabled());
        // The loading dialog is the same object, so no new load started; the button stays enabled
        // and the card is unchanged.
        assertSame(lastLoad, list.loadingDialog);
        assertEquals(Arrays.asList("Server room access"), cards());
    }

    @Test
    public void cancellingTheDeleteKeepsTheTicket() {
        openList("Closed Tickets", "1");
        waitFor(() -> "1".equals(TicketPermissions.getInstance().ctrlDelete));
        swipe(0);
        waitForDialog("Are you sure to delete the ticket ?");
        dialogClick("Cancel");
        waitForToast("CANCEL");
        assertEquals(Arrays.asList("Server room access"), cards());
        assertNotNull(server.store.row("tickets", 5));
    }

    @Test
    public void theDateRangeFollowsTheFiltersChecks() {
        openFilter();
        click(R.id.filter_from_date);
        // The From date needs a date option chosen first; the refusal is a toast with no picker.
        waitForToast("Please select the date option");
        assertNull(dialog());
        choose(R.id.filter_by_date, "Updated Date");
        click(R.id.filter_to_date);
        // The To date needs a From date first.
        waitForToast("Please select the from date");
        assertNull(dialog());

        date(R.id.filter_from_date, 2024, 2, 5);
        // The field shows dd/MM/yyyy, so (2024, 2, 5) reads "05/03/2024".
        assertEquals("05/03/2024", text(R.id.filter_from_date));
        click(R.id.filter_to_date);
        DatePickerDialog to = (DatePickerDialog) dialog();
        // The To picker opens with its minimum date set from the From date, as
        // `MainTicketFilter.parseDateToMillis` computes it.
        assertEquals(MainTicketFilter.parseDateToMillis("03/05/2024"), to.getDatePicker().getMinDate());
        to.updateDate(2024, 2, 6);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("06/03/2024", text(R.id.filter_to_date));
        // A From date after the To date drops the To date.
        date(R.id.filter_from_date, 2024, 2, 7);
        assertEquals("", text(R.id.filter_to_date));

        // Updated dates from 7 to 9 March give two tickets.
        date(R.id.filter_to_date, 2024, 2, 9);
        click(R.id.btn_filter);
        next();
        shows("2");
        assertEquals(Arrays.asList("New monitor for reception", "Email server down"), cards());
    }

    @Test
    public void categoryPickersDependOnTheDepartment() {
        openFilter();
        click(R.id.filter_by_problem_category);
        // A category cannot be picked before a department.
        waitForToast("Please select department");
        assertNull(dialog());

        choose(R.id.filter_by_department, "IT Support");
        choose(R.id.filter_by_problem_category, "Network");
        waitFor(() -> dialog() == null);
        // Network has no sub-categories, so the sub-category row stays hidden; Software has them,
        // so the row shows.
        assertEquals(View.GONE, view(R.id.filter_sub_problem_layout).getVisibility());
        choose(R.id.filter_by_problem_category, "Software");
        waitFor(() -> view(R.id.filter_sub_problem_layout).getVisibility() == View.VISIBLE && dialog() == null);
        choose(R.id.filter_by_sub_category, "Install request");
        // Another department drops the category and sub-category chosen under the first.
        choose(R.id.filter_by_department, "Facilities");
        assertEquals("", text(R.id.filter_by_problem_category));
        assertEquals("", text(R.id.filter_by_sub_category));
        assertEquals(View.GONE, view(R.id.filter_sub_problem_layout).getVisibility());
        // Only "Creator" and "Creator or logger" ask whose tickets.
        choose(R.id.filter_by_creator_logger, "Logged by me");
        assertEquals(View.GONE, view(R.id.select_creator_layout_hide).getVisibility());
        click(R.id.btn_filter);
        next();
        shows("1");
        // The department Facilities with "Logged by me" leaves one ticket.
        assertEquals(Arrays.asList("Server room access"), cards());
    }

    @Test
    public void aDevicePickedInTheFilterLeavesCreateTicketsDevicePickerItsOwn() {
        ServiceTickets list = openList("All Tickets", "7");
        click(R.id.tic_list_fab);
        next();
        choose(R.id.filter_by_device, "LAP-0002 - Uma's laptop");
        // The filter screen is left open while `current` is pointed back at the list, so the
        // create screen opens from the list. `choose` then checks that the device picker there
        // still works and shows the chosen device.
        current = list;
        click(R.id.service_ticket_add);
        next();
        choose(R.id.ticket_device, "LAP-0002 - Uma's laptop");
    }

    @Test
    public void anEndedSessionLeadsBackToLogin() {
        openList("All Tickets", "7");
        // Ending user 1's sessions makes the next refresh come back unauthorized.
        server.store.logoutEverywhere(1);
        click(R.id.ic_refreshimage);
        waitForDialog("Unauthorized Access");
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
        // Leaving for login also empties the "prefsave" preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefsave", 0).getAll().isEmpty());
    }

    // ---- helpers ----

    /** Signs in as the admin, opens the ticket list (My Tickets) from the drawer and picks the list. */
    private ServiceTickets openList(String kind, String records) {
        signIn(ADMIN, ADMIN_PASSWORD);
        drawer(R.id.service_tickets);
        ServiceTickets list = (ServiceTickets) next();
        // The screen's own first load (My Tickets, 3) must finish before another list is picked,
        // or the two loads could race.
        shows("3");
        click(R.id.tickets_drop_down);
        pick(kind);
        shows(records);
        return list;
    }

    /** The filter screen over All Tickets, once the dashboard has the pickers' options. */
    private MainTicketFilter openFilter() {
        openList("All Tickets", "7");
        // The filter's pickers are filled from the dashboard's `alertJson`, so the test waits
        // until it has loaded.
        waitFor(() -> DashboardPrefs.getInstance().alertJson != null);
        click(R.id.tic_list_fab);
        return (MainTicketFilter) next();
    }

    /** Opens a picker with its button and taps the row with that label once it shows. */
    private void choose(int button, String label) {
        click(button);
        // The one-element array carries the matching row out of the lambda, and the loop keeps the
        // last match.
        View[] row = new View[1];
        waitFor(() -> {
            Dialog picker = dialog();
            RecyclerView rv = picker == null ? null : picker.findViewById(R.id.ticket_recycle);
            if (rv == null || rv.getAdapter() == null) {
                return false;
            }
            laidOut(rv);
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (find(rv.getChildAt(i), label) != null) {
                    row[0] = rv.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        idle();
        // After the tap, the button must show the chosen label, which confirms that the choice was
        // taken.
        assertEquals(label, text(button));
    }

    /** Sets the date in the picker that the button opens and presses OK. */
    private void date(int button, int year, int month, int day) {
        click(button);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // `month` is zero-based, as in `DatePickerDialog.updateDate`.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the list's reply and checks the count that the list shows. */
    private void shows(String records) {
        // Two loads may be in flight (the screen's first and a picked list's): wait for the count.
        waitFor(() -> ((ServiceTickets) current).loadingDialog != null && !((ServiceTickets) current).loadingDialog.isShowing()
                && text(R.id.total_requestable).equals("Available Records: " + records));
    }

    private static List<String> ids(ServiceTickets list) {
        List<String> ids = new ArrayList<>();
        for (TicketItem item : list.ticketList) {
            ids.add(item.getTicketId());
        }
        return ids;
    }

    /** Lays the ticket list out on a phone-sized screen and answers its rows. */
    private RecyclerView laidOut(RecyclerView rv) {
        // Idling before layout lets pending adapter updates land, and idling after it runs work
        // that the layout posted, such as paging.
        idle();
        layOut(rv, 1920);
        idle();
        return rv;
    }

    private View row(int position) {
        RecyclerView rv = laidOut(view(R.id.service_tickets_recycle));
        // This throws if the row at `position` is not laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the row away as the list's ItemTouchHelper reports it. */
    private void swipe(int position) {
        RecyclerView rv = laidOut(view(R.id.service_tickets_recycle));
        // The first item decoration is taken to be the list's ItemTouchHelper; its private
        // `mCallback` is read by reflection and given a LEFT swipe.
        ItemTouchHelper helper = (ItemTouchHelper) rv.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(rv.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle();
    }

    /** The subjects of the ticket cards that the list shows. */
    private List<String> cards() {
        RecyclerView rv = laidOut(view(R.id.service_tickets_recycle));
        List<String> subjects = new ArrayList<>();
        // A hidden list counts as no cards, even if it still holds rows.
        if (rv.getVisibility() != View.VISIBLE) {
            return subjects;
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            subjects.add(((TextView) rv.getChildAt(i).findViewById(R.id.service_head_title)).getText().toString());
        }
        return subjects;
    }

    /** Picks the item with that title in the popup menu that is showing. */
    private void pick(String title) {
        idle();
        // A popup menu is a separate window, so it is found among the window manager's root views
        // by reflection.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // The roots are searched from the newest, so the menu shown last is found first.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView menu = list(roots.get(r));
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                Object item = menu.getAdapter().getItem(i);
                // Only `MenuItem` entries are matched, by their title text.
                if (item instanceof MenuItem && title.equals(String.valueOf(((MenuItem) item).getTitle()))) {
                    menu.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        fail("no menu item " + title);
    }

    /**
     * Depth-first, this returns the first ListView under `view` or null.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
