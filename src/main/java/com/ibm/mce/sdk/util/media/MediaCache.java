/*
 * Chains ImageCache levels in the order they were added and consults earlier levels first. A hit
 * at a later level is copied into every earlier level. The nonPersistentOnly flag skips persistent
 * levels and stops after the first non-persistent one.
 */
package com.ibm.mce.sdk.util.media;

import android.graphics.Bitmap;

import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

public class MediaCache {

    public static final String TAG = "MediaManager.MediaCache";

    public List<ImageCache> cacheLevels;

    public MediaCache() {
        cacheLevels = new LinkedList<ImageCache>();
    }

    public void addCacheLevel(ImageCache cache) {
        cacheLevels.add(cache);
    }

    /**
     * i counts the levels passed, so on a hit it is the hit level's index. Example: with memory
     * then disk, a disk hit leaves i at 1 and the image is stored into memory.
     */
    public Bitmap getImage(String imageUrl, boolean nonPersistentOnly) {
        Bitmap image = null;

        int i = 0;
        for (ImageCache cache : cacheLevels) {
            if (!cache.isPersistent() || !nonPersistentOnly) {
                image = cache.getImage(imageUrl);
                if (image != null) break;
            }
            if (nonPersistentOnly && !cache.isPersistent()) break;
            ++i;
        }

        if (image != null) {
            Logger.d(TAG, "Image "+(!nonPersistentOnly?"":"non-persistent ")+"cache hit (level " + i + ") for " + imageUrl);
            for (int level = 0; level < i; ++level) {
                ImageCache cache = cacheLevels.get(level);
                cache.storeImage(imageUrl, image);
            }
        } else {
            Logger.d(TAG, "Image "+(!nonPersistentOnly?"":"non-persistent ")+"cache miss for " + imageUrl);
        }

        return image;
    }

    public boolean hasImage(String imageUrl) {
        boolean result = false;
        for (ImageCache cache : cacheLevels) {
            if (cache.hasImage(imageUrl)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true if at least one level newly stored the image; levels that already have it are
     * skipped.
     */
    public boolean storeImage(String imageUrl, Bitmap image, boolean nonPersistentOnly) {
        boolean success = false;

        for (ImageCache cache : cacheLevels) {
            if (!cache.isPersistent() || !nonPersistentOnly) {
                if (!cache.hasImage(imageUrl)) {
                    boolean done = cache.storeImage(imageUrl, image);
                    success = success || done;
                }
            }
            if (nonPersistentOnly && !cache.isPersistent()) break;
        }

        return success;
    }

}
