package com.lorretec.speedquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // The update check runs on the calling thread; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startOpensTheGameWithThePickedLevelAndMinutes() {
        ((Spinner) main.findViewById(R.id.spLevel)).setSelection(2);
        ((Spinner) main.findViewById(R.id.spTime)).setSelection(2);
        main.findViewById(R.id.btStart).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("level", -1));
        assertEquals(3, started.getIntExtra("time", -1));
    }

    @Test
    public void helpPlaysBothAnimationsUntilOk() {
        main.findViewById(R.id.btHelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        AnimationDrawable correct = (AnimationDrawable) help.findViewById(R.id.ivCorrect).getBackground();
        AnimationDrawable pass = (AnimationDrawable) help.findViewById(R.id.ivPass).getBackground();
        assertTrue(correct.isRunning() && pass.isRunning());

        help.findViewById(R.id.btMainHelpOK).performClick();
        assertFalse(correct.isRunning() || pass.isRunning() || help.isShowing());
    }
}
