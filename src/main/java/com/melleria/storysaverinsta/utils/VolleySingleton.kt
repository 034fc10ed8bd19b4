/*
 * Shares one Volley request queue across the app; requests passed to addToRequestQueue go onto it.
 */
package com.melleria.storysaverinsta.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * One Volley request queue for the whole application, built from the application context so it
 * holds no Activity.
 */
class VolleySingleton private constructor(private val appContext: Context) {
    val requestQueue: RequestQueue = Volley.newRequestQueue(appContext)

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        /**
         * Volatile makes a queue stored by one thread visible to the others.
         */
        @Volatile
        private var instance: VolleySingleton? = null

        /**
         * A new queue is built only when none exists yet or the application context has changed.
         */
        fun getInstance(context: Context): VolleySingleton {
            val appContext = context.applicationContext
            // Check and assignment both run under the lock, so two callers at once can't build two
            // queues.
            return synchronized(this) {
                // === is identity: equal but distinct contexts count as changed.
                instance?.takeIf { it.appContext === appContext }
                    ?: VolleySingleton(appContext).also { instance = it }
            }
        }
    }
}
