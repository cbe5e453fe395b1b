package com.belvalin.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache bounded by total bytes. Every map and size change happens under the instance lock;
 * trimToSize takes the lock once per evicted entry.
 */
public class LruBitmapCache implements MemoryCache {
    private final LinkedHashMap<String, CacheEntry> map;

    /**
     * Size of this cache in bytes
     */
    private int currentSize;

    /**
     * Cache max size in bytes
     */
    private final int maxSize;

    /**
     * the cache item max idle time in milliseconds
     */
    private int maxAge;

    private long lastTrimTime;

    /**
     * @param maxSize the maximum sum of the sizes of the bitmaps in this cache,
     *                unit is byte
     * @param maxAge  the time in milliseconds after its last access at which an
     *                entry may be dropped by {@link #trimByFraction}
     */
    public LruBitmapCache(int maxSize, int maxAge) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("mMaxSize <= 0");
        }
        this.maxSize = maxSize;
        this.maxAge = maxAge;
        // use true for LRU cache.
        // false for FIFO cache.
        this.map = new LinkedHashMap<String, CacheEntry>(0, 0.75f, true);
    }

    /**
     * Example: 2097152 bytes gives 2.0.
     */
    public static float toMegabytes(int bytes) {
        return bytes * 1.0f / 1024 / 1024;
    }

    /**
     * Returns the size in bytes of the specified bitmap.
     */
    private static int sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Example: rowBytes 400 and height 100 give 40000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *                to evict even 0-sized elements.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            Bitmap removed = null;
            synchronized (this) {
                // currentSize must equal the summed sizes of the stored bitmaps. A negative total,
                // or a nonzero total with an empty map, breaks that rule.
                if (currentSize < 0 || (map.isEmpty() && currentSize != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOfBitmap() is reporting inconsistent results!");
                }

                if (currentSize <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<String, CacheEntry> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;

                }
                String key = toEvict.getKey();
                CacheEntry value = toEvict.getValue();
                removed = value.bitmap;
                map.remove(key);
                currentSize -= sizeOf(removed);
            }
        }
    }

    /**
     * Drops only entries idle longer than maxAge, and only while usage is above maxSize *
     * fraction; e.g. 8 MB and 0.5 give a 4 MB target. Unexpired entries stay, so usage can remain
     * above the target.
     */
    public synchronized void trimByFraction(float fraction) {
        long now = System.currentTimeMillis();
        // trim at most once every 10 seconds
        if (now - lastTrimTime < 10000) {
            return;
        }
        // The time is stored before the size checks, so even a call that removes nothing starts a
        // new 10-second wait.
        lastTrimTime = now;
        if (currentSize < 0 || (map.isEmpty() && currentSize != 0)) {
            return;
        }

        int maxSize = (int) (this.maxSize * fraction);
        if (currentSize <= maxSize || map.isEmpty()) {
            return;
        }
        try {
            // Iterating does not count as access, so the scan leaves the LRU order and lastAccess
            // times untouched.
            Iterator<Map.Entry<String, CacheEntry>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CacheEntry> toEvict = iterator.next();
                String key = toEvict.getKey();
                CacheEntry value = toEvict.getValue();
                if (value != null && value.isExpired(maxAge)) {
                    iterator.remove();
                    currentSize -= sizeOf(value.bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        // With -1 the size check can never pass, so entries are evicted until the map is empty,
        // zero-sized ones included.
        trimToSize(-1);
    }

    @Override
    public final Bitmap get(String id) {
        if (id == null) {
            return null;
        }
        synchronized (this) {
            CacheEntry entry = map.get(id);
            return entry != null ? entry.getBitmap() : null;
        }
    }

    @Override
    public Collection<String> keys() {
        synchronized (this) {
            return new HashSet<String>(map.keySet());
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            return false;
        }
        // synchronize here!
        synchronized (this) {
            // The new size is added before the replaced entry's size is subtracted. Both happen
            // under one lock, so no other caller sees a partial total.
            currentSize += sizeOf(value);
            CacheEntry entry = new CacheEntry(value);
            CacheEntry previous = map.put(key, entry);
            if (previous != null && previous.bitmap != null) {
                currentSize -= sizeOf(previous.bitmap);
            }
        }
        // Trimming runs after the lock is released. A bitmap larger than maxSize ends up evicted
        // as well, yet put still returns true.
        trimToSize(maxSize);
        return true;
    }

    @Override
    public final Bitmap remove(String key) {
        if (key == null) {
            return null;
        }
        synchronized (this) {
            CacheEntry entry = map.remove(key);
            if (entry != null) {
                currentSize -= sizeOf(entry.bitmap);
                return entry.bitmap;
            }
        }
        return null;
    }

    @Override
    public synchronized final String toString() {
        return String.format("LruCache[mMaxSize=%d]", maxSize);
    }

}
