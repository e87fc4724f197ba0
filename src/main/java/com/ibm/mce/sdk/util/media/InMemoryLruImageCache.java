/*
 * Holds bitmaps in a map bounded by their in-memory byte size, with an LruOrder of URLs deciding
 * what to drop. Storing charges the bitmap's allocation size and then evicts least recently used
 * URLs until the total fits; nothing survives the process.
 */
package com.ibm.mce.sdk.util.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class InMemoryLruImageCache implements ImageCache {

    public static final String TAG = "MediaManager.ImageCacheInMemory";

    public Map<String, Bitmap> cache;
    public LruOrder<String> lruOrder;
    public int size;
    public int capacity;

    public static final int MB = 1024*1024;

    public InMemoryLruImageCache(int size) {
        cache = new HashMap<String, Bitmap>();
        lruOrder = new LruOrder<String>();
        this.capacity = size;
        this.size = 0;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public Bitmap getImage(String imageUrl) {
        // Marks the URL as used before the lookup; a URL not in the order is left alone and null
        // is returned.
        lruOrder.used(imageUrl);
        return cache.get(imageUrl);
    }

    @Override
    public boolean hasImage(String imageUrl) {
        return cache.containsKey(imageUrl);
    }

    @Override
    public boolean storeImage(String imageUrl, Bitmap image) {
        boolean success = false;

        int imageSize = getImageAllocationSize(image);

        if (imageSize > capacity) {
            Logger.d(TAG, "Image too big: " + imageUrl + " ("+imageSize/MB+" / "+capacity/MB+")");
        } else {
            cache.put(imageUrl, image);
            lruOrder.add(imageUrl);
            success = true;
            Logger.d(TAG, "Image stored in cache: " + imageUrl + " ("+lruOrder+")");
            updateCapacity(imageSize);
            while (size > capacity) {
                String url = lruOrder.removeLeastRecentlyUsed();
                Bitmap bmp = cache.remove(url);
                if (bmp != null) {
                    imageSize = getImageAllocationSize(bmp);
                    Logger.d(TAG, "Removing cache image: " + url);
                    updateCapacity(-1 * imageSize);
                }
            }
        }

        return success;
    }

    private String getAllocationStatusString() {
        return "[" + size / MB  + "MB / " + capacity / MB + "MB]";
    }

    /**
     * Takes a signed byte count: positive allocates, zero or negative releases.
     */
    private void updateCapacity(int imageSize) {
        if (imageSize > 0) {
            Logger.d(TAG, "Allocating " + imageSize / MB + "MB. Status: " + getAllocationStatusString());
        } else {
            Logger.d(TAG, "Deallocating " + imageSize / MB + "MB. Status: " + getAllocationStatusString());
        }
        size += imageSize;
        Logger.d(TAG, "Allocation status after: " + getAllocationStatusString());
    }

    /**
     * A null image counts as zero bytes. On KITKAT and later the full allocated buffer is
     * measured, which can exceed the pixel data of a reused bitmap; older versions only offer
     * getByteCount.
     */
    private int getImageAllocationSize(Bitmap image) {
        int imageSize = 0;

        if (image != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imageSize = getNewBitmapAllocationSize(image);
            } else {
                imageSize = getOldBitmapAllocationSize(image);
            }
        }

        return imageSize;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getNewBitmapAllocationSize(Bitmap image) {
        return image.getAllocationByteCount();
    }

    private int getOldBitmapAllocationSize(Bitmap image) {
        return image.getByteCount();
    }

}
