/*
 * Fills in a fragment's toolbar, whose views are found by fixed ids inside the fragment's root
 * view. Each method sets the title and then decides what the back button and the optional right
 * text do. The root view must already exist and contain toolbar_title and toolbar_back_btn, plus
 * toolbar_right_txt for the right-text variants. Back taps go to the activity's onBackPressed, to
 * finishing the activity, or to the fragment's own onClick, depending on the method.
 */
package com.obveren.base.utils;

import android.view.View;
import android.widget.TextView;

import com.obveren.base.R;
import com.obveren.base.common.base.BaseFragment;

public class ToolbarUtils {

    /**
     * Back delegates to the activity's onBackPressed, so any back handling the activity defines
     * still applies.
     */
    public static void setTitleWithBack(String titleStr, final BaseFragment fragment) {
        View rootView = fragment.getRootView();

        TextView titleTv = (TextView) rootView.findViewById(R.id.toolbar_title);
        titleTv.setText(titleStr);

        View backBtn = rootView.findViewById(R.id.toolbar_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getActivity().onBackPressed();
            }
        });
    }

    /**
     * Back finishes the whole activity directly instead of going through onBackPressed.
     */
    public static void setTitleWithFinish(String titleStr, final BaseFragment fragment) {
        View rootView = fragment.getRootView();

        TextView titleTv = (TextView) rootView.findViewById(R.id.toolbar_title);
        titleTv.setText(titleStr);

        View backBtn = rootView.findViewById(R.id.toolbar_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getActivity().finish();
            }
        });
    }

    /**
     * Sets the title and hides the back button.
     */
    public static void setTitleWithoutBack(String titleStr, BaseFragment fragment) {
        View rootView = fragment.getRootView();

        TextView titleTv = (TextView) rootView.findViewById(R.id.toolbar_title);
        titleTv.setText(titleStr);
        // Only hides the button; a listener set by an earlier call stays attached.
        rootView.findViewById(R.id.toolbar_back_btn).setVisibility(View.GONE);
    }

    /**
     * Right-text taps go to the fragment's onClick, while back still uses the activity's
     * onBackPressed.
     */
    public static void setTitleWithRightText(String titleStr, String rightStr, final BaseFragment fragment) {
        View rootView = fragment.getRootView();

        TextView titleTv = (TextView) rootView.findViewById(R.id.toolbar_title);
        titleTv.setText(titleStr);

        View backBtn = rootView.findViewById(R.id.toolbar_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getActivity().onBackPressed();
            }
        });

        TextView rightBtn = (TextView) rootView.findViewById(R.id.toolbar_right_txt);
        rightBtn.setText(rightStr);
        rightBtn.setOnClickListener(fragment);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setTitleWithRightText, back taps also go to the fragment's onClick, so that method
     * decides what back does.
     */
    public static void setTitleWithRightTextListener(String titleStr, String rightStr, final BaseFragment fragment) {
        View rootView = fragment.getRootView();

        TextView titleTv = (TextView) rootView.findViewById(R.id.toolbar_title);
        titleTv.setText(titleStr);

        View backBtn = rootView.findViewById(R.id.toolbar_back_btn);
        backBtn.setOnClickListener(fragment);

        TextView rightBtn = (TextView) rootView.findViewById(R.id.toolbar_right_txt);
        rightBtn.setText(rightStr);
        rightBtn.setOnClickListener(fragment);
        rightBtn.setVisibility(View.VISIBLE);
    }

}
