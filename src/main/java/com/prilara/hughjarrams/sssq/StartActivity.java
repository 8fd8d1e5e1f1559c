/*
 * Fills the quiz and licence data that the start screen's three buttons pass on to the next
 * screens. When the activity is created it starts two one-shot Firebase reads. One sorts the
 * entries under Quizzes/Quiz into live and demo lists by their Status. The other reduces each key
 * under Licence to an upper-case four-character prefix mapped back to the full key. The quiz
 * buttons bundle these lists into a QuizSelector intent and launch it after a five-second loading
 * dialog, and the admin button opens OpeningScreen with the organisation details. The listeners
 * and the licence check share state through the activity's fields, and a licence check can read a
 * licence's purchase data, test a one-year expiry and count one redemption.
 */
package com.prilara.hughjarrams.sssq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Main activity to select modes and do some prep work
 */

public class StartActivity extends AppCompatActivity  {

    Button takeQuizButton, freeDemoButton, adminButton;
    /**
     * licCode and licenceLong both end up holding the last licence key read by ChopLicence, and
     * CheckLicence passes licCode to CheckExpiry.
     */
    String action = "", licCode = "", licenceLong = "", licenceKey = "";
    ArrayList<String> licenceLongKeys = new ArrayList<>();
    ArrayList<String> licenceKeys = new ArrayList<>();
    /**
     * Maps each upper-case prefix to its full key; two keys with the same prefix, such as "abcd12"
     * and "ABCD99", give "ABCD" twice in licenceKeys, but codeDict keeps only the one read last.
     */
    Map<String, String> codeDict = new HashMap<>();
    /**
     * Dates are in seconds since the epoch, because CheckExpiry subtracts them from the current
     * time in seconds; selectedDate is the value it tests.
     */
    long purchaseDate = 0, selectedDate = 0, numPurchased = 0, numRedeemed = 0;
    String organisation = "";
    String postCode = "";
    String region = "";
    /**
     * Starts false, becomes true only when CheckLicence redeems a licence, and every OK dialog
     * sets it back to false.
     */
    boolean confirmed;
    ArrayList<QzName> liveQuizList = new ArrayList<>();
    ArrayList<QzName> demoQuizList = new ArrayList<>();
    ArrayList<String> liveQuizListString = new ArrayList<>();
    ArrayList<String> demoQuizListString = new ArrayList<>();
    /**
     * Both references point at the database root; the child paths are chosen at each read.
     */
    DatabaseReference quizDatabase = FirebaseDatabase.getInstance().getReference();
    DatabaseReference licenceDatabase = FirebaseDatabase.getInstance().getReference();
    ArrayList<String>qList = new ArrayList<>();

    /**
     * OnCreate
     * @param savedInstanceState if there's an instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        // Both reads return at once and fill the lists later on the main thread, so the lists may
        // still be empty when a button is pressed.
        GetQuizNames();
        ChopLicence(); // create a list of the licences with the first 4 characters

        takeQuizButton = findViewById(R.id.take_quiz_button);
        freeDemoButton = findViewById(R.id.free_demo_button);
        adminButton = findViewById(R.id.admin_button);

        takeQuizButton.setOnClickListener(v -> TakeQuizButtonPressed());
        freeDemoButton.setOnClickListener(v -> FreeDemoButtonPressed());
        adminButton.setOnClickListener(v -> AdminButtonPressed());
    }

    /**
     * Handle click of the admin button
     */
    private void AdminButtonPressed() {

        action = "admin";
        Intent admin = new Intent(StartActivity.this, OpeningScreen.class);
        Bundle b1 = new Bundle();
        // These three values stay empty strings unless CheckLicence has already copied them from a
        // licence record.
        b1.putString("postCode", postCode);
        b1.putString("org", organisation);
        b1.putString("region", region);
        admin.putExtras(b1);
        startActivity(admin);
    }

    /**
     * Handle click of the demo button
     */
    private void FreeDemoButtonPressed() {

        action = "demo";
        final Intent qSel = new Intent(StartActivity.this, QuizSelector.class);
        Bundle b1 = new Bundle();
        b1.putString("action", action);
        b1.putBoolean("confirmed", confirmed);
        // "ql" carries the display strings and "qzList" the QzName objects, which must be
        // Parcelable for putParcelableArrayListExtra.
        b1.putSerializable("ql", demoQuizListString);
        qSel.putParcelableArrayListExtra("qzList", demoQuizList);
        qSel.putExtras(b1);

        final AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        // The dialog cannot be cancelled, so only its OK button closes it, and pressing OK also
        // clears confirmed.
        builder.setCancelable(false);
        builder.setTitle("Loading quizzes");
        builder.setMessage("Please wait a few seconds while the quizzes load");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                confirmed = false;
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

        // The no-argument Handler posts to this thread's looper, so QuizSelector starts 5000 ms
        // later whether or not the dialog was dismissed or the reads have finished; each press
        // posts another launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(qSel);
            }
        }, 5000);
    }

    /**
     * Handle click of the take quiz button
     */
    private void TakeQuizButtonPressed() {

        action = "quiz";
        final Intent quizSelector = new Intent(StartActivity.this, QuizSelector.class);
        Bundle b1 = new Bundle();
        // The cast compiles because HashMap implements Serializable.
        b1.putSerializable("codeDict", (Serializable) codeDict);
        b1.putString("action", action);
        b1.putSerializable("licenceKeys", licenceKeys);
        b1.putSerializable("ql", liveQuizListString);
        quizSelector.putParcelableArrayListExtra("qzList", liveQuizList);
        quizSelector.putExtras(b1);

        final AlertDialog.Builder builder  = new AlertDialog.Builder(StartActivity.this);
        builder.setCancelable(false);
        builder.setTitle("Loading quizzes");
        builder.setMessage("Please wait a few seconds while the quizzes load");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                confirmed = false;
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(quizSelector);
            }
        }, 5000);
    }


    /**
     * Break down the Licence info into separate parts
     */
    private void ChopLicence() {

        // A single-value listener reads the Licence node once and is then removed.
        licenceDatabase.child("/Licence").addListenerForSingleValueEvent (new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only each child's key is used here; the licence record under it is read later by
                // CheckLicence.
                for (DataSnapshot selectSnapshot : dataSnapshot.getChildren()) {

                    licCode = selectSnapshot.getKey();
                    licenceLong = selectSnapshot.getKey();
                    licenceLongKeys.add(licenceLong);

                    // A key shorter than four characters makes substring throw
                    // StringIndexOutOfBoundsException; "ab12xyz" gives "ab12" and then "AB12".
                    String result = licCode.substring(0, 4);
                    licenceKey = result.toUpperCase();
                    licenceKeys.add(licenceKey);
                    codeDict.put(licenceKey, licenceLong);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Check Licence information and make valid or invalid
     * @param selected Licence info from the selected licence
     */
    private void CheckLicence(final String selected) {

        DatabaseReference licDatabase = FirebaseDatabase.getInstance().getReference();

        // Each child under Licence/<selected> is treated as one record holding the purchase
        // fields.
        licDatabase.child("Licence/" + selected).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot selectSnapshot : dataSnapshot.getChildren()) {

                    // A field is copied only when present, so a missing field keeps whatever an
                    // earlier child or an earlier call stored.
                    if (selectSnapshot.child("/PurchaseDate").getValue() != null) {

                        // Firebase returns whole numbers as Long, which is why the cast is to
                        // Long.
                        purchaseDate = (Long) selectSnapshot.child("/PurchaseDate").getValue();
                        selectedDate = purchaseDate;
                    }

                    if (selectSnapshot.child("/NumberPurchased").getValue() != null) {

                        numPurchased = (Long) selectSnapshot.child("/NumberPurchased").getValue();
                    }

                    if (selectSnapshot.child("/NumberRedeemed").getValue() != null) {

                        numRedeemed = (Long) selectSnapshot.child("/NumberRedeemed").getValue();
                    }

                    if (selectSnapshot.child("/Organisation").getValue() != null) {

                        organisation = (String)selectSnapshot.child("/Organisation").getValue();
                    }

                    if (selectSnapshot.child("/PostCode").getValue() != null) {

                        postCode = (String)selectSnapshot.child("/PostCode").getValue();
                    }

                    if (selectSnapshot.child("/Region").getValue() != null) {

                        region = (String)selectSnapshot.child("/Region").getValue();
                    }

                    // The expiry test runs once for each child, after that child's PurchaseDate
                    // has been copied into selectedDate.
                    if (!CheckExpiry(licCode)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Licence Expired");
                        builder.setMessage("Please speak to your administrator");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                confirmed = false;
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } else {

                        // With 10 purchased and 9 redeemed, 9 + 1 <= 10 passes and the count
                        // becomes 10; on the next check 11 <= 10 fails and the "all used" dialog
                        // is shown.
                        if (numRedeemed + 1 <= numPurchased) {

                            numRedeemed = numRedeemed + 1;
                            // The new count is written to Licence/<selected>/NumberRedeemed.
                            licDatabase.child("Licence/" + selected + "/NumberRedeemed").setValue(numRedeemed);
                            confirmed = true;
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("All licences for this code have been used");
                            builder.setMessage("Please speak to your administrator");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    confirmed = false;
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Get quiznames and statuses from the database and prepare lists of them
     */
    private void GetQuizNames() {

        quizDatabase.child("Quizzes/Quiz").addListenerForSingleValueEvent(new ValueEventListener() {

            // These fields belong to the listener and are overwritten on each pass through the
            // loop.
            String qName = "", qCode = "", qStatus = "";

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot selectSnapshot : dataSnapshot.getChildren()) {

                    if (selectSnapshot.child("/QuizName").getValue() != null) {

                        qName = (String) selectSnapshot.child("/QuizName").getValue();
                    } else {
                        // a quiz with no name is still listed, under its own code and status
                        qName = "";
                    }
                    qCode = selectSnapshot.getKey();
                    // Status may be null; putting the literal first in each equals call keeps that
                    // case from throwing, and a quiz whose status is null or any other value goes
                    // in neither list.
                    qStatus = (String) selectSnapshot.child("/Status").getValue();

                    if ("Live".equals(qStatus)) {

                        liveQuizList.add(new QzName(qName, qCode, qStatus));
                    } else {

                        if  ("Demo".equals(qStatus)) {

                            demoQuizList.add(new QzName(qName, qCode, qStatus));
                        } else {

                            if ("Both".equals(qStatus)) {

                                // A "Both" quiz goes into each list as a separate QzName object.
                                liveQuizList.add(new QzName(qName, qCode, qStatus));
                                demoQuizList.add(new QzName(qName, qCode, qStatus));

                            }
                        }
                    }
                }

                // Display strings are built only after every child has been sorted and follow the
                // list order, for example code "Q1" and name "Fractions" give "Q1 Fractions", or
                // "Q1 " for a quiz with no name.
                for (int i = 0; i < liveQuizList.size(); i++) {
                    liveQuizListString.add(liveQuizList.get(i).qCode + " " + liveQuizList.get(i).qName);
                }

                for (int i = 0; i < demoQuizList.size(); i++) {
                    demoQuizListString.add(demoQuizList.get(i).qCode + " " + demoQuizList.get(i).qName);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void DelayLoad() {

    }

    /**
     * Check whether the licence has expired or not
     * @param i1 the licence info
     * @return whether licence is valid or not
     */
    private boolean CheckExpiry(String i1) {

        boolean valid = false;
        Long diff;
        // Current time converted from milliseconds to whole seconds since the epoch.
        Long newTime = ((new Date()).getTime())/1000L;
        Long threshold = 31536000L; // one year in seconds
        long selectedLong;

        selectedLong = selectedDate;
        diff = newTime - selectedLong;
        // If selectedDate is exactly 31536000 seconds before now, diff equals the threshold and
        // the licence counts as valid; one second later it does not. A selectedDate still at 0
        // gives a diff of decades, so the result is false.
        if (diff <= threshold) {

            valid = true;
        }
        return valid;
    }
}
