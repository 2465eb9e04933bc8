/*
 * Walks the sign-up, sign-in, password-reset and third-party binding screens against the test
 * server. Whether someone is signed in is read from the id and token that PersonPre stores, and
 * the server's account records are checked too. Any code meant to succeed is read back from the
 * server as the last one it sent, after waiting for it to exist. On the server a phone number is
 * kept with 0086 put in front of the number typed, while an email address is kept as typed.
 * loginScreen opens the pre-login screen and follows one of its sign-in options to LoginActivity.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.login.AccountBindingActivity;
import com.calmenia.biblevip.login.FindPassActivity;
import com.calmenia.biblevip.login.LoginActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.login.SignUpActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;

import stubserver.StubServer;

/** Signing up, in and out. */
public class LoginTest extends MineTestBase {

    @Test
    public void signUpFromTheMeTabThenLogOut() throws Exception {
        // Each test starts on fresh storage, so the Me tab opens signed out and offers the login
        // entry.
        MainActivity main = openMine();
        tap(main.findViewById(R.id.login_text));
        tap(followTo(PreLoginActivity.class).findViewById(R.id.sign_up));
        SignUpActivity signUp = followTo(SignUpActivity.class);
        type(signUp, R.id.account_input, "psalmist7");
        type(signUp, R.id.password_input, "still-waters");
        // Shown and hidden again, the password is masked again.
        tap(signUp.findViewById(R.id.pass_can_see));
        tap(signUp.findViewById(R.id.pass_can_see));
        assertTrue(((TextView) signUp.findViewById(R.id.password_input)).getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(signUp.findViewById(R.id.sign_up_tv));
        // An empty stored user id means signed out; once sign-up completes, it signs the new
        // account in and the id fills.
        waitUntil(() -> !PersonPre.getUserID().isEmpty());
        // The account name typed at sign-up becomes the nickname on the server.
        assertEquals("psalmist7", server.accounts.byId(PersonPre.getUserID()).info.get("nickName").getAsString());

        tap(main.findViewById(R.id.setting));
        SettingActivity settings = followTo(SettingActivity.class);
        tap(settings.findViewById(R.id.logout));
        // Logging out asks for confirmation, and lin_right is the button that confirms it.
        tap(dialog().findViewById(R.id.lin_right));
        waitUntil(() -> PersonPre.getUserID().isEmpty());
        // Logging out clears the stored token to an empty string as well as the id.
        assertEquals("", PersonPre.getUserToken());
    }

    /** A wrong code shows the server's message and signs nobody in; the code sent signs in. */
    @Test
    public void logInByPhoneAndCode() throws Exception {
        LoginActivity login = loginScreen(R.id.phone_login);
        tap(login.findViewById(R.id.get_code));
        // With no number typed, asking for a code shows a local error and sends nothing.
        assertEquals(str(R.string.phone_not_null), text(login, R.id.error_notice));

        type(login, R.id.account_input, "13800000001");
        tap(login.findViewById(R.id.get_code));
        waitUntil(() -> server.accounts.lastCode("008613800000001") != null);
        String code = server.accounts.lastCode("008613800000001");
        // Types a code sure to differ from the one sent: if the server sent 1234, 4321 is typed,
        // otherwise 1234.
        type(login, R.id.password_input, code.equals("1234") ? "4321" : "1234");
        tap(login.findViewById(R.id.login_button));
        waitUntil(() -> login.findViewById(R.id.error_notice_rl).getVisibility() == View.VISIBLE);
        // The error shown is the server's own message, not an app string.
        assertEquals("wrong code", text(login, R.id.error_notice));
        assertEquals("", PersonPre.getUserID());

        type(login, R.id.password_input, code);
        tap(login.findViewById(R.id.login_button));
        // Phone 13800000001 belongs to account 100001, so the right code signs that account in.
        waitUntil(() -> "100001".equals(PersonPre.getUserID()));
    }

    @Test
    public void logInByEmail() throws Exception {
        LoginActivity login = loginScreen(R.id.email_login);
        // The address itself is the server's key for its code, with no prefix added.
        type(login, R.id.account_input, "reader01@example.org");
        tap(login.findViewById(R.id.get_code));
        waitUntil(() -> server.accounts.lastCode("reader01@example.org") != null);
        type(login, R.id.password_input, server.accounts.lastCode("reader01@example.org"));
        tap(login.findViewById(R.id.login_button));
        waitUntil(() -> "100001".equals(PersonPre.getUserID()));
    }

    /** The forgotten password is set anew by a phone code, and the account then signs in with it. */
    @Test
    public void findTheForgottenPasswordThenLogInByAccount() throws Exception {
        LoginActivity login = loginScreen(R.id.account_login);
        tap(login.findViewById(R.id.forget_password_tv));
        FindPassActivity find = followTo(FindPassActivity.class);
        type(find, R.id.phone_input, "13800000001");
        tap(find.findViewById(R.id.get_code));
        waitUntil(() -> server.accounts.lastCode("008613800000001") != null);
        type(find, R.id.code_input, server.accounts.lastCode("008613800000001"));
        type(find, R.id.new_pass, "morning-light");
        tap(find.findViewById(R.id.find_back));
        // The reset screen closes itself once the server has accepted the new password.
        waitUntil(find::isFinishing);

        type(login, R.id.account_input, "reader01");
        // The old password now fails, which shows the reset changed it on the server.
        type(login, R.id.password_input, "grace2024");
        tap(login.findViewById(R.id.login_button));
        waitUntil(() -> login.findViewById(R.id.error_notice_rl).getVisibility() == View.VISIBLE);
        assertEquals("", PersonPre.getUserID());
        type(login, R.id.password_input, "morning-light");
        tap(login.findViewById(R.id.login_button));
        waitUntil(() -> "100001".equals(PersonPre.getUserID()));
    }

    /** By email, a reset without a new password is refused and the old password stays. */
    @Test
    public void findThePasswordByEmailWithoutANewOne() throws Exception {
        tap(loginScreen(R.id.account_login).findViewById(R.id.forget_password_tv));
        FindPassActivity find = followTo(FindPassActivity.class);
        // Switches the reset to email; the same phone_input field then takes an address.
        tap(find.findViewById(R.id.change_password_method));
        type(find, R.id.phone_input, "reader01@example.org");
        tap(find.findViewById(R.id.get_code));
        waitUntil(() -> server.accounts.lastCode("reader01@example.org") != null);
        type(find, R.id.code_input, server.accounts.lastCode("reader01@example.org"));
        // No new password was typed, so the screen refuses with a toast and sends no reset.
        tap(find.findViewById(R.id.find_back));
        assertEquals(str(R.string.find_pwd_input_pwd_tip), toast());
        // Signing in from another client with the MD5 of the old password still answers 200, so
        // the password is unchanged on the server.
        assertEquals(200, call("getPostV2Login", "uid", "reader01", "pwd", StubServer.md5("grace2024")).get("code").getAsInt());
    }

    /** A WeChat id the server doesn't know is registered against a phone, which signs in. */
    @Test
    public void registerAThirdPartyAccountAgainstAPhone() throws Exception {
        PreLoginActivity pre = start(new Intent(app, PreLoginActivity.class));
        tap(pre.findViewById(R.id.wechat_login));
        // The first third-party choice only shows its notice toast and signs nobody in.
        assertEquals(str(R.string.no_we_chat_notice), toast());
        // With the agreement unticked, agreeing in the dialog goes on with the sign-in chosen.
        tap(pre.findViewById(R.id.agree));
        tap(pre.findViewById(R.id.qq_login));
        // The agreement dialog's confirm button both accepts the agreement and carries on with the
        // second third-party choice.
        tap(dialog().findViewById(R.id.agree_confirm));
        // The toast follows the dialog's action, so this waits instead of asserting at once.
        waitUntil(() -> str(R.string.no_qq_notice).equals(toast()));

        // Opens the binding screen directly with a third-party registration the server has no
        // account for: a type, an external id and a name.
        Intent unbound = new Intent(app, AccountBindingActivity.class)
                .putExtra("thirdRegisterDto", "{\"type\":1,\"id\":\"wx-openid-7\",\"name\":\"Lydia\"}");
        AccountBindingActivity bind = start(unbound);
        tap(bind.findViewById(R.id.bind_phone_button));
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.account_input)).setText("13800000001");
        tap(d.findViewById(R.id.get_code));
        waitUntil(() -> server.accounts.lastCode("008613800000001") != null);
        ((TextView) d.findViewById(R.id.password_input)).setText(server.accounts.lastCode("008613800000001"));
        // Associating with the verified phone's account signs in as 100001.
        tap(d.findViewById(R.id.associate));
        waitUntil(() -> "100001".equals(PersonPre.getUserID()));
        // The external id is stored on that account under wxid.
        assertEquals("wx-openid-7", server.accounts.byId("100001").info.get("wxid").getAsString());
    }

    /**
     * way is the view id of one of the pre-login screen's sign-in options.
     */
    private LoginActivity loginScreen(int way) throws Exception {
        PreLoginActivity pre = start(new Intent(app, PreLoginActivity.class));
        tap(pre.findViewById(way));
        return followTo(LoginActivity.class);
    }
}
