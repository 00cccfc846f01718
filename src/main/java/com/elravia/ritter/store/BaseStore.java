/*
 * Declares an empty public class with no fields or methods.
 */
package com.elravia.ritter.store;

public class BaseStore {
}
