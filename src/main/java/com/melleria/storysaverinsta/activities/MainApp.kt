/*
 * Creates one ExoPlayer disk cache for the whole process in the app's cache directory, capped at
 * 90 MB with least-recently-used eviction and indexed through ExoDatabaseProvider, and exposes it
 * through the companion's simpleCache.
 */
package com.melleria.storysaverinsta.activities

import android.app.Application
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

class MainApp : Application() {
    companion object {
        var simpleCache: SimpleCache? = null
    }

    override fun onCreate() {
        super.onCreate()

        val exoPlayerCacheSize: Long = 90 * 1024 * 1024 //ExoPlayer disk cache size in bytes (90 MB)
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(exoPlayerCacheSize)
        val exoDatabaseProvider = ExoDatabaseProvider(this)
        // The null check means the cache is built only once per process, even if onCreate's cache
        // setup is reached again.
        if (simpleCache == null) simpleCache =
            SimpleCache(cacheDir, leastRecentlyUsedCacheEvictor, exoDatabaseProvider)
    }


}
