/*
 * Tries to serve a load from the data disk cache. For each source key, in list order, it looks up
 * a cached file under that key plus the request signature, then walks the model loaders for that
 * file until one yields a fetcher the helper has a load path for, and starts that fetcher with
 * this object as its callback. Results go back to the FetcherGenerator callback, tagged as data
 * disk cache results for the current source key. sourceIndex, loaders and loaderIndex persist
 * across calls, so a later startNextLoader resumes with the next loader or key.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

public class DataCacheGenerator implements FetcherGenerator, DataFetcher.DataCallback<Object> {

    public final List<Key> cacheKeys;
    public final LoadHelper<?> helper;
    public final FetcherGenerator.Callback cb;
    /**
     * Starts at -1 because startNextLoader increments before reading, so the first key used is at
     * index 0.
     */
    public int sourceIndex = -1;
    public Key sourceKey;

    public List<ModelLoader<File, ?>> loaders;
    public int loaderIndex;
    /**
     * Volatile so that cancel reads the latest load data written by startNextLoader.
     */
    public volatile ModelLoader.LoadData<?> loadData;
    public File cacheFile;

    public DataCacheGenerator(List<Key> cacheKeys, LoadHelper<?> helper, FetcherGenerator.Callback cb) {
        this.cacheKeys = cacheKeys;
        this.helper = helper;
        this.cb = cb;
    }

    public DataCacheGenerator(LoadHelper<?> helper, FetcherGenerator.Callback cb) {
        this(helper.getCacheKeys(), helper, cb);
    }

    @Override
    public boolean startNextLoader() {
        // Returns true once a fetch has started and false when the keys run out; each pass either
        // tries the remaining loaders for the current file or moves on to the next key.
        while(true) {
            boolean started = false;
            if (loaders != null && hasNextLoader()) {
                loadData = null;

                // Loaders that return null load data, or data without a load path, are skipped;
                // loaderIndex moves past each loader it tries, so a later call resumes after it.
                while(!started && hasNextLoader()) {
                    loadData =  loaders.get(loaderIndex++).buildLoadData(cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
                    if (loadData != null && helper.hasLoadPath(loadData.fetcher.getDataClass())) {
                        loadData.fetcher.loadData(helper.getPriority(), this);
                        started = true;
                    }
                }

                // A false here leaves the loaders exhausted, so the next call falls through to the
                // next cache key.
                return started;
            }

            ++sourceIndex;
            if (sourceIndex >= cacheKeys.size()) {
                return false;
            }

            Key sourceId = cacheKeys.get(sourceIndex);
            DataCacheKey originalKey = new DataCacheKey(sourceId, helper.getSignature());
            cacheFile = helper.getDiskCache().get(originalKey);
            // On a cache miss the loaders stay exhausted, so the loop goes on to the next key.
            if (cacheFile != null) {
                sourceKey = sourceId;
                loaders = helper.getModelLoaders(cacheFile);
                loaderIndex = 0;
            }
        }
    }
    public final boolean hasNextLoader() {
        return loaderIndex < loaders.size();
    }

    @Override
    public void onLoadFailed(@NonNull Exception e) {
        cb.onFetchFailed(sourceKey, e, loadData.fetcher, DataSource.DATA_DISK_CACHE);
    }

    @Override
    public void onDataReady(Object data) {
        // The source key is passed both as the key of the fetched data and as the key that was
        // attempted.
        cb.onFetchReady(sourceKey, data, loadData.fetcher, DataSource.DATA_DISK_CACHE, sourceKey);
    }

    @Override
    public void cancel() {
        // The local copy makes the null check and the cancel act on the same instance.
        ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }
}
