/*
 * Exercises CreateAccount through Screens.submitAdmin. A successful registration writes Admin and
 * Users nodes and opens AccountInfo, while a refused submission starts nothing and leaves its
 * reason in the latest dialog's message.
 */
package com.prilara.hughjarrams.sssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.Map;

public class CreateAccountTest extends Screens {

    /**
     * Counts the children under path, with a missing node counting 0, so a first registration can
     * be compared against an empty Users list.
     */
    static int size(String path) {
        Object node = read(path);
        return node == null ? 0 : ((Map<?, ?>) node).size();
    }

    @Test
    public void registerWritesTheAdminAndOpensAccountInfo() {
        int users = size("Users/Users");
        // The post code "NW1 1.AA" loses its space and dot, becoming the "NW11AA" that keys the
        // Admin node and fills the intent's postCode extra.
        Intent info = register("new@hill.test", "NW1 1.AA");
        assertEquals(AccountInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("NW11AA", info.getStringExtra("postCode"));
        Map<?, ?> admins = (Map<?, ?>) read("Admin/NW11AA");
        Map<?, ?> admin = (Map<?, ?>) admins.values().iterator().next();
        assertEquals("new@hill.test", admin.get("Email"));
        assertEquals("Hill School", admin.get("Organisation"));
        assertEquals(users + 1, size("Users/Users"));

        // The same email in different case, under a new post code: no activity starts, so register
        // returns null.
        assertNull(register("New@Hill.test", "NW2 2AA"));
        assertEquals("An account already exists with this email address. Please either login with "
                + "this email address or register a new one.", message());

        CreateAccount screen = start(CreateAccount.class, new Intent());
        click(screen, R.id.btnCancel);
        opened(screen, OpeningScreen.class);
    }

    /**
     * Asserts nothing was opened and returns the refusal shown in the dialog.
     */
    String submit(String password, String confirm, String email, String postCode) {
        assertNull(shadowOf(submitAdmin(email, postCode, password, confirm)).getNextStartedActivity());
        return message();
    }

    @Test
    public void checksRunInOrderAndATakenPostCodeIsRefused() {
        // "five5" has only 5 characters, so the length message wins even though the confirmation
        // differs and the email is empty; the next two calls then reach the match check and the
        // completeness check.
        assertEquals("Passwords must contain a minimum of 6 characters",
                submit("five5", "other", "", "CK1 1AA"));
        assertEquals("Passwords must match", submit("secret1", "secret2", "", "CK1 1AA"));
        assertEquals("Please complete all of the registration fields",
                submit("secret1", "secret1", "", "CK1 1AA"));

        register("first@hill.test", "CK2 2AA");
        int users = size("Users/Users");
        // "CK2.2AA" reduces to the CK22AA registered above, so it is refused without adding an
        // admin or user; the last assertion shows the same email still registers under a free post
        // code.
        assertEquals("An account for this school already exists in the system",
                submit("secret1", "secret1", "second@hill.test", "CK2.2AA"));
        assertEquals(1, size("Admin/CK22AA"));
        assertEquals(users, size("Users/Users"));
        assertEquals(AccountInfo.class.getName(),
                register("second@hill.test", "CK3 3AA").getComponent().getClassName());
    }
}
