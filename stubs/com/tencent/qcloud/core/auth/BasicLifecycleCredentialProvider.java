// Stand-in for the Tencent COS SDK (com.tencent.qcloud.core): fetches credentials through the
// app's override and keeps them until they expire.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider {
  private QCloudLifecycleCredentials credentials;

  protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

  /** The valid credentials, fetched anew when there are none; fails when none can be had. */
  public synchronized QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
    if (credentials == null || !credentials.isValid()) {
      credentials = fetchNewCredentials();
    }
    if (credentials == null) {
      throw new QCloudClientException("no credentials");
    }
    return credentials;
  }
}
