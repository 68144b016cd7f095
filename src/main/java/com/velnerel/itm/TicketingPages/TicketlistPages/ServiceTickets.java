/*
 * Shows a paged, filterable list of service tickets inside a navigation-drawer activity, and lets
 * the user search, sort, open, create and swipe-delete tickets. onCreate checks the session token,
 * binds views and listeners, starts loadPermissions, and then restores the category saved under
 * title_save by calling one of the six show* methods. Each show* method sets hiddenFilterValue and
 * calls loadTickets. loadTickets posts the category, the search text, the sort values and the
 * filter keys stored in the myticketpref preferences, rebuilds ticketList and the adapter, and
 * records the paging flags. Scrolling to the last row then runs loadNextPage and loadMoreTickets,
 * which append later pages. Hidden TextViews and plain string fields carry state between these
 * steps, and onDestroy stops the three Volley queues.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.NagivationPages.MyitemsFolder.myitems;
import com.velnerel.itm.NagivationPages.Profilepagenoedit;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.NagivationPages.StatusBoard;
import com.velnerel.itm.NagivationPages.change_password;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketFilteringPackage.FilterDialogBase;
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.MainTicketFilter;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for three sources: adapter row taps arrive in onTicketClick, the order-by
 * popup menus arrive in onMenuItemClick, and filter dialog results arrive in onResult.
 */
public class ServiceTickets extends AppCompatActivity
        implements TicketListAdapter.OnTicketClickListener, PopupMenu.OnMenuItemClickListener, FilterDialogBase.FilterResultListener {

    /**
     * loadingDialog is replaced by a new instance on every full load and on every page load. The
     * callbacks dismiss whichever instance the field holds when they run. submitDialog covers only
     * the delete request.
     */
    public ProgressDialog loadingDialog, submitDialog;
    public RecyclerView ticketsRecycler;
    public TicketListAdapter ticketAdapter;
    /**
     * The one list shared by the adapter and both loaders. loadTickets empties it and refills it,
     * and loadMoreTickets appends to it. Because the adapter is built over this same instance, an
     * in-place append followed by notifyDataSetChanged is enough to show the new rows.
     */
    public ArrayList<TicketItem> ticketList;

    ImageView helpIcon, dropDownImage, navProfileImage, colorCodeView, refreshImage, addTicketImage, filterImage, searchImage;
    /**
     * hiddenOrderBy and hiddenSortingBy hold the sort state as text. loadTickets and
     * loadMoreTickets read them into order[id] and order[dir]. searchButton is disabled while a
     * search load runs and is re-enabled by the load callbacks.
     */
    TextView hiddenOrderBy, hiddenSortingBy,
            sortingOption1Text, sortingOption2Text, searchButton, loadingText, ticketTitleDropDown, filterAppliedText;
    /**
     * hiddenFilterValue holds the category code that show* methods write, such as "my-tickets" or
     * "closed", and it is sent as main_filter. orderByValueText is bound to the same view id as
     * hiddenOrderBy, so both fields name one TextView.
     */
    public TextView hiddenFilterValue, totalRecordsText, noTicketsText, orderByValueText, orderByFilterText;
    LinearLayout orderByFilterLayout, sortingLayout1, sortingLayout2, dropDownLayout;
    EditText searchEditText;
   /**
    * Whether this bar is visible decides, at request time, if the search box text is sent with a
    * list request.
    */
   private AppBarLayout searchBar;
    private BottomAppBar filterBottomBar;
    FloatingActionButton addFab;
    TextView navUserName;
    TextView navUserEmail;

    TextView titleText;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;

    /**
     * Points at the "myticketpref" file. That file holds the filter* values, filterAppliedtext,
     * title_save, ticket_filter_value and any custom category labels stored under keys such as "My
     * Tickets".
     */
    SharedPreferences ticketPrefs;

    /**
     * Each queue is created lazily the first time its request is made. ticketListQueue is created
     * only by loadTickets and is then reused by loadMoreTickets.
     */
    RequestQueue ticketListQueue, actionQueue, permissionQueue;

    /**
     * hasNextPage, hasPrevPage and currentPageIndex are copied as strings from each list response,
     * and only "1" in hasNextPage lets loadNextPage proceed. pageIndex is the index that
     * loadMoreTickets sends. selectedTicketId carries the delete target from confirmDelete to the
     * getParams of deleteTicket.
     */
    String hasNextPage, hasPrevPage, currentPageIndex, pageIndex, selectedTicketId, searchQuery;
    ActivityOptionsCompat transitionOptions;
    /**
     * Set to true by loadNextPage and back to false when the page response or error arrives. While
     * it is true, the scroll listener cannot start another page request.
     */
    boolean isPaging = false;

    /**
     * The entry chosen by animationIndex becomes the row layout animation on each full load. With
     * a single entry, the rotation in onCreate keeps the index at 0.
     */
    int[] layoutAnimations = {R.anim.layout_animation_right_to_left};
    int animationIndex = 0;
    /**
     * Holds the index of the next page to ask for. Every full reload resets it to 1. loadNextPage
     * increments it after queueing a page, and a failed page decrements it again.
     */
    int  pageNumber=1;

    /**
     * Asks for the next page when findLastVisibleItemPosition() equals the last index of ticketList and
     * isPaging is false. With 20 rows loaded the target is position 19. The check runs on every
     * scroll callback.
     */
    private void setupPagination() {
        ticketsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy) {
                super.onScrolled(recycler, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                if (!isPaging && layoutManager != null) {
                    // Both sides can be -1. An empty list gives size() - 1 = -1, and
                    // findLastVisibleItemPosition also returns -1 (RecyclerView.NO_POSITION) when
                    // no row is laid out. In that state the hasNextPage check inside loadNextPage
                    // is what stops a request.
                    if (layoutManager.findLastVisibleItemPosition() == ticketList.size() - 1) {
                        loadNextPage();
                    }
                }
            }
        });

    }

    /**
     * Proceeds only when the last response set is_next_index to "1". It writes "load_device" into
     * loadingText, which makes the getParams of loadMoreTickets add the index parameter, and it
     * copies pageNumber into pageIndex before incrementing. Trace: after a fresh load pageNumber
     * is 1, so the first scroll to the end sends index "1" and leaves pageNumber at 2, and the
     * next one sends "2".
     */
    private void loadNextPage() {
        if (hasNextPage.equalsIgnoreCase("1")) {
            loadingText.setText("load_device");
            pageIndex = String.valueOf(pageNumber);
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Checking The Ticket List");
            loadingDialog.show();
            // Set before the request is queued, so scroll callbacks that arrive while the page is
            // in flight pass over loadNextPage.
            isPaging = true;
            loadMoreTickets();
            // The request has already captured pageIndex, so this increment does not change it. If
            // the page fails, the error listener decrements pageNumber again, so the next scroll
            // asks for the same index.
            pageNumber++;
            Log.e("SITM","count"+pageNumber);
        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled. Cancel does nothing. OK resets the
     * DIALOG preferences, clears the login data and returns to MainActivity, finishing this
     * activity.
     */
    private void showLogoutDialog() {
        com.uikit.dialog.message.MessageDialog.Builder dialog = new com.uikit.dialog.message.MessageDialog.Builder(this);
        dialog.setTitle("Logout");
        dialog.setMessage("If you press ok , your account will be logout automatically");
        dialog.setNegativeButtonText("Cancel");
        dialog.setPositiveButtonColor("#CC0000");
        dialog.setPositiveButtonText("Ok");
        dialog.setNegativeButtonColor("#FFA9A7A8");
        dialog.setIconResource(R.drawable.lock_ani_red);
        dialog.setCancelable(false);
        dialog.setOnPositiveClicked(new com.uikit.dialog.message.DialogCallback() {
            @Override
            public void onClick() {
                // On commit an Editor applies clear() before any puts, whatever order they were
                // called in. The DIALOG file therefore ends up holding only firstStart = true.
                SharedPreferences.Editor editor = ServiceTickets.this.getSharedPreferences("DIALOG", MODE_PRIVATE).edit();
                editor.putBoolean("firstStart", Boolean.TRUE);
                editor.clear();
                editor.commit();
                // Login data is cleared before MainActivity starts, so the next screen reads an
                // empty session.
                SessionPrefs.getInstance().clearLoginPrefs(ServiceTickets.this.getApplicationContext());
                final Intent intent = new Intent(ServiceTickets.this, MainActivity.class);
                startActivity(intent);
                ServiceTickets.this.finish();
            }
        });
        dialog.setOnNegativeClicked(new com.uikit.dialog.message.DialogCallback() {
            @Override
            public void onClick() {
            }
        });
        dialog.build();
    }

    /**
     * Starts the items screen on top of this one without finishing this activity. The other open*
     * helpers below follow the same pattern.
     */
    private void openMyItems() {
        final Intent intent = new Intent(ServiceTickets.this, myitems.class);
        startActivity(intent);
    }

    /**
     * All six category methods use the same order: set hiddenFilterValue, reset pageNumber,
     * reload, hide the search bar, then set the title and drop-down text. loadTickets reads
     * hiddenFilterValue at the moment it is called, so the value must be set before the call.
     */
    private void showMyTickets() {
        hiddenFilterValue.setText("my-tickets");
        ticketList.clear();
        pageNumber=1;
        loadTickets();
        searchBar.setVisibility(View.GONE);
        // The title comes from ticketPrefs under the category label key and falls back to the
        // label itself. refreshTickets later matches this title text against the English labels.
        titleText.setText(ticketPrefs.getString("My Tickets", "My Tickets"));
        ticketTitleDropDown.setText("My Tickets");
    }

    /**
     * Same sequence as showMyTickets, with the main_filter value "not-assigned".
     */
    private void showNotAssignedTickets() {
        hiddenFilterValue.setText("not-assigned");
        ticketList.clear();
        pageNumber=1;
        loadTickets();

        searchBar.setVisibility(View.GONE);
        titleText.setText(ticketPrefs.getString("Not Assigned Tickets", "Not Assigned Tickets"));
        ticketTitleDropDown.setText("Not Assigned Tickets");
    }

    /**
     * Re-runs the category whose label equals the title, ignoring case. Stored filters stay in
     * place because resetFilterPrefs is not called here, unlike in the drop-down menu. If a label
     * saved in ticketPrefs differs from these literals, none matches and only the toast appears.
     */
    private void refreshTickets() {

        if (titleText.getText().toString().equalsIgnoreCase("All Tickets")) {
            showAllTickets();
        } else if (titleText.getText().toString().equalsIgnoreCase("My Tickets")) {
            showMyTickets();
        } else if (titleText.getText().toString().equalsIgnoreCase("Assigned Tickets")) {
            showAssignedTickets();
        } else if (titleText.getText().toString().equalsIgnoreCase("Not Assigned Tickets")) {
            showNotAssignedTickets();
        } else if (titleText.getText().toString().equalsIgnoreCase("Closed Tickets")) {
            showClosedTickets();
        } else if (titleText.getText().toString().equalsIgnoreCase("Spam Tickets")) {
            showSpamTickets();
        } else {
            Toast.makeText(this, "Can't refresh! Please press back button", Toast.LENGTH_SHORT).show();
        }
    }

    private void openRequestableDevices() {
        final Intent intent = new Intent(ServiceTickets.this, Requestable_devices.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh instance of this same activity on top of the current one.
     */
    private void openServiceTickets() {
        final Intent intent = new Intent(ServiceTickets.this, ServiceTickets.class);
        startActivity(intent);
    }

    /**
     * Runs a two-step tour of the order-by filter and the sort toggle. It then writes false to
     * ticlistBottomSheetShowCase, so the filter icon no longer starts the tour by itself. The help
     * icon can still call this method directly.
     */
    private void showFilterShowcase() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        PromptOptions<MaterialTapTargetPrompt.Builder> firstTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.tic_list_orderby_filter))
                .setPrimaryText("Step 1")
                .setSecondaryText("Use this to get filter labels")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary));

        sequence.addPrompt(firstTarget.create(), 3000);

        // The sequence is started after the first prompt is added, and the second prompt is added
        // to the running sequence afterwards.
        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> secondTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.tic_list_sorting_0))
                .setPrimaryText("Step 2")
                .setSecondaryText("Use this to sort in ascending & descending")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setBackButtonDismissEnabled(true);


        sequence.addPrompt(secondTarget, 3000);
        // The flag is written as soon as the tour starts, not when it finishes, so dismissing the
        // tour early still counts as shown.
        SharedPreferences.Editor editor = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE).edit();
        editor.putBoolean("ticlistBottomSheetShowCase", Boolean.FALSE);
        editor.apply();


    }

    /**
     * Runs a two-step tour of the search box and the search button. It records
     * ticlistSearchShowCase = false so that opening the search bar does not start it again.
     */
    private void showSearchShowcase() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        PromptOptions<MaterialTapTargetPrompt.Builder> firstTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.edit_text_search))
                .setPrimaryText("Step 1")
                .setSecondaryText("Enter the Ticket id or content to search")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary));

        sequence.addPrompt(firstTarget.create(), 3000);

        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> secondTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.goticketsearch))
                .setPrimaryText("Step 2")
                .setSecondaryText("Press this to search the given data")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setBackButtonDismissEnabled(true);
        sequence.addPrompt(secondTarget, 3000);

        SharedPreferences.Editor editor = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE).edit();
        editor.putBoolean("ticlistSearchShowCase", Boolean.FALSE);
        editor.apply();


    }

    /**
     * Runs a four-prompt tour covering the search box, the search button, the order-by filter and
     * the sort toggle. The help icon uses it when both the search bar and the filter bar are
     * visible. Unlike the other tours, it writes no DIALOG_BOX flag.
     */
    private void showFullTutorial() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        PromptOptions<MaterialTapTargetPrompt.Builder> firstTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.edit_text_search))
                .setSecondaryText("Enter the Ticket id or content to search")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary));

        sequence.addPrompt(firstTarget.create(), 3000);

        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> secondTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.goticketsearch))
                .setSecondaryText("Press this to search the given data")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary));

        sequence.addPrompt(((MaterialTapTargetPrompt.Builder) secondTarget).create(), 3000);
        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> thirdTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.tic_list_orderby_filter))
                .setSecondaryText("Use this to get filter labels")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary));

        sequence.addPrompt(thirdTarget.create(), 3000);

        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> fourthTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.tic_list_sorting_0))
                .setSecondaryText("Use this to sort-in ascending & descending")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#ffffff"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setBackButtonDismissEnabled(true);


        sequence.addPrompt(fourthTarget, 3000);

    }

    /**
     * Runs a seven-prompt tour: refresh, colour legend, help, category drop-down, add, filter and
     * search. It records ticlistShowCase = false. loadTickets starts it after a successful load
     * when the session's serviceTickets value is "1" and the flag is still true.
     */
    @TargetApi(23)
    private void showAdminShowcase() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        PromptOptions<MaterialTapTargetPrompt.Builder> firstTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.ic_refreshimage))
                .setSecondaryText("Use this to refresh the page")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_refresh);

        sequence.addPrompt(firstTarget.create(), 3000);

        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> secondTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.colorcode_view))
                .setSecondaryText("Use to know the ticket colour info")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_info);

        sequence.addPrompt(secondTarget.create(), 3000);
        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> thirdTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.tic_help_icon))
                .setSecondaryText("Use this to get the ticket intro tour again")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_help_white);

        sequence.addPrompt(thirdTarget.create(), 3000);

        sequence.show();

        // This is the only prompt in this tour with a rectangle focal. It highlights the category
        // drop-down, which the normal-user tour leaves out.
        PromptOptions<MaterialTapTargetPrompt.Builder> fourthTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.tickets_drop_down))
                .setSecondaryText("Use this to get dropdown to change my ticket to other ticket")

                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(Color.parseColor("#302e2e"))
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary));

        sequence.addPrompt(fourthTarget.create(), 3000);


        sequence.show();

        PromptOptions<MaterialTapTargetPrompt.Builder> fifthTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.service_ticket_add))
                .setSecondaryText("Use this to add ticket")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_positive_black);

        sequence.addPrompt(fifthTarget.create(), 3000);


        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> sixthTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.service_ticketlist_filter))
                .setSecondaryText("Use this to open the filter options")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_sortup_white);

        sequence.addPrompt(sixthTarget.create(), 3000);


        sequence.show();

        PromptOptions<MaterialTapTargetPrompt.Builder> seventhTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.service_ticketlist_search))
                .setSecondaryText("Use this to search the ticket")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_search)
                .setBackButtonDismissEnabled(true);

        sequence.addPrompt(seventhTarget, 3000);
        // The same DIALOG_BOX file holds all the tour flags. Each flag defaults to true when it is
        // absent.
        SharedPreferences.Editor editor = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE).edit();
        editor.putBoolean("ticlistShowCase", Boolean.FALSE);
        editor.apply();


    }

    /**
     * Runs the six-prompt tour for sessions whose serviceTickets value is "0". It skips the
     * drop-down prompt, because loadTickets hides that drop-down for these users. It records
     * ticlist_NormalUser_ShowCase = false.
     */
    private void showNormalUserShowcase() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        PromptOptions<MaterialTapTargetPrompt.Builder> firstTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.ic_refreshimage))
                .setSecondaryText("Use this to refresh the page")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_refresh);

        sequence.addPrompt(firstTarget.create(), 3000);

        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> secondTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.colorcode_view))
                .setSecondaryText("Use to know the ticket colour info")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_info);

        sequence.addPrompt(secondTarget.create(), 3000);
        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> thirdTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.tic_help_icon))
                .setSecondaryText("Use this to get the ticket intro tour again")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_help_white);

        sequence.addPrompt(thirdTarget.create(), 3000);

        sequence.show();

        PromptOptions<MaterialTapTargetPrompt.Builder> fifthTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.service_ticket_add))
                .setSecondaryText("Use this to add ticket")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_positive_black);

        sequence.addPrompt(fifthTarget.create(), 3000);


        sequence.show();


        PromptOptions<MaterialTapTargetPrompt.Builder> sixthTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.service_ticketlist_filter))
                .setSecondaryText("Use this to open the filter options")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_sortup_white);

        sequence.addPrompt(sixthTarget.create(), 3000);


        sequence.show();

        PromptOptions<MaterialTapTargetPrompt.Builder> seventhTarget = new MaterialTapTargetPrompt.Builder(ServiceTickets.this)
                .setTarget(findViewById(R.id.service_ticketlist_search))
                .setSecondaryText("Use this to search the ticket")

                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour(getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_search)
                .setBackButtonDismissEnabled(true);

        sequence.addPrompt(seventhTarget, 3000);
        SharedPreferences.Editor editor = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE).edit();
        editor.putBoolean("ticlist_NormalUser_ShowCase", Boolean.FALSE);
        editor.apply();


    }

    /**
     * Same sequence as showMyTickets, with the main_filter value "spam".
     */
    private void showSpamTickets() {

        hiddenFilterValue.setText("spam");
        ticketList.clear();
        pageNumber=1;
        loadTickets();

        searchBar.setVisibility(View.GONE);
        titleText.setText(ticketPrefs.getString("Spam Tickets", "Spam Tickets"));
        ticketTitleDropDown.setText("Spam Tickets");
    }

    private void openStatusBoard() {
        final Intent intent = new Intent(ServiceTickets.this, StatusBoard.class);
        startActivity(intent);
    }

    /**
     * Posts selectedTicketId as "id" to the delete endpoint, with a blocking progress dialog. The
     * reply's status picks the dialog: success, failure, danger or fail, each showing msg. Only
     * the OK button of the success dialog reloads, by starting a new ServiceTickets. Any other
     * status shows no dialog and only dismisses the progress dialog.
     */
    private void deleteTicket() {
        submitDialog = new ProgressDialog(ServiceTickets.this);
        submitDialog.setCancelable(false); // set cancelable to false
        submitDialog.setMessage("Loading, Please wait");
        submitDialog.show();
        // The header and parameter overrides below run inside Volley when the request is built, so
        // selectedTicketId must already be set when this method runs.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.deleteTicketUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        String message = jsonObj.getString("msg");
                        new AlertDialog.Builder(ServiceTickets.this)
                                .setIcon(R.drawable.ic_done_green)
                                .setTitle("Success")
                                .setCancelable(false)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Starts a new instance without animation on top of this
                                        // one. This activity is not finished, so back navigation
                                        // still passes through it.
                                        final Intent intent = new Intent(ServiceTickets.this, ServiceTickets.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(intent);

                                    }

                                })

                                .show();


                    }
                    if (jsonObj.getString("status").equalsIgnoreCase("failure")) {
                        String message = jsonObj.getString("msg");
                        new AlertDialog.Builder(ServiceTickets.this)
                                .setIcon(R.drawable.ic_close_red)
                                .setTitle("Failure")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })

                                .show();
                    }

                    if (jsonObj.getString("status").equalsIgnoreCase("danger")) {
                        String message = jsonObj.getString("msg");
                        new AlertDialog.Builder(ServiceTickets.this)
                                .setIcon(R.drawable.ic_report_problem_red)
                                .setTitle("Danger")
                                .setCancelable(false)
                                .setMessage(message)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })

                                .show();
                    }

                    if (jsonObj.getString("status").equalsIgnoreCase("fail")) {
                        String message = jsonObj.getString("msg");
                        new AlertDialog.Builder(ServiceTickets.this)
                                .setIcon(R.drawable.ic_close_red)
                                .setTitle("Fail")
                                .setMessage(message)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })

                                .show();
                    }

                    // Reached after any of the status dialogs is shown. If parsing throws, for
                    // example because status or msg is missing, the catch shows the timeout toast
                    // and also dismisses the progress dialog.
                    submitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ServiceTickets.this.getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    submitDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error first dismisses the progress dialog and shows one of three toasts.
                // Server and no-connection errors are told apart by type, and any other error gets
                // the timeout text.
                submitDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(ServiceTickets.this.getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(ServiceTickets.this.getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ServiceTickets.this.getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                // An authentication failure is detected by its class name in the error's string
                // form. It adds a dialog whose OK clears the "prefsave" preferences and returns to
                // MainActivity.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(ServiceTickets.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    SharedPreferences pref = ServiceTickets.this.getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.clear();
                                    editor.commit();

                                    final Intent intent = new Intent(ServiceTickets.this, MainActivity.class);
                                    startActivity(intent);
                                    ServiceTickets.this.finish();
                                }
                            })

                            .show();
                }
            }
        }
        ) {

            // All four requests in this activity send the same three headers: the session token,
            // the app token and a form-encoded content type.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String postType = "application/x-www-form-urlencoded";
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", postType);
                return headers;
            }

            // Sends only the id field, read from selectedTicketId when Volley builds the body.
            @Override
            protected Map<String, String> getParams() {
                //Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                //Adding All values to Params.
                params.put("id", selectedTicketId);
                return params;
            }
        };
        //Creating a Request Queue
        if (actionQueue == null) actionQueue = Volley.newRequestQueue(ServiceTickets.this);
        // A 2000 ms timeout with zero retries and a backoff of 1, so a delete that times out is
        // not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1f));
        stringRequest.setShouldCache(false);
        actionQueue.add(stringRequest);
    }

    private void openProfile() {
        final Intent intent = new Intent(ServiceTickets.this, Profilepagenoedit.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting. The ticket id is stored in selectedTicketId only when
     * OK is pressed, just before deleteTicket reads it. Cancel only shows a toast.
     */
    private void confirmDelete(final String ticketId) {

        new AlertDialog.Builder(ServiceTickets.this)

                .setTitle("Are you sure to delete the ticket ?")
                .setCancelable(false)

                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        selectedTicketId = ticketId;
                        deleteTicket();

                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(ServiceTickets.this, "CANCEL", Toast.LENGTH_LONG).show();
                            }
                        })


                .show();
    }


    /**
     * Same sequence as showMyTickets, with the main_filter value "assigned".
     */
    private void showAssignedTickets() {
        hiddenFilterValue.setText("assigned");
        ticketList.clear();
        pageNumber=1;
        loadTickets();

        searchBar.setVisibility(View.GONE);
        titleText.setText(ticketPrefs.getString("Assigned Tickets", "Assigned Tickets"));
        ticketTitleDropDown.setText("Assigned Tickets");

    }

    /**
     * Fetches the ticket configuration with a GET request. It copies strings from
     * action_controls.user_permission and action_controls.field into the TicketPermissions
     * singleton and saves that singleton. The swipe handler in onCreate reads ctrlDelete from it.
     */
    private void loadPermissions() {
        Request<String> ticketConfigRequest = new StringRequest(Request.Method.GET, ApiUrls.ticketConfigUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject top = new JSONObject(response);
                    JSONObject array2 = top.getJSONObject("action_controls");
                    JSONObject object2 = array2.getJSONObject("user_permission");

                    // getString throws on the first missing key. Fields assigned before that point
                    // keep their new values, but save is skipped and the exception is only
                    // printed.
                    TicketPermissions.getInstance().createForOthers = object2.getString("create_for_others");
                    TicketPermissions.getInstance().mergePrivilege = object2.getString("merge_privilege");
                    TicketPermissions.getInstance().ctrlTransfer = object2.getString("ctrl_transfer");
                    TicketPermissions.getInstance().ctrlAssign = object2.getString("ctrl_assign");
                    TicketPermissions.getInstance().ctrlDelete = object2.getString("ctrl_delete");
                    TicketPermissions.getInstance().ctrlSelfAssign = object2.getString("ctrl_self_assign");
                    TicketPermissions.getInstance().ctrlChangeCreator = object2.getString("ctrl_change_creator");

                    JSONObject object3 = array2.getJSONObject("field");
                    TicketPermissions.getInstance().euHidePriority = object3.getString("eu_hide_priority");
                    TicketPermissions.getInstance().euHideAssignedTo = object3.getString("eu_hide_assigned_to");
                    TicketPermissions.getInstance().euHideExpireAt = object3.getString("eu_hide_expire_at");
                    TicketPermissions.getInstance().euHideTat = object3.getString("eu_hide_tat");
                    // Runs only after all eleven values have been read.
                    TicketPermissions.getInstance().save(ServiceTickets.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only server, no-connection and timeout errors produce a toast here. Other errors
                // stay silent unless they are authentication failures.
                if (error instanceof ServerError) {
                    Toast.makeText(ServiceTickets.this.getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(ServiceTickets.this.getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ServiceTickets.this.getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(ServiceTickets.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    SharedPreferences pref = ServiceTickets.this.getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.clear();
                                    editor.commit();

                                    final Intent intent = new Intent(ServiceTickets.this, MainActivity.class);
                                    startActivity(intent);
                                    ServiceTickets.this.finish();
                                }
                            })

                            .show();
                }
            }
        })
        {

            // No getParams override here, because a GET request carries no form body.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String postType = "application/x-www-form-urlencoded";
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", postType);
                return headers;
            }

        };

        //Creating a Request Queue
        if (permissionQueue == null) permissionQueue = Volley.newRequestQueue(ServiceTickets.this);
        // Same single-attempt policy as the other requests. This one is queued on its own
        // permissionQueue.
        ticketConfigRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1f));
        ticketConfigRequest.setShouldCache(false);
        permissionQueue.add(ticketConfigRequest);
    }

    private void openChangePassword() {
        final Intent intent = new Intent(ServiceTickets.this, change_password.class);
        startActivity(intent);
    }

    /**
     * Opens the category menu anchored on the drop-down. Every item clears the stored filters
     * before loading, so changing category also drops custom labels, title_save and the filter
     * summary. An unknown id does nothing, but the method still reports the click as handled.
     */
    private void showStatusFilterMenu() {
        PopupMenu popup = new PopupMenu(ServiceTickets.this, dropDownLayout);
        popup.getMenuInflater().inflate(R.menu.service_tickets_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.all_tickets:
                        resetFilterPrefs();
                        showAllTickets();
                        break;
                    case R.id.my_tickets:
                        resetFilterPrefs();
                        showMyTickets();
                        break;
                    case R.id.assigned_tickets:
                        resetFilterPrefs();
                        showAssignedTickets();
                        break;
                    case R.id.not_assifned_tickets:
                        resetFilterPrefs();
                        showNotAssignedTickets();
                        break;
                    case R.id.closed_tickets:
                        resetFilterPrefs();
                        showClosedTickets();
                        break;
                    case R.id.spam_tickets:
                        resetFilterPrefs();
                        showSpamTickets();
                        break;


                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Asks the input method manager to close the keyboard for the focused view. When no view has
     * focus it does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showClosedTickets() {
        hiddenFilterValue.setText("closed");
        ticketList.clear();
        pageNumber=1;
        loadTickets();

        searchBar.setVisibility(View.GONE);
        titleText.setText(ticketPrefs.getString("Closed Tickets", "Closed Tickets"));
        ticketTitleDropDown.setText("Closed Tickets");
    }

    /**
     * Shows the colour legend menu. It uses MenuPopupHelper with forced icons so the menu items
     * show their icons, and it is shown through the helper rather than popup.show(). No click
     * listener is set, so choosing an item triggers nothing here.
     */
    private void showColorCodeMenu() {
        PopupMenu popup = new PopupMenu(this, colorCodeView);
        popup.inflate(R.menu.service_tic_colour_popup);
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), colorCodeView);

        menuHelper.setForceShowIcon(true);

        menuHelper.show();


    }

    private void openDashboard() {
        final Intent intent = new Intent(ServiceTickets.this, dashoard.class);
        startActivity(intent);
    }

    /**
     * Opens the detail screen for the tapped row. The position indexes ticketList directly, so the
     * list and the adapter must still match. The current title is passed as ticket_back_page, and
     * sourcePage is saved before the activity starts with a scene transition.
     */
    @Override
    public void onTicketClick(int position) {
        Intent ticketInfoIntent = new Intent(ServiceTickets.this, ServiceTicketsInfo.class);
        TicketItem clickedItem = ticketList.get(position);
        ticketInfoIntent.putExtra("ticket_back_page", titleText.getText().toString());
        String currentTicketId = clickedItem.getTicketId();
        ticketInfoIntent.putExtra("ticketID", currentTicketId);

        SelectedTicketData.getInstance().sourcePage = "Services_ticket_list";
        SelectedTicketData.getInstance().save(this);
        transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
        ContextCompat.startActivity(this, ticketInfoIntent, transitionOptions.toBundle());

    }

    /**
     * Handles the order-by popups by writing a code into orderByValueText. That is the same view
     * as hiddenOrderBy, so the code becomes order[id] on the next load. No reload happens here;
     * the sort toggles or a category change send the new code.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.tic_ticket_id:
                orderByValueText.setText("1");
                break;
            case R.id.tic_ticket_createdby:
                orderByValueText.setText("2");
                break;
            case R.id.tic_ticket_department:
                orderByValueText.setText("3");
                break;
            case R.id.tic_ticket_assignedto:
                orderByValueText.setText("5");
                break;
            case R.id.tic_ticket_createdon:
                orderByValueText.setText("6");
                break;
            case R.id.tic_ticket_updatedon:
                orderByValueText.setText("7");
                break;


            default:
                // Any other id is reported as unhandled, and the view is left unchanged.
                return false;
        }

        return true;
    }

    /**
     * Wipes every key in myticketpref, not only the filter values, and empties the filter summary
     * view. apply() writes to disk later but updates memory at once, so a loadTickets call right
     * after sees no filters.
     */
    private void resetFilterPrefs() {

        ticketPrefs = getSharedPreferences("myticketpref", MODE_PRIVATE);
        SharedPreferences.Editor editor = ticketPrefs.edit();
        filterAppliedText.setText("");
        editor.clear();
        editor.apply();


    }

    @Override
    public void onResult(Object filterResult) {
        Log.d("k9res", "onResult: " + filterResult.toString());
        if (filterResult.toString().equalsIgnoreCase("swiped_down")) {

        } else {

        }

    }


    /**
     * Does a full reload: shows a progress dialog, empties the list, and posts the current
     * category, search, sort and stored filters. The callbacks set the paging fields, rebuild the
     * adapter and may show a first-run tour. The filter, order and sort values are captured here,
     * so callers must set them before calling.
     */
    public void loadTickets() {
        hideKeyboard();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading ticket list...");
        loadingDialog.show();
        // The list is cleared and the adapter notified before the request goes out, so stale rows
        // disappear at once rather than when the reply arrives.
        ticketList.clear();
        // The emptied list's layout reports a scroll to its end, so paging waits for the reply.
        hasNextPage = "0";
        if (ticketAdapter != null) {
            ticketAdapter.notifyDataSetChanged();
        }
        final String statusValue = hiddenFilterValue.getText().toString().trim();

        final String orderId = hiddenOrderBy.getText().toString().trim();
        final String sortingBy = hiddenSortingBy.getText().toString().trim();


        //Creating a string request
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.ticketListsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.e("SITM", "ServiceTicketsJSON _ Response  = " + response);

                            JSONObject mainObject = new JSONObject(response);
                            // The filtered count is compared as a string. Only the exact text "0"
                            // shows the empty state together with the create-ticket dialog.
                            String filteredRecords = mainObject.getString("filtered");

                            // These fields feed loadNextPage. The scroll listener may start the
                            // next page only after they are copied here.
                            hasNextPage = mainObject.getString("is_next_index");
                            currentPageIndex = mainObject.getString("current_index");
                            hasPrevPage = mainObject.getString("is_prev_index");

                            totalRecordsText.setText("Available Records: " + filteredRecords);

                            // Any text other than "load_device" keeps the index parameter off the
                            // request. loadNextPage writes "load_device" again before each page
                            // request.
                            loadingText.setText("No");

                            if (filteredRecords.equalsIgnoreCase("0")) {
                                ticketsRecycler.setVisibility(View.GONE);
                                noTicketsText.setVisibility(View.VISIBLE);
                                noTicketsText.setText("No ticket is match with search data");
                                loadingDialog.dismiss();

                                // When nothing matches, this offers to open CreateTicket. Yes
                                // copies the search box text into SelectedTicketData.subject
                                // first, so the new ticket's subject can be filled from the
                                // search.
                                new AlertDialog.Builder(ServiceTickets.this)
                                        .setIcon(R.drawable.ic_error_outline_yellow)
                                        .setTitle("Ticket Not Found")
                                        .setMessage("Given ticket data not found. Do you want to create new ticket ?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                searchButton.setEnabled(true);
                                                SelectedTicketData.getInstance().subject = searchEditText.getText().toString();
                                                SelectedTicketData.getInstance().save(ServiceTickets.this);
                                                Intent intent = new Intent(ServiceTickets.this, CreateTicket.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(intent);

                                            }
                                        })

                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                })


                                        .show();

                            }

                        } catch (Exception e) {
                            // The two parse blocks are independent. A failure reading the paging
                            // fields above still lets the row-building block below run.
                            e.printStackTrace();
                        }


                        try {

                            JSONObject obj = new JSONObject(response);
                            JSONArray newArray = obj.getJSONArray("data");

                            // The visibility changes sit inside the loop, so the list view appears
                            // only when at least one row is present.
                            for (int i = 0; i < newArray.length(); i++) {

                                JSONObject object = newArray.getJSONObject(i);

                                ticketsRecycler.setVisibility(View.VISIBLE);
                                noTicketsText.setVisibility(View.GONE);

                                // Every field is required. A missing key throws, ends the loop,
                                // and leaves the rows already added in the list; the catch below
                                // then handles it.
                                String statusColour = object.getString("color_code");
                                String subject = object.getString("subject");
                                String ticketId = object.getString("id");
                                String createdBy = object.getString("creator_name");
                                String dept = object.getString("dep_name");
                                String problemCat = object.getString("prob_cat");
                                String problemSubCat = object.getString("sub_cat");
                                String createdOn = object.getString("created_at_format");
                                String lastUpdateOn = object.getString("updated_at_format");
                                String status = object.getString("status");
                                String tatHrs = object.getString("tat_hrs");
                                String priority = object.getString("priority");
                                String expiryDate = object.getString("tat_expire_format");
                                String is_Starred = object.getString("is_starred");
                                String closeDate = object.getString("closed_at_format");
                                String isMerge = object.getString("is_merge_primary");
                                String mergeId = object.getString("merge_primary");
                                String assignedTo = object.getString("assigned_to_name");
                                String spamTicket = object.getString("spam");

                                // The argument order of TicketItem is fixed. The colour comes
                                // after lastUpdateOn, and the starred flag comes before
                                // expiryDate.
                                ticketList.add(new TicketItem(
                                        subject,
                                        ticketId,
                                        createdBy,
                                        dept,
                                        problemCat,
                                        problemSubCat,
                                        createdOn,
                                        lastUpdateOn,
                                        statusColour,
                                        status,
                                        tatHrs,
                                        priority,
                                        is_Starred,
                                        expiryDate,
                                        closeDate,
                                        isMerge,
                                        mergeId,
                                        assignedTo,
                                        spamTicket
                                ));


                            }

                            // An empty data array shows the empty state without the create-ticket
                            // dialog. That dialog depends only on the filtered count.
                            if (newArray.length() <= 0) {
                                ticketsRecycler.setVisibility(View.GONE);
                                noTicketsText.setVisibility(View.VISIBLE);
                                noTicketsText.setText("No ticket is match with search data");
                                loadingDialog.dismiss();

                                searchButton.setEnabled(true);
                            }

                            // A new adapter is built on every full load over the same ticketList.
                            // It therefore needs the click listener again, and loadMoreTickets
                            // reuses this adapter.
                            ticketAdapter = new TicketListAdapter(ServiceTickets.this, ticketList);
                            ticketsRecycler.setAdapter(ticketAdapter);
                            ticketAdapter.setOnTicketClickListener(ServiceTickets.this);
                            loadingDialog.dismiss();

                            searchButton.setEnabled(true);


                            // The layout animation is attached and scheduled after the data
                            // change, so the rows of this reload play the entry animation.
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ServiceTickets.this, layoutAnimations[animationIndex]);
                            ticketsRecycler.setLayoutAnimation(controller);
                            ticketAdapter.notifyDataSetChanged();
                            ticketsRecycler.scheduleLayoutAnimation();


                            // A serviceTickets value of "0" hides the category drop-down and
                            // starts the normal-user tour once. A value of "1" below starts the
                            // admin tour once, and the category stays switchable.
                            if (SessionPrefs.getInstance().serviceTickets.equals("0")) {
                                ticketTitleDropDown.setVisibility(View.GONE);
                                dropDownLayout.setVisibility(View.GONE);
                                dropDownImage.setVisibility(View.GONE);
                                SharedPreferences appVersion = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                                boolean showcase = appVersion.getBoolean("ticlist_NormalUser_ShowCase", true);
                                if (showcase) {
                                    showNormalUserShowcase();
                                }

                            }

                            if (SessionPrefs.getInstance().serviceTickets.equals("1")) {
                                SharedPreferences appVersion = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);


                                boolean showcase = appVersion.getBoolean("ticlistShowCase", true);
                                if (showcase) {


                                    showAdminShowcase();
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            // Row parsing errors show the exception text in a toast and unblock
                            // the progress dialog and the search button.
                            Toast.makeText(getApplicationContext(), "Sorry !" + e, Toast.LENGTH_LONG).show();
                            loadingDialog.dismiss();
                            searchButton.setEnabled(true);

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed and search re-enabled before the error is
                        // classified. Here a missing connection is matched by class name in the
                        // error's text, while a server error is matched by type.
                        loadingDialog.dismiss();
                        searchButton.setEnabled(true);
                        if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                        // An authentication failure clears "prefsave" and leaves for MainActivity
                        // once the dialog's OK is pressed.
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(ServiceTickets.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            SharedPreferences pref = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.clear();
                                            editor.commit();

                                            final Intent intent = new Intent(ServiceTickets.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })

                                    .show();
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String postType = "application/x-www-form-urlencoded";
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", postType);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                //Creating Map String Params.
                Map<String, String> paramsMap = new HashMap<String,String>();
                // An empty category leaves main_filter out of the form instead of sending it
                // blank.
                if (statusValue.length() > 0)
                    paramsMap.put("main_filter", statusValue);
                // statusValue, orderId and sortingBy were captured when loadTickets ran. The
                // search bar state, the search box and ticketPrefs, by contrast, are read here,
                // whenever this method runs. The search is sent only while the bar is visible and
                // the box is not empty.
                if (searchBar.getVisibility() == View.VISIBLE && searchEditText.getText().toString().length() > 0)
                    paramsMap.put("search", searchEditText.getText().toString());

                // order[id] is only sent together with order[dir]. Trace with the onCreate
                // defaults: sortingBy "2" and orderId "7" send order[dir]=2 and order[id]=7.
                if (sortingBy.length() > 0) {
                    paramsMap.put("order[dir]", sortingBy);
                    if (orderId.length() > 0)
                        paramsMap.put("order[id]", orderId);
                }

                // Each filter is sent under its filters[...] key only when the stored value is
                // non-empty, and the value is sent as stored. The preference keys and the form
                // keys differ, for example filterByDate becomes filters[based_on].
                if (ticketPrefs.getString("filterStatus", "").length() > 0) {
                    paramsMap.put("filters[status]", ticketPrefs.getString("filterStatus", ""));
                }
                if (ticketPrefs.getString("filterPriority", "").length() > 0) {
                    paramsMap.put("filters[priority]", ticketPrefs.getString("filterPriority", ""));
                }
                if (ticketPrefs.getString("filterByDate", "").length() > 0) {
                    paramsMap.put("filters[based_on]", ticketPrefs.getString("filterByDate", ""));
                }
                if (ticketPrefs.getString("filterFromDate", "").length() > 0) {
                    paramsMap.put("filters[from_date]", ticketPrefs.getString("filterFromDate", ""));
                }
                if (ticketPrefs.getString("filterToDate", "").length() > 0) {
                    paramsMap.put("filters[to_date]", ticketPrefs.getString("filterToDate", ""));
                }
                if (ticketPrefs.getString("filterDepartment", "").length() > 0) {
                    paramsMap.put("filters[department]", ticketPrefs.getString("filterDepartment", ""));
                }
                if (ticketPrefs.getString("filterProblemCategory", "").length() > 0) {
                    paramsMap.put("filters[problem_category]", ticketPrefs.getString("filterProblemCategory", ""));
                }
                if (ticketPrefs.getString("filterProblemSubCategory", "").length() > 0) {
                    paramsMap.put("filters[sub_category]", ticketPrefs.getString("filterProblemSubCategory", ""));
                }
                if (ticketPrefs.getString("filterTicketHandler", "").length() > 0) {
                    paramsMap.put("filters[ticket_handlers]", ticketPrefs.getString("filterTicketHandler", ""));
                }
                if (ticketPrefs.getString("filterCreatorLogger", "").length() > 0) {
                    paramsMap.put("filters[based_on_cre_log]", ticketPrefs.getString("filterCreatorLogger", ""));
                }
                if (ticketPrefs.getString("filterSelectCreatorLogger", "").length() > 0) {
                    paramsMap.put("filters[ticket_creator]", ticketPrefs.getString("filterSelectCreatorLogger", ""));
                }
                if (ticketPrefs.getString("filterDevice", "").length() > 0) {
                    paramsMap.put("filters[device]", ticketPrefs.getString("filterDevice", ""));
                }


                Log.i("SITM", "ServiceTicketsJSON status :  " + ticketPrefs.getString("filterStatus", "") +
                        " priority :  " + ticketPrefs.getString("filterPriority", "") +
                        " based_on :  " + ticketPrefs.getString("filterByDate", "") +
                        " from_date :  " + ticketPrefs.getString("filterFromDate", "") +
                        " to_date :  " + ticketPrefs.getString("filterToDate", "") +
                        " department :  " + ticketPrefs.getString("filterDepartment", "") +
                        " problem_category :  " + ticketPrefs.getString("filterProblemCategory", "") +
                        " sub_category :  " + ticketPrefs.getString("filterProblemSubCategory", "") +
                        " ticket_handlers :  " + ticketPrefs.getString("filterTicketHandler", "") +
                        " based_on_cre_log :  " + ticketPrefs.getString("filterCreatorLogger", "") +
                        " ticket_creator :  " + ticketPrefs.getString("filterSelectCreatorLogger", "") +
                        " device :  " + ticketPrefs.getString("filterDevice", ""));

                return paramsMap;
            }
        };

        //Creating a Request Queue
        if (ticketListQueue == null) ticketListQueue = Volley.newRequestQueue(this);
        //Adding that String Request to the Request Queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1f));
        stringRequest.setShouldCache(false);
        // The queue is created lazily just above. loadMoreTickets adds to it without a null check,
        // so a full load must have run first.
        ticketListQueue.add(stringRequest);
    }

    /**
     * Opens the dashboard instead of the default back behaviour. super is not called, so this
     * activity is not finished and stays in the back stack.
     */
    @Override
    public void onBackPressed() {

        final Intent welcomePage = new Intent(ServiceTickets.this, dashoard.class);
        startActivity(welcomePage);
    }

    /**
     * Without a usable session token, the method jumps to the splash screen in a fresh task and
     * does nothing else. Otherwise it binds views, sets listeners, loads permissions and restores
     * the last category. The order matters: ticketList, hiddenOrderBy and hiddenSortingBy must
     * exist before the first show* call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_tickets);
        // The three checks are joined with the non-short-circuit |, so all three are evaluated.
        // Any one being true, such as the text "null", sends the user to the splash screen.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent splash = new Intent(getApplicationContext(), Splashpage.class);
            // The clear-task and new-task flags start the splash screen in a fresh task, and
            // finish() closes this instance too.
            splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splash);
            finish();
        } else {

            Toolbar toolbar = findViewById(R.id.toolbar_servicetickets);
            setSupportActionBar(toolbar);
           Toolbar toolbar1 = findViewById(R.id.toolbar_servicetickets1);
            // The second setSupportActionBar call replaces the first as the action bar. The drawer
            // toggle below is still tied to the first toolbar.
            setSupportActionBar(toolbar1);



            // The status bar is coloured only on API 21 and above, where setStatusBarColor exists
            // and the translucent flag must be cleared for it to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
            }


            // Moves to the next animation, wrapping to 0. With one entry, length - 1 is 0, so the
            // test fails and the index stays 0.
            if (animationIndex < layoutAnimations.length - 1) {
                animationIndex++;
            } else {
                animationIndex = 0;
            }

            //start-nav-drawer
            drawerLayout = findViewById(R.id.dl);
            // The toggle listens to the drawer, and syncState sets the hamburger icon to match the
            // drawer's current state.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            navigationView = findViewById(R.id.nv);
            View hView = navigationView.getHeaderView(0);
            navUserName = hView.findViewById(R.id.nav_user_name);
            navProfileImage = hView.findViewById(R.id.nav_imageprofile);
            navUserEmail =hView.findViewById(R.id.user_email_data);
            // The drawer header shows the user name and email from the session.
            navUserName.setText(SessionPrefs.getInstance().username);
            navUserEmail.setText(SessionPrefs.getInstance().email);
            //end-nav-drawer

            colorCodeView = findViewById(R.id.colorcode_view);

            refreshImage = findViewById(R.id.ic_refreshimage);
            orderByValueText = findViewById(R.id.tic_list_hide_order_by);
            loadingText = findViewById(R.id.loadingtickets);
            dropDownLayout = findViewById(R.id.tickets_drop_down);
            ticketTitleDropDown = findViewById(R.id.ticket_title_dropDown);
            dropDownImage = findViewById(R.id.tickets_drop_down_image);
            addTicketImage = findViewById(R.id.service_ticket_add);
            filterImage = findViewById(R.id.service_ticketlist_filter);
            searchImage = findViewById(R.id.service_ticketlist_search);
            addFab = findViewById(R.id.tic_list_fab);
            titleText = findViewById(R.id.titlename);
            filterAppliedText = findViewById(R.id.filter_applied);


            // The filter summary saved by the filter screen is shown on start, and it survives
            // until resetFilterPrefs clears the file.
            ticketPrefs = getSharedPreferences("myticketpref", MODE_PRIVATE);
            filterAppliedText.setText(ticketPrefs.getString("filterAppliedtext", ""));

            Log.i("SITM", "Filter text : " + ticketPrefs.getString("filterAppliedtext", ""));
            Log.i("SITM", "Data 1 : " + ticketPrefs.getString("filterStatus", ""));

            // Saves the current title as ticket_filter_value in myticketpref, then opens
            // MainTicketFilter. loadTickets later reads its filter* keys from that same preference
            // file.
            addFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ticketPrefs = getSharedPreferences("myticketpref", MODE_PRIVATE);

                    SharedPreferences.Editor editor = ticketPrefs.edit();

                    editor.putString("ticket_filter_value", titleText.getText().toString());

                    editor.apply();
                    final Intent intent = new Intent(ServiceTickets.this, MainTicketFilter.class);
                    startActivity(intent);
                }
            });

            helpIcon = findViewById(R.id.tic_help_icon);
            helpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Asks before replaying a tour. Unlike the automatic triggers, the chosen tour
                    // runs even if its DIALOG_BOX flag is already false.
                    new AlertDialog.Builder(ServiceTickets.this)
                            .setIcon(R.drawable.ic_help_yellow)
                            .setTitle("User Guide")
                            .setMessage("If you want to show the intro tour again ?")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The checks run in this order. Both bars visible gives the
                                    // full tour, then search only, then filter only, then the tour
                                    // for the session's serviceTickets value. A value that is
                                    // neither "0" nor "1" shows no tour.
                                    if (searchBar.getVisibility() == View.VISIBLE && filterBottomBar.getVisibility() == View.VISIBLE) {
                                        showFullTutorial();
                                    } else if (searchBar.getVisibility() == View.VISIBLE) {
                                        showSearchShowcase();
                                    } else if (filterBottomBar.getVisibility() == View.VISIBLE) {
                                        showFilterShowcase();
                                    } else if (SessionPrefs.getInstance().serviceTickets.equals("0")) {
                                        showNormalUserShowcase();


                                    } else if (SessionPrefs.getInstance().serviceTickets.equals("1")) {
                                        showAdminShowcase();


                                    }

                                }
                            })

                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })


                            .show();
                }
            });

            // The add icon opens CreateTicket directly. The floating button opens the filter
            // screen instead.
            addTicketImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(ServiceTickets.this, CreateTicket.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });


            // Toggles the filter bar. The filter tour is checked on every click, including clicks
            // that hide the bar, until its flag has been cleared.
            filterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (filterBottomBar.getVisibility() == View.VISIBLE) {
                        filterBottomBar.setVisibility(View.GONE);
                    } else {
                        filterBottomBar.setVisibility(View.VISIBLE);
                    }
                    SharedPreferences appVersion = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                    boolean showcase = appVersion.getBoolean("ticlistBottomSheetShowCase", true);
                    if (showcase) {
                        showFilterShowcase();
                    }

                }
            });

            // Toggles the search bar and closes the keyboard when hiding it. Hiding does not
            // reload; the next load simply stops sending the search text, because getParams checks
            // this bar's visibility.
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchBar.getVisibility() == View.VISIBLE) {
                        searchBar.setVisibility(View.GONE);
                        hideKeyboard();
                    } else {
                        searchBar.setVisibility(View.VISIBLE);
                        SharedPreferences appVersion = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                        boolean showcase = appVersion.getBoolean("ticlistSearchShowCase", true);
                        if (showcase) {
                            showSearchShowcase();
                        }

                    }
                }
            });

            dropDownLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStatusFilterMenu();
                }
            });


            // These views are bound after the listeners above that use them. That works because
            // those listeners run only on later clicks, when the fields are set.
            searchBar = findViewById(R.id.service_ticket_list_search);
            searchEditText = findViewById(R.id.edit_text_search);
            searchButton = findViewById(R.id.goticketsearch);
            filterBottomBar = findViewById(R.id.service_ticket_list_filter);

            orderByFilterLayout = findViewById(R.id.tic_list_orderby_filter);
            orderByFilterText = findViewById(R.id.tic_list_orderby_filter1);
            // The layout and its text label open the same order-by menu, and both deliver clicks
            // to this activity's onMenuItemClick.
            orderByFilterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popup = new PopupMenu(ServiceTickets.this, orderByFilterLayout);
                    popup.setOnMenuItemClickListener(ServiceTickets.this);
                    popup.inflate(R.menu.ticket_list_popup_orderby_filter);
                    popup.show();
                }
            });

            orderByFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popup = new PopupMenu(ServiceTickets.this, orderByFilterText);
                    popup.setOnMenuItemClickListener(ServiceTickets.this);
                    popup.inflate(R.menu.ticket_list_popup_orderby_filter);
                    popup.show();
                }
            });
            // Started before the first list load. The two requests run on separate queues, so
            // their replies may arrive in either order.
            loadPermissions();
            ticketsRecycler = findViewById(R.id.service_tickets_recycle);
            ticketsRecycler.setHasFixedSize(true);
            ticketsRecycler.setLayoutManager(new LinearLayoutManager(this));
            // Created before setupPagination and the category restore below, both of which use it.
            ticketList = new ArrayList<>();
            hiddenFilterValue = findViewById(R.id.hidevalues1);
            totalRecordsText = findViewById(R.id.total_requestable);
            noTicketsText = findViewById(R.id.notickets);


            final LinearLayout searchLayout = findViewById(R.id.search_layout);


            // Makes RecyclerView Items Swipable (12 = swipe left or right)
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 12) {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    // Redraws the swiped row, so it is back in place whether or not it is deleted.
                    ticketAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                    // The row view's tag is taken as the ticket id. Deletion is offered only when
                    // the permission value is "1"; otherwise a toast explains that the ticket
                    // cannot be deleted.
                    if (TicketPermissions.getInstance().ctrlDelete.equalsIgnoreCase("1")) {
                        confirmDelete((String) viewHolder.itemView.getTag());

                    } else {
                        Toast.makeText(ServiceTickets.this, "You can't delete ticket", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Drag is disabled, so rows can only be swiped, not reordered.
                    return false;
                }
            });
            itemTouchHelper.attachToRecyclerView(ticketsRecycler);

            // An empty query marks the box with an error and focuses it, and no request is made. A
            // non-empty query disables the button until the load callbacks enable it again.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchQuery = searchEditText.getText().toString();
                    // Cleared before the query is checked, so even an empty query stops paging
                    // until a new response sets the flag.
                    hasNextPage = "0";

                    if (searchQuery.length() == 0) {
                        searchEditText.setError(Html.fromHtml("<font color='red'>Please Enter Ticket Data</font>"));
                        searchEditText.requestFocus();
                    } else {
                        ticketList.clear();
                        searchButton.setEnabled(false);
                        loadTickets();
                        // loadTickets does not read pageNumber, so resetting it after the call
                        // works the same as resetting it before.
                        pageNumber=1;
                    }

                }
            });

            // Registered once. The listener then checks isPaging and the list size on every
            // scroll.
            setupPagination();

            sortingLayout1 = findViewById(R.id.tic_list_sorting_0);
            sortingOption1Text = findViewById(R.id.tic_list_sorting_01);
            sortingLayout2 = findViewById(R.id.tic_list_sorting_1);
            sortingOption2Text = findViewById(R.id.tic_list_sorting_11);
            hiddenOrderBy = findViewById(R.id.tic_list_hide_order_by);
            // Default sort state for the first load: order id "7", the same code the updated-on
            // menu item writes, and direction "2". Both are set before the category restore below,
            // which triggers the first load.
            hiddenOrderBy.setText("7");
            hiddenSortingBy = findViewById(R.id.tic_list_hide_sorting_by);
            hiddenSortingBy.setText("2");


            // Setting direction "1" reloads from page 1 and swaps this toggle for its counterpart.
            // The text view inside it has the same handler.
            sortingLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sorting is applied only while an order id is present.
                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("1");
                        ticketList.clear();
                        pageNumber=1;
                        loadTickets();
                        sortingLayout1.setVisibility(View.GONE);
                        sortingLayout2.setVisibility(View.VISIBLE);
                    }


                }
            });

            sortingOption1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("1");
                        ticketList.clear();
                        pageNumber=1;
                        loadTickets();
                        sortingLayout1.setVisibility(View.GONE);
                        sortingLayout2.setVisibility(View.VISIBLE);
                    }


                }
            });

            // The reverse toggle: it sets direction "2", reloads, and shows the first toggle
            // again.
            sortingLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("2");
                        ticketList.clear();
                        pageNumber=1;
                        loadTickets();
                        sortingLayout2.setVisibility(View.GONE);
                        sortingLayout1.setVisibility(View.VISIBLE);
                    }
                }
            });

            sortingOption2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("2");
                        ticketList.clear();
                        pageNumber=1;
                        loadTickets();
                        sortingLayout2.setVisibility(View.GONE);
                        sortingLayout1.setVisibility(View.VISIBLE);
                    }
                }
            });



            ticketPrefs = getSharedPreferences("myticketpref", MODE_PRIVATE);



            // Restores the last category by comparing each category's label (stored or default)
            // with title_save, ignoring case. The first match wins. If nothing matches, the method
            // falls back to My Tickets.
            if (ticketPrefs.getString("All Tickets", "All Tickets").equalsIgnoreCase(ticketPrefs.getString("title_save", ""))) {
                Log.i("SITM", "Success : " + ticketPrefs.getString("title_save", ""));
                showAllTickets();
            } else if (ticketPrefs.getString("My Tickets", "My Tickets").equalsIgnoreCase(ticketPrefs.getString("title_save", ""))) {
                Log.i("SITM", "Success : " + ticketPrefs.getString("title_save", ""));
                showMyTickets();
            } else if (ticketPrefs.getString("Assigned Tickets", "Assigned Tickets").equalsIgnoreCase(ticketPrefs.getString("title_save", ""))) {
                Log.i("SITM", "Success : " + ticketPrefs.getString("title_save", ""));
                showAssignedTickets();
            } else if (ticketPrefs.getString("Not Assigned Tickets", "Not Assigned Tickets").equalsIgnoreCase(ticketPrefs.getString("title_save", ""))) {
                Log.i("SITM", "Success : " + ticketPrefs.getString("title_save", ""));
                showNotAssignedTickets();
            } else if (ticketPrefs.getString("Closed Tickets", "Closed Tickets").equalsIgnoreCase(ticketPrefs.getString("title_save", ""))) {
                Log.i("SITM", "Success : " + ticketPrefs.getString("title_save", ""));
                showClosedTickets();
            } else if (ticketPrefs.getString("Spam Tickets", "Spam Tickets").equalsIgnoreCase(ticketPrefs.getString("title_save", ""))) {
                Log.i("SITM", "Success : " + ticketPrefs.getString("title_save", ""));
                showSpamTickets();
            } else {
                showMyTickets();
                Log.e("SITM", "Default My Tickets");

            }



            // The profile image is loaded only when the stored URL is longer than 4 characters.
            // Picasso fits and centre-crops it into the header image.
            if (SessionPrefs.getInstance().profileImg.length()>4) {

                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(SessionPrefs.getInstance().profileImg);
                request.fit();
                request.centerCrop();
                request.into(navProfileImage);
            }




            // The keyboard's search action runs the same path as tapping the search button,
            // including its empty-query check.
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });


            // Each destination is opened and its menu item disabled, which blocks a second tap
            // from opening it twice. onResume enables all items again.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    int id = item.getItemId();
                    item.setEnabled(true);

                    switch (id) {
                        case R.id.home:
                            openDashboard();
                            break;
                        case R.id.profile:
                            openProfile();
                            break;
                        case R.id.service_tickets:
                            openServiceTickets();
                            break;
                        case R.id.requestable_devices:
                            openRequestableDevices();
                            break;
                        case R.id.my_items:
                            openMyItems();
                            break;
                        case R.id.status_board:
                            openStatusBoard();
                            break;
                        case R.id.change_password:
                            openChangePassword();
                            break;
                        // Logout and unknown ids return before the disable step, so those items
                        // stay tappable.
                        case R.id.out:
                            showLogoutDialog();
                            return true;
                        default:
                            return true;
                    }

                    item.setEnabled(false);
                    return true;
                }
            });


            colorCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showColorCodeMenu();
                }
            });


            // Refresh re-runs the current category with the filters already stored.
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshTickets();
                }
            });
        }
    }

    /**
     * Appends the next page to ticketList without clearing it. It relies on loadTickets having
     * created ticketListQueue and ticketAdapter, and on loadNextPage having set pageIndex,
     * loadingText and loadingDialog.
     */
    public void loadMoreTickets() {

        hideKeyboard();
        final String statusValue = hiddenFilterValue.getText().toString().trim();
        final String orderId = hiddenOrderBy.getText().toString().trim();
        final String sortingBy = hiddenSortingBy.getText().toString().trim();


        //Creating a string request
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.ticketListsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // isPaging is cleared before parsing, so even an unreadable page lets
                            // the scroll listener try again.
                            isPaging = false;

                            JSONObject mainObject = new JSONObject(response);

                            // The paging flags are refreshed from this page. When is_next_index is
                            // no longer "1", later scrolls to the end do nothing.
                            hasNextPage = mainObject.getString("is_next_index");
                            currentPageIndex = mainObject.getString("current_index");
                            hasPrevPage = mainObject.getString("is_prev_index");

                            loadingText.setText("No");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {

                            JSONObject obj = new JSONObject(response);
                            JSONArray newArray = obj.getJSONArray("data");

                            // Rows are appended after the existing ones. If a key is missing, the
                            // rows added before the failure stay in the list.
                            for (int i = 0; i < newArray.length(); i++) {

                                JSONObject object = newArray.getJSONObject(i);

                                ticketsRecycler.setVisibility(View.VISIBLE);
                                noTicketsText.setVisibility(View.GONE);

                                String statusColour = object.getString("color_code");
                                String subject = object.getString("subject");
                                String ticketId = object.getString("id");
                                String createdBy = object.getString("creator_name");
                                String dept = object.getString("dep_name");
                                String problemCat = object.getString("prob_cat");
                                String problemSubCat = object.getString("sub_cat");
                                String createdOn = object.getString("created_at_format");
                                String lastUpdateOn = object.getString("updated_at_format");
                                String status = object.getString("status");
                                String tatHrs = object.getString("tat_hrs");
                                String priority = object.getString("priority");
                                String expiryDate = object.getString("tat_expire_format");
                                String is_Starred = object.getString("is_starred");
                                String closeDate = object.getString("closed_at_format");
                                String isMerge = object.getString("is_merge_primary");
                                String mergeId = object.getString("merge_primary");
                                String assignedTo = object.getString("assigned_to_name");
                                String spamTicket = object.getString("spam");

                                ticketList.add(new TicketItem(
                                        subject,
                                        ticketId,
                                        createdBy,
                                        dept,
                                        problemCat,
                                        problemSubCat,
                                        createdOn,
                                        lastUpdateOn,
                                        statusColour,
                                        status,
                                        tatHrs,
                                        priority,
                                        is_Starred,
                                        expiryDate,
                                        closeDate,
                                        isMerge,
                                        mergeId,
                                        assignedTo,
                                        spamTicket
                                ));


                            }
                            // The existing adapter sees the appended rows through the shared list.
                            // If no full load has built the adapter yet, this throws and the catch
                            // shows the toast.
                            ticketAdapter.notifyDataSetChanged();
                            ticketAdapter.setOnTicketClickListener(ServiceTickets.this);
                            loadingDialog.dismiss();

                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Sorry !" + e, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            loadingDialog.dismiss();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page unblocks paging and takes pageNumber back by one, so the
                        // same index is requested again on the next scroll to the end.
                        isPaging = false;
                        pageNumber--;
                        loadingDialog.dismiss();
                        if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(ServiceTickets.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            SharedPreferences pref = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.clear();
                                            editor.commit();

                                            final Intent intent = new Intent(ServiceTickets.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })

                                    .show();
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String postType = "application/x-www-form-urlencoded";
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", postType);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                //Creating Map String Params.
                Map<String, String> paramsMap = new HashMap<String,String>();
                if (statusValue.length() > 0)
                    paramsMap.put("main_filter", statusValue);
                if (searchBar.getVisibility() == View.VISIBLE && searchEditText.getText().toString().length() > 0)
                    paramsMap.put("search", searchEditText.getText().toString());

                if (sortingBy.length() > 0) {
                    paramsMap.put("order[dir]", sortingBy);
                    if (orderId.length() > 0)
                        paramsMap.put("order[id]", orderId);
                }

                // The index is added only for page requests flagged by loadNextPage, and it is
                // read from pageIndex when Volley builds the body.
                if (loadingText.getText().toString().equalsIgnoreCase("load_device"))
                    paramsMap.put("index", pageIndex);


                if (ticketPrefs.getString("filterStatus", "").length() > 0) {
                    paramsMap.put("filters[status]", ticketPrefs.getString("filterStatus", ""));
                }
                if (ticketPrefs.getString("filterPriority", "").length() > 0) {
                    paramsMap.put("filters[priority]", ticketPrefs.getString("filterPriority", ""));
                }
                if (ticketPrefs.getString("filterByDate", "").length() > 0) {
                    paramsMap.put("filters[based_on]", ticketPrefs.getString("filterByDate", ""));
                }
                if (ticketPrefs.getString("filterFromDate", "").length() > 0) {
                    paramsMap.put("filters[from_date]", ticketPrefs.getString("filterFromDate", ""));
                }
                if (ticketPrefs.getString("filterToDate", "").length() > 0) {
                    paramsMap.put("filters[to_date]", ticketPrefs.getString("filterToDate", ""));
                }
                if (ticketPrefs.getString("filterDepartment", "").length() > 0) {
                    paramsMap.put("filters[department]", ticketPrefs.getString("filterDepartment", ""));
                }
                if (ticketPrefs.getString("filterProblemCategory", "").length() > 0) {
                    paramsMap.put("filters[problem_category]", ticketPrefs.getString("filterProblemCategory", ""));
                }
                if (ticketPrefs.getString("filterProblemSubCategory", "").length() > 0) {
                    paramsMap.put("filters[sub_category]", ticketPrefs.getString("filterProblemSubCategory", ""));
                }
                if (ticketPrefs.getString("filterTicketHandler", "").length() > 0) {
                    paramsMap.put("filters[ticket_handlers]", ticketPrefs.getString("filterTicketHandler", ""));
                }
                if (ticketPrefs.getString("filterCreatorLogger", "").length() > 0) {
                    paramsMap.put("filters[based_on_cre_log]", ticketPrefs.getString("filterCreatorLogger", ""));
                }
                if (ticketPrefs.getString("filterSelectCreatorLogger", "").length() > 0) {
                    paramsMap.put("filters[ticket_creator]", ticketPrefs.getString("filterSelectCreatorLogger", ""));
                }
                if (ticketPrefs.getString("filterDevice", "").length() > 0) {
                    paramsMap.put("filters[device]", ticketPrefs.getString("filterDevice", ""));
                }


                Log.i("SITM", "ServiceTicketsJSON 22 status :  " + ticketPrefs.getString("filterStatus", "") +
                        " priority :  " + ticketPrefs.getString("filterPriority", "") +
                        " based_on :  " + ticketPrefs.getString("filterByDate", "") +
                        " from_date :  " + ticketPrefs.getString("filterFromDate", "") +
                        " to_date :  " + ticketPrefs.getString("filterToDate", "") +
                        " department :  " + ticketPrefs.getString("filterDepartment", "") +
                        " problem_category :  " + ticketPrefs.getString("filterProblemCategory", "") +
                        " sub_category :  " + ticketPrefs.getString("filterProblemSubCategory", "") +
                        " ticket_handlers :  " + ticketPrefs.getString("filterTicketHandler", "") +
                        " based_on_cre_log :  " + ticketPrefs.getString("filterCreatorLogger", "") +
                        " ticket_creator :  " + ticketPrefs.getString("filterSelectCreatorLogger", "") +
                        " device :  " + ticketPrefs.getString("filterDevice", ""));

                return paramsMap;
            }
        };

        // Same single-attempt policy. This request is queued on the queue that loadTickets
        // created.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1f));
        stringRequest.setShouldCache(false);
        ticketListQueue.add(stringRequest);
    }

    /**
     * Same sequence as showMyTickets, with the main_filter value "all-tickets". It also re-opens
     * ticketPrefs before reading the title label.
     */
    public void showAllTickets() {
        hiddenFilterValue.setText("all-tickets");
        ticketList.clear();
        pageNumber=1;
        loadTickets();

        searchBar.setVisibility(View.GONE);

        ticketPrefs = getSharedPreferences("myticketpref", MODE_PRIVATE);
        titleText.setText(ticketPrefs.getString("All Tickets", "All Tickets"));
        ticketTitleDropDown.setText("All Tickets");


    }

    /**
     * Enables every drawer item again after returning from a screen opened through the drawer.
     * navigationView is null when onCreate went to the splash screen, so the loop is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(true);
            }
        }
    }

    /**
     * Stops each queue that was created, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (actionQueue != null) actionQueue.stop();
        if (permissionQueue != null) permissionQueue.stop();
        if (ticketListQueue != null) ticketListQueue.stop();
        super.onDestroy();
    }
}
