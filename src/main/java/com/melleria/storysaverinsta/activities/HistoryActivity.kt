/*
 * Shows the saved download history as a list and opens a user's saved stories when a row is
 * tapped. onCreate binds the RecyclerView and sets the toolbar. It then loads users from the
 * database on a background thread and builds the adapter on the UI thread. A tap scans that user's
 * folder for .jpg and .mp4 files and passes them as JSON to StoryPageActivity. If none are found,
 * the user row is deleted and the list is refreshed with a DiffUtil pass.
 */
package com.melleria.storysaverinsta.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.adapters.HistoryAdapter
import com.melleria.storysaverinsta.database.User
import com.melleria.storysaverinsta.database.UserDownloadDB
import com.melleria.storysaverinsta.models.StoryFileType
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.HistoryDiffUtil
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HistoryActivity : AppCompatActivity() {

    private lateinit var historyRecycler: RecyclerView
    private val TAG = "HistoryActivity"
    lateinit var mDb: UserDownloadDB
    var histList: MutableList<User> = ArrayList()
    lateinit var historyAdapter: HistoryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        Helpers.statusBarColorChange(window, this)
        // Must run before initDb, since the database callback builds the adapter into
        // historyRecycler.
        initViews()
        setToolbar()
        initDb()
    }


    private fun initDb() {
        mDb = UserDownloadDB.getDatabase(this)!!
        doAsync {
            // histList is replaced here off the main thread, before the adapter exists; the
            // adapter is built only afterwards in uiThread.
            histList = mDb.user().downloadList()
            uiThread {
                setHistoryRecycler()
            }
        }

    }

    private fun initViews() {
        historyRecycler = findViewById(R.id.history_view_recycler_view)
    }

    private fun setToolbar() {
        val toolbar: Toolbar = findViewById(R.id.history_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "History"
    }

     fun setHistoryRecycler() {
        historyAdapter =
            HistoryAdapter(this, histList, object : HistoryAdapter.HistoryClickListener {
                override fun itemViewClickListener(
                    pos: Int,
                    holder: HistoryAdapter.HistoryViewHolder,
                    historyUser: User
                ) {
                    val intent = Intent(applicationContext, StoryPageActivity::class.java)
                    // The folder is scanned once to check for files and again to serialize them,
                    // so the JSON reflects the second scan.
                    if (getFolderList(historyUser.userName).size > 0) {
                        val filesToString: String =
                            Gson().toJson(getFolderList(historyUser.userName))
                        // StoryPageActivity receives the list as a JSON array of StoryFileType
                        // under filesToString, plus activity set to history.
                        intent.putExtra("filesToString", filesToString)
                        intent.putExtra("activity", "history")
                        Log.e(TAG, "getFolderList: $filesToString")
                        startActivity(intent)
                    } else {
                        AnimatedToast.Error(applicationContext, "No files found", Gravity.BOTTOM, 0, 2)
                        // A user with no saved image or video, including one whose folder is
                        // missing, is removed from the database.
                        deleteUser(historyUser)
                    }
                }
            })
        historyRecycler.layoutManager = LinearLayoutManager(this)
        historyRecycler.setHasFixedSize(true)
        historyRecycler.adapter = historyAdapter
    }

    private fun getFolderList(userName: String): ArrayList<StoryFileType> {
        // array to return
        val fileList = ArrayList<StoryFileType>()

        // folder to get files
        var file: File?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )
                    .toString() + "/InstagramStorySaver/" + userName + "/"
            )

        } else {
            file = File(
                Environment.getExternalStorageDirectory()
                    .toString() + "/StorySaver/" + userName + "/"
            )
        }
        Log.d("file", file.toString())
        // listFiles returns null when the folder does not exist or cannot be read; the !! below
        // then throws and the catch leaves the list empty.
        val files = file.listFiles()

        try {
            // if there are files in the folder
            if (files!!.isNotEmpty()) {
                for (filePath in files) {
                    var filepath: String = filePath.toString()
                    println(filepath)
                    // Matching is by substring, so any path containing .jpg counts as an image;
                    // other files are skipped.
                    if (filepath.contains(".jpg")) {
                        fileList.add(StoryFileType(filepath, "image"))
                    } else if (filepath.contains(".mp4")) {
                        fileList.add(StoryFileType(filepath, "video"))
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("error", e.toString())
        }
        return fileList
    }

    private fun deleteUser(user: User) {
        // Deletion and reload each run on a background thread, with the toast and the adapter
        // update on the UI thread.
        doAsync {
            mDb.user().deleteUser(user)
            for (old in histList) {
                Log.e(TAG, "deleteUser: old ${old.userName}")

            }
            uiThread {
                AnimatedToast.Info(applicationContext,"Deleted", Gravity.BOTTOM, 0, 2)

                doAsync {
                    val newHistList: List<User> = mDb.user().downloadList()
                    uiThread {
                        // The diff must be computed before histList is cleared, since it compares
                        // the old contents against the reloaded list; histList is then refilled in
                        // place and the changes are dispatched to the adapter.
                        val diffResult = DiffUtil.calculateDiff(HistoryDiffUtil(histList, newHistList))
                        histList.clear()
                        histList.addAll(newHistList)
                        diffResult.dispatchUpdatesTo(historyAdapter)

                    }
                }

            }
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
