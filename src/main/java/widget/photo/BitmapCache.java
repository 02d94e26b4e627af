package widget.photo;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An LruCache of Bitmaps keyed by "uri_sizePx" strings. Entries are measured in kilobytes, so
 * maxSize must be given in kilobytes too.
 */
public final class BitmapCache extends LruCache {
    public final int variant;

    public BitmapCache(int maxSize, int variant) {
        super(maxSize);
        this.variant = variant;
    }

    // Entry size in kilobytes
    @Override
    public final int sizeOf(Object key, Object value) {
        // Every variant computes the same size; the variant value does not change the result.
        switch (this.variant) {
            case 1:
                String key1 = (String) key;
                // Integer division rounds down, so a bitmap under 1024 bytes counts as 0 KB and
                // adds nothing to the size total. For example, 264×264 ARGB_8888 is 278784 bytes,
                // which counts as 272 KB.
                return ((Bitmap) value).getByteCount() / 1024;
            case 2:
                String key2 = (String) key;
                return ((Bitmap) value).getByteCount() / 1024;
            case 3:
                String key3 = (String) key;
                return ((Bitmap) value).getByteCount() / 1024;
            case 4:
                String key4 = (String) key;
                return ((Bitmap) value).getByteCount() / 1024;
            case 5:
                String key5 = (String) key;
                return ((Bitmap) value).getByteCount() / 1024;
            case 6:
                String key6 = (String) key;
                return ((Bitmap) value).getByteCount() / 1024;
            default:
                String key0 = (String) key;
                return ((Bitmap) value).getByteCount() / 1024;
        }
    }
}
