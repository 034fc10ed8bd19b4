// Stand-in for ExoPlayer's old com.google.android.exoplayer2.upstream.cache.CacheUtil: a small
// working replacement, that class is gone from the ExoPlayer 2.14.2 served here. It hands the work
// on to 2.14.2's CacheWriter over a CacheDataSource (the cache + the upstream source).
package com.google.android.exoplayer2.upstream.cache

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import java.util.concurrent.atomic.AtomicBoolean

object CacheUtil {
    fun interface ProgressListener {
        fun onProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long)
    }

    val DEFAULT_CACHE_KEY_FACTORY: CacheKeyFactory = CacheKeyFactory.DEFAULT

    /** Caches the data of dataSpec; stops (InterruptedIOException) once isCanceled is set. */
    fun cache(
        dataSpec: DataSpec,
        cache: Cache?,
        cacheKeyFactory: CacheKeyFactory?,
        upstream: DataSource,
        progressListener: ProgressListener?,
        isCanceled: AtomicBoolean?
    ) {
        val dataSource = CacheDataSource.Factory()
            .setCache(checkNotNull(cache))
            .setCacheKeyFactory(cacheKeyFactory ?: DEFAULT_CACHE_KEY_FACTORY)
            .setUpstreamDataSourceFactory { upstream }
            .createDataSource()
        lateinit var writer: CacheWriter
        writer = CacheWriter(dataSource, dataSpec, null) { requestLength, bytesCached, newBytesCached ->
            progressListener?.onProgress(requestLength, bytesCached, newBytesCached)
            // A cancel here surfaces as CacheWriter's InterruptedIOException, while the old
            // CacheUtil threw InterruptedException; the flag is read only when progress is
            // reported.
            if (isCanceled?.get() == true) writer.cancel()
        }
        writer.cache()
    }
}
