/*
 * Static helpers that show or hide the soft keyboard through the system InputMethodManager.
 */
package com.elravia.ritter.common.utils.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * Shows the keyboard for whichever view has focus in the view's Activity, not for activeView
     * itself; nothing happens when the context is not an Activity or nothing has focus.
     */
    public static void openKeyboard(View activeView) {
        if (activeView == null) {
            return;
        }
        Context context = activeView.getContext();
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            View target = ((Activity) context).getCurrentFocus();
            if (target == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(target, 0);
        }
    }

    public static void closeKeyboard(View activeView) {
        if (activeView == null) {
            return;
        }
        // Hiding goes by window token, so any view attached to the window works.
        InputMethodManager inputMethodManager = (InputMethodManager) activeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
    }
}
