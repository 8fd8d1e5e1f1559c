package com.prilara.hughjarrams.sssq;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import checkfront.BookingServer;

/** What the tests share: the screens driven as a user would, over the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    static BookingServer bookings;

    @Before
    public void pointBookingsHere() throws Exception {
        if (bookings == null) {
            bookings = new BookingServer((String) read("Organisation/Safeguarding/CFK"),
                    (String) read("Organisation/Safeguarding/CFS"));
        }
        db().child("Organisation/Safeguarding/CFU").setValue(bookings.url());
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static Object read(String path) {
        Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The intent that activity started last, checked to open screen. */
    static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Presses the dialog's positive button: OK, or Yes where it asks. */
    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills in CreateAccount and submits it. */
    static CreateAccount submitAdmin(String email, String postCode, String password, String confirm) {
        CreateAccount screen = start(CreateAccount.class, new Intent());
        type(screen, R.id.editTextFirstName, "Ann");
        type(screen, R.id.editTextSurname, "Admin");
        type(screen, R.id.editTextEmail, email);
        type(screen, R.id.editTextOrganisation, "Hill School");
        type(screen, R.id.editTextPostCode, postCode);
        type(screen, R.id.editTextPassword, password);
        type(screen, R.id.editTextConfirmPassword, confirm);
        click(screen, R.id.btn_submit);
        return screen;
    }

    /** Registers an admin through CreateAccount and returns the AccountInfo intent it starts. */
    static Intent register(String email, String postCode) {
        return shadowOf(submitAdmin(email, postCode, "secret1", "secret1")).getNextStartedActivity();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Gives the booking stand-in a booking; meta holds the licence quantity fields. */
    static void booking(String code, String email, long created, String meta) {
        bookings.add(code, "{\"host_id\":\"sssq\",\"booking\":{\"customer_email\":\"" + email
                + "\",\"created_date\":" + created + ",\"customer_name\":\"Ann Admin\","
                + "\"customer_postal_zip\":\"AB1 2.CD\",\"customer_region\":\"North\","
                + "\"meta\":{\"company_user_id\":\"Hill School\"," + meta + "},"
                + "\"items\":{\"1\":{\"name\":\"Safeguarding licences\"}}}}");
    }

    /** Redeems code on the admin's AccountInfo and waits, at most 5 s, for its licence. */
    static AccountInfo redeem(Intent accountInfo, String code) throws InterruptedException {
        return redeem(start(AccountInfo.class, accountInfo), code);
    }

    /** Redeems code on this AccountInfo screen and waits, at most 5 s, for its licence. */
    static AccountInfo redeem(AccountInfo screen, String code) throws InterruptedException {
        click(screen, R.id.btn_redeem_packages);
        ((EditText) shadowOf(dialog()).getView()).setText(code);
        ok();
        for (int i = 0; i < 250 && read("Licence/" + code.toUpperCase()) == null; i++) {
            Thread.sleep(20);
        }
        return screen;
    }

    /**
     * An admin of its own redeems a booking of quantity licences made on created; returns the
     * admin's AccountInfo intent.
     */
    static Intent licence(String code, long created, int quantity) throws InterruptedException {
        String email = code.toLowerCase() + "@hill.test";
        booking(code, email, created, "\"total_licences\":\"" + quantity + "\"");
        Intent accountInfo = register(email, code);
        redeem(accountInfo, code);
        return accountInfo;
    }

    /** StartActivity, the button pressed, and the QuizSelector it opens 5 s later. */
    static QuizSelector selector(int button) {
        StartActivity startScreen = start(StartActivity.class, new Intent());
        click(startScreen, button);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return start(QuizSelector.class, opened(startScreen, QuizSelector.class));
    }

    /** The first demo quiz, DEMO1, as QuizSelector opens it. */
    static QuestionView demoQuiz() {
        QuizSelector selector = selector(R.id.free_demo_button);
        click(selector, R.id.btn_submit);
        return start(QuestionView.class, opened(selector, QuestionView.class));
    }
}
