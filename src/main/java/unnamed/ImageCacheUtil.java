/*
 * Clears Glide's memory cache and looks up the disk-cache file for an image URL. It does this by
 * rebuilding the key Glide uses for its data cache and opening that cache directory directly.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;

public class ImageCacheUtil {

    public static void clearCache(AppCompatActivity activityContext) {
        // Clears only the memory cache; Glide requires this call on the main thread.
        Glide.get(activityContext.getApplicationContext()).clearMemory();
    }

    public static File getDiskCacheFile(Context context, String imageUrl) {
        try {
            // A DataCacheKey built from the URL with an empty signature matches the key Glide uses
            // for original source data, so only unmodified downloads are found.
            Key cacheKey = new DataCacheKey(new GlideUrl(imageUrl), EmptySignature.obtain());
            SafeKeyGenerator keyGenerator = new SafeKeyGenerator();
            String cacheKeyStr = keyGenerator.getSafeKey(cacheKey);
            // This is Glide's default internal disk-cache directory name.
            File cacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
            // Opens with app version 1, one value per entry and a 250 MB limit; the instance is
            // closed again right after the lookup.
            DiskLruCache diskLruCache = DiskLruCache.open(cacheDir, 1, 1, 1024 * 1024 * 250);
            DiskLruCache.Value snapshot = diskLruCache.get(cacheKeyStr);
            // Closing releases the journal and handles; the entry's file stays on disk.
            diskLruCache.close();
            if (snapshot != null) {
                return snapshot.getFile(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the entry is absent or when anything in the lookup throws.
        return null;
    }
}
