/*
 * Walks the app's screens one after another against a running site server. It first prints the
 * sign-in accounts from the server's store, then builds Splashpage from a MAIN intent. After that
 * it alternates show, which renders and saves the current screen, with follow, which waits for the
 * next started activity, until none starts. The server is stopped in the finally block whatever
 * happens.
 */
package com.velnerel.itm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velnerel.itm.openpages.Splashpage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import itmserver.SiteServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Pstart, not part of the plain test run): starts the stand-in
 * site server on -Dserver.port (8080 when not set), prints its address and the seed's sign-in
 * accounts, launches Splashpage as the launcher does and follows each activity that the app
 * starts, printing each screen's class and visible texts and writing its picture to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SiteServer server = SiteServer.start(Integer.getInteger("server.port", 8080));
        try {
            System.out.println("Site server: " + server.address() + " (type it as the site address)");
            // Each account line gets the (admin) suffix only when the user's admin field reads 1.
            for (JSONObject user : server.store.list("users")) {
                System.out.println("  sign in as " + user.getString("email") + " / " + user.getString("password")
                        + ("1".equals(user.optString("admin")) ? " (admin)" : ""));
            }
            File screens = new File(System.getProperty("screens.dir", "target/screens"));
            screens.mkdirs();
            Activity screen = Robolectric.buildActivity(Splashpage.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            // Pictures are numbered from 1 in the order the screens appear, so the n-ClassName.png
            // files sort in visiting order.
            for (int n = 1; screen != null; n++) {
                show(screen, new File(screens, n + "-" + screen.getClass().getSimpleName() + ".png"));
                screen = follow();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the app's timers and replies run for a while; answers the activity it starts, if any. */
    private static Activity follow() throws Exception {
        // Up to 50 rounds, each advancing the main looper's clock by 100 ms and then sleeping 100
        // ms of real time so replies from other threads can be posted; after about 5 s of looper
        // time with no new activity the walk ends.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The intent's component names the class, which is built with that same intent so
                // it sees its extras; a class that is not an Activity makes asSubclass throw.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, next).setup().get();
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity screen, File picture) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen " + screen.getClass().getName() + ": " + AppTest.texts(root));
        // A view not yet measured has width or height 0, and createBitmap rejects zero sizes, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Drawing the decor view onto a canvas yields real pixels because the class runs in native
        // graphics mode.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + picture);
    }
}
