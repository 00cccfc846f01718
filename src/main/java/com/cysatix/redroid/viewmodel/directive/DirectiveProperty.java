/*
 * Writes the attribute's literal string into the view model's own property named by the attribute
 * name.
 */
package com.cysatix.redroid.viewmodel.directive;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;
import com.cysatix.redroid.viewmodel.state.State;

/**
 * 属性设置指令
 */
public class DirectiveProperty extends Directive {
  public DirectiveProperty(String name, String extraString) {
    super(name, extraString);
  }

  @Override
  public void apply(ViewModel viewModel) {
    if (viewModel == null || value == null) return;
    State property = viewModel.getProperty(name);
    // The State is raw, so the string is set without a compile-time type check; an unknown
    // property name is ignored.
    if (property != null) property.set(value);
  }
}
