/*
 * A DiffUtil callback that compares two User lists by userName alone, so RecyclerView treats users
 * with the same name as the same row.
 */
package com.melleria.storysaverinsta.utils

import androidx.recyclerview.widget.DiffUtil

import com.melleria.storysaverinsta.database.User

class HistoryDiffUtil(private val oldList: List<User>, private val newList: List<User>) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].userName == newList[newItemPosition].userName
    }

    /**
     * Contents use the same test as identity, so the diff reports no change for a user whose name
     * stays the same while other fields change.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].userName == newList[newItemPosition].userName
    }


}
