/*
 * Reads an app asset fully into memory and returns it as text.
 */
package com.ibm.mce.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
    /**
     * Reads a whole asset as UTF-8 text.
     */
    public static String getAssetAsString(Context context, String name) throws IOException {
        // open throws IOException for a missing asset, and the exception reaches the caller before
        // the try block begins.
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end, rather than per 4096-byte chunk, keeps a multi-byte
            // character that straddles two reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
