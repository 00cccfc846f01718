/*
 * Generic yes/no dialog whose title, description and confirm action are set in the confirm store
 * before navigating here. Confirm runs the stored action, if any, and then closes; cancel closes
 * without running it.
 */
package com.elravia.ritter.pages.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StorePageDialogConfirm;

public class PageDialogConfirm extends PageDialogBase {

    public PageDialogConfirm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private State<String> title = mapState(StorePageDialogConfirm.title);
    private State<String> description = mapState(StorePageDialogConfirm.description);
    /**
     * Only null hides the description; an empty string still counts as present.
     */
    private State<Boolean> hasDescription = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return description.get() != null;
        }
    });

    private void onTapConfirm() {
        // Read at tap time, so the most recent callback set in the store is the one that runs.
        Runnable callback = StorePageDialogConfirm.confirmCallback.get();
        if (callback != null) {
            callback.run();
        }
        closePageDialog();
    }

    private void onTapCancel() {
        closePageDialog();
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_confirm;
    }
}
