/*
 * Shows a grid of photo thumbnails named in a string-array resource and loaded from assets under
 * Gallery221245/gallery_2/. Tapping a thumbnail starts the content activity with its position. A
 * long press builds a context menu in which the item ID is the position and the group ID picks
 * wallpaper (1) or share (3). Sharing sends a content URI whose path is the asset path. Setting a
 * wallpaper may first ask for storage write permission, then copies the asset to public Pictures,
 * registers it with MediaStore and opens an attach-data chooser, falling back to WallpaperManager.
 * A receiver registered in onCreate and removed in onDestroy turns awaitingWallpaperChange into a
 * success toast.
 */
package com.taltatec.txtlyrics;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery221245 extends AndromoActivity implements PhotoClickListener {
  PhotoAdapter adapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Static so the view holder can read it too; wallpaper items are offered only when IntentUtils
   * does not report wallpaper as restricted.
   */
  private static boolean wallpaperEnabled = true && !IntentUtils.isWallpaperRestricted();
  private static boolean shareEnabled = true;
  /**
   * Position saved while a permission request is pending, so onRequestPermissionsResult can finish
   * the wallpaper action for the same photo.
   */
  private int selectedPosition;
  /**
   * Request code stored for the rationale dialog; onRequestPermissionsResult matches code 2.
   */
  int permissionRequestCode;

  @Override
  protected boolean isParentReachable() {
    return themeValidator.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery221245_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Resolved once in onCreate while it still holds -1.
   */
  int themeId = -1;
  private int lastIndex = -1;
  /**
   * Set just before a direct WallpaperManager write and cleared on failure or when the change
   * broadcast arrives, so only wallpaper changes made here produce the success toast.
   */
  private boolean awaitingWallpaperChange = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Both values are computed in onCreate from the display size.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects the grid with spacing; 0 or any other value gives a linear list.
   */
  private int layoutType = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Must stay paired with unregisterReceiver in onDestroy.
    registerReceiver(this.wallpaperReceiver, wallpaperFilter);
    if (themeId == -1) {
      themeId = ThemeResolver.resolveTheme(this);
    }
    setToolbarTitle(R.string.Gallery221245_activity_title);
    recyclerView = findViewById(R.id.recycler);
    if (null != recyclerView) {
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // Starts from a third of the shorter side, then rounds the column count up so the tiles fill
      // the width. For a 1000x1920 display: min(333, 640) = 333; 1000 / 333 = 3 columns; 3 <
      // 3.003, so 4 columns; size = 1000 / 4 = 250. For 1080x1920: 360, which gives exactly 3
      // columns of 360.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / thumbnailSize;
      if (columnCount < display.getWidth() / (1.0 * thumbnailSize)) {
        columnCount++;
      }
      thumbnailSize = display.getWidth() / columnCount;
      recyclerView.setHasFixedSize(true);
      switch (layoutType) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);
      // Passes this activity as the click listener, so taps reach onPhotoClick.
      adapter = new PhotoAdapter(this, thumbnailSize, this);
      if (layoutType == 1) {
        // Spacing is added only to the grid layout.
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
      }
      recyclerView.setAdapter(adapter);
    }
    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Repeats the onCreate ad load into the same layout when the base class signals a delayed
    // load.
    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item ID carries the adapter position, and the group ID selects the action: 1 is
    // wallpaper, 3 is share. NO_POSITION means the holder was no longer bound.
    int position = item.getItemId();
    if (position == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }
    // The groups are the ones set in PhotoAdapter.PhotoViewHolder.onCreateContextMenu.
    switch (item.getGroupId()) {
      case 1: {
        if (wallpaperEnabled) {
          // The code and position are saved before any permission prompt so that the result
          // callback can continue with this photo.
          permissionRequestCode = 2;
          selectedPosition = position;
          // If permission is already held, the wallpaper is set at once. Otherwise a rationale
          // dialog or a direct request follows, and onRequestPermissionsResult resumes the work.
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              //Show an explanation to the user *asynchronously* -- don't block
              //this thread waiting for the user's response! After the user
              //sees the explanation, try again to request the permission.
              String message =
                getString(R.string.file_save_permission_request);
              // The same listener serves both buttons; only the positive one requests permission,
              // and cancel leaves nothing pending.
              DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int whichButton) {
                  if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    ActivityCompat.requestPermissions(Gallery221245.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      permissionRequestCode);
                  }
                }
              };
              new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
              // No explanation needed, we can request the permission.
              ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2);
            }
          } else {
            setAsWallpaper(selectedPosition);
          }
        }
        break;
      }
      // The context menu built by the view holder adds no item in this group.
      case 2: {
        break;
      }
      case 3: {
        if (shareEnabled) {
          Intent intent = null;
          if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // An empty path (an empty array entry) means no chooser is started.
            String filePath = getPhotoPath(position);
            if (filePath != "") {
              // The URI path is the asset path, such as
              // ".../FileAssetProvider/Gallery221245/gallery_2/a.jpg", which FileAssetProvider
              // reads after removing the leading slash.
              shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                "content://com.taltatec.txtlyrics.provider.FileAssetProvider/".concat(String.valueOf(filePath))));
              intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      }
      default: {
        return super.onContextItemSelected(item);
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // An empty result array, as when the request is interrupted, is treated like a denial, and
        // nothing is done.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(selectedPosition);
        }
        return;
      }

      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Maps a position to an asset path through the photo_files array: an entry of "a.jpg" gives
   * "Gallery221245/gallery_2/a.jpg", and an empty entry gives "", which every caller treats as no
   * photo. The position is also used as an index into the adapter's photo_index_files array, so
   * both arrays must list photos in the same order.
   */
  private String getPhotoPath(int position) {
    String[] photoPaths = getResources().getStringArray(R.array.Gallery221245_photo_files);
    String path = "Gallery221245/gallery_2/" + photoPaths[position];
    if (photoPaths[position] != "") {
      return path;
    } else {
      return "";
    }
  }

  private void setAsWallpaper(int position) {
    if (wallpaperEnabled) {
      // From Gingerbread on, or when the picker is preferred, the picker path is taken. The direct
      // write below runs only on older versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isPickerPreferred()) {
        openSetAsPicker(position);
      } else {
        String path = getPhotoPath(position);
        if (path != "") {
          InputStream stream;
          try {
            // The flag is set before the write so the change broadcast is recognised. It is
            // cleared if opening or writing fails.
            awaitingWallpaperChange = true;
            stream = getResources().getAssets().open(path);
            WallpaperManager wallpaper = WallpaperManager.getInstance(this);
            try {
              wallpaper.setStream(stream);
            } finally {
              // Closes the stream even when setStream throws.
              stream.close();
            }
          } catch (IOException e) {
            awaitingWallpaperChange = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  private void openSetAsPicker(int position) {
    if (wallpaperEnabled) {
      String path = getPhotoPath(position);
      if (path != "") {
        Uri uri = exportPhotoFile(position, wallpaperEnabled);
        Uri callbackUri = uri == null ? null : findOrInsertMediaUri(this, new File(uri.getPath()));
        // With no copy (its failure is shown) or no MediaStore URI, no picker is opened.
        if (callbackUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(callbackUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Lets the receiving app read and write the MediaStore entry.
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {
            startActivity(chooserIntent);
          } catch (ActivityNotFoundException ex) {
            // When no app takes the chooser, an alternative wallpaper screen is tried first, if
            // WallpaperSupport has one.
            if (WallpaperSupport.hasAlternative()) {
              WallpaperSupport.openAlternative(this);
            } else {
              // No app handles the picker: set the wallpaper directly from the asset.
              try {
                if (path != "") {
                  InputStream stream;
                  try {
                    awaitingWallpaperChange = true;
                    stream = getResources().getAssets().open(path);
                    WallpaperManager wallpaper = WallpaperManager.getInstance(this);
                    try {
                      wallpaper.setStream(stream);
                    } finally {
                      stream.close();
                    }
                  } catch (IOException e) {
                    awaitingWallpaperChange = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException e) {
              }
            }
          }
        }
      }
    }
  }

  /**
   * Looks for an image row whose DATA equals the absolute path and returns EXTERNAL_CONTENT_URI
   * with its ID appended, such as ".../images/media/42". Otherwise, if the file exists, it inserts
   * a row holding only that path and returns the new URI; a missing file gives null. The cursor is
   * closed on both paths.
   */
  private static Uri findOrInsertMediaUri(Context context, File destination) {
    String filePath = destination.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      new String[]{MediaStore.Images.Media._ID},
      MediaStore.Images.Media.DATA + "=? ",
      new String[]{filePath}, null);
    if ((cursor != null) && (cursor.moveToFirst())) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }
    if (destination.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, filePath);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }

  private Uri exportPhotoFile(int position, boolean isWallpaper) {
    String path = getPhotoPath(position);
    if (path != "") {
      Uri contentUri = Uri.parse(path);
      if (contentUri != null) {
        String lastPathSegment = contentUri.getLastPathSegment();
        String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        File destinationDirectory = null;
        // For a wallpaper the base name becomes "wallpaper" while the extension is kept, so the
        // copy is named wallpaper.jpg, wallpaper1.jpg and so on.
        if (isWallpaper) {
          if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
            lastPathSegment = "wallpaper";
            extension = ".jpg";
          } else {
            extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            lastPathSegment = "wallpaper";
          }
        } else if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
          lastPathSegment = "image";
          extension = ".jpg";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          // The same folder is used on every version; older ones build the Pictures path by hand.
          destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "TXT Lyrics");
        } else {
          destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "TXT Lyrics");
        }
        if (!destinationDirectory.exists()) {
          // mkdirs also creates any missing parent folders.
          destinationDirectory.mkdirs();
        }
        String destinationUri = destinationDirectory.getAbsolutePath();
        if (destinationUri != null) {
          destinationUri = buildUniqueFileUri(destinationUri, lastPathSegment, extension);
        }
        Uri uri = null;
        File destination = null;
        if (destinationUri != null) {
          uri = Uri.parse(destinationUri);
          if (uri != null) {
            destination = new File(uri.getPath());
          }
        }
        if (destination != null) {
          try {
            // After the copy, a media-scan broadcast for the new file's URI is sent. On I/O
            // failure a toast is shown and null returned, so no picker opens.
            copyAssetTo(getResources().getAssets().openFd(path), destination);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return null;
          }
        }
        return uri;
      }
    }
    return null;
  }

  private static String buildUniqueFileUri(String parentUri, String baseName, String extension) {
    String filename = baseName + extension;
    File file = new File(parentUri, filename);
    int n = 0;
    while (file.exists()) {
      n++;
      filename = baseName + n + extension;
      file = new File(parentUri, filename);
    }
    return "file://" + parentUri + File.separator + filename;
  }

  /**
   * Streams the asset into the destination through an 8 KiB buffer, replacing any existing
   * content. Errors are printed and rethrown to the caller, and the finally block closes both
   * streams.
   */
  private static void copyAssetTo(AssetFileDescriptor fd, File destination)
    throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(fd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destination));
      int bytesRead;
      // read returns -1 at the end; only bytesRead bytes are written because the last chunk is
      // usually partial.
      while ((bytesRead = in.read(buffer)) != -1) {
        out.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  @Override
  public final void onPhotoClick(int position) {
    // The content activity is found by name at run time; if the class is missing, the tap does
    // nothing.
    try {
      Class<?> contentClass =
        Class.forName("com.taltatec.txtlyrics.Gallery221245_Content");
      Intent intent = new Intent(this, contentClass);
      // If that activity is already in the task, the activities above it are cleared.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.start(this, intent);
    } catch (ClassNotFoundException e) {
    }
  }

  /**
   * Binds thumbnails from the photo_index_files array under the same asset folder; the item count
   * is that array's length.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private final LayoutInflater inflater;
    int photoArrayId = R.array.Gallery221245_photo_index_files;
    String photoPaths[];
    Resources resources;
    /**
     * Shared cache from ImageCache.getInstance, used for every thumbnail.
     */
    private ImageCache imageCache = null;
    private int thumbnailSize;
    private PhotoClickListener listener;

    public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
      inflater = LayoutInflater.from(context);
      imageCache = ImageCache.getInstance(context);
      resources = context.getResources();
      this.photoPaths = resources.getStringArray(photoArrayId);
      this.thumbnailSize = thumbnailSize;
      this.listener = listener;
    }

    @Override
    public final int getItemCount() {
      return photoPaths.length;
    }

    @Override
    public final PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
      return new PhotoViewHolder(view, thumbnailSize, listener);
    }

    @Override
    public final void onBindViewHolder(PhotoViewHolder thumbnailViewHolder, int position) {
      if ((thumbnailViewHolder != null) && (thumbnailViewHolder.thumbnail != null)) {
        String filePath = "Gallery221245/gallery_2/" + photoPaths[position];
        ImageLoadTask loadTask = new ImageLoadTask(thumbnailViewHolder.thumbnail, filePath);
        // The tag records the path this view is waiting for. If the cache already holds the
        // drawable, it is shown at once and the tag is cleared; otherwise loading is left to
        // loadTask, which was handed to the cache.
        thumbnailViewHolder.thumbnail.setTag(filePath);
        BitmapDrawable d = imageCache.getDrawable(filePath, loadTask);
        if (d != null) {
          thumbnailViewHolder.thumbnail.setImageDrawable(d);
          thumbnailViewHolder.thumbnail.setTag(null);
        }
      }
    }

    /**
     * Holds a square thumbnail of the size computed in onCreate, and passes taps and context-menu
     * requests back with its adapter position.
     */
    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private PhotoClickListener clickListener;

      public PhotoViewHolder(View v, int size, PhotoClickListener listener) {
        super(v);
        this.clickListener = listener;
        v.setOnClickListener(this);
        if ((wallpaperEnabled) || (shareEnabled)) {
          // A context menu is attached only when at least one of its actions is enabled.
          v.setOnCreateContextMenuListener(this);
        }
        thumbnail = v.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
      }

      @Override
      public final void onClick(View view) {
        if (clickListener != null) {
          // The position can be NO_POSITION if the holder is no longer bound, and it is passed on
          // unchanged.
          int position = getAdapterPosition();
          clickListener.onPhotoClick(position);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The position goes into each item's ID, and onContextItemSelected reads it back and
        // checks it for NO_POSITION.
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }

  /**
   * Used by isParentReachable.
   */
  private static AndromoActivity.ThemeValidator themeValidator = new AndromoActivity.ThemeValidator();

  /**
   * An inner class, so it reads and clears the activity's awaitingWallpaperChange.
   */
  final class WallpaperReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      // Any wallpaper change that arrives while the flag is set produces the toast once; the flag
      // is then cleared.
      if (awaitingWallpaperChange) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        awaitingWallpaperChange = false;
      }
    }
  }
}
