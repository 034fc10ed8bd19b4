/*
 * Bundles three option rows, each a layout, a text label and a checkbox, together with the owning
 * BaseActivity into one click handler. A click on any view it is attached to hands every captured
 * widget plus the clicked view to the static BaseActivity.onOptionClick. The listener keeps no
 * state beyond these final references.
 */
package com.melleria.storysaverinsta.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class BaseActivityClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final RelativeLayout firstLayout;
    public final RelativeLayout secondLayout;
    public final RelativeLayout thirdLayout;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public final AppCompatCheckBox firstCheckBox;
    public final AppCompatCheckBox secondCheckBox;
    public final AppCompatCheckBox thirdCheckBox;

    /**
     * The parameter order differs from the field order, with activity sixth between secondText and
     * thirdText, and callers must follow it. Swapping two TextView or checkbox arguments still
     * compiles but wires the wrong row.
     */
    public BaseActivityClickListener(RelativeLayout firstLayout, RelativeLayout secondLayout, RelativeLayout thirdLayout, TextView firstText, TextView secondText, BaseActivity activity, TextView thirdText, AppCompatCheckBox firstCheckBox, AppCompatCheckBox secondCheckBox, AppCompatCheckBox thirdCheckBox) {
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.activity = activity;
        this.thirdText = thirdText;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Passes the clicked view last so onOptionClick receives which view fired the click, with
        // the other arguments in the constructor's order.
        BaseActivity.onOptionClick(this.firstLayout, this.secondLayout, this.thirdLayout, this.firstText, this.secondText, this.activity, this.thirdText, this.firstCheckBox, this.secondCheckBox, this.thirdCheckBox, view);
    }
}
