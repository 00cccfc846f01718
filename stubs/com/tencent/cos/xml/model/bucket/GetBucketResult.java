// Stand-in for the Tencent COS SDK: the listing of a bucket.
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.ListBucket;

public class GetBucketResult extends CosXmlResult {
  public ListBucket listBucket = new ListBucket();
}
