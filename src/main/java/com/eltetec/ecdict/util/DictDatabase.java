/*
 * Looks up one dictionary entry in a shared read-only SQLite database: a word starting with an
 * ASCII letter is queried in that letter's English table, anything else in the cedict Chinese
 * table. The matched row is copied into a WordEntry after its text passes through TranslateSigner.
 * lookupWord retries once with traditional set when the first query finds nothing.
 */
package com.eltetec.ecdict.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.favorites.AppSettings;

/**
 * Lazy singleton over the read-only dictionary opened at AppSettings.dbPath + "dict".
 * createInstance always opens a new connection and replaces the current instance.
 */
public class DictDatabase {
    /**
     * Replaced wholesale by createInstance; getInstance creates it only while null.
     */
    private static DictDatabase instance = null;
    private SQLiteDatabase db;


    /**
     * The name "dict" is appended to AppSettings.dbPath with no separator added;
     * NO_LOCALIZED_COLLATORS opens it without the localized collator.
     */
    private DictDatabase() {
        db = SQLiteDatabase.openDatabase(AppSettings.dbPath + "dict", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
    }

    public static DictDatabase getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public static void createInstance() {
        instance = new DictDatabase();
    }

    /**
     * Returns the shared connection itself, the same one lookupWord queries.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * word must be non-empty, since charAt(0) throws otherwise. Returns null when neither pass
     * finds a match.
     */
    public synchronized WordEntry lookupWord(Activity activity, String word, boolean traditional) {
        Cursor cursor;
        int type = 0;    // 0：从英汉词典获取，1：从汉英词典获取
        // Example: "Apple" lowercases to 'a' and queries dict_a; "3D" or a Chinese character goes
        // to cedict.
        int ascii = Character.toLowerCase(word.charAt(0));
        if (ascii >= 'a' && ascii <= 'z') {
            String table = "dict_" + (char) ascii;
            String[] columns = {"word", "voice", "des", "example"};
            String[] selectionArgs = new String[1];
            // The English key passes through decodeText before matching, and the columns read back
            // go through encodeText and encodeBytes.
            selectionArgs[0] = TranslateSigner.getInstance(activity).decodeText(word);
            cursor = db.query(table, columns, "word = ?", selectionArgs, null, null, null, "1");
        } else {
            String table = "simWord";
            type = 1;
            // With a simplified UI, traditional=false searches simWord and true searches traWord;
            // with a traditional UI the two swap, so false searches the UI's own script and true
            // the other one.
            if (traditional) {
                table = "traWord";
            }
            if (AppSettings.isTraditionalChinese()) {
                table = "traWord";
                if (traditional) {
                    table = "simWord";
                }
            }
            String[] columns = {table, "py", "des"};
            String[] selectionArgs = new String[1];
            selectionArgs[0] = word;
            String selection = table + " = ?";
            cursor = db.query("cedict", columns, selection, selectionArgs, null, null, null, "1");
        }
        WordEntry detail = null;
        if (cursor != null && cursor.moveToFirst()) {
            detail = new WordEntry();
            if (type != 0) {
                detail.setDetailed(false);
                // Column 0 is the searched script column, so the returned word is in that script.
                detail.setWord(cursor.getString(0));
                detail.setPhonetic(cursor.getString(1));
                detail.setTranslation(TranslateSigner.getInstance(activity).encodeText(cursor.getString(2)));
            } else {
                detail.setDetailed(true);
                detail.setWord(TranslateSigner.getInstance(activity).encodeText(cursor.getString(0)));
                detail.setPhonetic(TranslateSigner.getInstance(activity).encodeText(cursor.getString(1)));
                detail.setDefinitions(TranslateSigner.getInstance(activity).encodeBytes(cursor.getBlob(2)));
                detail.setExamples(TranslateSigner.getInstance(activity).encodeBytes(cursor.getBlob(3)));
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // Only the first pass retries, because the retry passes traditional=true; for a
        // letter-initial word the flag changes nothing, so the English query simply runs a second
        // time.
        if (detail == null && !traditional) {
            detail = lookupWord(activity, word, true);
        }
        return detail;
    }

}
