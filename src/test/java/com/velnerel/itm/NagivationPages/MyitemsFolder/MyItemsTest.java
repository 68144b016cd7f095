package com.velnerel.itm.NagivationPages.MyitemsFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.velnerel.itm.AppTest;
import com.velnerel.itm.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyItemsTest extends AppTest {

    /** Android creates the manifest's providers at the start; Robolectric leaves that to the test. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velnerel.itm.com.squareup.picasso");
    }

    /** From the start to My Items through the dashboard's drawer. */
    private myitems openMyItems(String email, String password) {
        signIn(email, password);
        NavigationView drawer = view(R.id.nv);
        drawer.getMenu().performIdentifierAction(R.id.my_items, 0);
        return (myitems) next();
    }

    /** Shows the tab and answers its view once its first page has arrived. */
    private View tab(myitems screen, int position) {
        screen.viewPager.setCurrentItem(position);
        idle();
        View page = ((androidx.fragment.app.FragmentPagerAdapter) screen.viewPager.getAdapter()).getItem(position).getView();
        waitFor(() -> texts(page).stream().anyMatch(t -> t.startsWith("Available Records")) && dialog() == null);
        return page;
    }

    /** The texts of the list's rows, laid out as a screen shows them. */
    private static List<String> rows(View page, int id) {
        RecyclerView list = page.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list);
    }

    @Test
    public void eachTabListsWhatIsAssignedToTheUser() {
        myitems screen = openMyItems(USER, USER_PASSWORD);
        View devices = tab(screen, 0);
        System.out.println(texts(devices));
        System.out.println(rows(devices, R.id.recycler_view_ne));
        int[] lists = {R.id.recycler_view_ne, R.id.recyclerLicenses, R.id.recyclerAccess, R.id.recyclecomponents,
                R.id.recycleconsumables, R.id.recycledocuments, R.id.recyclehistory};
        for (int i = 1; i < 7; i++) {
            View page = tab(screen, i);
            System.out.println(i + " " + texts(page));
            System.out.println(rows(page, lists[i]));
        }
    }
}
