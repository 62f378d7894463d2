/*
 * Defines a fixed set of caching modes, each carrying a numeric code and two flags: whether data
 * may be cached and whether decoded output is cached too. ALL_VALUES lists them in code order 0 to
 * 4, so a code indexes its own entry. Only LEGACY_ALL sets cacheDecoded, and only NONE is not
 * cacheable.
 */
package unnamed;

public class CacheStrategy {
    public static final CacheStrategy AUTOMATIC = new CacheStrategy(0, true, false);

    @Deprecated
    public static final CacheStrategy LEGACY_ALL = new CacheStrategy(1, true, true);

    public static final CacheStrategy NONE = new CacheStrategy(2, false, false);

    public static final CacheStrategy DATA = new CacheStrategy(3, true, false);

    public static final CacheStrategy RESOURCE = new CacheStrategy(4, true, false);

    public static final CacheStrategy[] ALL_VALUES = new CacheStrategy[]{
            AUTOMATIC,
            LEGACY_ALL,
            NONE,
            DATA,
            RESOURCE
    };

    public final int code;
    public final boolean cacheable;
    public final boolean cacheDecoded;

    public CacheStrategy(int code, boolean cacheable, boolean cacheDecoded) {
        this.code = code;
        this.cacheable = cacheable;
        this.cacheDecoded = cacheDecoded;
    }

}
