/*
 * Pools bitmaps by exact width, height and config. put and get each borrow a reusable Key from
 * KeyPool, fill it with those three values, and use it to index a GroupedMap, so get returns only
 * a bitmap whose size and config match exactly. Keys compare by value, so a key borrowed for a
 * lookup finds the group stored under an earlier, separately borrowed key. removeLast leaves the
 * choice of what to evict to the map.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.util.Util;

public class AttributeStrategy implements PoolStrategy {
  public final KeyPool keyPool = new KeyPool();
  public final GroupedMap<AttributeStrategy.Key, Bitmap> groupedMap = new GroupedMap<>();

  /**
   * Builds a readable label, for example "[100x200], ARGB_8888" for a 100 by 200 ARGB_8888 bitmap;
   * getKey, keyFor and Key.toString all use it, so logged labels agree.
   */
  public static String buildKey(int width, int height, Bitmap.Config config) {
    return "[" + width + "x" + height + "], " + config;
  }

  public static String keyFor(Bitmap bitmap) {
    return buildKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
  }

  @Override
  public String getKey(int width, int height, Bitmap.Config config) {
    return buildKey(width, height, config);
  }

  @Override
  public int getSize(Bitmap bitmap) {
    // The byte size is computed by Glide's Util helper.
    return Util.getBitmapByteSize(bitmap);
  }

  @Override
  public void put(Bitmap bitmap) {
    AttributeStrategy.Key key = keyPool.find(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    groupedMap.put(key, bitmap);
  }

  @Override
  public Bitmap get(int width, int height, Bitmap.Config config) {
    AttributeStrategy.Key key = keyPool.find(width, height, config);
    return groupedMap.get(key);
  }

  @Override
  public String keyOf(Bitmap bitmap) {
    return keyFor(bitmap);
  }

  @Override
  public Bitmap removeLast() {
    return groupedMap.removeLast();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("AttributeStrategy:\n  ").append(groupedMap);
    return sb.toString();
  }

  @VisibleForTesting
  public static class Key implements Poolable {
    public final KeyPool pool;
    public int width;
    public int height;
    public Bitmap.Config config;

    public Key(KeyPool pool) {
      this.pool = pool;
    }

    @Override
    public void offer() {
      pool.offer(this);
    }

    public void init(int width, int height, Bitmap.Config config) {
      this.width = width;
      this.height = height;
      this.config = config;
    }

    @Override
    public boolean equals(Object o) {
      // Equality covers exactly the three fields the map groups by; config is compared by
      // reference, which works because Bitmap.Config values are enum constants.
      if (o instanceof AttributeStrategy.Key) {
        Key other = (Key) o;
        return this.width == other.width
            && this.height == other.height
            && this.config == other.config;
      }
      return false;
    }

    @Override
    public int hashCode() {
      int result = width;
      result = 31 * result + height;
      // A null config hashes as 0, so keys without a config still hash.
      result = 31 * result + (config != null ? config.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      return buildKey(width, height, config);
    }
  }

  @VisibleForTesting
  public static class KeyPool extends BaseKeyPool<AttributeStrategy.Key> {

    @Override
    public AttributeStrategy.Key create() {
      return new AttributeStrategy.Key(this);
    }

    public AttributeStrategy.Key find(int width, int height, Bitmap.Config config) {
      // get() may return a recycled key, so init overwrites all three fields before the key is
      // used.
      Key result = get();
      result.init(width, height, config);
      return result;
    }
  }
}
