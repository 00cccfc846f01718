/*
 * Lets a view be dragged among the sortable views in its parent and dropped into a new position.
 * onDragStart records the visible siblings on each side of this view. Each onDragMove makes the
 * view follow the finger, auto-scrolls an enclosing ScrollView and slides passed siblings aside.
 * onDragEnd animates the view into the chosen slot and then reorders the parent's children. These
 * calls share the drag state and sibling lists, so they must run in start, move, end order.
 */
package com.elravia.ritter.components.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.store.StoreManagerDeviceSize;

import java.util.ArrayList;

public class DragSortable extends ViewModel {

    /**
     * A locked axis keeps its translation at 0. replaceVertical chooses between comparing the
     * dragged center's Y with sibling tops and bottoms, or its X with sibling lefts and rights.
     */
    protected boolean
            lockAxisX = false,
            lockAxisY = false,
            replaceVertical = true;


    /**
     * Both lists are in parent order, so prevSiblings ends with the nearest sibling and
     * nextSiblings starts with it.
     */
    private ArrayList<DragSortable> prevSiblings = new ArrayList<>(), nextSiblings = new ArrayList<>();
    /**
     * translateX and translateY hold the translation last requested, even while an animation is
     * still heading there.
     */
    private float dragStartX = 0f, dragStartY = 0f, translateX = 0f, translateY = 0f;
    /**
     * Pixels the ScrollView really scrolled during this drag; they are added to the finger delta.
     */
    private int scrollXOffset = 0, scrollYOffset = 0;
    /**
     * Offset from this view's layout position to replaceTarget's slot, where the view settles on
     * release.
     */
    private float reverseX = 0f, reverseY = 0f;

    private DragSortable replaceTarget;
    private boolean dragging = false;

    public DragSortable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets all per-drag state and raises the view above its siblings. If an exception is thrown,
     * for example because the parent is not a ViewGroup, it is ignored and the sibling lists are
     * left empty or partial.
     */
    protected void onDragStart(MotionEvent ev) {
        this.getParent().requestDisallowInterceptTouchEvent(true);
        dragStartX = ev.getRawX();
        dragStartY = ev.getRawY();
        scrollXOffset = 0;
        scrollYOffset = 0;
        reverseX = 0f;
        reverseY = 0f;
        replaceTarget = this;
        dragging = true;
        this.setTranslationZ(1f);
        boolean passSelf = false;
        prevSiblings.clear();
        nextSiblings.clear();
        try {
            ViewGroup vg = (ViewGroup) this.getParent();
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                if (v == this) {
                    passSelf = true;
                } else if (v instanceof DragSortable && v.getVisibility() == View.VISIBLE) {
                    if (passSelf) {
                        nextSiblings.add((DragSortable) v);
                    } else {
                        prevSiblings.add((DragSortable) v);
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    protected void onDragMove(MotionEvent ev) {
        if (dragging) {
            float rawX = ev.getRawX();
            float rawY = ev.getRawY();
            float relX = rawX - dragStartX;
            float relY = rawY - dragStartY;
            ScrollView sv = null;
            try {
                // Auto-scroll needs the parent's parent to be a ScrollView; otherwise the failed
                // cast skips it.
                sv = (ScrollView) this.getParent().getParent();
            } catch (Exception ignore) {
            }
            if (sv != null) {
                // Auto-scroll the enclosing ScrollView when dragging near its top or bottom edge
                int[] l = new int[2];
                sv.getLocationInWindow(l);
                int top = l[1];
                int bottom = top + sv.getHeight();
                // With an 800 px ScrollView the band at each edge is 80 px. Each move event inside
                // a band scrolls 10 dp, which is 20 px at density 2.
                float autoScrollThreshold = sv.getHeight() / 10;
                boolean isHitTop = (rawY - top) < autoScrollThreshold;
                boolean isHitBottom = (bottom - rawY) < autoScrollThreshold;
                float dpScale = 10f * StoreManagerDeviceSize.density.get();
                int scrollDirection = isHitTop ? -1 : (isHitBottom ? 1 : 0);
                int scrollAmount = Math.round(dpScale * scrollDirection);
                int beforeScrollY = sv.getScrollY();
                sv.scrollBy(0, scrollAmount);
                int afterScrollY = sv.getScrollY();
                // scrollBy stops at the content edges, so the real change is added rather than
                // scrollAmount. This keeps the view under the finger while the content scrolls.
                int diff = afterScrollY - beforeScrollY;
                scrollYOffset += diff;
            }
            translateToWithoutAnim(
                    lockAxisX ? 0f : (scrollXOffset + relX),
                    lockAxisY ? 0f : (scrollYOffset + relY)
            );

            updateSiblingTranslate();
        }
    }

    /**
     * The reorder runs when the Y animation ends. translateTo attaches that listener only if the
     * view is not already at the target offset.
     */
    protected void onDragEnd() {
        dragging = false;
        translateTo(reverseX, reverseY, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup vg = (ViewGroup) getParent();

                if (replaceTarget != DragSortable.this) {
                    // Read before removal. Moving down, the target shifts up by one, so
                    // reinserting here lands after it; moving up, the view lands before it.
                    int targetIndex = vg.indexOfChild(replaceTarget);
                    // With two previous and three next siblings, from is 2, and dropping on
                    // nextSiblings[1] gives to = 2 + 1 + 1 = 4.
                    int from = prevSiblings.size();
                    int to = prevSiblings.indexOf(replaceTarget);
                    if (to < 0) {
                        to = from + 1 + nextSiblings.indexOf(replaceTarget);
                    }
                    DragSortable.this.setTranslationZ(0f);
                    DragSortable.this.translateToWithoutAnim(0f, 0f);
                    for (DragSortable component : prevSiblings) {
                        component.translateToWithoutAnim(0f, 0f);
                    }
                    for (DragSortable component : nextSiblings) {
                        component.translateToWithoutAnim(0f, 0f);
                    }
                    vg.removeView(DragSortable.this);
                    vg.addView(DragSortable.this, targetIndex);
                    onSort(from, to);
                } else {
                    // Dropped in place: only the raise from the drag start is undone.
                    DragSortable.this.setTranslationZ(0f);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    protected void onSort(int fromIndex, int toIndex) {

    }

    private static boolean positionInView(float x, float y, View view) {
        int top = view.getTop();
        int bottom = view.getBottom();
        int left = view.getLeft();
        int right = view.getRight();
        return x > left && x < right && y > top && y < bottom;
    }

    /**
     * Siblings are scanned from nearest to farthest, so the farthest passed sibling becomes
     * replaceTarget. Each passed sibling animates into the slot of its neighbour toward this view,
     * and the rest return to 0. Example: with rows A, B and this view at tops 0, 100 and 200 and
     * height 100, dragging up 150 gives centerY 100. That is above B's bottom (200) but not A's
     * (100), so B slides down 100 and reverseY becomes -100.
     */
    private void updateSiblingTranslate() {
        reverseX = 0f;
        reverseY = 0f;
        replaceTarget = this;
        float centerX = getLeft() + getWidth() / 2 + translateX;
        float centerY = getTop() + getHeight() / 2 + translateY;
        int prevSize = prevSiblings.size();
        int prevLast = prevSize - 1;
        for (int i = prevLast; i >= 0; i--) {
            DragSortable sibling = prevSiblings.get(i);
            DragSortable replaceTo = this;
            if (i < prevLast) {
                replaceTo = prevSiblings.get(i + 1);
            }
            if (sibling != null && sibling.getVisibility() == View.VISIBLE) {
                if ((replaceVertical && centerY < sibling.getBottom()) || (!replaceVertical && centerX < sibling.getRight())) {
                    reverseX = sibling.getLeft() - getLeft();
                    reverseY = sibling.getTop() - getTop();
                    replaceTarget = sibling;
                    sibling.translateTo(
                            replaceTo.getLeft() - sibling.getLeft(),
                            replaceTo.getTop() - sibling.getTop()
                    );
                } else {
                    sibling.translateTo(0, 0);
                }
            }
        }
        // This loop runs second, so a match here overrides one found among the previous siblings.
        for (int i = 0; i < nextSiblings.size(); i++) {
            DragSortable sibling = nextSiblings.get(i);
            DragSortable replaceTo = this;
            if (i > 0) {
                replaceTo = nextSiblings.get(i - 1);
            }
            if (sibling != null && sibling.getVisibility() == View.VISIBLE) {
                if ((replaceVertical && centerY > sibling.getTop()) || (!replaceVertical && centerX > sibling.getLeft())) {
                    reverseX = sibling.getLeft() - getLeft();
                    reverseY = sibling.getTop() - getTop();
                    replaceTarget = sibling;
                    sibling.translateTo(
                            replaceTo.getLeft() - sibling.getLeft(),
                            replaceTo.getTop() - sibling.getTop()
                    );
                } else {
                    sibling.translateTo(0, 0);
                }
            }
        }
    }

    private void translateToWithoutAnim(float x, float y) {
        translateX = x;
        translateY = y;
        this.setTranslationX(x);
        this.setTranslationY(y);
    }

    private void translateTo(float x, float y) {
        translateTo(x, y, null);
    }

    /**
     * If the stored translation already equals the target, it is applied directly and no listener
     * runs. Otherwise both axes animate over 150 ms, and the stored values jump to the target at
     * once.
     */
    private void translateTo(float x, float y, Animator.AnimatorListener listener) {
        if (translateX == x && translateY == y) {
            this.setTranslationX(x);
            this.setTranslationY(y);
            return;
        }
        ObjectAnimator translateXBack = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, translateX, x);
        ObjectAnimator translateYBack = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, translateY, y);
        translateXBack.setInterpolator(new DecelerateInterpolator());
        translateYBack.setInterpolator(new DecelerateInterpolator());
        translateXBack.setDuration(150);
        translateYBack.setDuration(150);
        translateXBack.start();
        translateYBack.start();
        translateX = x;
        translateY = y;
        if (listener != null) {
            // The listener is attached only to the Y animator; both animators share the same
            // duration.
            translateYBack.addListener(listener);
        }
    }
}
