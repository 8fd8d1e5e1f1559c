/*
 * Runs quizzes in QuestionView from their intro to ScoreView, checking the labels and dialogs a
 * player sees and what is written under History/<bookingCode>. Helpers reach the first Standard
 * question of the demo quiz DEMO1 or of the licensed quiz SG01, and script the two-dialog hint and
 * pass flows. The tests then answer, take hints or passes, and read back counts, per-question
 * records and the ScoreView extras.
 */
package com.prilara.hughjarrams.sssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class QuestionViewTest extends Screens {

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The demo quiz, DEMO1, moved on to its first Standard question. */
    static QuestionView atFirstQuestion() {
        // DEMO1 needs three presses, labelled NEXT, NEXT then START, before the button reads
        // SUBMIT on its first Standard question, which is currentQuestion 3.
        QuestionView quiz = demoQuiz();
        assertEquals("NEXT", text(quiz, R.id.btn_submit));
        click(quiz, R.id.btn_submit);
        assertEquals("NEXT", text(quiz, R.id.btn_submit));
        click(quiz, R.id.btn_submit);
        assertEquals("START", text(quiz, R.id.btn_submit));
        click(quiz, R.id.btn_submit);
        assertEquals("SUBMIT", text(quiz, R.id.btn_submit));
        return quiz;
    }

    @Test
    public void theQuizRunsFromIntroToScore() {
        QuestionView quiz = atFirstQuestion();
        assertEquals("Which of these is a sign that a child may need help?", text(quiz, R.id.textView));
        assertEquals("Sudden changes in behaviour", text(quiz, R.id.btn_one));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.btn_four).getVisibility());
        // Answer one here and answer three on the next question are both right, giving 2 of 2 in
        // the extras and in History.
        click(quiz, R.id.btn_one);
        click(quiz, R.id.btn_submit);
        assertEquals("Correct!", title());
        ok();
        assertEquals("Who is responsible for safeguarding in a school?", text(quiz, R.id.textView));
        click(quiz, R.id.btn_three);
        click(quiz, R.id.btn_submit);
        ok();
        assertEquals("DONE", text(quiz, R.id.btn_submit));
        click(quiz, R.id.btn_submit);
        Intent score = opened(quiz, ScoreView.class);
        assertEquals(2L, score.getLongExtra("correct", -1));
        assertEquals(2L, score.getLongExtra("total", -1));
        assertEquals(2L, read("History/" + quiz.bookingCode + "/CorrectCount"));
        assertEquals(true, read("History/" + quiz.bookingCode + "/QuizComplete"));
    }

    @Test
    public void noAnswerAndNoHintAreRefused() {
        QuestionView quiz = demoQuiz();
        // Still on DEMO1's intro, where no hint is offered; atFirstQuestion then starts a fresh
        // quiz.
        click(quiz, R.id.btn_hint);
        assertEquals("No hint available", title());
        ok();
        quiz = atFirstQuestion();
        // Submitting with no answer chosen keeps the quiz on question 3 with SUBMIT still showing.
        click(quiz, R.id.btn_submit);
        assertEquals("No button pressed", title());
        ok();
        assertEquals("SUBMIT", text(quiz, R.id.btn_submit));
        assertEquals(3, quiz.currentQuestion);
    }

    @Test
    public void hintsPassesAndWrongAnswersAreCountedIntoTheScore() {
        QuestionView quiz = atFirstQuestion();
        // The first hint on a question asks first (Get hint) and then shows it (Hint). A second
        // request on the same question shows it straight away, and HintCount stays 1.
        click(quiz, R.id.btn_hint);
        assertEquals("Get hint", title());
        ok();
        assertEquals("Hint", title());
        ok();
        click(quiz, R.id.btn_hint);
        assertEquals("Hint", title());
        ok();
        assertEquals(1L, read("History/" + quiz.bookingCode + "/HintCount"));

        // A pass also takes two dialogs and moves on to question 4; a second pass in the same quiz
        // is refused.
        click(quiz, R.id.btn_pass);
        assertEquals("Pass", title());
        ok();
        assertEquals("Pass", title());
        ok();
        assertEquals(1L, read("History/" + quiz.bookingCode + "/PassCount"));
        click(quiz, R.id.btn_pass);
        assertEquals("No pass available", title());
        ok();

        // Answer two is wrong on question 4, and its text is stored as WrongAnswer1; the following
        // submit ends the quiz.
        click(quiz, R.id.btn_two);
        click(quiz, R.id.btn_submit);
        assertEquals("Wrong answer", title());
        ok();
        assertEquals("Only the safeguarding lead",
                read("History/" + quiz.bookingCode + "/Question4/WrongAnswer1"));
        click(quiz, R.id.btn_submit);

        // Starts ScoreView from its intent to read its labels: 0 correct of 2, with one hint, one
        // wrong answer and one pass.
        ScoreView score = start(ScoreView.class, opened(quiz, ScoreView.class));
        assertEquals("0", text(score, R.id.textViewCorrect));
        assertEquals("2", text(score, R.id.textViewTotal));
        assertEquals("1", text(score, R.id.textViewHints));
        assertEquals("1", text(score, R.id.textViewWrong));
        assertEquals("1", text(score, R.id.textViewPasses));
        click(score, R.id.btn_close);
        opened(score, StartActivity.class);
    }

    /** Takes a hint: Get hint, Yes, then the hint's OK. */
    static void hint(QuestionView quiz) {
        click(quiz, R.id.btn_hint);
        ok();
        ok();
    }

    @Test
    public void aHintedCorrectAnswerIsRecordedWithItsHintAndTimes() {
        QuestionView quiz = atFirstQuestion();
        hint(quiz);
        click(quiz, R.id.btn_one);
        click(quiz, R.id.btn_submit);
        assertEquals("Correct!", title());
        // Question3 is DEMO1's first Standard question; its record holds the hint taken before
        // answering and a start time no later than the solve time.
        String question = "History/" + quiz.bookingCode + "/Question3/";
        assertEquals(1L, read(question + "HintRequested"));
        long started = (long) read(question + "QuestionStartTime");
        assertTrue(started > 0 && started <= (long) read(question + "QuestionSolveTime"));
        assertNotNull(quiz.historyList.get(0).startTime);
    }

    /** SG01 opened with password, at its first Standard question, with a hint taken. */
    static QuestionView hintedLiveQuiz(String password) {
        // Two submits get past SG01's FirstIntro and Start questions, so the hint is taken on
        // Question2.
        QuestionView quiz = start(QuestionView.class,
                opened(QuizSelectorTest.submit(password, "Ann"), QuestionView.class));
        click(quiz, R.id.btn_submit);
        click(quiz, R.id.btn_submit);
        hint(quiz);
        return quiz;
    }

    /**
     * Takes a pass: the pass button, Yes on the first dialog, then OK on the result.
     */
    static void pass(QuestionView quiz) {
        click(quiz, R.id.btn_pass);
        ok();
        ok();
    }

    @Test
    public void aHintOrWrongAnswerIsNotCarriedIntoTheNextQuestionsPass() throws Exception {
        // Quantity 2 covers the two SG01 runs below, one redemption each; the password "pass" is
        // the code's part before the dash, in lower case.
        licence("PASS-7001", now(), 2);
        QuestionView quiz = hintedLiveQuiz("pass");
        click(quiz, R.id.btn_one);
        // Answer one is wrong on Question2; the pass that follows lands on Question3, which must
        // record no wrong answer and no hint carried over from Question2.
        click(quiz, R.id.btn_submit);
        assertEquals("Wrong answer", title());
        ok();
        pass(quiz);
        String history = "History/" + quiz.bookingCode + "/";
        assertEquals(1L, read(history + "Question2/HintRequested"));
        assertEquals(0L, read(history + "Question3/WrongCount"));
        assertEquals(false, read(history + "Question3/HintRequested"));

        // In the second run the hinted Question2 is passed instead of answered, and its
        // HintRequested is stored as true, where the answered one stored 1.
        quiz = hintedLiveQuiz("pass");
        pass(quiz);
        pass(quiz);
        history = "History/" + quiz.bookingCode + "/";
        assertEquals(true, read(history + "Question2/HintRequested"));
        assertEquals(false, read(history + "Question3/HintRequested"));
    }

    @Test
    public void endingTheQuizAgainKeepsItsOwnTotals() {
        // Another booking's HintCount of 9 is seeded so that a total summed over all of History
        // would show up in the hints extra.
        db().child("History/zz-other/HintCount").setValue(9);
        QuestionView quiz = atFirstQuestion();
        click(quiz, R.id.btn_one);
        click(quiz, R.id.btn_submit);
        ok();
        click(quiz, R.id.btn_three);
        click(quiz, R.id.btn_submit);
        ok();
        // DONE, then DONE again after coming back from ScoreView: the second EndQuiz reads History
        for (int done = 0; done < 2; done++) {
            click(quiz, R.id.btn_submit);
            opened(quiz, ScoreView.class);
        }
        click(quiz, R.id.btn_submit);
        // Removed only after the third DONE has built its intent, so later tests do not see the
        // seeded node.
        db().child("History/zz-other").setValue(null);
        assertEquals(0L, opened(quiz, ScoreView.class).getLongExtra("hints", -1));
    }
}
