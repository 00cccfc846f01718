/*
 * Caches screen density and status bar height in static State fields; the Actions methods fill
 * them from a Context and return nothing.
 */
package com.elravia.ritter.store;

import android.content.Context;
import android.content.res.Resources;

import com.cysatix.redroid.viewmodel.state.State;

public class StoreManagerDeviceSize {
    /**
     * Holds 3f until getDensity runs.
     */
    public static State<Float> density = new State<>(3f);
    public static State<Integer> statusBarHeight = new State<>(0);

    public static class Actions{
        public static void getDensity(Context context){
            density.set(context.getResources().getDisplayMetrics().density);
        }

        public static  void  getStatusBarHeight(Context context){
            Resources resources = context.getResources();
            // Looks up the platform's status_bar_height dimension by name; a returned id of 0
            // makes getDimensionPixelSize throw Resources.NotFoundException.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int result = resources.getDimensionPixelSize(resourceId);
            statusBarHeight.set(result);
        }
    }
}
