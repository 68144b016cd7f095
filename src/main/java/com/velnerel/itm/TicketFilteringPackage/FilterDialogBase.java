/*
 * Gives filter screens a bottom sheet whose content fades and slides up when shown, and whose
 * result reaches the hosting activity. A subclass supplies its views and timing through the
 * setters, then setupDialog installs mainContentView as the sheet content, converts peekHeight
 * from dp to pixels and registers the show listener that runs the entrance animation.
 * mainContentView and peekHeight are read once in setupDialog, so they must be set before it runs.
 * The other views and the duration are read only when the sheet shows.
 */
package com.velnerel.itm.TicketFilteringPackage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom-sheet filter dialog. A subclass inflates its content in setupDialog, hands its views over
 * with the setters below and then calls super.setupDialog, which puts the content in the sheet and
 * sets its peek height. When the sheet shows, the main view slides in over the animation duration;
 * the static view (the action bar of the filter) appears once it is in place. closeFilter passes
 * its result to the hosting activity when that is a FilterResultListener, then closes the sheet.
 */
public class FilterDialogBase extends BottomSheetDialogFragment {

    /** Receives the result a filter dialog closes with. */
    public interface FilterResultListener {
        void onResult(Object result);
    }

    /**
     * Length of the entrance animation in milliseconds, passed to setDuration on show; 500 unless
     * a subclass sets it.
     */
    private int animationDuration = 500;
    // In dp.
    private int peekHeight = 400;
    /**
     * Hidden for the whole entrance animation and shown by its end action, or shown at once when
     * there is no mainView.
     */
    private View staticView;
    private View mainView;
    private View mainContentView;

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setStaticView(View staticView) {
        this.staticView = staticView;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public void setMainContentView(View mainContentView) {
        this.mainContentView = mainContentView;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The sheet shows whatever mainContentView held at this moment; setting it later has no
        // effect on this dialog.
        dialog.setContentView(mainContentView);
        ((BottomSheetDialog) dialog).getBehavior()
                .setPeekHeight((int) (peekHeight * getResources().getDisplayMetrics().density));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (staticView != null) {
                    staticView.setVisibility(View.INVISIBLE);
                }
                if (mainView != null) {
                    mainView.setAlpha(0f);
                    // The view starts one full height below its place, e.g. 600 px down for a 600
                    // px view, and moves to 0 while its alpha goes from 0 to 1.
                    mainView.setTranslationY(mainView.getHeight());
                    mainView.animate().alpha(1f).translationY(0f).setDuration(animationDuration)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (staticView != null) {
                                        staticView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }).start();
                } else if (staticView != null) {
                    staticView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hands result to the hosting activity, if it listens, and closes the sheet.
     */
    public void closeFilter(Object result) {
        // An activity that does not implement the listener gets no result, but the sheet is
        // dismissed either way.
        if (getActivity() instanceof FilterResultListener) {
            ((FilterResultListener) getActivity()).onResult(result);
        }
        dismiss();
    }
}
