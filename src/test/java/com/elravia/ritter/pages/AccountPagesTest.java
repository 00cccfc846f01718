/*
 * Exercises the account-related pages through the AppTest helpers, with the server started before
 * every test. It covers sign-in and its input checks, password reset and verification by code, the
 * upgrade and payment flows, the exchange centre, feedback, invite and about. Server calls finish
 * asynchronously, so results are awaited with waitFor on store values, toasts or the top page
 * before asserting. Codes sent by the server are read back through validateCode(account).
 */
package com.elravia.ritter.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PaidCashier;
import com.elravia.ritter.AppTest;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.KeyboardHeightWatcher;
import com.elravia.ritter.components.pages.ConvertCenter.ConvertableCard;
import com.elravia.ritter.components.pages.SignIn.AccountAutoCompleteListItem;
import com.elravia.ritter.pages.dialogs.PageDiaglogUpgradeRitterPro;
import com.elravia.ritter.pages.dialogs.PageDialogAccountVerifyPannel;
import com.elravia.ritter.pages.dialogs.PageDialogConfirm;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerServerAPI;
import com.elravia.ritter.store.StorePageEditor;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class AccountPagesTest extends AppTest {
  /**
   * JUnit makes a new instance for each test method, so every test gets a fresh random address and
   * none reuses another's server account.
   */
  private final String account = UUID.randomUUID().toString().substring(0, 8) + "@example.com";

  @Before
  public void server() {
    startServer();
  }

  private PageSignIn openSignIn() {
    startAgreed();
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapBtnSignIn");
    return (PageSignIn) topPage();
  }

  private List<String> texts(android.view.View root) {
    return findAll(root, TextView.class).stream().filter(android.view.View::isShown)
        .map(t -> t.getText().toString()).collect(Collectors.toList());
  }

  @Test
  public void signInStoresAccountRemembersItAndRunsTheTaskSetBefore() {
    PageSignIn page = openSignIn();
    boolean[] ran = new boolean[1];
    // The task is registered before signing in and must run once sign-in succeeds.
    PageSignIn.setAfterSignedInTask(() -> ran[0] = true);
    type(page, R.id.sign_in_account_input, account);
    type(page, R.id.sign_in_password_input, "secret");
    tap(page, "onTapSignIn");
    waitFor(() -> StoreManagerAccount.account.get() != null);
    assertEquals(account, StoreManagerAccount.account.get());
    // A token of non-zero length must have been persisted under auth__token.
    assertTrue(MMKV.defaultMMKV().decodeString("auth__token").length() > 0);
    assertTrue(topPage() instanceof PageMain);
    assertTrue(ran[0]);
    assertTrue(texts(page(0)).contains(account));
    StoreManagerServerAPI.Actions.signOut();
    // After sign-out, the sign-in page opens with the last account already filled in.
    tap(page(0), "onTapBtnSignIn");
    assertEquals(account, ((EditText) topPage().findViewById(R.id.sign_in_account_input)).getText().toString());
  }

  @Test
  public void signInChecksInputsAndShowsTheServersRefusal() {
    PageSignIn page = openSignIn();
    // The email format is checked first and the password second. Both checks answer at once with a
    // toast, without waiting on the server.
    type(page, R.id.sign_in_account_input, "no-at-sign");
    tap(page, "onTapSignIn");
    assertEquals(activity.getString(R.string.plz_input_correct_email_account), lastToast());
    type(page, R.id.sign_in_account_input, account);
    tap(page, "onTapSignIn");
    assertEquals(activity.getString(R.string.plz_input_password), lastToast());
    // This first sign-in, with password "first", succeeds. After sign-out the same account is
    // refused with "second": the refusal toast appears and no account is stored.
    type(page, R.id.sign_in_password_input, "first");
    tap(page, "onTapSignIn");
    waitFor(() -> StoreManagerAccount.account.get() != null);
    StoreManagerServerAPI.Actions.signOut();
    // The app is already running, so this only taps sign-in on the main page again instead of
    // calling startAgreed.
    page = openSignInAgain();
    type(page, R.id.sign_in_password_input, "second");
    tap(page, "onTapSignIn");
    waitFor(() -> "密码错误".equals(lastToast()));
    assertEquals("密码错误", lastToast());
    assertTrue(topPage() instanceof PageSignIn);
    assertNull(StoreManagerAccount.account.get());
  }

  private PageSignIn openSignInAgain() {
    tap(page(0), "onTapBtnSignIn");
    return (PageSignIn) topPage();
  }

  @Test
  public void suggestionsAndClearButtons() {
    PageSignIn page = openSignIn();
    // keyboardHeight is static, so it is reset to 0 at the end of the test to keep it from
    // reaching later tests.
    KeyboardHeightWatcher.keyboardHeight.set(600);
    page.findViewById(R.id.sign_in_account_input).requestFocus();
    type(page, R.id.sign_in_account_input, "ada");
    List<AccountAutoCompleteListItem> items = findAll(page, AccountAutoCompleteListItem.class).stream()
        .filter(android.view.View::isShown).collect(Collectors.toList());
    assertEquals(6, items.size());
    tap(items.get(4));
    assertEquals("ada@gmail.com", ((EditText) page.findViewById(R.id.sign_in_account_input)).getText().toString());
    tap(page, "onTapClearAccountInput");
    assertEquals("", ((EditText) page.findViewById(R.id.sign_in_account_input)).getText().toString());
    type(page, R.id.sign_in_password_input, "x");
    tap(page, "onTapClearPasswordInput");
    assertEquals("", ((EditText) page.findViewById(R.id.sign_in_password_input)).getText().toString());
    KeyboardHeightWatcher.keyboardHeight.set(0);
  }

  @Test
  public void forgotPasswordSendsCodeLocksThirtySecondsAndResets() {
    PageSignIn page = openSignIn();
    type(page, R.id.sign_in_account_input, account);
    tap(page, "onTapForgetPassword");
    waitFor(() -> validateCode(account) != null);
    // The countdown starts at 30, so either 30 or 29 can be on screen depending on whether a tick
    // has passed.
    assertTrue(texts(page).contains("29") || texts(page).contains("30"));
    type(page, R.id.sign_in_password_input, "new-secret");
    tap(page, "onTapSignIn");
    // Once a code has been requested, signing in also needs the code, even though a password is
    // typed.
    assertEquals(activity.getString(R.string.plz_input_validate_code), lastToast());
    type(page, R.id.sign_in_validate_code_input, validateCode(account));
    tap(page, "onTapSignIn");
    waitFor(() -> StoreManagerAccount.account.get() != null);
    assertEquals(account, StoreManagerAccount.account.get());
    // After 31 s the lock count is 0. Three more seconds leave it at 0, so the countdown stops
    // instead of going on.
    idle(31000);
    assertEquals(Integer.valueOf(0), com.elravia.ritter.store.StorePageSignIn.validateCodeLockCount.get());
    idle(3000);
    assertEquals(Integer.valueOf(0), com.elravia.ritter.store.StorePageSignIn.validateCodeLockCount.get());
  }

  @Test
  public void mainPageAsksToVerifyAndTheCodeVerifies() {
    startAgreed();
    signIn(account, "secret");
    // A signed-in account that has not been verified gets the verify dialog when the app restarts.
    restart();
    waitFor(() -> topPage() instanceof PageDialogAccountVerifyPannel);
    PageDialogAccountVerifyPannel dialog = (PageDialogAccountVerifyPannel) topPage();
    assertTrue(texts(dialog).contains(account));
    tap(dialog, "onTapBtnSendValidateCode");
    waitFor(() -> validateCode(account) != null);
    type(dialog, R.id.validate_code_input, "bad");
    tap(dialog, "onTapBtnConfirm");
    waitFor(() -> "验证码错误".equals(lastToast()));
    assertTrue(topPage() instanceof PageDialogAccountVerifyPannel);
    type(dialog, R.id.validate_code_input, validateCode(account));
    tap(dialog, "onTapBtnConfirm");
    waitFor(() -> !(topPage() instanceof PageDialogAccountVerifyPannel));
    assertEquals(activity.getString(R.string.account_verify_passed), lastToast());
    // After a successful verification, another restart must not show the dialog again.
    restart();
    settle(1000);
    assertFalse(topPage() instanceof PageDialogAccountVerifyPannel);
  }

  @Test
  public void upgradeDialogSignedOutGoesThroughSignInToTheMemberPage() {
    startAgreed();
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapSwitchEnableCloudSynchronize");
    // Switching sync on while signed out and not a member stops at the upgrade dialog. Buying then
    // leads through sign-in to the member page.
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    tap(topPage(), "onTapBtnToBuy");
    assertTrue(topPage() instanceof PageSignIn);
    type(topPage(), R.id.sign_in_account_input, account);
    type(topPage(), R.id.sign_in_password_input, "secret");
    tap(topPage(), "onTapSignIn");
    waitFor(() -> topPage() instanceof PageMember);
    assertTrue(topPage() instanceof PageMember);
    // The member page loads the pricing URL with the signed-in account as its query.
    assertEquals("https://ritter.example/pricing?account=" + account,
        shadowOf((android.webkit.WebView) topPage().findViewById(R.id.web_view)).getLastLoadedUrl());
  }

  @Test
  public void memberPageRefusesEmptyOrderAndStaysUnpaid() {
    startAgreed();
    signIn(account, "secret");
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapBuyMember");
    PageMember member = (PageMember) topPage();
    // An empty order is refused inside the app with a toast. idle(200) lets that toast post.
    member.callAlipayAppPay("");
    idle(200);
    assertEquals(activity.getString(R.string.alipay_order_info_invalid), lastToast());
    member.callAlipayAppPay("order=1");
    // Without PaidCashier open, the payment fails. The toast starts with the not-success text and
    // carries a bracketed detail after the full-width colon.
    waitFor(() -> lastToast().startsWith(activity.getString(R.string.alipay_order_payment_not_success)));
    assertTrue(lastToast().contains("：["));
    assertFalse(StoreManagerAccount.isMember.get());
    // Payment succeeds only inside this try-with-resources block. PaidCashier is closed when the
    // block ends.
    try (PaidCashier paid = new PaidCashier()) {
      member.callAlipayAppPay("order=2");
      waitFor(() -> activity.getString(R.string.alipay_order_payment_success).equals(lastToast()));
      assertEquals(activity.getString(R.string.alipay_order_payment_success), lastToast());
    }
  }

  @Test
  public void exchangeCentreListsOffersAndTheServerRefusesForWantOfPoints() {
    startAgreed();
    signIn(account, "secret");
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapBtnIntroActivePoints");
    tap(page(0), "onTapBtnExchangeActivePoints");
    // Waits until exactly two offer cards are shown.
    waitFor(() -> findAll(topPage(), ConvertableCard.class).stream().filter(android.view.View::isShown).count() == 2);
    assertTrue(texts(topPage()).contains("永久"));
    assertTrue(texts(topPage()).contains("0"));
    // The first card asks for confirmation. With a fresh account's 0 points, the server refuses
    // and the exchange centre stays on top.
    tap(findAll(topPage(), ConvertableCard.class).stream().filter(android.view.View::isShown).findFirst().get(), "onTapBtnConvert");
    assertTrue(topPage() instanceof PageDialogConfirm);
    tap(topPage(), "onTapConfirm");
    waitFor(() -> "活跃点数不足".equals(lastToast()));
    assertEquals("活跃点数不足", lastToast());
    assertTrue(topPage() instanceof PageConvertCenter);
  }

  @Test
  public void feedbackChecksInputsAndIsSubmitted() {
    startAgreed();
    signIn(account, "secret");
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapContactDeveloper");
    PageFeedback page = (PageFeedback) topPage();
    assertEquals(account, ((EditText) page.findViewById(R.id.feedback_contact_input)).getText().toString());
    // The short text is rejected first. Clearing the prefilled contact then gives the
    // missing-contact toast.
    type(page, R.id.feedback_input, "太短");
    tap(page, "onTapBtnSubmit");
    assertEquals(activity.getString(R.string.please_input_feedback), lastToast());
    type(page, R.id.feedback_contact_input, "");
    tap(page, "onTapBtnSubmit");
    assertEquals(activity.getString(R.string.please_input_feedback_contact), lastToast());
    type(page, R.id.feedback_contact_input, account);
    type(page, R.id.feedback_input, "希望能增加夜间模式，谢谢开发者！");
    tap(page, "onTapBtnSubmit");
    waitFor(() -> topPage() instanceof PageMain);
    assertEquals(activity.getString(R.string.feedback_submitted), lastToast());
  }

  @Test
  public void inviteCopiesTheMessageWithTheAccountLink() {
    startAgreed();
    signIn(account, "secret");
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapInvite");
    tap(topPage(), "onTapBtnInvite");
    // The expected message is the invite text followed by the invite URL ending in the account id.
    // The same string must reach both the clipboard and the visible text field.
    String expected = activity.getString(R.string.invite_msg) + "https://ritter.example/invite/" + StoreManagerAccount.id.get();
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(expected, ((EditText) topPage().findViewById(R.id.invite_msg_text)).getText().toString());
    assertTrue(topPage().findViewById(R.id.invite_msg_text_card).isShown());
    assertEquals(activity.getString(R.string.invite_msg_has_been_copied), lastToast());
  }

  @Test
  public void aboutShowsVersionsLinksAndTheDebugSwitch() {
    startAgreed();
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapAboutRitter");
    PageAbout about = (PageAbout) topPage();
    assertEquals("2.0.1", ((TextView) about.findViewById(R.id.text_app_version)).getText().toString());
    assertEquals("0.0.7", ((TextView) about.findViewById(R.id.text_kernel_version)).getText().toString());
    assertEquals("1", ((TextView) about.findViewById(R.id.text_api_version)).getText().toString());
    tap(about, "onTapTermsOfService");
    assertTrue(topPage() instanceof PageCommonWebView);
    back();
    boolean before = StorePageEditor.debugPannelShow.get();
    // Nine taps leave debugPannelShow as it was, and the tenth flips it. The check is made against
    // the value read before tapping, not a fixed true or false.
    for (int i = 0; i < 9; i++) tap(about, "onTapDebug");
    assertEquals(before, StorePageEditor.debugPannelShow.get());
    tap(about, "onTapDebug");
    assertEquals(!before, StorePageEditor.debugPannelShow.get());
  }
}
