/*
 * Robolectric test of the result screen, fed a hand-built round intent. It checks the counts line
 * and the O and X rows. It also checks that Replay starts StartGameActivity with the same level
 * and minutes and finishes the result screen.
 */
package com.lorretec.speedquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultGameActivityTest {
    @Test
    public void showsCountsAndMarksAndReplaysWithTheSameSettings() {
        // Four words and four marks but a total of 3, so the screen must build rows from the total
        // and leave out the fourth pair.
        Intent round = new Intent()
                .putExtra("Questions", new String[] {"사과", "바나나", "고양이", "강아지"})
                .putExtra("TotoalResultTotal", 3)
                .putExtra("TotoalResultSucess", 2)
                .putExtra("TotoalResultFail", 1)
                .putExtra("TotoalResult", new int[] {1, 0, 1, 0})
                .putExtra("level", 1)
                .putExtra("time", 2);
        ResultGameActivity result = Robolectric.buildActivity(ResultGameActivity.class, round).setup().get();

        assertEquals(result.getString(R.string.result_counts, 3, 2, 1),
                ((TextView) result.findViewById(R.id.tvCounts)).getText().toString());
        ListAdapter rows = ((ListView) result.findViewById(R.id.lvResults)).getAdapter();
        // Three rows, not four, since rows follow TotoalResultTotal.
        assertEquals(3, rows.getCount());
        assertEquals("O  사과", rows.getItem(0));
        // Mark 0 shows as X.
        assertEquals("X  바나나", rows.getItem(1));
        assertEquals("O  고양이", rows.getItem(2));

        result.findViewById(R.id.btReplay).performClick();
        Intent replay = shadowOf(result).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(1, replay.getIntExtra("level", -1));
        assertEquals(2, replay.getIntExtra("time", -1));
        // Replay finishes the result screen after starting the new round.
        assertTrue(result.isFinishing());
    }
}
