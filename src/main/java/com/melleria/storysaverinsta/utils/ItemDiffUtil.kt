/*
 * A DiffUtil callback for lists of arbitrary items that compares positions with ==, which calls
 * equals.
 */
package com.melleria.storysaverinsta.utils

import androidx.recyclerview.widget.DiffUtil

class ItemDiffUtil(private val oldList: ArrayList<Any>, private val newList: ArrayList<Any>) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Identity and contents share one equals check, so with data classes any field change makes an
     * item look removed and re-inserted rather than changed.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }


}
