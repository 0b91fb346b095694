/*
 * Robolectric tests of QuestionDatabase against the question.db file it keeps in the app's
 * database folder. One checks that loading a level fills questions with fifty distinct words from
 * that column, followed by the end-of-quiz string. The other checks that constructing it replaces
 * a stored copy whose schema version differs from the asset's. Both read the stored file back
 * through plain SQLiteDatabase calls.
 */
package com.lorretec.speedquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Collects one column of question_kor into a set, so repeated words count once.
     */
    private static Set<String> column(SQLiteDatabase db, String level) {
        Set<String> words = new HashSet<>();
        try (Cursor c = db.query("question_kor", new String[] {level}, null, null, null, null, null)) {
            while (c.moveToNext())
                words.add(c.getString(0));
        }
        return words;
    }

    @Test
    public void loadsFiftyDistinctWordsOfTheLevelAndTheEndMarker() {
        QuestionDatabase database = new QuestionDatabase(context).open();
        database.loadQuestions("l2");
        database.close();

        Set<String> l2;
        // Opens the file QuestionDatabase left in the database path, read-only, so the check sees
        // what was copied and not the asset.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(context.getDatabasePath("question.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            l2 = column(copy, "l2");
        }
        Set<String> loaded = new HashSet<>();
        // Every loaded slot must be non-empty and hold a word from the l2 column.
        for (int i = 0; i < 50; i++) {
            String word = database.questions[i];
            assertTrue(word, !word.isEmpty() && l2.contains(word));
            loaded.add(word);
        }
        // Fifty adds giving a set of fifty means no word was loaded twice.
        assertEquals(50, loaded.size());
        // Slot 50, just past the words, holds the end-of-quiz marker string.
        assertEquals(context.getString(R.string.end_of_quiz), database.questions[50]);
    }

    @Test
    public void aStoredCopyOfAnotherVersionIsReplacedByTheAsset() {
        File stored = context.getDatabasePath("question.db");
        stored.getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(stored, null)) {
            old.execSQL("CREATE TABLE question_kor(_id INTEGER PRIMARY KEY, l0 TEXT, l1 TEXT, l2 TEXT, l3 TEXT)");
            old.execSQL("INSERT INTO question_kor(l0, l1, l2, l3) VALUES ('옛 단어', '옛 단어', '옛 단어', '옛 단어')");
            // Version 5 marks this copy as another version than the 6 asserted below.
            old.setVersion(5);
        }

        // Constructing and closing, without open, is enough for the stored copy to be replaced.
        new QuestionDatabase(context).close();

        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(stored.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(6, copy.getVersion());
            Set<String> l0 = column(copy, "l0");
            // Fifty distinct l0 words and no old row show the whole file came from the asset
            // rather than being merged with the old copy.
            assertEquals(50, l0.size());
            assertFalse(l0.contains("옛 단어"));
        }
    }
}
