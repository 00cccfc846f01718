package com.elravia.ritter.common.utils.Promise;

/**
 * Each promise runs on a new thread, and its result becomes the input of the promise set by then.
 */
public abstract class Promise {
  private Promise nextPromise;
  private boolean finished;
  private Object result;

  /**
   * The first promise receives null.
   */
  public static Promise one(Promise promise) {
    promise.execute(null);
    return promise;
  }

  public static void all(Promise[] promises) {}

  public static void race(Promise[] promises) {}

  protected abstract Object run(Object data);

  /**
   * Returns the argument so calls can chain; a second call before this promise finishes replaces
   * the earlier successor. A successor set after it finished starts at once with its result.
   */
  public synchronized Promise then(Promise promise) {
    this.nextPromise = promise;
    if (finished) {
      promise.execute(result);
    }
    return promise;
  }

  private void execute(final Object data) {
    new Thread() {
      public void run() {
        Object result = Promise.this.run(data);
        Promise next;
        synchronized (Promise.this) {
          Promise.this.result = result;
          Promise.this.finished = true;
          next = Promise.this.nextPromise;
        }
        if (next != null) {
          next.execute(result);
        }
      }
    }.start();
  }
}
