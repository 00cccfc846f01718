/*
 * A panel that sends a validation code to the current account and checks the code the user types.
 * Sending starts a 30-step countdown in validateCodeLockCount, which a Timer ticks down every 1000
 * ms; validateCodeSent and the countdown text are computed from it. Confirming posts the account
 * and code to the server through a TaskChain. When a non-null result comes back, it shows a toast
 * and emits close, the same event the close button emits.
 */
package com.elravia.ritter.components.pages.Main.SettingsList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cysatix.redroid.utils.Timer;
import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerServerAPI;

public class AccountVerifyPannel extends ViewModel {

    private EditText validateCodeInput;
    /**
     * Drives the send-code countdown and is cancelled once the count would drop below 1.
     */
    private Timer timer = new Timer();

    public AccountVerifyPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int layoutId() {
        return R.layout.cmp__main__settings_list__account_verify_pannel;
    }


    @Override
    protected void onMounted() {
        validateCodeInput = findViewById(R.id.validate_code_input);
    }


    private State<String> account = mapState(StoreManagerAccount.account);
    /**
     * Ticks left before another code can be requested; 0 means no countdown is running.
     */
    private State<Integer> validateCodeLockCount = createState(0);
    private State<Boolean> validateCodeSent = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            Integer lockCount = validateCodeLockCount.get();
            return lockCount != null && lockCount > 0;
        }
    });
    /**
     * The text is "?" only when the count is null; otherwise it is the plain number.
     */
    private State<String> validateCodeLockCountString = createState(new Computer<String>() {
        @Override
        public String compute() {
            Integer lockCount = validateCodeLockCount.get();

            return lockCount != null ? lockCount.toString() : "?";
        }
    });


    /**
     * Stores the count and, when it is positive, starts the repeating decrement; a count of 0 or
     * less is just stored.
     */
    private void setValidateCodeLockCount(int lockCount) {
        validateCodeLockCount.set(lockCount);

        if (lockCount > 0) {
            timer.setInterval(new Runnable() {
                @Override
                public void run() {
                    int prevValidateCodeLockCount = validateCodeLockCount.get();
                    int newValidateCodeLockCount = prevValidateCodeLockCount - 1;
                    // The tick that takes 1 to 0 cancels the timer but still stores 0, so
                    // validateCodeSent turns false. Starting from 30, that is the 30th tick.
                    if (newValidateCodeLockCount < 1) {
                        timer.cancel();
                    }
                    validateCodeLockCount.set(newValidateCodeLockCount);
                }
            }, 1000);
        }
    }


    private void onTapBtnSendValidateCode() {
        String account = StoreManagerAccount.account.get();
        if (account == null || account.length() < 1) {
            return;
        }
        // The request starts without waiting for its result, so the countdown begins whether or
        // not the send succeeds.
        new TaskChain()
                .then(StoreManagerServerAPI.Actions.postAccountValidateCode(account))
                .run();

        setValidateCodeLockCount(30);
    }


    private void onTapBtnConfirm() {
        String validateCode = validateCodeInput.getText().toString();
        // An empty code is rejected here with a toast, before any account check or request.
        if (validateCode.length() < 1) {
            ToastUtil.showAtCenter(getContext().getString(R.string.plz_input_validate_code));
            return;
        }

        String account = StoreManagerAccount.account.get();
        if (account == null || account.length() < 1) {
            return;
        }

        new TaskChain()
                .then(StoreManagerServerAPI.Actions.verifyAccount(account, validateCode))
                .then(new Task() {
                    @Override
                    protected Object run(Object result) {
                        // Any non-null result from the verify step counts as passed. A null result
                        // ends the chain with no toast, and the panel stays open.
                        boolean verifyResult = result != null;
                        if (verifyResult) {
                            ToastUtil.show(R.string.account_verify_passed);
                            emitEvent("close");
                        }
                        return null;
                    }
                })
                .run();
    }


    private void onTapBtnClose() {
        emitEvent("close");
    }

}
