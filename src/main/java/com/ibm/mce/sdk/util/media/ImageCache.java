package com.ibm.mce.sdk.util.media;

import android.graphics.Bitmap;

/**
 * One level of the media cache.
 */
public interface ImageCache {
    boolean isPersistent();

    Bitmap getImage(String imageUrl);

    boolean hasImage(String imageUrl);

    /**
     * Keyed by image URL; returns whether the image was stored.
     */
    boolean storeImage(String imageUrl, Bitmap image);
}
