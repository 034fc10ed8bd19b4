/*
 * Shows a vertical list of other apps built from five hard-coded entries, each made of a display
 * name, a package id and an image address. onCreate applies the status bar helper, inflates the
 * layout, looks up the RecyclerView in initViews and only then builds the list and hands it, with
 * this activity, to MoreAppAdapter.
 */
package com.melleria.storysaverinsta.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.adapters.MoreAppAdapter
import com.melleria.storysaverinsta.models.MoreAppsModel
import com.melleria.storysaverinsta.utils.Helpers

class MoreAppsActivity : AppCompatActivity(){
    /**
     * Assigned in initViews, so setRecyclerView must run after it or the lateinit read throws.
     */
    private lateinit var moreAppRecycler:RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Helpers.statusBarColorChange(window,this)
        setContentView(R.layout.activity_more)

        initViews()
        setRecyclerView()
    }

    private fun initViews(){
        moreAppRecycler=findViewById(R.id.moreRecyclerView)
    }

    private fun setRecyclerView(){
        val list=getList()
        val adapter= MoreAppAdapter(list,this)
        moreAppRecycler.layoutManager= LinearLayoutManager(this)
        // Tells RecyclerView that adapter changes will not alter its own size, so it can skip a
        // relayout; the list here is built once and not changed afterwards.
        moreAppRecycler.setHasFixedSize(true)
        moreAppRecycler.adapter=adapter
    }

    /**
     * Returns a new list on each call, with entries in display order; the three strings are passed
     * to MoreAppsModel as given and not checked here.
     */
    private fun getList():ArrayList<MoreAppsModel>{
        val list=ArrayList<MoreAppsModel>()
        list.add(MoreAppsModel("Word Search Super Free","com.melleria.free.wordsearch","https://lh3.googleusercontent.com/yYjXZAGodQgHZrIvnKUmwV-fdh4EXKZW3DKeZ-vEEakywNh1S6sMXMxGaFW7kXJ-eZk"))
        list.add(MoreAppsModel("Word Search Super Pro (Ad Free)","com.melleria.pro.wordsearch","https://lh3.googleusercontent.com/duw69DUF_rGJHcgEKpMd5ti0XRR1kQ-bnDAJV1MHR8B2pF5yw4tky1tJPWc-8JHgSow"))
        list.add(MoreAppsModel("Insta Private Video Downloader","com.melleria.instavideodownloader","https://lh3.googleusercontent.com/Fa69-wGYHQIkUC-MUoU07Tfrz4CaeWtwFlOoZmInHJXoSPeEDfwRhqNEAw4fhqd9LJhw=s360"))
        list.add(MoreAppsModel("Ethical Hacking: Beginner to Advance (Ad Free)","com.melleria.ethicalhacking","https://lh3.googleusercontent.com/sisfZSjoG7hx2tNlHUxAC0SUuL3Y8vRSxZa5bvyI4bQl0v7_lCxeM5Ic-UZk20af0gE=s360"))
        list.add(MoreAppsModel("Whats Status Saver Pro (No Ads)","com.melleria.statussaverpro","https://lh3.googleusercontent.com/6moDeSzhUVeqvIAojvan6m4oKQfL-LfN2jpQSkOnt-y-q171ueEgCGauZZsOGb0-B-Y=s180-rw"))
        return list
    }
}
