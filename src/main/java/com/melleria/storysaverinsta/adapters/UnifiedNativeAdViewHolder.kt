/*
 * Holds a native ad row. When created, it registers the headline, call-to-action, icon and rating
 * views on the ad view, so later binding code can reach each asset view through it.
 */
package com.melleria.storysaverinsta.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melleria.storysaverinsta.R

class UnifiedNativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adView: UnifiedNativeAdView = view.findViewById(R.id.native_ad_view)

    init {
        // Register the view used for each individual asset.
        adView.headlineView = adView.findViewById(R.id.primary)
        adView.callToActionView = adView.findViewById(R.id.cta)
        adView.iconView = adView.findViewById(R.id.icon)
        adView.starRatingView = adView.findViewById(R.id.rating_bar)
    }
}
