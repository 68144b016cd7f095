package com.velnerel.itm.openpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstStartAsksForTheSiteAddress() {
        launch();
        assertTrue(next() instanceof LandingPage);
        click(R.id.site_url_continue);
        assertEquals("Please enter your site address", String.valueOf(((android.widget.EditText) view(R.id.site_url)).getError()));
        type(R.id.site_url, server.address() + "/");
        click(R.id.site_url_continue);
        assertTrue(next() instanceof MainActivity);
        assertEquals(server.address() + "/api/login", ApiUrls.loginUrl);
    }

    @Test
    public void logInOpensTheDashboard() {
        Object dash = signIn(USER, USER_PASSWORD);
        assertTrue(dash instanceof dashoard);
        assertEquals("uma", SessionPrefs.getInstance().username);
    }
}
