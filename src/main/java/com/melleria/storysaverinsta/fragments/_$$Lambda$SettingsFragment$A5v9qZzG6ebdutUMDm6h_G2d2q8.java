package com.melleria.storysaverinsta.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Click listener that holds nine views and the fragment, all set once in the constructor. On each
 * click it passes them to SettingsFragment._lambda$A5v9qZzG6ebdutUMDm6h_G2d2q8.
 */
public final class _$$Lambda$SettingsFragment$A5v9qZzG6ebdutUMDm6h_G2d2q8 implements View.OnClickListener {
    public final RelativeLayout f$0;
    public final RelativeLayout f$1;
    public final RelativeLayout f$2;
    public final TextView f$3;
    public final TextView f$4;
    public final SettingsFragment f$5;
    public final TextView f$6;
    public final AppCompatCheckBox f$7;
    public final AppCompatCheckBox f$8;
    public final AppCompatCheckBox f$9;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Arguments go in field order, followed by the clicked view. Several fields share a type,
        // so a swap here would still compile but pass the wrong view.
        SettingsFragment._lambda$A5v9qZzG6ebdutUMDm6h_G2d2q8(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, view);
    }

    public _$$Lambda$SettingsFragment$A5v9qZzG6ebdutUMDm6h_G2d2q8(RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, TextView textView, TextView textView2, SettingsFragment settingsFragment, TextView textView3, AppCompatCheckBox appCompatCheckBox, AppCompatCheckBox appCompatCheckBox2, AppCompatCheckBox appCompatCheckBox3) {
        this.f$0 = relativeLayout;
        this.f$1 = relativeLayout2;
        this.f$2 = relativeLayout3;
        this.f$3 = textView;
        this.f$4 = textView2;
        this.f$5 = settingsFragment;
        this.f$6 = textView3;
        this.f$7 = appCompatCheckBox;
        this.f$8 = appCompatCheckBox2;
        this.f$9 = appCompatCheckBox3;
    }
}
