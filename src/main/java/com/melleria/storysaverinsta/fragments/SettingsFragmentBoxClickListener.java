/*
 * Carries a click on a view over to SettingsFragment's static onBoxClick, along with the three
 * layouts, three labels, three checkboxes and the fragment that handler takes. The views are
 * fixed, so the clicked view is the one input that changes between clicks, and the handler must
 * tell from it which view was tapped.
 */
package com.melleria.storysaverinsta.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Click listener that holds nine views and the fragment, fixed at construction. Each click passes
 * them to SettingsFragment.onBoxClick.
 */
public final class SettingsFragmentBoxClickListener implements View.OnClickListener {
    /**
     * Fields are grouped by kind, not by row, with fragment placed between secondText and
     * thirdText; the constructor and the call in onClick keep exactly this order.
     */
    public final RelativeLayout firstLayout;
    public final RelativeLayout secondLayout;
    public final RelativeLayout thirdLayout;
    public final TextView firstText;
    public final TextView secondText;
    public final SettingsFragment fragment;
    public final TextView thirdText;
    public final AppCompatCheckBox firstCheckBox;
    public final AppCompatCheckBox secondCheckBox;
    public final AppCompatCheckBox thirdCheckBox;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The field order plus the clicked view must match that method's parameter list. The three
        // layouts, three text views and three checkboxes each share a type, so a swap would not
        // fail to compile.
        SettingsFragment.onBoxClick(this.firstLayout, this.secondLayout, this.thirdLayout, this.firstText, this.secondText, this.fragment, this.thirdText, this.firstCheckBox, this.secondCheckBox, this.thirdCheckBox, view);
    }

    /**
     * A caller must hand each view to its own slot; a wrong view of the same type given here
     * reaches the handler unnoticed.
     */
    public SettingsFragmentBoxClickListener(RelativeLayout firstLayout, RelativeLayout secondLayout, RelativeLayout thirdLayout, TextView firstText, TextView secondText, SettingsFragment fragment, TextView thirdText, AppCompatCheckBox firstCheckBox, AppCompatCheckBox secondCheckBox, AppCompatCheckBox thirdCheckBox) {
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
