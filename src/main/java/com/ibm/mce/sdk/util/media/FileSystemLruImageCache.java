/*
 * Keeps decoded images as PNG files in an app cache directory, bounded by a byte capacity and
 * evicted least recently used first. The outer class owns the folder and the running byte total.
 * The inner FileBasedLruOrder owns the URL-to-entry map and the usage order, and it rewrites
 * order.json after every change so the order survives restarts. Storing writes a file named by the
 * entry's numeric index and then charges its length through updateCapacity, which evicts the
 * oldest entries until the total fits; reading marks the entry as used.
 */
package com.ibm.mce.sdk.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ibm.mce.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSystemLruImageCache implements ImageCache {

    public static final String TAG = "MediaManager.ImageCacheFile";

    public static final long MB = 1024*1024;

    /**
     * Limit in bytes, checked after each allocation; eviction runs while size is above it and
     * entries remain.
     */
    public long capacity;
    public long size;

    public File baseCacheDir;
    /**
     * Folder holding the image files and order.json; null when setup failed, which the get, has
     * and store methods treat as a disabled cache.
     */
    public File cacheFolder;
    public FileBasedLruOrder lruOrder;

    /**
     * External cache is preferred when storage is mounted, otherwise internal cache. Any failure
     * while creating the folder or reading the order leaves cacheFolder null instead of throwing,
     * so a broken cache just reports misses.
     */
    public FileSystemLruImageCache(Context context, long size) {
        capacity = size;
        this.size = 0;

        // Find file cache folder
        try {
            if (isExternalCacheAvailable()) {
                baseCacheDir = context.getExternalCacheDir();
            } else {
                baseCacheDir = context.getCacheDir();
            }
            if (baseCacheDir != null && baseCacheDir.exists()) {
                cacheFolder = new File(baseCacheDir, "/ibm-mce-android-sdk/cache/images");
                if (!cacheFolder.exists()) {
                    if (!cacheFolder.mkdirs()) {
                        cacheFolder = null;
                        Logger.w(TAG, "Failed to create file cache folder "+cacheFolder);
                    }
                }

                if (cacheFolder != null) {
                    Logger.d(TAG, "File cache initiated with folder " + cacheFolder);
                    try {
                        File orderFile = new File(cacheFolder, "/order.json");
                        lruOrder = new FileBasedLruOrder(this, orderFile);
                    } catch (Exception e) {
                        cacheFolder = null;
                        Logger.e(TAG, "Failed to initiate file cache", e);
                    }
                }
            }
        } catch (Throwable e) {
            baseCacheDir = null;
            cacheFolder = null;
            Logger.e(TAG, "Failed to initiate LRU file cache", e);
        }
    }

    private String getAllocationStatusString() {
        return "[" + size / MB  + "MB / " + capacity / MB + "MB]";
    }

    /**
     * Files are named only by their numeric index, so the link from URL to file exists only in the
     * order.
     */
    private File getStoredImageFile(long index) {
        return new File(cacheFolder, "/"+index);
    }

    private boolean isExternalCacheAvailable() {
        boolean available = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            available = true;
        }

        return available;

    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public Bitmap getImage(String imageUrl) {
        if (cacheFolder != null && cacheFolder.exists()) {
            try {
                ImageFileEntry entry = lruOrder.getEntry(imageUrl);
                if (entry == null) {
                    Logger.d(TAG, "Can't get image " + imageUrl + " from file cache. Not found in cache");
                } else {
                    File file = getStoredImageFile(entry.getFileIndex());
                    if (!file.exists()) {
                        Logger.w(TAG, "Can't get image " + imageUrl + " from file cache. File is missing. Re-validating cache");
                        lruOrder.validateOrder();
                    } else {
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            Bitmap bmp;
                            try {
                                bmp = BitmapFactory.decodeStream(fis);
                            } finally {
                                fis.close();
                            }
                            Logger.d(TAG, "Gor image " + imageUrl + " from file cache file: " + file.getAbsolutePath() + " [" + file.length() + "] using entry " + entry + " from " + lruOrder);
                            return bmp;
                        } catch (IOException e) {
                            Logger.e(TAG, "Failed to image file for " + imageUrl + " from " + file);
                            file.delete();
                            lruOrder.remove(entry);
                            throw e;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "Failed to load "+imageUrl+" image from file cache");
            }
        } else {
            Logger.w(TAG, "Can't get image " + imageUrl + " from file cache. cache folder does not exist");
        }
        return null;
    }

    @Override
    public boolean hasImage(String imageUrl) {
        boolean result = false;
        if (cacheFolder != null && cacheFolder.exists()) {
            result = lruOrder.hasEntry(imageUrl);
        } else {
            Logger.w(TAG, "Can't find image " + imageUrl + " in file cache. Cache folder does not exist");
        }
        return result;
    }

    public boolean isEntryValid(ImageFileEntry entry) {
        File file = getStoredImageFile(entry.getFileIndex());
        return file.exists();
    }

    @Override
    public boolean storeImage(String imageUrl, Bitmap image) {
        boolean success = false;

        if (cacheFolder != null && cacheFolder.exists()) {
            if (image == null) {
                Logger.w(TAG, "Can't store image " + imageUrl + " to file cache. Image is null");
            } else {
                Logger.d(TAG, "Trying to store image in file cache: " + imageUrl);
                if (!hasImage(imageUrl)) {
                    try {
                        ImageFileEntry entry = lruOrder.createNewEntry(imageUrl);

                        File file = getStoredImageFile(entry.getFileIndex());
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            } finally {
                                fos.close();
                            }
                            // Charged after the stream is closed so file.length() reflects the
                            // full written size; this may evict older entries.
                            updateCapacity(true, entry);
                            success = true;
                            Logger.d(TAG, "Stored image from url content of " + imageUrl + " into file " + file.getAbsolutePath() + " [" + file.length() + "]. Used entry: " + entry + " from " + lruOrder);
                        } catch (Exception e) {
                            Logger.d(TAG, "Removing entry for exception " + entry, e);
                            lruOrder.remove(entry);
                            throw e;
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Failed to store " + imageUrl + " image on file cache", e);
                    }
                } else {
                    Logger.d(TAG, "Not storing " + imageUrl + " image in file cache. Already stored");
                }
            }
        } else {
            Logger.w(TAG, "Can't store image " + imageUrl + " to file cache. Cache folder does not exist");
        }

        return success;
    }

    /**
     * With allocate true, adds the file length, then evicts from the least recently used end until
     * size fits or the order is empty; each evicted file is deleted and its length subtracted.
     * Example: capacity 10 MB and size 8 MB; a 3 MB file makes 11 MB, and evicting a 2 MB oldest
     * file leaves 9 MB. A file already missing changes nothing.
     */
    public void updateCapacity(boolean allocate, ImageFileEntry entry) throws IOException, JSONException {
        File file = getStoredImageFile(entry.getFileIndex());

        if (file.exists()) {
            long size = file.length();
            if (allocate) {
                Logger.d(TAG, "Allocating " + size / MB + "MB. Status: " + getAllocationStatusString());
                this.size += size;
                while (this.size > capacity && !lruOrder.isEmpry()) {
                    ImageFileEntry eEntry = lruOrder.removeLeastRecentlyUsed();
                    File lruFile = getStoredImageFile(eEntry.getFileIndex());

                    if (lruFile.exists()) {
                        this.size -= lruFile.length();
                        lruFile.delete();
                    }
                }
            } else {
                Logger.d(TAG, "Deallocating " + size / MB + "MB. Status: " + getAllocationStatusString());
                this.size -= size;
            }
            Logger.d(TAG, "Allocation status after: " + getAllocationStatusString());
        }
    }

    /**
     * Links one URL to its file index. Equality and hash use the URL alone, so list and map
     * operations match an entry for the same URL whatever its index.
     */
    public class ImageFileEntry {
        public long fileIndex;
        public String url;

        public ImageFileEntry(String url, long fileIndex) {
            this.url = url;
            this.fileIndex = fileIndex;
        }

        public long getFileIndex() {
            return fileIndex;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ImageFileEntry that = (ImageFileEntry) o;

            if (!url.equals(that.url)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public String toString() {
            return "ImageFileEntry{" +
                    "url='" + url + '\'' +
                    ", fileIndex=" + fileIndex +
                    '}';
        }
    }

    /**
     * Holds the usage order, head least recently used, plus a URL map for lookups, and persists
     * them to storageFile. Mutating methods are synchronized on this object and save the file
     * before returning.
     */
    public class FileBasedLruOrder {
        public static final String ORDER_KEY = "order";
        public static final String FILE_INDEX_KEY = "fileIndex";
        public static final String URL_KEY = "url";
        /**
         * Next index to hand out; after reading it is one past the largest surviving index, so new
         * files never reuse a stored name. Example: stored indices 0, 3 and 5 give 6.
         */
        public long maxIndex = 0;
        public FileSystemLruImageCache parent;
        public File storageFile;
        public LruOrder<ImageFileEntry> lruOrder;
        public Map<String, ImageFileEntry> urlToFileEntryMap;

        /**
         * A missing order file is created empty; one that cannot be read or parsed is overwritten
         * with whatever entries were loaded before the failure.
         */
        public FileBasedLruOrder(FileSystemLruImageCache parent, File storageFile) throws IOException, JSONException {
            this.parent = parent;
            this.storageFile = storageFile;

            lruOrder = new LruOrder<ImageFileEntry>();
            urlToFileEntryMap = new HashMap<String, ImageFileEntry>();

            if (!this.storageFile.exists()) {
                saveOrder();
            } else {
                try {
                    readOrder();
                } catch (Exception e) {
                    saveOrder();
                }
            }
        }

        private JSONObject readJSON(File file) throws IOException, JSONException {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader rdr = new BufferedReader(new InputStreamReader(fis));
            StringBuilder builder = new StringBuilder();
            while (rdr.ready()) {
                String line = rdr.readLine();
                if (line == null) break;
                builder.append(line).append("\n");
            }
            rdr.close();
            JSONObject result = new JSONObject(builder.toString().trim());
            return result;
        }

        /**
         * Entries are re-added in stored order, least recently used first, rebuilding the same LRU
         * order. Entries whose files are gone are skipped, and each surviving file is charged to
         * the parent's size.
         */
        private void readOrder() throws IOException, JSONException {
            JSONObject root = readJSON(storageFile);
            JSONArray orderArray = root.getJSONArray(ORDER_KEY);
            for (int i=0; i<orderArray.length(); ++i) {
                JSONObject entryJson = orderArray.getJSONObject(i);
                long index = entryJson.getLong(FILE_INDEX_KEY);
                String entryUrl = entryJson.getString(URL_KEY);
                ImageFileEntry entry = new ImageFileEntry(entryUrl, index);
                if (!parent.isEntryValid(entry)) {
                    // File was deleted from file cache - ignoring entry
                    continue;
                }
                lruOrder.add(entry);
                urlToFileEntryMap.put(entryUrl, entry);
                maxIndex = Math.max(maxIndex, index + 1L);
                parent.updateCapacity(true, entry);
            }
            Logger.d(TAG, "Lru order after read: " + lruOrder);
        }

        /**
         * Written as {"order":[{"url":...,"fileIndex":...}, ...]} from least to most recently
         * used; the PrintWriter replaces any previous content.
         */
        private void saveOrder() throws IOException, JSONException {
            JSONObject root = new JSONObject();
            JSONArray orderArray = new JSONArray();
            for (ImageFileEntry entry : lruOrder.getOrder()) {
                JSONObject entryJson = new JSONObject();
                entryJson.put(URL_KEY, entry.getUrl());
                entryJson.put(FILE_INDEX_KEY, entry.getFileIndex());
                orderArray.put(entryJson);
            }
            root.put(ORDER_KEY, orderArray);

            PrintWriter wtr = new PrintWriter(storageFile);
            wtr.println(root.toString());
            wtr.close();

            Logger.d(TAG, "Lru order after store: " + lruOrder);
        }

        /**
         * Takes the next index and puts the entry at the most recently used end, replacing any map
         * entry for the same URL; the order file is saved before the image file exists.
         */
        public synchronized ImageFileEntry createNewEntry(String url) throws IOException, JSONException {
            long fileIndex = maxIndex++;
            ImageFileEntry entry = new ImageFileEntry(url, fileIndex);

            lruOrder.add(entry);
            urlToFileEntryMap.put(url, entry);

            saveOrder();

            return entry;
        }

        /**
         * A hit moves the entry to the most recently used end and persists the change, so every
         * cache read costs a file write.
         */
        public synchronized ImageFileEntry getEntry(String url) throws JSONException, IOException {
            ImageFileEntry result = null;
            if (hasEntry(url)) {
                result = urlToFileEntryMap.get(url);
                lruOrder.used(result);
                saveOrder();
            }
            return result;
        }

        public synchronized boolean hasEntry(String url) {
            return urlToFileEntryMap.containsKey(url);
        }

        public synchronized boolean isEmpry() {
            return lruOrder.isEmpty();
        }

        public synchronized void remove(ImageFileEntry entry) throws IOException, JSONException {
            lruOrder.remove(entry);
            urlToFileEntryMap.remove(entry.getUrl());
            saveOrder();
        }

        /**
         * Removes only the bookkeeping; the caller deletes the file and adjusts size.
         * updateCapacity checks isEmpry first because removing from an empty list throws.
         */
        public synchronized ImageFileEntry removeLeastRecentlyUsed() throws IOException, JSONException {
            ImageFileEntry entry = lruOrder.removeLeastRecentlyUsed();
            urlToFileEntryMap.remove(entry.getUrl());
            saveOrder();

            return entry;
        }

        @Override
        public String toString() {
            return "FileBasedLruOrder{" +
                    "parent=" + parent +
                    ", storageFile=" + storageFile +
                    ", lruOrder=" + lruOrder +
                    ", urlToFileEntryMap=" + urlToFileEntryMap +
                    ", maxIndex=" + maxIndex +
                    '}';
        }

        /**
         * Resets size to zero and re-charges each entry whose file exists, dropping the rest. It
         * iterates a copy from getOrder, so removing entries inside the loop is allowed.
         */
        public synchronized void validateOrder() throws IOException, JSONException {
            // Re-calculating file cache size
            parent.size = 0;

            // Removing invalid entries present in order but missing on disk
            for (ImageFileEntry entry : lruOrder.getOrder()) {
                if (parent.isEntryValid(entry)) {
                    parent.updateCapacity(true, entry);
                } else {
                    // File was deleted from file cache - removing entry
                    urlToFileEntryMap.remove(entry.getUrl());
                    lruOrder.remove(entry);
                }
            }

            // Persisting updated order to disk
            saveOrder();
        }
    }

}
