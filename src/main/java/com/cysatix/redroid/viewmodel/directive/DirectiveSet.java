/*
 * Builds a set of directives from a view's XML attributes and applies them to a ViewModel.
 * digestFromAttributeSet looks up each attribute name in the four directive namespaces and passes
 * any value found to makeDirectiveAndAdd, which picks a Directive subclass by namespace and name.
 * applyToViewModel then calls apply on each member, and clone copies the members into a new set.
 */
package com.cysatix.redroid.viewmodel.directive;

import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.directive.base.Directive;

import java.util.HashSet;

public class DirectiveSet extends HashSet<Directive> {
  private String[] namespacesToDigest = {
          Directive.NAMESPACE_BEHAVIOR,
          Directive.NAMESPACE_EVENTBIND,
          Directive.NAMESPACE_DATABIND,
          Directive.NAMESPACE_PROPERTY,
  };

  public void digestFromAttributeSet(AttributeSet attrs) {
    if (attrs == null) {
      return;
    }

    int attributeCount = attrs.getAttributeCount();
    for (int i = 0; i < attributeCount; i++) {
      String attrName = attrs.getAttributeName(i);
      // Each name is checked in all four namespaces, so one local name used under two namespaces
      // yields two directives.
      for (String checkingNamespace : namespacesToDigest) {
        String attrValue = attrs.getAttributeValue(checkingNamespace, attrName);
        makeDirectiveAndAdd(attrName, attrValue, checkingNamespace);
      }
    }
  }

  public void applyToViewModel(@NonNull ViewModel viewModel) {
    if (viewModel == null) {
      return;
    }

    // HashSet iteration order is unspecified, so directives are not applied in any fixed order.
    for (Directive directive : this) {
      directive.apply(viewModel);
    }
  }

  private void makeDirectiveAndAdd(String name, String value, String namespace) {
    // getAttributeValue returns null when the attribute is absent from that namespace, so
    // namespaces that do not hold this attribute are skipped here.
    if (value == null || namespace == null) {
      return;
    }

    if (namespace.equals(Directive.NAMESPACE_BEHAVIOR)) {
      if (name.equals("if")) {
        add(new DirectiveBehaviorIf(name, value));
      }
      if (name.equals("if_not")) {
        add(new DirectiveBehaviorIfNot(name, value));
      } else if (name.equals("for")) {
        add(new DirectiveBehaviorFor(name, value));
      }
    } else if (namespace.equals(Directive.NAMESPACE_EVENTBIND)) {
      // A touch event name yields two directives: a DirectiveEventTouch here and the
      // DirectiveEventBind added below for every eventbind name.
      if (name.equals("tap") || name.equals("longtouch")
              || name.equals("touchdown") || name.equals("touchmove")
              || name.equals("touchup")) {
        add(new DirectiveEventTouch(name, value));
      }
      add(new DirectiveEventBind(name, value));
    } else if (namespace.equals(Directive.NAMESPACE_DATABIND)) {
      if (value == null) {
        return;
      }

      add(new DirectiveDataBind(name, value));
    } else if (namespace.equals(Directive.NAMESPACE_PROPERTY)) {
      if (value == null) {
        return;
      }

      add(new DirectiveProperty(name, value));
    }
  }

  @Override
  public DirectiveSet clone() {
    DirectiveSet copy = new DirectiveSet();

    // "for" directives are not carried over into the copy
    for (Directive item : this) {
      if (item instanceof DirectiveBehaviorFor) {
        continue;
      }
      copy.add(item);
    }

    return copy;
  }
}
