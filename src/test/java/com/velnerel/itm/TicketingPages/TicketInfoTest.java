package com.velnerel.itm.TicketingPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.junit.Test;

public class TicketInfoTest extends AppTest {

    /** Android creates the manifest's providers at start; Robolectric leaves that to the test. */
    @Before
    public void installPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velnerel.itm.com.squareup.picasso");
    }

    @Test
    public void detailsFromTheDashboardShowTheTicketAndItsConversation() {
        signIn(ADMIN, ADMIN_PASSWORD);
        Activity dashboard = current;
        clickRow(view(R.id.recycle_view_ticket), "Need Acrobat installed");
        assertTrue(next() instanceof ServiceTicketsInfo);
        waitForText("Working on it");
        assertEquals("Need Acrobat installed", text(R.id.info_subject));
        assertEquals("In Progress", text(R.id.info_status));
        assertEquals("Sam Support", text(R.id.info_assigned));
    }

    /** Lays the list out and clicks the row that shows the text. */
    private void clickRow(View list, String text) {
        waitFor(() -> row((RecyclerView) list, text) != null);
        row((RecyclerView) list, text).performClick();
        idle();
    }

    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
