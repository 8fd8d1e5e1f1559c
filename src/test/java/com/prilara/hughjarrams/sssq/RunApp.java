/*
 * Boots the app under Robolectric to show its first screen. It starts a booking server from the
 * CFK and CFS settings, stores that server's URL in CFU, launches the activity the manifest marks
 * as launcher, and prints each visible view with text. The looper is idled before launch so the
 * settings read and the CFU write finish first, and again afterwards so the screen's own loads
 * land before printing.
 */
package com.prilara.hughjarrams.sssq;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;

import checkfront.BookingServer;

/**
 * The start: Robolectric hosts the app as Android would. The database stand-in seeds itself from
 * stubs/data/firebase-seed.json, the booking stand-in listens on loopback and CFU points at it,
 * then the manifest's launcher activity starts and what it shows is printed.
 * Run: mvn -q test -Dtest=RunApp (surefire's normal run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        DatabaseReference settings = FirebaseDatabase.getInstance().getReference()
                .child("Organisation/Safeguarding");
        settings.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    settings.child("CFU").setValue(new BookingServer((String) snapshot.child("CFK").getValue(),
                            (String) snapshot.child("CFS").getValue()).url());
                } catch (IOException e) {
                    // onDataChange cannot throw a checked exception, so a failure to start the
                    // server is rethrown unchecked.
                    throw new UncheckedIOException(e);
                }
            }

            // A failed read is ignored and leaves CFU as it was.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is resolved by name from the launch intent, so whatever the manifest
        // declares is started rather than a fixed class.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println(screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        // An invisible or gone view is skipped together with all its children, so only what is on
        // screen prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so their text prints as well; children are
        // then visited depth-first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
