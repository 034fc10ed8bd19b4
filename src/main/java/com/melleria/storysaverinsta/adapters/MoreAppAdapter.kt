/*
 * Shows a list of MoreAppsModel entries as rows, each with a name and an icon loaded from a URL.
 * Tapping a row passes that entry's appId to Helpers.rateUs. Any exception while binding is logged
 * and shown as a short toast instead of reaching the caller.
 */
package com.melleria.storysaverinsta.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.models.MoreAppsModel
import com.melleria.storysaverinsta.utils.Helpers

class MoreAppAdapter(
    private val appLists: ArrayList<MoreAppsModel>,
    val context: Context
) : RecyclerView.Adapter<MoreAppAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertions make a layout that lacks either id fail when the holder is
         * built, not later at bind time.
         */
        val appIcon = itemView.findViewById<ImageView>(R.id.more_app_image)!!
        val appName = itemView.findViewById<TextView>(R.id.more_app_name)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreAppAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.more_apps_items, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return appLists.size
    }

    override fun onBindViewHolder(holder: MoreAppAdapter.ViewHolder, position: Int) {
        try {
            val model = appLists[position]
            holder.appName.text = model.name

            // The placeholder drawable stays in the icon view until the image at imageUrl has
            // loaded.
            Glide.with(context).load(model.imageUrl).placeholder(R.drawable.ic_place_holder)
                .into(holder.appIcon)

            // The listener captures this row's model, so a recycled holder gets a new listener for
            // its new entry each time it is bound.
            holder.itemView.setOnClickListener {
                Helpers.rateUs(context, model.appId)
            }
        } catch (e: Exception) {
            Log.e("MoreApp", "onBindViewHolder: ", e)
            Toast.makeText(context, "Error occur! Please try again ", Toast.LENGTH_SHORT).show()
        }

    }
}
