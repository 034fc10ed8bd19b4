package com.melleria.storysaverinsta.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.models.StoryModel
import com.melleria.storysaverinsta.models.StoryTrayModel
import com.melleria.storysaverinsta.models.Tray

import java.io.File
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class Helpers {
    companion object {
        /**
         * Held on the companion, so one ad object is shared by every caller in the process until
         * it is replaced or cleared.
         */
        var nativeAd: UnifiedNativeAd? = null
        /**
         * Process-wide flag shared the same way; in this file setDbState is its only writer.
         */
        var dbStatus:Boolean = false
        fun setDbState(status:Boolean){
            dbStatus = status
        }
        /**
         * Queues a GET for responseUrl and returns at once with nothing. The parsed tray list or
         * an error reaches result only later, when Volley answers.
         */
        fun getResponse(
            responseUrl: String,
            context: Context,
            pref: SharedPref,
            result: ResponseResult
        ) {
            val volleySingleton = VolleySingleton.getInstance(context)
            // The try covers only building and queueing the request. The listener runs later, so
            // a body that is not JSON, or has no tray, goes to error() from there.
            try {
                // Gson returns null for an empty body and throws JsonParseException for malformed
                // JSON. Either case, or a model whose tray is null, ends in error(body, "") with
                // an empty status code.
                val responseListener =Response.Listener<String> { response ->
                    val tray = try {
                        Gson().fromJson(
                            response,
                            StoryTrayModel::class.java
                        )?.tray
                    } catch (e: JsonParseException) {
                        null
                    }
                    if (tray != null) result.result(tray) else result.error(response, "")
                }
                val errorListener = Response.ErrorListener {

                    val networkResponse = it.networkResponse
                    var errorMessage = ""
                    // A VolleyError's toString() begins with its class name, so this matches
                    // Volley's ClientError (4xx). Every other failure, such as a timeout or a 5xx,
                    // takes the else branch.
                    if (it.toString().contains("com.android.volley.ClientError")  ) {

                            // With a body, the caller gets two values. The first is the body as
                            // re-serialized by parseVolleyError, or "" when it is not a JSON
                            // object. The second is the code as text, e.g. "404".
                            if (networkResponse?.data != null) {
                                val code: String = it.networkResponse.statusCode.toString()
                                val body: String = parseVolleyError(it)
                                result.error(body,code)
                            } else {
                                // Without a body, no callback method is called. The only outcome
                                // is a short toast with the class name, e.g.
                                // "errorMessage:ClientError".
                                errorMessage = it.javaClass.simpleName

                                if (!TextUtils.isEmpty(errorMessage)) {
                                    Toast.makeText(
                                        context,
                                        "errorMessage:$errorMessage",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        } else {
                            // Stays "" when Volley got no response at all, so callers see an empty
                            // code for failures such as a lost connection.
                            var statusCode: String = ""
                            if (networkResponse?.data != null) {
                                val code: String = it.networkResponse.statusCode.toString()
                                statusCode = code
                                // Unlike the ClientError path, the text passed on here is the
                                // error's toString(), not the response body.
                                result.error(it.toString(),statusCode)
                            } else {
                                result.error(it.toString(),statusCode)
                            }

                        }
                }
                val stringRequest = object : StringRequest(
                    Request.Method.GET,
                    responseUrl,
                    responseListener,
                    errorListener
                ) {
                    // Volley asks for headers when it executes the request. The session id is
                    // therefore read from pref at send time, not when getResponse was called.
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Cookie"] = "sessionid=" + pref.getString("sessionid")
                        Log.e("tah", "getHeaders: session id set")
                        // The same fixed mobile-app user-agent string is sent by this method and
                        // by getStoryResponse.
                        headers["User-agent"] =
                            "Instagram 9.5.1 (iPhone9,2; iOS 10_0_2; en_US; en-US; scale=2.61; 1080x1920) AppleWebKit/420+"
                        return headers
                    }
                }
                volleySingleton.addToRequestQueue(stringRequest)
            } catch (e: Exception) {
            }
        }

        /**
         * Same request shape as getResponse, but the response is parsed as a single StoryModel.
         * Every error, including 4xx, goes to error() as the VolleyError's toString(); a body that
         * is not JSON goes there as it came.
         */
        fun getStoryResponse(
            responseUrl: String,
            context: Context,
            pref: SharedPref,
            result: StoryResult
        ) {
            val volleySingleton = VolleySingleton.getInstance(context)
            try {
                // An empty body makes Gson return null, so it also lands in error(), as the empty
                // string.
                val responseListener =Response.Listener<String> { response ->

                    val story = try {
                        Gson().fromJson(
                            response,
                            StoryModel::class.java
                        )
                    } catch (e: JsonParseException) {
                        null
                    }
                    if (story != null) result.storyResult(story) else result.error(response)

                }
                val errorListener = Response.ErrorListener {

                    result.error(it.toString())
                }
                val stringRequest = object : StringRequest(
                    Request.Method.GET,
                    responseUrl,
                    responseListener,
                    errorListener
                ) {
                    // Same headers as getResponse, read at send time, but without the log line.
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Cookie"] = "sessionid=" + pref.getString("sessionid")
                        headers["User-agent"] =
                            "Instagram 9.5.1 (iPhone9,2; iOS 10_0_2; en_US; en-US; scale=2.61; 1080x1920) AppleWebKit/420+"
                        return headers
                    }
                }
                volleySingleton.addToRequestQueue(stringRequest)
            } catch (e: Exception) {
            }
        }

        /**
         * Precondition: error.networkResponse must be non-null. A null there throws
         * NullPointerException, which neither catch handles, so callers check it first as
         * getResponse does.
         */
        fun parseVolleyError(error: VolleyError): String {
            var errorMessage = ""
            try {
                val responseBody = String(error.networkResponse.data, charset("utf-8"))
                // Accepts only a JSON object. An array or a plain-text body throws JSONException,
                // and the method returns "". The result is JSONObject's own serialization, so its
                // whitespace and key order may differ from the raw body.
                val data = JSONObject(responseBody)
                Log.e("TAG", "parseVolleyError: data " + data)
                errorMessage = data.toString()




            } catch (e: JSONException) {

            } catch (errorr: UnsupportedEncodingException) {

            }
            return errorMessage
        }

        /**
         * Returns true only when the active network uses one of three transports.
         */
        fun isInternetAvailable(context: Context): Boolean {
            val conManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No active network, or no capabilities reported for it, means offline.
                val network = conManager.activeNetwork ?: return false
                val networkCapabilities =
                    conManager.getNetworkCapabilities(network) ?: return false
                // A network using any transport other than these three counts as offline.
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return false
                        }
                    }
                }
            } else {
                // On API 22 and below, the legacy network types are read instead.
                val networkInfo = conManager.activeNetworkInfo ?: return false
                val type = networkInfo.type
                if (type != ConnectivityManager.TYPE_MOBILE && type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_ETHERNET) {
                    return false
                }
            }
            return true
        }

        /**
         * Callback pair for getResponse. Each completed request fires exactly one method, except a
         * ClientError with no body, where neither fires.
         */
        interface ResponseResult {
            fun result(instaStoryTray: ArrayList<Tray>)
            /**
             * statusCode is the HTTP code as text, or "" when parsing failed or no response
             * arrived. error holds either the body or the VolleyError text.
             */
            fun error(error: String,statusCode:String)
        }

        /**
         * Callback pair for getStoryResponse; each completed request calls exactly one of the two
         * methods.
         */
        interface StoryResult {
            fun storyResult(instaStory: StoryModel)
            fun error(error: String)
        }

        /**
         * Measures the gap between the timestamp and now and turns it into a short label. The
         * result is never null despite the type: it is "" when parsing or anything else throws.
         */
        fun convertTimeToText(dataDate: String): String? {
            Log.i("TAG", "convertTimeToText: "+dataDate)
            var convTime: String? = ""
            try {
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                // The string is parsed in the formatter's zone at this moment, which is the device
                // default. parse(String) ignores trailing text, so "2020-01-01T10:00:00Z" parses
                // with the Z dropped.
                val date = format.parse(dataDate)
                format.timeZone = TimeZone.getTimeZone("IST")
                Log.i("TAG", "convertTimeToText: "+date)
                val curDateTime: Date = Date()

                // A date in the future gives a negative difference, which falls into "Just now"
                // below.
                val diffInMillisec: Long = curDateTime.time - date!!.time

                Log.i("TAG", " date diff convertTimeToText: "+diffInMillisec)
                val dayCount =
                    TimeUnit.MILLISECONDS.toDays(diffInMillisec)
                val secondCount =
                    TimeUnit.MILLISECONDS.toSeconds(diffInMillisec)
                val minCount =
                    TimeUnit.MILLISECONDS.toMinutes(diffInMillisec)
                val hrCount =
                    TimeUnit.MILLISECONDS.toHours(diffInMillisec)
                // Units are checked from smallest to largest, so each branch sees only larger
                // gaps. 90 s gives minCount 1 and "1 m ", 3 h gives "3 h ", and 50 h gives
                // dayCount 2 and "2 Days ". Every label keeps a trailing space.
                if (secondCount < 60) {
                    convTime = "Just now"
                } else if (minCount < 60) {
                    convTime = "${minCount} m "
                } else if (hrCount < 24) {
                    convTime = "${hrCount} h "
                } else if (dayCount >= 7) {
                    convTime = if (dayCount > 360) {
                        (dayCount / 360).toString() + " Years "
                    } else if (dayCount > 30) {
                        (dayCount / 30).toString() + " Months "
                    } else {
                        (dayCount / 7).toString() + " Week "
                    }
                } else if (dayCount < 7) {
                    convTime = "${dayCount} Days "
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return convTime
        }

        /**
         * Uri.parse only wraps each string, so each entry must already be a URI string that the
         * receiving app can open. The url argument becomes the chooser's title.
         */
        fun shareMultiple(files: List<String>, url: String, context: Context) {
            val list = ArrayList<Uri?>()
            for (f in files) {
                val uri: Uri? = Uri.parse(f)
                list.add(uri)
            }
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.type = "*/*"
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
            // A fixed promotional text, with a store link built from this app's package name,
            // travels as EXTRA_TEXT beside the files.
            val shareBody = ("Download stories of instagram for free by downloading this Instagram story downloader.\n" +
                    "                    इस इंस्टाग्राम स्टोरी डाउनलोडर को डाउनलोड करके इंस्टाग्राम की स्टोरी को मुफ्त में डाउनलोड करेंं।\n" +
                    "                    https://play.google.com/store/apps/details?id=${context.packageName}\n" +
                    "                    ").trimIndent()
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            context.startActivity(Intent.createChooser(intent, url))
        }
        /**
         * Single-item form of shareMultiple, with the same text and the same chooser title
         * handling.
         */
        fun shareSingle(file: String, url: String, context: Context) {
            Log.e("TAG", "shareSingle: "+file )
                val uri: Uri? = Uri.parse(file)

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            val shareBody = ("Download stories of instagram for free by downloading this Instagram story downloader.\n" +
                    "                    इस इंस्टाग्राम स्टोरी डाउनलोडर को डाउनलोड करके इंस्टाग्राम की स्टोरी को मुफ्त में डाउनलोड करेंं।\n" +
                    "                    https://play.google.com/store/apps/details?id=${context.packageName}\n" +
                    "                    ").trimIndent()
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            context.startActivity(Intent.createChooser(intent, url))
        }

        fun copyClipboard(context: Context, text: String) {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip's label is "Copied", and the toast confirms the copy afterwards.
            val clip = ClipData.newPlainText("Copied", text)
            clipboard?.setPrimaryClip(clip)
            toast("Copied", context)
        }


        /**
         * Tries the app package first with the same URL. When that app is absent,
         * ActivityNotFoundException switches to a plain view intent that any app handling the URL
         * can take.
         */
        fun viewInInsta(context: Context,url:String){
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val instagramAppUri: Uri = Uri.parse(url)
            val appIntent = Intent(Intent.ACTION_VIEW, instagramAppUri)
            appIntent.setPackage("com.instagram.android")
            try {
                ContextCompat.startActivity(context,appIntent,null)
            } catch (ignored: ActivityNotFoundException) {
                ContextCompat.startActivity(context, webIntent, null)
            }
        }
        /**
         * packageName limits delivery to that app. A null packageName leaves the intent open to
         * any matching app.
         */
        fun shareWhatsImage(context: Context, fLocation: String,packageName:String?) {
            Log.e("sss0",fLocation)
                val uri: Uri? = Uri.parse(fLocation)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.setPackage(packageName)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // This second assignment replaces the text/plain set above, so the intent goes out as
            // image/jpeg.
            intent.type = "image/jpeg"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No chooser is used, so a missing target package shows up here as a
                // bottom-aligned dark error toast.
                AnimatedToast.Error(
                    context,
                    "Error",
                    "Whats App not found",
                    Gravity.BOTTOM,
                    Toast.LENGTH_SHORT,
                    "STYLE_DARK",
                    0
                )
            }
        }
        /**
         * Video twin of shareWhatsImage. The same double assignment leaves the final type as
         * video/mp4.
         */
        fun shareWhatsVideo(vpath: String?, context: Context,packageName: String?) {
                val uri: Uri? =Uri.parse(vpath)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.setPackage(packageName)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "video/mp4"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AnimatedToast.Error(
                    context,
                    "Error",
                    "Whats App not found",
                    Gravity.BOTTOM,
                    Toast.LENGTH_SHORT,
                    "STYLE_DARK",
                    0
                )
            }
        }
        fun repostInsta(
            vpath: String?,
            context: Context,
            type: String,
            packageName: String?
        ) {
            val intent = Intent(Intent.ACTION_SEND)
            if (type == "video")
                intent.type = "video/*"
            else
                intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://$vpath"))
            intent.setPackage(packageName)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AnimatedToast.Error(
                    context,
                    "Error",
                    "Instagram not found",
                    Gravity.BOTTOM,
                    Toast.LENGTH_SHORT,
                    "STYLE_DARK",
                    0
                )
            }
        }
        /**
         * Wraps the file in a FileProvider URI under this app's authority, which must match the
         * provider declared in the manifest. getUriForFile throws IllegalArgumentException for a
         * file outside the provider's configured paths, and that is not caught here.
         */
        private fun createInstagramImageIntent(
            context: Context,
            mediaPath: String,
            packageName: String
        ) {
            val instagramIntent = Intent(Intent.ACTION_SEND)
            instagramIntent.type = "image/*"
            val photoUri = FileProvider.getUriForFile(
                context,
                "com.melleria.storysaverinsta.provider",
                File(mediaPath)
            )
            instagramIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
            instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            instagramIntent.setPackage(packageName)
            try {

                // Because of setPackage above, the chooser resolves targets only inside
                // packageName.
                context.startActivity(Intent.createChooser(instagramIntent, "Share to"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Instagram not found", Toast.LENGTH_SHORT).show()
            }
        }
        fun createInstagramMultiIntent(
            context: Context,
            files: List<String>,
            packageName: String
        ) {
            var instagramIntent = Intent(Intent.ACTION_SEND_MULTIPLE)

            instagramIntent.type = ("*/*")
            val uriList = java.util.ArrayList<Uri>()
            for (mediaPath in files) {
                val photoUri = FileProvider.getUriForFile(
                    context,
                    "com.melleria.storysaverinsta.provider",
                    File(mediaPath)
                )
                uriList.add(photoUri)
            }
            instagramIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            instagramIntent.setPackage(packageName);
            try {

                context.startActivity(Intent.createChooser(instagramIntent, "Share to"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Instagram not found", Toast.LENGTH_SHORT).show()
            }
        }
        private fun createInstagramVideoIntent(
            context: Context,
            mediaPath: String,
            packageName: String
        ) {
            val instagramIntent = Intent(Intent.ACTION_SEND)
            instagramIntent.type = "video/*"
            val photoUri = FileProvider.getUriForFile(
                context,
                "com.melleria.storysaverinsta.provider",
                File(mediaPath)
            )
            instagramIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
            instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            instagramIntent.setPackage(packageName);
            try {

                context.startActivity(Intent.createChooser(instagramIntent, "Share to"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Instagram not found", Toast.LENGTH_SHORT).show()
            }

        }
        /**
         * Only the exact value "video" selects the video intent; every other value goes to the
         * image one.
         */
        fun shareFileToInstagram(
            vpath: String,
            context: Context,
            type: String,
            packageName: String
        ){
            if(type=="video"){
                createInstagramVideoIntent(context,vpath,packageName)
            }else{
                createInstagramImageIntent(context,vpath,packageName)
            }
        }
        /**
         * Opens a chooser of mail apps for the fixed support address. ACTION_SENDTO with a mailto
         * URI keeps non-mail apps out of the list.
         */
        fun mailTo(context: Context) {
            val emailIntent = Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@app.example", null)
            )
            context.startActivity(Intent.createChooser(emailIntent, "Send"))
        }

        /**
         * name is a package name. The market: link opens the store app; when no app can take it,
         * the web store page opens instead, and a failure there is not caught.
         */
        fun rateUs(c: Context, name: String) {
            try {
                c.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$name")
                    )
                )
            } catch (anfe: android.content.ActivityNotFoundException) {
                c.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$name")
                    )
                )
            }

        }

        /**
         * Unlike rateUs, name here is a full URL, not a package name.
         */
        fun privacy(c: Context, name: String) {
            try {
                c.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(name)
                    )
                )
            } catch (anfe: android.content.ActivityNotFoundException) {
                // The system chooser always opens, and says so when no app can take the link.
                c.startActivity(
                    Intent.createChooser(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(name)
                    ), null)
                )
            }

        }
        /**
         * From API 23, the light status bar flag asks for dark icons; plain assignment replaces
         * any other systemUiVisibility flags on the decor view. On API 21 and 22 the bar color is
         * animated to white instead, and below API 21 nothing changes.
         */
        fun statusBarColorChange(window: Window, context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView
                    .systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val animator = ObjectAnimator.ofArgb(
                    window,
                    "statusBarColor",
                    window.statusBarColor,
                    ContextCompat.getColor(context, R.color.white)
                )
                animator.start()
            }
        }


        fun toast(message: String,context: Context){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }


        /**
         * The keyboard is hidden through the focused view's window token, so with nothing focused
         * the call does nothing.
         */
        fun hideKeyboard(activity: Activity) {
            try {
                val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val focusedView = activity.currentFocus
                if (focusedView != null) {
                    inputManager.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * A missing file is a no-op. The delete result goes only to the log; the caller gets
         * nothing back.
         */
        fun fileDeleted(path: String) {
            val file = File(path)
            if (file.exists()) {
                if (file.delete()) {
                    Log.d("DELEETED", "DELETED")
                } else {
                    Log.d("Not", "NOT")
                }
            }
        }
        /**
         * Compares appName exactly against each installed package name, so it expects a package
         * id, not a display name. The result is never null despite the type. From Android 11, the
         * list holds only packages that this app may see under its manifest queries.
         */
        fun isAppInstalled(context: Context, appName: String): Boolean? {
            val pm = context.packageManager
            var isInstalled:Boolean = false
            val list = pm.getInstalledPackages(0)
            for (i in list) {
                if (i.packageName == appName) {
                    isInstalled = true
                    break
                }
            }
            return isInstalled
        }
        /**
         * Precondition: the clipboard must hold a clip, since primaryClip!! throws
         * NullPointerException when it is empty. Only the first item is read, and coerceToText
         * turns a URI or intent item into text as well.
         */
        fun pasteText(mClipboardManager: ClipboardManager,context: Context):String{
            val item: ClipData.Item = mClipboardManager.primaryClip!!.getItemAt(0)
            return item.coerceToText(context).toString()
        }


    }

}
