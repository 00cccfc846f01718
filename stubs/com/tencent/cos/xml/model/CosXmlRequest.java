// Stand-in for the Tencent COS SDK: a request on one bucket.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
  public final String bucket;

  protected CosXmlRequest(String bucket) {
    this.bucket = bucket;
  }
}
