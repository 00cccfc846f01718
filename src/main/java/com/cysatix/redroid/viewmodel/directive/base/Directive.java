/*
 * Base type for attribute-driven behaviours: each directive keeps an attribute's local name and
 * value and applies itself to a view model.
 */
package com.cysatix.redroid.viewmodel.directive.base;

import com.cysatix.redroid.viewmodel.ViewModel;

public abstract class Directive {
  /**
   * XML namespace URIs that DirectiveSet looks up to tell directive kinds apart.
   */
  public static final String NAMESPACE_BEHAVIOR = "http://com.cysatix.redroid/behavior";
  public static final String NAMESPACE_DATABIND = "http://com.cysatix.redroid/databind";
  public static final String NAMESPACE_EVENTBIND = "http://com.cysatix.redroid/eventbind";
  public static final String NAMESPACE_PROPERTY = "http://com.cysatix.redroid/property";

  protected String name;
  protected String value;

  public Directive(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public abstract void apply(ViewModel viewModel);
}
