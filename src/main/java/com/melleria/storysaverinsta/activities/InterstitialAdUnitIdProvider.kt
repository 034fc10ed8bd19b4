/*
 * Returns a fixed interstitial ad unit id string each time it is invoked.
 */
package com.melleria.storysaverinsta.activities

internal object InterstitialAdUnitIdProvider :
    () -> String {
    override fun invoke() = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
}
