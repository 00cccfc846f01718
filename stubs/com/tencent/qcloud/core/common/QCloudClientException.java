// Stand-in for the Tencent COS SDK (com.tencent.qcloud.core): a client-side failure.
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {
  public QCloudClientException(String message) {
    super(message);
  }
}
