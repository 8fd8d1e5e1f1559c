/*
 * Drives QuizSelector from StartActivity's buttons. With a licence, a valid password plus names
 * opens QuestionView with the quiz code, booking code and question list as extras, and counts one
 * redemption. A bad entry is instead refused with a titled dialog that opens nothing, counts
 * nothing and leaves the form usable again; the demo path needs no password.
 */
package com.prilara.hughjarrams.sssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QuizSelectorTest extends Screens {

    /**
     * Enters the password, a first name and a fixed surname on the Take quiz path, then submits.
     */
    static QuizSelector submit(String password, String firstName) {
        QuizSelector screen = selector(R.id.take_quiz_button);
        type(screen, R.id.editTextPassword, password);
        type(screen, R.id.editTextFirstName, firstName);
        type(screen, R.id.editTextSurname, "Brown");
        click(screen, R.id.btn_submit);
        return screen;
    }

    @Test
    public void aValidLicenceOpensTheQuizAndCountsOneRedemption() throws Exception {
        licence("GOOD-5001", now(), 2);
        // "good" is the lower-cased part of GOOD-5001 before the dash; the quiz opened is SG01,
        // the first live quiz.
        Intent quiz = opened(submit("good", "Ann"), QuestionView.class);
        assertEquals("SG01", quiz.getStringExtra("quizCode"));
        assertTrue(quiz.getStringExtra("bCode").startsWith("GOOD-"));
        List<String> types = new ArrayList<>();
        for (Question question : quiz.<Question>getParcelableArrayListExtra("quest")) {
            types.add(question.questionType);
        }
        assertEquals(List.of("FirstIntro", "Start", "Standard", "Standard", "Last"), types);
        assertEquals(1L, read("Licence/GOOD-5001/NumberRedeemed"));

        QuizSelector screen = selector(R.id.take_quiz_button);
        click(screen, R.id.btnCancel);
        opened(screen, StartActivity.class);
    }

    @Test
    public void aQuestionTakesNoHintPopupOrAnswersFromTheOneReadBeforeIt() throws Exception {
        licence("OWNQ-5002", now(), 1);
        Intent quiz = opened(submit("ownq", "Ann"), QuestionView.class);
        // Index 1 is the Start question; its hint, popup and answers come out empty rather than
        // copied from the FirstIntro question read before it.
        Question start = quiz.<Question>getParcelableArrayListExtra("quest").get(1);
        assertEquals("Start", start.questionType);
        assertEquals("", start.hint);
        assertEquals("", start.popup);
        assertEquals(List.of(), start.answerList);
    }

    static String refusal(String password, String firstName) {
        QuizSelector screen = submit(password, firstName);
        assertNull(shadowOf(screen).getNextStartedActivity());
        String title = title();
        ok();
        // After OK the submit button is clickable and cancel visible again, so a refused player
        // can try again.
        assertTrue(screen.btnSubmit.isClickable());
        assertEquals(View.VISIBLE, screen.btnCancel.getVisibility());
        return title;
    }

    @Test
    public void refusalsOpenNoQuizAndCountNothing() throws Exception {
        // Created 400 days before now, counted in seconds, so the licence has expired; FULL-6001
        // holds 0 licences, so none are left to redeem.
        licence("OLDL-6001", now() - 400L * 24 * 60 * 60, 5);
        licence("FULL-6001", now(), 0);
        assertEquals("Incomplete information", refusal("", "Ann"));
        // NOPE matches no licence key.
        assertEquals("Incorrect Password", refusal("NOPE", "Ann"));
        assertEquals("Licence Expired", refusal("OLDL", "Ann"));
        assertEquals(0L, read("Licence/OLDL-6001/NumberRedeemed"));
        assertEquals("All licences for this code have been used", refusal("FULL", "Ann"));
        assertEquals(0L, read("Licence/FULL-6001/NumberRedeemed"));
    }

    @Test
    public void demoOpensTheDemoQuiz() {
        QuizSelector screen = selector(R.id.free_demo_button);
        click(screen, R.id.btn_submit);
        Intent quiz = opened(screen, QuestionView.class);
        assertEquals("DEMO1", quiz.getStringExtra("quizCode"));
        // The demo booking code is sgdemo- followed by digits, with no licence involved.
        assertTrue(quiz.getStringExtra("bCode").matches("sgdemo-\\d+"));
    }
}
