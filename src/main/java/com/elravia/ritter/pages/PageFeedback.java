/*
 * Collects user feedback. On mount it binds the contact and content inputs and prefills the
 * contact with the signed-in account, if there is one. Submitting validates both fields, sets the
 * submitting state and runs a TaskChain that posts the feedback. The last task then posts back
 * through the page to clear that state and, on a non-null result, show a toast and go back.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerServerAPI;

public class PageFeedback extends Page {
    public PageFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.page__feedback;
    }

    @Override
    protected void onMounted() {
        this.feedbackContactInput = findViewById(R.id.feedback_contact_input);
        this.feedbackInput = findViewById(R.id.feedback_input);

        String account = StoreManagerAccount.account.get();
        if (account != null) {
            this.feedbackContactInput.setText(account);
        }
    }

    private State<Boolean> submitting = createState(false);
    private EditText feedbackContactInput;
    private EditText feedbackInput;

    /**
     * （点击）返回按钮
     */
    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }

    /**
     * （点击）提交按钮
     */
    private void onTapBtnSubmit() {
        String contact = this.feedbackContactInput.getText().toString();
        // The contact only needs to be non-empty; a single character passes.
        if (contact == null || contact.length() < 1) {
            ToastUtil.showAtCenter(R.string.please_input_feedback_contact);
            return;
        }

        String content = this.feedbackInput.getText().toString();
        // The content needs at least 10 characters: 9 is rejected with a toast, and 10 passes.
        if (content == null || content.length() < 10) {
            ToastUtil.showAtCenter(R.string.please_input_feedback);
            return;
        }

        this.submitting.set(true);
        new TaskChain()
                .then(StoreManagerServerAPI.Actions.postFeedback(contact, content))
                .then(new Task() {
                    @Override
                    protected Object run(final Object input) {
                        // The state and navigation changes are posted to the page's message queue
                        // rather than run inside the task.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                submitting.set(false);
                                // A null result counts as failure: submitting is cleared, but the
                                // page stays open with its inputs so the user can send again.
                                if (input != null) {
                                    ToastUtil.show(
                                            getContext().getString(R.string.feedback_submitted));
                                    getPageNavigator().goBack();
                                }
                            }
                        });
                        return null;
                    }
                }).run();
    }
}
