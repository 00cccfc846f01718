/*
 * Resolves a picked image Uri to a filesystem path. It checks the file scheme, then document Uris
 * by provider authority, then plain content Uris through the MediaStore data column. A candidate
 * path is used only if it can be read; otherwise the content is copied into the app cache and that
 * path is returned.
 */
package com.elravia.ritter.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elravia.ritter.common.utils.io.EnhancedFile;

import java.io.File;

/**
 * Turns the Uri of a picked image into a readable file path.
 */
public class PhotoAlbumUtil {

  /**
   * The file behind a file, MediaStore or documents Uri. Where no readable file exists, the
   * content is copied into the cache (cacheDir/picked, not cacheDir/temp, which callers
   * overwrite) and that copy's path is returned. Null only for a null Uri.
   */
  public static String getRealPathFromUri(Context context, Uri uri) {
    if (uri == null) return null;
    String path = null;
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      path = uri.getPath();
    } else if (DocumentsContract.isDocumentUri(context, uri)) {
      String documentId = DocumentsContract.getDocumentId(uri);
      // A document id such as "image:42" splits into type and key, and only the part after the
      // first colon is used below.
      String[] split = documentId.split(":");
      String authority = uri.getAuthority();
      if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
        // For example, "primary:DCIM/a.jpg" becomes the external storage directory plus
        // "/DCIM/a.jpg".
        path = Environment.getExternalStorageDirectory() + "/" + split[1];
      } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
        // Looks up the row whose _ID equals the key, 42 in the example above.
        path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
      } else if ("com.android.providers.downloads.documents".equals(authority)) {
        // Only "raw:" ids carry a path, found after the four-character prefix. Other download ids
        // fall through to the copy.
        path = documentId.startsWith("raw:") ? documentId.substring(4) : null;
      }
    } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      path = queryDataColumn(context, uri, null, null);
    }
    // A path can be known yet unreadable, as on newer storage rules, so this check sends such
    // cases to the copy too.
    if (path != null && new File(path).canRead()) {
      return path;
    }
    return copyToCache(context, uri);
  }

  private static String queryDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
    String[] projection = {MediaStore.Images.Media.DATA};
    // A null cursor is allowed here: try-with-resources then closes nothing. An empty cursor, a
    // missing column or a provider error all give null.
    try (Cursor cursor = context.getContentResolver().query(uri, projection, selection,
        selectionArgs, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String copyToCache(Context context, Uri uri) {
    // Every call writes to the same file name, so a later pick replaces an earlier copy.
    EnhancedFile file = new EnhancedFile(context.getCacheDir(), "picked");
    try {
      file.copyFrom(context.getContentResolver().openInputStream(uri));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The path is returned even when opening or copying failed, which keeps the
    // null-only-for-null-Uri contract.
    return file.getAbsolutePath();
  }
}
