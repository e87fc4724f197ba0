package com.ibm.mce.sdk.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ibm.mce.sdk.api.MediaManager;
import com.ibm.mce.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads remote images, decoded with a power-of-two sample factor so they are not much larger than
 * a requested size, and keeps them in MediaManager's image cache.
 */
public class MediaLoader {

	// Single thread executor for loading the media items
	public static final Executor LOAD_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Opens its own connection only to read the image bounds, so every uncached load downloads the
	 * URL twice. Returns 1, meaning full size, when either requested side is -1.
	 */
	public static int calculateInSampleSize(String src, int reqWidth, int reqHeight) throws IOException {

		URL url = new URL(src);
		HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no bitmap is
			// built.
			BitmapFactory.decodeStream(input, null, options);
			input.close();
		} finally {
			connection.disconnect();
		}

		// Raw height and width of image
		int height, expectedHeight, expectedWidth;
		int width;

		// Return default values if required parameters are not set
		if (reqHeight == -1 || reqWidth == -1)
			return 1;

		// The longer image side is always matched to the larger requested side, so a rotated
		// source is judged by its shape. Example: a 400x800 request against a 2000x1000 image
		// gives width 1000 and height 2000.
		if (reqHeight > reqWidth) {
			// Portrait mode
			width = Math.min(options.outHeight, options.outWidth);
			height = Math.max(options.outHeight, options.outWidth);

			expectedWidth = reqWidth;
			expectedHeight = reqHeight;
		} else {
			// Landscape mode
			height = Math.min(options.outHeight, options.outWidth);
			width = Math.max(options.outHeight, options.outWidth);

			expectedWidth = reqWidth;
			expectedHeight = reqHeight;
		}

		int inSampleSize = 1;

		// Example: height 2000, width 1000, expected 800x400 gives halves 1000 and 500. Factor 1
		// passes both checks and becomes 2, then 1000/2 = 500 is not above 800, so 2 is returned
		// and the decode is 1000x500, still no smaller than requested.
		if (height > expectedHeight || width > expectedWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > expectedHeight && (halfWidth / inSampleSize) > expectedWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Returns null after an IOException, and also when decodeStream cannot decode the data.
	 */
	public static Bitmap getBitmapFromURL(String imageUrl, int reqWidth, int reqHeight) {
		try {
			// Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Load the bitmap with a sample size possibly smaller than the original
			options.inSampleSize = calculateInSampleSize(imageUrl, reqWidth, reqHeight);
			// Second download, this time decoding the pixels with the computed factor.
			options.inJustDecodeBounds = false;

			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			try {
				connection.setDoInput(true);
				connection.setInstanceFollowRedirects(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
				input.close();

				Logger.d("MediaManager", "Downloaded image: " + bitmap);

				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Logger.e("MediaManager", "Failed to download image from " + imageUrl, e);
		}

		return null;
	}

	/**
	 * Load image in a background thread.
	 * 
	 * @param src
	 */
	public static void loadImage(final String src, final Point requiredDimensions, final MediaManager.OnImageLoadTask callback) {
		// All loads share one background thread, so they run one at a time in submission order.
		LOAD_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				loadImageInCurrentThread(src, requiredDimensions, callback);
			}
		});
	}

	/**
	 * Load image in the current thread.
	 * 
	 * @param src
	 * @param callback
	 */
	public static void loadImageInCurrentThread(String src, Point requiredDimensions, MediaManager.OnImageLoadTask callback) {
		Logger.d("MediaManager", "Loader getting " + src);

		Bitmap image = MediaManager.getImageCache().getImage(src, false);

		if (image == null) {
			Logger.d("MediaManager", "Loader couldn't find stored image in cache for  " + src);
			// Null dimensions become -1, which loads the image at full size.
			image = getBitmapFromURL(src, requiredDimensions != null ? requiredDimensions.x : -1, requiredDimensions != null ? requiredDimensions.y : -1);

			// Save to cache
			MediaManager.getImageCache().storeImage(src, image, false);
			Logger.d("MediaManager", "Image downloaded from " + src);
		} else {
			Logger.d("MediaManager", "Loader found stored image in cache for " + src);
		}

		// The callback runs on the calling thread, which is the loader thread when it is reached
		// through loadImage.
		if (callback != null) {
			if (image != null) {
				callback.imageLoaded(src, image);
			} else {
				callback.imageLoadFailed(src);
			}
		}
	}
}
