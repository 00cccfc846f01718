/*
 * Repeats a template view once per element of a list property held by the parent view model. On
 * each list change, or when the template attaches to a window, updateDuplicatedView takes the
 * template out of its ViewGroup. It then resizes that group's children to the list length by
 * reusing cached views or cloning the template, and binds each child to its element.
 */
package com.cysatix.redroid.viewmodel.directive;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;

import java.util.ArrayList;
import java.util.Stack;

public class DirectiveBehaviorFor extends Directive {
  /**
   * Cached after the first successful findParentView, which has already removed the template from
   * it.
   */
  private ViewGroup parentView;
  /**
   * Children removed when the list shrinks; the most recently removed one is reused first when the
   * list grows again.
   */
  private Stack<ViewModel> viewModelCacheStack = new Stack<>();

  public DirectiveBehaviorFor(String name, String extraString) {
    super(name, extraString);
  }

  @Override
  public void apply(final ViewModel viewModel) {
    if (viewModel == null) return;
    viewModel.setVisibility(ViewModel.GONE);
    ViewModel parentVM = viewModel.getParentVM();
    if (parentVM == null) return;
    State<ArrayList<?>> property = parentVM.getProperty(value);
    if (property == null) return;
    final View.OnAttachStateChangeListener onAttachStateChangeListener =
        new View.OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View v) {
            ArrayList<?> newValue = property.get();
            updateDuplicatedView(viewModel, newValue);
          }

          @Override
          public void onViewDetachedFromWindow(View v) {}
        };
    viewModel
        .createReactor(
            new Reaction<ArrayList<?>>() {
              @Override
              public void onChange(ArrayList<?> data, ArrayList<?> prevData) {
                // Once the parent group is known, the attach listener is no longer needed, so it
                // is dropped here.
                if (findParentView(viewModel)) {
                  viewModel.removeOnAttachStateChangeListener(onAttachStateChangeListener);
                }
                updateDuplicatedView(viewModel, data);
              }
            })
        .reactTo(property);
    // Lets a template that has no parent at change time sync with the current list once it is
    // attached.
    viewModel.addOnAttachStateChangeListener(onAttachStateChangeListener);
  }

  private boolean findParentView(ViewModel viewModel) {
    if (parentView != null) return true;
    if (viewModel != null) {
      ViewParent parent = viewModel.getParent();
      if (parent != null && parent instanceof ViewGroup) {
        parentView = (ViewGroup) parent;
        // 注意，匹配成功，则移除
        parentView.removeView(viewModel);
        return true;
      }
    }
    return false;
  }

  private void updateDuplicatedView(ViewModel templateModel, ArrayList<?> data) {
    // 获取父View
    if (!findParentView(templateModel)) return;
    if (data == null) data = new ArrayList<>();
    // 复刻/删除
    int num = data.size(); // 一共需要的index
    int childCount = parentView.getChildCount();
    int add, delete;
    delete = add = 0;
    // Example: 3 items and 1 child give add = 2; 1 item and 3 children give delete = 2.
    if (num > childCount) {
      add = num - childCount;
    }
    if (num < childCount) {
      delete = childCount - num;
    }
    // 添加
    for (; add > 0; add--) {
      ViewModel newModel = null;
      if (viewModelCacheStack.size() > 0) {
        // 弹出缓存栈内的元素
        newModel = viewModelCacheStack.pop();
      } else {
        // 创建模板ViewModel的新实例
        newModel = templateModel.clone();
      }
      if (newModel != null) {
        parentView.addView(newModel);
      }
    }
    // 移除
    // 依次放入缓存栈，等待重绑定
    if (delete > 0) {
      // Children from index num on are the surplus. With num = 1 and delete = 2, the children at 1
      // and 2 are cached and then removed in one call.
      for (int i = num; i < num + delete; i++) {
        View subView = parentView.getChildAt(i);
        if (subView instanceof ViewModel) viewModelCacheStack.push((ViewModel) subView);
      }
      parentView.removeViews(num, delete);
    }
    // 更新绑定值
    for (int index = 0; index < num; index++) {
      Object item = data.get(index);
      View subView = parentView.getChildAt(index);
      if (subView instanceof ViewModel) {
        // A fresh State is made per child on every update and bound under the fixed key
        // $loopDataItem.
        State state = new State(item);
        ((ViewModel) subView).bindState("$loopDataItem", state);
      }
    }
  }
}
