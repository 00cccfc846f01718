package com.cysatix.redroid.viewmodel.state;

public interface Reaction<T> {

  /**
   * Called with the previous and the new value when a watched value changes.
   */
  void onChange(T oldV, T newV);

}
