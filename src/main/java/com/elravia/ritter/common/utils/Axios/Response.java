/*
 * Immutable pair of HTTP status code and fully read body text, created within this package by
 * Request.
 */
package com.elravia.ritter.common.utils.Axios;

public class Response {
  private final int status;
  private final String bodyString;

  Response(int status, String bodyString) {
    this.status = status;
    this.bodyString = bodyString;
  }

  public int getStatus() {
    return status;
  }

  public String getBodyString() {
    return bodyString;
  }
}
