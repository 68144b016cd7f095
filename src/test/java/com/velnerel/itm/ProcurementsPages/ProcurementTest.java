/*
 * Drives the procurement screens end to end under Robolectric, against the server and data store
 * that AppTest provides. Each test signs in and opens the request list from the drawer. It then
 * works the list, the detail screen's five tabs or an approver's row, and checks both the views
 * and the rows the store holds afterwards. The private helpers form the shared path: openList
 * reaches a loaded list, openRequest taps a card into ProcurementRequestInfo, tab selects a pager
 * page and waits for its view, and approverRow and decisionRow find one approver's row in the Info
 * tab.
 */
package com.velnerel.itm.ProcurementsPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.tabs.TabLayout;
import com.velnerel.itm.AppTest;
import com.velnerel.itm.ProcurementsPages.ProcurementPagemain.Procurement_Requests;
import com.velnerel.itm.R;
import com.velnerel.itm.openpages.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import itmserver.Json;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

public class ProcurementTest extends AppTest {

    @Test
    public void listSearchesOrdersRefreshesAndPages() {
        RecyclerView list = openList(ADMIN, ADMIN_PASSWORD);
        assertEquals("Available Records: 7", text(R.id.total_procurement));
        // The list reports all 7 records, but the adapter holds only the first five, in the
        // default order.
        assertEquals(Arrays.asList("PR-0001", "PR-0006", "PR-0003", "PR-0007", "PR-0002"), tags(list));
        assertTrue(card(list, "PR-0001").containsAll(Arrays.asList("Laptops for new hires", "Uma User", "IT Support",
                "CC-100 IT", "Pending Approval", "Board A", "Sam Support", "Required", "2024-04-01")));

        // Scrolling to the last loaded row asks for the next page; the wait ends once the two
        // remaining rows are appended after the first five.
        list.scrollToPosition(4);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(Arrays.asList("PR-0005", "PR-0004"), tags(list).subList(5, 7));

        shadowOf(current).clickMenuItem(R.id.procurementrequest_search);
        // Only PR-0003 matches this search term, so the count drops to 1.
        type(R.id.edit_text_search, "switch");
        click(R.id.gosearch);
        waitForText("Available Records: 1");
        assertEquals(Arrays.asList("PR-0003"), tags(view(R.id.procure_recycle)));

        // Clearing the term first means the ordering below applies to all 7 records again, which
        // the count check confirms.
        type(R.id.edit_text_search, "");
        shadowOf(current).clickMenuItem(R.id.procurementrequest_filter);
        click(R.id.orderby_percurment_filter);
        // ShadowPopupMenu hands back the popup last shown, and the Created at item is chosen
        // through its menu rather than by a tap.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.procurment_Createdat, 0);
        click(R.id.sorting_procurment_0);
        waitForText("Available Records: 7");
        assertEquals(Arrays.asList("PR-0004", "PR-0005", "PR-0002", "PR-0007", "PR-0001"), tags(view(R.id.procure_recycle)));

        // A row inserted straight into the store stays unseen by the app until the refresh action
        // reloads the list.
        server.store.insert("procurements", Json.obj("procure_tag", "PR-0008", "title", "Keyboards", "created_by", 1,
                "department_id", 1, "priority", "Low", "status", "Draft", "approval_required", "Not Required",
                "created_at", "2023-12-01 09:00:00", "updated_at", "2023-12-01 09:00:00"));
        shadowOf(current).clickMenuItem(R.id.procurementrequest_refresh);
        waitForText("Available Records: 8");
        RecyclerView reloaded = view(R.id.procure_recycle);
        // The inserted row now comes first, ahead of PR-0004, which led the list before the
        // refresh.
        assertEquals("PR-0008", tags(reloaded).get(0));
        // paging starts again from the second page after a reload
        reloaded.scrollToPosition(4);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 8);
        // The Created at order survives the refresh: PR-0008, dated 2023-12-01, comes first, so
        // the rows after the first five are PR-0001, PR-0003 and PR-0006.
        assertEquals(Arrays.asList("PR-0001", "PR-0003", "PR-0006"), tags(reloaded).subList(5, 8));
    }

    @Test
    public void requestDetailsFillEveryTab() {
        openRequest(openList(ADMIN, ADMIN_PASSWORD), "PR-0001");
        View info = tab(0);
        // Each tab loads its data after it is shown, so every check first waits for one text that
        // only the loaded page has.
        waitFor(() -> texts(info).contains("Ada Admin"));
        assertTrue(texts(info).containsAll(Arrays.asList("Laptops for new hires", "Pending",
                server.store.row("procurements", 1).optString("description"))));

        View items = tab(1);
        waitFor(() -> texts(items).contains("Docking station"));
        assertTrue(texts(items).containsAll(Arrays.asList("Laptop", "5", "Pcs")));

        View suppliers = tab(2);
        waitFor(() -> texts(suppliers).contains("900.00"));
        assertTrue(texts(suppliers).containsAll(Arrays.asList("TechSupply Co", "Delivery in one week", "Total Items:2",
                "5100.00", "4500.00")));
        // btnSupplier2_main switches the Suppliers page to the second quotation, whose figures
        // replace the first's.
        suppliers.findViewById(R.id.btnSupplier2_main).performClick();
        waitFor(() -> texts(suppliers).contains("950.00"));
        assertTrue(texts(suppliers).containsAll(Arrays.asList("Office Depot", "5300.00")));

        View budget = tab(3);
        waitFor(() -> texts(budget).contains("20000.00"));
        // Hardware's budget less the cheapest quotation of PR-0001 (Northwind, 5075.00)
        assertTrue(texts(budget).containsAll(Arrays.asList("Hardware", "IT Support", "5075.00", "14925.00")));
        // The chart's data is read from the PieChart field named data, and its entry values are
        // compared in order, one per slice, including the zero slices.
        PieData pie = ReflectionHelpers.getField(budget.findViewById(R.id.Total_chart_coast), "data");
        List<Float> slices = new ArrayList<>();
        for (PieEntry entry : pie.getDataSet().getEntries()) {
            slices.add(entry.getValue());
        }
        assertEquals(Arrays.asList(20000f, 8000f, 0f, 0f, 6000f, 0f, 0f, 0f, 3000f, 0f, 0f), slices);

        View history = tab(4);
        waitFor(() -> texts(history).contains("Created the request"));
        assertTrue(texts(history).containsAll(Arrays.asList("Uma User", "Added the quotation of TechSupply Co")));
    }

    @Test
    public void approverApprovesARequest() {
        openRequest(openList(ADMIN, ADMIN_PASSWORD), "PR-0001");
        View row = decisionRow("Ada Admin");
        // Both spinners fill from the server, so the wait holds until each has three entries.
        Spinner supplier = row.findViewById(R.id.supplier_quotation);
        Spinner status = row.findViewById(R.id.supplier_status);
        waitFor(() -> supplier.getCount() == 3 && status.getCount() == 3);
        // Supplier selection 1 ends up as approved_qnum 2 and marks quotation row 2 approved, and
        // status selection 0 is stored as approve_status 1, as the checks at the end show.
        supplier.setSelection(1);
        status.setSelection(0);
        // idle() lets the selection listeners run before the comment is typed and the button
        // pressed.
        idle();
        ((EditText) row.findViewById(R.id.et_MessageBox)).setText("Office Depot gives the warranty");
        row.findViewById(R.id.Button_approval).performClick();
        waitForDialog("Your decision has been saved");
        dialogClick("OK");

        // After OK the app returns to the list, where the PR-0001 card reads Approved under both
        // labels; each value is the text right after its label in the card's text list.
        assertTrue(next() instanceof Procurement_Requests);
        RecyclerView list = view(R.id.procure_recycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<String> card = card(list, "PR-0001");
        assertEquals("Approved", card.get(card.indexOf("Approval: ") + 1));
        assertEquals("Approved", card.get(card.indexOf("Status: ") + 1));
        JSONObject decision = server.store.row("procurement_approvers", 1);
        assertEquals("1", decision.optString("approve_status"));
        assertEquals("Office Depot gives the warranty", decision.optString("comments"));
        assertEquals("2", decision.optString("approved_qnum"));
        assertTrue(server.store.row("procurement_quotations", 2).optBoolean("approved"));
    }

    /** The Info tab by request and user: approval not required, one supplier, no right to see it. */
    @Test
    public void detailsFollowTheRequestAndTheUser() {
        // PR-0002 needs no approval, so the Info tab shows the Not Required message in place of
        // the approvers list.
        RecyclerView list = openList(USER, USER_PASSWORD);
        Activity listScreen = current;
        openRequest(list, "PR-0002");
        View info = tab(0);
        TextView message = info.findViewById(R.id.approval_info_msg);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Not Required", message.getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.recycle_approval_info).getVisibility());
        View suppliers = tab(2);
        waitFor(() -> texts(suppliers).contains("Office Depot"));
        // PR-0002 has one quotation, so asking for the second supplier only raises a toast.
        suppliers.findViewById(R.id.btnSupplier2_main).performClick();
        assertTrue(toasts().contains("No Second Supplier"));

        // The helpers act on current, so the detail screen is finished and current set back to the
        // list before the next card is tapped.
        current.finish();
        current = listScreen;
        openRequest(list, "PR-0003");
        // USER has no right to PR-0003, and dismissing the dialog leads back to the list.
        waitForDialog("You have not right previlege to access the page.");
        dialogClick("Ok");
        assertTrue(next() instanceof Procurement_Requests);
    }

    /** Decisions only where the server allows one, and never without a comment. */
    @Test
    public void approvalNeedsTheTurnAndAComment() {
        RecyclerView list = openList(ADMIN, ADMIN_PASSWORD);
        Activity listScreen = current;
        openRequest(list, "PR-0001");
        View row = decisionRow("Ada Admin");
        // With an empty comment box the press must stop in the app: the box shows an error, no
        // dialog opens and the store's approver row keeps a null approve_status.
        row.findViewById(R.id.Button_approval).performClick();
        idle();
        assertEquals("Please Enter Comment", String.valueOf(((EditText) row.findViewById(R.id.et_MessageBox)).getError()));
        assertNull(dialog());
        assertTrue(server.store.row("procurement_approvers", 1).isNull("approve_status"));

        current.finish();
        current = listScreen;
        openRequest(list, "PR-0003");
        // PR-0003 waits for Sam Support, so Ada Admin's row hides its decision block even though
        // she is an approver.
        View waiting = tab(0);
        waitFor(() -> texts(waiting).contains("Message : Waiting for the decision of Sam Support"));
        View adaRow = approverRow("Ada Admin");
        assertEquals(View.GONE, adaRow.findViewById(R.id.decision).getVisibility());
    }

    @Test
    public void logoutCancelledOnTheListCanBeAskedAgain() {
        openList(ADMIN, ADMIN_PASSWORD);
        // Cancelling must leave the drawer usable: the second logout request shows the dialog
        // again, and Ok leads to MainActivity.
        drawer(R.id.out);
        dialogClick("Cancel");
        drawer(R.id.out);
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void expiredSessionOnTheListLeadsToLogin() {
        signIn(ADMIN, ADMIN_PASSWORD);
        // Ending user 1's sessions in the store after sign-in makes the list's first request fail,
        // which the app answers with a login prompt and a return to MainActivity.
        server.store.logoutEverywhere(1);
        drawer(R.id.procurement_requests);
        assertTrue(next() instanceof Procurement_Requests);
        waitForDialog("Please login again");
        dialogClick("OK");
        assertTrue(next() instanceof MainActivity);
    }

    /** From the dashboard's drawer to the list of requests, once the first page is shown. */
    private RecyclerView openList(String email, String password) {
        signIn(email, password);
        drawer(R.id.procurement_requests);
        assertTrue(next() instanceof Procurement_Requests);
        RecyclerView list = view(R.id.procure_recycle);
        // The adapter is set and filled only after the reply arrives, so either a null or an empty
        // adapter means the first page is not loaded yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The tags of the list's rows, in the adapter's order. */
    private static List<String> tags(RecyclerView list) {
        List<String> tags = new ArrayList<>();
        // Every position is bound through bound(), so rows scrolled out of view are read as well
        // as visible ones.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            tags.add(((TextView) bound(list, i).findViewById(R.id.pro_tag)).getText().toString());
        }
        return tags;
    }

    /** The texts of the list's card for the request with the tag. */
    private static List<String> card(RecyclerView list, String tag) {
        // The card is found by the tag's position in tags(), then bound afresh and flattened to
        // its texts.
        return texts(bound(list, tags(list).indexOf(tag)));
    }

    @SuppressWarnings("unchecked")
    private static View bound(RecyclerView list, int position) {
        // A fresh holder of view type 0 is created and bound outside the RecyclerView's layout, so
        // the answer does not depend on which rows are on screen or recycled; every row is taken
        // to use view type 0.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps the list's card of the request with the tag and answers the detail screen. */
    private void openRequest(RecyclerView list, String tag) {
        int position = tags(list).indexOf(tag);
        // findViewHolderForAdapterPosition answers only holders that are laid out, so the row is
        // scrolled into view and the layout given a chance to run before the click.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(next() instanceof ProcurementRequestInfo);
    }

    /** Selects the detail screen's tab and answers its page. */
    private View tab(int index) {
        ((TabLayout) view(R.id.tabs)).getTabAt(index).select();
        idle();
        ViewPager pager = view(R.id.viewpager);
        // The pager adapter's getItem gives the fragment for the index, and its view exists only
        // once the pager has attached the page, hence the wait.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        waitFor(() -> page.getView() != null);
        return page.getView();
    }

    /** The Info tab's approver row with the name, once it is shown. */
    private View approverRow(String name) {
        RecyclerView approvers = tab(0).findViewById(R.id.recycle_approval_info);
        // find is called again after the wait because the lambda cannot hand its result out.
        waitFor(() -> find(approvers, name) != null);
        View row = find(approvers, name);
        // find answers the view holding the name, which sits somewhere inside a row; walking up
        // until the RecyclerView's direct child gives the whole row, so its other controls can be
        // looked up.
        while (row.getParent() != approvers) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The approver row of the signed-in user, once its decision block shows. */
    private View decisionRow(String name) {
        View row = approverRow(name);
        // The row can appear before its decision block is made visible, so the wait covers that
        // second step.
        waitFor(() -> row.findViewById(R.id.decision).getVisibility() == View.VISIBLE);
        return row;
    }
}
