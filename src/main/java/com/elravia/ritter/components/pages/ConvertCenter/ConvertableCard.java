/*
 * Card for one convertible item: computed states derive title, amount, days, cost and an infinite
 * flag from the item map in $loopDataItem. A tap reads the item id and opens a confirm dialog
 * whose title and callback are set first. Confirming sends the convert request, shows a toast and
 * goes back when the status is 200, then refreshes account info.
 */
package com.elravia.ritter.components.pages.ConvertCenter;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.Axios.Response;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.pages.dialogs.PageDialogConfirm;
import com.elravia.ritter.store.StoreManagerServerAPI;
import com.elravia.ritter.store.StorePageDialogConfirm;

import java.util.HashMap;

public class ConvertableCard extends ViewModel {
    public ConvertableCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected int layoutId() { return R.layout.cmp__convert_center__convertable_card; }

    // ---------- states ---------- //
    private State<HashMap<String, Object>> $loopDataItem = createState();
    private State<String> title = createState(new Computer<String>() {
        @Override
        public String compute() {
            String result = "";
            try {
                result = (String) $loopDataItem.get().get("title");
            } catch (Exception e) {}
            return result;
        }
    });
    private State<String> amount = createState(new Computer<String>() {
        @Override
        public String compute() {
            String result = "";
            try {
                result = String.valueOf($loopDataItem.get().get("amount"));
            } catch (Exception e) {}
            return result;
        }
    });
    private State<String> daysLength = createState(new Computer<String>() {
        @Override
        public String compute() {
            String result = "";
            try {
                result = String.valueOf($loopDataItem.get().get("days_length"));
            } catch (Exception e) {}
            return result;
        }
    });
    private State<String> cost = createState(new Computer<String>() {
        @Override
        public String compute() {
            String result = "";
            try {
                result = String.valueOf($loopDataItem.get().get("cost"));
            } catch (Exception e) {}
            return result;
        }
    });
    /**
     * True only when days_length is an Integer above 36500, e.g. 40000; another type or a missing
     * key makes the cast or unboxing fail and leaves false.
     */
    private State<Boolean> isInfiniteType = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            Boolean result = false;
            try {
                result = ((Integer) $loopDataItem.get().get("days_length")) > 36500;
            } catch (Exception e) {}
            return result;
        }
    });

    // ---------- methods ---------- //
    private void doConvert(int id) {
        new TaskChain()
                .then(StoreManagerServerAPI.Actions.convertRitterPro(id))
                .then(new Task() {
                    @Override
                    protected Object run(Object input) {
                        int status = 0;
                        try {
                            status = ((Response) input).getStatus();
                            if (status == 200) {
                                ToastUtil.showAtCenter("兑换成功");
                            }
                        } catch (Exception e) {}
                        return status;
                    }
                })
                .then(new Task() {
                    @Override
                    protected Object run(Object input) {
                        // Navigation is handed to post instead of running inside the task; input
                        // is the status from the step before.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if ((int) input == 200) {
                                        getPageNavigator().goBack();
                                    }
                                } catch (Exception e) {}
                            }
                        });
                        return null;
                    }
                })
                .then(StoreManagerServerAPI.Actions.fetchAccountInfo())
                .run();
    }
    private void askIfConvert(int id) {
        // Title and callback go into the dialog store before the page opens; the title is the item
        // title between two string resources.
        StorePageDialogConfirm.Actions.setTitle(getContext().getString(R.string.convert_center_text_confirm_exchange_1) + title.get() + getContext().getString(R.string.convert_center_text_confirm_exchange_2));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                doConvert(id);
            }
        });
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }
    /**
     * Only an Integer id above zero opens the dialog; a missing or non-Integer id leaves 0 and the
     * tap does nothing.
     */
    private void onTapBtnConvert() {
        int id = 0;
        try {
            id = (int) ($loopDataItem.get().get("id"));
        } catch (Exception e) {}
        if (id > 0) {
            askIfConvert(id);
        }
    }
}
