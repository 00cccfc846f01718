/*
 * Measures the soft keyboard's height by placing a zero-width, full-height popup in adjust-resize
 * mode over the activity content. On every global layout it reads that popup's visible display
 * frame. The lowest visible bottom seen since the last reset is treated as the keyboard-hidden
 * baseline, and the distance above it is published to keyboardHeight. refresh must be given an
 * attached activity to create the popup, and clean removes the listener, dismisses the popup and
 * resets the baseline. All state is static, so one activity is watched at a time.
 */
package com.elravia.ritter.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cysatix.redroid.viewmodel.state.State;

public abstract class KeyboardHeightWatcher {
  private static int maxBottom;
  private static Activity activity;
  private static DetectPopupWindow detectPopupWindow;
  private static ViewTreeObserver observer;
  public static State<Integer> keyboardHeight = new State<>(0);
  private static ViewTreeObserver.OnGlobalLayoutListener listener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          calculateKeyboardHeight();
        }
      };

  public static void refresh(Activity activity) {
    KeyboardHeightWatcher.activity = activity;
    // Clearing first drops any earlier popup and listener, so they are never doubled.
    KeyboardHeightWatcher.clean();
    make();
  }

  private static void make() {
    detectPopupWindow = new DetectPopupWindow(activity);
    View contentView = detectPopupWindow.innerView;
    // With no window token yet, no listener is attached until the next refresh.
    if (contentView == null) return;
    observer = contentView.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(listener);
  }

  public static void clean() {
    if (observer != null && observer.isAlive()) {
      observer.removeOnGlobalLayoutListener(listener);
      observer = null;
    }
    if (detectPopupWindow != null) {
      detectPopupWindow.dismiss();
      detectPopupWindow = null;
    }
    maxBottom = 0;
  }

  // The largest visible bottom seen so far is taken as the keyboard-hidden state
  private static void calculateKeyboardHeight() {
    Rect rect = new Rect();
    detectPopupWindow.innerView.getWindowVisibleDisplayFrame(rect);
    // For example, bottoms of 2000 then 1200 publish 800; a larger bottom only raises the baseline
    // and publishes nothing.
    int currBottom = rect.bottom;
    if (maxBottom < currBottom) {
      maxBottom = currBottom;
    } else {
      keyboardHeight.set(maxBottom - currBottom);
    }
  }

  private static class DetectPopupWindow extends PopupWindow {

    public View innerView;

    public DetectPopupWindow(Activity activity) {
      setSoftInputMode(WindowManager.LayoutParams
          .SOFT_INPUT_ADJUST_RESIZE |
          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      setInputMethodMode(INPUT_METHOD_NEEDED);
      // Zero width keeps the popup from covering the content, while its full height follows the
      // area resized by the keyboard.
      setWidth(0);
      setHeight(WindowManager.LayoutParams.MATCH_PARENT);
      View content = activity.findViewById(android.R.id.content);
      if (content == null || content.getWindowToken() == null) return;
      innerView = new LinearLayout(activity);
      setContentView(innerView);
      showAtLocation(content, Gravity.NO_GRAVITY, 0, 0);
    }

  }
}
