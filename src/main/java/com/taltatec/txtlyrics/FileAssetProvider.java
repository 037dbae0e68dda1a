/*
 * Serves files bundled in the app's assets through a content provider, using the URI path without
 * its leading slash as the asset name. openAssetFile and openTypedAssetFile open that asset as a
 * descriptor. query opens it only to read its length and returns a single row of name, size and
 * type. getType reports JPEG for every URI, and the write operations change nothing. The
 * AssetManager is fetched in onCreate, which therefore has to run before any open or query.
 */
package com.taltatec.txtlyrics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
  /**
   * Set once in onCreate; every open and query reads assets through it.
   */
  private AssetManager assetManager;

  @Override
  public boolean onCreate() {
    assetManager = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    AssetFileDescriptor afd = null;
    String path = uri.getPath();
    // Drops the leading slash, so a path of "/Gallery221245/gallery_2/a.jpg" becomes the asset
    // name "Gallery221245/gallery_2/a.jpg". A missing or empty path becomes null and is reported
    // as not found below.
    path = (path == null || path.isEmpty()) ? null : path.substring(1);
    if (path != null) {
      try {
        // An asset that cannot be opened as a descriptor raises IOException, which is passed on as
        // FileNotFoundException with a readable message.
        afd = assetManager.openFd(path);
      } catch (IOException e) {
        throw new FileNotFoundException(buildNotFoundMessage(uri));
      }
    } else {
      throw new FileNotFoundException(buildNotFoundMessage(uri));
    }
    return afd;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
    AssetFileDescriptor afd = null;
    String path = uri.getPath();
    path = (path == null || path.isEmpty()) ? null : path.substring(1);
    if (path != null) {
      try {
        afd = assetManager.openFd(path);
      } catch (IOException e) {
        throw new FileNotFoundException(buildNotFoundMessage(uri));
      }
    } else {
      throw new FileNotFoundException(buildNotFoundMessage(uri));
    }
    return afd;
  }
  /**
   * Formats the URI into a localized string. The application instance supplies the context because
   * this static method has none of its own.
   */
  private static String buildNotFoundMessage(Uri uri) {
    Context context = AndromoApplication.getInstance();
    return context.getString(R.string.unable_to_open_file, uri);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Plain file descriptors are not offered; URIs are resolved only by the asset methods above.
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
    String[] selectionArgs, String sortOrder) {
    // Stays 0 when the asset is missing or unreadable, which selects the shorter column set below.
    long fileSize = 0;
    String path = uri.getPath();
    path = (path == null || path.isEmpty()) ? null : path.substring(1);
    if (path != null) {
      try {
        AssetFileDescriptor afd = assetManager.openFd(path);
        if (afd != null) {
          fileSize = afd.getLength();
          // The descriptor was opened only to read its length, so it is closed at once; a failure
          // to close is ignored.
          try {
            afd.close();
          } catch (IOException e) {
          }
        }
      } catch (IOException e) {
        fileSize = 0;
      }
    } else {
      fileSize = 0;
    }
    String[] columns = null;
    Object[] values = null;
    // A size of 0, whether from a missing asset or an empty one, leaves out the SIZE column rather
    // than reporting 0. Both forms use the last path segment as display name and data, and report
    // image/jpeg. Projection, selection and sort order are ignored.
    if (fileSize == 0) {
      columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaColumns.DATA};
      values = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
    } else {
      columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaColumns.DATA};
      values = new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
    }
    final MatrixCursor cursor = new MatrixCursor(columns);
    cursor.addRow(values);
    return cursor;
  }



  @Override
  public String getType(Uri uri) {
    // Every URI is reported as JPEG, whatever its extension.
    return "image/jpeg";
  }

  /**
   * Insert returns null, while delete and update report 0 rows, so the provider never changes its
   * data.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
    String[] selectionArgs) {
    return 0;
  }
}
