package com.velnerel.itm.DeviceListPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.AppTest;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.R;

import java.util.List;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DevicesTest extends AppTest {

    /** Android creates the manifest's content providers at start; Robolectric leaves that to the test. */
    @Before
    public void installPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velnerel.itm.com.squareup.picasso");
    }

    /** From the dashboard's search bar to the device list for the text. */
    private DeviceListpage search(String email, String password, String text) {
        signIn(email, password);
        click(R.id.scan_bar_icon);
        type(R.id.edt_search_main, text);
        click(R.id.searchvalues);
        DeviceListpage list = (DeviceListpage) next();
        waitForText("Available Records");
        return list;
    }

    /** The list's rows, laid out as a screen shows them. */
    private RecyclerView rows() {
        RecyclerView rv = view(R.id.recycle_view_deviceNav);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Taps the list row that shows the asset tag and waits for the details. */
    private DetailActivity open(String assetTag) {
        RecyclerView rv = rows();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(assetTag)) {
                rv.getChildAt(i).performClick();
                DetailActivity details = (DetailActivity) next();
                waitFor(() -> ((RecyclerView) view(R.id.recycle_deviceinfo_page)).getAdapter() != null);
                return details;
            }
        }
        throw new AssertionError("no row " + assetTag + " in " + texts(rv));
    }

    @Test
    public void findDevicesFromTheDashboardSearch() {
        search(ADMIN, ADMIN_PASSWORD, "LAP");
        assertEquals("Available Records : 5", text(R.id.tot_device_list));
        List<String> shown = texts(rows());
        // Ordered by the last update, newest first, as the list opens.
        assertTrue(shown.toString(), shown.containsAll(List.of("LAP-0001", "LAP-0005", "Latitude 5420", "SN1003", "Ada Admin")));
        assertTrue(shown.toString(), !shown.contains("PHN-0001"));
    }

    @Test
    public void deviceDetailsShowTheDeviceAndItsCustomFields() {
        search(ADMIN, ADMIN_PASSWORD, "LAP-0001");
        Activity details = open("LAP-0001");
        List<String> shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("LAP-0001", "Ada's laptop", "Latitude 5420", "Dell",
                "SN1001", "Head Office", "Deployed", "Ada Admin", "10.0.0.21", "36 Month(s)", "RAM", "16 GB", "Windows 11")));
        assertEquals(View.VISIBLE, view(R.id.goCheckInPage).getVisibility());
        assertEquals(View.GONE, view(R.id.gore_sale).getVisibility());
    }
}
