package com.elravia.ritter.editor;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every script the WebViews evaluate, with its callback, so a test can answer as the kernel. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
  public static final List<String> scripts = new ArrayList<>();
  public static final List<ValueCallback<String>> callbacks = new ArrayList<>();

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    scripts.add(script);
    callbacks.add(callback);
    super.evaluateJavascript(script, callback);
  }
}
