// Stand-in for the Tencent COS SDK's transfer manager: copies files into and out of the bucket
// folder of its service, answering with the object's ETag.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferManager {
  private final CosXmlService service;

  public TransferManager(CosXmlService service, TransferConfig config) {
    this.service = service;
  }

  /**
   * The uploadId is ignored here, whereas the SDK uses a given one to resume an earlier multipart
   * upload.
   */
  public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
    return new COSXMLUploadTask(task -> service.transfer(bucket, cosPath,
        () -> task.listener, object -> {
          object.getParentFile().mkdirs();
          Files.copy(new File(srcPath).toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
          return object;
        }));
  }

  public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String saveDir,
                                     String saveFileName) {
    return new COSXMLDownloadTask(task -> service.transfer(bucket, cosPath,
        () -> task.listener, object -> {
          File target = new File(saveDir, saveFileName);
          target.getParentFile().mkdirs();
          Files.copy(object.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
          return object;
        }));
  }
}
