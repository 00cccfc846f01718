/*
 * Collects directives parsed from a view's XML attributes and later applies them to a view model.
 * digestFromAttributeSet checks every attribute name against the four directive namespaces and
 * builds a directive for each namespace that holds a value. applyToViewModel then runs apply on
 * each stored directive.
 */
package com.cysatix.redroid.viewmodel.directive.base;

import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.DirectiveBehaviorFor;
import com.cysatix.redroid.viewmodel.directive.DirectiveBehaviorIf;
import com.cysatix.redroid.viewmodel.directive.DirectiveBehaviorIfNot;
import com.cysatix.redroid.viewmodel.directive.DirectiveDataBind;
import com.cysatix.redroid.viewmodel.directive.DirectiveEventBind;
import com.cysatix.redroid.viewmodel.directive.DirectiveEventTouch;
import com.cysatix.redroid.viewmodel.directive.DirectiveProperty;

import java.util.HashSet;

public class DirectiveSet extends HashSet<Directive> {
  /**
   * Each attribute name is tried in every one of these namespaces, so one name present in two
   * namespaces yields two directives.
   */
  private static String[] namespacesToDigest = {
    Directive.NAMESPACE_BEHAVIOR,
    Directive.NAMESPACE_EVENTBIND,
    Directive.NAMESPACE_DATABIND,
    Directive.NAMESPACE_PROPERTY
  };

  public void digestFromAttributeSet(AttributeSet attrs) {
    if (attrs == null) return;
    int attributeCount = attrs.getAttributeCount();
    for (int i = 0; i < attributeCount; i++) {
      String name = attrs.getAttributeName(i);
      for (String namespace : namespacesToDigest) {
        String extraString = attrs.getAttributeValue(namespace, name);
        if (extraString != null) {
          makeDirectiveAndAdd(namespace, name, extraString);
        }
      }
    }
  }

  public void applyToViewModel(@NonNull ViewModel viewModel) {
    if (viewModel == null) return;
    // HashSet iteration order is unspecified, so the order in which directives are applied is not
    // fixed.
    for (Directive directive : this) {
      directive.apply(viewModel);
    }
  }

  /**
   * Picks a directive class by namespace and, for behaviours, also by name; unrecognised behaviour
   * names add nothing.
   */
  private void makeDirectiveAndAdd(String namespace, String name, String extraString) {
    if (Directive.NAMESPACE_BEHAVIOR.equals(namespace)) {
      switch (name) {
        case "if":
          add(new DirectiveBehaviorIf(name, extraString));
          break;

        case "if_not":
          add(new DirectiveBehaviorIfNot(name, extraString));
          break;

        case "for":
          add(new DirectiveBehaviorFor(name, extraString));
          break;

        default:
          break;
      }
    } else if (Directive.NAMESPACE_EVENTBIND.equals(namespace)) {
      // Touch names get a DirectiveEventTouch in addition; every event-bind name, touch or not,
      // also gets the DirectiveEventBind added after the switch.
      switch (name) {
        case "tap":
        case "longtouch":
        case "touchdown":
        case "touchmove":
        case "touchup":
          add(new DirectiveEventTouch(name, extraString));
        default:
          break;
      }
      add(new DirectiveEventBind(name, extraString));
    } else if (Directive.NAMESPACE_DATABIND.equals(namespace)) {
      if (extraString == null) return;
      add(new DirectiveDataBind(name, extraString));
    } else if (Directive.NAMESPACE_PROPERTY.equals(namespace)) {
      if (extraString == null) return;
      add(new DirectiveProperty(name, extraString));
    }
  }

  @Override
  public DirectiveSet clone() {
    // The copy shares the same directive instances and leaves out every DirectiveBehaviorFor.
    DirectiveSet newDirectiveSet = new DirectiveSet();
    for (Directive directive : this) {
      if (directive instanceof DirectiveBehaviorFor) continue;
      newDirectiveSet.add(directive);
    }
    return newDirectiveSet;
  }
}
