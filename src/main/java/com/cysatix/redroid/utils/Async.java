/*
 * Runs queued Promises one after another: await and awaitAll append to a list, and execute takes
 * the head, runs it and starts the next one when it calls finish. Each promise receives the
 * arguments its predecessor passed to finish. awaitAll enqueues a single wrapper promise that
 * starts a whole group and finishes only after every member has finished. Entries are removed as
 * they run, so a second execute only runs promises added since.
 */
package com.cysatix.redroid.utils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Group Promises into execution chain
 */
public class Async {
    private ArrayList<Promise> promiseList = new ArrayList<>();
    /**
     * Null until the first promise finishes, so the first promise's run receives a null array.
     */
    private Object[] prevPromiseResult;

    public void execute() {
        Promise promise = null;
        if (promiseList.size() > 0) {
            promise = promiseList.remove(0);
        }
        if (promise != null) {
            promise.onFinish(new Promise.Callback() {
                @Override
                public void callback(Object... objects) {
                    prevPromiseResult = objects;
                    execute();
                }
            });
            promise.run(prevPromiseResult);
        }
    }

    public Async await(final Promise promise) {
        promiseList.add(promise);
        return this;
    }

    public Async awaitAll(final ArrayList<Promise> promiseGroup) {
        promiseList.add(new Promise() {
            @Override
            protected void run(Object... objects) {
                final HashSet<Promise> finishSet = new HashSet<>();
                for (Promise p : promiseGroup) {
                    finishSet.add(p);
                }
                // An empty group finishes at once. The wrapper calls finish with no arguments, so
                // the promise after a group always receives an empty array, never the members'
                // results.
                if (finishSet.size() < 1) {
                    finish();
                }
                for (final Promise p : promiseGroup) {
                    p.onFinish(new Callback() {
                        @Override
                        public void callback(Object... objects) {
                            finishSet.remove(p);
                            if (finishSet.size() < 1) {
                                finish();
                            }
                        }
                    });
                    p.run(prevPromiseResult);
                }
            }
        });
        return this;
    }
}
