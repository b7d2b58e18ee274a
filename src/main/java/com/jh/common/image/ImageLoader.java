/*
 * Shows the placeholder at once, then decodes the image on a ConcurrenceExcutor worker. The bitmap
 * is set on the main thread only if the view still wants that URL. Decoded bitmaps stay in a
 * static LruCache keyed by URL, so later loads skip the network or disk.
 */
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL or a file into an ImageView off the main thread, placeholder first;
 * decoded images stay in a memory cache.
 */
public class ImageLoader {

    /**
     * LruCache's default size counts entries, so it holds up to 64 bitmaps whatever their memory
     * size.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static void load(Context context, final ImageView view, final String url, int defaultRes,
            final int width, final int height) {
        view.setImageResource(defaultRes);
        // The tag records the URL the view wants now. A reused view gets a new tag, so an older
        // load that finishes later is not shown.
        view.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
            Bitmap bitmap;

            @Override
            public void doTask() throws JHException {
                // getInstance ignores its context, so null works here.
                bitmap = getInstance(null).decode(url, width, height);
            }

            @Override
            public void success() {
                if (bitmap != null && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** Decodes the image into the cache; called on worker threads. */
    public void preLoadImage(String url, int width, int height) {
        decode(url, width, height);
    }

    Bitmap decode(String url, int width, int height) {
        if (url == null) {
            return null;
        }
        // The cache is keyed by URL alone, so a later call with another size gets the bitmap from
        // the first decode.
        Bitmap bitmap = CACHE.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // Network images are decoded at full size; only files are downsampled.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size is the smaller of the width and height ratios, at least 1, and
                // the requested sizes are raised to 1 so a 0 cannot divide. A 4000x3000 file asked
                // at 200x200 gives min(20, 15) = 15, which the decoder rounds down to 8.
                options.inSampleSize = Math.max(1, Math.min(bounds.outWidth / Math.max(width, 1),
                        bounds.outHeight / Math.max(height, 1)));
                bitmap = BitmapFactory.decodeFile(url, options);
            }
        } catch (Exception e) {
            // Any failure gives null, and success then leaves the placeholder in place.
            return null;
        }
        if (bitmap != null) {
            CACHE.put(url, bitmap);
        }
        return bitmap;
    }
}
