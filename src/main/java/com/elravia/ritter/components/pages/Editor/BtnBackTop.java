/*
 * Fades a back-to-top button in and out from editor store state and scrolls the shared editor to
 * its top when tapped. The show state is true only while the store flags the button as shown and
 * the editor mode is "view". A reactor registered in onMounted calls show or hide on each change
 * of that state. hide keeps its animator in hideAnimator so that a later show can cancel a
 * fade-out that is still running.
 */
package com.elravia.ritter.components.pages.Editor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StorePageEditor;

public class BtnBackTop extends ViewModel {
  private State<Boolean> show = createState(new Computer<Boolean>() {
    @Override
    public Boolean compute() {
      return StorePageEditor.btnBackTopShow.get() && "view".equals(StorePageEditor.editorMode.get());
    }
  });
  /**
   * Static, so every instance uses the same 300 ms fade length.
   */
  private static long animDuration = 300;
  private ObjectAnimator hideAnimator;

  public BtnBackTop(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMounted() {
    createReactor(new Reaction<Boolean>() {
      @Override
      public void onChange(Boolean now, Boolean previous) {
        // A null value is treated as visible.
        if (now == null || now) {
          show();
        } else {
          hide();
        }
      }
    }).reactTo(show);
  }

  private void show() {
    // A running fade-out is cancelled first, so its end listener runs now and not over the shown
    // button.
    if (hideAnimator != null) hideAnimator.cancel();
    setVisibility(View.VISIBLE);
    // The fade always starts from fully transparent, even if an earlier fade left the alpha
    // part-way.
    ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f);
    anim.setInterpolator(new DecelerateInterpolator());
    anim.setDuration(animDuration);
    anim.start();
  }

  private void hide() {
    ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
    anim.setInterpolator(new DecelerateInterpolator());
    anim.setDuration(animDuration);
    anim.start();
    // Stored so that show() can cancel this fade before its end listener hides the view.
    hideAnimator = anim;
    anim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {}
      @Override
      public void onAnimationEnd(Animator animation) {
        // GONE, not just transparent, so the button takes no layout space and receives no taps
        // after fading out.
        setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {}
      @Override
      public void onAnimationRepeat(Animator animation) {}
    });
  }

  private void onTapBtnBackTop() {
    // This scrolls the WebView itself, so Editor.onScrollChanged then sees t = 0 and the store
    // flag turns false, hiding the button.
    StoreManagerEditor.editor.scrollTo(0, 0);
  }

  @Override
  protected int layoutId() {
    return R.layout.cmp__editor__btn_back_top;
  }
}
