/*
 * Holds a countdown value and, when given a positive start, decrements it once per second until it
 * reaches zero.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.utils.Timer;
import com.cysatix.redroid.viewmodel.state.State;

public class StorePageSignIn {
    public static State<Integer> validateCodeLockCount = new State<Integer>(0);

    public static class Actions {
        private static Timer timer = new Timer();

        public static void setValidateCodeLockCount(int count) {
            validateCodeLockCount.set(count);

            // e.g. a count of 3 becomes 2, 1, then 0; the timer is cancelled on that tick and the
            // 0 is still stored. A count of 0 or less is stored without starting a timer.
            if(count > 0) {
                timer.setInterval(new Runnable() {
                    @Override
                    public void run() {
                        int countNow = validateCodeLockCount.get();
                        int countNew = countNow - 1;

                        if(countNew < 1) {
                            timer.cancel();
                        }

                        validateCodeLockCount.set(countNew);
                    }
                }, 1000);
            }
        }
    }
}
