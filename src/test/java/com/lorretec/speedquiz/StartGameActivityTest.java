/*
 * Robolectric tests that drive StartGameActivity as a player would. Each round opens from the
 * intent MainActivity's Start button sends, and time moves only when the paused main looper is
 * idled for a duration. Sensor events go through the shadow SensorManager, and played sounds are
 * read from the SoundPool inside the game's SoundPlayer. The tests cover the ready countdown,
 * answering by button and by tilt, the clock near the end, time up, the hand-off to
 * ResultGameActivity and pausing mid-round.
 */
package com.lorretec.speedquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {
    /**
     * Both sensors are added to the shadow SensorManager in setUp, so the game finds an
     * accelerometer and a magnetometer.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ShadowSensorManager sensors;
    private ActivityController<StartGameActivity> controller;
    private StartGameActivity game;

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread, so its results come back through the same
        // looper the tests idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    /** Picks the level and minutes on the start screen, presses start and opens the game screen it asks for. */
    private void startRound(int level, int minutes) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((Spinner) main.findViewById(R.id.spLevel)).setSelection(level);
        ((Spinner) main.findViewById(R.id.spTime)).setSelection(minutes - 1);
        main.findViewById(R.id.btStart).performClick();
        // Building from the started intent makes the game read the level and time extras exactly
        // as MainActivity sets them.
        controller = Robolectric.buildActivity(StartGameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        game = controller.get();
    }

    private static void elapse(double seconds) {
        // idleFor advances the main looper's clock and runs whatever falls due, so the game's
        // timers fire as time passes. Fractions below a millisecond are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Lets the clock run in steps of 0.1 s until the view shows the text, for at most the longest round. */
    private void elapseUntil(int id, String shown) {
        // 1900 steps of 0.1 s make 190 s, more than a three-minute round of 180 s plus its
        // countdown. If the text never appears, the assertion below fails.
        for (int step = 0; step < 1900 && !text(id).equals(shown); step++)
            elapse(0.1);
        assertEquals(shown, text(id));
    }

    private ShadowSoundPool sounds() {
        // Reads the private fields soundPlayer and pool by name, so renaming either breaks these
        // tests.
        return shadowOf((SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(game, "soundPlayer"), "pool"));
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int background() {
        return ((ColorDrawable) game.findViewById(R.id.layoutTop).getBackground()).getColor();
    }

    private int color(int id) {
        return game.getColor(id);
    }

    private void magneticField() {
        // A constant field reading, sent once before the tilts.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] {0, 40, 0}).build());
    }

    /** Holds the phone with gravity along x (upright), z (face up) or -z (face down), then waits a second. */
    private void tilt(float x, float z) {
        // Only the accelerometer reading changes between tilts.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, z}).build());
        // Every tilt is followed by a second of clock time, so a run of tilts also moves the round
        // clock.
        elapse(1);
    }

    @Test
    public void readyDialogCountsDownThenStartsTheClock() {
        startRound(0, 2);
        Dialog ready = ShadowDialog.getLatestDialog();
        // The ready dialog can be dismissed by touching outside it.
        assertTrue(ready.isShowing() && shadowOf(ready).isCancelableOnTouchOutside());
        assertEquals(game.getString(R.string.ready1), ((TextView) ready.findViewById(R.id.tvReady1)).getText().toString());
        assertTrue(sounds().wasResourcePlayed(R.raw.tick_3sec));

        // At 2.9 s the dialog is still up and the clock still shows the full 2:00. By 4.5 s the
        // dialog is gone, the start sound has played and the clock has moved.
        elapse(2.9);
        assertTrue(ready.isShowing());
        assertEquals("2:00", text(R.id.tvTime));
        elapse(1.6);
        assertFalse(ready.isShowing());
        assertTrue(sounds().wasResourcePlayed(R.raw.start00));
        assertNotEquals("2:00", text(R.id.tvTime));
    }

    @Test
    public void buttonsAnswerUntilTheFiftiethOpensTheResults() {
        startRound(1, 3);
        elapse(3);
        String first = text(R.id.tvQuestion);
        game.findViewById(R.id.btO).performClick();
        assertTrue(sounds().wasResourcePlayed(R.raw.dindong));
        assertEquals(color(R.color.alpha_green), background());
        String second = text(R.id.tvQuestion);
        assertNotEquals(first, second);

        game.findViewById(R.id.btX).performClick();
        assertTrue(sounds().wasResourcePlayed(R.raw.jjangrang));
        assertEquals(color(R.color.alpha_red), background());
        elapse(1);
        assertEquals(color(R.color.alpha_none), background());

        // Answers 3 to 49 are 47 more O clicks, so 49 are answered after the loop: 48 O and 1 X.
        for (int answer = 3; answer < 50; answer++)
            game.findViewById(R.id.btO).performClick();
        // There are no results yet after 49 answers; the 50th, an X, opens them.
        assertNull(shadowOf(game).getNextStartedActivity());
        game.findViewById(R.id.btX).performClick();

        Intent results = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultGameActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(50, results.getIntExtra("TotoalResultTotal", 0));
        // 48 correct and 2 passes: the first O plus the 47 loop clicks, and the two X presses.
        assertEquals(48, results.getIntExtra("TotoalResultSucess", 0));
        assertEquals(2, results.getIntExtra("TotoalResultFail", 0));
        String[] words = results.getStringArrayExtra("Questions");
        assertEquals(first, words[0]);
        assertEquals(second, words[1]);
        int[] marks = results.getIntArrayExtra("TotoalResult");
        assertEquals(1, marks[0]);
        assertEquals(0, marks[1]);
        // Marks keep answer order, so the closing X is mark 0 at index 49.
        assertEquals(0, marks[49]);
        assertEquals(1, results.getIntExtra("level", -1));
        assertEquals(3, results.getIntExtra("time", -1));
        // The game finishes itself when it opens the results.
        assertTrue(game.isFinishing());
    }

    @Test
    public void tiltingAnswersOncePerTilt() {
        startRound(0, 1);
        elapse(3);
        ShadowSoundPool sounds = sounds();
        magneticField();
        // Upright then face down counts one correct; staying face down adds nothing.
        tilt(9.8f, 0);
        tilt(0, -9.8f);
        tilt(0, -9.8f);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.dindong).size());
        assertEquals(0, sounds.getResourcePlaybacks(R.raw.jjangrang).size());

        tilt(9.8f, 0);
        // Upright then face up counts one pass. Staying face up adds nothing, even after two more
        // seconds, until the phone comes back upright.
        tilt(0, 9.8f);
        tilt(0, 9.8f);
        elapse(2);
        tilt(0, 9.8f);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.dindong).size());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.jjangrang).size());
    }

    @Test
    public void clockCountsDownAndTimeUpOpensTheResults() {
        startRound(0, 2);
        elapse(3);
        // Above ten seconds the clock reads minutes and two-digit seconds.
        elapseUntil(R.id.tvTime, "1:30");
        elapseUntil(R.id.tvTime, "0:10");
        // At 0:10 the text takes the tv_p color.
        assertEquals(color(R.color.tv_p), ((TextView) game.findViewById(R.id.tvTime)).getCurrentTextColor());
        elapse(1);
        // One second later the minutes go and only the seconds show.
        assertEquals("9", text(R.id.tvTime));
        elapseUntil(R.id.tvTime, "5");
        // From 5 the text is tv_r and the five-second tick has played. The background flashes:
        // orange at 5, none at 4, orange again at 3.
        assertEquals(color(R.color.tv_r), ((TextView) game.findViewById(R.id.tvTime)).getCurrentTextColor());
        assertTrue(sounds().wasResourcePlayed(R.raw.tick_5sec));
        assertEquals(color(R.color.alpha_orange), background());
        elapse(1);
        assertEquals(color(R.color.alpha_none), background());
        elapse(1);
        assertEquals("3", text(R.id.tvTime));
        assertEquals(color(R.color.alpha_orange), background());

        // The time-up text replaces the question.
        elapseUntil(R.id.tvQuestion, "시간 종료");
        assertEquals("0", text(R.id.tvTime));
        assertTrue(sounds().wasResourcePlayed(R.raw.jing));
        // Results open only a second after time up.
        assertNull(shadowOf(game).getNextStartedActivity());
        elapse(1);
        Intent results = shadowOf(game).getNextStartedActivity();
        assertEquals(ResultGameActivity.class.getName(), results.getComponent().getClassName());
        // The question on screen at time up counts as one answered pass, though nothing was
        // pressed.
        assertEquals(1, results.getIntExtra("TotoalResultTotal", 0));
        assertEquals(1, results.getIntExtra("TotoalResultFail", 0));
    }

    @Test
    public void leavingStopsAnswersAndComingBackShowsReadyAgain() {
        startRound(0, 1);
        Dialog firstReady = ShadowDialog.getLatestDialog();
        elapse(3);
        elapseUntil(R.id.tvTime, "0:50");
        String question = text(R.id.tvQuestion);
        ShadowSoundPool sounds = sounds();
        magneticField();
        tilt(9.8f, 0);

        // While paused, neither the button nor a tilt changes the question or plays a sound.
        controller.pause();
        game.findViewById(R.id.btO).performClick();
        tilt(0, -9.8f);
        assertEquals(question, text(R.id.tvQuestion));
        assertEquals(0, sounds.getResourcePlaybacks(R.raw.dindong).size());

        // Stopping and coming back shows a new ready dialog, not the first one.
        controller.stop().restart().resume();
        Dialog ready = ShadowDialog.getLatestDialog();
        assertNotSame(firstReady, ready);
        assertTrue(ready.isShowing());
        elapse(3.5);
        // The clock kept its place while away. It read 0:50 before the one-second tilt, and reads
        // only 0:48 after the paused tilt and a 3.5 s wait spanning the new countdown, 5.5 s later
        // in all.
        assertEquals("0:48", text(R.id.tvTime));
        game.findViewById(R.id.btO).performClick();
        // After the new countdown the buttons answer again.
        assertNotEquals(question, text(R.id.tvQuestion));
    }
}
