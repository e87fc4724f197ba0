package com.ibm.mce.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.widget.ImageView;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.media.FileSystemLruImageCache;
import com.ibm.mce.sdk.util.media.InMemoryLruImageCache;
import com.ibm.mce.sdk.util.media.MediaCache;
import com.ibm.mce.sdk.util.media.MediaLoader;

/**
 * <p>Manager class for Media, including in-memory and file caching, and asynchronous download of media assets,
 * such as images for notifications.</p>
 */
public class MediaManager {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u00a9 Copyright IBM Corp. 2015, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    public static final String TAG = "MediaManager";

    /**
     * A single cache shared by the whole process. initCache adds levels to it, so calling
     * initCache more than once adds further levels instead of replacing the existing ones.
     */
    public static final MediaCache MEDIA_CACHE = new MediaCache();

    /**
     * Gets the image cache
     *
     * @return the image cache
     */
    public static MediaCache getImageCache() {
        return MEDIA_CACHE;
    }

    /**
     * Initialize the cache using the settings from the configuration.
     *
     * @param context the context
     * @param config  the configuration
     */
    public static void initCache(Context context, MceSdkConfiguration config) {
        Logger.d(TAG, "Initializing media cache:" +
                (config.isUseInMemoryImageCache()
                        ? " [" + config.getInMemoryImageCacheCapacityInMB() + "MB memory cache]"
                        : "") +
                (config.isUseFileImageCache()
                        ? " [" + config.getFileImageCacheCapacityInMB() + "MB file cache]"
                        : ""));

        // Levels are added in-memory first and file second. That order is the order in which the
        // cache levels are registered; the levels of an earlier configuration go first.
        MEDIA_CACHE.cacheLevels.clear();
        if (config.isUseInMemoryImageCache()) {
            // The product is int arithmetic: 20 MB gives 20971520 bytes. Capacities of 2048 MB or
            // more overflow int.
            MEDIA_CACHE.addCacheLevel(new InMemoryLruImageCache(config.getInMemoryImageCacheCapacityInMB() * 1024 * 1024));
        }

        if (config.isUseFileImageCache()) {
            // Uses long arithmetic, so large file capacities do not overflow: 100 MB gives
            // 104857600 bytes.
            MEDIA_CACHE.addCacheLevel(new FileSystemLruImageCache(context, config.getFileImageCacheCapacityInMB() * 1024L * 1024L));
        }
    }

    /**
     * Loads the image specified by url and dimensions into the image cache, calling the OnImageLoadTask whenever
     * the request has been fulfilled.
     *
     * @param url             the URL of the image
     * @param dimensions      the requested dimensions
     * @param onImageLoadTask the task to call when loading is done
     */
    public static void loadImage(String url, Point dimensions, OnImageLoadTask onImageLoadTask) {
        MediaLoader.loadImage(url, dimensions, onImageLoadTask);
    }

    /**
     * Loads the image specified by url and dimensions into the image cache in the current thread, calling the
     * OnImageLoadTask whenever the request has been fulfilled.
     *
     * @param url             the URL of the image
     * @param dimensions      the requested dimensions
     * @param onImageLoadTask the task to call when loading is done
     */
    public static void loadImageInCurrentThread(String url, Point dimensions, OnImageLoadTask onImageLoadTask) {
        MediaLoader.loadImageInCurrentThread(url, dimensions, onImageLoadTask);

    }

    /**
     * Displays an image in a view on an activity. If the image has already been cached, then it is
     * immediately displayed. Otherwise it is loaded into the cache and then displayed.
     *
     * @param url       the URL of the image
     * @param imageView the view to show the image in
     * @param activity  the activity holding the view
     */
    public static void setImage(final String url, final ImageView imageView, Activity activity) {
        // On a cache hit the view is updated on the calling thread, so this method must be called
        // on the UI thread.
        Bitmap cachedImage = MEDIA_CACHE.getImage(url, true);
        if (cachedImage != null) {
            imageView.setImageBitmap(cachedImage);
        } else {
            UpdateViewTask task = new UpdateViewTask(activity, imageView);

            // The requested size is the full display size of the default display, in pixels.
            Point dimensions = new Point();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(dimensions);
            MediaManager.loadImage(url, dimensions, task);
        }
    }

    /**
     * Loads the image specified by url into the image cache in the current thread
     *
     * @param url the URL of the image to cache
     */
    public static void loadImageInCurrentThread(String url) {
        // Passing null dimensions and a null task only fills the cache; no callback is made.
        MediaLoader.loadImageInCurrentThread(url, null, null);
    }

    /**
     * OnImageLoadTask defines a task that should be called to handle an image after it has been loaded into the
     * image cache.
     */
    public interface OnImageLoadTask {
        void imageLoaded(String url, Bitmap bitmap);

        void imageLoadFailed(String url);
    }

    public static class UpdateViewTask implements OnImageLoadTask {
        public Activity activity;
        public ImageView imageView;

        public UpdateViewTask(Activity activity, ImageView imageView) {
            this.activity = activity;
            this.imageView = imageView;
        }

        /**
         * Load callbacks can arrive off the UI thread, so the bitmap is posted to the activity's
         * UI thread before it is set on the view.
         */
        public void imageLoaded(String url, final Bitmap image) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        imageView.setImageBitmap(image);
                    } catch (Exception e) {
                        Logger.e(TAG, "Error while setting image", e);
                    }
                }
            });
        }

        /**
         * A failed load leaves the view unchanged.
         */
        public void imageLoadFailed(String url) {

        }
    }
}
