/*
 * Checks StartActivity, the launcher: its three buttons, the quiz lists and licence maps it loads
 * from the database, and where each button leads. Quizzes come from the seeded Quizzes node and
 * licences from those the tests redeem. The Take quiz path hands the loaded data to QuizSelector
 * in the intent's extras.
 */
package com.prilara.hughjarrams.sssq;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StartActivityTest extends Screens {

    @Test
    public void theLauncherIsStartActivityWithItsThreeButtons() {
        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launch intent, so the manifest's launcher entry itself
        // is what gets checked.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity screen = start(StartActivity.class, launch);
        assertEquals("Take quiz", ((Button) screen.findViewById(R.id.take_quiz_button)).getText());
        assertEquals("Free demo", ((Button) screen.findViewById(R.id.free_demo_button)).getText());
        assertEquals("Admin", ((Button) screen.findViewById(R.id.admin_button)).getText());
    }

    @Test
    public void startLoadsQuizNamesAndLicenceKeys() throws Exception {
        licence("LOAD-1001", now(), 3);
        StartActivity screen = start(StartActivity.class, new Intent());
        // SG02 appears in both lists, so one quiz can be both live and demo.
        assertEquals(Arrays.asList("SG01 Safeguarding Essentials", "SG02 Online Safety"),
                screen.liveQuizListString);
        assertEquals(Arrays.asList("DEMO1 Safeguarding Taster", "SG02 Online Safety"),
                screen.demoQuizListString);
        // The licence key is the part of the code before the dash, and codeDict maps that key back
        // to the full code.
        assertTrue(screen.licenceKeys.contains("LOAD"));
        assertEquals("LOAD-1001", screen.codeDict.get("LOAD"));
    }

    @Test
    public void aQuizWithNoStatusIsListedNowhere() {
        // A quiz with a name but no status. The finally removes it even if start throws, so later
        // tests still see two quizzes per list.
        db().child("Quizzes/Quiz/DRAFT1/QuizName").setValue("Draft");
        StartActivity screen;
        try {
            screen = start(StartActivity.class, new Intent());
        } finally {
            db().child("Quizzes/Quiz/DRAFT1").setValue(null);
        }
        assertEquals(2, screen.liveQuizList.size());
        assertEquals(2, screen.demoQuizList.size());
    }

    @Test
    public void takeQuizShowsLoadingThenOpensQuizSelectorWithLiveQuizzes() throws Exception {
        licence("TAKE-1001", now(), 3);
        StartActivity screen = start(StartActivity.class, new Intent());
        click(screen, R.id.take_quiz_button);
        // The loading dialog shows at once, and nothing opens until five seconds of looper time
        // have passed.
        assertEquals("Loading quizzes", title());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Bundle extras = opened(screen, QuizSelector.class).getExtras();
        assertEquals("quiz", extras.getString("action"));
        // The selector receives the live list, not the demo one, along with the action "quiz".
        assertEquals(screen.liveQuizListString, extras.getSerializable("ql"));
        assertTrue(((List<?>) extras.getSerializable("licenceKeys")).contains("TAKE"));
        assertEquals("TAKE-1001", ((Map<?, ?>) extras.getSerializable("codeDict")).get("TAKE"));
    }

    @Test
    public void freeDemoOpensQuizSelectorWithDemoQuizzes() {
        QuizSelector selector = selector(R.id.free_demo_button);
        assertEquals("demo", selector.action);
        // The demo selector's first quiz is DEMO1, and its spinner holds the two demo quizzes.
        assertEquals("DEMO1", selector.quizList.get(0).qCode);
        assertEquals(2, selector.quizSpinner.getCount());
    }

    @Test
    public void adminOpensOpeningScreen() {
        StartActivity screen = start(StartActivity.class, new Intent());
        click(screen, R.id.admin_button);
        opened(screen, OpeningScreen.class);
    }
}
