/*
 * Loads an image downsampled toward a requested size and saves it as JPEG at quality 95. read
 * first decodes only the image bounds from one stream to choose a sample size, then decodes the
 * pixels from a second stream and closes both. It then scales the bitmap so it fits within
 * reqWidth by reqHeight without enlarging it. Methods return this so a read can be chained into a
 * save. Failures are printed, and saving does nothing while the bitmap is null.
 */
package com.elravia.ritter.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageOptimizer {

  private Bitmap bitmap;

  public Bitmap getBitmap() {
    return bitmap;
  }

  public ImageOptimizer saveToFilePath(String imageFilePath) {
    try {
      File file = new File(imageFilePath);
      // Missing parent folders and the file are created before writing.
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      OutputStream fout = new FileOutputStream(file);
      saveToOutputStream(fout);
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return this;
  }

  public ImageOptimizer saveToOutputStream(OutputStream outputStream) {
    if (bitmap != null) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
    }
    return this;
  }

  public ImageOptimizer read(File file, int reqWidth, int reqHeight) {
    try {
      // The file is opened twice because the bounds pass consumes the first stream.
      read(new FileInputStream(file), new FileInputStream(file), reqWidth, reqHeight);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return this;
  }

  public ImageOptimizer read(InputStream boundsInputStream, InputStream bitmapInputStream,
                             int reqWidth, int reqHeight) {
    final int downsampleSize =
        calculateDownsampleSize(boundsInputStream, reqWidth, reqHeight);
    bitmap = readDownsampledBitmap(bitmapInputStream, downsampleSize);
    // Both streams are used up and closed here; a caller may pass no second stream.
    try {
      boundsInputStream.close();
      if (bitmapInputStream != null) bitmapInputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (bitmap != null) {
      final int bitmapWidth = bitmap.getWidth();
      final int bitmapHeight = bitmap.getHeight();
      float widthRatio = reqWidth * 1f / bitmapWidth;
      float heightRatio = reqHeight * 1f / bitmapHeight;
      // Ratios are capped at 1, so the bitmap is only ever shrunk. For example, 1000x750 with a
      // 500x500 request scales by min(0.5, 0.667) = 0.5, giving 500x375.
      if (widthRatio > 1) widthRatio = 1;
      if (heightRatio > 1) heightRatio = 1;
      float ratio = Math.min(widthRatio, heightRatio);
      Matrix matrix = new Matrix();
      matrix.setScale(ratio, ratio);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
          bitmapHeight, matrix, false);
    }
    return this;
  }

  private Bitmap readDownsampledBitmap(InputStream inputStream, int downsampleSize) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = downsampleSize;
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeStream(inputStream, null, options);
  }

  private int calculateDownsampleSize(InputStream inputStream, int reqWidth,
                                      int reqHeight) {
    int downsampleSize = 1;
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Only outWidth and outHeight are filled in; no pixels are decoded.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(inputStream, null, options);
    final int originWidth = options.outWidth;
    final int originHeight = options.outHeight;
    if (originWidth > reqWidth || originHeight > reqHeight) {
      // Taking the smaller ratio keeps the decoded image at least as large as the request on one
      // side.
      downsampleSize = Math.min(
          Math.round(originWidth * 1f / reqWidth),
          Math.round(originHeight * 1f / reqHeight)
      );
      // Sizes above 2 become the first power of two whose double reaches them. For 4000x3000 to
      // 500x500, min(8, 6) = 6 gives 4; 3 gives 2; 8 gives 4.
      if (downsampleSize > 2) {
        int downsampleSizeCal = 0;
        double pow2Result = 0;
        do {
          downsampleSizeCal++;
          pow2Result = Math.pow(2, downsampleSizeCal);
        } while (pow2Result * 2 < downsampleSize);
        downsampleSize = (int) pow2Result;
      }
    }
    return downsampleSize;
  }

}
