/*
 * Builds the settings screen and runs the in-app purchase flow through the Play Billing client.
 * onCreatePreferences creates the client with this fragment as its purchase listener, starts the
 * connection, loads the preference XML, and shows either the buy entry or the premium entry
 * depending on the saved "subs_premium" value. Tapping the buy entry opens a dialog whose rows set
 * purchaseType, and the dialog's button queries sku details for that type and launches the billing
 * flow. Billing results come back to onPurchasesUpdated, which acknowledges each purchased item,
 * stores the premium flags in SharedPref and restarts the process so the screen reads the new
 * state.
 */
package com.melleria.storysaverinsta.fragments

import android.app.Dialog
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.jakewharton.processphoenix.ProcessPhoenix
import com.shashank.sony.fancydialoglib.Animation
import com.shashank.sony.fancydialoglib.FancyAlertDialog
import com.shashank.sony.fancydialoglib.Icon
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.activities.BaseActivity
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.SharedPref
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The fragment is its own PurchasesUpdatedListener, so every purchase result from billingClient
 * arrives in onPurchasesUpdated on this instance.
 */
class SettingsFragment : PreferenceFragmentCompat(), PurchasesUpdatedListener {
    /**
     * Holds BillingClient.SkuType.SUBS or INAPP as chosen by the last loadAllSKUs call and is
     * empty before that; onPurchasesUpdated reuses it for the purchase history query.
     */
    private var skuType = ""
    private lateinit var billingClient: BillingClient
    /**
     * Product ids in the dialog's row order: row 0, 1 or 2 maps to the entry at the same index,
     * and only the third is queried as an in-app product rather than a subscription.
     */
    private val skuList = listOf("insta_st_p1_m1", "insta_st_p2_y1", "insta_st_p3_lt")
    /**
     * The sku the next purchase will request; it starts as the second entry and is reset to it
     * whenever the purchase dialog opens.
     */
    private var purchaseType = skuList[1]
    private lateinit var preference: SharedPref


    /**
     * The client is built before setupBillingClient so startConnection has a target, and
     * SharedPref is set before the visibility checks below read it.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        billingClient = BillingClient.newBuilder(requireContext())
            .enablePendingPurchases()
            .setListener(this)
            .build()
        preference = SharedPref.getInstance(requireContext())
        setupBillingClient()
        setPreferencesFromResource(R.xml.preference_settings, rootKey)

        val inAppPref = findPreference<Preference>(getString(R.string.key_download_In_app_Purchase))
        val premiumPref = findPreference<Preference>(getString(R.string.key_premium_user))
        val versionPref = findPreference<Preference>(getString(R.string.version))

        // The version summary comes from the installed package; if the lookup throws
        // NameNotFoundException, the trace is printed and the summary is left unchanged.
        try {
            val pinfo: PackageInfo =
                requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
            val versionName = pinfo.versionName
            versionPref!!.summary = versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Exactly one of the two entries is shown. With "subs_premium" null or empty only the buy
        // entry appears, and once a purchase has stored "max_user" there only the premium entry
        // does.
        inAppPref!!.isVisible = preference.getString("subs_premium").isNullOrEmpty()
        premiumPref!!.isVisible = !preference.getString("subs_premium").isNullOrEmpty()

    }

    /**
     * Every click in the tree goes to prefsOnClick and is reported as handled by returning true,
     * whatever the key.
     */
    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        prefsOnClick(preference!!)
        return true
    }

    private fun prefsOnClick(preference: Preference) {
        val key = preference.key
        // Keys are compared with resource strings at click time; a key that matches none of the
        // branches does nothing.
        when (key) {
            getString(R.string.key_download_In_app_Purchase) -> {
                // Without a connection a toast is shown and no dialog is built, because the
                // dialog's button needs the billing service to fetch sku details.
                if (Helpers.isInternetAvailable(requireContext())) {
                    purchaseDialog()
                } else {
                    Helpers.toast("No Internet Connection found", requireContext())
                }
            }

            getString(R.string.rate_us) -> Helpers.rateUs(requireContext(), requireContext().packageName)
            getString(R.string.privacy_policy_key) -> Helpers.privacy(
                requireContext(),
                getString(R.string.privacy_policy)
            )

            getString(R.string.mail_to) -> Helpers.mailTo(requireContext())
            getString(R.string.key_disclaimer) -> showDisclaimer()
            getString(R.string.key_premium_user) -> premiumDialog()
        }
    }

    /**
     * Shows the dialog for users who already bought; the only view wired here is the close button,
     * which cancels it.
     */
    private fun premiumDialog() {
        val dialog = Dialog(requireContext())
        val window = dialog.window!!
        // Clears the window's default background so only the inflated layout is drawn.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.premuim_dialog_box)
        val closeBtn = dialog.findViewById<CircleImageView>(R.id.premium_cancel_button)

        closeBtn.setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * Builds a non-cancellable alert with the disclaimer text; the positive button's handler is
     * empty, so pressing it runs no app code.
     */
    private fun showDisclaimer() {
        val message =
            """* This app is not associated with Instagram
* Please get the PERMISSION from the owner before you repost videos and photos
* We are not responsible for any intellectual property violation that results from an unauthorized repost of a video or photo"""
        FancyAlertDialog.Builder(requireActivity())
            .setTitle("Disclaimer")
            .setBackgroundColor(Color.parseColor("#F06292"))  //Don't pass R.color.colorvalue
            .setMessage(message)
            .setPositiveBtnBackground(Color.parseColor("#F06292"))  //Don't pass R.color.colorvalue
            .setPositiveBtnText("Okay")
            .setAnimation(Animation.POP)
            .isCancellable(false)
            .setNegativeBtnBackground(Color.parseColor("#00FFFFFF"))
            .setIcon(R.drawable.ic_info, Icon.Visible)
            .OnPositiveClicked {
            }
            .build()
    }

    private fun purchaseDialog() {
        // Resetting here means a choice made in an earlier, closed dialog doesn't silently carry
        // over into this one.
        purchaseType = skuList[1]
        val dialog = Dialog(requireContext())
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.purchase_dialog_box)
        val box1 = dialog.findViewById<AppCompatCheckBox>(R.id.checkbox_1)
        val box2 = dialog.findViewById<AppCompatCheckBox>(R.id.checkbox_2)
        val box3 = dialog.findViewById<AppCompatCheckBox>(R.id.checkbox_3)
        val price1 = dialog.findViewById<TextView>(R.id.product_amount_1)
        val price2 = dialog.findViewById<TextView>(R.id.product_amount_2)
        val price3 = dialog.findViewById<TextView>(R.id.product_amount_3)
        val r1 = dialog.findViewById<RelativeLayout>(R.id.r1)
        val r2 = dialog.findViewById<RelativeLayout>(R.id.r2)
        val r3 = dialog.findViewById<RelativeLayout>(R.id.r3)
        val purchaseBtn = dialog.findViewById<Button>(R.id.purchase_btn)

        // The clicked row or check box picks the option.
        val rowClick = SettingsFragmentRowClickListener(r1, r2, r3, price1, price2, this, price3, box1, box2, box3)
        val boxClick = SettingsFragmentBoxClickListener(r1, r2, r3, price1, price2, this, price3, box1, box2, box3)
        r1.setOnClickListener(rowClick)
        r2.setOnClickListener(rowClick)
        r3.setOnClickListener(rowClick)
        box1.setOnClickListener(boxClick)
        box2.setOnClickListener(boxClick)
        box3.setOnClickListener(boxClick)

        // The button only starts the sku query; any exception from it is logged, and the dialog
        // stays open.
        purchaseBtn.setOnClickListener {
            try {
                loadAllSKUs()
            } catch (e: Exception) {
                Log.e("SettingsFragment", "purchaseDialog: $e")
            }
        }

        val closeBtn = dialog.findViewById<CircleImageView>(R.id.cancel_button)
        closeBtn.setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * Connects the billing client once per fragment. On success it only logs the in-app purchases
     * already owned, and a disconnect is only logged.
     */
    private fun setupBillingClient() {
        // Start the connection
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.e("bill_error", "err")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {   // The BillingClient is ready. You can query purchases here
                    // Any failure while listing owned purchases, including a null list hitting the
                    // !! below, is caught and logged.
                    try {
                        val purchaseResult =
                            billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                        Log.e("SIZE", "${purchaseResult.purchasesList?.size}")
                        val list =
                            billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList
                        for (i in list!!) {
                            Log.e("info", i.originalJson)
                        }
                    } catch (e: Exception) {
                        Log.e("exception", e.toString())
                    }
                }
            }
        })
    }

    /**
     * When the client isn't connected yet, this only prints a message, and the button can be
     * pressed again later.
     */
    private fun loadAllSKUs() {
        if (billingClient.isReady) {
            // With purchaseType equal to skuList[2] the query uses INAPP; with skuList[0] or
            // skuList[1], such as the default second entry, it uses SUBS.
            skuType =
                if (purchaseType.isNotEmpty() && purchaseType == skuList[2]) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS
            // All three ids are sent with a single type, so the reply holds details only for ids
            // of that type; the loop below then picks the one that equals purchaseType.
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(skuType).build()

            // Asynch call to retrieve
            billingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
                println(result.debugMessage)
                println(result.responseCode)
                println(skuDetailsList?.size)
                // Nothing happens unless the query succeeded with a non-empty list, and no flow
                // starts if no returned sku equals purchaseType.
                if (result.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        if (purchaseType.isNotEmpty() && skuDetails.sku == purchaseType) {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            // Launch the billing flow
                            billingClient.launchBillingFlow(requireActivity(), flowParams)
                        }
                    }
                }
            }
        } else {
            println("Billing Client not ready")
        }
    }

    /**
     * Receives the result of every billing flow launched on this client, whether the purchase
     * completed, was cancelled or was already owned.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                AnimatedToast.Info(requireContext(), "Info", "Verifying purchase", Gravity.BOTTOM, 0, "STYLE_DARK", 1)
                for (purchase in purchases) {
                    // Pending or otherwise unfinished purchases are skipped; only PURCHASED ones
                    // are acknowledged.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue
                    }
                    val purchaseToken = purchase.purchaseToken
                    // Only the first product id of each purchase decides which flag
                    // acknowledgePurchase stores.
                    val sku = purchase.skus[0]
                    acknowledgePurchase(purchaseToken, sku)
                }
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> { // Handle an error caused by a user cancelling the purchase flow.
                AnimatedToast.Info(requireContext(), "Info", "Cancelled", Gravity.BOTTOM, 0, "STYLE_DARK", 3)
            }
            // For an already-owned item, the purchase history of type skuType is only logged; no
            // preference is written, so the buy entry stays visible.
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                billingClient.queryPurchaseHistoryAsync(skuType
                ) { _, list ->
                    if (list != null) {
                        for (purchase in list) {
                            Log.e("info___", purchase.originalJson)
                        }
                    }
                }
            }
        }
    }

    /**
     * Acknowledges one purchase and records premium status only on an OK result; any other code
     * returns after the log lines with nothing stored.
     */
    private fun acknowledgePurchase(purchaseToken: String, productType: String) {
        val acknowledgePurchaseParams: AcknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            Log.e("purch", billingResult.responseCode.toString())
            Log.e("purch", billingResult.debugMessage)
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return@acknowledgePurchase
            }
            preference.putString("subs_premium", "max_user")
            // The one-time product saves its id under product_type_lt, and either subscription id
            // goes under product_type_my, so insta_st_p2_y1 ends up in product_type_my.
            if (productType == "insta_st_p3_lt")
                preference.putString("product_type_lt", productType)
             else
                preference.putString("product_type_my", productType)

            AnimatedToast.Success(requireContext(), "Success", "Purchase successful", Gravity.BOTTOM, 0, "STYLE_DARK", 1)

            // Restarting the process makes onCreatePreferences run again, and it now shows the
            // premium entry instead of the buy entry because "subs_premium" is set.
            ProcessPhoenix.triggerRebirth(requireContext())
        }
    }

    /**
     * Closes the billing connection together with the fragment; the catch also covers a client
     * that was never built, so teardown still completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            billingClient.endConnection()
        } catch (e: Exception) {
            Log.e("TAG", "onDestroy: ", e)
        }
    }

    companion object {
        /**
         * A click on one of the purchase dialog's rows. The clicked row is highlighted and its
         * box checked, the other two are greyed and unchecked, and its sku becomes purchaseType.
         */
        @JvmStatic
        fun onRowClick(
            r1: RelativeLayout, r2: RelativeLayout, r3: RelativeLayout, price1: TextView,
            price2: TextView, fragment: SettingsFragment, price3: TextView, box1: AppCompatCheckBox,
            box2: AppCompatCheckBox, box3: AppCompatCheckBox, view: View
        ) {
            val option = BaseActivity.selectOption(listOf(r1, r2, r3), listOf(price1, price2, price3),
                listOf(box1, box2, box3), view, fragment.requireContext())
            // A negative option from selectOption leaves purchaseType as it was; otherwise the row
            // index picks the sku at the same index in skuList.
            if (option >= 0) fragment.purchaseType = fragment.skuList[option]
        }

        /**
         * A click on one of the purchase dialog's check boxes; it selects that box's row.
         */
        @JvmStatic
        fun onBoxClick(
            r1: RelativeLayout, r2: RelativeLayout, r3: RelativeLayout, price1: TextView,
            price2: TextView, fragment: SettingsFragment, price3: TextView, box1: AppCompatCheckBox,
            box2: AppCompatCheckBox, box3: AppCompatCheckBox, view: View
        ) = onRowClick(r1, r2, r3, price1, price2, fragment, price3, box1, box2, box3, view)
    }
}
