package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Capacity and entry sizes are both counted in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(defaultCacheSize());
    }
    
    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    // Use 1/8th of the available memory for this cache.
    public static int defaultCacheSize() {
       // A 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
       return (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
    }
    
    /**
     * 1000-byte rows times 500 rows is 500000 bytes, or 488 KB after integer division. Bitmaps
     * under 1 KB count as 0.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
