// Stand-in for the Tencent COS SDK (com.tencent.qcloud.core): credentials with a lifetime.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
  /** True while now (seconds) lies inside the credentials' lifetime. */
  boolean isValid();
}
