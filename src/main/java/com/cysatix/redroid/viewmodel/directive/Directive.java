/*
 * Abstract base for a directive, holding a name, a value and a namespace that the constructor sets
 * once; each subclass defines apply to act on a ViewModel. The four constants are namespace URIs.
 */
package com.cysatix.redroid.viewmodel.directive;

import com.cysatix.redroid.viewmodel.ViewModel;

public abstract class Directive {
  public static final String NAMESPACE_BEHAVIOR = "http://com.cysatix.redroid/behavior";
  public static final String NAMESPACE_EVENTBIND = "http://com.cysatix.redroid/eventbind";
  public static final String NAMESPACE_DATABIND = "http://com.cysatix.redroid/databind";
  public static final String NAMESPACE_PROPERTY = "http://com.cysatix.redroid/property";

  protected String name;
  protected String namespace;
  protected String value;

  public Directive(String name, String value, String namespace) {
    this.name = name;
    this.value = value;
    this.namespace = namespace;
  }

  public abstract void apply(ViewModel viewModel);
}
