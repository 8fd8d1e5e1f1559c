/*
 * Drives the admin login screen: logging in, refusing bad input, the forgotten-password dialog and
 * the link to registration. Each case is checked by the activity started, the toast shown or the
 * dialog message.
 */
package com.prilara.hughjarrams.sssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OpeningScreenTest extends Screens {

    OpeningScreen login(String email, String password) {
        OpeningScreen screen = start(OpeningScreen.class, new Intent());
        type(screen, R.id.editTextEmail, email);
        type(screen, R.id.editTextPassword, password);
        click(screen, R.id.btn_login);
        return screen;
    }

    @Test
    public void logInOpensAccountInfoWithTheEmail() {
        register("login@hill.test", "LG1 1AA");
        // A padded, mixed-case email still matches the registered one, and the email extra comes
        // out trimmed and lower-cased.
        OpeningScreen screen = login(" Login@Hill.test ", "secret1");
        assertEquals("login@hill.test", opened(screen, AccountInfo.class).getStringExtra("email"));
    }

    @Test
    public void logInRefusesAWrongPasswordAndIgnoresAnEmptyField() {
        register("wrong@hill.test", "LG2 2AA");
        OpeningScreen screen = login("wrong@hill.test", "secret2");
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Clears the earlier toast so that the null check below sees only what an empty password
        // produces, which is no toast at all.
        ShadowToast.reset();
        screen = login("wrong@hill.test", "");
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsAResetOrSaysHowToUseIt() {
        register("forgot@hill.test", "LG3 3AA");
        OpeningScreen screen = start(OpeningScreen.class, new Intent());
        // With the email field empty the button only explains how to use it; once an email is
        // typed, here in mixed case, it sends the reset.
        click(screen, R.id.btn_forgot_password);
        assertEquals("Please enter your email address. You will be sent a link to reset your password.",
                message());
        ok();
        type(screen, R.id.editTextEmail, "Forgot@hill.test");
        click(screen, R.id.btn_forgot_password);
        assertEquals("A password reset link has been sent to you by email.",
                message());
    }

    @Test
    public void registerOpensCreateAccountAndCancelGoesBack() {
        OpeningScreen screen = start(OpeningScreen.class, new Intent());
        click(screen, R.id.btn_admin);
        opened(screen, CreateAccount.class);
        // This btnCancel belongs to OpeningScreen itself and leads back to StartActivity.
        click(screen, R.id.btnCancel);
        opened(screen, StartActivity.class);
    }
}
