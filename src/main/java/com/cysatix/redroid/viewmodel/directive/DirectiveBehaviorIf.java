/*
 * Shows or hides a view according to a Boolean property that the parent view model holds under the
 * directive's value.
 */
package com.cysatix.redroid.viewmodel.directive;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;

public class DirectiveBehaviorIf extends Directive {
  public DirectiveBehaviorIf(String name, String extraString) {
    super(name, extraString);
  }

  @Override
  public void apply(final ViewModel viewModel) {
    if (viewModel == null) return;
    ViewModel parentVM = viewModel.getParentVM();
    if (parentVM == null) return;
    // Without a parent view model or a matching property, nothing is subscribed and the view is
    // left as it is.
    State<Boolean> property = parentVM.getProperty(value);
    if (property != null) {
      viewModel
          .createReactor(
              new Reaction<Boolean>() {
                @Override
                public void onChange(Boolean data, Boolean prevData) {
                  // Only a non-null true attaches the shadow view; null and false both detach it.
                  if (data != null && data) {
                    viewModel.attachShadowView();
                  } else {
                    viewModel.dettachShadowView();
                  }
                }
              })
          .reactTo(property);
    }
  }
}
