/*
 * Builds the single-photo screen. The base onCreate sets the photo layout and toolbar; this one
 * titles the screen, maps the index_position extra to a file name from the gallery's string array,
 * and starts an ImageLoadTask directly on the thread pool. As a detail screen, Up just finishes
 * back to the gallery that opened it.
 */
package com.taltatec.txtlyrics;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery, the one at the index_position extra.
 */
public class Gallery221245_Content extends AndromoActivity {
    private static AndromoActivity.ThemeValidator themeValidator = new AndromoActivity.ThemeValidator();

    @Override
    protected boolean isParentReachable() {
        return themeValidator.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{Gallery221245.class.getName()};
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery221245_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery221245_activity_title);
        String[] photoPaths = getResources().getStringArray(R.array.Gallery221245_photo_files);
        // With no extra the first photo shows, and an index past the array's end throws. Example:
        // index 2, where the array's third entry is photo_3.jpg, gives
        // Gallery221245/gallery_2/photo_3.jpg.
        String path = "Gallery221245/gallery_2/" + photoPaths[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);
        // ImageLoadTask shows its result only if this tag equals the path it loaded.
        photo.setTag(path);
        // This skips the ImageCache lookup, so the photo is decoded again each time the screen is
        // created, and the result is still put into the cache.
        new ImageLoadTask(photo, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
