/*
 * Base class for dialog pages. Entering sets dialogShow and finishes at once. Leaving clears
 * dialogShow and keeps the navigator's finish callback until onPageDialogClosed runs it, so the
 * leave completes only once the close has been signalled. Closing goes back through the page
 * navigator.
 */
package com.elravia.ritter.pages.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.State;

public class PageDialogBase extends Page {
    public PageDialogBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visibility flag, true between enter and leave.
     */
    public State<Boolean> dialogShow = createState(false);

    @Override
    protected void animateEnter(Page previousPage, Runnable finishEnter) {
        dialogShow.set(true);
        finishEnter.run();
    }

    protected Runnable pageLeaveFinishCallback;
    @Override
    protected void animateLeave(Page nextPage, Runnable finishLeave) {
        dialogShow.set(false);
        pageLeaveFinishCallback = finishLeave;
    }

    public void onPageDialogClosed() {
        // Does nothing if leaving has not started.
        if (pageLeaveFinishCallback != null) {
            pageLeaveFinishCallback.run();
        }
    }

    public void closePageDialog() {
        getPageNavigator().goBack();
    }
}
