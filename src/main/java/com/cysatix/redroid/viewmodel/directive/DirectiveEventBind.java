/*
 * Routes a named event of the view to a method of the parent view model whose name is the
 * attribute value.
 */
package com.cysatix.redroid.viewmodel.directive;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;

/**
 * 事件绑定指令
 */
public class DirectiveEventBind extends Directive {
  public DirectiveEventBind(String name, String extraString) {
    super(name, extraString);
  }

  @Override
  public void apply(final ViewModel viewModel) {
    if (viewModel != null) {
      // Captured once at apply time, so every later event calls into this same parent view model.
      final ViewModel contextViewModel = viewModel.getParentVM();
      if (contextViewModel != null) {
        viewModel.onEvent(
            name,
            new ViewModel.EventHandler() {
              @Override
              public void handle(Object eventDetail) {
                // The method gets the view and the event detail when a detail is present,
                // otherwise the view alone.
                if (eventDetail != null) {
                  contextViewModel.invokeMethod(value, viewModel, eventDetail);
                } else {
                  contextViewModel.invokeMethod(value, viewModel);
                }
                contextViewModel.invokeMethod(value);
              }
            });
      }
    }
  }
}
