/*
 * A FrameLayout that, through any of its four constructors, builds an inner FrameLayout holding a
 * FloatingActionButton and adds it as its own child. The two views carry the tags "aah_fl" and
 * "aah_fab", so other code can find them with findViewWithTag. They are also kept in the
 * package-visible fields container and fab.
 */
package com.velnerel.itm.TicketFilteringPackage;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FilterView extends FrameLayout {
    FloatingActionButton fab;
    FrameLayout container;

    public FilterView(Context context) {
        super(context);
        setupViews();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @TargetApi(21)
    public FilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    /**
     * Each call creates and adds a new container and button, and the fields then point to the
     * newest pair.
     */
    public void setupViews() {
        container = new FrameLayout(getContext());
        container.setTag("aah_fl");
        fab = new FloatingActionButton(getContext());
        fab.setTag("aah_fab");
        // Zero compat elevation draws the button flat, without a shadow.
        fab.setCompatElevation(0);

        container.addView(fab);
        addView(container);
    }

}
