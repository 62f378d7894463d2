package unnamed

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.model.ModelLoader
import java.io.File
import java.security.MessageDigest

/* Glide 4.16 keeps DataFetcherGenerator, DecodeHelper and DataCacheKey package-private; these are the
   parts of them that DataCacheGenerator and ImageCacheUtil use. */

/** Starts data fetchers one after another until one runs. */
interface FetcherGenerator {
    /**
     * True when a fetcher was started; false when no loader is left to try.
     */
    fun startNextLoader(): Boolean
    fun cancel()

    /** Told when a started fetcher has its data or has failed. */
    interface Callback {
        fun onFetchReady(sourceKey: Key, data: Any?, fetcher: DataFetcher<*>, dataSource: DataSource, attemptedKey: Key)
        fun onFetchFailed(attemptedKey: Key, e: Exception, fetcher: DataFetcher<*>, dataSource: DataSource)
    }
}

/** What one load knows: its cache keys, size, options, priority, disk cache and model loaders. */
interface LoadHelper<Transcode> {
    fun getCacheKeys(): List<Key>
    fun getWidth(): Int
    fun getHeight(): Int
    fun getOptions(): Options
    fun getPriority(): Priority
    fun getSignature(): Key
    fun getDiskCache(): DiskCache
    fun hasLoadPath(dataClass: Class<*>): Boolean
    fun getModelLoaders(file: File): List<ModelLoader<File, *>>
}

/** Disk-cache key of original data: the source key, then the request signature. */
data class DataCacheKey(val sourceKey: Key, val signature: Key) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The order matters. Swapping the two keys changes the digest, and existing cache entries
        // would then no longer be found.
        sourceKey.updateDiskCacheKey(messageDigest)
        signature.updateDiskCacheKey(messageDigest)
    }
}
