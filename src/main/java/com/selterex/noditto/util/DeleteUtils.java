package com.selterex.noditto.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Helper to delete media items through the ContentResolver.
 */
public class DeleteUtils {

  /** Returns true only if at least one row was deleted; any failure yields false. */
  public static boolean deleteByUri(Context ctx, String uriString) {
    // Any exception, including a permission SecurityException, is swallowed and reported as false.
    try {
      ContentResolver cr = ctx.getContentResolver();
      Uri uri = Uri.parse(uriString);
      int rows = cr.delete(uri, null, null);
      if (rows > 0) return true;
    } catch (Exception ignored) {}
    return false;
  }

}
