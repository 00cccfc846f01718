/*
 * A File that copies its bytes to another file or fills itself from a stream, in 1 KB chunks. Both
 * methods print IO errors instead of throwing them, so callers cannot tell whether a copy
 * completed.
 */
package com.elravia.ritter.common.utils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EnhancedFile extends File {
  public EnhancedFile(@NonNull String pathname) {
    super(pathname);
  }
  public EnhancedFile(File parent, @NonNull String child) {
    super(parent, child);
  }
  public EnhancedFile(@NonNull File parent) {
    super(parent, "");
  }

  public void copyTo(EnhancedFile destFile) {
    // Creates any missing parent directories of the destination so that opening the output stream
    // can succeed.
    File parentToDest = destFile.getParentFile();
    if (parentToDest != null && !parentToDest.exists()) {
      parentToDest.mkdirs();
    }

    InputStream source = null;
    OutputStream dest = null;
    try {
      source = new FileInputStream(this);
      dest = new FileOutputStream(destFile);

      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at the end of the stream, which ends the loop.
      while ((len = source.read(buf)) > 0) {
        dest.write(buf, 0, len);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    try {
      source.close();
      dest.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes the given source stream after copying, so the caller must not use it afterwards. Unlike
   * copyTo, it does not create parent directories.
   */
  public void copyFrom(InputStream source) {
    OutputStream dest = null;
    try{
      dest = new FileOutputStream(this);

      byte[] buf = new byte[1024];
      int len;
      while ((len = source.read(buf)) > 0) {
        dest.write(buf, 0, len);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    try {
      source.close();
      dest.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
