/*
 * Exercises the account-safety screen, reached from the Me tab's settings: password change, phone
 * and email binding by verification code, the WeChat and QQ states, and account deletion. Each
 * test signs in through accountSafety and acts on that screen and its child screens. It checks
 * both the masked values shown and the server's account data. Codes come from the server's record
 * of the last code sent to a target, so withCode must request one through the UI before reading
 * it.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.login.AccountDeleteActivity;
import com.calmenia.biblevip.login.AccountSetsActivity;
import com.calmenia.biblevip.login.BindUnbindActivity;
import com.calmenia.biblevip.login.ChangePassActivity;

import org.junit.Test;

import stubserver.StubServer;

/** Account safety, from the Me tab's settings. */
public class AccountSafetyTest extends MineTestBase {

    @Test
    public void changePasswordAndPhone() throws Exception {
        AccountSetsActivity sets = accountSafety();
        // Waiting for the masked number confirms that the account info has loaded before any row
        // is tapped.
        waitUntil(() -> "138****0001".equals(text(sets, R.id.phone_value_tv)));

        tap(sets.findViewById(R.id.change_password_ll));
        ChangePassActivity pass = followTo(ChangePassActivity.class);
        type(pass, R.id.old_pass, "not-my-pass");
        type(pass, R.id.new_pass, "green-pastures");
        tap(pass.findViewById(R.id.confirm_change));
        // A wrong old password is refused with the error_1000 toast and the screen stays open, so
        // the new password typed earlier is still in its field for the retry.
        waitUntil(() -> str(R.string.error_1000).equals(toast()));
        type(pass, R.id.old_pass, "grace2024");
        tap(pass.findViewById(R.id.confirm_change));
        waitUntil(pass::isFinishing);
        // Logging in on the server with the MD5 of the new password and getting code 200 shows the
        // change reached the server, not only the screen.
        assertEquals(200, call("getPostV2Login", "uid", "reader01", "pwd", StubServer.md5("green-pastures")).get("code").getAsInt());

        // A new phone: the old one is unbound by a code sent to it, the new one bound by its own.
        unbindPhone(sets, "008613800000001");

        tap(sets.findViewById(R.id.phone_ll));
        BindUnbindActivity bind = followTo(BindUnbindActivity.class);
        type(bind, R.id.account_input, "13900000009");
        withCode(bind, "008613900000009");
        tap(bind.findViewById(R.id.bind_button));
        result(sets, bind);
        waitUntil(() -> "139****0009".equals(text(sets, R.id.phone_value_tv)));
    }

    @Test
    public void emailWeChatQqAndDeletion() throws Exception {
        // Giving the account a WeChat id before sign-in makes the WeChat row start as bound,
        // showing the unbind label checked below.
        server.accounts.byId("100001").info.addProperty("wxid", "wx-openid-1");
        AccountSetsActivity sets = accountSafety();
        waitUntil(() -> "re****01@example.org".equals(text(sets, R.id.email_value_tv)));

        tap(sets.findViewById(R.id.email_ll));
        BindUnbindActivity unbind = followTo(BindUnbindActivity.class);
        withCode(unbind, "reader01@example.org");
        tap(unbind.findViewById(R.id.bind_button));
        // The first unbind attempt is made without ticking the agreement box and must be refused
        // with this toast before the tick and the second tap.
        waitUntil(() -> str(R.string.agree_unbind_account_notice).equals(toast()));
        tap(unbind.findViewById(R.id.account_unbind_check));
        tap(unbind.findViewById(R.id.bind_button));
        result(sets, unbind);
        waitUntil(() -> text(sets, R.id.email_value_tv).isEmpty());
        tap(sets.findViewById(R.id.email_ll));
        BindUnbindActivity bind = followTo(BindUnbindActivity.class);
        type(bind, R.id.account_input, "lydia@example.org");
        withCode(bind, "lydia@example.org");
        tap(bind.findViewById(R.id.bind_button));
        result(sets, bind);
        waitUntil(() -> "ly*ia@example.org".equals(text(sets, R.id.email_value_tv)));

        // WeChat and QQ can't be bound on this device; the WeChat id bound before is unbound.
        tap(sets.findViewById(R.id.bind_qq_state));
        waitUntil(() -> str(R.string.no_qq_notice).equals(toast()));
        assertEquals(str(R.string.unbind), text(sets, R.id.bind_wechat_state));
        tap(sets.findViewById(R.id.bind_wechat_state));
        confirm();
        waitUntil(() -> str(R.string.bind).equals(text(sets, R.id.bind_wechat_state)));
        // Unbinding must remove the wxid property from the server's account, not just relabel the
        // button.
        assertFalse(server.accounts.byId("100001").info.has("wxid"));
        tap(sets.findViewById(R.id.bind_wechat_state));
        waitUntil(() -> str(R.string.no_we_chat_notice).equals(toast()));
    }

    /** A phone outside +86 is unbound by a code sent to it with its own area code. */
    @Test
    public void unbindAPhoneOutsideChina() throws Exception {
        AccountSetsActivity sets = accountSafety("100002");
        waitUntil(() -> "202****102".equals(text(sets, R.id.phone_value_tv)));
        unbindPhone(sets, "0012025550102");
    }

    /** An email whose name is one letter shows whole. */
    @Test
    public void oneLetterEmail() throws Exception {
        String email = "a@example.org";
        // Binds the email directly through the server calls the app uses. A code is requested with
        // a ticket made by hashing the email plus a fixed string twice. The email is then bound
        // with a fresh login token and the last code sent to that address.
        call("getEmailCode", "email", email, "ticket", StubServer.md5(StubServer.md5(email + "cn.com.zny.bible")));
        call("getPostV2BindEmail", "userId", "100002", "token", server.accounts.login(server.accounts.byId("100002")),
                "email", email, "code", server.accounts.lastCode(email));
        AccountSetsActivity sets = accountSafety("100002");
        waitUntil(() -> email.equals(text(sets, R.id.email_value_tv)));
    }

    /** Deleting the account is asked for, then cancelled. */
    @Test
    public void deleteTheAccountThenCancel() throws Exception {
        AccountSetsActivity sets = accountSafety();
        // A non-empty account value means the account has loaded, so the deletion screen opens
        // with data.
        waitUntil(() -> !text(sets, R.id.account_value_tv).isEmpty());
        tap(sets.findViewById(R.id.delete_account_ll));
        AccountDeleteActivity delete = followTo(AccountDeleteActivity.class);
        tap(delete.findViewById(R.id.account_delete_check));
        tap(delete.findViewById(R.id.delete_button));
        confirm();
        // Confirming the request turns the button into its cancel label, and confirming the cancel
        // below turns it back.
        waitUntil(() -> str(R.string.cancel_apply).equals(text(delete, R.id.delete_button)));
        tap(delete.findViewById(R.id.delete_button));
        confirm();
        waitUntil(() -> str(R.string.account_delete_button).equals(text(delete, R.id.delete_button)));
    }

    /**
     * Defaults to account 100001, whose phone and email the other tests expect.
     */
    private AccountSetsActivity accountSafety() throws Exception {
        return accountSafety("100001");
    }

    private AccountSetsActivity accountSafety(String userId) throws Exception {
        signIn(userId);
        MainActivity main = openMine();
        tap(main.findViewById(R.id.setting));
        tap(followTo(SettingActivity.class).findViewById(R.id.account_safe));
        return followTo(AccountSetsActivity.class);
    }

    /** Asks for a code sent to the phone or email, and types it as its owner reads it. */
    private void withCode(Activity screen, String to) throws Exception {
        tap(screen.findViewById(R.id.get_code));
        // The get-code button turning disabled is taken as the sign that the code was requested,
        // so the server holds a code for the target before it is read.
        waitUntil(() -> !screen.findViewById(R.id.get_code).isEnabled());
        type(screen, R.id.password_input, server.accounts.lastCode(to));
    }

    /** Unbinds the account's phone by the code sent to it (area code and number). */
    private void unbindPhone(AccountSetsActivity sets, String sentTo) throws Exception {
        tap(sets.findViewById(R.id.phone_ll));
        BindUnbindActivity unbind = followTo(BindUnbindActivity.class);
        // sentTo is written as 00, then the country code, then the number, which is how the server
        // records where a code went, for example 0086 before a mainland number.
        withCode(unbind, sentTo);
        tap(unbind.findViewById(R.id.account_unbind_check));
        tap(unbind.findViewById(R.id.bind_button));
        result(sets, unbind);
        waitUntil(() -> text(sets, R.id.phone_value_tv).isEmpty());
    }
}
