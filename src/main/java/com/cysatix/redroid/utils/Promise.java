package com.cysatix.redroid.utils;

/**
 * run an task which is related to Async
 * example:
 * Promise promise = new Promise() {
 *      protected void run(Object... prevPromiseResult) {
 *          // do something
 *          // call finish() to notify Async to run the next promise
 *          finish("pass to next promise");
 *      }
 *      };
 */
public abstract class Promise {
    protected interface Callback {
        void callback(Object... objects);
    }

    /**
     * Holds one listener only: a later onFinish replaces it, and finish() before any listener
     * drops the result.
     */
    private Callback finishCallback;

    protected void onFinish(Callback callback) {
        finishCallback = callback;
    }

    protected void finish(Object... result) {
        if (finishCallback != null) {
            finishCallback.callback(result);
        }
    }

    /**
     * An Async chain advances only when finish() is called.
     */
    protected abstract void run(Object... prevPromiseResult);
}
