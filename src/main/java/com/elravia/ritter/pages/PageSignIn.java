/*
 * Sign-in page that checks an email-shaped account and a password, optionally resets the password
 * with a validate code, then runs server sign-in and an account fetch and navigates back. Text
 * watchers copy each field's text into states, and the clear-button visibility and the
 * email-domain suggestions are derived from those states. The suggestions show only while the
 * account field has focus and the keyboard is up. A reaction to the keyboard height shifts the
 * page up by half that height. The last valid account is cached in MMKV and restored when the page
 * mounts.
 */
package com.elravia.ritter.pages;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.KeyboardHeightWatcher;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.components.pages.SignIn.AccountAutoCompleteListItem;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerMMKV;
import com.elravia.ritter.store.StoreManagerServerAPI;
import com.elravia.ritter.store.StorePageSignIn;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PageSignIn extends Page {
    /**
     * Milliseconds for both the slide and the fade in the enter and leave animations.
     */
    private static final int animDuration = 200;

    EditText signInAccountInput;
    EditText signInPasswordInput;
    EditText signInValidateCodeInput;

    /**
     * True from just before a sign-in chain runs until its final task.
     */
    private State<Boolean> signingIn;

    /**
     * True while the watched keyboard height is above zero; it gates the suggestion list.
     */
    private State<Boolean> inputing;

    /**
     * Current upward shift of the page in pixels, kept positive; the page's translationY is its
     * negative.
     */
    private int moveOffset;


    private State<String> accountInputed;
    private State<String> passwordInputed;

    private State<Boolean> accountInputFocused;
    private State<ArrayList<String>> autoCompleteList;
    private State<Boolean> showAutoComplete;

    private State<Boolean> showBtnClearAccountInput;
    private State<Boolean> showBtnClearPasswordInput;

    /**
     * Set by the forget-password tap; while true, sign-in first runs the password reset with the
     * entered code.
     */
    private State<Boolean> resetingPassword;

    private State<Integer> validateCodeLockCount;
    private State<String> validateCodeLockCountStr;
    private State<Boolean> showBtnForgetPassword;

    private ObjectAnimator menuMoveAnimator;

    /**
     * Static, so it is shared by every instance; it is posted after one successful sign-in and
     * then cleared, so it runs at most once.
     */
    private static Runnable afterSignedTask;
    public static void setAfterSignedInTask(Runnable afterSignedTask) {
        PageSignIn.afterSignedTask = afterSignedTask;
    }

    public PageSignIn(Context context, AttributeSet attrs) {
        super(context, attrs);

        signingIn = createState(false);

        inputing = createState(false);
        accountInputed = createState("");
        passwordInputed = createState("");

        accountInputFocused = createState(false);
        autoCompleteList = createState();
        // Suggestions appear only when there is at least one, the account field is focused and the
        // keyboard is up; a null list counts as empty.
        showAutoComplete = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                ArrayList<String> list = autoCompleteList.get();
                return list != null && list.size() > 0 && accountInputFocused.get() && inputing.get();
            }
        });

        showBtnClearAccountInput = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                String accountInputedStr = accountInputed.get();
                return accountInputedStr != null && accountInputedStr.length() > 0;
            }
        });

        showBtnClearPasswordInput = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                String passwordInputedStr = passwordInputed.get();
                return passwordInputedStr != null && passwordInputedStr.length() > 0;
            }
        });

        resetingPassword = createState(false);

        // Mapped from the page store, so other code that changes the store's lock count is
        // reflected here.
        validateCodeLockCount = mapState(StorePageSignIn.validateCodeLockCount);
        validateCodeLockCountStr = createState(new Computer<String>() {
            @Override
            public String compute() {
                Integer value = validateCodeLockCount.get();
                return value != null ? value.toString() : "n";
            }
        });
        showBtnForgetPassword = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                // No count held means no lock, as in the label above.
                Integer value = validateCodeLockCount.get();
                return value == null || value < 1;
            }
        });

        moveOffset = 0;
    }

    @Override
    protected int layoutId() {
        return R.layout.page_sign_in;
    }

    @Override
    protected void onMounted() {
        signInAccountInput = findViewById(R.id.sign_in_account_input);
        signInPasswordInput = findViewById(R.id.sign_in_password_input);
        signInValidateCodeInput = findViewById(R.id.sign_in_validate_code_input);

        // Read before the listeners are attached, but applied after them (see setText below) so
        // the watcher sees it.
        String accountCache = MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__SIGN_IN__ACCOUNT_INPUT_CACHE);

        signInAccountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String account = editable.toString();
                accountInputed.set(account);

                ArrayList<String> accountAutoCompleteList = new ArrayList<>();

                if (account.length() > 0 && !account.contains("@")) {
                    accountAutoCompleteList.add(account + "@qq.com");
                    accountAutoCompleteList.add(account + "@163.com");
                    accountAutoCompleteList.add(account + "@126.com");
                    accountAutoCompleteList.add(account + "@yahoo.com");
                    accountAutoCompleteList.add(account + "@gmail.com");
                    accountAutoCompleteList.add(account + "@hotmail.com");
                }

                autoCompleteList.set(accountAutoCompleteList);
            }
        });
        signInAccountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                accountInputFocused.set(hasFocus);
            }
        });
        // Runs after the watcher and focus listener are attached, so restoring the cached account
        // also fills accountInputed and the suggestion list.
        signInAccountInput.setText(accountCache);

        signInPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                passwordInputed.set(password);
            }
        });

        // Runs on each keyboard height change: a 600 px keyboard moves the page up 300 px and
        // marks inputing, and height 0 moves it back to 0.
        createReactor(new Reaction<Integer>() {
            @Override
            public void onChange(Integer current, Integer ancestor) {
                moveOffset(current / 2);
                inputing.set(current > 0);
            }
        }).reactTo(KeyboardHeightWatcher.keyboardHeight);
    }

    /**
     * Animates from the current shift to the new one; for example moving from 300 to 0 animates
     * translationY from -300 to 0 over 150 ms.
     */
    private void moveOffset(int offsetY) {
        // Cancelling stops an unfinished animator, so two animators do not drive translationY at
        // the same time.
        if (menuMoveAnimator != null) {
            menuMoveAnimator.cancel();
        }

        menuMoveAnimator = ObjectAnimator.ofFloat(
                this,
                View.TRANSLATION_Y,
                -moveOffset, -offsetY
        );
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(150);
        menuMoveAnimator.start();
        // Stored after start so the next call begins from this target, not from where a cancelled
        // animation stopped.
        moveOffset = offsetY;
    }

    @Override
    protected void animateEnter(Page previous, Runnable done) {
        // Slides up from 20% of the parent's height below its place while fading in; done runs
        // when the slide ends.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 0.2f,
                Animation.RELATIVE_TO_PARENT, 0f
        );
        slide.setInterpolator(new DecelerateInterpolator());
        slide.setDuration(animDuration);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                done.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setInterpolator(new DecelerateInterpolator());
        fade.setDuration(animDuration);

        // False makes each child keep its own interpolator instead of sharing the set's.
        AnimationSet animations = new AnimationSet(false);
        animations.addAnimation(slide);
        animations.addAnimation(fade);

        startAnimation(animations);
    }

    @Override
    protected void animateLeave(Page next, Runnable done) {
        // Mirror of the enter animation: slides 20% of the parent's height down while fading out,
        // then runs done.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.2f
        );
        slide.setInterpolator(new DecelerateInterpolator());
        slide.setDuration(animDuration);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                done.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AlphaAnimation fade = new AlphaAnimation(1, 0);
        fade.setInterpolator(new DecelerateInterpolator());
        fade.setDuration(animDuration);

        AnimationSet animations = new AnimationSet(false);
        animations.addAnimation(slide);
        animations.addAnimation(fade);

        startAnimation(animations);
    }

    private void closeKeyboard() {
        // Hides the soft keyboard through this page's window token, which also drops the height
        // and undoes the page shift through the reaction.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void onTapBtnClose() {
        getPageNavigator().goBack();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: account format, then
     * password, then the code when resetting. The server work runs in the chain only after all of
     * them pass.
     */
    private void onTapSignIn() {
        closeKeyboard();

        String account = signInAccountInput.getText().toString();
        String password = signInPasswordInput.getText().toString();

        // Pattern.matches needs the whole string to match: exactly one '@' with at least one
        // character on each side. "a@b" passes; "@b" and "a@b@c" fail.
        if (!Pattern.matches("^[^@]+@[^@]+", account)) {
            ToastUtil.showAtCenter(getContext().getString(R.string.plz_input_correct_email_account));
            return;
        } else {
            // The account is cached only once it passes the format check, even if the password
            // check then fails.
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__SIGN_IN__ACCOUNT_INPUT_CACHE, account);
        }

        if (password.length() < 1) {
            ToastUtil.showAtCenter(getContext().getString(R.string.plz_input_password));
            return;
        }

        TaskChain taskChain = new TaskChain();

        // In reset mode the reset task is placed first, so sign-in uses the new password.
        if (resetingPassword.get()) {
            String code = signInValidateCodeInput.getText().toString();

            if (code.length() < 1) {
                ToastUtil.showAtCenter(getContext().getString(R.string.plz_input_validate_code));
                return;
            }

            taskChain.then(StoreManagerServerAPI.Actions.resetPassword(account, password, code));
        }

        taskChain
                .then(StoreManagerServerAPI.Actions.signIn(account, password))
                .then(StoreManagerServerAPI.Actions.fetchAccountInfo())
                .then(new Task() {
                    @Override
                    protected Object run(Object o) {
                        // Cleared in the final task, so signingIn stays true through the reset,
                        // sign-in and fetch steps.
                        signingIn.set(false);

                        String account = StoreManagerAccount.account.get();

                        // Navigation happens only when the account store holds a non-empty account
                        // after the fetch; otherwise the page stays open.
                        if (account != null && account.length() > 0) {
                            // Posted to the view's message queue rather than run directly inside
                            // the chain task.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    getPageNavigator().goBack();
                                }
                            });

                            if (afterSignedTask != null) {
                                post(afterSignedTask);
                                afterSignedTask = null;
                            }
                        }

                        return null;
                    }
                });
        // Set just before the chain starts, after every input check has passed.
        signingIn.set(true);

        taskChain.run();
    }

    private void onTapAutoCompleteItem(AccountAutoCompleteListItem item, MotionEvent event) {
        String text = item.getText();
        signInAccountInput.setText(text);
        // Moves the cursor to the end of the chosen suggestion.
        signInAccountInput.setSelection(text.length());
    }

    private void onTapClearAccountInput() {
        signInAccountInput.setText("");
    }

    private void onTapClearPasswordInput() {
        signInPasswordInput.setText("");
    }

    /**
     * Uses the same account format check and caching as sign-in, but does not need a password.
     */
    private void onTapForgetPassword() {
        closeKeyboard();

        String account = signInAccountInput.getText().toString();

        if (!Pattern.matches("^[^@]+@[^@]+", account)) {
            ToastUtil.showAtCenter(getContext().getString(R.string.plz_input_correct_email_account));
            return;
        } else {
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__SIGN_IN__ACCOUNT_INPUT_CACHE, account);
        }

        // The request for a validate code is started without waiting for its result; the lock
        // count and reset mode are set right away.
        new TaskChain()
                .then(StoreManagerServerAPI.Actions.postAccountValidateCode(account))
                .run()
        ;

        // A count of 30 is at least 1, so the forget-password button hides and the label shows
        // "30" instead of "n".
        StorePageSignIn.Actions.setValidateCodeLockCount(30);

        // From here on, sign-in requires a validate code and runs the password reset first.
        resetingPassword.set(true);
    }
}
