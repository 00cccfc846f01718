/*
 * Hosts the ritter-kernel page from the app's assets as the document editor and links it with
 * native code in both directions. Native methods build JavaScript source that calls
 * ritter.gActions functions and send it through evaluateJavascript, which posts to the view's
 * thread, wraps the expression in encodeReturnValue and decodes the result with Safe64Coder before
 * handing it to the callback. The page calls back through the ritterNative interface to vibrate,
 * report edits (which trigger a debounced auto-save) and show a one-time drag guide. Touch, scroll
 * and delete-key events are turned into StorePageEditor actions or kernel delete calls.
 */
package com.elravia.ritter.components.pages.Editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysatix.redroid.page.PageNavigatorActivity;
import com.cysatix.redroid.utils.Timer;
import com.elravia.ritter.common.utils.Safe64Coder;
import com.elravia.ritter.common.utils.VibrateUtil;
import com.elravia.ritter.components.widgets.AppStandardWebView;
import com.elravia.ritter.pages.dialogs.PageDialogEditorDragGuide;
import com.elravia.ritter.store.StoreManagerDeviceSize;
import com.elravia.ritter.store.StoreManagerMMKV;
import com.elravia.ritter.store.StorePageEditor;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editor extends AppStandardWebView {
  /**
   * Time and raw coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a
   * swipe.
   */
  private long touchStartTime = 0;
  private int touchStartX = 0;
  private int touchStartY = 0;
  /**
   * Shared debounce timer: each onModify cancels the pending save and schedules a new one.
   */
  private Timer autoSaveTimer = new Timer();

  public Editor(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Fixing text zoom at 100% keeps the system font scale from resizing the page's text.
    getSettings().setTextZoom(100);
    // Cached resources are used even if expired, and the network is used only when nothing is
    // cached.
    getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    //能使用的的安卓本地功能对应使用ritterNative访问
    addJavascriptInterface(this, "ritterNative");
    setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // Once the page has loaded, the status bar height in pixels becomes the kernel's top
        // padding, and setExtraPadding converts it to CSS pixels.
        int statusBarHeight = StoreManagerDeviceSize.statusBarHeight.get();
        setExtraPadding(statusBarHeight, null, null, null);
      }
    });
    setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (StorePageEditor.debugPannelShow.get()) {
          // Console output is collected only while the debug panel is shown, formatted as
          // message——line:source.
          StorePageEditor.Actions.appendDebugConsole(consoleMessage.message() + "——" +consoleMessage.lineNumber() + ":" + consoleMessage.sourceId());
        }
        return super.onConsoleMessage(consoleMessage);
      }
    });
    loadUrl("file:///android_asset/ritter-kernel/index.html");
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
    if (inputConnection != null) {
      // Wraps the WebView's connection so that key and text deletions from the soft keyboard are
      // routed to the kernel.
      return new InputConnectionWrapper(inputConnection, true) {
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
          // Only the DEL key-down is intercepted; returning false means the event is not
          // forwarded, so the kernel's delete is the only effect, and key-up events still pass
          // through.
          if ((event.getAction() == KeyEvent.ACTION_DOWN) && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            delete();
            return false;
            } else {
            return super.sendKeyEvent(event);
          }
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
          // beforeLength and afterLength are ignored: each call triggers exactly one kernel
          // delete.
          delete();
          return false;
        }
      };
    }
    // If the WebView provides no connection, none is returned.
    return null;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // True only past 1000px while scrolling toward the top: t=1500 from oldt=1600 shows the
    // button, t=1500 from 1400 or t=800 from 900 hides it.
    boolean btnBackTopShow = t > 1000 && oldt > t;
    StorePageEditor.Actions.setBtnBackTopVisibility(btnBackTopShow);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    int eventAction = event.getAction();
    long currentTime = new Date().getTime();
    long touchDownTime = currentTime - touchStartTime;

    // Raw screen coordinates keep the offset independent of the WebView's own scroll position.
    int touchX = (int) event.getRawX();
    int touchY = (int) event.getRawY();
    int touchOffsetX = touchX - touchStartX;
    int touchOffsetY = touchY - touchStartY;
    int moveX = Math.abs(touchOffsetX);
    int moveY = Math.abs(touchOffsetY);
    switch (eventAction) {
      case MotionEvent.ACTION_DOWN:
        touchStartTime = currentTime;
        touchStartX = touchX;
        touchStartY = touchY;
        break;
      case MotionEvent.ACTION_UP:
        // Only touches shorter than 300 ms are classified. A move of (3,2) counts as a tap and
        // switches to edit mode with swipe offset 0. A move of (10,80) is a valid swipe, since 80
        // > 30 and 10/80 ≤ 1. A move of (80,10) falls in the horizontal dead zone.
        if (touchDownTime < 300) { // 单击
          int touchMaxVibration = 5;
          if (moveX < touchMaxVibration && moveY < touchMaxVibration) {
            StorePageEditor.Actions.setEditorMode("edit");
            StorePageEditor.Actions.setSwipeOffset(0);
          } else {
            int horizontalMinThreshold = 30;
            int verticalMinThreshold = 30;
            // With moveY at 0 the float division gives Infinity, so a purely horizontal move is
            // never a valid swipe.
            boolean validSwipe = (moveX > horizontalMinThreshold || moveY > verticalMinThreshold) && (moveX * 1.0f / moveY <= 1); // 水平无效区域
            if (validSwipe && StorePageEditor.editorMode.get().equals("view")) {
              // The signed vertical offset is stored, so a finger moving up 80px gives -80.
              StorePageEditor.Actions.setSwipeOffset(touchOffsetY);
            }
          }
        }
        break;
      default:
        break;
    }
    // The event always reaches the WebView, so this classification never consumes input.
    return super.dispatchTouchEvent(event);
  }

  /**
   * Fire-and-forget form: the result is decoded but not delivered anywhere.
   */
  public void evaluateJavascript(String javascript) {
    this.evaluateJavascript(javascript, null);
  }

  @Override
  public void evaluateJavascript(String javascript, ValueCallback<String> resultCallback) {
    // Posting puts the call on the view's thread, which lets it be used from the JavaScript bridge
    // methods, since those are invoked on a background thread.
    this.post(new Runnable() {
      @Override
      public void run() {
        // The expression is evaluated as the argument of the page's encodeReturnValue, and the raw
        // result is passed through Safe64Coder.decode before reaching the caller.
        Editor.super.evaluateJavascript("encodeReturnValue(" + javascript + ")", new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String value) {
            if (resultCallback != null) {
              resultCallback.onReceiveValue(Safe64Coder.decode(value));
            }
          }
        });
      }
    });
  }

  private void setExtraPadding(Integer top, Integer right, Integer bottom, Integer left) {
    // Sides passed as null are left out of the options object, so the kernel receives only the
    // sides given. Pixels are divided by density, so a 63px status bar at density 2.625 becomes
    // 24.
    float density = StoreManagerDeviceSize.density.get();
    JSONObject options = new JSONObject();
    try {
      if (top != null) {
        options.put("top", top / density);
      }
      if (right != null) {
        options.put("right", right / density);
      }
      if (bottom != null) {
        options.put("bottom", bottom / density);
      }
      if (left != null) {
        options.put("left", left / density);
      }
    } catch (JSONException e) {

    }
    // The options are serialised as a JSON object literal directly into the call.
    evaluateJavascript("ritter.gActions.config.setExtraPadding(" + options.toString() + ")");
  }

  /**
   * 设置菜单忽略额外的空白区域
   */
  public void setIgnoreExtraPadding(Boolean ignoreToggle) {
    // ignoreToggle must be non-null, because the ternary unboxes it.
    evaluateJavascript("ritter.gActions.config.setIgnoreExtraPadding(" + (ignoreToggle ? "true" : "false") + ")");
  }

  public void setMode(String mode) {
    evaluateJavascript("ritter.gActions.config.setMode('" + mode + "')");
  }

  public void setExtraFnPannelVisibility(Boolean toggle) {
    evaluateJavascript("ritter.gActions.control.setExtraFnPannelVisibility(" + (toggle ? "true" : "false") + ")");
  }

  public void setAssetsBasePath(String basePath) {
    evaluateJavascript("ritter.gActions.config.setAssetsBasePath('" + basePath + "')");
  }

  /**
   * The modified flag is cleared before loading. data is spliced in as a raw JavaScript
   * expression, so it must be JSON or literal text, not a quoted string.
   */
  public void loadData(String data) {
    StorePageEditor.Actions.setEditorModified(false);
    evaluateJavascript("ritter.gActions.docData.loadData(" + data + ")");
  }

  public void getData(ValueCallback<String> resultCallback) {
    // Stringified inside the page, so the callback receives JSON text once it is decoded.
    evaluateJavascript("JSON.stringify(ritter.gActions.docData.getData())", resultCallback);
  }

  public void getTXT(ValueCallback<String> resultCallback) {
    evaluateJavascript("ritter.gActions.docData.getTXT()", resultCallback);
  }

  public void getWordCount(ValueCallback<HashMap<String, Integer>> callback) {
    // With no callback, the kernel is not queried at all.
    if (callback == null) return;
    evaluateJavascript("JSON.stringify(ritter.gActions.docData.getWordCount())", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        try {
          final JSONObject jsonObject = new JSONObject(value);
          // Each of the seven keys must be present as an integer; otherwise the JSONException is
          // caught and the callback is never called.
          callback.onReceiveValue(new HashMap<String, Integer>() {{
            put("chinese", jsonObject.getInt("chinese"));
            put("english", jsonObject.getInt("english"));
            put("other", jsonObject.getInt("other"));
            put("symbol", jsonObject.getInt("symbol"));
            put("paragraph", jsonObject.getInt("paragraph"));
            put("imgs", jsonObject.getInt("imgs"));
            put("total", jsonObject.getInt("total"));
          }});
        } catch (JSONException e) {

        }
      }
    });
  }

  public void getImageCount(ValueCallback<Integer> callback) {
    evaluateJavascript("JSON.stringify(ritter.gActions.docData.getImageCount())", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        // The decoded JSON text is parsed directly as an int.
        Integer count = Integer.parseInt(value);
        if (callback != null) {
          callback.onReceiveValue(count);
        }
      }
    });
  }

  public void getLinkingResourceList(ValueCallback<ArrayList<String>> callback) {
    evaluateJavascript("JSON.stringify(ritter.gActions.docData.getLinkingResourceList())", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        ArrayList<String> list = new ArrayList<String>();
        try {
          JSONArray jsonArray = new JSONArray(value);
          for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.get(i);
            // Only string entries are kept; other element types are dropped. If the JSON fails to
            // parse, the callback is not called.
            if (item instanceof String) {
              list.add((String)item);
            }
          }
          if (callback != null) {
            callback.onReceiveValue(list);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void insertResource(String id, String file) {
    // id and file are passed as single-quoted string literals.
    evaluateJavascript("JSON.stringify(ritter.gActions.edit.insertResource('"+ id +"', '"+ file +"'))");
  }

  public void getScrollYByJS(ValueCallback<Integer> callback) {
    evaluateJavascript("JSON.stringify(ritter.gActions.control.getScrollY())", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        int height = 0;
        try {
          // Fractional positions are rounded, so "123.6" gives 124; anything unparsable reports 0.
          height = Math.round(Float.parseFloat(value));
        } catch (Exception e) {

        }
        if (callback != null) {
          callback.onReceiveValue(height);
        }
      }
    });
  }

  public void scrollToByJS(int x, int y) {
    // Scrolls through the kernel, unlike View.scrollTo, which moves the WebView itself.
    evaluateJavascript("ritter.gActions.control.scrollTo(" + x + "," + y + ")");
  }

  public void scrollToCursor() {
    evaluateJavascript("ritter.gActions.control.scrollToCursor()");
  }

  public void delete() {
    evaluateJavascript("ritter.gActions.edit.delete()");
  }

  public void setBackground(String jsonOptions) {
    // jsonOptions is passed as a quoted string rather than an object literal, so the kernel
    // receives text.
    evaluateJavascript("ritter.gActions.edit.setBackground('" + jsonOptions + "')");
  }

  public void toggleParagraphFormat(String format) {
    // format is spliced in as a raw expression, typically an object literal.
    evaluateJavascript("ritter.gActions.edit.toggleParagraphFormat(" + format + ")");
  }

  public void formatParagraphByType(String typeName) {
    evaluateJavascript("ritter.gActions.edit.formatParagraphByType('" + typeName + "')");
  }

  public void setParagraphBackColor(String color) {
    // A null color becomes an empty string in the style object.
    evaluateJavascript("ritter.gActions.edit.formatParagraph({ style: { backgroundColor: '" + (color == null ? "" : color) + "' } })");
  }

  public void formatText(String format) {
    evaluateJavascript("ritter.gActions.edit.formatText(" + format + ")");
  }

  public void setFontName(String font) {
    evaluateJavascript("ritter.gActions.edit.formatText({ fontName: '" + font + "' })");
  }

  public void setFontColor(String color) {
    evaluateJavascript("ritter.gActions.edit.formatText({ fontColor: '" + (color == null ? "" : color) + "' })");
  }

  public void setFontBackColor(String color) {
    evaluateJavascript("ritter.gActions.edit.formatText({ backColor: '" + color + "' })");
  }

  public void setFontSize(String size) {
    evaluateJavascript("ritter.gActions.edit.setFontSize('" + size + "')");
  }

  public void toggleTextFormat(String type) {
    evaluateJavascript("ritter.gActions.edit.toggleTextFormat('" + type + "')");
  }

  public void setTextAlign(String align) {
    evaluateJavascript("ritter.gActions.edit.formatParagraph({ style: { textAlign: '" + align + "' }})");
  }

  public void textIndent(String jsonOptions) {
    evaluateJavascript("ritter.gActions.edit.textIndent('" + jsonOptions + "')");
  }

  public void increaseParagraphMarginVertical() {
    // Relative amounts are sent as signed strings, and the matching reset methods pass null for
    // the same keys.
    evaluateJavascript("ritter.gActions.edit.setParagraphMargin({ top: '+0.3', bottom: '+0.3' })");
  }

  public void decreaseParagraphMarginVertical() {
    evaluateJavascript("ritter.gActions.edit.setParagraphMargin({ top: '-0.3', bottom: '-0.3' })");
  }

  public void resetParagraphMarginVertical() {
    evaluateJavascript("ritter.gActions.edit.setParagraphMargin({ top: null, bottom: null })");
  }

  public void increaseParagraphMarginHorizontal() {
    evaluateJavascript("ritter.gActions.edit.setParagraphMargin({ left: '+1', right: '+1' })");
  }

  public void decreaseParagraphMarginHorizontal() {
    evaluateJavascript("ritter.gActions.edit.setParagraphMargin({ left: '-1', right: '-1' })");
  }

  public void resetParagraphMarginHorizontal() {
    evaluateJavascript("ritter.gActions.edit.setParagraphMargin({ left: null, right: null })");
  }

  public void increaseLetterSpacing() {
    evaluateJavascript("ritter.gActions.edit.setLetterSpacing('+1')");
  }

  public void decreaseLetterSpacing() {
    evaluateJavascript("ritter.gActions.edit.setLetterSpacing('-1')");
  }

  public void resetLetterSpacing() {
    evaluateJavascript("ritter.gActions.edit.setLetterSpacing(null)");
  }

  public void increaseLineHeight() {
    evaluateJavascript("ritter.gActions.edit.setLineHeight('+0.6')");
  }

  public void decreaseLineHeight() {
    evaluateJavascript("ritter.gActions.edit.setLineHeight('-0.6')");
  }

  public void resetLineHeight() {
    evaluateJavascript("ritter.gActions.edit.setLineHeight(null)");
  }

  public void resetParagraphSpacing() {
    evaluateJavascript("ritter.gActions.edit.resetParagraphSpacing()");
  }

  @JavascriptInterface
  public void vibrate(long time) {
    VibrateUtil.vibrate(time);
  }

  @JavascriptInterface
  public void onModify() {
    // The page reports every edit here. Edits at 0 s and 2 s give a single save at about 5 s, 3000
    // ms after the last one.
    StorePageEditor.Actions.setEditorModified(true);

    autoSaveTimer.cancel();
    autoSaveTimer.setTimeout(new Runnable() {
      @Override
      public void run() {
        StorePageEditor.Actions.saveEditingArticle();
      }
    }, 3000);
  }

  @JavascriptInterface
  public void triggerSelectionUserGuide() {
    // The flag is written before navigating, so the guide is shown at most once per stored MMKV
    // state. The navigation is posted because bridge calls arrive off the main thread.
    if (!MMKV.defaultMMKV().decodeBool(StoreManagerMMKV.KEY__EDITOR__DRAG_GUIDE_MARK)) {
      MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__EDITOR__DRAG_GUIDE_MARK, true);
      Context context = getContext();
      if (context instanceof PageNavigatorActivity) {
        post(new Runnable() {
          @Override
          public void run() {
            ((PageNavigatorActivity) context).getPageNavigator().gotoPage(PageDialogEditorDragGuide.class);
          }
        });
      }
    }
  }
}
