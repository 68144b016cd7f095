/*
 * Base class for the Robolectric tests. Before each test it replaces the app's singletons by
 * reflection, registers Picasso's content provider and starts a SiteServer, and after the test it
 * stops the server. The helpers drive the app the way a user would. launch and next create
 * activities from the intents the app fires. type, click, drawer and dialogClick act on the
 * current screen, then run the main looper so posted work happens. waitFor polls in real time
 * because Volley replies come from other threads. texts, toasts and dialogTexts read the screen
 * for assertions and for the timeout message.
 */
package com.velnerel.itm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.Detector;
import com.squareup.picasso.PicassoProvider;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.data.prefs.DashboardPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.Splashpage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import itmserver.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shared steps of the tests: a fresh site server, the app from its launcher activity, typing,
 * clicking, waiting for Volley, following the activity that the app starts, reading dialogs and
 * toasts. Each test starts from a clean app: the app's singletons are made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The login pairs the tests sign in with, one per role.
     */
    public static final String ADMIN = "admin@itm.test", ADMIN_PASSWORD = "admin123";
    public static final String USER = "user@itm.test", USER_PASSWORD = "user123";

    /** The app's process-wide singletons, each held in a static field named instance. */
    private static final String[] SINGLETONS = {
            "data.AuditPrefs", "data.BudgetPrefs", "data.prefs.DashboardPrefs", "data.prefs.SessionPrefs",
            "data.ProcurementPrefs", "data.RequestPrefs", "data.SearchDetailPrefs", "data.CustomFieldKeys",
            "data.ForgotPasswordPrefs", "ForgetPasswordpage.OTP", "picker.AppSessionStore", "picker.DeviceFormState",
            "picker.AppConfig", "DeviceCategories.DeviceCheckinandCheckout.CheckinCheckoutStore",
            "NewScannerActivities.scanprefs.ScanPrefs",
            "TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences",
            "TicketingPages.TicketlistPages.FilteringPages.TicketFilterStore",
            "TicketingPages.TicketlistPages.SelectedTicketData", "TicketingPages.TicketlistPages.TicketPermissions"};

    /** The camera device (a test takes it with @Config(shadows = Lens.class)): ShadowCamera's, but the picture is handed in by the test, not an empty one. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        /**
         * Set when a preview starts, so a test can reach the camera the app opened.
         */
        public static Camera opened;
        /**
         * Holds the app's jpeg callback. takePicture never calls it, so the test must call it with
         * its own bytes to deliver a picture.
         */
        public static Camera.PictureCallback picture;
        @RealObject
        Camera real;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            opened = real;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter callback runs at once, while the raw callback is dropped.
            if (shutter != null) {
                shutter.onShutter();
            }
            picture = jpeg;
        }
    }

    protected SiteServer server;
    /** The activity that the last step opened. */
    protected Activity current;

    @Before
    public void startServer() throws Exception {
        // Runs first, so the provider and the app see fresh singletons.
        resetApp();
        // Android creates the manifest's content providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velnerel.itm.com.squareup.picasso");
        server = SiteServer.start(0);
    }

    /** Makes the app's singletons anew, as a new process of the app would find them. */
    protected static void resetApp() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.velnerel.itm." + name);
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            java.lang.reflect.Constructor<?> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            instance.set(null, make.newInstance());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches Splashpage as the launcher does and lets its timer run. */
    protected Activity launch() {
        current = Robolectric.buildActivity(Splashpage.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Advances the paused main looper's clock by four seconds without real waiting, which runs
        // every delayed post due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return current;
    }

    /** Starts the app again as a new process: the saved files stay, the singletons are new. */
    protected Activity restart() throws Exception {
        // The old activity is finished before the singletons are replaced, and the files written
        // so far stay in place.
        current.finish();
        resetApp();
        return launch();
    }

    /** Hands the codes to the detector's processor, as the camera's barcode reader would. */
    protected void scan(Detector<Barcode> detector, String... codes) throws Exception {
        SparseArray<Barcode> found = new SparseArray<>();
        for (String code : codes) {
            Barcode barcode = new Barcode();
            barcode.displayValue = code;
            barcode.rawValue = code;
            // The keys are 0, 1, 2 and so on, in the order the codes are given.
            found.put(found.size(), barcode);
        }
        // Finds whichever field of Detector has the Processor type and delivers the detections to
        // it. If no field matches, nothing is delivered and no error is raised.
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) field.get(detector);
                // The last argument marks the detector as operational.
                processor.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
            }
        }
        // Runs the UI work the processor posted.
        idle();
    }

    /** From the first start to the dashboard: the site address, then the login. */
    protected Activity signIn(String email, String password) {
        launch();
        // The first next() takes the screen Splashpage starts on a fresh start. The second, after
        // Continue, takes the login screen that LandingPage starts.
        next();
        type(R.id.site_url, server.address());
        click(R.id.site_url_continue);
        next();
        return logIn(email, password);
    }

    /**
     * On the login screen: types the email and password and waits for the dashboard and its loads
     * (counters, common data, priorities, currency, filter options), which later screens read.
     */
    protected Activity logIn(String email, String password) {
        type(R.id.login_email, email);
        type(R.id.login_password, password);
        click(R.id.login_button);
        Activity dashboard = next();
        // Waits until all five loads have stored their results, since later screens read these
        // values without loading them again.
        waitFor(() -> DashboardPrefs.getInstance().dashboardJson != null && DashboardPrefs.getInstance().licenseJson != null
                && SessionPrefs.getInstance().ticketsArray != null && SessionPrefs.getInstance().priorities != null
                && !SessionPrefs.getInstance().currency.isEmpty());
        return dashboard;
    }

    /** Waits for the activity that the app starts next, creates it as Android does and answers it. */
    protected Activity next() {
        // peek waits without using up the intent, and getNext then takes it, so the following call
        // waits for the start after this one.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and the rest of the usual start, as Android would
            // for the started intent.
            current = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure.
            throw new AssertionError(e);
        }
        idle();
        return current;
    }

    /** Asserts that the app starts no activity while its pending work runs. */
    protected void assertNoNext() {
        // Runs due work first, so starts that are already posted are counted.
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue("started " + intent, intent == null);
    }

    /** Runs what is due on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 15 s) for the condition, letting Volley's replies reach the main looper. */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline uses real time, because Volley delivers its replies from its own threads
        // rather than from the paused looper clock.
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; screen " + (current == null ? null : current.getClass().getSimpleName())
                        + " shows " + texts(current == null ? null : current.getWindow().getDecorView())
                        + "; toasts " + toasts() + "; dialog " + dialogTexts());
            }
            try {
                // Sleeping gives Volley's threads time to work, and idle then runs the replies
                // they posted to the main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits until the current screen shows the text. */
    protected void waitForText(String text) {
        // current is read again at every poll, so this also works after the screen changes. Any
        // text that contains the given text as a substring matches.
        waitFor(() -> texts(current.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    /** Waits until a toast with the text has been shown. */
    protected void waitForToast(String text) {
        waitFor(() -> toasts().stream().anyMatch(t -> t.contains(text)));
    }

    /** Waits until a dialog with the text is showing. */
    protected void waitForDialog(String text) {
        waitFor(() -> dialogTexts().stream().anyMatch(t -> t.contains(text)));
    }

    protected <T extends View> T view(int id) {
        // findViewById returns null when the id is not on this screen, and the assertion names the
        // resource and the screen.
        T view = current.findViewById(id);
        assertNotNull("no view " + current.getResources().getResourceEntryName(id) + " on " + current.getClass().getSimpleName(), view);
        return view;
    }

    /** Picks an item of the current screen's drawer (its NavigationView, R.id.nv). */
    protected void drawer(int item) {
        NavigationView nav = view(R.id.nv);
        // Runs the item's menu action with flags 0, as a tap on it would.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    protected void type(int id, String text) {
        EditText field = view(id);
        // setText fires the field's text watchers, and idle runs the work they post.
        field.setText(text);
        idle();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) view(id)).getText());
    }

    /** Lays the view out on a phone-sized screen, 1080 wide and as high as given, and answers it. */
    public static <T extends View> T layOut(T view, int height) {
        // Both sizes are EXACTLY, so the view gets 1080 by height however it asks to be sized; the
        // layout then places it at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    /** The texts of the visible TextViews (buttons and fields included) below the view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE, INVISIBLE or GONE, hides its whole subtree, and empty texts
        // are skipped. Texts are collected depth-first in child order.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of every toast shown so far, the styled ones included. */
    protected static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Reads the shadow's private "text" field by name. Toasts with a custom view have no
            // text there, so their view is searched instead.
            CharSequence text = ReflectionHelpers.getField(shadowOf(toast), "text");
            if (text != null) {
                texts.add(text.toString());
            } else {
                texts.addAll(texts(toast.getView()));
            }
        }
        return texts;
    }

    /** The dialog that is showing now; null when there is none. */
    protected static Dialog dialog() {
        // Only the most recent dialog is looked at. Once it is dismissed the method returns null,
        // even if an earlier dialog is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog that is showing: title, message, list and buttons. */
    protected static List<String> dialogTexts() {
        Dialog dialog = dialog();
        // Returns an empty list when no dialog is showing, so waitForDialog keeps polling instead
        // of failing at once.
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the button (or any view) with that text in the dialog that is showing. */
    protected void dialogClick(String label) {
        Dialog dialog = dialog();
        assertNotNull("no dialog", dialog);
        View button = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no " + label + " in " + dialogTexts(), button);
        button.performClick();
        idle();
    }

    /** The visible view whose text is the label, ignoring case. */
    protected static View find(View view, String label) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text, ignoring case, so "OK" finds "ok" but "OK" does not find "OK
        // then". waitForText, by contrast, matches substrings. The first match depth-first wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
