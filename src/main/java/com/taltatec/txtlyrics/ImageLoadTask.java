/*
 * Loads one asset photo for an ImageView in two decode passes. The first reads only the bounds;
 * the second decodes at a power-of-two subsample that fits the bound chosen in the constructor.
 * The result goes into ImageCache from the background thread. onPostExecute sets it on the view
 * only while the view's tag still equals the path, so a view that has moved on to another photo is
 * left alone.
 */
package com.taltatec.txtlyrics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo from the assets off the main thread, no larger than its view and than the
 * texture limits, caches it, and shows it if the view still waits for that photo (its tag names
 * the path).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Resources resources;
    private final int maxWidth;
    private final int maxHeight;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        resources = imageView.getResources();
        // A view whose size is not fixed may fill the screen.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only a positive layout size is a fixed pixel count. MATCH_PARENT and WRAP_CONTENT are
        // negative, and they, 0 or missing params fall back to the screen's pixels.
        int width = params != null && params.width > 0 ? params.width : resources.getDisplayMetrics().widthPixels;
        int height = params != null && params.height > 0 ? params.height : resources.getDisplayMetrics().heightPixels;
        // For example, a 360-pixel thumbnail with the default 2048 limit gets a 360 bound, and a
        // limit of 100 would cap it at 100.
        maxWidth = Math.min(width, TextureLimits.maxBitmapWidth);
        maxHeight = Math.min(height, TextureLimits.maxBitmapHeight);
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            // Halves the size until it fits the limits.
            options.inSampleSize = 1;
            // Example: a 480 x 320 photo with a 360 bound goes from 1 to 2, and 240 x 160 fits.
            // With a 100 bound it goes 2, 4, 8, giving 60 x 40.
            while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // decodeStream gives null for data it cannot decode; the task then ends with nothing
            // to cache or show.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each pass opens its own stream, because the bounds pass has already consumed the first
        // one.
        InputStream in = resources.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
