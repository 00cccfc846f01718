/*
 * Links a state of the view, named by the attribute name, to the parent view model's property
 * named by the attribute value.
 */
package com.cysatix.redroid.viewmodel.directive;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;

/**
 * 数据绑定指令
 */
public class DirectiveDataBind extends Directive {
  public DirectiveDataBind(String name, String extraString) {
    super(name, extraString);
  }

  @Override
  public void apply(ViewModel viewModel) {
    if (viewModel != null) {
      ViewModel context = viewModel.getParentVM();
      if (context != null) {
        viewModel.bindState(name, context.getProperty(value));
      }
    }
  }
}
