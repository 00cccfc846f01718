package com.elravia.ritter.common.utils.Promise;

/**
 * Each promise runs on a new thread, and its result becomes the input of the promise set by then.
 */
public abstract class Promise {
  private Promise nextPromise;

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
   * Returns the argument so calls can chain; a second call replaces the earlier successor.
   */
  public Promise then(Promise promise) {
    this.nextPromise = promise;
    return promise;
  }

  private void execute(final Object data) {
    new Thread() {
      public void run() {
        Object result = Promise.this.run(data);
        if (Promise.this.nextPromise != null) {
          Promise.this.nextPromise.execute(result);
        }
      }
    }.start();
  }
}
