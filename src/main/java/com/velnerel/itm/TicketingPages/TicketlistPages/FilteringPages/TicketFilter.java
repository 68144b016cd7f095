package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velnerel.itm.R;
import com.velnerel.itm.TicketFilteringPackage.FilterDialogBase;

import java.util.ArrayList;

/**
 * Filter dialog built on FilterDialogBase. Its views and settings are all handed over inside
 * setupDialog before the base class takes over.
 */
public class TicketFilter extends FilterDialogBase{
    // Leftover list allocations; the lists are never used
    static {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    public Button filterButton;
    public Button closeButton;

    @Override
    public void setupDialog(Dialog dialog, int index) {
        // With a null root, the layout_* attributes on the layout's top-level element are not
        // applied.
        View view = View.inflate(getContext(), R.layout.activity_ticket_filter, null);
        RelativeLayout rl_content = view.findViewById(R.id.rl_content);
        filterButton = view.findViewById(R.id.btn_filter);
        closeButton = (Button) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View view) {
                     // Close the filter dialog
                     closeFilter("closed");
                    }
             }
        );
        setAnimationDuration(600);
        setPeekHeight(300);
        setStaticView(filterButton);
        setMainView(rl_content);
        setMainContentView(view);
        // Called last, after the views, duration and peek height have been set above.
        super.setupDialog(dialog, index);
    }
}
