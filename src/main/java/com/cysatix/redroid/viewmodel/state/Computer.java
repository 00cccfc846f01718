/*
 * Supplies a value of type T each time compute is called, taking no arguments.
 */
package com.cysatix.redroid.viewmodel.state;

public interface Computer<T> {

  T compute();

}
