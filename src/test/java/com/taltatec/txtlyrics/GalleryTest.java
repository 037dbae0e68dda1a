/*
 * Drives the gallery end to end under Robolectric at 1080 x 1920 pixels. Each test opens it from
 * the start screen's list, then checks the thumbnail grid, background loading and caching, texture
 * limits, the single-photo screen, sharing through the asset provider, and the set-as-wallpaper
 * flow with its storage permission. Background photo loads are queued by the setup method and run
 * only by runBackgroundWork, so a test can look at views before and after loading. ImageCache is
 * cleared before each test and TextureLimits restored after, because both are static and would
 * otherwise leak between tests.
 */
package com.taltatec.txtlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * w360dp at xxhdpi, density 3, gives the 1080-pixel width that the three-column and 360-pixel
 * thumbnail assertions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    /** The photo loads that the screens hand to their background threads, run when the test says. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void holdBackgroundWorkWithAnEmptyCache() {
        // AsyncTask work is added to the list instead of being run, until runBackgroundWork takes
        // it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Clears the singleton so a photo cached by an earlier test cannot make a thumbnail appear
        // without a load.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
    }

    @After
    public void restoreTextureLimits() {
        // A test that lowers the limits would otherwise shrink photos in the tests after it.
        TextureLimits.maxBitmapWidth = 2048;
        TextureLimits.maxBitmapHeight = 2048;
    }

    private void runBackgroundWork() {
        // Runs tasks in queue order until none remain, including any queued while running; idling
        // the main looper afterwards delivers their onPostExecute.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Gallery221245 openFromLauncher() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        // Position 4 is the fifth list row, which MainActivity maps to Gallery221245.
        list.performItemClick(null, 4, 4);
        // The launch is only recorded, so the gallery is built separately from that recorded
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Gallery221245.class.getName(), intent.getComponent().getClassName());
        Gallery221245 gallery = Robolectric.buildActivity(Gallery221245.class, intent).setup().get();
        // Idling runs main-thread work the setup posted before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static Gallery221245.PhotoAdapter.PhotoViewHolder holder(Gallery221245 gallery, int position) {
        // Reads the gallery's recyclerView field directly; a position with no bound holder gives
        // null.
        return (Gallery221245.PhotoAdapter.PhotoViewHolder) gallery.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsAGridOfSquareThumbnailsLoadedInTheBackgroundAndThenCached() {
        Gallery221245 gallery = openFromLauncher();
        ActionBar actionBar = gallery.getSupportActionBar();
        assertEquals("Photos", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // 1080 x 1920 pixels: three columns of 360.
        RecyclerView grid = gallery.recyclerView;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(grid.getItemDecorationAt(0) instanceof SpacingItemDecoration);
        // Position 1 is the second photo, photo_2.jpg by the tag checked below.
        ImageView thumbnail = holder(gallery, 1).thumbnail;
        assertEquals(360, thumbnail.getLayoutParams().width);
        assertEquals(360, thumbnail.getLayoutParams().height);
        // No drawable yet, because its load is still waiting in the background list.
        assertNull(thumbnail.getDrawable());
        assertEquals("Gallery221245/gallery_2/photo_2.jpg", thumbnail.getTag());

        runBackgroundWork();
        BitmapDrawable loaded = (BitmapDrawable) thumbnail.getDrawable();
        // The 480 x 320 photo is halved to fit the 360 pixel view.
        assertEquals(240, loaded.getBitmap().getWidth());
        assertEquals(160, loaded.getBitmap().getHeight());

        // A fresh holder bound to the same position must take the cached drawable instead of
        // queuing a task.
        Gallery221245.PhotoAdapter.PhotoViewHolder again = (Gallery221245.PhotoAdapter.PhotoViewHolder) grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(again, 1);
        assertSame(loaded, again.thumbnail.getDrawable());
        // On a cache hit the tag stays unset, and the empty list shows that no load was queued.
        assertNull(again.thumbnail.getTag());
        assertTrue(background.isEmpty());
    }

    @Test
    public void aPhotoIsNoLargerThanTheTextureLimits() {
        // With a 100-pixel limit, the first photo, 480 x 320, is halved three times: 480 / 8 = 60
        // and 320 / 8 = 40.
        TextureLimits.maxBitmapWidth = 100;
        TextureLimits.maxBitmapHeight = 100;
        Gallery221245 gallery = openFromLauncher();
        runBackgroundWork();
        BitmapDrawable loaded = (BitmapDrawable) holder(gallery, 0).thumbnail.getDrawable();
        assertEquals(60, loaded.getBitmap().getWidth());
        assertEquals(40, loaded.getBitmap().getHeight());
    }

    @Test
    public void aTapShowsThePhotoWithUpBackToTheGrid() {
        Gallery221245 gallery = openFromLauncher();
        // Position 2 is the third photo, and the intent carries that index as index_position.
        holder(gallery, 2).itemView.performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery221245_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("index_position", -1));

        Gallery221245_Content content = Robolectric.buildActivity(Gallery221245_Content.class, intent).setup().get();
        runBackgroundWork();
        ImageView photo = content.findViewById(R.id.photo);
        assertEquals("Gallery221245/gallery_2/photo_3.jpg", photo.getTag());
        // The full 480-pixel width shows that the photo was decoded without subsampling.
        assertEquals(480, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // As a detail screen it finishes without starting a parent, hence the null check below.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertTrue(content.isFinishing());
        assertNull(shadowOf(content).getNextStartedActivity());
    }

    /** Long-presses the photo, picks the menu's item, and answers the started activity. */
    private static Intent chooseFromMenu(Gallery221245 gallery, int position, int item) {
        // performLongClick returns true only when a listener handled the press.
        assertTrue(holder(gallery, position).itemView.performLongClick());
        // The menu is a framework AlertDialog, unlike the support-library dialog used for the
        // rationale.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals("Photo", shadowOf(menu).getTitle());
        assertEquals("Set as wallpaper", items.getItemAtPosition(0).toString());
        assertEquals("Share", items.getItemAtPosition(1).toString());
        // Item 0 is Set as wallpaper and item 1 is Share, in the order asserted above.
        shadowOf(items).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the choice started no activity.
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            // The stream is closed even when reading fails.
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws IOException {
        Gallery221245 gallery = openFromLauncher();
        // Shares the second photo through menu item 1.
        Intent chooser = chooseFromMenu(gallery, 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content uri is the provider's authority followed by the unchanged asset path.
        assertEquals("content://com.taltatec.txtlyrics.provider.FileAssetProvider/Gallery221245/gallery_2/photo_2.jpg", stream.toString());

        ContentResolver resolver = gallery.getContentResolver();
        byte[] photo = readAll(gallery.getAssets().open("Gallery221245/gallery_2/photo_2.jpg"));
        // Reading through the resolver must give exactly the asset's bytes.
        assertArrayEquals(photo, readAll(resolver.openInputStream(stream)));
        assertEquals("image/jpeg", resolver.getType(stream));
        Cursor row = resolver.query(stream, null, null, null, null);
        assertTrue(row.moveToFirst());
        // DISPLAY_NAME is the last path segment, and SIZE is the asset's length in bytes.
        assertEquals("photo_2.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        row.close();
    }

    @Test
    public void theProviderGivesNoSizeAndNoFileForAMissingAsset() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri missing = Uri.parse("content://com.taltatec.txtlyrics.provider.FileAssetProvider/Gallery221245/gallery_2/none.jpg");
        Cursor row = resolver.query(missing, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("none.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // -1 means the cursor has no SIZE column at all, not a size value of -1.
        assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        row.close();
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // Opening the missing asset fails with a message that names the uri.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    /** MediaStore as it answers an app that targets 28: rows by file path, numbered from 1. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Each path's list index plus one is its row id, so the first inserted path gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // The first selection argument is matched against the stored paths; an unknown path
            // gives an empty cursor.
            if (paths.contains(selectionArgs[0])) {
                rows.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new row's id is its 1-based position, so the first insert returns the table uri
            // followed by /1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void setAsWallpaperAsksForStorageThenExportsThePhotoAndStartsSetAs() throws IOException {
        // Registered under MediaStore's authority, so the screen's queries and inserts reach this
        // provider.
        LegacyMediaStore mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        Gallery221245 gallery = openFromLauncher();
        // Without the permission, Set as wallpaper starts only the permission request, with
        // request code 2.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, chooseFromMenu(gallery, 1, 0).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand to the screen's callback, which then exports and starts
        // the chooser.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TXT Lyrics");
        File exported = new File(folder, "wallpaper.jpg");
        assertArrayEquals(readAll(gallery.getAssets().open("Gallery221245/gallery_2/photo_2.jpg")), Files.readAllBytes(exported.toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // Id 1 is the row that the provider's insert returned for the first exported file.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), setAs.getData());

        // Granted now: the next one is exported at once, under a name not yet taken, and its row
        // is the one MediaStore already has.
        File indexed = new File(folder, "wallpaper1.jpg");
        // Added second, this path has id 2, which the set-as uri below must carry; the list
        // keeping two entries shows nothing was inserted.
        mediaStore.paths.add(indexed.getAbsolutePath());
        // Position 0 exports the first photo; wallpaper.jpg already exists, so it goes to
        // wallpaper1.jpg.
        setAs = chooseFromMenu(gallery, 0, 0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(readAll(gallery.getAssets().open("Gallery221245/gallery_2/photo_1.jpg")),
                Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        assertArrayEquals(new String[]{exported.getAbsolutePath(), indexed.getAbsolutePath()}, mediaStore.paths.toArray());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), setAs.getData());
    }

    @Test
    public void theRationaleComesFirstWhenThePlatformSaysAndARefusalSetsNothing() {
        // Makes the platform ask for a rationale before the storage request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery221245 gallery = openFromLauncher();
        // The choice shows the rationale and starts nothing, so no permission request exists yet.
        assertNull(chooseFromMenu(gallery, 0, 0));
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The photo is saved to your storage before it is set as wallpaper. Allow storage access?",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Accepting the rationale is what issues the request.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        // A denial and an empty result, as for a cancelled request, must both leave nothing
        // started and nothing exported.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TXT Lyrics/wallpaper.jpg").exists());
    }

    /** The platform's wallpaper, which Robolectric 4.18.1 cannot load on SDK 35: counts what is set. */
    @Implements(WallpaperManager.class)
    public static class CountingWallpaperManager {
        /**
         * Static so the test can read the count; the test that uses it resets it first.
         */
        static int streamsSet;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Every caller gets a manager object built by the shadow framework.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setStream(InputStream stream) {
            // Counts the call instead of changing any wallpaper.
            streamsSet++;
        }
    }

    @Test
    @Config(shadows = CountingWallpaperManager.class)
    public void theSuccessToastFollowsOnlyAWallpaperChangeThatTheScreenStarted() {
        CountingWallpaperManager.streamsSet = 0;
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        Gallery221245 gallery = openFromLauncher();
        // A change that the screen did not start must not bring the success toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // No app takes the "set as" chooser: the system's picker opens, or without one the
        // screen sets the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Intents with no registered activity now count as unresolvable, so the screen sees that
        // no app takes the set-as chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName picker = new ComponentName("android", "android.WallpaperPicker");
        shadowOf(gallery.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(gallery.getPackageManager()).addIntentFilterForActivity(picker, filter);
        // With a picker registered for ACTION_SET_WALLPAPER, the screen opens it and sets nothing
        // itself.
        assertEquals(Intent.ACTION_SET_WALLPAPER, chooseFromMenu(gallery, 0, 0).getAction());
        assertEquals(0, CountingWallpaperManager.streamsSet);

        // Without the picker the screen sets the wallpaper directly, exactly once, and starts
        // nothing.
        shadowOf(gallery.getPackageManager()).removeActivity(picker);
        assertNull(chooseFromMenu(gallery, 0, 0));
        assertEquals(1, CountingWallpaperManager.streamsSet);
        // This broadcast follows a change that the screen made, so the success toast appears.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
    }
}
