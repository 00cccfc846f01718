// Stand-in for the Tencent COS SDK: deletes one object.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class DeleteObjectRequest extends CosXmlRequest {
  public final String cosPath;

  public DeleteObjectRequest(String bucket, String cosPath) {
    super(bucket);
    this.cosPath = cosPath;
  }
}
