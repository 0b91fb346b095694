/*
 * Start screen wiring: the Start button packs the two spinner picks into an Intent for
 * StartGameActivity, Help opens a HelpDialog, and on every creation a VersionChecker runs once.
 * Its listener shows a long toast only when it reports an update. Nothing is kept between clicks;
 * each Start reads the spinners at the moment of the click.
 */
package com.lorretec.speedquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Start screen: pick a level (0-3) and the minutes (1-3), then start a round; help, and a notice
 * when the store lists another version.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        final Spinner levelSpinner = findViewById(R.id.spLevel);
        final Spinner timeSpinner = findViewById(R.id.spTime);
        findViewById(R.id.btStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, StartGameActivity.class);
                intent.putExtra("level", levelSpinner.getSelectedItemPosition());
                // Spinner positions are zero-based while the extra is whole minutes, so positions
                // 0, 1, 2 become 1, 2, 3. The level extra is the raw position, so picking position
                // 2 in both gives level 2 and time 3.
                intent.putExtra("time", timeSpinner.getSelectedItemPosition() + 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.btHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HelpDialog(MainActivity.this).show();
            }
        });

        new VersionChecker(this).checkForUpdate(new VersionChecker.VersionCheckListener() {
            @Override
            public void onVersionChecked(boolean hasUpdate, String newVersion) {
                // A false result shows nothing; the version string only goes into the notice when
                // hasUpdate is true.
                if (hasUpdate)
                    Toast.makeText(MainActivity.this, getString(R.string.update_notice, newVersion),
                            Toast.LENGTH_LONG).show();
            }
        });
    }
}
