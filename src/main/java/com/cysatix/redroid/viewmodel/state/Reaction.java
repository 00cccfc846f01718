package com.cysatix.redroid.viewmodel.state;

public interface Reaction<T> {

  /**
   * Called with the new and the previous value when a watched value changes.
   */
  void onChange(T newV, T oldV);

}
