/*
 * Hides the view while the Boolean property named by value on the parent view model is true, and
 * shows it otherwise.
 */
package com.cysatix.redroid.viewmodel.directive;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;

public class DirectiveBehaviorIfNot extends Directive {
  public DirectiveBehaviorIfNot(String name, String extraString) {
    super(name, extraString);
  }

  @Override
  public void apply(final ViewModel viewModel) {
    if (viewModel == null) return;
    ViewModel parentVM = viewModel.getParentVM();
    if (parentVM == null) return;
    // Nothing is subscribed when the parent view model has no property under this name.
    State<Boolean> property = parentVM.getProperty(value);
    if (property != null) {
      viewModel
          .createReactor(
              new Reaction<Boolean>() {
                @Override
                public void onChange(Boolean data, Boolean prevData) {
                  // True detaches the shadow view; false and null both attach it, so a missing
                  // value counts as not true.
                  if (data != null && data) {
                    viewModel.dettachShadowView();
                  } else {
                    viewModel.attachShadowView();
                  }
                }
              })
          .reactTo(property);
    }
  }
}
