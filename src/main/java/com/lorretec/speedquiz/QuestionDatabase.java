/*
 * Keeps a prebuilt SQLite file from the app's assets in the app's database directory and reads
 * random questions from it. The constructor copies the asset when the file can't be opened. It
 * then opens the file through the helper, whose version check against 6 may replace the file
 * again. open() must then be called to set the handle that loadQuestions queries, and
 * loadQuestions fills the public questions array.
 */
package com.lorretec.speedquiz;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class QuestionDatabase {
	private static class QuestionDbHelper extends SQLiteOpenHelper {
		private SQLiteDatabase database;
		private final Context context;
 		QuestionDbHelper(Context c) {
			super(c, "question.db", null, 6);
			context = c;
		}
        @Override
		public void onCreate(SQLiteDatabase db) {
		}
        /**
         * Any version mismatch deletes the file and copies the asset anew; a failed copy becomes
         * an Error rather than a checked exception.
         */
        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	if(oldVersion != newVersion) {
              	SQLiteDatabase.deleteDatabase(context.getDatabasePath("question.db"));
    			try {
    				copyDatabaseFromAssets();
    			} catch (IOException e) {
    				e.printStackTrace();
    				throw new Error("Error Upgrading & copying database");
    			}
            }
		}
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Downgrades take the same replace path, so a mismatch in either direction ends with a
			// fresh copy.
			onUpgrade(db, oldVersion, newVersion);
		}

   		private void copyDatabaseFromAssets() throws IOException {
			InputStream inputStream = context.getAssets().open("question.db");
 			File dir = context.getDatabasePath("question.db").getParentFile();
			if(!dir.exists()) 
				dir.mkdir();
 			OutputStream output = new FileOutputStream(context.getDatabasePath("question.db"));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0){
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			inputStream.close();
		}
 		
		public void ensureDatabaseCopied() {
			if (!isDatabaseReadable()) {
				try {
					copyDatabaseFromAssets();
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}
		}
		
		/**
		 * Probe only: any open failure, such as a missing file, is logged and returns false, and a
		 * successful handle is closed right away.
		 */
		public boolean isDatabaseReadable() {
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(context.getDatabasePath("question.db").getPath(), null, 
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (SQLiteException e) {
				Log.d("checkDatabase", e.toString());
			}

			if (db != null)
				db.close();
 			return db != null;
		}
 		
		public void openDatabase() {
			// Runs the helper's version check first, which may replace the file; only then is a
			// second handle opened on the result.
			this.getReadableDatabase();
			database = SQLiteDatabase.openDatabase(context.getDatabasePath("question.db").getPath(), null, 
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		@Override
		public synchronized void close() {
			if (database != null)
				database.close();
			super.close();
		} 
	}
	    
    private final Context context;
	private QuestionDbHelper dbHelper;
    public String[] questions = null;
    private SQLiteDatabase database;

	public QuestionDatabase(Context context) {
		this.context = context;
		dbHelper = new QuestionDbHelper(context);
		try {
			dbHelper.ensureDatabaseCopied();
			dbHelper.openDatabase();
 		}
		catch (SQLException e) {
			Log.d("DBAdapter", e.toString());
		}
	}

    public void close() {
		if (dbHelper != null)
			dbHelper.close();	    	
    }

    public QuestionDatabase open() {
		database = dbHelper.getWritableDatabase();
        return this;
    }

	public void loadQuestions(String level) {
		String [] columns = { "_id", level };
		Cursor c = database.query(true, "question_kor", columns, null, null, null, null, "RANDOM()", String.valueOf(100));
 		// There are 50 question slots plus one for the end marker. When the 50th non-empty entry
 		// lands at index 49, the loop puts the marker at index 50 and returns. With fewer than 50
 		// non-empty entries among the up to 100 random rows, the rest stay null and no marker is
 		// written.
 		questions = new String[51];
		int i = 0;
		if (c.moveToFirst()) {
			do {
				String q = c.getString(c.getColumnIndex(level));
				if(!q.isEmpty())
					questions[i++] = q;
				if(i == 50) {
					questions[i] = context.getString(R.string.end_of_quiz);
					c.close();
					return;
				}
			}while (c.moveToNext());
		}
		c.close();
	}
}
