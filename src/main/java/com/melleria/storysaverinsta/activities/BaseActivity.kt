/*
 * Gives the app's activities shared billing, in-app update and menu handling. When the device is
 * online, onCreate connects a BillingClient and asks for a flexible update. Once billing is ready,
 * checkBilling reads cached in-app purchases and then subscriptions, and writes "subs_premium"
 * into SharedPref as "max_user" or "". It also acknowledges an unacknowledged subscription. The
 * buy_premium menu item opens a purchase dialog whose option clicks set purchaseType; its button
 * launches the billing flow for that sku. Results come back through onPurchasesUpdated, whose
 * acknowledgement stores the flags and recreates the activity. billingClient must be built by
 * setBillClient before any billing call.
 */
package com.melleria.storysaverinsta.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.SharedPref
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Implements PurchasesUpdatedListener so billing-flow results land in onPurchasesUpdated, and
 * PurchaseHistoryResponseListener so the history queries in checkBilling can pass this as their
 * callback.
 */
open class BaseActivity : AppCompatActivity(), PurchasesUpdatedListener,
    PurchaseHistoryResponseListener {

    /**
     * Assigned only by setBillClient, which onCreate calls only when online; touching it before
     * that throws UninitializedPropertyAccessException, which the purchase button's and
     * onDestroy's try blocks absorb.
     */
    lateinit var billingClient: BillingClient
    /**
     * Null until onCreate; its "subs_premium" key is "max_user" for a premium user and empty
     * otherwise.
     */
    private var preferences:SharedPref? = null
    /**
     * Initialized only when purchaseDialog runs, so later readers must check
     * ::purDialog.isInitialized first.
     */
    private lateinit var purDialog: Dialog
    private var updateManager: AppUpdateManager? = null
    /**
     * Registered in checkUpdate and unregistered in onDestroy; its body is empty, so install-state
     * changes trigger nothing here.
     */
    private val installListener = InstallStateUpdatedListener { }


    /**
     * Set by loadAllSKUs and reused by the ITEM_ALREADY_OWNED history query, so that query uses
     * the type of the last product lookup (empty before any).
     */
    private var skuType = ""
    /**
     * The index order matches the dialog rows r1, r2, r3; index 2 is the only sku loadAllSKUs
     * queries as INAPP and the only one acknowledgePurchase stores under product_type_lt.
     */
    private val skuList = listOf(
        "insta_st_p1_m1",
        "insta_st_p2_y1",
        "insta_st_p3_lt"

    )

    /**
     * Defaults to the middle option and is reset to it each time purchaseDialog opens.
     */
    private var purchaseType = skuList[1]
    private val TAG = "BaseActivity"
    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult.
     */
    val RC_APP_UPDATE = 100
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        preferences = SharedPref.getInstance(this)

        // Offline, neither billing nor the update check starts, and billingClient stays
        // uninitialized for the activity's life.
        if (Helpers.isInternetAvailable(applicationContext)) {
            try {
                setBillClient()

                checkUpdate()
            }catch (e:Exception){
                Log.e(TAG,"onCreate: ",e)
            }

        }


    }


    fun setBillClient() {
        billingClient =
            BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(this)
                .build()
        // The connection is asynchronous; checkBilling runs only from the setup callback, once the
        // client can answer queries.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other setup code leaves the stored premium flag as it was.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    try {
                        checkBilling()
                    } catch (e: Exception) {
                        Log.e("Billing ", e.toString())
                    }
                }

            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }



    /**
     * Returns true when an in-app purchase is PURCHASED, without looking at subscriptions.
     * Otherwise it checks subscriptions: none purchased gives false, and a purchased one gives
     * true after acknowledging it if needed. Example: no in-app purchases, plus one purchased but
     * unacknowledged subscription, gives flag "max_user", an acknowledgePurchase call and true.
     */
    fun checkBilling(): Boolean {



        // Its result goes to onPurchaseHistoryResponse, which ignores it; the decision below rests
        // on queryPurchases, which answers synchronously.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,this)

        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.e("pursize", purchasesResult.purchasesList?.size.toString())

        val ps = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.e("pursize", ps.purchasesList?.size.toString())


       val purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // Only a list holding a completed purchase counts as "purchased".
        if (purchases.purchasesList?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true){
            // Logs the JSON of whichever purchase is listed first.
            Log.e(TAG,"BaseActivity checkBilling: "+(billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList?.get(0)?.originalJson?:""))
            preferences?.putString("subs_premium","max_user")

             return true
        }else{
            // Cleared before the subscription check; a purchased subscription sets it back at the
            // next branch.
            preferences?.putString("subs_premium","")
        }


        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,this)

        val purchasesResults = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        Log.e("pursize", purchasesResults.purchasesList?.size.toString())


        Log.e("pursize", ""+billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList.toString())
        val adp = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

        if (adp.purchasesList?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true){
            preferences!!.putString("subs_premium","max_user")
        }else{
            preferences!!.putString("subs_premium","")
            // Without a purchased subscription nothing is acknowledged.
            return false
        }


        return try {
            // The check above guarantees a PURCHASED element, so first does not throw here; the
            // catch turns any other exception into false.
            val purchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList!!
                .first { it.purchaseState == Purchase.PurchaseState.PURCHASED }

            if (!purchase.isAcknowledged) {
                val token = purchase.purchaseToken
                // The first sku of the purchase picks the preference key acknowledgePurchase
                // writes.
                val productType = purchase.skus[0]
                acknowledgePurchase(token, productType)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A new Dialog is built on every call and stored in purDialog, so acknowledgePurchase
     * dismisses the latest one.
     */
    private fun purchaseDialog(){
        purchaseType = skuList[1]
        purDialog = Dialog(this)
        // A transparent window background lets only the layout's own drawn background show.
        purDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        purDialog.setContentView(R.layout.purchase_dialog_box)
        val one_month_check = purDialog.findViewById<AppCompatCheckBox>(R.id.checkbox_1)
        val three_month_check = purDialog.findViewById<AppCompatCheckBox>(R.id.checkbox_2)
        val six_month_check = purDialog.findViewById<AppCompatCheckBox>(R.id.checkbox_3)

        val r1 = purDialog.findViewById<RelativeLayout>(R.id.r1)
        val r2 = purDialog.findViewById<RelativeLayout>(R.id.r2)
        val r3 = purDialog.findViewById<RelativeLayout>(R.id.r3)

        val one_month_text = purDialog.findViewById<TextView>(R.id.product_amount_1)
        val three_month_text = purDialog.findViewById<TextView>(R.id.product_amount_2)
        val six_month_text = purDialog.findViewById<TextView>(R.id.product_amount_3)

        val purBtn = purDialog.findViewById<Button>(R.id.purchase_btn)

        // One listener serves every row and check box; the clicked view picks the option.
        val optionClick = BaseActivityClickListener(r1, r2, r3, one_month_text, three_month_text, this,
            six_month_text, one_month_check, three_month_check, six_month_check)
        r1.setOnClickListener(optionClick)
        r2.setOnClickListener(optionClick)
        r3.setOnClickListener(optionClick)
        one_month_check.setOnClickListener(optionClick)
        three_month_check.setOnClickListener(optionClick)
        six_month_check.setOnClickListener(optionClick)

        // Uses whatever purchaseType the option clicks left; an uninitialized billingClient, for
        // example, ends up only in the log.
        purBtn.setOnClickListener {
            try {
                loadAllSKUs()
            } catch (e: Exception) {
                Log.e("MainActivity", "purchaseDialog: $e")
            }

        }



        val cancelBtn = purDialog.findViewById<CircleImageView>(R.id.cancel_button)
        cancelBtn.setOnClickListener {
            purDialog.cancel()
        }

        purDialog.show()

    }


    /**
     * Shown instead of the purchase dialog once "subs_premium" is non-empty.
     */
    private fun premiumDialog(){
        val dialog = Dialog(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.premuim_dialog_box)
        val cancelBtn = dialog.findViewById<CircleImageView>(R.id.premium_cancel_button)
        cancelBtn.setOnClickListener {
           dialog.cancel()
        }

        dialog.show()
    }

     /**
      * Lifetime sku skuList[2] is queried as INAPP and the others as SUBS, with all three ids
      * sent, so only ids of that type come back. The flow starts for the one equal to
      * purchaseType. Example: purchaseType "insta_st_p2_y1" gives SUBS, and the matching details
      * launch the flow. A client that isn't ready launches nothing.
      */
     private fun loadAllSKUs() {
        if (billingClient.isReady) {
            skuType = if (purchaseType.isNotEmpty() && purchaseType == skuList[2]) {
                BillingClient.SkuType.INAPP
            } else {
                BillingClient.SkuType.SUBS
            }
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(skuType).build()
            // Exceptions inside the callback are swallowed, so a failed launch leaves no trace
            // beyond the printed result.
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                try {
                    println(billingResult.debugMessage)
                    println(billingResult.responseCode)
                    println(skuDetailsList?.size)

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                        && !skuDetailsList.isNullOrEmpty()
                    ) {
                        for (skuDetails in skuDetailsList) {
                            if (purchaseType.isNotEmpty() && skuDetails.sku == purchaseType) {
                                val billingFlowParams =
                                    BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build()
                                // The outcome arrives in onPurchasesUpdated because the client was
                                // built with setListener(this).
                                billingClient.launchBillingFlow(this, billingFlowParams)
                            }
                        }
                    }

                } catch (e: Exception) {

                }
            }
        } else {
            println("Billing Client not ready")
        }
    }


    /**
     * Acknowledgement is asynchronous; only an OK response changes stored state, other codes are
     * just logged.
     */
    private fun acknowledgePurchase(purchaseToken: String, productType: String) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
            Log.e("purch",it.responseCode.toString())
            Log.e("purch",it.debugMessage)
            if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                preferences!!.putString("subs_premium","max_user")
                // The lifetime sku is recorded under product_type_lt and every other sku under
                // product_type_my.
                if (productType == "insta_st_p3_lt"){
                    preferences!!.putString("product_type_lt",productType)
                }else {
                    preferences!!.putString("product_type_my",productType)
                }

                // The dialog only exists when the purchase was started from it.
                if (::purDialog.isInitialized) {
                    purDialog.dismiss()
                }
                AnimatedToast.Success(
                    applicationContext,
                    "Success",
                    "Purchase successful",
                    Gravity.BOTTOM,
                    0,
                    "STYLE_DARK",
                    1
                )

                // Recreating re-runs onCreate, which reconnects billing and re-reads the purchases
                // into the stored flag.
                recreate()
            }


        }
    }

    /**
     * OK with a list acknowledges each PURCHASED purchase, skipping pending ones. USER_CANCELED
     * only shows a toast, and ITEM_ALREADY_OWNED logs the purchase history. Every other response
     * code is ignored.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            AnimatedToast.Info(
                applicationContext,
                "Info",
                "Verifying purchase",
                Gravity.BOTTOM,
                0,
                "STYLE_DARK",
                1
            )
            for (purchase in purchases) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                val token = purchase.purchaseToken
                // Only the first sku of each purchase is passed on.
                val productType = purchase.skus[0]
                acknowledgePurchase(token, productType)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            AnimatedToast.Info(
                applicationContext,
                "Info",
                "Cancelled",
                Gravity.BOTTOM,
                0,
                "STYLE_DARK",
                3
            )
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // The history callback only logs each record's JSON; it sets no preference.
            billingClient.queryPurchaseHistoryAsync(skuType)
            { responseCode, purchasesList ->
                purchasesList?.let {
                    for (purchase in it) {
                        Log.e("info___",purchase.originalJson)
                    }
                }
            }
        }
    }

    /**
     * The listener is registered before the info request so install states are delivered. An
     * available flexible update starts the update flow, an already downloaded one prompts for
     * install, and anything else is only logged.
     */
    private fun checkUpdate() {
        updateManager = AppUpdateManagerFactory.create(this)
        updateManager!!.registerListener(installListener)

        updateManager!!.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.FLEXIBLE

                )
            ) {
                try {
                    updateManager!!.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        this,
                        RC_APP_UPDATE
                    )


                } catch (exception: IntentSender.SendIntentException) {
                    exception.printStackTrace()
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.
                popupSnackBarForCompleteUpdate()
            } else {
                Log.e(TAG, "checkForAppUpdateAvailability: something else")
            }
        }
    }

    /**
     * Anchored to the view with id main_container, which must exist in the current content view;
     * LENGTH_INDEFINITE keeps it up until the action is used.
     */
    private fun popupSnackBarForCompleteUpdate() {
        val snackbar = Snackbar.make(
            findViewById(R.id.main_container),
            "New app is ready!",
            Snackbar.LENGTH_INDEFINITE

        )
        snackbar.setAction("Install") {

            if (updateManager != null) {
                // completeUpdate installs the downloaded flexible update, which restarts the app.
                updateManager?.completeUpdate()
            }

        }
        // Context.getColor exists from API 23; older devices fall back to Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            snackbar.setActionTextColor(getColor(R.color.white))
        } else {
            snackbar.setActionTextColor(resources.getColor(R.color.white))
        }
        snackbar.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A declined or failed update is only logged; checkUpdate is not retried here.
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "onActivityResult: app download failed")
            }
        }
    }

    /**
     * Receives the history results of checkBilling's queries; the empty body discards them.
     */
    override fun onPurchaseHistoryResponse(
        billingResult: BillingResult,
        purchaseHistoryRecords: MutableList<PurchaseHistoryRecord>?
    ) {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu is MenuBuilder) {
            // MenuBuilder is the AppCompat menu class that can show icons in the overflow menu,
            // which a plain Menu cannot.
            menu.setOptionalIconsVisible(true)
        }
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }


    /**
     * The navigation and share items return true; rate_us and buy_premium fall through to the
     * superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.menu_share -> {
                val sendInt = Intent(Intent.ACTION_SEND)
                sendInt.type = "text/plain"
                sendInt.putExtra(
                    Intent.EXTRA_TEXT,
                    "Download stories of instagram for free by downloading this Instagram story downloader.\n                    इस इंस्टाग्राम स्टोरी डाउनलोडर को डाउनलोड करके इंस्टाग्राम की स्टोरी को मुफ्त में डाउनलोड करेंं।\n                    https://play.google.com/store/apps/details?id=$packageName\n                    ".trimIndent()
                )
                startActivity(Intent.createChooser(sendInt, "Share"))
                return true

            }
            R.id.more_apps -> {
                val intl = Intent(this, MoreAppsActivity::class.java)
                startActivity(intl)
                return true
            }

            R.id.history -> {
                val intl = Intent(this, HistoryActivity::class.java)
                startActivity(intl)
                return true
            }


            R.id.rate_us -> Helpers.rateUs(this,packageName)
            R.id.buy_premium -> {
                     // The flag's length decides the dialog: "" gives 0 and the purchase dialog
                     // when online, while "max_user" gives 8 and the premium dialog.
                     val tips = preferences!!.getString("subs_premium")?.length
                     if (tips!! == 0){
                         if (Helpers.isInternetAvailable(this)) purchaseDialog() else Toast.makeText(this, "No Internet Connection found", Toast.LENGTH_SHORT).show()
                     } else premiumDialog()

            }

        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * The listener is removed first. The billing connection is ended only when online, inside try
     * because billingClient may never have been initialized.
     */
    override fun onDestroy() {
        updateManager?.unregisterListener(installListener)
        try {
            if (Helpers.isInternetAvailable(this)) {
                billingClient.endConnection()
            }
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    companion object {
        /**
         * The purchase dialog's option click. The clicked row, or its check box, is highlighted
         * and checked, the other two are greyed and unchecked, and its sku becomes purchaseType.
         */
        @JvmStatic
        fun onOptionClick(
            firstLayout: RelativeLayout, secondLayout: RelativeLayout, thirdLayout: RelativeLayout,
            firstText: TextView, secondText: TextView, activity: BaseActivity, thirdText: TextView,
            firstCheckBox: AppCompatCheckBox, secondCheckBox: AppCompatCheckBox,
            thirdCheckBox: AppCompatCheckBox, view: View
        ) {
            val option = selectOption(listOf(firstLayout, secondLayout, thirdLayout),
                listOf(firstText, secondText, thirdText),
                listOf(firstCheckBox, secondCheckBox, thirdCheckBox), view, activity)
            // A view that is none of the six leaves purchaseType unchanged. Example: the second
            // check box sits at index 4 of the combined list, 4 % 3 = 1, so skuList[1] is chosen.
            if (option >= 0) activity.purchaseType = activity.skuList[option]
        }

        /**
         * Highlights and checks the option whose row or check box is view, greys and unchecks the
         * other two, and returns its index (-1 when view is none of them). The purchase dialogs of
         * BaseActivity and SettingsFragment share it.
         */
        internal fun selectOption(
            layouts: List<RelativeLayout>, texts: List<TextView>, boxes: List<AppCompatCheckBox>,
            view: View, context: Context
        ): Int {
            // Rows sit at 0 to 2 and check boxes at 3 to 5, so both map to the option index.
            val option = (layouts + boxes).indexOf(view) % 3
            // indexOf gives -1 for an unknown view and -1 % 3 stays -1 in Kotlin, so no view is
            // restyled.
            if (option < 0) return option
            for (i in 0..2) {
                if (i == option) {
                    // Only the chosen row gets the highlighted drawable and black text; the other
                    // two get a white background and the textLight colour.
                    layouts[i].setBackgroundResource(R.drawable.purchase_item_background)
                    texts[i].setTextColor(Color.BLACK)
                } else {
                    layouts[i].setBackgroundColor(Color.WHITE)
                    texts[i].setTextColor(ContextCompat.getColor(context, R.color.textLight))
                }
                // The chosen box is set checked even if the click has just toggled it off, so one
                // option always stays selected.
                boxes[i].isChecked = i == option
            }
            return option
        }
    }


}
