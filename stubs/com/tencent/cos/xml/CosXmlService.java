// Stand-in for the Tencent COS SDK's service: buckets are folders under the configured root and
// objects are files in them. Every request first asks the credential provider and fails when it
// gives none, and when the bucket folder can't be made; a listing holds at most 1000 keys and is
// continued after a marker; results reach the listener on a background thread, as with the SDK.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CosXmlService {
  private final CosXmlServiceConfig config;
  private final BasicLifecycleCredentialProvider credentialProvider;

  public CosXmlService(Context context, CosXmlServiceConfig config,
                       BasicLifecycleCredentialProvider credentialProvider) {
    this.config = config;
    this.credentialProvider = credentialProvider;
  }

  /** Work on one request, run on a background thread after the credentials are checked. */
  interface Operation {
    CosXmlResult run() throws IOException, CosXmlServiceException;
  }

  void enqueue(CosXmlRequest request, Operation operation, ListenerHolder holder) {
    new Thread(() -> {
      CosXmlResult result;
      try {
        credentialProvider.getCredentials();
        result = operation.run();
      } catch (CosXmlServiceException e) {
        holder.get().onFail(request, null, e);
        return;
      } catch (Exception e) {
        holder.get().onFail(request, new CosXmlClientException(e.getMessage(), e), null);
        return;
      }
      holder.get().onSuccess(request, result);
    }).start();
  }

  /** The listener of a request, which a transfer task may set after it is made. */
  public interface ListenerHolder {
    CosXmlResultListener get();
  }

  public void getBucketAsync(GetBucketRequest request, CosXmlResultListener listener) {
    enqueue(request, () -> {
      File bucket = bucketFolder(request.bucket);
      GetBucketResult result = new GetBucketResult();
      List<String> keys = new ArrayList<>();
      collectKeys(bucket, "", keys);
      Collections.sort(keys);
      // As the service does, a listing holds at most 1000 keys, whatever the request asks.
      long maxKeys = Math.min(request.maxKeys, 1000);
      for (String key : keys) {
        if (key.startsWith(request.prefix) && key.compareTo(request.marker) > 0) {
          if (result.listBucket.contentsList.size() == maxKeys) {
            result.listBucket.isTruncated = true;
            break;
          }
          result.listBucket.nextMarker = key;
          ListBucket.Contents contents = new ListBucket.Contents();
          contents.key = key;
          contents.eTag = eTag(new File(bucket, key));
          result.listBucket.contentsList.add(contents);
        }
      }
      return result;
    }, () -> listener);
  }

  public void deleteObjectAsync(DeleteObjectRequest request, CosXmlResultListener listener) {
    enqueue(request, () -> {
      File file = new File(bucketFolder(request.bucket), request.cosPath);
      if (!file.isFile()) {
        throw new CosXmlServiceException("NoSuchKey: " + request.cosPath);
      }
      Files.delete(file.toPath());
      return new CosXmlResult();
    }, () -> listener);
  }

  File bucketFolder(String bucket) throws CosXmlServiceException {
    File folder = new File(config.root, bucket);
    if (!folder.mkdirs() && !folder.isDirectory()) {
      throw new CosXmlServiceException("NoSuchBucket: " + bucket);
    }
    return folder;
  }

  private static void collectKeys(File folder, String prefix, List<String> keys) {
    File[] files = folder.listFiles();
    if (files == null) return;
    for (File file : files) {
      if (file.isDirectory()) {
        collectKeys(file, prefix + file.getName() + "/", keys);
      } else {
        keys.add(prefix + file.getName());
      }
    }
  }

  /** The quoted MD5 of the content, as COS gives for simple uploads. */
  static String eTag(File file) throws IOException {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
      StringBuilder hex = new StringBuilder("\"");
      for (byte b : digest) {
        hex.append(String.format("%02x", b));
      }
      return hex.append('"').toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  /** A copy between a local file and the object's file; returns the object's file. */
  public interface ObjectCopy {
    File copy(File object) throws IOException;
  }

  /** For the TransferManager stand-in: one copy, answered with the object's ETag header. */
  public void transfer(String bucket, String cosPath, ListenerHolder holder, ObjectCopy copy) {
    enqueue(new CosXmlRequest(bucket) {}, () -> {
      File object = copy.copy(new File(bucketFolder(bucket), cosPath));
      CosXmlResult result = new CosXmlResult();
      result.headers.put("ETag", Collections.singletonList(eTag(object)));
      return result;
    }, holder);
  }
}
