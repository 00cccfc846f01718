// Stand-in for the Tencent COS SDK: a failure on this side (credentials, local files).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
  public CosXmlClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
