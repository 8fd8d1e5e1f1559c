/*
 * Lets a user pick a quiz from a spinner, checks the entered password and name against licence
 * data passed in by the launching activity, then loads the chosen quiz's questions from Firebase
 * and opens QuestionView with them. onCreate reads the extras (action, codeDict, licenceKeys, the
 * spinner labels and the parallel QzName list) and records each spinner choice in selectedCode and
 * selectedQuizName. SubmitButtonPressed either takes the demo path through TestUser or looks up
 * the licence through CheckLicence, which uses CheckExpiry and may increase the redeemed count.
 * Both paths end in LoadQuestions, which builds the sorted question list and starts QuestionView
 * only while the shared confirmed flag is still true. Each database read is a single-value
 * listener whose callback runs later, so these steps pass results through the activity's fields
 * rather than through return values.
 */
package com.prilara.hughjarrams.sssq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class QuizSelector extends AppCompatActivity {

    /**
     * Mode taken from the "action" extra: "demo" hides the credential fields and skips the licence
     * and field checks, while "quiz" resolves the password through codeDict.
     */
    String action = "";
    EditText editTextPassword;
    EditText editTextFirstName;
    EditText editTextSurname;
    TextView instructionLabel;
    Button btnSubmit;
    Button btnCancel;
    Spinner quizSpinner;
    /**
     * Licence node key resolved from the password through codeDict, or "ZZZZZZZ" when the password
     * has no entry, which makes CheckLicence skip its expiry and redemption checks.
     */
    String selectedLong = "";
    /**
     * Upper-cased password, or the demo user name, joined by a hyphen to the submit time in
     * milliseconds; passed to QuestionView as "bCode".
     */
    String bookingCode = "";
    /**
     * Quiz key of the spinner choice, taken from quizList at the selected position; used to find
     * the quiz node and its questions.
     */
    String selectedCode = "";
    Quiz selQuiz;
    Quiz quiz;
    Boolean testing = false;
    /**
     * Gate for starting QuestionView: set true at each submit and turned false by any failed
     * check, including checks that arrive later from CheckLicence's callback.
     */
    Boolean confirmed;
    String pwd;
    String fnm;
    String snm;
    /**
     * Maps an upper-cased password to its licence key under Licence/.
     */
    HashMap<String, String> codeDict = new HashMap<>();
    /**
     * Must match the "ql" label list in order and length, because a spinner position indexes this
     * list directly.
     */
    ArrayList<QzName> quizList = new ArrayList<>();
    /**
     * Upper-cased passwords accepted on the quiz path.
     */
    ArrayList<String> licenceKeys = new ArrayList<>();
    ArrayList<Question> questions = new ArrayList<>();
    long purchaseDate = 0;
    /**
     * Purchase time that CheckExpiry compares with the current time in seconds; 0 until a licence
     * read supplies DateOfPurchase.
     */
    long selectedDate = 0;
    long numPurchased = 0;
    long numRedeemed = 0;
    String organisation = "";
    String postCode = "";
    String region = "";
    String quizCode = "";
    String selectedQuiz = "";
    String selectedQuizName = "";
    /**
     * Question index to resume from, read from History/<bookingCode>/CurrentQuestion and passed to
     * QuestionView as "qn"; stays 0 if it is never found.
     */
    long currentQuestion = 0;
    boolean loaded = false;


    /**
     * Each of these holds the database root, and each query appends its own child path.
     */
    DatabaseReference quizDatabase = FirebaseDatabase.getInstance().getReference();
    DatabaseReference questionRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference quizCodeRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference quizNameRef = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_selector);

        btnSubmit = findViewById(R.id.btn_submit);
        btnCancel = findViewById(R.id.btnCancel);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextSurname = findViewById(R.id.editTextSurname);
        instructionLabel = findViewById(R.id.instructionLabel);
        quizSpinner = findViewById(R.id.spinnerQuiz);
        btnSubmit.setOnClickListener(view -> { SubmitButtonPressed(); });
        btnCancel.setOnClickListener(view -> { CancelButtonPressed(); });

        // The extras must be present and must contain "action", since both are dereferenced below
        // without a check.
        Bundle LookupBundle = getIntent().getExtras();

        // If this is an Evaluation version user then hide certain fields
        action = LookupBundle.getString("action");
        if (action.equalsIgnoreCase("demo")) {
            editTextFirstName.setVisibility(View.INVISIBLE);
            editTextSurname.setVisibility(View.INVISIBLE);
            editTextPassword.setVisibility(View.INVISIBLE);
            instructionLabel.setText("Please select the quiz you would like to try below:");
        }

        // These casts rely on the launching activity having put a HashMap and an ArrayList of
        // strings under these keys; an extra of another type fails with ClassCastException.
        codeDict = (HashMap<String, String>) LookupBundle.getSerializable("codeDict");
        confirmed = LookupBundle.getBoolean("confirmed");
        licenceKeys = (ArrayList<String>)LookupBundle.getSerializable("licenceKeys");

        // qzList supplies codes and names, while ql supplies the display strings, and the two must
        // line up position by position.
        quizList = getIntent().getParcelableArrayListExtra("qzList");

        ArrayList<String> quizAdapterList = (ArrayList<String>) LookupBundle.getSerializable("ql");

        ArrayAdapter<String> quizAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quizAdapterList);

        quizAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        quizSpinner.setAdapter(quizAdapter);
        quizSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The spinner text is kept only to check that a quiz was chosen; the code and name
                // come from the matching QzName entry.
                selectedQuiz = quizSpinner.getItemAtPosition(quizSpinner.getSelectedItemPosition()).toString();
                selectedCode = quizList.get(position).qCode;
                selectedQuizName = quizList.get(position).qName;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Hide keyboard if a view already has focus
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard for whichever view in the given activity has focus. The placeholder
     * view lets the call go ahead even when nothing is focused.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens StartActivity without finishing this activity, so this screen stays on the back stack.
     */
    private void CancelButtonPressed() {
        startActivity(new Intent(QuizSelector.this, StartActivity.class));
    }

    /**
     * Reads the three fields, resolves the licence key, and starts either the demo load or the
     * licence lookup. It then checks the input and, if it passes, starts the quiz lookup and the
     * resume-point lookup. The submit button stays unclickable until an error dialog's OK turns it
     * back on.
     */
    private void SubmitButtonPressed() {

        // Make submit button unclickable and hide cancel button
        btnSubmit.setClickable(false);
        btnCancel.setVisibility(View.INVISIBLE);

        pwd = editTextPassword.getText().toString();
        fnm = editTextFirstName.getText().toString();
        snm = editTextSurname.getText().toString();

        // These three fields must be present or end user has made a mistake. Evaluation version
        // hides these fields
        confirmed = true;

        // The password is upper-cased before the lookup, so case does not matter: "ab12" and
        // "AB12" resolve to the same licence key.
        if (action.equalsIgnoreCase("quiz")) {
            if (codeDict.get(pwd.toUpperCase()) != null) {
                selectedLong = codeDict.get(pwd.toUpperCase());
            } else {
                selectedLong = "ZZZZZZZ";
            }
        }

        if (action.equalsIgnoreCase("demo")) {

            // The demo path loads the chosen quiz directly, using the booking prefix "sgdemo"; no
            // licence or field checks apply.
            TestUser("sgdemo");

        } else {
            // The licence result arrives later in CheckLicence's callback, so the confirmed check
            // just below sees only the value set above.
            CheckLicence(selectedLong);
        }

        if (confirmed) {

            // Nothing more is needed for the demo here, because TestUser has already started the
            // load.
            if (action.equalsIgnoreCase("demo")) {

            } else {

                // Any blank field, or no spinner selection, stops the submit and shows a dialog.
                if (pwd.equalsIgnoreCase("") || fnm.equalsIgnoreCase("") || snm.equalsIgnoreCase("") || selectedQuiz.equalsIgnoreCase("")) {

                    confirmed = false;
                    // Build alert to display mistakes
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog cannot be cancelled, so OK is the only way out, and OK restores
                    // the buttons that were disabled at the start of the submit.
                    builder.setCancelable(false);

                    builder.setTitle("Incomplete information");
                    builder.setMessage("Please complete all fields");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            btnSubmit.setClickable(true);
                            btnCancel.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    });

                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {

                    // Check password against the licence keys
                    if (!licenceKeys.contains(pwd.toUpperCase())) {

                        confirmed = false;
                        // Build alert to display mistakes
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuizSelector.this);
                        builder.setCancelable(false);

                        builder.setTitle("Incorrect Password");
                        builder.setMessage("Please check and re-enter");

                        // Add the buttons
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                btnSubmit.setClickable(true);
                                btnCancel.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        });

                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {

                        // Get quiz information for selected quiz

                        final String qCode = selectedCode;
                        final long ms = new Date().getTime();

                        // Scans every quiz node for a key that matches the selected code, ignoring
                        // case, and loads the questions when it finds a match.
                        quizCodeRef.child("Quizzes/Quiz").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                for (DataSnapshot qNode : snapshot.getChildren()) {

                                    if (qNode.getKey().equalsIgnoreCase(qCode)) {

                                        String qName = (String) qNode.child("QuizName").getValue();
                                        String localID = qNode.getKey();

                                        // This Quiz is replaced inside LoadQuestions, which
                                        // rebuilds it from selectedCode and selectedQuizName.
                                        quiz = new Quiz(localID, qName);

                                        // Build booking code
                                        bookingCode = pwd.toUpperCase() + "-" + ms;

                                        testing = false;

                                        LoadQuestions();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                        // Load current question from database if it exists
                        questionRef.child("History/" + bookingCode).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // Firebase returns whole numbers as Long. When CurrentQuestion is
                                // absent, currentQuestion keeps its previous value.
                                if (snapshot.child("CurrentQuestion").getValue() != null) { currentQuestion = (long) snapshot.child("CurrentQuestion").getValue(); }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }

                }
            }
        }
    }

    /**
     * Demo counterpart of the quiz lookup in SubmitButtonPressed. It finds the selected quiz node,
     * builds the booking code from the given user name and the current time, marks testing true
     * and calls LoadQuestions. With "sgdemo" the booking code is "sgdemo-" followed by the
     * milliseconds. It declares its own root reference, which shadows the field of the same name.
     */
    void TestUser(String testUser) {

        final long ms = new Date().getTime();

        DatabaseReference quizCodeRef = FirebaseDatabase.getInstance().getReference();
        final String finalTestCode = selectedCode;

        quizCodeRef.child("Quizzes/Quiz").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                for (DataSnapshot qNode : snapshot.getChildren()) {

                    // The match ignores case, so a lower-case spinner code still finds an
                    // upper-case node.
                    if (qNode.getKey().equalsIgnoreCase(finalTestCode)) {

                        String qName = (String) qNode.child("QuizName").getValue();
                        String localID = qNode.getKey();

                        quiz = new Quiz(localID, qName);
                        selQuiz = quiz;

                        // Build booking code
                        bookingCode = testUser + "-" + ms;

                        quizCode = finalTestCode;

                        testing = true;

                        LoadQuestions();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Reads every child under Quizzes/Quiz/<code>/Questions, turns each one into a Question and
     * sorts them by QuestionNumber. It then attaches the list to a fresh Quiz and starts
     * QuestionView with the list, the quiz and the user and licence details gathered earlier.
     * selectedCode is upper-cased to form the path, so quiz nodes are expected under upper-case
     * keys.
     */
    void LoadQuestions() {

        quizCode = selectedCode.toUpperCase();

        quiz = new Quiz(selectedCode, selectedQuizName);

        // Clearing the shared list keeps questions from an earlier load out of a later one.
        if (!questions.isEmpty()) {
            questions.clear();
        }

        quizNameRef.child("Quizzes/Quiz/" + quizCode + "/Questions").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot qNode : snapshot.getChildren()) {

                            // These defaults stand for any field missing from the node: 0 for
                            // numbers and empty text otherwise.
                            long answerCount = 0;
                            long questionNumber = 0;
                            ArrayList<String> answers = new ArrayList<>();
                            String correctAnswer = "";
                            String questionText = "";
                            String questionType = "";
                            String hint = "";
                            String mediaLocation = "";
                            String s = "";

                            // Grab the question information
                            if (qNode.child("AnswerCount").getValue() != null)
                                answerCount = (long) qNode.child("AnswerCount").getValue();
                            if (qNode.child("CorrectAnswer").getValue() != null)
                                correctAnswer = (String) qNode.child("CorrectAnswer").getValue();
                            if (qNode.child("QuestionNumber").getValue() != null)
                                questionNumber = (long) qNode.child("QuestionNumber").getValue();
                            if (qNode.child("QuestionText").getValue() != null)
                                questionText = (String) qNode.child("QuestionText").getValue();
                            if (qNode.child("QuestionType").getValue() != null)
                                questionType = (String) qNode.child("QuestionType").getValue();
                            if (qNode.child("Popup").getValue() != null)
                                mediaLocation = (String) qNode.child("Popup").getValue();
                            if (qNode.child("Hint").getValue() != null)
                                hint = (String) qNode.child("Hint").getValue();

                            // Counts the answers accepted so far; the next lookup is always for
                            // Answer<aCount+1>.
                            int aCount = 0;

                            // Only the Answers child is used here, because the other fields were
                            // read by name above.
                            for (DataSnapshot a : qNode.getChildren()) {

                                if (a.getKey().equalsIgnoreCase("Answers")) {

                                    answers = new ArrayList<>();

                                    // Each pass looks up the next numbered key by name rather than
                                    // using ans, so Answers {Answer1:"Red", Answer2:"Blue"} yields
                                    // ["Red","Blue"] in whatever order the children arrive. The
                                    // number of passes equals the number of children.
                                    for (DataSnapshot ans : a.getChildren()) {

                                        int nextCount = aCount + 1;

                                        if (a.child("Answer" + nextCount).getValue() != null) {
                                            s = (String) a.child("Answer" + nextCount).getValue();
                                        }
                                        // Only move on to the next answer once a non-empty one has been added
                                        if (!s.equals("")) {
                                            answers.add(s);
                                            aCount = nextCount;
                                        }
                                    }
                                }
                            }

                            Question question = new Question(questionText, answers,
                                    answerCount, hint, correctAnswer, questionType,
                                    questionNumber, mediaLocation);

                            // Add question to array
                            questions.add(question);

                        }

                        // Before continuing sort array
                        Collections.sort(questions, new Comparator<Question>() {
                            // Sorts by QuestionNumber in ascending order, because snapshot
                            // children arrive in key order, which can differ from question order;
                            // for example, numbers 3, 1, 2 become 1, 2, 3.
                            public int compare(Question q1, Question q2) {
                                return Long.compare(q1.questionNumber, q2.questionNumber);
                            }
                        });

                        // Add questions back into quiz object
                        quiz.questionArrayList = questions;

                        // QuestionView receives the extras built here. organisation, postCode and
                        // region are filled only after CheckLicence's callback has run, and they
                        // stay empty on the demo path.
                        Intent i = new Intent(QuizSelector.this, QuestionView.class);
                        Bundle b = new Bundle();

                        i.putExtra("qn", currentQuestion);
                        i.putExtra("bCode", bookingCode);
                        i.putExtra("firstName", fnm);
                        i.putExtra("surname", snm);
                        i.putExtra("org", organisation);
                        i.putExtra("postCode", postCode);
                        i.putExtra("quizCode", quizCode);
                        i.putExtra("region", region);
                        i.putExtra("password", pwd);
                        i.putExtra("codeDict", codeDict);

                        // The question list is sent as its own extra and also inside quiz, whose
                        // questionArrayList refers to the same list.
                        i.putParcelableArrayListExtra("quest", questions);
                        i.putExtra("quiz", quiz);


                        // A refused licence has made confirmed false by now
                        if (confirmed) {
                            startActivity(i);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

    }

    /**
     * Reads Licence/<selected> and copies the purchase, redemption and location values into
     * fields. Unless selected is the "ZZZZZZZ" sentinel, it refuses a licence that has expired or
     * has no redemptions left, and otherwise adds one redemption and writes the new count back. A
     * refusal sets confirmed false and shows a dialog whose OK turns the submit button back on.
     */
    private void CheckLicence(String selected) {

        DatabaseReference licDatabase = FirebaseDatabase.getInstance().getReference();
        licDatabase.child("Licence/" + selected).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Get values for Purchase Date, NumberPurchased and NumberRedeemed

                if (snapshot.child("/DateOfPurchase").getValue() != null) {
                    purchaseDate = (long) snapshot.child("/DateOfPurchase").getValue();
                    // CheckExpiry compares selectedDate; if DateOfPurchase is absent, selectedDate
                    // keeps its previous value, which is 0 at first.
                    selectedDate = purchaseDate;
                }

                if (snapshot.child("/NumberPurchased").getValue() != null) {
                    numPurchased = (long) snapshot.child("/NumberPurchased").getValue();
                }

                if (snapshot.child("/NumberRedeemed").getValue() != null) {
                    numRedeemed = (long) snapshot.child("/NumberRedeemed").getValue();
                }

                // Get infomation for User lookup

                if (snapshot.child("Organisation").getValue() != null) {
                    organisation = (String) snapshot.child("Organisation").getValue();
                }
                if (snapshot.child("PostCode").getValue() != null) {
                    postCode = (String) snapshot.child("PostCode").getValue();
                }
                if (snapshot.child("Region").getValue() != null) {
                    region = (String) snapshot.child("Region").getValue();
                }

                // For the sentinel no checks run, and confirmed keeps its current value.
                if (!selectedLong.equalsIgnoreCase("ZZZZZZZ")) {

                    if (!CheckExpiry(snapshot.getKey())) {

                        confirmed = false;
                        // Build alert to display mistakes
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuizSelector.this);
                        builder.setCancelable(false);

                        builder.setTitle("Licence Expired");
                        builder.setMessage("Please speak to your administrator");

                        // Add the buttons
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                btnSubmit.setClickable(true);
                                btnCancel.setVisibility(View.VISIBLE);
                                confirmed = false;
                                dialog.dismiss();
                            }
                        });

                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {

                        // Increase redeemed by one if NumberPurchased is greater than it

                        if (numRedeemed + 1 <= numPurchased) {
                            numRedeemed += 1;
                            // The value written is the count read in this callback plus one.
                            licDatabase.child("Licence/" + selected + "/NumberRedeemed").setValue(numRedeemed);

                            confirmed = true;
                        } else {

                            confirmed = false;
                            // Build alert to display mistakes
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuizSelector.this);
                            builder.setCancelable(false);

                            builder.setTitle("All licences for this code have been used");
                            builder.setMessage("Please speak to your administrator");

                            // Add the buttons
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                    btnSubmit.setClickable(true);
                                    btnCancel.setVisibility(View.VISIBLE);
                                    confirmed = false;
                                    dialog.dismiss();
                                }
                            });

                            // Create the AlertDialog
                            AlertDialog dialog = builder.create();
                            dialog.show();

                        }
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Treats the stored purchase time as seconds since the epoch, since the current milliseconds
     * are divided by 1000, and accepts it for 365 days. The period is 60*60*24*365 = 31,536,000
     * seconds, and a licence exactly that old still passes because the test uses <=. It relies on
     * selectedDate, which CheckLicence sets just before the call.
     */
    private boolean CheckExpiry(String licenceKey) {

        Long currentDate = new Date().getTime() / 1000;

        Long expiryPeriod = 60 * 60 * 24 * 365L;

        return currentDate - selectedDate <= expiryPeriod;

    }

}
