/*
 * Checks sign-in rules through the login screen, which is reached from the pre-login screen by the
 * button chosen in loginScreen. One test shows that a bad account and then a bad password are each
 * reported locally and leave no user stored. The other requests an email code, reads it from the
 * stub's accounts, signs in with it, clears the stored user, and then shows that the same code is
 * refused.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.login.LoginActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;

/** The rules that signing in rests on: what is checked before asking, codes. */
public class SignInRulesTest extends MineTestBase {

    @Test
    public void accountAndPasswordAreCheckedBeforeTheServerIsAsked() throws Exception {
        LoginActivity login = loginScreen(R.id.account_login);
        // The account is bad, so the account notice shows even though a password is typed.
        type(login, R.id.account_input, "ab");
        type(login, R.id.password_input, "grace2024");
        tap(login.findViewById(R.id.login_button));
        assertEquals(str(R.string.please_input_account_notice), text(login, R.id.error_notice));
        type(login, R.id.account_input, "reader01");
        // Now that the account passes, the shorter password gets the password notice.
        type(login, R.id.password_input, "grace");
        tap(login.findViewById(R.id.login_button));
        assertEquals(str(R.string.please_input_password_notice), text(login, R.id.error_notice));
        // The user ID is still empty, so neither attempt signed anyone in.
        assertEquals("", PersonPre.getUserID());
    }

    /** A code signs in once: the same code, read again, is refused. */
    @Test
    public void aCodeIsUsedUp() throws Exception {
        LoginActivity login = loginScreen(R.id.email_login);
        type(login, R.id.account_input, "reader02@example.org");
        tap(login.findViewById(R.id.get_code));
        // The button is disabled once the code request has gone out, so only after that can the
        // code be read from the stub.
        waitUntil(() -> !login.findViewById(R.id.get_code).isEnabled());
        String code = server.accounts.lastCode("reader02@example.org");
        type(login, R.id.password_input, code);
        tap(login.findViewById(R.id.login_button));
        waitUntil(() -> "100002".equals(PersonPre.getUserID()));

        // Clearing the stored user ID acts as signing out, so the second attempt starts without a
        // session.
        PersonPre.saveUserId("");
        LoginActivity again = loginScreen(R.id.email_login);
        type(again, R.id.account_input, "reader02@example.org");
        type(again, R.id.password_input, code);
        tap(again.findViewById(R.id.login_button));
        // The error row becomes visible only when the server refuses the reused code.
        waitUntil(() -> again.findViewById(R.id.error_notice_rl).getVisibility() == View.VISIBLE);
        assertEquals("", PersonPre.getUserID());
    }

    /**
     * way is the view ID of the button on the pre-login screen that picks the login method.
     */
    private LoginActivity loginScreen(int way) throws Exception {
        PreLoginActivity pre = start(new Intent(app, PreLoginActivity.class));
        tap(pre.findViewById(way));
        return followTo(LoginActivity.class);
    }
}
