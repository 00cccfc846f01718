/*
 * Turns raw touches on a view model into named events. The first touch directive on a view
 * installs one listener, and later directives only add their name to its set. The listener follows
 * one gesture from ACTION_DOWN and emits only registered names. A delayed main-looper runnable
 * fires longtouch after the platform long-press timeout; up, cancel or a move past the touch slop
 * removes it.
 */
package com.cysatix.redroid.viewmodel.directive;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;

import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Touch event directive: makes the view model emit tap, longtouch, touchdown, touchmove and
 * touchup with the MotionEvent as detail. One touch listener per view serves all its touch
 * directives, because copies made by a for loop share the directive instances.
 */
public class DirectiveEventTouch extends Directive {
  /**
   * One emitter per view, so every touch directive on that view shares one listener.
   */
  private static final Map<View, TouchEmitter> emitters = new WeakHashMap<>();

  public DirectiveEventTouch(String name, String extraString) {
    super(name, extraString);
  }

  @Override
  public void apply(ViewModel viewModel) {
    if (viewModel == null) return;
    TouchEmitter emitter = emitters.get(viewModel);
    if (emitter == null) {
      emitter = new TouchEmitter(viewModel);
      emitters.put(viewModel, emitter);
      // Being clickable makes the view's own onTouchEvent consume ACTION_DOWN. The rest of the
      // gesture then keeps reaching this listener, even though onTouch returns false.
      viewModel.setClickable(true);
      viewModel.setOnTouchListener(emitter);
    }
    // A set, so a name repeated by a for-loop copy is stored once.
    emitter.events.add(name);
  }

  private static class TouchEmitter implements View.OnTouchListener {
    private final ViewModel viewModel;
    private final HashSet<String> events = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downX, downY;
    private boolean tapCancelled;
    private MotionEvent downEvent;
    /**
     * Marks the gesture as no longer a tap, so the later ACTION_UP emits touchup only.
     */
    private final Runnable longTouch = () -> {
      tapCancelled = true;
      if (downEvent != null) {
        emit("longtouch", downEvent);
      }
    };

    TouchEmitter(ViewModel viewModel) {
      this.viewModel = viewModel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          downX = event.getRawX();
          downY = event.getRawY();
          tapCancelled = false;
          emit("touchdown", event);
          if (events.contains("longtouch")) {
            recycleDown();
            // A copy is kept because the dispatched event may be recycled before the delayed
            // runnable runs. Any earlier copy is recycled first.
            downEvent = MotionEvent.obtain(event);
            handler.postDelayed(longTouch, ViewConfiguration.getLongPressTimeout());
          }
          break;
        case MotionEvent.ACTION_MOVE:
          emit("touchmove", event);
          int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
          // Raw positions are compared with the down point. A move from y 1 to y 300 differs by
          // 299, past the slop, so neither tap nor longtouch follows.
          if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
            tapCancelled = true;
            cancelLongTouch();
          }
          break;
        case MotionEvent.ACTION_UP:
          cancelLongTouch();
          emit("touchup", event);
          if (!tapCancelled) {
            emit("tap", event);
          }
          break;
        // A cancelled gesture still emits touchup, so listeners pairing down with up stay
        // balanced, but it never emits tap.
        case MotionEvent.ACTION_CANCEL:
          cancelLongTouch();
          tapCancelled = true;
          emit("touchup", event);
          break;
        default:
          break;
      }
      // The view's own onTouchEvent still runs.
      return false;
    }

    private void emit(String name, MotionEvent event) {
      if (events.contains(name)) {
        viewModel.emitEvent(name, event);
      }
    }

    /**
     * Runs on up, cancel and slop exit. Removing a callback that already ran or was never posted
     * changes nothing.
     */
    private void cancelLongTouch() {
      handler.removeCallbacks(longTouch);
      recycleDown();
    }

    private void recycleDown() {
      if (downEvent != null) {
        downEvent.recycle();
        downEvent = null;
      }
    }
  }
}
