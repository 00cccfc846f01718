/*
 * Lets the user request a verification code for the account held in the account store and then
 * submit it. Sending starts a server request without waiting for it and starts a 30-second
 * countdown state that a timer decrements once per second. Two computed states derive from that
 * countdown: whether it is still running, and its remaining seconds as text. Confirming sends the
 * typed code with the account and closes the dialog when the verify step hands back a non-null
 * result.
 */
package com.elravia.ritter.pages.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cysatix.redroid.utils.Timer;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerServerAPI;

public class PageDialogAccountVerifyPannel extends PageDialogBase {
    public PageDialogAccountVerifyPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mirrors the account from the account store for the layout; the handlers below read the store
     * directly instead.
     */
    private State<String> account = mapState(StoreManagerAccount.account);
    private EditText validateCodeInput;
    private Timer timer = new Timer();

    @Override
    protected void onMounted() {
        validateCodeInput = findViewById(R.id.validate_code_input);
    }

    /**
     * Stores the start value and, when it is positive, schedules a tick every 1000 ms that reads
     * the current value, decrements it and writes it back. The tick that brings the value below 1
     * cancels the timer but still writes the result. Example: starting at 30, thirty ticks give
     * 29, 28 and so on down to 0, and the last tick stops the timer. A zero or negative start is
     * stored without scheduling anything.
     */
    private void setValidateCodeLockCount(int count) {
        validateCodeLockCount.set(count);
        if (count > 0) {
            timer.setInterval(new Runnable() {
                @Override
                public void run() {
                    int validateCodeLockCount = PageDialogAccountVerifyPannel.this.validateCodeLockCount.get();
                    validateCodeLockCount--;
                    if (validateCodeLockCount < 1) {
                        timer.cancel();
                    }
                    PageDialogAccountVerifyPannel.this.validateCodeLockCount.set(validateCodeLockCount);
                }
            }, 1000);
        }
    }

    /**
     * Remaining countdown seconds, where 0 means no countdown is running; both computed states
     * below derive from it.
     */
    private State<Integer> validateCodeLockCount = createState(0);
    /**
     * True only while the countdown is above zero; a null count counts as not sent.
     */
    private State<Boolean> validateCodeSent = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            Integer count = validateCodeLockCount.get();
            return count != null && count > 0;
        }
    });
    /**
     * Countdown as text, or "?" when the count is null.
     */
    private State<String> validateCodeLockCountString = createState(new Computer<String>() {
        @Override
        public String compute() {
            Integer count = validateCodeLockCount.get();
            return count != null ? count.toString() : "?";
        }
    });

    /**
     * Does nothing without a non-empty account. The request chain is started but not awaited, so
     * the 30-second countdown begins whatever the server answers.
     */
    private void onTapBtnSendValidateCode() {
        String account = StoreManagerAccount.account.get();
        if (account == null || account.length() < 1) { return; }

        new TaskChain().then(StoreManagerServerAPI.Actions.postAccountValidateCode(account))
            .run();

        setValidateCodeLockCount(30);
    }

    private void onTapBtnConfirm() {
        String validateCode = validateCodeInput.getText().toString();
        // An empty code shows a centred toast and sends nothing.
        if (validateCode.length() < 1) {
            ToastUtil.showAtCenter(getContext().getString(R.string.plz_input_validate_code));
            return;
        }

        String account = StoreManagerAccount.account.get();
        if (account == null || account.length() < 1) { return; }
        // The verify step's result becomes the next task's parameter. Any non-null value counts as
        // passing, which shows a toast and closes the dialog; null leaves the dialog open.
        new TaskChain()
            .then(StoreManagerServerAPI.Actions.verifyAccount(account, validateCode))
            .then(new Task() {
                @Override
                protected Object run(Object parameter) {
                    if (parameter != null) {
                        ToastUtil.show(R.string.account_verify_passed);
                        closePageDialog();
                    }
                    return null;
                }
            })
            .run();
    }

    private void onTapBtnClose() {
        closePageDialog();
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_account_verify_pannel;
    }
}
