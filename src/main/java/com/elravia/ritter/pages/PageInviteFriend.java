/*
 * Builds an invitation message from a string resource plus a link ending in the signed-in account
 * id, then copies it to the system clipboard. It then reveals the message in a card, focuses it
 * with all its text selected, and shows a toast. Both views are looked up in onMounted, so the
 * invite tap relies on the page having been mounted first.
 */
package com.elravia.ritter.pages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.cysatix.redroid.page.Page;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StoreManagerAccount;

public class PageInviteFriend extends Page {
    private View inviteMsgTextCard;
    private EditText inviteMsgTextView;

    public PageInviteFriend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        inviteMsgTextCard =findViewById(R.id.invite_msg_text_card);
        inviteMsgTextView = findViewById(R.id.invite_msg_text);
    }

    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }

    private void onTapBtnInvite() {
        String accountId = StoreManagerAccount.id.get();

        // With a null or empty account id the tap does nothing: no clipboard write, no card and no
        // toast.
        if (accountId != null && accountId.length() >= 1) {
            // 写入系统剪切板
            final ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // 要复制的文本
            String msgText = getContext().getString(R.string.invite_msg);
            // The link is appended straight after the resource text with no separator, so any
            // spacing has to come from the resource string.
            msgText += "https://ritter.example/invite/" + accountId;
            final ClipData clipData = ClipData.newPlainText("Ritter", msgText);
            clipboard.setPrimaryClip(clipData);

            // 显示邀请信息
            inviteMsgTextCard.setVisibility(View.VISIBLE);
            inviteMsgTextView.setText(msgText);

            // 选中邀请的文本
            inviteMsgTextView.requestFocus();
            // Selecting from 0 to the full length highlights the whole message, which is the same
            // text that was placed on the clipboard.
            inviteMsgTextView.setSelection(0, msgText.length());

            // 弹出提示
            ToastUtil.show(R.string.invite_msg_has_been_copied);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.page_invite_friend;
    }
}
