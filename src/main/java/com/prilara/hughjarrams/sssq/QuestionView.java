package com.prilara.hughjarrams.sssq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

//This is the class that is used to handle the process of presenting questions to the user
//and process their answers
public class QuestionView extends AppCompatActivity {
    TextView questionLabel;
    Quiz quiz;
    Question quest;
    ArrayList<Question> questList = new ArrayList<Question>();
    String firstName = "";
    String surname = "";
    /**
     * Index into quiz.questionArrayList of the question on screen. Only SubmitButtonPressed and
     * PassButtonPressed advance it, and no bounds check comes before each get.
     */
    int currentQuestion = 0;
    String organisation = "";
    String postCode = "";
    String region = "";
    boolean answerOneSelected = false;
    boolean answerTwoSelected = false;
    boolean answerThreeSelected = false;
    boolean answerFourSelected = false;
    /**
     * The 0-based index of the last answer button pressed.
     */
    int buttonPressed = 0;

    String dateAchieved = "";
    boolean quizComplete = false;
    /**
     * Zero until the first hint on the current question.
     */
    int hintRequested = 0;
    boolean requestedHint = false;
    ArrayList<String> wrongAnswer = new ArrayList<>();
    boolean passed = false;
    ArrayList<QuestionHistory> qHistory = new ArrayList<>();
    boolean quizStarted = false;
    boolean quizStopped = false;
    String quizCode = "";

    long qnStart = 0L;
    long qnSolved = 0L;
    long timeToSolveQuestion = 0L;
    long quizTime = 0L;
    int questionNumber = 0;
    int totalQuestionCount = 0;




    long correctCount = 0L;

    String bookingCode = "";
    String emailAddress = "";
    String quizName = "";
    String dateTaken = "";

    /**
     * Milliseconds since the epoch, taken from Date.getTime.
     */
    long quizStartTime = 0L;
    long quizEndTime = 0L;
    /**
     * Running totals for the whole quiz, written under History/bookingCode.
     */
    long hintPenaltyCount = 0L;
    long passPenaltyCount = 0L;
    long wrongPenaltyCount = 0L;

    ArrayList<QuestionHistory> historyList = new ArrayList<>();


    Button btnOne;
    Button btnTwo;
    Button btnThree;
    Button btnFour;
    Button btnHint;
    Button btnPass;
    Button btnSubmit;
    Button btnSpacer;
    /**
     * Holds wrong answers for the current question only; it is cleared after each standard
     * submission and once its wrong answer is written.
     */
    ArrayList<String> wrongAnswers = new ArrayList<>();

    Date questionStart;
    Date questionSolved;

    //All of the references to our firebase database
    //which we'll be using later to write to it.
    DatabaseReference writeDatabase = FirebaseDatabase.getInstance().getReference();
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //when the class is loaded
        //do the things listed below

        //run the code contained in onCreate of the parent class
        super.onCreate(savedInstanceState);
        //set the layout for this java class to be the layout class
        //named activity_question_view.xml
        setContentView(R.layout.activity_question_view);
        //So, in the UI that presents the questions and answers
        //(activity_question_view.xml) there are 8 buttons
        //The 4 "answer" buttons and the hint, pass, submit and spacer buttons.
        //so, in here I'm going to assign them to a variable, and then,
        //assign each of them to an onClickListener.
        //This is going to trigger a chunk of code that runs when that button
        //is clicked. It calls upon a special function (e.g. ButtonOnePressed())
        //which does something specific for the event that has been trigger.
        btnOne = findViewById(R.id.btn_one);
        btnTwo = findViewById(R.id.btn_two);
        btnThree = findViewById(R.id.btn_three);
        btnFour = findViewById(R.id.btn_four);
        btnHint = findViewById(R.id.btn_hint);
        btnPass = findViewById(R.id.btn_pass);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSpacer = findViewById(R.id.btn_spacer);


        btnOne.setOnClickListener(v -> ButtonOnePressed());
        btnTwo.setOnClickListener(v -> ButtonTwoPressed());
        btnThree.setOnClickListener(v -> ButtonThreePressed());
        btnFour.setOnClickListener(v -> ButtonFourPressed());
        btnHint.setOnClickListener(v -> HintButtonPressed());
        btnPass.setOnClickListener(v -> PassButtonPressed());
        btnSubmit.setOnClickListener(v -> SubmitButtonPressed());
        //In the UI where we present the questions to users
        //textview acts as a label that we can update
        //and show the user the current question.
        //it is assigned to our variable name "questionLabel"
        //which is declared at the very top of this class
        //as a TextView
        questionLabel = findViewById(R.id.textView);

        // getExtras must not be null, and "quiz" must be present, or the calls below throw
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();

        //Here we are recreating all of the things which we passed into this
        //java class by using the putExtra method to shove them into a "bundle".
        questList = bundle.getParcelableArrayList("quest");
        quiz = bundle.getParcelable("quiz");
        bookingCode = bundle.getString("bCode");
        quizCode = bundle.getString("quizCode");
        firstName = bundle.getString("firstName");
        surname = bundle.getString("surname");
        organisation = bundle.getString("org");
        postCode = bundle.getString("postCode");
        region = bundle.getString("region");
        // The list passed under "quest" replaces the quiz's own list. All later lookups go through
        // quiz.questionArrayList.
        quiz.questionArrayList = questList;

        bundle.getInt("qn");
        //set the buttons according to the type of the current question
        //set the movement method of the label so its scrollable
        //set the label to have the question as its text
        SetButtons(currentQuestion, quiz.questionArrayList.get(currentQuestion).questionType);
        questionLabel.setMovementMethod(new ScrollingMovementMethod());
        questionLabel.setText(quiz.questionArrayList.get(currentQuestion).questionText);
        // INVISIBLE keeps the spacer's room in the layout, unlike GONE.
        btnSpacer.setVisibility(View.INVISIBLE);
    }

    //Some of the questions don't have the normal 4 answers and actually are "intro" questions
    //they basically move the plot along, here, we handle the buttons associated with them
    private void SubmitButtonPressed() {
        //Either 0,1,2 or 3 depending on which button was last pushed, or 9 if none was.
        //When an answer button is pushed, a variable near the top
        //is set to TRUE or FALSE depending on whether that button is selected. Then here, when the
        //user presses the submit button it calls this method, GetSelectedButton
        //which returns an integer whose value depends on the last button pressed.
        int userAnswer = GetSelectedButton();
        //Getting a question from the question array list
        //they all have a question type, which is used to determine
        // how the button presses on this page are going to be processed
        Question qn = quiz.questionArrayList.get(currentQuestion);

        //If the question type for this current question is "Standard"
        //Standard meaning: a question with 4 possible answers, only one of which is correct
        //then do everything below

        //as long as the user selected an answer
        //(9 means no answer button was selected)
        if (quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase("Standard")
                && userAnswer != 9) {

            //so, lets write the user's details to firebase...
            writeDatabase.child("History/" + bookingCode + "/QuizCode").setValue(quizCode);
            // These details are rewritten on every standard submission. The record is keyed only
            // by bookingCode, so sessions that share a code write to the same record.
            writeDatabase.child("History/" + bookingCode + "/FirstName").setValue(firstName);
            writeDatabase.child("History/" + bookingCode + "/Surname").setValue(surname);
            writeDatabase.child("History/" + bookingCode + "/Organisation").setValue(organisation);
            writeDatabase.child("History/" + bookingCode + "/PostCode").setValue(postCode);
            writeDatabase.child("History/" + bookingCode + "/Region").setValue(region);

            //if the answer selected is the text associated with the correct answer
            if (qn.answerList.get(userAnswer).equalsIgnoreCase(qn.correctAnswer)) {
                //create an alert dialog box that will appear on the screen
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                //set it to be uncancellable
                alertDialogBuilder.setCancelable(false);
                //congratulate the user on getting the answer correct
                alertDialogBuilder.setTitle("Correct!");
                //get the "popup" value from the current question
                //assign that as the pop up message.
                alertDialogBuilder.setMessage("\n" + quiz.questionArrayList.get(currentQuestion).popup + "\n\nPress OK to continue");
                //set what happens when the user presses the OK button
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //The current question has already been incremented by now
                        //get the text from the next question, set it as the text in our label
                        questionLabel.setText(quiz.questionArrayList.get(currentQuestion).questionText);
                        //get the question type from the current question (the next question)
                        //set the buttons according to the question type.
                        //Reset any buttons that are coloured due to a previous press
                        SetButtons(currentQuestion, quiz.questionArrayList.get(currentQuestion).questionType);
                        SetAnswerButtons(quiz.questionArrayList.get(currentQuestion).answerCount);
                        UpdateButtonText(quiz.questionArrayList.get(currentQuestion).answerCount, currentQuestion, quiz.questionArrayList.get(currentQuestion).answerList);
                        ResetButtons();
                        //dismiss the popup/alert box
                        dialog.dismiss();

                    }
                });
                //show the popup
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show returns at once. The rest of this method, including the writes below and
                // the increment of currentQuestion, runs before the user presses OK.
                alertDialog.show();
                //Add one to our correct counter, this is used for statistics and easier exporting of
                //quiz results etc
                correctCount++;
                // A correct answer is written with Passed false.
                passed = false;
            }

            //DOING THE SAME AS ABOVE, BUT FOR INCORRECT ANSWERS
            else {
                //create an alert dialog box that will appear on the screen
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                //set it to be uncancellable
                alertDialogBuilder.setCancelable(false);
                //tell the user the answer was wrong
                alertDialogBuilder.setTitle("Wrong answer");
                //show the correct answer and the "popup" value from the current question
                //as the pop up message.
                alertDialogBuilder.setMessage("Sorry, that is incorrect. The correct answer was:\n" + quiz.questionArrayList.get(currentQuestion).correctAnswer + "\n\n" + quiz.questionArrayList.get(currentQuestion).popup + "\n\nPress OK to move to the next question");
                //set what happens when the user presses the OK button
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Nothing in here runs until OK is pressed. The totals written further down
                    // this method therefore do not yet include this wrong answer; it appears in
                    // the next WrongCount write.
                    public void onClick(DialogInterface dialog, int id) {
                        //increase the wrong answer penalty count
                        wrongPenaltyCount++;
                        //we want the ability to record how many times the user made a wrong
                        //answer...so yeh
                        wrongAnswers.add(qn.answerList.get(userAnswer));
                        //The current question has already been incremented by now
                        //get the text from the next question, set it as the text in our label
                        questionLabel.setText(quiz.questionArrayList.get(currentQuestion).questionText);
                        //get the question type from the current question (the next question)
                        //set the buttons according to the question type.
                        //Reset any buttons that are coloured due to a previous press
                        SetButtons(currentQuestion, quiz.questionArrayList.get(currentQuestion).questionType);
                        SetAnswerButtons(quiz.questionArrayList.get(currentQuestion).answerCount);
                        UpdateButtonText(quiz.questionArrayList.get(currentQuestion).answerCount, currentQuestion, quiz.questionArrayList.get(currentQuestion).answerList);

                        //write each wrong answer against the previous question
                        for (int i = 0; i < wrongAnswers.size(); i++) {
                            if (wrongAnswers.size() != 0) {
                                writeDatabase.child("History/" + bookingCode + "/Question" + (currentQuestion - 1) + "/WrongAnswer" + (i + 1)).setValue(wrongAnswers.get(i));
                            }
                        }

                        // This WrongCount is per question. The WrongCount written directly under
                        // the booking code is the running total.
                        writeDatabase.child("History/" + bookingCode + "/Question" + (currentQuestion - 1) + "/WrongCount").setValue(wrongAnswers.size());
                        wrongAnswers.clear();


                        SetFalse();
                        ResetButtons();
                        //dismiss the popup/alert box
                        dialog.dismiss();

                    }
                });
                //show the popup
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            //stop the question's clock; its start, solve and duration times are written below
            questionSolved = new Date();
            qnStart = questionStart.getTime();
            qnSolved = questionSolved.getTime();
            timeToSolveQuestion = qnSolved - qnStart;
            //add the question to the history etc
            QuestionHistory hist = new QuestionHistory(quizCode, currentQuestion, questionStart, questionSolved, wrongAnswers, requestedHint, passed);
            historyList.add(hist);
            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/QuestionStartTime").setValue(qnStart);
            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/QuestionSolveTime").setValue(qnSolved);
            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/QuestionTime").setValue(timeToSolveQuestion);
            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/Passed").setValue(passed);
            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/Answer").setValue(qn.answerList.get(userAnswer));
            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/HintRequested").setValue(hintRequested);
            writeDatabase.child("History/" + bookingCode + "/PassCount").setValue(passPenaltyCount);
            writeDatabase.child("History/" + bookingCode + "/WrongCount").setValue(wrongPenaltyCount);
            writeDatabase.child("History/" + bookingCode + "/CurrentQuestion").setValue(currentQuestion);
            writeDatabase.child("History/" + bookingCode + "/CorrectCount").setValue(correctCount);

            //reset the answer selection and the button colours
            SetFalse();
            ResetButtons();
            //Increment our current question number...
            currentQuestion++;
            //and clear the WRONG ANSWERS array so it only holds the wrong answers per question
            //not all the wrong answers from all of the question in one array
            wrongAnswers.clear();
            //reset whether the hint was requested etc because these values are also used when writing
            //wrong and passed answers
            requestedHint = false;
            hintRequested = 0;
        } else if (quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase
                ("Last")) {
            // A Last question ends the quiz and opens ScoreView. This activity is not finished, so
            // it stays on the back stack.
            EndQuiz();
            Intent score = new Intent(QuestionView.this, ScoreView.class);
            Bundle bundle = new Bundle();
            bundle.putLong("correct", correctCount);
            // The total counts every standard question that was finished, whether correct, wrong
            // or passed; hints do not add to it. For example, 7 correct, 1 wrong and 2 passes give
            // a total of 10.
            bundle.putLong("total", correctCount + passPenaltyCount + wrongPenaltyCount);
            bundle.putLong("hints", hintPenaltyCount);
            bundle.putLong("wrong", wrongPenaltyCount);
            bundle.putLong("passes", passPenaltyCount);
            score.putExtras(bundle);


            startActivity(score);
        } else if (quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase("FirstIntro") || quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase("NextIntro")) {
            // Intro screens record nothing and just advance. An intro must not be the last item in
            // the list, or the next get throws IndexOutOfBoundsException.
            currentQuestion++;
            questionLabel.setText(quiz.questionArrayList.get(currentQuestion).questionText);
            SetButtons(currentQuestion, quiz.questionArrayList.get(currentQuestion).questionType);
            SetAnswerButtons(quiz.questionArrayList.get(currentQuestion).answerCount);
            UpdateButtonText(quiz.questionArrayList.get(currentQuestion).answerCount, currentQuestion, quiz.questionArrayList.get(currentQuestion).answerList);
        } else if (quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase("Start")) {
            // quizStarted lets the Start screen stamp QuizStartTime only once; a second press here
            // does nothing at all. The time is in milliseconds since the epoch.
            if (quizStarted == false) {
                quizStartTime = new Date().getTime();
                quizStarted = true;
                writeDatabase.child("History/" + bookingCode + "/QuizStartTime").setValue(quizStartTime);
                writeDatabase.child("History/" + bookingCode + "/QuizStarted").setValue(quizStarted);

                currentQuestion++;
                questionLabel.setText(quiz.questionArrayList.get(currentQuestion).questionText);
                SetButtons(currentQuestion, quiz.questionArrayList.get(currentQuestion).questionType);
                SetAnswerButtons(quiz.questionArrayList.get(currentQuestion).answerCount);
                UpdateButtonText(quiz.questionArrayList.get(currentQuestion).answerCount, currentQuestion, quiz.questionArrayList.get(currentQuestion).answerList);
            }
        } else {
            //Initialize our booleans back to default
            //and reset our answer buttons.
            SetFalse();
            //tell the user to select an answer
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // This branch is reached when a Standard question is submitted with no answer
            // selected, and also when the question type matches none of the recognised types.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("No button pressed");
            alertDialogBuilder.setMessage("Please select an answer");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            ResetButtons();
        }
    }

    private void PassButtonPressed() {
        // On a Last question this ends the quiz and then still falls through to the pass check
        // below.
        if (quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase("Last")) {
            EndQuiz();
        }

        // A hint of "x" marks a question with no pass available, so passes are keyed off the hint
        // field rather than the question type.
        if (!quiz.questionArrayList.get(currentQuestion).hint.equalsIgnoreCase("x")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("Pass");
            alertDialogBuilder.setMessage("This will be recorded alongside your score. Do you wish to continue?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                // The pass is not counted here. Counting and the move to the next question happen
                // only when OK is pressed on the second dialog. The answer in its message is read
                // now, while currentQuestion still points at the passed question.
                public void onClick(DialogInterface dialog, int id) {


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestionView.this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle("Pass");
                    alertDialogBuilder.setMessage("You have moved onto the next question. The pass has been recorded against your score. The answer to the question is:\n " + quiz.questionArrayList.get(currentQuestion).correctAnswer);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // passed is true only for the Passed write below and is reset straight
                            // after, so later submissions start from false.
                            passed = true;
                            for (int i = 0; i < wrongAnswers.size(); i++) {
                                if (wrongAnswers.size() != 0) {
                                    writeDatabase.child("History/" + bookingCode + "/Question" + (currentQuestion - 1) + "/WrongAnswer" + (i + 1)).setValue(wrongAnswers.get(i));
                                }
                            }
                            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/HintRequested").setValue(requestedHint);
                            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/Passed").setValue(passed);
                            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/Answer").setValue(quiz.questionArrayList.get(currentQuestion).correctAnswer);
                            writeDatabase.child("History/" + bookingCode + "/Question" + currentQuestion + "/WrongCount").setValue(wrongAnswers.size());
                            passPenaltyCount++;
                            passed = false;
                            // StopClock also zeroes hintRequested, so the first hint on the next
                            // question asks for confirmation again.
                            StopClock();

                            hintRequested = 0;
                            requestedHint = false;
                            writeDatabase.child("History/" + bookingCode + "/HintCount").setValue(hintPenaltyCount);
                            writeDatabase.child("History/" + bookingCode + "/PassCount").setValue(passPenaltyCount);
                            currentQuestion++;
                            // Here CurrentQuestion is written after the increment, so it holds the
                            // index of the question now shown. On the Standard submit path it is
                            // written before the increment.
                            writeDatabase.child("History/" + bookingCode + "/CurrentQuestion").setValue(currentQuestion);

                            questionLabel.setText(quiz.questionArrayList.get(currentQuestion).questionText);
                            SetButtons(currentQuestion, quiz.questionArrayList.get(currentQuestion).questionType);
                            SetAnswerButtons(quiz.questionArrayList.get(currentQuestion).answerCount);
                            UpdateButtonText(quiz.questionArrayList.get(currentQuestion).answerCount, currentQuestion, quiz.questionArrayList.get(currentQuestion).answerList);
                            //if the pass moved us onto the last question, end the quiz
                            if (quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase("Last")) {
                                // When a pass reaches the Last question, every control is hidden
                                // and the Last text appears in a dialog instead. EndQuiz runs when
                                // OK is pressed.
                                btnHint.setVisibility(View.INVISIBLE);
                                btnPass.setVisibility(View.INVISIBLE);
                                btnSubmit.setVisibility(View.INVISIBLE);

                                questionLabel.setVisibility(View.INVISIBLE);


                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestionView.this);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setTitle("End of quiz!");
                                alertDialogBuilder.setMessage(quiz.questionArrayList.get(currentQuestion).questionText);
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        EndQuiz();

                                        dialog.dismiss();

                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();


                            }

                            //dismiss the popup/alert box
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("No pass available");
            alertDialogBuilder.setMessage("This is not a question for which passes are available");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void HintButtonPressed() {
        if (quiz.questionArrayList.get(currentQuestion).questionType.equalsIgnoreCase("Standard")) {
            // hintRequested is zero until the first hint on the current question. Only that first
            // request asks for confirmation and adds to hintPenaltyCount; later requests on the
            // same question show the hint again at no cost. It returns to zero when the question
            // is answered or passed.
            if (hintRequested == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Get hint");
                alertDialogBuilder.setMessage("This will be recorded alongside your score. Do you wish to continue?");
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        hintPenaltyCount++;
                        hintRequested++;
                        requestedHint = true;
                        dialog.dismiss();
                        // HintCount is written at once, so the stored count stays current even if
                        // the quiz is never finished.
                        writeDatabase.child("History/" + bookingCode + "/HintCount").setValue(hintPenaltyCount);

                        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(QuestionView.this);
                        alertDialogBuilder2.setCancelable(false);
                        alertDialogBuilder2.setTitle("Hint");
                        alertDialogBuilder2.setMessage(quiz.questionArrayList.get(currentQuestion).hint);
                        alertDialogBuilder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog2 = alertDialogBuilder2.create();
                        alertDialog2.show();

                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(QuestionView.this);
                alertDialogBuilder2.setCancelable(false);
                alertDialogBuilder2.setTitle("Hint");
                alertDialogBuilder2.setMessage(quiz.questionArrayList.get(currentQuestion).hint);
                alertDialogBuilder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog2 = alertDialogBuilder2.create();
                alertDialog2.show();
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("No hint available");
            alertDialogBuilder.setMessage("This is not a question for which hints are available");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

    /**
     * buttonPressed holds the same 0-based index that GetSelectedButton returns. The chosen button
     * is drawn inverted, black on white, and the others go back to white on black as in
     * ResetButtons.
     */
    private void ButtonOnePressed() {
        answerOneSelected = true;
        answerTwoSelected = false;
        answerThreeSelected = false;
        answerFourSelected = false;
        buttonPressed = 0;
        btnOne.setBackgroundColor(Color.parseColor("#FFFFFF"));
        btnOne.setTextColor(Color.parseColor("#000000"));
        btnTwo.setBackgroundColor(Color.parseColor("#000000"));
        btnTwo.setTextColor(Color.parseColor("#FFFFFF"));
        btnThree.setBackgroundColor(Color.parseColor("#000000"));
        btnThree.setTextColor(Color.parseColor("#FFFFFF"));
        btnFour.setBackgroundColor(Color.parseColor("#000000"));
        btnFour.setTextColor(Color.parseColor("#FFFFFF"));


    }

    private void ButtonTwoPressed() {
        answerOneSelected = false;
        answerTwoSelected = true;
        answerThreeSelected = false;
        answerFourSelected = false;
        buttonPressed = 1;
        btnOne.setBackgroundColor(Color.parseColor("#000000"));
        btnOne.setTextColor(Color.parseColor("#FFFFFF"));
        btnTwo.setBackgroundColor(Color.parseColor("#FFFFFF"));
        btnTwo.setTextColor(Color.parseColor("#000000"));
        btnThree.setBackgroundColor(Color.parseColor("#000000"));
        btnThree.setTextColor(Color.parseColor("#FFFFFF"));
        btnFour.setBackgroundColor(Color.parseColor("#000000"));
        btnFour.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void ButtonThreePressed() {
        answerOneSelected = false;
        answerTwoSelected = false;
        answerThreeSelected = true;
        answerFourSelected = false;
        buttonPressed = 2;
        btnOne.setBackgroundColor(Color.parseColor("#000000"));
        btnOne.setTextColor(Color.parseColor("#FFFFFF"));
        btnTwo.setBackgroundColor(Color.parseColor("#000000"));
        btnTwo.setTextColor(Color.parseColor("#FFFFFF"));
        btnThree.setBackgroundColor(Color.parseColor("#FFFFFF"));
        btnThree.setTextColor(Color.parseColor("#000000"));
        btnFour.setBackgroundColor(Color.parseColor("#000000"));
        btnFour.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void ButtonFourPressed() {
        answerOneSelected = false;
        answerTwoSelected = false;
        answerThreeSelected = false;
        answerFourSelected = true;
        buttonPressed = 3;
        btnOne.setBackgroundColor(Color.parseColor("#000000"));
        btnOne.setTextColor(Color.parseColor("#FFFFFF"));
        btnTwo.setBackgroundColor(Color.parseColor("#000000"));
        btnTwo.setTextColor(Color.parseColor("#FFFFFF"));
        btnThree.setBackgroundColor(Color.parseColor("#000000"));
        btnThree.setTextColor(Color.parseColor("#FFFFFF"));
        btnFour.setBackgroundColor(Color.parseColor("#FFFFFF"));
        btnFour.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * This also zeroes hintRequested, the per-question hint count.
     */
    private void StopClock() {

        hintRequested = 0;
        questionSolved = new Date();
    }

    private void StartClock() {
        questionStart = new Date();
    }


    /**
     * This clears only the selection flags and leaves buttonPressed and the colours as they are,
     * which is why ResetButtons is called alongside it.
     */
    private void SetFalse() {
        answerOneSelected = false;
        answerTwoSelected = false;
        answerThreeSelected = false;
        answerFourSelected = false;
    }


    private void SetButtons(int currentQuestion, String type) {
        // currentQuestion == 0 forces the intro layout whatever the type, so the first item always
        // shows NEXT only. A type that matches none of the branches leaves the buttons unchanged.
        // The parameter shadows the field of the same name.
        if (type.equalsIgnoreCase("FirstIntro") || currentQuestion == 0) {
            btnHint.setVisibility(View.INVISIBLE);
            btnPass.setVisibility(View.INVISIBLE);
            btnOne.setVisibility(View.INVISIBLE);
            btnTwo.setVisibility(View.INVISIBLE);
            btnThree.setVisibility(View.INVISIBLE);
            btnFour.setVisibility(View.INVISIBLE);
            btnSubmit.setText("NEXT");
            btnSubmit.setVisibility(View.VISIBLE);

        } else if (type.equalsIgnoreCase("NextIntro")) {
            btnHint.setVisibility(View.INVISIBLE);
            btnPass.setVisibility(View.INVISIBLE);
            btnOne.setVisibility(View.INVISIBLE);
            btnTwo.setVisibility(View.INVISIBLE);
            btnThree.setVisibility(View.INVISIBLE);
            btnFour.setVisibility(View.INVISIBLE);

            btnSubmit.setText("NEXT");

            btnSubmit.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("Start")) {
            btnHint.setVisibility(View.INVISIBLE);
            btnPass.setVisibility(View.INVISIBLE);
            btnOne.setVisibility(View.INVISIBLE);
            btnTwo.setVisibility(View.INVISIBLE);
            btnThree.setVisibility(View.INVISIBLE);
            btnFour.setVisibility(View.INVISIBLE);
            btnSubmit.setText("START");
            btnSubmit.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("Standard")) {
            // a Standard question's clock starts when its buttons are shown
            StartClock();
            btnHint.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.VISIBLE);
            btnOne.setVisibility(View.VISIBLE);
            btnTwo.setVisibility(View.VISIBLE);
            btnThree.setVisibility(View.VISIBLE);
            btnFour.setVisibility(View.VISIBLE);
            btnSubmit.setText("SUBMIT");
            btnSubmit.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("Last")) {
            btnHint.setVisibility(View.INVISIBLE);
            btnPass.setVisibility(View.INVISIBLE);
            btnOne.setVisibility(View.INVISIBLE);
            btnTwo.setVisibility(View.INVISIBLE);
            btnThree.setVisibility(View.INVISIBLE);
            btnFour.setVisibility(View.INVISIBLE);
            btnSubmit.setText("DONE");
            btnSubmit.setVisibility(View.VISIBLE);
        }

    }

    private void ResetButtons() {
        btnOne.setBackgroundColor(Color.parseColor("#000000"));
        btnOne.setTextColor(Color.parseColor("#FFFFFF"));
        btnTwo.setBackgroundColor(Color.parseColor("#000000"));
        btnTwo.setTextColor(Color.parseColor("#FFFFFF"));
        btnThree.setBackgroundColor(Color.parseColor("#000000"));
        btnThree.setTextColor(Color.parseColor("#FFFFFF"));
        btnFour.setBackgroundColor(Color.parseColor("#000000"));
        btnFour.setTextColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * answers must hold at least answerCount entries, or get throws IndexOutOfBoundsException.
     * Buttons beyond answerCount keep their old text, which SetAnswerButtons hides. A count
     * outside 1 to 4 changes nothing.
     */
    private void UpdateButtonText(long answerCount, int currentQuestion, ArrayList<String> answers) {
        if (answerCount == 1) {
            btnOne.setText(answers.get(0));

        } else if (answerCount == 2) {
            btnOne.setText(answers.get(0));
            btnTwo.setText(answers.get(1));

        } else if (answerCount == 3) {
            btnOne.setText(answers.get(0));
            btnTwo.setText(answers.get(1));
            btnThree.setText(answers.get(2));

        } else if (answerCount == 4) {
            btnOne.setText(answers.get(0));
            btnTwo.setText(answers.get(1));
            btnThree.setText(answers.get(2));
            btnFour.setText(answers.get(3));
        }


    }

    /**
     * This runs after SetButtons and overrides its answer-button visibility, so a Standard
     * question with two answers shows only the first two buttons. An answerCount of 1 hides all
     * four, leaving only the submit button. A count outside 1 to 4 changes nothing.
     */
    private void SetAnswerButtons(long answerCount) {
        if (answerCount == 1) {
            btnOne.setVisibility(View.INVISIBLE);
            btnTwo.setVisibility(View.INVISIBLE);
            btnThree.setVisibility(View.INVISIBLE);
            btnFour.setVisibility(View.INVISIBLE);
        }
        if (answerCount == 2) {
            btnOne.setVisibility(View.VISIBLE);
            btnTwo.setVisibility(View.VISIBLE);
            btnThree.setVisibility(View.INVISIBLE);
            btnFour.setVisibility(View.INVISIBLE);
        }

        if (answerCount == 3) {
            btnOne.setVisibility(View.VISIBLE);
            btnTwo.setVisibility(View.VISIBLE);
            btnThree.setVisibility(View.VISIBLE);
            btnFour.setVisibility(View.INVISIBLE);
        }

        if (answerCount == 4) {
            btnOne.setVisibility(View.VISIBLE);
            btnTwo.setVisibility(View.VISIBLE);
            btnThree.setVisibility(View.VISIBLE);
            btnFour.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the 0-based index into answerList of the selected answer, or 9 when none is
     * selected. The ButtonXPressed methods set only one flag at a time, so the order of the checks
     * does not matter. 9 must stay outside 0 to 3, because callers test for it before using the
     * result as an index.
     */
    int GetSelectedButton() {
        if (answerOneSelected) {
            return 0;
        }
        if (answerTwoSelected) {
            return 1;
        }

        if (answerThreeSelected) {
            return 2;
        }
        if (answerFourSelected) {
            return 3;
        } else
            return 9;
    }

    private void EndQuiz() {


        // quizStopped makes the first call the only one that stamps the end time and the totals.
        // Both PassButtonPressed and the Last submission can call this. quizTime is in
        // milliseconds: a start of 1,000,000 and an end of 1,600,000 give 600,000, which is ten
        // minutes.
        if (!quizStopped) {
            quizComplete = true;
            quizEndTime = new Date().getTime();
            quizStopped = true;
            quizTime = quizEndTime - quizStartTime;
            writeDatabase.child("History/" + bookingCode + "/QuizEnded").setValue(quizStopped);
            writeDatabase.child("History/" + bookingCode + "/QuizEndTime").setValue(quizEndTime);
            writeDatabase.child("History/" + bookingCode + "/QuizTime").setValue(quizTime);
            writeDatabase.child("History/" + bookingCode + "/QuizComplete").setValue(quizComplete);
            writeDatabase.child("History/" + bookingCode + "/HintCount").setValue(hintPenaltyCount);
            writeDatabase.child("History/" + bookingCode + "/PassCount").setValue(passPenaltyCount);
            writeDatabase.child("History/" + bookingCode + "/WrongCount").setValue(wrongPenaltyCount);
        } else {
            // Later calls read the whole History node once and take these fields back from this
            // booking code's entry, writing its QuizComplete again.
            DatabaseReference historyRef = FirebaseDatabase.getInstance().getReference().child("History");
            historyRef.addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            //iterate through each history entry


                            for (DataSnapshot historySnapshot : dataSnapshot.getChildren()) {
                                String id = historySnapshot.getKey();
                                if (!id.equals(bookingCode)) {
                                    continue;
                                }

                                if (historySnapshot.child("QuizEndTime").getValue() != null) {
                                    // These casts rely on Firebase returning whole numbers as Long
                                    // and flags as Boolean. A stored value of any other type
                                    // throws ClassCastException here.
                                    quizEndTime = (long) historySnapshot.child("QuizEndTime").getValue();

                                }
                                if (historySnapshot.child("QuizEnded").getValue() != null) {
                                    quizStopped = (boolean) historySnapshot.child("QuizEnded").getValue();

                                }

                                if (historySnapshot.child("QuizTime").getValue() != null) {
                                    quizTime = (long) historySnapshot.child("QuizTime").getValue();

                                }

                                if (historySnapshot.child("QuizComplete").getValue() != null) {
                                    quizComplete = (boolean) historySnapshot.child("QuizComplete").getValue();

                                }

                                if (historySnapshot.child("HintCount").getValue() != null) {
                                    hintPenaltyCount = (long) historySnapshot.child("HintCount").getValue();

                                }
                                if (historySnapshot.child("PassCount").getValue() != null) {
                                    passPenaltyCount = (long) historySnapshot.child("PassCount").getValue();

                                }

                                if (historySnapshot.child("WrongCount").getValue() != null) {
                                    wrongPenaltyCount = (long) historySnapshot.child("WrongCount").getValue();

                                }
                                quizComplete = true;
                                writeDatabase.child("History/" + bookingCode + "/QuizComplete").setValue(quizComplete);
                            }
                        }

                        // A cancelled read is ignored and leaves every field as it was.
                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                        }
                    });
        }


    }
}
