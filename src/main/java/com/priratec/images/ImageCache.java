/*
 * Maps each image URL to a file path inside an images folder under the app's cache directory.
 */
package com.priratec.images;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images: a file per URL in the app's cache folder.
 */
public final class ImageCache {
    private final File cacheDir;

    public ImageCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        // The result is ignored; mkdirs also returns false when the folder already exists.
        cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // The file may not exist yet. Its name is the URL's hash code, so the same URL always maps
        // to the same file.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
