package com.elravia.ritter.common.utils.Axios;

/**
 * HTTP client. Subclasses hook every request before it is sent (interceptRequest), every response
 * (interceptResponse: true drops it) and every network failure (onNetworkError). Requests run
 * synchronously on the calling thread.
 */
public class Axios {
  public void interceptRequest(Request request) {
  }

  public boolean interceptResponse(Response response) {
    return false;
  }

  public void onNetworkError(Exception exception) {
  }

  public Request get(String path) {
    return new Request(this, "GET", path);
  }

  public Request post(String path) {
    return new Request(this, "POST", path);
  }

  public Request put(String path) {
    return new Request(this, "PUT", path);
  }

  public Request patch(String path) {
    return new Request(this, "PATCH", path);
  }

  public Request delete(String path) {
    return new Request(this, "DELETE", path);
  }
}
