/*
 * Robolectric tests of DatabaseHandler's history and bookmark tables on the application context.
 * They cover adding rows, listing them newest first, lookups that return "" for a missing word,
 * deleting one row by id and clearing a table. A last test opens a version 2 database file that
 * lacks the date column and checks it is upgraded with its rows kept.
 */
package net.landarex.translator.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.landarex.translator.entity.Bookmark;
import net.landarex.translator.entity.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void history() {
        DatabaseHandler store = new DatabaseHandler(context);
        // Adds 26 rows, word0 to word25. getHistory returns only 25 of them, newest first, so
        // word25 comes first, word1 last, and word0 is left out.
        for (int i = 0; i <= 25; i++) {
            store.addHistory("word" + i, "palabra" + i, "");
        }
        List<History> history = store.getHistory();
        assertEquals(25, history.size());
        assertEquals("word25", history.get(0).english);
        assertEquals("word1", history.get(24).english);
        assertEquals("palabra3", store.getCheckHistory("word3"));
        assertEquals("word3", store.checkHistoryExist("word3"));
        // Lookups for a word that is not stored return "" rather than null.
        assertEquals("", store.checkHistoryExist("unknown"));
        assertEquals("", store.getCheckMethod("unknown"));

        // Deleting the newest row by its id makes word24 the first entry.
        store.deleteHistory(history.get(0).id);
        assertEquals("", store.checkHistoryExist("word25"));
        assertEquals("word24", store.getHistory().get(0).english);
        store.clearHistory();
        assertTrue(store.getHistory().isEmpty());
    }

    @Test
    public void bookmarks() {
        DatabaseHandler store = new DatabaseHandler(context);
        // Adds 51 bookmarks, word0 to word50; the list holds 50 of them with word50 first.
        for (int i = 0; i <= 50; i++) {
            store.addBookmark("word" + i, "palabra" + i, "bookmarked", "es");
        }
        List<Bookmark> bookmarks = store.getBookmark();
        assertEquals(50, bookmarks.size());
        assertEquals("word50", bookmarks.get(0).english);
        assertEquals("es", bookmarks.get(0).method);
        assertEquals("word7", store.checkBookmarkExist("word7"));
        assertEquals("", store.checkBookmarkExist("unknown"));

        // Clearing word7's status to "" lets deleteNotBookmark remove it, while word8, still
        // "bookmarked", stays.
        store.updateBookmark("word7", "palabra7", "");
        store.deleteNotBookmark();
        assertEquals("", store.checkBookmarkExist("word7"));
        assertEquals("word8", store.checkBookmarkExist("word8"));
        store.deleteBookmark(bookmarks.get(0).id);
        assertEquals("word49", store.getBookmark().get(0).english);
        store.clearBookmark();
        assertTrue(store.getBookmark().isEmpty());
    }

    @Test
    public void versionTwoDatabaseGainsDateColumns() {
        // Builds a database file named "translator" at version 2 by hand, with five-column tables
        // and one row each, so that DatabaseHandler upgrades it when it opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("translator"), null);
        for (String table : new String[] {"history", "bookmark"}) {
            old.execSQL("CREATE TABLE " + table + "(id INTEGER PRIMARY KEY AUTOINCREMENT, english TEXT,"
                    + " translation TEXT, status TEXT, method TEXT)");
            old.execSQL("INSERT INTO " + table + " (english, translation, status, method) VALUES (?, ?, ?, ?)",
                    new Object[] {"hello", "hola", "", "es"});
        }
        old.setVersion(2);
        old.close();

        DatabaseHandler store = new DatabaseHandler(context);
        for (String table : new String[] {"history", "bookmark"}) {
            Cursor cursor = store.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
            // Index 5 means the date column was added after the five existing columns.
            assertEquals(5, cursor.getColumnIndex("date"));
            cursor.close();
        }
        assertEquals("es", store.getCheckMethod("es"));
        // The row written before the upgrade is still read back through getHistory and
        // getBookmark.
        assertEquals("hola", store.getHistory().get(0).translation);
        assertEquals("es", store.getBookmark().get(0).method);
    }
}
