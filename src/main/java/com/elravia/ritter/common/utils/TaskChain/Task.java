package com.elravia.ritter.common.utils.TaskChain;

/**
 * One step of a TaskChain: gets the previous step's output (null for the first) and returns its
 * own.
 */
public abstract class Task {
  protected abstract Object run(Object input);
}
