/*
 * Records one attempt at a quiz question: the quiz code, question index, start and solve times,
 * the wrong answers given, and whether a hint was requested or the question was passed. The empty
 * constructor leaves both times null.
 */
package com.prilara.hughjarrams.sssq;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("FieldCanBeLocal")
public class QuestionHistory {

    String quizCode = "";
    int currentQuestion = 0;
    Date startTime;
    Date solveTime;
    ArrayList<String> wrongAnswer = new ArrayList<>();
    boolean hintRequested = false;
    boolean pass = false;

    public QuestionHistory() {
    }

    public QuestionHistory(String qc, int cq, Date st, Date dt, ArrayList<String> wa, boolean hr, boolean pass) {
        this.quizCode = qc;
        this.currentQuestion = cq;
        this.startTime = st;
        this.solveTime = dt;
        this.wrongAnswer = wa;
        this.hintRequested = hr;
        this.pass = pass;
    }
}
