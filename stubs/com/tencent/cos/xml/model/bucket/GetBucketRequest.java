// Stand-in for the Tencent COS SDK: lists a bucket's objects under a prefix.
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketRequest extends CosXmlRequest {
  public String prefix = "";
  public long maxKeys = 1000;
  public String marker = "";

  public GetBucketRequest(String bucket) {
    super(bucket);
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setMaxKeys(long maxKeys) {
    this.maxKeys = maxKeys;
  }

  /** Lists only the keys after this one. */
  public void setMarker(String marker) {
    this.marker = marker;
  }
}
