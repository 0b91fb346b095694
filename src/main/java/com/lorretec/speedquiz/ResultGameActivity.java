/*
 * Builds the result screen from the extras a round sends: a counts line, one list row per answered
 * word, and a replay button. Replay starts StartGameActivity again with the level and minutes
 * carried in the same extras. The extras keys must match exactly what the sender puts in, or the
 * defaults below apply.
 */
package com.lorretec.speedquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Results of a round: the counts, each answered word with O (correct) or X (pass), and replay
 * with the same level and minutes.
 */
public class ResultGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_game_activity);

        final Intent intent = getIntent();
        String[] questions = intent.getStringArrayExtra("Questions");
        int[] results = intent.getIntArrayExtra("TotoalResult");
        int total = intent.getIntExtra("TotoalResultTotal", 0);
        ((TextView) findViewById(R.id.tvCounts)).setText(getString(R.string.result_counts, total,
                intent.getIntExtra("TotoalResultSucess", 0), intent.getIntExtra("TotoalResultFail", 0)));

        // The row count comes from the total extra, not the array lengths. With total 3 and four
        // words and marks, only the first three rows appear. Each array must hold at least total
        // entries, or the loop throws ArrayIndexOutOfBoundsException.
        String[] rows = new String[total];
        for (int i = 0; i < total; i++)
            rows[i] = (results[i] == 1 ? "O  " : "X  ") + questions[i];
        ((ListView) findViewById(R.id.lvResults)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));

        findViewById(R.id.btReplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent replay = new Intent(ResultGameActivity.this, StartGameActivity.class);
                // Falls back to level 0 and 1 minute when the extras are missing.
                replay.putExtra("level", intent.getIntExtra("level", 0));
                replay.putExtra("time", intent.getIntExtra("time", 1));
                startActivity(replay);
                // Finishing removes this screen, so Back from the new round does not return to
                // these old results.
                finish();
            }
        });
    }
}
