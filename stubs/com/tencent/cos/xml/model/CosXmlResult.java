// Stand-in for the Tencent COS SDK: a result with its response headers (ETag among them).
package com.tencent.cos.xml.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CosXmlResult {
  public Map<String, List<String>> headers = new HashMap<>();
}
