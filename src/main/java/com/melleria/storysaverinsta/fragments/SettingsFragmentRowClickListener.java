/*
 * Forwards a click to SettingsFragment's static onRowClick with the same nine views and fragment
 * that the box listener carries, in the same order. Since these are final and shared by every
 * click, only the view argument tells the handler which row was tapped.
 */
package com.melleria.storysaverinsta.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Click listener that holds nine views and the fragment, all set once in the constructor. On each
 * click it passes them to SettingsFragment.onRowClick.
 */
public final class SettingsFragmentRowClickListener implements View.OnClickListener {
    /**
     * Public and final: set once here and readable from outside, but never reassigned.
     */
    public final RelativeLayout firstLayout;
    public final RelativeLayout secondLayout;
    public final RelativeLayout thirdLayout;
    public final TextView firstText;
    public final TextView secondText;
    /**
     * fragment sits between secondText and thirdText, in the fields, the constructor and the call
     * alike.
     */
    public final SettingsFragment fragment;
    public final TextView thirdText;
    public final AppCompatCheckBox firstCheckBox;
    public final AppCompatCheckBox secondCheckBox;
    public final AppCompatCheckBox thirdCheckBox;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Arguments go in field order, followed by the clicked view. Several fields share a type,
        // so a swap here would still compile but pass the wrong view.
        SettingsFragment.onRowClick(this.firstLayout, this.secondLayout, this.thirdLayout, this.firstText, this.secondText, this.fragment, this.thirdText, this.firstCheckBox, this.secondCheckBox, this.thirdCheckBox, view);
    }

    /**
     * Parameters follow the field order one to one; keep them in step with onRowClick's list when
     * either changes.
     */
    public SettingsFragmentRowClickListener(RelativeLayout firstLayout, RelativeLayout secondLayout, RelativeLayout thirdLayout, TextView firstText, TextView secondText, SettingsFragment fragment, TextView thirdText, AppCompatCheckBox firstCheckBox, AppCompatCheckBox secondCheckBox, AppCompatCheckBox thirdCheckBox) {
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.fragment = fragment;
        this.thirdText = thirdText;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
    }
}
