// Stand-in for the Tencent COS SDK: the objects found by a listing.
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListBucket {
  public List<Contents> contentsList = new ArrayList<>();
  /** More keys follow; the next request starts after nextMarker. */
  public boolean isTruncated;
  public String nextMarker;

  public static class Contents {
    public String key;
    public String eTag;
  }
}
