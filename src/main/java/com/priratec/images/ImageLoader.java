/*
 * Loads images from URLs into ImageViews using two caches: a MemoryCache checked on the calling
 * thread, and files from ImageCache checked on worker threads before any download. displayImage
 * records which URL each view last asked for, then shows a cached bitmap at once or shows the
 * placeholder while a LoadImageTask runs. That task fetches and caches the bitmap, then posts a
 * BitmapDisplayTask to the UI thread. Both tasks check isImageViewReused, so a view rebound to
 * another URL does not receive an older image.
 */
package com.priratec.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    ExecutorService executor;
    MemoryCache memoryCache = new MemoryCache();
    ImageCache fileCache;
    final int placeholderResId = R.mipmap.ic_launcher;
    /**
     * Weak keys let views be garbage-collected, and the synchronized wrapper is needed because
     * worker threads read this map while the caller writes to it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        this.fileCache = new ImageCache(context);
        // At most five loads run at once; further requests wait in the executor's queue.
        this.executor = Executors.newFixedThreadPool(5);
    }

    public final void displayImage(String url, ImageView imageView) {
        // The URL is recorded before the cache lookup, so any task still running for this view's
        // previous URL sees the view as reused.
        this.imageViews.put(imageView, url);
        Bitmap bitmap = this.memoryCache.get(url);

        //check for caching & proceed accordingly
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ImageRequest imageRequest = new ImageRequest(url, imageView);
            this.executor.submit(new LoadImageTask(imageRequest));
            imageView.setImageResource(placeholderResId);
        }
    }

    /**
     * Decodes the cached file first and downloads only when that fails, writing the response to
     * the cache file and decoding it from there. Any error returns null, and an out-of-memory
     * error also empties the memory cache.
     */
    private Bitmap getBitmap(String url) {
        File imageFile = this.fileCache.getFile(url);

        // check for caching
        Bitmap bitmap = decodeFile(imageFile);
        if (bitmap != null) {
            return bitmap;
        }

        // get image from web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Connect and read timeouts are 30 seconds each.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);

            try (InputStream imageStream = conn.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                StreamUtils.copyStream(imageStream, fileOutputStream);
            }

            bitmap = decodeFile(imageFile);
        } catch (Throwable ex) {
            ex.printStackTrace();
            if (ex instanceof OutOfMemoryError) {
                this.memoryCache.clear();
            }
            return null;
        }
        return bitmap;
    }

    /**
     * Returns null when the file is missing or unreadable; the first pass reads only the bounds,
     * and the second decodes at full size with default options.
     */
    private static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            // Decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            FileInputStream imageStream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(imageStream, null, opts);
            imageStream.close();
        } catch (IOException e) {

        }
        return bitmap;
    }

    final boolean isImageViewReused(ImageRequest imageRequest) {
        String tag = this.imageViews.get(imageRequest.imageView);
        // Example: if a view was recorded for URL B while this request holds URL A, the view
        // counts as reused, and it does too once its entry has been dropped.
        return tag == null || !tag.equals(imageRequest.url);
    }

    private final class ImageRequest {
        public String url;
        public ImageView imageView;

        public ImageRequest(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    final class LoadImageTask implements Runnable {
        ImageRequest imageRequest;

        LoadImageTask(ImageRequest imageRequest) {
            this.imageRequest = imageRequest;
        }

        @Override
        public final void run() {
            // Checked before the network work so that requests for views already rebound are
            // skipped, then checked again afterwards because the binding can change during a
            // download.
            if(!isImageViewReused(this.imageRequest)){
                Bitmap bitmap = getBitmap(imageRequest.url);
                // The result is cached even if the view has since been rebound, so a later request
                // for the same URL is served from memory.
                memoryCache.put(this.imageRequest.url, bitmap);
                if (!isImageViewReused(this.imageRequest)) {
                    final BitmapDisplayTask bitmapDisplayTask = new BitmapDisplayTask(bitmap, this.imageRequest);
                    // The view's context must be an Activity, since the result is posted to the UI
                    // thread through runOnUiThread.
                    Activity activity = (Activity) this.imageRequest.imageView.getContext();
                    activity.runOnUiThread(bitmapDisplayTask);
                }
            }

        }
    }

    final class BitmapDisplayTask implements Runnable {
        Bitmap bitmap;
        ImageRequest imageRequest;

        public BitmapDisplayTask(Bitmap bitmap, ImageRequest imageRequest) {
            this.bitmap = bitmap;
            this.imageRequest = imageRequest;
        }

        @Override
        public final void run() {
            // Checked once more on the UI thread; a null bitmap from a failed load falls back to
            // the placeholder.
            if (!isImageViewReused(this.imageRequest)) {
                if (this.bitmap != null)
                    this.imageRequest.imageView.setImageBitmap(this.bitmap);
                else
                    this.imageRequest.imageView.setImageResource(placeholderResId);
            }
        }
    }
}
