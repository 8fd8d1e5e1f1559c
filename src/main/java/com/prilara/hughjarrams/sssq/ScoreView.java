/*
 * Shows a quiz result. onCreate reads five counts (correct, total, hints, wrong and passes) from
 * the launching intent's extras and writes each one into its text view as a decimal string. The
 * label, summary and web-text views are only looked up here and keep their layout text. The Close
 * button returns to StartActivity.
 */
package com.prilara.hughjarrams.sssq;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ScoreView extends AppCompatActivity {

    TextView textViewScoreSummary;
    TextView textViewCorrectAnswersLabel;
    TextView textViewCorrect;
    TextView textViewTotalQuestionsLabel;
    TextView textViewTotal;
    TextView textViewHintsLabel;
    TextView textViewHints;
    TextView textViewWrongAnswersLabel;
    TextView textViewWrong;
    TextView textViewPassesLabel;
    TextView textViewPasses;
    Button btnClose;
    TextView textViewWebTextLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_view);

        // The extras must be present; a missing count reads as 0 from getLong.
        Bundle ScoreBundle = getIntent().getExtras();

        textViewScoreSummary = findViewById(R.id.text_view_score_summary);
        textViewCorrectAnswersLabel = findViewById(R.id.textViewCorrectAnswersLabel);
        textViewCorrect = findViewById(R.id.textViewCorrect);
        textViewTotalQuestionsLabel = findViewById(R.id.textViewTotalQuestionsLabel);
        textViewTotal = findViewById(R.id.textViewTotal);
        textViewHintsLabel = findViewById(R.id.textViewHintsLabel);
        textViewHints = findViewById(R.id.textViewHints);
        textViewWrongAnswersLabel = findViewById(R.id.textViewWrongAnswersLabel);
        textViewWrong = findViewById(R.id.textViewWrong);
        textViewPassesLabel = findViewById(R.id.textViewPassesLabel);
        textViewPasses = findViewById(R.id.textViewPasses);
        textViewWebTextLabel = findViewById(R.id.textViewWebTextLabel);

        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(view -> { CloseButtonPressed(); });

        long correct = ScoreBundle.getLong("correct");
        long total = ScoreBundle.getLong("total");
        long hints = ScoreBundle.getLong("hints");
        long wrong = ScoreBundle.getLong("wrong");
        long passes = ScoreBundle.getLong("passes");

        textViewCorrect.setText(Long.toString(correct));
        textViewTotal.setText(Long.toString(total));
        textViewHints.setText(Long.toString(hints));
        textViewWrong.setText(Long.toString(wrong));
        textViewPasses.setText(Long.toString(passes));

    }

    /**
     * Starts StartActivity without finishing this activity, so the score screen stays on the back
     * stack.
     */
    private void CloseButtonPressed() {
        startActivity(new Intent(ScoreView.this, StartActivity.class));
    }
}
