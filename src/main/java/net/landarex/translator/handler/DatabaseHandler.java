/*
 * Keeps translation records in one SQLite database with two tables of identical columns, history
 * and bookmark. Writes go straight through execSQL. List reads map each cursor row into a History
 * or Bookmark by column position, then close the database. Bookmarks are marked by blanking their
 * status and later deleted together by deleteNotBookmark.
 */
package net.landarex.translator.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.landarex.translator.entity.Bookmark;
import net.landarex.translator.entity.History;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this makes the platform call onUpgrade with the old and new numbers the next time
	 * the database is opened.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "translator";

	private static final String TABLE_HISTORY = "history";
	private static final String TABLE_BOOKMARK = "bookmark";

	private static final String KEY_ID = "id";
	private static final String KEY_ENGLISH = "english";
	private static final String KEY_TRANSLATION = "translation";
	private static final String KEY_STATUS = "status";
	private static final String KEY_METHOD = "method";
	private static final String KEY_DATE = "date";

	/**
	 * Column order here fixes the positions 0 to 5 that the list readers use; date must stay last
	 * to match the column onUpgrade appends.
	 */
	private static final String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS history("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ "english"
			+ " TEXT,"
			+ "translation"
			+ " TEXT,"
			+ "status"
			+ " TEXT,"
			+ "method" + " TEXT," + "date" + " TEXT)";

	private static final String CREATE_BOOKMARK_TABLE = "CREATE TABLE IF NOT EXISTS bookmark("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ "english"
			+ " TEXT,"
			+ "translation"
			+ " TEXT,"
			+ "status"
			+ " TEXT,"
			+ "method" + " TEXT," + "date" + " TEXT)";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS in both statements lets them run against a file that already holds either
		// table.
		db.execSQL(CREATE_HISTORY_TABLE);
		db.execSQL(CREATE_BOOKMARK_TABLE);
	}

	// HISTORY
	public void addHistory(String en, String translate, String status) {
		SQLiteDatabase db = getWritableDatabase();
		// Only three columns are set, so method and date stay NULL; id comes from AUTOINCREMENT.
		db.execSQL("INSERT INTO " + TABLE_HISTORY + " (english, translation, status) VALUES (?, ?, ?) ",
				new Object[] { en, translate, status });
	}

	public void addBookmark(String en, String translate, String status, String met) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT INTO " + TABLE_BOOKMARK + " (english, translation, status, method) VALUES (?, ?, ?, ?) ",
				new Object[] { en, translate, status, met });
	}
	
	public List<History> getHistory() {
		SQLiteDatabase db = getReadableDatabase();
		// Newest first by id, capped at 25 rows; for example, with ids 1 to 30 stored, rows 30
		// down to 6 are returned.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HISTORY
				+ " ORDER BY " + KEY_ID + " DESC LIMIT 25", null);

		List<History> histories = new ArrayList<History>();

		while (cursor.moveToNext()) {
			History history = new History();
			
			history.id = cursor.getInt(0);
			history.english = cursor.getString(1);
			history.translation = cursor.getString(2);
			history.status = cursor.getString(3);
			history.method = cursor.getString(4);
			history.date = cursor.getString(5);
			
			histories.add(history);
		}
		cursor.close();
		db.close();

		return histories;
	}

	public String getCheckHistory(String ans) {
		SQLiteDatabase db = getReadableDatabase();
		String translation = "";
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HISTORY
				+ " WHERE english" + " = ?", new String[] { String.valueOf(ans) });
		// With several rows for the same english text, the first row the cursor returns wins; no
		// match leaves the empty string.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			translation = cursor.getString(cursor.getColumnIndex("translation"));
		}
		cursor.close();
		return translation;
	}
	
	public String getCheckMethod(String ans) {
		SQLiteDatabase db = getReadableDatabase();
		String method = "";
		// Matches on method, so the value read back is the argument itself when any history row
		// has it, else the empty string.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HISTORY
				+ " WHERE method" + " = ?", new String[] { String.valueOf(ans) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			method = cursor.getString(cursor.getColumnIndex("method"));
		}
		cursor.close();
		return method;
	}

	public void clearHistory() {
		SQLiteDatabase db = getWritableDatabase();
		// No WHERE clause, so every history row goes; AUTOINCREMENT keeps its counter, so later
		// ids keep rising.
		db.execSQL("DELETE FROM " + TABLE_HISTORY);
		db.close();
	}
	
	public void clearBookmark() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_BOOKMARK);
		db.close();
	}

	// BOOKMARK
	public List<Bookmark> getBookmark() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOKMARK
				+ " ORDER BY " + KEY_ID + " DESC LIMIT 50", null);

		List<Bookmark> bookmarks = new ArrayList<Bookmark>();

		while (cursor.moveToNext()) {
			Bookmark bookmark = new Bookmark();
			bookmark.id = cursor.getInt(0);
			bookmark.english = cursor.getString(1);
			bookmark.translation = cursor.getString(2);
			bookmark.status = cursor.getString(3);
			bookmark.method = cursor.getString(4);
			bookmark.date = cursor.getString(5);

			bookmarks.add(bookmark);
		}
		cursor.close();
		db.close();

		return bookmarks;
	}

	public void deleteHistory(int id) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes at most one row, since id is the primary key.
		db.execSQL("DELETE FROM " + TABLE_HISTORY + " WHERE id = '"+id+"'");
		db.close();
	}

	public void deleteBookmark(int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_BOOKMARK + " WHERE id = '"+id+"'");
		db.close();
	}
	
	public void deleteNotBookmark() {
		SQLiteDatabase db = getWritableDatabase();
		// Removes bookmarks whose status updateBookmark has blanked; rows with NULL status do not
		// match = ''.
		db.execSQL("DELETE FROM " + TABLE_BOOKMARK + " WHERE status = ''");
		db.close();
	}

	public String checkHistoryExist(String english) {
		SQLiteDatabase db = getReadableDatabase();

		String ans = "";
		try (Cursor cursor = db.query(TABLE_HISTORY, null, "english" + "=?",
					new String[] { String.valueOf(english) }, null, null, null)) {
			if (cursor == null) {
				return "";
			}
			// If no row matches, moveToFirst fails and the read throws; the catch leaves ans
			// empty, so the caller gets the empty string.
			cursor.moveToFirst();
			ans = cursor.getString(cursor.getColumnIndex(KEY_ENGLISH));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ans;

	}
	
	/**
	 * Same lookup against the bookmark table: returns the stored english text or the empty string.
	 */
	public String checkBookmarkExist(String english) {
		SQLiteDatabase db = getReadableDatabase();

		String ans = "";
		try (Cursor cursor = db.query(TABLE_BOOKMARK, null, "english" + "=?",
					new String[] { String.valueOf(english) }, null, null, null)) {
			if (cursor == null) {
				return "";
			}
			cursor.moveToFirst();
			ans = cursor.getString(cursor.getColumnIndex(KEY_ENGLISH));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ans;

	}
	

	public void updateBookmark(String english, String translation, String status) {
		SQLiteDatabase db = getWritableDatabase();
		// Only english selects the rows; every bookmark with that text gets its status blanked,
		// ready for deleteNotBookmark.
		db.execSQL("UPDATE " + TABLE_BOOKMARK + " SET status = '' "
				+" WHERE english = ?", new Object[] { english });
		db.close();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase adds the date column to both tables; onCreate already includes it
		// for fresh databases.
		if (newVersion > oldVersion) {
			db.execSQL("ALTER TABLE " + TABLE_BOOKMARK + " ADD COLUMN "
					+ KEY_DATE + " TEXT");
			db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN "
					+ KEY_DATE + " TEXT");
		}
	}
}
