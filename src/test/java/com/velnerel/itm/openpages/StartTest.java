/*
 * Robolectric tests that drive the app from its first start through the site address, login,
 * session restore and loss on restart, logout, password reset by a mailed code, the user and admin
 * dashboards, a barcode scan and an unauthorized reply. Each test works through helpers inherited
 * from AppTest against a server whose store holds the site's rows. Several tests change that store
 * before or during a flow to bring about a case, such as removing a reset code or logging a user
 * out everywhere. A test acts on the current screen and then takes the activity the app started
 * with next(), so its calls of next() must follow the order in which the app opens screens;
 * assertNoNext() is used after actions that must leave the user where they are.
 */
package com.velnerel.itm.openpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.ForgetPasswordpage.OTP;
import com.velnerel.itm.ForgetPasswordpage.OTpChangePassword;
import com.velnerel.itm.R;
import com.velnerel.itm.ScannedBarcodeActivity;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTest {

    @Test
    public void firstStartAsksForTheSiteAddress() {
        launch();
        assertTrue(next() instanceof LandingPage);
        click(R.id.site_url_continue);
        // Continuing with an empty field must put the error on the field itself, and no screen may
        // open.
        assertEquals("Please enter your site address", String.valueOf(((EditText) view(R.id.site_url)).getError()));
        assertNoNext();
        // The trailing slash is typed on purpose: the login URL asserted below has one slash
        // before api, so the app must not double it when it appends the path.
        type(R.id.site_url, server.address() + "/");
        click(R.id.site_url_continue);
        assertTrue(next() instanceof MainActivity);
        assertEquals(server.address() + "/api/login", ApiUrls.loginUrl);
    }

    @Test
    public void logInWithTheRightPasswordOnly() {
        launch();
        next();
        type(R.id.site_url, server.address());
        click(R.id.site_url_continue);
        Activity login = next();
        type(R.id.login_email, USER);
        type(R.id.login_password, "wrong");
        click(R.id.login_button);
        waitForToast("Invalid password");
        assertNoNext();
        // A wrong password shows a toast only; the login screen stays open so the user can try
        // again.
        assertFalse(login.isFinishing());

        assertTrue(logIn(USER, USER_PASSWORD) instanceof dashoard);
        SessionPrefs session = SessionPrefs.getInstance();
        assertEquals("Uma User", session.firstName + " " + session.lastName);
        assertEquals(USER, session.email);
        assertEquals("0", session.admin);
        assertEquals("1", session.serviceTickets);
        assertEquals("2", session.companyId);
        // The session and the myPref file are checked separately and are expected to differ here:
        // companyId is "2" in the session, while myPref holds company_id "1" and location_id "2".
        assertEquals("2", login.getSharedPreferences("myPref", 0).getString("location_id", ""));
        assertEquals("1", login.getSharedPreferences("myPref", 0).getString("company_id", ""));
        // The saved token must be one the server still maps to a user, not just any non-empty
        // value.
        assertTrue(server.store.userByToken(session.token) != null);
    }

    @Test
    public void laterStartLogsInAgainUntilTheSiteForgetsTheToken() throws Exception {
        signIn(USER, USER_PASSWORD);
        restart();
        // With a stored token, a restart skips the site and login screens and goes straight to the
        // dashboard.
        assertTrue(next() instanceof dashoard);
        assertEquals("uma", SessionPrefs.getInstance().username);
        assertEquals(server.address() + "/api/login", ApiUrls.loginUrl);

        // Id 2 is USER's row, the same row whose password the reset test reads; dropping its
        // tokens makes the stored token stale for the next start.
        server.store.logoutEverywhere(2);
        restart();
        waitForDialog("Please login again");
        assertTrue(dialogTexts().contains("Your session has expired"));
        dialogClick("OK");
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void logOutLeadsToTheLoginAndTheNextStartToTheSiteAddress() throws Exception {
        signIn(USER, USER_PASSWORD);
        drawer(R.id.out);
        waitForDialog("Logout");
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
        // The default "x" tells a missing key apart from an emptied one: the test needs the token
        // key kept but set to "".
        assertEquals("", current.getSharedPreferences("myPref", 0).getString("token", "x"));
        restart();
        // After a logout the next start asks for the site address again, unlike a restart with a
        // live token.
        assertTrue(next() instanceof LandingPage);
    }

    @Test
    public void forgotPasswordSetsANewPasswordByTheMailedCode() throws Exception {
        assertTrue(forgotPassword() instanceof OTP);
        String code = server.store.rows("password_resets").getJSONObject(0).getString("code");

        // Whatever the mailed code is, the typed one differs from it: a code of 1234 gets 4321,
        // any other code gets 1234.
        type(R.id.firstPinView, code.equals("1234") ? "4321" : "1234");
        click(R.id.button_verification);
        waitForDialog("The code is wrong or has expired");
        dialogClick("Ok");
        assertNoNext();

        type(R.id.firstPinView, code);
        click(R.id.button_verification);
        assertTrue(next() instanceof OTpChangePassword);
        type(R.id.textNewPassword, "fresh-pass");
        type(R.id.textConfirmPassword, "fresh-pass");
        click(R.id.submitPassBtn);
        assertTrue(next() instanceof MainActivity);
        // The test expects the store to hold the new password exactly as typed.
        assertEquals("fresh-pass", server.store.user(2).getString("password"));

        type(R.id.login_email, USER);
        type(R.id.login_password, USER_PASSWORD);
        click(R.id.login_button);
        // The old password must now be rejected before the new one is tried.
        waitForToast("Invalid password");
        assertTrue(logIn(USER, "fresh-pass") instanceof dashoard);
    }

    /** From the first start to the code screen that "forgot password" opens for the user. */
    private Activity forgotPassword() {
        launch();
        next();
        type(R.id.site_url, server.address());
        click(R.id.site_url_continue);
        next();
        type(R.id.login_email, USER);
        // Only the email is typed before asking for a reset, so the code is sent for that address.
        click(R.id.forgot_password);
        return next();
    }

    @Test
    public void aCodeThatExpiresBeforeTheNewPasswordLeavesTheFormUsable() {
        forgotPassword();
        type(R.id.firstPinView, server.store.list("password_resets").get(0).optString("code"));
        click(R.id.button_verification);
        assertTrue(next() instanceof OTpChangePassword);
        // Removing the reset row after the code was accepted makes it expire between the two
        // screens.
        server.store.rows("password_resets").remove(0);
        type(R.id.textNewPassword, "fresh-pass");
        type(R.id.textConfirmPassword, "fresh-pass");
        click(R.id.submitPassBtn);
        waitForToast("Could not update your password");
        // The failure is a toast, not a dialog, so the new-password form stays usable for another
        // try.
        assertTrue(dialog() == null);
    }

    @Test
    public void aPhoneWithoutBluetoothStillReportsItsPlatform() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Turning off Bluetooth support checks that reporting the platform does not depend on it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        signIn(USER, USER_PASSWORD);
        waitFor(() -> !server.store.list("app_platforms").isEmpty());
    }

    @Test
    public void userDashboardCountsTheUsersItemsAndOpensARecentTicket() {
        signIn(USER, USER_PASSWORD);
        waitForText("Laptop does not boot");
        assertEquals("2", text(R.id.total_device_count));
        assertEquals("1", text(R.id.total_accessories_count));
        assertEquals("1", text(R.id.total_licences_count));
        assertEquals("1", text(R.id.total_components_count));
        // Uma's open tickets: one critical, one medium, one low; one resolved of four
        assertEquals("1", text(R.id.ticket_critical));
        assertEquals("0", text(R.id.ticket_high));
        assertEquals("1", text(R.id.ticket_low));
        assertEquals("1", text(R.id.tot_resolved));
        // Four tickets with one resolved leave 3 not resolved.
        assertEquals("3", text(R.id.tot_not_resolved));
        assertEquals(View.VISIBLE, view(R.id.myitem_card).getVisibility());
        assertEquals(View.GONE, view(R.id.admin_card).getVisibility());

        RecyclerView records = view(R.id.recycle_view_device);
        assertEquals(6, records.getAdapter().getItemCount());
        RecyclerView tickets = view(R.id.recycle_view_ticket);
        assertEquals(4, tickets.getAdapter().getItemCount());
        // The first row is the ticket with id 2, which the info screen receives as the extra
        // ticketdashID.
        tickets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity info = next();
        assertTrue(info instanceof ServiceTicketsInfo);
        assertEquals("2", info.getIntent().getStringExtra("ticketdashID"));
    }

    @Test
    public void adminDashboardCountsTheWholeSite() throws Exception {
        // Accessory row 3 is assigned to user 2 before sign-in, so the admin's available accessory
        // count must not include it.
        server.store.row("accessories", 3).put("assigned_to", 2);
        signIn(ADMIN, ADMIN_PASSWORD);
        waitForText("Email server down");
        assertEquals(View.VISIBLE, view(R.id.admin_card).getVisibility());
        assertEquals("10", text(R.id.total_admin_device_count));
        assertEquals("2", text(R.id.total_admin_readyto_deploy_count));
        assertEquals("3", text(R.id.total_admin_licences_count));
        assertEquals("4", text(R.id.assets_in_inventory_count));
        assertEquals("4", text(R.id.total_accessory_count));
        assertEquals("1", text(R.id.avail_accessory_count));
        assertEquals("2", text(R.id.open_tickets_count));
        assertEquals("1", text(R.id.tickets_onhold_count));
        assertEquals("2", text(R.id.tickets_waiting_for_response_count));
    }

    @Test
    public void aScannedCodeComesBackIntoTheDashboardSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn(ADMIN, ADMIN_PASSWORD);
        click(R.id.openbarcode);
        Activity scanner = next();
        assertTrue(scanner instanceof ScannedBarcodeActivity);
        // The detector is read from the scanner's private field so the helper can feed it a code
        // as if the camera had seen it.
        scan(ReflectionHelpers.getField(scanner, "barcodeDetector"), "LAP-0003");
        // Peeking leaves the intent queued, so next() below still opens the dashboard it starts.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("LAP-0003", back.getStringExtra("display_Value"));
        next();
        assertTrue(current instanceof dashoard);
        assertEquals("LAP-0003", text(R.id.edt_search_main));
        assertEquals(View.VISIBLE, view(R.id.scan_toolbar).getVisibility());
    }

    @Test
    public void anUnauthorizedReplyLeadsBackToTheLogin() {
        signIn(USER, USER_PASSWORD);
        server.store.logoutEverywhere(2);
        drawer(R.id.home);
        // Going home from the drawer opens a new screen, whose request then meets the revoked
        // token.
        next();
        waitForDialog("Unauthorized Access");
        dialogClick("Ok");
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void aUserWithoutTicketsSeesZeroTicketCounts() throws Exception {
        // The loop removes from the end because removing from a JSON array shifts later rows down:
        // going forward over four rows would remove indexes 0 and 1 and leave two.
        for (int i = server.store.rows("tickets").length() - 1; i >= 0; i--) {
            server.store.rows("tickets").remove(i);
        }
        signIn(USER, USER_PASSWORD);
        // A filled device count marks that the dashboard has loaded before the empty ticket counts
        // are checked.
        waitFor(() -> ((TextView) view(R.id.total_device_count)).getText().length() > 0);
        assertEquals("0", text(R.id.ticket_critical));
        assertEquals("0", text(R.id.ticket_low));
        // The toast list is the failure message, so a failing run shows which toasts appeared.
        assertFalse(toasts().toString(), toasts().stream().anyMatch(t -> t.contains("Connection TimeOut")));
    }
}
